/*
 * A callback handed to ImageLoader for one view and one path. The path placed in the view's tag
 * before loading is the token that is matched on delivery.
 */
package com.mivorio.dev445830.app465981;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Shows a loaded image in its view, if the view's tag still holds the path it was loaded for:
 * a recycled view waits for another image by then.
 */
public class ImageLoadTask implements ImageLoader.Callback {
    private final ImageView imageView;
    private final String path;

    public ImageLoadTask(ImageView imageView, String path) {
        this.imageView = imageView;
        this.path = path;
    }

    @Override
    public void onImageLoaded(BitmapDrawable bitmapDrawable) {
        if (path.equals(imageView.getTag())) {
            imageView.setImageDrawable(bitmapDrawable);
            // Clearing the tag marks the view done, so a second delivery for the same path no
            // longer matches.
            imageView.setTag(null);
        }
    }
}
