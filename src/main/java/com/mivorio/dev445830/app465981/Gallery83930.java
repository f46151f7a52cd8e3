/*
 * Shows a grid of photo thumbnails read from bundled assets, opens a detail screen when one is
 * tapped, and offers a long-press menu to set a photo as wallpaper or share it. Setting a
 * wallpaper first needs external-storage write permission; the chosen action and position wait in
 * fields until onRequestPermissionsResult resumes them. applyPhoto then either copies the asset to
 * a public pictures folder, registers it with the media store and opens a "Set as" chooser, or
 * hands the asset stream straight to WallpaperManager. A receiver registered in onCreate and
 * unregistered in onDestroy shows a success toast for a wallpaper change only while
 * wallpaperPending is set. onCreate sizes square thumbnails from the display and connects the
 * RecyclerView to ThumbnailAdapter.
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

public class Gallery83930 extends MivorioActivity implements ItemClickListener {

    /**
     * Shared by every instance; isParentReachable uses it to test the active theme.
     */
    private static MivorioActivity.ThemeChecker activityHelper = new MivorioActivity.ThemeChecker();

    /**
     * -1 means not yet set; onCreate fills it from AppConfig.getThemeId only while it still holds
     * -1.
     */
    int parentIndex = -1;
    private int unusedIndex = -1;

    //Implementation of Wallpaper intent changed broadcast receiver as inner class.
    //This provides access to private values if required.
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Toasts only while wallpaperPending is true and then clears the flag, so a wallpaper change
     * made elsewhere shows no message, and one change from this screen shows one toast.
     */
    private final class WallpaperReceiver  extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    private static final boolean canShare = true;
    /**
     * Computed once when the class loads; it gates the wallpaper menu entry, the context menu
     * listener and all of applyPhoto.
     */
    private static final boolean canSetWallpaper = !DeviceCapabilities.isWallpaperDisabled();

    /**
     * Set just before a direct WallpaperManager call and cleared by the receiver or by a failed
     * attempt.
     */
    private boolean wallpaperPending = false;

    private Uri exportPhoto(int position, boolean isWallpaper) {
        String asset = getPhotoPath(position);
        File targetFile = null;
        Uri targetUri = null;

        if (asset != "") {
            Uri assetUri = Uri.parse(asset);

            if (assetUri != null) {
                String baseName = assetUri.getLastPathSegment();
                // The extension keeps its dot, so "sunset.png" gives ".png".
                String extension = baseName.substring(baseName.lastIndexOf("."));
                String filePrefix = "image";

                // For a wallpaper the stem becomes "wallpaper" and the asset's extension is kept:
                // "sunset.png" leads to wallpaper.png, or wallpaper1.png if that file already
                // exists.
                if (isWallpaper) {
                    filePrefix = "wallpaper";
                    if (baseName == null || "".equals(baseName)) {
                        baseName = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = baseName.substring(baseName.lastIndexOf("."));
                        baseName = filePrefix;
                    }
                    filePrefix = baseName;
                } else {
                    if (baseName == null || "".equals(baseName)) {
                        baseName = "image";
                        extension = ".jpg";
                    }
                    filePrefix = baseName;
                }

                File exportDir;

                // API 8 and later ask the platform for the public pictures directory; older builds
                // assemble the same location by hand under external storage. Both branches end in
                // the same subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    exportDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Promises Daily 365");
                } else {
                    exportDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Promises Daily 365");
                }

                if (!exportDir.exists()) {
                    // mkdirs also creates any missing parent directories.
                    exportDir.mkdirs();
                }

                String targetUrl = exportDir.getAbsolutePath();

                if (targetUrl != null) {
                    targetUrl = uniqueFileUrl(targetUrl, filePrefix, extension);
                }

                if (targetUrl != null) {
                    targetUri = Uri.parse(targetUrl);

                    if (targetUri != null) {
                        targetFile = new File(targetUri.getPath());
                    }
                }

                if (targetFile != null) {
                    try {
                        // AssetManager.openFd only works for assets stored uncompressed in the
                        // package; a compressed asset throws an IOException, which is caught here
                        // and leaves no copy.
                        copyAsset(getResources().getAssets().openFd(asset), targetFile);
                        // The scan broadcast lets the media store and gallery apps see the new
                        // file.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return targetUri;
    }

    private static String uniqueFileUrl(String targetFolder, String baseName, String extension) {
        String uniqueUrl = baseName + extension;
        File targetFile = new File(targetFolder, uniqueUrl);

        int tryNo = 0;
        while (targetFile.exists()) {
            tryNo++;
            uniqueUrl = baseName + tryNo + extension;
            targetFile = new File(targetFolder, uniqueUrl);
        }

        return "file://" + targetFolder + File.separator + uniqueUrl;
    }

    /**
     * Streams the asset into dest in 8 KB chunks. Both streams are closed in finally, and any
     * IOException is printed and rethrown to the caller.
     */
    private static void copyAsset(AssetFileDescriptor src, File dest) throws IOException {
        InputStream srcStream = null;
        OutputStream destStream = null;

        try {
            byte[] buffer = new byte[8192];
            int bytesRead = 0;

            srcStream = new BufferedInputStream(src.createInputStream());
            destStream = new BufferedOutputStream(new FileOutputStream(dest));

            // read returns -1 at the end of the stream; writing only bytesRead bytes keeps
            // leftover bytes from the previous chunk out of the file.
            while ((bytesRead = srcStream.read(buffer)) != -1) {
                destStream.write(buffer, 0, bytesRead);
            }
        } catch (final IOException e) {
            e.printStackTrace();
            throw e;

        } finally {
            try {
                if (srcStream != null) srcStream.close();
                // Closing the buffered output stream flushes its last partial buffer; without this
                // the end of the file would be lost.
                if (destStream != null) destStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * position indexes the photo_files array, and a position outside it throws
     * ArrayIndexOutOfBoundsException. An empty entry gives "", which callers treat as "no photo".
     * Otherwise the entry gets the gallery's asset folder as a prefix.
     */
    private String getPhotoPath(int position) {
        String[] photoPaths = getResources().getStringArray(R.array.Gallery83930_photo_files);
        String photoPath = "";
        if (!photoPaths[position].isEmpty()) {
            photoPath = "Gallery83930/gallery_465981_445830_83930/" + photoPaths[position];
        }
        return photoPath;
    }

    /**
     * On Gingerbread and later, or when FallbackHelper.useSetAsChooser allows it, exports the
     * photo, resolves a media-store content Uri for it and offers a "Set as" chooser. On older
     * builds it sets the wallpaper directly from the asset stream.
     */
    private void applyPhoto(int position) {
        if (canSetWallpaper) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || FallbackHelper.useSetAsChooser()) {
                if (canSetWallpaper) {
                    String wallpaperPath = getPhotoPath(position);
                    if (wallpaperPath != "") {
                        Uri exportUri = exportPhoto(position, canSetWallpaper);
                        // The empty-path check above means exportPhoto reaches its copying branch
                        // here.
                        File photoFile = new File(exportUri.getPath());

                        String filePath = photoFile.getAbsolutePath();

                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{filePath}, null);

                        Uri photoProviderUri = null;

                        // A row found by the query, for example with _ID 42, gives
                        // EXTERNAL_CONTENT_URI with "42" appended. If there is no row and the file
                        // exists, a new row is inserted for it instead.
                        if (cursor != null && cursor.moveToFirst()) {
                            // The file is already known to the media store
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            photoProviderUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));

                        } else if (photoFile.exists()) {
                            // Add the file to the media store
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            photoProviderUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        // The cursor is closed whichever branch ran, including when the query
                        // matched nothing.
                        if (cursor != null) cursor.close();

                        if (photoProviderUri != null) {
                            // ACTION_ATTACH_DATA is the platform "Set as" action. The type, the
                            // mimeType extra and the grant flags let the chosen app read the
                            // content Uri.
                            Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            setAsIntent.setDataAndType(photoProviderUri, "image/*");
                            setAsIntent.putExtra("mimeType", "image/*");
                            setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            //Display chooser
                            Intent chooserIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
                            // The chooser is started as a new task.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            //Log the 'Set as' action
                            getActivityTitleForAnalytics();
                            // Two events are recorded: one with the asset path as its label and
                            // one without a label.
                            Analytics.trackEvent("Photo", "Set picture as", wallpaperPath);
                            Analytics.trackEvent("Photo", "Set picture as");

                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException anfe) {
                                // When no activity can take the chooser, FallbackHelper goes
                                // first; only without it is the wallpaper set directly from the
                                // asset.
                                if (FallbackHelper.isFallbackAvailable()) {
                                    FallbackHelper.launchFallback(this);
                                } else {
                                    try {
                                        if (wallpaperPath != "") {
                                            try {
                                                // The flag is raised before setStream so the
                                                // wallpaper-changed broadcast that follows finds it
                                                // set and shows the success toast.
                                                wallpaperPending = true;

                                                InputStream inputStream = getResources().getAssets().open(wallpaperPath);
                                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                                try {
                                                    // The finally block closes the asset stream even
                                                    // when setStream throws.
                                                    wallpaperManager.setStream(inputStream);
                                                } finally {
                                                    inputStream.close();
                                                }

                                                //Log the 'Set as wallpaper' action
                                                getActivityTitleForAnalytics();
                                                Analytics.trackEvent("Photo", "Set as wallpaper", wallpaperPath);
                                                Analytics.trackEvent("Photo", "Set as wallpaper");

                                            } catch (IOException e) {
                                                // Clearing the flag on failure stops a later,
                                                // unrelated wallpaper change from showing the
                                                // success toast.
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException npe) {
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Older platforms skip the export and media-store steps and write the asset stream
                // straight to WallpaperManager, with the same pending-flag handling.
                String wallpaperPath = getPhotoPath(position);
                if (wallpaperPath != "") {
                    try {
                        wallpaperPending = true;

                        InputStream inputStream = getResources().getAssets().open(wallpaperPath);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        try {
                            wallpaperManager.setStream(inputStream);
                        } finally {
                            inputStream.close();
                        }

                        //Log the 'Set as wallpaper' action
                        getActivityTitleForAnalytics();
                        Analytics.trackEvent("Photo", "Set as wallpaper", wallpaperPath);
                        Analytics.trackEvent("Photo", "Set as wallpaper");

                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Binds one square thumbnail per entry of the photo_index_files array. The positions it
     * reports go to getPhotoPath and openPhotoDetail, which read other arrays or screens by the
     * same position.
     */
    public static final class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailHolder> {

        private final LayoutInflater inflater;

        private ImageLoader imageCache = null;

        int fileListRes = R.array.Gallery83930_photo_index_files;

        String[] photoFiles;
        /**
         * Side length in pixels for both thumbnail dimensions; onCreate passes spanWidth here.
         */
        private int thumbnailSize;
        private ItemClickListener clickListener;
        Resources resources;

        public ThumbnailAdapter(Context context, int itemSize, ItemClickListener clickListener) {
            super();
            inflater = LayoutInflater.from(context);
            imageCache = ImageLoader.create(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(fileListRes);
            thumbnailSize = itemSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(ThumbnailHolder holder, int position) {
            if (holder != null && holder.thumbnail != null) {
                String imageAsset = "Gallery83930/gallery_465981_445830_83930/" + photoFiles[position];
                // The tag records which asset path the view is currently waiting for.
                ImageLoadTask loadTask = new ImageLoadTask(holder.thumbnail, imageAsset);
                holder.thumbnail.setTag(imageAsset);

                // When loadImage returns a drawable, it is shown at once and the tag is cleared.
                // When it returns null, the view is left to loadTask.
                BitmapDrawable loadedThumbnail = imageCache.loadImage(imageAsset, loadTask);
                if (loadedThumbnail != null) {
                    holder.thumbnail.setImageDrawable(loadedThumbnail);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final ThumbnailAdapter.ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches item views itself.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(itemView, thumbnailSize, clickListener);
        }

        /**
         * A tap forwards the adapter position to openPhotoDetail; a long press builds the
         * wallpaper and share context menu.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            private ItemClickListener clickListener;
            ImageView thumbnail = null;

            public ThumbnailHolder(View itemView, int thumbnailSize, ItemClickListener clickListener) {
                super(itemView);
                this.clickListener = clickListener;
                itemView.setOnClickListener(this);
                // canShare is the constant true, so every holder gets the context menu listener.
                if (canSetWallpaper || canShare) {
                    //Enable the context menu
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Both sides are set to thumbnailSize to keep the thumbnail square.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    // getAdapterPosition returns -1 (NO_POSITION) for an item that is being
                    // removed, and that value is passed on unchanged.
                    int pos = getAdapterPosition();
                    clickListener.openPhotoDetail(pos);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
                // Show context menu for this photo
                int position = getAdapterPosition();
                // The group id selects the action (1 for wallpaper, 3 for share) and the item id
                // carries the adapter position; onContextItemSelected reads both back.
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Finds the detail activity class by its name at runtime and starts it with the position in
     * the "index_position" extra and FLAG_ACTIVITY_CLEAR_TOP. If the class is not found, nothing
     * happens.
     */
    @Override
    public final void openPhotoDetail(int position) {
        //Navigate to index entry position content page
        Class<?> multiPageContentActivity = null;

        try {
            multiPageContentActivity = Class.forName("com.mivorio.dev445830.app465981.Gallery83930_Content");
            Intent contentIntent = new Intent(Gallery83930.this, multiPageContentActivity);
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            contentIntent.putExtra("index_position", position);
            Navigator.startActivity(this, contentIntent);

        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
        super.onPause();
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

    //Context menu action and position pending a permission request.
    int pendingAction;
    /**
     * Read by onRequestPermissionsResult to resume the wallpaper action after the user grants
     * permission.
     */
    private int pendingPosition;

    /**
     * The item id is the adapter position and the group id selects the action. A wallpaper request
     * applies at once if write permission is held; otherwise it asks for it, first with a
     * rationale dialog when the platform suggests one. Sharing sends a chooser with a content Uri
     * for the asset.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent invokeIntent = null;

        int position = item.getItemId();
        // An item id of -1 is passed to the base class unhandled.
        if (position != -1) {
            switch (item.getGroupId()) {
                case 1: { //Set as wallpaper
                    if (canSetWallpaper) {
                        // The value 2 matches the request code used by both requestPermissions
                        // calls and the case handled in onRequestPermissionsResult.
                        pendingAction = 2;
                        pendingPosition = position;

                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        // Only the positive button requests the permission; Cancel
                                        // just closes the dialog and leaves the pending action
                                        // unused.
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery83930.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        pendingAction);
                                            default:
                                                break;
                                        }
                                    }
                                };

                                new android.support.v7.app.AlertDialog.Builder(this)
                                        .setMessage(getString(R.string.file_save_permission_request))
                                        .setPositiveButton(android.R.string.ok, buttonListener)
                                        .setNegativeButton(android.R.string.cancel, buttonListener)
                                        .create()
                                        .show();
                            } else {
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                            }
                        } else {
                            // Permission is already held, so the photo is applied immediately.
                            applyPhoto(pendingPosition);
                        }

                        // Returns true right away while the permission request is still open.
                        return true;
                    }
                    break;
                }
                // The holder adds no group 2 items.
                case 2: {
                    break;
                }
                case 3: { //Share
                    if (canShare) {
                        if (canShare) {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            // The share intent is declared as JPEG whatever the asset's extension.
                            shareIntent.setType("image/jpeg");

                            String sharePath = getPhotoPath(position);
                            if (sharePath != "") {
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev445830.app465981.provider.FileAssetProvider/" + sharePath));
                                invokeIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            }
                        }
                        if (invokeIntent != null) {
                            startActivity(invokeIntent);
                            return true;
                        }
                    }
                    break;
                }
                default: {
                    return super.onContextItemSelected(item);
                }
            }
            // Reached after a break; the event still counts as handled even when no share intent
            // was built.
            return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * For request code 2, resumes applyPhoto with the stored position only if the first result is
     * a grant. An empty result array, as when the request is interrupted, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyPhoto(pendingPosition);
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected boolean isParentReachable() {
        // The parent screen is reachable only when the "material" theme is active.
        return activityHelper.matchesTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads an ad into the same layout that onCreate fills.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery83930_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; it runs after super.onDestroy.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Registered before the UI is built, so the receiver listens for the whole life of the
        // activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        if (parentIndex == -1) {
            parentIndex = AppConfig.getThemeId(this);
        }

        setToolbarTitle(R.string.Gallery83930_activity_title);

            //Create an adapter to display the images in the index
            recyclerView = (RecyclerView) findViewById(R.id.recycler);

            if (recyclerView != null) {
                // To keep thumbnails square, we set dimensions of thumbnails in proportion to the columns.
                // That means we use the smaller of our dimensions and divide by a factor of (1.0 * n) where
                // n is the number of columns we want to simulate.
                Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
                // For a 1080x1920 display: min 1080 / 3 gives spanWidth 360, 1080 / 360 gives 3
                // columns, which cover 1080, so spanWidth stays 360. For 1920x1080: spanWidth 360,
                // 1920 / 360 truncates to 5 columns covering 1800, so a sixth column is added and
                // spanWidth becomes 1920 / 6 = 320.
                final double simulatedColumns = 3.0;
                final int maxAxisResolution = Math.min(display.getWidth(), display.getHeight());
                spanWidth = (int)(maxAxisResolution / simulatedColumns);
                columnCount = (int)(display.getWidth() / spanWidth);

                final int coveredWidth = (int)(columnCount * spanWidth);
                final int viewWidth = (int)display.getWidth();

                // A column is added when truncation would leave an uncovered strip, so the
                // thumbnails shrink to fill the full width.
                if (coveredWidth < viewWidth) {
                    columnCount++;
                }

                spanWidth = (int)(display.getWidth() / columnCount);

                recyclerView.setHasFixedSize(true);
                // Pick the layout manager for the layout style
                switch (layoutStyle) {
                    // layoutStyle is 1, so the grid is used; 0 and any other value give a
                    // single-column list.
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
                // Create the specialized adapter
                adapter = new ThumbnailAdapter(this, spanWidth, this);
                // Grid spacing is added only for the grid style.
                if(layoutStyle == 1) {
                	recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
                }
                recyclerView.setAdapter(adapter);
            }

        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // Loads the content ad when the screen is created; onDelayedAdLoad loads it again into the
        // same layout.
        AdLoader.loadAd(this, contentAdLayout);
    }

    /**
     * Set in onCreate once the recycler view is found.
     */
    ThumbnailAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    private int spanWidth = 0;
    private int columnCount = 0;
    /**
     * 1 selects the grid layout in onCreate; 0 selects a list.
     */
    private int layoutStyle = 1;
}
