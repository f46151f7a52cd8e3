/*
 * Static helpers that build the uri a handler app receives: a normalised uri, a tel: uri for a
 * number, or an http form of a non-web link.
 */
package com.mivorio.dev445830.app465981;

import android.net.Uri;

/**
 * Makes the uri that the web screen hands to another app. The code names the kind of route the
 * caller takes; the uri keeps its own scheme and parts.
 */
public final class UriConverter {
    private UriConverter() {
    }

    public static Uri convert(Uri uri, int code) {
        return uri.normalizeScheme();
    }

    /**
     * The tel: uri of a phone number.
     */
    public static Uri convert(String phoneNumber, int code) {
        return Uri.fromParts("tel", phoneNumber, null);
    }

    /**
     * The same link on the web: a link of another scheme is taken as an http one.
     */
    public static Uri toExternalUri(Uri uri) {
        if (UriUtils.isWebUri(uri)) {
            return uri;
        }
        return uri.buildUpon().scheme("http").build();
    }
}
