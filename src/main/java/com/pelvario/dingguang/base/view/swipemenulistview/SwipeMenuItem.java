/*
 * A plain holder for one button's settings, read by MenuRow.createButton when a row is built;
 * nothing here draws. The defaults are no background, width 0, no title or icon, and a 15sp white
 * title. A title that is empty gets no TextView.
 */
package com.pelvario.dingguang.base.view.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One swipe menu button: background, width in pixels, and a title and/or an icon.
 */
public class SwipeMenuItem {

    private Context mContext;
    private Drawable background;
    /**
     * Width in pixels. It sets both the button's width and its share of menuWidth, so a width of 0
     * gives an invisible button, and a row whose items are all width 0 cannot swipe.
     */
    private int width;
    private String title;
    private int titleSize = 15;
    private int titleColor = Color.WHITE;
    private Drawable icon;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleSize() {
        return titleSize;
    }

    /** In sp. */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public Drawable getIcon() {
        return icon;
    }

    @SuppressWarnings("deprecation")
    public void setIcon(int resId) {
        // The drawable is loaded from the item's Context immediately. An unknown id throws
        // Resources.NotFoundException here, not when the row is built.
        this.icon = mContext.getResources().getDrawable(resId);
    }
}
