/*
 * Decodes a whole stream in memory and picks a power-of-two sample size so the bitmap fits the
 * requested bounds. The static fields hold a limit, and hasMaxSize reports it set only when both
 * are positive. decode takes its bounds as parameters and never reads those fields.
 */
package com.mivorio.dev445830.app465981;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images no larger than a limit, which 0 leaves unset. ImageLoader sets the limit once.
 */
public final class BitmapDecoder {
    static int maxWidth = 0;
    static int maxHeight = 0;

    private BitmapDecoder() {
    }

    public static boolean hasMaxSize() {
        return maxWidth > 0 && maxHeight > 0;
    }

    public static int getMaxWidth() {
        return maxWidth;
    }

    public static int getMaxHeight() {
        return maxHeight;
    }

    /**
     * Decodes the stream, halving the size until it fits within maxWidth x maxHeight (a limit of
     * 0 or less is no limit). Returns null when the data is not an image.
     */
    public static Bitmap decode(InputStream in, int maxWidth, int maxHeight) throws IOException {
        // The stream is read fully into a byte array because the same data is decoded twice: once
        // for its bounds, then for its pixels.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        byte[] data = bytes.toByteArray();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sampleSize = 1;
        // Example: a 3000x2000 image with a 1000x1000 limit doubles from 1 to 2, because 3000 >
        // 1000. It doubles again to 4, because 1500 > 1000. It stops at 4, because 750 and 500
        // both fit. A bound of 0 never causes doubling.
        while ((maxWidth > 0 && options.outWidth / sampleSize > maxWidth)
                || (maxHeight > 0 && options.outHeight / sampleSize > maxHeight)) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
