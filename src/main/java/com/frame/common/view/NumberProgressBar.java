/*
 * A custom View that draws a progress bar in three parts on one centre line: a reached bar, the
 * percentage text, and an unreached bar. The sizes are fixed in dp and converted with the screen
 * density in the constructor. setMax and setProgress store a valid value and redraw. onMeasure
 * makes the view as tall as the text plus its padding.
 */
package com.frame.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal progress bar with the percentage written at the end of the reached part.
 */
public class NumberProgressBar extends View {
    private static final int REACHED_COLOR = Color.rgb(66, 145, 241);
    private static final int UNREACHED_COLOR = Color.rgb(204, 204, 204);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barHeight;
    private final float offset;
    private int max = 100;
    private int progress = 0;

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(14 * density);
        barHeight = 3 * density;
        // offset is the gap on each side of the text. At density 2, the text is 28 px, the bar is
        // 6 px and each gap is 8 px.
        offset = 4 * density;
    }

    public void setMax(int max) {
        // A max of zero or less is ignored, which keeps the divisions in onDraw safe.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public void setProgress(int progress) {
        // A progress outside 0 to max is ignored, and the old value stays.
        if (progress >= 0 && progress <= max) {
            this.progress = progress;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height fits the text from ascent to descent, because the text is the tallest thing
        // drawn.
        int height = (int) (paint.descent() - paint.ascent()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer division rounds the percentage down. Progress 1 of max 3 shows "33%".
        String text = progress * 100 / max + "%";
        float textWidth = paint.measureText(text);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getHeight() / 2f;
        // The reached part shares the width left after the text and both gaps. With a width of
        // 400, no padding, text 30 wide, offset 4 and half progress, reachedEnd = (400 - 30 - 8) *
        // 50 / 100 = 181.
        float reachedEnd = left + (right - left - textWidth - 2 * offset) * progress / max;
        paint.setStrokeWidth(barHeight);
        paint.setColor(REACHED_COLOR);
        // At zero progress no reached line is drawn, so the text starts right after the left gap.
        if (progress > 0) {
            canvas.drawLine(left, centerY, reachedEnd, centerY, paint);
        }
        // Subtracting half of descent plus ascent centres the text's glyphs on centreY.
        canvas.drawText(text, reachedEnd + offset, centerY - (paint.descent() + paint.ascent()) / 2, paint);
        paint.setColor(UNREACHED_COLOR);
        // The unreached bar starts after the text and its two gaps, 219 in the example above, and
        // is drawn only if room is left.
        float unreachedStart = reachedEnd + textWidth + 2 * offset;
        if (unreachedStart < right) {
            canvas.drawLine(unreachedStart, centerY, right, centerY, paint);
        }
    }
}
