/*
 * Shows the app's bundled asset photos as a grid of thumbnails (or a list when the layout style
 * says so). A tap opens a detail screen for that index. A long press offers a context menu to set
 * the picture as something or to share it. Setting a picture needs write-storage permission first,
 * so the chosen position is kept in selectedPosition until the permission result arrives. Then
 * setPhotoAs either streams the asset straight into WallpaperManager or copies it to public
 * storage, registers it with MediaStore and hands it to an ACTION_ATTACH_DATA chooser.
 * wallpaperPending links the direct-set paths to the receiver that shows a success toast when the
 * wallpaper changes.
 */
package com.mivorio.dev445830.app465981;

import android.Manifest.permission;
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

public class Gallery58807 extends MivorioActivity implements ItemClickListener {

    /**
     * Used only by isParentReachable to test whether the current theme matches "material".
     */
    private static MivorioActivity.ThemeChecker moduleHelper = new MivorioActivity.ThemeChecker();
    /**
     * Computed once when the class loads and static, so the nested view holder can read it too. It
     * gates the wallpaper menu entry and every path through setPhotoAs.
     */
    private static boolean storageEnabled = !DeviceCapabilities.isWallpaperDisabled();
    /**
     * Gates the share menu entry and the share branch of onContextItemSelected. Nothing here sets
     * it to false.
     */
    private static boolean shareEnabled = true;
    /**
     * Set to 2 before the permission rationale dialog and passed as its request code, so the
     * result lands in case 2 of onRequestPermissionsResult.
     */
    int pendingRequestCode;
    /**
     * -1 means the theme id has not been looked up yet; onCreate fills it in.
     */
    int themeId = -1;
    PhotoAdapter photoAdapter;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    private int pendingPosition = -1;
    /**
     * True from just before a direct WallpaperManager.setStream call until the set fails or
     * WallpaperReceiver has shown its toast. Broadcasts that arrive while it is false show
     * nothing.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Edge length in pixels of each square thumbnail, worked out in onCreate from the display
     * size.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 builds a grid with spacing; 0 and any other value build a plain vertical list.
     */
    private int layoutStyle = 1;
    /**
     * Carries the tapped adapter position across the asynchronous permission request, so
     * setPhotoAs can use it later from onRequestPermissionsResult.
     */
    private int selectedPosition;

    private Uri copyPhotoToStorage(int photoIndex, boolean isWallpaper) {
        String photoUri = getPhotoPath(photoIndex);
        File file = null;
        if (photoUri != "") {
            Uri uri = Uri.parse(photoUri);
            if (uri != null) {
                String nameWithExtension = uri.getLastPathSegment();
                String name = nameWithExtension;
                String extension = nameWithExtension.substring(nameWithExtension.lastIndexOf("."));
                if (isWallpaper) {
                    if (name == null || "".equals(name)) {
                        name = "wallpaper";
                        extension = ".jpg";
                    } else {
                        name = "wallpaper";
                        extension = nameWithExtension.substring(nameWithExtension.lastIndexOf("."));
                    }
                } else {
                    if (name == null || "".equals(name)) {
                        name = "image";
                        extension = ".jpg";
                    }
                }
                File outputDir;
                // From API 8 the platform gives the public Pictures directory. Older builds build
                // the same location by hand from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                            + File.separator + "Promises Daily 365");
                } else {
                    outputDir = new File(Environment.getExternalStorageDirectory()
                            + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Promises Daily 365");
                }
                // The folder must exist before FileOutputStream can create a file inside it.
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }

                String destinationUri = outputDir.getAbsolutePath();
                if (destinationUri != null) {
                    destinationUri = buildUniqueFileUri(destinationUri, name, extension);
                }

                Uri outputUri;
                if (destinationUri != null) {
                    outputUri = Uri.parse(destinationUri);
                    if (outputUri != null) {
                        file = new File(outputUri.getPath());
                    }
                } else {
                    outputUri = null;
                }

                if (file != null) {
                    final Resources resources = getResources();
                    final AssetManager assetManager = resources.getAssets();
                    AssetFileDescriptor afd;
                    try {
                        // The asset is opened as a file descriptor. openFd only works for assets
                        // stored uncompressed; otherwise it throws an IOException, which ends up
                        // in the catch below and leaves no copy.
                        afd = assetManager.openFd(photoUri);
                        copyAsset(afd, file);
                        // The scan broadcast lets MediaStore and gallery apps see the new file.
                        final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri);
                        sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return outputUri;
            }
        }
        return null;
    }

