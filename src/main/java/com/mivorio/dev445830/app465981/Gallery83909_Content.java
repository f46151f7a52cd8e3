/*
 * Shows a swipeable full-screen viewer over a fixed set of photos bundled as app assets, with
 * optional captions, sharing and setting a photo as wallpaper. A fragment pager adapter builds one
 * viewer fragment per entry of the photo file array and keeps weak references to live fragments,
 * so that caption toggles and page scrolling can push the current caption setting into them.
 * Setting a wallpaper first passes through a storage permission request, then either streams the
 * asset straight to the wallpaper manager or exports it to public pictures storage and offers it
 * through an attach-data chooser. A receiver registered in onCreate and unregistered in onDestroy
 * shows a success toast once a wallpaper change arrives while one is pending.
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

public class Gallery83909_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Asset-relative folder that every photo file name is appended to, both when building
	 * fragments and when resolving paths for share and wallpaper.
	 */
	private static final String PHOTOS_ASSET_LOCATION = "Gallery83909/gallery_465981_445830_83909/";
	private static MivorioActivity.ThemeChecker navHelper = new MivorioActivity.ThemeChecker();
	
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;

	private static final String STATE_VAR_CAPTION = "CaptionState";
	
	/**
	 * Stays at -1 here; the starting page comes from the intent extra read in onCreate.
	 */
	int initialPosition = -1;
	
	//Feature availability
	private boolean useIntentIndex = true;
	/**
	 * Read once per activity instance; when the device reports wallpaper disabled, the wallpaper
	 * menu entries are left out and setPhotoAs does nothing.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
	private boolean shareEnabled = true;
	private boolean captionsDefault = false;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Set just before a wallpaper stream is written and cleared by the receiver or on failure, so
	 * only changes started here produce the success toast.
	 */
	private boolean wallpaperPending = false;

	private int storagePermissionRequestCode;
	/**
	 * Current caption visibility, shared by every fragment; it is saved and restored under
	 * STATE_VAR_CAPTION.
	 */
	private boolean captionsShown = captionsDefault;

	//Controls
	private ImageLoader viewerSettings= null;
	
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		if (state != null) {
			// A saved bundle without the key turns captions on, not back to captionsDefault.
			captionsShown = state.getBoolean(STATE_VAR_CAPTION, true);
		}
		super.onRestoreInstanceState(state);
	}
	
	/**
	 * Calls outside 0..count-1 are ignored, so callers may pass position + 1 on the last page.
	 * instantiateItem returns the existing fragment for that page or creates one, so the new
	 * caption state always reaches it.
	 */
	private void refreshFragment(int position, boolean captionsEnabled, boolean isCaptionSwitch) {
		if ((position >= 0) && (position < pagerAdapter.getCount())) {
			PhotoViewerFragment frag = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
			if (frag != null) {
				frag.setCaptionsVisible(captionsEnabled, isCaptionSwitch);
			}
		}
	}

	private Intent createShareIntent(int photoIndex) {
		Intent intent = null;
		if (shareEnabled) {
			if (shareEnabled) { 
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/jpeg");
				// Resolves to the asset path, which the content URI below exposes through the
				// app's file asset provider.
				String photoUri = getPhotoPath(photoIndex);
				if (photoUri != "") {
					intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev445830.app465981.provider.FileAssetProvider/" + photoUri));
				} else {
					intent = null;
				}
			}
			if (intent != null) {
				return Intent.createChooser(intent, getString(R.string.share_using));
			}
		}
		return null;
	}
		
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Wallpaper and share both act on the page showing when the menu was opened.
		int pos = pager.getCurrentItem();
		if (pos != -1) {
			// Group ids match those given to menu.add in onCreateContextMenu: 1 for wallpaper, 3
			// for share.
			switch (item.getGroupId()) {
				case 1: // wallpaper
					if (wallpaperEnabled) {
						requestStoragePermission();
					}
					break;
				case 2: // save
					break;
				case 3: // share
					if (shareEnabled) {
						Intent intent = createShareIntent(pos);
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			return true;
		} else {
			return super.onContextItemSelected(item);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery83909_activity_title);
		// Same rule as onRestoreInstanceState: a missing key means captions on, and no saved state
		// means captionsDefault.
		captionsShown = (savedInstanceState != null ? savedInstanceState.getBoolean(STATE_VAR_CAPTION, true) : captionsDefault);

		viewerSettings = ImageLoader.create(this);
		// watch for changes to the wallpaper
		IntentFilter filter = new
				IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy; removing either side leaks the receiver or
		// makes the unregister call throw.
		registerReceiver(wallpaperReceiver, filter);

		// Setup content datasource - for pager
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = (PhotoViewPager)findViewById(R.id.pager);
		
		// Converts 16dp to pixels for the gap between pages; on a 2.0 density screen this is 32
		// px, and the cast truncates any fraction.
		int pxDimension = (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		
		pager.setPageMargin(pxDimension);
		pager.setAdapter(pagerAdapter);
		// Registers this activity for the page callbacks below, which keep caption state in step
		// while swiping.
		pager.setOnPageChangeListener(this);
		
		// Retrieve the position index from the intent
		if (useIntentIndex) {
			int pos = -1;
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				pos = extras.getInt("index_position",-1);
			}
			// Passing false jumps to the requested photo without a scroll animation; with no extra
			// the pager stays on page 0.
			if (pos != -1) {
				pager.setCurrentItem(pos, false);
			}
		}

		LinearLayout adLayoutContainer = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayoutContainer, com.mivorio.dev445830.app465981.ads.AdPlacement.CONTENT);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout adLayoutContainer = (LinearLayout)findViewById(R.id.contentAdLayout);
		// Reloads the content ad into the same container when the base activity signals a delayed
		// load.
		AdLoader.loadAd(this, adLayoutContainer, com.mivorio.dev445830.app465981.ads.AdPlacement.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if (wallpaperEnabled) {
			// Group id 1 routes the item to the wallpaper case in onContextItemSelected; item id
			// and order are unused there.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		// Hide options that are disabled
		if (menu != null) {
			// While captionsDefault is false the captions toggle is removed, so users cannot
			// change caption visibility from this menu.
			if (!captionsDefault) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		
		if (shareEnabled) {
			// The share action is added in code rather than through the menu resource and always
			// appears on the toolbar with its icon.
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
			case R.id.set_as_wallpaper:
				requestStoragePermission();
				return true;
			case R.id.captions:
				// Flips the shared flag first so the current fragment, the other cached fragments
				// and any fragment built later all get the same value.
				captionsShown = !(captionsShown);
				int cpos = pager.getCurrentItem();
				// Only the current page is told this is a caption switch (true); the loop below
				// updates the others quietly and skips the current index.
				refreshFragment(cpos, captionsShown, true);
				PhotoViewerFragment frag;
				for (int i=0; i<pagerAdapter.getCount(); i++) {
					Fragment fragment = null;
					// Pages whose fragment has been destroyed or collected have no live reference
					// and are skipped; they pick up captionsShown when getItem rebuilds them.
					WeakReference<Fragment> weakRef = pagerAdapter.fragments.get(i);
					if (weakRef != null) {
						fragment = weakRef.get();
					}
					frag = (PhotoViewerFragment)fragment;
					if ((i != cpos) && (frag != null)) {
						frag.setCaptionsVisible(captionsShown, false);
					}
				}
				return true;
			case R.id.share:
				Intent intent = createShareIntent(pager.getCurrentItem());
				if (intent != null) {
					startActivity(intent);
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Pager adapter that creates a PhotoViewerFragment for each gallery photo
	 * and keeps weak references to the fragments currently instantiated.
	 */
	 public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		 /**
		  * Keyed by page position; entries are weak so this map never keeps a fragment alive after
		  * the pager lets it go.
		  */
		 Map<Integer,WeakReference<Fragment>> fragments = new HashMap<>();
		 
		 public PhotoPagerAdapter(FragmentManager fm) {
			 super(fm);
		 }

		 @Override
		 public Fragment getItem(int position) {
			Resources res = getResources();
			if (res != null) {
				// The file, title and caption arrays are parallel: index n of each describes the
				// same photo, so they must stay the same length and order.
				String[] photo_filenames = res.getStringArray(R.array.Gallery83909_photo_files);
				String[] photo_titles = res.getStringArray(R.array.Gallery83909_photo_titles);
				String[] photo_captions = res.getStringArray(R.array.Gallery83909_photo_captions);
				if ((photo_filenames != null) && (photo_titles != null) && (photo_captions != null)) {
					// For example, file entry "a.jpg" at this position becomes
					// PHOTOS_ASSET_LOCATION + "a.jpg", with the current caption state passed in.
					return PhotoViewerFragment.newInstance(PHOTOS_ASSET_LOCATION + photo_filenames[position],
							photo_titles[position],
							photo_captions[position],
							captionsShown, viewerSettings);
				} else {
					return null;
				}
			} else {
				return null;
			}
		 }

		 @Override
		 public int getCount() {
		     // The page count comes from the file array alone, so titles and captions must have at
		     // least as many entries.
		     return getResources().getStringArray(R.array.Gallery83909_photo_files).length;
		 }
		     
		 @Override
		 public void destroyItem(ViewGroup container, int position, Object object) {
			 super.destroyItem(container, position, object);
			 // Clears the weak reference while leaving the key in the map, so the caption loop
			 // sees a null fragment for that position.
			 WeakReference<Fragment> weakRef = fragments.get(position);
			 if (weakRef != null) {
				 weakRef.clear();
			 }
		 }
		 
		 @Override
		 public Object instantiateItem(ViewGroup container, int position) {
			 Object ret = super.instantiateItem(container, position);
			
			 if (ret != null) {
				 PhotoViewerFragment frag = (PhotoViewerFragment)ret;
				 
				 // Replaces any previous reference for this position, whether the fragment was
				 // newly created or restored by the superclass.
				 WeakReference<Fragment> weakRef = fragments.get(position);
				 if (weakRef != null) {
					 weakRef.clear();
				 }
				 this.fragments.put(position, new WeakReference<Fragment>(frag));
			 }
			 return ret;
		 }
	}

	 
	@Override
	public void onRequestPermissionsResult(int requestCode, String permission[], int[] grantResults) {
		switch (requestCode) {
			// Code 2 is the request code used by requestStoragePermission; after a grant the
			// wallpaper flow resumes on the page showing now.
			case 2: { // Set as
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					int pos = pager.getCurrentItem();
					setPhotoAs(pos);
				}
				return; // processed
			}
			default:
				super.onRequestPermissionsResult(requestCode, permission, grantResults);
		}
	}

	private void requestStoragePermission() {
		// Stored in a field because the dialog listener below runs later and reads it when the
		// user confirms.
		storagePermissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// When a rationale is due, the system request is made only after the user taps OK;
			// Cancel does nothing further.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery83909_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
								break;
						}
					}
				};
				new android.support.v7.app.AlertDialog.Builder(this)
						.setMessage(getString(R.string.file_save_permission_request))
						.setPositiveButton(android.R.string.ok, onClickListener)
						.setNegativeButton(android.R.string.cancel, onClickListener)
						.create().show();
			} else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
			}
		} else {
			// With the permission already held, the wallpaper flow runs at once without a prompt.
			int pos = pager.getCurrentItem();
			setPhotoAs(pos);
		}
	}


	private void setPhotoAs(int picIndex) {
		String photoUri;
		if (wallpaperEnabled) {
			// On OS versions below 9, set the wallpaper directly from the asset
			if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && (!FallbackHelper.useSetAsChooser())) {
				photoUri = getPhotoPath(picIndex);
				if (photoUri != "") {
					try {
						// Set before setStream so the wallpaper changed broadcast finds it true
						// and shows the success toast.
						wallpaperPending = true;
						InputStream ims = getResources().getAssets().open(photoUri);
						try {
							WallpaperManager.getInstance(this).setStream(ims);
						} finally {
							// Closes the asset stream even when setStream throws, before the
							// IOException handler runs.
							ims.close();
						}
						getActivityTitleForAnalytics();
						Analytics.trackEvent("Photo", "Set as wallpaper", photoUri);
						Analytics.trackEvent("Photo", "Set as wallpaper");
						return;
					} catch (IOException e) {
						// Failed to set the wallpaper
						wallpaperPending = false;
						Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
						toast.show();
						return;
					}
				} else {
					return;
				}
			}

			// Otherwise export the photo and offer it through a "set as" chooser
			if (wallpaperEnabled) {
				photoUri = getPhotoPath(picIndex);
				if (photoUri != "") {
					// Copies the asset to public pictures storage and returns its file URI, whose
					// path is used to find or create the MediaStore row.
					Uri u = exportPhoto(picIndex, wallpaperEnabled);
					File f = new File(u.getPath());
					String path = f.getAbsolutePath();
					// Looks for an existing MediaStore image whose DATA column equals the exported
					// file's path.
					Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[]{MediaStore.Images.Media._ID},
							MediaStore.Images.Media.DATA + "=? ",
							new String[]{path}, null);
					Uri savedImageUri = null;
					if (c != null && c.moveToFirst()) {
						// can obtain id for fast look up
						int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
						// Builds a content URI from the matched row id, e.g. id 42 gives the
						// external images URI with "/42" appended.
						savedImageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					} else if (f.exists()) {
						// insert to media store
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, path);
						// No matching row: registers the exported file so receiving apps get a
						// content URI instead of a file path.
						savedImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					if (c != null) {
						c.close();
					}
					if (savedImageUri != null) {
						// ACTION_ATTACH_DATA with read and write grants lets the chosen app, such
						// as a wallpaper or contact picker, use the image.
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(savedImageUri, "image/*");
						intent.putExtra("mimeType", "image/*");
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getActivityTitleForAnalytics();
						Analytics.trackEvent("Photo", "Set picture as", photoUri);
						Analytics.trackEvent("Photo", "Set picture as");
						try {
							startActivity(chooser);
						} catch (ActivityNotFoundException notFound) {
							// When no app can handle the chooser, the fallback helper is tried
							// first, then the same direct wallpaper stream as the older path.
							if (FallbackHelper.isFallbackAvailable()) {
								FallbackHelper.launchFallback(this);
							} else {
								try {
									if (photoUri != "") {
										try {
											wallpaperPending = true;
											InputStream ims = getResources().getAssets().open(photoUri);
											try {
												WallpaperManager.getInstance(this).setStream(ims);
											} finally {
												ims.close();
											}
											getActivityTitleForAnalytics();
											Analytics.trackEvent("Photo", "Set as wallpaper", photoUri);
											Analytics.trackEvent("Photo", "Set as wallpaper");
											return;
										} catch (IOException e) {
											// Failed to set the wallpaper
											wallpaperPending = false;
											Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
											toast.show();
											return;
										}
									} else {
										return;
									}
								} catch (NullPointerException e) {
									return;
								}
							}
						}
					}
				}
			}
		}
	}

	private Uri exportPhoto(int picIndex, boolean asWallpaper) {
		Uri ret = null;
		File exportFile = null;
		String photoUri = getPhotoPath(picIndex);
		if (photoUri != "") {
			Uri u = Uri.parse(photoUri);
			if (u != null) {
				String filename = u.getLastPathSegment();
				// Extension includes the dot, e.g. "photo.png" gives ".png".
				String ext = filename.substring(filename.lastIndexOf("."));
				if (asWallpaper) {
					if ((filename != null) && (!"".equals(filename))) {
						ext = filename.substring(filename.lastIndexOf("."));
						// Wallpaper exports are renamed to "wallpaper" but keep the source
						// extension, e.g. "photo.png" becomes "wallpaper.png" before
						// de-duplication.
						filename = "wallpaper";
					} else {
						filename = "wallpaper";
						ext = ".jpg";
					}
				} else if ((filename == null) || ("".equals(filename))) {
					filename = "image";
					ext = ".jpg";
				}
				File pictureDirectory;
				// API 8 and up use the platform's public pictures folder; older versions build the
				// same Pictures path under external storage by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					pictureDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Promises Daily 365");
				} else {
					pictureDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Promises Daily 365");
				}
				if (!pictureDirectory.exists()) {
					pictureDirectory.mkdirs();
				}
				String picturePath = pictureDirectory.getAbsolutePath();
				if (picturePath != null) {
					// Picks a name not yet on disk, so earlier exports are never overwritten.
					String fileUri = uniqueFileUri(picturePath, filename, ext);
					ret = (fileUri != null ? Uri.parse(fileUri) : null);
					if (ret != null) {
						exportFile = new File(ret.getPath());
					}
				}
				if (exportFile != null) {
					try {
						copyAssetToFile(getResources().getAssets().openFd(photoUri), exportFile);

						// Asks the media scanner to index the new file so it shows in gallery
						// apps.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, ret));
					} catch (IOException e) {
						// A failed copy is only logged; the URI is still returned.
						e.printStackTrace();
					}
				}
			}
		}
		return ret;
	}

	private static String uniqueFileUri(String folder, String file, String ext) {
		int idx = 0;
		String pair = file + ext;
		File f = new File(folder, pair);
		// Appends a rising counter until a free name is found, e.g. with wallpaper.jpg and
		// wallpaper1.jpg present the result is wallpaper2.jpg.
		while (f.exists()) {
			pair = file + ++idx + ext;
			f = new File(folder, pair);
		}
		// Returns a file URI string with the folder and name joined by the platform separator.
		return "file://" + folder	+ File.separator + pair;
	}

	private static void copyAssetToFile(AssetFileDescriptor asset, File f) throws IOException {
		InputStream is = null;
		OutputStream os = null;

		try {
			// Copies in 8 KB chunks; read returns -1 at end of stream and each pass writes exactly
			// the bytes read.
			byte data[] = new byte[8192];
			is = new BufferedInputStream(asset.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(f));
			for (int count=0; (count = is.read(data)) != -1;) {
				os.write(data, 0, count);
			}
		} catch (IOException e) {
			// The error is logged and rethrown, so the caller's own handler still runs.
			e.printStackTrace();
			throw e;
		} finally {
		    try
		    {
		        // Both streams are closed in the finally block; a close failure is also logged and
		        // rethrown.
		        if (is != null) {
		            is.close();
		        }
	
		        if (os != null) {
		            os.close();
		        }
		    } catch (IOException e) {
				e.printStackTrace();
				throw e;
		    }
		}
	}

	private String getPhotoPath(int index) {
		Resources res = getResources();
		String [] photoUris = res.getStringArray(R.array.Gallery83909_photo_files);
		String ret = "";
		// Returns an empty string for an index out of range or a blank array entry; callers check
		// this before opening assets.
		if ((index >= 0) && (index < photoUris.length) && (!photoUris[index].isEmpty())) {
			ret = PHOTOS_ASSET_LOCATION + photoUris[index]; 
		}
		return ret; 
	}

	@Override
	public
	void onPageScrollStateChanged(int position) {
		// Unused
	}
	
	@Override
	public
	void onPageSelected(int position) {
		// Resets the pager's touchTarget before the newly selected page is refreshed.
		pager.touchTarget = null;
		refreshFragment(position, captionsShown, false);
	}

	@Override
	public
	void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// During a swipe the current page and the next one can both be on screen, so both get the
		// current caption state; at the last page the second call is out of range and ignored.
		refreshFragment(position, captionsShown, false);
		refreshFragment(position + 1, captionsShown, false);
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
	protected void onStart() {
		super.onStart();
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
		// Must follow the registerReceiver call in onCreate; the receiver is owned by this
		// activity for its whole life.
		unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Stores only the caption flag; the current page is kept by the pager's own saved state.
		if (savedInstanceState != null) {
			savedInstanceState.putBoolean(STATE_VAR_CAPTION, captionsShown);
		}
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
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
		// The parent activity counts as reachable only when the theme check matches "material".
		return navHelper.matchesTheme(this, "material");
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery83909_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected int getDetailOverridesResId() {
		int res = super.getDetailOverridesResId();
		// Turns the two unpinned detail styles into their pinned versions; any other style from
		// the base class is returned unchanged.
		if (res==R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			return R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (res==R.style.DetailOverrides_UnpinnedNoImage) {
			return R.style.DetailOverrides_PinnedNoImage;
		} else {
			return res;
		}
	}

	/**
	 * A wallpaper change message was received.  This is used when the application
	 * receives {@link Intent#ACTION_WALLPAPER_CHANGED} broadcasts.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignores wallpaper changes not started from this screen; the flag is cleared after
			// the toast so one change shows one message.
			if (wallpaperPending) {
				Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
				toast.show();
				wallpaperPending = false;
			}
		}
	}

}
