/*
 * Base RecyclerView adapter over a list of items with a single row layout. onCreateViewHolder
 * inflates mLayoutId and hands the view to the subclass's buildViewHolder. Subclasses call the
 * onBind helpers while binding to attach per-position wrappers. These forward click, touch,
 * long-press and drag events to whichever item listener is set when the event happens.
 * getItemCount, getItemId and getItemViewType are final, which fixes counting, ids and the single
 * view type for every subclass.
 */
package com.fennolor.fastscreen.tv.recyelerview;

import android.content.Context;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * @className: BaseSimpleRecyclerAdapter
 */
public abstract class BaseSimpleRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context mContext;
    protected List<T> mDatas;
    protected int mLayoutId;

    protected LayoutInflater mLayoutInflater;

    //条目点击事件接口监听
    protected OnClickListener mOnClickListener;
    //条目触摸事件接口监听
    protected OnTouchListener mOnTouchListener;
    //条目长按事件接口监听
    protected OnLongClickListener mOnLongClickListener;
    //条目拖动事件接口监听
    protected OnDragListener mOnDragListener;

    public void setOnClickListener(OnClickListener onItemClickListener) {
        mOnClickListener = onItemClickListener;
    }

    public void setOnTouchListener(OnTouchListener onItemTouchListener) {
        mOnTouchListener = onItemTouchListener;
    }

    public void setOnLongClickListener(OnLongClickListener onItemLongClickListener) {
        mOnLongClickListener = onItemLongClickListener;
    }

    public void setOnDragListener(OnDragListener onItemDragListener) {
        mOnDragListener = onItemDragListener;
    }

    /**
     * mContext must be non-null because LayoutInflater.from is called on it here. datas may be
     * null, since getItemCount treats null as zero items.
     */
    public BaseSimpleRecyclerAdapter(Context mContext, List<T> datas, int layoutId) {
        this.mContext = mContext;
        this.mDatas = datas;

        this.mLayoutInflater = LayoutInflater.from(mContext);

        this.mLayoutId = layoutId;
    }

    /**
     * Inflating with attachToRoot false lets the parent supply layout params while RecyclerView
     * itself adds the view. viewType is ignored, so every row uses mLayoutId.
     */
    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // TODO: 可以扩展成多布局
        return buildViewHolder(mLayoutInflater.inflate(mLayoutId, parent, false));
    }

    protected abstract VH buildViewHolder(View convertView);

    /**
     * The wrapper reports the position passed at bind time. After items are inserted or moved,
     * rows must be rebound or clicks report the old position.
     */
    protected final void onBindClickListener(final View convertView, final int position) {
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so one set after binding still takes effect.
                // With none set, the click does nothing.
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(view, position);
                }
            }
        });
    }

    protected final void onBindTouchListener(final View convertView, final int position) {
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (mOnTouchListener != null) {
                    return mOnTouchListener.onTouch(view, motionEvent, position);
                }
                // With no listener set, the touch is left to the view's own click and long press.
                return false;
            }
        });
    }

    protected final void onBindLongClickListener(final View convertView, final int position) {
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (mOnLongClickListener != null) {
                    return mOnLongClickListener.onLongClick(view, position);
                }
                // Returning true consumes the long press, so with no listener set no click follows
                // it. This differs from the touch wrapper, which returns false.
                return true;
            }
        });
    }

    protected final void onBindDragListener(final View convertView, final int position) {
        convertView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent dragEvent) {
                if (mOnDragListener != null) {
                    return mOnDragListener.onDrag(view, dragEvent, position);
                }
                // With no listener, returning true keeps this view receiving drag events once a
                // drag has started.
                return true;
            }
        });
    }

    @Override
    public final int getItemCount() {
        // A null or empty list both give 0. For example, null gives 0 and a list of 3 gives 3.
        return mDatas != null && mDatas.size() > 0 ? mDatas.size() : 0;
    }

    @Override
    public final long getItemId(int position) {
        // The id equals the position, so an item's id changes whenever it moves in the list.
        return position;
    }

    @Override
    public final int getItemViewType(int position) {
        // The superclass returns the default type for every position. Being final, this keeps the
        // adapter to one view type.
        return super.getItemViewType(position);
    }

    public List<T> getDatas() {
        return mDatas;
    }

    public void setDatas(List<T> mDatas) {
        // Only the list reference is replaced here. The caller must notify the adapter for rows to
        // refresh.
        this.mDatas = mDatas;
    }

    //条目点击实现的接口
    public interface OnClickListener {
        void onClick(View view, int position);
    }

    //条目触摸事件实现的接口
    public interface OnTouchListener {
        boolean onTouch(View view, MotionEvent event, int position);
    }

    //条目的长按事件实现的接口
    public interface OnLongClickListener {
        boolean onLongClick(View view, int position);
    }

    //条目的拖动事件实现的接口
    public interface OnDragListener {
        boolean onDrag(View view, DragEvent event, int position);
    }

    //自定义ViewHolder
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }

    }

}
