/*
 * Touch handling sits in dispatchTouchEvent, in front of the normal ListView. A downward drag from
 * the top of the list is taken over, the list is sent a cancel, and the header's inner height
 * follows the finger until release decides between refreshing and collapsing. Refresh and
 * load-more each stay active (refreshing, loading) until the caller ends them with stopRefresh or
 * stopLoadMore, and neither can start again in the meantime. The list registers itself as its own
 * scroll listener, so a caller's scroll listener is stored and has both callbacks forwarded to it.
 */
package com.pelvario.dingguang.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with pull-to-refresh and an optional "load more" footer.
 * Its pull header is the first header (list position 0). Pulling down at the top and releasing
 * once the header is taller than 60dp (a pull of about 108dp) calls onRefresh. With
 * setPullLoadEnable(true) a footer is shown; tapping it, or a scroll that comes to rest with the
 * footer in view, calls onLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** The header grows by the pulled distance divided by this. */
    private static final float PULL_RATIO = 1.8f;
    private static final String HINT_NORMAL = "下拉刷新";
    private static final String HINT_READY = "松开刷新数据";
    private static final String HINT_LOADING = "正在刷新...";
    private static final String FOOTER_NORMAL = "查看更多";
    private static final String FOOTER_LOADING = "正在加载...";

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener listener;
    private OnScrollListener userScrollListener;
    private LinearLayout headerContent;
    private TextView headerHint;
    private TextView headerTime;
    private TextView footerView;
    private boolean footerAdded;
    /**
     * Header height in pixels beyond which a release starts a refresh. The header is also held at
     * this height while a refresh runs.
     */
    private int refreshHeight;
    private int touchSlop;
    /**
     * Y of the last ACTION_DOWN; the pull distance is measured from here.
     */
    private float downY;
    /**
     * True from the move that starts a pull until the gesture ends. While it is set, moves go to
     * the header and not to the list.
     */
    private boolean pulling;
    private boolean refreshing;
    private boolean loadEnabled;
    private boolean loading;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        refreshHeight = (int) (60 * density);

        // The outer layout wraps the inner one, whose height is what the pull changes (a list
        // header of height 0 would otherwise be measured at its full height).
        LinearLayout header = new LinearLayout(context);
        headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.VERTICAL);
        headerContent.setGravity(Gravity.CENTER);
        headerHint = new TextView(context);
        headerHint.setText(HINT_NORMAL);
        headerTime = new TextView(context);
        headerTime.setTextSize(12);
        headerContent.addView(headerHint);
        headerContent.addView(headerTime);
        // A height of 0 keeps the header closed until a pull sets it.
        header.addView(headerContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // The header is not selectable. It is added in the constructor so it is always list
        // position 0, which atTop relies on.
        addHeaderView(header, null, false);

        footerView = new TextView(context);
        footerView.setText(FOOTER_NORMAL);
        footerView.setGravity(Gravity.CENTER);
        int pad = (int) (14 * density);
        footerView.setPadding(pad, pad, pad, pad);
        // The footer is added as not selectable, so it gets no list item click and carries its own
        // click listener instead.
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Calls super directly to bypass the override below, which would otherwise just store this
        // list as the caller's listener.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        loadEnabled = enable;
        // footerAdded keeps repeated calls from adding the footer twice or removing it when it is
        // not there.
        if (enable && !footerAdded) {
            addFooterView(footerView, null, false);
            footerAdded = true;
        } else if (!enable && footerAdded) {
            removeFooterView(footerView);
            footerAdded = false;
        }
    }

    public void stopRefresh() {
        // refreshing is cleared before collapsing so that setHeaderHeight puts back the normal
        // hint.
        if (refreshing) {
            refreshing = false;
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (loading) {
            loading = false;
            footerView.setText(FOOTER_NORMAL);
        }
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // The ListView's own listener slot stays with this list. The caller's listener receives
        // both callbacks after the list's own handling.
        userScrollListener = l;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A pull starts only when the drag goes downward past the touch slop, the list is
                // at its top, and no refresh is running. While a refresh runs, drags scroll the
                // list as usual.
                if (!pulling && !refreshing && y - downY > touchSlop && atTop()) {
                    pulling = true;
                    // The cancel makes the list stop tracking this gesture before the following
                    // moves are withheld from it.
                    cancelSuper(ev);
                }
                if (pulling) {
                    // The header grows at 1/1.8 of the drag, so 108dp of drag gives 60dp, the
                    // threshold. Dragging back above the starting point gives a negative height,
                    // which setHeaderHeight clamps to 0.
                    setHeaderHeight((int) ((y - downY) / PULL_RATIO));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    // Only a real release can start a refresh, and only when the height is
                    // strictly above refreshHeight. A cancel always collapses the header.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP
                            && headerContent.getLayoutParams().height > refreshHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                    // The up or cancel is consumed, so the list, already cancelled, never treats
                    // it as a click.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and any footer, so the last position is the footer when it
        // is shown, or the last row otherwise. startLoadMore then checks that loading is enabled
        // and not already running.
        if (scrollState == SCROLL_STATE_IDLE && getCount() > 0
                && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /** Sends the list a cancel so that a gesture taken over here is neither a scroll nor a click. */
    protected void cancelSuper(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private boolean atTop() {
        // Position 0 is the pull header. The list counts as at its top when that header is the
        // first visible item and its top edge is not scrolled above the padding. An empty list
        // also counts as at the top.
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
    }

    private void startRefresh() {
        refreshing = true;
        // The header is held open at the threshold height with the loading hint until stopRefresh.
        // The listener is called after the header is set, so a stopRefresh made inside onRefresh
        // collapses it again.
        setHeaderHeight(refreshHeight);
        headerHint.setText(HINT_LOADING);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Blocks a second onLoadMore, whether from a tap or a scroll, until stopLoadMore is
        // called.
        if (!loadEnabled || loading) {
            return;
        }
        loading = true;
        footerView.setText(FOOTER_LOADING);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
        // Negative heights from upward drags clamp to 0. Setting the params again is what makes
        // the new height take effect in layout.
        lp.height = Math.max(0, height);
        headerContent.setLayoutParams(lp);
        // While refreshing, the loading hint stays. Otherwise the hint shows "ready" above the
        // threshold and "normal" at or below it.
        if (!refreshing) {
            headerHint.setText(lp.height > refreshHeight ? HINT_READY : HINT_NORMAL);
        }
    }
}
