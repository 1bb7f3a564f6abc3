package com.fennolor.fastscreen.tv.activity;

/**
 * The base screen under the name the player screens use.
 */
public abstract class DisposableActivity extends AppBaseActivity {
}
