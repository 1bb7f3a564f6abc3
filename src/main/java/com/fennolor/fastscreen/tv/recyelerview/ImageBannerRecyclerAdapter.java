/*
 * Shows a list of drawable resource ids as banner items, each id set as the background of the
 * item's imgBanner view. Positions wrap around the list, so any position past its end shows an
 * image again.
 */
package com.fennolor.fastscreen.tv.recyelerview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.fennolor.fastscreen.tv.R;

import java.util.List;

public class ImageBannerRecyclerAdapter extends BaseSimpleRecyclerAdapter<Integer, ImageBannerRecyclerAdapter.BannerViewHolder> {
    
    public ImageBannerRecyclerAdapter(Context context, List<Integer> datas, int layoutId) {
        super(context, datas, layoutId);
    }
    
    public class BannerViewHolder extends ViewHolder {
        private ImageView img;
        
        public BannerViewHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.imgBanner);
        }
    }
    
    @Override
    protected BannerViewHolder buildViewHolder(View itemView) {
        return new BannerViewHolder(itemView);
    }
    
    @Override
    public void onBindViewHolder(BannerViewHolder holder, int position) {
        // The modulo maps any position back into the list, e.g. position 7 on a 3-image list gives
        // index 1. An empty list makes it throw ArithmeticException.
        Integer data = mDatas.get(position % mDatas.size());
        holder.img.setBackgroundResource(data);
    }
}
