/*
 * Shows a grid of bundled asset photos and lets the user open one, set it as wallpaper or share
 * it. In onCreate the code works out a square cell size and a span count from the display, then
 * builds PhotoGridAdapter, which reads file names from a string array and loads the thumbnails
 * through ImageLoader. A tap calls back into openPhotoDetail, which starts the detail screen. A
 * long press builds a context menu that carries the adapter position as the item id and the action
 * as the group id. The wallpaper action waits for storage permission, copies the asset into
 * Pictures, registers it with MediaStore and offers a "set as" chooser. The wallpaperPending flag
 * ties a direct WallpaperManager write to the success toast shown by the broadcast receiver.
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

/**
 * The activity serves as the adapter's ItemClickListener, so grid taps arrive at openPhotoDetail.
 * It also handles context-menu and permission callbacks for the wallpaper and share actions.
 */
public class Gallery86475 extends MivorioActivity implements ItemClickListener {
    /***************************************************************
     * The two values below configure the capabilities
     */
    private static boolean shareEnabled = true;
    /**
     * Read once when the class loads, so it applies to every instance. It controls both whether
     * the context menu is registered and which menu items are added.
     */
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();

    /**
     * Used only by isParentReachable, to test whether the current theme matches "material".
     */
    private static MivorioActivity.ThemeChecker navigationHelper = new MivorioActivity.ThemeChecker();

    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;

    PhotoGridAdapter photoAdapter;

    /**
     * Filled from AppConfig.getThemeId in onCreate, and only while it still holds the -1 sentinel.
     */
    int columnCount = -1;

    private int savedIndex = -1;

    /**
     * Remembers the long-pressed position across the asynchronous permission request, so
     * onRequestPermissionsResult can resume setPhotoAs on the same photo.
     */
    private int selectedPosition;

    /**
     * True only between a direct WallpaperManager.setStream call and the next wallpaper-changed
     * broadcast. This lets the receiver show its toast for this activity's own change. Failures
     * reset it to false.
     */
    private boolean wallpaperPending = false;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for the activity's whole
     * lifetime.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /**
     * Both values are derived in onCreate from the display size. columnWidth becomes the side of
     * each square thumbnail.
     */
    private int columnWidth = 0;
    private int spanCount = 0;
    /**
     * 1 selects a grid with spacing decoration. 0 and any other value fall back to a single-column
     * list.
     */
    private int layoutStyle = 1;

    /**
     * Binds one cell per entry of the photo index array. Its positions must line up with the
     * entries of the array that assetPath reads, because menu actions turn the same position into
     * an asset path.
     */
    public final static class PhotoGridAdapter extends RecyclerView.Adapter {
        /***********************************************
         * PhotoViewHolder Class
         */
        public final static class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            /********************************************
             * Standard RecyclerView ViewHolder
             */
            ImageView thumbnail = null;
            /**
             * Holds the activity, which receives the adapter position when the cell is tapped.
             */
            private ItemClickListener clickListener;

