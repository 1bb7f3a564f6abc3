/*
 * Exit confirmation dialog built from a theme and layout that the caller passes in. One button
 * logs an analytics event and only closes the dialog; the other closes it and finishes the hosting
 * Activity. The layout must contain buttons with ids bt_lookagain and bt_exit, because onCreate
 * wires both without null checks.
 */
package com.fennolor.fastscreen.tv.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fennolor.fastscreen.tv.R;
import com.umeng.analytics.MobclickAgent;

public class CustomExitDialog extends Dialog implements View.OnClickListener {
    private Button bt_lookagain, bt_exit;
    Context context;
    int layoutRes;
    /**
     * The context must be an Activity, because the exit branch casts it to Activity in order to
     * finish it.
     */
    public CustomExitDialog(Context context, int theme,int resLayout) {
        super(context,theme);
        this.context =context;
        layoutRes = resLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller's layout is inflated here, and the buttons can be looked up only after this
        // call.
        setContentView(layoutRes);
        bt_lookagain = (Button) findViewById(R.id.bt_lookagain);
        bt_exit = (Button) findViewById(R.id.bt_exit);
        bt_lookagain.setOnClickListener(this);
        bt_exit.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_lookagain:
                MobclickAgent.onEvent(context, "Dashboard_Return");
                dismiss();
                break;
            case R.id.bt_exit:
                dismiss();
                ((Activity) context).finish();
                break;
        }
    }
}
