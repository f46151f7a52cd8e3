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

public class Gallery83912 extends MivorioActivity implements ItemClickListener
{
    /**
     * Indicates whether this app is allowed to share photos.
     */
    private static boolean shareEnabled = true;

    /**
     * Indicates whether this app is allowed to set wallpapers.
     */
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();

    /**
     * Used to decide whether the parent activity can be reached.
     */
    private static MivorioActivity.ThemeChecker navigationHelper = new MivorioActivity.ThemeChecker();

    /**
     * Adapter responsible for providing access to the list of photos.
     */
    PhotoAdapter adapter;

    /**
     * -1 means the setting has not been read yet. onCreate then loads it from AppConfig.
     */
    int columnSetting = -1;

    protected RecyclerView.LayoutManager layoutManager;

    protected RecyclerView recyclerView;

    /**
     * Stores the photo index selected in onContextItemSelected so that it can be returned after a permissions
     * request is completed.
     */
    private int pendingPosition;

    /**
     * Stores the request code to use once the user has seen the permission explanation.
     */
    int pendingPermissionAction;

    /**
     * Global variable indicating a wallpaper set request has been performed but a response has not yet been
     * received.
     */
    private boolean wallpaperSetPending = false;

    /**
     * Receiver used to receive notifications that the wallpaper has changed.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();

    /**
     * Stores the thumbnail size determined during onCreate.
     */
    private int thumbnailSize = 0;

    /**
     * Stores the column span determined during onCreate.
     */
    private int spanCount = 0;

    /**
     * Constant indicating that a grid layout is being used.
     */
    private final static int GRID_LAYOUT_MODE = 1;

    /**
     * Constant indicating that a list layout is being used.
     */
    private final static int LIST_LAYOUT_MODE = 0;

    /**
     * Stores the layout mode used when the Gallery was created.
     */
    private int layoutMode = GRID_LAYOUT_MODE;

    /**
     * Gets the path to the photo file within the assets folder.
     *
     * @param position The index of the photo.
     * @return The full path in the assets folder to the photo, beginning with "Gallery" and without a leading slash.
     */
    private String getAssetPath(int position)
    {
        String imagePath = "";
        final String[] photoFiles = getResources().getStringArray(R.array.Gallery83912_photo_files);

        final String photoFilename = photoFiles[position];
        // An empty entry in the photo array yields an empty path. Callers check for it before
        // sharing, copying or setting a wallpaper.
        if (!photoFilename.isEmpty()) {
            imagePath = "Gallery83912/gallery_465981_445830_83912/" + photoFilename;
        }

        return imagePath;
    }

    /**
     * Starts a view for the selected photo.
     *
     * @param position The selected photo index.
     */
    @Override
    public final void openPhotoDetail(int position)
    {
        try {
            final String className = "com.mivorio.dev445830.app465981.Gallery83912_Content";
            // The detail class is looked up by name. If it cannot be found, the click does
            // nothing.
            Class<?> viewIntent = Class.forName(className);

            Intent intent = new Intent(this, viewIntent);
            // With CLEAR_TOP, an instance of the detail activity already on the back stack is
            // reused, and the activities above it are cleared.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail activity receives the photo index under the "index_position" key.
            intent.putExtra("index_position", position);

            Navigator.startActivity(this, intent);
        } catch (ClassNotFoundException e) {
            // ignore exception and don't redirect
        }
    }

    /**
     * Gets the activity class names listed in the application's resources.
     *
     * @return An array of fully qualified names of classes.
     */
    @Override
    public String[] getParentClassNamesArray()
    {
        String[] classNames = getResources().getStringArray(com.mivorio.dev445830.app465981.R.array.activity_000_classes);
        return classNames;
    }

    /**
     * Checks whether the parent activity can be reached.
     *
     * @return True if the "material" check passes for this activity.
     */
    @Override
    protected boolean isParentReachable()
    {
        return navigationHelper.matchesTheme(this, "material");
    }

