/*
 * Shows a swipeable pager of photos bundled as app assets, whose file names, titles and captions
 * come from three parallel string-array resources indexed by page position. The pager adapter
 * builds one viewer fragment per page and keeps weak references to live ones, so the captions
 * toggle can reach pages that are off screen. Setting a wallpaper first checks storage write
 * permission, then copies the asset into a public pictures folder, finds or adds it in the media
 * store and offers a "set as" chooser; when no chooser target exists it falls back to a helper or
 * to the wallpaper manager. A receiver registered for the whole activity lifetime shows a success
 * toast when a wallpaper change arrives while a set is pending, and sharing sends a content URI
 * built from the asset path.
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

public class Gallery83916_Content extends MivorioActivity
implements ViewPager.OnPageChangeListener
{
	/**
	 * Static, so all instances share one checker; only isParentReachable uses it.
	 */
	private static MivorioActivity.ThemeChecker themeHelper = new ThemeChecker();

	/**
	 * Set to 2 just before each request so it matches the only case that
	 * onRequestPermissionsResult handles; the direct request path passes the literal 2, so both
	 * paths agree.
	 */
	@SuppressWarnings("FieldCanBeLocal")
	private int permissionRequestCode;
	/**
	 * When true, onCreate opens the pager at the page given by the "index_position" intent extra.
	 */
	private boolean useIndexExtra = true;

	/**
	 * Computed once per instance; it gates the context menu entry, the options menu item and all
	 * of setPhotoAs.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
	private boolean shareEnabled = true;

	/**
	 * Being false also removes the captions toggle from the options menu in onCreateOptionsMenu.
	 */
	private boolean captionsDefault = false;
	/**
	 * Current caption state for every page; it is saved and restored under the "CaptionState" key
	 * and handed to each new fragment.
	 */
	private boolean captionsVisible = captionsDefault;

	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager viewPager;

	/**
	 * Created in onCreate before the adapter, so every fragment from getItem gets a non-null
	 * loader.
	 */
	private ImageLoader photoHelper = null;

	int currentIndex = -1;

	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Keyed by page position; weak so the state adapter can still free destroyed fragments.
		 * Entries are cleared on destroy but never removed, so a lookup can return a reference
		 * whose get() is null.
		 */
		Map<Integer, WeakReference<Fragment> > fragmentRefs = new HashMap<>();

		@Override
		public int getCount() {
			// getItem indexes the titles and captions arrays with the same position, so those
			// arrays must be at least as long as the files array.
			return getResources().getStringArray(R.array.Gallery83916_photo_files).length;
		}

		@Override
		public Fragment getItem(int position) {
			final Resources r = getResources();
			if(r != null) {
				final String[] photoFiles = r.getStringArray(R.array.Gallery83916_photo_files);
				final String[] photoTitles = r.getStringArray(R.array.Gallery83916_photo_titles);
				final String[] photoCaptions = r.getStringArray(R.array.Gallery83916_photo_captions);
				if (photoFiles != null && photoTitles != null && photoCaptions != null) {
					// The asset path is P_PHOTOS_PATH followed by the file entry, and the fragment
					// starts with whatever captionsVisible is at the moment it is created.
					return PhotoViewerFragment.newInstance(P_PHOTOS_PATH + photoFiles[position], photoTitles[position], photoCaptions[position], captionsVisible, photoHelper);
				}
				else {
					return null;
				}
			}
			return null;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);

			// Clearing the reference makes the captions loop in onOptionsItemSelected skip pages
			// whose fragments were destroyed.
			final WeakReference<Fragment> oldFragment = fragmentRefs.get(position);
			if( oldFragment != null ) {
				oldFragment.clear();
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass returns the fragment already attached for this position, or makes one
			// through getItem; updateFragmentState relies on this to use it as a lookup. Each call
			// replaces the stored weak reference with the current fragment.
			final Object object = super.instantiateItem(container, position);
			if( object != null ) {
				final PhotoViewerFragment f = (PhotoViewerFragment)object;
				final WeakReference<Fragment> oldFragment = fragmentRefs.get(position);
				if( oldFragment != null ) {
					oldFragment.clear();
				}
				fragmentRefs.put( position, new WeakReference<>(f) );
			}
			return object;
		}
	}

	/**
	 * Shared entry point for both wallpaper menu routes. With permission already granted it goes
	 * straight to setPhotoAs; otherwise the flow resumes asynchronously in
	 * onRequestPermissionsResult.
	 */
	private void checkStoragePermission() {
		permissionRequestCode = 2;
		if (ContextCompat
				.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			// Only the positive button requests the permission; the negative button matches no
			// case in the switch, so cancelling does nothing.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				final String message = getString(R.string.file_save_permission_request);
				final android.content.DialogInterface.OnClickListener clickHandler = new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(com.mivorio.dev445830.app465981.Gallery83916_Content.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										permissionRequestCode);
								break;
						}
					}
				};
				new AlertDialog.Builder(this)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, clickHandler)
						.setNegativeButton(android.R.string.cancel, clickHandler)
						.create().show();
			}
			else {
				ActivityCompat.requestPermissions(this,
						new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
						2);
			}
		}
		else {
			setPhotoAs(viewPager.getCurrentItem());
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// A cancelled request delivers empty arrays, which the length check treats as denied;
		// other request codes go to the superclass.
		switch (requestCode) {
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setPhotoAs(viewPager.getCurrentItem());
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	private static String uniqueFilePath(final String basePath, final String baseName, final String extension) {
		int counter = 0;
		String filenameMod = baseName+extension;
		File file = new File(basePath, filenameMod);
		while (file.exists()) {
			counter++;
			filenameMod = baseName+counter+extension;
			file = new File(basePath, filenameMod);
		}
		return "file://" + basePath + File.separator + filenameMod;
	}

	/**
	 * Returns the file URI of the copy, or null when the position has no photo path. The
	 * destination URI is returned even when the copy throws, because the IOException is only
	 * printed.
	 */
	private Uri copyPhotoToPictures(int position, boolean setAsWallpaper) {
		Uri result = null;
		final String photoPath = getPhotoPath(position);
		if (photoPath != "") {
			final Uri sourceUri = Uri.parse(photoPath);
			if (sourceUri != null) {
				final String filenameRemoteOld = sourceUri.getLastPathSegment();
				String targetBaseName = null;
				// Takes everything from the last dot, so "sunset.png" gives ".png".
				String targetExtension = filenameRemoteOld.substring(filenameRemoteOld.lastIndexOf("."));
				// For a wallpaper the copy is named "wallpaper" with the source extension, e.g.
				// "sunset.png" becomes wallpaper.png, then wallpaper1.png on the next copy.
				if (setAsWallpaper) {
					// if set as wallpaper, keep the former local extension
					if (filenameRemoteOld != null && !"".equals(filenameRemoteOld) ) {
						targetBaseName = "wallpaper";
						targetExtension = filenameRemoteOld.substring(filenameRemoteOld.lastIndexOf("."));
					}
					else {
						targetBaseName = "wallpaper";
						targetExtension = ".jpg";
					}
				}
				else {
					if (filenameRemoteOld != null && !"".equals(filenameRemoteOld) ) {
						targetBaseName = filenameRemoteOld;
					}
					else {
						targetBaseName = "image";
						targetExtension = ".jpg";
					}
				}

				File publicDir;
				// The public pictures directory lookup exists from FROYO on; older systems build
				// the same folder by hand under the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					publicDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator+"Promises Daily 365");
				}
				else {
					publicDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Promises Daily 365");
				}
				// mkdirs also creates any missing parent folders before the unique name is chosen
				// inside them.
				if (!publicDir.exists()) {
					publicDir.mkdirs();
				}
				// generate a unique filename from targetBasename and targetExtension
				String targetUriString = null;
				String targetPath = publicDir.getAbsolutePath();
				if (targetPath != null) {
					targetUriString = uniqueFilePath(targetPath, targetBaseName, targetExtension);
				}
				Uri destUri = null;
				File destFile = null;
				if (targetUriString != null) {
					destUri = Uri.parse(targetUriString);
					if (destUri != null) {
						destFile = new File(destUri.getPath());
					}
				}

				// copy
				if (destFile != null) {
					try {
						// AssetManager.openFd only works for assets stored uncompressed in the
						// package; otherwise it throws IOException, which is caught below and
						// leaves no copy.
						copyAsset(getResources().getAssets().openFd(photoPath), destFile);
						// broadcast media scan for the new picture, so that it will
						// properly appear in Gallery, etc.
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri);
						// The scan request lets the media store and gallery apps pick up the new
						// file.
						sendBroadcast(intent);
					}
					catch (IOException e) {
						e.printStackTrace();
					}
				}
				result = destUri;
			}
		}
		return result;
	}

	/**
	 * Tries the "set as" chooser on GINGERBREAD and later, or when FallbackHelper asks for it;
	 * otherwise it writes the asset straight to the wallpaper manager without copying it.
	 */
	private void setPhotoAs(int position) {
		if (wallpaperEnabled) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || FallbackHelper.useSetAsChooser()) {
				if (wallpaperEnabled) {
					final String photoPath = getPhotoPath(position);
					if (photoPath != "") {
						// wallpaperEnabled is always true at this point, so the copy gets the
						// "wallpaper" file name.
						final Uri dataUri = copyPhotoToPictures(position, wallpaperEnabled);
						final File file = new File(dataUri.getPath());
						final String filePath = file.getAbsolutePath();
						final String[] filePathColumn = {MediaStore.Images.Media._ID};
						final ContentResolver cr = getContentResolver();

						// Looks up the copy in the media store by its file path; a hit gives a
						// content URI from its _ID, e.g. id 42 gives EXTERNAL_CONTENT_URI followed
						// by "/42".
						final Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								filePathColumn, "_data=? ",
								new String[]{filePath}, null);
						Uri dataUri2 = null;
						if (cursor != null && cursor.moveToFirst()) {
							final int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
							final int id = cursor.getInt(idIndex);
							dataUri2 = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						}
						else if (file.exists()) {
							// When no row is found but the file exists, a row is inserted
							// directly, since the scan broadcast sent by the copy runs
							// asynchronously and may not have finished.
							final ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, filePath);
							dataUri2 = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (cursor != null) cursor.close();
						if (dataUri2 != null) {
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(dataUri2, "image/*");
							intent.putExtra("mimeType", "image/*");
							// The grant flags let the app chosen in the chooser open the media
							// store URI.
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							Intent title = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));

							title.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							getActivityTitleForAnalytics();
							Analytics.trackEvent("Photo", "Set picture as", photoPath);
							Analytics.trackEvent("Photo", "Set picture as");

							// Returns as soon as the chooser starts; only
							// ActivityNotFoundException leads to the fallback helper or, failing
							// that, to setting the wallpaper from the asset stream.
							try {
								startActivity(title);
								return;
							} catch (ActivityNotFoundException ex) {
								if (FallbackHelper.isFallbackAvailable()) {
									FallbackHelper.launchFallback(this);
									return;
								}
								try {
									if (photoPath != "") {
										try {
											// Set before setStream so that the WALLPAPER_CHANGED
											// broadcast it causes shows the success toast; reset
											// on failure so a later, unrelated change does not.
											wallpaperPending = true;
											final InputStream is = getResources().getAssets().open(photoPath);
											try {
												WallpaperManager.getInstance(this).setStream(is);
											} finally {
												is.close();
											}

											getActivityTitleForAnalytics();
											Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
											Analytics.trackEvent("Photo", "Set as wallpaper");
										} catch (IOException e) {
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								}
								catch (NullPointerException e) {}
							}
						}
					}
				}
			}
			else {
				// The same direct path as the fallback above: the asset stream goes straight to
				// WallpaperManager, with the pending flag handled the same way.
				final String photoPath = getPhotoPath(position);
				if (photoPath != "") {
					try {
						wallpaperPending = true;
						final InputStream is = getResources().getAssets().open(photoPath);
						try {
							WallpaperManager.getInstance(this).setStream(is);
						} finally {
							is.close();
						}

						getActivityTitleForAnalytics();
						Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
						Analytics.trackEvent("Photo", "Set as wallpaper");
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	/**
	 * instantiateItem serves as a lookup here, returning the fragment already made for the
	 * position. Positions outside 0 to count-1 are ignored.
	 */
	private void updateFragmentState( int position, boolean captionState, boolean animate) {
		if (position >= 0 && position < pagerAdapter.getCount()) {
			final PhotoViewerFragment f = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
			if (f != null) {
				f.setCaptionsVisible(captionState, animate);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// update the caption state of the visible fragments while sliding
		updateFragmentState(position, captionsVisible, false);
		// While dragging, pages position and position+1 can both be visible; on the last page
		// position+1 equals the count and the bounds check drops it.
		updateFragmentState(position + 1, captionsVisible, false);
	}

	@Override
	public void onPageSelected(int position) {
		viewPager.touchTarget = null;
		updateFragmentState(position, captionsVisible, false);
	}

	/**
	 * Acts only while wallpaperPending is set, so wallpaper changes made elsewhere show no toast;
	 * the flag is cleared so one set gives one toast.
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent ) {
			if( wallpaperPending ) {
				Toast.makeText( context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG ).show();
				wallpaperPending = false;
			}
		}
	}
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	private boolean wallpaperPending = false;


	/**
	 * Asset folder prefix used by getItem and getPhotoPath, and through getPhotoPath by the
	 * wallpaper and share paths.
	 */
	static public final String P_PHOTOS_PATH = "Gallery83916/gallery_465981_445830_83916/";

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	@Override	
	public void onCreate(final Bundle savedInstanceState) {
		// captionsVisible and photoHelper are set before the adapter exists, so the first
		// fragments it builds get the right caption state and loader.
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery83916_activity_title);

		if (savedInstanceState != null) {
			// A missing key defaults to true, unlike captionsDefault.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		} else {
			captionsVisible = captionsDefault;
		}
		photoHelper = ImageLoader.create(this);

		// register for receiving wallpaper change events
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

	    viewPager = (PhotoViewPager) findViewById(R.id.pager);
		final float paddingDp = 16;
		// Converts 16 dp to pixels for the display density; at density 2.0 that gives 32, and the
		// int cast truncates any fraction.
		final float paddingPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingDp, getResources().getDisplayMetrics());
		viewPager.setPageMargin((int)paddingPx);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);

		if (useIndexExtra) {
			final Bundle extras = getIntent().getExtras();
			int indexPosition = -1;
			if (extras != null) {
				indexPosition = extras.getInt ("index_position", -1);
			}
			// -1 is the sentinel for a missing extra; the jump uses no animation so the pager
			// opens directly on the requested page.
			if (indexPosition != -1) {
				viewPager.setCurrentItem(indexPosition, false);
			}
		}

		// Loads the content ad into the layout's ad container; onDelayedAdLoad repeats this call.
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// Items are told apart by group id, since every item uses id 0: group 1 is wallpaper and
		// group 3 is share.
		menu.setHeaderTitle (R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}

		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}
	
	@Override
	public boolean onContextItemSelected (MenuItem i) {
		final int currentItem = viewPager.getCurrentItem();
		// Group 2 is consumed without action; unknown groups fall through to the superclass.
		if (currentItem != -1) {
			switch (i.getGroupId()) {
				case 1: {
					if (this.wallpaperEnabled) {
						checkStoragePermission();
					}
					return true;
				}
				case 2: {
					return true;
				}
				case 3: {
					if (shareEnabled) {
						Intent intent = createShareIntent(currentItem);
						if (intent != null) {
							startActivity(intent);
						}
					}
					return true;
				}
			}
		}
		return super.onContextItemSelected(i);
	}


	/**
	 * Copies in 8 KB chunks until read returns -1. Both streams are closed in finally, and errors
	 * from copying or closing are printed and rethrown to the caller.
	 */
	private static void copyAsset(AssetFileDescriptor srcPath, File dstFile) 
		throws IOException {

		InputStream in = null;
		OutputStream out = null;
		try {
			byte[] buf = new byte[8192];
			int nRead = 0;

			in = new BufferedInputStream(srcPath.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dstFile));

			while ((nRead = in.read(buf)) != -1) {
				out.write (buf, 0, nRead);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			}
			catch (IOException e2) {
				e2.printStackTrace();
				throw e2;
			}
		}
	}

	/**
	 * Returns a chooser wrapping an ACTION_SEND whose stream is a content URI made of the provider
	 * authority followed by the asset path, or null when the position has no photo.
	 */
	private Intent createShareIntent(int currentItem) {
		Intent intent = null;
		if (shareEnabled) {
			if (shareEnabled) {
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/jpeg");
				final String photoPath = getPhotoPath(currentItem);
				if (photoPath != "") {
					intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev445830.app465981.provider.FileAssetProvider/" + photoPath));
				}
				else {
					intent = null;
				}
			}
		}
		if (intent != null) {
			intent = Intent.createChooser(intent, getString(R.string.share_using));
		}
		return intent;
	}

	/**
	 * @param position 0-based index inside the photo array
	 * @return the asset path of the photo, or an empty string if there is none
	 */
	private String getPhotoPath(int position) {
		// Returns "" for a position out of range or an empty entry, e.g. position -1, so callers
		// can test for a missing photo.
		String result = "";
		final Resources r = getResources();
		final String[] photoFiles = r.getStringArray(R.array.Gallery83916_photo_files);
		if (position >= 0 && position < photoFiles.length && !"".equals(photoFiles[position])) {
			result = Gallery83916_Content.P_PHOTOS_PATH + photoFiles[position];
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		// hide captions toggle if captions are not used, and set menu item visibility
		if( menu != null ) {
			// The toggle is removed because captionsDefault is false; the wallpaper item goes when
			// the device disables wallpapers.
			if (!captionsDefault) {
				menu.removeItem(R.id.captions);
			}
			if( !wallpaperEnabled ) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if( shareEnabled ) {
			// Added in code with id R.id.share so onOptionsItemSelected can match it, and kept in
			// the action bar with an icon.
			final MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share );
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
		boolean handled = true;
		switch( item.getItemId() ) {
			case R.id.set_as_wallpaper:
				handled = true;
				checkStoragePermission();
				break;

			case R.id.share:
				Intent shareIntent = createShareIntent(this.viewPager.getCurrentItem());
				if (shareIntent != null) {
					startActivity(shareIntent);
				}
				handled = true;
				break;

			case R.id.captions:
				// The visible page is animated; other live pages are updated without animation
				// through the weak references, and pages made later read the new captionsVisible
				// in getItem.
				captionsVisible = !captionsVisible;
				final int currentItem = viewPager.getCurrentItem();
				updateFragmentState(currentItem, captionsVisible, true);

				// update all other fragments
				for (int i = 0; i < pagerAdapter.getCount(); ++i) {
					Fragment fragment = null;
					final WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
					if (ref != null) {
						fragment = ref.get();
					}
					final PhotoViewerFragment f = (PhotoViewerFragment) fragment;
					// Null fragments from cleared or missing references are skipped here.
					if (i != currentItem && f != null) {
						f.setCaptionsVisible(captionsVisible, false);
					}
				}
				handled = true;
				break;

			default:
				handled = super.onOptionsItemSelected(item);
		}

		return handled;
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
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Uses the same true default as onCreate.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}

		super.onRestoreInstanceState(savedInstanceState);
	}
 
	@Override
	public void onSaveInstanceState(Bundle outstate) {
		super.onSaveInstanceState(outstate);
		if( outstate != null ) {
			// Saved after the superclass call under the key that onCreate and
			// onRestoreInstanceState read.
			outstate.putBoolean("CaptionState", captionsVisible);
		}
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
	}

	@Override
	protected int getDetailOverridesResId() {
		// Swaps the two unpinned detail styles for their pinned counterparts; any other style
		// passes through unchanged.
		int result = super.getDetailOverridesResId();
		if( result == R.style.DetailOverrides_UnpinnedWithBackgroundImage ) {
			result = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else
		if( result == R.style.DetailOverrides_UnpinnedNoImage ) {
			result = R.style.DetailOverrides_PinnedNoImage;
		}
		return result;
	}


	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery83916_activity_title);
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
	protected boolean isParentReachable() {
		// Whether the parent is reachable depends on themeHelper matching the "material" theme.
		return themeHelper.matchesTheme(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		// The parent class names come straight from the activity_000_classes string array.
		String[] result = getResources().getStringArray(R.array.activity_000_classes);
		return result;
	}
}
