/*
 * Draws a selection frame over an ImageView: after the image is painted, a stroked white rectangle
 * is added on top, but only while isSelected() is true.
 */
package com.pelvario.dingguang.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws a white border round itself while it is selected.
 */
public class BorderImageView extends ImageView {

    private final Paint border = new Paint();

    public BorderImageView(Context context) {
        this(context, null);
    }

    public BorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        border.setStyle(Paint.Style.STROKE);
        border.setColor(0xFFFFFFFF);
        // This is 3dp converted to pixels; at density 2 it is 6px.
        border.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            // A stroke is centred on its path, so the rectangle is inset by half the stroke width
            // to keep the whole line inside the view. With a 6px stroke the rectangle runs from 3
            // to width - 3.
            float half = border.getStrokeWidth() / 2f;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, border);
        }
    }
}
