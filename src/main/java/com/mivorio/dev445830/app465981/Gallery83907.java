/*
 * Shows a grid of photo thumbnails named in a string-array resource and read from the app's
 * assets. A tap opens a detail screen, and a long press offers a context menu to set the photo as
 * wallpaper or share it. onCreate sizes square thumbnails from the display and builds
 * PhotoAdapter. ThumbnailHolder builds the menu with group ids 1 and 3 and uses the adapter
 * position as the item id, and onContextItemSelected reads both back. The wallpaper path may first
 * ask for storage permission, keeping the position in pendingPosition. applyPhoto then either
 * streams the asset to WallpaperManager or exports it and opens a "set as" chooser. The
 * wallpaperPending flag is shared with WallpaperReceiver so a success toast appears when the
 * system reports the wallpaper change.
 */
package com.mivorio.dev445830.app465981;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.support.annotation.NonNull;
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

public class Gallery83907 extends MivorioActivity implements ItemClickListener {

    /**
     * -1 means no id yet; onCreate fills it from AppConfig only while it still holds -1.
     */
    int categoryId = -1;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;

    /**
     * These flags are static so the static nested ThumbnailHolder can read them. wallpaperEnabled
     * is fixed once, when the class loads, and every instance shares it.
     */
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
    private static boolean shareEnabled = true;
    private static ThemeChecker parentHelper;

    static {
        parentHelper = new ThemeChecker();
    }

    /**
     * Edge length in pixels of each square thumbnail; onCreate computes it and PhotoAdapter
     * receives it.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid layout with spacing decoration; 0 or any other value selects a plain
     * vertical list.
     */
    private int layoutType = 1;

