/*
 * Shows a scrolling grid (or list) of photo thumbnails whose file names come from a string-array
 * resource and whose images are read from the app's assets. A tap on a thumbnail opens a detail
 * activity at that position. A long press opens a context menu for wallpaper or share, and the
 * menu item's id carries the adapter position. Setting a wallpaper first needs write-storage
 * permission, so pendingPosition and pendingRequestCode hold the choice across the permission
 * request. It then either streams the asset straight to the wallpaper service or copies it to the
 * public Pictures folder and offers a "set as" chooser. A receiver registered in onCreate and
 * removed in onDestroy shows a success toast once the wallpaper changes while wallpaperPending is
 * set.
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

public class Gallery83909 extends MivorioActivity implements ItemClickListener
{
    /**
     * Never changed in the shown code, so the share entry is always offered.
     */
    private static boolean shareEnabled = true;
/**
 * Worked out once when the class loads; both the holder's context menu and applyPhotoAs read it.
 */
private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();

    /**
     * Binds one thumbnail per entry of the index-files array, sized as a square of thumbnailSize
     * pixels and loaded through a shared image cache.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter
    {
        /**
         * Forwards taps to the listener with the adapter position, and builds the long-press menu
         * whose item ids are that same position.
         */
        public final static class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            private ItemClickListener clickListener = null;
            ImageView thumbnail = null;

            /**
             * The listener passed in here is the activity itself, which is how taps reach
             * openPhotoDetail.
             */
            public ThumbnailHolder(View itemView, int thumbnailSize, ItemClickListener listener)
            {
                super(itemView);

                this.clickListener = listener;

                itemView.setOnClickListener(this);
                // With neither wallpaper nor share enabled, no context menu listener is set, so a
                // long press shows nothing.
                if(wallpaperEnabled || shareEnabled)
                    itemView.setOnCreateContextMenuListener(this);

                thumbnail = (ImageView)itemView.findViewById(R.id.thumbnail);
                // Forces a square size so every cell in the grid matches the column width computed
                // in onCreate.
                if(thumbnail != null)
                {
                    LinearLayout.LayoutParams layoutParams =
                            new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    thumbnail.setLayoutParams(layoutParams);
                }
            }

            @Override
            public final void onClick(View v)
            {
                if(clickListener != null)
                {
                    //get the corresponding position in the photo array
                    int position = getAdapterPosition();
                    // getAdapterPosition can be -1 while the adapter is updating, so the listener
                    // may receive -1.
                    clickListener.openPhotoDetail(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
            {
                // The position becomes the menu item id; onContextItemSelected reads it back with
                // getItemId and passes -1 on to the superclass.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                // The group ids here must match the switch in onContextItemSelected: 1 means
                // wallpaper and 3 means share.
                if(wallpaperEnabled)
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                if(shareEnabled)
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
            }
        }

        private final LayoutInflater inflater;
        private ImageLoader bitmapCache = null;
        /**
         * This array feeds the thumbnails, while assetPath in the activity reads a different array
         * for the full image, using the same position for both.
         */
        int photoFilesRes = R.array.Gallery83909_photo_index_files;

        Resources resources;
        String[] fileNames;

        private int thumbnailSize;
        private ItemClickListener clickListener;

        public PhotoAdapter(Context context, int thumbnailSize, ItemClickListener listener)
        {
            inflater = LayoutInflater.from(context);
            bitmapCache = ImageLoader.create(context);

            resources = context.getResources();
            // The list is read once, so getItemCount stays fixed for the adapter's lifetime, which
            // matches setHasFixedSize in onCreate.
            fileNames = resources.getStringArray(photoFilesRes);

            this.thumbnailSize = thumbnailSize;
            this.clickListener = listener;
        }

        @Override
        public final int getItemCount()
        {
            return fileNames.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder)holder;
            // The holder always comes from onCreateViewHolder, but thumbnail is null if the
            // inflated layout has no view with the thumbnail id, and then the cell stays blank.
            if(thumbnailHolder != null && thumbnailHolder.thumbnail != null)
            {
                String path = "Gallery83909/gallery_465981_445830_83909/" + fileNames[position];

                ImageLoadTask imageLoadTask = new ImageLoadTask(thumbnailHolder.thumbnail, path);
                // The tag marks which asset path this view is waiting for, since recycled views
                // can be rebound before an earlier load ends.
                thumbnailHolder.thumbnail.setTag(path);

                // A non-null result is a cache hit returned at once; otherwise the image arrives
                // through the ImageLoadTask.
                BitmapDrawable result = bitmapCache.loadImage(path, imageLoadTask);

                if (result != null)
                {
                    thumbnailHolder.thumbnail.setImageDrawable(result);
                    // On a cache hit the view is no longer waiting, so the tag is cleared.
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(v, thumbnailSize, clickListener);
        }
    }

    /**
     * Inner (non-static) so it can read and reset the activity's wallpaperPending flag.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // The flag limits the toast to wallpapers this screen started; changes made elsewhere
            // show nothing.
            if(wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

protected RecyclerView recyclerView;
protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;

/**
 * Request code passed to requestPermissions from the rationale dialog; it is set just before the
 * permission check.
 */
int pendingRequestCode;
    /**
     * The position to apply once permission arrives, read by onRequestPermissionsResult.
     */
    private int pendingPosition;

    private Uri copyAssetToPictures(int position, boolean wallpaper)
    {
        String assetPath = assetPath(position);
        if("".equals(assetPath)) return null;

        Uri assetUri = Uri.parse(assetPath);
        if(assetUri == null) return null;

        File outputFile = null;

        String assetFileName = assetUri.getLastPathSegment();
        // Pick base name and extension for the copy
        String baseName = assetFileName, extension = assetFileName.substring(assetFileName.lastIndexOf("."));
        // For wallpaper copies the base name becomes "wallpaper" and the extension is everything
        // from the last dot, so "sunset.png" is saved as "wallpaper.png", or "wallpaper1.png" if
        // that name is taken.
        if(wallpaper)
        {
            if(assetFileName != null && !"".equals(assetFileName))
            {
                extension = assetFileName.substring(assetFileName.lastIndexOf("."));
                baseName = "wallpaper";
            }
            else
            {
                baseName = "wallpaper";
                extension = ".jpg";
            }
        }
        else if(assetFileName == null || "".equals(assetFileName))
        {
            baseName = "image";
            extension = ".jpg";
        }

        File directory;
        // The public Pictures directory API needs FROYO or later; older devices build the same
        // folder under the external storage root by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
            directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Promises Daily 365");
        }
        else
        {
            directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Promises Daily 365");
        }

        // Create folder if needed
        if(!directory.exists())
            directory.mkdirs();

        // The folder is used without checking the result of mkdirs, so a failed create shows up
        // only when the copy throws.
        String directoryPath = directory.getAbsolutePath();
        String fileName = null;
        if(directoryPath != null)
            fileName = uniqueFilePath(directoryPath, baseName, extension);

        Uri outputFileUri = null;
        if(fileName != null)
        {
            outputFileUri = Uri.parse(fileName);
            if(outputFileUri != null)
                outputFile = new File(outputFileUri.getPath());
        }

        // The scan broadcast lets gallery apps and the MediaStore query in applyPhotoAs find the
        // new file.
        if(outputFile != null)
        {
            try
            {
                // Copy the asset
                copyStream(getResources().getAssets().openFd(assetPath), outputFile);

                // Broadcast the media scanner intent
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputFileUri));

                return outputFileUri;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return outputFileUri;
    }

    /**
     * Streams an asset into a file in 8192-byte chunks and closes both streams in the finally
     * block; failures are printed and rethrown to the caller.
     */
    private static void copyStream(AssetFileDescriptor input, File output) throws IOException
    {
        InputStream is = null;
        OutputStream os = null;
        try
        {
            is = new BufferedInputStream(input.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(output));

            byte[] buffer = new byte[8192];
            int bytesRead;
            // read returns -1 only at end of stream; each pass writes exactly bytesRead bytes, so
            // a short final chunk is not padded.
            while ((bytesRead = is.read(buffer)) != -1)
                os.write(buffer, 0, bytesRead);
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            throw ex;
        }
        finally
        {
            try
            {
                if(is != null)
                    is.close();
                if(os != null)
                    os.close();
            }
            catch(IOException ex)
            {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Maps an adapter position to the full-image asset path, or to an empty string when that array
     * entry is empty, which callers treat as "nothing to apply or share".
     */
    private String assetPath(int position)
    {
        String[] photoAssets = getResources().getStringArray(R.array.Gallery83909_photo_files);
        if(!photoAssets[position].isEmpty())
            return "Gallery83909/gallery_465981_445830_83909/" + photoAssets[position];

        return "";
    }

    /**
     * Adds a counter before the extension until the name is free: with "wallpaper.jpg" and
     * "wallpaper1.jpg" present, it returns "wallpaper2.jpg" in that directory.
     */
    private static String uniqueFilePath(String directory, String baseName, String extension)
    {
        String fileName = baseName + extension;
        File outputFile = new File(directory, fileName);

        int i = 0;
        while(outputFile.exists())
        {
            i++;
            fileName = baseName + i + extension;
            outputFile = new File(directory, fileName);
        }

        return "file://" + directory + File.separator + fileName;
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery83909_activity_title);
    }

    /**
     * Returns the class names that serve as this screen's parents.
     */
    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Created with the activity so the same instance can be registered in onCreate and
     * unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    int styleIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // ACTION_WALLPAPER_CHANGED is what WallpaperSetReceiver waits for before it shows its
        // toast.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

// The field starts at -1 on each new instance, so this runs once per activity object.
if(styleIndex == -1)
    styleIndex = AppConfig.getThemeId(this);

        this.setToolbarTitle(R.string.Gallery83909_activity_title);

        //get the recycler UI element
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if(recyclerView != null)
        {
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

            // Starts from a third of the shorter screen side, then fits whole columns across the
            // width.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;

            // Rounds the column count up when the width is not an exact multiple: width 1000 and
            // height 2000 give size 333, 1000/333 is 3, 3 < 3.003 so 4 columns, and size becomes
            // 1000/4 = 250; with width 1080 and height 1920, 3 columns of 360 are kept.
            if(columnCount < ((double)display.getWidth() / thumbnailSize))columnCount++;

            // Recomputed so the columns fill the full width with no leftover strip.
            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            // layoutMode is only ever the grid value in the shown code, so the linear branches do
            // not run today.
            switch(layoutMode)
            {
                case TYPE_LINEAR_LAYOUT:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case TYPE_GRID_LAYOUT:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            adapter = new PhotoAdapter(this, thumbnailSize, this);
            // Spacing is added only in grid mode, on top of the cell size computed above.
            if(layoutMode == TYPE_GRID_LAYOUT)
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            recyclerView.setAdapter(adapter);
        }

        // The ad is loaded here and again in onDelayedAdLoad into the same layout.
        final LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout);
    }

@Override
public boolean onCreateOptionsMenu(Menu menu)
{
    boolean result = super.onCreateOptionsMenu(menu);

    return result;
}

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();

        // Load the content ad
        final LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout);
    }

    /**
     * Pairs with the registerReceiver in onCreate; without this the receiver would outlive the
     * activity.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

@Override
public boolean onOptionsItemSelected(MenuItem item)
{
    boolean result = super.onOptionsItemSelected(item);

    return result;
}

    /**
     * These lifecycle overrides only delegate to the superclass.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

@Override
protected void onResume()
{
    super.onResume();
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

    /**
     * Supplies the layout that must hold the recycler and contentAdLayout views that onCreate
     * looks up.
     */
    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    /**
     * Whether the parent screen can be reached depends on the theme check for "material".
     */
    @Override
    protected boolean isParentReachable()
    {
        return themeChecker.matchesTheme(this, "material");
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    /**
     * Loads the detail activity by class name; if it is not found, the tap does nothing.
     */
    @Override
    public final void openPhotoDetail(int position)
    {
        try
        {
            Class<?> detailClass = Class.forName("com.mivorio.dev445830.app465981.Gallery83909_Content");
            Intent i = new Intent(this, detailClass);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen receives the adapter position under "index_position", with
            // CLEAR_TOP so an existing instance is reused rather than stacked.
            i.putExtra("index_position", position);

            Navigator.startActivity(this, i);
        }
        catch(ClassNotFoundException ex)
        {
            // Do nothing
        }
    }

    /**
     * Fixed label reported to analytics for this screen type.
     */
    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo Index";
    }

