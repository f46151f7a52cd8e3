/*
 * Shows the photos bundled in the app's assets in a swipeable pager, one page per entry of a
 * string-array resource. From the menus the user can share the current photo, toggle its caption
 * or set it as wallpaper. The pager adapter builds a fragment for each page and keeps weak
 * references to the fragments it hands out, so caption visibility can be pushed to live pages when
 * the user toggles it or swipes. A wallpaper request first passes a storage-permission check. It
 * then either streams the asset straight into WallpaperManager, or copies it to the public
 * Pictures folder, finds or inserts its MediaStore row and offers an ACTION_ATTACH_DATA chooser.
 * The flag captionVisible is shared by the menu, the page callbacks, the adapter and the saved
 * state, while wallpaperPending links a direct wallpaper write to the broadcast receiver
 * registered in onCreate.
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
import android.content.res.AssetManager;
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
 * Also acts as the page-change listener of its own pager, so the caption state follows the visible
 * page and the page sliding in beside it.
 */
public class Gallery83907_Content
        extends MivorioActivity
        implements ViewPager.OnPageChangeListener
{
    /**
     * Static, so one checker is shared by every instance of this activity; it is only consulted by
     * isParentReachable.
     */
    private static MivorioActivity.ThemeChecker parentChecker = new MivorioActivity.ThemeChecker();
    /**
     * Request code for the storage permission, set to 2 in checkStoragePermission; the direct
     * request there also uses a literal 2, and onRequestPermissionsResult matches case 2, so all
     * three must stay equal.
     */
    private int storagePermissionRequest;
    int initialIndex = -1;

    /**
     * When true, onCreate jumps to the page given by the index_position extra of the launching
     * intent.
     */
    private boolean restoreIndex = true;
    /**
     * Evaluated once per instance at construction; it decides whether the wallpaper menu entries
     * exist and whether setAsWallpaper does anything.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
    private boolean shareEnabled = true;
    /**
     * While false, the captions option item is removed from the menu and a fresh launch starts
     * with captions hidden.
     */
    private boolean captionsEnabled = false;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, or
     * unregisterReceiver throws or the receiver leaks.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * Set to true just before a direct WallpaperManager write, so that the next wallpaper-changed
     * broadcast shows a success toast; the receiver clears it, and so does a failed write.
     */
    private boolean wallpaperPending = false;

    /**
     * One visibility value shared by all pages; onCreate overwrites this initial value with the
     * saved state or with captionsEnabled.
     */
    private boolean captionVisible = captionsEnabled;
    /**
     * Created in onCreate and passed to every fragment that getItem builds, so pages must not be
     * built before onCreate has run.
     */
    private ImageLoader captionStore = null;

    /**
     * Assigned in onCreate; the menu handlers and page callbacks dereference it, so they rely on
     * onCreate having completed.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;

    private Uri saveImageToGallery(int position, boolean asWallpaper)
    {
        Uri savedUri = null;
        File saveFile = null;

        // First we call getPhotoPath (below) to get the asset path of the image
        String photoPath = getPhotoPath(position);

        if (photoPath != "")
        {
            // Photo uri is a URI that references the image in the app's assets
            Uri photoUri = Uri.parse(photoPath);
            if (photoUri != null)
            {
                // Extract the filename and extension for the image
                String fileName = photoUri.getLastPathSegment();
                // The extension keeps its dot and runs from the last dot to the end, e.g.
                // "sunset.jpg" gives ".jpg".
                String fileExt = fileName.substring(fileName.lastIndexOf("."));

                if (asWallpaper)
                {
                    // For a wallpaper save only the base name is replaced, so the file keeps the
                    // asset's format, e.g. "sunset.png" becomes "wallpaper.png".
                    if (fileName != null && !"".equals(fileName))
                    {
                        fileExt = fileName.substring(fileName.lastIndexOf("."));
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

                // Get the folder where we will look for unique file name.
                // On Froyo and above we can use the Android API to locate the Pictures folder
                File picturesFolder;
                // getExternalStoragePublicDirectory is available from API 8; older releases build
                // the same Pictures path by hand under the external storage root.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    picturesFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Promises Daily 365");
                }
                else
                {
                    picturesFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Promises Daily 365");
                }

                // If the Pictures folder doesn't exist, we create it
                if (!picturesFolder.exists())
                {
                    // mkdirs also creates any missing parent folders; its result is not checked,
                    // so a failure only shows up when the output stream is opened below.
                    picturesFolder.mkdirs();
                }

                // Get the full path to the pictures folder and then we use a method
                // below to generate a unique file name
                String picturesPath = picturesFolder.getAbsolutePath();
                if (picturesPath != null)
                {
                    picturesPath = uniqueFileName(picturesPath, fileName, fileExt);
                }

                // Now that we have our unique full file name, convert to an Uri
                if (picturesPath != null)
                {
                    savedUri = Uri.parse(picturesPath);
                }

                // The file the image will be saved to
                if (savedUri != null)
                {
                    saveFile = new File(savedUri.getPath());
                }

                try
                {
                    // Extract the photo from the app assets and write it to the
                    // file system
                    if (saveFile != null)
                    {
                        AssetManager assetManager = getResources().getAssets();
                        // AssetManager.openFd throws an IOException for assets stored compressed
                        // in the package, which ends up in the catch below with no file written.
                        AssetFileDescriptor fileDescriptor = assetManager.openFd(photoPath);
                        copyAssetToFile(fileDescriptor, saveFile);

                        // Notify Android that a new file has been added
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, savedUri);
                        sendBroadcast(mediaScanIntent);
                    }
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        return savedUri;
    }

    private static String uniqueFileName(String dirPath, String fileName, String extension)
    {
        String fullName = fileName + extension;
        File test = new File(dirPath, fullName);
        int x = 0;

        // This loop rolls until it finds a filename that doesn't exist
        while (test.exists())
        {
            x++;
            fullName = fileName + x + extension;
            test = new File(dirPath, fullName);
        }

        return "file://" + dirPath + File.separator + fullName;
    }


    /**
     * Fixes the request code, then sets the current page as wallpaper at once if
     * WRITE_EXTERNAL_STORAGE is granted. Otherwise it requests the permission, first showing an
     * explanation dialog when the platform says a rationale is due. The answer arrives in
     * onRequestPermissionsResult, which carries on with setAsWallpaper if the permission is
     * granted.
     */
    private void checkStoragePermission()
    {
        storagePermissionRequest = 2;
        int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED)
        {
            // Need to request permission
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                // Need to show education
                String educationMessage =
                        getString(R.string.file_save_permission_request);
                // Only the OK button starts the system permission request; Cancel or dismissing
                // the dialog abandons the wallpaper action without further notice.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                // storagePermissionRequest is read when the button is tapped and
                                // holds 2 from the assignment above, which matches case 2 in
                                // onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(Gallery83907_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        storagePermissionRequest);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;

                            default:
                                break;
                        }
                    }
                };

                android.support.v7.app.AlertDialog.Builder builder =
                        new android.support.v7.app.AlertDialog.Builder(this);
                builder.setMessage(educationMessage).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
            }
            else
            {
                // Don't need to show education
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        }
        else
        {
            // Permissions already granted
            setAsWallpaper(viewPager.getCurrentItem());
        }
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery83907_activity_title);
    }

    /**
     * The category "Photo" matches the category of the Analytics events sent from setAsWallpaper.
     */
    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    /**
     * Maps the base activity's unpinned detail styles to their pinned counterparts and returns any
     * other style unchanged; e.g. DetailOverrides_UnpinnedNoImage becomes
     * DetailOverrides_PinnedNoImage.
     */
    @Override
    protected int getDetailOverridesResId()
    {
        int id = super.getDetailOverridesResId();
        if (id == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
        {
            id = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (id == R.style.DetailOverrides_UnpinnedNoImage)
        {
            id = R.style.DetailOverrides_PinnedNoImage;
        }
        return id;
    }

    /**
     * Supplies the base activity with the class names listed in the activity_000_classes array
     * resource.
     */
    @Override
    public String[] getParentClassNamesArray()
    {
        Resources res = getResources();
        return res.getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    /**
     * True only when the shared checker reports that this activity matches the "material" theme.
     */
    @Override
    protected boolean isParentReachable()
    {
        return parentChecker.matchesTheme(this, "material");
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
     * Dispatches on the group id, not the item id, because onCreateContextMenu gives every item id
     * 0 and marks wallpaper with group 1 and share with group 3. Group 2 is consumed with no
     * action, and unknown groups fall through to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        final int index = viewPager.getCurrentItem();
        // Leaves the item to the default handling when the pager reports no current page.
        if (index == -1)
            return super.onContextItemSelected(item);

        switch (item.getGroupId())
        {
            case 1: // Set as wallpaper
                // Goes through the permission check, not straight to setAsWallpaper, because the
                // chooser route writes the image to shared storage.
                if (wallpaperEnabled)
                    checkStoragePermission();
                return true;
            case 2:
                return true;
            case 3: // Share
                if (shareEnabled)
                {
                    Intent shareIntent = createShareIntent(index);
                    if (shareIntent != null)
                        startActivity(shareIntent);
                }
                return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle b)
    {
        super.onCreate(b);
        setToolbarTitle(R.string.Gallery83907_activity_title);

        // A restored state without the key defaults to visible captions, while a fresh launch uses
        // captionsEnabled, which is false.
        if (b != null)
        {
            captionVisible = b.getBoolean("CaptionState", true);
        }
        else
        {
            captionVisible = captionsEnabled;
        }

        captionStore = ImageLoader.create(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered for the whole life of the activity; the receiver itself decides whether a
        // broadcast belongs to this activity's own request.
        registerReceiver(wallpaperReceiver, filter);

        // Create an adapter that when requested, will return fragments to
        // display the appropriate image.
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the adapter.
        viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16 dp to pixels for the screen density, e.g. 32 px at a density of 2.0.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        viewPager.setPageMargin(margin);
        viewPager.setAdapter(pagerAdapter);

        // With this activity as listener, swipes and page selections push captionVisible into the
        // fragments involved.
        viewPager.setOnPageChangeListener(this);

        // Jump to the position passed in the intent extras
        if (restoreIndex)
        {
            // -1 marks a missing extra; in that case the pager stays on its default page, and a
            // present value jumps there without scroll animation.
            int targetIndex = -1;
            Bundle bIntent = getIntent().getExtras();
            if (bIntent != null)
            {
                targetIndex = bIntent.getInt("index_position", -1);
            }

            if (targetIndex != -1)
            {
                viewPager.setCurrentItem(targetIndex, false);
            }
        }

        // The same ad request is repeated in onDelayedAdLoad for the same container.
        LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, com.mivorio.dev445830.app465981.ads.AdPlacement.CONTENT);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The group ids added here (1 for wallpaper, 3 for share) are the values
        // onContextItemSelected switches on, so both places must change together.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if (shareEnabled)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        // The inflated menu is pruned by the feature flags, so the options handler never sees the
        // captions or wallpaper items while their flags are off.
        if (menu != null)
        {
            if (!captionsEnabled)
                menu.removeItem(R.id.captions);
            if (!wallpaperEnabled)
                menu.removeItem(R.id.set_as_wallpaper);
        }
        if (shareEnabled)
        {
            // Share is added in code with id R.id.share, so onOptionsItemSelected handles it, and
            // it is pinned to the action bar with a share icon.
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
        LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, com.mivorio.dev445830.app465981.ads.AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Undoes the registration from onCreate; each create and destroy pair of an instance
        // registers and unregisters exactly once.
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * Share builds a chooser for the current page, and wallpaper goes through the permission
     * check. The captions toggle flips the shared flag, animates only the visible page and updates
     * the other live fragments without animation. Pages whose fragments are gone get null from
     * getFragment and are skipped; they pick up the new value through getItem when they are
     * rebuilt.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.share:
                Intent shareIntent = createShareIntent(viewPager.getCurrentItem());
                if (shareIntent != null)
                {
                    startActivity(shareIntent);
                }
                return true;
            case R.id.captions:
                captionVisible = !captionVisible;
                final int active = viewPager.getCurrentItem();
                // setFragmentCaptionState goes through instantiateItem, so the visible page is
                // updated even if the weak-reference map has lost its entry.
                setFragmentCaptionState(active, captionVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); ++i)
                {
                    PhotoViewerFragment fragment = pagerAdapter.getFragment(i);
                    if (i != active && fragment != null)
                        fragment.setCaptionsVisible(captionVisible, false);
                }
                return true;
            case R.id.set_as_wallpaper:
                checkStoragePermission();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Only request code 2 is handled here: an empty result array (a cancelled request) or a denial
     * does nothing, and a grant sets the page currently shown as wallpaper. Any other code is
     * passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults)
    {
        switch (requestCode)
        {
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    int index = viewPager.getCurrentItem();
                    setAsWallpaper(index);
                }
                break;
            default:
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {

        if (savedInstanceState != null)
        {
            // Uses the same key and default as onCreate, so a restored instance ends up with the
            // same caption state in either place.
            captionVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Stores captionVisible under "CaptionState", the key read back in onCreate and
     * onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (outState != null)
        {
            outState.putBoolean("CaptionState", captionVisible);
        }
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
        // contentAdLayout, because onCreate casts both views.
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    /**
     * During a swipe the page at position and the one to its right (position + 1) are both partly
     * on screen, so both get the current caption state without animation; on the last page the
     * second call is ignored by the range check.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        setFragmentCaptionState(position, captionVisible, false);
        setFragmentCaptionState(position + 1, captionVisible, false);
    }

    @Override
    public void onPageSelected(int position)
    {
        viewPager.touchTarget = null;
        setFragmentCaptionState(position, captionVisible, false);
    }

    /**
     * Indexes outside 0 to count - 1 are ignored, e.g. position + 1 while on the last page.
     * Fetching the fragment through instantiateItem also refreshes the adapter's weak-reference
     * map.
     */
    private void setFragmentCaptionState(int index, boolean visible, boolean animate)
    {
        if (index >= 0 && index < pagerAdapter.getCount())
        {
            PhotoViewerFragment viewer = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, index);
            if (viewer != null)
            {
                viewer.setCaptionsVisible(visible, animate);
            }
        }
    }

    /**
     * Inner (non-static) so that it can read the activity's resources, captionVisible and
     * captionStore when building pages. As a FragmentStatePagerAdapter, it destroys fragments of
     * off-screen pages and recreates them from saved state or from getItem.
     */
    public final class PhotoPagerAdapter
            extends FragmentStatePagerAdapter
    {
        /**
         * Keyed by page position; the references are weak, so an entry never keeps a destroyed
         * fragment in memory.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);
            // The key stays in the map with a cleared reference, so getFragment returns null for
            // this position until the page is instantiated again.
            WeakReference<Fragment> fragment = fragmentRefs.get(position);
            if (fragment != null)
            {
                fragment.clear();
            }
        }

        /**
         * Returns null for a page that was never instantiated, has been destroyed or has been
         * garbage-collected, so callers must check the result.
         */
        public PhotoViewerFragment getFragment(int pos)
        {
            WeakReference<Fragment> ref = fragmentRefs.get(pos);
            if (ref != null)
            {
                Fragment fragment = ref.get();
                if (fragment instanceof PhotoViewerFragment)
                {
                    return (PhotoViewerFragment) fragment;
                }
            }
            return null;
        }

        @Override
        public int getCount()
        {
            // Re-reads the array on every call; the page count is the number of entries in
            // photo_files, and the titles and captions arrays are indexed by the same positions,
            // so they must be at least as long.
            return getResources().getStringArray(R.array.Gallery83907_photo_files).length;
        }

        @Override
        public Fragment getItem(int position)
        {
            Resources res = getResources();
            if (res != null)
            {
                String[] files = res.getStringArray(R.array.Gallery83907_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery83907_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery83907_photo_captions);

                if (files != null && titles != null && captions != null)
                {
                    // Uses the same asset folder prefix as getPhotoPath, so pages, sharing and
                    // wallpaper refer to the same file; the prefix must change in both places
                    // together.
                    PhotoViewerFragment viewPager = PhotoViewerFragment.newInstance("Gallery83907/gallery_465981_445830_83907/" + files[position], titles[position], captions[position], captionVisible, captionStore);

                    return viewPager;
                }
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Keep a weak reference to each fragment so its caption state can be updated later
            Object obj = super.instantiateItem(container, position);
            if (obj != null)
            {
                PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null)
                {
                    // Drops the old reference before replacing it, so a stale fragment for the
                    // same position cannot be reached through the map.
                    ref.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return obj;
        }
    }

    /**
     * Receives every wallpaper change, including changes made by other apps, but shows the success
     * toast only while this activity's wallpaperPending flag is set, and then resets it.
     */
    private final class WallpaperReceiver
            extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Copies the asset in 8 KB chunks until read returns -1, and closes both streams in the
     * finally block. IOExceptions from copying or closing are printed and rethrown, so the
     * caller's catch still sees them.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File destFile) throws IOException
    {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try
        {
            final int BUFFER_SIZE = 8192;
            byte[] buffer = new byte[BUFFER_SIZE];
            inputStream = new BufferedInputStream(assetFd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(destFile));

            while (true)
            {
                int bytesRead = inputStream.read(buffer);
                if (bytesRead == -1)
                {
                    break;
                }
                outputStream.write(buffer, 0, bytesRead);
            }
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
                if (inputStream != null)
                {
                    inputStream.close();
                }
                if (outputStream != null)
                {
                    outputStream.close();
                }
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Returns a chooser wrapping an image/jpeg ACTION_SEND whose stream is a content URI made of
     * the app's provider authority followed by the asset path. It returns null when sharing is
     * disabled or the position has no photo path, and both callers check for null before starting
     * it.
     */
    private Intent createShareIntent(int index)
    {
        if (shareEnabled)
        {
            // Use our own URI to point to the image, for use with FileAssetProvider
            Intent sendIntent = null;
            if (shareEnabled)
            {
                sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("image/jpeg");

                String photoPath = getPhotoPath(index);
                if (photoPath != "")
                {
                    Uri photoUri = Uri.parse("content://com.mivorio.dev445830.app465981.provider.FileAssetProvider/" + photoPath);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
                }
                else
                    sendIntent = null;
            }

            if (sendIntent != null)
            {
                return Intent.createChooser(sendIntent, getString(R.string.share_using));
            }

        }
        return null;
    }

    /**
     * Returns an empty string for a position outside the array or an empty array entry; otherwise
     * it prefixes the entry with the asset folder. For example, an entry "a.jpg" gives
     * "Gallery83907/gallery_465981_445830_83907/a.jpg".
     */
    private String getPhotoPath(int position)
    {
        String photoPath = "";
        Resources res = getResources();
        String[] files = res.getStringArray(R.array.Gallery83907_photo_files);

        if (position >= 0 && position < files.length
                && !files[position].isEmpty())
        {
            photoPath = "Gallery83907/gallery_465981_445830_83907/" + files[position];
        }

        return photoPath;
    }

    /**
     * There are two routes. Below API 9, unless FallbackHelper.useSetAsChooser says otherwise, the
     * asset is streamed straight into WallpaperManager. Otherwise the image is saved to the
     * gallery, its MediaStore URI is found or created and an ACTION_ATTACH_DATA chooser is shown.
     * The direct write is repeated as a last resort when no app can handle the chooser.
     */
    private void setAsWallpaper(int index)
    {
        if (!wallpaperEnabled)
            return;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !FallbackHelper.useSetAsChooser())
        {
            String photoPath = getPhotoPath(index);
            if (photoPath != "")
            {
                try
                {
                    // Set before setStream, so that the wallpaper-changed broadcast the write
                    // causes is recognised by the receiver as this activity's own request.
                    wallpaperPending = true;
                    AssetManager assetManager = getResources().getAssets();
                    InputStream is = assetManager.open(photoPath);
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                    try
                    {
                        wallpaperManager.setStream(is);
                    }
                    finally
                    {
                        is.close();
                    }
                    getActivityTitleForAnalytics();
                    Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
                    Analytics.trackEvent("Photo", "Set as wallpaper");
                }
                catch (IOException ex)
                {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
        else
        {
            if (!wallpaperEnabled)
                return;

            String photoPath = getPhotoPath(index);
            if (photoPath != "")
            {
                // Let the user pick an app to set the image as wallpaper

                // Save the image to the gallery first
                Uri uri = saveImageToGallery(index, wallpaperEnabled);

                File imgFile = new File(uri.getPath());
                String filepath = imgFile.getAbsolutePath();
                Uri newUri = null;

                // We need to find the ID for the new image. First we try a database query on the new
                // file path
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media._ID},
                        MediaStore.Images.Media.DATA + "=? ",
                        new String[]{filepath}, null);

                // Looks up the row whose DATA column equals the absolute path; if the scanner has
                // already indexed the file, the row id gives a URI such as .../images/media/42.
                if (cursor != null && cursor.moveToFirst())
                {
                    // The media store query worked and we have the file ID
                    int doocId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));

                    newUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(doocId));
                }
                else
                {
                    // Otherwise we insert the file into the media store and keep the resulting URI,
                    // provided the file actually exists
                    if (imgFile.exists())
                    {
                        // A row holding only the DATA path registers the file, so a content URI
                        // can be handed out without waiting for the media scanner.
                        ContentValues values = new ContentValues();

                        values.put(MediaStore.Images.Media.DATA, filepath);
                        newUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                }
                // Closed after both branches, since the cursor can be non-null yet empty when the
                // insert branch runs.
                if (cursor != null) cursor.close();

                if (newUri != null)
                {
                    // ACTION_ATTACH_DATA with a MediaStore content URI lets the user pick an app
                    // that uses the image elsewhere, for example as wallpaper.
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(newUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The grant flags give the chosen app access to the MediaStore URI without any
                    // storage permission of its own.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();
                    Analytics.trackEvent("Photo", "Set picture as", photoPath);
                    Analytics.trackEvent("Photo", "Set picture as");
                    try
                    {
                        startActivity(chooser);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        // When no activity can take the chooser, FallbackHelper gets the first
                        // chance; otherwise the asset is written to WallpaperManager directly, as
                        // in the pre-API 9 route, with the same pending flag and failure toast.
                        if (FallbackHelper.isFallbackAvailable())
                        {
                            FallbackHelper.launchFallback(this);
                        }
                        else
                        {
                            // There are no apps capable of setting the wallpaper on this device, so
                            // we set it directly
                            try
                            {
                                if (photoPath != "")
                                {
                                    try
                                    {
                                        wallpaperPending = true;
                                        AssetManager assetManager = getResources().getAssets();
                                        InputStream is = assetManager.open(photoPath);
                                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                        try
                                        {
                                            wallpaperManager.setStream(is);
                                        }
                                        finally
                                        {
                                            is.close();
                                        }
                                        getActivityTitleForAnalytics();
                                        Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
                                        Analytics.trackEvent("Photo", "Set as wallpaper");
                                    }
                                    catch (IOException ex)
                                    {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            catch (NullPointerException ex)
                            {
                                // Ignored
                            }
                        }
                    }
                }
            }
        }
    }
}
