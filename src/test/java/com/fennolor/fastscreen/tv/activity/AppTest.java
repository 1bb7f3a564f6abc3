/*
 * Checks that, under the zh-rCN qualifier, the application Robolectric creates is an App. It
 * checks that this App is shared as appContext by both base classes and that it records the
 * locale. It also checks that the global TVInfo holds version 1.0 and the platform string from
 * resources.
 */
package com.fennolor.fastscreen.tv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.fennolor.fastscreen.tv.entity.TVInfo;
import com.fennolor.fastscreen.tv.globaldata.AppGlobalData;
import com.structure.androidlib.frame.activity.AbstractBaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    @Config(qualifiers = "zh-rCN")
    public void startsWithTheDeviceInfoAndLocale() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertSame(app, AbstractBaseApplication.appContext);
        assertSame(AbstractBaseApplication.appContext, AppBaseApplication.appContext);
        // The qualifier zh-rCN shows up here in underscore form.
        assertEquals("zh_CN", App.LocaleCode);
        TVInfo tvInfo = AppGlobalData.getTvInfo();
        assertNotNull(tvInfo);
        assertEquals("1.0", tvInfo.getCurrentVersionName());
        assertEquals(app.getString(com.fennolor.fastscreen.tv.R.string.tv_platform), tvInfo.getTvPlatform());
    }
}
