/*
 * Decides which wallpaper route is open: the chooser route by API level, and the system wallpaper
 * picker only when some app resolves ACTION_SET_WALLPAPER. Callers should check that before
 * calling launchFallback.
 */
package com.mivorio.dev445830.app465981;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * The way to a wallpaper when no app takes the "set as" chooser: the device's wallpaper picker.
 */
public final class FallbackHelper {
    private FallbackHelper() {
    }

    /**
     * Whether the export and ATTACH_DATA chooser route is supported (API 9 and later).
     */
    public static boolean useSetAsChooser() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean isFallbackAvailable() {
        // Resolves through the application's PackageManager, so MivorioApplication must have been
        // created.
        return new Intent(Intent.ACTION_SET_WALLPAPER)
                .resolveActivity(MivorioApplication.getInstance().getPackageManager()) != null;
    }

    public static void launchFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
