/*
 * Shows a grid of bundled asset photos, opens a detail screen when one is tapped, and offers a
 * long-press menu to set a photo as wallpaper or share it. onCreate sizes the grid columns from
 * the display and passes that width to PhotoAdapter, whose ThumbnailHolder builds the context menu
 * with the adapter position as the item id. onContextItemSelected sends group 1 through a
 * storage-permission check to applyPhoto and group 3 to a share chooser built on a content URI.
 * applyPhoto either streams the asset straight into WallpaperManager, or copies it to the public
 * pictures folder with exportPhotoToGallery, finds or inserts its MediaStore row and opens a "set
 * as" chooser. The wallpaperPending flag is shared by applyPhoto and WallpaperReceiver, so the
 * success toast shows only after a direct wallpaper write started here.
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
 * Implements ItemClickListener so each ThumbnailHolder can call openPhotoDetail on this activity
 * when a cell is tapped.
 */
public class Gallery173243 extends MivorioActivity implements ItemClickListener {

    /**
     * Read once when the class loads; it controls both whether the wallpaper menu entry is added
     * and whether applyPhoto does anything.
     */
    private final static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
    private final static boolean shareEnabled = true;
    /**
     * -1 means the theme id has not been fetched yet; onCreate fills it in only in that case.
     */
    int sourceId = -1;
    PhotoAdapter photoAdapter;
    /**
     * Static and shared by every instance; isParentReachable uses it to test the current theme.
     */
    private final static MivorioActivity.ThemeChecker parentChecker = new MivorioActivity.ThemeChecker();
    private int lastIndex = -1;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Set true just before a direct WallpaperManager write and cleared when that write fails or
     * when WallpaperReceiver has shown its toast.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Both column values are computed in onCreate from the display size; columnWidth also becomes
     * the square thumbnail size.
     */
    private int columnWidth = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid with spacing; 0 or any other value gives a single-column list.
     */
    private int layoutMode = 1;

    public Gallery173243() {
    }

