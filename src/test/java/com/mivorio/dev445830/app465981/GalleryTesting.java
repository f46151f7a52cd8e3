/*
 * Helpers shared by the gallery screen tests, which run under Robolectric. MediaStoreProvider
 * takes the place of the media store's content provider, so a test can read back which file paths
 * the screen inserted and which row ids it got. The storage helpers act as the system's permission
 * screen: they take the request Robolectric recorded as a started activity and send a result back
 * to the screen, so each call uses up that started intent. The assert helpers check the intents
 * and broadcasts the screen produced, reading them from the shadows of the activity and the
 * application.
 */
package com.mivorio.dev445830.app465981;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** What the gallery tests share: the device's media store, menus and the intents to expect. */
final class GalleryTesting {
    /**
     * Prefix of the app's file provider URIs. assertShared expects a shared photo's stream to be
     * this prefix followed by its asset path.
     */
    static final String PROVIDER = "content://com.mivorio.dev445830.app465981.provider.FileAssetProvider/";

    private GalleryTesting() {
    }

    /**
     * Position is zero-based and file names are one-based; the first seven characters (the length
     * of "Gallery") are dropped for the folder suffix. For example, ("Gallery58818", 1) gives
     * "Gallery58818/gallery_465981_445830_58818/photo2.jpg". A name shorter than seven characters
     * makes substring throw.
     */
    static String assetPath(String gallery, int position) {
        return gallery + "/gallery_465981_445830_" + gallery.substring("Gallery".length())
                + "/photo" + (position + 1) + ".jpg";
    }

    /** The device's media store: keeps the rows inserted and finds them by their _data. */
    public static final class MediaStoreProvider extends ContentProvider {
        /**
         * Inserted _data values in insert order. A row's id is its index plus one, so the first
         * insert is row 1.
         */
        final List<String> paths = new ArrayList<String>();

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Only the first selection argument is read, as the _data to find, so a query without
         * selection args fails here. The cursor has just an _ID column, with one row when the path
         * was inserted and none otherwise. For a duplicate path, indexOf gives the first row's id.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID});
            if (paths.contains(args[0])) {
                cursor.addRow(new Object[]{paths.indexOf(args[0]) + 1});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
            // The id is the new list size, so it matches the index plus one that query reports for
            // the same path.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes and updates change nothing here and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static MediaStoreProvider installMediaStore() {
        // Registered under MediaStore.AUTHORITY, so the screen's resolver calls on media store
        // URIs reach this instance. It is returned so the test can inspect paths.
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    static void grantStorage() {
        // Granted on the application's shadow, so later permission checks by the screen see
        // storage as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Answers the storage request that the screen made, as the system's permission screen would
     * (that screen itself is the started activity taken here).
     */
    private static void answerStorageRequest(Activity activity, boolean grant) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // The screen must have asked for storage as the first permission of its latest request.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Robolectric records a permission request as a started activity with this action. Taking
        // it here removes it from the queue, so the next getNextStartedActivity sees only what the
        // screen starts afterwards.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());
        // The grant comes before the result is delivered, so a permission check the screen makes
        // while handling the result already sees it.
        if (grant) {
            grantStorage();
        }
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Delivered under the requestPermissions key with the request's code, which routes it to
        // the activity's onRequestPermissionsResult.
        shadow.internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, answer);
    }

    /**
     * The storage permission flow before "set as": denied, nothing more happens; asked again after
     * a denial, the reason first, then the request; granted, the "set as" chooser.
     */
    static void assertAsksForStorageThenSetsAs(Activity activity, Runnable setAs, MediaStoreProvider mediaStore) {
        // First attempt: storage is not granted and no rationale is due, so the screen asks at
        // once.
        setAs.run();
        answerStorageRequest(activity, false);
        // After the denial the screen starts nothing, and the permission screen was already taken
        // off the queue.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With a rationale due, the second attempt shows a dialog first. Its positive button
        // (button1) is clicked to continue.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        setAs.run();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // Idling the looper runs the work the click posted, so the permission request exists
        // before it is answered.
        ShadowLooper.idleMainLooper();
        answerStorageRequest(activity, true);
        assertSetAsChooser(activity, shadowOf(activity).getNextStartedActivity(), mediaStore);
    }

