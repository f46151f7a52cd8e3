/*
 * Shows a grid of bundled asset photos and lets the user open one, set it as wallpaper, or share
 * it. onCreate sizes square thumbnails from the display and attaches a PhotoAdapter to the
 * RecyclerView. Its view holders send taps to openPhotoDetail and build a context menu whose group
 * id picks the action in onContextItemSelected. The wallpaper action needs the storage write
 * permission. The tapped position is kept in selectedItemId so the permission callback can resume
 * applyPhoto later. applyPhoto either writes the asset straight through WallpaperManager or
 * exports it to Pictures and offers a "set as" chooser; wallpaperSetPending lets
 * WallpaperChangeReceiver toast success afterwards.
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

public class Gallery59051 extends MivorioActivity implements ItemClickListener {
    PhotoAdapter photoAdapter;
    int appConfigId = -1;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Computed once when the class loads and shared by every instance. The view holders also read
     * it to decide whether a long press opens a context menu at all.
     */
    private static boolean canSetWallpaper = !DeviceCapabilities.isWallpaperDisabled();
    /**
     * Static like canSetWallpaper. The view holders read it to decide whether the share entry
     * appears in the context menu.
     */
    private static boolean canShare = true;
    private int lastIndex = -1;
    /**
     * Set to true just before a direct WallpaperManager write and cleared when that write fails or
     * when WallpaperChangeReceiver has shown its success toast.
     */
    private boolean wallpaperSetPending = false;
    private static MivorioActivity.ThemeChecker navigationHelper = new MivorioActivity.ThemeChecker();
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only listens while this activity
     * exists.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Cell edge length in pixels, computed in onCreate from the display and handed to PhotoAdapter
     * for every thumbnail.
     */
    private int thumbSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid with columnCount columns plus spacing decoration; 0 or any other value
     * gives a single-column list.
     */
    private int layoutType = 1;
    /**
     * Holds the request code for the pending permission request, so the rationale dialog's OK
     * button can reissue the request with the same code.
     */
    int permissionRequestCode;
    /**
     * Adapter position of the photo chosen from the context menu. It is kept so that applyPhoto
     * can run after the asynchronous permission grant.
     */
    private int selectedItemId;

    // Copies the asset photo into the public Pictures folder and returns the file URI of the copy.
    private Uri exportPhoto(int position, boolean forWallpaper) {
        // getPhotoPath yields the empty string for a blank array entry, and in that case the
        // method returns null without touching storage.
        String photoPath = getPhotoPath(position);
        File file = null;
        if (photoPath != "") {
            Uri assetUri = Uri.parse(photoPath);
            if (assetUri != null) {
                String lastPathSegment = assetUri.getLastPathSegment();
                // The extension keeps its leading dot, for example "sunset.jpg" gives ".jpg".
                String extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                // For wallpaper exports the base name becomes "wallpaper" but the original
                // extension is kept, so repeated exports land as wallpaper.jpg, wallpaper1.jpg and
                // so on.
                if (forWallpaper) {
                    if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                        extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                        lastPathSegment = "wallpaper";
                    } else {
                        lastPathSegment = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (lastPathSegment == null || "".equals(lastPathSegment)) {
                    lastPathSegment = "image";
                    extension = ".jpg";
                }
                // From API 8 onward the platform's public Pictures directory is used. Older
                // versions build the same Pictures path under the external storage root, and both
                // end in the app's own subfolder.
                File directory = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Promises Daily 365") : new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Promises Daily 365");
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                String absolutePath = directory.getAbsolutePath();
                if (absolutePath != null) {
                    absolutePath = uniqueFileUrl(absolutePath, lastPathSegment, extension);
                }
                Uri fileUri;
                if (absolutePath != null) {
                    fileUri = Uri.parse(absolutePath);
                    if (fileUri != null) {
                        file = new File(fileUri.getPath());
                    }
                } else {
                    fileUri = null;
                }
                if (file != null) {
                    try {
                        // openFd works on the asset path relative to the assets root, which is the
                        // form getPhotoPath builds.
                        copyAsset(getResources().getAssets().openFd(photoPath), file);
                        // The media scanner broadcast asks the system to index the new file.
                        // applyPhoto later looks the file up in MediaStore by its path.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                        sendBroadcast(intent);
                        return fileUri;
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The URI of the target file is returned even when copying throws, so
                        // callers check the file itself (applyPhoto uses exists()) before relying
                        // on it.
                        return fileUri;
                    }
                }
                return fileUri;
            }
        }
        return null;
    }

    // Returns a file URL in the folder whose name does not clash with an existing file.
    private static String uniqueFileUrl(String directory, String name, String extension) {
        // The first candidate has no number, and later ones count from 1. If wallpaper.jpg and
        // wallpaper1.jpg exist, the loop stops at wallpaper2.jpg.
        int i = 0;
        File file = new File(directory, name + extension);
        while (file.exists()) {
            i++;
            file = new File(directory, name + i + extension);
        }
        return "file://" + directory + File.separator + file.getName();
    }

    /**
     * Streams the asset into the file in 8 KB chunks and closes both streams in the finally block.
     * Any IOException is logged and rethrown to the caller.
     */
    private static void copyAsset(AssetFileDescriptor fd, File file) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(fd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                int read = inputStream.read(buffer);
                // read returns -1 only at end of stream. Any other count, including a partial
                // buffer, is written with exactly that length.
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps an adapter position to an asset path in the photo_files array, while PhotoAdapter draws
     * thumbnails from photo_index_files. Both arrays are indexed by the same position, and a blank
     * entry yields the empty string.
     */
    private String getPhotoPath(int position) {
        String[] stringArray = getResources().getStringArray(R.array.Gallery59051_photo_files);
        return !stringArray[position].isEmpty() ? "Gallery59051/gallery_465981_445830_59051/" + stringArray[position] : "";
    }

    /**
     * Two routes lead to the wallpaper. The legacy route writes the asset stream straight into
     * WallpaperManager. The other route exports a copy, resolves it to a MediaStore content URI
     * and lets the user choose an app through ACTION_ATTACH_DATA.
     */
    private void applyPhoto(int position) {
        if (canSetWallpaper) {
            // Below API 9 the direct write is used unless FallbackHelper.useSetAsChooser() is
            // true. That branch returns at the end, so it never reaches the chooser code.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !FallbackHelper.useSetAsChooser()) {
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    try {
                        // The flag is raised before setStream so that the WALLPAPER_CHANGED
                        // broadcast caused by the write finds it set and shows the success toast.
                        this.wallpaperSetPending = true;
                        InputStream assetStream = getResources().getAssets().open(photoPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(assetStream);
                        } finally {
                            assetStream.close();
                        }
                        getActivityTitleForAnalytics();
                        Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
                        Analytics.trackEvent("Photo", "Set as wallpaper");
                    } catch (IOException e) {
                        this.wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }
            if (canSetWallpaper) {
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    // canSetWallpaper is true inside this block, so the export is named
                    // "wallpaper" plus a numeric suffix when needed.
                    Uri exportedUri = exportPhoto(position, canSetWallpaper);
                    File exportedFile = new File(exportedUri.getPath());
                    String path = exportedFile.getAbsolutePath();
                    Uri uri;
                    // Looks for the MediaStore row whose _data column equals the exported file's
                    // absolute path. The scanner broadcast sent during export may already have
                    // created it.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{path}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        // The row id is appended to the images collection URI. For example, id 42
                        // gives the images media URI ending in "/42".
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
                    } else if (exportedFile.exists()) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("_data", path);
                        // If the scanner has not indexed the file yet but it exists on disk, a row
                        // is inserted directly with just its path. The insert returns the new
                        // content URI.
                        uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    } else {
                        uri = null;
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (uri != null) {
                        // ACTION_ATTACH_DATA with an image type lets the user choose any app that
                        // accepts a picture, such as the system wallpaper picker.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // The grants let the chosen app open the MediaStore URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // NEW_TASK lets the chosen app start in its own task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        Analytics.trackEvent("Photo", "Set picture as", photoPath);
                        Analytics.trackEvent("Photo", "Set picture as");
                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException e) {
                            if (FallbackHelper.isFallbackAvailable()) {
                                FallbackHelper.launchFallback(this);
                                return;
                            }
                            try {
                                if (photoPath != "") {
                                    try {
                                        this.wallpaperSetPending = true;
                                        InputStream assetStream = getResources().getAssets().open(photoPath);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(assetStream);
                                        } finally {
                                            assetStream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                        Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
                                        Analytics.trackEvent("Photo", "Set as wallpaper");
                                    } catch (IOException e2) {
                                        this.wallpaperSetPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e3) {
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void openPhotoDetail(int position) {
        try {
            Class cls = Class.forName("com.mivorio.dev445830.app465981.Gallery59051_Content");
            Intent intent = new Intent(this, cls);
            // CLEAR_TOP reuses an existing detail activity above this one rather than stacking
            // another.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            Navigator.startActivity(this, intent);
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery59051_activity_title);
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
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Upward navigation to a parent screen is offered only when the theme checker matches
        // "material".
        return navigationHelper.matchesTheme(this, "material");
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
        int itemId = item.getItemId();
        Intent chooser;
        Intent shareIntent;
        // -1 is RecyclerView's NO_POSITION, returned by getAdapterPosition for a holder that is
        // not bound. Such items are passed to the superclass instead.
        if (itemId != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (!canSetWallpaper) {
                        break;
                    }
                    // Code 2 is the request code handled in onRequestPermissionsResult. Storing
                    // the position first lets that callback apply the same photo.
                    this.permissionRequestCode = 2;
                    this.selectedItemId = itemId;
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        applyPhoto(this.selectedItemId);
                        break;
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        String message = getString(R.string.file_save_permission_request);
                        PermissionRationaleListener rationaleListener = new PermissionRationaleListener();
                        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, rationaleListener).setNegativeButton(android.R.string.cancel, rationaleListener).create().show();
                        break;
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        break;
                    }
                case 2:
                    break;
                case 3:
                    if (!canShare) {
                        break;
                    }
                    if (canShare) {
                        String photoPath;
                        if (canShare) {
                            // Sharing sends a content URI that points at the asset through the
                            // app's FileAssetProvider authority rather than an exported file. This
                            // branch therefore asks for no storage permission.
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            photoPath = getPhotoPath(itemId);
                            if (photoPath != "") {
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev445830.app465981.provider.FileAssetProvider/" + photoPath));
                                chooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            } else {
                                chooser = null;
                            }
                        } else {
                            chooser = null;
                        }
                        if (chooser != null) {
                            startActivity(chooser);
                            break;
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            // Reached for groups 1, 2 and 3, marking the selection as handled even when the action
            // was disabled or no chooser was built.
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registration happens here and unregistration in onDestroy, so the pair brackets the
        // activity's whole lifetime.
        registerReceiver(this.wallpaperReceiver, intentFilter);
        // The theme id is fetched only while the field still holds its initial -1.
        if (this.appConfigId == -1) {
            this.appConfigId = AppConfig.getThemeId(this);
        }
        setToolbarTitle(R.string.Gallery59051_activity_title);
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // The cell starts at a third of the shorter screen side. On a 1080x1920 display
            // min(360, 640) gives 360 and 1080/360 gives 3 columns exactly, so cells stay 360
            // pixels wide.
            this.thumbSize = Math.min(defaultDisplay.getWidth() / 3, defaultDisplay.getHeight() / 3);
            this.columnCount = defaultDisplay.getWidth() / this.thumbSize;
            // Any remainder rounds the column count up so that cells shrink to fill the width. On
            // a 1920x1080 display 1920/360 is 5.33, which gives 6 columns and then 1920/6 =
            // 320-pixel cells.
            if (((double) this.columnCount) < ((double) defaultDisplay.getWidth()) / ((double) this.thumbSize)) {
                this.columnCount++;
            }
            this.thumbSize = defaultDisplay.getWidth() / this.columnCount;
            this.recyclerView.setHasFixedSize(true);
            switch (this.layoutType) {
                case 0:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    this.layoutManager = new GridLayoutManager(this, this.columnCount);
                    break;
                default:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
            }
            this.recyclerView.setLayoutManager(this.layoutManager);
            this.photoAdapter = new PhotoAdapter(this, this.thumbSize, this);
            if (this.layoutType == 1) {
                // Spacing is added only for the grid layout. The list layout gets no decoration.
                this.recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }
            this.recyclerView.setAdapter(this.photoAdapter);
        }
        // Loads an ad into the contentAdLayout container. onDelayedAdLoad repeats the same call
        // into the same container.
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
        super.onDestroy();

        // Unregisters the receiver registered in onCreate. Without this the activity would still
        // be referenced by the system after destruction.
        unregisterReceiver(this.wallpaperReceiver);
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant for code 2 resumes applyPhoto with the stored selectedItemId. A denial or an
        // empty result, such as a cancelled request, does nothing. Other codes go to the
        // superclass.
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyPhoto(this.selectedItemId);
                    return;
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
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
        // onCreate expects this layout to contain the R.id.recycler and R.id.contentAdLayout
        // views.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Reacts to every WALLPAPER_CHANGED broadcast but toasts only while wallpaperSetPending is
     * set. It then clears the flag, so one direct write yields at most one toast. The chooser
     * route leaves the flag untouched, so it produces no toast.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Gallery59051.this.wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery59051.this.wallpaperSetPending = false;
            }
        }
    }

    /**
     * Supplies one cell per entry in photo_index_files. Each cell is a square thumbnail loaded
     * through ImageLoader and wired to the click listener passed in, which is the activity.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        int photoArrayResId = R.array.Gallery59051_photo_index_files;
        String[] photoFiles;
        Resources resources;
        private ImageLoader imageLoader = null;
        private int thumbnailSize;
        private ItemClickListener clickListener;

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener clickListener;

            public PhotoViewHolder(View view, int thumbnailSize, ItemClickListener itemClickListener) {

                super(view);

                this.clickListener = itemClickListener;
                view.setOnClickListener(this);
                // A long press opens a context menu only if at least one of the two actions is
                // enabled.
                if (Gallery59051.canSetWallpaper || Gallery59051.canShare) {
                    view.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    // Forces the thumbnail to a square of the size computed in onCreate, so the
                    // grid cells stay uniform.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view) {
                if (this.clickListener != null) {
                    // The position is passed on unchecked, so it can be -1 (NO_POSITION) if the
                    // holder is not bound at tap time.
                    int adapterPosition = getAdapterPosition();
                    this.clickListener.openPhotoDetail(adapterPosition);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Each entry stores the adapter position as its item id and the action as its
                // group id. onContextItemSelected decodes both from these two values.
                int adapterPosition = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery59051.canSetWallpaper) {
                    menu.add(1, adapterPosition, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery59051.canShare) {
                    menu.add(3, adapterPosition, 0, R.string.photo_context_menu_share);
                }
            }
        }

        public PhotoAdapter(Context context, int thumbnailSize, ItemClickListener itemClickListener) {
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = ImageLoader.create(context);
            this.resources = context.getResources();
            this.photoFiles = this.resources.getStringArray(this.photoArrayResId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = itemClickListener;
        }

        @Override
        public final int getItemCount() {
            return this.photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            PhotoViewHolder photoViewHolder = (PhotoViewHolder) viewHolder;
            if (photoViewHolder != null && photoViewHolder.thumbnail != null) {
                // The path is set as the view's tag before loading. If the loader returns a cached
                // drawable straight away, it is shown at once and the tag is cleared.
                String path = "Gallery59051/gallery_465981_445830_59051/" + this.photoFiles[position];
                ImageLoadTask imageLoadTask = new ImageLoadTask(photoViewHolder.thumbnail, path);
                photoViewHolder.thumbnail.setTag(path);
                BitmapDrawable cached = this.imageLoader.loadImage(path, imageLoadTask);
                if (cached != null) {
                    photoViewHolder.thumbnail.setImageDrawable(cached);
                    photoViewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates from the parent's context rather than the stored inflater. Every holder
            // receives the same thumbnail size and click listener.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view, this.thumbnailSize, this.clickListener);
        }
    }

    /**
     * Handles the rationale dialog's buttons. OK reissues the storage request with the code saved
     * in permissionRequestCode, so the answer still reaches case 2 of onRequestPermissionsResult.
     */
    final class PermissionRationaleListener implements DialogInterface.OnClickListener {
        PermissionRationaleListener() {
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            switch (which) {
                // Any other button dismisses without asking.
                case DialogInterface.BUTTON_POSITIVE:
                    ActivityCompat.requestPermissions(Gallery59051.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery59051.this.permissionRequestCode);
                    return;
                default:
                    return;
            }
        }
    }

}
