/*
 * Runs a DLNA renderer inside an Android service and restarts it as connectivity changes. onCreate
 * starts the renderer when AppState holds a DeviceConfig, then registers netChangeReceiver for
 * connectivity and hotspot-state broadcasts, plus screen on and off when the com.apps.wifihotspot
 * package is installed. The receiver stops the renderer when no network is available unless a
 * hotspot is open, and restarts it when a network is available or the hotspot state is 13. It
 * posts an ExitEvent on screen off and schedules a restart 5 s after screen on. onStartCommand
 * promotes the service to the foreground on Android O and later.
 */
package com.talsarex.fastcast.player.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import model.DeviceConfig;
import state.AppState;

import com.fennolor.fastscreen.tv.R;
import com.talsarex.fastcast.dlna.action.OnReceiverMessageCallback;
import com.talsarex.fastcast.dlna.dmr.imp.DLNAInterfaceImp;
import com.talsarex.fastcast.player.activity.event.ExitEvent;
import com.talsarex.fastcast.player.message.ReceiveMessageEvent;
import com.talsarex.fastcast.player.utils.ApplicationUtil;

import org.greenrobot.eventbus.EventBus;

public  class ForegroundService extends Service {
    private static final String TAG = ForegroundService.class.getSimpleName();
    private static final String WIFI_AP_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    private static final int NOTIFICATION_ID = 1;

    /**
     * Runs every delayed start on the main thread; onDestroy clears it of all pending work.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stays Build.MODEL unless onCreate finds a DeviceConfig; restarts reuse whatever value is
     * here.
     */
    private String friendlyName = Build.MODEL;
    /**
     * Stays null when onCreate finds no DeviceConfig, and restarts then pass null to
     * startDLNAService.
     */
    private OnReceiverMessageCallback onReceiverMessageCallback;
    private static final long NETWORK_CHANGE_DELAY_TIME = 3 * 1000;
    private static final long SCREEN_ON_RESTART_SERVER_DELAY_TIME = 5 * 1000;
    private static final String WIFI_HOTSPOT_PACKAGE_NAME ="com.apps.wifihotspot";


    BroadcastReceiver netChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions are matched without regard to case; an intent with no action matches no
            // branch.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(intent.getAction())) {
                ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
                if (networkInfo == null || !networkInfo.isAvailable()) {
                    Log.d(TAG, "onReceive: current network not available");
                    //热点开启时不停止服务
                    if (!ApplicationUtil.isWifiApOpen(context)) {
                        DLNAInterfaceImp.getInstance(ForegroundService.this)
                                .stopDLNAService();
                    }

                } else {
                    reStartDLNAService();
                }

            } else if (WIFI_AP_STATE_CHANGED_ACTION.equalsIgnoreCase(intent.getAction())) {
                // Defaults to 0 when the extra is absent, so such an intent never triggers a
                // restart.
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                if (state == 13) {
                    reStartDLNAService();
                }

            } else if (Intent.ACTION_SCREEN_OFF.equalsIgnoreCase(intent.getAction())) {
                Log.d(TAG, "onReceive: system  screemn off");
                // Screen off leaves the renderer running here; only EventBus subscribers of
                // ExitEvent react.
                EventBus.getDefault().post(new ExitEvent(1));

            } else if(Intent.ACTION_SCREEN_ON.equalsIgnoreCase(intent.getAction())){
                if (handler != null){
                    // The restart itself waits another 3 s before starting, so the renderer comes
                    // back about 8 s after the screen turns on.
                    handler.postDelayed(() -> reStartDLNAService(), SCREEN_ON_RESTART_SERVER_DELAY_TIME);
                }
            }


        }
    };

    /**
     * Stops now and starts again 3 s later. Pending starts are not removed, so every call leads to
     * one more start while the service lives.
     */
    private void reStartDLNAService() {
        Log.e(TAG, "onReceive: receive network change, restart dlna service");
        DLNAInterfaceImp.getInstance(ForegroundService.this)
                .stopDLNAService();
        handler.postDelayed(() -> DLNAInterfaceImp.getInstance(ForegroundService.this)
                .startDLNAService(friendlyName, onReceiverMessageCallback), NETWORK_CHANGE_DELAY_TIME);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("wjj", "onCreate: ddxxxxxxxxxxxxxxxxx");
        // Without a DeviceConfig nothing starts now, yet the receiver is still registered, so a
        // later restart starts with Build.MODEL and a null callback.
        DeviceConfig deviceConfig = AppState.getServerInfo();
        if (deviceConfig != null) {
            friendlyName = deviceConfig.getDeviceName();
            onReceiverMessageCallback = new ReceiveMessageEvent(ForegroundService.this);
            DLNAInterfaceImp.getInstance(ForegroundService.this)
                    .startDLNAService(friendlyName, onReceiverMessageCallback);


        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WIFI_AP_STATE_CHANGED_ACTION);
        // Screen on and off broadcasts are only handled when that hotspot package is installed.
        if (ApplicationUtil.checkAppInstalled(this,WIFI_HOTSPOT_PACKAGE_NAME)){
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        }
        registerReceiver(netChangeReceiver, intentFilter);

    }

    @Override
    public void onDestroy() {
        Log.d("wjj", "onDestroy: ddxxxxxxxxxxxxxxxxx");
        // Stops the renderer before unregistering, so no broadcast can restart it afterwards, and
        // drops the restarts still queued.
        handler.removeCallbacksAndMessages(null);
        DLNAInterfaceImp.getInstance(this).stopDLNAService();
        unregisterReceiver(netChangeReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Below Android O the service is never promoted to the foreground and shows no
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startNotification();
        }
        Log.d("wjj", "onStartCommand: ddxxxxxxxxxxxxxxxxx");
        // START_STICKY asks the system to recreate the service after killing it; onCreate then
        // runs again and starts the renderer anew.
        return START_STICKY;


    }

    /**
     * The builder and the channel must use this same ID, or the notification has no channel to
     * post to on Android O and later.
     */
    private final String CHANNEL_ID = "fastcast_dlna_service_channel_id";
    private final String CHANNEL_NAME = "fastcast_dlna_service_channel_name";

    private void startNotification() {

        Notification notification = new Notification.Builder(ForegroundService.this, CHANNEL_ID)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setContentTitle("FASTCASET")
                .setContentText("FASTCASET FOREFROUND_SERVICE")
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.fast)
                .setStyle(new Notification.BigTextStyle().bigText(""))
                .build();
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            // Creating a channel whose ID already exists does not duplicate it, so each start
            // command can call this again without adding channels.
            manager.createNotificationChannel(channel);
        }
        // Reusing NOTIFICATION_ID 1 makes later start commands replace the same notification
        // rather than add one.
        startForeground(NOTIFICATION_ID, notification);

    }


}
