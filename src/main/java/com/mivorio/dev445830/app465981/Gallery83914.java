/*
 * Shows the photos bundled in the app's assets as a grid of square thumbnails sized from the
 * screen, opens a detail screen when one is tapped, and offers a long-press menu to set a photo as
 * wallpaper or share it. The context menu stores the chosen action in the item's group id and the
 * photo position in its item id, and onContextItemSelected reads them back. Setting a photo first
 * needs storage write permission, so the position waits in pendingPosition until
 * onRequestPermissionsResult can call setPhotoAs. setPhotoAs either streams the asset straight
 * into WallpaperManager, or copies it to public Pictures storage through exportPhoto, registers it
 * with MediaStore and opens an ACTION_ATTACH_DATA chooser. A receiver registered in onCreate and
 * unregistered in onDestroy shows a success toast only while wallpaperPending is set.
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
 * Acts as its own ItemClickListener: the adapter gets this activity, so a tap on any thumbnail
 * comes back to openPhotoDetail.
 */
public class Gallery83914 extends MivorioActivity implements ItemClickListener
{
    /**
     * Built in onCreate only when the layout has a recycler view; otherwise it stays null.
     */
    PhotoAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    /**
     * -1 means no theme loaded yet; onCreate then reads it from AppConfig.
     */
    int themeId = -1;

    /**
     * Set to 2 just before asking for permission, and read later by the rationale dialog's OK
     * handler; onRequestPermissionsResult only resumes work for code 2.
     */
    int requestCode;

    private int lastIndex = -1;

    // ----------------------
    // - Configuration
    // ----------------------
    // Whether sharing with available apps is enabled
    //noinspection ConstantConditions
    private static boolean canShare = true;

    // Whether wallpaper setting is enabled
    private static boolean canSetWallpaper = !DeviceCapabilities.isWallpaperDisabled();
    // ----------------------

    private static MivorioActivity.ThemeChecker helper = new MivorioActivity.ThemeChecker();

    /**
     * Both are worked out in onCreate from the display size and passed to the adapter and the grid
     * layout manager.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;

    // 0 - list, 1 - grid
    private int layoutMode = 1;

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() { return true; }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

    /**
     * The wallpaper receiver is registered here and removed in onDestroy, so it listens for the
     * whole life of the activity, not only while it is visible.
     */
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // register the receiver
        IntentFilter filter = new IntentFilter( Intent.ACTION_WALLPAPER_CHANGED );
        registerReceiver( wallpaperReceiver, filter );

        if ( themeId == -1 )
        {
            themeId = AppConfig.getThemeId( this );
        }

        setToolbarTitle( R.string.Gallery83914_activity_title );

        recyclerView = (RecyclerView) findViewById( R.id.recycler );

        if ( null != recyclerView )
        {
            Display display = ( (WindowManager) getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay();

            // Starts from a third of the shorter screen side. On a 1080x1920 display: min(360,
            // 640) = 360, so 1080 / 360 gives 3 columns.
            thumbnailSize = Math.min( display.getWidth() / 3, display.getHeight() / 3 );
            columnCount = (int) ( display.getWidth() / thumbnailSize );
            // Rounds the column count up when the width does not divide evenly. On a 1000x1900
            // display the size is 333, 1000 / 333 = 3, and 3 < 3.003, so it becomes 4 columns.
            if ( (double) columnCount < (double) display.getWidth() / (double) thumbnailSize )
            {
                columnCount++;
            }
            // Makes the thumbnails fill the width exactly, up to the integer remainder: 1000 / 4 =
            // 250 in the example above, 1080 / 3 = 360 in the first.
            thumbnailSize = display.getWidth() / columnCount;
            recyclerView.setHasFixedSize( true );

            // layoutMode starts at 1 and nothing in this class changes it, so the grid manager
            // with columnCount columns is the one that runs; any other value gets a plain list.
            switch ( layoutMode )
            {
                case 0:
                    layoutManager = new LinearLayoutManager( this );
                    break;
                case 1:
                    layoutManager = new GridLayoutManager( this, columnCount );
                    break;
                default:
                    layoutManager = new LinearLayoutManager( this );
            }

            recyclerView.setLayoutManager( layoutManager );

            adapter = new PhotoAdapter( this, thumbnailSize, this );
            if ( layoutMode == 1 )
            {
                // Spacing between cells is added only in grid mode.
                recyclerView.addItemDecoration( new GridSpacingDecoration( this, (float) 4.0 ) );
            }
            recyclerView.setAdapter( adapter );
        }

        // Loaded once here; onDelayedAdLoad loads into the same container again.
        AdLoader.loadAd( this, (LinearLayout) findViewById( R.id.contentAdLayout ) );
    }

