/*
 * Shows photos bundled as app assets in a grid (or list) and lets the user open one in a detail
 * screen, set it as wallpaper, or share it. onCreate sizes square thumbnails from the display and
 * builds a PhotoAdapter, whose view holders send taps to openPhotoDetail and build a context menu
 * whose group id names the action and whose item id is the adapter position. onContextItemSelected
 * decodes that menu item: wallpaper requests go through the storage-permission check before
 * setAsPhoto, and shares point at a content-provider URI for the asset. setAsPhoto either streams
 * the asset straight into WallpaperManager or copies it into the public Pictures folder, registers
 * it in MediaStore and offers a "set as" chooser. The wallpaperPending flag links setAsPhoto to
 * the wallpaper-change receiver, and pendingPosition carries the chosen index across the
 * asynchronous permission request.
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

public class Gallery83904 extends MivorioActivity implements ItemClickListener {

    /**
     * Static, so the static nested PhotoViewHolder can read it when it is built and when it
     * creates the context menu.
     */
    private static boolean shareEnabled = true;
    /**
     * Evaluated once when the class loads, so a later change in the device's wallpaper capability
     * is not picked up while the class stays loaded.
     */
    private static boolean setEnabled = !DeviceCapabilities.isWallpaperDisabled();

    /**
     * Shared by all instances; isParentReachable asks it whether this activity's theme matches
     * "material".
     */
    private static ThemeChecker parentChecker = new ThemeChecker();

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery83904_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.matchesTheme(this, "material");
    }

    protected RecyclerView recyclerView;
    PhotoAdapter photoAdapter;

    protected RecyclerView.LayoutManager layoutManager;

    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

    /**
     * -1 means "not yet known"; onCreate fills it from AppConfig only while it still holds -1.
     */
    int galleryId = -1;

    private int selectedIndex = -1;
    /**
     * Set to true just before WallpaperManager.setStream and back to false on IOException or once
     * the receiver has shown its toast. This keeps the success message limited to wallpaper
     * changes that this activity started.
     */
    private boolean wallpaperPending = false;

    private final WallpaperChangeReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only listens while the activity
     * exists. Each ACTION_WALLPAPER_CHANGED broadcast that arrives while a change is pending shows
     * one toast and clears the flag, so later broadcasts stay silent.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context ctx, final Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(ctx, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);

        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Must stay paired with the unregisterReceiver call in onDestroy.
        registerReceiver(wallpaperReceiver, filter);

        if (galleryId == -1) {
            galleryId = AppConfig.getThemeId(this);
        }

        setToolbarTitle(R.string.Gallery83904_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        if (recyclerView != null) {

            final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // The starting width is a third of the shorter screen side. The column count is then
            // rounded up so the columns cover the full width. Example at 1000x1800: min(333, 600)
            // = 333; 1000 / 333 = 3, but 3 < 1000.0 / 333 ≈ 3.003, so the count becomes 4. At
            // 1080x1920: 360 divides evenly, so the count stays 3.
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / columnWidth;
            if (columnCount < (double) display.getWidth() / (double) columnWidth) {
                columnCount++;
            }
            // Recomputes the width from the final count so the columns share the display width;
            // the 4-column example gives 1000 / 4 = 250.
            columnWidth = display.getWidth() / columnCount;

            // improve performance, since changes in content do not change the layout size of the RecyclerView
            recyclerView.setHasFixedSize(true);

            // layoutMode 1 gives a grid with columnCount spans. Mode 0 and any other value fall
            // back to a vertical list.
            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }

            // Set the layout manager
            recyclerView.setLayoutManager(layoutManager);
            // columnWidth becomes the square thumbnail size for every item, and the activity
            // itself is the click listener that receives openPhotoDetail calls.
            photoAdapter = new PhotoAdapter(this, columnWidth, this);

            // Add the margin between items
            if (layoutMode == 1) {
                // The spacing decoration is added only in grid mode; list mode has no gaps between
                // items.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            // Specify the adapter
            recyclerView.setAdapter(photoAdapter);
        }

        // Ads go into the contentAdLayout container; onDelayedAdLoad repeats the same call into
        // the same container.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

    }

    @Override
    public void onDelayedAdLoad() {

        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);

    }

    /**
     * Maps a position to the full-size asset path through the photo_files array. An empty entry
     * returns "", which every caller treats as "no asset". A position outside the array throws
     * ArrayIndexOutOfBoundsException. Thumbnails come from a different array, so positions are
     * expected to line up between the two.
     */
    private String assetPath(final int index) {

        final String[] photoFiles = getResources().getStringArray(R.array.Gallery83904_photo_files);
        final String fileName = photoFiles[index];
        if (!fileName.isEmpty()) {
            final StringBuilder path = new StringBuilder()
                    .append("Gallery83904/gallery_465981_445830_83904/")
                    .append(photoFiles[index]);
            return path.toString();
        } else {
            return "";
        }

    }

    /**
     * columnWidth and columnCount are filled in onCreate before the adapter is created; both stay
     * 0 if the layout has no recycler.
     */
    private int columnWidth = 0;
    private int columnCount = 0;
    // 0: list, 1: grid
    private int layoutMode = 1;

    /**
     * Item count and thumbnail paths come from the photo_index_files array; each bind asks the
     * shared ImageLoader for the image at that asset path.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener
        {

            ImageView thumbnail = null;
            private ItemClickListener clickListener;

            public PhotoViewHolder(final View itemView, final int size, final ItemClickListener listener) {

                super(itemView);

                clickListener = listener;
                itemView.setOnClickListener(this);

                // The context menu listener is attached only when at least one menu action is
                // enabled, so no empty menu can open.
                if (setEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces each thumbnail into a size x size square, which matches the column
                    // width computed in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public void onClick(View itemView) {

                if (clickListener != null) {
                    // The position is read at click time from the adapter, so it reflects where
                    // the item sits now rather than where it was first bound.
                    int pos = getAdapterPosition();
                    clickListener.openPhotoDetail(pos);
                }

            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
            {
                // Each menu item's id carries the adapter position and its group id names the
                // action (1 = wallpaper, 3 = share); onContextItemSelected decodes both.
                int index = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (setEnabled) {
                    menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, index, 0, R.string.photo_context_menu_share);
                }
            }

        }

        private final LayoutInflater inflater;
        private ImageLoader imageLoader = null;
        /**
         * Thumbnails come from photo_index_files; full-size files for wallpaper and share come
         * from photo_files through assetPath.
         */
        int photoArrayId = R.array.Gallery83904_photo_index_files;
        Resources resources;
        String[] fileNames;
        private int thumbnailSize;
        private ItemClickListener clickListener;

        // Provide a suitable constructor (depends on the kind of dataset)
        public PhotoAdapter(Context context, int size, ItemClickListener listener) {

            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.create(context);
            resources = context.getResources();
            fileNames = resources.getStringArray(photoArrayId);
            thumbnailSize = size;
            clickListener = listener;

        }

        @Override
        public int getItemCount() {

            int count = fileNames.length;
            return count;

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {

            PhotoViewHolder viewHolder = (PhotoViewHolder)vh;

            if (viewHolder != null && viewHolder.thumbnail != null) {
                // The view is tagged with the path being requested. If the loader returns a
                // drawable at once, it is shown and the tag is cleared; otherwise loadTask is
                // handed to the loader for that path.
                final String pathInZip = "Gallery83904/gallery_465981_445830_83904/" + fileNames[position];
                final ImageLoadTask loadTask = new ImageLoadTask(viewHolder.thumbnail, pathInZip);
                viewHolder.thumbnail.setTag(pathInZip);
                final BitmapDrawable resultDrawable = imageLoader.loadImage(pathInZip, loadTask);
                if (resultDrawable != null) {
                    viewHolder.thumbnail.setImageDrawable(resultDrawable);
                    viewHolder.thumbnail.setTag(null);
                }
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup container, int i)
        {

            // Inflated against the parent for layout params but not attached, as RecyclerView
            // requires.
            View item = LayoutInflater.from(container.getContext()).inflate(R.layout.index_grid_entry, container, false);
            PhotoViewHolder vH = new PhotoViewHolder(item, thumbnailSize, clickListener);
            return vH;

        }

    }

    /**
     * Takes one of two routes. Before Gingerbread, unless FallbackHelper asks for the chooser, the
     * asset is streamed directly into WallpaperManager. Otherwise the asset is copied to public
     * storage, registered in MediaStore and handed to an ACTION_ATTACH_DATA chooser.
     */
    private void setAsPhoto(final int index) {

        if (!setEnabled) {
            return;
        }
        // This branch always returns, so the chooser route below runs only when it is not taken.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !FallbackHelper.useSetAsChooser()) {

            final String filePath = assetPath(index);
            if (filePath != "") {

                try {
                    // Raised before setStream so that the change broadcast this call triggers
                    // finds it set.
                    wallpaperPending = true;
                    final AssetManager assetManager = getResources().getAssets();
                    final InputStream ins = assetManager.open(filePath);
                    try {
                        WallpaperManager.getInstance(this).setStream(ins);
                    } finally {
                        ins.close();
                    }
                    // The returned title is discarded; only the analytics events that follow are
                    // recorded.
                    getActivityTitleForAnalytics();
                    Analytics.trackEvent("Photo", "Set as wallpaper", filePath);
                    Analytics.trackEvent("Photo", "Set as wallpaper");
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }

            }
            return;

        }
        if (setEnabled) {
            String filePath = assetPath(index);
            if (filePath != "") {
                // forWallpaper is true, so the copy is named "wallpaper" with the asset's
                // extension.
                Uri targetUri = copyPhotoToPictures(index, setEnabled);

                // Get path to photo
                File file = new File(targetUri.getPath());
                String filename = file.getAbsolutePath();

                //check if image exists in MEDIA-Store
                final ContentResolver cr = getContentResolver();
                // Looks for an existing MediaStore row whose DATA column equals the copy's
                // absolute path.
                final Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filename}, null);
                int id = -1;
                Uri uri = null;
                // An existing row gives a content URI built from its _ID. Otherwise a new row is
                // inserted, but only if the file really exists. If neither case applies, uri stays
                // null and nothing is launched.
                if (null != cur && cur.moveToFirst()) {
                    id  = cur.getInt(cur.getColumnIndex(MediaStore.Images.Media._ID));
                    uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                } else if (file.exists()) {
                    // Image not in MEDIA-Store, so we create it
                    final ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, filename);
                    // ... and retrieve the new URI
                    uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                if (cur != null) {
                    cur.close();
                }
                if (uri != null) {
                    final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The grant flags let whichever app is chosen read and write the content URI
                    // it receives.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    final Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    Analytics.trackEvent("Photo", "Set picture as", filePath);
                    Analytics.trackEvent("Photo", "Set picture as");
                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException e) {
                        if (FallbackHelper.isFallbackAvailable()) {
                            FallbackHelper.launchFallback(this);
                            return;
                        }
                        // No "set as" handler, so set the wallpaper directly
                        try {
                            if (filePath != "") {
                                try {
                                    wallpaperPending = true;
                                    final AssetManager assetManager = getResources().getAssets();
                                    final InputStream ins = assetManager.open(filePath);
                                    try {
                                        WallpaperManager.getInstance(this).setStream(ins);
                                    } finally {
                                        ins.close();
                                    }
                                    getActivityTitleForAnalytics();
                                    Analytics.trackEvent("Photo", "Set as wallpaper", filePath);
                                    Analytics.trackEvent("Photo", "Set as wallpaper");
                                } catch (IOException ioe) {
                                    wallpaperPending = false;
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

    private Uri copyPhotoToPictures(int index, boolean forWallpaper) {

        final String filePath = assetPath(index);
        File file = null;
        if (filePath == "") {
            return null;
        }

        Uri fileUri = Uri.parse(filePath);

        if (fileUri == null) {
            return null;
        }

        String targetFileName = fileUri.getLastPathSegment();
        // The extension keeps its leading dot, so uniqueFileUri can append it directly.
        String extension = targetFileName.substring(targetFileName.lastIndexOf("."));
        if (forWallpaper) {
            if (targetFileName != null && !"".equals(targetFileName)) {
                int pos = targetFileName.lastIndexOf(".");
                extension = targetFileName.substring(pos);
                targetFileName = "wallpaper";
            } else {
                targetFileName = "wallpaper";
                extension = ".jpg";
            }
        } else if (targetFileName == null || "".equals(targetFileName)) {
            targetFileName = "image";
            extension = ".jpg";
        }

        File folder = null;
        // Froyo and later ask Environment for the public Pictures directory; older builds build
        // the same path by hand. Both routes end in the same named subfolder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            final StringBuilder folderPathBuilder = new StringBuilder()
                    .append(File.separator)
                    .append("Promises Daily 365");
            folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderPathBuilder.toString());
        } else {
            folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Promises Daily 365");
        }
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String folderPath = folder.getAbsolutePath();
        if (folderPath != null) {
            folderPath = uniqueFileUri(folderPath, targetFileName, extension);
        }
        Uri targetUri;
        if (folderPath != null) {
            targetUri = Uri.parse(folderPath);
            if (targetUri != null) {
                file = new File(targetUri.getPath());
            }
        } else {
            targetUri = null;
        }

        // Copy the asset to destination
        if (file != null) {
            try {
                final AssetFileDescriptor fileDescriptor = getResources().getAssets().openFd(filePath);
                copyAsset(fileDescriptor, file);
                // Asks the media scanner to index the new file so gallery apps and MediaStore can
                // find it.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return targetUri;

    }

    private static String uniqueFileUri(final String directory, final String fileName, final String ext) {

        String filePathName = directory;
        String result = fileName + ext;
        File testFile = new File(filePathName, result);
        int counter = 0;
        while (testFile.exists()) {
            counter++;
            result = fileName + counter + ext;
            testFile = new File(filePathName, result);
        }
        return "file://" + filePathName + File.separator + result;

    }

    /**
     * Streams the asset to destFile through an 8192-byte buffer until read returns -1, writing
     * only the bytes actually read on each pass. Errors are printed and rethrown, and the finally
     * block closes whichever streams were opened.
     */
    private static void copyAsset(final AssetFileDescriptor assetFD, final File destFile) throws IOException {

        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            int size = 0;
            in = new BufferedInputStream(assetFD.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destFile));
            while ((size = in.read(buffer)) != -1) {
                out.write(buffer, 0, size);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
        }

    }

    /**
     * pendingPosition holds the tapped index while the permission request is in flight, so
     * onRequestPermissionsResult can continue with it. pendingPermissionAction is used as the
     * request code.
     */
    private int pendingPosition;
    int pendingPermissionAction;

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The item id is the adapter position placed there by onCreateContextMenu; -1 belongs to
        // some other menu, so it is passed on to the superclass.
        final int pos = item.getItemId();
        if (pos == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1:
                if (setEnabled) {
                    // Both fields are stored before the permission check, because the grant may
                    // arrive later through onRequestPermissionsResult.
                    pendingPermissionAction = 2;
                    pendingPosition = pos;
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // When Android says a rationale is due, a dialog explains the need first.
                        // Only OK requests the permission, using code 2, which matches case 2 in
                        // onRequestPermissionsResult. Cancel leaves nothing pending to run.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // Show an explanation to the user *asynchronously* -- don't block
                            // this thread waiting for the user's response! After the user
                            // sees the explanation, try again to request the permission.
                            final String message = getString(R.string.file_save_permission_request);
                            final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            //Yes button clicked
                                            ActivityCompat.requestPermissions(Gallery83904.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionAction);
                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            //No button clicked
                                            // Do nothing and close the dialog
                                            break;
                                    }
                                }
                            };
                            new android.support.v7.app.AlertDialog.Builder(this)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, dialogClickListener)
                                    .setNegativeButton(android.R.string.cancel, dialogClickListener)
                                    .create()
                                    .show()
                            ;
                        } else {
                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        }
                    } else {
                        // The permission is already held, so the wallpaper is set right away.
                        setAsPhoto(pendingPosition);
                    }
                }
                break;
            // Group 2 is never added to the menu and does nothing here.
            case 2:
                break;
            case 3:
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (shareEnabled) {
                        shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        String filePath = assetPath(pos);
                        if (filePath != "") {
                            // The stream points at the app's asset content provider with the asset
                            // path appended, so the receiving app reads the file through that
                            // provider.
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev445830.app465981.provider.FileAssetProvider/" + filePath));
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        } else {
                            // With no asset path there is nothing to share; control reaches the
                            // break and the item still counts as handled.
                            shareIntent = null;
                        }
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                        return true;
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        // Every handled group reports the item as consumed, even when no action was started.
        return true;
    }

    @Override
    public final void openPhotoDetail(final int pos) {

        try {
            // The detail activity is looked up by name at run time; if the class cannot be found,
            // the tap does nothing.
            final String className = "com.mivorio.dev445830.app465981.Gallery83904_Content";
            final Class target = Class.forName(className);
            final Intent newIntent = new Intent(this, target);
            // CLEAR_TOP brings back an existing instance of the detail screen, and index_position
            // tells it which photo to show.
            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            newIntent.putExtra("index_position", pos);
            Navigator.startActivity(this, newIntent);
        } catch (ClassNotFoundException e) {}

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Code 2 is the one used by onContextItemSelected. A cancelled request delivers empty
            // arrays, so length is checked before grantResults[0] is read.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted, set the photo
                    setAsPhoto(pendingPosition);
                }
                return;
            }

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
    protected void onPause() {

        super.onPause();

    }

    @Override
    protected void onStop() {

        super.onStop();

    }

    /**
     * Marks this activity as the index screen rather than the detail screen.
     */
    @Override
    protected boolean isDetailActivity() {
        return false;
    }

}
