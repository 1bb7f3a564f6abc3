/*
 * Sets a horizontal, non-reversed LinearLayoutManager in the constructor, so a list built from
 * code or from XML scrolls sideways with no further setup.
 */
package com.fennolor.fastscreen.tv.recyelerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that lays its items out in a row by itself, so a caller only sets the adapter.
 */
public class EasyRecyclerView extends RecyclerView {
    public EasyRecyclerView(Context context) {
        // Delegates to the two-argument constructor, so both paths get the layout manager.
        this(context, null);
    }

    public EasyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }
}
