/*
 * Shows a screen-on page during audio-only AirPlay playback and keeps RaopServer's show flag in
 * step with its lifetime. It sets the flag when created and clears it when it ends. It finishes
 * itself when RaopServer posts an AlacIsPlayEvent with play false, or when the home key closes
 * system dialogs, in which case it also ends the mirror session. The EventBus registration follows
 * onStart and onStop, while the home-key receiver lives from onCreate to onDestroy.
 */
package com.apps.airplay.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.WindowManager;

import com.apps.airplay.R;
import com.apps.airplay.RaopServer;
import com.apps.airplay.eventbus.AlacIsPlayEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class AirplayAlacPlayActivity extends Activity {

    protected static String mPageName = AirplayAlacPlayActivity.class.getSimpleName();
    public static String TAG = "AirplayAlacPlayActivity";
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    private SharedPreferences mSharedPreferences;
    private boolean isFromPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_airplay_alac);
        // While this flag is set, RaopServer lets ALAC data create an audio player and, on
        // teardown, posts the event this activity waits for.
        RaopServer.getInstance().setShowAlacPlayActivity(true);
        getSystemService(Context.NSD_SERVICE);
        registerHomeKeyReciver(this);

        // save data
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("isFromAirPlayMirrorActivity", true);
        editor.apply();
    }

    @Override
    protected void onDestroy() {
        // isFromPhone is set when the event handler or the home-key receiver has already cleared
        // the flag and, for the home key, ended the session. Only other exits, such as back, do
        // that cleanup here.
        if(!isFromPhone){
            RaopServer.getInstance().setShowAlacPlayActivity(false);
            RaopServer.getInstance().exitMirrorPlay();
        }
        unregisterHomeKeyReciver(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Events posted while the activity is stopped are not delivered.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called on the main thread by EventBus for each AlacIsPlayEvent; only a false play state
     * finishes the activity.
     */
    public void onEventMainThread(AlacIsPlayEvent alacIsPlayEvent) {
        if (alacIsPlayEvent == null) return;
        if (!alacIsPlayEvent.isPlay()) {
            isFromPhone = true;
            RaopServer.getInstance().setShowAlacPlayActivity(false);
            finish();
        }
    }

    private BroadcastReceiver mHomeWatcherReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equalsIgnoreCase(action)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                // The home key arrives as a close-system-dialogs broadcast whose reason extra is
                // homekey.
                if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                    Log.e(TAG, "AirplayAlacPlayActivity Receiver HomeKey");
                    // Unregistered before exitMirrorPlay, which may post an AlacIsPlayEvent that
                    // would otherwise come back to this activity.
                    EventBus.getDefault().unregister(AirplayAlacPlayActivity.this);
                    RaopServer.getInstance().setShowAlacPlayActivity(false);
                    RaopServer.getInstance().exitMirrorPlay();
                    isFromPhone = true;
                    isFromHomeKey = true;
                    finish();
                }
            }
        }
    };
    private void registerHomeKeyReciver(Context context) {
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registered with this activity in onCreate and removed in onDestroy. Unregistering
        // without a prior registration would throw.
        context.registerReceiver(mHomeWatcherReceiver, homeFilter);
    }

    private void unregisterHomeKeyReciver(Context context) {
        context.unregisterReceiver(mHomeWatcherReceiver);
    }

    /**
     * Same foreground test as in RaopServer: true only for a process of this package with
     * foreground importance, and false when the list is null.
     */
    private static boolean isAppForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = activityManager.getRunningAppProcesses();
        if (runningAppProcessInfoList == null) {
            Log.d(TAG, "runningAppProcessInfoList is null!");
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcessInfoList) {
            if (processInfo.processName.equals(context.getPackageName()) && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    private boolean isFromHomeKey = false;
}
