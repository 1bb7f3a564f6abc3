/*
 * Shows a screen with a device name, the hotspot SSID and password and the app version, keeps a
 * RaopServer running under that name, and asks a service in the com.apps.wifihotspot package to
 * start or close a Wi-Fi hotspot. onCreate runs setContext, initViews and initData in that order,
 * then registers three receivers that onDestroy releases. Requests from the toggle and from
 * onStart set openingHotspot until a WIFI_AP_STATE_CHANGED broadcast reports a settled state;
 * updateHotspotViews then refreshes the fields through a polling thread and the handler. Mode
 * flags in the default SharedPreferences are set on creation and cleared on destroy.
 */
package com.fennolor.fastscreen.tv.activity.home;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import common.device.core.info.model.DeviceInfo;
import common.device.core.info.provider.DeviceInfoProvider;
import common.log.Logger;

import com.apps.airplay.RaopServer;
import com.fennolor.fastscreen.tv.R;
import com.fennolor.fastscreen.tv.activity.BaseActivity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class MeetPCActivity extends BaseActivity {
    public static String TAG = MeetPCActivity.class.getName();

    private TextView meetPcAppleText;
    private TextView ssidText;
    private TextView passwordText;
    private TextView macHotspotNameText;
    private TextView macDeviceNameText;
    private TextView mirrorText;
    private TextView macHotspotNameRtlText;
    private TextView macDeviceNameRtlText;
    private TextView mirrorRtlText;
    private ImageView headImage1;
    private ImageView headImage2;
    private TextView toastTurnOnText;
    private ToggleButton mHotspotToggle;
    private TextView versionText;

    private String versionName;
    Boolean falseValue = Boolean.FALSE;

    /**
     * Registered in onCreate and unregistered in onDestroy. On a settled state (disabled, failed
     * or enabled) it refreshes the views, makes the toggle clickable and clears openingHotspot,
     * which ends whatever request was in flight.
     */
    private final BroadcastReceiver wifiApStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action and extra are plain strings; the values 10 to 14 are the states named in
            // the logs below (14, failed, is handled as disabled).
            if (intent.getAction().equals("android.net.wifi.WIFI_AP_STATE_CHANGED")) {
                // A missing extra yields 0, which matches no branch, so the broadcast is ignored.
                int mWifiApState = intent.getIntExtra("wifi_state", 0);
                if (mWifiApState == 10) {
                    Logger.info(TAG, "WIFI_AP_STATE_DISABLING");
                } else if (mWifiApState == 11 || mWifiApState == 14) {
                    Logger.info(TAG, "WIFI_AP_STATE_DISABLED");
                    // Views are refreshed before openingHotspot is cleared; the resulting
                    // programmatic uncheck finds the hotspot off and sends no request. A failed
                    // start (14) ends the same way, and the toggle can be used again.
                    updateHotspotViews();
                    mHotspotToggle.setClickable(true);
                    openingHotspot = false;
                } else if (mWifiApState == 12) {
                    Logger.info(TAG, "WIFI_AP_STATE_ENABLING");
                    // The hint shown here is hidden again by updateHotspotViews once ENABLED or
                    // DISABLED arrives.
                    if (toastTurnOnText != null) {
                        toastTurnOnText.setVisibility(View.VISIBLE);
                    }
                } else if (mWifiApState == 13) {
                    Logger.info(TAG, "WIFI_AP_STATE_ENABLED");
                    // This starts the SSID poll. openingHotspot is cleared right after, long
                    // before the handler checks the toggle, so that programmatic check finds the
                    // hotspot on and sends no new request.
                    updateHotspotViews();
                    mHotspotToggle.setClickable(true);
                    openingHotspot = false;
                }
            }
        }
    };

    private SharedPreferences preferences;

    /**
     * Created on the thread that builds the activity, so handleMessage runs there and may touch
     * views. Message 1 is posted only by the polling thread in scheduleHotspotInfoUpdate.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // The SSID and key are read again here rather than carried in the message; after a
                // poll that timed out they may still be null or empty.
                String ssid = android.provider.Settings.Global.getString(context.getContentResolver(), "wifi_ap_ssid_str");
                String password = android.provider.Settings.Global.getString(context.getContentResolver(), "wifi_ap_psk_str");

                if (ssidText != null) {
                    ssidText.setText(ssid);
                }
                if (macHotspotNameText != null) {
                    macHotspotNameText.setText(ssid);
                }
                if (macHotspotNameRtlText != null){
                    macHotspotNameRtlText.setText(ssid);
                }

                if (passwordText != null) {
                    passwordText.setText(password);
                }
                if (mHotspotToggle != null) {
                    // Checking the toggle fires checkedChangeListener; with the hotspot already
                    // on, it sends nothing.
                    mHotspotToggle.setChecked(true);
                }
            }
        }
    };

    /**
     * Finishes the activity on the custom home action, which leads to onDestroy and its cleanup.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.apps.meeting.home".equalsIgnoreCase(action)) {
                Log.e(TAG, "MeetPCActivity Receiver HomeKey");
                Logger.debug(TAG, "marlin Receiver HomeKey");
                MeetPCActivity.this.finish();
            }
        }
    };

    /**
     * Screen off only asks for the hotspot to close; the activity keeps running.
     */
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equalsIgnoreCase(action)) {
                Logger.debug(TAG, "marlin SCREEN_OFF");
                stopHotspot();
            }
        }
    };

    private String friendlyName;
    private boolean fromAirPlayMirror;
    private boolean iphoneMode;
    private DeviceInfo deviceInfo;

    /**
     * True from a toggle or onStart request until a settled WIFI_AP_STATE_CHANGED broadcast. While
     * it is true, new start and toggle-off requests are skipped, and stopHotspot treats it as a
     * reason to send a close.
     */
    private Boolean openingHotspot = false;

    /**
     * Sends a close request when the hotspot is on or a start is still pending, and leaves
     * openingHotspot unchanged.
     */
    private void stopHotspot() {
        boolean isWifiApOpen = isWifiApEnabled(context);
        if (isWifiApOpen || openingHotspot) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClassName("com.apps.wifihotspot", "com.apps.wifihotspot.wifiHostServer");
            intent.putExtra("isClose", true);
            // Android 8.0 and later require startForegroundService to start a service while the
            // app may be in the background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }
    }

    private String deviceName;

    /**
     * Returns the empty string if the package lookup fails.
     */
    public static String getVersionName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            String version = packInfo.versionName;
            return version;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * True only when a running process named exactly like the package reports
     * IMPORTANCE_FOREGROUND. A null process list counts as not foreground.
     */
    private static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = am.getRunningAppProcesses();
        if (runningAppProcessInfoList == null) {
            Log.d(TAG, "runningAppProcessInfoList is null!");
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcessInfoList) {
            if (processInfo.processName.equals(context.getPackageName()) && (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calls the hidden getWifiApState by reflection and compares it with the WIFI_AP_STATE_ENABLED
     * constant, read the same way. Enabling and disabling states give false, as do the four
     * reflection exceptions caught below.
     */
    public static boolean isWifiApEnabled(Context context) {
        try {
            WifiManager wifiManager = (WifiManager)context.getSystemService(
                    Context.WIFI_SERVICE);
            Method method = wifiManager.getClass().getDeclaredMethod("getWifiApState");
            int actualState = (Integer) method.invoke(wifiManager);
            Field declaredField = wifiManager.getClass().getDeclaredField("WIFI_AP_STATE_ENABLED");
            int value_enabled = (Integer) declaredField.get(wifiManager);
            return (actualState == value_enabled);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Used by onStart. It sends one start request per pending cycle but, unlike the toggle path,
     * leaves the toggle clickable.
     */
    private void startHotspot() {
        if (!openingHotspot) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClassName("com.apps.wifihotspot", "com.apps.wifihotspot.wifiHostServer");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
            openingHotspot = true;
            Logger.debug(TAG, "marlin openHotsopt set isOpeningHotSopt true");
        }
    }

    /**
     * The home-key and screen-off receivers are registered in onCreate and unregistered in
     * onDestroy on the same context. The calls must stay paired, because unregistering a receiver
     * that is not registered throws.
     */
    private void registerHomeKeyReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter("com.apps.meeting.home");
        context.registerReceiver(homeKeyReceiver, intentFilter);
    }

    private void registerScreenOffReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(screenOffReceiver, intentFilter);
    }

    private void unregisterHomeKeyReceiver(Context context) {
        context.unregisterReceiver(homeKeyReceiver);
    }

    private void unregisterScreenOffReceiver(Context context) {
        context.unregisterReceiver(screenOffReceiver);
    }

    @Override
    protected void initData() {
        deviceInfo = DeviceInfoProvider.getInstance();
        friendlyName = deviceInfo.getDeviceName();
        final String flag = Settings.Global.getString(getContentResolver() , "device_name_flags");
        if (!(flag == null || flag.isEmpty())){
            deviceName = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
            friendlyName = deviceName + "_" + flag;
        }

        meetPcAppleText.setText(friendlyName);
        macDeviceNameText.setText(friendlyName);
        macDeviceNameRtlText.setText(friendlyName);

        //RTL
        if(getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL){
           if(headImage1 != null && headImage2 != null){
               headImage1.setRotation(180);
               headImage2.setRotation(180);
           }
           if (macDeviceNameText != null && macHotspotNameText != null && mirrorText != null && macDeviceNameRtlText != null && macHotspotNameRtlText != null && mirrorRtlText != null){
               macDeviceNameText.setVisibility(View.INVISIBLE);
               macHotspotNameText.setVisibility(View.INVISIBLE);
               mirrorText.setVisibility(View.INVISIBLE);
               macDeviceNameRtlText.setVisibility(View.VISIBLE);
               macHotspotNameRtlText.setVisibility(View.VISIBLE);
               mirrorRtlText.setVisibility(View.VISIBLE);
           }
        }

        // set meeting mode true
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // onDestroy clears isMacMode every time but clears isMeetingMode only when isIphoneMode is
        // false.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isMeetingMode", true);
        editor.apply();

        SharedPreferences.Editor editorMacMode = preferences.edit();
        editorMacMode.putBoolean("isMacMode", true);
        editorMacMode.apply();

        versionName = getVersionName(context);
        versionText.setText(versionName);
    }


    @Override
    protected void initViews() {
        meetPcAppleText = (TextView) findViewById(R.id.textview_meet_pc_apple);
        ssidText = (TextView) findViewById(R.id.textview_ssid);
        passwordText = (TextView) findViewById(R.id.textview_password);
        macHotspotNameText = (TextView) findViewById(R.id.text_mac_hotspot_name);
        macDeviceNameText = (TextView) findViewById(R.id.text_mac_device_name);
        mirrorText = (TextView) findViewById(R.id.text_mirror);
        macHotspotNameRtlText = (TextView) findViewById(R.id.text_mac_hotspot_name_rtl);
        macDeviceNameRtlText = (TextView) findViewById(R.id.text_mac_device_name_rtl);
        mirrorRtlText = (TextView) findViewById(R.id.text_mirror_rtl);
        mHotspotToggle = (ToggleButton) findViewById(R.id.toggleButton_hotspot);
        mHotspotToggle.setOnCheckedChangeListener(checkedChangeListener);
        headImage1 = (ImageView) findViewById(R.id.image_head1);
        headImage2 = (ImageView) findViewById(R.id.image_head2);
        toastTurnOnText = (TextView) findViewById(R.id.text_toast_turn_on);
        versionText = (TextView) findViewById(R.id.text_version);
    }

    /**
     * When checked, it starts the hotspot if nothing is pending and the hotspot is off, then
     * blocks clicks until the AP broadcast. When unchecked, with nothing pending and the hotspot
     * on, it sends a close request and marks it pending; otherwise it does nothing.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                Logger.debug(TAG, "marlin isChecked is true");
                // Starts only if no request is pending and the hotspot is off; the toggle stays
                // unclickable until ENABLED, DISABLED or a failure arrives.
                if (!openingHotspot && !isWifiApEnabled(context)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setClassName("com.apps.wifihotspot", "com.apps.wifihotspot.wifiHostServer");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(intent);
                    } else {
                        startService(intent);
                    }
                    mHotspotToggle.setClickable(false);
                    openingHotspot = true;
                    Logger.debug(TAG, "marlin ToggleButton isChecked set isOpeningHotSopt true");
                }

            } else {
                Logger.debug(TAG, "marlin isChecked is false");
                // Unchecking while a request is pending sends nothing. The next settled broadcast
                // calls updateHotspotViews, which sets the toggle to match the hotspot.
                if (!openingHotspot) {
                    Logger.debug(TAG, "marlin isOpeningHotSopt is false");
                    if (isWifiApEnabled(context)) {
                        Logger.debug(TAG, "marlin isWifiApOpen is true");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setClassName("com.apps.wifihotspot", "com.apps.wifihotspot.wifiHostServer");
                        intent.putExtra("isClose", true);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(intent);
                        } else {
                            startService(intent);
                        }
                        mHotspotToggle.setClickable(true);
                        openingHotspot = true;
                        Logger.debug(TAG, "marlin ToggleButton is not Checked set isOpeningHotSopt true");

                    } else {
                        Logger.debug(TAG, "marlin isWifiApOpen is false");
                        return;
                    }

                } else {
                    Logger.debug(TAG, "marlin isOpeningHotSopt is true");
                    return;
                }

            }
        }
    };

    // update status
    protected void scheduleHotspotInfoUpdate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int i = 1;
                while (i <= 3) {
                    String ssid = android.provider.Settings.Global.getString(context.getContentResolver(), "wifi_ap_ssid_str");
                    String password = android.provider.Settings.Global.getString(context.getContentResolver(), "wifi_ap_psk_str");
                    if (ssid == null || "".equals(ssid)) {
                        try {
                            Thread.sleep(1000);
                            i = i + 1;
                        } catch (InterruptedException e) {
                            return;
                        }
                    } else {
                        break;
                    }
                }
                Message msg = Message.obtain();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContext(this);
        setContentView(R.layout.activity_meet_pc_layout);
        initViews();
        initData();

        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        registerReceiver(wifiApStateReceiver, wifiFilter);

        registerHomeKeyReceiver(context);
        registerScreenOffReceiver(context);
    }

    @Override
    protected void onDestroy() {
        Logger.debug(TAG, "marlin onDestroy");
        if(wifiApStateReceiver != null){
            unregisterReceiver(wifiApStateReceiver);
        }
        unregisterHomeKeyReceiver(context);
        unregisterScreenOffReceiver(context);

        // preferences is normally set by initData; this reloads it if it is still null.
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
        }

        iphoneMode = preferences.getBoolean("isIphoneMode", false);
        if (!iphoneMode) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isMeetingMode", false);
            editor.apply();
            stopHotspot();
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isMacMode", false);
        editor.apply();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug(TAG, "marlin onPause");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected  void onStart() {
        super.onStart();
        RaopServer.initialize(context);

        fromAirPlayMirror = preferences.getBoolean("isFromAirPlayMirrorActivity", false);

        Logger.debug(TAG, "isFromAirPlayMirrorActivity:" + fromAirPlayMirror);
        Logger.debug(TAG, "friendlyName:" + friendlyName);

        if (!(fromAirPlayMirror)) {
            if (RaopServer.getInstance().getPort() != 0) {
                RaopServer.getInstance().stopServer();
            }
        }
        SharedPreferences.Editor fromAirplayMirrorFalse = preferences.edit();
        fromAirplayMirrorFalse.putBoolean("isFromAirPlayMirrorActivity", false);
        fromAirplayMirrorFalse.apply();

        RaopServer.getInstance().startServer(friendlyName);
        // Requests a hotspot only when it is off; startHotspot also skips it while a request is
        // pending.
        if (!isWifiApEnabled(context)) {
            startHotspot();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug(TAG, "marlin onStop");
        fromAirPlayMirror = preferences.getBoolean("isFromAirPlayMirrorActivity", false);
        Logger.debug(TAG, "onStop isFromAirPlayMirrorActivity:" + fromAirPlayMirror);
        Logger.debug(TAG, "friendlyName:" + friendlyName);

        if (!(fromAirPlayMirror) && !(isAppInForeground(MeetPCActivity.this))) {
            if (RaopServer.getInstance().getPort() != 0) {
                RaopServer.getInstance().stopServer();
            }
            Logger.debug(TAG, "marlin onStop finish Activity");
        }
    }

    /**
     * With the hotspot on, it leaves the fields to the polling thread and the handler. With it
     * off, it clears the SSID, name and password fields and unchecks the toggle, which runs
     * checkedChangeListener but sends nothing because the hotspot is off. The turn-on hint is
     * hidden either way, even without a context.
     */
    public void updateHotspotViews() {
        if (context != null) {
            if (isWifiApEnabled(context)) {
                scheduleHotspotInfoUpdate();
            } else {
                if (ssidText != null) {
                    ssidText.setText("");
                }
                if (macHotspotNameText != null){
                    macHotspotNameText.setText("");
                }
                if (macHotspotNameRtlText != null){
                    macHotspotNameRtlText.setText("");
                }
                if (passwordText != null) {
                    passwordText.setText("");
                }
                if (mHotspotToggle != null) {
                    mHotspotToggle.setChecked(false);
                }
            }
        }
        if (toastTurnOnText != null) {
            toastTurnOnText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

}
