/*
 * Drives the TV home screen, MainActivity, under Robolectric. TvHost opens the screens, lets time
 * pass and collects the activities and services they start, while the Wi-Fi and connectivity
 * shadows fake the network. The tests cover the status bar, the network settings button, the
 * zh-rCN banner carousels with their D-pad keys and back dialog, the guide carousel and help
 * pages, the back and MENU shortcuts, the platform keep-alive service, and EventBus updates. The
 * network is set before openHome, because the assertions right after opening already expect it.
 */
package com.fennolor.fastscreen.tv.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolor.fastscreen.tv.R;
import com.fennolor.fastscreen.tv.TvHost;
import com.fennolor.fastscreen.tv.activity.banner.AppBannerActivity;
import com.fennolor.fastscreen.tv.activity.diagnose.ConnectDiagnoseActivity;
import com.fennolor.fastscreen.tv.activity.help.HelpGuideActivity;
import com.fennolor.fastscreen.tv.androidservice.AppStateService;
import com.fennolor.fastscreen.tv.androidservice.FloatService;
import com.fennolor.fastscreen.tv.entity.ScanInfo;
import com.fennolor.fastscreen.tv.eventbusevent.MainActivityEvent;
import com.fennolor.fastscreen.tv.globaldata.AppGlobalData;
import com.fennolor.fastscreen.tv.ui.viewpager.AutoScrollViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * One TvHost per test instance. JUnit builds a new instance for each test, so screens don't
     * carry over, and stopServices ends the services this host started.
     */
    private final TvHost host = new TvHost();

    @Before
    public void setUp() {
        // the WeChat request of the zh_CN screen goes to a closed port of this machine
        ScanInfo.host = "http://127.0.0.1:9/";
    }

    /**
     * Stops the services the host collected, such as FloatService and AppStateService below, so
     * they don't outlive the test.
     */
    @After
    public void stopServices() {
        host.stopServices();
    }

    /**
     * Gives WifiManager a connection with this SSID and RSSI, then makes Wi-Fi the active network.
     * The screen can then find both the Wi-Fi name and a connected network of the Wi-Fi type.
     */
    private void connectWifi(String ssid, int rssi) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(info).setRssi(rssi);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        setActiveNetwork(ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Publishes a connected, available NetworkInfo of the given type as the active network. The
     * tests pass TYPE_WIFI or TYPE_ETHERNET.
     */
    private void setActiveNetwork(int type) {
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    /**
     * Opens MainActivity with no intent and lets 200 ms pass, so work posted while opening runs
     * before the first assertions. The refresh timer has not fired yet at that point.
     */
    private MainActivity openHome() throws Exception {
        MainActivity home = host.open(MainActivity.class, null);
        host.pass(Duration.ofMillis(200), true);
        return home;
    }

    private static String text(MainActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the drawable was created from, so the network icon can be compared
     * with R.drawable ids.
     */
    private static int imageOf(MainActivity home, int id) {
        return shadowOf(((ImageView) home.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Sends only ACTION_DOWN through dispatchKeyEvent. Everything asserted after a press therefore
     * happens on key down.
     */
    private static void press(MainActivity home, int keyCode) {
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /**
     * At -40 dBm the icon opened with the min level. It switches to the max level only after 1.5 s
     * more, which is past the timer's first run.
     */
    @Test
    public void statusShowsTheTvVersionAndWifiWithItsLevel() throws Exception {
        connectWifi("HomeNet", -40);
        MainActivity home = openHome();

        assertEquals(AppGlobalData.getTvInfo().getFriendlyName(), text(home, R.id.textview_title));
        assertEquals("1.0", text(home, R.id.textview_app_version));
        assertEquals("HomeNet", text(home, R.id.textview_currentwifiname));
        // rl_network is shown while a network is active; the test without a network expects it
        // gone.
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_network).getVisibility());
        assertEquals(R.drawable.type_wifi_level_min, imageOf(home, R.id.iv_currentnetworktype));
        // the refresh timer's first run comes after a second
        host.pass(Duration.ofMillis(1500), true);
        assertEquals(R.drawable.type_wifi_level_max, imageOf(home, R.id.iv_currentnetworktype));
    }

    @Test
    public void statusShowsAWiredNetwork() throws Exception {
        // An ethernet network has no SSID, so the name line shows text_wired_network next to the
        // ethernet icon.
        setActiveNetwork(ConnectivityManager.TYPE_ETHERNET);
        MainActivity home = openHome();

        assertEquals(app.getString(R.string.text_wired_network), text(home, R.id.textview_currentwifiname));
        assertEquals(R.drawable.type_ethernet, imageOf(home, R.id.iv_currentnetworktype));
    }

    /**
     * Without a network, the settings button stands in the place of rl_network. Its first click
     * finds no activity for ACTION_WIRELESS_SETTINGS, so it toasts and starts nothing. Once a
     * resolver entry exists, the same click starts that action.
     */
    @Test
    public void withoutNetworkTheSettingsButtonOpensTheWirelessSettingsOrSaysItCannot() throws Exception {
        // A null active network is how the shadow reports no connection at all.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity home = openHome();
        View button = home.findViewById(R.id.bt_setting_network);
        assertEquals(View.GONE, home.findViewById(R.id.rl_network).getVisibility());
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        assertEquals(app.getString(R.string.text_unable_to_open_the_network_settings), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        // Registers a resolvable activity for the wireless settings intent. The assertion below
        // checks only the action of the started intent.
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.tv.settings";
        settings.activityInfo.name = "WirelessSettings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_WIRELESS_SETTINGS), settings);
        button.performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    /**
     * In zh-rCN three NoSlideViewPager rows show banners, and the middle one starts focused at
     * item 1. After 5 s without keys, the left, middle and right rows sit at 1, 2 and 3. The
     * selected dot is then at position 1, one behind the middle item. DPAD_RIGHT and DPAD_LEFT
     * each move the middle row by one; the test gives each step 600 ms.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void zhCarouselStepsByItselfAndWithTheDpadAndOpensTheMiddleBanner() throws Exception {
        connectWifi("HomeNet", -40);
        MainActivity home = openHome();
        NoSlideViewPager left = home.findViewById(R.id.viewpager1);
        NoSlideViewPager middle = home.findViewById(R.id.viewpager2);
        // Focus starts on the middle row, which is the row the D-pad keys below act on.
        assertTrue(middle.hasFocus());
        assertEquals(1, middle.getCurrentItem());

        host.pass(Duration.ofMillis(5000), false);
        assertEquals(1, left.getCurrentItem());
        assertEquals(2, middle.getCurrentItem());
        assertEquals(3, ((NoSlideViewPager) home.findViewById(R.id.viewpager3)).getCurrentItem());
        // The dot is looked up through its view holder, so that adapter position must be laid out.
        assertTrue(home.mDotsRView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.dot).isSelected());

        press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        host.pass(Duration.ofMillis(600), true);
        assertEquals(3, middle.getCurrentItem());
        press(home, KeyEvent.KEYCODE_DPAD_LEFT);
        host.pass(Duration.ofMillis(600), true);
        assertEquals(2, middle.getCurrentItem());

        // banner 2 of circle, media, diagnose, guide
        press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        // handOn brings up the started screen, which is the newest entry of host.activities. The
        // diagnose screen shows the SSID that connectWifi set.
        host.handOn();
        ConnectDiagnoseActivity diagnose = (ConnectDiagnoseActivity) host.activities.get(host.activities.size() - 1);
        assertEquals("HomeNet", ((TextView) diagnose.findViewById(R.id.tv_diagnose_network)).getText().toString());
    }

    /**
     * With no network, center on the middle row at item 1 starts AppBannerActivity. DOWN moves
     * focus to bt_setting_network, which only shows without a network, and UP brings focus back to
     * the middle row.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void zhEnterOpensTheMediaBannerAndDownReachesTheNetworkButton() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity home = openHome();

        press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(AppBannerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The next-activity check above has already consumed the started intent, so these key
        // presses are checked by focus alone.
        press(home, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(home.findViewById(R.id.bt_setting_network).hasFocus());
        press(home, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(home.findViewById(R.id.viewpager2).hasFocus());
    }

    /**
     * In zh-rCN, back opens a dialog instead of the toast. bt_lookagain dismisses the dialog and
     * keeps the screen. A second back shows a new dialog, whose bt_exit finishes the screen.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void zhBackAsksAndExitClosesTheApp() throws Exception {
        MainActivity home = openHome();
        press(home, KeyEvent.KEYCODE_BACK);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.bt_lookagain).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        press(home, KeyEvent.KEYCODE_BACK);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_exit).performClick();
        assertTrue(home.isFinishing());
    }

    /**
     * The guide pager moves from item 0 to item 1 within 3.1 s. The help icon opens
     * HelpGuideActivity, which finishes on bt_help_complete.
     */
    @Test
    public void guideCarouselStepsAndHelpOpensTheGuide() throws Exception {
        MainActivity home = openHome();
        AutoScrollViewPager guide = home.findViewById(R.id.auto_product_view_pager);
        assertEquals(0, guide.getCurrentItem());
        host.pass(Duration.ofMillis(3100), false);
        assertEquals(1, guide.getCurrentItem());

        home.findViewById(R.id.iv_help).performClick();
        host.handOn();
        HelpGuideActivity help = (HelpGuideActivity) host.activities.get(host.activities.size() - 1);
        View page2 = help.findViewById(R.id.rl_help_2);
        View page3 = help.findViewById(R.id.rl_help_3);
        // onKeyDown is called directly. Two RIGHT presses leave pages 2 and 3 both visible, and
        // one LEFT hides page 3 again.
        help.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        help.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(View.VISIBLE, page2.getVisibility());
        assertEquals(View.VISIBLE, page3.getVisibility());
        help.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(View.GONE, page3.getVisibility());

        help.findViewById(R.id.bt_help_complete).performClick();
        assertTrue(help.isFinishing());
    }

    /**
     * Back is sent as a full down/up pair here, unlike press, which sends only the down event.
     */
    @Test
    public void backClosesTheHelpGuide() throws Exception {
        HelpGuideActivity help = host.open(HelpGuideActivity.class, null);
        help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(help.isFinishing());
    }

    /**
     * Outside zh-rCN, the first back only toasts.
     */
    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        MainActivity home = openHome();
        press(home, KeyEvent.KEYCODE_BACK);
        assertEquals(app.getString(R.string.pressed_again_to_exit_the_program), ShadowToast.getTextOfLatestToast());
        // The second back comes 2.1 s after the first, past the two-second window, so it only
        // starts a new window. The third comes 1 s after the second, inside that window, and
        // finishes the screen.
        host.pass(Duration.ofMillis(2100), true);
        press(home, KeyEvent.KEYCODE_BACK);
        assertFalse(home.isFinishing());
        host.pass(Duration.ofMillis(1000), true);
        press(home, KeyEvent.KEYCODE_BACK);
        assertTrue(home.isFinishing());
    }

    /**
     * Eight MENU presses start nothing. The ninth, all within the window, starts FloatService.
     */
    @Test
    public void nineMenuPressesWithinTwoSecondsShowTheFloatingInfo() throws Exception {
        MainActivity home = openHome();
        for (int i = 0; i < 8; i++) {
            press(home, KeyEvent.KEYCODE_MENU);
        }
        host.handOn();
        assertFalse(host.services.containsKey(FloatService.class));
        // The ninth press is the one that starts FloatService, so the count of eight above stays
        // just short of the trigger.
        press(home, KeyEvent.KEYCODE_MENU);
        host.handOn();
        assertTrue(host.services.containsKey(FloatService.class));
        // The overlay is read from the service's own WindowManager shadow. Its newest view is the
        // info TextView, which starts with the TV's friendly name.
        android.view.WindowManagerImpl windows = (android.view.WindowManagerImpl)
                host.services.get(FloatService.class).getSystemService(Context.WINDOW_SERVICE);
        java.util.List<View> views = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(windows)).getViews();
        TextView info = (TextView) views.get(views.size() - 1);
        assertTrue(info.getText().toString().startsWith(AppGlobalData.getTvInfo().getFriendlyName()));
    }

    /**
     * The platform string is set before the screen opens. With it set, opening starts
     * AppStateService and shows the watermark view.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void xiaomiStoreBuildKeepsTheAppAliveAndShowsTheWatermark() throws Exception {
        AppGlobalData.getTvInfo().setTvPlatform("XiaoMi App Store");
        MainActivity home = openHome();
        assertTrue(host.services.containsKey(AppStateService.class));
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_watermark_xiaomi).getVisibility());
    }

    /**
     * Each event gets 100 ms to reach the screen. PHONE_CONNECTED selects the link icon and sets
     * tv_connected, and PHONE_DISCONNECTED reverses both.
     */
    @Test
    public void eventsUpdateThePhoneLinkIndicatorAndNetworkLine() throws Exception {
        MainActivity home = openHome();
        View icon = home.findViewById(R.id.iv_icon_connected);

        EventBus.getDefault().post(new MainActivityEvent(MainActivityEvent.PHONE_CONNECTED));
        host.pass(Duration.ofMillis(100), false);
        assertTrue(icon.isSelected());
        assertEquals(app.getString(R.string.tv_connected), text(home, R.id.tv_connected));

        EventBus.getDefault().post(new MainActivityEvent(MainActivityEvent.PHONE_DISCONNECTED));
        host.pass(Duration.ofMillis(100), false);
        assertFalse(icon.isSelected());
        assertEquals(app.getString(R.string.tv_unconnected), text(home, R.id.tv_connected));

        connectWifi("Upstairs", -40);
        // The new connection is put into AppGlobalData before UPDATE_UI is posted, and the name
        // line then shows Upstairs.
        AppGlobalData.setWifiInfo(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo());
        EventBus.getDefault().post(new MainActivityEvent(MainActivityEvent.UPDATE_UI));
        host.pass(Duration.ofMillis(100), false);
        assertEquals("Upstairs", text(home, R.id.textview_currentwifiname));
    }
}
