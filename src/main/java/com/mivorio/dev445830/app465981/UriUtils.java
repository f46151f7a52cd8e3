/*
 * Scheme tests compare case-insensitively, so MIVORIO: and HTTPS: links match too. A uri with no
 * scheme matches none of them.
 */
package com.mivorio.dev445830.app465981;

import android.net.Uri;

/**
 * Tells the kinds of link the web screen routes apart, and writes them for a reader.
 */
public final class UriUtils {
    private static final int MAX_DISPLAY_LENGTH = 64;

    private UriUtils() {
    }

    /**
     * A mivorio: link names a screen of this app.
     */
    public static boolean isMivorioUri(Uri uri) {
        return "mivorio".equalsIgnoreCase(uri.getScheme());
    }

    public static boolean isWebUri(Uri uri) {
        return "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
    }

    /**
     * The number of a tel: link, for example "+15551234" for "tel:+15551234".
     */
    public static String getPhoneNumber(Uri uri) {
        // The scheme-specific part comes back decoded, so an escaped number is returned in plain
        // form.
        return uri.getSchemeSpecificPart();
    }

    public static String getDisplayString(Uri uri) {
        // Decodes percent escapes so that a reader sees %20 as a space.
        return Uri.decode(uri.toString());
    }

    /**
     * Shortens a long display string to its first 64 characters and an ellipsis.
     */
    public static String formatDisplayString(String displayString) {
        if (displayString.length() <= MAX_DISPLAY_LENGTH) {
            return displayString;
        }
        // Example: a 70-character string keeps characters 0 to 63 and gains one ellipsis, 65
        // characters in all. A 64-character string is returned unchanged.
        return displayString.substring(0, MAX_DISPLAY_LENGTH) + "\u2026";
    }
}
