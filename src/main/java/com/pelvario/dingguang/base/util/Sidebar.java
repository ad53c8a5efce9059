/*
 * Draws the 27 labels itself and turns every touch into a letter choice. dispatchTouchEvent maps
 * the finger's y to an index, stores it in choose and invalidates the view. onDraw then paints
 * that label bold in the chosen colour. Lifting or cancelling resets choose and hides the
 * TextView. Every event is consumed without calling super, so the view's own onTouchEvent never
 * runs.
 */
package com.pelvario.dingguang.base.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letter index beside a friend list: A-Z then "#", top to bottom, each given an equal
 * share of the height. Touching at y picks letter y / height * count, tells the listener when the
 * letter changes, and shows it in the given TextView until the finger lifts.
 */
public class Sidebar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private static final int COLOR_NORMAL = 0xFF666666;
    private static final int COLOR_CHOSEN = 0xFF3399FF;

    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    /** Index of the letter under the finger, -1 when not touched. */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Sidebar(Context context) {
        super(context);
    }

    public Sidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float single = getHeight() / (float) LETTERS.length;
        // Text size is 80% of the smaller of one slot's height and the view's width, so the
        // letters fit both a tall bar and a narrow one.
        paint.setTextSize(Math.min(single * 0.8f, width * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? COLOR_CHOSEN : COLOR_NORMAL);
            paint.setFakeBoldText(i == choose);
            float x = (width - paint.measureText(LETTERS[i])) / 2f;
            // The baseline is roughly centred: with 20px slots and 16px text, letter i sits at 20
            // * i + 18.
            float y = single * i + (single + paint.getTextSize()) / 2f;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (textView != null) {
                textView.setVisibility(View.INVISIBLE);
            }
            invalidate();
            return true;
        }
        // Guards the division below while the view has no height yet.
        if (getHeight() <= 0) {
            return true;
        }
        // On a 540px view, y = 100 gives 100 / 540 * 27 = 5, which is "F". The cast truncates
        // toward zero, so a finger up to one slot above the top still picks "A". Positions further
        // out fail the range check below.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // Comparing with choose makes the listener fire once per new letter, not on every move.
        if (index != choose && index >= 0 && index < LETTERS.length) {
            choose = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (textView != null) {
                textView.setText(LETTERS[index]);
                textView.setVisibility(View.VISIBLE);
            }
            invalidate();
        }
        return true;
    }
}
