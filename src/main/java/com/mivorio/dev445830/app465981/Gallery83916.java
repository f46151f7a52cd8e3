/*
 * Shows a grid of bundled photo thumbnails and offers actions on each photo: a tap opens a detail
 * screen, and a long-press menu can set the photo as wallpaper or share it. The activity sizes the
 * grid columns from the display and builds a PhotoAdapter that loads thumbnails from assets
 * through an ImageLoader. Taps come back to the activity through ItemClickListener. A wallpaper
 * request first checks write-storage permission, storing the position in pendingPosition so
 * onRequestPermissionsResult can resume it. It then copies the asset into public Pictures,
 * registers it with MediaStore and opens a "set as" chooser, falling back to WallpaperManager. A
 * receiver registered in onCreate and unregistered in onDestroy shows a toast after a direct
 * wallpaper set.
 */
package com.mivorio.dev445830.app465981;

import android.Manifest;
import android.app.Activity;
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
import android.provider.MediaStore.Images.Media;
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

public class Gallery83916 extends MivorioActivity implements ItemClickListener {
    /**
     * Shared by all instances; the static initializer sets it from DeviceCapabilities, and view
     * holders read it to decide whether the wallpaper menu item is offered.
     */
    private static boolean wallpaperEnabled = true;
    /**
     * No code here assigns it after initialization, so the share item is always offered.
     */
    private static boolean shareEnabled = true;
    private static final ThemeChecker themeChecker;
    /**
     * Position of the photo whose wallpaper action waits for the permission result; written in
     * onContextItemSelected and read in onRequestPermissionsResult.
     */
    private int pendingPosition;

    /**
     * Supplies one grid cell per name in the index string array and loads each thumbnail from
     * assets.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            private ItemClickListener clickListener;

            public PhotoViewHolder(View v, int size, ItemClickListener listener) {
                super(v);
                this.clickListener = listener;
                v.setOnClickListener(this);
                // The menu listener is attached only when at least one action is enabled, so with
                // both disabled a long-press creates no header-only menu.
                if (Gallery83916.wallpaperEnabled || Gallery83916.shareEnabled) {
                    v.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Square cell whose side is the column width computed in onCreate, so
                    // thumbnails fill each column evenly.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // getAdapterPosition returns -1 while a layout is pending, and that value is
                    // passed on unchanged.
                    int position = getAdapterPosition();
                    clickListener.openPhotoDetail(position);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The adapter position becomes the menu item's id and the group id selects the
                // action (1 wallpaper, 3 share); onContextItemSelected decodes both.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery83916.wallpaperEnabled ) {
	                menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery83916.shareEnabled) {
                	menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        private final LayoutInflater inflater;
        private ImageLoader imageCache = null;
        /**
         * Read once in the constructor; getItemCount is its length.
         */
        String[] photoFiles;
        Resources resources;
        int photoFilesArrayId = R.array.Gallery83916_photo_index_files;
        private int thumbSize;

        private ItemClickListener clickListener;

