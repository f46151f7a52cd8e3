/*
 * Shows a swipeable pager of photos listed in a string-array resource, each page a
 * PhotoViewerFragment built from the file, title and caption arrays at the same index. The user
 * can share the current photo or set it as wallpaper from the options or context menu. Setting
 * wallpaper first passes a WRITE_EXTERNAL_STORAGE check, then either streams the asset straight to
 * WallpaperManager or copies it into the public Pictures folder, gives it a MediaStore URI and
 * offers an ATTACH_DATA chooser. The wallpaperPending flag links the direct-set path to the
 * WallpaperSetReceiver registered in onCreate and unregistered in onDestroy. Caption visibility
 * lives in captionsVisible, survives recreation through the "CaptionState" bundle key, and is
 * pushed into fragments on page moves and menu toggles through the adapter's weak map of live
 * fragments.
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
 * Registers itself as the pager's page-change listener in onCreate, so the three page callbacks
 * below drive caption syncing.
 */
public class Gallery83915_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so every instance shares it; it is created once in the static block and read only by
     * isParentReachable.
     */
    private static MivorioActivity.ThemeChecker parentChecker;
    int currentPosition;
    PhotoPagerAdapter pagerAdapter;
    /**
     * Set to 2 by ensureStoragePermission before any dialog is shown, and read by the dialog
     * listeners; onRequestPermissionsResult matches the same value 2.
     */
    private int permissionRequestCode;
    PhotoViewPager pager;

    /**
     * When true, onCreate reads the "index_position" extra to choose the starting page.
     */
    private boolean useIntentIndex;

    /**
     * Fixed at construction from DeviceCapabilities; it gates the wallpaper options item, the
     * context-menu entry and setPhotoAs.
     */
    private boolean wallpaperEnabled;
    private boolean shareEnabled;
    /**
     * Set true just before a direct WallpaperManager.setStream call, and reset on IOException or
     * by the receiver after it shows its toast.
     */
    private boolean wallpaperPending;
    /**
     * When false, onCreateOptionsMenu removes the caption toggle; it is also the caption state on
     * a fresh start.
     */
    private boolean captionsDefault;
    private boolean captionsVisible;
    /**
     * Null until onCreate creates it; getItem passes it into each new fragment.
     */
    private ImageLoader fragmentHelper;
    /**
     * Final and created in the constructor, so it exists before onCreate registers it.
     */
    private final BroadcastReceiver wallpaperReceiver;

    static {
        parentChecker = new MivorioActivity.ThemeChecker();
    }

    /**
     * Defaults are set here rather than in onCreate, so they hold before any lifecycle callback;
     * captionsVisible copies captionsDefault only after that field is set.
     */
    public Gallery83915_Content() {
        super();
        currentPosition = -1;
        useIntentIndex = true;
        wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
        shareEnabled = true;
        captionsDefault = false;
        wallpaperReceiver = new WallpaperSetReceiver();
        wallpaperPending = false;
        captionsVisible = captionsDefault;
        fragmentHelper = null;
    }

    private static String uniqueFileUri(final String dir, final String filename, final String fileExtension) {
        String name = filename + fileExtension;
        int i = 0;
        // Append an increasing counter until the name is free
        for (File file = new File(dir, name); file.exists(); file = new File(dir, name)) {
            i++;
            name = filename + i + fileExtension;
        }
        return "file://" + dir + File.separator + name;
    }

    private Uri copyAssetToPictures(final int position, final boolean isWallpaper) {
        final String photoAssetPath = this.getPhotoAssetPath(position);
        File file = null;
        if (photoAssetPath != "") {
            final Uri uri = Uri.parse(photoAssetPath);
            if (uri != null) {
                String baseName = uri.getLastPathSegment();
                // Example: "sunset.jpg" gives ".jpg". The extension keeps its dot because
                // uniqueFileUri appends it directly after the name.
                String extension = baseName.substring(baseName.lastIndexOf("."));
                // For wallpaper the base name becomes "wallpaper" while the original extension is
                // kept, so repeated sets produce wallpaper.jpg, wallpaper1.jpg and so on.
                if (isWallpaper) {
                    if (baseName != null && !"".equals(baseName)) {
                        extension = baseName.substring(baseName.lastIndexOf("."));
                        baseName = "wallpaper";
                    } else {
                        baseName = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (baseName == null || "".equals(baseName)) {
                    baseName = "image";
                    extension = ".jpg";
                }
                File picturesDir;
                // On API 8 and above the public Pictures directory comes from the platform; older
                // releases build the same path by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Promises Daily 365");
                } else {
                    picturesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Promises Daily 365");
                }
                // If mkdirs fails, the failure surfaces later as an IOException when the copy
                // opens the target file.
                if (!picturesDir.exists()) {
                    picturesDir.mkdirs();
                }
                final String absolutePath = picturesDir.getAbsolutePath();
                String targetUri = null;
                if (absolutePath != null) {
                    targetUri = uniqueFileUri(absolutePath, baseName, extension);
                }
                Uri fileUri;
                if (targetUri != null) {
                    fileUri = Uri.parse(targetUri);
                    if (fileUri != null) {
                        file = new File(fileUri.getPath());
                    }
                } else {
                    fileUri = null;
                }
                if (file != null) {
                    try {
                        // openFd gives an AssetFileDescriptor for the asset and copyStream writes
                        // its bytes into the new file; the scan broadcast then lets the media
                        // scanner index the file so MediaStore queries can find it.
                        copyStream(this.getResources().getAssets().openFd(photoAssetPath), file);
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                        return fileUri;
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        return fileUri;
                    }
                }
                return fileUri;
            }
        }
        return null;
    }

    /**
     * Uses one of two strategies. Below Gingerbread, unless FallbackHelper asks for the chooser,
     * the asset is streamed straight to WallpaperManager. Otherwise it is copied to Pictures,
     * given a MediaStore content URI and offered through an ATTACH_DATA chooser. Does nothing when
     * wallpaper is disabled or the position has no asset path.
     */
    private void setPhotoAs(final int position) {
        if (!this.wallpaperEnabled) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !FallbackHelper.useSetAsChooser()) {
            final String photoAssetPath = this.getPhotoAssetPath(position);
            if (photoAssetPath != "") {
                try {
                    // Raised before setStream so that the WALLPAPER_CHANGED broadcast that follows
                    // a successful change finds it set and shows the success toast.
                    this.wallpaperPending = true;
                    final InputStream assetStream = this.getResources().getAssets().open(photoAssetPath);
                    try {
                        WallpaperManager.getInstance(this).setStream(assetStream);
                    } finally {
                        // The finally closes the asset stream whether or not setStream throws; an
                        // IOException from either lands in the catch below.
                        assetStream.close();
                    }
                    this.getActivityTitleForAnalytics();
                    Analytics.trackEvent("Photo", "Set as wallpaper", photoAssetPath);
                    Analytics.trackEvent("Photo", "Set as wallpaper");
                    return;
                } catch (IOException ex) {
                    // Cleared on failure so a later, unrelated wallpaper change does not show the
                    // success toast.
                    this.wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            return;
        }
        if (this.wallpaperEnabled) {
            final String photoAssetPath = this.getPhotoAssetPath(position);
            if (photoAssetPath != "") {
                // wallpaperEnabled is true on this path, so the copy is named wallpaper<N>.<ext>.
                final Uri copiedUri = this.copyAssetToPictures(position, this.wallpaperEnabled);
                final File copiedFile = new File(copiedUri.getPath());
                final String absolutePath = copiedFile.getAbsolutePath();
                // Looks for an existing MediaStore row whose _data column equals the copied file's
                // absolute path, selecting only _id.
                final Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data=? ", new String[] { absolutePath }, null);
                Uri uri;
                // Example: a row with _id 42 gives EXTERNAL_CONTENT_URI/42. If no row exists yet
                // but the file does, a new row holding just its path is inserted; with neither,
                // uri stays null and nothing is launched.
                if (cursor != null && cursor.moveToFirst()) {
                    uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
                } else if (copiedFile.exists()) {
                    final ContentValues contentValues = new ContentValues();
                    contentValues.put("_data", absolutePath);
                    uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                } else {
                    uri = null;
                }
                // The cursor is closed once its id has been read, before any activity is started.
                if (cursor != null) {
                    cursor.close();
                }
                if (uri != null) {
                    final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The grants let the receiving app open the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    final Intent chooser = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.getActivityTitleForAnalytics();
                    Analytics.trackEvent("Photo", "Set picture as", photoAssetPath);
                    Analytics.trackEvent("Photo", "Set picture as");
                    try {
                        this.startActivity(chooser);
                        return;
                    } catch (ActivityNotFoundException ex) {
                        // When no activity can take the chooser, FallbackHelper gets the first
                        // chance; only without a fallback does the code repeat the direct path
                        // from the pre-Gingerbread branch.
                        if (FallbackHelper.isFallbackAvailable()) {
                            FallbackHelper.launchFallback(this);
                            return;
                        }
                        // No "set as" handler: set the wallpaper directly
                        try {
                            if (photoAssetPath != "") {
                                try {
                                    this.wallpaperPending = true;
                                    final InputStream assetStream = this.getResources().getAssets().open(photoAssetPath);
                                    try {
                                        WallpaperManager.getInstance(this).setStream(assetStream);
                                    } finally {
                                        assetStream.close();
                                    }
                                    this.getActivityTitleForAnalytics();
                                    Analytics.trackEvent("Photo", "Set as wallpaper", photoAssetPath);
                                    Analytics.trackEvent("Photo", "Set as wallpaper");
                                    return;
                                } catch (IOException ex2) {
                                    this.wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }
                            return;
                        } catch (NullPointerException ex2) {
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the asset in 8 KiB chunks until read returns -1 at end of stream. Example: a
     * 20,000-byte asset takes reads of 8192, 8192 and 3616 bytes. Streams are closed in finally,
     * input first; an IOException from the copy or from closing is printed and rethrown to the
     * caller.
     */
    private static void copyStream(final AssetFileDescriptor assetFileDescriptor, final File file) throws IOException {
        byte[] buffer = new byte[8192];
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                final int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                // Only the read count is written, so the final partial chunk does not copy stale
                // bytes left in the buffer.
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ex2) {
                ex2.printStackTrace();
                throw ex2;
            }
        }
    }

    /**
     * Builds an ACTION_SEND for image/jpeg whose EXTRA_STREAM is a content URI under the app's
     * FileAssetProvider authority with the asset path appended, then wraps it in a chooser.
     * Returns null when sharing is off or the position has no asset path; both callers check for
     * null before starting it.
     */
    private Intent createShareIntent(final int position) {
        Intent intent = null;
        if (!this.shareEnabled) {
            return null;
        }
        if (this.shareEnabled) {
            final Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("image/jpeg");
            final String photoAssetPath = this.getPhotoAssetPath(position);
            intent = null;
            if (photoAssetPath != "") {
                intent = sendIntent;
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev445830.app465981.provider.FileAssetProvider" + "/" + photoAssetPath));
            }
        }
        if (intent != null) {
            return Intent.createChooser(intent, this.getString(R.string.share_using));
        }
        return null;
    }

    /**
     * Returns "" for an out-of-range position or an empty entry. Callers compare against that literal. Example:
     * entry "a.jpg" becomes "Gallery83915/gallery_465981_445830_83915/a.jpg".
     * PhotoPagerAdapter.getItem builds the same prefix, so the two must stay in step.
     */
    private String getPhotoAssetPath(final int position) {
        final String[] stringArray = this.getResources().getStringArray(R.array.Gallery83915_photo_files);
        String path = "";
        if (position >= 0 && position < stringArray.length && !stringArray[position].isEmpty()) {
            path = "Gallery83915" + "/gallery_" + "465981" + "_445830_" + "83915" + "/" + stringArray[position];
        }
        return path;
    }

    /**
     * Entry point for setting wallpaper from either menu. If WRITE_EXTERNAL_STORAGE is already
     * granted, setPhotoAs runs at once for the current page. Otherwise the request, after an
     * explanation dialog when the platform advises one, completes in onRequestPermissionsResult
     * with code 2, which then calls setPhotoAs.
     */
    private void ensureStoragePermission() {
        // Must be set before the dialog listeners read it; it matches the literal 2 used in the
        // direct request and in onRequestPermissionsResult.
        this.permissionRequestCode = 2;
        final int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            this.setPhotoAs(this.pager.getCurrentItem());
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            new android.support.v7.app.AlertDialog.Builder(this).setMessage(this.getString(R.string.file_save_permission_request)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(final DialogInterface dialogInterface, final int which) {
                    // Both listeners request the permission only on the positive button.
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            ActivityCompat.requestPermissions(Gallery83915_Content.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, Gallery83915_Content.this.permissionRequestCode);
                            break;
                    }
                }
            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(final DialogInterface dialogInterface, final int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            ActivityCompat.requestPermissions(Gallery83915_Content.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, Gallery83915_Content.this.permissionRequestCode);
                            break;
                    }
                }
            }).create().show();
        } else {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
        }
    }

    /**
     * Checks the index against the adapter count, then gets the page's fragment through
     * instantiateItem, which returns the existing fragment for that position or creates one, and
     * applies the caption state. Out-of-range indexes, such as position + 1 on the last page, are
     * ignored.
     */
    private void setFragmentCaptions(final int currentItem, final boolean visible, final boolean animate) {
        if (currentItem >= 0 && currentItem < this.pagerAdapter.getCount()) {
            final PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.pager, currentItem);
            if (photoViewerFragment != null) {
                photoViewerFragment.setCaptionsVisible(visible, animate);
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(final int state) {
    }

    @Override
    public final void onPageScrolled(final int position, final float offset, final int positionOffsetPixels) {
        // During a drag the pages at position and position + 1 are both partly visible, so both
        // are synced without animation; this also covers pages created while swiping.
        this.setFragmentCaptions(position, this.captionsVisible, false);
        this.setFragmentCaptions(position + 1, this.captionsVisible, false);
    }

    @Override
    public final void onPageSelected(final int currentItem) {
        this.pager.touchTarget = null;
        this.setFragmentCaptions(currentItem, this.captionsVisible, false);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery83915_activity_title);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * Maps the two unpinned detail styles to their pinned counterparts and passes any other style
     * through unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return Gallery83915_Content.parentChecker.matchesTheme(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches by group id, matching the groups added in onCreateContextMenu: 1 sets wallpaper,
     * 3 shares, and 2 is consumed with no action. A current item of -1, or any other group, goes
     * to the superclass.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        final int currentItem = this.pager.getCurrentItem();
        if (currentItem == -1) {
            return super.onContextItemSelected(menuItem);
        }
        switch (menuItem.getGroupId()) {
            case 1:
                if (this.wallpaperEnabled) {
                    this.ensureStoragePermission();
                }
                return true;
            case 2:
                return true;
            case 3:
                if (this.shareEnabled) {
                    final Intent shareIntent = this.createShareIntent(currentItem);
                    if (shareIntent != null) {
                        this.startActivity(shareIntent);
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(menuItem);
        }
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setToolbarTitle(R.string.Gallery83915_activity_title);
        // A restored bundle defaults to showing captions when the key is absent, while a fresh
        // start uses captionsDefault; onRestoreInstanceState reads the same key again later.
        this.captionsVisible = ((bundle != null) ? bundle.getBoolean("CaptionState", true) : this.captionsDefault);
        // Must run before the adapter is attached, because getItem passes fragmentHelper into each
        // new fragment.
        this.fragmentHelper = ImageLoader.create(this);
        // Registered here and unregistered in onDestroy, so the receiver lives as long as this
        // activity instance.
        this.registerReceiver(this.wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        this.pager = (PhotoViewPager)this.findViewById(R.id.pager);
        // 16dp becomes 32px at density 2.0.
        this.pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, this.getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        // Example: an index_position extra of 5 opens on the sixth photo without a scroll
        // animation; a missing extra or -1 leaves the pager where setAdapter put it.
        if (this.useIntentIndex) {
            final Bundle extras = this.getIntent().getExtras();
            int index;
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }
            else {
                index = -1;
            }
            if (index != -1) {
                this.pager.setCurrentItem(index, false);
            }
        }
        AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), com.mivorio.dev445830.app465981.ads.AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
        // Group ids here must stay in step with onContextItemSelected; every item id is 0, so the
        // group alone identifies the action.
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
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Removes items the activity cannot serve: the caption toggle unless captions are on by
        // default, and set-as-wallpaper when it is disabled. Share is added in code rather than
        // taken from the menu resource.
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
            // The item is added with R.id.share so that onOptionsItemSelected routes it.
            final MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), com.mivorio.dev445830.app465981.ads.AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate and runs after the superclass has been torn
        // down.
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // Unlike the context path, set_as_wallpaper does not check wallpaperEnabled here, because
        // onCreateOptionsMenu removed the item when it is off.
        switch (menuItem.getItemId()) {
            default:
                return super.onOptionsItemSelected(menuItem);
            case R.id.set_as_wallpaper:
                this.ensureStoragePermission();
                return true;
            case R.id.captions:
                this.captionsVisible = !this.captionsVisible;
                // The current page animates its change, then every other live fragment in
                // fragmentRefs is updated without animation; pages created later get the new state
                // from getItem.
                final int currentItem = this.pager.getCurrentItem();
                this.setFragmentCaptions(currentItem, this.captionsVisible, true);
                for (int i = 0; i < this.pagerAdapter.getCount(); ++i) {
                    Fragment fragment = null;
                    // An entry may be missing, or cleared by destroyItem or by garbage collection,
                    // giving null, which is skipped.
                    final WeakReference<Fragment> weakReference = this.pagerAdapter.fragmentRefs.get(i);
                    if (weakReference != null) {
                        fragment = weakReference.get();
                    }
                    final PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment)fragment;
                    if (i != currentItem && photoViewerFragment != null) {
                        photoViewerFragment.setCaptionsVisible(this.captionsVisible, false);
                    }
                }
                return true;
            case R.id.share:
                Intent shareIntent = this.createShareIntent(this.pager.getCurrentItem());
                if (shareIntent != null) {
                    this.startActivity(shareIntent);
                }
                return true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Only code 2, the storage request, is handled here; an empty grantResults, which occurs
        // when the request is interrupted, counts as denied and nothing happens.
        switch (requestCode) {
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setPhotoAs(this.pager.getCurrentItem());
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        // Reads the caption state before the superclass restores view and fragment state.
        if (bundle != null) {
            this.captionsVisible = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        // Saves captionsVisible under "CaptionState", the key read in onCreate and
        // onRestoreInstanceState.
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            bundle.putBoolean("CaptionState", this.captionsVisible);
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

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.photo_main);
    }

    /**
     * A state-saving adapter over the photo arrays that also keeps a map from position to a weak
     * reference of each fragment it hands out, so the activity can reach live pages without
     * keeping them from being released.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        Map<Integer, WeakReference<Fragment>> fragmentRefs;

        public PhotoPagerAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
        }

        @Override
        public final void destroyItem(final ViewGroup viewGroup, final int position, final Object object) {
            // Clears the weak reference but keeps the map entry, so a lookup for that position
            // yields null until instantiateItem stores a fresh one.
            super.destroyItem(viewGroup, position, object);
            final WeakReference<Fragment> weakReference = this.fragmentRefs.get(position);
            if (weakReference != null) {
                weakReference.clear();
            }
        }

        @Override
        public final int getCount() {
            // Page count is the file array's length; getItem indexes the titles and captions
            // arrays by the same position.
            return Gallery83915_Content.this.getResources().getStringArray(R.array.Gallery83915_photo_files).length;
        }

        @Override
        public final Fragment getItem(final int position) {
            final Resources resources = Gallery83915_Content.this.getResources();
            if (resources != null) {
                final String[] files = resources.getStringArray(R.array.Gallery83915_photo_files);
                final String[] titles = resources.getStringArray(R.array.Gallery83915_photo_titles);
                final String[] captions = resources.getStringArray(R.array.Gallery83915_photo_captions);
                if (files != null && titles != null && captions != null) {
                    // Each fragment receives the caption state at creation, which is how pages
                    // built after a toggle pick up the new setting.
                    return PhotoViewerFragment.newInstance("Gallery83915" + "/gallery_" + "465981" + "_445830_" + "83915" + "/" + files[position], titles[position], captions[position], Gallery83915_Content.this.captionsVisible, Gallery83915_Content.this.fragmentHelper);
                }
            }
            return null;
        }

        @Override
        public final Object instantiateItem(final ViewGroup viewGroup, final int position) {
            // The superclass may return a fragment restored from saved state instead of one from
            // getItem, so the reference is recorded here, where both cases pass.
            final Object item = super.instantiateItem(viewGroup, position);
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
    }

    /**
     * An inner class so it can read and clear the activity's wallpaperPending flag; it is created
     * in the constructor and registered for ACTION_WALLPAPER_CHANGED in onCreate.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // Shows the toast only for wallpapers set by this activity, then clears the flag so
            // later WALLPAPER_CHANGED broadcasts stay silent.
            if (Gallery83915_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery83915_Content.this.wallpaperPending = false;
            }
        }
        private WallpaperSetReceiver() {
            super();
        }
    }
}
