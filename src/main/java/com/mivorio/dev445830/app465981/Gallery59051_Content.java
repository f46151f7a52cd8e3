/*
 * Shows a swipeable viewer over a fixed set of bundled photos, whose file names, titles and
 * captions come from three parallel string-array resources, and opens at the page index passed in
 * the launch intent. A FragmentStatePagerAdapter builds one PhotoViewerFragment per page and keeps
 * weak references to them, so the caption toggle can reach pages that are still alive. Scroll and
 * selection callbacks reapply the shared captionsShown flag. The menus toggle captions, share the
 * photo through a content URI, or set it as wallpaper: the storage permission is checked first,
 * the asset is copied into public Pictures storage and registered in the media store, then an
 * attach-data chooser is offered, with a direct WallpaperManager write as the fallback. A receiver
 * registered in onCreate and removed in onDestroy shows a success toast only while a direct
 * wallpaper write is pending.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivorio.dev445830.app465981.ads.AdPlacement;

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

public class Gallery59051_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
    int selectedIndex = -1;
    /**
     * captionsShown is the one caption flag shared by every page and saved across recreation;
     * defaultCaptionState is false, so fresh launches start with captions hidden and without the
     * captions menu item. canSetWallpaper is fixed once, when the object is built.
     * wallpaperPending is true only between a direct wallpaper write and its change broadcast or
     * failure.
     */
    private boolean defaultCaptionState = false, canSetWallpaper = !DeviceCapabilities.isWallpaperDisabled(), wallpaperPending = false, captionsShown, useIntentIndex = true, canShare = true;
    /**
     * Created in onCreate before the adapter is set, so every fragment built by getItem receives
     * the same non-null instance.
     */
    private ImageLoader galleryPrefs = null;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    /**
     * Held in a field so that onDestroy unregisters the very object that onCreate registered.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperSetReceiver();
    /**
     * Set to 2 by ensureStoragePermission; onRequestPermissionsResult matches the same value in
     * its case 2.
     */
    private int permissionRequestCode;

    /**
     * Receives every ACTION_WALLPAPER_CHANGED broadcast, whatever its source, but reacts only
     * while this activity has a direct write pending. Changes made through the chooser or by other
     * apps pass silently.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(final Context context, final Intent intent)
        {
            if (Gallery59051_Content.this.wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                // Cleared so that a later wallpaper change from elsewhere does not show a second
                // success toast.
                Gallery59051_Content.this.wallpaperPending = false;
            }
        }
    }

    /**
     * Pages far from the current one are destroyed and rebuilt later through getItem. fragmentRefs
     * tracks the live fragment for each position so the caption toggle can update pages without
     * creating new ones.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Weak references keep this map from holding destroyed fragments alive. Entries are
         * cleared, never removed, so a position can stay mapped to a reference whose get() returns
         * null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(final FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }

        @Override
        public final int getCount()
        {
            // The page count is the number of file names. getItem indexes the title and caption
            // arrays by the same position, so those arrays must be at least this long.
            return getResources().getStringArray(R.array.Gallery59051_photo_files).length;
        }

        @Override
        public final Fragment getItem(final int position)
        {
            Fragment fragment = null;
            final Resources resources = getResources();
            if (resources != null)
            {
                final String[] fileNames = resources.getStringArray(R.array.Gallery59051_photo_files);
                final String[] titles = resources.getStringArray(R.array.Gallery59051_photo_titles);
                final String[] captions = resources.getStringArray(R.array.Gallery59051_photo_captions);
                // Every page reads the same index from all three arrays, so a shorter titles or
                // captions array throws ArrayIndexOutOfBoundsException for the last pages. Caption
                // visibility is taken from captionsShown at creation, so pages built after a
                // toggle already start in the current state.
                if (fileNames != null && titles != null && captions != null)
                    fragment = PhotoViewerFragment.newInstance("Gallery59051/gallery_465981_445830_59051/" + fileNames[position], titles[position], captions[position], Gallery59051_Content.this.captionsShown, Gallery59051_Content.this.galleryPrefs);
            }
            // Null only when no Resources object is available.
            return fragment;
        }

        @Override
        public final Object instantiateItem(final ViewGroup container, final int position)
        {
            // The superclass returns the fragment it already holds for this position and calls
            // getItem only when it has none. This lets applyCaptionState use this method to look
            // up the live page.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (fragment != null)
            {
                final PhotoViewerFragment photoViewFragment = (PhotoViewerFragment) fragment;
                // Any older reference for the position is cleared before being replaced, so only
                // the newest fragment is reachable from the map.
                WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
                if (fragmentRef != null)
                    fragmentRef.clear();
                fragmentRefs.put(position, new WeakReference<Fragment>(photoViewFragment));
            }
            return fragment;
        }

        @Override
        public final void destroyItem(final ViewGroup container, final int position, final Object object)
        {
            super.destroyItem(container, position, object);
            // Cleared after the superclass removes the fragment, so the caption loop in
            // onOptionsItemSelected skips this position until it is rebuilt.
            WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
            if (fragmentRef != null)
                fragmentRef.clear();
        }
    }

    /**
     * The range check makes out-of-range indexes harmless. For example, with 10 photos, a scroll
     * on page 9 also asks for page 10, which is skipped.
     */
    private void applyCaptionState(final int index, final boolean shown, final boolean animate)
    {
        if (index >= 0 && index < pagerAdapter.getCount())
        {
            // Returns the live fragment, or builds one through getItem when the adapter holds none
            // for this index.
            final PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(this.pager, index);
            if (fragment != null)
                fragment.setCaptionsVisible(shown, animate);
        }
    }

    /**
     * The wallpaper path writes a copy to external storage, so write permission is needed first.
     * When it is already granted, setPhotoAs runs at once for the visible page. Otherwise the
     * request is made, and onRequestPermissionsResult calls setPhotoAs later if the user grants
     * it.
     */
    private void ensureStoragePermission()
    {
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            // True after an earlier denial, so an explanation dialog is shown before asking again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int buttonId)
                    {
                        // Both dialog buttons share this listener, and only OK goes on to the
                        // request; Cancel just dismisses the dialog.
                        if (buttonId != DialogInterface.BUTTON_POSITIVE)
                            return;

                        ActivityCompat.requestPermissions(Gallery59051_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                    }
                };

                final String rationale = getString(R.string.file_save_permission_request);
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(rationale)
                        .setPositiveButton(android.R.string.ok, onClickListener)
                        .setNegativeButton(android.R.string.cancel, onClickListener)
                        .create()
                        .show();
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
            }
        }
        else
        {
            // Already granted: act on the page that is currently shown.
            setPhotoAs(pager.getCurrentItem());
        }
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery59051_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        // Also used as the event category for the analytics calls in setPhotoAs.
        return "Photo";
    }

    private Uri exportPhotoToStorage(final int index, final boolean isWallpaper)
    {
        String assetPath = getPhotoAssetPath(index);
        Uri uri = null;
        File file = null;
        if (assetPath != "")
        {
            uri = Uri.parse(assetPath);
            if (uri != null)
            {
                String fileName = uri.getLastPathSegment();
                // The extension keeps its dot; for example, "sunset.jpg" gives ".jpg".
                String fileExt = fileName.substring(fileName.lastIndexOf("."));
                if (isWallpaper)
                {
                    if (fileName != null && !"".equals(fileName))
                    {
                        fileExt = fileName.substring(fileName.lastIndexOf("."));
                        // Only the base name changes; the extension taken from the asset is kept.
                        fileName = "wallpaper";
                    }
                    else
                    {
                        fileName = "wallpaper";
                        fileExt = ".jpg";
                    }
                }
                else
                {
                    if (fileName == null || "".equals(fileName))
                    {
                        fileName = "image";
                        fileExt = ".jpg";
                    }
                }
                File basePath;
                // The public Pictures directory API exists only from API 8; older devices get the
                // same folder built by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    basePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Promises Daily 365");
                else
                    basePath = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Promises Daily 365");
                // Missing parent folders are created too, before any file is placed inside.
                if (!basePath.exists())
                    basePath.mkdirs();

                String basePathStr = basePath.getAbsolutePath();

                String filePathStr = null;
                if (basePathStr != null)
                    filePathStr = uniqueFilePath(basePathStr, fileName, fileExt);
                if (filePathStr != null)
                {
                    uri = Uri.parse(filePathStr);
                    if (uri != null)
                        file = new File(uri.getPath());
                }
                else
                    uri = null;
                if (file != null)
                    try
                    {
                        // openFd needs the asset to be stored uncompressed in the package.
                        // Otherwise it throws an IOException, which the catch below logs.
                        copyAssetToFile(getResources().getAssets().openFd(assetPath), file);
                        // Asks the media scanner to index the new file. The scan runs
                        // asynchronously, so setPhotoAs also handles the case where its media
                        // store query does not find the file yet.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
            }
        }
        return uri;
    }

    /**
     * Wraps the send intent in a titled chooser. It returns null when sharing is off or the index
     * has no asset, and both callers check for null before startActivity.
     */
    private Intent createShareIntent(final int index)
    {
        Intent intent = null;
        if (canShare)
        {
            intent = getSendImageTypeImageIntent(index);
        }

        if (intent != null)
        {
            return Intent.createChooser(intent, getString(R.string.share_using));
        }
        else
        {
            return null;
        }
    }

    /**
     * Builds an ACTION_SEND whose stream extra is a content URI made of the FileAssetProvider
     * authority followed by the asset path. Sharing therefore needs no storage copy and requests
     * no storage permission. The result is null when sharing is off or the index maps to no file.
     */
    private Intent getSendImageTypeImageIntent(final int index)
    {
        Intent intent = null;
        if (canShare)
            intent = new Intent(Intent.ACTION_SEND);
        if (intent != null && canShare)
        {
            // The MIME type is image/jpeg whatever the file's extension is.
            intent.setType("image/jpeg");
            final String assetPath = getPhotoAssetPath(index);
            if (assetPath != "")
            {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + "com.mivorio.dev445830.app465981" + ".provider.FileAssetProvider/" + assetPath));
            }
            else
                intent = null;
        }
        return intent;
    }

    /**
     * Copies in 8 KB chunks until read returns -1, writing only the bytes each read produced.
     * IOExceptions are logged and rethrown so the caller's catch sees them. Both streams are
     * closed in the finally block, input first.
     */
    private static void copyAssetToFile(final AssetFileDescriptor sourceAssetFileDescriptor, final File targetFile) throws IOException
    {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try
        {
            // create input and output streams
            final byte[] buffer = new byte[8192];
            //noinspection IOResourceOpenedButNotSafelyClosed
            inputStream = new BufferedInputStream(sourceAssetFileDescriptor.createInputStream());
            //noinspection IOResourceOpenedButNotSafelyClosed
            outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));

            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1)
                outputStream.write(buffer, 0, bytesRead);
        }
        catch (final IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            try
            {
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
            }
            catch (final IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    protected int getDetailOverridesResId()
    {
        // Swaps each unpinned detail style for its pinned counterpart and keeps whether it has a
        // background image; any other style passes through unchanged.
        int detailOverridesResId = super.getDetailOverridesResId();
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
            detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage)
            detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;
        return detailOverridesResId;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Returns the asset-relative path for a page, or "" when the index is out of range or the
     * entry is blank. For example, index 3 with three entries gives "". Callers test for "" before
     * touching the assets.
     */
    private String getPhotoAssetPath(final int viewerIndex)
    {
        String path = "";
        final String[] fileNames = getResources().getStringArray(R.array.Gallery59051_photo_files);
        if (viewerIndex >= 0 && viewerIndex < fileNames.length)
            if (!fileNames[viewerIndex].isEmpty())
                path = "Gallery59051/gallery_465981_445830_59051/" + fileNames[viewerIndex];
        return path;
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    /**
     * A single static ThemeChecker is shared by all instances; isParentReachable reports whatever
     * it finds for "material".
     */
    private static MivorioActivity.ThemeChecker navigationHelper = new ThemeChecker();
    @Override
    protected boolean isParentReachable()
    {
        return navigationHelper.matchesTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Dispatches on the group ids that onCreateContextMenu assigns: 1 sets the wallpaper and 3
     * shares. Group 2 is consumed with no action. Handled groups return true even when their
     * feature flag is off.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item)
    {
        final int currentPos = pager.getCurrentItem();
        // Only a valid current page lets the groups be handled; otherwise the event goes to the
        // superclass.
        if (currentPos != -1)
            switch (item.getGroupId())
            {
                case 1: // set wallpaper
                {
                    if (canSetWallpaper)
                        ensureStoragePermission();
                    break;
                }
                case 2:
                    break;

                case 3: // share
                {
                    if (canShare)
                    {
                        final Intent intent = createShareIntent(currentPos);
                        if (intent != null)
                            startActivity(intent);
                    }
                    break;
                }
                default:
                    return super.onContextItemSelected(item);
            }
        else
            return super.onContextItemSelected(item);
        return true;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery59051_activity_title);
        // A saved bundle restores the flag, defaulting to true if the key is missing; a fresh
        // start uses defaultCaptionState. The flag must be set before the adapter is attached,
        // because getItem reads it for each page.
        captionsShown = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : defaultCaptionState;
        galleryPrefs = ImageLoader.create(this);

        final IntentFilter it = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Stays registered for the whole activity lifetime and is removed in onDestroy.
        registerReceiver(wallpaperChangedReceiver, it);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16 dp to pixels for the gap between pages; at a density of 2.0 that is 32 px.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        // Lets the scroll and selection callbacks below keep captions in step across pages.
        pager.setOnPageChangeListener(this);
        if (useIntentIndex)
        {
            final Bundle extras = getIntent().getExtras();
            int selectedIndex = -1;
            // A missing extra or a value of -1 leaves the pager on page 0. Otherwise it jumps
            // without animation so the chosen photo shows first.
            if (extras != null)
                selectedIndex = extras.getInt("index_position", -1);
            if (selectedIndex != -1)
                pager.setCurrentItem(selectedIndex, false);
        }

        // onDelayedAdLoad repeats this same call into the same layout.
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // Group ids 1 and 3 are what onContextItemSelected switches on; each item appears only
        // while its feature is enabled.
        if (canSetWallpaper)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if (canShare)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null)
        {
            // With defaultCaptionState false, the captions toggle is removed, so captions can then
            // change only through saved state.
            if (!defaultCaptionState)
                menu.removeItem(R.id.captions);
            if (!canSetWallpaper)
                menu.removeItem(R.id.set_as_wallpaper);
        }
        if (canShare)
        {
            // Added in group 0 under the R.id.share item id, which onOptionsItemSelected matches.
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null)
            {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null)
                {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.captions:
                // The current page is animated. Other live pages switch instantly, and pages with
                // no live fragment pick up the new value when getItem rebuilds them.
                captionsShown = !captionsShown;
                final int currentIndex = pager.getCurrentItem();
                applyCaptionState(currentIndex, captionsShown, true);
                int numPages = pagerAdapter.getCount();
                for (int i = 0;i < numPages;i++)
                {
                    // only touch fragments the adapter still holds
                    Fragment cachedFragment = null;
                    WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
                    if (fragmentRef != null)
                        cachedFragment = fragmentRef.get();
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cachedFragment;
                    // The current page was already updated with animation above, so it is skipped
                    // here.
                    if (i != currentIndex && fragment != null)
                        fragment.setCaptionsVisible(captionsShown, false);
                }
                return true;
            case R.id.set_as_wallpaper:
                // The wallpaper path goes through the permission check, which calls setPhotoAs
                // when the permission is granted.
                ensureStoragePermission();
                return true;
            case R.id.share:
                Intent shareIntent = createShareIntent(pager.getCurrentItem());
                if (shareIntent != null)
                {
                    startActivity(shareIntent);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // page scrolled: refresh captions on the current and the next page
    @Override
    public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels)
    {
        // During a drag, position is the left page and position + 1 the one coming in. Both get
        // the state without animation so a half-visible page matches, and applyCaptionState drops
        // an index past the end.
        applyCaptionState(position, captionsShown, false);
        applyCaptionState(position + 1, captionsShown, false);
    }

    @Override
    public final void onPageScrollStateChanged(final int state)
    {
    }

    // page selected
    @Override
    public final void onPageSelected(final int position)
    {
        pager.touchTarget = null;
        // A newly selected page gets the current caption state without animation.
        applyCaptionState(position, captionsShown, false);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults)
    {
        switch (requestCode)
        {
            case 2:
                // An empty result array counts as a denial and does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setPhotoAs(pager.getCurrentItem());
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState)
    {
        // Runs after onCreate and re-reads the key, defaulting to true; it is read before the
        // superclass restores the views.
        if (savedInstanceState != null)
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        if (bundle != null)
            bundle.putBoolean("CaptionState", captionsShown);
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

    @Override
    protected void setContentView()
    {
        // The layout must contain a PhotoViewPager with id pager and a LinearLayout with id
        // contentAdLayout, because onCreate casts both.
        setContentView(R.layout.photo_main);
    }

    /**
     * On API 9 and above, or when FallbackHelper.useSetAsChooser is true, the asset is copied to
     * storage, matched to a media store entry and offered through an ACTION_ATTACH_DATA chooser.
     * If no activity takes that chooser, FallbackHelper's fallback runs or the asset is written
     * straight to WallpaperManager. Older devices skip the copy and write directly.
     */
    @SuppressWarnings("deprecation")
    private void setPhotoAs(final int currentPos)
    {
        if (!canSetWallpaper)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || FallbackHelper.useSetAsChooser())
        {
            if (canSetWallpaper)
            {
                final String assetPath = getPhotoAssetPath(currentPos);
                if (assetPath != "")
                {
                    // canSetWallpaper is true at this point, so the copy is always named from the
                    // "wallpaper" base.
                    final Uri uri = exportPhotoToStorage(currentPos, canSetWallpaper);
                    final File file = new File(uri.getPath());
                    final String absPath = file.getAbsolutePath();
                /* Find the id of the image in the media store */
                    final Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{absPath}, null);
                    Uri imgContentUri = null;
                    // The first matching row's _ID is appended to the images URI; for example, id
                    // 42 gives EXTERNAL_CONTENT_URI followed by "/42".
                    if (c != null && c.moveToFirst())
                    {
                        final int idIdx = c.getColumnIndex(MediaStore.Images.Media._ID);
                        final int id = c.getInt(idIdx);
                        imgContentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    }
                    else if (file.exists())
                    {
                        // The scanner has not indexed the copy yet but the file exists, so a row
                        // holding only its path is inserted to get a content URI right away.
                        final ContentValues cv = new ContentValues();
                        cv.put(MediaStore.Images.Media.DATA, absPath);
                        imgContentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
                    }
                    // Closed after the id was read, on both branches.
                    if (c != null)
                        c.close();
                    if (imgContentUri != null)
                    {
                        final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(imgContentUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // The read and write grants let the receiving app open the media store
                        // entry for cropping or applying.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        final Intent destIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        destIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // One event is labelled with the asset path and one is unlabelled, giving
                        // per-photo and overall counts.
                        Analytics.trackEvent(getActivityTypeForAnalytics(), "Set picture as", assetPath);
                        Analytics.trackEvent(getActivityTypeForAnalytics(), "Set picture as");

                        try
                        {
                            startActivity(destIntent);
                        }
                        catch (final ActivityNotFoundException e)
                        {
                            // Reached only when no installed activity handles the attach-data
                            // chooser.
                            if (FallbackHelper.isFallbackAvailable())
                                FallbackHelper.launchFallback(this);
                            else
                                try
                                {
                                    if (assetPath != "")
                                    {
                                        try
                                        {
                                            // Set before the write so the wallpaper-changed
                                            // broadcast that follows shows the success toast; the
                                            // IOException path resets it.
                                            wallpaperPending = true;
                                            final InputStream wallpaperStream = getResources().getAssets().open(assetPath);
                                            try
                                            {
                                                WallpaperManager.getInstance(this).setStream(wallpaperStream);
                                            }
                                            finally
                                            {
                                                // Closed in finally so the asset stream is released
                                                // even when setStream throws.
                                                wallpaperStream.close();
                                            }

                                            Analytics.trackEvent(getActivityTypeForAnalytics(), "Set as wallpaper", assetPath);
                                            Analytics.trackEvent(getActivityTypeForAnalytics(), "Set as wallpaper");
                                        }
                                        catch (final IOException e1)
                                        {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                catch (final NullPointerException e1)
                                {
                                }
                        }
                    }
                }
            }
        }
        else
        {
            // The pre-API-9 path writes no storage copy and does no media store lookup; it streams
            // the asset straight to the wallpaper.
            if (canSetWallpaper)
            {
                final String assetPath = getPhotoAssetPath(currentPos);
                if (assetPath != "")
                {
                    try
                    {
                        wallpaperPending = true;
                        final InputStream wallpaperStream = getResources().getAssets().open(assetPath);
                        try
                        {
                            WallpaperManager.getInstance(this).setStream(wallpaperStream);
                        }
                        finally
                        {
                            wallpaperStream.close();
                        }

                        Analytics.trackEvent(getActivityTypeForAnalytics(), "Set as wallpaper", assetPath);
                        Analytics.trackEvent(getActivityTypeForAnalytics(), "Set as wallpaper");
                    }
                    catch (final IOException e)
                    {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    private static String uniqueFilePath(final String basePath, final String baseName, final String ext)
    {
        int suffix = 0;
        String fileName = baseName + ext;
        File file;
        for (file = new File(basePath, fileName); file.exists(); file = new File(basePath, fileName))
        {
            ++suffix;
            fileName = baseName + suffix + ext;
        }
        return "file://" + basePath + File.separator + fileName;
    }
}
