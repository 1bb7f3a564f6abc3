package com.fennolor.fastscreen.tv.activity;

/**
 * The base screen under the name the meeting screens use.
 */
public abstract class BaseActivity extends AppBaseActivity {
}
