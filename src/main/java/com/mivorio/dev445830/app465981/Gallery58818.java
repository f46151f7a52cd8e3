/*
 * Shows a grid of bundled photo assets and lets the user open one, share it, or set it as
 * wallpaper. PhotoAdapter builds the grid from a string-array resource and loads thumbnails
 * through ImageLoader. Taps come back through ItemClickListener.openPhotoDetail, and context-menu
 * picks arrive in onContextItemSelected. Setting a photo first needs the WRITE_EXTERNAL_STORAGE
 * permission, so the chosen position is stored in selectedPosition and used again when the
 * permission result arrives. The wallpaperPending flag is shared by the direct-set paths and
 * WallpaperReceiver, so the success toast appears only when this activity set the wallpaper
 * itself.
 */
package com.mivorio.dev445830.app465981;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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

/**
 * Passes itself to PhotoAdapter as the ItemClickListener, so a tap in any view holder calls
 * openPhotoDetail on this activity.
 */
public class Gallery58818 extends MivorioActivity implements ItemClickListener {

    private static final int LAYOUT_LIST = 0;
    private static final int LAYOUT_GRID = 1;
    /**
     * Serves both as the permission request code and as the value stored in pendingAction, so the
     * rationale dialog and onRequestPermissionsResult agree on which request is in progress.
     */
    private static final int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE2 = 2;

    private static MivorioActivity.ThemeChecker activityHelper = new MivorioActivity.ThemeChecker();
    /**
     * This is static and computed once when the class loads, because the static nested view holder
     * has no activity reference and reads it directly when it builds its context menu.
     */
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
    private static boolean shareEnabled = true;
    /**
     * Holds the adapter position of the photo picked from the context menu, so it survives the
     * asynchronous permission request until onRequestPermissionsResult uses it.
     */
    private int selectedPosition;
    int pendingAction;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    PhotoAdapter adapter;

