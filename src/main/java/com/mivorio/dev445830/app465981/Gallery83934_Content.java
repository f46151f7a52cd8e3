/*
 * Shows the gallery's bundled photo assets in a swipeable pager, one fragment per entry of the
 * photo file array, with a caption toggle, sharing and "set as wallpaper". An asset path comes
 * from getPhotoAssetPath and feeds three paths: the pager adapter builds fragments from it,
 * createShareIntent turns it into a provider content URI, and setPhotoAs either streams it into
 * WallpaperManager or copies it out with exportPhotoToStorage and offers it to a set-as chooser.
 * The wallpaper action always passes through checkStoragePermission, and
 * onRequestPermissionsResult resumes it once the permission is granted. captionsVisible is the
 * shared caption state; it is saved across recreation and pushed into fragments by refreshFragment
 * and the adapter's weak-reference map. wallpaperSetPending links setPhotoAs to the receiver,
 * which is registered in onCreate and unregistered in onDestroy.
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
import android.support.v7.app.AlertDialog;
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

public class Gallery83934_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
	int selectedIndex = -1;
	/**
	 * When true, onCreate opens the pager at the page given by the "index_position" intent extra.
	 */
	private boolean applyIndexPosition = true;
	/**
	 * Read once when the activity is constructed; it gates the wallpaper menu entries, the context
	 * menu item and setPhotoAs.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
	private boolean shareEnabled = true;
    /**
     * Besides being the caption state on a fresh start, this decides whether the captions menu
     * item exists at all: onCreateOptionsMenu removes the item when it is false.
     */
    private boolean captionsDefault = false;

	/**
	 * Static, so every instance of the activity shares it; only isParentReachable uses it.
	 */
	private static ThemeChecker activityHelper = new ThemeChecker();

    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Set to true just before a wallpaper stream is written, so the next ACTION_WALLPAPER_CHANGED
     * broadcast is known to come from here. The receiver clears it after showing the toast, and an
     * IOException clears it as well.
     */
    private boolean wallpaperSetPending = false;

    /**
     * Handed to every fragment that getItem creates, so new pages start in the current caption
     * state.
     */
    private boolean captionsVisible = captionsDefault;

    /**
     * Stays null until onCreate creates it; getItem passes it to every fragment.
     */
    private ImageLoader viewerSettings = null;

    private Uri exportPhotoToStorage(int index, boolean isContributedImage) {
        String filePath = getPhotoAssetPath(index);
        if (filePath == "") return null;

        Uri assetUri = Uri.parse(filePath);
        if (assetUri == null) return null;
        String fileName = assetUri.getLastPathSegment();
        // The extension keeps its dot; for example, the last segment "sunset.jpg" gives ".jpg".
        String fileExt = fileName.substring(fileName.lastIndexOf("."));

        String baseName = "image";

        // setPhotoAs passes true here, so wallpaper exports are named "wallpaper" plus the asset's
        // extension. Other exports use the asset's last path segment as the base name.
        if (isContributedImage) {
            baseName = "wallpaper";
            if (fileName != null && !"".equals(fileName)) {
                fileExt = fileName.substring(fileName.lastIndexOf("."));
            } else {
                fileExt = ".jpg";
            }
        } else {
            if (fileName != null && !"".equals(fileName)) {
                baseName = fileName;
            }
            else {
                baseName = "image";
                fileExt = ".jpg";
            }
        }

        File dir;
        // getExternalStoragePublicDirectory exists from API 8 on; older builds put together the
        // same Pictures path by hand from the external storage root.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Promises Daily 365");
        }
        else {
            String baseDir = Environment.getExternalStorageDirectory() + File.separator + "Pictures";
            dir = new File(baseDir + File.separator + "Promises Daily 365");
        }

        // Created on the first export, because the copy below opens a file inside this folder.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        String baseDir = dir.getAbsolutePath();
        String newFilePath = null;
        if (baseDir != null) {
            newFilePath = uniqueFilePath(baseDir, baseName, fileExt);
        }
        Uri newFileUri = null;
        File newFile = null;
        if (newFilePath != null) {
            newFileUri = Uri.parse(newFilePath);
            if (newFileUri != null) newFile = new File(newFileUri.getPath());
        }

        if (newFile != null) {
            try {
                // AssetManager.openFd works only for assets stored uncompressed in the APK; any
                // other asset throws here and ends in the catch.
                AssetFileDescriptor fd = getResources().getAssets().openFd(filePath);
                copyAssetToFile(fd, newFile);
                // The scan runs asynchronously, so the MediaStore query in setPhotoAs may not see
                // the file yet; that is why setPhotoAs can also insert the row itself.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newFileUri));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return newFileUri;
    }

    private static String uniqueFilePath(String baseDir, String baseName, String fileExt) {
        String result = baseName + fileExt;
        File file = new File(baseDir, result);
        int i = 0;
        while (file.exists()) {
            i++;
            result = baseName + i + fileExt;
            file = new File(baseDir, result);
        }
        return "file://" + baseDir + File.separator + result;
    }

    /**
     * The request code for the storage permission; onRequestPermissionsResult matches it as case
     * 2, and both request branches below send 2.
     */
    private int writePermissionRequestCode;

    /**
     * Entry point of the wallpaper action. If the permission is already granted, it calls
     * setPhotoAs on the current page right away. Otherwise it requests the permission, first
     * showing a rationale dialog when the platform asks for one, and leaves
     * onRequestPermissionsResult to continue.
     */
    private void checkStoragePermission() {
        writePermissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both dialog buttons share this listener; only OK goes on to request the
                        // permission, and Cancel just closes the dialog.
                        if (which != DialogInterface.BUTTON_POSITIVE) return;
                        ActivityCompat.requestPermissions(Gallery83934_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, writePermissionRequestCode);
                    }
                };
                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, dialogClick).setNegativeButton(android.R.string.cancel, dialogClick).create().show();
            }
            else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        }
        else setPhotoAs(pager.getCurrentItem());
    }

	/**
	 * Ignores indexes outside the adapter's range, so callers may pass position+1 on the last
	 * page. instantiateItem returns the fragment the FragmentManager already holds for the index,
	 * or creates one through getItem, and the adapter override also records it in fragmentRefs.
	 */
	private void refreshFragment(int index, boolean showCaption, boolean captionVisibilityChanged) {
		if (index < 0 || index >= pagerAdapter.getCount()) return;
		PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, index);
		if (fragment != null) {
			fragment.setCaptionsVisible(showCaption, captionVisibilityChanged);
		}
	}

	/**
	 * Streams the asset into destFile through an 8 KiB buffer. Any IOException from reading,
	 * writing or closing is printed and then rethrown to the caller, and the input stream is
	 * closed before the output stream.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFd, File destFile) throws IOException {
		InputStream is = null;
		OutputStream os = null;
		try {
			byte[] buf = new byte[8 * 1024];
			int bytesRead;
			is = new BufferedInputStream(assetFd.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(destFile));
			while ((bytesRead = is.read(buf)) != -1) {
				os.write(buf, 0, bytesRead);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
				throw ioe;
			}
		}
	}

	/**
	 * Gets every ACTION_WALLPAPER_CHANGED broadcast, including changes made by other apps; only
	 * the pending flag decides whether the toast appears.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // wallpaper has changed
            if (wallpaperSetPending) {
            	// the change is due to us
            	Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

	/**
	 * Builds an ACTION_SEND intent whose EXTRA_STREAM is the asset path prefixed with the app's
	 * provider authority, and wraps it in a chooser. It returns null when sharing is off or the
	 * index has no asset.
	 */
	private Intent createShareIntent(int index) {
    	if (!shareEnabled) return null;

    	Intent result = null;
		if (shareEnabled) {
			result = new Intent(Intent.ACTION_SEND);
            // The MIME type is always image/jpeg, whatever the asset's extension is.
            result.setType("image/jpeg");

            String filePath = getPhotoAssetPath(index);
            filePath = filePath != "" ? "content://com.mivorio.dev445830.app465981.provider.FileAssetProvider/" + filePath : filePath;

            if (filePath != "") result.putExtra(Intent.EXTRA_STREAM, Uri.parse(filePath));
			else result = null;
		}
		if (result != null) {
			return Intent.createChooser(result, getString(R.string.share_using));
		}
		return null;
	}

    /**
     * Maps a pager index to its asset path inside the gallery folder. It returns the empty string
     * for an index out of range or a blank array entry, and every caller takes that to mean there
     * is no photo. For example, an entry "a.jpg" at index 0 gives the folder prefix + "a.jpg".
     */
    private String getPhotoAssetPath(int index) {
        String result = "";
        String[] fileNames = getResources().getStringArray(R.array.Gallery83934_photo_files);
        if (index < 0 || index >= fileNames.length || fileNames[index].isEmpty()) {
            return result;
        }
        return "Gallery83934/gallery_465981_445830_83934/" + fileNames[index];
    }

    /**
     * Takes one of two routes. Below API 9, unless FallbackHelper asks for the chooser, the asset
     * is written straight into WallpaperManager. Otherwise the asset is exported, a MediaStore
     * content URI is found or created for it, and an ACTION_ATTACH_DATA chooser is started. If no
     * activity can handle the chooser, FallbackHelper is launched when available; if it is not,
     * the direct WallpaperManager write is used.
     */
    private void setPhotoAs(int photoIndex) {
		if (!wallpaperEnabled) return;

		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD && !FallbackHelper.useSetAsChooser()) {
			String filePath = getPhotoAssetPath(photoIndex);
			if (filePath == "") return;
			try {
				// Set before setStream, because the change broadcast can arrive as soon as the
				// wallpaper is replaced.
				wallpaperSetPending = true;
                InputStream is = getResources().getAssets().open(filePath);
				try {
					WallpaperManager.getInstance(this).setStream(is);
				} finally {
					is.close();
				}
                getActivityTitleForAnalytics();
                Analytics.trackEvent("Photo", "Set as wallpaper", filePath);
                Analytics.trackEvent("Photo", "Set as wallpaper");
			} catch (IOException e) {
				wallpaperSetPending = false;
				Toast.makeText(this, R.string.failed_to_set_wallpaper,
						Toast.LENGTH_LONG).show();
			}
			return;
		}

		if (!wallpaperEnabled) return;

        String photoAssetPath = getPhotoAssetPath(photoIndex);
        if (photoAssetPath == "") return;

        // wallpaperEnabled is always true at this point, so the export is named "wallpaper…".
        Uri currentPhotoUri = exportPhotoToStorage(photoIndex, wallpaperEnabled);
        File currentPhotoFile = new File(currentPhotoUri.getPath());
        String currentPhotoPath = currentPhotoFile.getAbsolutePath();
        // Looks up the MediaStore row by its DATA column, which holds the absolute path of the
        // exported file.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[]{ currentPhotoPath }, null);

        Uri newImageContentUri = null;

        // A row was found, so its content URI is built from the id; for example, id 42 gives
        // EXTERNAL_CONTENT_URI/42.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            newImageContentUri = Uri.withAppendedPath(baseUri, String.valueOf(id));
        }
        else if (currentPhotoFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, currentPhotoPath);
            newImageContentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (cursor != null) cursor.close();

        if (null != newImageContentUri) {
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.setDataAndType(newImageContentUri, "image/*");
            intent.putExtra("mimeType", "image/*");
            // Lets the app chosen by the user read the content URI it receives.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            getActivityTitleForAnalytics();
            Analytics.trackEvent("Photo", "Set picture as", photoAssetPath);
            Analytics.trackEvent("Photo", "Set picture as");

            try {
                startActivity(chooser);

            } catch (ActivityNotFoundException activityNotFound) {

                // Runs when no activity can handle the chooser.
                if (FallbackHelper.isFallbackAvailable()) {
                    FallbackHelper.launchFallback(this);
                }
                else {
                    try {
                        String filePath = getPhotoAssetPath(photoIndex);
                        if (filePath == "") return;
                        try {
                            wallpaperSetPending = true;
                            InputStream is = getResources().getAssets().open(filePath);
                            try {
                                WallpaperManager.getInstance(this).setStream(is);
                            } finally {
                                is.close();
                            }
                            getActivityTitleForAnalytics();
                            Analytics.trackEvent("Photo", "Set as wallpaper", filePath);
                            Analytics.trackEvent("Photo", "Set as wallpaper");
                        } catch (IOException e) {
                            wallpaperSetPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                    Toast.LENGTH_LONG).show();
                        }
                    } catch (NullPointerException ex) { }
                }
            }
        }
    }

	@Override
	public void onPageScrollStateChanged(int state) { }

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// While the user swipes, both the outgoing page and the page coming in on the right get
		// the current caption state, so the two pages match on screen.
		refreshFragment(position, captionsVisible, false);
		refreshFragment(position + 1, captionsVisible, false);
	}

	@Override
	public void onPageSelected(int index) {
		// Clears the pager's touchTarget whenever a new page is selected.
		pager.touchTarget = null;
        refreshFragment(index, captionsVisible, false);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery83934_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected int getDetailOverridesResId() {
		// Swaps the base style's two unpinned variants for their pinned counterparts; any other
		// style is returned unchanged.
		int baseStyleId = super.getDetailOverridesResId();

		if (baseStyleId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			return R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (baseStyleId == R.style.DetailOverrides_UnpinnedNoImage) {
			return R.style.DetailOverrides_PinnedNoImage;
		}
		return baseStyleId;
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
		// The parent is reachable only when the theme check matches "material".
		return activityHelper.matchesTheme(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 2: {
				// Only one permission is requested, so only the first result is checked; a denial
				// does nothing.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setPhotoAs(pager.getCurrentItem());
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
            // A missing key defaults to true here, the same as in onCreate when a bundle exists.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
            // Stored under "CaptionState", the key that onCreate and onRestoreInstanceState read
            // back.
            savedInstanceState.putBoolean("CaptionState", captionsVisible);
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
		setContentView(R.layout.photo_main);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
        // The context menu always acts on the current page. Group 1 (wallpaper) and group 3
        // (share) match the groups added in onCreateContextMenu; group 2 is consumed without any
        // action.
        int position = pager.getCurrentItem();
        if (position == -1) return super.onContextItemSelected(item);
        switch (item.getGroupId()) {
            case 1: // wallpaper
                if (wallpaperEnabled) checkStoragePermission();
                break;
            case 2:
                break;
            case 3: // share
                if (shareEnabled) {
                    Intent shareIntent = createShareIntent(position);
                    if (shareIntent != null) startActivity(shareIntent);
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery83934_activity_title);

        // Saved state wins over captionsDefault, which is used only on a fresh start.
        captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;
        viewerSettings = ImageLoader.create(this);

        IntentFilter wallInstallFilter = new IntentFilter(
                Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with the unregisterReceiver call in onDestroy.
        this.registerReceiver(wallpaperReceiver, wallInstallFilter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		pager = (PhotoViewPager) findViewById(R.id.pager);

        // Converts 16dp to pixels; for example, a display density of 2.0 gives a 32px gap between
        // pages.
        int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
		if (applyIndexPosition) {
			Bundle bundle = getIntent().getExtras();
			int pos = -1;
			// When the extra is missing or -1, the pager stays on page 0; otherwise it jumps to
			// the given page without animation.
			if (bundle != null) pos = bundle.getInt("index_position", -1);
			if (pos != -1) {
				pager.setCurrentItem(pos, false);
			}
		}

        LinearLayout adBlock = (LinearLayout) findViewById(R.id.contentAdLayout);
        // onDelayedAdLoad runs this same load again into the same layout.
        AdLoader.loadAd(this, adBlock, AdPlacement.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled)
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		if (shareEnabled)
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
            if (!captionsDefault)
                menu.removeItem(R.id.captions);
            if (!wallpaperEnabled)
				menu.removeItem(R.id.set_as_wallpaper);
		}
		if (shareEnabled) {
			// Added in code with R.id.share, so onOptionsItemSelected handles it like an inflated
			// item.
			MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (shareItem != null) shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
		}
		return super.onCreateOptionsMenu(menu);
	}

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adBlock = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adBlock, AdPlacement.CONTENT);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
        // Unregisters the receiver registered in onCreate; without this call the activity would
        // stay registered after it is destroyed.
        unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        case R.id.captions:
            // The current page is refreshed with the changed flag set to true, while the other
            // live fragments reached through fragmentRefs get false. Positions whose fragment was
            // destroyed or collected are skipped.
            captionsVisible = !captionsVisible;
            int currentIndex = pager.getCurrentItem();
            refreshFragment(currentIndex, captionsVisible, true);
            // apply the caption state to the other loaded fragments too
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment loaded = null;
                WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                if (ref != null) loaded = ref.get();
                PhotoViewerFragment fragment = (PhotoViewerFragment) loaded;
                if (i != currentIndex && fragment != null) {
                    fragment.setCaptionsVisible(captionsVisible, false);
                }
            }
            return true;
		case R.id.set_as_wallpaper:
            checkStoragePermission();
			return true;
		case R.id.share:
			Intent shareIntent = createShareIntent(this.pager.getCurrentItem());
			if (shareIntent != null) {
				startActivity(shareIntent);
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Creates one PhotoViewerFragment per entry of the photo file array. fragmentRefs holds weak
	 * references to the live fragments by position, so the caption toggle can reach them without
	 * keeping them in memory. destroyItem clears a position's reference and instantiateItem
	 * replaces it, while the map keys themselves are never removed.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final void destroyItem(ViewGroup container, int position,
									  Object object) {
			super.destroyItem(container, position, object);
			WeakReference<Fragment> ref = fragmentRefs.get(position);
			if (ref != null) ref.clear();
		}

		@Override
		public final int getCount() {
			// Read from the same array that getPhotoAssetPath uses, so every pager position maps
			// to a valid asset index.
			return getResources().getStringArray(
					R.array.Gallery83934_photo_files).length;
		}

		@Override
		public final Fragment getItem(int position) {
			Resources res = getResources();
			if (res == null)
				return null;
			String[] photoFiles = res
					.getStringArray(R.array.Gallery83934_photo_files);
			String[] photoTitles = res
					.getStringArray(R.array.Gallery83934_photo_titles);
			String[] photoCaptions = res
					.getStringArray(R.array.Gallery83934_photo_captions);
			if (photoFiles == null || photoTitles == null
					|| photoCaptions == null)
				return null;
			return PhotoViewerFragment.newInstance(
					"Gallery83934/gallery_465981_445830_83934/" + photoFiles[position],
                    photoTitles[position], photoCaptions[position], captionsVisible, viewerSettings);
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// super returns the fragment already attached for this position or a new one from
			// getItem; any older reference is cleared before the new one is stored.
			Object obj = super.instantiateItem(container, position);
			if (obj != null) {
				PhotoViewerFragment f = (PhotoViewerFragment) obj;
				WeakReference<Fragment> ref = fragmentRefs.get(position);
				if (ref != null)
					ref.clear();
				fragmentRefs.put(position, new WeakReference<Fragment>(f));
			}
			return obj;
		}
	}
}
