/*
 * Reads the theme resource id that the manifest sets on the application element, which is 0 when
 * none is set.
 */
package com.mivorio.dev445830.app465981;

import android.content.Context;

/**
 * The app's configuration, as the manifest gives it.
 */
public final class AppConfig {
    private AppConfig() {
    }

    public static int getThemeId(Context context) {
        return context.getApplicationInfo().theme;
    }
}
