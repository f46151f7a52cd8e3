/*
 * Shows the gallery's bundled asset photos as a grid of thumbnails, and a long-press menu can set
 * a photo as the wallpaper or share it. onCreate sizes the thumbnails from the display and
 * installs PhotoAdapter. Its ThumbnailHolder sends taps to openPhotoDetail and builds a context
 * menu: group 1 is wallpaper, group 3 is share, and the item id is the adapter position. The
 * wallpaper action first checks write-storage permission, holding the position in pendingItemId
 * across the request. setPhotoAs then copies the asset to public Pictures and offers a set-as
 * chooser, or writes through WallpaperManager, where wallpaperSetPending links the write to
 * WallpaperReceiver's success toast.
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
import android.support.v7.app.AlertDialog;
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

/**
 * Photo index activity; it implements ItemClickListener so each thumbnail holder can call back
 * into openPhotoDetail with its position.
 */
public class Gallery59438 extends MivorioActivity implements ItemClickListener {
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    PhotoAdapter photoAdapter;
    /**
     * Request code read by the rationale dialog's OK button; the wallpaper menu path sets it to 2,
     * the code onRequestPermissionsResult checks for.
     */
    int pendingRequestCode;
    int themeId = -1;
    /**
     * Adapter position picked from the context menu, kept so setPhotoAs can still use it after an
     * asynchronous permission request returns.
     */
    private int pendingItemId;
    private int selectedIndex = -1;

    /**
     * Set true just before a direct WallpaperManager write, and cleared either on IOException or
     * by WallpaperReceiver once it has shown the success toast.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only listens while this activity
     * exists.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperReceiver();
    /**
     * Side length in pixels of each square thumbnail, worked out in onCreate and handed to
     * PhotoAdapter.
     */
    private int thumbnailSize = 0;
    private int spanCount = 0;
    /**
     * 1 selects a GridLayoutManager with spacing decoration; 0 or any other value gives a
     * single-column LinearLayoutManager.
     */
    private int layoutMode = 1;

    /**
     * Static so ThumbnailHolder can read both flags when it decides which context-menu entries to
     * add; wallpaperEnabled is fixed once from DeviceCapabilities when the class loads.
     */
    private static boolean shareEnabled = true;
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();

