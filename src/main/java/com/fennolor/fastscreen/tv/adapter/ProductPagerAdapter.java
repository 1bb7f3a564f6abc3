/*
 * Supplies ImageViews for a view pager, each showing a drawable built from a resource id in the
 * given list. When looping is switched on through setInfiniteLoop, getCount reports
 * Integer.MAX_VALUE and getPosition wraps the pager position back into the list with a modulo, so
 * the images cycle. Views handed back for reuse keep their ViewHolder in the view tag.
 */
package com.fennolor.fastscreen.tv.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fennolor.fastscreen.tv.utils.BitmapBackgroudUtils;

import java.util.List;

/**
 * 卡片轮播图片加载
 */
public class ProductPagerAdapter extends RecyclingPagerAdapter {

	private Context context;
	private List<Integer> imageIdList;
	/**
	 * Read from the list once, at construction; getCount and getPosition use this value rather
	 * than the list's current size.
	 */
	private int size;
	private boolean isInfiniteLoop;

	public ProductPagerAdapter(Context context, List<Integer> imageIdList) {
		this.context = context;
		this.imageIdList = imageIdList;
		this.size = imageIdList.size();
		isInfiniteLoop = false;
	}

	@Override
	public int getCount() {
		return isInfiniteLoop ? Integer.MAX_VALUE : size;
	}

	/**
	 * get really position
	 */
	private int getPosition(int position) {
		// With looping on and a list of 3, position 7 maps to 7 % 3 = 1, the second image.
		return isInfiniteLoop ? position % size : position;
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		ViewHolder holder;
		// A null view means there is nothing to recycle, so a new ImageView is made and its holder
		// stored as the tag for later reuse.
		if (view == null) {
			holder = new ViewHolder();
			view = holder.imageView = new ImageView(context);			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The drawable is set on every call, recycled views included, so a reused view always
		// shows the image for its current position.
		holder.imageView.setBackgroundDrawable(BitmapBackgroudUtils.getBitmapDrawableFromRes(imageIdList.get(getPosition(position)),context.getResources()));
		return view;
	}

    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public ProductPagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }
	
	private static class ViewHolder {
		ImageView imageView;
	}

}
