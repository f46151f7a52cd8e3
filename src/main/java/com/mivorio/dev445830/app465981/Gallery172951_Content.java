/*
 * Shows the photos listed in a string-array resource as swipeable pages, one fragment per page,
 * and lets the user toggle captions, share the current photo or set it as wallpaper.
 * PhotoPagerAdapter builds each page from three parallel resource arrays and keeps weak references
 * by position, so caption changes can reach the pages already loaded. The wallpaper path runs
 * through a storage permission check, then setPhotoAs, which either streams the asset to
 * WallpaperManager or copies it to the public Pictures folder and offers an attach chooser. The
 * wallpaperSetPending flag is shared with WallpaperChangeReceiver, which shows a success toast
 * only for wallpaper changes this activity started. Caption visibility lives in captionState, is
 * handed to every new page and survives recreation under the "CaptionState" key.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements the page listener itself so that every page moving into view gets the current caption
 * visibility before the user sees it.
 */
public class Gallery172951_Content
    extends MivorioActivity
    implements ViewPager.OnPageChangeListener
{
    /**
     * Custom pager whose touchTarget field is cleared each time a page is selected.
     */
    PhotoViewPager pager;
    PhotoPagerAdapter adapter;
    int sourceId = -1;

    /**
     * Static, so one helper is shared by all instances; it is used only to decide whether the
     * parent screen is reachable.
     */
    private static MivorioActivity.ThemeChecker navigationHelper = new MivorioActivity.ThemeChecker();
    /**
     * When true, onCreate opens the page named by the "index_position" intent extra instead of the
     * first page.
     */
    private boolean useIntentIndex = true;
    /**
     * Decided once in the constructor; it gates both wallpaper menu entries and every branch of
     * setPhotoAs.
     */
    private boolean canSetWallpaper = true;
    private boolean canShare = true;
    /**
     * While false, onCreateOptionsMenu removes the captions item, and the constructor copies this
     * value as the starting caption visibility.
     */
    private boolean captionsEnabled = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Set to true just before WallpaperManager.setStream and cleared on IOException or by the
     * receiver, so only wallpaper changes started here produce the success toast.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Current caption visibility; passed to each fragment getItem builds and to
     * updateFragmentCaption, and saved in the instance state bundle.
     */
    private boolean captionState = false;
    /**
     * Created in onCreate before the adapter is attached, because getItem hands this loader to
     * every new page fragment.
     */
    private ImageLoader imageLoader = null;

    /**
     * Runs before onCreate, so the wallpaper flag is already set when the menus are built.
     */
    public Gallery172951_Content()
    {
        canSetWallpaper = !DeviceCapabilities.isWallpaperDisabled();
        captionState = captionsEnabled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery172951_activity_title);

        // A restored bundle overrides the constructor default; a bundle without the key yields
        // true.
        if (savedInstanceState != null)
        {
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        }

        imageLoader = ImageLoader.create(this);

        //// Register the wallpaper change receiver.
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; the two must stay matched, since
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        adapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = (PhotoViewPager)findViewById(R.id.pager);

        // Converts 16 dp to pixels for the current density, e.g. at density 2.0 this gives 32 px;
        // the cast truncates any fraction.
        int pageMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        // The adapter must be attached before setCurrentItem below, or there would be no pages to
        // move to.
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);

        if (useIntentIndex)
        {
            final Intent intent = getIntent();
            final Bundle extra = intent.getExtras();
            int indexPosition = -1;

            if (extra != null)
            {
                // -1 is the default and means that no starting page was requested.
                indexPosition = extra.getInt("index_position", -1);
            }

            if (indexPosition != -1)
            {
                // Passing false jumps straight to the page without animating through the earlier
                // pages; ViewPager clamps an index beyond the last page to the last page.
                pager.setCurrentItem(indexPosition, false);
            }
        }

        // Same ad load that onDelayedAdLoad repeats later.
        LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, com.mivorio.dev445830.app465981.ads.AdPlacement.CONTENT);
    }

    /**
     * Maps each unpinned detail style to its pinned form, e.g. UnpinnedNoImage becomes
     * PinnedNoImage; any other style id passes through unchanged.
     */
    @Override
    protected int getDetailOverridesResId()
    {
        int detailOverridesResId = super.getDetailOverridesResId();

        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
        {
            detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage)
        {
            detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;
        }

        return detailOverridesResId;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        //// Inflate the options menu.
        MenuInflater inflater = getMenuInflater();        
        // Items are inflated first so that the removals below can take out the ones this device or
        // configuration cannot use.
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        //// Remove the captions menu item if captions are not enabled.
        if (menu != null)
        {
            if (!captionsEnabled)
            {
                menu.removeItem(R.id.captions);
            }

            if (!canSetWallpaper)
            {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        //// Add a share menu item.
        if (canShare)
        {
            // The share item is added in code with the id R.id.share so that onOptionsItemSelected
            // routes it to createShareIntent.
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);

            if (shareItem != null)
            {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareItem != null)
                {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
    {
        // Context items all use item id 0 and are told apart by group id, which
        // onContextItemSelected switches on: Menu.FIRST for wallpaper, Menu.FIRST + 2 for share.
        super.onCreateContextMenu(menu, v, menuInfo);

        //// Create the menu header and add several items.
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (canSetWallpaper)
        {
            menu.add(Menu.FIRST, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (canShare)
        {
            menu.add(Menu.FIRST + 2, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) 
    {
        final int currPageIndex = pager.getCurrentItem();
        // A page index of -1 marks the selection as not handled here and passes it to the base
        // class in the else branch.
        boolean handled = (currPageIndex == -1);

        if (!handled)
        {
            handled = true;

            //// Handle the item selection.
            switch (item.getGroupId())
            {
                case Menu.FIRST:
                {
                    //// Proceed with setting the wallpaper.
                    if (canSetWallpaper)
                    {
                        // The wallpaper is not set here; ensureStoragePermission calls setPhotoAs
                        // either at once or after the permission result arrives.
                        ensureStoragePermission();
                    }

                    break;
                }

                case Menu.FIRST + 1:
                {
                    break;
                }

                case Menu.FIRST + 2:
                {
                    //// Create and display a send intent.
                    if (canShare)
                    {
                        // Null when sharing is off or the page has no photo path, in which case
                        // nothing is started.
                        final Intent intent = createShareIntent(currPageIndex);

                        if (intent != null)
                        {
                            startActivity(intent);
                        }
                    }

                    break;
                }

                default:
                {
                    handled = super.onContextItemSelected(item);
                }
            }
        }
        else
        {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        ///// Handle the item selection.
        switch (item.getItemId())
        {
            // Flips the shared state, animates the change on the visible page and applies it
            // without animation to the other loaded pages.
            case R.id.captions:
            {
                //// Toggle the caption state.
                captionState = !captionState;

                //// Update the caption of the current item.
                final int currPageIndex = pager.getCurrentItem();
                updateFragmentCaption(currPageIndex, captionState, true);

                //// Update the captions of the other loaded items.
                for (int i = 0; i < adapter.getCount(); ++i)
                {
                    Fragment fragment = null;
                    // A missing entry means the page was never created, and a cleared reference
                    // means it was destroyed; both are skipped, and such pages get captionState
                    // when getItem rebuilds them.
                    WeakReference<Fragment> ref = adapter.fragments.get(i);

                    if (ref != null)
                    {
                        fragment = ref.get();
                    }

                    PhotoViewerFragment f = (PhotoViewerFragment)fragment;

                    if (i != currPageIndex && f != null)
                    {
                        f.setCaptionsVisible(captionState, false);
                    }
                }

                return true;
            }

            case R.id.set_as_wallpaper:
            {
                //// Proceed with setting the wallpaper.
                ensureStoragePermission();
                // Returns true at once; the wallpaper is set later if and when permission is
                // granted.
                return true;
            }

            case R.id.share:
            {
                //// Create and display a send intent.
                Intent intent = createShareIntent(pager.getCurrentItem());
                if (intent != null)
                {
                    startActivity(intent);
                }
                return true;
            }

            default:
            {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    protected void onStart() 
    {
        super.onStart();
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onBackPressed()
    {
        //// Call the base implementation.
        super.onBackPressed();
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
        // The receiver registered in onCreate is released after the base class has finished its
        // own teardown.
        super.onDestroy();

        //// Unregister the wallpaper change receiver.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected void setContentView()
    {
        // This layout must provide the pager and contentAdLayout ids that onCreate looks up.
        setContentView(R.layout.photo_main);
    }

    @Override
    protected boolean isDetailActivity() 
    {
        return true;
    }

    /**
     * Maps a page index to an asset-relative path, e.g. index 0 with files[0] "a.jpg" gives the
     * gallery asset folder followed by "/a.jpg". An index outside the array or a blank entry
     * returns "", which every caller treats as no photo.
     */
    private String getPhotoPath(int pageIndex)
    {
        String photoUri = "";

        Resources res = getResources();

        // Reads the array from resources on every call rather than caching it.
        String[] files = res.getStringArray(R.array.Gallery172951_photo_files);

        if (pageIndex >= 0 && pageIndex < files.length && !files[pageIndex].isEmpty())
        {
            photoUri = "Gallery172951/gallery_465981_445830_172951/" + files[pageIndex];
        }

        return photoUri;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable()
    {
        //// Check whether the parent is reachable.
        return navigationHelper.matchesTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        //// Check whether this detail activity can show the toolbar.
        return true;
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery172951_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        // Also used as the event category for each wallpaper and set-as analytics event.
        return "Photo";
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();

        LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, com.mivorio.dev445830.app465981.ads.AdPlacement.CONTENT);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) 
    {
        // captionState is restored before the base class restores the rest of the saved state;
        // onCreate has already read the same key with the same default of true.
        if (savedInstanceState != null)
        {
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) 
    {
        // The caption flag is written into the same bundle that the base class fills.
        super.onSaveInstanceState(outState);

        if (outState != null)
        {
            outState.putBoolean("CaptionState", captionState);
        }
    }
    /**
     * The range check makes out-of-range calls harmless, e.g. with 5 pages onPageScrolled on page
     * 4 asks for index 5, which is skipped. instantiateItem returns the fragment already held for
     * that position or builds one through getItem, and records it in the adapter's weak map.
     */
    private void updateFragmentCaption(int index, boolean show, boolean animate)
    {
        if (index >= 0 && index < adapter.getCount())
        {
            PhotoViewerFragment f = (PhotoViewerFragment)adapter.instantiateItem(pager, index);

            if (f != null)
            {
                 f.setCaptionsVisible(show, animate);
            }
        }
    }
    /**
     * Has three outcomes: permission already granted sets the photo at once; otherwise the system
     * request is shown, preceded by an explanatory dialog when the platform asks for a rationale.
     * Request code 2 ties the request to the case in onRequestPermissionsResult.
     */
    private void ensureStoragePermission()
    {
        // Stored in a field so that the dialog listener below can pass it to requestPermissions.
        permissionRequestCode = 2;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            // True when the user has denied the permission before without choosing not to be asked
            // again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                final String permissionRequest = getString(R.string.file_save_permission_request);

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            // OK starts the system request, whose answer arrives in
                            // onRequestPermissionsResult; Cancel just closes the dialog, so the
                            // wallpaper is not set.
                            case DialogInterface.BUTTON_POSITIVE:
                                //indirectly calls onRequestPermissionsResult
                                ActivityCompat.requestPermissions(Gallery172951_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };

                (new android.support.v7.app.AlertDialog.Builder(this))
                    .setMessage(permissionRequest)
                    .setPositiveButton(android.R.string.ok, listener)
                    .setNegativeButton(android.R.string.cancel, listener)
                    .create()
                    .show();
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        }
        else
        {
            // Already granted, which is always the case on platforms without runtime permissions,
            // so the photo is set straight away.
            setPhotoAs(pager.getCurrentItem());
        }
    }
    private int permissionRequestCode;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 2:
                // An empty result array means the request was interrupted; a denial is ignored
                // silently and the wallpaper stays as it is.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setPhotoAs(pager.getCurrentItem());
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Builds an ACTION_SEND intent typed image/jpeg whose stream is a content URI made of the
     * file-asset provider authority and the page's asset path, then wraps it in a chooser. Returns
     * null when sharing is off or getPhotoPath yields "" for the index.
     */
    private Intent createShareIntent(int pageIndex)
    {
        //// Create a send intent.
        Intent intent = null;

        if (canShare)
        {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");

            //// Point the stream at the current photo through the asset provider.
            final String photoPath = getPhotoPath(pageIndex);

            if (photoPath != "")
            {
                // The receiving app reads the image through this content URI, so the provider has
                // to serve the same asset path that getPhotoPath builds.
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev445830.app465981.provider.FileAssetProvider/" + photoPath));
            }
            else
            {
                intent = null;
            }
        }

        if (intent != null)
        {
            //// Wrap it in a chooser dialog.
            intent = Intent.createChooser(intent, getString(R.string.share_using));
        }

        return intent;
    }

    /**
     * Tries two strategies. Before Gingerbread, unless the helper asks for the chooser, the asset
     * is streamed straight into WallpaperManager. Otherwise the asset is copied to Pictures, given
     * a MediaStore URI and offered through an ACTION_ATTACH_DATA chooser; when no app accepts it,
     * the helper's fallback is tried, then the direct stream.
     */
    private void setPhotoAs(int pageIndex)
    {
        if (canSetWallpaper)
        {
            //// Check whether the target API can handle it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !FallbackHelper.useSetAsChooser())
            {
                //// Set the photo as the wallpaper.
                String photoPath = getPhotoPath(pageIndex);

                if (photoPath != "")
                {
                    try
                    {
                        // Set before setStream because the wallpaper-changed broadcast that
                        // follows is what the receiver checks for this flag.
                        wallpaperSetPending = true;

                        InputStream is = getResources().getAssets().open(photoPath);
                        try
                        {
                            WallpaperManager.getInstance(this).setStream(is);
                        }
                        finally
                        {
                            // Closed in finally so the asset stream is released even when
                            // setStream throws.
                            is.close();
                        }

                        //// Log the event.
                        Analytics.trackEvent(getActivityTypeForAnalytics(), "Set as wallpaper", photoPath);
                        // Two events are logged, one labelled with the asset path and one without
                        // a label.
                        Analytics.trackEvent(getActivityTypeForAnalytics(), "Set as wallpaper");
                    }
                    catch (IOException e)
                    {
                        // Cleared on failure so that a later wallpaper change made by another app
                        // does not show the success toast.
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                // Returns here so the copy-and-chooser path below does not run as well.
                return;
            }

            if (canSetWallpaper)
            {
                //// Copy the photo and try to create an attach intent for it.
                final String photoPath = getPhotoPath(pageIndex);

                if (photoPath != "")
                {
                    // Passing true names the copy "wallpaper" plus the asset's extension, numbered
                    // if that name is taken in the folder.
                    Uri photoUri = copyPhotoToPictures(pageIndex, canSetWallpaper);
                    File photoFile = new File(photoUri.getPath());
                    String photoFilePath = photoFile.getAbsolutePath();

                    String[] projection = new String[] { MediaStore.Images.Media._ID };
                    Uri photoMediaUri = null;

                    //// Get a media uri for the photo file.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
                        projection, MediaStore.Images.ImageColumns.DATA + "=? ", new String[] { photoFilePath },
                        null); 

                    // Looks for an existing media row whose DATA column equals the copy's absolute
                    // path and turns its _ID into a URI such as .../images/media/42. The scan
                    // requested during the copy runs asynchronously, so when no row exists yet but
                    // the file does, a row holding only the path is inserted instead.
                    if (cursor != null && cursor.moveToFirst())
                    {
                        int mediaColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                        int mediaId = cursor.getInt(mediaColumn);
                        photoMediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(mediaId));
                    }
                    else if (photoFile.exists())
                    {
                        ContentValues image = new ContentValues();
                        image.put(MediaStore.Images.Media.DATA, photoFilePath);
                        photoMediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
                    }
                    // The cursor is closed whether or not a row was found.
                    if (cursor != null)
                    {
                        cursor.close();
                    }

                    if (photoMediaUri != null)
                    {
                        //// Create an attach intent.
                        Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        // Chooser targets receive the media URI together with an image MIME type,
                        // both as the intent type and as the "mimeType" extra, and the flags grant
                        // them read and write access to that URI.
                        attachIntent.setDataAndType(photoMediaUri, "image/*");
                        attachIntent.putExtra("mimeType", "image/*");
                        attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        //// Display a chooser dialog.
                        Intent attachIntentChooser = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                        // Allows the chooser to be started as a new task.
                        attachIntentChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        //// Log the event with the photo path.
                        Analytics.trackEvent(getActivityTypeForAnalytics(), 
                            "Set picture as", 
                            photoPath);

                        //// Log the event.
                        Analytics.trackEvent(getActivityTypeForAnalytics(), "Set picture as");

                        //// Try to start the activity.
                        try
                        {
                            // Returns at once on success; only ActivityNotFoundException moves on
                            // to the fallbacks.
                            startActivity(attachIntentChooser);
                            return;
                        }
                        catch (ActivityNotFoundException e)
                        {
                            //// No app can handle the intent, so try to use a fallback.
                            if (FallbackHelper.isFallbackAvailable())
                            {
                                // When the helper provides an alternative, it takes over and the
                                // direct wallpaper stream is skipped.
                                FallbackHelper.launchFallback(this);
                                return;
                            }

                            //// Set the photo as the wallpaper.
                            try
                            {
                                // Last resort: the same direct stream to WallpaperManager that the
                                // pre-Gingerbread branch uses.
                                if (photoPath != "")
                                {
                                    try
                                    {
                                        wallpaperSetPending = true;

                                        InputStream is = getResources().getAssets().open(photoPath);
                                        try
                                        {
                                            WallpaperManager.getInstance(this).setStream(is);
                                        }
                                        finally
                                        {
                                            is.close();
                                        }

                                        //// Log the event.
                                        Analytics.trackEvent(getActivityTypeForAnalytics(), "Set as wallpaper", photoPath);
                                        Analytics.trackEvent(getActivityTypeForAnalytics(), "Set as wallpaper");
                                    }
                                    catch (IOException e2)
                                    {
                                        wallpaperSetPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            catch (NullPointerException e2)
                            {
                                //// Leave the wallpaper unchanged.
                            }
                        }
                    }
                }
            }
        }
    }

    private Uri copyPhotoToPictures(int pageIndex, boolean forWallpaper)
    {
        //// Copy the photo from the assets to the pictures directory.
        Uri photoUri = null;
        final String photoPath = getPhotoPath(pageIndex);

        if (photoPath != "")
        {
            File photoFile = null;
            // Parsed only so that the last path segment, the asset's file name, can be taken.
            Uri src = Uri.parse(photoPath);

            if (src != null)
            {
                final String origName = src.getLastPathSegment();
                String name = origName;
                // The extension keeps its leading dot, e.g. ".jpg" from "a.jpg".
                String sub = origName.substring(origName.lastIndexOf("."));

                if (forWallpaper)
                {
                    if (origName != null && !"".equals(origName))
                    {
                        name = "wallpaper";
                        sub = origName.substring(origName.lastIndexOf("."));
                    }
                    else
                    {
                        name = "wallpaper";
                        sub = ".jpg";
                    }
                }
                else
                {
                    if (origName == null || "".equals(origName))
                    {
                        name = "image";
                        sub = ".jpg";
                    }
                }

                File storagePath;
                // From Froyo on, the platform resolves the public Pictures directory; older builds
                // assemble the same path under external storage by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    storagePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator+"Promises Daily 365");
                }
                else
                {
                    storagePath = new File(Environment.getExternalStorageDirectory()+File.separator+"Pictures"+File.separator+"Promises Daily 365");
                }

                if (!storagePath.exists())
                {
                    // Creates the folder along with any missing parent folders on first use.
                    storagePath.mkdirs();
                }

                if (storagePath != null)
                {
                    String uniqueUri = uniqueFileUri(storagePath.getAbsolutePath(), name, sub);

                    if (uniqueUri != null)
                    {
                        photoUri = Uri.parse(uniqueUri);

                        if (photoUri != null)
                        {
                            photoFile = new File(photoUri.getPath());
                        }
                    }
                }

                if (photoFile != null)
                {
                    try
                    {
                        // openFd works only for assets stored uncompressed; any IOException here
                        // is printed, and the URI of the intended file is still returned.
                        AssetFileDescriptor fd = getResources().getAssets().openFd(photoPath);
                        copyStream(fd, photoFile);
                        // Asks the media scanner to index the new file so that gallery apps and
                        // MediaStore can find it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri));
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }

        return photoUri;
    }

    /**
     * Copies the whole asset into dst through an 8 KB buffer until read returns -1. Both streams
     * are closed in finally, and an IOException is printed before being rethrown to the caller.
     */
    private static void copyStream(AssetFileDescriptor srcFd, File dst) throws IOException 
    {
        InputStream in = null;
        OutputStream out = null;

        try 
        {
            in = new BufferedInputStream(srcFd.createInputStream());
            // FileOutputStream creates dst, or truncates it if it already exists.
            out = new BufferedOutputStream(new FileOutputStream(dst));

            // Transfer bytes from the input stream
            byte[] buf = new byte[8192];
            int len;

            while ((len = in.read(buf)) != -1) 
            {
                out.write(buf, 0, len);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();

            throw e;
        }
        finally 
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }

                if (out != null)
                {
                    // Closing the buffered output stream flushes the bytes still waiting in its
                    // buffer.
                    out.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();

                throw e;
            }
        }
    }

    private static String uniqueFileUri(String dir, String name, String ext)
    {
        String fileName = name + ext;
        File dirFile = new File(dir, fileName);

        for (int i = 1; dirFile.exists(); ++i) 
        {
            fileName = name + i + ext;
            dirFile = new File(dir, fileName);
        }

        //// Create a file uri for it.
        fileName = "file://" + dir + File.separator + fileName;

        return fileName;
    }

    /**
     * Builds a PhotoViewerFragment for each page and lets the state adapter destroy off-screen
     * ones. It keeps a weak map from position to fragment so that the activity can update captions
     * on the pages that are still loaded.
     */
    public final class PhotoPagerAdapter
        extends FragmentStatePagerAdapter
    {
        /**
         * Keyed by page position; the weak values keep the map from holding on to fragments after
         * they are destroyed.
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        /**
         * Reads the three parallel arrays at index i, so the titles and captions arrays need at
         * least as many entries as files, the array that getCount is based on. The current
         * captionState is passed in, so new pages match the visible ones.
         */
        @Override
        public final Fragment getItem(int i)
        {
            Fragment f = null;

            Resources res = getResources();

            if (res != null)
            {
                String[] files = res.getStringArray(R.array.Gallery172951_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery172951_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery172951_photo_captions);

                if (files != null && titles != null && captions != null)
                {
                    f = PhotoViewerFragment.newInstance("Gallery172951/gallery_465981_445830_172951/" + files[i], titles[i], captions[i], captionState, imageLoader);
                }
            }

            return f;
        }

        @Override
        public final int getCount() 
        {
            return getResources().getStringArray(R.array.Gallery172951_photo_files).length;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) 
        {
            // Returns the fragment already held for this position or a new one from getItem.
            Object instance = super.instantiateItem(container, position);

            if (instance != null)
            {
                PhotoViewerFragment f = (PhotoViewerFragment)instance;

                WeakReference<Fragment> ref = fragments.get(position);

                if (ref != null)
                {
                    // The previous reference is cleared before being replaced, so the map holds at
                    // most one live entry per position.
                    ref.clear();
                }

                fragments.put(position, new WeakReference<Fragment>(f));
            }

            return instance;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) 
        {
            // The map entry stays after destruction but its reference is cleared, so later lookups
            // get null and skip the page.
            super.destroyItem(container, position, object);

            WeakReference<Fragment> ref = fragments.get(position);

            if (ref != null)
            {
                ref.clear();
            }
        }
    }

    /**
     * Clears the pager's touchTarget and gives the newly selected page the current caption
     * visibility without animation.
     */
    @Override
    public final void onPageSelected(int i)
    {
        //// Clear the pager's pending state.
        pager.touchTarget = null;

        //// Update the fragment caption.
        updateFragmentCaption(i, captionState, false);
    }

    /**
     * During a scroll, i is the page on the left and i + 1 the one coming in from the right, e.g.
     * while swiping from page 2 to 3 both get captionState before page 3 is fully shown.
     */
    @Override
    public final void onPageScrolled(int i, float positionOffset, int positionOffsetPixels)
    {
        updateFragmentCaption(i, captionState, false);
        updateFragmentCaption(i+1, captionState, false);
    }

    @Override
    public final void onPageScrollStateChanged(int i)
    {
    }

    /**
     * Listens for the system wallpaper-changed broadcast and shows a success toast only while the
     * activity's wallpaperSetPending flag is set. The flag is cleared here, so each attempt shows
     * at most one toast, and wallpaper changes made elsewhere are ignored.
     */
    private final class WallpaperChangeReceiver
        extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if (wallpaperSetPending)
            {
                wallpaperSetPending = false;

                //// Show a message to user.
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
            }
        }
    }

}
