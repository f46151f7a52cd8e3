/*
 * Shows a swipeable pager of photos bundled as assets. File names, titles and captions come from
 * three parallel string-array resources, and the inner adapter turns each index into a
 * PhotoViewerFragment. The context and options menus lead to sharing, which sends a content URI
 * for the asset, and to setting the photo as wallpaper, which first passes a storage permission
 * check and then either streams the asset to WallpaperManager or copies it to public Pictures and
 * offers a "set as" chooser. The caption flag is pushed into fragments through updateFragmentAt
 * and the adapter's weak map. wallpaperPending links a direct wallpaper set to the broadcast
 * receiver, which is registered in onCreate and unregistered in onDestroy.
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
 * Listens to its own pager so that pages scrolled into view get the current caption state.
 */
public class Gallery59438_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

	PhotoPagerAdapter adapter;
	PhotoViewPager pager;
	int pendingIndex = -1;
	/**
	 * When true, onCreate opens on the page given by the "index_position" intent extra.
	 */
	private boolean useIntentIndex = true;
	/**
	 * Decided once, when the instance is created; it gates the menu entries and both branches of
	 * setPhotoAs.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
	private boolean shareEnabled = true;
	/**
	 * Also decides whether the captions toggle stays in the options menu; with false it is
	 * removed.
	 */
	private boolean captionsDefault = false;
	private BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Set just before a direct wallpaper write and cleared by WallpaperReceiver or by a failure,
	 * so the success toast only follows this activity's own change.
	 */
	private boolean wallpaperPending = false;
	private boolean captionsVisible = captionsDefault;
	/**
	 * Set to 2 on every check, matching the literal that onRequestPermissionsResult tests.
	 */
	private int storagePermissionRequestCode;
	/**
	 * Created in onCreate before the adapter, because getItem hands it to every fragment.
	 */
	private ImageLoader cacheHelper = null;

	/*
	***********************************************************************************************
	* The following 3 methods are used for setting photos as wallpaper
	***********************************************************************************************
 	*/

	private Uri copyImageToPictures(int index, boolean wallpaper)
	{
		// getPhotoPath returns an empty string for a position with no file, and the method then
		// returns null.
		String path = getPhotoPath(index);
		if (path != "") {

			Uri uri = Uri.parse(path);
			if (uri != null) {

				String fileName = uri.getLastPathSegment();
				// The extension is everything from the last dot, e.g. "sunset.png" gives ".png".
				String ext = fileName.substring(fileName.lastIndexOf("."));
				// For a wallpaper copy only the extension is kept, so "sunset.png" is saved as
				// "wallpaper.png", or as a numbered variant if that name is taken.
				if (wallpaper)
				{
					if ( (fileName == null) || ("".equals(fileName))) {
						fileName = "wallpaper";
						ext = ".jpg";
					}
					else {
						ext = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					}
				}
				else
				{
					if ( (fileName == null) || ("".equals(fileName))) {
						fileName = "image";
						ext = ".jpg";
					}
				}

				// Create the base directory on external storage if it doesn't already exist
				File photoDir;
				// getExternalStoragePublicDirectory exists from API 8; older systems get the same
				// Pictures path built by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					photoDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Promises Daily 365");
				}
				else {
					photoDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Promises Daily 365");
				}

				if (!photoDir.exists()) {
					photoDir.mkdirs();
				}

				String photoPath = photoDir.getAbsolutePath();
				if (!(photoPath == null)) {

					// Create the full pathname for the image wanting to be saved on external storage
					photoPath = uniqueFileUri(photoPath, fileName, ext);

				}

				// Copy image from internal assets to external storage
				Uri imageUri = null;
				File imagePathFile = null;
				if (photoPath != null) {
					imageUri = Uri.parse(photoPath);
					if (imageUri != null)
						imagePathFile = new File(imageUri.getPath());
				}

				if (imagePathFile != null) {
					try {
						// openFd takes the asset-relative path. The media scanner broadcast makes
						// the new file visible to gallery apps and lets setPhotoAs find it in
						// MediaStore.
						copyAssetToFile(getResources().getAssets().openFd(path), imagePathFile);
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
					} catch (IOException e) {
						e.printStackTrace();
					}

				}

				return imageUri;
			}
		}
		return null;
	}

	/**
	 * Build a file:// URI for a file name not yet used in the given directory
	 */
	private static String uniqueFileUri(String path, String fileName, String ext) {
		String fileNameFull = fileName + ext;
		File file = new File(path, fileNameFull);
		int i = 0;
		while (file.exists()) {
			i++;
			fileNameFull = fileName + i + ext;
			file = new File(path, fileNameFull);
		}
		path = path + File.separator + fileNameFull;
		path = "file://" + path;
		return path;

	}

	private void ensureStoragePermission() {

		// If write access is already granted, this goes straight to setPhotoAs for the current
		// page. Otherwise the request result comes back later through onRequestPermissionsResult.
		int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		storagePermissionRequestCode = 2;
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
			// True when the user has denied before, so a dialog explains the request first; Cancel
			// in that dialog requests nothing.
			boolean permissionsWasDenied = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
			if (permissionsWasDenied) {
				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery59438_Content.this, new
										String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
								break;
						}
					}
				};
				new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
			} else {
				// Uses the same code 2 as the dialog path, so both arrive in
				// onRequestPermissionsResult.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
			}
		} else {
			setPhotoAs(pager.getCurrentItem());
		}

		return;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Results for other request codes are left to the superclass.
		if (requestCode != 2) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}

		// Only one permission is requested, so only the first result is checked; on grant the
		// wallpaper flow resumes on whatever page is current now.
		if (grantResults.length > 0 && grantResults[0]     == PackageManager.PERMISSION_GRANTED)
			setPhotoAs(pager.getCurrentItem());

	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	/*
	***********************************************************************************************
	* Implementation of the navigation module interface
	***********************************************************************************************
 	*/

	private static MivorioActivity.ThemeChecker navHelper = new MivorioActivity.ThemeChecker();

	@Override
	protected boolean isParentReachable()
	{
		// The parent is reachable only when the theme check reports "material".
		return navHelper.matchesTheme(this, "material");
	}

	@Override
	protected int getDetailOverridesResId()
	{
		// The pinned variants are always used here, so an unpinned style from the superclass is
		// swapped for its pinned counterpart.
		int styleId = super.getDetailOverridesResId();

		// Unpinned versions of the overrides are replaced by their pinned versions
		if (styleId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
			styleId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		else if (styleId == R.style.DetailOverrides_UnpinnedNoImage)
			styleId = R.style.DetailOverrides_PinnedNoImage;

		return styleId;
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		// The parent activity class names are read from a string-array resource rather than
		// hard-coded.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/*
	***********************************************************************************************
	* Implementation of the analytics module interface
	***********************************************************************************************
 	*/
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery59438_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	private void updateFragmentAt(int pageIndex, boolean captions, boolean force)
	{
		// Out-of-range indices, such as position+1 on the last page, are ignored.
		if ((pageIndex >= 0) && (pageIndex < adapter.getCount()))
		{
			// Goes through instantiateItem, which returns the fragment the adapter holds for that
			// page or creates one, and which also refreshes pageFragments.
			PhotoViewerFragment fragment = (PhotoViewerFragment)adapter.instantiateItem(pager, pageIndex);
			if (fragment != null)
				fragment.setCaptionsVisible(captions, force);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{

	}

	@Override
	public void onPageScrolled(int position, float offset, int positionOffsetPixels)
	{
		// During a drag the page at position and the next one can both be on screen, so both get
		// the caption state, without forcing.
		updateFragmentAt(position, captionsVisible, false);
		updateFragmentAt(position+1, captionsVisible, false);
	}

	@Override
	public void onPageSelected(int position)
	{
		pager.touchTarget = null;
		// The newly selected page is brought in line with captionsVisible.
		updateFragmentAt(position, captionsVisible, false);
	}


	private static void copyAssetToFile(AssetFileDescriptor asset, File target) throws IOException {
		InputStream inFile = null;
		OutputStream outFile = null;

		try {

			// Copies in 8 KB chunks until read returns -1.
			byte[] buffer = new byte[8192];

			inFile = new BufferedInputStream(asset.createInputStream());
			outFile = new BufferedOutputStream(new FileOutputStream(target));

			int len;
			while ((len = inFile.read(buffer)) != -1)
				outFile.write(buffer, 0, len);

		} catch (IOException e) {
			// Errors are logged and rethrown so the caller decides what to do; the finally block
			// closes both streams in either case.
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (inFile != null)
					inFile.close();
				if (outFile !=null)
					outFile.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	private Intent createShareIntent(int pos)
	{
		// Returns null when sharing is off or the position has no file, and both callers check for
		// null.
		if (!shareEnabled)
			return null;

		Intent shareIntent = null;

		if (shareEnabled)
		{
			shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/jpeg");

			String filename = getPhotoPath(pos);
			if (filename != "") {
				// The asset-relative path is appended to the app's FileAssetProvider authority, so
				// the receiving app reads the image through that provider rather than from a file.
				String assetPath = "content://com.mivorio.dev445830.app465981.provider.FileAssetProvider/" + filename;
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(assetPath));
			} else {
				shareIntent = null;
			}
		}
		if (shareIntent != null) {
			String title = getString(R.string.share_using);
			Intent shareIntentChooser = Intent.createChooser(shareIntent, title);
			return shareIntentChooser;
		}
		return null;
	}

	private	String getPhotoPath(int pos)
	{
		Resources res = getResources();
		String[] photoFiles = res.getStringArray(R.array.Gallery59438_photo_files);
		// For example, entry "x.jpg" at pos 3 gives
		// "Gallery59438/gallery_465981_445830_59438/x.jpg", relative to the assets root; a
		// negative, too large or empty entry gives "".
		if ((pos < 0) || (pos >= photoFiles.length) || (photoFiles[pos].isEmpty()))
			return "";
		else
			return "Gallery59438/gallery_465981_445830_59438/" + photoFiles[pos];
	}

	private void setPhotoAs(int pos)
	{
		// The asset is streamed straight to WallpaperManager only below Gingerbread, and only when
		// FallbackHelper rules out the chooser; every other case copies the file and offers a
		// chooser.
		if( (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !FallbackHelper.useSetAsChooser()) {

			// Set the wallpaper directly from the asset stream
			if (wallpaperEnabled) {
				String path = getPhotoPath(pos);
				if (path != "") {
					try {
						// Set before setStream, so the WALLPAPER_CHANGED broadcast that follows is
						// recognised as ours.
						wallpaperPending = true;
						InputStream assetStream = getResources().getAssets().open(path);
						try {
							WallpaperManager.getInstance(this).setStream(assetStream);
						} finally {
							assetStream.close();
						}
						getActivityTitleForAnalytics();
						// Two events are tracked for each set: one with the asset path as label
						// and one without.
						Analytics.trackEvent("Photo", "Set as wallpaper", path);
						Analytics.trackEvent("Photo", "Set as wallpaper");
					} catch (IOException ex) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}

		} else {

			// Offer the image to a "set as" chooser
			if (wallpaperEnabled) {
				String path = getPhotoPath(pos);
				if (path != "") {

					// The asset is copied to public Pictures under a "wallpaper" name, so other
					// apps can open it through MediaStore.
					Uri uri = copyImageToPictures(pos, true);
					File imageFile = new File(uri.getPath());
					String savePath = imageFile.getAbsolutePath();

					// Look up the MediaStore entry of the copied file, inserting one if it is missing
					Cursor c = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{savePath}, null);
					if (c != null && c.moveToFirst()) {

						int id = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
						uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));

					} else if (imageFile.exists()) {

						ContentValues values = new ContentValues();

						values.put(MediaStore.Images.Media.DATA, savePath);

						uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					} else {
						uri = null;
					}
					// The cursor is closed on every branch above once the URI is resolved.
					if (c != null) c.close();

					if (uri != null) {

						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

						intent.setDataAndType(uri, "image/*");
						intent.putExtra("mimeType", "image/*");
						// The grant flags let the chosen app open the MediaStore URI; the
						// "mimeType" extra repeats the type given with setDataAndType.
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						// Opening system gallery chooser for setting picture as
						String title = getString(R.string.set_as_chooser_title);
						Intent chooserintent = Intent.createChooser(intent, title);
						// NEW_TASK starts the chooser in its own task.
						chooserintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						getActivityTitleForAnalytics();
						Analytics.trackEvent("Photo", "Set picture as", path);
						Analytics.trackEvent("Photo", "Set picture as");

						try {
							// Send Intent to the chooser
							startActivity(chooserintent);
						} catch (ActivityNotFoundException e) {
							// Fall back to the Fallback helper path if ActivityNotFoundException thrown out
							if (FallbackHelper.isFallbackAvailable()) {

								// When no app handles ATTACH_DATA, FallbackHelper's own route is
								// tried first.
								FallbackHelper.launchFallback(this);
							} else {
								try {
									// Last resort: the wallpaper is set directly from the asset,
									// the same way as the pre-Gingerbread branch, including the
									// pending flag and the failure toast.
									if(path != "") {
										wallpaperPending = true;
										InputStream assetStream = getResources().getAssets().open(path);
										WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
										try {
											wallpaperManager.setStream(assetStream);
										} finally {
											assetStream.close();
										}
										getActivityTitleForAnalytics();
										Analytics.trackEvent("Photo", "Set as wallpaper", path);
										Analytics.trackEvent("Photo", "Set as wallpaper");
									}
								} catch (IOException ex) {
									wallpaperPending = false;
									Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								} catch (NullPointerException e1) {
									// ignored
								}

							}
						}
					}
				}
			}
		}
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
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onSaveInstanceState(Bundle savedState)
	{
		super.onSaveInstanceState(savedState);
		if (savedState != null)
			savedState.putBoolean("CaptionState", captionsVisible);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		if (savedState != null)
		{
			// The caption flag is restored before the superclass restores the rest of the state.
			captionsVisible = savedState.getBoolean("CaptionState", true);
		}

		super.onRestoreInstanceState(savedState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery59438_activity_title);
		// A fresh start uses captionsDefault; a recreated activity uses the saved flag.
		captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;

		cacheHelper = ImageLoader.create(this);

		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);

		adapter = new PhotoPagerAdapter(getSupportFragmentManager());

		pager = (PhotoViewPager) findViewById(R.id.pager);
		// A 16 dp gap between pages is converted to pixels, e.g. 32 px at a display density of
		// 2.0.
		pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);

		if (useIntentIndex) {
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			int intentIndex = -1;
			if (extras != null) {
				// -1 means no page was requested, and the pager then stays on its first page; the
				// jump is made without animation.
				intentIndex = extras.getInt("index_position", -1);
			}
			if (intentIndex != -1) {
				pager.setCurrentItem(intentIndex, false);
			}
		}

		// The ad is placed in the layout's content ad container.
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), com.mivorio.dev445830.app465981.ads.AdPlacement.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);

		// Group 1: set as wallpaper, group 3: share
		if (wallpaperEnabled)
			menu.add(1, 0, Menu.NONE, R.string.photo_context_menu_wallpaper);
		if (shareEnabled)
			menu.add(3, 0, Menu.NONE, R.string.photo_context_menu_share);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean handled = true;

		int pos = pager.getCurrentItem();
		if (pos != -1)
		{
			switch (item.getGroupId())
			{
				// Wallpaper goes through the permission check, which then calls setPhotoAs itself.
				// Group 2 is accepted as handled without any action.
				case 1: if (wallpaperEnabled) ensureStoragePermission(); break;
				case 2: break;
				case 3:
					if (shareEnabled)
					{
						Intent shareChooser = createShareIntent(pos);
						if (shareChooser != null) {
							startActivity(shareChooser);
						}
					}
					break;
				// Groups this activity did not add are passed to the superclass.
				default: handled = super.onContextItemSelected(item); break;
			}
		}
		else
			handled = super.onContextItemSelected(item);

		return handled;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null)
		{
			// The inflated menu loses the captions toggle when captions are off by default, and
			// loses the wallpaper entry when wallpaper is disabled.
			if (!captionsDefault)
				menu.removeItem(R.id.captions);
			if (!wallpaperEnabled)
				menu.removeItem(R.id.set_as_wallpaper);
		}

		if (shareEnabled)
		{
			// Share is added in code under R.id.share, so onOptionsItemSelected handles it like
			// the inflated items.
			MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);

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
		int itemId = item.getItemId();
		switch (itemId) {
			case R.id.set_as_wallpaper:
				ensureStoragePermission();
				break;
			case R.id.share:
				Intent shareIntent = createShareIntent(pager.getCurrentItem());
				if (shareIntent != null) {
					startActivity(shareIntent);
				}
				break;
			case R.id.captions:
				// The visible page gets a forced update. The loop then updates, without forcing,
				// every other page still referenced in pageFragments, skipping pages never created
				// or already cleared.
				captionsVisible = !captionsVisible;
				// First send the caption state to the current fragment
				final int pageIndex = pager.getCurrentItem();
				updateFragmentAt(pageIndex, captionsVisible, true);
				// Then send it, without forcing, to the other fragments the adapter still holds
				for (int i = 0; i < adapter.getCount(); i++)
				{
					Fragment fragment = null;
					// Lookups use page indices; a page never instantiated has no entry and gives
					// null.
					WeakReference<Fragment> weakFrag = adapter.pageFragments.get(i);
					if (weakFrag != null)
						fragment = weakFrag.get();
					PhotoViewerFragment frag = (PhotoViewerFragment) fragment;
					if ((i != pageIndex) && (frag != null))
						frag.setCaptionsVisible(captionsVisible, false);
				}
				break;
			default:
				return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		// Requests the content ad again for the same container as onCreate.
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), com.mivorio.dev445830.app465981.ads.AdPlacement.CONTENT);
	}

	private final class WallpaperReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Changes made by other apps also send this broadcast; those are ignored because
			// wallpaperPending is false.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * Holds a weak reference to each live page fragment so the caption toggle can reach pages
	 * other than the visible one.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		// Map containing weak references to the current active fragments
		Map<Integer, WeakReference<Fragment>> pageFragments = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Resources res = getResources();
			if (res != null) {
				String[] photoFiles = res.getStringArray(R.array.Gallery59438_photo_files);
				String[] photoTitles = res.getStringArray(R.array.Gallery59438_photo_titles);
				String[] photoCaptions = res.getStringArray(R.array.Gallery59438_photo_captions);
				if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null))
					return PhotoViewerFragment.newInstance("Gallery59438/gallery_465981_445830_59438/" + photoFiles[position], photoTitles[position], photoCaptions[position], captionsVisible, cacheHelper);
			}
			return null;
		}

		@Override
		public int getCount() {
			// The page count is the length of the photo_files array.
			return getResources().getStringArray(R.array.Gallery59438_photo_files).length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// Each time instantiateItem is called on a fragment, update the Map so that it keeps
			// weak references to the current active fragments
			Object fragment = super.instantiateItem(container, position);
			if (fragment != null)
			{
				PhotoViewerFragment viewerFrag = (PhotoViewerFragment)fragment;

				WeakReference<Fragment> weakFrag = pageFragments.get(position);
				if (weakFrag != null)
					weakFrag.clear();

				pageFragments.put(position, new WeakReference<Fragment>(viewerFrag));
			}

			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Only the referent is cleared and the key stays, so later lookups find a
			// WeakReference whose get() returns null.
			super.destroyItem(container, position, object);

			// Remove weak reference to current fragment for the current position as we are in the process of destroying the fragment
			WeakReference<Fragment> weakFrag = pageFragments.get(position);
			if (weakFrag != null)
				weakFrag.clear();
		}
	}

}