    @Override
    protected boolean isParentReachable()
    {
        // Whether the parent screen can be reached depends only on whether the theme checker
        // matches "material".
        return helper.matchesTheme(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        Resources resources = getResources();
        // The parent class names come from a resource array, not from code.
        String[] actualArg = resources.getStringArray( R.array.activity_000_classes );

        return actualArg;
    }

    @Override
    public final void openPhotoDetail( int index )
    {
        // Open the detail activity for the selected photo
        String detailActivityName = "com.mivorio.dev445830.app465981.Gallery83914_Content";
        try
        {
            // The detail activity is looked up by name at runtime. If the class cannot be found,
            // the exception is swallowed and the tap does nothing.
            Class cls = Class.forName( detailActivityName );
            Intent intent = new Intent( this, cls );
            // CLEAR_TOP removes any activities above an existing detail instance in the task. The
            // photo index travels in the "index_position" extra.
            intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
            intent.putExtra( "index_position", index );
            Navigator.startActivity( this, intent );
        }
        catch ( ClassNotFoundException ignored )
        {
        }
    }

    @Override
    protected void setContentView()
    {
        setContentView( R.layout.photo_index_main );
    }

    // Photo storage for export
    private Uri exportPhoto( int position, boolean isWallpaper )
    {
        // Returns null for an empty asset entry, so callers get no URI and nothing is copied.
        String photoPath = getPhotoPath( position );
        if ( photoPath == "" )
        {
            return null;
        }

        Uri uri = Uri.parse( photoPath );
        if ( uri == null )
        {
            return null;
        }

        // scheme, path, lastPathSegment
        String lastPathSegment = uri.getLastPathSegment();

        String filePrefix = lastPathSegment;
        // The suffix runs from the last dot of the asset's file name to its end, so "sunset.png"
        // gives ".png".
        String fileSuffix = lastPathSegment.substring( lastPathSegment.lastIndexOf( "." ) );

        // Determine file name and suffix
        if ( isWallpaper )
        {
            // Wallpaper exports are always named "wallpaper" plus the asset's suffix;
            // uniqueFilePath numbers any repeats.
            filePrefix = "wallpaper";
            if ( lastPathSegment == null || "".equals( lastPathSegment ) )
            {
                fileSuffix = ".jpg";
            }
            else
            {
                fileSuffix = lastPathSegment.substring( lastPathSegment.lastIndexOf( "." ) );
            }
        }
        else
        {
            if ( lastPathSegment == null || "".equals( lastPathSegment ) )
            {
                filePrefix = "image";
                fileSuffix = ".jpg";
            }
        }

        // Try to get the target directory
        File targetDirectory = null;
        // API 8 and later ask the platform for the public Pictures folder. Older releases build
        // the same path from the root of external storage. In both cases the files go into a fixed
        // app subfolder.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO )
        {
            targetDirectory = new File(
                    Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES ),
                    File.separator + "Promises Daily 365" );
        }
        else
        {
            targetDirectory = new File(
                    Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Promises Daily 365" );
        }
        if ( !targetDirectory.exists() )
        {
            // Creates any missing parent folders too, so the first export works on a fresh device.
            targetDirectory.mkdirs();
        }

        // Get the target filename
        String targetDirectoryName = targetDirectory.getAbsolutePath();
        if ( targetDirectoryName != null )
        {
            // Get the filename and path of the target file
            targetDirectoryName = uniqueFilePath( targetDirectoryName, filePrefix, fileSuffix );
        }

        Uri targetUri = null;
        if ( targetDirectoryName != null )
        {
            // Create a Uri from the target file name and path
            targetUri = Uri.parse( targetDirectoryName );
            if ( targetUri != null )
            {
                // Now create the corersponding file
                File targetFile = new File( targetUri.getPath() );

                // Perform the actual copying to output file
                // Currently we're only supporting copying from assets, e.g. content beloning to us
                if ( targetFile != null )
                {
                    try
                    {
                        // Opens the asset through a file descriptor. Any IOException from opening
                        // or copying is only printed, and targetUri is still returned; setPhotoAs
                        // checks that the file exists before adding it to MediaStore.
                        AssetFileDescriptor fileDescriptor = getResources().getAssets().openFd( photoPath );

                        // Copy asset to file
                        try
                        {
                            copyAssetToFile( fileDescriptor, targetFile );

                            // Tell the media scanner about the new file so that it is immediately available to the user.
                            sendBroadcast( new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri ) );
                        }
                        catch ( IOException ex )
                        {
                            ex.printStackTrace();
                        }
                    }
                    catch ( IOException ex )
                    {
                        ex.printStackTrace();
                    }
                }
            }
        }

        // Null only when the asset entry is empty or the URI could not be built.
        return targetUri;
    }