    /**
     * The value -1 means not yet loaded; onCreate fills it from AppConfig only in that case.
     */
    int themeId = -1;
    private int lastIndex = -1;
    private int thumbnailSize = 0;
    private int spanCount = 0;
    /**
     * This field is only set here, so onCreate always takes the grid branch and adds the spacing
     * decoration.
     */
    private int layoutMode = LAYOUT_GRID;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = super.onOptionsItemSelected(item);
        return result;
    }

    /**
     * Each row comes from the photo_index_files array, and the file at that position is shown as a
     * square thumbnail of the size the activity worked out.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private int thumbnailSize;
        private ItemClickListener clickListener;
        private ImageLoader imageLoader = null;

        Resources resources;
        int arrayId = R.array.Gallery58818_photo_index_files;
        String[] photoFiles;

        public PhotoAdapter(Context context, int thumbnailSize, ItemClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.create(context);
            resources = context.getResources();
            // The adapter position of an entry is later used as an index into the separate
            // photo_files array by getPhotoPath, so both arrays must keep the same order and
            // length.
            photoFiles = resources.getStringArray(arrayId);
            this.thumbnailSize = thumbnailSize;
            clickListener = listener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder photoHolder = (PhotoViewHolder)holder;
            if (photoHolder != null) {
                if (photoHolder.thumbnail != null) {
                    // Thumbnails are asset paths under the gallery folder, built from the index
                    // entry at this position.
                    String photoPath = "Gallery58818/gallery_465981_445830_58818/" + photoFiles[position];
                    ImageLoadTask task = new ImageLoadTask(photoHolder.thumbnail, photoPath);
                    // Set the image view's tag to the path we're attempting to load so the task can check it's the latest image index entry to have requested that view
                    photoHolder.thumbnail.setTag(photoPath);
                    // A non-null result is applied at once; otherwise the view keeps its tag so
                    // the load task can tell whether the view has since been rebound to another
                    // path.
                    BitmapDrawable drawable = imageLoader.loadImage(photoPath, task);
                    if (drawable != null) {
                        photoHolder.thumbnail.setImageDrawable(drawable);
                        // Clear the tag that was set above as we got the cached image synchronously
                        photoHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Holders are created with the size and listener the adapter was given, so every cell
            // gets the same square size.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view, thumbnailSize, clickListener);
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            private ItemClickListener clickListener;
            ImageView thumbnail = null;

            public PhotoViewHolder(View v, int thumbnailSize, ItemClickListener listener) {
                super(v);
                clickListener = listener;
                v.setOnClickListener(this);
                // A context menu is attached only when at least one of its two entries would be
                // added, so a long press never shows an empty menu.
                if (Gallery58818.wallpaperEnabled || shareEnabled) {
                    v.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Fixing both sides to thumbnailSize keeps each cell square and sized to fill
                    // one grid column.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    thumbnail.setLayoutParams(params);
                }
            }

            @Override
            public final void onClick(View v) {
                // getAdapterPosition is read at click time, not bind time, so the position stays
                // correct after the adapter changes.
                int position = 0;
                if (clickListener != null) {
                    position = getAdapterPosition();
                    clickListener.openPhotoDetail(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo mI) {
                // The position is stored as the menu item id, and onContextItemSelected reads it
                // back as the photo index; a holder with no position gives -1, which that method
                // hands to the superclass.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery58818.wallpaperEnabled) {
                    // The group id marks the action: Menu.FIRST + 0 for wallpaper and Menu.FIRST +
                    // 2 for share, matching the cases in onContextItemSelected.
                    menu.add(Menu.FIRST + 0, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(Menu.FIRST + 2, position, 0, R.string.photo_context_menu_share);
                }
            }

        }

    }

    /**
     * Wallpaper changes from any source cause this broadcast, so the flag check limits the toast
     * to changes that setPhotoAs made directly.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered at creation and unregistered in onDestroy, so the receiver lives exactly as
        // long as the activity.
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        if (themeId == -1) {
            themeId = AppConfig.getThemeId(this);
        }

        setToolbarTitle(R.string.Gallery58818_activity_title);

        // The lookup depends on the layout supplied by the setContentView() override; when the
        // recycler is missing, the grid setup is skipped and only the ad is loaded.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // The first guess is a third of the shorter side. For example, a 1080x1920 screen
            // gives min(360, 640) = 360, and a 1920x1080 landscape screen also gives 360.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            double d3 = (double)(display.getWidth()) / (double)thumbnailSize;
            spanCount = display.getWidth() / thumbnailSize;
            // Adds a column when the width does not divide evenly by the guess. With 1080 / 360 =
            // 3.0 the count stays 3, but with 1920 / 360 = 5.33 the integer count 5 is raised to
            // 6.
            if (spanCount < d3) {
                ++spanCount;
            }

            // The size is then set again so the columns fill the width exactly: 1080 / 3 = 360, or
            // 1920 / 6 = 320.
            thumbnailSize = display.getWidth() / spanCount;
            recyclerView.setHasFixedSize(true);

            switch (layoutMode) {
                case LAYOUT_LIST: layoutManager = new LinearLayoutManager(this); break;
                case LAYOUT_GRID: layoutManager = new GridLayoutManager(this, spanCount); break;
                default: layoutManager = new LinearLayoutManager(this); break;
            }
            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoAdapter(this, thumbnailSize, this);
            if (layoutMode == LAYOUT_GRID)  {
                // Adds 4f of spacing between grid cells; list mode gets no decoration.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4f));
            }
            recyclerView.setAdapter(adapter);
        }

        // Asks for the ad again from onDelayedAdLoad with the same container.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery58818_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean isParentReachable() {
        return activityHelper.matchesTheme(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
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
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Copies the asset in 8192-byte chunks. Both streams are closed in finally, and any
     * IOException is printed and then rethrown so that copyPhotoToPictures can catch it.
     */
    private static void copyStream(AssetFileDescriptor asset, File outFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(asset.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outFile));

            int read;
            // read returns -1 at the end of the stream, and each pass writes only the bytes read,
            // so a short last chunk is copied correctly.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw(e);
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
                throw(e);
            }
        }

    }

    private Uri copyPhotoToPictures(int index, boolean wallpaper) {
        String photoPath = getPhotoPath(index);
        if (photoPath != "") {
            Uri localUri = Uri.parse(photoPath);
            if (localUri != null) {
                String cn = localUri.getLastPathSegment();
                String extension = cn.substring(cn.lastIndexOf("."));
                File shareFile = null;
                File directory;

                String basename;
                // In the wallpaper case the copy is named wallpaper with the asset's extension, so
                // photo.png becomes wallpaper.png, or wallpaper1.png and so on once that name is
                // taken.
                if (wallpaper) {
                    if (cn != null && !"".equals(cn)) {
                        extension = cn.substring(cn.lastIndexOf("."));
                        basename = "wallpaper";
                    } else {
                        basename = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
                    if (cn != null && !"".equals(cn)) {
                        basename = cn;
                    } else {
                        basename = "image";
                        extension = ".jpg";
                    }
                }

                // Before FROYO there is no public-directory call, so the same Pictures subfolder
                // is built from the storage root.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + 	"Promises Daily 365");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Promises Daily 365");
                }

                // mkdirs also creates any missing parent folders, which the copy needs before it
                // can open its output file.
                if (!directory.exists()) {
                    directory.mkdirs();
                }

                String resultPath = directory.getAbsolutePath();
                if (resultPath != null) {
                    // Picks a name that is not in use yet, so earlier copies are never
                    // overwritten.
                    resultPath = uniqueFileUrl(resultPath, basename, extension);
                }

                Uri shareUri = null;
                if (resultPath != null) {
                    shareUri = Uri.parse(resultPath);
                    if (shareUri != null) {
                        shareFile = new File(shareUri.getPath());
                    }
                }

                if (shareFile != null) {
                    try {
                        AssetManager assetManager = getResources().getAssets();
                        AssetFileDescriptor afd = assetManager.openFd(photoPath);
                        copyStream(afd, shareFile);

                        // Asks the media scanner to index the new file so that the MediaStore
                        // lookup in setPhotoAs can find it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shareUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return shareUri;
            }
        }
        return null;
    }

    private static String uniqueFileUrl(String pathToFile, String basename, String extension) {
        String localFilename = basename + extension;
        File file = new File(pathToFile, localFilename);
        int idx = 0;
        while (file.exists()) {
            ++idx;
            localFilename = basename + idx + extension;
            file = new File(pathToFile, localFilename);
        }
        String resultPath = "file://" + pathToFile + File.separator + localFilename;
        return resultPath;
    }

    /**
     * Set to true just before a direct setStream call and back to false if that call fails;
     * WallpaperReceiver clears it after showing its toast.
     */
    private boolean wallpaperPending = false;

    /**
     * An empty array entry gives "", which the callers treat as having no photo to act on; an
     * index outside the array throws.
     */
    private String getPhotoPath(int index) {
        Resources resources = getResources();
        String path = "";
        String[] fileList = resources.getStringArray(R.array.Gallery58818_photo_files);
        if (!fileList[index].isEmpty()) {
            path = "Gallery58818/gallery_465981_445830_58818/" + fileList[index];
        }
        return path;
    }

    /**
     * Uses one of two routes. On GINGERBREAD and later, or when FallbackHelper asks for the
     * chooser, it copies the photo to shared storage and offers it through a set-as chooser.
     * Otherwise it writes the asset straight to the wallpaper with WallpaperManager.
     */
    private void setPhotoAs(int index) {
        if (wallpaperEnabled) {
            String path;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || FallbackHelper.useSetAsChooser()) {
                if (wallpaperEnabled) {
                    path = getPhotoPath(index);
                    if (path != "") {
                        // The chooser's target apps cannot read the app's assets, so the photo is
                        // first copied to a real file in shared storage.
                        Uri inputUri = copyPhotoToPictures(index, wallpaperEnabled);
                        File inputFile = new File(inputUri.getPath());
                        String imagePath = inputFile.getAbsolutePath();

                        ContentResolver resolver = getContentResolver();
                        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.ImageColumns.DATA + "=? ", new String[] { imagePath }, null);
                        //create an empty uri
                        Uri contentUri = null;

                        // If the row is found, its _ID is appended to the images Uri. If the
                        // scanner has not indexed the file yet, a row is inserted directly
                        // instead, but only when the copy exists.
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else {
                            //put the image file path into ContentValues
                            if (inputFile.exists()) {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, imagePath);

                                //insert the image path into MediaStore
                                contentUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (contentUri != null) {
                            // ACTION_ATTACH_DATA with an image type lists the apps that can use
                            // the picture, such as wallpaper or contact photo pickers.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(contentUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // The grant flags let the chosen app read the MediaStore Uri, and
                            // NEW_TASK starts the chooser in its own task.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            Analytics.trackEvent("Photo", "Set picture as", path);
                            Analytics.trackEvent("Photo", "Set picture as");
                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException e) {
                                // When no app can handle the chooser, it uses the FallbackHelper
                                // route if one is available, and otherwise sets the wallpaper
                                // directly from the asset, as on older devices.
                                if (FallbackHelper.isFallbackAvailable()) {
                                    FallbackHelper.launchFallback(this);
                                } else {
                                    // Nothing handles the chooser, so set the wallpaper directly
                                    try {
                                        if (path != "") {
                                            try {
                                                // The flag is raised before setStream because the
                                                // wallpaper-changed broadcast that WallpaperReceiver
                                                // waits for can arrive once the stream is applied.
                                                wallpaperPending = true;
                                                WallpaperManager wpm = WallpaperManager.getInstance(this);
                                                AssetManager assetManager = getResources().getAssets();
                                                InputStream is = assetManager.open(path);
                                                try {
                                                    wpm.setStream(is);
                                                } finally {
                                                    is.close();
                                                }
                                                getActivityTitleForAnalytics();
                                                Analytics.trackEvent("Photo", "Set as wallpaper", path);
                                                Analytics.trackEvent("Photo", "Set as wallpaper");
                                            } catch (IOException e1) {
                                                // After a failure, lowering the flag stops a later
                                                // wallpaper change from some other source from
                                                // showing the success toast.
                                                wallpaperPending = false;
                                                Toast.makeText(Gallery58818.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException e1) {
                                    }
                                }
                            }
                        }
                    }
                }

            } else {
                // On devices that don't use the chooser route, the asset stream is decoded by
                // WallpaperManager with no copy to storage, so no storage permission is used.
                path = getPhotoPath(index);
                if (path != "") {
                    try {
                        wallpaperPending = true;
                        WallpaperManager wpm = WallpaperManager.getInstance(this);
                        AssetManager assetManager = getResources().getAssets();
                        InputStream is = assetManager.open(path);
                        try {
                            wpm.setStream(is);
                        } finally {
                            is.close();
                        }
                        getActivityTitleForAnalytics();
                        Analytics.trackEvent("Photo", "Set as wallpaper", path);
                        Analytics.trackEvent("Photo", "Set as wallpaper");
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(Gallery58818.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Shares the asset without copying it, by pointing EXTRA_STREAM at the app's content provider
     * authority with the asset path appended. When the entry is empty, no intent is started.
     */
    private void sharePhoto(int index) {
        if (shareEnabled) {
            Intent intent = null;
            if (shareEnabled) {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                String path = getPhotoPath(index);
                if (path != "") {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev445830.app465981.provider.FileAssetProvider/" + path));
                    intent = Intent.createChooser(intent, getString(R.string.share_using));
                } else {
                    intent = null;
                }
            }
            if (intent != null) {
                startActivity(intent);
            }
        }
    }


    /**
     * The item id carries the adapter position set in onCreateContextMenu, and the group id picks
     * the action. An id of -1 and unknown groups go to the superclass, and the handled cases
     * return true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != -1) {
            switch (item.getGroupId()) {
                case Menu.FIRST + 0: {
                    if (wallpaperEnabled) {
                        // The position is saved before any permission request because the result
                        // comes back asynchronously in onRequestPermissionsResult, which reads
                        // selectedPosition.
                        pendingAction = REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE2;
                        selectedPosition = itemId;
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // After an earlier denial, an explanation dialog appears first, and
                            // the permission is requested only if the user presses OK. Cancel and
                            // the neutral case do nothing, so the photo is not set.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String rationale = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_NEUTRAL: {
                                                break;
                                            }
                                            case DialogInterface.BUTTON_POSITIVE: {
                                                ActivityCompat.requestPermissions(Gallery58818.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingAction);
                                                break;
                                            }
                                        }
                                    }
                                };
                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                                builder.setMessage(rationale).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                                return true;
                            } else {
                                // Either way the method returns at once, and setPhotoAs runs later
                                // from onRequestPermissionsResult if the permission is granted.
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE2);
                                return true;
                            }
                        }
                        // Reached only when the permission is already held, so the photo is set
                        // without waiting.
                        setPhotoAs(selectedPosition);
                    }
                    break;
                }
                case Menu.FIRST + 1: {
                    break;
                }
                case Menu.FIRST + 2: {
                    if (shareEnabled) {
                        sharePhoto(itemId);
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
        return true;
    }

    @Override
    public final void openPhotoDetail(int position) {
        try {
            // The detail activity is looked up by class name. If the class can't be found, the
            // exception is ignored and the tap does nothing.
            Class<?> cls = Class.forName("com.mivorio.dev445830.app465981.Gallery58818_Content");
            Intent intent = new Intent(Gallery58818.this, cls);
            // CLEAR_TOP reuses an existing detail activity in the task instead of stacking
            // another, and index_position tells it which photo to show.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            Navigator.startActivity(this, intent);
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] P, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE2: {
                // An empty results array means the request was interrupted, so only an explicit
                // grant of the first permission goes on to set the saved photo.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setPhotoAs(selectedPosition);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, P, grantResults);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate, since the activity's receiver must be
        // unregistered before it is gone.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Returns the parent activity class names listed in the activity_000_classes array
        // resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
