/*
 * Shows a swipeable pager of photos bundled as assets, with one viewer fragment per page built
 * from three parallel string arrays of file names, titles and captions. The options and context
 * menus toggle captions, share the current photo through a chooser, or set it as wallpaper after a
 * storage-permission check. The wallpaper path either streams the asset straight into
 * WallpaperManager on old platforms, or copies it to the public Pictures folder, finds or adds it
 * in the media store, and offers an attach-data chooser. One caption flag is kept across
 * recreation in the saved-state bundle and pushed to fragments as pages scroll or settle. A
 * broadcast receiver registered in onCreate and removed in onDestroy reports a finished wallpaper
 * change.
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
import android.content.res.AssetManager;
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own page-change listener so that scrolling and page selection can re-apply the
 * shared caption state to the fragments on screen.
 */
public class Gallery83930_Content extends MivorioActivity
	implements ViewPager.OnPageChangeListener
{
	/**
	 * Copies the asset at index into a subfolder of the public pictures directory and returns the
	 * file URI it aimed at, or null when the index has no photo. The name comes from the asset
	 * path's last segment. For wallpaper the base name becomes "wallpaper" with the original
	 * extension, so "beach.png" exports as wallpaper.png, then as wallpaper1.png on the next call.
	 * A copy failure is only logged, so the returned URI can name a file that was not written.
	 */
	private Uri exportPhoto(int index, boolean processForWallpaper) {
		String photoPath = getPhotoPath(index);
		if (photoPath != "") {
			final Uri assetUri = Uri.parse(photoPath);
			if (assetUri != null) {
				String filename = assetUri.getLastPathSegment();
				// The extension keeps its dot and starts at the last dot, so "a.b.jpg" gives
				// ".jpg".
				String extension = filename.substring(filename.lastIndexOf("."));
				if (processForWallpaper) {
					if ((filename != null) && (!("".equals(filename)))) {
						extension = filename.substring(filename.lastIndexOf("."));
						filename = "wallpaper";
					}
					else {
						filename = "wallpaper";
						extension = ".jpg";
					}
				}
				else {
					if ((filename == null) || ("".equals(filename))) {
						filename = "image";
						extension = ".jpg";
					}
				}
				File exportDir = null;
				// On API 8 and later the platform's public Pictures directory is used. Earlier
				// versions build the same path by hand under the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					exportDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Promises Daily 365");
				}
				else {
					exportDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Promises Daily 365");
				}
				// Creates any missing parent folders. If the folder still cannot be written, the
				// copy below raises an IOException, which is logged.
				if (!exportDir.exists()) {
					exportDir.mkdirs();
				}
				final String dirPath = exportDir.getAbsolutePath();
				String outputPathUrl = null;
				if (dirPath != null) {			
					// Picks a name not yet taken in the folder, so earlier exports are not
					// overwritten.
					outputPathUrl = uniqueFileUrl(dirPath, filename, extension);
				}
				File outputFile = null;
				final Uri fileUri = (outputPathUrl != null) ? Uri.parse(outputPathUrl) : null;
				if (fileUri != null) {
					outputFile = new File(fileUri.getPath());
				}
				if (outputFile != null) {
					try {
						final AssetManager assets = getResources().getAssets();
						// openFd takes the path relative to the assets root, the same relative
						// path that getPhotoPath builds.
						final AssetFileDescriptor assetFd = assets.openFd(photoPath);
						copyAsset(assetFd, outputFile);
						// Asks the media scanner to index the new file, so it appears in galleries
						// and can later be found by its DATA path in setAsWallpaper.
						final Intent mediaIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
						sendBroadcast(mediaIntent);
					}
					catch (IOException e) {
						e.printStackTrace();
					}
				}
				return fileUri;
			}
		}		
		return null;
	}

	private static String uniqueFileUrl(final String basePath, final String baseFileName, final String extension) {
		String fileName = baseFileName + extension;
    	int i = 0;
    	File testFile = new File(basePath, fileName);
    	while (testFile.exists()) {    		
    		i++;
    		fileName = baseFileName + i + extension;
    		testFile = new File(basePath, fileName);
    	}
    	return "file://" + basePath + File.separator + fileName;
	}

	/**
	 * Request code passed to the rationale dialog's permission request and matched in
	 * onRequestPermissionsResult. Both request paths use 2.
	 */
	private int permissionRequestCode;
	
	/**
	 * Receives every wallpaper-changed broadcast, but shows the success toast only when this
	 * activity set wallpaperPending. It then clears the flag, so later wallpaper changes from
	 * elsewhere stay silent.
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	};

	/**
	 * Sets the current page as wallpaper at once if write storage is granted. Otherwise it asks
	 * for the permission, first through a rationale dialog when the platform says one should be
	 * shown. A grant arrives in onRequestPermissionsResult, which then calls setAsWallpaper for
	 * whatever page is current at that time.
	 */
	private void setWallpaperWithPermission() {
		// Check storage permission before setting the wallpaper
		this.permissionRequestCode = 2;	
		final int hasWriteStoragePermission = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	    if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {				
	        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
	    	    final String dialogMessage = getString(R.string.file_save_permission_request);
	    	    final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
	    		final DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
	    			public void onClick(final DialogInterface dialog, final int which) {
	    				// Only the positive button sends the request; cancel just closes the
	    				// dialog.
	    				switch (which){
	    				case DialogInterface.BUTTON_POSITIVE:
	    				    ActivityCompat.requestPermissions(Gallery83930_Content.this,
	    				            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
	    				            Gallery83930_Content.this.permissionRequestCode
	    				    );
    				        break;
	    				}
	    			}
	    		};
	    		
	    		builder
	    		.setMessage(dialogMessage)
	    		.setPositiveButton(android.R.string.ok, buttonListener)
	    		.setNegativeButton(android.R.string.cancel, buttonListener)
	    		.create()
	    		.show();
	        } 
	        else {

			    ActivityCompat.requestPermissions(this,
			            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
			            2
			    );
	        }
	    }
	    else {
	    	setAsWallpaper(this.pager.getCurrentItem());
	    }	
	}

	/**
	 * Built in onCreate and handed to every fragment the adapter creates, so all pages load images
	 * through one loader.
	 */
	private ImageLoader imageLoader = null;

	PhotoPagerAdapter adapter;
	PhotoViewPager pager;
	
	/**
	 * Static, so it is shared by every instance; only isParentReachable uses it.
	 */
	private static ThemeChecker themeChecker = new ThemeChecker();
	
	int lastIndex = -1;
	
	/**
	 * When true, onCreate jumps to the page given by the "index_position" extra.
	 */
	private boolean showInitialIndex = true;
	
	/**
	 * Read once per instance. When false, wallpaper menu entries are removed and the wallpaper
	 * actions do nothing.
	 */
	private boolean canSetWallpaper = (!DeviceCapabilities.isWallpaperDisabled());
	private boolean canShare = true;	
	/**
	 * Also decides whether the captions options item is kept at all; with false,
	 * onCreateOptionsMenu removes it.
	 */
	private boolean captionsDefault = false;
	
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	/**
	 * Set just before a direct WallpaperManager write. It is cleared by the receiver, or right
	 * away if the write fails.
	 */
	private boolean wallpaperPending = false;

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {

		super.onResume();
	}
	
	/**
	 * Loads the content banner into contentAdLayout again when the base activity signals a delayed
	 * ad load. This is in addition to the load at the end of onCreate.
	 */
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), com.mivorio.dev445830.app465981.ads.AdPlacement.CONTENT);
	}
	
	@Override
	protected void onPause() {

		super.onPause();
	}
	
	@Override
	protected void onStop() {

		super.onStop();
	}

	/**
	 * Caption state shared by all pages. onCreate and onRestoreInstanceState overwrite this first
	 * value.
	 */
	private boolean captionsShown = captionsDefault;
	
	/**
	 * Pushes the caption state to the fragment at index and ignores indices outside the adapter's
	 * range. instantiateItem returns the fragment the pager already holds or builds a new one, and
	 * it records the fragment in the adapter's map. allowToggle is true only for the page the user
	 * toggled on.
	 */
	private void updateFragment(int index, boolean captionState, boolean allowToggle) {
		if ((index >= 0) && (index < adapter.getCount())) {
			PhotoViewerFragment frag = (PhotoViewerFragment)adapter.instantiateItem(pager, index);
			if (frag != null) {
				frag.setCaptionsVisible(captionState, allowToggle);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Maps the two unpinned detail styles to their pinned counterparts and passes any other style
	 * through unchanged.
	 */
	@Override
	protected int getDetailOverridesResId() {
		int resId = super.getDetailOverridesResId();
		if (R.style.DetailOverrides_UnpinnedWithBackgroundImage == resId) {
			resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (R.style.DetailOverrides_UnpinnedNoImage == resId){
			resId = R.style.DetailOverrides_PinnedNoImage;			
		}
		
		return resId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setToolbarTitle(R.string.Gallery83930_activity_title);

		// A restored bundle defaults to true when the key is missing, while a fresh start uses
		// captionsDefault.
		captionsShown = (savedInstanceState != null) ? 
				(savedInstanceState.getBoolean("CaptionState", true)) : 
					captionsDefault;

		imageLoader = ImageLoader.create(this);		
		
		// Listen for wallpaper changes
		final IntentFilter wallpaperIntent = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy, so the receiver lives for the whole
		// lifetime of the activity.
		registerReceiver(wallpaperReceiver, wallpaperIntent);

		adapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = (PhotoViewPager)findViewById(R.id.pager);
		// The 16dp gap between pages is converted to pixels, for example 32px at a display density
		// of 2.0.
		int pageMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		pager.setPageMargin(pageMargin);

		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);

		if (showInitialIndex) {
			final Bundle arguments = getIntent().getExtras();
			// Missing extras and a missing key both give -1, which leaves the pager on its first
			// page.
			final int index = (arguments != null) ? arguments.getInt("index_position", -1) : -1;
			if (index != -1) {
				pager.setCurrentItem(index, false);
			}
		}
		
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), com.mivorio.dev445830.app465981.ads.AdPlacement.CONTENT);
	}

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        // Only code 2 is handled here. A denied request, or a cancelled one with empty arrays,
        // ends silently; any other code goes to the base class.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setAsWallpaper(this.pager.getCurrentItem());
                } 
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
	
	/**
	 * Items are told apart by group id rather than item id, because onContextItemSelected reads
	 * getGroupId. Every item uses item id 0.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		final int group_wallpaper = 1;
		final int group_share = 3;
		
		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if (canSetWallpaper) {
			menu.add(group_wallpaper, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (canShare) {
			menu.add(group_share, 0, 0, R.string.photo_context_menu_share);
		}		
	}

	/**
	 * Acts on the page currently shown. Groups it does not recognise go to the base class.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final int group_wallpaper = 1;
		final int group_save = 2;
		final int group_share = 3;

		final int item_index = pager.getCurrentItem();
		// An index of -1 means there is no current page, so the base class handles the item.
		if (item_index == -1) {
			return super.onContextItemSelected(item);
		}
		
		int group_id = item.getGroupId();
		
		switch (group_id) {
			case group_wallpaper: {
				if (canSetWallpaper) {
					setWallpaperWithPermission();
				}
				break;
			}
			
			case group_save: {
				
				break;
			}

			case group_share: {
				if (canShare) {
					final Intent sharedIntent = createShareIntent(item_index);
					if (sharedIntent != null) {
						startActivity(sharedIntent);
					}
				}
				break;
			}

			default: {
				return super.onContextItemSelected(item);
			}
		}

		return true;
	}
	
		/**
		 * Inflates the options menu and removes the items this screen cannot offer. It then adds a
		 * share action that always shows in the toolbar, with a share icon.
		 */
		@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);
		
		if (menu != null) {
			if (!captionsDefault) {
				menu.removeItem(R.id.captions);
			}
			if (!canSetWallpaper) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (canShare) {
			MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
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
	
	/**
	 * The captions item flips the shared flag. It updates the current page with toggling allowed
	 * and sets every other live fragment without toggling. Pages not yet created pick up
	 * captionsShown later through getItem.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.captions: {
				captionsShown = (!captionsShown);
				final int active_item = pager.getCurrentItem();
				updateFragment(active_item, captionsShown, true);
				// getRegisteredFragment returns null for pages never created or whose weak
				// reference was cleared, so those pages are skipped.
				for (int i = 0; i < adapter.getCount(); i++) {
					PhotoViewerFragment frag = (PhotoViewerFragment)adapter.getRegisteredFragment(i);
					if ((i != active_item) && (frag != null)) {
						frag.setCaptionsVisible(captionsShown, false);
					}
				}
				return true;
			}
			
			case R.id.set_as_wallpaper: {
				setWallpaperWithPermission();
				return true;
			}
			
			case R.id.share: {
				final Intent sharedIntent = createShareIntent(pager.getCurrentItem());
				if (sharedIntent != null) {
					startActivity(sharedIntent);
				}
				return true;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds an ACTION_SEND intent whose stream is a content URI made by appending the asset path
	 * to the app's file-asset provider authority, and wraps it in a chooser. Returns null when
	 * sharing is off or the index has no photo.
	 */
	private Intent createShareIntent(int index) {
		if (canShare) {
			Intent sharingIntent = null;
			if (canShare) {
					sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("image/jpeg");
	
					String photoPath = getPhotoPath(index);
					
					if (photoPath != "") {
						final String photoUrl = "content://com.mivorio.dev445830.app465981.provider.FileAssetProvider/" + photoPath;
						Uri uri = Uri.parse(photoUrl);			
						sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
					}
					else {
						sharingIntent = null;
					}
			}
	
			if (sharingIntent != null) {
				final String chooserTitle = getString(R.string.share_using);		
				return Intent.createChooser(sharingIntent, chooserTitle);
			}
		}
		
		return null;		
	}

	/**
	 * Maps a page index to an asset path under the gallery folder. It returns "" for an index
	 * outside the array or an empty entry. Example: index 0 with entry "a.jpg" gives the folder
	 * prefix followed by "a.jpg".
	 */
	private String getPhotoPath(int index) {
		final Resources resources = getResources();
		final String[] photos = resources.getStringArray(R.array.Gallery83930_photo_files);

		if ((index >= 0) && (index < photos.length) && (!photos[index].isEmpty())) {
			return "Gallery83930/gallery_465981_445830_83930/" + photos[index];
		}
		else {
			return "";
		}
	}

	/**
	 * Takes one of two routes. Below API 9, unless the fallback helper asks for the chooser, the
	 * asset is streamed straight into WallpaperManager and the receiver reports success. Otherwise
	 * the photo is exported to a file, found or added in the media store to get a content URI, and
	 * handed to an ACTION_ATTACH_DATA chooser. If no activity can take it, a fallback is launched
	 * or the direct stream route is tried.
	 */
	private void setAsWallpaper(int index) {
		if (canSetWallpaper && Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !FallbackHelper.useSetAsChooser()) {
			String photoPath = getPhotoPath(index);
			if (photoPath != "") {
				try{					
					// Set before the write so that the wallpaper-changed broadcast caused by
					// setStream finds it true.
					wallpaperPending = true;
					final InputStream assetStream = getResources().getAssets().open(photoPath);
				    try {
				        WallpaperManager.getInstance(this).setStream(assetStream);
				    } finally {
				        // The finally block closes the asset stream even when setStream throws.
				        assetStream.close();
				    }
				    getActivityTitleForAnalytics();
				    Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
				    Analytics.trackEvent("Photo", "Set as wallpaper");
				}catch (IOException e) {
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();					
				}
			}			
			return;
		}

		if (canSetWallpaper) {
			String photoPath = getPhotoPath(index);
			if (photoPath != "") {
				Uri uri = exportPhoto(index, true);
	
				 File selectedImageFile = new File(uri.getPath());
				 String path = selectedImageFile.getAbsolutePath();
				 // Looks for an existing media store row whose DATA column equals the exported
				 // path, so a file that was already scanned is reused rather than inserted again.
				 Cursor cursor = getContentResolver().query(
						  MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						  new String[] { MediaStore.Images.Media._ID },
						  MediaStore.Images.Media.DATA + "=? ",
						  new String[] { path }, null);
	
				 Uri att_uri;
				 if (cursor != null && cursor.moveToFirst()) {
					 int id = cursor.getInt(cursor
							  .getColumnIndex(MediaStore.MediaColumns._ID));
					 att_uri = Uri.withAppendedPath(
							  MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							  String.valueOf(id));
				 } else if (selectedImageFile.exists()) {
					 ContentValues values = new ContentValues();
					 values.put(MediaStore.Images.Media.DATA, path);
					 att_uri = getContentResolver().insert(
							  MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				 } else {
					 att_uri = null;
				 }
				 if (cursor != null) {
					 cursor.close();
				 }
				 
	
				 if (att_uri != null) {
					 Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					 intent.setDataAndType(att_uri, "image/*");
					 intent.putExtra("mimeType", "image/*");
	                 // Grants the app that receives the intent access to the media store URI.
	                 intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
	                         | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	
	                 Intent actualIntent = Intent.createChooser(
	                         intent,
	                         getString(R.string.set_as_chooser_title));
	                 // The chooser is started as a new task.
	                 actualIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
	                 getActivityTitleForAnalytics();
	                 Analytics.trackEvent("Photo", "Set picture as", photoPath);
					 Analytics.trackEvent("Photo", "Set picture as");
					 try {
						 startActivity(actualIntent);														
		
					 }
					 catch (ActivityNotFoundException ex) {
						 if (FallbackHelper.isFallbackAvailable()) {
							 FallbackHelper.launchFallback(this);
						 }
						 else {
							 try {
									if (photoPath != "") {
										try{					
											wallpaperPending = true;
											final InputStream assetStream = getResources().getAssets().open(photoPath);
										    try {
										        WallpaperManager.getInstance(this).setStream(assetStream);
										    } finally {
										        assetStream.close();
										    }
										    getActivityTitleForAnalytics();
										    Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
										    Analytics.trackEvent("Photo", "Set as wallpaper");
										}catch (IOException e) {
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();					
										}
									}			
							 }
							 catch (NullPointerException ex2) {
							 	// ignored
							 }
						 }
					 }
				 }
			}
		}
	}
		

	/**
	 * Streams the asset to outputFile in 8 KB chunks until read returns -1 at the end of the data.
	 * Both streams are closed in finally, input first. Errors are logged and rethrown to the
	 * caller.
	 */
	private static void copyAsset(AssetFileDescriptor assetFd, File outputFile) throws IOException {

        InputStream in = null;
        OutputStream out = null;
        try {
          byte[] buf = new byte[8192];
          in = new BufferedInputStream(assetFd.createInputStream());
          out = new BufferedOutputStream(new FileOutputStream(outputFile));

          int len;
          while ((len = in.read(buf)) != -1) {
              out.write(buf, 0, len);
          }
        } catch (IOException e) {
          e.printStackTrace();
          throw e;
        } finally {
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

	/**
	 * Builds one viewer fragment per page from three parallel arrays. It keeps weak references by
	 * position so the activity can reach live fragments without keeping them from being garbage
	 * collected.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();
		
		
        public PhotoPagerAdapter(FragmentManager fm) {
        	super(fm);
		}

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	// super returns the fragment already held for this position or creates one through
        	// getItem. The old reference for the slot is cleared before the new one is stored.
        	Object obj = super.instantiateItem(container, position);
        	if (obj != null) {
            	PhotoViewerFragment pvf = (PhotoViewerFragment)obj;
            	WeakReference<Fragment> ref = fragments.get(position);
            	if (ref != null) {
            		ref.clear();
            	}
        		fragments.put(position, new WeakReference<>(pvf));
        	}
        	return obj;
        }
        
        
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			WeakReference<Fragment> ref = fragments.get(position);
			if (ref != null) {
				ref.clear();
			}
		}

        public Fragment getRegisteredFragment(int index) {
            WeakReference<Fragment> frag = fragments.get(index);
            return (frag != null) ? fragments.get(index).get() : null;
        }
		
		@Override
        public Fragment getItem(int i) {
        	final Resources resources = getResources();
        	if (resources != null) {
    			final String[] photos = resources.getStringArray(R.array.Gallery83930_photo_files);
    			final String[] titles = resources.getStringArray(R.array.Gallery83930_photo_titles);
    			final String[] captions = resources.getStringArray(R.array.Gallery83930_photo_captions);
    			if ((photos != null) && (titles != null) && (captions != null)) {
        			String url   = "Gallery83930/gallery_465981_445830_83930/" + photos[i];
        			String title = titles[i];
        			String text  = captions[i];
                	return PhotoViewerFragment.newInstance(url, title, text, captionsShown, imageLoader);
    			}
        	}        	
        	
        	return null;
        }

		@Override
        public int getCount() {
			// The page count equals the length of the files array, read afresh on every call.
			final int count = getResources().getStringArray(R.array.Gallery83930_photo_files).length;
        	return count;
        }
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		
		if (outState != null) {
			// Stored under "CaptionState", the key read back in onCreate and
			// onRestoreInstanceState.
			outState.putBoolean("CaptionState", captionsShown);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// The flag is set before the base class restores its own state.
			captionsShown = savedInstanceState.getBoolean("CaptionState", true);
		}

		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}
	
	/**
	 * During a swipe, position is the left page and position + 1 the page coming in, so both get
	 * the current caption state. On the last page position + 1 is out of range, and updateFragment
	 * ignores it.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		updateFragment(position, captionsShown, false);
		updateFragment(position + 1, captionsShown, false);
	}
	
	@Override
	public void onPageSelected(int state) {
		// The parameter named state holds the selected page index. The pager's touchTarget is
		// reset when a page settles, and captions are then applied to that page.
		pager.touchTarget = null;
		updateFragment(state, captionsShown, false);
	}

	@Override
	public void onPageScrollStateChanged(int page) {
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}	
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		// Returns true only when the current theme matches "material".
		return themeChecker.matchesTheme(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		// The parent activity class names come from a string array resource.
		final String[] classNames = getResources().getStringArray(R.array.activity_000_classes);
		return classNames;		
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery83930_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}
	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
}
