/*
 * Shows a swipeable gallery of photos bundled as app assets, built from three parallel string
 * arrays of file names, titles and captions, and lets the user toggle captions, share the current
 * photo or set it as wallpaper. The pager adapter creates one viewer fragment per array entry and
 * keeps weak references to live fragments, so the single activity-wide caption flag can be pushed
 * to every page and is saved across recreation. Wallpaper requests first pass a storage permission
 * check. The photo is then copied to public Pictures storage, registered with MediaStore and
 * offered to a "set as" chooser, with WallpaperManager used directly when no activity handles it.
 * A receiver registered in onCreate and unregistered in onDestroy reports a direct wallpaper set.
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

public class Gallery59052_Content extends MivorioActivity
        implements ViewPager.OnPageChangeListener {

    int pendingIndex = -1;
    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    /**
     * When true, onCreate opens the pager at the page given by the "index_position" intent extra
     * instead of the first page.
     */
    private boolean useIntentIndex = true;
    /**
     * Evaluated once when the activity is constructed. It gates the wallpaper menu entries and
     * makes setPhotoAsWallpaper return early.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
    private boolean shareEnabled = true;
    /**
     * When false, captions start hidden on a fresh launch and the captions options item is removed
     * from the menu.
     */
    private boolean captionsDefault = false;


    /**
     * Listens for ACTION_WALLPAPER_CHANGED between onCreate and onDestroy, but only acts while
     * wallpaperPending is set.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set just before a direct WallpaperManager call and cleared on failure or once the receiver
     * shows its toast. A wallpaper change made elsewhere therefore shows no message.
     */
    private boolean wallpaperPending = false;
    /**
     * Caption state shared by all pages. New fragments receive it in getItem, live ones through
     * applyCaptionState, and it is saved under "CaptionState".
     */
    private boolean captionsVisible = captionsDefault;
    /**
     * Always set to 2 by ensureStoragePermission and reused by the rationale dialog;
     * onRequestPermissionsResult recognises only that code.
     */
    private int permissionRequestCode;
    /**
     * Created in onCreate before the adapter exists and handed to every fragment the adapter
     * builds.
     */
    private ImageLoader appState = null;

    private static ThemeChecker themeHelper = new ThemeChecker();


    public Gallery59052_Content() {
    }


    /**
     * This adapter is used to create the actual content fragments shown in our pager.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps a page position to the fragment last instantiated there. The references are weak so
         * the map does not keep dropped fragments alive; the caption toggle reads them to update
         * off-screen pages.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public int getCount()
        {
            // The page count is the length of the file-name array. The title and caption arrays
            // are read at the same index, so each must have at least as many entries.
            return getResources().getStringArray(R.array.Gallery59052_photo_files).length;
        }

        @Override
        public Fragment getItem(int i)
        {
            // Builds a page from the three parallel arrays at index i. The asset path is the
            // gallery folder prefix plus the file name, and the current caption flag is passed in
            // so a newly created page matches the others.
            Resources res = getResources();
            if (res == null)
                return null;

            String[] filenames = res.getStringArray(R.array.Gallery59052_photo_files);
            String[] titles = res.getStringArray(R.array.Gallery59052_photo_titles);
            String[] captions = res.getStringArray(R.array.Gallery59052_photo_captions);
            if (filenames == null || titles == null || captions == null)
                return null;

            return PhotoViewerFragment.newInstance("Gallery59052/gallery_465981_445830_59052/" + filenames[i], titles[i], captions[i], captionsVisible, appState);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Clears the weak reference but leaves the map entry, so a later lookup for this
            // position yields null until the page is instantiated again.
            super.destroyItem(container, position, object);

            WeakReference<Fragment> reference = fragmentRefs.get(position);
            if (reference != null)
                reference.clear();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // FragmentStatePagerAdapter returns the existing fragment for a position if there is
            // one and otherwise calls getItem. Either way, the result replaces any earlier
            // reference stored for that position.
            Object result = super.instantiateItem(container, position);
            if (result != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)result;

                WeakReference<Fragment> reference = fragmentRefs.get(position);
                if (reference != null)
                    reference.clear();

                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return result;
        }
    }

    @Override
    public void onPageScrollStateChanged(int position)
    {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // During a swipe both the page being left and the page coming in get the current state, so
        // a page created mid-scroll is not shown with the wrong caption state. position + 1 past
        // the last page is skipped by the range check.
        applyCaptionState(position, captionsVisible, false);
        applyCaptionState(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position)
    {
        // Resets the pager's touchTarget whenever a new page settles, before the caption state is
        // reapplied.
        pager.touchTarget = null;
        applyCaptionState(position, captionsVisible, false);
    }

    /**
     * Ignores positions outside 0..count-1. Because it goes through instantiateItem, it may create
     * the fragment for that position if none exists yet.
     */
    private void applyCaptionState(int position, boolean shown, boolean animated) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(shown, animated);
            }
        }
    }


    /**
     * Copies the asset into the file in 8192-byte chunks until read returns -1. A read, write or
     * close failure is printed and rethrown to the caller, and the input stream is closed before
     * the output stream.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFD, File file) throws IOException {
        InputStream assetStream = null;
        OutputStream fileStream = null;
        try {
            assetStream = new BufferedInputStream(assetFD.createInputStream());
            fileStream = new BufferedOutputStream(new FileOutputStream(file));

            byte[] buffer = new byte[8192];
            int amount;
            while ((amount = assetStream.read(buffer)) != -1) {
                fileStream.write(buffer, 0, amount);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (assetStream != null)
                    assetStream.close();
                if (fileStream != null)
                    fileStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }


    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery59052_activity_title);
    }


    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }


    @Override
    protected int getDetailOverridesResId() {
        // Default to using a pinned toolbar with background images
        int result = super.getDetailOverridesResId();
        // Example: an inherited UnpinnedNoImage style becomes PinnedNoImage; any style not listed
        // is returned unchanged.
        if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        if (result == R.style.DetailOverrides_UnpinnedNoImage)
            return R.style.DetailOverrides_PinnedNoImage;
        return result;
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


    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }


    @Override
    protected boolean isParentReachable()
    {
        // The parent screen counts as reachable only when the theme checker reports a "material"
        // theme.
        return themeHelper.matchesTheme(this, "material");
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


    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share. Group
        // 2 is consumed without doing anything.
        int position = pager.getCurrentItem();
        if (position == -1)
            return super.onContextItemSelected(item);

        switch (item.getGroupId()) {
            case 1: { // wallpaper
                // Only starts the permission flow. The wallpaper itself is set later, from
                // ensureStoragePermission or onRequestPermissionsResult.
                if (wallpaperEnabled)
                    ensureStoragePermission();
                return true;
            }

            case 2: {
                return true;
            }

            case 3: { // share
                if (shareEnabled) {
                    Intent intent = createShareIntent(position);
                    if (intent != null)
                        startActivity(intent);
                }
                return true;
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery59052_activity_title);

        // Read before the adapter is created so the first fragments are built with the right
        // state. After recreation a missing key counts as visible (true), while a fresh launch
        // uses captionsDefault.
        captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;
        appState = ImageLoader.create(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = (PhotoViewPager)findViewById(R.id.pager);

        // Converts 16 dp to pixels for the gap between pages; at a display density of 2.0 this
        // gives 32 px.
        int pageMargin = (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                16.0f,
                getResources().getDisplayMetrics()
        );
        pager.setPageMargin(pageMargin);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // An extra of -1, or no extras at all, leaves the pager on page 0. Otherwise it jumps to
        // the given page without animation.
        if (useIntentIndex) {
            int startIndex = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null)
                startIndex = extras.getInt("index_position", -1);
            if (startIndex != -1)
                pager.setCurrentItem(startIndex, false);
        }

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, com.mivorio.dev445830.app465981.ads.AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Items are added only for enabled features, using group ids 1 and 3 that
        // onContextItemSelected switches on.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if (shareEnabled)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // The captions item is removed whenever captionsDefault is false, so the caption
            // toggle is reachable only when captions are on by default.
            if (!captionsDefault)
                menu.removeItem(R.id.captions);

            if (!wallpaperEnabled)
                menu.removeItem(R.id.set_as_wallpaper);
        }

        if (shareEnabled) {
            // The share item is added in code rather than from the menu resource and is always
            // shown in the action bar with a share icon.
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Repeats the ad request made in onCreate, into the same layout and placement.
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, com.mivorio.dev445830.app465981.ads.AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case R.id.captions: {
                // The new state is applied with animation to the current page and without
                // animation to every other page still alive. Pages without a live fragment pick up
                // the flag in getItem when they are created.
                captionsVisible = !captionsVisible;

                int current = pager.getCurrentItem();
                applyCaptionState(current, captionsVisible, true);

                for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                    Fragment fragment = null;
                    // Entries may be missing, cleared by destroyItem, or already collected. Each
                    // case yields null and that page is skipped.
                    WeakReference<Fragment> reference = pagerAdapter.fragmentRefs.get(i);
                    if (reference != null)
                        fragment = reference.get();
                    PhotoViewerFragment photoFragment = (PhotoViewerFragment)fragment;
                    if (i != current && photoFragment != null)
                        photoFragment.setCaptionsVisible(captionsVisible, false);
                }

                return true;
            }

            case R.id.set_as_wallpaper: {
                // Unlike the context menu path, wallpaperEnabled is not checked here;
                // setPhotoAsWallpaper returns early when it is false.
                ensureStoragePermission();
                return true;
            }

            case R.id.share: {
                // If the current page has no usable file name, createShareIntent returns null and
                // nothing is started.
                Intent shareIntent = createShareIntent(pager.getCurrentItem());
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Code 2 comes from ensureStoragePermission. Only a grant continues, using whichever
            // page is current when the result arrives; a denial does nothing.
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setPhotoAsWallpaper(pager.getCurrentItem());
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Uses the same "CaptionState" key and default as onCreate. It is set before super so the
        // flag is in place while the rest of the state is restored.
        if (savedInstanceState != null)
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);

        super.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored under the key that onCreate and onRestoreInstanceState read back.
        if (outState != null)
            outState.putBoolean("CaptionState", captionsVisible);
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
    protected void setContentView()
    {
        setContentView(R.layout.photo_main);
    }


    private final class WallpaperReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Shows the success toast once per direct wallpaper set, then clears the flag so later
            // wallpaper broadcasts stay silent.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }


    /**
     * Has three outcomes: if permission is already held, it sets the current page as wallpaper at
     * once; if a rationale is due, it shows a dialog first; otherwise it requests permission
     * directly. Both request paths report back to onRequestPermissionsResult with code 2.
     */
    private void ensureStoragePermission() {
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener proceedHandler = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK and Cancel share this listener, but only the positive button requests
                        // the permission, so Cancel just closes the dialog.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(
                                        Gallery59052_Content.this,
                                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        permissionRequestCode
                                );
                                break;
                        }
                    }
                };
                android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(this);
                alertBuilder.setMessage(message)
                            .setPositiveButton(android.R.string.ok, proceedHandler)
                            .setNegativeButton(android.R.string.cancel, proceedHandler)
                            .create()
                            .show();
            }
            else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        }
        else {
            setPhotoAsWallpaper(pager.getCurrentItem());
        }
    }


    private Intent createShareIntent(int position)
    {
        // Returns an ACTION_SEND intent wrapped in a chooser, or null when the position has no
        // file name. Both callers skip startActivity on null.
        Intent intent = null;

        if (shareEnabled) {
            if (shareEnabled) {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");

                String imagePath = getPhotoPath(position);
                if (imagePath != "") {
                    // The asset is served through the app's FileAssetProvider
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev445830.app465981.provider.FileAssetProvider/" + imagePath));
                }
                else
                    intent = null;
            }
        }

        if (intent != null)
            return Intent.createChooser(intent, getString(R.string.share_using));

        return null;
    }


    /**
     * Returns an empty string for a position outside the array or an empty entry. Example:
     * position 5 with three file names returns "".
     */
    private String getPhotoPath(int position) {
        String[] filenames = getResources().getStringArray(R.array.Gallery59052_photo_files);
        if (position >= 0 && position < filenames.length && !filenames[position].isEmpty()) {
            return "Gallery59052/gallery_465981_445830_59052/" + filenames[position];
        }

        return "";
    }
    
    
    /**
     * On newer builds, or when the fallback helper asks for it, it copies the photo to Pictures,
     * finds or creates its MediaStore entry and opens a "set as" chooser. Otherwise it writes the
     * asset straight to WallpaperManager.
     */
    private void setPhotoAsWallpaper(int position) {
        if (!wallpaperEnabled)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || FallbackHelper.useSetAsChooser()) {
            if (wallpaperEnabled) {
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    Uri photoUri = saveToPictures(position, wallpaperEnabled);
                    File file = new File(photoUri.getPath());

                    String path = file.getAbsolutePath();
                    Uri uri = null;
                    // Looks for an existing MediaStore image row whose DATA column equals the
                    // copied file's absolute path.
                    Cursor cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[] { MediaStore.Images.Media._ID },
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[] { path }, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        // Example: a matching row with _ID 42 gives EXTERNAL_CONTENT_URI with
                        // "/42" appended.
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    }
                    else if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, path);
                        uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    // Closed on both branches, whether or not a row was found.
                    if (cursor != null)
                        cursor.close();

                    if (uri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // Grants the receiving app access to the MediaStore URI. NEW_TASK is added
                        // on the chooser, which is what gets started.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooserIntent = Intent.createChooser(
                                intent,
                                getString(R.string.set_as_chooser_title)
                        );
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();
                        // Each action is logged twice, once labelled with the asset path and once
                        // without a label.
                        Analytics.trackEvent("Photo", "Set picture as", photoPath);
                        Analytics.trackEvent("Photo", "Set picture as");

                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException ex) {
                            // Reached only when no activity accepts the chooser. A fallback screen
                            // is preferred, and the direct set below runs only if none is
                            // available.
                            if (FallbackHelper.isFallbackAvailable()) {
                                FallbackHelper.launchFallback(this);
                            }
                            else {
                                // No activity accepts the photo, so set it as the wallpaper directly
                                try {
                                    if (photoPath != "") {
                                        try {
                                            // Set before setStream so the ACTION_WALLPAPER_CHANGED
                                            // broadcast it triggers shows the success toast. It is
                                            // cleared if opening or writing the asset fails.
                                            wallpaperPending = true;
                                            InputStream is = getResources().getAssets().open(photoPath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(is);
                                            } finally {
                                                // Closing in finally releases the asset stream even
                                                // when setStream throws.
                                                is.close();
                                            }

                                            getActivityTitleForAnalytics();
                                            Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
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
        }
        else {
            // Direct path for older builds when no chooser is used: the asset is written to
            // WallpaperManager without copying it to storage or MediaStore.
            String photoPath = getPhotoPath(position);
            if (photoPath != "") {
                try {
                    // Same pending-flag handling as the fallback branch: set before the write and
                    // reset on IOException, with a failure toast.
                    wallpaperPending = true;
                    InputStream is = getResources().getAssets().open(photoPath);
                    try {
                        WallpaperManager.getInstance(this).setStream(is);
                    } finally {
                        is.close();
                    }

                    getActivityTitleForAnalytics();
                    Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
                    Analytics.trackEvent("Photo", "Set as wallpaper");
                } catch (IOException ex) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    private Uri saveToPictures(int position, boolean isWallpaper)
    {
        // The asset path's last segment gives the source name and extension, such as "sunset.png"
        // and ".png".
        String assetName = getPhotoPath(position);
        String photoPath = null;
        if (assetName != "") {
            Uri assetUri = Uri.parse(assetName);
            if (assetUri != null) {
                photoPath = assetUri.getLastPathSegment();

                String fileName = photoPath;
                String extension = photoPath.substring(photoPath.lastIndexOf("."));
                // For wallpaper the base name becomes "wallpaper" and the source extension is
                // kept; example: "sunset.png" gives "wallpaper" plus ".png".
                if (isWallpaper) {
                    if (photoPath == null || "".equals(photoPath)) {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    } else {
                        fileName = "wallpaper";
                        extension = photoPath.substring(photoPath.lastIndexOf("."));
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        extension = ".jpg";
                    }
                }

                File dir;
                // Copies go into a fixed subfolder of the public Pictures directory. Builds before
                // FROYO assemble the same location from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Promises Daily 365");
                else
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Promises Daily 365");

                // Ensure the chosen directory exists
                if (!dir.exists())
                    dir.mkdirs();

                String path = dir.getAbsolutePath();
                if (path != null)
                    path = uniqueFilePath(path, fileName, extension);

                Uri uri = (path != null) ? Uri.parse(path) : null;
                File file = (uri != null) ? new File(uri.getPath()) : null;
                if (file != null) {
                    try {
                        // After a successful copy, the media scanner broadcast asks the system to
                        // index the new file so gallery apps can list it.
                        AssetFileDescriptor assetFd = getResources().getAssets().openFd(assetName);
                        copyAssetToFile(assetFd, file);

                        // Make sure the photo is scanned and shows up in gallery apps
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                        sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The URI is returned even when the copy failed, because the IOException is only
                // printed.
                return uri;
            }
        }

        return null;
    }


    /**
     * Tries the plain name first, then appends 1, 2, and so on. Example: if wallpaper.jpg and
     * wallpaper1.jpg already exist, the result ends in wallpaper2.jpg.
     */
    private static String uniqueFilePath(String basePath, String filename, String extension) {
        int counter = 0;

        String uniqueFileName = filename + extension;
        File file = new File(basePath, uniqueFileName);
        while (file.exists()) {
            counter++;
            uniqueFileName = filename + counter + extension;
            file = new File(basePath, uniqueFileName);
        }

        String result = "file://" + basePath + File.separator + uniqueFileName;
        return result;
    }
}
