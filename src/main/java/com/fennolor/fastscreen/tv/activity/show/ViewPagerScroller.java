/*
 * Changes how long a ViewPager's page animation takes. Both startScroll overloads ignore the
 * duration they are given and use mScrollDuration instead, which is 250 ms unless
 * setScrollDuration changes it. initViewPagerScroll swaps this scroller into the pager by
 * reflection. It must be called on the pager before paging for the duration to apply.
 */
package com.fennolor.fastscreen.tv.activity.show;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A scroller with a set duration, put into a ViewPager in place of its own to slow its paging.
 */
public class ViewPagerScroller extends Scroller {
    private int mScrollDuration = 250;

    public ViewPagerScroller(Context context) {
        super(context);
    }

    public ViewPagerScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScrollDuration(int duration) {
        mScrollDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, mScrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mScrollDuration);
    }

    /** Replaces the pager's scroller (its private field mScroller) with this one. */
    public void initViewPagerScroll(ViewPager viewPager) {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(viewPager, this);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // If the field is missing or not accessible, the pager keeps its own scroller and its
            // default timing, and only a stack trace is printed.
            e.printStackTrace();
        }
    }
}
