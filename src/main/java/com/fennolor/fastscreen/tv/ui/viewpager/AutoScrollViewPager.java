/*
 * A ViewPager that moves itself. startAutoScroll posts a runnable on the main thread's handler;
 * the runnable moves one page, then reposts itself after interval, until stopAutoScroll or
 * detaching removes it. Direction, interval and cycle can be changed while it runs, and a change
 * applies from the next step.
 */
package com.fennolor.fastscreen.tv.ui.viewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that steps to the next page by itself every interval while auto scroll is on.
 * Direction 1 steps right, 0 left; with cycle on it wraps around at either end.
 */
public class AutoScrollViewPager extends ViewPager {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    /**
     * Milliseconds between steps; a new value takes effect at the next repost.
     */
    private long interval = 1500;
    private int direction = RIGHT;
    private boolean isCycle = true;
    private boolean isAutoScroll = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable scrollOnce = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            // Reposting after each step keeps the loop going, so one post in startAutoScroll is
            // enough.
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        // Removing any pending post first keeps repeated calls from starting two loops, which
        // would double the pace.
        handler.removeCallbacks(scrollOnce);
        isAutoScroll = true;
        handler.postDelayed(scrollOnce, interval);
    }

    public void stopAutoScroll() {
        isAutoScroll = false;
        handler.removeCallbacks(scrollOnce);
    }

    public boolean isAutoScroll() {
        return isAutoScroll;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setCycle(boolean isCycle) {
        this.isCycle = isCycle;
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // With fewer than two pages there is nothing to move; the runnable still reposts and
        // checks again next time.
        if (count <= 1) {
            return;
        }
        // For example, with five pages on page 4 moving right, next is 5, which equals count. With
        // cycle on, the pager jumps to page 0 without animation; with cycle off, it stays on page
        // 4 but keeps ticking.
        int next = getCurrentItem() + (direction == LEFT ? -1 : 1);
        if (next < 0) {
            if (isCycle) {
                setCurrentItem(count - 1, false);
            }
        } else if (next == count) {
            if (isCycle) {
                setCurrentItem(0, false);
            }
        } else {
            setCurrentItem(next, true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the loop so the handler no longer holds the detached view. isAutoScroll is left as
        // it was.
        handler.removeCallbacks(scrollOnce);
        super.onDetachedFromWindow();
    }
}
