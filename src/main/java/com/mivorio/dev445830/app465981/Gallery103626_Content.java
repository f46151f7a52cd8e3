/*
 * Shows a swipeable full-screen gallery of photos bundled as app assets and lets the user share
 * the current photo or set it as wallpaper. The pager adapter builds one viewer fragment per entry
 * of the photo-files array and keeps weak references to live fragments so caption visibility can
 * be pushed to them. The caption state lives in the activity, survives recreation through the
 * saved-state bundle, and is reapplied as pages scroll into view. Setting a wallpaper first passes
 * a storage-permission check. It then either writes the asset straight to WallpaperManager or
 * copies it to public storage, registers it with MediaStore and offers the system "Set as"
 * chooser.
 */
package com.mivorio.dev445830.app465981;

import android.Manifest;
import android.app.Dialog;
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
 * Activity hosting the photo pager. It acts as its own page-change listener so caption state can
 * be reapplied while the user swipes.
 */
public class Gallery103626_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

	/**
	 * When true, onCreate jumps to the page given by the launching intent's index extra.
	 */
	private boolean scrollToIndex = true;
	/**
	 * Decided once, when the activity is built. It gates the wallpaper context-menu entry, the
	 * options-menu item and all of setPhotoAs.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
	private boolean shareEnabled = true;
	private boolean captionsDefault = false ;
	/**
	 * Registered in onCreate and unregistered in onDestroy. Its lifetime is tied to the activity.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Raised just before a direct WallpaperManager write and cleared on IOException or by the
	 * receiver. Only wallpaper changes made while it is set produce the success toast.
	 */
	private boolean wallpaperSetPending = false;
	private static ThemeChecker themeHelper = new ThemeChecker();
	/**
	 * Shared by all pages. New fragments receive it through getItem, and live ones are updated by
	 * setFragmentCaptions or the captions menu action.
	 */
	private boolean captionsShown = captionsDefault;
	/**
	 * Created in onCreate before the adapter is attached, because getItem hands it to every new
	 * fragment.
	 */
	private ImageLoader captionStore = null;
	/**
	 * Read by the rationale dialog's listener when it requests the permission, so it must be set
	 * before that dialog is shown.
	 */
	private int permissionRequestCode;

	@Override
	protected boolean isParentReachable() {
		// The parent screen is reachable only when the theme helper reports the "material" theme
		// for this activity.
		return themeHelper.matchesTheme(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
	    return (getResources().getStringArray(R.array.activity_000_classes));
	}

	/**
	 * Turns the system wallpaper-changed broadcast into a success toast. It clears the pending
	 * flag so later wallpaper changes made elsewhere stay silent.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}

	/**
	 * Pager adapter whose page count is the length of the photo-files array.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Position to weak fragment reference. It lets the captions toggle reach fragments that
		 * are still alive without keeping destroyed pages in memory.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;

			Resources res = getResources();
			if (res != null) {
				// The files, titles and captions arrays are parallel. Titles and captions must
				// have an entry at every position the files array has, or indexing past their end
				// throws.
				String [] photoFiles = res.getStringArray(R.array.Gallery103626_photo_files);
				String [] photoTitles = res.getStringArray(R.array.Gallery103626_photo_titles);
				String [] photoCaptions = res.getStringArray(R.array.Gallery103626_photo_captions);
				if (photoFiles != null && photoTitles != null && photoCaptions !=null) {
					// The asset path is the gallery folder prefix plus the file name. This is the
					// same form getPhotoPath builds, so sharing and wallpaper use the same asset.
					fragment = PhotoViewerFragment.newInstance("Gallery103626/"+"gallery_465981_445830_103626" +"/"+ photoFiles[position], photoTitles[position], photoCaptions[position], captionsShown, captionStore);
				}
			}

			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass returns an existing fragment for this position if it has one, and
			// otherwise calls getItem. The cache is refreshed either way.
			Object object = super.instantiateItem(container, position);
			if (object != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) object;
				WeakReference<Fragment> item = fragmentCache.get(position);
				// The previous reference is cleared before being replaced, so an older fragment at
				// this position is no longer reachable through the cache.
				if (item != null)
					item.clear();
				fragmentCache.put(position, new WeakReference<Fragment>(fragment));
			}
			return object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// The map entry stays in place but its referent is cleared. The captions loop then
			// sees null and skips this position.
			WeakReference<Fragment> item = fragmentCache.get(position);
			if (item != null)
				item.clear();
		}

		@Override
		public int getCount() {
			return getResources().getStringArray(R.array.Gallery103626_photo_files).length;
		}

	}

	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
	int selectedIndex = -1;

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	private Uri exportPhoto(int index, boolean forWallpaper) {
		File cacheDir = null;
		String photoUrl = "";
		Uri photoUri = null;
		photoUrl = getPhotoPath(index);
		if (photoUrl != "")
			photoUri = Uri.parse(photoUrl);
		if (photoUri != null) {
			String filename = photoUri.getLastPathSegment();
			String extension = filename.substring(filename.lastIndexOf("."));
			if (forWallpaper) {
				if (filename != null && !"".equals(filename)) {
					extension = filename.substring(filename.lastIndexOf("."));
					filename = "wallpaper";
				} else {
					filename = "wallpaper";
					extension = ".jpg";
				}
			} else {
				if (filename == null || "".equals(filename)) {
					filename = "image";
					extension = ".jpg";
				}
			}
			// From Froyo on, the public Pictures directory API is used. Older releases build the
			// same Pictures subfolder under external storage by hand.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				cacheDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Promises Daily 365");
			else
				cacheDir = new File(Environment.getExternalStorageDirectory()	+ File.separator + "Pictures" + File.separator + "Promises Daily 365");
			if (!cacheDir.exists())
				cacheDir.mkdirs();

			String cacheUri = cacheDir.getAbsolutePath();
			if (cacheUri != null)
				cacheUri = uniqueFileUri(cacheUri, filename, extension);
			if (cacheUri != null) {
				photoUri = Uri.parse(cacheUri);
				if (photoUri != null)
					cacheDir = new File(photoUri.getPath());
				else
					cacheDir = null;
			} else
				photoUri = null;
			if (cacheDir != null) {
				try {
					copyAssetToFile(getResources().getAssets().openFd(photoUrl),
							cacheDir);
					// The scan broadcast lets MediaStore index the new file, so setPhotoAs can
					// look it up by its path.
					sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return (photoUri);
	}

	private static String uniqueFileUri(String destfolder, String filename, String extension) {
		String uri = null;
		File file = new File(destfolder, filename+extension);
		int i=0;

		while(file.exists()){
			i++;
			file = new File(destfolder, filename+i+extension);
		}
		uri = "file://"+destfolder+File.separator+filename+((i>0) ? i : "")+extension;

		return(uri);
	}

	private static final int REQUEST_STORAGE = 2;

	/**
	 * Makes sure WRITE_EXTERNAL_STORAGE is granted before setPhotoAs runs on the current page. If
	 * it is not yet granted, the result arrives later in onRequestPermissionsResult.
	 */
	private void saveWithPermissionCheck() {
		permissionRequestCode = REQUEST_STORAGE;
		if (android.support.v4.content.ContextCompat.checkSelfPermission(
				this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(
					this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Show an explanation to the user *asynchronously* -- don't block
				// this thread waiting for the user's response! After the user
				// sees the explanation, try again to request the permission.
				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Negative and neutral do nothing, so cancelling leaves the permission
						// unrequested until the next attempt.
						switch (which) {
							case Dialog.BUTTON_NEGATIVE:
								break;
							case Dialog.BUTTON_NEUTRAL:
								break;
							case Dialog.BUTTON_POSITIVE:
								// Show the permissions dialog
								ActivityCompat.requestPermissions(Gallery103626_Content.this,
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
						.create()
						.show();

			} else {

				// No explanation needed, we can request the permission.

				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						REQUEST_STORAGE);
			}
		} else {
			// Reached only when permission is already held, so the action runs at once on the page
			// now showing.
			setPhotoAs(pager.getCurrentItem());
			// Permission has already been granted
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case REQUEST_STORAGE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// Acts on whichever page is current when the grant arrives, which may differ
					// from the page shown when the request was made.
					setPhotoAs(pager.getCurrentItem());

				}
				// A denial or an empty result ends here silently, with no message.
				return;
			}

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery103626_activity_title);
		// A saved bundle without the key gives true, not captionsDefault.
		captionsShown = (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;
		captionStore = ImageLoader.create(this);
		IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, wallpaperFilter);
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = (PhotoViewPager) findViewById(R.id.pager);
		// A 16dp gap between pages, converted to pixels for this screen's density.
		pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);

		if (scrollToIndex) {
			Bundle extras = getIntent().getExtras();
			int index = -1;

			// A missing extra falls back to -1, and the pager then stays on its first page.
			if (extras != null)
				index = extras.getInt("index_position", -1);

			if (index != -1) {
				// Jumps without animation so the chosen photo appears directly and no swipe is
				// played out.
				pager.setCurrentItem(index, false);
			}
		}

		// Puts the content-placement ad into the layout's ad container.
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
	}

	@Override
	public void onDelayedAdLoad(){
		super.onDelayedAdLoad();
		// Loads the same placement into the same container when the base class triggers a delayed
		// load.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause(){
		super.onPause();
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
	protected void onRestoreInstanceState(Bundle state) {
		// Restores the caption flag before the superclass restores view and fragment state.
		if (state != null)
			captionsShown = state.getBoolean("CaptionState", true);
		super.onRestoreInstanceState(state);
	}

	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);
		// Group ids identify the actions. Group 1 is wallpaper and group 3 is share, matching
		// onContextItemSelected.
		if (wallpaperEnabled)
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		if (shareEnabled)
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
	}

	/**
	 * Goes through instantiateItem to get the fragment at index, which returns an existing
	 * fragment if there is one. The range check drops index+1 when the last page is scrolled.
	 */
	private void setFragmentCaptions(int index, boolean enabled, boolean animate) {
		if (index >= 0 && index < pagerAdapter.getCount()) {
			PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
			if (fragment != null)
				fragment.setCaptionsVisible(enabled, animate);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Both the leaving page and the page coming in get the current caption state, so a swipe
		// never reveals a page that disagrees.
		setFragmentCaptions(position, captionsShown, false);
		setFragmentCaptions(position+1, captionsShown, false);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageSelected(int position) {
		// Clears the pager's touchTarget each time a new page settles.
		pager.touchTarget = null;
		setFragmentCaptions(position, captionsShown, false);
	}

	/**
	 * Streams the asset into destFile in 8 KB chunks. Any IOException is printed and rethrown to
	 * the caller after the streams are closed.
	 */
	private static void copyAssetToFile(AssetFileDescriptor photoDescriptor, File destFile) throws IOException {
		InputStream is = null;
		OutputStream os = null;
		try {
			byte[] buffer = new byte[8192];
			int length;
			is = new BufferedInputStream(photoDescriptor.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(destFile));
			while ((length = is.read(buffer)) != -1)
				os.write(buffer, 0, length);
		} catch (IOException e) {
			e.printStackTrace();
			throw(e);
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw(e);
			}
			try {
				if (os != null)
					os.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw(e);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int index = pager.getCurrentItem();
		// Any group other than 1, 2 or 3 goes to the superclass.
		if (index != -1) {
			switch (item.getGroupId()) {
			case 1:
				// Goes through the permission check rather than calling setPhotoAs directly,
				// because the export path writes to public storage.
				if (wallpaperEnabled)
					saveWithPermissionCheck();
				break;
			// Group 2 is consumed and does nothing.
			case 2:
				break;
			case 3:
				if (shareEnabled) {
					Intent intent = createShareIntent(index);
					if (intent != null)
						startActivity(intent);
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
		} else {
			return super.onContextItemSelected(item);
		}
		return true;
	}

	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery103626_activity_title);
	}

	/**
	 * Returns a chooser wrapping an image/jpeg ACTION_SEND whose stream is a content Uri: the
	 * app's asset provider authority followed by the asset path. It returns null when shareEnabled
	 * is false or the index has no photo path.
	 */
	private Intent createShareIntent(int index) {
		Intent resultIntent = null;

		if (shareEnabled) {
			Intent intent = null;
			if (shareEnabled) {
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/jpeg");
				String photoPath = getPhotoPath(index);
				if (photoPath != "")
					intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev445830.app465981.provider.FileAssetProvider/"+photoPath));
				else
					intent = null;
			}
			if (intent != null)
				resultIntent = Intent.createChooser(intent, getString(R.string.share_using));
		}

		return resultIntent;
	}

	/**
	 * Returns "" for an out-of-range index or an empty array entry. For an entry "a.jpg" it
	 * returns the gallery folder prefix followed by "/a.jpg".
	 */
	private String getPhotoPath(int index) {
		String photoPath = "";

		String[] photoFiles = getResources().getStringArray(
				R.array.Gallery103626_photo_files);

		if (index >= 0 && index < photoFiles.length) {
			if (!photoFiles[index].isEmpty())
				photoPath = "Gallery103626/"+"gallery_465981_445830_103626" +"/"+ photoFiles[index];
		}

		return photoPath;
	}

	/**
	 * Does nothing unless wallpaperEnabled. Before Gingerbread, and when the fallback helper does
	 * not prefer the chooser, it writes the asset straight to the wallpaper. Otherwise it exports
	 * the photo and launches the system "Set as" chooser.
	 */
	private void setPhotoAs(int index) {
		InputStream is;
		if (wallpaperEnabled) {
			// Set the wallpaper directly on releases before Gingerbread,
			// unless the FallbackHelper is preferred
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD && !FallbackHelper.useSetAsChooser()) {
				String photoPath = getPhotoPath(index);
				if (photoPath != "") {
					try {
						// Set before setStream so the wallpaper-changed broadcast it causes is
						// shown as success.
						wallpaperSetPending = true;
						is = getResources().getAssets().open(photoPath);
						WallpaperManager wm = WallpaperManager.getInstance(this);
						try {
							// The inner finally closes the asset stream even if setStream throws.
							// That exception then reaches the outer catch.
							wm.setStream(is);
						} finally {
							is.close();
						}
						getActivityTitleForAnalytics();
						Analytics.trackEvent("Photo",
								"Set as wallpaper", photoPath);
						Analytics.trackEvent("Photo",
								"Set as wallpaper");
					} catch (IOException e) {
						wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper,
								Toast.LENGTH_LONG).show();
					}
				}
			} else {
				if (wallpaperEnabled) {
					// Otherwise use ATTACH_DATA to launch Android's "Set as..." dialog
					String photoPath = getPhotoPath(index);
					if (photoPath != "") {
						// The exported copy gives other apps a real file that they can resolve
						// through MediaStore.
						Uri photoUri = exportPhoto(index, wallpaperEnabled);
						File shareFile = new File(photoUri.getPath());
						Uri outUri = null;
						String filePath = shareFile.getAbsolutePath();
						ContentResolver cr = this.getContentResolver();
						// Looks for an existing MediaStore row whose DATA column equals the
						// exported path.
						Cursor c = cr.query( MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[] { MediaStore.Images.ImageColumns._ID},
								MediaStore.Images.ImageColumns.DATA + "=? ",
								new String[] {filePath}, null);
						if (c != null && c.moveToFirst()) {
							int id = c.getInt(c.getColumnIndex(MediaStore.Images.ImageColumns._ID));
							outUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						} else if (shareFile.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.ImageColumns.DATA, filePath);
							outUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (c != null) c.close();

						if (outUri != null) {
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(outUri, "image/*");
							intent.putExtra("mimeType", "image/*");
							// Lets the chosen app read and write the image behind the content Uri.
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							Intent resultIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							// The chooser is started in a new task.
							resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivityTitleForAnalytics();
							Analytics.trackEvent("Photo", "Set picture as", photoPath);
							Analytics.trackEvent("Photo", "Set picture as");
							try {
								startActivity(resultIntent);
							} catch (ActivityNotFoundException e) {
								// Failsafe! If no handler for ATTACH_DATA intent, try using the fallback
								if (FallbackHelper.isFallbackAvailable()) {
									FallbackHelper.launchFallback(this);
								} else {
									try {
										if (photoPath != "") {
											try {
												wallpaperSetPending = true;
												is = getResources().getAssets().open(photoPath);
												WallpaperManager wm = WallpaperManager.getInstance(this);
												try {
													wm.setStream(is);
												} finally {
													is.close();
												}
												getActivityTitleForAnalytics();
												Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
												Analytics.trackEvent("Photo", "Set as wallpaper");
											} catch (IOException e2) {
												wallpaperSetPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									} catch (NullPointerException e2) {}
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Saves the caption flag under the same key that onCreate and onRestoreInstanceState read.
		if (savedInstanceState != null)
			savedInstanceState.putBoolean("CaptionState", captionsShown);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null) {
			// With captionsDefault false, as initialized, the captions toggle is removed from the
			// menu.
			if (!captionsDefault)
				menu.removeItem(R.id.captions);

			if (!wallpaperEnabled)
				menu.removeItem(R.id.set_as_wallpaper);
		}
		if (shareEnabled) {
			// The share item is added in code rather than from the menu resource, and is shown
			// permanently in the toolbar with a share icon.
			MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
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
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.share:
			Intent shareIntent = createShareIntent(pager.getCurrentItem());
			if (shareIntent != null) {
				startActivity(shareIntent);
			}
			return true;
		case R.id.captions:
			// Toggles the shared flag. The current page animates its change and the others switch
			// instantly.
			captionsShown = !captionsShown;
			int currentIndex = pager.getCurrentItem();
			setFragmentCaptions(currentIndex, captionsShown, true);
			// Fragments already released from the cache are skipped. They pick up captionsShown
			// through getItem when they are recreated.
			for (int i = 0; i < pagerAdapter.getCount(); i++) {
				Fragment cached = null;
				WeakReference<Fragment> reference = pagerAdapter.fragmentCache.get(i);
				if (reference != null)
					cached = reference.get();
				PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
				if (i != currentIndex && fragment != null)
					fragment.setCaptionsVisible(captionsShown, false);
			}
			return true;
		case R.id.set_as_wallpaper:
			// Same path as the context-menu wallpaper entry: permission check first, then
			// setPhotoAs.
			saveWithPermissionCheck();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * Maps the two unpinned detail styles to their pinned counterparts, so this screen's toolbar
	 * is always pinned. Any other style is returned unchanged.
	 */
	@Override
	protected int getDetailOverridesResId() {
		int baseOverride = super.getDetailOverridesResId();
		if (baseOverride == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
			return R.style.DetailOverrides_PinnedWithBackgroundImage;
		if (baseOverride == R.style.DetailOverrides_UnpinnedNoImage)
			return R.style.DetailOverrides_PinnedNoImage;
		return baseOverride;
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
}
