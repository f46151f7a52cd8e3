/*
 * Shows a grid of bundled asset photos and lets the user open one, set one as wallpaper or share
 * one. onCreate sizes square thumbnails from the display and hands that size to PhotoAdapter,
 * whose view holders report taps to openPhotoDetail and build the long-press menu that
 * onContextItemSelected handles. Setting a wallpaper first needs external storage write
 * permission. It then copies the asset into a public Pictures subfolder, finds or adds its
 * MediaStore row and offers an ATTACH_DATA chooser, or streams the asset to WallpaperManager
 * directly. A receiver registered in onCreate and unregistered in onDestroy shows a success toast
 * only while wallpaperSetPending is set.
 */
package com.mivorio.dev445830.app465981;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery172951 extends MivorioActivity implements ItemClickListener {
    /**
     * Computed once when the class loads. It gates the wallpaper menu entry, the permission flow
     * and setPhotoAs, and the static view holder reads it too.
     */
    private static boolean canSetWallpaper = !DeviceCapabilities.isWallpaperDisabled();
    PhotoAdapter adapter;
    /**
     * No shown code reassigns it, so the share entry is always offered and the share branch always
     * runs.
     */
    private static boolean canShare = true;
    private int pendingPosition = -1;
    /**
     * The direct-stream paths set this just before WallpaperManager.setStream and clear it on
     * IOException. WallpaperReceiver clears it after showing the toast, so only a change this
     * activity started gets the success message.
     */
    private boolean wallpaperSetPending = false;
    /**
     * A single final instance, so the object unregistered in onDestroy is the same one registered
     * in onCreate.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();

    /**
     * Holds the photo index from the context menu across the asynchronous permission request, so
     * onRequestPermissionsResult can resume with the same photo.
     */
    private int selectedPosition;
    /**
     * Set to 2 before asking for permission. It is also read inside the rationale dialog's
     * listener, and onRequestPermissionsResult matches on the literal 2.
     */
    int requestCode;

    /**
     * -1 means not yet loaded; onCreate fills it from AppConfig.
     */
    int sourceId = -1;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Both stay 0 until onCreate measures the display and only change when a RecyclerView is
     * found.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;

    /** The selected layout type, 0 = linear, 1 = grid */
    private int layoutType = 1;

    /** Set the photo in the assets folder as the wallpaper */
    private void setPhotoAs(final int position) {
        // Both routes below end in either the ATTACH_DATA chooser or a direct
        // WallpaperManager.setStream of the asset; which route runs depends on the API level and
        // FallbackHelper.
        if (!canSetWallpaper) return;

        // On Gingerbread and later, or when FallbackHelper asks for the chooser, the asset is
        // copied to shared storage so another app can read it through a MediaStore URI. Older
        // releases stream it straight to the wallpaper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || FallbackHelper.useSetAsChooser()) {
            if (canSetWallpaper) {
                String asset_path = getPhotoPath(position);
                // An empty entry in the photo list means there is no asset for this position, so
                // nothing happens.
                if (!asset_path.isEmpty()) {
                    // canSetWallpaper is true at this point, so the copy is named with the
                    // "wallpaper" prefix plus a unique counter.
                    Uri uri = copyAssetToPictures(position, canSetWallpaper);
                    // The returned URI has the file scheme, so getPath gives the plain filesystem
                    // path that the MediaStore DATA column stores.
                    File file = new File(uri.getPath());
                    String path = file.getAbsolutePath();

                    //
                    // Get info on the image from the media store
                    //
                    String[] projection = new String[] { MediaStore.Images.ImageColumns._ID };

                    // Looks up an existing MediaStore image row whose DATA column equals the
                    // copied file's path, fetching only its _ID.
                    Cursor cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            projection,
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[] { path },
                            null);

                    Uri mediaUri = null;
                    // A matching row is turned into a content URI by appending its id; for
                    // example, id 42 gives the external images URI followed by /42.
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));

                    } else if (file.exists()) {
                        // When no row exists yet, a row carrying only the file path is inserted,
                        // and the URI that insert returns is used instead.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, path);
                        mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    // The cursor is closed on both branches before the intent is built.
                    if (cursor != null) cursor.close();

                    if (mediaUri != null) {
                        // ACTION_ATTACH_DATA with an image MIME type asks other apps to use the
                        // picture, for example as wallpaper or a contact photo. The grant flags
                        // let the chosen app open the content URI.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(mediaUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // NEW_TASK lets the chooser start in its own task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        // Two events are sent: one labelled with the asset path and one without a
                        // label.
                        Analytics.trackEvent("Photo", "Set picture as", asset_path);
                        Analytics.trackEvent("Photo", "Set picture as");

                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException ex) {
                            // Reached only when nothing can handle the chooser. FallbackHelper
                            // gets the first chance, and otherwise the asset is set as wallpaper
                            // directly.
                            if (FallbackHelper.isFallbackAvailable()) {
                                FallbackHelper.launchFallback(this);

                            } else {
                                // No chooser target, so set the asset stream as the wallpaper directly.
                                try {
                                    if (!asset_path.isEmpty()) {
                                        try {
                                            // The flag is raised before setStream so that the
                                            // wallpaper-changed broadcast this call causes finds
                                            // it set when the receiver runs.
                                            wallpaperSetPending = true;
                                            InputStream is = getResources().getAssets().open(asset_path);
                                            WallpaperManager wpMgr = WallpaperManager.getInstance(this);
                                            try {
                                                wpMgr.setStream(is);
                                            } finally {
                                                // The finally block closes the asset stream whether
                                                // setStream succeeds or throws.
                                                is.close();
                                            }
                                            getActivityTitleForAnalytics();
                                            Analytics.trackEvent("Photo", "Set as wallpaper", asset_path);
                                            Analytics.trackEvent("Photo", "Set as wallpaper");
                                        } catch (IOException e) {
                                            // Cleared on failure so that a later wallpaper change
                                            // made elsewhere does not show a success toast.
                                            wallpaperSetPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                    }
                                } catch (NullPointerException e) {
                                    // ignored
                                }
                            }
                        }
                    }
                }
            }

        } else {
            // Pre-Gingerbread route: no copy and no MediaStore lookup; the asset stream goes
            // straight to WallpaperManager with the same pending-flag handling.
            String asset_path = getPhotoPath(position);
            if (!asset_path.isEmpty()) {
                try {
                    wallpaperSetPending = true;
                    InputStream is = getResources().getAssets().open(asset_path);
                    WallpaperManager wpMgr = WallpaperManager.getInstance(this);
                    try {
                        wpMgr.setStream(is);
                    } finally {
                        is.close();
                    }
                    getActivityTitleForAnalytics();
                    Analytics.trackEvent("Photo", "Set as wallpaper", asset_path);
                    Analytics.trackEvent("Photo", "Set as wallpaper");
                } catch (IOException e) {
                    wallpaperSetPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Copies an asset to a subfolder of the Pictures folder.
     *
     * @param position The index of the photo to copy.
     * @param isWallpaper When true, the copy is named "wallpaper".
     * @return Uri of the target file, or null if the photo has no asset path.
     */
    private Uri copyAssetToPictures(int position, boolean isWallpaper) {
        // The same resource array as setPhotoAs, so a position selects the same entry in both
        // methods.
        String asset_path = getPhotoPath(position);
        File outputFile = null;

        if (!asset_path.isEmpty()) {
            Uri uri = Uri.parse(asset_path);
            if (uri != null) {
                // The last path segment is the bare file name, for example "sunset.jpg" from the
                // prefixed asset path, and the extension is everything from its last dot, here
                // ".jpg".
                String segment = uri.getLastPathSegment();
                String extension = segment.substring(segment.lastIndexOf("."));
                String filePrefix;

                // The wallpaper copy keeps only the extension, giving "wallpaper.jpg". Otherwise
                // the whole segment is the prefix, so "sunset.jpg" becomes "sunset.jpg.jpg" once
                // uniqueFileUri adds the extension.
                if (isWallpaper) {
                    if (segment != null && !"".equals(segment)) {
                        filePrefix = "wallpaper";
                        extension = segment.substring(segment.lastIndexOf("."));
                    } else {
                        filePrefix = "wallpaper";
                        extension = ".jpg";
                    }

                } else {
                    if (segment != null && !"".equals(segment)) {
                        filePrefix = segment;
                        extension = segment.substring(segment.lastIndexOf("."));
                    } else {
                        filePrefix = "image";
                        extension = ".jpg";
                    }
                }

                File picturesDir;

                // Both branches point at the same named subfolder under the shared Pictures
                // directory. The first uses the public-directory API available from Froyo onward.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    //noinspection deprecation
                    picturesDir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Promises Daily 365");
                } else {
                    // Older Android versions do not support Environment.getExternalStoragePublicDirectory.
                    picturesDir = new File(Environment.getExternalStorageDirectory() +
                            File.separator + "Pictures" +
                            File.separator + "Promises Daily 365");
                }

                if (!picturesDir.exists()) {
                    // mkdirs also creates any missing parent directories.
                    picturesDir.mkdirs();
                }
                String destination = picturesDir.getAbsolutePath();

                if (destination != null) {
                    // Turns the folder into a file-scheme URI string for a name that does not
                    // exist yet.
                    destination = uniqueFileUri(destination, filePrefix, extension);
                }

                // Parsing the file URI and taking getPath turns it back into the filesystem path
                // for the File that receives the copy.
                Uri destinationUri = (destination != null) ? Uri.parse(destination) : null;
                outputFile = (destinationUri != null) ? new File(destinationUri.getPath()) : null;

                if (outputFile != null) {
                    try {
                        // openFd opens the asset through a file descriptor, and copyStream writes
                        // its bytes to the new file.
                        copyStream(getResources().getAssets().openFd(asset_path), outputFile);

                        // Make sure the Pictures folder is scanned in order to ensure that our file
                        // shows up in applications.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationUri));
                    } catch (IOException e) {
                        // The failure is only printed here, so the caller still gets the
                        // destination URI.
                        e.printStackTrace();
                    }
                }

                // destinationUri is returned even when the copy threw, which is why setPhotoAs
                // checks file.exists() before inserting a MediaStore row.
                return destinationUri;
            }
        }

        return null;
    }

    private static String uniqueFileUri(String path, String fileName, String fileExtension) {
        String fullName = fileName + fileExtension;
        File file = new File(path, fullName);
        int counter = 0;

        while (file.exists()) {
            counter++;
            fullName = fileName + counter + fileExtension;
            file = new File(path, fullName);
        }

        return "file://" + path + File.separator + fullName;
    }

    /** Copies an asset to a file. */
    private static void copyStream(AssetFileDescriptor assetFd, File file) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            // Copies in 8 KB chunks through buffered streams.
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));
            // read returns -1 at end of stream; each pass writes exactly the n bytes just read.
            for (int n; (n = in.read(buffer)) != -1;) {
                out.write(buffer, 0, n);
            }

        } catch (IOException e) {
            // The exception is logged and rethrown, so copyAssetToPictures sees the failure.
            e.printStackTrace();
            throw e;

        } finally {
            // Closing the output stream flushes its buffer to the file. An IOException from either
            // close is rethrown and replaces any exception raised in the try block.
            try {
                if (in != null) in.close();
                if (out != null) out.close();

            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private String getPhotoPath(final int position) {
        // Re-reads the resource array on every call. The position must be within the array's
        // bounds, or the index throws ArrayIndexOutOfBoundsException.
        String[] photoFiles = getResources().getStringArray(R.array.Gallery172951_photo_files);

        String asset_path = photoFiles[position];
        if (!asset_path.isEmpty()) {
            // Non-empty names get the gallery's asset folder prepended; empty names stay empty so
            // callers can test for a missing asset.
            asset_path = "Gallery172951/gallery_465981_445830_172951/" + asset_path;
        }

        return asset_path;
    }

    @Override
    public void openPhotoDetail(final int position) {
        Class<?> clazz = null;
        try {
            // The detail activity is looked up by name. If the class cannot be found, the tap does
            // nothing.
            clazz = Class.forName("com.mivorio.dev445830.app465981.Gallery172951_Content");
            Intent intent = new Intent(this, clazz);
            // CLEAR_TOP reuses an existing detail activity in the back stack instead of stacking
            // another one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            String key = "index_position";
            // The detail screen reads the adapter position under the "index_position" key.
            intent.putExtra(key, position);

            Navigator.startActivity(this, intent);

        } catch (ClassNotFoundException ignore) {
            // do nothing
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // onCreateContextMenu stores the photo position as the item id and the action as the group
        // id.
        int position = item.getItemId();
        switch (item.getItemId()) {
            // -1 is RecyclerView's NO_POSITION, which the holder passes on when it is no longer
            // bound; such items go to the superclass.
            case -1: break;

            default:
                // The "position" variable now contains the photo index number.
                switch (item.getGroupId()) {
                    case 1: // Set as wallpaper
                        // Group 1 is the wallpaper action.
                        if (!canSetWallpaper) break;

                        requestCode = 2;
                        selectedPosition = position;

                        // Permission is checked first because copyAssetToPictures writes to shared
                        // external storage.
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                            // When Android advises explaining the request, a dialog shows the
                            // reason. OK requests the permission and Cancel just closes the
                            // dialog.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                DialogInterface.OnClickListener listener =
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                switch (which) {
                                                    case DialogInterface.BUTTON_POSITIVE:
                                                        ActivityCompat.requestPermissions(
                                                                Gallery172951.this,
                                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                                                        break;
                                                    case DialogInterface.BUTTON_NEGATIVE:
                                                        break;
                                                }
                                            }
                                        };
                                android.support.v7.app.AlertDialog.Builder
                                        builder = new android.support.v7.app.AlertDialog.Builder(
                                        this);
                                builder.setMessage(getString(
                                                R.string.file_save_permission_request)).
                                        setPositiveButton(android.R.string.ok, listener).
                                        setNegativeButton(android.R.string.cancel, listener).create().show();
                            } else {
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        requestCode);
                            }
                            // Leaves the switch without setting a wallpaper;
                            // onRequestPermissionsResult continues the action once permission is
                            // granted.
                            break;
                        }

                        // Permission is already granted, so the wallpaper is set at once.
                        setPhotoAs(selectedPosition);
                        break;

                    case 2:
                        break;

                    case 3: // Share

                        // Group 3 shares the asset through a content URI that names the app's
                        // asset provider followed by the prefixed asset path.
                        if (canShare) {
                            Intent intent = null;
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            // The MIME type is always image/jpeg, whatever the file's extension.
                            sendIntent.setType("image/jpeg");
                            String asset_path = getPhotoPath(position);
                            if (!asset_path.isEmpty()) {
                                sendIntent.putExtra(Intent.EXTRA_STREAM,
                                        Uri.parse("content://com.mivorio.dev445830.app465981.provider.FileAssetProvider/"
                                                + asset_path));
                                intent = Intent.createChooser(sendIntent, getString(R.string.share_using));
                            }
                            // intent stays null when the photo has no asset path, and then nothing
                            // is started.
                            if (intent != null) {
                                startActivity(intent);
                            }
                            break;
                        }

                        break;

                    default:
                        // Unrecognised groups go to the superclass, which decides the return
                        // value.
                        return super.onContextItemSelected(item);
                }
                // true tells the menu system the selection was handled.
                return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Listens for wallpaper changes for the whole life of the activity; onDestroy removes it.
        this.registerReceiver(this.wallpaperReceiver, filter);

        // Only looks up the theme id while the field still holds the -1 sentinel.
        if (sourceId == -1) {
            sourceId = AppConfig.getThemeId(this);
        }

        setToolbarTitle(R.string.Gallery172951_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        if (recyclerView != null) {
            Display d = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            // Starts from a third of the shorter display side. For example, 1080x1920 gives
            // min(360, 640) = 360.
            thumbnailSize = Math.min((d.getWidth() / 3),(d.getHeight()/3));

            // Calculate the best number of columns after we get the dims
            columnCount = d.getWidth() / thumbnailSize;

            // Rounds the column count up when the width is not an exact multiple. In landscape
            // 1920x1080, 1920/360 = 5 but 5.33 > 5, so there are 6 columns; in portrait 1080/360 =
            // 3 exactly, so it stays 3.
            if (columnCount < ((double)d.getWidth() / thumbnailSize)) {
                ++columnCount;
            }

            // Shrinks the thumbnail so the columns fill the width: 1920/6 = 320 in landscape, and
            // 1080/3 = 360 in portrait.
            thumbnailSize = d.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            // layoutType is fixed at 1, so the grid layout manager is used with the column count
            // computed above.
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;

                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;

                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // The adapter sizes every thumbnail to the computed square and reports taps back to
            // this activity.
            adapter = new PhotoAdapter(this, thumbnailSize, this);

            if (layoutType == 1) {
                // Spacing is added only for the grid layout.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);
        }

        // Load ad
        LinearLayout adContent2 = (LinearLayout) findViewById(R.id.contentAdLayout);
        // Loads an ad into the content ad container once the screen is set up.
        AdLoader.loadAd(this, adContent2);
    }

    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // The broadcast arrives for any wallpaper change, but the toast appears only while
            // this activity's own request is pending.
            if (wallpaperSetPending)  {
                Toast.makeText(ctx, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the ad again after the superclass's delayed-ad hook runs.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Matches the code used in onContextItemSelected. grantResults can be empty when the
        // request is interrupted, and then nothing happens.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setPhotoAs(selectedPosition);
            }
            return;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // The same title string is used for the toolbar and for analytics.
        return getString(R.string.Gallery172951_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // Whether the parent screen is reachable depends on ThemeChecker matching the "material"
        // theme.
        return themeChecker.matchesTheme(this, "material");
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Builds the thumbnail grid from the photo_index_files array. Tap and long-press positions
     * index the photo_files array read by getPhotoPath, so actions use the entry at the same index
     * there.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private ImageLoader imageLoader = null;
        int photoArrayId = R.array.Gallery172951_photo_index_files;
        String[] photoFiles;
        Resources resources;
        private ItemClickListener clickListener;

        private int thumbnailSize;

        public PhotoAdapter(Context ctx, int size, ItemClickListener itemClickListener) {
            inflater = LayoutInflater.from(ctx);
            imageLoader = ImageLoader.create(ctx);
            resources = ctx.getResources();
            // The file list is read once here, and getItemCount returns its length.
            photoFiles = resources.getStringArray(photoArrayId);
            this.thumbnailSize = size;
            this.clickListener = itemClickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder vh, int position) {
            PhotoViewHolder holder = (PhotoViewHolder) vh;

            if (holder != null && holder.thumbnail != null) {

                String filename = photoFiles[position];
                // Thumbnails are loaded from the same asset folder that getPhotoPath prefixes.
                filename = "Gallery172951/gallery_465981_445830_172951/" + filename;
                ImageLoadTask task = new ImageLoadTask(holder.thumbnail, filename);
                // The tag records the file this view should show while loading. It is cleared when
                // loadImage returns a drawable at once.
                holder.thumbnail.setTag(filename);

                BitmapDrawable d = imageLoader.loadImage(filename, task);
                // A null drawable leaves the view to the ImageLoadTask passed to loadImage.
                if (d != null) {
                    holder.thumbnail.setImageDrawable(d);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            // The row is inflated with the parent's context; the inflater stored in the
            // constructor is not used here.
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.index_grid_entry, viewGroup, false);
            // Each holder receives the shared thumbnail size and the activity as its click
            // listener.
            PhotoViewHolder viewHolder = new PhotoViewHolder(view, this.thumbnailSize, this.clickListener);
            return viewHolder;
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements
                View.OnClickListener,
                View.OnCreateContextMenuListener {
            private ItemClickListener clickListener;
            ImageView thumbnail = null;

            public PhotoViewHolder(View view, int size, ItemClickListener itemClickListener) {
                super(view);
                this.clickListener = itemClickListener;
                view.setOnClickListener(this);

                // A long-press menu is attached only when at least one action is enabled.
                if (canSetWallpaper || canShare) {
                    view.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces each thumbnail to the square size computed in onCreate.
                    LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(size, size);
                    thumbnail.setLayoutParams(params);
                }
            }

            @Override
            public final void onClick(View v) {
                if (this.clickListener != null) {
                    // getAdapterPosition can return -1 if the holder is no longer bound; the value
                    // is passed on unchanged.
                    int position = getAdapterPosition();
                    this.clickListener.openPhotoDetail(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    // Group 0x01 matches the wallpaper case and 0x03 the share case in
                    // onContextItemSelected; the item id carries the photo position.
                    menu.add(0x01, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(0x03, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
