/*
 * A one-line marquee text that scrolls without end whenever its text is wider than the view.
 */
package com.fennolor.fastscreen.tv.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line text that scrolls when it is too long for its width, focused or not.
 */
public class RunTextView extends TextView {
    public RunTextView(Context context) {
        this(context, null);
    }

    public RunTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A limit of -1 repeats the marquee for ever.
        setMarqueeRepeatLimit(-1);
    }

    @Override
    public boolean isFocused() {
        // A TextView runs its marquee only while it is focused or selected, so reporting focus at
        // all times keeps the text scrolling without real focus.
        return true;
    }
}
