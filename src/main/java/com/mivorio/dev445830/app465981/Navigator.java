/*
 * The single place through which the app's screens start one another; it passes the intent
 * unchanged to the given activity.
 */
package com.mivorio.dev445830.app465981;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's screens.
 */
public final class Navigator {
    private Navigator() {
    }

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
