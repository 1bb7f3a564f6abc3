/*
 * Feeds a ViewPager a row of banner pages with no end. Each page is inflated from the given layout
 * and its imgBanner gets one picture from the list. A page that leaves is removed and never
 * reused.
 */
package com.fennolor.fastscreen.tv.activity.home;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fennolor.fastscreen.tv.R;

import java.util.List;

/**
 * Pages of banner pictures without end: page n shows picture n modulo their number, so the
 * carousel can step forward for ever.
 */
public class ViewPagerAdapter extends PagerAdapter {
    private final LayoutInflater mInflater;
    private final List<Integer> mDatas;
    private final int mLayoutId;

    public ViewPagerAdapter(Context context, List<Integer> datas, int layoutId) {
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
        mLayoutId = layoutId;
    }

    @Override
    public int getCount() {
        // The largest int stands in for an endless count, so the pager never reaches a last page.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mInflater.inflate(mLayoutId, container, false);
        ((ImageView) view.findViewById(R.id.imgBanner)).setImageResource(mDatas.get(position % mDatas.size()));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is its view, so identity decides.
        return view == object;
    }
}