    private Uri copyPhotoToPictures(int selectedItem, boolean wallpaper) {
        Uri fileUri = null;

        String photoPath = this.getPhotoPath(selectedItem);
        if (photoPath != "") {
            Uri sourceUri = Uri.parse(photoPath);
            if (sourceUri != null) {
                String uriText = sourceUri.getLastPathSegment();
                // The extension runs from the last dot of the asset's last path segment, so a
                // segment "sunset.jpg" gives ".jpg".
                String fileExt = uriText.substring(uriText.lastIndexOf("."));
                String fileBase = "image";
                // Wallpaper copies share the base name "wallpaper", so repeated uses become
                // wallpaper.jpg, wallpaper1.jpg and so on through uniqueFileUri.
                if (wallpaper) {
                    if (uriText != null && !"".equals(uriText)) {
                        fileExt = uriText.substring(uriText.lastIndexOf("."));
                    } else {
                        fileExt = ".jpg";
                    }
                    fileBase = "wallpaper";
                } else {
                    if (uriText != null && !"".equals(uriText)) {
                        fileBase = uriText;
                    } else {
                        fileExt = ".jpg";
                    }
                }

                File promisesDir;
                // API 8 and later ask the platform for the public Pictures directory; older builds
                // build the same location by hand from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    promisesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Promises Daily 365");
                } else {
                    promisesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Promises Daily 365");
                }

                // Creates the folder on first use, so the existence checks in uniqueFileUri and
                // the FileOutputStream in copyStream have a parent directory.
                if (!promisesDir.exists()) {
                    promisesDir.mkdirs();
                }

                String targetUriText = promisesDir.getAbsolutePath();
                if (targetUriText != null) {
                    targetUriText = uniqueFileUri(targetUriText, fileBase, fileExt);
                }

                File targetFile = null;
                if (targetUriText != null) {
                    fileUri = Uri.parse(targetUriText);
                    if (fileUri != null) {
                        targetFile = new File(fileUri.getPath());
                    }
                }

                if (targetFile != null) {
                    try {
                        // The asset is read through a file descriptor; copyStream closes both
                        // streams itself.
                        copyStream(getResources().getAssets().openFd(photoPath), targetFile);
                        // The scan broadcast lets MediaStore index the new file, and setPhotoAs
                        // then looks the file up there by path.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                        sendBroadcast(intent);
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
            }
        }
        return fileUri;
    }

    // Appends 1, 2, ... to the file name until no existing file has that name.
    private static String uniqueFileUri(String dirPath, String fileName, String ext) {
        String detailedFileName = fileName + ext;
        File detailedFile = new File(dirPath, detailedFileName);
        for (int variance = 1; detailedFile.exists(); ++variance) {
            detailedFileName = fileName + variance + ext;
            detailedFile = new File(dirPath, detailedFileName);
        }

        return "file://" + dirPath + File.separator + detailedFileName;
    }

    /**
     * Copies the asset into targetFile in 8 KB chunks through buffered streams. An IOException is
     * logged and rethrown, so it reaches copyPhotoToPictures' catch; the streams are closed in
     * finally whether or not the copy succeeded.
     */
    private static void copyStream(AssetFileDescriptor assetFile, File targetFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            in = new BufferedInputStream(assetFile.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(targetFile));

            int count;
            byte[] buffer = new byte[8192];

            // read returns -1 at end of stream; only count bytes are written because the last
            // chunk is usually shorter than the buffer.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        } finally {
            // Closing the BufferedOutputStream flushes its remaining buffered bytes to the file,
            // so the copy is complete only after this close.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }

    /**
     * Maps a list position to an asset path under the gallery folder by indexing the photo_files
     * string array, and returns "" for an empty entry. The position must lie within that array.
     * PhotoAdapter draws its thumbnails from a different array, so both arrays are indexed by the
     * same position.
     */
    private String getPhotoPath(int selectedItem) {
        String[] names = getResources().getStringArray(R.array.Gallery59438_photo_files);
        StringBuilder builder = new StringBuilder();
        if (!names[selectedItem].isEmpty()) {
            builder.append("Gallery59438/gallery_465981_445830_59438/").append(names[selectedItem]);
            return builder.toString();
        } else {
            return "";
        }
    }

    /**
     * Sets the photo at a position as the wallpaper. On Gingerbread and later, or when
     * FallbackHelper asks for it, the photo is copied to Pictures, given a MediaStore content URI,
     * and offered to an ACTION_ATTACH_DATA chooser. On older builds it is written straight through
     * WallpaperManager. Nothing happens when wallpaper use is disabled.
     */
    private void setPhotoAs(int selectedItem) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || FallbackHelper.useSetAsChooser()) {
                if (wallpaperEnabled) {
                    String photoPath = this.getPhotoPath(selectedItem);
                    if (photoPath != "") {
                        Uri intentUri = copyPhotoToPictures(selectedItem, wallpaperEnabled);

                        File imageFile = new File(intentUri.getPath());
                        String canonicalPath = imageFile.getAbsolutePath();

                        Cursor cursor = this.getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[] { MediaStore.Images.Media._ID },
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[] { canonicalPath }, null);

                        // A matching row gives a content URI ending in its id; for example, row 42
                        // becomes .../images/media/42.
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor
                                    .getColumnIndex(MediaStore.MediaColumns._ID));
                            intentUri = Uri.withAppendedPath(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(id));
                        } else if (imageFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, canonicalPath);

                            intentUri = this.getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        } else {
                            // Neither a row nor a file exists, so no chooser is shown.
                            intentUri = null;
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (intentUri != null) {
                            final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(intentUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // The grant flags let whichever app the user picks open the MediaStore
                            // URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            final Intent chooser = Intent.createChooser(intent,
                                    getString(R.string.set_as_chooser_title));
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            this.getActivityTitleForAnalytics();
                            Analytics.trackEvent("Photo", "Set picture as", photoPath);
                            Analytics.trackEvent("Photo", "Set picture as");

                            // If no app handles ACTION_ATTACH_DATA, FallbackHelper's handler is
                            // launched when available; otherwise the asset is written straight to
                            // the wallpaper.
                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException notFound) {
                                if (FallbackHelper.isFallbackAvailable()) {
                                    FallbackHelper.launchFallback(this);
                                } else {
                                    try {
                                        if (photoPath != "") {
                                            try {
                                                // Set before setStream so that the WALLPAPER_CHANGED
                                                // broadcast which follows finds the flag set and
                                                // shows the success toast.
                                                wallpaperSetPending = true;
                                                InputStream photoStream = getResources().getAssets().open(photoPath);
                                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                                try {
                                                    wallpaperManager.setStream(photoStream);
                                                } finally {
                                                    photoStream.close();
                                                }
                                                this.getActivityTitleForAnalytics();
                                                Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
                                                Analytics.trackEvent("Photo", "Set as wallpaper");
                                            } catch (IOException ioe) {
                                                // Cleared on failure so that a later, unrelated
                                                // wallpaper change shows no success toast.
                                                wallpaperSetPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException ignored) {
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Pre-Gingerbread path: no chooser, the asset stream goes straight to
                // WallpaperManager, with the same pending-flag handling as the fallback above.
                String photoPath = this.getPhotoPath(selectedItem);
                if (photoPath != "") {
                    try {
                        wallpaperSetPending = true;
                        InputStream photoStream = getResources().getAssets().open(photoPath);
                        final WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        try {
                            wallpaperManager.setStream(photoStream);
                        } finally {
                            photoStream.close();
                        }
                        this.getActivityTitleForAnalytics();
                        Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
                        Analytics.trackEvent("Photo", "Set as wallpaper");
                    } catch (IOException ioe) {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Opens the detail activity, looked up by class name, with the tapped position as
     * "index_position". CLEAR_TOP brings an instance already in the back stack to the front rather
     * than stacking a new one. If the class cannot be found, the tap does nothing.
     */
    @Override
    public final void openPhotoDetail(final int position) {
        try {
            final String className = "com.mivorio.dev445830.app465981.Gallery59438_Content";
            final Intent intent = new Intent(this, Class.forName(className));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            Navigator.startActivity(this, intent);
        } catch (ClassNotFoundException ex) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery59438_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Parent navigation is offered only when the shared theme checker matches the "material"
     * theme.
     */
    @Override
    protected boolean isParentReachable() {
        return themeChecker.matchesTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the thumbnail context menu. The item id is the adapter position set in
     * onCreateContextMenu, and the group id picks the action: 1 is wallpaper, 3 is share. Id -1
     * and unknown groups go to the superclass; handled groups return true.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(menuItem);
        }
        switch (menuItem.getGroupId()) {
            case 1: {
                if (wallpaperEnabled) {
                    // Both values are stored before any permission prompt, so the dialog callback
                    // and onRequestPermissionsResult can reuse them later.
                    this.pendingRequestCode = 2;
                    this.pendingItemId = itemId;
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // After an earlier denial an explanation dialog comes first, and only its
                        // OK button requests the permission.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            final String message = this.getString(R.string.file_save_permission_request);
                            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(final DialogInterface dialogInterface, final int which) {
                                    // Any other button closes the dialog without asking for the
                                    // permission.
                                    if (which != DialogInterface.BUTTON_POSITIVE) {
                                        return;
                                    }
                                    ActivityCompat.requestPermissions(Gallery59438.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery59438.this.pendingRequestCode);
                                }
                            };
                            builder.setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
                            break;
                        }
                        // First request, with no explanation; the result arrives in
                        // onRequestPermissionsResult under code 2.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        break;
                    } else {
                        // The permission is already granted, so the wallpaper is set at once.
                        this.setPhotoAs(this.pendingItemId);
                        break;
                    }
                }
            }
            // When wallpaper is disabled, group 1 falls through to this break and the item still
            // counts as handled.
            case 2: {
                break;
            }
            case 3: {
                if (shareEnabled) {
                    Intent shareChooser = null;
                    if (shareEnabled) {
                        // Shares through a content URI built from the app's asset provider
                        // authority and the asset path, so nothing is copied and no storage
                        // permission is asked for.
                        final Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/jpeg");
                        final String photoPath = this.getPhotoPath(itemId);
                        if (photoPath != "") {
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev445830.app465981.provider.FileAssetProvider/" + photoPath));
                            shareChooser = Intent.createChooser(intent, this.getString(R.string.share_using));
                        } else {
                            shareChooser = null;
                        }
                    }
                    if (shareChooser != null) {
                        this.startActivity(shareChooser);
                        break;
                    }
                }
                break;
            }
            default: {
                return super.onContextItemSelected(menuItem);
            }
        }
        // Marks the menu item as consumed, so no other handler sees it.
        return true;
    }

    /**
     * Registers the wallpaper receiver, sizes the thumbnails from the display, sets up the
     * RecyclerView's layout manager, decoration and adapter, and then requests an ad.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(wallpaperChangeReceiver, intentFilter);
        // AppConfig is read only while themeId still holds its -1 default.
        if (themeId == -1) {
            themeId = AppConfig.getThemeId(this);
        }
        this.setToolbarTitle(R.string.Gallery59438_activity_title);
        this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
        if (this.recyclerView != null) {
            final Display defaultDisplay = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Fit at least three thumbnails along the shorter side, then stretch them to fill the width.
            this.thumbnailSize = Math.min(defaultDisplay.getWidth() / 3, defaultDisplay.getHeight() / 3);
            // Worked example: 1080x1920 gives min(360, 640) = 360 and 1080/360 = 3 columns, so
            // tiles stay 360. 1920x1080 gives 360, and 1920/360 = 5 is below 5.33, so it becomes 6
            // columns of 1920/6 = 320.
            this.spanCount = defaultDisplay.getWidth() / this.thumbnailSize;
            // Rounds the column count up when the width does not divide evenly, so tiles shrink to
            // fill the row rather than leave a gap.
            if (this.spanCount < (double) defaultDisplay.getWidth() / this.thumbnailSize) {
                ++this.spanCount;
            }
            this.thumbnailSize = defaultDisplay.getWidth() / this.spanCount;
            this.recyclerView.setHasFixedSize(true);
            switch (this.layoutMode) {
                case 0: {
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                }
                case 1: {
                    this.layoutManager = new GridLayoutManager(this, this.spanCount);
                    break;
                }
                default: {
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                }
            }
            this.recyclerView.setLayoutManager(layoutManager);
            this.photoAdapter = new PhotoAdapter(this, this.thumbnailSize, this);
            // Spacing is added only in grid mode, which keeps the decoration tied to the
            // GridLayoutManager choice above.
            if (this.layoutMode == 1) {
                this.recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }
            this.recyclerView.setAdapter(photoAdapter);
        }
        AdLoader.loadAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Requests the ad again into the same container that onCreate used.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
    }

    /**
     * Unregisters the receiver registered in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Code 2 comes from either permission request. Only the first result is checked because only
     * one permission is asked for; a denial leaves the wallpaper unchanged. Other codes go to the
     * superclass.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.setPhotoAs(this.pendingItemId);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Supplies the layout that holds the recycler and contentAdLayout views that onCreate looks
     * up.
     */
    @Override
    protected void setContentView() {
        this.setContentView(R.layout.photo_index_main);
    }

    /**
     * Receives every WALLPAPER_CHANGED broadcast, but toasts only when this activity's own direct
     * write set the pending flag. Clearing the flag afterwards gives one toast per write.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * Lists the thumbnails named in the photo_index_files array; the item count is that array's
     * length, and each position maps to an asset under the gallery folder.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ThumbnailHolder> {
        private final LayoutInflater inflater;
        private int thumbnailSize;
        private ItemClickListener clickListener;

        private ImageLoader imageLoader = null;
        Resources resources;
        String[] photoNames;
        int photoFileNames = R.array.Gallery59438_photo_index_files;

        public PhotoAdapter(Context context, int thumbSize, ItemClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.create(context);
            resources = context.getResources();
            photoNames = resources.getStringArray(photoFileNames);
            thumbnailSize = thumbSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoNames.length;
        }

        /**
         * Tags the ImageView with the asset path before loading. A drawable returned at once is
         * shown and the tag cleared; otherwise the view keeps its tag and is left to the
         * ImageLoadTask passed to loadImage.
         */
        @Override
        public final void onBindViewHolder(final ThumbnailHolder holder, final int position) {
            if (holder == null || holder.thumbnail == null) {
                return;
            }
            final String photoName = photoNames[position];
            final StringBuilder sb = new StringBuilder();
            sb.append("Gallery59438/gallery_465981_445830_59438/").append(photoName);
            final ImageLoadTask task = new ImageLoadTask(holder.thumbnail, sb.toString());
            holder.thumbnail.setTag(sb.toString());
            final BitmapDrawable drawable = imageLoader.loadImage(sb.toString(), task);
            if (drawable != null) {
                holder.thumbnail.setImageDrawable(drawable);
                holder.thumbnail.setTag(null);
            }
        }

        /**
         * Each holder's ImageView is sized to the thumbnail side computed in the activity's
         * onCreate.
         */
        @Override
        public final ThumbnailHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
            return new ThumbnailHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false), thumbnailSize, clickListener);
        }

        /**
         * Holds one thumbnail and sends its taps and long-presses back to the activity through the
         * click listener and the context menu.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private ItemClickListener listener;

            public ThumbnailHolder(final View view, final int size, final ItemClickListener listener) {
                super(view);
                this.listener = listener;
                view.setOnClickListener(this);
                // A context menu is attached only when at least one of the two actions is enabled,
                // so an empty menu is never shown.
                if (Gallery59438.wallpaperEnabled || Gallery59438.shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    // Square layout params make every tile thumbnailSize by thumbnailSize pixels.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public final void onClick(final View view) {
                if (this.listener != null) {
                    this.listener.openPhotoDetail(this.getAdapterPosition());
                }
            }

            /**
             * Group ids 1 and 3 are the ones onContextItemSelected switches on, and the item id
             * carries the adapter position that getPhotoPath indexes.
             */
            @Override
            public final void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
                final int adapterPosition = this.getAdapterPosition();
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery59438.wallpaperEnabled) {
                    contextMenu.add(1, adapterPosition, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery59438.shareEnabled) {
                    contextMenu.add(3, adapterPosition, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
