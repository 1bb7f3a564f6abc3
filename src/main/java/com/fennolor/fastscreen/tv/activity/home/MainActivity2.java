/*
 * Runs the TV home screen for casting. On creation it picks one of five layouts (uiState 0 to 4)
 * from the language, the region, the installed packages and the board name. It then builds the
 * matching ordered fragment list and wires a ViewPager to the tab views, so focusing a tab selects
 * a page and selecting a page focuses a tab. uiState is the key that initFragments,
 * onTabFocusChanged and onPageSelected must all read the same way, because the same tab sits at
 * different page indices in different layouts. Alongside the UI it answers UDP discovery and
 * mirroring messages, starts the AirPlay/RAOP receivers in onStart, and refreshes the QR link when
 * connectivity changes. It also runs an OTA check that can download and install a newer APK, going
 * through the unknown-sources settings screen when install permission is missing.
 */
package com.fennolor.fastscreen.tv.activity.home;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.apps.airplay.AirPlayServer;
import com.apps.airplay.NetUtils;
import com.apps.airplay.RaopServer;
import com.apps.appupgrede.AppUpgradeManager;
import com.apps.appupgrede.bean.OtaResultBean;
import com.apps.ijkplayer.CastingActivity;
import com.fennolor.fastscreen.tv.R;
import com.fennolor.fastscreen.tv.activity.share.ChromeCastFragment;
import com.fennolor.fastscreen.tv.activity.share.IphoneShareFragment;
import com.fennolor.fastscreen.tv.activity.share.LocalMediaFragment;
import com.fennolor.fastscreen.tv.activity.share.NetMediaFragment;
import com.fennolor.fastscreen.tv.activity.share.QrCastFragment;
import com.fennolor.fastscreen.tv.activity.share.WindowsPcFragment;
import com.fennolor.fastscreen.tv.utils.AppInitializer;
import com.fennolor.fastscreen.tv.utils.RegionUtils;
import com.fennolor.fastscreen.tv.utils.LanguageUtils;
import com.fennolor.fastscreen.tv.utils.ServiceManager;
import com.talsarex.fastcast.player.service.ForegroundService;
import com.libs.udp.UDP;
import netutil.NetworkUtils2;
import state.AppState;
import adapter.FragmentAdapter;
import common.base.app.main.task.FileInitTask;
import common.log.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Lifecycle order matters here: onCreate sets context, the layout, prefs and friendlyName, and
 * onStart and onResume then read them. onDestroy releases the UDP listener and the network
 * receiver that were created earlier.
 */
public class MainActivity2 extends FragmentActivity {
    public static String TAG = MainActivity2.class.getName();
    /**
     * Overwritten with the trimmed Build.BOARD every time isHotspotSupported runs, so it holds the
     * last board name that was checked.
     */
    protected static String boardName = "";
    private String qrUrlKey = "qr_url";
    private String helpFastcastUrlKey = "help_fastcast_url";
    private String helpFastcastHotspotUrlKey = "help_fastcast_hotspot_url";
    /**
     * Exact text payloads compared in the UDP listener. A search is answered with
     * replayUdpSearchKey followed by Build.PRODUCT, and the stop and is-on keys are also used as
     * local broadcast actions.
     */
    private static String searchUdpListKey = "search_udp_list";
    private static String replayUdpSearchKey = "replay_udp_search";
    private static String startOnMirrorKey = "start_on_mirror";
    private static String stopOnMirrorKey = "stop_on_mirror";
    private static String isOnMirrorKey = "is_on_mirror";

    private TextView versionText;
    private String appVersion;
    private ProgressDialog progressDialog;
    private AppUpgradeManager upgradeManager;
    private String apkPath;

    /**
     * Layout variant chosen in chooseLayout. It decides both the fragment order in initFragments
     * and the tab-to-page index mapping in both focus directions, so all three places must change
     * together.
     */
    private int uiState = 0;
    private String deviceModel = Build.MODEL;

    /**
     * Tabs and labels that the chosen layout lacks stay null after findViewById. Tabs are
     * null-checked before listeners are bound, and a label is only touched from its own tab's
     * focus event.
     */
    private TextView chromeCastLabel, iphoneShareLabel, localMediaLabel, qrCastLabel, windowsPcLabel, netMediaLabel;
    private RelativeLayout chromeCastTab, iphoneShareTab, localMediaTab, qrCastTab, windowsPcTab, netMediaTab;
    private RelativeLayout clickToLaunchLayout;
    private ViewPager viewPager;
    private Animation focusAnimation;
    private Context context;

    /**
     * Set to true just before the external scast activity is launched and reset in onResume; while
     * it is true the no-network toast is suppressed.
     */
    private boolean launchingScast;
    private BroadcastReceiver networkReceiver;
    /**
     * Read from prefs and the stored flag cleared in onStart, so it reflects only the most recent
     * start.
     */
    private boolean isFromAirPlay;

