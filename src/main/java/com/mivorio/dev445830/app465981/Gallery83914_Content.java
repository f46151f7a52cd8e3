/*
 * Shows a swipeable gallery of photos bundled as app assets, one PhotoViewerFragment per page,
 * with caption toggling, sharing and setting a photo as wallpaper. Photo file names, titles and
 * captions come from parallel string-array resources, and getPhotoPath and the adapter both prefix
 * each file name with the same asset folder. PhotoPagerAdapter keeps weak references to the
 * fragments it instantiates, so caption changes can reach pages that are already built. Setting
 * wallpaper runs from checkStoragePermission, through onRequestPermissionsResult when a grant is
 * needed, to setPhotoAs. setPhotoAs either writes the asset straight to WallpaperManager or
 * exports it, registers it with MediaStore and offers a set-as chooser, while WallpaperReceiver
 * confirms direct writes with a toast.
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

public class Gallery83914_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Listens for wallpaper-changed broadcasts; it is registered in onCreate and unregistered in
     * onDestroy, so it is active for the lifetime of the activity.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Static, so every instance of this activity shares one checker; it is read only by
     * isParentReachable.
     */
    private static MivorioActivity.ThemeChecker navigationHelper = new MivorioActivity.ThemeChecker();
    /**
     * Set just before a direct WallpaperManager write and cleared when the write fails or the
     * receiver reports the change, so the success toast appears only for wallpapers this activity
     * wrote itself.
     */
    private boolean wallpaperPending = false;

    /**
     * When true, onCreate jumps the pager to the "index_position" extra of the launching intent.
     */
    private boolean restorePosition = true;
    /**
     * Evaluated once per instance; it gates the context menu entry, the options menu item and
     * every branch of setPhotoAs.
     */
    private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperDisabled();
    private boolean canShare = true;
    /**
     * Used for two things: the caption state on a fresh start with no saved bundle, and whether
     * the captions item stays in the options menu.
     */
    private boolean defaultCaptions = false;

	int selectedIndex = -1;

    /**
     * Current caption visibility. It is handed to each new fragment in getItem, toggled from the
     * options menu and saved under "CaptionState".
     */
    private boolean captionsVisible = defaultCaptions;
    /**
     * Created in onCreate and passed to every PhotoViewerFragment, so it must exist before the
     * adapter builds its first page.
     */
    private ImageLoader imageLoader = null;

	PhotoViewPager viewPager;
	PhotoPagerAdapter adapter;

    /**
     * Copies the photo at the given position from the assets to the public pictures directory under a unique name
     * @param position The position index to the current image
     * @param asWallpaper If true, the export is assumed to be for wallpaper so the filename format is adjusted accordingly
     * @return The file uri of the destination file, or null if the photo has no path
     */
    private Uri exportPhoto(int position, boolean asWallpaper) {
        // Stays null and is returned as is when the position has no asset path; otherwise the
        // method returns the destination uri instead.
        Uri uri = null;
        String filePath = getPhotoPath(position);
        if (filePath != "") {
            // The asset path is parsed as a uri only to take its last segment as the file name.
            uri = Uri.parse(filePath);
            if (uri != null) {
                String fileName = uri.getLastPathSegment();
                // The extension keeps its dot, so a segment such as "a.jpg" yields ".jpg".
                String subName = fileName.substring(fileName.lastIndexOf("."));
                // For wallpaper exports the base name becomes "wallpaper" and the original
                // extension is kept, so repeated exports land as wallpaper.jpg, wallpaper1.jpg and
                // so on via uniqueFilePath.
                if (asWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        subName = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        subName = ".jpg";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        subName = ".jpg";
                    }
                }

                //  Use public external directory
                File dir;
                // The public pictures directory API exists from API 8; older devices build the
                // same folder path by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator
                                    + "Promises Daily 365");
                } else {
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator
                                    + "Promises Daily 365");
                }

                // Creates the folder and any missing parents on the first export.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String absolutePath = dir.getAbsolutePath();
                if (absolutePath != null) {
                    absolutePath = uniqueFilePath(absolutePath, fileName, subName);
                }
                Uri destUri = null;
                if (absolutePath != null) {
                    destUri = Uri.parse(absolutePath);
                    File destFile = null;
                    if (destUri != null) {
                        destFile = new File(destUri.getPath());
                    }
                    if (destFile != null) {
                        try {
                            // openFd works only for assets stored uncompressed in the APK. An
                            // IOException here is just logged, and destUri is still returned
                            // below.
                            AssetFileDescriptor assetFileDescriptor = getResources().getAssets().openFd(filePath);
                            copyAssetToFile(assetFileDescriptor, destFile);
                            // Asks the media scanner to index the new file so that MediaStore and
                            // gallery apps can see it.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return destUri;
            }
        }
        return uri;
    }

    private static String uniqueFilePath(String basePath, String fileName, String subName) {
        String path = "";
        String currentFileName = fileName + subName;
        File testFile = new File(basePath, currentFileName);
        int n = 0;
        while (testFile.exists()) {
            n++;
            currentFileName = fileName + n + subName;
            testFile = new File(basePath, currentFileName);
        }
        path = "file://" + basePath + File.separator + currentFileName;
        return path;
    }

    /**
     * Always 2 when set by checkStoragePermission; onRequestPermissionsResult matches that value
     * to resume the wallpaper flow.
     */
    private int requestCode;

    /**
     * Common entry for both wallpaper menu actions. With write permission already granted it goes
     * straight to setPhotoAs for the current page. Otherwise it requests the permission, first
     * showing a rationale dialog when the system asks for one, and the outcome arrives in
     * onRequestPermissionsResult.
     */
    private void checkStoragePermission() {
        requestCode = 2;
        if (ContextCompat.checkSelfPermission(Gallery83914_Content.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery83914_Content.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String rationale = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the OK button requests the permission; Cancel uses the same
                        // listener but matches no case, so the dialog just closes.
                        switch(which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery83914_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        requestCode);
                                break;
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(Gallery83914_Content.this)
                        .setMessage(rationale)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .create()
                        .show();
            } else {
                ActivityCompat.requestPermissions(Gallery83914_Content.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        } else {
            setPhotoAs(viewPager.getCurrentItem());
        }
    }

    private void setCaptionState(int position, boolean showCaptions, boolean animate) {
        // Out-of-range positions are ignored, which covers position + 1 while on the last page.
        if (position >= 0	&& position < adapter.getCount()) {
            // instantiateItem returns the fragment already added for that page, or builds it. The
            // adapter override also records it in photoFragments.
            PhotoViewerFragment fragment = (PhotoViewerFragment) adapter.instantiateItem(viewPager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(showCaptions, animate);
            }
        }
    }

    // Page scrolled
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Syncs both the page being dragged away and the one coming into view, without animation,
        // so neither shows a stale caption state.
        setCaptionState(position, captionsVisible, false);
        setCaptionState(position + 1, captionsVisible, false);
    }

    // Page selected
    @Override
    public final void onPageSelected(int position) {
        viewPager.touchTarget = null;
        setCaptionState(position, captionsVisible, false);
    }

    // Page scroll state changed
    @Override
    public final void onPageScrollStateChanged(int state) {
    }

	/* (non-Javadoc)
     * @see com.mivorio.dev445830.app465981.MivorioActivity#getActivityTypeForAnalytics()
     */
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	/* (non-Javadoc)
     * @see com.mivorio.dev445830.app465981.MivorioActivity#getActivityTitleForAnalytics()
     */
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery83914_activity_title);
	}

	/* (non-Javadoc)
     * @see com.mivorio.dev445830.app465981.MivorioActivity#getDetailOverridesResId()
     */
	@Override
	protected int getDetailOverridesResId() {
        // Swaps each of the two unpinned detail styles for its pinned counterpart; any other style
        // is passed through unchanged.
        int retValue = super.getDetailOverridesResId();
        if (retValue == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
            retValue = R.style.DetailOverrides_PinnedWithBackgroundImage;
        else if (retValue == R.style.DetailOverrides_UnpinnedNoImage)
            retValue = R.style.DetailOverrides_PinnedNoImage;
        return retValue;
	}

	/* (non-Javadoc)
     * @see com.mivorio.dev445830.app465981.MivorioActivity#getHandleCustomWindowColor()
     */
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.mivorio.dev445830.app465981.MivorioActivity#getParentClassNamesArray()
	 */
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/* (non-Javadoc)
     * @see com.mivorio.dev445830.app465981.MivorioActivity#isDetailActivity()
     */
	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.mivorio.dev445830.app465981.MivorioActivity#isParentReachable()
	 */
	@Override
	protected boolean isParentReachable() {
		// Up navigation to the parent is reported only when the current theme matches "material".
		return navigationHelper.matchesTheme(this, "material");
	}

	/* (non-Javadoc)
	 * @see com.mivorio.dev445830.app465981.MivorioActivity#isToolbarEnabled()
	 */
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
        super.onBackPressed();	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
        int currentItem = viewPager.getCurrentItem();
        if (currentItem != -1)
        {
            // Items are told apart by the group ids added in onCreateContextMenu: 1 for wallpaper
            // and 3 for share. Group 2 is consumed with no action, and any other group goes to the
            // superclass.
            switch(item.getGroupId())
            {
                case 1: // Set as
                    if (canSetWallpaper)
                        checkStoragePermission();
                    return true;
                case 2:
                    return true;
                case 3: // Share
                    if (canShare)
                    {
                        Intent shareIntent = createShareIntent(currentItem);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
            }
        }
        return super.onContextItemSelected(item);
    }

	/* (non-Javadoc)
     * @see com.mivorio.dev445830.app465981.MivorioActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery83914_activity_title);
        // A restored bundle wins, and a bundle without the key defaults to showing captions. A
        // fresh start uses defaultCaptions.
        captionsVisible = (savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : defaultCaptions);
        imageLoader = ImageLoader.create(this);
        // Registered before any wallpaper action can run, so the broadcast after a direct write is
        // caught.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);
        adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // 16dp is converted to pixels for the screen density, for example 32px at density 2.0.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        viewPager.setPageMargin(margin);
        viewPager.setAdapter(adapter);
        // The activity listens to page changes itself so that captions stay in sync while swiping.
        viewPager.setOnPageChangeListener(this);
        if (restorePosition)
        {
            int indexPosition = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // A missing extra or -1 leaves the pager on its first page; setCurrentItem with
                // false jumps without a scroll animation.
                indexPosition = extras.getInt("index_position", -1);
            }
            if (indexPosition != -1)
                viewPager.setCurrentItem(indexPosition, false);
        }
        // Loads the content ad into contentAdLayout; onDelayedAdLoad repeats the same call.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), com.mivorio.dev445830.app465981.ads.AdPlacement.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // Item ids are all 0, so the group id is the only value onContextItemSelected can switch
        // on, and these groups must match its cases.
        if (canSetWallpaper)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if (canShare)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
     }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // Menu items are pruned from the inflated resource: the captions item stays only when
            // defaultCaptions is true, and the wallpaper item only when wallpaper setting is
            // allowed.
            if (!defaultCaptions) {
                menu.removeItem(R.id.captions);
            }
            if (!canSetWallpaper) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (canShare) {
            // The share item is added in code with id R.id.share, which onOptionsItemSelected
            // matches, and is always shown as an action in the toolbar.
            MenuItem share = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (share != null) {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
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

	/* (non-Javadoc)
     * @see com.mivorio.dev445830.app465981.MivorioActivity#onDestroy()
     */
	@Override
	public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                checkStoragePermission();
                return true;
            case R.id.captions:
                // Toggling animates the current page, then updates every other fragment the
                // adapter still references without animation. Pages built later pick up the new
                // value from getItem.
                captionsVisible = !captionsVisible;
                int currentItem = viewPager.getCurrentItem();
                setCaptionState(currentItem, captionsVisible, true);
                for (int i = 0; i < adapter.getCount(); ++i) {
                    PhotoViewerFragment fragment = null;
                    // The entry can be missing, or its reference cleared after destroyItem; such
                    // pages are skipped.
                    WeakReference<Fragment> fragmentRef = adapter.photoFragments.get(i);
                    if (fragmentRef != null) {
                        fragment = (PhotoViewerFragment) fragmentRef.get();
                    }
                    if (i != currentItem && fragment != null) {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
                return true;
            case R.id.share:
                Intent shareIntent = createShareIntent(viewPager.getCurrentItem());
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                return true;
        }
	    return super.onOptionsItemSelected(item);
	}

	/* (non-Javadoc)
     * @see com.mivorio.dev445830.app465981.MivorioActivity#onPause()
     */
	@Override
	protected void onPause() {
        super.onPause();
	}


	/* (non-Javadoc)
	 * @see android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback#onRequestPermissionsResult(int, java.lang.String[], int[])
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request 2 from checkStoragePermission is handled here. A grant resumes setPhotoAs
		// on the page current at that moment, while a denial or an empty result, as from a
		// cancelled request, does nothing.
		switch(requestCode) {
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setPhotoAs(viewPager.getCurrentItem());
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Uses the same key and default as onCreate.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);    }

    /* (non-Javadoc)
     * @see com.mivorio.dev445830.app465981.MivorioActivity#onResume()
     */
	@Override
	protected void onResume() {
        super.onResume();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Saved so that onCreate and onRestoreInstanceState can restore caption visibility
            // after the activity is recreated.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    /* (non-Javadoc)
     * @see com.mivorio.dev445830.app465981.MivorioActivity#onStart()
     */
	@Override
	protected void onStart() {
        super.onStart();
	}

	/* (non-Javadoc)
     * @see com.mivorio.dev445830.app465981.MivorioActivity#onStop()
     */
	@Override
	protected void onStop() {
        super.onStop();
	}


	/* (non-Javadoc)
     * @see com.mivorio.dev445830.app465981.MivorioActivity#setContentView()
     */
	@Override
	protected void setContentView() {
        // onCreate looks up R.id.pager and R.id.contentAdLayout in this layout, casting the pager
        // to PhotoViewPager.
        setContentView(R.layout.photo_main);
	}

    /**
     * Copies the content of an application asset stored in the APK to a file.
     * @param assetFileDescriptor A resource reference to the asset.
     * @param destinationFile The local file that will hold the copied content.
     * @throws IOException Thrown when reading the asset or writing the file fails
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File destinationFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // 8 * 1024 gives 8192-byte chunks, so an asset of any size is streamed rather than
            // loaded whole.
            byte[] buffer = new byte[8 * 1024];
            int bytesRead = -1;
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));
            // read returns -1 at end of stream; each chunk writes only the bytesRead it actually
            // filled.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Errors are logged and rethrown, and the finally block still closes both streams.
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Builds a chooser that shares the photo asset at the given position through the asset content provider.
     * @param position The position index to the current image
     * @return The chooser intent, or null if sharing is disabled or the photo has no path
     */
    private Intent createShareIntent(int position) {
        Intent share = null;
        if (canShare) {
            if (canShare) {
                share = new Intent(Intent.ACTION_SEND);
                // The type is fixed to JPEG whatever the asset's extension.
                share.setType("image/jpeg");
                String filePath = getPhotoPath(position);
                if (filePath != "") {
                    String uriValue = "content://com.mivorio.dev445830.app465981.provider.FileAssetProvider/" + filePath;
                    Uri imageUri = Uri.parse(uriValue);
                    share.putExtra(Intent.EXTRA_STREAM, imageUri);
                } else {
                    // With no path for the position the intent is dropped, so callers receive null
                    // and skip startActivity.
                    share = null;
                }
            }
            if (share != null) {
                // Wrapped in a chooser so the user picks the target app each time.
                share = Intent.createChooser(share, getString(R.string.share_using));
            }
        }
        return share;
    }

    private String getPhotoPath(int position) {
        String retValue = "";
        final Resources resources = getResources();
        final String[] filePaths = resources.getStringArray(R.array.Gallery83914_photo_files);
        // Out-of-range positions and empty entries give "". Otherwise the entry gets the same
        // folder prefix used in getItem, so both places must change together.
        if (position >= 0 && position < filePaths.length && !filePaths[position].isEmpty()) {
            retValue = "Gallery83914/gallery_465981_445830_83914/" + filePaths[position];
        }
        return retValue;
    }

	/**
	 * Sets the image at the given position as wallpaper. On older devices the wallpaper is set directly; otherwise
	 * the image is exported and offered through the "set picture as" chooser. If no activity handles the chooser,
	 * the fallback helper is launched when available, else the wallpaper is set directly.
	 * @param position The position index to the current image
	 */
    private void setPhotoAs(int position) {
        if (canSetWallpaper) {
            // Writes the wallpaper directly only below API 9 when FallbackHelper does not ask for
            // the chooser; every other case exports the photo first.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !FallbackHelper.useSetAsChooser()) {
                String filePath = getPhotoPath(position);
                if (filePath != "")
                {
                    try {
                        // Set before the write so that the wallpaper-changed broadcast which
                        // follows triggers the success toast.
                        wallpaperPending = true;
                        InputStream inputStream = getResources().getAssets().open(filePath);
                        try {
                            // The asset stream is closed in finally even if setStream throws.
                            WallpaperManager.getInstance(this).setStream(inputStream);
                        } finally {
                            inputStream.close();
                        }
                        getActivityTitleForAnalytics();
                        // Logs two events: one labelled with the asset path and one without a
                        // label.
                        Analytics.trackEvent("Photo", "Set as wallpaper", filePath);
                        Analytics.trackEvent("Photo", "Set as wallpaper");
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else
            {
                if (canSetWallpaper) {
                    String filePath = getPhotoPath(position);
                    if (filePath != "")
                    {
                        // canSetWallpaper is true in this branch, so the export is named
                        // "wallpaper" plus the asset's extension.
                        Uri imageUri = exportPhoto(position, canSetWallpaper);
                        Uri finalUri = null;
                        File fileToSet = new File(imageUri.getPath());
                        // The exported file's absolute path is the key for finding its MediaStore
                        // row.
                        String absolutePath = fileToSet.getAbsolutePath();
                        ContentResolver contentResolver = getContentResolver();
                        String[] projection = {MediaStore.Images.Media._ID};
                        String selection = MediaStore.Images.Media.DATA + "=? ";
                        String[] selectionArgs = {absolutePath};
                        // Looks for an existing MediaStore image whose DATA column equals that
                        // path, in case the scan requested by exportPhoto has already indexed it.
                        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int imageColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                            int imageID = cursor.getInt(imageColumnIndex);
                            // Builds the content uri of the found row by appending its _ID to the
                            // images collection uri.
                            finalUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageID));
                        } else if (fileToSet.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, absolutePath);
                            finalUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) cursor.close();
                        if (finalUri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(finalUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent newIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            Analytics.trackEvent("Photo", "Set picture as", filePath);
                            Analytics.trackEvent("Photo", "Set picture as");
                            try {
                                startActivity(newIntent);
                            }  catch (ActivityNotFoundException e) {
                                if (FallbackHelper.isFallbackAvailable()) {
                                    FallbackHelper.launchFallback(this);
                                } else {
                                    //  No activity handles the chooser, so set the wallpaper directly
                                    try {
                                        if (filePath != "") {
                                            try {
                                                // As in the direct branch, the flag precedes the
                                                // write so the receiver can confirm it and is reset
                                                // if the write fails.
                                                wallpaperPending = true;
                                                InputStream inputStream = getResources().getAssets().open(filePath);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(inputStream);
                                                } finally {
                                                    inputStream.close();
                                                }
                                                getActivityTitleForAnalytics();
                                                Analytics.trackEvent("Photo", "Set as wallpaper", filePath);
                                                Analytics.trackEvent("Photo", "Set as wallpaper");
                                            } catch (IOException ioException) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException npe) {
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
     * Serves one PhotoViewerFragment per entry of the photo files array. FragmentStatePagerAdapter
     * destroys off-screen fragments and keeps only their saved state, so photoFragments maps each
     * position to a weak reference that reaches live fragments without holding destroyed ones.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> photoFragments = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/* (non-Javadoc)
		 * @see android.support.v4.app.FragmentStatePagerAdapter#destroyItem(android.view.ViewGroup, int, java.lang.Object)
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
            // Clears the reference of a destroyed page so the caption loop skips it; the map entry
            // itself stays until instantiateItem replaces it.
            WeakReference<Fragment> fragment = photoFragments.get(position);
            if (fragment != null) {
                fragment.clear();
            }
		}

		/* (non-Javadoc)
		 * @see android.support.v4.view.PagerAdapter#getCount()
		 */
		@Override
		public int getCount() {
            // Re-read from resources on every call. The titles and captions arrays must be at
            // least this long, because getItem indexes all three arrays by the same position.
            Resources resources = getResources();
			String[] imageResources = resources.getStringArray(R.array.Gallery83914_photo_files);
			return imageResources.length;
		}

		/* (non-Javadoc)
		 * @see android.support.v4.app.FragmentStatePagerAdapter#getItem(int)
		 */
		@Override
		public Fragment getItem(int position) {
            PhotoViewerFragment fragment = null;
            Resources resources = getResources();
            if (resources != null) {
                String[] imageResources = resources.getStringArray(R.array.Gallery83914_photo_files);
                String[] imageTitles = resources.getStringArray(R.array.Gallery83914_photo_titles);
                String[] imageCaptions = resources.getStringArray(R.array.Gallery83914_photo_captions);
                if (imageResources != null && imageTitles != null && imageCaptions != null) {
                    // New fragments start from the current captionsVisible, so a caption toggle
                    // also reaches pages that are created later.
                    fragment = PhotoViewerFragment.newInstance("Gallery83914/gallery_465981_445830_83914/" + imageResources[position],
                                    imageTitles[position], imageCaptions[position],
                                    captionsVisible, imageLoader);
                }
            }
            return fragment;
        }

        /* (non-Javadoc)
        * @see android.support.v4.app.FragmentStatePagerAdapter#instantiateItem(android.view.ViewGroup, int)
        */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment already added for that position or creates one. The old
            // reference is cleared and replaced, so the map points at the fragment now attached
            // there.
            Object retVal = super.instantiateItem(container, position);
            if (retVal != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)retVal;
                WeakReference<Fragment> fragmentRef = photoFragments.get(position);
                if (fragmentRef != null) {
                    fragmentRef.clear();
                }
                photoFragments.put(position, new WeakReference<Fragment>(fragment));
            }
            return retVal;
        }
    }

    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only while wallpaperPending is set, so wallpaper changes made elsewhere or
            // through the chooser show no toast. Clearing the flag limits the toast to one per
            // direct write.
            if (wallpaperPending)
            {
               Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