/**
 * Set just before a wallpaper is written and cleared by the receiver or when the write fails.
 */
private boolean wallpaperPending = false;
private int thumbnailSize = 0, columnCount = 0, layoutMode = TYPE_GRID_LAYOUT;		// If layout mode is set to grid, determine size and columns
private int selectedIndex = -1;
	/**
	 * Values for layoutMode; only the grid value is assigned in the shown code.
	 */
	private final static int TYPE_GRID_LAYOUT = 1;
	private final static int TYPE_LINEAR_LAYOUT = 0;
	/**
	 * Request code for the storage permission; onRequestPermissionsResult only acts on this value.
	 */
	private final static int CALLBACK_KEY_SAVE_FILE = 2;

    /**
     * The item id is the adapter position and the group id is the action, both as set in
     * ThumbnailHolder.onCreateContextMenu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int position = item.getItemId();
        if(position == -1)return super.onContextItemSelected(item);

        switch (item.getGroupId())
        {
            case 1:
                //wallpaper
                if(wallpaperEnabled)
                {
                    // Saved before asking for permission, because the result arrives in a separate
                    // callback that only knows the request code.
                    pendingRequestCode = CALLBACK_KEY_SAVE_FILE;
                    pendingPosition = position;

                    // With permission already granted the wallpaper is applied at once; otherwise
                    // the rationale dialog or the system prompt runs first.
                    if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    {
                        applyPhotoAs(pendingPosition);
                    }
                    else
                    {
                        boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if(shouldShow)
                        {
                            String message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener callback = new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Only the OK button leads to a request; Cancel closes the
                                    // dialog and nothing is applied.
                                    switch (which)
                                    {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery83909.this,
                                                    new String[]
                                                            {
                                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                            },
                                                    pendingRequestCode);
                                            break;
                                        default:
                                            // Do nothing
                                            break;
                                    }
                                }
                            };

                            new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, callback).setNegativeButton(android.R.string.cancel, callback).create().show();
                        }
                        else
                        {
                            // Uses the same request code as the dialog path, so both routes end in
                            // onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(Gallery83909.this,
                                    new String[]
                                            {
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                            },
                                    CALLBACK_KEY_SAVE_FILE);
                        }
                    }
                }
                break;
            // Group 2 is never added to the menu, so this case does nothing.
            case 2:
                //delete file

                break;
            case 3:
                //share
                if (shareEnabled)
                {
                    Intent intent = null;
                    if (shareEnabled)
                    {
                        intent = new Intent(Intent.ACTION_SEND);
                        // The stream is a content URI under the app's asset provider authority
                        // followed by the asset path, so the receiving app reads it straight from
                        // the assets.
                        intent.setType("image/jpeg");

                        String assetPath = assetPath(position);
                        if(assetPath != "")
                        {
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev445830.app465981.provider.FileAssetProvider/" + assetPath));
                            intent = Intent.createChooser(intent, getString(R.string.share_using));
                        }
                        else
                            intent = null;
                    }

                    // When the asset path is empty, intent is null and nothing starts; the method
                    // still returns true after the break.
                    if (intent != null)
                    {
                        startActivity(intent);
                        return true;
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

/**
 * Applies the full image at a position as wallpaper and needs write-storage permission on the
 * chooser path, which is why both callers run only after the permission check.
 */
