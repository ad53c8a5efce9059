/*
 * A Gallery subclass that adds nothing except the two constructors, so it can be built from code
 * or inflated from a layout.
 */
package com.pelvario.dingguang.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The prop gallery of the release screens: a plain Gallery.
 */
@SuppressWarnings("deprecation")
public class GalleryView extends Gallery {

    public GalleryView(Context context) {
        super(context);
    }

    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
