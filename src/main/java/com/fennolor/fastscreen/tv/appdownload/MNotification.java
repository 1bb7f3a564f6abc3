/*
 * Shows a download-progress panel as a floating window added directly through WindowManager. The
 * nested Builder collects the icon, title, content text and progress, and build() passes itself to
 * the constructor. The constructor fixes the window parameters and inflates the panel once. show()
 * and dismiss() attach and detach that single view, guarded by isShowing. The setters update the
 * inflated widgets in place, so they work before or after show().
 */
package com.fennolor.fastscreen.tv.appdownload;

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

import org.xutils.x;

/**
 * Describe: 悬浮窗口
 */
public class MNotification {
    private Context mContext;
    private WindowManager mWindowManager;
    /**
     * Filled from the framework status_bar_height dimension, or 0 when that resource is absent,
     * which leaves the window at y 0.
     */
    private int mStatusBarHeight = 0; // 状态栏高度
    private View mContentView;
    private WindowManager.LayoutParams mWindowParams;
    /**
     * Set by show() and cleared by resetState(), so repeated show() or dismiss() calls do nothing.
     */
    private boolean isShowing = false;
    private ImageView mIvIcon;
    private TextView mTvTitle, mTvDownloadPercent;
    private ProgressBar mPbDownloading;

    public MNotification(Builder builder) {
        this.mContext = builder.getContext();
        mStatusBarHeight = getStatusBarHeight();
        this.mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        this.mWindowParams = new WindowManager.LayoutParams();
        this.mWindowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        // 宽高
        this.mWindowParams.gravity = Gravity.TOP | Gravity.RIGHT;
        this.mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        this.mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // FLAG_NOT_FOCUSABLE keeps key input going to the window underneath instead of this panel.
        this.mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // 显示动画
        this.mWindowParams.windowAnimations = R.style.NotificationAnim;
        // 位置
        this.mWindowParams.x = 0;
        // Negative offset by the status bar height: with TOP gravity, a 60 px status bar gives y =
        // -60, moving the panel up by that amount.
        this.mWindowParams.y = -mStatusBarHeight;
        // 设置UI
        setContentView(mContext, builder);
    }

    /**
     * 设置通知栏View
     */
    private void setContentView(Context context, Builder builder) {
        // 项目布局文件
        mContentView = LayoutInflater.from(context).inflate(R.layout.window_float_apkdownload_lay, null);
        // 相关控件
        mIvIcon = mContentView.findViewById(R.id.iv_apkIcon);
        mTvTitle = mContentView.findViewById(R.id.tv_apkName);
        mTvDownloadPercent = mContentView.findViewById(R.id.tv_downloadPercent);
        mPbDownloading = mContentView.findViewById(R.id.pb_downloading);
        // Builder defaults apply here: an icon of -1 and a null title are skipped, content starts
        // as "0%" and progress as 0.
        setImgRes(builder.imgRes);
        setTitle(builder.title);
        setContent(builder.content);
        setProgress(builder.progress);

    }

    /**
     * 显示
     */
    public void show() {
        if (!isShowing) {
            isShowing = true;
            // A view still attached from an earlier add is removed first, because WindowManager
            // rejects adding a view that already has a parent.
            if (mContentView.getParent() != null){
                mWindowManager.removeView(mContentView);
                SLog.d("Notification","add之前的removeView");
            }
            mWindowManager.addView(mContentView, mWindowParams);
            SLog.d("Notification","addView");
        }
    }

    /**
     * 移除
     */
    public void dismiss() {
        if (isShowing) {
            // Restores the initial x 0 and y -statusBarHeight before removal, so the next show()
            // starts from the same position even if the params were changed.
            resetState();
            if (mContentView != null) {
                mWindowManager.removeView(mContentView);
                SLog.d("Notification","removeView");
            }
        }
    }

    /**
     * 重置状态
     */
    private void resetState() {
        isShowing = false;
        this.mWindowParams.x = 0;
        this.mWindowParams.y = -mStatusBarHeight;
    }

    /**
     * 获取状态栏高度
     */
    public int getStatusBarHeight() {
        int result = 0;
        // Looks the dimension up by name in the android package; getIdentifier returns 0 when it
        // is not found.
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 设置图片资源
     *
     * @param imgRes 图片资源id
     */
    public void setImgRes(int imgRes) {
        // -1 is the Builder's no-icon value. The icon is only ever made visible, never hidden, so
        // passing -1 later keeps the previous image.
        if (-1 != imgRes) {
            mIvIcon.setVisibility(View.VISIBLE);
            mIvIcon.setImageResource(imgRes);
        }
    }

    public void setIcon(Bitmap apkIcon) {
        if (apkIcon != null) {
            mIvIcon.setVisibility(View.VISIBLE);
            mIvIcon.setImageBitmap(apkIcon);
        }
    }
    public void setIconUrl(String apkIcon) {
        if (apkIcon != null) {
            mIvIcon.setVisibility(View.VISIBLE);
            // xUtils binds the image from the given string into mIvIcon.
            x.image().bind(mIvIcon,apkIcon);
        }
    }

    public void setProgress(byte progress) {
        // The byte widens to int and is passed to the ProgressBar unchanged, with no clamping
        // here.
        mPbDownloading.setProgress(progress);
    }

    /**
     * 设置标题
     *
     * @param title 标题内容
     */
    public void setTitle(String title) {
        // A null or empty title is ignored and leaves the current text and visibility as they are.
        if (!TextUtils.isEmpty(title)) {
            mTvTitle.setVisibility(View.VISIBLE);
            mTvTitle.setText(title);
        }
    }

    /**
     * 设置内容
     *
     * @param content 内容
     */
    public void setContent(String content) {
        // Unlike setTitle, any value is written here, so null or an empty string clears the
        // percent text.
        mTvDownloadPercent.setText(content);
    }

    /**
     * Describe:通知栏创建管理者
     */
    public static class Builder {
        private Context context;
        /**
         * -1 means no icon, and setImgRes skips it.
         */
        private int imgRes = -1;
        private String title;
        private String content = "0%";
        private byte progress;

        public Context getContext() {
            return context;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setIcon(int imgRes) {
            this.imgRes = imgRes;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setProgress(byte progress) {
            this.progress = progress;
            return this;
        }

        public MNotification build() {
            // Context is the only required field, because the constructor needs it for resources,
            // the window service and inflation.
            if (context == null) {
                throw new IllegalArgumentException("the context is required.");
            }
            return new MNotification(this);
        }
    }
}
