/*
 * Shows bundled asset photos in a swipeable pager, one fragment per entry of three parallel string
 * arrays (files, titles, captions), and lets the user toggle captions, share the current photo, or
 * set it as wallpaper. Caption visibility lives in one activity field: new fragments read it when
 * created, and updateFragment pushes it into live fragments as pages are scrolled, selected or
 * toggled. The field survives recreation through the saved-state bundle. Wallpaper requests pass a
 * storage-permission check, then setPhotoAs either streams the asset into WallpaperManager or
 * copies it to public Pictures storage and offers an attach-data chooser for a MediaStore URI.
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery86475_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
	int currentIndex = -1;
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
	private boolean restorePosition = true;
	/**
	 * Read once when the activity is constructed; it decides whether wallpaper menu items appear
	 * and whether setPhotoAs does anything.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
	private boolean shareEnabled = true;
	private boolean captionsAvailable = false;
	/**
	 * Registered for ACTION_WALLPAPER_CHANGED in onCreate and unregistered in onDestroy.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * True only from the start of a direct wallpaper write until the next wallpaper-change
	 * broadcast or an IOException, so the success toast is shown only for changes this activity
	 * made.
	 */
	private boolean wallpaperPending = false;
	/**
	 * This initial copy of captionsAvailable is overwritten in onCreate before any fragment reads
	 * it.
	 */
	private boolean captionsVisible = captionsAvailable;
	/**
	 * Created in onCreate and handed to every fragment the adapter builds.
	 */
	private ImageLoader captionStore = null;
	private static MivorioActivity.ThemeChecker sAnalyticsHelper = new MivorioActivity.ThemeChecker();
	/**
	 * Holds 2 once checkStoragePermissionThenSet runs, which is before the rationale dialog's
	 * listener can read it.
	 */
	private int storagePermissionRequestCode;

	private Uri exportPhotoToPictures(int index, boolean isWallpaper) {
		String photoFile = this.getPhotoPath(index);
		File destFile = null;
		String strUri = "";
		Uri auth;
		Uri myUri;
		if (photoFile != "") {
			auth = Uri.parse(photoFile);
			if (auth != null) {
				strUri = auth.getLastPathSegment();
				String extension = strUri.substring(strUri.lastIndexOf("."));
				String title;
				if (isWallpaper) {
					if (strUri != null && !"".equals(strUri)) {
						extension = strUri.substring(strUri.lastIndexOf("."));
						title = "wallpaper";
					} else {
						title = "wallpaper";
						extension = ".jpg";
					}
				} else if (strUri != null && !"".equals(strUri)) {
					title = strUri;
				} else {
					title = "image";
					extension = ".jpg";
				}

				File myFileDir;
				// getExternalStoragePublicDirectory exists only from API 8; older versions build
				// the same path by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					myFileDir = new File(Environment.getExternalStoragePublicDirectory("Pictures"), File.separator + "Promises Daily 365");
				} else {
					myFileDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Promises Daily 365");
				}

				if (!myFileDir.exists()) {
					// mkdirs also creates any missing parent folders.
					myFileDir.mkdirs();
				}

				String strUrl = myFileDir.getAbsolutePath();
				if (strUrl != null) {
					strUrl = uniqueFileUrl(strUrl, title, extension);
				}

				if (strUrl != null) {
					myUri = Uri.parse(strUrl);
					if (myUri != null) {
						destFile = new File(myUri.getPath());
					}
				} else {
					myUri = null;
				}

				if (destFile != null) {
					try {
						AssetFileDescriptor descriptor = this.getResources().getAssets().openFd(photoFile);
						copyAssetToFile(descriptor, destFile);
						// The scan broadcast makes the new file show up in MediaStore, which
						// setPhotoAs then queries.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, myUri));
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
				return myUri;
			}
		}

		return null;
	}

	/**
	 * Streams the asset's bytes into destFile in 8 KB chunks and closes both streams in finally; a
	 * read, write or close failure is printed and rethrown to the caller.
	 */
	private static void copyAssetToFile(AssetFileDescriptor sourceFile, File destFile) throws IOException {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;

		try {
			byte[] buffer = new byte[8192];
			in = new BufferedInputStream(sourceFile.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(destFile));

			int nread;
			while ((nread = in.read(buffer)) != -1) {
				out.write(buffer, 0, nread);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			try {
				if (in != null) {
					in.close();
				}

				if (out != null) {
					out.close();
				}
			} catch (IOException closeEx) {
				closeEx.printStackTrace();
				throw closeEx;
			}

		}

	}

	private static String uniqueFileUrl(String directory, String filename, String extension) {
		String numberedFilename = filename + extension;
		File fileTest = new File(directory, numberedFilename);

		for (int number = 0; fileTest.exists(); fileTest = new File(directory, numberedFilename)) {
			++number;
			numberedFilename = filename + number + extension;
		}

		return "file://" + directory + File.separator + numberedFilename;
	}

	/**
	 * On recreation the caption state comes from the saved bundle, defaulting to true; on a first
	 * launch it is captionsAvailable.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setToolbarTitle(R.string.Gallery86475_activity_title);

		captionsVisible = savedInstanceState != null?savedInstanceState.getBoolean("CaptionState", true):captionsAvailable;
		captionStore = ImageLoader.create(this);

		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// The receiver must be registered before any wallpaper write so the change broadcast is
		// caught.
		registerReceiver(wallpaperReceiver, intentFilter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = (PhotoViewPager) this.findViewById(R.id.pager);
		// 16 dp becomes 32 px at density 2.0.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, this.getResources().getDisplayMetrics());
		this.pager.setPageMargin(pageMargin);
		this.pager.setAdapter(this.pagerAdapter);
		this.pager.setOnPageChangeListener(this);
		if (this.restorePosition) {
			Bundle bundle = this.getIntent().getExtras();
			int imageIndex = -1;
			if (bundle != null) {
				// A missing extra or -1 leaves the pager on page 0; any other index opens that
				// page without a scroll animation.
				imageIndex = bundle.getInt("index_position", -1);
			}

			if (imageIndex != -1) {
				this.pager.setCurrentItem(imageIndex, false);
			}
		}

		// onDelayedAdLoad repeats this same load into the same layout.
		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, contentAdLayout, com.mivorio.dev445830.app465981.ads.AdPlacement.CONTENT);
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onStop() {
		super.onStop();
	}

	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		this.unregisterReceiver(this.wallpaperReceiver);
	}

	/**
	 * onCreate casts R.id.pager to PhotoViewPager and R.id.contentAdLayout to LinearLayout, so
	 * this layout must provide both with those types.
	 */
	protected void setContentView() {
		this.setContentView(R.layout.photo_main);
	}

	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, contentAdLayout, com.mivorio.dev445830.app465981.ads.AdPlacement.CONTENT);
	}

	protected String getActivityTitleForAnalytics() {
		return this.getString(R.string.Gallery86475_activity_title);
	}

	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * Swaps the two unpinned detail styles for their pinned counterparts; any other style id
	 * passes through unchanged.
	 */
	protected int getDetailOverridesResId() {
		int resId = super.getDetailOverridesResId();
		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
			resId = R.style.DetailOverrides_PinnedNoImage;
		}

		return resId;
	}

	/**
	 * Captions and wallpaper items come from the menu resource and are removed when disabled;
	 * share is added in code as an always-shown action with its own icon.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		MenuItem item;
		if (menu != null) {
			if (!this.captionsAvailable) {
				menu.removeItem(R.id.captions);
			}

			if (!this.wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (this.shareEnabled) {
			item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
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

	/**
	 * Toggling captions flips the shared flag, animates the change on the current page, and then
	 * updates the other pages' fragments without animation.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.captions:
				this.captionsVisible = !this.captionsVisible;
				int savedPosition = this.pager.getCurrentItem();
				this.updateFragment(savedPosition, this.captionsVisible, true);

				// Only fragments still held by the adapter's weak references are updated
				for (int i = 0; i < this.pagerAdapter.getCount(); ++i) {
					Fragment fragment = null;
					WeakReference<Fragment> fragRef = this.pagerAdapter.fragmentRefs.get(i);
					if (fragRef != null) {
						fragment = fragRef.get();
					}
					PhotoViewerFragment frag = (PhotoViewerFragment) fragment;
					if (i != savedPosition && frag != null) {
						frag.setCaptionsVisible(this.captionsVisible, false);
					}
				}

				return true;
			case R.id.share:
				Intent intent = this.createShareIntent(this.pager.getCurrentItem());
				if (intent != null) {
					this.startActivity(intent);
				}

				return true;
			case R.id.set_as_wallpaper:
				// The wallpaper action goes through the permission check, since setPhotoAs may
				// write to external storage.
				this.checkStoragePermissionThenSet();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Dispatches on the group ids set in onCreateContextMenu: group 1 sets the wallpaper, group 3
	 * shares, and group 2 is consumed with no action.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		int index = this.pager.getCurrentItem();
		if (index == -1) {
			return super.onContextItemSelected(item);
		} else {
			Intent intent;
			switch (item.getGroupId()) {
				case 1:
					if (this.wallpaperEnabled) {
						this.checkStoragePermissionThenSet();
					}
					break;
				case 2:
					break;
				case 3:
					if (this.shareEnabled && (intent = this.createShareIntent(index)) != null) {
						this.startActivity(intent);
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}

			return true;
		}
	}

	/**
	 * Every item uses id 0, so only the group id tells the items apart in onContextItemSelected.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (this.wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}

		if (this.shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}

	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 2 is the request code used by checkStoragePermissionThenSet. An empty grantResults array
		// or a denial does nothing.
		if(requestCode == 2) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				this.setPhotoAs(this.pager.getCurrentItem());
			}

		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * With write permission already granted the photo is set at once; otherwise
	 * onRequestPermissionsResult calls setPhotoAs after a grant, using whichever page is current
	 * at that time.
	 */
	private void checkStoragePermissionThenSet() {
		this.storagePermissionRequestCode = 2;
		int hasWriteExternalStoragePermission = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Without the permission, the request flow runs, with a rationale dialog first when the
		// platform asks for one.
		if(hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
			if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = this.getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog, int which) {
						// The same listener serves both dialog buttons; only BUTTON_POSITIVE
						// requests the permission.
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery86475_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery86475_Content.this.storagePermissionRequestCode);
					}

					}
				};
				android.support.v7.app.AlertDialog.Builder storageDialog = new android.support.v7.app.AlertDialog.Builder(this);
				storageDialog.setMessage(message).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
			}
		} else {
			this.setPhotoAs(this.pager.getCurrentItem());
		}

	}

	/**
	 * Returns a chooser around an ACTION_SEND image/jpeg intent whose stream is a content URI
	 * built from the provider authority plus the asset path, or null when sharing is off or the
	 * index has no photo.
	 */
	private Intent createShareIntent(int index) {
		Intent shareIntent = null;
		if (this.shareEnabled) {
			if (this.shareEnabled) {
				shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/jpeg");
				String photoPath = this.getPhotoPath(index);
				if (photoPath != "") {
					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev445830.app465981.provider.FileAssetProvider/" + photoPath));
				} else {
					shareIntent = null;
				}
			}

			if (shareIntent != null) {
				shareIntent = Intent.createChooser(shareIntent, this.getString(R.string.share_using));
			}
		}

		return shareIntent;
	}

	/**
	 * Maps an index to an asset-relative path: entry a.jpg at index 0 becomes
	 * Gallery86475/gallery_465981_445830_86475/a.jpg. An index outside the array or an empty entry
	 * yields an empty string, which callers test for.
	 */
	private String getPhotoPath(int index) {
		Resources resources = this.getResources();
		String[] photoFiles = resources.getStringArray(R.array.Gallery86475_photo_files);
		if (index >= 0 && index < photoFiles.length && !photoFiles[index].isEmpty()) {
			String photoFile = "Gallery86475/gallery_465981_445830_86475/" + photoFiles[index];
			return photoFile;
		} else {
			return "";
		}
	}

	/**
	 * Before Gingerbread, unless FallbackHelper asks for the chooser, the asset is streamed
	 * straight into WallpaperManager. Otherwise the photo is exported, a MediaStore content URI is
	 * found or created, and an ACTION_ATTACH_DATA chooser is shown. If no activity can take it,
	 * FallbackHelper's fallback runs when available, else the direct stream write is used.
	 */
	private void setPhotoAs(int index) {
		Intent intent;
		if (this.wallpaperEnabled && Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !FallbackHelper.useSetAsChooser()) {
			String photoFile = this.getPhotoPath(index);
			if (photoFile != "") {
				try {
					// Set before the write so the change broadcast it triggers produces the
					// success toast; the catch clears it again.
					this.wallpaperPending = true;
					InputStream stream = this.getResources().getAssets().open(photoFile);
					WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
					try {
						wallpaperManager.setStream(stream);
					} finally {
						stream.close();
					}
					this.getActivityTitleForAnalytics();
					Analytics.trackEvent("Photo", "Set as wallpaper", photoFile);
					Analytics.trackEvent("Photo", "Set as wallpaper");
				} catch (IOException ex) {
					this.wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		} else if (this.wallpaperEnabled) {
			String containerFolder = this.getPhotoPath(index);
			if (containerFolder != "") {
				Uri myUri = this.exportPhotoToPictures(index, this.wallpaperEnabled);
				File targetURI = new File(myUri.getPath());
				Uri contentUri = null;
				String filePath = targetURI.getAbsolutePath();
				// Looks for an existing MediaStore row whose _data is the exported path; if none
				// exists but the file does, a row is inserted with that path. Either way this
				// yields a content URI, and without one nothing is launched.
				Cursor cur = this.getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{filePath}, null);
				int id;
				if (cur != null && cur.moveToFirst()) {
					id = cur.getInt(cur.getColumnIndex("_id"));
					contentUri = Uri.withAppendedPath(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
				} else if (targetURI.exists()) {
					ContentValues value = new ContentValues();
					value.put("_data", filePath);
					contentUri = this.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, value);
				}
				if (cur != null) {
					cur.close();
				}

				if (contentUri != null) {
					intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(contentUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					// The grants let the receiving app open the MediaStore URI.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooserIntent = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
					chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					this.getActivityTitleForAnalytics();
					Analytics.trackEvent("Photo", "Set picture as", containerFolder);
					Analytics.trackEvent("Photo", "Set picture as");

					try {
						this.startActivity(chooserIntent);
					} catch (ActivityNotFoundException notFoundEx) {
						if (FallbackHelper.isFallbackAvailable()) {
							FallbackHelper.launchFallback(this);
						} else {
							try {
								if (containerFolder != "") {
									try {
										// Same direct write as the pre-Gingerbread branch,
										// including the pending flag and failure toast.
										this.wallpaperPending = true;
										InputStream stream = this.getResources().getAssets().open(containerFolder);
										WallpaperManager wallpaperManager1 = WallpaperManager.getInstance(this);
										try {
											wallpaperManager1.setStream(stream);
										} finally {
											stream.close();
										}
										this.getActivityTitleForAnalytics();
										Analytics.trackEvent("Photo", "Set as wallpaper", containerFolder);
										Analytics.trackEvent("Photo", "Set as wallpaper");
									} catch (IOException ioEx) {
										this.wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException npe) {
								;
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Stores captionsVisible under CaptionState, which onCreate and onRestoreInstanceState read
	 * back with a default of true.
	 */
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putBoolean("CaptionState", this.captionsVisible);
		}

	}

	protected void onRestoreInstanceState(Bundle savedState) {
		if (savedState != null) {
			this.captionsVisible = savedState.getBoolean("CaptionState", true);
		}

		super.onRestoreInstanceState(savedState);
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	/**
	 * Resets the pager's touchTarget, then applies the current caption state to the newly selected
	 * page.
	 */
	@Override
	public final void onPageSelected(int position) {
		this.pager.touchTarget = null;
		this.updateFragment(position, this.captionsVisible, false);
	}

	/**
	 * During a swipe both position and position + 1 can be on screen, so both get the caption
	 * state; updateFragment ignores position + 1 past the last page.
	 */
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		this.updateFragment(position, this.captionsVisible, false);
		this.updateFragment(position + 1, this.captionsVisible, false);
	}

	/**
	 * instantiateItem returns the fragment already attached at that position or creates one, so
	 * the caption state reaches the page either way; positions outside 0 to getCount() - 1 are
	 * ignored.
	 */
	private void updateFragment(int position, boolean captionsVisible, boolean animate) {
		if (position >= 0 && position < this.pagerAdapter.getCount()) {
			PhotoViewerFragment frag = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.pager, position);
			if (frag != null) {
				frag.setCaptionsVisible(captionsVisible, animate);
			}
		}

	}

	protected boolean isToolbarEnabled() {
		return true;
	}

	protected boolean isDetailActivity() {
		return true;
	}

	/**
	 * Asks the shared static checker whether this activity matches the "material" theme.
	 */
	protected boolean isParentReachable() {
		return sAnalyticsHelper.matchesTheme(this, "material");
	}

	public String[] getParentClassNamesArray() {
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * Shows the success toast and clears wallpaperPending only when this activity started a write,
	 * so wallpaper changes made elsewhere show no toast.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		private WallpaperReceiver() {
		}

		public final void onReceive(Context context, Intent intent) {
			if (Gallery86475_Content.this.wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				Gallery86475_Content.this.wallpaperPending = false;
			}

		}
	}

	/**
	 * Builds pages from the three parallel arrays and keeps a weak reference to each position's
	 * last instantiated fragment, so the caption toggle can reach live fragments without keeping
	 * destroyed ones alive.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Keyed by page position, so it holds at most one entry per page; destroyItem clears an
		 * entry's reference but leaves the key in place.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Indexes the titles and captions arrays by the same i as the files array, so both must be
		 * at least as long; the captions flag is read now, so new pages match the current toggle.
		 */
		public final Fragment getItem(int i) {
			Resources resources = Gallery86475_Content.this.getResources();
			if (resources != null) {
				String[] photoFiles = resources.getStringArray(R.array.Gallery86475_photo_files);
				String[] photoTitles = resources.getStringArray(R.array.Gallery86475_photo_titles);
				String[] photoCaptions = resources.getStringArray(R.array.Gallery86475_photo_captions);
				if (photoFiles != null && photoTitles != null && photoCaptions != null) {
					String imagePath = "Gallery86475/gallery_465981_445830_86475/" + photoFiles[i];
					return PhotoViewerFragment.newInstance(imagePath, photoTitles[i], photoCaptions[i], Gallery86475_Content.this.captionsVisible, Gallery86475_Content.this.captionStore);
				}
			}

			return null;
		}

		public final int getCount() {
			// One page per entry of the files array, empty entries included.
			return Gallery86475_Content.this.getResources().getStringArray(R.array.Gallery86475_photo_files).length;
		}

		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			WeakReference<Fragment> fragRef = this.fragmentRefs.get(position);
			if (fragRef != null) {
				fragRef.clear();
			}

		}

		/**
		 * Each call replaces the position's reference with the fragment just returned, clearing
		 * the previous one first.
		 */
		public final Object instantiateItem(ViewGroup container, int position) {
			Object obj = super.instantiateItem(container, position);
			if (obj != null) {
				PhotoViewerFragment frag = (PhotoViewerFragment) obj;
				WeakReference<Fragment> fragRef = this.fragmentRefs.get(position);
				if (fragRef != null) {
					fragRef.clear();
				}

				fragmentRefs.put(position, new WeakReference<Fragment>(frag));
			}

			return obj;
		}
	}
}
