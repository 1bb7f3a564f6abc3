/*
 * Runs the screen a phone uses to connect to this device. It shows the device name, the hotspot
 * SSID and password, and a QR code for joining the network. It keeps a RaopServer running under
 * that name and sends start and stop intents to an external hotspot service. Hotspot state reaches
 * the screen through the WIFI_AP_STATE_CHANGED receiver, which calls updateHotspotInfo; that
 * either clears the fields or starts a polling thread, and the thread posts to the handler that
 * fills them in. The openingHotspot flag is shared by the toggle listener, the receiver and the
 * start and stop helpers, and it blocks a second request while one is still pending. Lifecycle
 * callbacks also set and clear shared preference flags.
 */
package com.fennolor.fastscreen.tv.activity.home;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import common.device.core.info.model.DeviceInfo;
import common.device.core.info.provider.DeviceInfoProvider;
import common.log.Logger;

import com.apps.airplay.RaopServer;
import com.fennolor.fastscreen.tv.R;
import com.fennolor.fastscreen.tv.activity.BaseActivity;
import com.fennolor.fastscreen.tv.utils.QrCodeUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class MeetPhoneActivity extends BaseActivity {
    public static String TAG = MeetPhoneActivity.class.getName();
    private TextView appleText;
    private TextView ssidText;
    private TextView passwordText;
    private TextView hotspotNameText;
    private TextView deviceNameText;
    private TextView mirrorText;
    private TextView hotspotNameRtlText;
    private TextView deviceNameRtlText;
    private TextView mirrorRtlText;
    private ToggleButton hotspotToggle;
    private ImageView headImage1;
    private ImageView headImage2;
    private ImageView qrImage;
    private TextView versionText;
    private TextView toastText;
    private QrCodeUtils qrCodeGenerator;
    /**
     * Name shown on screen and passed to RaopServer.startServer; initData sets it, so it must run
     * before onStart.
     */
    private String friendlyName;
    private DeviceInfo deviceInfo;
    private String deviceName;
    private String versionName;
    private SharedPreferences preferences;
    /**
     * Read only in onDestroy, from the "isMacMode" preference, to decide whether the hotspot and
     * meeting mode are left running.
     */
    private boolean macMode;
    /**
     * Copy of the "isFromAirPlayMirrorActivity" preference, re-read in both onStart and onStop.
     */
    private boolean fromAirPlayMirror;

    /**
     * Sends the close request but leaves openingHotspot unchanged; the receiver clears it when the
     * disabled broadcast arrives.
     */
    private void stopHotspotService() {
        // A pending open request counts as well, so a hotspot that is still starting also gets a
        // close request.
        if (isWifiApEnabled(context) || openingHotspot) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClassName("com.apps.wifihotspot", "com.apps.wifihotspot.wifiHostServer");
            intent.putExtra("isClose", true);
            // From Android O, a service started while the app may be in the background must go
            // through startForegroundService.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }
    }

    /**
     * Returns an empty string, not null, when the package lookup throws.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Reports true only if a process named exactly like the package is listed with
     * IMPORTANCE_FOREGROUND; a null list counts as not in foreground.
     */
    private static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        @SuppressWarnings("deprecation")
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = am.getRunningAppProcesses();
        if (runningAppProcessInfoList == null) {
            Log.d(TAG, "runningAppProcessInfoList is null!");
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcessInfoList) {
            if (processInfo.processName.equals(context.getPackageName())
                    && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    // The hotspot state is only reachable through hidden WifiManager members.
    public static boolean isWifiApEnabled(Context context) {
        int wifiState;
        int enabledState;
        try {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // getDeclaredMethod searches only the runtime class of the WifiManager instance, not
            // its superclasses.
            @SuppressLint("PrivateApi") Method method = manager.getClass().getDeclaredMethod("getWifiApState");
            wifiState = (Integer) method.invoke(manager);
            Field enabledField = manager.getClass().getDeclaredField("WIFI_AP_STATE_ENABLED");
            enabledState = (Integer) enabledField.get(manager);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return false;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return false;
        }
        // Each of the four caught reflection failures returns false, so callers treat an
        // unreadable state as a disabled hotspot.
        return wifiState == enabledState;
    }

    /**
     * Skips the request while one is pending; the flag set below is cleared only by the state
     * receiver.
     */
    private void startHotspotService() {
        if (!openingHotspot) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClassName("com.apps.wifihotspot", "com.apps.wifihotspot.wifiHostServer");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
            openingHotspot = true;
        }
    }

    /**
     * The receiver only finishes the activity; it is unregistered in onDestroy, so every register
     * needs that matching call.
     */
    private void registerHomeKeyReceiver(Context context) {
        final IntentFilter filter = new IntentFilter("com.apps.meeting.home");
        context.registerReceiver(homeKeyReceiver, filter);
    }

    private final BroadcastReceiver wifiApStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.net.wifi.WIFI_AP_STATE_CHANGED")) {
                // A missing extra gives 0, which matches no branch, so the broadcast is ignored.
                int state = intent.getIntExtra("wifi_state", 0);
                // Codes 10 to 13 are handled as disabling, disabled, enabling and enabled, as the
                // log lines name them; 14 (failed) is handled as disabled.
                if (state == 10) {
                    Logger.log(TAG, "WIFI_AP_STATE_DISABLING");
                } else if (state == 11 || state == 14) {
                    Logger.log(TAG, "WIFI_AP_STATE_DISABLED");
                    // The fields are refreshed before openingHotspot is cleared. While the flag is
                    // still true, the setChecked(false) call inside updateHotspotInfo reaches
                    // toggleListener and only logs, so it cannot send another close request. A
                    // failed start (14) ends the same way, and the toggle is unlocked again.
                    updateHotspotInfo();
                    hotspotToggle.setClickable(true);
                    openingHotspot = false;
                } else if (state == 12) {
                    Logger.log(TAG, "WIFI_AP_STATE_ENABLING");
                    // The toast is hidden again by updateHotspotInfo once the enabled, disabled or
                    // failed state arrives.
                    if (toastText != null) {
                        toastText.setVisibility(View.VISIBLE);
                    }
                } else if (state == 13) {
                    Logger.log(TAG, "WIFI_AP_STATE_ENABLED");
                    updateHotspotInfo();
                    // The toggle was made unclickable when the user asked to open the hotspot, and
                    // it stays locked until this enabled state (or a disabled or failed one) arrives.
                    hotspotToggle.setClickable(true);
                    openingHotspot = false;
                }
            }
        }
    };

    @Override
    protected void initData() {

        // Needs the views from initViews and the context from setContext, so onCreate calls it
        // after both.
        deviceInfo = DeviceInfoProvider.getDeviceInfo();
        friendlyName = deviceInfo.getFriendlyName();
        // A non-empty flag replaces the provider name: device_name "Room" with flag "A" gives
        // "Room_A".
        String flag = Settings.Global.getString(getContentResolver(), "device_name_flags");
        if (flag != null && !flag.equals("")) {
            deviceName = Settings.Global.getString(context.getContentResolver(), "device_name");
            friendlyName = deviceName + "_" + flag;
        }

        appleText.setText(friendlyName);
        deviceNameText.setText(friendlyName);
        deviceNameRtlText.setText(friendlyName);
        // In right-to-left layouts the arrow images are turned 180 degrees and the RTL copies of
        // the three labels replace the left-to-right ones.
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            if (headImage1 != null && headImage2 != null) {
                headImage1.setRotation(180);
                headImage2.setRotation(180);
            }
            if (deviceNameText != null && hotspotNameText != null && mirrorText != null
                    && deviceNameRtlText != null && hotspotNameRtlText != null && mirrorRtlText != null) {
                deviceNameText.setVisibility(View.INVISIBLE);
                hotspotNameText.setVisibility(View.INVISIBLE);
                mirrorText.setVisibility(View.INVISIBLE);
                deviceNameRtlText.setVisibility(View.VISIBLE);
                hotspotNameRtlText.setVisibility(View.VISIBLE);
                mirrorRtlText.setVisibility(View.VISIBLE);
            }
        }

        // These preferences are read again in onStart, onStop and onDestroy; onDestroy clears both
        // flags set here, except that mac mode keeps "isMeetingMode".
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isMeetingMode", true);
        editor.apply();

        editor = preferences.edit();
        editor.putBoolean("isIphoneMode", true);
        editor.apply();

        versionName = getAppVersionName(context);
        versionText.setText(versionName);

    }

    @Override
    protected void initViews() {
        appleText = findViewById(R.id.textview_meet_phone_apple);
        ssidText = findViewById(R.id.textview_ssid);
        passwordText = findViewById(R.id.textview_password);

        hotspotNameText = findViewById(R.id.text_mac_hotspot_name);
        deviceNameText = findViewById(R.id.text_mac_device_name);
        mirrorText = findViewById(R.id.text_mirror);
        hotspotNameRtlText = findViewById(R.id.text_mac_hotspot_name_rtl);
        deviceNameRtlText = findViewById(R.id.text_mac_device_name_rtl);
        mirrorRtlText = findViewById(R.id.text_mirror_rtl);

        hotspotToggle = findViewById(R.id.toggleButton_hotspot);
        // The listener is attached before any setChecked call, so every later programmatic change
        // also passes through toggleListener.
        hotspotToggle.setOnCheckedChangeListener(toggleListener);

        headImage1 = findViewById(R.id.image_head1);
        headImage2 = findViewById(R.id.image_head2);
        RelativeLayout qrLayout = findViewById(R.id.qr_layout);

        qrImage = findViewById(R.id.image_hotspot_qr);

        toastText = findViewById(R.id.text_toast_turn_on);

        versionText = findViewById(R.id.text_version);
    }

    // Polls up to three times for the hotspot SSID, then asks the handler to refresh the UI.
    protected void waitForHotspotSsid() {
        // Polls off the main thread: at most three reads, one second apart, so about three seconds
        // at worst. The message is sent even if the SSID is still empty, and an interrupt ends the
        // thread without sending it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                String ssid = "";
                while (i < 3) {
                    ssid = Settings.Global.getString(context.getContentResolver(), "wifi_ap_ssid_str");
                    Settings.Global.getString(context.getContentResolver(), "wifi_ap_psk_str");
                    if (ssid == null || "".equals(ssid)) {
                        i++;
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            return;
                        }
                    } else {
                        break;
                    }
                }
                final Message message = Message.obtain();
                // Value 1 is the only code the handler acts on.
                message.what = 1;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Created during activity construction, so it is bound to the main looper and can touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Reads the settings again instead of taking them from the thread, so the UI shows
                // whatever is current when the message runs.
                String ssid = Settings.Global.getString(context.getContentResolver(), "wifi_ap_ssid_str");
                String password = Settings.Global.getString(context.getContentResolver(), "wifi_ap_psk_str");
                if (ssidText != null) {
                    ssidText.setText(ssid);
                }
                if (hotspotNameText != null) {
                    hotspotNameText.setText(ssid);
                }
                if (hotspotNameRtlText != null) {
                    hotspotNameRtlText.setText(ssid);
                }
                if (passwordText != null) {
                    passwordText.setText(password);
                }
                if (hotspotToggle != null) {
                    // Fires toggleListener if the toggle was off; by the time this runs the
                    // hotspot already reports enabled, so the listener sends no intent.
                    hotspotToggle.setChecked(true);
                }
                // Standard Wi-Fi QR payload: SSID "Tv" and password "12345678" give
                // "WIFI:S:Tv;T:WPA;P:12345678;;".
                String qrData = "WIFI:S:" + ssid + ";T:WPA;P:" + password + ";;";
                // Width and height of the generated bitmap in pixels; the code is square.
                int qrCodeDimention = 260;
                Bitmap bitmap = QrCodeUtils.createQrBitmap(qrData, qrCodeDimention, qrCodeDimention, null);
                if (bitmap != null) {
                    if (qrImage != null) {
                        qrImage.setImageBitmap(bitmap);
                    }
                }
                qrImage.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Closes the screen on the custom home broadcast, which in turn runs onDestroy and its hotspot
     * and preference cleanup.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if ("com.apps.meeting.home".equalsIgnoreCase(intent.getAction())) {
                Log.e(TAG, "MeetPCActivity Receiver HomeKey");
                Logger.d(TAG, "kestrel Receiver HomeKey");
                finish();
            }
        }
    };

    private void unregisterHomeKeyReceiver(Context context) {
        context.unregisterReceiver(homeKeyReceiver);
    }

    private void registerScreenOffReceiver(Context context) {
        final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(screenOffReceiver, filter);
    }

    private void unregisterScreenOffReceiver(Context context) {
        context.unregisterReceiver(screenOffReceiver);
    }

    /**
     * Turning the screen off stops the hotspot whatever the mac mode setting is, unlike onDestroy.
     */
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equalsIgnoreCase(intent.getAction())) {
                Logger.d(TAG, "kestrel SCREEN_OFF");
                stopHotspotService();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen and keep-screen-on stay set for as long as the window exists.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        qrCodeGenerator = new QrCodeUtils();

        // Must come before initData and the receiver registrations, which all use the context
        // field.
        setContext(this);
        setContentView(R.layout.activity_meet_phone_layout);
        initViews();
        initData();

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        // Registered after the views exist, because the receiver writes to the toggle and the text
        // fields.
        registerReceiver(wifiApStateReceiver, filter);

        registerHomeKeyReceiver(context);
        registerScreenOffReceiver(context);
    }

    @Override
    protected void onDestroy() {
        Logger.d(TAG, "kestrel onDestroy");
        if (wifiApStateReceiver != null) {
            unregisterReceiver(wifiApStateReceiver);
        }
        // The home-key and screen-off receivers are unregistered here and registered in onCreate,
        // so they pair once per instance.
        unregisterHomeKeyReceiver(context);
        unregisterScreenOffReceiver(context);
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
        }
        // In mac mode the hotspot and the meeting flag are left as they are for whatever screen
        // follows.
        macMode = preferences.getBoolean("isMacMode", false);
        if (!macMode) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isMeetingMode", false);
            editor.apply();
            stopHotspotService();
        }
        // The iPhone mode flag is cleared on every destroy, mac mode or not.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isIphoneMode", false);
        editor.apply();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Relies on preferences set in initData, which onCreate has already run.
        RaopServer.initialize(context);
        fromAirPlayMirror = preferences.getBoolean("isFromAirPlayMirrorActivity", false);
        Logger.d(TAG, "onStart isFromAirPlayMirrorActivity:" + fromAirPlayMirror);

        Logger.d(TAG, "friendlyName:" + friendlyName);
        // A nonzero port is taken to mean the server is running; it is restarted unless the mirror
        // screen set the flag.
        if (!fromAirPlayMirror && RaopServer.getInstance().getPort() != 0) {
            RaopServer.getInstance().stopServer();
        }

        SharedPreferences.Editor editor = preferences.edit();
        // The flag is consumed once: it is reset here, so the next start without it restarts the
        // server.
        editor.putBoolean("isFromAirPlayMirrorActivity", false);
        editor.apply();

        // Started on every onStart, with the name from initData.
        RaopServer.getInstance().startServer(friendlyName);

        // Asks for the hotspot only when it reports off; startHotspotService also skips while a
        // request is pending.
        if (!isWifiApEnabled(context)) {
            startHotspotService();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.d(TAG, "kestrel onStop");

        // Read before onStart resets it, so a mirror screen that set the flag keeps the server
        // alive across this stop.
        fromAirPlayMirror = preferences.getBoolean("isFromAirPlayMirrorActivity", false);
        Logger.d(TAG, "onStop isFromAirPlayMirrorActivity:" + fromAirPlayMirror);

        Logger.d(TAG, "friendlyName:" + friendlyName);
        if (!fromAirPlayMirror) {
            // The server is stopped only when no process of this package is in the foreground, so
            // moving to another screen of the app keeps it.
            if (!isAppInForeground(this) && RaopServer.getInstance().getPort() != 0) {
                RaopServer.getInstance().stopServer();
            }
        }
    }

    /**
     * Called by the state receiver. When the hotspot is on it defers to the polling thread and the
     * handler; when it is off it clears every field, unchecks the toggle and hides the QR image.
     */
    public void updateHotspotInfo() {
        if (context != null) {
            if (isWifiApEnabled(context)) {
                waitForHotspotSsid();
            } else {
                if (ssidText != null) {
                    ssidText.setText("");
                }
                if (hotspotNameText != null) {
                    hotspotNameText.setText("");
                }
                if (hotspotNameRtlText != null) {
                    hotspotNameRtlText.setText("");
                }

                if (passwordText != null) {
                    passwordText.setText("");
                }
                if (hotspotToggle != null) {
                    // Unchecking fires toggleListener; while openingHotspot is still true that
                    // only logs, which is why the receiver clears the flag after this call.
                    hotspotToggle.setChecked(false);
                }
                qrImage.setVisibility(View.INVISIBLE);
            }
        }
        // The enabling toast is hidden on both paths, and also when context is null.
        if (toastText != null) {
            toastText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * True from the moment an open or close intent is sent until the receiver sees the enabled,
     * disabled or failed state. Every request path checks it first, so only one request is pending
     * at a time.
     */
    private Boolean openingHotspot = false;

    /**
     * Handles both user taps and programmatic setChecked calls; it sends an intent only when the
     * toggle state disagrees with the reported hotspot state and no request is pending.
     */
    private CompoundButton.OnCheckedChangeListener toggleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                Logger.d(TAG, "kestrel isChecked is true");

                // If the hotspot is already on, or a request is pending, checking the toggle does
                // nothing.
                if (!openingHotspot) {
                    if (!isWifiApEnabled(context)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setClassName("com.apps.wifihotspot", "com.apps.wifihotspot.wifiHostServer");
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            startForegroundService(intent);
                        } else {
                            startService(intent);
                        }
                        // The toggle stays locked until the enabled, disabled or failed broadcast
                        // makes it clickable again.
                        hotspotToggle.setClickable(false);
                        openingHotspot = true;
                    }
                }
            } else {
                Logger.d(TAG, "kestrel isChecked is false");

                // Closing is refused while an open or close request is pending.
                if (!openingHotspot) {
                    Logger.d(TAG, "kestrel isOpeningHotSopt is false");
                    if (isWifiApEnabled(context)) {
                        Logger.d(TAG, "kestrel isWifiApOpen is true");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setClassName("com.apps.wifihotspot", "com.apps.wifihotspot.wifiHostServer");
                        intent.putExtra("isClose", true);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            startForegroundService(intent);
                        } else {
                            startService(intent);
                        }

                        // Unlike the open path, the toggle stays clickable, but further changes
                        // only log until the disabled broadcast clears openingHotspot.
                        hotspotToggle.setClickable(true);
                        openingHotspot = true;
                    } else {
                        Logger.d(TAG, "kestrel isWifiApOpen is false");
                    }
                } else {
                    Logger.d(TAG, "kestrel isOpeningHotSopt is true");
                }
            }
        }
    };


}
