/*
 * Shows a swipeable gallery of bundled photo assets and lets the user share the current photo or
 * use it as wallpaper. PhotoPagerAdapter builds one PhotoViewerFragment per entry of the photo
 * file array, taking the title and caption from parallel arrays, and keeps weak references to live
 * fragments so the captions toggle can reach them. Page-change callbacks push the shared
 * captionsVisible flag into the pages on screen. Wallpaper requests go from the menus through
 * ensureStoragePermission, or onRequestPermissionsResult, to applyPhoto, which either streams the
 * asset into WallpaperManager or exports it to public storage and hands a MediaStore URI to a
 * chooser. WallpaperReceiver is registered in onCreate and unregistered in onDestroy, and it
 * reports success only while wallpaperPending is set.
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
import android.view.MenuInflater;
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

/**
 * Registers itself as the pager's page-change listener in onCreate, so the three
 * OnPageChangeListener methods below run on every swipe.
 */
public class Gallery83912_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Helper class for determining navigation settings.
	 */
	private static MivorioActivity.ThemeChecker navigationHelper = new MivorioActivity.ThemeChecker();

	PhotoViewPager viewPager;
	PhotoPagerAdapter pagerAdapter;
	int startPosition = -1;

	private boolean restorePosition = true;
	/**
	 * Read once per instance. It hides the wallpaper menu entries and makes applyPhoto return at
	 * once when false.
	 */
	private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperDisabled();
	private boolean canShare = true;
	/**
	 * Caption state used when nothing was saved; when false, onCreateOptionsMenu also removes the
	 * captions toggle.
	 */
	private boolean defaultCaptionsVisible = false;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Set just before a direct WallpaperManager.setStream and cleared on IOException or by the
	 * next wallpaper-changed broadcast, so the success toast shows once per direct set. The
	 * chooser path never sets it.
	 */
	private boolean wallpaperPending = false;
	private boolean captionsVisible = defaultCaptionsVisible;
	/**
	 * Created in onCreate and passed to every fragment by getItem, so pages can only be built
	 * after onCreate has assigned it.
	 */
	private ImageLoader preferenceStore = null;

	// Returns a URI to the newly-created copied asset. The export will occur into one of the supported photo directories.
	// The file name will be created using uniqueFileUri() to ensure it doesn't overwrite an image that is already
	// present in the directory, or previously exported.
	private Uri exportPhoto(int photoIndex, boolean isWallpaperExport) {
		Uri returnUri = null;
		File dstFile = null;
		// getPhotoPath gives an asset-relative path, or an empty string when the index is out of
		// range or its array entry is blank.
		String photoAsset = getPhotoPath(photoIndex);
		if (photoAsset != "") {
			Uri srcUri = Uri.parse(photoAsset);
			if (srcUri != null) {
				String srcFile = srcUri.getLastPathSegment();
				// Takes everything from the last dot, so "sunrise.png" gives ".png".
				String srcFileExtension = srcFile.substring(srcFile.lastIndexOf("."));
				String fileBaseName = srcFile;
				if (isWallpaperExport) {
					if (srcFile == null || "".equals(srcFile)) {
						fileBaseName = "wallpaper";
						srcFileExtension = ".jpg";
					} else {
						// Wallpaper exports are named "wallpaper" plus the source extension, then
						// numbered by uniqueFileUri when that name is taken.
						fileBaseName = "wallpaper";
						srcFileExtension = srcFile.substring(srcFile.lastIndexOf("."));
					}
				} else {
					if (srcFile == null || "".equals(srcFile)) {
						fileBaseName = "image";
						srcFileExtension = ".jpg";
					}
				}

				File imageDir;
				// From API 8 the shared Pictures directory is asked for; older systems get the
				// same location built by hand under the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					imageDir = new File(Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES), File.separator + "Promises Daily 365");
				} else {
					imageDir = new File(
							Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Promises Daily 365");
				}
				// Created on demand so the destination file has a parent directory before the
				// copy.
				if (!imageDir.exists()) {
					imageDir.mkdirs();
				}
				String selectedPath = imageDir.getAbsolutePath();
				if (selectedPath != null) {
					selectedPath = uniqueFileUri(imageDir.getAbsolutePath(), fileBaseName, srcFileExtension);
				}
				if (selectedPath != null) {
					returnUri = Uri.parse(selectedPath);
					if (returnUri != null) {
						dstFile = new File(returnUri.getPath());
					}
				}

				if (dstFile != null) {
					try {
						// Opens the asset through a file descriptor and copies it byte for byte;
						// copyAsset closes both streams.
						copyAsset(getResources().getAssets().openFd(photoAsset), dstFile);

						// Let the media provider know there's a new file...
						Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, returnUri);
						sendBroadcast(scanFileIntent);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return returnUri;
	}

	// Returns a URI to use for the photo. If a file that doesn't have the same name already exists, the original
	// name will be used. Otherwise, the name will be built using a number.  For example:
	//
	// wallpaper.jpg
	// wallpaper1.jpg
	// wallpaper2.jpg
	//
	private static String uniqueFileUri(String dir, String baseFileName, String ext) {
		String uri;
		File file;
		int numericSuffix = 0;
		String suffix = baseFileName + ext;
		file = new File(dir, suffix);
		// Tries base+ext first, then base1+ext, base2+ext and so on; with wallpaper.jpg and
		// wallpaper1.jpg present the loop stops at wallpaper2.jpg.
		while (file.exists()) {
			numericSuffix++;
			suffix = baseFileName + numericSuffix + ext;
			file = new File(dir, suffix);
		}
		// Builds the string by concatenation without encoding; exportPhoto parses it back with
		// Uri.parse.
		uri = "file://" + dir + File.separator + suffix;
		return uri;

	}

	/**
	 * Request code used by the rationale dialog's listener; set to 2 on each
	 * ensureStoragePermission call so it matches the case in onRequestPermissionsResult.
	 */
	private int permissionRequestCode;

	// Ensures that the app is allowed to access external storage. If the app doesn't have permission, request it.
	private void ensureStoragePermission() {
		final int REQUEST_STORAGE = 2;
		permissionRequestCode = REQUEST_STORAGE;
		int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// With permission already held the photo is applied at once; otherwise applying waits for
		// onRequestPermissionsResult.
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			// If we should offer a rationale, do so; if not, just request the permission.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
																	Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button requests the permission; cancel just closes the
						// dialog and nothing is applied.
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery83912_Content.this,
																  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
																  permissionRequestCode);
								break;
						}
					}
				};
				new android.support.v7.app.AlertDialog.Builder(this)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, listener)
					.setNegativeButton(android.R.string.cancel, listener)
					.create().show();
			} else {
				// Same code as the dialog path, so both requests end in the same case of
				// onRequestPermissionsResult.
				ActivityCompat.requestPermissions(this,
												  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
												  REQUEST_STORAGE);
			}
		} else {
			applyPhoto(viewPager.getCurrentItem());
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// Must equal REQUEST_STORAGE in ensureStoragePermission. The page applied is the one
			// current when the result arrives, not when the request was made.
			case 2:
				// If user allowed access, export the photo.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					applyPhoto(viewPager.getCurrentItem());
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	private void refreshPhoto(int index, boolean showCaption, boolean isCurrentPage) {
		// The bounds check lets onPageScrolled pass position + 1 on the last page; that index is
		// ignored.
		if (index >= 0 && index < pagerAdapter.getCount()) {
			// Returns the fragment the adapter already holds for that position, or builds one
			// through getItem, and also records the weak reference in fragmentRefs.
			PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter
					.instantiateItem(viewPager, index);

			if (fragment != null) {
				fragment.setCaptionsVisible(showCaption, isCurrentPage);
			}
		}
	}

	private static void copyAsset(AssetFileDescriptor src, File dst) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			// Copies in 8 KB chunks until read returns -1, writing only the len bytes actually
			// read each time.
			byte[] buffer = new byte[8192];
			int len;

			in = new BufferedInputStream(src.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dst));

			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Rethrown after logging so exportPhoto's catch sees the failure.
			throw e;
		} finally {
			// Closing the buffered output flushes its last chunk to the file; a close failure is
			// rethrown like a copy failure.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	private Intent createShareIntent(int photoIndex) {
		// Returns null when sharing is off or the index has no photo; callers start the intent
		// only when it is non-null.
		Intent shareIntent = null;
		if (canShare) {
			if (this.canShare) {
				shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/jpeg");
				String filePath = getPhotoPath(photoIndex);
				if (filePath != "") {
					// The asset path follows the provider authority, so the URI's path is the same
					// relative path used for assets.
					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev445830.app465981.provider.FileAssetProvider/" + filePath));
				} else {
					shareIntent = null;
				}
			}
		}

		if (shareIntent != null) {
			String message = getString(R.string.share_using);
			// Wrapped in a chooser titled with share_using, so a picker is shown rather than a
			// remembered default app.
			shareIntent = Intent.createChooser(shareIntent, message);
		}

		return shareIntent;
	}

	private String getPhotoPath(int photoIndex) {
		// Callers treat an empty string as "no photo": out-of-range index or a blank array entry.
		String filePath = "";

		String[] fileNames = getResources().getStringArray(R.array.Gallery83912_photo_files);
		if (photoIndex >= 0 && photoIndex < fileNames.length) {
			String fileName = fileNames[photoIndex];
			if (!fileName.isEmpty()) {
				// Same folder prefix as PhotoPagerAdapter.getItem; the two must stay in sync for
				// shares and wallpapers to match the displayed image.
				filePath = "Gallery83912/gallery_465981_445830_83912/" + fileName;
			}
		}

		return filePath;
	}

	/**
	 * Before Gingerbread, unless FallbackHelper.useSetAsChooser() says otherwise, the asset is streamed
	 * straight into WallpaperManager. Otherwise it is exported to public storage, given a
	 * MediaStore URI and offered through an ACTION_ATTACH_DATA chooser. Callers reach this through
	 * ensureStoragePermission, because the export writes to external storage.
	 */
	private void applyPhoto(int photoIndex) {
		if (!canSetWallpaper) {
			return;
		}

		// Direct-set branch, used before API 9 unless FallbackHelper asks for the chooser.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !FallbackHelper.useSetAsChooser()) {
			// Use the old-style wallpaper setter.
			String filePath = getPhotoPath(photoIndex);
			if (filePath != "") {
				try {
					// Set before setStream so the wallpaper-changed broadcast that follows finds
					// the flag already true.
					wallpaperPending = true;
					InputStream wallpaperStream = getResources().getAssets().open(filePath);
					WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
					try {
						wallpaperManager.setStream(wallpaperStream);
					} finally {
						wallpaperStream.close();
					}
					getActivityTitleForAnalytics();
					Analytics.trackEvent("Photo", "Set as wallpaper", filePath);
					Analytics.trackEvent("Photo", "Set as wallpaper");
				} catch (IOException e) {
					// Cleared on failure so a later, unrelated wallpaper change does not show the
					// success toast.
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		} else if (canSetWallpaper) {
			// Use the Set As mechanism.
			String filePath = getPhotoPath(photoIndex);
			if (filePath == "") {
				return;
			}

			// Copy (export) the asset...
			Uri uri = exportPhoto(photoIndex, canSetWallpaper);

			File imageFile = new File(uri.getPath());
			String path = imageFile.getAbsolutePath();
			String[] projection = {MediaStore.Images.Media._ID};
			// Match on the file path
			String selection = MediaStore.Images.Media.DATA + "=? ";
			String[] selectionArgs = {path};
			// Query for the ID of the media matching the file path
			Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			ContentResolver contentResolver = getContentResolver();
			// Looks up a MediaStore row whose DATA column equals the exported file's absolute
			// path; the scan broadcast may not have indexed it yet, hence the insert below.
			Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
			Uri setAsUri = null;
			if (c != null && c.moveToFirst()) {
				// The media exists in the database; use the returned path
				int id = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
				// Builds a content URI from the row id, e.g. id 42 gives the external images URI
				// with "/42" appended.
				setAsUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
			} else {
				// The file isn't in the database; insert it and get the path
				if (imageFile.exists()) {
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.DATA, path);
					// Inserts a row holding only the file path and uses the returned URI for the
					// chooser.
					setAsUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				}
			}
			if (c != null) {
				c.close();
			}

			if (setAsUri != null) {
				Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
				intent.setDataAndType(setAsUri, "image/*");
				intent.putExtra("mimeType", "image/*");
				// The grant flags let the chosen app open the MediaStore URI.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				Intent chooser = Intent.createChooser(intent, getResources()
						.getString(R.string.set_as_chooser_title));
				chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivityTitleForAnalytics();
				Analytics.trackEvent("Photo", "Set picture as", filePath);
				Analytics.trackEvent("Photo", "Set picture as");

				try {
					// When no app handles ACTION_ATTACH_DATA, FallbackHelper's fallback is
					// launched if available; otherwise the asset is streamed straight into
					// WallpaperManager as in the old-style branch.
					startActivity(chooser);
				} catch (ActivityNotFoundException ex) {
					if (FallbackHelper.isFallbackAvailable()) {
						FallbackHelper.launchFallback(this);
					} else {
						// Failed to use the set-as mechanism; try to apply the wallpaper.
						try {
							if (filePath != "") {
								try {
									wallpaperPending = true;
									InputStream wallpaperStream = getResources().getAssets().open(filePath);
									WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
									try {
										wallpaperManager.setStream(wallpaperStream);
									} finally {
										wallpaperStream.close();
									}
									getActivityTitleForAnalytics();
									Analytics.trackEvent("Photo", "Set as wallpaper",
												filePath);
									Analytics.trackEvent("Photo", "Set as wallpaper");
								} catch (IOException e) {
									wallpaperPending = false;
									Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								}
							}
						} catch (NullPointerException npe) {
							// Ignored; the wallpaper could not be applied.
						}
					}
				}
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float offset, int positionOffsetPixels) {
		// Refreshes the page being left and the one coming in, e.g. position 3 at offset 0.5
		// updates pages 3 and 4; neither is marked current.
		refreshPhoto(position, captionsVisible, false);
		refreshPhoto(position + 1, captionsVisible, false);
	}

	@Override
	public void onPageSelected(int position) {
		this.viewPager.touchTarget = null;
		refreshPhoto(position, captionsVisible, false);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery83912_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected int getDetailOverridesResId() {
		int resId = super.getDetailOverridesResId();

		// Maps each unpinned detail style to its pinned counterpart; any other style id passes
		// through unchanged.
		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
			resId = R.style.DetailOverrides_PinnedNoImage;
		}

		return resId;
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
		return navigationHelper.matchesTheme(this, "material");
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
	public boolean onContextItemSelected(MenuItem item) {
		int index = viewPager.getCurrentItem();
		if (index != -1) {
			// Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share.
			// Group 2 is consumed without doing anything.
			switch (item.getGroupId()) {
				case 1:
					// Set Wallpaper.
					if (canSetWallpaper) {
						ensureStoragePermission();
					}
					break;

				case 2:
					break;

				case 3:
					// Share picture.
					if (canShare) {
						Intent shareIntent = createShareIntent(index);
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;

				default:
					return super.onContextItemSelected(item);
			}

			return true;
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery83912_activity_title);

		if (savedInstanceState != null) {
			// Restore the state.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		} else {
			captionsVisible = defaultCaptionsVisible;
		}

		preferenceStore = ImageLoader.create(this);
		IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Must stay paired with unregisterReceiver in onDestroy.
		registerReceiver(wallpaperReceiver, wallpaperChangedFilter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		viewPager = (PhotoViewPager) findViewById(R.id.pager);
		// Converts 16 dp to pixels for the gap between pages, e.g. 32 px at density 2.0.
		int interval = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
				.getDisplayMetrics());
		viewPager.setPageMargin(interval);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);

		if (restorePosition) {
			Bundle bundleExtras = getIntent().getExtras();
			int index = -1;
			if (bundleExtras != null) {
				// -1 means no index was passed, and the pager stays on page 0.
				index = bundleExtras.getInt("index_position", -1);
			}
			if (index != -1) {
				// Jumps without animation so intermediate pages are not scrolled through.
				viewPager.setCurrentItem(index, false);
			}
		}

		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (canSetWallpaper) {
			// Group ids here must match the cases in onContextItemSelected.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (canShare) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null) {
			// With defaultCaptionsVisible false, the inflated captions item is removed.
			if (!defaultCaptionsVisible) {
				menu.removeItem(R.id.captions);
			}

			if (!canSetWallpaper) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (canShare) {
			// Added in code under R.id.share, which onOptionsItemSelected handles, and shown as a
			// toolbar action.
			MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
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

		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int index;
		Intent shareIntent;
		switch (item.getItemId()) {
			case R.id.share:
				index = this.viewPager.getCurrentItem();
				shareIntent = createShareIntent(index);
				if (shareIntent != null) {
					startActivity(shareIntent);
				}
				return true;

			case R.id.captions:
				// Flips the shared flag, updates the current page as current, then pushes the flag
				// to every other page still reachable through fragmentRefs. Collected or cleared
				// fragments are skipped, and pages built later get the flag from getItem.
				captionsVisible = !captionsVisible;
				index = this.viewPager.getCurrentItem();
				refreshPhoto(index, captionsVisible, true);
				for (int i = 0; i < pagerAdapter.getCount(); ++i) {
					Fragment cachedFragment = null;
					WeakReference<Fragment> weakRef = pagerAdapter.fragmentRefs.get(i);
					if (weakRef != null) {
						cachedFragment = weakRef.get();
					}
					PhotoViewerFragment fragment = (PhotoViewerFragment) cachedFragment;
					if (i != index) {
						if (fragment != null) {
							fragment.setCaptionsVisible(captionsVisible, false);
						}
					}
				}
				return true;

			case R.id.set_as_wallpaper:
				ensureStoragePermission();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		if (state != null) {
			// Same key and default as in onCreate.
			captionsVisible = state.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(state);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Saved under the key read back by onCreate and onRestoreInstanceState.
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

	@Override
	protected void setContentView() {
		// The layout must provide a PhotoViewPager with id pager and a LinearLayout with id
		// contentAdLayout, both looked up in onCreate.
		setContentView(R.layout.photo_main);
	}

	private final class WallpaperReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows the toast only when this activity started a direct set, then clears the flag
			// so each set yields one toast.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Keyed by pager position and holds only weak references, so cached fragments can still be
		 * collected; the captions toggle in onOptionsItemSelected reads it.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			// Clears the reference on destroy so the captions loop skips the removed page.
			super.destroyItem(container, position, object);
			WeakReference<Fragment> weakRef = fragmentRefs.get(position);
			if (weakRef != null) {
				weakRef.clear();
			}
		}

		@Override
		public final int getCount() {
			// The page count is the length of the file array; the title and caption arrays are
			// indexed by the same position and must be at least as long.
			return getResources().getStringArray(com.mivorio.dev445830.app465981.R.array.Gallery83912_photo_files).length;
		}

		@Override
		public final Fragment getItem(int position) {
			Fragment photoFragment = null;

			Resources resources = getResources();
			if (resources != null) {
				String[] photoFiles = resources
						.getStringArray(R.array.Gallery83912_photo_files);
				String[] photoTitles = resources
						.getStringArray(R.array.Gallery83912_photo_titles);
				String[] photoCaptions = resources
						.getStringArray(R.array.Gallery83912_photo_captions);
				if (photoFiles != null && photoTitles != null && photoCaptions != null) {
					String filePath = "Gallery83912/gallery_465981_445830_83912/" + photoFiles[position];
					photoFragment = PhotoViewerFragment.newInstance(filePath,
																				photoTitles[position],
																				photoCaptions[position],
																				captionsVisible,
																				preferenceStore);
				}
			}

			return photoFragment;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// The superclass may hand back a fragment it already holds; any older weak reference
			// for this position is cleared and replaced.
			Object object = super.instantiateItem(container, position);

			if (object != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) object;

				WeakReference<Fragment> weakRef = fragmentRefs.get(position);

				if (weakRef != null) {
					weakRef.clear();
				}

				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}

			return object;
		}
	}
}
