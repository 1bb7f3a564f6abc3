/*
 * Adds one text view as an overlay window when the service is created and removes it when the
 * service is destroyed, so the window lives exactly as long as the service. The text is filled
 * once from AppGlobalData's TVInfo and NetworkUtils2, so a name or address change shows only after
 * a restart. Adding the window needs the overlay permission.
 */
package com.fennolor.fastscreen.tv.androidservice;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fennolor.fastscreen.tv.R;
import com.fennolor.fastscreen.tv.entity.TVInfo;
import com.fennolor.fastscreen.tv.globaldata.AppGlobalData;

import netutil.NetworkUtils2;

/**
 * A small window floating over every screen with the TV's name, the app's version and the TV's
 * address, for service staff; it goes when the service stops.
 */
public class FloatService extends Service {
    private WindowManager windowManager;
    private View floatView;

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        TextView text = new TextView(this);
        text.setBackgroundResource(R.color.float_background);
        text.setTextColor(getResources().getColor(R.color.float_text));
        // The TV info must already be set here, because its fields are read without a null check.
        TVInfo tvInfo = AppGlobalData.getTvInfo();
        text.setText(getString(R.string.float_info, tvInfo.getFriendlyName(), tvInfo.getCurrentVersionName(),
                NetworkUtils2.getLocalIp(this)));
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.END;
        floatView = text;
        windowManager.addView(floatView, params);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Removes the same view added in onCreate, so the window does not outlive the service.
        windowManager.removeView(floatView);
        super.onDestroy();
    }
}
