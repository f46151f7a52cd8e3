/*
 * Reads the system display metrics, which need no app Context; Math.max turns any negative width
 * into 0.
 */
package com.mivorio.dev445830.app465981;

import android.content.res.Resources;

/**
 * Facts about the device's display that need no Context.
 */
public final class DisplayInfo {
    private DisplayInfo() {
    }

    /**
     * The screen width in pixels, or 0 when it is not known.
     */
    public static int getScreenWidth() {
        return Math.max(Resources.getSystem().getDisplayMetrics().widthPixels, 0);
    }
}
