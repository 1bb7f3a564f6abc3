/*
 * Sizes a TextureView to keep the video's aspect ratio within the full display, using margins the
 * layout fills around it. getScreenRect supplies the display size and fitVideoView turns the
 * leftover space into equal margins.
 */
package app.player.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class LayoutUtils {

    /**
     * Fits the video inside the full screen: videos narrower than the screen's shape get side
     * margins, others top and bottom, never below 0.
     */
    public static void fitVideoView(Context context, TextureView textureView, int videoWidth, int videoHeight) {
        Rect rect = getScreenRect(context);

        if (null == rect) {
            return;
        }

        // Compares aspect ratios by cross-multiplying, with no division; e.g. a 1440x1080 video on
        // a 1920x1080 screen gives 1440*1080 < 1080*1920, so each side margin is (1920 - 1440)/2 =
        // 240.
        if (videoWidth * rect.bottom < videoHeight * rect.right) {
            int margin;

            try {
                margin = (rect.right - videoWidth * rect.bottom / videoHeight) / 2;
            } catch (Exception e) {
                e.printStackTrace();
                margin = rect.right / 2;
            }

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            if (margin < 0)
                margin = 0;

            lp.setMargins(margin, 0, margin, 0);
            if (null != textureView) {
                textureView.setLayoutParams(lp);
            }
        } else {
            int margin;

            // With videoWidth 0, as when both sizes are 0 since 0 < 0 is false, the division
            // throws ArithmeticException and the catch uses half the screen height.
            try {
                margin = (rect.bottom - videoHeight * rect.right / videoWidth) / 2;
            } catch (Exception e) {
                e.printStackTrace();
                margin = rect.bottom / 2;
            }

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            if (margin < 0)
                margin = 0;

            lp.setMargins(0, margin, 0, margin);
            if (null != textureView) {
                textureView.setLayoutParams(lp);
            }
        }
    }

    public static Rect getScreenRect(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Rect r = new Rect();


        // Without a WindowManager the rect stays all zeros, so this never returns null.
        if (null != wm) {
            wm.getDefaultDisplay().getRectSize(r);
        }

        return r;
    }

}
