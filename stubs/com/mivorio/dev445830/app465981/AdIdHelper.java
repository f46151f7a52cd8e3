// Stand-in: no ad network can be had here, so no screen has an ad unit (0).
package com.mivorio.dev445830.app465981;

import android.app.Activity;

public final class AdIdHelper {
    private AdIdHelper() {
    }

    public static int getAdId(Activity activity) {
        return 0;
    }
}
