/*
 * Shows a remote user agreement page in a WebView beneath a title bar. onCreate sets the layout
 * and records the context, then initViews finds the views and configures the WebView before
 * initData sets the title and starts the page load. Links followed inside the page load into the
 * same WebView through the nested client, and the Back key walks back through that page history
 * before it closes the screen.
 */
package com.fennolor.fastscreen.tv.activity.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fennolor.fastscreen.tv.R;
import com.fennolor.fastscreen.tv.activity.DisposableActivity;

public class FSUserAgreementActivity extends DisposableActivity {
    public static String TAG = FSUserAgreementActivity.class.getSimpleName();
    protected static String LOG_TAG = FSUserAgreementActivity.class.getSimpleName();

    private WebView webView;
    private TextView titleView;

    @Override
    protected void initData() {
        titleView.setText(R.string.fs_user_agreement);
        webView.loadUrl("https://useragreement.vendor.example/");
        webView.setWebViewClient(new AgreementWebViewClient());
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initViews() {
        titleView = (TextView)findViewById(R.id.textview_titlebar_content);
        webView = findViewById(R.id.wv_fsuseragreement);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // webSettings
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Wide viewport together with overview mode opens the page zoomed out, so its full width
        // fits the screen.
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fsuseragreement);
        setContext(this);

        // initViews must run before initData, because initData uses titleView and webView; in the
        // other order both are still null and the first call on them throws.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each Back press pops one page from the WebView history, so after following two links it
        // takes three presses to leave the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {  //表示按返回键 时的操作
            webView.goBack();   //后退
            return true;    //已处理
        }

        // Back with no history left closes the activity; other keys go on to the page and the system.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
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

    @Override
    public void setContext(Context context) {
        // Stores the reference in the inherited context field; onCreate passes the activity
        // itself.
        this.context = context;
    }

    /**
     * Loading the URL here and returning true keeps every link inside this WebView instead of
     * letting the system open it elsewhere.
     */
    private class AgreementWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;    //根据API而已处理
        }
    }
}
