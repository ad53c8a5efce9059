/*
 * Adds horizontal swipe on top of XListView's pull handling. Its dispatchTouchEvent runs first,
 * locks each gesture to one direction, and passes anything that is not a swipe on to XListView.
 * setAdapter wraps the caller's adapter in MenuAdapter, which either reuses a recycled MenuRow
 * built under the current menuVersion or builds a new one from a fresh SwipeMenu filled by the
 * SwipeMenuCreator. A row opens by scrolling its content left by menuWidth. At most one row is
 * tracked as openRow, and touching any other row closes it.
 */
package com.pelvario.dingguang.base.view.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.pelvario.dingguang.base.view.XListView;

import java.util.List;

/**
 * An XListView (pull header at position 0) whose rows slide left to show a menu of buttons made
 * by the SwipeMenuCreator. Each adapter row is wrapped in a MenuRow holding the row and, to its
 * right, the buttons. A horizontal drag moves the row; released past half the menu width it
 * stays open. A button calls onMenuItemClick with the data position (headers not counted); each
 * button's content description is its title, or its index when it has none.
 */
public class SwipeMenuListView extends XListView {

    public interface SwipeMenuListViewListener extends XListView.IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private SwipeMenuCreator menuCreator;
    /** Rows built before the last setMenuCreator are rebuilt instead of reused. */
    private int menuVersion;
    private OnMenuItemClickListener menuItemClickListener;
    private OnSwipeListener swipeListener;
    private int touchSlop;
    /**
     * The row under the current gesture's ACTION_DOWN, or null when the touch hit no MenuRow.
     */
    private MenuRow touchRow;
    /**
     * The row left open by the last swipe; only one is tracked at a time.
     */
    private MenuRow openRow;
    private float downX;
    private float downY;
    /**
     * touchRow's scroll at the down event, so dragging an already open row starts from its open
     * offset.
     */
    private int startScroll;
    /**
     * Together with vertical, set at most once per gesture. Whichever is set first locks the
     * direction until the next ACTION_DOWN.
     */
    private boolean swiping;
    private boolean vertical;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
        // Bumping the version makes MenuAdapter.getView rebuild recycled rows instead of keeping
        // menus from the old creator. Rows on screen keep their old menus until the list asks for
        // them again.
        menuVersion++;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        swipeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter passes through as null. Otherwise ListView receives the wrapper and adds
        // its header and footer around it, so the positions that reach MenuAdapter exclude those.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                swiping = false;
                vertical = false;
                touchRow = null;
                // pointToPosition counts the header, while getChildAt counts only views on screen;
                // subtracting the first visible position converts one to the other. The header and
                // footer are not MenuRows, so touching them leaves touchRow null.
                int position = pointToPosition((int) x, (int) y);
                if (position != INVALID_POSITION) {
                    View child = getChildAt(position - getFirstVisiblePosition());
                    if (child instanceof MenuRow) {
                        touchRow = (MenuRow) child;
                    }
                }
                // Any open row other than the touched one snaps shut immediately, whatever the
                // gesture turns into. Touching the open row itself keeps it open for dragging or a
                // button tap.
                if (openRow != null && openRow != touchRow) {
                    openRow.scrollTo(0, 0);
                    openRow = null;
                }
                startScroll = touchRow == null ? 0 : touchRow.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                // The direction is decided only once per gesture. A row with no menu never swipes,
                // and once vertical is set the gesture stays with XListView as a scroll or pull.
                if (!swiping && !vertical && touchRow != null && touchRow.menuWidth > 0) {
                    float dx = Math.abs(x - downX);
                    float dy = Math.abs(y - downY);
                    // Horizontal wins only past the slop and only when it outweighs the vertical
                    // movement; a diagonal of 20px across and 25px down does not swipe.
                    if (dx > touchSlop && dx > dy) {
                        swiping = true;
                        // cancelSuper belongs to XListView and sends the cancel straight to
                        // ListView. The list drops its scroll and click tracking without
                        // XListView's pull logic seeing the cancel.
                        cancelSuper(ev);
                        if (swipeListener != null) {
                            swipeListener.onSwipeStart(touchRow.position);
                        }
                    } else if (dy > touchSlop) {
                        vertical = true;
                    }
                }
                if (swiping) {
                    // Moving left increases the scroll. With menuWidth 200 and the row open
                    // (startScroll 200), dragging 150px right gives 50. The clamp keeps the scroll
                    // between closed (0) and fully open (menuWidth).
                    int scroll = (int) (startScroll - (x - downX));
                    touchRow.scrollTo(Math.max(0, Math.min(touchRow.menuWidth, scroll)), 0);
                    // Consumed, so neither XListView nor ListView sees the swipe moves.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // The row snaps by halfway: with menuWidth 200, a scroll of 101 opens it and
                    // 100 closes it. A cancel snaps the same way as a release.
                    if (touchRow.getScrollX() > touchRow.menuWidth / 2) {
                        touchRow.scrollTo(touchRow.menuWidth, 0);
                        openRow = touchRow;
                    } else {
                        touchRow.scrollTo(0, 0);
                    }
                    if (swipeListener != null) {
                        swipeListener.onSwipeEnd(touchRow.position);
                    }
                    // Consumed, so the release does not also count as a click on the row.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * One list row: the adapter's view filling the width, the menu laid out just right of it.
     */
    private class MenuRow extends ViewGroup {

        final SwipeMenu menu;
        final int version;
        final LinearLayout menuView;
        /**
         * Sum of the item widths in pixels; it is also how far the row scrolls to open.
         */
        int menuWidth;
        View content;
        /**
         * Set on every MenuAdapter.getView call, so a recycled row always reports its current
         * position.
         */
        int position;

        MenuRow(Context context, SwipeMenu menu, int version) {
            super(context);
            this.menu = menu;
            this.version = version;
            menuView = new LinearLayout(context);
            List<SwipeMenuItem> items = menu.getMenuItems();
            // Items are read only here, and the order they were added in becomes their
            // left-to-right order in the menu.
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                menuView.addView(createButton(item, i), new LinearLayout.LayoutParams(
                        item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
                menuWidth += item.getWidth();
            }
            addView(menuView);
        }

        private View createButton(SwipeMenuItem item, final int index) {
            LinearLayout button = new LinearLayout(getContext());
            button.setOrientation(LinearLayout.VERTICAL);
            button.setGravity(Gravity.CENTER);
            button.setBackground(item.getBackground());
            // Every button gets a content description: its title, or its index as text ("0", "1",
            // ...) when it has no title.
            button.setContentDescription(TextUtils.isEmpty(item.getTitle())
                    ? String.valueOf(index) : item.getTitle());
            if (item.getIcon() != null) {
                ImageView icon = new ImageView(getContext());
                icon.setImageDrawable(item.getIcon());
                button.addView(icon);
            }
            if (!TextUtils.isEmpty(item.getTitle())) {
                TextView title = new TextView(getContext());
                title.setText(item.getTitle());
                title.setTextSize(item.getTitleSize());
                title.setTextColor(item.getTitleColor());
                title.setGravity(Gravity.CENTER);
                button.addView(title);
            }
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a button closes its row first and then reports. position is read at
                    // tap time, while index was fixed when the button was made.
                    scrollTo(0, 0);
                    if (openRow == MenuRow.this) {
                        openRow = null;
                    }
                    if (menuItemClickListener != null) {
                        menuItemClickListener.onMenuItemClick(position, menu, index);
                    }
                }
            });
            return button;
        }

