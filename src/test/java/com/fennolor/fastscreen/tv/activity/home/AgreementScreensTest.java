/*
 * Opens the privacy notice and user agreement screens through TvHost. It checks that each shows
 * its title bar text and loads its page URL, and that keys other than Back leave the screen open.
 * It also checks that a link loads in the same WebView, and that Back first steps back through the
 * page history and closes the screen only when there is none.
 */
package com.fennolor.fastscreen.tv.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.fennolor.fastscreen.tv.R;
import com.fennolor.fastscreen.tv.TvHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AgreementScreensTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own host.
     */
    private final TvHost host = new TvHost();

    /**
     * Gives host.open an explicit Intent for the screen class, built on the application context.
     */
    private <T extends Activity> T open(Class<T> screen) {
        return host.open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /**
     * Throws NullPointerException if the screen has no title bar view with this id.
     */
    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.textview_titlebar_content)).getText().toString();
    }

    @Test
    public void pagesShowWithTheirTitleAndBackWalksTheHistory() {
        UserPrivacyActivity privacy = open(UserPrivacyActivity.class);
        assertEquals("Privacy notice", title(privacy));
        assertEquals("https://privacynotice.vendor.example/",
                shadowOf((WebView) privacy.findViewById(R.id.wv_fsuseragreement)).getLastLoadedUrl());
        // direction and volume keys scroll the page or set the volume; they don't close it
        privacy.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertFalse(privacy.isFinishing());

        FSUserAgreementActivity agreement = open(FSUserAgreementActivity.class);
        assertEquals("User agreement", title(agreement));
        WebView web = agreement.findViewById(R.id.wv_fsuseragreement);
        ShadowWebView page = shadowOf(web);
        assertEquals("https://useragreement.vendor.example/", page.getLastLoadedUrl());

        // a link opens in the screen's own page
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, "https://useragreement.vendor.example/terms"));
        assertEquals("https://useragreement.vendor.example/terms", page.getLastLoadedUrl());
        // Tells the shadow that page history exists, so Back should call goBack once and leave the
        // screen open.
        page.setCanGoBack(true);
        agreement.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(agreement.isFinishing());

        // With no history, a volume key still leaves the screen open, and only Back finishes it.
        page.setCanGoBack(false);
        agreement.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(agreement.isFinishing());
        agreement.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(agreement.isFinishing());
    }
}
