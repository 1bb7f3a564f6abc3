/*
 * Backs a ViewPager with a pool of reusable page views. destroyItem pushes each removed view onto
 * recycled, and instantiateItem pops one to pass to getView as convertView. Because of this, only
 * about as many views exist as pages the pager keeps alive. A subclass supplies getCount and
 * getView, and getView must refill every part of a reused view.
 */
package com.fennolor.fastscreen.tv.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A PagerAdapter whose pages are views made by getView, like a list's: the view of a page that
 * leaves is handed back to getView for the next page that comes.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {
    private final Deque<View> recycled = new ArrayDeque<>();

    /** The view of page position, made anew or filled into convertView when that is not null. */
    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // poll returns null while the pool is empty, so the first pages always get a null
        // convertView.
        View view = getView(position, recycled.poll(), container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        recycled.push(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
