/*
 * Shows the photos bundled as app assets in a swipeable pager, with menus to toggle captions,
 * share the current photo or set it as the wallpaper. The inner adapter builds each page from
 * three parallel string arrays (files, titles, captions) at the page index, and getAssetPath maps
 * the same index to an asset path for sharing and wallpaper. Caption visibility is one
 * activity-wide flag that is pushed into fragments on toggle, page selection and scrolling, and is
 * saved across recreation. Setting a wallpaper first passes a storage-permission check. It then
 * either streams the asset straight to the wallpaper manager, or copies it to a public pictures
 * folder, registers it with the media store and offers a set-as chooser.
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

/**
 * Acts as its own page-change listener, so caption updates run as the user swipes between photos.
 */
public class Gallery58818_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * activity; it reads settingWallpaper to decide whether to show the success toast.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Static, so one checker is shared by every instance of this activity; only isParentReachable
     * uses it.
     */
    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();
    /**
     * Set to 2 by ensureStoragePermission and read by the rationale dialog's listener, so a dialog
     * request uses the same code that onRequestPermissionsResult handles.
     */
    private int pendingPermissionRequestCode;
    int selectedPosition = -1;
    PhotoViewPager viewPager;
    PhotoPagerAdapter pagerAdapter;
    /**
     * When true, onCreate moves the pager to the page given by the launching intent's
     * index_position extra.
     */
    private boolean jumpToIntentPosition = true;
    /**
     * Evaluated once when the activity is constructed; it gates the wallpaper menu item, the
     * wallpaper context entry and setPhotoAs.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = false;
    /**
     * Field initializers run in declaration order, so this copies captionsEnabled after it has
     * been set and starts as false.
     */
    private boolean captionsVisible = this.captionsEnabled;
    /**
     * True only while a direct wallpaper write is in progress or awaiting confirmation; the
     * receiver clears it after its toast, and an IOException clears it too.
     */
    private boolean settingWallpaper = false;
    /**
     * Created in onCreate and handed to every PhotoViewerFragment that getItem builds.
     */
    private ImageLoader imageLoader = null;

    @Override
    protected int getDetailOverridesResId() {
        // Swaps each unpinned detail style for its pinned counterpart and passes any other style
        // through unchanged, e.g. UnpinnedNoImage becomes PinnedNoImage.
        final int styleResId = super.getDetailOverridesResId();
        int overridesResId;
        if (styleResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            overridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (styleResId == R.style.DetailOverrides_UnpinnedNoImage) {
            overridesResId = R.style.DetailOverrides_PinnedNoImage;
        } else {
            overridesResId = styleResId;
        }
        return overridesResId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setToolbarTitle(R.string.Gallery58818_activity_title);
        // Caption state must be settled before the adapter is created, because getItem copies
        // captionsVisible into each new fragment; a saved bundle without the key defaults to
        // visible.
        if (savedInstanceState != null) {
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        else {
            this.captionsVisible = captionsEnabled;
        }
        this.imageLoader = ImageLoader.create(this);
        final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; without that pairing the activity would
        // leak a registered receiver.
        this.registerReceiver(this.wallpaperReceiver, intentFilter);
        // The adapter is built before the pager is looked up and bound, so setAdapter below always
        // receives a ready adapter.
        this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        this.viewPager = (PhotoViewPager)this.findViewById(R.id.pager);
        // 16dp at density 2.0 gives a 32px page margin.
        this.viewPager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, this.getResources().getDisplayMetrics()));
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setOnPageChangeListener(this);
        // index_position is -1 both when there are no extras and when the key is absent, and in
        // either case the pager stays on page 0; e.g. an extra of 3 opens the fourth photo without
        // a scroll animation.
        if (this.jumpToIntentPosition) {
            int indexPosition = 0;
            Bundle extras = this.getIntent().getExtras();
            if (extras != null) {
                indexPosition = extras.getInt("index_position", -1);
            }
            else {
                indexPosition = -1;
            }
            if (indexPosition != -1) {
                this.viewPager.setCurrentItem(indexPosition, false);
            }
        }
        // onDelayedAdLoad makes the same call into the same layout, so the placement can be filled
        // either at creation or later.
        AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), com.mivorio.dev445830.app465981.ads.AdPlacement.CONTENT);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), com.mivorio.dev445830.app465981.ads.AdPlacement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflated items that are disabled are removed again; because captionsEnabled starts false
        // and is never set here, the captions item is always removed.
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        // The share item is added in code rather than inflated, so its presence follows
        // shareEnabled alone; it is always shown as an action with a share icon.
        if (this.shareEnabled) {
            final MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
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
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean handled;
        final int itemId = menuItem.getItemId();
        if (itemId == R.id.set_as_wallpaper) {
            this.ensureStoragePermission();
            handled = true;
        }
        else if (itemId == R.id.captions) {
            // Flips the single activity-wide flag; pages created later pick it up through getItem.
            this.captionsVisible = !this.captionsVisible;
            final int currentItem = this.viewPager.getCurrentItem();
            // Only the visible page animates its caption change; the other pages switch without
            // animation below.
            this.updateCaption(currentItem, this.captionsVisible, true);
            // Walks the weak references kept by the adapter; a missing or cleared reference yields
            // null and is skipped, and the current page is skipped because it was already updated.
            for (int i = 0; i < this.pagerAdapter.getCount(); ++i) {
                Fragment fragment = null;
                final WeakReference<Fragment> reference = this.pagerAdapter.fragmentRefs.get(i);
                if (reference != null) {
                    fragment = reference.get();
                }
                final PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment)fragment;
                if (i != currentItem && photoViewerFragment != null) {
                    photoViewerFragment.setCaptionsVisible(this.captionsVisible, false);
                }
            }
            handled = true;
        }
        else if (itemId == R.id.share) {
            // createShareIntent returns null for a position with no asset path, in which case
            // nothing is started.
            Intent shareIntent = this.createShareIntent(this.viewPager.getCurrentItem());
            if (shareIntent != null) {
                this.startActivity(shareIntent);
            }
            handled = true;
        }
        else {
            handled = super.onOptionsItemSelected(menuItem);
        }
        return handled;
    }

    /**
     * Wraps an image/jpeg ACTION_SEND in a chooser. The stream uri is the app's file provider
     * authority followed by the asset path. It returns null when sharing is off or getAssetPath
     * gives "" for an out-of-range index or empty file entry.
     */
    private Intent createShareIntent(final int position) {
        if (this.shareEnabled) {
            Intent intent;
            if (this.shareEnabled) {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                final String assetPath = this.getAssetPath(position);
                if (!assetPath.equals("")) {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev445830.app465981.provider.FileAssetProvider/" + assetPath));
                }
                else {
                    intent = null;
                }
            }
            else {
                intent = null;
            }
            if (intent != null) {
                return Intent.createChooser(intent, this.getString(R.string.share_using));
            }
        }
        return null;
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
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and undoes the registration made in onCreate.
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public final void onPageScrollStateChanged(final int state) {
    }

    @Override
    public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        // While scrolling, both page position and page position + 1 can be on screen, so both get
        // the current caption state. updateCaption ignores position + 1 past the last page.
        this.updateCaption(position, this.captionsVisible, false);
        this.updateCaption(position + 1, this.captionsVisible, false);
    }

    @Override
    public final void onPageSelected(final int position) {
        this.viewPager.touchTarget = null;
        this.updateCaption(position, this.captionsVisible, false);
    }

    /**
     * Ignores positions outside 0..count-1, which lets onPageScrolled pass position + 1 on the
     * last page. instantiateItem returns the fragment the pager already holds or creates one
     * through getItem, and either way the adapter records a fresh weak reference.
     */
    private void updateCaption(final int position, final boolean visible, final boolean animate) {
        if (position >= 0 && position < this.pagerAdapter.getCount()) {
            final PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.viewPager, position);
            if (photoViewerFragment != null) {
                photoViewerFragment.setCaptionsVisible(visible, animate);
            }
        }
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.photo_main);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery58818_activity_title);
    }

    @Override
    protected boolean isParentReachable() {
        return Gallery58818_Content.themeChecker.matchesTheme(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        boolean handled = true;
        final int currentItem = this.viewPager.getCurrentItem();
        if (currentItem == -1) {
            handled = super.onContextItemSelected(menuItem);
        }
        else {
            switch (menuItem.getGroupId()) {
                default: {
                    handled = super.onContextItemSelected(menuItem);
                    break;
                }
                case 1: {
                    if (this.wallpaperEnabled) {
                        // Goes through the permission check, which calls setPhotoAs directly when
                        // the permission is already granted.
                        this.ensureStoragePermission();
                        break;
                    }
                    break;
                }
                case 2: {
                    break;
                }
                case 3: {
                    if (this.shareEnabled) {
                        // A null intent, from a page with no asset path, leaves the selection
                        // consumed with nothing started.
                        final Intent shareIntent = this.createShareIntent(currentItem);
                        if (shareIntent != null) {
                            this.startActivity(shareIntent);
                            break;
                        }
                        break;
                    }
                    break;
                }
            }
        }
        return handled;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // Request code 2 matches ensureStoragePermission. The results array is empty when
                // the request is cancelled, so the length is checked first. Only one permission is
                // requested, so only index 0 matters.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the page showing when the result arrives, not a position saved at
                    // request time.
                    this.setPhotoAs(this.viewPager.getCurrentItem());
                    break;
                }
                break;
            }
            default: {
                // Other request codes are passed to the base activity.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        if (bundle != null) {
            this.captionsVisible = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            bundle.putBoolean("CaptionState", this.captionsVisible);
        }
    }

    /**
     * Has three outcomes. When already granted, it sets the current photo at once. When a
     * rationale is due, it shows a dialog whose OK button makes the request; Cancel and dismissal
     * do nothing. Otherwise it requests directly. Both requests use code 2, and the answer arrives
     * in onRequestPermissionsResult.
     */
    private void ensureStoragePermission() {
        this.pendingPermissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final String message = this.getString(R.string.file_save_permission_request);
                final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                        // only the positive button requests the permission
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery58818_Content.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, Gallery58818_Content.this.pendingPermissionRequestCode);
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, onClickListener)
                        .setNegativeButton(android.R.string.cancel, onClickListener)
                        .create()
                        .show();
            }
            else {
                // The literal 2 equals pendingPermissionRequestCode, which was set at the top of
                // this method.
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
            }
        }
        else {
            this.setPhotoAs(this.viewPager.getCurrentItem());
        }
    }

    /**
     * Before Gingerbread, and without the set-as chooser, it writes the wallpaper directly.
     * Otherwise it copies the asset to shared storage, finds or creates a media store row for the
     * copy, and offers an ATTACH_DATA chooser on that row's content uri. Nothing happens when the
     * index has no asset path or no media uri can be obtained.
     */
    private void setPhotoAs(final int position) {
        if (this.wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !FallbackHelper.useSetAsChooser()) {
                this.setToDeviceWallpaper(position);
            }
            else if (this.wallpaperEnabled) {
                final String assetPath = this.getAssetPath(position);
                if (assetPath != "") {
                    final Uri copiedUri = this.copyAssetToPictures(position, this.wallpaperEnabled);
                    final File file = new File(copiedUri.getPath());
                    final String absolutePath = file.getAbsolutePath();
                    // Looks up an existing media store row for that exact path, so repeated use on
                    // the same file reuses its row.
                    final Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data=? ", new String[] { absolutePath }, null);
                    Uri setImageUri;
                    if (cursor != null && cursor.moveToFirst()) {
                        // Appends the row id to the images collection uri, e.g. id 42 gives the
                        // collection uri followed by /42.
                        setImageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
                    }
                    else if (file.exists()) {
                        final ContentValues contentValues = new ContentValues();
                        contentValues.put("_data", absolutePath);
                        setImageUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    }
                    else {
                        setImageUri = null;
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (null != setImageUri) {
                        final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(setImageUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // The grants let the chosen app open the media uri.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        final Intent chooser = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                        // NEW_TASK starts the chooser in a separate task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.getActivityTitleForAnalytics();
                        Analytics.trackEvent("Photo", "Set picture as", assetPath);
                        Analytics.trackEvent("Photo", "Set picture as");
                        try {
                            this.startActivity(chooser);
                        }
                        catch (ActivityNotFoundException ex) {
                            if (!FallbackHelper.isFallbackAvailable()) {
                                try {
                                    this.setToDeviceWallpaper(position);
                                }
                                catch (NullPointerException ex2) {}
                            }
                            else {
                                FallbackHelper.launchFallback(this);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Streams the asset into the wallpaper manager and closes the stream even when setStream
     * throws. settingWallpaper is raised first, so the ACTION_WALLPAPER_CHANGED broadcast produces
     * the success toast. An IOException lowers the flag and shows a failure toast instead, and an
     * empty asset path does nothing.
     */
    private void setToDeviceWallpaper(final int position) {
        final String assetPath = this.getAssetPath(position);
        if (assetPath != "") {
            try {
                this.settingWallpaper = true;
                final InputStream assetStream = this.getResources().getAssets().open(assetPath);
                try {
                    WallpaperManager.getInstance(this).setStream(assetStream);
                }
                finally {
                    assetStream.close();
                }
                this.getActivityTitleForAnalytics();
                Analytics.trackEvent("Photo", "Set as wallpaper", assetPath);
                Analytics.trackEvent("Photo", "Set as wallpaper");
            }
            catch (IOException ex) {
                this.settingWallpaper = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Copies through an 8 KB buffer. Because the loop starts with read = 0, the first write is
     * empty; after that each chunk is written until read returns -1. For example, a 20,000-byte
     * asset could be read as 8192, 8192 and 3616 bytes. Closing the buffered output flushes its
     * last bytes, and any IOException is printed and rethrown to the caller.
     */
    private static void copyAssetToFile(final AssetFileDescriptor assetFileDescriptor, final File file) throws IOException {
        InputStream assetStream = null;
        OutputStream fileStream = null;
        try {
            final byte[] buffer = new byte[8192];
            assetStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            fileStream = new BufferedOutputStream(new FileOutputStream(file));
            for (int read = 0; read != -1; read = assetStream.read(buffer)) {
                fileStream.write(buffer, 0, read);
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        }
        finally {
            try {
                if (assetStream != null) {
                    assetStream.close();
                }
                if (fileStream != null) {
                    fileStream.close();
                }
            }
            catch (IOException ex2) {
                ex2.printStackTrace();
                throw ex2;
            }
        }
    }

    /**
     * Returns "" for a negative or too-large index and for an empty array entry; every caller
     * treats "" as no photo. A valid entry is prefixed with the gallery's asset folder.
     */
    private String getAssetPath(final int position) {
        final Resources resources = this.getResources();
        final String[] stringArray = resources.getStringArray(R.array.Gallery58818_photo_files);
        String assetPath;
        if (position >= 0 && position < stringArray.length && !stringArray[position].isEmpty()) {
            assetPath = "Gallery58818/gallery_465981_445830_58818/" + stringArray[position];
        }
        else {
            assetPath = "";
        }
        return assetPath;
    }

    // Copies the photo asset into the public pictures folder and returns its file uri.
    private Uri copyAssetToPictures(final int position, final boolean forWallpaper) {
        // The asset path is parsed as a uri only to take its last segment; e.g. a path ending in
        // /c.jpg gives the name c.jpg and the extension .jpg from the last dot.
        final String assetPath = this.getAssetPath(position);
        File copiedFile = null;
        if (assetPath != "") {
            final Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                String lastPathSegment = assetUri.getLastPathSegment();
                String extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                // For wallpaper use, the base name becomes "wallpaper" and keeps the asset's
                // extension, so the copy is wallpaper.jpg or a numbered variant of it.
                if (forWallpaper) {
                    if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                        extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                        lastPathSegment = "wallpaper";
                    }
                    else {
                        lastPathSegment = "wallpaper";
                        extension = ".jpg";
                    }
                }
                else if (lastPathSegment == null || "".equals(lastPathSegment)) {
                    lastPathSegment = "image";
                    extension = ".jpg";
                }
                File picturesDir;
                // From Froyo on, it uses a subfolder of the public Pictures directory; earlier
                // versions build the same layout by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Promises Daily 365");
                }
                else {
                    picturesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Promises Daily 365");
                }
                // The folder is created when missing so that uniqueFileUri and the copy have a
                // directory to work in.
                if (!picturesDir.exists()) {
                    picturesDir.mkdirs();
                }
                String absolutePath = picturesDir.getAbsolutePath();
                if (absolutePath != null) {
                    absolutePath = uniqueFileUri(absolutePath, lastPathSegment, extension);
                }
                Uri uri;
                if (absolutePath != null) {
                    uri = Uri.parse(absolutePath);
                    if (uri != null) {
                        copiedFile = new File(uri.getPath());
                    }
                }
                else {
                    uri = null;
                }
                if (copiedFile != null) {
                    try {
                        copyAssetToFile(this.getResources().getAssets().openFd(assetPath), copiedFile);
                        // The media scanner broadcast indexes the new file; it is skipped when the
                        // copy throws, but the uri is still returned so that setPhotoAs can check
                        // whether the file exists.
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        return uri;
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                        return uri;
                    }
                }
                return uri;
            }
        }
        return null;
    }

    // Appends a counter to the name until no file with that name exists in the directory.
    private static String uniqueFileUri(final String directory, final String name, final String extension) {
        // Starts with the bare name and then tries 1, 2, and so on; e.g. with wallpaper.jpg and
        // wallpaper1.jpg present, n reaches 2 and wallpaper2.jpg is chosen.
        String fileName = name + extension;
        File file = new File(directory, fileName);
        int n = 0;
        while (file.exists()) {
            ++n;
            fileName = name + n + extension;
            file = new File(directory, fileName);
        }
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Keeps a weak reference to each live page fragment by position, so the activity can reach
     * pages for caption updates without keeping them alive after the framework releases them.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keys are page positions; entries are cleared and replaced but never removed, so a lookup
         * can return a reference whose target is gone.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs;

        public PhotoPagerAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
        }

        @Override
        public final Object instantiateItem(final ViewGroup container, final int position) {
            // The base class either returns the fragment already held for the position or creates
            // one through getItem; any earlier reference for that position is cleared and
            // replaced.
            final Object item = super.instantiateItem(container, position);
            if (item != null) {
                final PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment)item;
                final WeakReference<Fragment> weakReference = this.fragmentRefs.get(position);
                if (weakReference != null) {
                    weakReference.clear();
                }
                this.fragmentRefs.put(position, new WeakReference<Fragment>(photoViewerFragment));
            }
            return item;
        }

        @Override
        public final void destroyItem(final ViewGroup container, final int position, final Object object) {
            // Clearing the reference after the page is destroyed makes the caption loop in
            // onOptionsItemSelected skip that position.
            super.destroyItem(container, position, object);
            final WeakReference<Fragment> weakReference = this.fragmentRefs.get(position);
            if (weakReference != null) {
                weakReference.clear();
            }
        }

        @Override
        public final Fragment getItem(final int position) {
            Fragment photoViewerFragment = null;
            final Resources resources = Gallery58818_Content.this.getResources();
            if (resources != null) {
                final String[] files = resources.getStringArray(R.array.Gallery58818_photo_files);
                final String[] titles = resources.getStringArray(R.array.Gallery58818_photo_titles);
                final String[] captions = resources.getStringArray(R.array.Gallery58818_photo_captions);
                if (files != null && titles != null && captions != null) {
                    photoViewerFragment = PhotoViewerFragment.newInstance("Gallery58818/gallery_465981_445830_58818/" + files[position], titles[position], captions[position], Gallery58818_Content.this.captionsVisible, Gallery58818_Content.this.imageLoader);
                }
            }
            return photoViewerFragment;
        }

        @Override
        public final int getCount() {
            // The page count is the length of the files array, read from resources on every call.
            return Gallery58818_Content.this.getResources().getStringArray(R.array.Gallery58818_photo_files).length;
        }
    }

    /**
     * Listens for ACTION_WALLPAPER_CHANGED. It toasts only while settingWallpaper is raised, which
     * only setToDeviceWallpaper does, so changes made through the set-as chooser or by other apps
     * show no toast.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (Gallery58818_Content.this.settingWallpaper) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery58818_Content.this.settingWallpaper = false;
            }
        }
    }
}