    /**
     * Set true just before a wallpaper write is attempted and cleared on failure or once the
     * receiver has shown its toast.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Holds the menu item's position while the permission request is pending, so
     * onRequestPermissionsResult can apply the same photo.
     */
    private int pendingPosition;
    int pendingPermissionRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy; the pair must stay balanced for each
        // activity instance.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        if (categoryId == -1) {
            categoryId = AppConfig.getThemeId(this);
        }

        setToolbarTitle(R.string.Gallery83907_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        if (recyclerView != null) {

            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Uses a third of the shorter screen side as the first guess. For a 1080x1920 display
            // this gives min(360, 640) = 360, and for 1920x1080 it gives min(640, 360) = 360.
            thumbnailSize = Math.min(display.getWidth() / 3,
                    display.getHeight() / 3);

            // Integer division followed by the double comparison rounds the column count up.
            // 1080/360 = 3 with no remainder stays 3, so the thumbnail is 360. 1920/360 = 5 is
            // below 5.33, so it becomes 6 and the thumbnail is recomputed as 1920/6 = 320.
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < (double)display.getWidth() / thumbnailSize) {
                columnCount++;
            }
            // Fill the space
            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            // The column count only matters for the grid case; the list managers ignore it.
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

            adapter = new PhotoAdapter(this, thumbnailSize, this);

            // Spacing is added only to the grid, matching the layout manager chosen above.
            if(layoutType == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Request code 2 is the value onContextItemSelected stores in pendingPermissionRequest. Only a
     * non-empty result whose first entry is granted applies the photo. A denial does nothing, and
     * other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 2:
                // Checks whether it was granted, and its result
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // Permission is granted. Do function.
                    applyPhoto(pendingPosition);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the adapter position set in onCreateContextMenu; -1 marks an item
        // this class did not add.
        final int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }
        // Group 1 is wallpaper and group 3 is share, matching the groups used in ThumbnailHolder.
        // Group 2 is consumed without action.
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    // Stored before any request so the later callback knows both the request code
                    // and which photo to apply.
                    pendingPermissionRequest = 2;
                    pendingPosition = index;
                    if (!(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED)) {

                        // When the system suggests an explanation, a dialog is shown first. Only
                        // its positive button triggers the request, and cancel just dismisses it.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            String message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery83907.this, new
                                                            String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    pendingPermissionRequest);
                                            break;
                                    }
                                }
                            };
                            new android.support.v7.app.AlertDialog.Builder(this)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, onClick)
                                    .setNegativeButton(android.R.string.cancel, onClick)
                                    .create()
                                    .show();
                        } else {
                            // No explanation is needed, so the permission is requested at once
                            // with the same stored code.
                            ActivityCompat.requestPermissions(this, new
                                    String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionRequest);
                        }
                    } else {
                        // The permission is already held, so the photo is applied immediately with
                        // the menu position.
                        applyPhoto(index);
                    }
                }
                break;
            case 2:
                break;
            case 3:
                // The share intent is built only when getPhotoPath returns a path. Otherwise
                // shareIntent stays null and nothing is started.
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (shareEnabled) {
                        shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        // getPhotoPath indexes the photo_files array, so the position must be in
                        // range of that array as well as the adapter's array.
                        String path = getPhotoPath(index);
                        if (path != "") {
                            // The asset path is appended to the content authority so a content
                            // provider can serve the asset to the receiving app.
                            shareIntent.putExtra(Intent.EXTRA_STREAM,
                                    Uri.parse("content://com.mivorio.dev445830.app465981.provider.FileAssetProvider/"
                                            + path));
                            // Wrapping in a chooser lets the user pick the target app each time.
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        } else {
                            shareIntent = null;
                        }
                    }

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        // Returning true marks groups 1, 2 and 3 as handled so the menu event goes no further.
        return true;
    }

    /**
     * Binds one position per entry of the photo_index_files array to a square thumbnail view,
     * loading images through ImageLoader.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        String[] photoFiles;
        int arrayResId = R.array.Gallery83907_photo_index_files;
        private final LayoutInflater inflater;
        Resources resources;
        private ImageLoader imageLoader = null;
        private int thumbnailSize;
        private ItemClickListener clickListener;

        public PhotoAdapter(Context context, int size, ItemClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.create(context);
            resources = context.getResources();
            // The item count and file names come from this array, read once here; later changes to
            // it are not picked up.
            photoFiles = resources.getStringArray(arrayResId);
            thumbnailSize = size;
            this.clickListener = clickListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            // Every holder gets the same square size and the activity as its listener.
            return new ThumbnailHolder(view, thumbnailSize, clickListener);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder vHolder = (ThumbnailHolder) holder;
            if (vHolder != null) {
                if (vHolder.thumbnail != null) {

                    // The folder prefix here matches the one getPhotoPath uses, so the thumbnail
                    // and the full photo come from the same asset folder.
                    final String imageFilename = "Gallery83907/gallery_465981_445830_83907/" + photoFiles[position];
                    ImageLoadTask task = new ImageLoadTask(vHolder
                            .thumbnail, imageFilename);
                    // The tag records which file the view is waiting for. It is cleared below when
                    // loadImage returns a drawable at once, and otherwise left for the queued
                    // task.
                    vHolder.thumbnail.setTag(imageFilename);
                    BitmapDrawable image = imageLoader.loadImage(imageFilename,
                            task);
                    if (image != null) {
                        vHolder.thumbnail.setImageDrawable(image);
                        vHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // The length of the index array fixes how many cells the grid shows.
            return photoFiles.length;
        }

        /**
         * Forwards taps and long presses for one cell; the adapter position is read at event time,
         * not at bind time.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener listener;

            public ThumbnailHolder(View itemView, int size, ItemClickListener listener) {
                super(itemView);
                this.listener = listener;
                itemView.setOnClickListener(this);

                // The context menu is attached only when at least one of its two items can appear,
                // so no empty menu is built.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Square layout params of the computed size make every cell the same width and
                    // height.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // getAdapterPosition gives the cell's current position, which openPhotoDetail
                    // passes on as the photo index.
                    int position = getAdapterPosition();
                    listener.openPhotoDetail(position);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each item's id so onContextItemSelected knows which photo
                // was pressed.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // Group ids 1 and 3 must stay in step with the cases in onContextItemSelected.
                    menu.add(1, position, 0,
                            R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0,
                            R.string.photo_context_menu_share);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Supplies the layout in which onCreate looks up the recycler and the ad container.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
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
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Loads an ad into the same container that onCreate fills.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery83907_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Delegates to the static ThemeChecker with the theme name "material".
     */
    @Override
    protected boolean isParentReachable() {
        return parentHelper.matchesTheme(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Returns the asset path for a position, or an empty string when the array entry is empty. An
     * index outside the array throws.
     */
    private String getPhotoPath(int index) {
        String[] photoPaths = getResources().getStringArray(R.array.Gallery83907_photo_files);
        if (!photoPaths[index].isEmpty()) {
            return "Gallery83907/gallery_465981_445830_83907/" + photoPaths[index];
        }
        return "";
    }

    /**
     * Copies the asset in 8192-byte chunks until read returns -1. Both streams are closed in
     * finally, and any IOException is printed and rethrown to the caller.
     */
    private static void copyAsset(AssetFileDescriptor fd, File dest) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] data = new byte[8192];
            in = new BufferedInputStream(fd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));

            int count;
            while ((count = in.read(data)) != -1) {
                out.write(data, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Input is closed before output; a failure while closing is also printed and rethrown.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    // Appends a counter to the file name until no file of that name exists in the folder
    private static String uniqueFileUrl(String destFolder, String fileName, String fileExt) {
        // Tries the bare name first, then adds 1, 2 and so on. For "wallpaper" and ".jpg" it
        // checks wallpaper.jpg, wallpaper1.jpg, wallpaper2.jpg and stops at the first free name.
        int sfx = 0;
        String destFilename = fileName + fileExt;
        File destFile = new File(destFolder, destFilename);
        while (destFile.exists()) {
            destFilename = fileName + ++sfx + fileExt;
            destFile = new File(destFolder, destFilename);
        }
        return "file://" + destFolder + File.separator + destFilename;
    }

    /**
     * Copies the asset at a position into the public Pictures storage and returns the file Uri, or
     * null when getPhotoPath yields no path. The Uri is returned even if the copy fails, so
     * callers check that the file exists.
     */
    private Uri exportPhoto(int index, boolean isWallpaper) {
        Uri imageUrl = null;
        String assetUrl = getPhotoPath(index);
        if (assetUrl != "") {
            Uri contentUri = Uri.parse(assetUrl);
            if (contentUri != null) {
                String fileName = contentUri.getLastPathSegment();
                // The extension keeps its dot; for "sunset.png" fileExt is ".png".
                String fileExt = fileName.substring(fileName.lastIndexOf("."));
                // For wallpaper the base name becomes "wallpaper" and the asset's extension is
                // kept, so "sunset.png" is saved as wallpaper.png, or wallpaper1.png if that name
                // is taken.
                if (isWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        fileExt = fileName.substring(fileName.lastIndexOf(".")) ;
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        fileExt = ".jpg";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        fileExt = ".jpg";
                    }
                }

                // Newer platforms supply the public Pictures directory; older ones build the same
                // path under external storage. A fixed subfolder is used in both cases.
                File imageDir;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                    imageDir = new File(Environment.getExternalStoragePublicDirectory(Environment
                            .DIRECTORY_PICTURES), File.separator + "Promises Daily 365");
                } else {
                    imageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File
                            .separator + "Promises Daily 365");
                }
                // The folder is created on first use; mkdirs also creates any missing parent
                // folders.
                if (!imageDir.exists()) {
                    imageDir.mkdirs();
                }
                String destUrl  = imageDir.getAbsolutePath();
                if (destUrl != null) {
                    destUrl = uniqueFileUrl(destUrl, fileName, fileExt);
                }
                if (destUrl != null) {
                    imageUrl = Uri.parse(destUrl);
                }
                File destFile = null;
                if (imageUrl != null) {
                    destFile = new File(imageUrl.getPath());
                }
                if (destFile != null) {
                    try {
                        // The asset is opened by the same relative path that getPhotoPath
                        // returned.
                        AssetFileDescriptor fd = getResources().getAssets().openFd(assetUrl);
                        copyAsset(fd, destFile);
                        // The media scanner broadcast lets the new file appear in media apps and
                        // in MediaStore.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUrl));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return imageUrl;
    }

    /**
     * Applies the photo at a position as wallpaper. Old platforms without a set-as chooser write
     * the asset straight to WallpaperManager. All others export the file, resolve a MediaStore
     * content Uri for it and launch an ATTACH_DATA chooser.
     */
    @SuppressLint("NewApi")
    private void applyPhoto(int index) {
        if (wallpaperEnabled) {
            // Both conditions must hold to take the direct path; otherwise the chooser branch
            // runs.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD && !FallbackHelper.useSetAsChooser()) {
                String assetUrl = getPhotoPath(index);
                if (assetUrl != "") {
                    try {
                        // Set before the write so WallpaperReceiver shows its success toast when
                        // the system reports the change.
                        wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(assetUrl);
                        try {
                            WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                            stream.close();
                        }
                        getActivityTitleForAnalytics();
                        Analytics.trackEvent("Photo", "Set as wallpaper", assetUrl);
                        Analytics.trackEvent("Photo", "Set as wallpaper");
                    } catch (IOException ex) {
                        // Cleared on failure so a later wallpaper change from elsewhere does not
                        // show a false success toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (wallpaperEnabled) {
                    String assetUrl = getPhotoPath(index);
                    if (assetUrl != "") {
                        Intent setAs = null;
                        // The export gives a file Uri; the steps below swap it for a MediaStore
                        // content Uri the target app can open.
                        Uri contentUri = exportPhoto(index, wallpaperEnabled);
                        File file = new File(contentUri.getPath());
                        String filePath = file.getAbsolutePath();
                        // Looks up an existing MediaStore row whose DATA column equals the
                        // exported file's absolute path.
                        Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                                new String[]{filePath}, null);
                        // A found row yields a Uri such as the images content Uri with "/42"
                        // appended for id 42.
                        if (cur != null && cur.moveToFirst()) {
                            final int id = cur.getInt(
                                    cur.getColumnIndex(MediaStore.MediaColumns._ID));
                            contentUri = Uri.withAppendedPath(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else {
                            // With no row yet, a new one is inserted for the file. If the file
                            // does not exist, contentUri becomes null and no chooser is started.
                            if (file.exists()) {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, filePath);
                                contentUri = getContentResolver().insert(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            } else {
                                contentUri = null;
                            }
                        }
                        if (cur != null) {
                            cur.close();
                        }
                        // The read and write grants let the chosen app open the image through the
                        // content Uri.
                        if (contentUri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(contentUri, "image/*");
                            // The "mimeType" extra repeats the type for apps that read it from the
                            // extras.
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            setAs = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK is added to the chooser itself, not the inner intent.
                            setAs.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            Analytics.trackEvent("Photo", "Set picture as", assetUrl);
                            Analytics.trackEvent("Photo", "Set picture as");
                            try {
                                startActivity(setAs);;
                            } catch (ActivityNotFoundException ex) {
                                // With no app to handle the chooser, FallbackHelper is used when
                                // available. Otherwise the asset is written straight to
                                // WallpaperManager, as in the direct branch above.
                                if (FallbackHelper.isFallbackAvailable()) {
                                    FallbackHelper.launchFallback(this);
                                } else {
                                    try {
                                        if (assetUrl != "") {
                                            wallpaperPending = true;
                                            InputStream stream = getResources().getAssets().open(assetUrl);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(stream);
                                            } finally {
                                                stream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                            Analytics.trackEvent("Photo", "Set as wallpaper", assetUrl);
                                            Analytics.trackEvent("Photo", "Set as wallpaper");
                                        }
                                    } catch (IOException ex2) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    } catch (NullPointerException ignore) {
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
     * Opens the detail activity, which is looked up by class name, for the tapped position.
     * CLEAR_TOP and the "index_position" extra go with the intent, and Navigator starts it. If the
     * class cannot be found, the tap does nothing.
     */
    @Override
    public final void openPhotoDetail(int index) {
        try {
            Class<?> cls = Class.forName("com.mivorio.dev445830.app465981.Gallery83907_Content");
            Intent intent = new Intent(this, cls);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);
            Navigator.startActivity(this, intent);
        } catch (ClassNotFoundException e) {
        }
    }

    /**
     * An inner, non-static receiver, so it can read and clear the activity's wallpaperPending
     * flag.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A toast appears only when this activity started the change. Clearing the flag keeps
            // later broadcasts from repeating it.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