    // Construct a unique filename and path with the specified path and name prefixes and suffixes
    private static String uniqueFilePath( String path, String filePrefix, String fileSuffix )
    {
        String fileName = filePrefix + fileSuffix;
        int count = 0;
        File file = new File( path, fileName );
        while ( file.exists() )
        {
            // Attempt to perform de-duplication
            count++;
            fileName = filePrefix + count + fileSuffix;

            file = new File( path, fileName );
        }

        return "file://" + path + File.separator + fileName;
    }

    private static void copyAssetToFile( AssetFileDescriptor fileDescriptor, File targetFile ) throws IOException
    {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try
        {
            // The copy reads into an 8 KB buffer and writes only bytesRead bytes on each pass, so
            // a short final read is not padded.
            byte[] buffer = new byte[8192];
            int bytesRead = 0;

            inputStream = new BufferedInputStream( fileDescriptor.createInputStream() );
            outputStream = new BufferedOutputStream( new FileOutputStream( targetFile ) );

            while ( ( bytesRead = inputStream.read( buffer ) ) != -1 )
            {
                outputStream.write( buffer, 0, bytesRead );
            }
        }
        catch ( IOException ex )
        {
            ex.printStackTrace();

            // The error is logged and then rethrown, so exportPhoto's catch sees the failure and
            // skips the media scan.
            throw ex;
        }
        finally
        {
            // Both streams are closed in finally whether or not the copy worked. An IOException
            // during closing is also rethrown.
            try
            {
                if ( inputStream != null )
                {
                    inputStream.close();
                }
                if ( outputStream != null )
                {
                    outputStream.close();
                }
            }
            catch ( IOException ex )
            {
                ex.printStackTrace();

                throw ex;
            }
        }
    }

    // Photo acquisition helper
    private String getPhotoPath( int position )
    {
        // This is the part which maps the position to the specific path portion, as found in the actual storage provider
        Resources resources = this.getResources();

        // Obtain the string array containing the filenames
        String[] photoFilesArray = resources.getStringArray( R.array.Gallery83914_photo_files );

        // Determine the path to return
        String photoPath = ( !"".equals( photoFilesArray[ position ] ) ) ? ( "Gallery83914/gallery_465981_445830_83914/" + photoFilesArray[ position ] ) : "";
        // The position indexes a resource array of asset file names. An empty entry gives "", and
        // any other entry gets the gallery's asset folder in front of it. A position outside the
        // array throws ArrayIndexOutOfBoundsException.
        return photoPath;
    }