        public PhotoAdapter(Context context, int thumbSize, ItemClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageLoader.create(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesArrayId);
            this.thumbSize = thumbSize;
            this.clickListener = clickListener;
        }

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public void onBindViewHolder(PhotoViewHolder holder, int position) {
            PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
            String imageAssetPath;

            if (viewHolder != null && viewHolder.thumbnail != null) {
                // The tag records which asset this view currently requests, and it is cleared
                // again below when a cached drawable is applied at once.
                imageAssetPath = "Gallery83916/gallery_465981_445830_83916/" + photoFiles[position];
                ImageLoadTask imageLoadTask = new ImageLoadTask(viewHolder.thumbnail, imageAssetPath);
                viewHolder.thumbnail.setTag(imageAssetPath);

                // When loadImage returns null, the thumbnail is left to imageLoadTask, which was
                // built with the same view and path.
                BitmapDrawable image = imageCache.loadImage(imageAssetPath, imageLoadTask);

                if (image != null) {
                    viewHolder.thumbnail.setImageDrawable(image);
                    viewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the returned view to the parent
            // itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(v, thumbSize, clickListener);
        }
    }

    /**
     * Both values are computed in onCreate from the display size before the adapter is built.
     */
    private int columnWidth = 0;
    private int columnCount = 0;
    /**
     * Selects the layout manager in onCreate: 0 means list, 1 means grid, and anything else falls
     * back to list.
     */
    private int layoutType = 1;
    RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    PhotoAdapter adapter;

    private Uri exportPhotoToPictures(int photoIndex, boolean isWallpaperRequest) {
        String assetFileName = getPhotoAssetPath(photoIndex);
        if (assetFileName == "") {
            return null;
        }

        Uri uri = Uri.parse(assetFileName);
        if (uri == null) {
            return null;
        }

        String fileName = uri.getLastPathSegment();
        // lastIndexOf keeps only the final extension with its dot, e.g. "a.b.jpg" gives ".jpg".
        String ext = fileName.substring(fileName.lastIndexOf("."));

        if (isWallpaperRequest) {
            if (fileName == null || "".equals(fileName)) {
                fileName = "wallpaper";
                ext = ".jpg";
            } else {
                ext = fileName.substring(fileName.lastIndexOf("."));
                fileName = "wallpaper";
            }
        } else {
            if (fileName == null || "".equals(fileName)) {
                fileName = "image";
                ext = ".jpg";
            }
        }

        File publicPicturesDirectory = null;
        // getExternalStoragePublicDirectory exists only from FROYO on, so older builds assemble
        // the Pictures path by hand.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
            publicPicturesDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Promises Daily 365");
        } else {
            publicPicturesDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Promises Daily 365");
        }

        if (!publicPicturesDirectory.exists()) {
            // mkdirs creates any missing parent directories as well.
            publicPicturesDirectory.mkdirs();
        }

        String unique = publicPicturesDirectory.getAbsolutePath();
        if (unique != null) {
            unique = uniqueFileUrl(unique, fileName, ext);
        }
        Uri photoUri = null;
        if (unique != null) {
            photoUri = Uri.parse(unique);
        }

        File file = null;
        if (photoUri != null) {
            file = new File(photoUri.getPath());
        }
        if (file != null) {
            try {
                copyAssetToFile(getResources().getAssets().openFd(assetFileName), file);
                // The media scanner makes the copy visible to gallery apps; scanning runs
                // asynchronously, which is why applyPhotoAction may still have to insert the
                // MediaStore row itself.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri));
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return photoUri;
    }

    private static String uniqueFileUrl(String folder, String basename, String ext) {
        String fileName = basename + ext;
        File aFile = new File(folder, fileName);
        int counter = 0;
        while (aFile.exists()) {
            counter++;
            fileName = basename + counter + ext;
            aFile = new File(folder, fileName);
        }
        return "file://" + folder + File.separator + fileName;
    }

    private static void copyAssetToFile(AssetFileDescriptor fdesc, File toFile) throws IOException {
        InputStream src = null;
        OutputStream dst = null;
        try {
            // Copies in 8192-byte chunks until read signals end of stream with -1.
            byte[] buf = new byte[8192];
            int len;
            src = new BufferedInputStream(fdesc.createInputStream());
            dst = new BufferedOutputStream(new FileOutputStream(toFile));
            while ((len = src.read(buf)) != -1) {
                dst.write(buf, 0, len);
            }
        } catch (IOException ex) {
            // Logs the error and rethrows it so the caller still sees the failure.
            ex.printStackTrace();
            throw ex;
        } finally {
            // The input is closed before the output, and closing the buffered output flushes its
            // last bytes, so the file is complete only after dst.close.
            try {
                if (src != null) {
                    src.close();
                }
                if (dst != null) {
                    dst.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Maps a position to a full-size photo asset path, which comes from a different string array
     * than the adapter's index array. An empty entry yields "", which callers treat as "no photo".
     * A position outside the array throws ArrayIndexOutOfBoundsException.
     */
    private String getPhotoAssetPath(int position) {
        String ep = "";
        String[] photos = getResources().getStringArray(R.array.Gallery83916_photo_files);
        String photoPath = photos[position];
        if (!photoPath.isEmpty()) {
            photoPath = "Gallery83916/gallery_465981_445830_83916/" + photos[position];
        } else {
            photoPath = ep;
        }
        return photoPath;
    }

    /**
     * True only between a direct WallpaperManager set and the next wallpaper-changed broadcast, so
     * the success toast appears only for changes made here.
     */
    private boolean wallpaperSetPending = false;

    /**
     * Inner non-static class, so it reads and clears the owning activity's wallpaperSetPending.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * Does nothing while wallpaper is disabled. Before GINGERBREAD, unless FallbackHelper asks for
     * the chooser, it streams the asset straight into WallpaperManager. Otherwise it exports the
     * photo, finds or creates its MediaStore content Uri and launches an ACTION_ATTACH_DATA
     * chooser. If no app handles the chooser, it falls back to FallbackHelper or to the direct
     * set.
     */
    private void applyPhotoAction(int position) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
                    && !FallbackHelper.useSetAsChooser()) {
                // Older devices set the wallpaper directly from the asset
                String path = getPhotoAssetPath(position);
                if (path != "") {
                    try {
                        // Set before setStream so the broadcast that setStream triggers already
                        // finds the flag raised.
                        wallpaperSetPending = true;
                        InputStream stream = getResources().getAssets().open(path);
                        try {
                            WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                            stream.close();
                        }
                        // The returned title is discarded.
                        getActivityTitleForAnalytics();
                        // Logged twice: once with the asset path as label, once without.
                        Analytics.trackEvent("Photo", "Set as wallpaper", path);
                        Analytics.trackEvent("Photo", "Set as wallpaper");
                    } catch (IOException e) {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                // Returning here keeps the older-device path from also opening the chooser.
                return;
            }
            if (wallpaperEnabled) {
                String path = getPhotoAssetPath(position);
                if (path != "") {
                	// wallpaperEnabled is true at this point, so the exported copy is named
                	// "wallpaper" plus the original extension.
                	Uri picUri = exportPhotoToPictures(position, wallpaperEnabled);
                	
                    File photoToUse = new File(picUri.getPath());
                    String absolutePath = photoToUse.getAbsolutePath();
                    // Chooser targets need a content Uri, so MediaStore is searched for a row
                    // whose DATA column equals the exported file's absolute path.
                    Cursor cursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI, 
                        new String[] { MediaStore.MediaColumns._ID }, 
                        MediaStore.MediaColumns.DATA + "=? ", 
                        new String[] { absolutePath }, null);
                    Uri uri = null;
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(
                                    cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        // Builds the item Uri from the row id, e.g. id 42 gives
                        // .../images/media/42.
                        uri = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (photoToUse.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DATA, absolutePath);
                        uri = getContentResolver().insert(
                                Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (uri != null) {
	                    // ACTION_ATTACH_DATA is the "set as" intent; the read and write grants let
	                    // the chosen app open the content Uri.
	                    Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
	                    setAs.setDataAndType(uri, "image/*");
	                    setAs.putExtra("mimeType", "image/*");
	                    setAs.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	                    setAs.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	                    
	                    Intent chooser = Intent.createChooser(setAs, getString(R.string.set_as_chooser_title));
	                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                    getActivityTitleForAnalytics();
	                    Analytics.trackEvent("Photo", "Set picture as", path);
						Analytics.trackEvent("Photo", "Set picture as");
						
						try {
							startActivity(chooser);
		                    
		                    return;
		                    
						} catch (ActivityNotFoundException e) {
							// No app can take the chooser, so FallbackHelper's alternative screen
							// is used when it reports one available.
							if (FallbackHelper.isFallbackAvailable()) {
								FallbackHelper.launchFallback(this);
								return;
							} else {
								// No activity handles the chooser, so set the wallpaper directly
								try {
									if (path != "") {
					                    try {
					                        // Same direct WallpaperManager route as on older
					                        // devices, including clearing the flag and showing a
					                        // toast on IOException.
					                        wallpaperSetPending = true;
					                        InputStream stream = getResources().getAssets().open(path);
					                        try {
					                            WallpaperManager.getInstance(this).setStream(stream);
					                        } finally {
					                            stream.close();
					                        }
					                        getActivityTitleForAnalytics();
					                        Analytics.trackEvent("Photo", "Set as wallpaper", path);
					                        Analytics.trackEvent("Photo", "Set as wallpaper");
					                        
					                    } catch (IOException e1) {
					                        wallpaperSetPending = false;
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
    }
    
    /**
     * Loads the detail activity class by name and passes the tapped position as "index_position".
     * CLEAR_TOP is added before launching through Navigator. If the class cannot be found, the tap
     * does nothing.
     */
    @Override
    public final void openPhotoDetail(int position) {
        try {
            Class<?> c = Class.forName("com.mivorio.dev445830.app465981.Gallery83916_Content");
            Intent intent = new Intent(this, c);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            Navigator.startActivity(this, intent);
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery83916_activity_title);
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

    @Override
    protected boolean isParentReachable() {
        // The parent screen counts as reachable only under the "material" theme.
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
     * The item id carries the adapter position set by the view holder, and -1 (no position) goes
     * to the superclass. Group 1 runs the wallpaper flow with a permission check, group 2 is
     * consumed without action, and group 3 shares the photo.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
        case 1:
            if (wallpaperEnabled) {

                // Both are stored before the permission check so that the dialog's request and the
                // later permission callback can use them.
                pendingRequestCode = REQUEST_CODE_WRITE_STORAGE_FOR_WALLPAPER;
                pendingPosition = position;

                // Check if we have write permission
                int permission = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);

                // When not granted, either a rationale dialog or a direct request follows, and the
                // action then runs in onRequestPermissionsResult only if the user grants it. When
                // already granted, it runs at once.
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    // We don't have permission so prompt the user
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        final Context _this = this;
                        DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                switch (i) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // pendingRequestCode was just set to
                                        // REQUEST_CODE_WRITE_STORAGE_FOR_WALLPAPER, so the result
                                        // is routed to the wallpaper case.
                                        ActivityCompat.requestPermissions(
                                                (Activity) _this,
                                                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                pendingRequestCode
                                        );
                                        break;
                                    // Cancel only dismisses the dialog; no request is made and no
                                    // wallpaper is set.
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        break;
                                }
                            }
                        };

                        String msg = getString(R.string.file_save_permission_request);
                        
                        new AlertDialog.Builder(this)
                            .setMessage(msg)
                            .setPositiveButton(android.R.string.ok, dialogClick)
                            .setNegativeButton(android.R.string.cancel, dialogClick)
                            .create()
                            .show();

                        return true;
                    } else {
                        ActivityCompat.requestPermissions(
                                this,
                                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                REQUEST_CODE_WRITE_STORAGE_FOR_WALLPAPER
                        );
                        return true;
                    }
                } else {
                    applyPhotoAction(position);
                }
            }
            return true;
        case 2:
            return true;
        case 3:
            if (shareEnabled) {
                Intent shareIntent = null;
                if (shareEnabled) {
                    shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("image/jpeg");

                    String path = getPhotoAssetPath(position);
                    if (path != "") {
                        // The stream Uri addresses the asset through the app's content provider
                        // authority with the asset path appended; the type is declared as
                        // image/jpeg whatever the file's extension.
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev445830.app465981.provider.FileAssetProvider/" + path));
                        shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                    } else {
                        shareIntent = null;
                    }
                } else {
                    shareIntent = null;
                }

                if (shareIntent != null) {
                    startActivity(shareIntent);
                    return true;
                }
            }
            return true;
        default:
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        registerReceiver(wallpaperReceiver, intentFilter);

        // Stays -1 until the first onCreate fills it from AppConfig.
        if (galleryId == -1) {
            galleryId = AppConfig.getThemeId(this);
        }
        setToolbarTitle(R.string.Gallery83916_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Columns are sized from a third of the shorter side, then counted by rounding up, so
            // a column is never wider than that third. Example 1080x1920: min(360,640)=360,
            // 1080/360=3 columns of 360. Example 1000x1600: min(333,533)=333, 1000/333=3, but 3 <
            // 3.003 so 4 columns of 250.
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3); // Min size for thumbnails
            columnCount = display.getWidth() / columnWidth;
            if (columnCount < ((double) display.getWidth() / columnWidth)) {
                columnCount++;
            }
            columnWidth = display.getWidth() / columnCount; // Evenly sized columns

            // Items have fixed sizes, so the grid's own size does not depend on its content.
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0: // List
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1: // Grid
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoAdapter(this, columnWidth, this);
            if (layoutType == 1) {
                // Spacing decoration is added only for the grid layout.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4F));
            }
            recyclerView.setAdapter(adapter);
        }

        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Retries the ad in the same container once the superclass signals a delayed load.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case REQUEST_CODE_WRITE_STORAGE_FOR_WALLPAPER:
                // grantResults can be empty when the request is interrupted; only index 0 is
                // checked, since exactly one permission is requested.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyPhotoAction(pendingPosition);
                }
                break;

            default:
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

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    static {
        // Runs once when the class loads, before any view holder reads the flag.
        wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
        themeChecker = new ThemeChecker();
    }

    /**
     * Request code used by the rationale dialog's permission request; set only in the wallpaper
     * branch.
     */
    int pendingRequestCode;

    int galleryId = -1;

    static final private int REQUEST_CODE_WRITE_STORAGE_FOR_WALLPAPER = 2;

    private int lastIndex = -1;
    
    /**
     * One receiver per activity instance, registered and unregistered with this activity's
     * lifecycle.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
}
