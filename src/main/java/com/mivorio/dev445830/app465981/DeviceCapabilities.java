/*
 * Static checks and launchers that depend on what the device and its installed apps allow:
 * wallpaper support, opening links, and choosing an intent by scheme. openMivorioUri maps an
 * in-app link to a screen class in this package and starts it through Navigator, passing any path
 * as an extra.
 */
package com.mivorio.dev445830.app465981;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

/**
 * What this device lets the app do.
 */
public final class DeviceCapabilities {
    private DeviceCapabilities() {
    }

    /**
     * True when the device has no wallpaper or does not let this app set one.
     */
    public static boolean isWallpaperDisabled() {
        // Uses the application instance rather than a caller's Context, so
        // MivorioApplication.onCreate must already have run.
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(MivorioApplication.getInstance());
        // Each check is guarded by the API level where its method appeared: isWallpaperSupported
        // on M and isSetWallpaperAllowed on N. Below M this is always false.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !wallpaperManager.isWallpaperSupported())
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !wallpaperManager.isSetWallpaperAllowed());
    }

    /**
     * Opens the url in the app that views it; with no such app, a toast says so.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a Context that is not an Activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The intent that hands the uri to the app for its scheme: a message for sms and smsto,
     * a view for any other.
     */
    public static Intent createIntent(Uri uri, String scheme) {
        if ("sms".equals(scheme) || "smsto".equals(scheme)) {
            return new Intent(Intent.ACTION_SENDTO, uri);
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * Starts the screen of this app that a mivorio: link names, as in
     * "mivorio://Website407473/page2.html": the host is the screen's class, and a path is the
     * page the web screen opens. Returns false when the app has no such screen.
     */
    public static boolean openMivorioUri(Activity activity, Uri uri) {
        Intent intent = new Intent();
        intent.setClassName(activity, activity.getPackageName() + "." + uri.getHost());
        // Resolving against the manifest first makes an unknown host return false instead of
        // failing in startActivity.
        if (intent.resolveActivityInfo(activity.getPackageManager(), 0) == null) {
            return false;
        }
        // A path of just "/" has length 1 and is skipped, so no page extra is sent for it.
        if (uri.getPath() != null && uri.getPath().length() > 1) {
            intent.putExtra("com.mivorio.dev445830.app465981.NAVIGATION_PAGE", uri.getPath());
        }
        Navigator.startActivity(activity, intent);
        return true;
    }
}
