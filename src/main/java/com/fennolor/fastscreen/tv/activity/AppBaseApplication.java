package com.fennolor.fastscreen.tv.activity;

import com.structure.androidlib.frame.activity.AbstractBaseApplication;

/**
 * The application under the name the DLNA players read its context from.
 */
public abstract class AppBaseApplication extends AbstractBaseApplication {
}
