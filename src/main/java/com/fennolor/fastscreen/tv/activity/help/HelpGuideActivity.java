/*
 * Shows a full-screen, three-step help guide in which three layout panels get background images
 * and the left and right D-pad keys step through them with enter and exit animations, while the
 * complete button closes the screen. onStart runs initViews, which finds the views and focuses the
 * button, and then initData, which fills in the device name, sets the backgrounds and builds the
 * views list and the animations that displayLay relies on. currentHelp is the shared step index,
 * and onKeyDown keeps it between 0 and 2. Flurry sessions follow start and stop, and Umeng page
 * tracking follows resume and pause.
 */
package com.fennolor.fastscreen.tv.activity.help;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennolor.fastscreen.tv.R;
import com.fennolor.fastscreen.tv.activity.App;
import com.fennolor.fastscreen.tv.activity.AppBaseActivity;
import com.fennolor.fastscreen.tv.globaldata.AppGlobalData;
import com.fennolor.fastscreen.tv.utils.BitmapBackgroudUtils;
import com.flurry.android.FlurryAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 功能：帮助指导页面
 */
@SuppressLint("NewApi")
public class HelpGuideActivity extends AppBaseActivity implements View.OnClickListener {

    public static String TAG = HelpGuideActivity.class.getSimpleName();

    // Umeng Analytics
    protected static String mPageName = HelpGuideActivity.class.getSimpleName();

    protected RelativeLayout rl_help_1;

    protected RelativeLayout rl_help_2;

    protected RelativeLayout rl_help_3;

    protected  Button bt_help_complete;

    protected TextView tv_devicename;

    /**
     * Index into views of the last step shown, from 0 to 2; onKeyDown moves it and passes the
     * affected index to displayLay.
     */
    protected int currentHelp = 0;   //当前显示帮助序号

    protected Animation mShowAction;
    protected Animation mHiddenAction;

    /**
     * Filled by initData in step order, so index 0 is rl_help_1 and index 2 is rl_help_3.
     */
    protected ArrayList<View> views = new ArrayList<View>();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Left hides the current step and then decrements, while right increments first and then
        // shows the new step; e.g. at 1, left hides views[1] and leaves 0, and right from 0 shows
        // views[1] and leaves 1. At either end the arrow does nothing here.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (currentHelp > 0) {
                    displayLay(currentHelp--, KeyEvent.KEYCODE_DPAD_LEFT);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (currentHelp < 2) {
                    displayLay(++currentHelp, KeyEvent.KEYCODE_DPAD_RIGHT);
                }
                break;
        }
        // The base handler still runs for every key, including the two arrows handled above.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Plays the hide or show animation on the step at index i and sets its visibility to match;
     * other key codes and an empty list change nothing.
     */
    private void displayLay(int i,int keyCode) {
        if (views != null && views.size() > 0) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    views.get(i).startAnimation(mHiddenAction);
                    views.get(i).setVisibility(View.GONE);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    views.get(i).startAnimation(mShowAction);
                    views.get(i).setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_helpguide);
        setContext(this);
    }

    @Override
    protected void onStart() {
        FlurryAgent.onStartSession(this);
        // initViews must run before initData, which reads the views it finds.
        this.initViews();
        this.initData();
        super.onStart();
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected void initViews() {
        rl_help_1 = (RelativeLayout)findViewById(R.id.rl_help_1);
        rl_help_2 = (RelativeLayout)findViewById(R.id.rl_help_2);
        rl_help_3 = (RelativeLayout)findViewById(R.id.rl_help_3);
        bt_help_complete = (Button)findViewById(R.id.bt_help_complete);
        tv_devicename = (TextView)findViewById(R.id.tv_devicename);

        bt_help_complete.setOnClickListener(this);
        // Initial focus goes to the complete button, so the D-pad centre key presses it.
        bt_help_complete.requestFocus();
    }

    @SuppressLint("InflateParams")
    @Override
    protected void initData() {
        String deviceName = null;
        if(AppGlobalData.getTvInfo()!=null){
            deviceName = AppGlobalData.getTvInfo().getFriendlyName();
        }
        tv_devicename.setText(getResources().getString(R.string.text_devicename)+deviceName);

        final Resources res = getResources();
        // Chooses the background images by App.LocaleCode, loading each one through
        // BitmapBackgroudUtils from this activity's resources.
        switch (App.LocaleCode){
            case "zh_CN":
            case "zh_TW":
                rl_help_1.setBackgroundDrawable(BitmapBackgroudUtils.getBitmapDrawableFromRes(R.drawable.help_download, res));
                rl_help_2.setBackgroundDrawable(BitmapBackgroudUtils.getBitmapDrawableFromRes(R.drawable.help_devicename, res));
                rl_help_3.setBackgroundDrawable(BitmapBackgroudUtils.getBitmapDrawableFromRes(R.drawable.help_connection, res));
                break;
            default:
                rl_help_1.setBackgroundDrawable(BitmapBackgroudUtils.getBitmapDrawableFromRes(R.drawable.help_download, res));
                rl_help_2.setBackgroundDrawable(BitmapBackgroudUtils.getBitmapDrawableFromRes(R.drawable.help_devicename, res));
                rl_help_3.setBackgroundDrawable(BitmapBackgroudUtils.getBitmapDrawableFromRes(R.drawable.help_connection, res));
                break;
        }

        views.add(rl_help_1);
        views.add(rl_help_2);
        views.add(rl_help_3);

        // Loaded here and reused by displayLay on every step change.
        mShowAction = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.wave_scale_enter);

        mHiddenAction = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.wave_scale_exit);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Umeng Analytics
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Umeng Analytics
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_help_complete:
                finish();
                // Called right after finish, so the closing plays alpha_action_exit with no enter
                // animation for the screen underneath.
                overridePendingTransition(0,R.anim.alpha_action_exit);
                break;
        }
    }

}