    // Wallpaper change receiver
    private final class WallpaperReceiver extends BroadcastReceiver
    {
        /**
         * Runs for every wallpaper change on the device, but shows the toast only if this activity
         * set wallpaperPending, and then clears the flag so later changes stay silent.
         */
        @Override
        public final void onReceive( Context context, Intent intent )
        {
            // Report success if the change was requested by this activity
            if ( wallpaperPending )
            {
                Toast.makeText( context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG ).show();

                // Reset
                wallpaperPending = false;
            }
        }
    }
    /**
     * Set just before a direct WallpaperManager.setStream and cleared on failure or by the
     * receiver. The chooser path never sets it, so no success toast follows there.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * Holds the long-pressed position across the asynchronous permission request, because
     * onRequestPermissionsResult gets no position back.
     */
    private int pendingPosition;

    /**
     * Applies the photo at a position as wallpaper. It returns at once when wallpaper setting is
     * disabled. Below Gingerbread, unless FallbackHelper asks for the chooser, it writes the asset
     * stream straight to WallpaperManager. Otherwise it exports the photo, finds or creates its
     * MediaStore row and offers a "set as" chooser. If no app can take the chooser intent, it
     * launches the fallback app when one is available, and otherwise sets the wallpaper directly.
     */
    private void setPhotoAs( final int position )
    {
        // Ensure the app can set a wallpaper
        if ( !canSetWallpaper )
        {
            return;
        }

        // On old platforms without the fallback helper, set the wallpaper directly
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !FallbackHelper.useSetAsChooser() )
        {
            // The direct path reads the asset itself, so no storage copy or MediaStore row is
            // needed.
            String photoPath = getPhotoPath( position );

            if ( photoPath == "" )
            {
                return;
            }

            try
            {
                // Raised before setStream so that the broadcast the system sends for this change
                // finds it set.
                wallpaperPending = true;

                InputStream inputStream = getResources().getAssets().open( photoPath );
                WallpaperManager wallpaperManager = WallpaperManager.getInstance( this );
                try
                {
                    wallpaperManager.setStream( inputStream );
                }
                finally
                {
                    // The asset stream is closed even if setStream throws.
                    inputStream.close();
                }

                getActivityTitleForAnalytics();
                // Two events are tracked: one labelled with the asset path and one without a
                // label.
                Analytics.trackEvent( "Photo", "Set as wallpaper", photoPath );
                Analytics.trackEvent( "Photo", "Set as wallpaper" );
            }
            catch ( IOException exception )
            {
                // Unable to set the wallpaper
                wallpaperPending = false;
                Toast.makeText( this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG ).show();
            }
        }
        else
        {
            if ( !canSetWallpaper )
            {
                // do nothing
                return;
            }
            else
            {
                // Export the photo and let the user pick an app to set it with
                String photoPath = getPhotoPath( position );

                if ( photoPath == "" )
                {
                    return;
                }

                File photoFile = null;
                Uri targetImageUri = null;

                // canSetWallpaper is always true here, so the exported copy is named "wallpaper"
                // plus its suffix.
                Uri sourceImageUri = exportPhoto( position, canSetWallpaper );

                // Create a File.
                photoFile = new File( sourceImageUri.getPath() );

                // This absolute path is the value matched against MediaStore's DATA column below.
                String filePath = photoFile.getAbsolutePath();

                // Check if uri exists in image table
                Cursor cursor = getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.ImageColumns._ID},
                        MediaStore.Images.ImageColumns.DATA + "=? ",
                        new String[]{filePath}, null );
                // An existing row for the same file is reused. Failing that, a new row is inserted
                // if the copy exists on disk. If neither holds, targetImageUri stays null and no
                // chooser is shown.
                if ( cursor != null && cursor.moveToFirst() )
                {
                    // The file is already in the media store, just use its Uri.
                    int id = cursor.getInt( cursor.getColumnIndex( MediaStore.MediaColumns._ID ) );
                    // The content URI is the images collection with the row id appended, so id 42
                    // becomes ".../images/media/42".
                    targetImageUri = Uri.withAppendedPath( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf( id ) );
                }
                else if ( photoFile.exists() )
                {
                    ContentValues values = new ContentValues();
                    values.put( MediaStore.Images.Media.DATA, filePath );
                    targetImageUri = getContentResolver().
                            insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values );
                }
                if ( cursor != null )
                {
                    cursor.close();
                }

                if ( targetImageUri != null )
                {
                    // Create and launch intent with new file
                    Intent intent = new Intent( Intent.ACTION_ATTACH_DATA );
                    intent.setDataAndType( targetImageUri, "image/*" );
                    intent.putExtra( "mimeType", "image/*" );
                    // The receiving app needs these grants to open the MediaStore URI.
                    intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION );

                    Intent chooserIntent = Intent.createChooser( intent, getString( R.string.set_as_chooser_title ) );
                    // NEW_TASK lets the chooser start outside this activity's task.
                    chooserIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

                    getActivityTitleForAnalytics();
                    Analytics.trackEvent( "Photo", "Set picture as", photoPath );
                    Analytics.trackEvent( "Photo", "Set picture as" );

                    try
                    {
                        // Only ActivityNotFoundException is handled; the chooser itself decides
                        // what the user picks.
                        startActivity( chooserIntent );
                        // work is done
                    }
                    catch ( ActivityNotFoundException ex )
                    {
                        // Reached when no activity can take the chooser intent.
                        if ( FallbackHelper.isFallbackAvailable() )
                        {
                            // Install the fallback app
                            FallbackHelper.launchFallback(this);
                        }
                        else
                        {
                            // Set the wallpaper directly
                            try
                            {
                                if ( photoPath == "" )
                                {
                                    return;
                                }

                                try
                                {
                                    // Same direct setStream sequence as the old-platform branch,
                                    // with the same flag and toast handling.
                                    wallpaperPending = true;
                                    InputStream is = getResources().getAssets().open( photoPath );
                                    WallpaperManager wallpaperManager = WallpaperManager.getInstance( this );
                                    try
                                    {
                                        wallpaperManager.setStream( is );
                                    }
                                    finally
                                    {
                                        is.close();
                                    }

                                    getActivityTitleForAnalytics();
                                    Analytics.trackEvent( "Photo", "Set as wallpaper", photoPath );
                                    Analytics.trackEvent( "Photo", "Set as wallpaper" );
                                }
                                catch ( IOException exception )
                                {
                                    // Unable to set the wallpaper
                                    wallpaperPending = false;
                                    Toast.makeText( this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG ).show();
                                }
                            }
                            catch ( NullPointerException exception )
                            {
                                // Just catching this one...
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Static, so it reaches the activity only through the ItemClickListener. It reads its own list
     * of asset names when it is built, and getItemCount is the length of that list.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter
    {
        Resources resources;
        String photoFiles[];
        /**
         * Thumbnails come from this index array, while getPhotoPath reads a separate array; the
         * same position is used to index both.
         */
        int photoArrayRes = R.array.Gallery83914_photo_index_files;

        private final LayoutInflater inflater;
        private ItemClickListener listener;
        private int thumbnailSize;

        private ImageLoader imageCache = null;

        /**
         * Each holder forwards taps to the listener and builds the long-press menu for its own
         * adapter position.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                View.OnCreateContextMenuListener
        {
            ImageView thumbnail = null;
            private ItemClickListener listener;

            public PhotoViewHolder( View view, int thumbnailSize, ItemClickListener listener )
            {
                super( view );

                this.listener = listener;

                view.setOnClickListener( this );
                // The long-press menu listener is attached only if at least one action is enabled,
                // so otherwise a long press shows no menu.
                if ( canSetWallpaper || canShare )
                {
                    view.setOnCreateContextMenuListener( this );
                }

                thumbnail = (ImageView) view.findViewById( R.id.thumbnail );
                if ( null != thumbnail )
                {
                    // Each thumbnail is made square at the size worked out in onCreate.
                    thumbnail.setLayoutParams(
                            new LinearLayout.LayoutParams(
                                    thumbnailSize,
                                    thumbnailSize ) );
                }
            }

            @Override
            public final void onClick( View view )
            {
                if ( null != listener )
                {
                    // Get the adapter position that is clicked
                    int position = getAdapterPosition();

                    // The adapter position is passed on unchanged as the photo index for the
                    // detail screen.
                    listener.openPhotoDetail( position );
                }
            }

            @Override
            public final void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo )
            {
                // The position becomes the menu item id, and the group id picks the action: 1 for
                // set-as, 3 for share. onContextItemSelected decodes both.
                int position = getAdapterPosition();

                menu.setHeaderTitle( R.string.photo_context_menu_title );

                if ( Gallery83914.canSetWallpaper )
                {
                    menu.add( 1, position, 0, R.string.photo_context_menu_wallpaper );
                }

                if ( Gallery83914.canShare )
                {
                    menu.add( 3, position, 0, R.string.photo_context_menu_share );
                }
            }
        }

        public PhotoAdapter( Context context, int thumbnailSize, ItemClickListener listener )
        {
            inflater = LayoutInflater.from( context );
            // Each adapter builds its own ImageLoader for the thumbnails.
            imageCache = ImageLoader.create( context );

            resources = context.getResources();
            photoFiles = resources.getStringArray( photoArrayRes );

            this.thumbnailSize = thumbnailSize;
            this.listener = listener;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
        {
            View view = LayoutInflater.from( parent.getContext() )
                    .inflate( R.layout.index_grid_entry, parent, false );
            return new PhotoViewHolder( view, thumbnailSize, listener );
        }

        @Override
        public final void onBindViewHolder( RecyclerView.ViewHolder genericHolder, int position )
        {
            PhotoViewHolder holder = (PhotoViewHolder) genericHolder;

            if ( null != holder && holder.thumbnail != null )
            {
                // The asset path is built from the gallery folder and the index array entry at
                // this position.
                String path = "Gallery83914/gallery_465981_445830_83914/" + photoFiles[ position ];
                ImageLoadTask task = new ImageLoadTask( holder.thumbnail, path );
                // The view is tagged with the path it is waiting for. When loadImage returns a
                // cached drawable, it is shown at once and the tag is cleared; otherwise the
                // ImageLoadTask handed to the loader takes care of the image.
                holder.thumbnail.setTag( path );
                BitmapDrawable cachedDrawable = imageCache.loadImage( path, task );
                if ( null != cachedDrawable )
                {
                    holder.thumbnail.setImageDrawable( cachedDrawable );
                    // Erase tag, as image is now present
                    holder.thumbnail.setTag( null );
                }
            }
        }

        @Override
        public final int getItemCount()
        {
            // One cell for each entry in the index array, including empty ones.
            return photoFiles.length;
        }
    }

    /**
     * Decodes the long-press menu built by PhotoViewHolder: the item id is the photo position and
     * the group id is the action. Group 1 sets the photo as wallpaper once storage permission is
     * held, group 2 is consumed with no action, group 3 shares the asset, and any other group goes
     * to the superclass.
     */
    @Override
    public boolean onContextItemSelected( MenuItem item )
    {
        // Items with id -1 are left to the superclass.
        if ( item.getItemId() != -1 )
        {
            int position = item.getItemId();
            // group 1 - Set as
            // group 3 - Share
            // item id - index
            switch ( item.getGroupId() )
            {
                case 1:
                {
                    // Set picture as
                    if ( !canSetWallpaper )
                    {
                        return true;
                    }

                    // Get runtime permission if necessary
                    requestCode = 2;
                    // Saved before checking permission so that both the immediate call and the
                    // later permission callback use the same position.
                    pendingPosition = position;

                    // Is permission already granted?
                    int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission( this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE );
                    // Without permission the method returns after asking, either through a
                    // rationale dialog or directly. The work then resumes in
                    // onRequestPermissionsResult, and only if the user grants it.
                    if ( permissionCheck != PackageManager.PERMISSION_GRANTED )
                    {
                        // Present the explanation
                        if ( ActivityCompat.shouldShowRequestPermissionRationale( this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE ) )
                        {
                            String explanation = getString( R.string.file_save_permission_request );

                            DialogInterface.OnClickListener clicker = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick( DialogInterface dialog, int which )
                                {
                                    // Cancel or dismissal sends no request, so the photo is not
                                    // set.
                                    if ( which != DialogInterface.BUTTON_POSITIVE )
                                    {
                                        return;
                                    }
                                    // Uses the requestCode field, which is 2 here, so the result
                                    // reaches case 2 of onRequestPermissionsResult.
                                    ActivityCompat.requestPermissions( Gallery83914.this,
                                            new String[ ]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            requestCode );
                                }
                            };

                            android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder( this );
                            dialogBuilder.setMessage( explanation )
                                    .setPositiveButton( android.R.string.ok, clicker )
                                    .setNegativeButton( android.R.string.cancel, clicker );

                            dialogBuilder.create().show();
                        }
                        else
                        {
                            ActivityCompat.requestPermissions( this,
                                    new String[ ]{Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                    requestCode );
                        }

                        return true;
                    }

                    // Use the permission
                    setPhotoAs( pendingPosition );

                    return true;
                }

                // Group 2 is handled only so that it does not fall through to the superclass.
                case 2:
                {
                    // No longer applicable
                    return true;
                }

                case 3:
                {
                    Intent chooser = null;

                    if ( !canShare )
                    {
                        return true;
                    }

                    if ( canShare )
                    {
                        // The type is always image/jpeg, whatever the asset's suffix.
                        Intent intent = new Intent( Intent.ACTION_SEND );
                        // Not sure if it should be the full type (image/jpeg), or simply taken from the extension
                        intent.setType( "image/jpeg" );

                        // File reference in local app storage to be shared
                        String path = getPhotoPath( position );
                        // An empty asset entry leaves chooser null, so nothing starts but the menu
                        // event still counts as handled. Otherwise the stream is a content URI on
                        // the app's asset provider followed by the asset path; sharing does no
                        // export and needs no permission.
                        if ( path != "" )
                        {
                            // Share the asset through the app's file asset provider
                            intent.putExtra( Intent.EXTRA_STREAM, Uri.parse( "content://com.mivorio.dev445830.app465981.provider.FileAssetProvider/" + path ) );

                            // Show system app chooser
                            chooser = Intent.createChooser( intent, getString( R.string.share_using ) );
                        }
                    }

                    if ( chooser != null )
                    {
                        startActivity( chooser );
                    }
                    return true;
                }

                // Unknown groups go to the superclass so other menus keep working.
                default:
                {
                    // Something unexpected, deal with chain of responsibility
                    return super.onContextItemSelected( item );
                }
            }
        }
        else
        {
            return super.onContextItemSelected( item );
        }
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        // The analytics title is the same string resource as the toolbar title.
        return getString( R.string.Gallery83914_activity_title );
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        // Pairs with the registration in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        super.onDestroy();

        // remember to unregister the receiver to prevent possible memory leaks
        unregisterReceiver( wallpaperReceiver );
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        return super.onCreateOptionsMenu( menu );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        return super.onOptionsItemSelected( item );
    }

    @Override
    public void onDelayedAdLoad()
    {
        // Reloads the ad into the same container that onCreate filled.
        super.onDelayedAdLoad();
        // Load the content ad
        AdLoader.loadAd( this, (LinearLayout) findViewById( R.id.contentAdLayout ) );
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
    {
        switch ( requestCode )
        {
            // Matches the code 2 set in onContextItemSelected. Empty results mean the request was
            // cancelled, and a denial does nothing; only a grant runs setPhotoAs for the saved
            // position.
            case 2:
                // If request is cancelled, the result arrays are empty.
                if ( grantResults.length > 0
                        && grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED )
                {
                    // Use the permission
                    setPhotoAs( pendingPosition );
                }
                break;

            default:
                // Other request codes are left to the superclass.
                super.onRequestPermissionsResult( requestCode, permissions, grantResults );
                break;
        }
    }
}