    private static String buildUniqueFileUri(String destinationDirectory, String filename, String extension) {
        int count = 0;
        File f = new File(destinationDirectory, filename + extension);
        while (f.exists()) {
            count++;
            f = new File(destinationDirectory, filename + count + extension);
        }
        return "file://" + destinationDirectory + File.separator + filename
                + (count > 0 ? count : "") + extension;
    }

    /**
     * Streams the asset into outFile through buffered streams in 8 KB chunks until read returns
     * -1. Both streams are closed in finally. Any IOException is logged and then rethrown to the
     * caller.
     */
    private static void copyAsset(AssetFileDescriptor srcFd, File outFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(srcFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outFile));

            int length = -1;
            byte[] buffer = new byte[8 * 1024];

            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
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

    /**
     * Maps a grid position to an asset path under the gallery's asset folder, taken from the
     * full-size photo array. An empty array entry gives "", which every caller treats as "nothing
     * to do". A position past the array's end throws ArrayIndexOutOfBoundsException. The adapter
     * shows thumbnails from a different array, so the two arrays must have the same order and
     * length for a tapped position to reach the right photo.
     */
    private String getPhotoPath(int position) {
        final Resources myResources = getResources();
        String[] photoFiles = myResources.getStringArray(R.array.Gallery58807_photo_files);
        String photoPath = "";
        if (!photoFiles[position].isEmpty()) {
            photoPath = "Gallery58807/gallery_465981_445830_58807/" + photoFiles[position];
        }
        return photoPath;
    }

