/*
 * Draws its own switch from CompoundButton's checked state. onDraw picks the track colour and the
 * knob side from isChecked, and setChecked redraws so each toggle shows at once. When the layout
 * does not fix a size, it asks for 52 by 30 dp.
 */
package com.pelvario.dingguang.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch: a click toggles it (CompoundButton), drawn as a green track with the knob on
 * the right when on, a grey track with the knob on the left when off.
 */
public class UISwitchButton extends CompoundButton {

    private static final int COLOR_ON = 0xFF4CD964;
    private static final int COLOR_OFF = 0xFFBBBBBB;
    private static final int COLOR_KNOB = 0xFFFFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public UISwitchButton(Context context) {
        this(context, null);
    }

    public UISwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setFocusable(true);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps these preferred sizes unless the parent's spec fixes or caps them.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        // A corner radius of half the height rounds both ends of the track into semicircles.
        float radius = h / 2f;
        track.set(0, 0, w, h);
        paint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(track, radius, radius, paint);
        // The knob is inset by a tenth of the height. With h = 60 the radius is 30 and the knob
        // radius 24, leaving a 6px rim of track colour.
        float knobRadius = radius - h / 10f;
        // The knob centre sits one radius in from the chosen end, so the knob is concentric with
        // that end of the track.
        float cx = isChecked() ? w - radius : radius;
        paint.setColor(COLOR_KNOB);
        canvas.drawCircle(cx, radius, knobRadius, paint);
    }
}
