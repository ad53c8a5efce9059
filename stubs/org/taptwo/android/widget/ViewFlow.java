// Stand-in for the ViewFlow widget (org.taptwo.android.widget): shows its adapter's views one at a
// time, each at the widget's full size, and pages to the next/previous one on a horizontal swipe.
package org.taptwo.android.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

public class ViewFlow extends AdapterView<Adapter> {

    /** A swipe faster than this (dp per second) pages even when it is short. */
    private static final int SNAP_VELOCITY_DP = 600;

    private Adapter adapter;
    private int current;
    private final int touchSlop;
    private final float snapVelocity;
    private float downX;
    private float downY;
    private long downTime;
    private boolean dragging;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        snapVelocity = SNAP_VELOCITY_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    /** Builds one child per adapter item and shows the first. */
    @Override
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        current = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    /**
     * Builds a view for every adapter item at once and never passes a convertView for reuse,
     * unlike the library's ViewFlow, which loads only a side buffer of views around the current
     * one.
     */
    private void rebuild() {
        removeAllViewsInLayout();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View child = adapter.getView(i, null, this);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, lp, true);
        }
        current = Math.max(0, Math.min(current, count - 1));
        showCurrent(false);
        requestLayout();
        invalidate();
    }

    private void showCurrent(boolean changed) {
        for (int i = 0; i < getChildCount(); i++) {
            // Pages switch at once by hiding every other child, and onLayout stacks them all at
            // the same spot; the library's ViewFlow lays pages side by side and scrolls between
            // them with a Scroller animation.
            getChildAt(i).setVisibility(i == current ? View.VISIBLE : View.GONE);
        }
        OnItemSelectedListener listener = getOnItemSelectedListener();
        if (changed && listener != null) {
            listener.onItemSelected(this, getSelectedView(), current, getSelectedItemId());
        }
    }

    @Override
    public int getCount() {
        return getChildCount();
    }

    @Override
    public View getSelectedView() {
        return getChildCount() == 0 ? null : getChildAt(current);
    }

    @Override
    public int getSelectedItemPosition() {
        return getChildCount() == 0 ? INVALID_POSITION : current;
    }

    @Override
    public long getSelectedItemId() {
        return getChildCount() == 0 ? INVALID_ROW_ID : adapter.getItemId(current);
    }

    /** Shows the page at position (clamped to the pages there are). */
    @Override
    public void setSelection(int position) {
        if (getChildCount() == 0) {
            return;
        }
        int target = Math.max(0, Math.min(position, getChildCount() - 1));
        boolean changed = target != current;
        current = target;
        showCurrent(changed);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pages take the new size at the next layout; the shown page stays the same.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxW = 0;
        int maxH = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            maxW = Math.max(maxW, child.getMeasuredWidth());
            maxH = Math.max(maxH, child.getMeasuredHeight());
        }
        int w = resolveSize(Math.max(maxW + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth()),
                widthMeasureSpec);
        int h = resolveSize(Math.max(maxH + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight()),
                heightMeasureSpec);
        setMeasuredDimension(w, h);
        int innerW = MeasureSpec.makeMeasureSpec(Math.max(0, w - getPaddingLeft() - getPaddingRight()),
                MeasureSpec.EXACTLY);
        int innerH = MeasureSpec.makeMeasureSpec(Math.max(0, h - getPaddingTop() - getPaddingBottom()),
                MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(innerW, innerH);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
        }
    }

    /** Takes the touch from the page once a move is clearly horizontal. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                checkDrag(ev);
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                checkDrag(ev);
                break;
            case MotionEvent.ACTION_UP:
                checkDrag(ev);
                if (dragging) {
                    float dx = ev.getX() - downX;
                    float velocity = dx * 1000f / Math.max(1, ev.getEventTime() - downTime);
                    if (Math.abs(dx) > getWidth() / 3f || Math.abs(velocity) > snapVelocity) {
                        // A swipe to the left shows the next page, to the right the previous one.
                        setSelection(dx < 0 ? current + 1 : current - 1);
                    }
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return true;
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        downTime = ev.getEventTime();
        dragging = false;
    }

    private void checkDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        if (!dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
            dragging = true;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }
}
