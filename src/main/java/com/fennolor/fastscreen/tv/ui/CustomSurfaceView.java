/*
 * A SurfaceView with only the inflation constructor, so it can be placed in a layout but not built
 * in code from a context alone.
 */
package com.fennolor.fastscreen.tv.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/** The video surface of the player layouts. */
public class CustomSurfaceView extends SurfaceView {
    public CustomSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
