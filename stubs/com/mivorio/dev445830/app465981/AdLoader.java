// Stand-in: no ad network can be had here, so an ad slot stays empty.
package com.mivorio.dev445830.app465981;

import android.app.Activity;
import android.widget.LinearLayout;

import com.mivorio.dev445830.app465981.ads.AdPlacement;

public final class AdLoader {
    private AdLoader() {
    }

    public static void loadAd(Activity activity, LinearLayout adLayout) {
        loadAd(activity, adLayout, AdPlacement.CONTENT);
    }

    public static void loadAd(Activity activity, LinearLayout adLayout, AdPlacement placement) {
        if (adLayout != null) {
            adLayout.removeAllViews();
        }
    }
}
