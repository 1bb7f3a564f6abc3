/*
 * Letterboxes a TextureView by reading the display size and setting equal margins on two opposite
 * sides, so the video keeps its aspect ratio inside a full-parent RelativeLayout.
 */
package com.apps.player.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class ScreenUtils {

    public static void changeVideoSizeforTextureView(Context context, TextureView video, int videoW, int videoH){
        Rect screenRectSize = getScreenRectSize(context);
        if (screenRectSize == null){
            return;
        }
        // A video narrower than the screen's aspect fits the height, any other fits the width.
        if (videoW*screenRectSize.bottom<videoH*screenRectSize.right){
            // height
            int mScreenHeight = screenRectSize.bottom;
            int mScreenWidth =screenRectSize.right;
            int sm;
            try {
                // With a 1920x1080 screen and a 1080x1080 video, the width is 1080*1080/1080 =
                // 1080, which leaves side margins of (1920-1080)/2 = 420.
                int scaledWidth = mScreenHeight * videoW / videoH;
                sm = (mScreenWidth-scaledWidth)/2;
            } catch (Exception e){
                e.printStackTrace();
                // Any exception, such as division by zero, falls back to half the screen dimension
                // as each margin.
                sm = mScreenWidth/2;
            }
            RelativeLayout.LayoutParams lp =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
            // Negative margins are clamped to 0.
            lp.setMargins(sm<0?0:sm, 0, sm<0?0:sm, 0);
            if (video!=null){
                video.setLayoutParams(lp);
            }
        }else { // width
            int mScreenWidth =screenRectSize.right;
            int mScreenHeight = screenRectSize.bottom;
            int sm;
            try {
                // Wider video is scaled to the full screen width, e.g. 1920*800/1920 = 800 high,
                // so top and bottom margins are (1080-800)/2 = 140.
                int scaledHeight = mScreenWidth * videoH / videoW;
                sm = (mScreenHeight-scaledHeight)/2;
            } catch (Exception e){
                e.printStackTrace();
                // If both video sizes are 0, the branch test 0<0 is false, so this branch divides
                // by zero and each margin becomes half the screen height.
                sm = mScreenHeight/2;
            }
            RelativeLayout.LayoutParams lp =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
            lp.setMargins(0, sm<0?0:sm, 0, sm<0?0:sm);
            if (video!=null){
                video.setLayoutParams(lp);
            }
        }
    }

    /**
     * Never returns null. Without a WindowManager the Rect stays all zero, so the caller takes the
     * width branch and sets zero margins.
     */
    public static Rect getScreenRectSize(Context ctx){
        WindowManager mWm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Rect displaySize = new Rect();
        if (mWm!=null) {
            mWm.getDefaultDisplay().getRectSize(displaySize);
        }
        return displaySize;
    }
}
