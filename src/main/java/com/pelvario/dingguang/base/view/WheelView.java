/*
 * A bare View with the two standard constructors; it draws nothing and holds no state of its own.
 */
package com.pelvario.dingguang.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The time wheel named by the wheel listeners; nothing uses it beyond the type.
 */
public class WheelView extends View {

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