    /**
     * Gives the screen, before it is created, resources whose photo_files entry at this position is
     * empty. Resources hand out their own String objects, never the "" literal.
     */
    static void emptyPhotoEntry(ActivityController<? extends Activity> screen, String gallery, final int position) {
        // This must run before the controller's setup, while the activity has not read its
        // resources yet. The replacement is stored in the ContextThemeWrapper's mResources field,
        // which getResources hands back from then on.
        Resources real = screen.get().getResources();
        // If the array is not found, the id is 0 and no entry is ever emptied. A position outside
        // the array makes the override throw.
        final int photoFiles = real.getIdentifier(gallery + "_photo_files", "array", screen.get().getPackageName());
        ReflectionHelpers.setField(ContextThemeWrapper.class, screen.get(), "mResources",
                new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                    @Override
                    public String[] getStringArray(int id) {
                        String[] entries = super.getStringArray(id);
                        if (id == photoFiles) {
                            entries[position] = new String();
                        }
                        return entries;
                    }
                });
    }

    /** Builds the view's long-press menu, as a long press does, and picks the item titled so. */
    static MenuItem contextItem(View view, int titleId) {
        // A ContextMenuBuilder is filled through createContextMenu, which calls the view's own
        // menu hooks as a real long press would.
        ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        view.createContextMenu(menu);
        String title = view.getContext().getString(titleId);
        for (int i = 0; i < menu.size(); i++) {
            // Titles are compared with contentEquals because getTitle returns a CharSequence that
            // need not be a String. The first match wins, and no match fails the test.
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Runs the main looper until the image view shows a picture (the loader works on its thread). */
    static void awaitImage(ImageView view) throws InterruptedException {
        // This waits at most about five seconds (500 passes of 10 ms). Each pass runs the results
        // the loader thread has posted to the main looper.
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull("no image shown", view.getDrawable());
    }

    /** The chooser started to share the photo: an image/jpeg ACTION_SEND with the provider's uri. */
    static void assertShared(Intent chooser, String assetPath) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // For a photo at (gallery, position), the expected stream is PROVIDER plus
        // assetPath(gallery, position).
        assertEquals(Uri.parse(PROVIDER + assetPath), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * The "set as" chooser: ATTACH_DATA of the media store row of the photo's copy, named
     * wallpaper*.jpg in Pictures/Promises Daily 365, and the media scan asked for that copy.
     */
    static void assertSetAsChooser(Activity activity, Intent chooser, MediaStoreProvider mediaStore) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // Exactly one copy was inserted. Because insert numbers rows from 1, the chooser's data
        // must be row 1 of the external images table.
        assertEquals(1, mediaStore.paths.size());
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), attach.getData());
        File copy = new File(mediaStore.paths.get(0));
        assertTrue(copy.getPath(), copy.getParentFile().getPath().endsWith("Pictures/Promises Daily 365"));
        // The name is "wallpaper" with any number of digits after it, so both wallpaper.jpg and
        // wallpaper3.jpg pass. A length above zero shows the photo's bytes were written.
        assertTrue(copy.getName().matches("wallpaper\\d*\\.jpg"));
        assertTrue(copy.length() > 0);
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the latest broadcast is checked. It must be the media scan request for the copied
        // file's path.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(copy.getPath(), scan.getData().getPath());
    }

    /** No app takes the "set as" chooser; the device's wallpaper picker, when it has one, does. */
    static void withoutSetAsApps(boolean withWallpaperPicker) {
        // With this on, starting an intent that no activity resolves throws
        // ActivityNotFoundException. That is how "no app takes the chooser" is played.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        if (withWallpaperPicker) {
            android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
            info.activityInfo = new android.content.pm.ActivityInfo();
            info.activityInfo.packageName = "com.example.picker";
            info.activityInfo.name = "Picker";
            // Only ACTION_SET_WALLPAPER gets a resolving activity, so the screen can fall back to
            // the picker while the chooser still finds nothing.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), info);
        }
    }

    /** The wallpaper was set straight from the asset; the system's broadcast then gives the toast. */
    static void assertWallpaperSetDirectly(Activity activity) {
        android.app.WallpaperManager manager = android.app.WallpaperManager.getInstance(activity);
        // The bitmap must be on the shadow WallpaperManager's system wallpaper, which shows it was
        // set through the manager.
        assertNotNull(shadowOf(manager).getBitmap(android.app.WallpaperManager.FLAG_SYSTEM));
        // The broadcast the system would send is sent by hand. Idling then lets the screen's
        // receiver run and show its toast.
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.wallpaper_set_successfully),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