        void setContent(View view) {
            // Rebinding the same view does nothing, so an adapter view that is returned unchanged
            // stays in place.
            if (view == content) {
                return;
            }
            if (content != null) {
                removeView(content);
            }
            // A View cannot have two parents, and addView throws if it already has one. A view the
            // caller's adapter took from elsewhere is therefore detached first.
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
            content = view;
            // Index 0 keeps the content ahead of menuView among the children.
            addView(view, 0);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = 0;
            if (content != null) {
                ViewGroup.LayoutParams lp = content.getLayoutParams();
                // A fixed positive layout height is used exactly. wrap_content, match_parent or
                // missing params are measured unbounded, so the row takes the content's natural
                // height.
                int heightSpec = lp != null && lp.height > 0
                        ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
                height = content.getMeasuredHeight();
            }
            // The menu takes its summed width and the row's height, so buttons fill the row top to
            // bottom. With no content the height is 0.
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int w = r - l;
            int h = b - t;
            if (content != null) {
                content.layout(0, 0, w, h);
            }
            // The menu lies just past the right edge, off screen until scrollTo moves the row
            // left; a scrollX of 200 with a 200px menu shows it fully.
            menuView.layout(w, 0, w + menuWidth, h);
        }
    }

    /**
     * Hands out the caller's rows wrapped in MenuRows; everything else goes to the caller's adapter.
     */
    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row;
            // A recycled row is reused only if it is a MenuRow made under the current menuVersion.
            // Because getItemViewType is forwarded, ListView's recycler hands back only rows of
            // the same view type.
            if (convertView instanceof MenuRow && ((MenuRow) convertView).version == menuVersion) {
                row = (MenuRow) convertView;
                // The caller's adapter gets the wrapped content as its convertView, so its own
                // recycling still works. The row is scrolled shut because it may have been left
                // open at another position.
                row.setContent(adapter.getView(position, row.content, parent));
                row.scrollTo(0, 0);
            } else {
                // A fresh menu is made for each new row. With no creator the menu is empty,
                // menuWidth is 0, and the row cannot swipe.
                SwipeMenu menu = new SwipeMenu(getContext());
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new MenuRow(getContext(), menu, menuVersion);
                row.setContent(adapter.getView(position, null, parent));
            }
            row.position = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        /**
         * Every call other than getView is forwarded unchanged, so counts, ids, enabled state and
         * view types all come from the caller's adapter.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
