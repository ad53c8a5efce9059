/*
 * Image-loader listener that fades an image in over 500 ms only on the first completed load of
 * each uri. The uris already animated sit in one static synchronized list shared by every
 * instance. A later load of the same uri, in any view, therefore appears without animation until
 * the list is cleared.
 */
package com.pelvario.dingguang.base;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Fades an image in the first time its uri is shown. SectActivity clears the list on back.
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

    static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Failed loads and targets that are not ImageViews are not recorded, so they will still
        // fade in on a later successful load.
        if (loadedImage != null && view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            // The lookup scans the list, so its cost grows with the number of uris shown so far.
            if (!displayedImages.contains(imageUri)) {
                FadeInBitmapDisplayer.animate(imageView, 500);
                displayedImages.add(imageUri);
            }
        }
    }
}