    private Uri exportPhotoToGallery(int index, boolean isWallpaper) {

        String photo = getPhotoPath(index);

        Uri targetUri = null;
        File targetFile = null;

        if (photo != "") {
            Uri src = Uri.parse(photo);
            if (src != null) {
                String targetPath;

                String fileName = src.getLastPathSegment();
                // The extension keeps its dot, e.g. "photo.jpg" gives ".jpg", so it can be
                // appended straight after a base name.
                String extension = fileName.substring(fileName.lastIndexOf("."));

                if (isWallpaper) {

                    if ((fileName == null) || ("".equals(fileName))) {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }

                } else {
                    if ((fileName == null) || ("".equals(fileName))) {
                        fileName = "image";
                        extension = ".jpg";
                    }
                }

                File folder = null;

                // Froyo and later builds ask for the public pictures directory; older builds
                // assemble the same Pictures path under external storage by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Promises Daily 365");
                } else {
                    folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Promises Daily 365");
                }

                // The result of mkdirs is not checked; if the folder cannot be made, opening the
                // output stream throws and the catch below logs it.
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                targetPath = folder.getAbsolutePath();

                if (targetPath != null) {
                    targetPath = buildUniqueFileUri(targetPath, fileName, extension);
                }

                if (targetPath != null) {
                    targetUri = Uri.parse(targetPath);
                    if (targetUri != null) {
                        targetFile = new File(targetUri.getPath());
                    }
                }


                if (targetFile != null) {
                    try {
                        // openFd works only on assets stored uncompressed in the package;
                        // otherwise it throws an IOException, which is caught here.
                        copyAssetToFile(getResources().getAssets().openFd(photo), targetFile);
                        // The scan broadcast lets the media store and gallery apps pick up the new
                        // file.
                        this.sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return targetUri;
    }

    private static String buildUniqueFileUri(String basePath, String fileName, String extension) {
        String newPath = fileName + extension;

        File testFile = new File(basePath, newPath);
        int attempt = 0;
        while (testFile.exists()) {
            attempt++;
            newPath = fileName + attempt + extension;
            testFile = new File(basePath, newPath);
        }

        return "file://" + basePath + File.separator + newPath;
    }

    /**
     * Streams the asset into the file in 8 KB chunks. Every IOException is printed and rethrown so
     * the caller can skip the media scan. The finally block tries to close both streams, input
     * first.
     */
    private static void copyAssetToFile(AssetFileDescriptor sourceAssetDescriptor, File destinationFile) throws IOException {
        int BUFFER_SIZE = 8192;

        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new BufferedInputStream(sourceAssetDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));

            byte[] buffer = new byte[BUFFER_SIZE];
            int bytesRead;
            // read returns -1 at end of stream, and only bytesRead bytes are written because the
            // last chunk is usually shorter than the buffer.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }

        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }

    }

    /**
     * Maps an item index to an asset path under the gallery folder, or "" when that array entry is
     * empty. An index outside the array throws. PhotoAdapter builds thumbnail keys with the same
     * folder prefix.
     */
    private String getPhotoPath(int itemId) {
        String[] photo_files = getResources().getStringArray(R.array.Gallery173243_photo_files);
        if (!photo_files[itemId].isEmpty()) {
            return "Gallery173243/" + "gallery_465981_445830_173243/" + photo_files[itemId];
        }
        return "";
    }

    /**
     * Holds the chosen item while the runtime permission request is pending;
     * onRequestPermissionsResult reads it back.
     */
    private int pendingItemId;

    /**
     * Pre-Gingerbread devices without the forced chooser get a direct wallpaper write from the
     * asset stream. Every other device exports the file and opens a "set as" chooser. Nothing
     * happens when wallpaper support is disabled.
     */
    @SuppressWarnings("deprecation")
    private void applyPhoto(int itemId) {
        if ((wallpaperEnabled) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !FallbackHelper.useSetAsChooser()) {

            String photo = getPhotoPath(itemId);

            if (photo != "") {
                try {
                    // Set before setStream so the WALLPAPER_CHANGED broadcast that follows
                    // produces the success toast.
                    wallpaperPending = true;

                    InputStream stream = getResources().getAssets().open(photo);
                    try {
                        WallpaperManager.getInstance(Gallery173243.this).setStream(stream);
                    } finally {
                        stream.close();
                    }


                    getActivityTitleForAnalytics();
                    // Two events are sent: one labelled with the asset path and one without a
                    // label, for totals.
                    Analytics.trackEvent("Photo", "Set as wallpaper", photo);
                    Analytics.trackEvent("Photo", "Set as wallpaper");

                } catch (IOException ex) {
                    wallpaperPending = false;
                    Toast.makeText(Gallery173243.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }

        } else if (wallpaperEnabled) {

            String photo = getPhotoPath(itemId);

            if (photo != "") {
                // wallpaperEnabled is always true in this branch, so the exported copy is named
                // "wallpaper".
                Uri targetUri = exportPhotoToGallery(itemId, wallpaperEnabled);
                Uri uri = null;

                File file = new File(targetUri.getPath());
                String filePath = file.getAbsolutePath();

                // Looks for an existing MediaStore row for this exact path, so its content URI can
                // be reused. The scan started during export may not have finished, which is why
                // the insert branch below exists.
                Cursor cursor = this.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media._ID},
                        MediaStore.Images.Media.DATA + "=? ",
                        new String[]{filePath}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor
                            .getColumnIndex(MediaStore.MediaColumns._ID));
                    Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    // Builds the row's content URI from its id, e.g. id 42 gives the images base
                    // URI followed by "/42".
                    uri = Uri.withAppendedPath(baseUri, "" + id);
                } else if (file.exists()) {
                    // Inserts a row holding only the file path, so a content URI exists for the
                    // chooser even before the scanner runs.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, filePath);
                    uri = Gallery173243.this.getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            values);
                }
                if (cursor != null) {
                    cursor.close();
                }

                if (uri != null) {
                    Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    setAsIntent.setDataAndType(uri, "image/*");
                    setAsIntent.putExtra("mimeType", "image/*");
                    // The grant flags let whichever app the user picks open the content URI.
                    setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chosenIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK lets the chooser start as its own task.
                    chosenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();
                    Analytics.trackEvent("Photo", "Set picture as", photo);
                    Analytics.trackEvent("Photo", "Set picture as");

                    try {
                        Gallery173243.this.startActivity(chosenIntent);
                    } catch (ActivityNotFoundException ex) {
                        // When no app handles ACTION_ATTACH_DATA, the helper's fallback is tried
                        // first; if there is none, the asset is written to the wallpaper directly,
                        // as in the first branch.
                        if (FallbackHelper.isFallbackAvailable()) {
                            FallbackHelper.launchFallback(this);
                        } else {
                            // No app handles "set as": set the wallpaper directly
                            try {
                                if (photo != "") {
                                    try {
                                        wallpaperPending = true;

                                        InputStream stream = getResources().getAssets().open(photo);
                                        try {
                                            WallpaperManager.getInstance(Gallery173243.this).setStream(stream);
                                        } finally {
                                            stream.close();
                                        }

                                        getActivityTitleForAnalytics();
                                        Analytics.trackEvent("Photo", "Set as wallpaper", photo);
                                        Analytics.trackEvent("Photo", "Set as wallpaper");
                                    } catch (IOException ex1) {
                                        wallpaperPending = false;
                                        Toast.makeText(Gallery173243.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException ex2) {
                                // do nothing
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void openPhotoDetail(int position) {
        // Loads the detail activity class by name and passes the tapped position as
        // "index_position". CLEAR_TOP reuses an existing copy of that activity in the stack. If
        // the class cannot be found, the tap does nothing.
        try {
            final Class<?> myClass = Class.forName("com.mivorio.dev445830.app465981.Gallery173243_Content");
            final Intent intent = new Intent(this, myClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            Navigator.startActivity(this, intent);
        } catch (final ClassNotFoundException ex) {
            // do nothing
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery173243_activity_title);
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
        // The possible parent activity class names come from a string array resource, not from
        // this class.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Up navigation to a parent is offered only when the shared checker matches the "material"
        // theme.
        return Gallery173243.parentChecker.matchesTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the adapter position set in ThumbnailHolder.onCreateContextMenu. -1 is
        // RecyclerView.NO_POSITION and is passed to the superclass.
        final int itemId = item.getItemId();
        boolean handled = false;
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }
        Intent shareIntent = null;
        switch (item.getGroupId()) {
            case 1: //Set wallpaper
                if (wallpaperEnabled) {
                    // This code must equal the case in onRequestPermissionsResult, which also
                    // matches the literal 2 used further down.
                    permissionRequestCode = 2;
                    pendingItemId = itemId;
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // When a rationale is due, a dialog explains it. Only OK requests the
                        // permission, and Cancel drops the action. The method returns at once, so
                        // applyPhoto runs later from the permission callback.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String rationale = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery173243.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                            break;
                                    }
                                }
                            };
                            new android.support.v7.app.AlertDialog.Builder(this).setMessage(rationale).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                            return true;
                        }
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        return true;
                    }
                    // The permission is already granted, so the wallpaper is applied at once.
                    applyPhoto(pendingItemId);
                }
                handled = true;
                break;
            // ThumbnailHolder adds only groups 1 and 3; group 2 is consumed without any action.
            case 2:
                handled = true;
                break;
            case 3: //Share photo
                if (shareEnabled) {
                    if (shareEnabled) {
                        final Intent i = new Intent(android.content.Intent.ACTION_SEND);
                        Uri shareUri = null;
                        i.setType("image/jpeg");
                        String photo = getPhotoPath(itemId);
                        if (photo != "") {
                            // The share URI is the content provider authority followed by the
                            // asset path, so the receiving app reads the asset through that
                            // provider. The type is always "image/jpeg" whatever the file
                            // extension.
                            shareUri = Uri.parse("content://com.mivorio.dev445830.app465981.provider.FileAssetProvider/" + photo);
                            i.putExtra(android.content.Intent.EXTRA_STREAM, shareUri);
                            shareIntent = Intent.createChooser(i, getString(R.string.share_using));
                        }
                    }
                }
                // When the path is empty no chooser is built, yet the event still counts as
                // handled.
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                handled = true;
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return (handled);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so wallpaper changes are heard for the
        // whole life of the activity.
        registerReceiver(wallpaperReceiver, filter);

        if (sourceId == -1) {
            sourceId = AppConfig.getThemeId(this);
        }

        setToolbarTitle(R.string.Gallery173243_activity_title);


        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {

            // Display.getWidth and getHeight return pixels.
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            final int width = display.getWidth();
            final int height = display.getHeight();

            final int minColWidth = width / 3;
            final int minRowWidth = height / 3;


            // The cell size is a third of the smaller screen side, and the count is rounded up. On
            // 1080x1920 that is min(360, 640) = 360, and 1080/360 is exactly 3 columns. On
            // 1920x1080 the size is min(640, 360) = 360, and 1920/360 = 5.33 rounds up to 6.
            columnWidth = Math.min(minColWidth, minRowWidth);
            columnCount = width / columnWidth;
            if (columnCount < ((double) width / columnWidth)) {
                columnCount++;
            }


            // The width is recomputed so that the columns span the screen: 1920/6 = 320 px, and
            // any remainder pixels from integer division are dropped.
            columnWidth = width / columnCount;

            // Cell sizes do not depend on content, so RecyclerView can skip remeasuring itself
            // when items change.
            recyclerView.setHasFixedSize(true);


            switch (layoutMode) {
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

            // The adapter gets columnWidth as its square thumbnail size and this activity as its
            // click listener.
            photoAdapter = new PhotoAdapter(this, columnWidth, this);

            if (layoutMode == 1) {
                // The spacing decoration is added only in grid mode, before the adapter is
                // attached.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(photoAdapter);

        }

        // The ad is loaded into the layout's ad container; onDelayedAdLoad loads it again into the
        // same container.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        // Unregister broadcast receiver
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; without it the receiver would outlive
        // the activity.
        Gallery173243.this.unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    int permissionRequestCode;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyPhoto(pendingItemId);
                }
            }
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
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

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.photo_index_main);
    }

    /**
     * Static nested adapter, so it keeps no hidden reference to the activity. Its item count comes
     * from the photo index array, a separate resource from the one getPhotoPath reads.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        final String[] photoFiles;
        private final LayoutInflater inflater;
        private ImageLoader imageCache = null;
        Resources resources;
        int layoutResId = R.array.Gallery173243_photo_index_files;
        private int thumbSize;
        private ItemClickListener clickListener;

        public PhotoAdapter(Context context, int thumbSize, ItemClickListener clickListener) {
            this.inflater = LayoutInflater.from(context);
            // The image loader is created per adapter from the context and serves the thumbnail
            // bitmaps.
            this.imageCache = ImageLoader.create(context);
            this.resources = context.getResources();
            this.photoFiles = this.resources.getStringArray(layoutResId);
            this.thumbSize = thumbSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @SuppressWarnings({"deprecation"})
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ThumbnailHolder photoHolder = (ThumbnailHolder) holder;
            if ((photoHolder != null) && (photoHolder.thumbnail != null)) {
                String thumbKey = "Gallery173243/" + "gallery_465981_445830_173243/" + photoFiles[position];
                final ImageLoadTask task = new ImageLoadTask(photoHolder.thumbnail, thumbKey);
                photoHolder.thumbnail.setTag(thumbKey);
                final BitmapDrawable cached = imageCache.loadImage(thumbKey, task);
                if (cached != null) {
                    photoHolder.thumbnail.setImageDrawable(cached);
                    photoHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layout;
            layout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(layout, thumbSize, clickListener);
        }

        /**
         * Handles a cell's tap and long-press for the position it is currently bound to.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            private ItemClickListener clickListener;
            ImageView thumbnail = null;


            public ThumbnailHolder(View layout, int thumbSize, ItemClickListener clickListener) {
                super(layout);
                this.clickListener = clickListener;

                layout.setOnClickListener(this);

                // shareEnabled is constant true, so in practice the context menu listener is
                // always attached.
                if (wallpaperEnabled || shareEnabled) {
                    layout.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) layout.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces the thumbnail to a square of thumbSize pixels, the column width
                    // worked out in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }

            }

            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    // getAdapterPosition is read at click time, so the position stays correct
                    // after items move.
                    final int position = getAdapterPosition();
                    clickListener.openPhotoDetail(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                final int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled) {
                    // The group id selects the action (1 for wallpaper, 3 for share) and the item
                    // id carries the position. onContextItemSelected reads both.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * An inner, non-static class, so it can read and clear the activity's wallpaperPending flag.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {

        private WallpaperReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Any wallpaper change while the flag is set shows the toast once, then clears the
            // flag so later changes stay silent.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