private void applyPhotoAs(int position)
{
    if(wallpaperEnabled)
    {
// Below GINGERBREAD, and unless the helper asks for the chooser, the asset stream goes directly to
// WallpaperManager with no copy on disk.
if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !FallbackHelper.useSetAsChooser())
{
    String assetPath = assetPath(position);

    if(assetPath != "")
    {
        try
        {
            // Set before writing so the ACTION_WALLPAPER_CHANGED broadcast that follows shows the
            // success toast.
            wallpaperPending = true;
            InputStream is = getResources().getAssets().open(assetPath);
            try
            {
                WallpaperManager.getInstance(Gallery83909.this).setStream(is);
            }
            finally
            {
                is.close();
            }

            String title = getActivityTitleForAnalytics();
            Analytics.trackEvent("Photo", "Set as wallpaper", assetPath);
            Analytics.trackEvent("Photo", "Set as wallpaper");
        }
        catch (IOException e)
        {
            wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
    }
}
else
{
if(wallpaperEnabled)
{
    String assetPath = assetPath(position);
    if(assetPath != "")
    {
        // The chooser needs a real file and a MediaStore URI, so the asset is copied out first.
        Uri fileUri = copyAssetToPictures(position, wallpaperEnabled);
        File file = new File(fileUri.getPath());

        String realPath = file.getAbsolutePath();
        Uri mediaContentUri = null;

        // Check if file already exists
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=? ", new String[] { realPath }, null);
        // Reuses an existing MediaStore row for this exact path; a new row is inserted only when
        // none exists and the copied file is present.
        if (cursor != null && cursor.moveToFirst())
        {
            int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            mediaContentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
        }
        else
        {
            // Register the file with the media store
            if(file.exists())
            {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, realPath);
                mediaContentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        // The cursor is closed after either branch, including when no row matched.
        if (cursor != null) cursor.close();

        if (mediaContentUri != null)
        {
            // ATTACH_DATA with an image type lets the user pick which app sets the picture, for
            // example as wallpaper or contact photo.
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.setDataAndType(mediaContentUri, "image/*");
            intent.putExtra("mimeType", "image/*");
            // The grant flags let the chosen app open the MediaStore URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            String title = getActivityTitleForAnalytics();
            Analytics.trackEvent("Photo", "Set picture as", assetPath);
            Analytics.trackEvent("Photo", "Set picture as");

            // If no app handles the chooser, the fallback helper is tried first, and failing that,
            // the same direct WallpaperManager write as the old-SDK path.
            try
            {
                startActivity(chooser);
            }
            catch (ActivityNotFoundException e)
            {
if(FallbackHelper.isFallbackAvailable())
    FallbackHelper.launchFallback(this);
else
{
    try
    {
if(assetPath != "")
{
    try
    {
        // As above, the flag is raised before writing and dropped if the write fails, so only a
        // real change shows the success toast.
        wallpaperPending = true;
        InputStream is = getResources().getAssets().open(assetPath);
        try
        {
            WallpaperManager.getInstance(Gallery83909.this).setStream(is);
        }
        finally
        {
            is.close();
        }

        getActivityTitleForAnalytics();
        Analytics.trackEvent("Photo", "Set as wallpaper", assetPath);
        Analytics.trackEvent("Photo", "Set as wallpaper");
    }
    catch (IOException ioe)
    {
        wallpaperPending = false;
        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
    }
}
    }
    catch(NullPointerException ex)
    {
        // Do nothing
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
 * Continues a wallpaper request once the user answers the storage permission prompt.
 */
@Override
public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
{
    switch (requestCode)
    {
        case CALLBACK_KEY_SAVE_FILE:
            // An empty result array means the request was cancelled; only the first entry is
            // checked because exactly one permission is requested.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)return;

            // Uses the position saved in onContextItemSelected, since the callback does not carry
            // it.
            applyPhotoAs(pendingPosition);
            break;

        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
    }
}
}