    /**
     * Returns a user-friendly title for this activity for use in analytics tracking.
     *
     * @return Title for use by analytics.
     */
    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery83912_activity_title);
    }

    /**
     * Returns a user-friendly name for the activity type for use in analytics tracking.
     *
     * @return Activity type for use by analytics.
     */
    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy. The two calls must stay paired, or the
        // receiver leaks or unregisterReceiver throws.
        registerReceiver(wallpaperChangeReceiver, filter);

        if(columnSetting == -1) {
            columnSetting = AppConfig.getThemeId(this);
        }

        setToolbarTitle(R.string.Gallery83912_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if(recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Worked example: a 1080x1920 screen gives min(360, 640) = 360, so 3 columns of 360. A
            // 1920x1080 screen gives 360, and 1920/360 = 5 is below 5.33, so it becomes 6 columns
            // of 1920/6 = 320. Rounding the column count up means a thumbnail is never larger than
            // a third of the shorter side, and the columns fill the width apart from integer
            // truncation.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / thumbnailSize;
            if(spanCount < (double) display.getWidth() / (double) thumbnailSize)
            {
                ++spanCount;
            }
            thumbnailSize = display.getWidth() / spanCount;

            recyclerView.setHasFixedSize(true);

            switch (layoutMode)
            {
                case LIST_LAYOUT_MODE:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case GRID_LAYOUT_MODE:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            adapter = new PhotoAdapter(this, thumbnailSize, this);

            if (layoutMode == GRID_LAYOUT_MODE)
            {
                // Spacing is added only in grid mode. The list layout has no columns to separate.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);
        }

        LinearLayout adView = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adView);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        final boolean baseOnCreate = super.onCreateOptionsMenu(menu);
        return baseOnCreate;
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();

        LinearLayout adView = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            // delegate all clicks
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // The item id carries the adapter position, because onCreateContextMenu passes it as the
        // menu item id. The group id selects the action and must match the groups used there: 1
        // for wallpaper, 3 for share.
        int position = item.getItemId();
        // -1 is RecyclerView.NO_POSITION, which getAdapterPosition returns when the holder is not
        // bound to an item.
        if(position != -1)
        {
            switch (item.getGroupId())
            {
                case 1: // Wallpaper
                    if(this.wallpaperEnabled) {
                        // The position and request code are stored before the permission check,
                        // because onRequestPermissionsResult reads pendingPosition after the user
                        // answers. Request code 2 must match case 2 there.
                        pendingPermissionAction = 2;
                        pendingPosition = position;
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED) {
                            // We should check whether we should show a UI explanation of why this particular
                            // permission is needed
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                final String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        switch (i) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // The stored request code is used so the result
                                                // reaches the wallpaper case. The negative button
                                                // leaves the wallpaper unset.
                                                ActivityCompat.requestPermissions(Gallery83912.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        pendingPermissionAction);
                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                                // No action to perform
                                                break;
                                        }
                                    }
                                };
                                (new android.support.v7.app.AlertDialog.Builder(this))
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener)
                                        .create()
                                        .show();
                            }
                            // No explanation needed, we can request the permission.
                            else {
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);

                            }
                            // The wallpaper is set later from onRequestPermissionsResult, and only
                            // if the permission is granted.
                            return true;
                        } else {
                            setAsWallpaper(pendingPosition);
                        }
                    }
                    return true;
                case 2: { // Set as

                    return true;
                }
                case 3:
                    if (this.shareEnabled) {
                        Intent intent = null;
                        Intent share = null;

                        if (this.shareEnabled) {
                            share = new Intent(android.content.Intent.ACTION_SEND);
                            share.setType("image/jpeg");

                            String photoUri = getAssetPath(position);
                            if (photoUri != "") {
                                // Shares the asset through the content provider under the app's
                                // authority, so no copy to external storage is needed for sharing.
                                Uri uri = Uri.parse("content://com.mivorio.dev445830.app465981.provider.FileAssetProvider/" + photoUri);
                                share.putExtra(Intent.EXTRA_STREAM, uri);

                                intent = Intent.createChooser(share, getString(R.string.share_using));
                            }
                        }
                        if (intent != null) {
                            startActivity(intent);
                            return true;
                        }
                    }
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Callback for the result from requesting permissions. Sets the pending wallpaper once the storage
     * permission has been granted.
     *
     * @param requestCode  The request code passed when requesting the permissions.
     * @param permissions  The requested permissions.
     * @param grantResults The grant results for the corresponding permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only request code 2, the wallpaper request, is handled here. Other codes go to the base
        // class.
        switch (requestCode) {
            case 2: // Wallpaper
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingPosition);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Adapter supplying the photo thumbnails.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ThumbnailViewHolder>
    {
        private final LayoutInflater inflater;
        private ImageLoader imageCache = null;
        int itemsArrayRes = R.array.Gallery83912_photo_index_files;
        String[] photoFiles;
        Resources resources;
        private int thumbnailSize;
        private ItemClickListener clickListener;

        public PhotoAdapter(Context context, int thumbnailSize, ItemClickListener el)
        {
            this.inflater = LayoutInflater.from(context);
            this.imageCache = ImageLoader.create(context);
            this.resources = context.getResources();
            this.photoFiles = resources.getStringArray(itemsArrayRes);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = el;
        }

        @Override
        public final int getItemCount()
        {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(final ThumbnailViewHolder thumbViewHolder, int position)
        {
            if (thumbViewHolder != null && thumbViewHolder.thumbnail != null)
            {
                // This prefix must match the one in getAssetPath. The adapter lists the
                // Gallery83912_photo_index_files array, while sharing and wallpaper use
                // Gallery83912_photo_files, so the entries of both arrays must line up by
                // position.
                String imagePath = "Gallery83912/gallery_465981_445830_83912/" + photoFiles[position];
                ImageLoadTask task = new ImageLoadTask(thumbViewHolder.thumbnail, imagePath);
                // The tag records which path the view is waiting for. It is cleared when the cache
                // returns the drawable immediately.
                thumbViewHolder.thumbnail.setTag(imagePath);
                final BitmapDrawable background = imageCache.loadImage(imagePath, task);
                if (background != null) {
                    thumbViewHolder.thumbnail.setImageDrawable(background);
                    thumbViewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailViewHolder(view, thumbnailSize, clickListener);
        }

        // inner class to hold a reference to each item of RecyclerView
        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            ImageView thumbnail = null;
            private ItemClickListener clickListener;

            public ThumbnailViewHolder(View itemView, int thumbnailSize, ItemClickListener itemClickListener)
            {
                super(itemView);

                this.clickListener = itemClickListener;

                itemView.setOnClickListener(this);
                // The context menu is attached only when at least one of its actions is enabled.
                // Otherwise a long press would show an empty menu.
                if(wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                this.thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    // Forces a square thumbnail of the size computed in onCreate, matching the
                    // grid column width.
                    ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    thumbnail.setLayoutParams(params);
                }
            }

            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            @Override
            public final void onClick(View v)
            {
                if (clickListener != null) {
                    int position = getAdapterPosition();
                    // The position may be -1 if the holder was unbound between the click and this
                    // call.
                    clickListener.openPhotoDetail(position);
                }
            }

            /**
             * Called when the context menu for this view is being built. It is not
             * safe to hold onto the menu after this method returns.
             *
             * @param menu     The context menu that is being built
             * @param v        The view for which the context menu is being built
             * @param menuInfo Extra information about the item for which the
             *                 context menu should be shown. This information will vary depending on
             *                 the class of v.
             */
            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
            {
                int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Shows a confirmation once the system reports a wallpaper change that this activity started.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver
    {
        private WallpaperChangeReceiver()
        {
        }

        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // Only changes this activity asked for produce the toast. Wallpaper changes made
            // elsewhere are ignored while nothing is pending.
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                // Cleared so that a later change made by another app does not show the toast
                // again.
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * Copies a file from the assets folder to a publicly accessible storage folder.
     *
     * @param position   Position of the photo the user wants to store.
     * @param isWallpaper Indicates whether the image is being saved to be used as a wallpaper, so a different file name
     *                   should be used so the file can be separated from other items the user saves.
     * @return URI location of the copied photo file, or null if the photo has no asset path.
     */
    private Uri copyAssetToPictures(int position, boolean isWallpaper)
    {
        Uri fileUri = null;

        String assetPath = getAssetPath(position);
        if (assetPath != "") {
            Uri assetFileUri = Uri.parse(assetPath);
            if (assetFileUri != null) {
                String filename = assetFileUri.getLastPathSegment();
                // The extension keeps its leading dot, so "rose.jpg" gives ".jpg".
                String extension = filename.substring(filename.lastIndexOf("."));

                // Wallpaper copies all use the base name "wallpaper" with the source extension.
                // This keeps them apart from other saved photos, and buildUniqueFileUri numbers
                // the repeats.
                if (isWallpaper == true) {
                    if ((filename != null) && (!"".equals(filename))) {
                        extension = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    } else {
                        filename = "wallpaper";
                        extension = ".jpg"; // just set the extension to be safe
                    }
                } else {
                    if ((filename == null) || ("".equals(filename))) {
                        filename = "image";
                        extension = ".jpg"; // just set the extension to be safe
                    }
                }

                File storageFolder;
                // getExternalStoragePublicDirectory exists only from API 8. Older devices build
                // the same Pictures path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    storageFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Promises Daily 365");
                } else {
                    // You have to specify the path manually on older devices
                    storageFolder = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures"
                            + File.separator + "Promises Daily 365");
                }

                // Created on first use. Every later copy into the folder relies on it existing.
                if (!storageFolder.exists()) {
                    storageFolder.mkdirs();
                }
                String folderName = storageFolder.getAbsolutePath();

                String pathUri = null;
                if (folderName != null) {
                    pathUri = buildUniqueFileUri(folderName, filename, extension);
                }

                File fileCopy;
                if (pathUri != null) {
                    fileUri = Uri.parse(pathUri);
                    if (fileUri != null) {
                        fileCopy = new File(fileUri.getPath());
                    } else {
                        fileCopy = null;
                    }
                } else {
                    fileCopy = null;
                }

                if (fileCopy != null) {
                    try {
                        AssetFileDescriptor fd = getResources().getAssets().openFd(assetPath);
                        copyStream(fd, fileCopy);

                        // Update the Media Scanner so that the photo appears in the media browsers
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // fileUri is assigned before the copy runs, so it is returned even if the copy threw an
        // IOException. It is null only when no asset path or target path was produced.
        return fileUri;
    }

    /**
     * Attempts to copy a file in the assets folder to a location on the external storage partition.
     *
     * @param fd  File descriptor of the source file.
     * @param dst Path of the destination file.
     * @throws IOException if reading, writing or closing fails.
     */
    private static void copyStream(AssetFileDescriptor fd, File dst) throws IOException
    {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(fd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));

            byte[] buf = new byte[8192];
            int len;
            // read returns -1 at end of stream. Only the len bytes actually read are written.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            // IOExceptions are logged and then rethrown, so copyAssetToPictures sees the failure
            // and skips the media scan.
            e.printStackTrace();
            throw e;
        } finally {
            // Both streams are closed in finally, whether the copy finished or failed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
            }
        }
    }

    /**
     * Attempts to build a file name that doesn't already exist, by appending incrementing numbers to a base file
     * name until the file name is unique.
     *
     * @param foldername Folder in which the file will be created.
     * @param filename   Base file name without extension.
     * @param extension  File extension, including the leading dot.
     * @return A file:// URI string for the unique file.
     */
    private static String buildUniqueFileUri(String foldername, String filename, String extension)
    {
        int filecount = 0;
        String file = filename + extension; // start with zero or no appended number
        File photoFile = new File(foldername, file);
        while (photoFile.exists()) {
            ++filecount;
            file = filename + filecount + extension;
            photoFile = new File(foldername, file);
        }
        String pathUri = "file://" + foldername + File.separator + file;
        return pathUri;
    }

    /**
     * Sets the photo at the position as wallpaper, either directly or through a "set as" chooser.
     * Does nothing when wallpapers are disabled or the photo has no asset path.
     */
    private void setAsWallpaper(final int position)
    {
        if (wallpaperEnabled) {

            // Below API 9, and unless the chooser is forced, the asset is streamed straight into
            // WallpaperManager. Otherwise the photo is copied to Pictures and offered to other
            // apps through an ACTION_ATTACH_DATA chooser.
            if ((android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) && (!FallbackHelper.useSetAsChooser())) {
                String assetPath = getAssetPath(position);
                if (assetPath != "") {
                    try {
                        // The flag is set before setStream so that the ACTION_WALLPAPER_CHANGED
                        // broadcast it causes shows the success toast. It is cleared again if the
                        // asset cannot be opened or written.
                        wallpaperSetPending = true;
                        InputStream wallpaperSource = getResources().getAssets().open(assetPath);
                        WallpaperManager wpm = WallpaperManager.getInstance(this);
                        try {
                            wpm.setStream(wallpaperSource);
                        } finally {
                            wallpaperSource.close();
                        }

                        getActivityTitleForAnalytics();
                        Analytics.trackEvent("Photo", "Set as wallpaper", assetPath);
                        Analytics.trackEvent("Photo", "Set as wallpaper");
                    } catch (IOException e) {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (wallpaperEnabled) {
                final String assetPath = getAssetPath(position);
                if (assetPath != "") {
                    // wallpaperEnabled is always true in this branch, so the copy is named
                    // "wallpaper" and not after the asset.
                    Uri fileUri = copyAssetToPictures(position, wallpaperEnabled);

                    File file = new File(fileUri.getPath());
                    String dataString = file.getAbsolutePath();

                    // ACTION_ATTACH_DATA is given a MediaStore content URI. That URI is looked up
                    // by the file's _data path, and a row is inserted only when no row exists and
                    // the copied file is present.
                    Cursor cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID},
                            "_data=? ",
                            new String[]{dataString},
                            null);

                    Uri uri = null;
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else {
                        if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, dataString);
                            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (uri != null) {
                        Intent attach = new Intent(Intent.ACTION_ATTACH_DATA);
                        attach.setDataAndType(uri, "image/*");
                        attach.putExtra("mimeType", "image/*");
                        // Lets the app chosen in the chooser read the content URI.
                        attach.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooser = Intent.createChooser(attach, getString(R.string.set_as_chooser_title));
                        // The chooser is started with NEW_TASK, so the chosen app runs in its own
                        // task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();
                        Analytics.trackEvent("Photo", "Set picture as", assetPath);
                        Analytics.trackEvent("Photo", "Set picture as");

                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException e) {
                            // With no activity able to handle the chooser, the fallback is shown
                            // if one exists. Otherwise the wallpaper is set directly from the
                            // asset, as on old devices.
                            if (FallbackHelper.isFallbackAvailable()) {
                                FallbackHelper.launchFallback(this);
                            }
                            else {
                                // No chooser available, so set the wallpaper directly
                                try {
                                    if (assetPath != "") {
                                        try {
                                            wallpaperSetPending = true;
                                            InputStream wallpaperSource = getResources().getAssets().open(assetPath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(wallpaperSource);
                                            } finally {
                                                wallpaperSource.close();
                                            }
                                            getActivityTitleForAnalytics();
                                            Analytics.trackEvent("Photo", "Set as wallpaper", assetPath);
                                            Analytics.trackEvent("Photo", "Set as wallpaper");
                                        } catch (IOException ex) {
                                            wallpaperSetPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException npe) {
                                    // ignored
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
