/*
 * Clips an ImageView's normal drawing to a circle centred in the view, with a radius of half the
 * shorter side.
 */
package com.pelvario.dingguang.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is drawn clipped to the largest centred circle.
 */
public class RoundImageView extends ImageView {

    private final Path circle = new Path();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Before layout there is no size to build a circle from, so the image is drawn without
        // clipping.
        if (w <= 0 || h <= 0) {
            super.onDraw(canvas);
            return;
        }
        circle.reset();
        // For a 200x100 view this is a circle at (100, 50) with radius 50, so the left and right
        // sides are cut away. The Path field is reused and reset on every draw.
        circle.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        canvas.restore();
    }
}
