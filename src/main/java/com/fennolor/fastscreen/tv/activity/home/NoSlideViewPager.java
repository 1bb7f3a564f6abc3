/*
 * ViewPager for D-pad input that never pages on its own: onKeyDown consumes the four direction
 * keys and the centre key without calling the ViewPager handler, and forwards each one to an
 * optional OnKeyDownListener. Left and right share one timestamp, so a press that comes within 500
 * ms of the previous one is dropped.
 */
package com.fennolor.fastscreen.tv.activity.home;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class NoSlideViewPager extends ViewPager {
    /**
     * Time of the last left or right press, shared by both keys; starting at 0 lets the first
     * press through.
     */
    private long mLastDownTime;
    private OnKeyDownListener mOnKeyDownListener;

    public void setOnKeyDownListener(
            OnKeyDownListener onKeyDownListener) {
        mOnKeyDownListener = onKeyDownListener;
    }

    public NoSlideViewPager(Context context) {
        super(context);
    }

    public NoSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Each handled case returns true even with no listener set, so these keys never reach the
        // ViewPager's own arrow-key paging.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (mOnKeyDownListener != null) {
                    mOnKeyDownListener
                            .onKeyEventUp();
                }
                handled = true;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (mOnKeyDownListener != null) {
                    mOnKeyDownListener
                            .onKeyEventDown();
                }
                handled = true;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (mOnKeyDownListener != null) {
                    long currentDownTime = System.currentTimeMillis();
                    // The stamp updates even for dropped presses, so held-key repeats keep being
                    // dropped; e.g. presses at 1000 and 1300 ms fire only once, and a right press
                    // 300 ms after a left press is dropped too.
                    if ((currentDownTime - mLastDownTime) > 500) {
                        mOnKeyDownListener.onKeyEventLeft();
                    }
                    mLastDownTime = currentDownTime;
                }
                handled = true;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (mOnKeyDownListener != null) {
                    long currentDownTime = System.currentTimeMillis();
                    if ((currentDownTime - mLastDownTime) > 500) {
                        mOnKeyDownListener.onKeyEventRight();
                    }
                    mLastDownTime = currentDownTime;
                }
                handled = true;
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (mOnKeyDownListener != null) {
                    mOnKeyDownListener.onKeyEventCenter();
                }
                handled = true;
                break;
            // Other keys return false without calling the base handler, leaving them unhandled
            // here.
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Callbacks for the consumed keys; only left and right are debounced, and only while a
     * listener is set.
     */
    public interface OnKeyDownListener {
        public void onKeyEventDown();
        public void onKeyEventUp();
        public void onKeyEventLeft();
        public void onKeyEventRight();
        public void onKeyEventCenter();
    }
}