            /**
             * Every cell gets the same square size, so the grid rows line up no matter what size
             * the images are.
             */
            public PhotoViewHolder(View view, int columnWidth, ItemClickListener clickListener) {
                super(view);
                this.clickListener = clickListener;
                view.setOnClickListener(this);
                // The menu is registered only when at least one action is enabled, so a long press
                // never opens a menu with just a header.
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Sets the thumbnail to a columnWidth by columnWidth square, independent of
                    // what the layout file declares.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(
                            columnWidth, columnWidth
                    ));
                }
            }

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The position is read at click time instead of being stored at bind time. A
                    // recycled holder therefore reports the row it shows now.
                    final int position = getAdapterPosition();
                    clickListener.openPhotoDetail(position);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes the menu item id and the group id encodes the action: 1 for
                // wallpaper, 3 for share. onContextItemSelected decodes both values.
                final int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        private ImageLoader imageCache = null;
        private final LayoutInflater inflater;
        private int itemWidth;
        /**
         * Names the index array of thumbnail file names. Its length fixes getItemCount.
         */
        int photoFilesArrayId = R.array.Gallery86475_photo_index_files;
        Resources resources;
        String[] photoFiles;
        private ItemClickListener clickListener;

        public PhotoGridAdapter(Context context, int itemWidth, ItemClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageLoader.create(context);
            resources = context.getResources();
            // The array is read once here, so the item count stays fixed for the adapter's
            // lifetime.
            photoFiles = resources.getStringArray(photoFilesArrayId);
            this.itemWidth = itemWidth;
            this.clickListener = clickListener;
        }

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            /********************************************************
             * Here we hook up the controls in our viewholder (rows)
             * with our data.
             */

            PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
            if (viewHolder != null && viewHolder.thumbnail != null) {
                final String photoFile = photoFiles[position];
                // Adds the fixed asset folder prefix. assetPath builds full paths the same way
                // from its own array.
                final String resourceName = "Gallery86475/gallery_465981_445830_86475/" + photoFile;

                // A new load task is created on every bind and is handed to the cache in case the
                // image is not cached yet.
                ImageLoadTask task = new ImageLoadTask(viewHolder.thumbnail, resourceName);

                // Tag the view with the image it should show
                viewHolder.thumbnail.setTag(resourceName);

                // A cached hit is shown at once and the tag is cleared, so the view no longer
                // counts as waiting for resourceName. On a miss the tag stays set and the image is
                // left to the task.
                BitmapDrawable cached = imageCache.loadImage(resourceName, task);
                if (cached != null) {
                    viewHolder.thumbnail.setImageDrawable(cached);
                    viewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            /********************************************************
             * Here we are just setting up the view for our grid
             * elements.
             */
            View photoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            // Each holder gets the width computed in onCreate and the activity as its click
            // listener.
            return new PhotoViewHolder(photoView, itemWidth, clickListener);
        }
    }

    /**
     * Reacts to the system wallpaper-changed broadcast, which arrives after any wallpaper change,
     * including ones made by other apps.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // While the flag is false the broadcast is ignored. Only the first change after a
            // direct set shows the toast, because the flag is cleared right away.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    private Uri copyAssetToPictures(final int position, boolean isWallpaper) {
        final String resourceName = assetPath(position);
        if (resourceName != "") {
            // Copy the file to the default external Pictures directory and make it available in the MediaStore
            Uri asset = Uri.parse(resourceName);
            File file = null;
            if (asset != null) {
                Uri imageUri = null;
                String fileName = asset.getLastPathSegment();
                // The extension keeps its leading dot, for example ".png", so it can be appended
                // straight to a base name.
                String extension = fileName.substring(fileName.lastIndexOf("."));

                // Wallpaper copies lose their own name and keep only the extension. Repeated
                // wallpaper saves therefore build up wallpaper, wallpaper1, wallpaper2 and so on.
                if (isWallpaper) {
                    String baseName = "wallpaper";
                    if (fileName != null && !"".equals(fileName))
                    {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                    }
                    else
                    {
                        extension = ".jpg";
                    }
                    fileName = baseName;
                } else {
                    String baseName = "image";
                    // Shares keep the asset's file name. Only a missing name falls back to
                    // "image.jpg".
                    if (fileName == null || "".equals(fileName))
                    {
                        fileName = baseName;
                        extension = ".jpg";
                    }
                }

                File outputDirectory = null;
                // API 8 and later ask the platform for the public Pictures directory. Older builds
                // build the same path by hand from the external storage root, so both end in the
                // same folder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
                    outputDirectory = new File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Promises Daily 365");
                } else {
                    outputDirectory =
                            new File(Environment.getExternalStorageDirectory()
                                    + File.separator
                                    + "Pictures"
                                    + File.separator
                                    + "Promises Daily 365");
                }
                if (!outputDirectory.exists()) {
                    // mkdirs also creates any missing parent folders on the way.
                    outputDirectory.mkdirs();
                }

                String outputDirectoryPath = outputDirectory.getAbsolutePath();
                if (outputDirectoryPath != null) {
                    outputDirectoryPath = uniqueFileUri(outputDirectoryPath, fileName, extension);
                }

                if (outputDirectoryPath != null) {
                    imageUri = Uri.parse(outputDirectoryPath);
                    if (imageUri != null) {
                        file = new File(imageUri.getPath());
                    }
                }

                if (file != null) {
                    try {
                        // The asset is copied first. The media scanner broadcast comes after it so
                        // that other apps can index the finished file.
                        copyStream(getResources().getAssets().openFd(resourceName), file);
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri);
                        sendBroadcast(intent);
                    } catch (IOException e) {
                        // When the copy throws, the error is only printed. The URI is still
                        // returned, and the scanner broadcast is skipped.
                        e.printStackTrace();
                    }
                }

                return imageUri;
            }
        }
        return null;
    }

    private static String uniqueFileUri(String directory, String fileNameBase, String extension) {
        int count = 0;
        String name = fileNameBase + extension;
        File file = new File(directory, name);
        while ( file.exists() )
        {
            count++;
            name = fileNameBase + count + extension;
            file = new File(directory, name);
        }
        return "file://" + directory + File.separator + name;
    }

    /**
     * Streams the asset through an 8 KB buffer into targetFile, replacing any existing content.
     * Read or write errors are printed and rethrown to the caller.
     */
    private static void copyStream(AssetFileDescriptor afd, File targetFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            // Read 8K at a time
            byte[] buf = new byte[8192];
            in  = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(targetFile));
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrowing lets copyAssetToPictures skip the media-scan broadcast for a failed copy.
            throw(e);
        } finally {
            try {
                // Flush and release the I/O streams
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    // Closing the buffered output stream also flushes its last partial buffer to
                    // the file. Without the close, the tail of the image could be lost.
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw(e);
            }
        }
    }

    /**
     * Maps a grid position to an asset path through the photo files array. An empty entry gives
     * "", which every caller treats as "nothing to act on". The position must be a valid index
     * into that array.
     */
    private String assetPath(final int position) {
        String resourceName = "";

        String[] resourceArray = getResources().getStringArray(R.array.Gallery86475_photo_files);
        if (!resourceArray[position].isEmpty()) {
            resourceName = "Gallery86475/gallery_465981_445830_86475/" + resourceArray[position];
        }
        return resourceName;
    }

    /**
     * Applies the photo at a position as wallpaper. On the legacy path it writes the asset
     * straight to WallpaperManager. Otherwise it exports the image, gets a MediaStore URI for it
     * and offers the system "set as" chooser. If no app handles the chooser, it falls back to
     * FallbackHelper or to the direct write.
     */
    private void setPhotoAs(final int position) {
        if (wallpaperEnabled) {
            boolean useLegacyWallpaperApi = false;
            final String resourceName;

            // The direct WallpaperManager path is used only below API 9, and only when
            // FallbackHelper.useSetAsChooser() returns false.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                useLegacyWallpaperApi = !FallbackHelper.useSetAsChooser();
            }
            if (useLegacyWallpaperApi) {
                resourceName = assetPath(position);
                if (resourceName != "") {
                    try {
                        // The flag is raised before setStream because the wallpaper-changed
                        // broadcast that setStream causes must find it true. On IOException it is
                        // lowered again and a failure toast is shown.
                        wallpaperPending = true;
                        final InputStream stream = getResources().getAssets().open(resourceName);
                        try {
                            WallpaperManager.getInstance(Gallery86475.this).setStream(stream);
                        } finally {
                            stream.close();
                        }
                        getActivityTitleForAnalytics();
                        Analytics.trackEvent("Photo", "Set as wallpaper", resourceName);
                        Analytics.trackEvent("Photo", "Set as wallpaper");
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (wallpaperEnabled) {
                    resourceName = assetPath(position);
                    if (resourceName != "") {
                        // Copy the file to the default external Pictures directory and make it available in the MediaStore
                        Uri outputUri = copyAssetToPictures(position, wallpaperEnabled);
                        File outputFile = new File(outputUri.getPath());
                        String outputFileName = outputFile.getAbsolutePath();

                        Uri imageUri = null;
                        String[] projection = new String[] {
                                MediaStore.Images.Media._ID };
                        // Looks up the exported file by its absolute path in MediaStore's data
                        // column to find out whether it is already indexed.
                        String where = MediaStore.Images.Media.DATA+"=? ";
                        String[] whereArgs = new String[] {outputFileName};

                        Cursor imageCursor = this.getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                projection, where, whereArgs, null);

                        // An existing row is reused through its id. Without one, a row is inserted
                        // for the file, as long as the copy actually exists on disk.
                        if(imageCursor != null && imageCursor.moveToFirst())
                        {
                            int id = imageCursor.getInt
                                    (imageCursor.getColumnIndex(MediaStore.Images.Media._ID));

                            imageUri = Uri.withAppendedPath
                                    (MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                            String.valueOf(id));
                        }
                        else if(outputFile.exists())
                        {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA,
                                    outputFileName);

                            imageUri = this.getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    values);
                        }
                        // The cursor is closed after both branches, whether or not a row was
                        // found.
                        if (imageCursor != null) {
                            imageCursor.close();
                        }

                        // Ask the user how they would like to complete the action using a CHOOSER
                        if(imageUri != null) {
                            // ATTACH_DATA with an image MIME type brings up the system "set as"
                            // targets. The extra "mimeType" and the URI grant flags let the chosen
                            // app read the MediaStore entry.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(imageUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // The chooser is started as a new task.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            Analytics.trackEvent("Photo", "Set picture as", resourceName);
                            Analytics.trackEvent("Photo", "Set picture as");
                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException ex) {
                                // If no app can take the chooser, FallbackHelper is tried first.
                                // Only when it has no fallback does the code write the asset to
                                // WallpaperManager directly, with the same pending-flag handling
                                // as the legacy path.
                                if (FallbackHelper.isFallbackAvailable()) {
                                    FallbackHelper.launchFallback(this);
                                } else {
                                    try {
                                        if (resourceName != "") {
                                            try {
                                                wallpaperPending = true;
                                                final InputStream stream = getResources().getAssets().open(resourceName);
                                                try {
                                                    WallpaperManager.getInstance(Gallery86475.this).setStream(stream);
                                                } finally {
                                                    stream.close();
                                                }
                                                getActivityTitleForAnalytics();
                                                Analytics.trackEvent("Photo", "Set as wallpaper", resourceName);
                                                Analytics.trackEvent("Photo", "Set as wallpaper");
                                            } catch (IOException e) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                    catch (NullPointerException npe) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The detail activity class is looked up by name at runtime. If it cannot be found, intent
     * stays null and nothing starts. The tapped position goes along as "index_position", and
     * CLEAR_TOP reuses an instance that is already on the back stack.
     */
    @Override
    public final void openPhotoDetail(int position) {
        Intent intent = null;

        try {
            String photoActivity = "com.mivorio.dev445830.app465981" + "." + "Gallery86475_Content";
            Class<?> c = Class.forName(photoActivity);
            if (c != null) {
                intent = new Intent(this, c);
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", position);
                }
            }
        } catch (ClassNotFoundException e) {
            /* This should not happen */
        }
        if (intent != null) {
            Navigator.startActivity(this, intent);
        }
    }

    /*******************************************************
     * Overrides from MivorioActivity base class
     */

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Up navigation to a parent is offered only when the current theme matches "material".
        return navigationHelper.matchesTheme(this, "material");
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        String title = getString(R.string.Gallery86475_activity_title);
        return title;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent activity class names come from a resource array instead of being fixed in
        // code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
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
     * Holds the request code passed to requestPermissions from the rationale dialog. It is set to
     * 2, the same value onRequestPermissionsResult handles.
     */
    int permissionRequestCode;

    /**
     * Decodes a context menu choice: the item id is the grid position set in onCreateContextMenu,
     * and the group id is the action. Group 1 goes through the storage-permission check before
     * setPhotoAs. Group 2 is consumed with no action. Group 3 shares the asset through the app's
     * FileAssetProvider content URI. Once the switch ends with break, the item counts as handled.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position != -1) {
            switch (item.getGroupId()) {
                case 1: {
                    if (wallpaperEnabled) {
                        permissionRequestCode = 2;
                        selectedPosition = position;
                        int permissionCheck = ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            // When the user has refused before, a dialog explains why first.
                            // Cancel ends there, and OK starts the real permission request.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = getString(R.string.file_save_permission_request);

                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                return;
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery86475.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);
                                        }
                                    }
                                };
                                new android.support.v7.app.AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener)
                                        .create().show();
                            } else {
                                // The literal 2 matches the case in onRequestPermissionsResult, so
                                // the grant resumes setPhotoAs.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                        } else {
                            // we have permission, continue..
                            setPhotoAs(selectedPosition);
                        }
                    }
                    return true;
                }
                case 2:
                    break;
                case 3: {
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (shareEnabled) {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("image/jpeg");
                            final String resourceName = assetPath(position);
                            if (resourceName != "") {
                                // The share target reads the image through the app's content
                                // provider, not from a file, so sharing needs no storage
                                // permission.
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev445830.app465981.provider.FileAssetProvider/" + resourceName));
                                shareIntent = Intent.createChooser(intent, getString(R.string.share_using));
                            }
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                            return true;
                        }
                    }
                    break;
                }
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before any wallpaper action can run, so a broadcast from an early direct set
        // is not missed.
        registerReceiver(wallpaperReceiver, filter);

        if (columnCount == -1) {
            columnCount = AppConfig.getThemeId(this);
        }

        setToolbarTitle(R.string.Gallery86475_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // A cell is a third of the shorter screen side, and the span count is rounded up.
            // Example: a 1000x1700 display gives min(333, 566) = 333. 1000 / 333 = 3, but 3 <
            // 3.003, so spanCount becomes 4.
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            // round the span count up so the columns fill the display width
            spanCount = display.getWidth() / columnWidth;
            if (spanCount < (double) display.getWidth() / columnWidth) {
                spanCount++;
            }
            // The width is recomputed from the rounded span so the columns fill the display width.
            // In the example, 1000 / 4 = 250.
            columnWidth = display.getWidth() / spanCount;

            recyclerView.setHasFixedSize(true);

            switch (layoutStyle) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
            }

            recyclerView.setLayoutManager(layoutManager);

            photoAdapter = new PhotoGridAdapter(this, columnWidth, this);
            if (layoutStyle == 1) {
                // The 4.0 spacing decoration is added only for the grid layout, not for the list
                // layout.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(photoAdapter);
        }
        LinearLayout contentAd = (LinearLayout) findViewById(R.id.contentAdLayout);
        // Loads an ad into the content ad container when the activity is created. onDelayedAdLoad
        // repeats the same load later.
        AdLoader.loadAd(this, contentAd);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout contentAd = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAd);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver lives exactly as long as the
        // activity.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Code 2 comes from the wallpaper menu path. A grant resumes setPhotoAs with the stored
        // selectedPosition, while a denial or a cancelled request with empty arrays does nothing.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setPhotoAs(selectedPosition);
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