    {
        new Handler(Looper.getMainLooper());
    }

    private SharedPreferences prefs;

    /**
     * UDP相关
     */
    private UDP udp;
    /**
     * Reset to false on every startUdpListener call, that is on every resume, and then toggled by
     * the start and stop mirror messages.
     */
    private Boolean isMirroring;
    /**
     * Set when the unknown-sources settings screen cannot be opened; while it is true each
     * onResume retries the install. Only initData clears it.
     */
    private boolean installPending;
    private AirPlayServer airPlayServer;
    /**
     * A single listener shared by all tabs; onTabFocusChanged tells the tabs apart by view id.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            onTabFocusChanged(view, hasFocus);
        }
    };

    /**
     * [标签页聚集状态回调方法]
     * <p>
     * * 1、切换标签时执行的动画效果；<br/>
     * * 2、自由切换标签时viewpager显示的fragement页面切换；<br/>
     */
    private void onTabFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {

            if (focusAnimation == null) {
                focusAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_scale_big);
            }
            view.startAnimation(focusAnimation);

            // A tab's page index depends on uiState because initFragments orders the fragments
            // differently per layout. For example, the local media tab is page 3 in layout 0 (qr,
            // net, iphone, local) but page 1 in layout 4 (iphone, local, qr). A layout with no
            // matching case leaves the current page unchanged.
            switch (view.getId()) {
                case R.id.relayout_tab_chrome_cast:
                    highlightTab(chromeCastLabel);
                    // The chrome cast fragment exists only in layouts 1 and 3, where it is page 0,
                    // so cases 2 and 4 do nothing.
                    switch (uiState) {
                        case 1:
                            viewPager.setCurrentItem(0);
                            break;
                        case 2:
                            break;
                        case 3:
                            viewPager.setCurrentItem(0);
                            break;
                        case 4:
                            break;
                    }
                    break;
                case R.id.relayout_tab_iphone_share:
                    highlightTab(iphoneShareLabel);
                    switch (uiState) {
                        case 0:
                            viewPager.setCurrentItem(2);
                            break;
                        case 1:
                            viewPager.setCurrentItem(1);
                            break;
                        case 2:
                            viewPager.setCurrentItem(0);
                            break;
                        case 3:
                            viewPager.setCurrentItem(1);
                            break;
                        case 4:
                            viewPager.setCurrentItem(0);
                            break;
                    }
                    break;
                case R.id.relayout_tab_cast_local_media:
                    highlightTab(localMediaLabel);
                    switch (uiState) {
                        case 0:
                            viewPager.setCurrentItem(3);
                            break;
                        case 1:
                            viewPager.setCurrentItem(2);
                            break;
                        case 2:
                            viewPager.setCurrentItem(1);
                            break;
                        case 3:
                            viewPager.setCurrentItem(2);
                            break;
                        case 4:
                            viewPager.setCurrentItem(1);
                            break;
                    }
                    break;
                case R.id.relayout_tab_qr_cast:
                    highlightTab(qrCastLabel);
                    switch (uiState) {
                        case 0:
                            viewPager.setCurrentItem(0);
                            break;
                        case 1:
                            viewPager.setCurrentItem(3);
                            break;
                        case 2:
                            viewPager.setCurrentItem(2);
                            break;
                        case 3:
                            viewPager.setCurrentItem(3);
                            break;
                        case 4:
                            viewPager.setCurrentItem(2);
                            break;
                    }
                    break;
                case R.id.relayout_tab_windows_pc:
                    highlightTab(windowsPcLabel);
                    // The launch hint is shown only while the Windows PC tab has focus; the
                    // unfocus branch hides it again with INVISIBLE, so it keeps its space in the
                    // layout.
                    if (clickToLaunchLayout != null) {
                        clickToLaunchLayout.setVisibility(View.VISIBLE);
                    }
                    // The Windows PC fragment is the last page in layout 1 (index 4) and layout 2
                    // (index 3); the other layouts have no such page.
                    switch (uiState) {
                        case 1:
                            viewPager.setCurrentItem(4);
                            break;
                        case 2:
                            viewPager.setCurrentItem(3);
                            break;
                    }
                    break;
                case R.id.relayout_tab_cast_net_media:
                    highlightTab(netMediaLabel);
                    // The net media fragment is added only in layout 0, at index 1.
                    switch (uiState) {
                        case 0:
                            viewPager.setCurrentItem(1);
                            break;
                    }
                    break;
            }
        } else {
            // Stops the scale-up animation started on focus so the tab drops back from its
            // enlarged state.
            view.clearAnimation();
            switch (view.getId()) {
                case R.id.relayout_tab_chrome_cast:
                    unhighlightTab(chromeCastLabel);
                    break;
                case R.id.relayout_tab_iphone_share:
                    unhighlightTab(iphoneShareLabel);
                    break;
                case R.id.relayout_tab_cast_local_media:
                    unhighlightTab(localMediaLabel);
                    break;
                case R.id.relayout_tab_qr_cast:
                    unhighlightTab(qrCastLabel);
                    break;
                case R.id.relayout_tab_windows_pc:
                    if (clickToLaunchLayout != null) {
                        clickToLaunchLayout.setVisibility(View.INVISIBLE);
                    }
                    unhighlightTab(windowsPcLabel);
                    break;
                case R.id.relayout_tab_cast_net_media:
                    unhighlightTab(netMediaLabel);
                    break;
            }
        }
    }

    /**
     * 判段一个App是否安装。
     */
    private boolean isPackageInstalled(Context context, String packageName) {
        // A null or empty name returns false without querying the package manager.
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        // Linear scan over every installed package. chooseLayout and buildQrUrl each call this
        // more than once, and buildQrUrl also runs from the UDP and network callbacks.
        List<PackageInfo> packageList = context.getPackageManager().getInstalledPackages(0);
        if (packageList == null || packageList.isEmpty()) {
            return false;
        }
        for (int i = 0; i < packageList.size(); i++) {
            String appName = packageList.get(i).packageName;
            if (packageName.equals(appName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 安装APK。
     */
    private void installApk() {
        // From Android O the app must hold the install-unknown-apps permission before installing;
        // older versions install straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
            if (haveInstallPermission) {
                upgradeManager.installApk(apkPath);
            } else {
                //弹框提示用户手动打开
                AlertDialog mAlertDialog = new AlertDialog.Builder(this)
                        .setTitle("请开启未知来源权限").setMessage("应用需要打开安装未知来源应用权限，请去设置中开启权限").setCancelable(false)
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Toast.makeText(context, "您拒绝了权限，应用无法正常使用！", Toast.LENGTH_LONG).show();
                            }
                        }).setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 打开未知来源权限
                                dialog.dismiss();
                                try {
                                    Uri packageUri = Uri.parse("package:" + getPackageName());
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                                    // Request code 10087 is matched in onActivityResult, which
                                    // checks the permission again and installs if it was granted.
                                    startActivityForResult(intent, 10087);
                                } catch (Exception e) {
                                    // If the settings screen cannot be opened, the install is
                                    // attempted anyway and installPending makes onResume try
                                    // again.
                                    upgradeManager.installApk(apkPath);
                                    installPending = true;
                                }
                            }
                        }).create();
                mAlertDialog.show();
            }
        } else {
            upgradeManager.installApk(apkPath);
        }
    }


    /**
     * 选择界面布局。
     * 0: zh_CN
     * 1: scast & chromecast
     * 2: scast, no chromecast
     * 3: chromecast, no scast
     * 4: no scast, no chromecast
     */
    private void chooseLayout() {
        boolean hasWifiHotspot = isPackageInstalled(context, "com.apps.wifihotspot");
        // Hotspot support needs both the hotspot helper package and one of the board names listed
        // in isHotspotSupported.
        hotspotSupported = hasWifiHotspot && isHotspotSupported();
        scastInstalled = isPackageInstalled(context, "com.apps.scast");
        AppLogger.debug(TAG, "language = " + LanguageUtils.getLanguage());
        AppLogger.debug(TAG, "language.length = " + LanguageUtils.getLanguage().length());
        // Chinese language with the CN region always gives layout 0, whatever packages are
        // installed.
        if (LanguageUtils.getLanguage().equals("zh") && RegionUtils.getCountry().equals("CN")) {
            AppLogger.debug(TAG, "国内");
            uiState = 0;
            // Each branch calls setContentView, so initViews must run after this method, because
            // findViewById only searches the layout set here.
            setContentView(R.layout.activity_main_new_ui2_zh);
        } else {
            AppLogger.debug(TAG, "海外");
            // Korean forces scastInstalled to false, so those devices always end up in layout 3 or
            // 4.
            if (LanguageUtils.getLanguage().equals("ko")) {
                scastInstalled = false;
            }
            // Example: scast installed on board rt51 with the hotspot package gives layout 1;
            // scast installed on any other board gives 2; no scast on rt41 with the hotspot
            // package gives 3; neither gives 4.
            if (scastInstalled) {
                if (hotspotSupported) {
                    uiState = 1;
                    setContentView(R.layout.activity_main_new_ui2);
                } else {
                    uiState = 2;
                    setContentView(R.layout.activity_main_new_ui2_only_scast);
                }
            } else {
                if (hotspotSupported) {
                    uiState = 3;
                    setContentView(R.layout.activity_main_new_ui2_only_chrome);
                } else {
                    uiState = 4;
                    setContentView(R.layout.activity_main_new_ui2_no_scsat_no_chromecast);
                }
            }
        }
        AppLogger.debug(TAG, "ui_state = " + uiState);
    }

    private void dismissProgressDialog() {
        // Does nothing if no download dialog has been created yet.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 后台下载APK并显示进度，下载完成后安装。
     */
    private void downloadApk(OtaResultBean result) {
        // Each download builds a fresh horizontal dialog with a range of 0 to 100, replacing the
        // previous reference; onProgress writes into whichever dialog is current.
        progressDialog = null;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在下载APK文件，请稍候……");
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        // Every terminal callback dismisses the dialog. onCompleted stores the path before calling
        // installApk, which reads apkPath, and onNoNetwork closes without any message.
        upgradeManager.downloadBackground(result, new AppUpgradeManager.ApkDownloadListener() {
            @Override
            public void onCompleted(String path) {
                dismissProgressDialog();
                apkPath = path;
                installApk();
            }

            @Override
            public void onError(String message) {
                dismissProgressDialog();
                showToast("下载失败");
            }

            @Override
            public void onNoNetwork() {
                dismissProgressDialog();
            }

            @Override
            public void onNoSpace() {
                dismissProgressDialog();
                showToast("磁盘空间不足！");
            }

            @Override
            public void onProgress(int progress, String message) {
                if (progressDialog != null) {
                    progressDialog.setProgress(progress);
                }
            }
        });
    }

    /**
     * Handed to FragmentAdapter in initViews; initFragments empties and refills it, so its order
     * must match the uiState index tables.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    private String buildQrUrl() {
        String deviceName = "";
        String googleCastName = "";
        String miracastName = "";
        // Both deviceName and googleCastName are read from the same "device_name" global setting;
        // a missing setting comes back null and is replaced with an empty string below.
        deviceName = Settings.Global.getString(context.getContentResolver(), "device_name");
        googleCastName = Settings.Global.getString(context.getContentResolver(), "device_name");
        miracastName = Settings.Global.getString(context.getContentResolver(), "miracast_name");
        if (googleCastName == null) {
            googleCastName = "";
        }
        if (miracastName == null) {
            miracastName = "";
        }
        // With scast installed, the miracast name is rebuilt from the last dash-separated part of
        // the device name; for example "TV-1234" becomes "Scast-1234", and a name with no dash
        // becomes "Scast-" plus the whole name.
        if (googleCastName != "" && isPackageInstalled(context, "com.apps.scast")) {
            String[] splitStr = googleCastName.split("-");
            miracastName = "Scast-" + splitStr[splitStr.length - 1];
            AppLogger.debug(TAG, "miracast_name =" + miracastName);
        }

        boolean hasWifiHotspot = isPackageInstalled(context, "com.apps.wifihotspot");
        // Recomputes and overwrites hotspotSupported on every call, because this method also runs
        // from the UDP and connectivity callbacks after chooseLayout.
        hotspotSupported = hasWifiHotspot && isHotspotSupported();
        if (!hotspotSupported) {
            googleCastName = "";
        }

        // In the Chinese-language CN region both names are cleared, so only the AirPlay name and
        // the IP remain in the link.
        if (LanguageUtils.getLanguage().equals("zh") && RegionUtils.getCountry().equals("CN")) {
            googleCastName = "";
            miracastName = "";
        }
        String localIP = NetworkUtils2.getLocalIp(context);
        // Query values are concatenated as they are, with no encoding step here. friendlyName is
        // set in initData before the first call, and the IP is read fresh on each call, which is
        // why the network receiver rebuilds the link.
        String url = "https://files.example/fastcast/?googlecast_name="
                + googleCastName + "&miracast_name=" + miracastName + "&airplay_name=" + friendlyName + "&display_ip=" + localIP;
        AppLogger.debug(TAG, "qrUrl =" + url);
        return url;
    }


    /**
     * 获取应用版本号
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            String version = packInfo.versionName;
            return version;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The Windows PC tab gets only focus handling here; initViews gives it its own click listener,
     * which launches the external activity.
     */
    private void bindTabListeners() {
        if (chromeCastTab != null) {
            chromeCastTab.setOnFocusChangeListener(focusListener);
            bindClick(chromeCastTab);
        }
        if (iphoneShareTab != null) {
            iphoneShareTab.setOnFocusChangeListener(focusListener);
            bindClick(iphoneShareTab);
        }
        if (localMediaTab != null) {
            localMediaTab.setOnFocusChangeListener(focusListener);
            bindClick(localMediaTab);
        }
        if (qrCastTab != null) {
            qrCastTab.setOnFocusChangeListener(focusListener);
            bindClick(qrCastTab);
        }
        if (windowsPcTab != null) {
            windowsPcTab.setOnFocusChangeListener(focusListener);
        }
        if (netMediaTab != null) {
            netMediaTab.setOnFocusChangeListener(focusListener);
            bindClick(netMediaTab);
        }
        if (viewPager != null) {
            // Reverse mapping: when a swipe selects a page, focus moves to that page's tab. The
            // resulting focus event calls setCurrentItem with the same index, which leaves the
            // page where it is. The index tables must mirror onTabFocusChanged for each uiState.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int pos) {
                    // Layout 0 order is qr, net media, iphone, local media.
                    if (uiState == 0) {
                        if (qrCastTab != null && pos == 0) {
                            requestTabFocus(qrCastTab);
                        } else if (netMediaTab != null && pos == 1) {
                            requestTabFocus(netMediaTab);
                        } else if (iphoneShareTab != null && pos == 2) {
                            requestTabFocus(iphoneShareTab);
                        } else if (localMediaTab != null && pos == 3) {
                            requestTabFocus(localMediaTab);
                        }
                    } else if (uiState == 1) {
                        if (chromeCastTab != null && pos == 0) {
                            requestTabFocus(chromeCastTab);
                        } else if (iphoneShareTab != null && pos == 1) {
                            requestTabFocus(iphoneShareTab);
                        } else if (localMediaTab != null && pos == 2) {
                            requestTabFocus(localMediaTab);
                        } else if (qrCastTab != null && pos == 3) {
                            requestTabFocus(qrCastTab);
                        } else if (windowsPcTab != null && pos == 4) {
                            requestTabFocus(windowsPcTab);
                        }
                    } else if (uiState == 2) {
                        if (iphoneShareTab != null && pos == 0) {
                            requestTabFocus(iphoneShareTab);
                        } else if (localMediaTab != null && pos == 1) {
                            requestTabFocus(localMediaTab);
                        } else if (qrCastTab != null && pos == 2) {
                            requestTabFocus(qrCastTab);
                        } else if (windowsPcTab != null && pos == 3) {
                            requestTabFocus(windowsPcTab);
                        }
                    } else if (uiState == 3) {
                        if (chromeCastTab != null && pos == 0) {
                            requestTabFocus(chromeCastTab);
                        } else if (iphoneShareTab != null && pos == 1) {
                            requestTabFocus(iphoneShareTab);
                        } else if (localMediaTab != null && pos == 2) {
                            requestTabFocus(localMediaTab);
                        } else if (qrCastTab != null && pos == 3) {
                            requestTabFocus(qrCastTab);
                        }
                    } else if (uiState == 4) {
                        if (iphoneShareTab != null && pos == 0) {
                            requestTabFocus(iphoneShareTab);
                        } else if (localMediaTab != null && pos == 1) {
                            requestTabFocus(localMediaTab);
                        } else if (qrCastTab != null && pos == 2) {
                            requestTabFocus(qrCastTab);
                        }
                    }
                }

            });
        }
    }

    private ChromeCastFragment chromeCastFragment;
    private NetMediaFragment netMediaFragment;
    private IphoneShareFragment iphoneShareFragment;
    private LocalMediaFragment localMediaFragment;
    private QrCastFragment qrCastFragment;
    private WindowsPcFragment windowsPcFragment;
    /**
     * friendlyName and qrUrl are passed to every fragment on creation. qrUrl is not refreshed here
     * afterwards; later changes reach only qrCastFragment, through updateQr.
     */
    private String friendlyName, qrUrl;
    /**
     * Only scastInstalled gets an initial value; hotspotSupported stays unset until chooseLayout
     * or buildQrUrl assigns it.
     */
    private Boolean hotspotSupported, scastInstalled = false;

    /**
     * 初始化fragments数据
     */
    private void initFragments() {
        // Cleared first so that a rebuild from onConfigurationChanged does not append a second set
        // of pages.
        if (fragments != null && fragments.size() != 0) {
            fragments.clear();
        }
        // All six fragments are created on every call, but only the subset for the current layout
        // is added. The qrCastFragment kept here is the one the network receiver updates.
        chromeCastFragment = ChromeCastFragment.newInstance(friendlyName, qrUrl);
        iphoneShareFragment = IphoneShareFragment.newInstance(friendlyName, qrUrl);
        localMediaFragment = LocalMediaFragment.newInstance(friendlyName, qrUrl);
        qrCastFragment = QrCastFragment.newInstance(friendlyName, qrUrl);
        windowsPcFragment = WindowsPcFragment.newInstance(friendlyName, qrUrl);
        netMediaFragment = NetMediaFragment.newInstance(friendlyName, qrUrl);
        switch (uiState) {
            case 0:
                fragments.add(qrCastFragment);
                fragments.add(netMediaFragment);
                fragments.add(iphoneShareFragment);
                fragments.add(localMediaFragment);
                break;
            case 1:
                fragments.add(chromeCastFragment);
                fragments.add(iphoneShareFragment);
                fragments.add(localMediaFragment);
                fragments.add(qrCastFragment);
                fragments.add(windowsPcFragment);
                break;
            case 2:
                fragments.add(iphoneShareFragment);
                fragments.add(localMediaFragment);
                fragments.add(qrCastFragment);
                fragments.add(windowsPcFragment);
                break;
            case 3:
                fragments.add(chromeCastFragment);
                fragments.add(iphoneShareFragment);
                fragments.add(localMediaFragment);
                fragments.add(qrCastFragment);
                break;
            case 4:
                fragments.add(iphoneShareFragment);
                fragments.add(localMediaFragment);
                fragments.add(qrCastFragment);
                break;
        }
    }

    private void startUdpListener() {
        // Reset on every resume even though the listener below is registered only once, so after a
        // resume a stop message is ignored until a new start arrives.
        isMirroring = false;
        //初始化UDP，并监听其他设备发来的消息
        if (udp == null) {
            // Created once and reused across resumes; onDestroy releases it and sets it to null.
            udp = new UDP(getApplicationContext(), 1);
            //接收电脑或手机等设备发起的UDP通讯，并做出回应
            udp.udpReceiver(new UDP.OnUDPReceiveListener() {
                @Override
                public void onReceive(String ip, String data) {
                    // Matched case-insensitively; the URL request is answered with a freshly built
                    // link, and the speed request with "udp_request_speed:1". Both return before
                    // the mirroring checks.
                    if ("udp_request_url".equalsIgnoreCase(data)) {
                        AppLogger.log("request cast url: " + data);
                        //当有UDP消息给予此设备的时候通过该回调返回，发起通讯的设备返回IP，
                        // 已经收到的消息data。回复消息，或者做其他需要做的操作。
                        udp.udpSend(ip, buildQrUrl());
                        return;
                    }
                    if ("udp_request_speed".equalsIgnoreCase(data)) {
                        AppLogger.log("request cast url: " + data);
                        //当有UDP消息给予此设备的时候通过该回调返回，发起通讯的设备返回IP，
                        // 已经收到的消息data。回复消息，或者做其他需要做的操作。
                        udp.udpSend(ip, "udp_request_speed" + ":" + "1");
                        return;
                    }
                    AppLogger.debug(TAG, "-=-=-> onUDPReceive: ip = " + ip + ", data = " + data + " /isMirror:" + isMirroring);
                    // A search reply is sent in any mirroring state. Because there is no return,
                    // the message then falls into the mirroring checks below.
                    if (data.equals(searchUdpListKey)) {
                        udp.udpSend(ip, replayUdpSearchKey + Build.PRODUCT);
                    }
                    // While not mirroring, only the start message has an effect; a stop message is
                    // ignored.
                    if (!isMirroring) {
                        if (data.equals(startOnMirrorKey)) {
                            isMirroring = true;
                            Intent intent = new Intent();
                            intent.setClass(context, CastingActivity.class);
                            intent.putExtra("playUrl", "rtsp://" + ip + ":6666");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    } else {
                        // While mirroring, a stop clears the flag and broadcasts stop_on_mirror.
                        // Any other message, including a search, broadcasts is_on_mirror instead.
                        if (data.equals(stopOnMirrorKey)) {
                            isMirroring = false;
                            LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
                            mLocalBroadcastManager.sendBroadcast(new Intent(stopOnMirrorKey));
                        } else {
                            LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
                            mLocalBroadcastManager.sendBroadcast(new Intent(isOnMirrorKey));
                        }
                    }
                }
            });
        }
    }

    /**
     * 匹配板型。
     *
     * @return true、false。
     */
    private Boolean isHotspotSupported() {
        // Sets the static boardName as a side effect; the comparison is exact and case-sensitive
        // after trimming.
        boardName = Build.BOARD.trim();
        AppLogger.log("Build.BOARD=" + boardName);
        if ("rt41".equals(boardName) || "rt51".equals(boardName)
                || "rt2851m".equals(boardName) || "rt2841a".equals(boardName)
        ) {
            return true;
        }
        return false;
    }


    private void bindClick(View v) {
        // A click runs the same handler as gaining focus, so clicking a tab selects its page even
        // when focus does not move.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTabFocusChanged(view, true);
            }
        });
    }

    private void highlightTab(TextView textView) {
        // Highlight and unhighlight both set 12sp, so only the text color tells the focused tab
        // apart.
        textView.setTextColor(getResources().getColor(R.color.color_ffffff_white));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    }

    private void unhighlightTab(TextView textView) {
        textView.setTextColor(getResources().getColor(R.color.color_unfocus_text));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    }

    private void requestTabFocus(View v) {
        // Making the view focusable in touch mode lets requestFocus succeed even when the device
        // is in touch mode.
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.requestFocusFromTouch();
    }

    private void showUpgradeDialog(OtaResultBean result) {
        // Not cancelable. The positive button starts the download, and the negative button only
        // closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("发现新版本");
        builder.setMessage("新版本号:\n" + result.upgrade.version
                + "\n1.修复已知BUG\n2.优化操作流程");
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadApk(result);
            }
        });
        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    private void startAirPlay(String name, byte[] hwAddr) {
        // The AirPlay server is started first because its port is passed to the RAOP server.
        airPlayServer.startServer();
        int airplayPort = airPlayServer.getPort();

        RaopServer.getInstance().startServer(name, hwAddr, airplayPort);
        int raopPort = RaopServer.getInstance().getPort();
        Log.d("airdev", "airplayPort = " + airplayPort + ", raopPort = " + raopPort);
    }

    private void showToast(String message) {
        // Posting to the UI thread lets the download listener callbacks show toasts without
        // knowing which thread they run on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void checkUpgrade() {
        // Only onApkExist acts; when there is no update, an error or no network, nothing is shown.
        upgradeManager.checkUpgrade(new AppUpgradeManager.AppUpgradeListener() {
            @Override
            public void onApkExist(OtaResultBean result) {
                showUpgradeDialog(result);
            }

            @Override
            public void onApkNotExist(OtaResultBean result) {

            }

            @Override
            public void onError() {

            }

            @Override
            public void onNoNetwork() {

            }
        });
    }

    private void initData() {
        // The steps depend on one another: friendlyName feeds buildQrUrl, and initFragments then
        // uses both values.
        AppState.getServerInfo();
        String devName = AppState.deviceName;
        // The suffix is the first two characters of the device name; for example, "AB12" gives
        // "AB", and a name of two characters or fewer is used whole.
        String devSuffix = devName.length() > 2 ? devName.substring(0, 2) : devName;
        friendlyName = getResources().getString(R.string.friendlyname) + devSuffix;
        qrUrl = buildQrUrl();
        initFragments();
        appVersion = getVersionName(context);

        // Recreated on every initData call, including the rebuild from onConfigurationChanged.
        upgradeManager = AppUpgradeManager
                .init(context)
                .setParameter("YOUR_OTA_PRODUCT_ID", "1");
        installPending = false;
        // A new server object is made here; onStart starts it only on Android P and below.
        airPlayServer = new AirPlayServer();
    }

    private void initViews() {
        // Must run after chooseLayout, because these lookups search only the layout chosen there.
        chromeCastTab = (RelativeLayout) findViewById(R.id.relayout_tab_chrome_cast);
        iphoneShareTab = (RelativeLayout) findViewById(R.id.relayout_tab_iphone_share);
        localMediaTab = (RelativeLayout) findViewById(R.id.relayout_tab_cast_local_media);
        qrCastTab = (RelativeLayout) findViewById(R.id.relayout_tab_qr_cast);
        windowsPcTab = (RelativeLayout) findViewById(R.id.relayout_tab_windows_pc);
        netMediaTab = (RelativeLayout) findViewById(R.id.relayout_tab_cast_net_media);
        clickToLaunchLayout = (RelativeLayout) findViewById(R.id.relayout_tab_click_to_launch);

        chromeCastLabel = (TextView) findViewById(R.id.textview_chrome_cast);
        iphoneShareLabel = (TextView) findViewById(R.id.textview_iphone_share);
        localMediaLabel = (TextView) findViewById(R.id.textview_cast_local_media);
        qrCastLabel = (TextView) findViewById(R.id.textview_qr_cast);
        windowsPcLabel = (TextView) findViewById(R.id.textview_windows_pc);
        netMediaLabel = (TextView) findViewById(R.id.textview_cast_net_media);

        versionText = (TextView) findViewById(R.id.text_version);
        // versionText and viewPager are used without a null check, so every layout variant must
        // contain text_version and viewpager.
        versionText.setText(appVersion);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Removes any child views left on the pager before the new adapter is set.
        if (viewPager != null && viewPager.getChildCount() != 0) {
            viewPager.removeAllViews();
        }
        // The adapter wraps the list that initFragments filled, so initData must run first.
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        bindTabListeners();
        if (windowsPcTab != null) {
            windowsPcTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts the external scast activity with a "platform" extra of "windows".
                    // launchingScast is set beforehand so the no-network toast stays quiet until
                    // this activity resumes.
                    ComponentName componentName = new ComponentName("com.apps.scast",
                            "com.apps.scast.MainActivity");
                    Intent intent = new Intent();
                    intent.putExtra("platform", "windows");
                    intent.setComponent(componentName);
                    launchingScast = true;
                    startActivity(intent);
                    // Also runs the focus handler so the pager shows the Windows PC page after the
                    // launch.
                    onTabFocusChanged(view, true);
                }
            });
        }
    }

    private void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.debug(TAG, "Tracer onActivityResult resultCode = " + resultCode);
        AppLogger.debug(TAG, "Tracer onActivityResult requestCode = " + requestCode);
        // Returning from the settings screen opened by installApk: the permission is checked
        // again, and if it is still missing nothing happens.
        if (requestCode == 10087) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //先获取是否有安装未知来源应用的权限
                boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
                if (haveInstallPermission) {
                    upgradeManager.installApk(apkPath);
                    AppLogger.debug(TAG, "Tracer onActivityResult 899");
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the whole screen for the new configuration: picks the layout again, recreates
        // the data, fragments and upgrade manager, and binds fresh views. It also resets
        // installPending.
        chooseLayout();
        initData();
        initViews();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen and keep-screen-on are set on the window before any layout is attached.
        this.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
                LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON,
                LayoutParams.FLAG_KEEP_SCREEN_ON);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The screen metrics are stored in AppState for other code to read.
        AppState.updateScreenMetrics(dm);
        AppLogger.debug(TAG, "DisplayMetrics=" + dm);
        // context has to be set before chooseLayout, which uses it for the package checks.
        this.setContext(this);
        chooseLayout();
        // prefs is read in onStart, which always runs after this point.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        AppInitializer.init(TAG, this);
        FileInitTask initTask = new FileInitTask(this);
        initTask.start();
        initData();
        initViews();
        new IntentFilter().addAction("com.scbc.fbcfg.CONFIG");
        // Failures in the upgrade check are printed and ignored so that startup continues.
        try {
            checkUpgrade();
        } catch (Exception e) {
            e.printStackTrace();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // When a network becomes available, the QR fragment gets a link rebuilt with the current
        // IP. On loss, a toast appears unless the activity is finishing or the external scast
        // activity is being launched.
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager manager = (ConnectivityManager) context
                        .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {
                    if (qrCastFragment != null)
                        qrCastFragment.updateQr(buildQrUrl());
                } else {
                    if (!isFinishing() && !launchingScast) {
                        Toast.makeText(context, R.string.network_connect_tip, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }
        };
        // Registered here and unregistered in onDestroy.
        registerReceiver(networkReceiver, intentFilter);
        ServiceManager.getInstance().attach(this);

        Intent FService_intent = new Intent(this, ForegroundService.class);
        // From Android O a background-started service must go through startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(FService_intent);
        } else {
            startService(FService_intent);
        }
    }


    @Override
    protected void onDestroy() {
        // The foreground service is stopped only on Android Q and above; on older versions it
        // keeps running after this activity is destroyed.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Log.d(TAG, "onDestroy: Android Q above close DLNA service!!!");
            Intent FService_intent = new Intent(MainActivity2.this, ForegroundService.class);
            stopService(FService_intent);
        }

        // Released and set to null so that a later startUdpListener would build a new instance.
        if (udp != null) {
            udp.release();
            udp = null;
        }
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppLogger.debug(TAG, "Tracer onRequestPermissionsResult requestCode = " + requestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the launch flag on return from the external activity, makes sure the UDP listener
        // exists, and retries an install that could not be handed to settings.
        launchingScast = false;
        startUdpListener();
        if (installPending)
            upgradeManager.installApk(apkPath);
    }

    @Override
    protected void onStart() {
        super.onStart();
        RaopServer.initialize(context);
        // The stored flag is read and then written back as false, so it affects only this one
        // start.
        isFromAirPlay = prefs.getBoolean("isFromAirPlayMirrorActivity", false);
        AppLogger.info(TAG, "isFromAirPlayMirrorActivity:" + isFromAirPlay);
        AppLogger.info(TAG, "friendlyName:" + friendlyName);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isFromAirPlayMirrorActivity", false);
        editor.apply();
        try {
            // Above Android P the RAOP server is started with the name alone. On P and below the
            // MAC address is read, and the AirPlay and RAOP servers are started together. Any
            // exception is printed and ignored.
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                RaopServer.getInstance().startServer(friendlyName);
                AppLogger.debug(TAG, "ActivityTracer onStart");
            } else if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                byte[] hwAddr = NetUtils.getLocalMacAddress();
                getSystemService(Context.NSD_SERVICE);
                startAirPlay(friendlyName, hwAddr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