    /**
     * Does nothing when storage is turned off. Below API 9, unless FallbackHelper asks for the
     * chooser, it writes the asset straight to the wallpaper. Otherwise it copies the asset out,
     * finds or creates its MediaStore row and offers it to any app that accepts
     * ACTION_ATTACH_DATA. If no app answers, it uses FallbackHelper or sets the wallpaper
     * directly.
     */
    private void setPhotoAs(int position) {
        if (!storageEnabled) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !FallbackHelper.useSetAsChooser()) {
            // Older devices set the wallpaper directly from the bundled asset.
            final String photoPath = getPhotoPath(position);
            if (photoPath != "") {
                try {
                    // Set before setStream so the WALLPAPER_CHANGED broadcast caused by this call
                    // shows the success toast. The catch clears it again on failure.
                    wallpaperPending = true;
                    InputStream ims = getResources().getAssets().open(photoPath);
                    final WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                    try {
                        wallpaperManager.setStream(ims);
                    } finally {
                        ims.close();
                    }
                    getActivityTitleForAnalytics();
                    Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
                    Analytics.trackEvent("Photo", "Set as wallpaper");
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            if (storageEnabled) {
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    // storageEnabled is always true at this point, so the copy is named after
                    // "wallpaper".
                    Uri photoUri = copyPhotoToStorage(position, storageEnabled);
                    File file = new File(photoUri.getPath());
                    String filePath = file.getAbsolutePath();
                    Cursor cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[]{filePath}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        photoUri = null;
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (photoUri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(photoUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // The receiving app gets a content Uri owned by MediaStore. These flags
                        // let it read and write through that Uri.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        Analytics.trackEvent("Photo", "Set picture as", photoPath);
                        Analytics.trackEvent("Photo", "Set picture as");
                        try {
                            // If no activity can handle the chooser, FallbackHelper takes over
                            // when available. Otherwise the code falls back to the same direct
                            // wallpaper write as the old-platform branch.
                            startActivity(chooser);
                        } catch (ActivityNotFoundException e) {
                            if (FallbackHelper.isFallbackAvailable()) {
                                FallbackHelper.launchFallback(this);
                                return;
                            }
                            // No app can take the picture, so set it as wallpaper directly.
                            try {
                                if (photoPath != "") {
                                    try {
                                        wallpaperPending = true;
                                        InputStream ims = getResources().getAssets().open(photoPath);
                                        final WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                        try {
                                            wallpaperManager.setStream(ims);
                                        } finally {
                                            ims.close();
                                        }
                                        getActivityTitleForAnalytics();
                                        Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
                                        Analytics.trackEvent("Photo", "Set as wallpaper");
                                    } catch (IOException e1) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e2) {
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void openPhotoDetail(int photoIndex) {
        Class<?> contentClass;
        try {
            contentClass = Class.forName("com.mivorio.dev445830.app465981.Gallery58807_Content");
        } catch (ClassNotFoundException e) {
            return;
        }
        Intent intent = new Intent(this, contentClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("index_position", photoIndex);
        Navigator.startActivity(this, intent);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // Screen title reported to analytics; it is the same string as the toolbar title set in
        // onCreate.
        return getString(R.string.Gallery58807_activity_title);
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
        // The parent screen counts as reachable only when the current theme matches "material".
        return moduleHelper.matchesTheme(this, "material");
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
        Intent intent;
        int position = item.getItemId();
        if (position != -1) {
            switch (item.getGroupId()) {
                case 1: {
                    if (storageEnabled) {
                        // Request code 2 ties this request to case 2 of
                        // onRequestPermissionsResult, which finishes the job with
                        // selectedPosition.
                        pendingRequestCode = 2;
                        selectedPosition = position;
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // When the platform says a rationale should be shown, a dialog
                            // explains why the permission is needed. Only its OK button sends the
                            // request; the menu callback returns at once without waiting for the
                            // user.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int whichButton) {
                                        switch (whichButton) {
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                break;
                                            case DialogInterface.BUTTON_POSITIVE: {
                                                ActivityCompat.requestPermissions(Gallery58807.this,
                                                        new String[]{permission.WRITE_EXTERNAL_STORAGE},
                                                        pendingRequestCode);
                                            }
                                        }
                                    }
                                };

                                new android.support.v7.app.AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, clickListener)
                                        .setNegativeButton(android.R.string.cancel, clickListener).create().show();
                                return true;
                            }
                            // Asks without a rationale. setPhotoAs then runs later from
                            // onRequestPermissionsResult, not here.
                            ActivityCompat.requestPermissions(this,
                                    new String[]{permission.WRITE_EXTERNAL_STORAGE},
                                    2);
                        } else {
                            // Permission is already held, so the picture is set right away.
                            setPhotoAs(selectedPosition);
                            return true;
                        }
                    }
                    break;
                }
                case 2: {
                    break;
                }
                case 3: {
                    if (shareEnabled) {
                        if (shareEnabled) {
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("image/jpeg");
                            String photoPath = getPhotoPath(position);
                            if (photoPath != "") {
                                Uri fileUri = Uri.parse(
                                        "content://com.mivorio.dev445830.app465981.provider.FileAssetProvider/" + photoPath);
                                intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                                intent = Intent.createChooser(intent, getString(R.string.share_using));
                            } else {
                                intent = null;
                            }
                        } else {
                            intent = null;
                        }

                        if (intent != null) {
                            startActivity(intent);
                            return true;
                        }
                    }
                    break;
                }
                default: {
                    return super.onContextItemSelected(item);
                }
            }
        } else {
            return super.onContextItemSelected(item);
        }
        // Reached by group 2, a disabled feature, a missing photo, or a pending permission
        // request; all of them still report the item as handled.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        if (themeId == -1) {
            themeId = AppConfig.getThemeId(this);
        }

        setToolbarTitle(R.string.Gallery58807_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            // Adds a column when the width is not an exact multiple of the first thumbnail size.
            // The final thumbnail width then divides the width evenly.
            if(columnCount < ((double) display.getWidth() / thumbnailSize)) {
                columnCount = columnCount + 1;
            }
            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            switch (layoutStyle) {
                case 0 : {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
                case 1: {
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                }
                default : {
                    layoutManager = new LinearLayoutManager(this);
                }
            }
            recyclerView.setLayoutManager(layoutManager);


            photoAdapter = new PhotoAdapter(this, thumbnailSize, this);

            if (layoutStyle == 1) {
                // Spacing is added only in grid mode; the list layouts get no decoration.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4f));
            }
            recyclerView.setAdapter(photoAdapter);
        }

        // Loads an ad into the content ad container once the view exists. onDelayedAdLoad repeats
        // this for the same container.
        LinearLayout ad1 = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, ad1);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout ad1 = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, ad1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate. Leaving it out would leak the receiver
        // when the activity is destroyed.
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
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setPhotoAs(selectedPosition);
                }
                break;
            }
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
        // This layout must contain the recycler and contentAdLayout views that onCreate looks up.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Supplies one square thumbnail per entry of the thumbnail file array, so the item count is
     * that array's length. Thumbnail decoding goes through an ImageLoader cache created per
     * adapter.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        int photoFilesArrayId = R.array.Gallery58807_photo_index_files;
        Resources resources;
        String[] photoFiles;
        private final LayoutInflater inflater;
        private int thumbnailSize;
        private ItemClickListener itemListener;
        private ImageLoader imageCache = null;

        public PhotoAdapter(Context context, int thumbSize, ItemClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageLoader.create(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesArrayId);
            thumbnailSize = thumbSize;
            itemListener = listener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder photoHolder = (PhotoViewHolder) holder;

            if (photoHolder != null) {
                if (photoHolder.thumbnail != null) {
                    String photoPath = "Gallery58807/gallery_465981_445830_58807/" + photoFiles[position];
                    ImageLoadTask task = new ImageLoadTask(photoHolder.thumbnail, photoPath);
                    photoHolder.thumbnail.setTag(photoPath);
                    BitmapDrawable drawable = imageCache.loadImage(photoPath, task);
                    if (drawable != null) {
                        photoHolder.thumbnail.setImageDrawable(drawable);
                        photoHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view, thumbnailSize, itemListener);
        }

        /**
         * Holds one thumbnail view. It forwards taps to the activity as detail requests and builds
         * the long-press menu that the activity handles.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener itemListener;

            public PhotoViewHolder(View itemView, int thumbSize, ItemClickListener listener) {
                super(itemView);
                itemListener = listener;
                itemView.setOnClickListener(this);

                // The context menu listener is attached only when at least one of its actions is
                // enabled. Otherwise a long press shows no menu.
                if (storageEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces the thumbnail to a square of thumbSize, so the grid columns computed
                    // in onCreate fill the screen width.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }

            @Override
            public final void onClick(final View itemView) {
                if (itemListener != null) {
                    final int position = getAdapterPosition();
                    itemListener.openPhotoDetail(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu contextMenu, View itemView, ContextMenu.ContextMenuInfo menuInfo) {
                // Each entry stores the adapter position as its item id. It uses group 1 for
                // setting the picture and group 3 for sharing, matching the cases in
                // onContextItemSelected.
                int position = getAdapterPosition();

                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);

                if (storageEnabled) {
                    contextMenu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    contextMenu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * An inner class, so it reads and clears the activity's wallpaperPending flag. The toast
     * appears only for wallpaper changes made by the direct-set paths of setPhotoAs, not for
     * changes made by other apps.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context,
                        R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG)
                        .show();
                wallpaperPending = false;
            }
        }
    }
}
