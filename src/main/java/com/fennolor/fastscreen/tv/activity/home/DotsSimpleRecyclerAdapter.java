/*
 * Binds a row of indicator dots by selected state only: each holder's dot ImageView is marked
 * selected when its position equals the stored selection, which setItemSelected changes without
 * refreshing the list itself.
 */
package com.fennolor.fastscreen.tv.activity.home;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.fennolor.fastscreen.tv.R;
import com.fennolor.fastscreen.tv.recyelerview.BaseSimpleRecyclerAdapter;

import java.util.List;

public class DotsSimpleRecyclerAdapter extends BaseSimpleRecyclerAdapter<Integer, DotsSimpleRecyclerAdapter.DotViewHolder> {

    public DotsSimpleRecyclerAdapter(Context context, List<Integer> datas, int item_layout_id) {
        super(context, datas, item_layout_id);
    }

    @Override
    protected DotViewHolder buildViewHolder(View itemView) {
        return new DotViewHolder(itemView);
    }

    /**
     * -1 matches no position, so no dot is selected until setItemSelected is called.
     */
    private int mItemSelectedPosition = -1;

    @Override
    public void onBindViewHolder(DotViewHolder holder, int position) {
        if(position==mItemSelectedPosition){
            holder.dot.setSelected(true);
        }else{
            holder.dot.setSelected(false);
        }
    }

    /**
     * Only stores the index; the dots change on the next onBindViewHolder pass that the caller
     * triggers.
     */
    public void setItemSelected(int positon){
        mItemSelectedPosition = positon;
    }

    public class DotViewHolder extends ViewHolder{

        ImageView dot;

        public DotViewHolder(View itemView) {
            super(itemView);

            dot = (ImageView) itemView.findViewById(R.id.dot);
        }
    }

}
