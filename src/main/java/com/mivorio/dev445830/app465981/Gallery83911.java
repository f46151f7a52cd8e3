/*
 * Shows a scrollable grid (or list) of bundled asset photos, opens a detail screen on tap, and
 * offers a long-press menu to set a photo as wallpaper or share it. onCreate sizes square
 * thumbnails from the display and wires PhotoAdapter, whose view holders send taps to
 * openPhotoDetail and build the context menu. Menu choices reach onContextItemSelected, which may
 * first ask for storage permission and resume in onRequestPermissionsResult through the stored
 * selectedItemId. setPhotoAs either writes the asset straight to WallpaperManager, or copies it to
 * public storage with exportPhoto and hands its media URI to a "Set as" chooser. WallpaperReceiver
 * and the wallpaperSetPending flag report when a direct wallpaper change has taken effect.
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
import android.content.res.AssetManager;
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

public class Gallery83911 extends MivorioActivity implements ItemClickListener {

    /**
     * Theme id, read from AppConfig in onCreate only while it is still -1.
     */
    int themeIndex = -1;
    /**
     * Request code handed to the rationale dialog's permission request; set to 2 so the result
     * takes the wallpaper branch of onRequestPermissionsResult.
     */
    int permissionRequestCode;

    /**
     * Not read or written by any method here.
     */
    private int selectedIndex = -1;
    /**
     * Set just before a direct WallpaperManager write and cleared by WallpaperReceiver or on
     * failure, so only wallpaper changes made here raise the success toast.
     */
    private boolean wallpaperSetPending = false;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for the whole life of
     * the activity.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * Side length in pixels of every square thumbnail, computed in onCreate before the adapter is
     * built.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid with columnCount columns; 0 or any other value selects a vertical list.
     */
    private int layoutMode = 1;

    protected RecyclerView recyclerView;
    PhotoAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Adapter position of the photo picked for wallpaper, kept across the permission request so
     * onRequestPermissionsResult can finish the job.
     */
    private int selectedItemId;

    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();
    /**
     * Read once per process; when false, wallpaper menu entries are never added and setPhotoAs
     * does nothing.
     */
    private static boolean wallpaperSupported = !DeviceCapabilities.isWallpaperDisabled();
    /**
     * Always true here, so the share entry is added and the share branch always runs.
     */
    private static boolean shareSupported = true;

    /**
     * Lifecycle and menu overrides here only delegate to MivorioActivity and add no behavior of
     * their own.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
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

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(com.mivorio.dev445830.app465981.R.string.Gallery83911_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean isParentReachable() {
        // The parent screen counts as reachable only when the current theme matches "material".
        return themeChecker.matchesTheme(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class is expected to inflate the layout (via setContentView()) before the views
        // below are looked up.
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Listens for every system wallpaper change; the receiver itself decides whether to react.
        registerReceiver(wallpaperReceiver, intentFilter);

        if (themeIndex == -1) themeIndex = AppConfig.getThemeId(this);

        setToolbarTitle(com.mivorio.dev445830.app465981.R.string.Gallery83911_activity_title);

        recyclerView = (RecyclerView) findViewById(com.mivorio.dev445830.app465981.R.id.recycler);
        // Without a recycler view in the layout, only the ad is set up.
        if (recyclerView != null) {
            // Calculate the thumbnail size and the number of columns
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Starts from a third of the shorter side so at least three thumbnails fit across the
            // narrow dimension.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            // The double division catches any remainder; e.g. a 1000x1500 display gives 333,
            // 1000/333 = 3, and 3 < 3.003, so 4 columns; 1080x1920 gives 360 and exactly 3
            // columns.
            if (columnCount < (double)display.getWidth() / thumbnailSize) {
                // Add a column for uneven split
                columnCount++;
            }

            // Recomputed so the columns fill the width exactly: 1000/4 = 250 in the first example,
            // 1080/3 = 360 in the second.
            thumbnailSize = display.getWidth() / columnCount;

            // Items all have the same fixed size, so the view size does not depend on adapter
            // contents.
            recyclerView.setHasFixedSize(true);

            switch (layoutMode) {
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                case 0:
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // The activity is passed as the ItemClickListener, so taps come back to
            // openPhotoDetail.
            adapter = new PhotoAdapter(this, thumbnailSize, this);
            if (layoutMode == 1) {
                // Spacing decoration is only used in grid mode; the list layout has none.
                float spacing = 4.0F;
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, spacing));
            }
            recyclerView.setAdapter(adapter);
        }

        LinearLayout adLayout = (LinearLayout) findViewById(com.mivorio.dev445830.app465981.R.id.contentAdLayout);
        // The same ad container is filled again by onDelayedAdLoad.
        AdLoader.loadAd(this, adLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered would throw.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout adLayout = (LinearLayout) findViewById(com.mivorio.dev445830.app465981.R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void openPhotoDetail(int index) {
        /**
         * Starts a new Activity and passes in an intent extra with the array index
         * so the new Activity can display the selected data.
         */
        Intent intent = null;
        try {
            // The detail activity is looked up by name at run time; if the class is absent the
            // intent stays null and the tap does nothing.
            intent = new Intent(this, Class.forName("com.mivorio.dev445830.app465981.Gallery83911_Content"));
        } catch (ClassNotFoundException e) {
            // Ignore - no content activity
        }

        if (intent != null)
        {
            // CLEAR_TOP reuses an existing instance of the detail activity in the back stack
            // instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen reads the photo's array position from the "index_position" extra.
            intent.putExtra("index_position", index);
            Navigator.startActivity(this, intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 2 is the wallpaper permission request; a grant resumes setPhotoAs with the
            // position stored before the request, and a denial or empty result does nothing.
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setPhotoAs(selectedItemId);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent;
        String assetPath;
        // The item id carries the adapter position set in onCreateContextMenu; -1 means the holder
        // had no position, so nothing photo-specific is done.
        int itemId = item.getItemId();
        if (itemId == -1)
            return super.onContextItemSelected(item);

        // Group ids match those added in PhotoViewHolder.onCreateContextMenu: 1 for wallpaper, 3
        // for share; group 2 is accepted and ignored.
        switch(item.getGroupId()) {
            case 1:
            // Set as wallpaper
            if (wallpaperSupported) {
                permissionRequestCode = 2;
                // Stored before any permission request so the result callback knows which photo to
                // use.
                selectedItemId = itemId;
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        String message = getString(R.string.file_save_permission_request);
                        // Only the positive button re-requests the permission; cancel closes the
                        // dialog and the wallpaper is not set.
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Retry the setting of the wallpaper
                                        ActivityCompat.requestPermissions(Gallery83911.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(message);
                        builder.setPositiveButton(android.R.string.ok, dialogClickListener);
                        builder.setNegativeButton(android.R.string.cancel, dialogClickListener);
                        builder.create().show();
                    } else {
                        // No explanation necessary; we can request the permission.
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                2);

                        // Return now and let the permission callback try to set the wallpaper
                    }

                    // Leaves the switch while the permission is still pending; setPhotoAs runs
                    // later only if the callback reports a grant.
                    break;
                }

                // Reached only when the storage permission is already granted.
                setPhotoAs(selectedItemId);
            }
            break;
            case 2:
                break;
            case 3:
                // Share image
                if (shareSupported) {
                    intent = null;
                    if (shareSupported) {
                        // Share the picture
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/jpeg");

                        // Uses the full-size photo list, not the thumbnail list, at the same
                        // position.
                        assetPath = getAssetPath(itemId);
                        if (assetPath != "") {
                            // The asset path is appended to a content URI for the app's asset
                            // provider, so receiving apps read the image through that provider
                            // rather than a file.
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev445830.app465981.provider.FileAssetProvider/" + assetPath));
                            // Wrapping in a chooser makes the system list every app that accepts
                            // image/jpeg.
                            intent = Intent.createChooser(intent, getString(R.string.share_using));
                        } else {
                            intent = null;
                        }
                    }
                    if (intent != null) {
                        startActivity(intent);
                        break;
                    }
                }
            break;
            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    private Uri exportPhoto(int index, boolean isWallpaper) {
        String assetPath = getAssetPath(index);
        if (assetPath != "") {
            Uri imageUri = Uri.parse(assetPath);
            if (imageUri != null) {
                String fileName = imageUri.getLastPathSegment();
                String fileExt = fileName.substring(fileName.lastIndexOf("."));

                if (isWallpaper) {
                    // A missing name falls back to "wallpaper.jpg"; otherwise only the extension
                    // of the original name is kept.
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        fileExt = ".jpg";
                    } else {
                        fileExt = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        fileExt = ".jpg";
                    }
                }

                File file = null;
                Uri targetUri = null;

                File picturesFolder;
                // From API 8 the standard public Pictures directory is used; older versions build
                // the same path from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    picturesFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Promises Daily 365");
                } else {
                    picturesFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Promises Daily 365");
                }

                if (!picturesFolder.exists()) {
                    // Creates the whole folder chain on first export.
                    picturesFolder.mkdirs();
                }

                String targetPath = picturesFolder.getAbsolutePath();
                if (targetPath != null)
                    targetPath = buildUniqueFileUri(targetPath, fileName, fileExt);

                if (targetPath != null) {
                    targetUri = Uri.parse(targetPath);
                    if (targetUri != null)
                        file = new File(targetUri.getPath());
                }

                if (file != null) {
                    try {
                        AssetManager assetManager = getResources().getAssets();
                        // openFd gives a descriptor over the asset's bytes inside the APK, which
                        // copyAssetToFile reads into an input stream.
                        AssetFileDescriptor afd = assetManager.openFd(assetPath);
                        copyAssetToFile(afd, file);

                        // Let gallery app know about the new file
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri);
                        // Broadcasting the scan request lets the media store index the new file so
                        // it shows up in gallery apps.
                        sendBroadcast(scanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                return targetUri;
            }
        }

        return null;
    }

    private static String buildUniqueFileUri(String folder, String fileName, String fileExt) {
        String testName = fileName + fileExt;
        File targetFile = new File(folder, testName);
        int uniqueIndex = 0;
        while (targetFile.exists()) {
            uniqueIndex++;
            testName = fileName + uniqueIndex + fileExt;
            targetFile = new File(folder, testName);
        }

        return "file://" + folder + File.separator + testName;
    }

    /**
     * Maps an adapter position to the full-size photo's asset path, or an empty string when that
     * array entry is blank. The index must be in range of the photo_files array, which is expected
     * to line up position for position with the thumbnail array in PhotoAdapter.
     */
    private String getAssetPath(int index) {
        String assetPath = "";
        String[] photoFiles;

        photoFiles = getResources().getStringArray(R.array.Gallery83911_photo_files);
        if (!photoFiles[index].isEmpty())
            assetPath = "Gallery83911/gallery_465981_445830_83911/" + photoFiles[index];

        return assetPath;
    }

    private static void copyAssetToFile(AssetFileDescriptor afd, File destFile)
            throws IOException {
        InputStream input = null;
        OutputStream output = null;

        try {
            // Copies in 8 KB chunks so the whole image never has to sit in memory.
            byte[] buf = new byte[8192];
            int len;

            input = new BufferedInputStream(afd.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(destFile));
            while ((len = input.read(buf)) != -1) {
                output.write(buf, 0, len);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            // Logged and then rethrown so exportPhoto skips the media scan broadcast.
            throw ex;
        } finally {
            // Streams are closed in the finally block whether or not the copy succeeded.
            try {
                if (input != null)
                    input.close();

                if (output != null)
                    output.close();
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Binds one square thumbnail per entry of the thumbnail file array, loading images through
     * ImageLoader. Positions in this adapter are the same indexes used by getAssetPath and the
     * detail screen.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        String[] photoFiles;
        Resources resources;
        /**
         * Array of thumbnail file names; its length sets the item count.
         */
        int photoArrayResId = R.array.Gallery83911_photo_index_files;

        private final LayoutInflater inflater;
        private ImageLoader imageLoader = null;
        /**
         * Applied to every holder so each thumbnail ImageView is thumbSize by thumbSize pixels.
         */
        private int thumbSize;
        private ItemClickListener clickListener;

        public PhotoAdapter(Context context,
                            int thumbSize,
                            ItemClickListener listener) {
            inflater = LayoutInflater.from(context);

            imageLoader = ImageLoader.create(context);
            resources = context.getResources();

            photoFiles = resources.getStringArray(photoArrayResId);
            this.thumbSize = thumbSize;

            this.clickListener = listener;
        }

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder h = (PhotoViewHolder) holder;
            if (h != null && h.thumbnail != null) {

                // Thumbnails share the same asset folder as the full-size photos in getAssetPath.
                String assetPath = "Gallery83911/gallery_465981_445830_83911/" + photoFiles[position];
                ImageLoadTask task = new ImageLoadTask(h.thumbnail, assetPath);
                // Set tag before starting any load, because an image may be loaded immediately from the cache during this call
                h.thumbnail.setTag(assetPath);
                BitmapDrawable image = imageLoader.loadImage(assetPath, task);
                if (image != null) {
                    h.thumbnail.setImageDrawable(image);
                    // When the loader returns a drawable at once, it is shown directly and the tag
                    // is cleared, since no later load result is expected for this view.
                    h.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because RecyclerView attaches the view itself.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            return new PhotoViewHolder(v, thumbSize, clickListener);
        }

        /**
         * Holds one thumbnail view and forwards taps and long presses for its current adapter
         * position.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private ItemClickListener clickListener;

            public PhotoViewHolder(View itemView,
                                   int thumbSize,
                                   ItemClickListener clickListener) {
                super(itemView);
                this.clickListener = clickListener;

                itemView.setOnClickListener(this);

                // Without either action there is nothing to put in a menu, so no long-press menu
                // is registered.
                if (wallpaperSupported || shareSupported) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces a square size; the layout params type assumes the thumbnail's parent
                    // is a LinearLayout.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(thumbSize, thumbSize);
                    thumbnail.setLayoutParams(lp);
                }
            }

            @Override
            public void onClick(View view) {
                if (clickListener != null)
                {
                    // getAdapterPosition can be -1 when the holder is no longer bound; that value
                    // is passed on unchanged.
                    clickListener.openPhotoDetail(getAdapterPosition());
                }
            }

            @Override
            public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each menu item's id, which onContextItemSelected uses to
                // pick the photo.
                int itemId = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);

                // Group 1 is the wallpaper action and group 3 is share, matching the cases in
                // onContextItemSelected.
                if (wallpaperSupported)
                    menu.add(1, itemId, 0, R.string.photo_context_menu_wallpaper);

                if (shareSupported)
                    menu.add(3, itemId, 0, R.string.photo_context_menu_share);
            }
        }
    }

    /**
     * Non-static so it can read and reset the activity's wallpaperSetPending flag.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Toasts once per pending direct wallpaper set; changes made elsewhere leave the flag
            // false and are ignored.
            if (wallpaperSetPending) {
                Toast.makeText(context, com.mivorio.dev445830.app465981.R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * Sets the photo at index as wallpaper, either directly through WallpaperManager or via a "Set
     * as" chooser. The direct path is used below API 9 when FallbackHelper.useSetAsChooser() is
     * false, or when no app answers the chooser and FallbackHelper.isFallbackAvailable() is false.
     * Otherwise the photo is exported, given a media store URI, and sent with ACTION_ATTACH_DATA.
     */
    private void setPhotoAs(int index) {
        if (wallpaperSupported) {
            if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) && !FallbackHelper.useSetAsChooser()) {
                // No "Set As" available, try to set the wallpaper directly
                String assetPath = getAssetPath(index);
                if (assetPath != "") {
                    try {
                        AssetManager assetManager = getResources().getAssets();
                        // Raised before setStream so the wallpaper-changed broadcast finds it
                        // already set.
                        wallpaperSetPending = true;
                        InputStream ims = assetManager.open(assetPath);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        try {
                            wallpaperManager.setStream(ims);
                        } finally {
                            // The asset stream is closed even if setStream throws.
                            ims.close();
                        }
                        getActivityTitleForAnalytics();
                        Analytics.trackEvent("Photo", "Set as wallpaper", assetPath);
                        Analytics.trackEvent("Photo", "Set as wallpaper");
                        return;
                    } catch (IOException e) {
                        // Image failed to set
                        wallpaperSetPending = false;

                        // Any IOException while opening or writing the asset clears the pending
                        // flag and shows a failure toast.
                        Toast.makeText(this, com.mivorio.dev445830.app465981.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                return;
            }

            if (wallpaperSupported) {
                String assetPath = getAssetPath(index);
                if (assetPath != "") {
                    // wallpaperSupported is true here, so the exported copy is named "wallpaper"
                    // plus the original extension.
                    Uri uri = exportPhoto(index, wallpaperSupported);
                    File assetFile = new File(uri.getPath());
                    String filePath = assetFile.getAbsolutePath();
                    // Looks up an existing media store row whose DATA column equals the exported
                    // file's absolute path.
                    Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ",
                            new String[]{filePath}, null);
                    Uri imageUri = null;
                    if (c != null && c.moveToFirst()) {
                        int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                        imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (assetFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    // The cursor is closed on every path once the URI has been chosen.
                    if (c != null) c.close();
                    if (imageUri != null) {
                        // Send off an ATTACH_DATA intent to let the user pick something to attach
                        // the image to.
                        final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(imageUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // Read and write grants let the chosen app open the image through its
                        // content URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        final Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // NEW_TASK starts the chooser in its own task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();
                        Analytics.trackEvent("Photo", "Set picture as", assetPath);
                        Analytics.trackEvent("Photo", "Set picture as");

                        try {
                            startActivity(chooser);
                            return;
                        } catch (ActivityNotFoundException e) {
                            // Nothing could accept the image
                            if (FallbackHelper.isFallbackAvailable()) {
                                FallbackHelper.launchFallback(this);
                                return;
                            }

                            // No "Set As" available, try to set the wallpaper directly
                            try {
                                if (assetPath != "") {
                                    try {
                                        AssetManager assetManager = getResources().getAssets();
                                        // Same direct path as the pre-API 9 branch: flag first,
                                        // then setStream, then analytics, or a failure toast on
                                        // IOException.
                                        wallpaperSetPending = true;
                                        InputStream ims = assetManager.open(assetPath);
                                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                        try {
                                            wallpaperManager.setStream(ims);
                                        } finally {
                                            ims.close();
                                        }
                                        getActivityTitleForAnalytics();
                                        Analytics.trackEvent("Photo", "Set as wallpaper", assetPath);
                                        Analytics.trackEvent("Photo", "Set as wallpaper");
                                        return;
                                    } catch (IOException ex) {
                                        // Image failed to set
                                        wallpaperSetPending = false;

                                        Toast.makeText(this, com.mivorio.dev445830.app465981.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }
                            } catch (NullPointerException ex) {
                                // No image available
                            }
                        }
                    }
                }
            }
        }
    }
}
