/*
 * Shows a swipeable gallery of bundled asset images, one PhotoViewerFragment per page, built from
 * three parallel string-array resources: files, titles and captions. From the options or context
 * menu the user can toggle captions, share the current photo through a content URI, or set it as
 * wallpaper. Setting a wallpaper first passes through the storage permission flow, then copies the
 * asset into the public Pictures folder, finds or creates its MediaStore row and offers an
 * ATTACH_DATA chooser. If no app handles the chooser, or the device is older, the code writes the
 * asset straight to WallpaperManager. Caption visibility is shared state: it is saved under
 * "CaptionState" and pushed to live fragments through weak references the adapter keeps per page.
 * The wallpaperPending flag links the direct wallpaper path to a receiver, registered in onCreate
 * and unregistered in onDestroy, that shows a success toast.
 */
package com.mivorio.dev445830.app465981;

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

public class Gallery83904_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
     * resume the set-as flow.
     */
    private static final int PERMISSION_REQUEST_SET_AS = 2;

    /**
     * One checker is shared by every instance of this activity; only isParentReachable uses it.
     */
    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();

    /**
     * Builds one page per entry of the photo_files array and records a weak reference to each live
     * fragment by position. The caption toggle can then reach those fragments without keeping
     * destroyed pages in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            Resources resources = getResources();
            // The count is read from resources on each call, so the page count always equals the
            // number of photo_files entries.
            String[] images = resources.getStringArray(R.array.Gallery83904_photo_files);

            return images.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            Resources resources = getResources();
            if (resources != null) {
                String[] images = resources.getStringArray(R.array.Gallery83904_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery83904_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery83904_photo_captions);

                if (images != null && titles != null && captions != null) {
                    // Position indexes all three arrays, so titles and captions need at least as
                    // many entries as photo_files. The path prefix matches assetPath, so the
                    // viewer and share/set-as read the same asset. captionsVisible is read here,
                    // so a page created after a toggle starts in the current state.
                    fragment = PhotoViewerFragment.newInstance("Gallery83904/gallery_465981_445830_83904/" + images[position], titles[position], captions[position], captionsVisible, imageLoader);
                }
            }

            return fragment;
        }

        /**
         * Keys are page positions. An entry is cleared when its page is destroyed but stays in the
         * map, so lookups may return a reference whose get() is null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // Clearing the reference makes onOptionsItemSelected skip this page; the fragment
            // rebuilt later re-registers in instantiateItem.
            WeakReference<Fragment> ref = fragmentRefs.get(Integer.valueOf(position));
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment it already holds for this position or calls
            // getItem for a new one. The cast assumes every page is a PhotoViewerFragment.
            Object object = super.instantiateItem(container, position);
            if (object != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) object;
                WeakReference<Fragment> ref = fragmentRefs.get(Integer.valueOf(position));

                if (ref != null) {
                    ref.clear();
                }

                // Replaces any earlier reference for this position, so the map always points at
                // the most recent fragment.
                fragmentRefs.put(Integer.valueOf(position), new WeakReference<Fragment>(fragment));
            }

            return object;
        }
    }


    PhotoPagerAdapter photoAdapter;
    PhotoViewPager viewPager;

    int currentIndex = -1;
    private boolean useIndexExtra = true;
    /**
     * Evaluated once when the activity object is built. It gates the wallpaper menu items, the
     * context menu entry and setAsPhoto.
     */
    private boolean wallpaperAllowed = !DeviceCapabilities.isWallpaperDisabled();
    private boolean shareAllowed = true;
    /**
     * False here, so on a fresh start captions begin hidden and onCreateOptionsMenu removes the
     * captions item.
     */
    private boolean captionsAvailable = false;
    /**
     * Kept in a field so the rationale dialog's click listener can reuse the code after
     * requestStoragePermission returns.
     */
    private int permissionRequestCode;

    private Uri copyPhotoToPictures(int index, boolean wallpaper) {
        Uri result = null;

        String asset = assetPath(index);
        if (asset != "") {
            Uri assetUri = Uri.parse(asset);
            if (assetUri != null) {
                String assetFilename = assetUri.getLastPathSegment();
                // The extension keeps its leading dot, e.g. ".jpg", because uniqueFileUri appends
                // it directly after the prefix.
                String fileExt = assetFilename.substring(assetFilename.lastIndexOf("."));
                if (wallpaper) {
                    if (assetFilename == null || "".equals(assetFilename)) {
                        assetFilename = "wallpaper";
                        fileExt = ".jpg";
                    } else {
                        fileExt = assetFilename.substring(assetFilename.lastIndexOf("."));
                        assetFilename = "wallpaper";
                    }
                } else {
                    if (assetFilename == null || "".equals(assetFilename)) {
                        assetFilename = "image";
                        fileExt = ".jpg";
                    }
                }

                File folder;
                // The public Pictures directory API exists from API 8; earlier releases build the
                // same path by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Promises Daily 365");
                } else {
                    folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Promises Daily 365");
                }

                // Creates the folder tree the first time a photo is saved.
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                String photoUri = folder.getAbsolutePath();
                if (photoUri != null) {
                    photoUri = uniqueFileUri(photoUri, assetFilename, fileExt);
                }

                File photoFile = null;
                if (photoUri != null) {
                    result = Uri.parse(photoUri);
                    if (result != null) {
                        photoFile = new File(result.getPath());
                    }
                }

                if (photoFile != null) {
                    AssetFileDescriptor src;

                    try {
                        // AssetManager.openFd only works for assets stored uncompressed in the
                        // package; otherwise it throws an IOException, which lands in the catch
                        // below.
                        src = getResources().getAssets().openFd(asset);
                        copyAsset(src, photoFile);

                        // The scan is asynchronous, which is why setAsPhoto still queries
                        // MediaStore and inserts a row itself when none is found yet.
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
                        sendBroadcast(scanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return result;
    }

    /**
     * Tries prefix+suffix first, then inserts a counter starting at 1 between prefix and suffix
     * with no separator: "image.jpg", "image1.jpg", "image2.jpg". The loop stops at the first name
     * with no file in the folder.
     */
    private static String uniqueFileUri(String photoFolder, String photoNamePrefix, String photoNameSuffix) {
        //return a file uri whose name does not exist yet in the photo folder
        String fileUri = "";

        String fileName = photoNamePrefix + photoNameSuffix;
        File file = new File(photoFolder, fileName);
        int index = 0;

        while (file.exists()) {
            index++;
            fileName = photoNamePrefix + index + photoNameSuffix;
            file = new File(photoFolder, fileName);
        }
        fileUri = "file://" + photoFolder + File.separator + fileName;

        return fileUri;
    }

    /**
     * Entry point for "set as": if storage write permission is already granted it continues at
     * once with the current page. Otherwise it requests the permission, after a rationale dialog
     * when Android asks for one, and the flow resumes in onRequestPermissionsResult.
     */
    private void requestStoragePermission() {
        final int requestId = PERMISSION_REQUEST_SET_AS;
        permissionRequestCode = requestId;

        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // True when the user has denied the permission before without choosing not to be asked
            // again, so an explanation is shown first.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final String message = getString(R.string.file_save_permission_request);
                final DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                ActivityCompat.requestPermissions(Gallery83904_Content.this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                            }

                            // Cancel drops the set-as request; nothing else runs.
                            case DialogInterface.BUTTON_NEGATIVE: {
                                break;
                            }
                        }
                    }
                };

                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, okClick)
                        .setNegativeButton(android.R.string.cancel, okClick)
                        .create()
                        .show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestId);
            }
        } else {
            // The page index is read at the moment permission is confirmed, so the photo on screen
            // now is the one used.
            int index = viewPager.getCurrentItem();
            setAsPhoto(index);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_SET_AS:
                // The result arrays are empty when the request is interrupted. Both that and a
                // denial end the flow silently, with no message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    int index = viewPager.getCurrentItem();
                    setAsPhoto(index);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Field initializers run in declaration order and captionsAvailable is set above, so this
     * starts as false; onCreate assigns the real value.
     */
    private boolean captionsVisible = captionsAvailable;
    /**
     * Created in onCreate and handed to each fragment built by getItem.
     */
    private ImageLoader imageLoader = null;

    /**
     * The bounds check lets onPageScrolled pass position + 1 on the last page safely.
     * instantiateItem returns the existing fragment if there is one, or builds one, and also
     * refreshes its weak reference.
     */
    private void updateFragmentCaptions(int index, boolean captionsVisible, boolean animate) {
        if (index >= 0 && index < photoAdapter.getCount()) {
            PhotoViewerFragment f = (PhotoViewerFragment) photoAdapter.instantiateItem(viewPager, index);
            if (f != null) f.setCaptionsVisible(captionsVisible, animate);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery83904_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Streams the asset into dest through an 8 KB buffer. Both streams are closed in finally, and
     * closing the output flushes its buffered bytes. Errors from the copy or from closing are
     * logged and rethrown, so the caller's catch sees them.
     */
    private static void copyAsset(AssetFileDescriptor src, File dest) throws IOException {
        InputStream photoInputStream = null;
        OutputStream photoOutputStream = null;

        try {
            byte[] buffer = new byte[8192];
            int length;

            photoInputStream = new BufferedInputStream(src.createInputStream());
            photoOutputStream = new BufferedOutputStream(new FileOutputStream(dest));

            while ((length = photoInputStream.read(buffer)) != -1) {
                photoOutputStream.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (photoInputStream != null) {
                    photoInputStream.close();
                }
                if (photoOutputStream != null) {
                    photoOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Returns a chooser wrapping ACTION_SEND, or null when sharing is off or the index has no
     * asset. The stream Uri is the app's asset provider authority followed by the asset path, so
     * receiving apps read the bundled file through that provider rather than from storage. The
     * declared type is image/jpeg for every photo.
     */
    private Intent createShareIntent(int index) {
        Intent result = null;

        if (shareAllowed) {
            Intent shareIntent = null;

            if (shareAllowed) {
                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                String asset = assetPath(index);
                if (asset != "") {
                    shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev445830.app465981.provider.FileAssetProvider/" + asset));
                } else {
                    shareIntent = null;
                }
            }

            if (shareIntent != null) {
                result = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }

        return result;
    }

    /**
     * Set just before a direct WallpaperManager write. It is cleared on IOException or by
     * WallpaperChangeReceiver, so the success toast appears only after this activity changed the
     * wallpaper itself.
     */
    private boolean wallpaperPending = false;

    /**
     * Returns the asset path for a photo index, or "" when the index is outside the photo_files
     * array or its entry is empty. Callers check for "" before touching assets.
     */
    private String assetPath(int index) {
        String asset = "";
        Resources resources = getResources();
        String[] images = resources.getStringArray(R.array.Gallery83904_photo_files);

        if (index >= 0 && index < images.length && !images[index].isEmpty()) {
            // This prefix must stay equal to the one in PhotoPagerAdapter.getItem, or share and
            // set-as would target different files than the viewer shows.
            asset = "Gallery83904/gallery_465981_445830_83904/" + images[index];
        }

        return asset;
    }

    /**
     * On Gingerbread and later, or when FallbackHelper asks for the chooser, the photo is copied
     * out, registered in MediaStore and offered to other apps via ATTACH_DATA. On older devices
     * without the chooser, the asset stream goes straight to WallpaperManager.
     */
    private void setAsPhoto(int imageIndex) {
        if (wallpaperAllowed) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || FallbackHelper.useSetAsChooser()) {
                if (wallpaperAllowed) {
                    String asset = assetPath(imageIndex);
                    if (asset != "") {
                        // wallpaperAllowed is true on this branch, so the copy is named
                        // "wallpaper" plus its extension.
                        Uri dstUri = copyPhotoToPictures(imageIndex, wallpaperAllowed);
                        File photoFile = new File(dstUri.getPath());
                        String photoPath = photoFile.getAbsolutePath();

                        Uri imageContentUri = null;
                        ContentResolver resolver = getContentResolver();
                        // Looks up an existing MediaStore row whose DATA column equals the copy's
                        // absolute path; the scan started by the copy may already have made one.
                        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{photoPath}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int index = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                            Uri contentUri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString());
                            // The row id is appended to the images collection Uri, e.g. id 42
                            // gives .../images/media/42.
                            imageContentUri = Uri.withAppendedPath(contentUri, String.valueOf(index));
                        } else if (photoFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, photoPath);

                            // The new row carries only the file path; the returned content Uri is
                            // what the receiving app will open.
                            imageContentUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) cursor.close();

                        if (imageContentUri != null) {
                            Intent photoIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            photoIntent.setDataAndType(imageContentUri, "image/*");
                            photoIntent.putExtra("mimeType", "image/*");
                            // Lets whichever app the user picks open the content Uri without
                            // holding storage permission itself.
                            photoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION); //grant read and write permission to the attached image
                            Intent chooser = Intent.createChooser(photoIntent, getString(R.string.set_as_chooser_title));
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();
                            // Two events are logged: one labelled with the asset path and one
                            // unlabelled total.
                            Analytics.trackEvent("Photo", "Set picture as", asset);
                            Analytics.trackEvent("Photo", "Set picture as");

                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException e) {
                                // No app accepts ATTACH_DATA: FallbackHelper handles it if it can,
                                // otherwise the asset is written directly as the wallpaper.
                                if (FallbackHelper.isFallbackAvailable()) {
                                    FallbackHelper.launchFallback(this);
                                } else {
                                    try {
                                        String asset2 = assetPath(imageIndex);
                                        if (asset2 != "") {
                                            // Set before setStream so the ACTION_WALLPAPER_CHANGED
                                            // broadcast that follows finds it true.
                                            wallpaperPending = true;
                                            InputStream stream = getResources().getAssets().open(asset2);
                                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                            try {
                                                wallpaperManager.setStream(stream);
                                            } finally {
                                                // The stream is closed even when setStream throws;
                                                // an IOException then clears the flag and shows the
                                                // failure toast.
                                                stream.close();
                                            }

                                            getActivityTitleForAnalytics();
                                            Analytics.trackEvent("Photo", "Set as wallpaper", asset2);
                                            Analytics.trackEvent("Photo", "Set as wallpaper");
                                        }
                                    } catch (IOException ex) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    } catch (NullPointerException ex) {
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Direct path for older devices: no copy or MediaStore row is made, and the asset
                // stream feeds WallpaperManager.
                try {
                    String asset = assetPath(imageIndex);
                    if (asset != "") {
                        wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(asset);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        try {
                            wallpaperManager.setStream(stream);
                        } finally {
                            stream.close();
                        }

                        getActivityTitleForAnalytics();
                        Analytics.trackEvent("Photo", "Set as wallpaper", asset);
                        Analytics.trackEvent("Photo", "Set as wallpaper");
                    }
                } catch (IOException ex) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Created with the activity so the same instance is registered in onCreate and unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /**
     * Maps the two unpinned detail styles to their pinned variants; any other style passes through
     * unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int result = super.getDetailOverridesResId();

        if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            result = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
            result = R.style.DetailOverrides_PinnedNoImage;
        }

        return result;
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
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Parent navigation is offered only when the current theme matches "material".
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
     * Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2
     * is consumed without action, and any other group falls through to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean used = false;

        int index = viewPager.getCurrentItem();
        if (index != -1) {
            switch (item.getGroupId()) {
                case 1: {
                    //wallpaper
                    if (wallpaperAllowed) {
                        requestStoragePermission();
                    }

                    used = true;
                    break;
                }
                case 2: {
                    used = true;
                    break;
                }
                case 3: {
                    //share
                    if (shareAllowed) {
                        Intent shareIntent = null;
                        shareIntent = createShareIntent(index);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }

                    used = true;
                    break;
                }
            }
        }

        return used ? used : super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: caption state is set before the adapter exists, so the first fragments
        // see it. The receiver is registered before any set-as can run, and the adapter is
        // attached before setCurrentItem.
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery83904_activity_title);

        // A restored bundle without the key defaults to visible; a fresh start uses
        // captionsAvailable.
        captionsVisible = (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true) : captionsAvailable;
        imageLoader = ImageLoader.create(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        photoAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager) findViewById(R.id.pager);

        // Calculates the pixel value of a dip value, and adds a page margin to viewPager
        viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));

        viewPager.setAdapter(photoAdapter);
        viewPager.setOnPageChangeListener(this);
        // The "index_position" extra picks the starting page without animation; missing or -1
        // leaves the pager on page 0.
        if (useIndexExtra) {
            int savedIndex = -1;
            Bundle b = getIntent().getExtras();
            if (b != null) {
                savedIndex = b.getInt("index_position", -1);
            }

            if (savedIndex != -1) {
                viewPager.setCurrentItem(savedIndex, false);
            }
        }

        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), com.mivorio.dev445830.app465981.ads.AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperAllowed) {
            // The group ids here must match the cases in onContextItemSelected.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareAllowed) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Items from the XML are pruned: captions goes when captionsAvailable is false, and
        // set_as_wallpaper goes when wallpaper is not allowed. The share item is added in code
        // with id R.id.share, which onOptionsItemSelected handles.
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsAvailable) {
                MenuItem menuItem = menu.findItem(R.id.captions);
                if (menuItem != null) {
                    menu.removeItem(menuItem.getItemId());
                }
            }

            if (!wallpaperAllowed) {
                MenuItem menuItem = menu.findItem(R.id.set_as_wallpaper);
                if (menuItem != null) {
                    menu.removeItem(menuItem.getItemId());
                }
            }

        }

        if (shareAllowed) {
            MenuItem menuItem = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                if (menuItem != null) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), com.mivorio.dev445830.app465981.ads.AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean used;

        switch (item.getItemId()) {
            case R.id.captions: {
                // The current page animates the change. Other live pages switch instantly through
                // the adapter's weak references, and pages created later read captionsVisible in
                // getItem.
                captionsVisible = !captionsVisible;
                int index = viewPager.getCurrentItem();

                updateFragmentCaptions(index, captionsVisible, true);

                //set all others
                for (int i = 0; i < photoAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    // The int is autoboxed to Integer, so it matches the keys stored by
                    // instantiateItem.
                    WeakReference<Fragment> ref = photoAdapter.fragmentRefs.get(i);
                    if (ref != null) {
                        fragment = ref.get();
                    }
                    PhotoViewerFragment f = (PhotoViewerFragment) fragment;
                    if (i != index && f != null) {
                        f.setCaptionsVisible(captionsVisible, false);
                    }
                }

                used = true;
                break;
            }

            case R.id.share: {
                int index = viewPager.getCurrentItem();

                Intent shareIntent = createShareIntent(index);
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }

                used = true;
                break;
            }

            case R.id.set_as_wallpaper: {
                // Not gated on wallpaperAllowed here because onCreateOptionsMenu already removes
                // this item when wallpaper is not allowed.
                requestStoragePermission();
                used = true;
                break;
            }

            default: {
                used = super.onOptionsItemSelected(item);
                break;
            }
        }

        return used;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While swiping, the page at position and the one after it are both on screen, so both are
        // synced without animation before the new page settles.
        updateFragmentCaptions(position, captionsVisible, false);
        updateFragmentCaptions(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {

        viewPager.touchTarget = null;
        updateFragmentCaptions(position, captionsVisible, false);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Same key and default as onCreate; this runs after onCreate and sets the toggle again
            // from the bundle.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // The key must match the reads in onCreate and onRestoreInstanceState.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Fires on any wallpaper change in the system, but only shows the toast when this activity's
     * direct path set wallpaperPending.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    protected void setContentView() {
        // The photo_main layout must contain the R.id.pager view, which onCreate casts to
        // PhotoViewPager, and the R.id.contentAdLayout LinearLayout used for ads.
        setContentView(R.layout.photo_main);
    }
}
