/*
 * Shows a download-progress panel as a floating window added directly through WindowManager, not
 * the system notification bar. Builder collects the context, icon resource, title, percentage text
 * and progress, and build() hands itself to the constructor. The constructor sets up the window
 * parameters, inflates the layout, then pushes the builder values through the same setters callers
 * use later. After that, callers update icon, title, text and progress on the live views, while
 * show() and dismiss() attach and detach the view, guarded by isShowing.
 */
package com.fennolor.fastscreen.tv.appdownload2;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennolor.fastscreen.tv.R;
import com.scbc.SLog;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 自定义通知框
 */
public class MNotification {

    private Context mContext;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowParams;
    private View mContentView;
    private ImageView mIvIcon;
    private TextView mTvTitle;
    private TextView mTvDownloadPercent;
    private ProgressBar mPbDownloading;//下载进度条
    /**
     * Pixel height from getStatusBarHeight, or 0 if the platform has no such dimen; resetState
     * reuses it to put y back.
     */
    private int mStatusBarHeight = 0;
    /**
     * Set by show() and cleared by dismiss(); both check it, so a second show() or dismiss() in a
     * row does nothing.
     */
    private boolean isShowing = false;
    /**
     * Used only by setIconUrl; the built-in app icon is shown while loading and after a failed
     * load.
     */
    private ImageOptions imageOptions;

    public MNotification(Builder builder){
        this.mContext = builder.getContext();
        // Must come after mContext is assigned, because getStatusBarHeight reads its resources.
        mStatusBarHeight = getStatusBarHeight() ;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mWindowParams = new WindowManager.LayoutParams();
        // TYPE_TOAST lets the panel float above other windows, and FLAG_NOT_FOCUSABLE below keeps
        // key input going to the window behind it.
        mWindowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        // With RIGHT|TOP gravity, x and y are offsets from the top-right corner, so x = 0 keeps
        // the panel against the right edge.
        mWindowParams.gravity = Gravity.RIGHT | Gravity.TOP;
        mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowParams.flags = WindowManager .LayoutParams.FLAG_NOT_FOCUSABLE;
        mWindowParams.windowAnimations = R.style.NotificationAnim;
        mWindowParams.x = 0;
        //y为负的状态栏高度，刚好从屏幕最上面的位置进时动画
        mWindowParams.y = -mStatusBarHeight;

        //定义ImageOptions
        imageOptions = new ImageOptions.Builder()
                .setUseMemCache(false)//禁用内存缓存，从源头获取图片
                .setConfig(Bitmap.Config.RGB_565)//动态设置图片格式
                .setRadius(DensityUtil.dip2px(0))//圆角大小
                .setCrop(false)
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)//通知栏图片不能拉伸
                .setLoadingDrawableId(R.drawable.app_icon)//加载中默认显示图片
                .setFailureDrawableId(R.drawable.app_icon)//加载失败后默认显示图片
                .setFadeIn(false)//不使用渐显效果
                .build();

        // Runs last because the setters it calls need the inflated views; imgRes -1 leaves the
        // icon as the layout defines it, and a null or empty title leaves the title view
        // untouched.
        setContentView(mContext,builder);
    }

    private void setContentView(Context context,Builder builder){
        mContentView = LayoutInflater.from(context).inflate(R.layout.window_float_apkdownload_lay, null);
        mIvIcon = (ImageView) mContentView.findViewById(R.id.iv_apkIcon);
        mTvTitle = (TextView) mContentView.findViewById(R.id.tv_apkName);
        mTvDownloadPercent = (TextView) mContentView.findViewById(R.id.tv_downloadPercent);
        mPbDownloading = (ProgressBar) mContentView.findViewById(R.id.pb_downloading);

        setImgRes(builder.imgRes);
        setTitle(builder.title);
        setContent(builder.content);
        setProgress(builder.progress);
    }

    /**
     * 开始显示自定义通知框
     */
    public void show(){
        if (!isShowing){
            isShowing = true;
            if (mContentView.getParent() != null) {
                mWindowManager.removeView(mContentView);
                SLog.d("Notification","add之前的removeView");
            } else {
                mWindowManager.addView(mContentView, mWindowParams);
                SLog.d("Notification","addView");
            }
        }
    }

    /**
     * 取消/退出自定义通知框的显示
     */
    public void dismiss(){
        if (isShowing){
            // Puts x and y back before removal so the next show() starts from the initial
            // top-right position.
            resetState();

            if (null != mContentView) {
                mWindowManager.removeView(mContentView);
                SLog.d("Notification","removeView");
            }
        }
    }

    private void resetState() {
        isShowing = false;
        //初始化坐标
        mWindowParams.x = 0;
        mWindowParams.y = -mStatusBarHeight;
    }

    //获取手机通知栏的高度
    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimen by name; getIdentifier returns 0 when it is absent, which
        // leaves result at 0.
        int resourceId = mContext.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            result = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void setImgRes(int imgRes) {
        // -1 is the Builder default meaning no icon was given; any other value is used as a
        // drawable resource id.
        if (-1 != imgRes) {
            mIvIcon.setVisibility(View.VISIBLE);
            mIvIcon.setImageResource(imgRes);
        }
    }

    public void setIcon(Bitmap bitmap) {
        // A null bitmap is ignored and the current image stays.
        if (null != bitmap) {
            mIvIcon.setVisibility(View.VISIBLE);
            mIvIcon.setImageBitmap(bitmap);
        }
    }

    public void setIconUrl(String url) {
        if (null != url) {
            mIvIcon.setVisibility(View.VISIBLE);
            // Loads asynchronously through xUtils; with the memory cache off, each call fetches
            // the image again.
            x.image().bind(mIvIcon, url, imageOptions);
        }
    }

    /**
     * The byte overload matches Builder.progress, so only values from -128 to 127 can be passed
     * this way.
     */
    public void setProgress(byte progress) {
        mPbDownloading.setProgress(progress);
    }

    /**
     * Takes raw amounts rather than a percentage: 30 of 120 fills a quarter of the bar.
     */
    public void setProgress(int download, int countSize) {
        mPbDownloading.setProgress(download);
        mPbDownloading.setMax(countSize);
    }

    public void setTitle(String title) {
        // Null or empty titles are skipped, so the previous title stays visible.
        if (!TextUtils.isEmpty(title)) {
            mTvTitle.setVisibility(View.VISIBLE);
            mTvTitle.setText(title);
        }
    }

    public void setContent(String content) {
        // Unlike setTitle there is no empty check, so any value, including an empty string,
        // replaces the shown text.
        mTvDownloadPercent.setText(content);
    }

    /**
     * 建造者模式
     */
    public static class Builder {
        private Context context;
        /**
         * -1 means no icon; see setImgRes.
         */
        private int imgRes = -1;
        private String title;
        /**
         * Shown until the first setContent call.
         */
        private String content = "0%";
        private byte progress;

        public Context getContext() {
            return context;
        }

        public Builder setContext(Context context){
            this.context = context;
            return this;
        }

        public Builder setIcon(int iconRes){
            imgRes = iconRes;
            return this;
        }

        public Builder setTitle(String title){
            this.title = title;
            return this;
        }

        public Builder setContent(String content){
            this.content = content;
            return this;
        }

        public Builder setProgress(byte progress) {
            this.progress = progress;
            return this;
        }

        public MNotification build(){
            // Context is the only required value, since the constructor needs it for the window
            // manager, resources and inflater.
            if (null == context) {
                throw new IllegalArgumentException("the context is required.");
            }
            return new MNotification(this);
        }
    }
}
