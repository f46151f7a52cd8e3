/*
 * Shows a swipeable viewer over a fixed list of photos bundled as assets. The file names, titles
 * and captions come from three parallel string-array resources, indexed by page position. The
 * pager adapter creates one viewer fragment per page and keeps weak references to the live ones,
 * so caption visibility can be pushed to them when the toolbar toggle flips or while the user
 * swipes. Setting a wallpaper first passes the storage-permission check. It then either streams
 * the asset straight to WallpaperManager, or copies it to public Pictures storage, resolves a
 * MediaStore Uri and offers an "attach data" chooser. A receiver registered in onCreate and
 * unregistered in onDestroy shows a success toast only while a direct wallpaper set is pending.
 */
package com.mivorio.dev445830.app465981;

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

public class Gallery173243_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
	PhotoPagerAdapter adapter;
	PhotoViewPager pager;
	
	int lastIndex = -1;
    /**
     * Set to 2 in ensureStoragePermission; the rationale dialog's request uses it, and
     * onRequestPermissionsResult resumes work only for request code 2.
     */
    private int permissionRequestCode;

	/**
	 * When true, onCreate opens the pager at the page given by the "index_position" intent extra.
	 */
	private boolean restorePositionEnabled = true;
    /**
     * Computed once per instance; it gates the wallpaper context-menu item, the wallpaper options
     * item and all of setPhotoAs.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
    private boolean shareEnabled = true;
    /**
     * Also the starting value of captionsShown; when false, onCreateOptionsMenu removes the
     * captions toggle.
     */
    private boolean captionsDefault = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set to true just before a direct WallpaperManager.setStream call, so the next
     * ACTION_WALLPAPER_CHANGED broadcast shows a success toast; cleared by that toast or by an
     * IOException.
     */
    private boolean wallpaperPending = false;

    /**
     * Caption visibility shared by every page; getItem passes it to new fragments, the captions
     * menu item flips it, and it is saved under STATE_FIELD_CAPTIONS.
     */
    private boolean captionsShown = captionsDefault;

    /**
     * Created in onCreate and handed to every fragment built by getItem, so it is null until
     * onCreate runs.
     */
    private ImageLoader settings = null;

	/**
	 * Static and shared by all instances; isParentReachable uses it to test for the "material"
	 * theme.
	 */
	private static MivorioActivity.ThemeChecker navigator = new MivorioActivity.ThemeChecker();

    /**
     * Copies the asset at index into a new, uniquely named file in a folder under public Pictures
     * storage, asks the media scanner to index it, and returns its file Uri. Returns null when the
     * index has no photo path. A failed copy is only printed, and the Uri is still returned.
     */
    private Uri exportPhoto(int index, boolean forWallpaper) {
		String photoPath = getPhotoPath(index);
		if (photoPath == "")
			return null;

		Uri photoUri = Uri.parse(photoPath);
		if (photoUri == null)
			return null;

		String filename = photoUri.getLastPathSegment();
		// The extension keeps its dot, for example ".jpg" from "sunset.jpg".
		String extension = filename.substring(filename.lastIndexOf("."));
		// Wallpaper exports replace the base name and keep the extension, so "sunset.jpg" is
		// written as "wallpaper.jpg", then "wallpaper1.jpg" on the next export.
		if (forWallpaper) {
			if (filename != null && filename.equals("") == false) {
				extension = filename.substring(filename.lastIndexOf("."));
				filename = "wallpaper";
			} else {
				filename = "wallpaper";
				extension = ".jpg";
			}
		} else {
			if (filename == null || filename.equals("")) {
				filename = "image";
				extension = ".jpg";
			}
		}

        File dest_directory;
        // Froyo and later ask the platform for the public Pictures directory; older builds put
        // together the same "Pictures" path under the external storage root.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
            dest_directory = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), File.separator + "Promises Daily 365");
        }
        else
        {
            dest_directory = new File(
                    Environment.getExternalStorageDirectory() +
                            File.separator + "Pictures" + File.separator + "Promises Daily 365");
        }
        // Creates the folder tree on the first export so the copy below has a parent directory.
        if(!dest_directory.exists())
        {
            dest_directory.mkdirs();
        }

		String dest_fullpath = dest_directory.getAbsolutePath();
		File dest_file = null;
		Uri dest_uri = null;

		if (dest_fullpath != null) {
			dest_fullpath = uniqueFilePath(dest_fullpath, filename, extension);
		}
		if (dest_fullpath != null) {
			dest_uri = Uri.parse(dest_fullpath);
		}
		if (dest_uri != null) {
			dest_file = new File(dest_uri.getPath());
		}

		if (dest_file != null) {
			try {
				copyAssetToFile(getResources().getAssets().openFd(photoPath), dest_file);
				// The scan broadcast asks the media scanner to index the new file, so the
				// MediaStore lookup in setPhotoAs and gallery apps can find it.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dest_uri));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return dest_uri;
	}

	private static String uniqueFilePath(String dir, String filename, String extension) {
		String newName = filename + extension;
		File newFile = new File(dir, newName);

		int suffix = 0;
		while (newFile.exists()) {
			suffix++;
			newName = filename + suffix + extension;
			newFile = new File(dir, newName);
		}

		return "file://" + dir + File.separator + newName;
	}

	/**
	 * If write permission is already held, sets the current page as wallpaper at once. Otherwise
	 * it requests the permission with code 2, first showing a rationale dialog when the platform
	 * asks for one. On a grant, onRequestPermissionsResult continues with setPhotoAs.
	 */
	private void ensureStoragePermission()
	{
		permissionRequestCode = 2;
		if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED)
		{
			if(ActivityCompat.shouldShowRequestPermissionRationale(this,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				String prompt = getString(R.string.file_save_permission_request);

                AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage(prompt)
                    .setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            if(i==DialogInterface.BUTTON_POSITIVE)
                                ActivityCompat.requestPermissions(
										Gallery173243_Content.this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            if(i==DialogInterface.BUTTON_POSITIVE)
                                ActivityCompat.requestPermissions(
										Gallery173243_Content.this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                        }
                    })
                    .create();

                dialog.show();
			}
			else
			{
				ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
			}
		}
		else
		{
			setPhotoAs(pager.getCurrentItem());
		}
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// During a swipe, both the page leaving and the page coming in (position + 1) get the
		// current caption state without animation, so a page created earlier with another state
		// matches before it comes into view.
		refreshFragment(position, captionsShown, false);
		refreshFragment(position + 1, captionsShown, false);
	}

	/**
	 * Goes through adapter.instantiateItem, so it reaches the fragment the adapter holds for that
	 * page and also refreshes fragmentRefs. Out-of-range positions, such as position + 1 on the
	 * last page, are ignored.
	 */
	private void refreshFragment(int position, boolean showCaptions, boolean animate)
	{
		if (position >= 0 && position < adapter.getCount())
		{
			PhotoViewerFragment fragment = (PhotoViewerFragment)adapter.instantiateItem(pager, position);
			if (fragment != null)
				fragment.setCaptionsVisible(showCaptions, animate);
		}
	}

	@Override
	public void onPageSelected(int position)
	{
		pager.touchTarget = null;
		// The page that settles gets the caption state again, in case it missed a toggle while off
		// screen.
		refreshFragment(position, captionsShown, false);
	}

	/**
	 * Streams the asset descriptor into outFile in 8 KB chunks. Both streams are closed in
	 * finally, and closing the buffered output stream flushes its last bytes. IOExceptions are
	 * printed and rethrown to exportPhoto.
	 */
	private static void copyAssetToFile(AssetFileDescriptor fd, File outFile) throws IOException
	{
		InputStream inStream = null;
		OutputStream outStream = null;

		try {
			byte[] buf = new byte[8192];
			inStream = new BufferedInputStream(fd.createInputStream());
			outStream = new BufferedOutputStream(new FileOutputStream(outFile));
			int len;
			while ((len = inStream.read(buf)) != -1) {
				outStream.write(buf, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (inStream != null)
					inStream.close();
				if (outStream != null)
					outStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery173243_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		// Used as the event category in every Analytics.trackEvent call in setPhotoAs.
		return "Photo";
	}

	/**
	 * Builds an image/jpeg ACTION_SEND whose stream is the content-provider Uri with the asset
	 * path appended, wrapped in a chooser. Returns null when sharing is off or the index has no
	 * photo.
	 */
	private Intent createShareIntent(int index) {
		Intent intent = null;
		if (shareEnabled) {
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/jpeg");
			String photoPath = getPhotoPath(index);
			if (shareEnabled && photoPath != "") {
				Uri photoUri = Uri.parse("content://com.mivorio.dev445830.app465981.provider.FileAssetProvider/" + photoPath);
				intent.putExtra(Intent.EXTRA_STREAM, photoUri);
			} else {
				intent = null;
			}
		}

		if (intent != null) {
			return Intent.createChooser(intent, getString(R.string.share_using));
		}
		return null;
	}
	
	@Override
	protected int getDetailOverridesResId() {
		// Maps each unpinned detail style to its pinned counterpart; any other style passes
		// through unchanged.
		int resId = super.getDetailOverridesResId();
		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
			resId = R.style.DetailOverrides_PinnedNoImage;
		}
		return resId;
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	/**
	 * Prefixes the resource entry with the gallery's asset folder, so entry "a.jpg" at index 0
	 * gives "Gallery173243/gallery_465981_445830_173243/a.jpg". An index out of range or an empty
	 * entry gives "", which callers treat as no photo.
	 */
	private String getPhotoPath(int index) {
        String location = "Gallery173243/gallery_465981_445830_173243/";
		String[] photoArray = getResources().getStringArray(R.array.Gallery173243_photo_files);
		if (index < 0 || index >= photoArray.length)
			return "";
		String photoFile = photoArray[index];
		if (photoFile.isEmpty())
			return "";
		return location + photoFile;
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
		return navigator.matchesTheme(this, "material");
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
		// Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share. Group
		// 2 is consumed with no action, and any other group goes to super.
		int index = pager.getCurrentItem();
		if (index != -1) {
			switch(item.getGroupId()) {
			case 1 :
                if(wallpaperEnabled)
                    ensureStoragePermission();
				return true;
			case 2 :
				return true;
			case 3 :
				if(shareEnabled)
				{
					Intent intent = createShareIntent(index);
					if (intent != null) {
						startActivity(intent);
					}
				}
				return true;
			}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery173243_activity_title);
		
		// Restored before the adapter is built, so fragments created by getItem start with the
		// saved caption state. A saved bundle without the key defaults to true here, unlike
		// captionsDefault.
		if (savedInstanceState != null) {
			captionsShown = savedInstanceState.getBoolean(STATE_FIELD_CAPTIONS, true);
		}

		// Must exist before the pager gets its adapter, because getItem passes it to each
		// fragment.
		settings = ImageLoader.create(this);

		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(wallpaperReceiver, intentFilter);

		adapter = new PhotoPagerAdapter(getSupportFragmentManager());

		pager = (PhotoViewPager) findViewById(R.id.pager);
		// Converts a 16 dp page gap to pixels, so a screen with density 2.0 gets a 32 px margin.
		pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);
        // A missing extra or a value of -1 leaves the pager on its first page.
        if (restorePositionEnabled) {
            Bundle extras = getIntent().getExtras();
            int position = -1;
            if (extras != null) {
                position = extras.getInt("index_position", -1);
            }

            if (position != -1) {
                pager.setCurrentItem(position, false);
            }
        }

		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout),
				com.mivorio.dev445830.app465981.ads.AdPlacement.CONTENT);
	}

	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled)
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		if (shareEnabled)
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
	}

	/**
	 * Removes the captions and wallpaper items when those features are off. It adds share in code
	 * with id R.id.share, which onOptionsItemSelected handles.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null) {
			if (captionsDefault == false) {
				menu.removeItem(R.id.captions);
			}
			if (wallpaperEnabled == false) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (shareEnabled)
		{
			MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (item != null) {
				// Share always sits on the toolbar.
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
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout),
				com.mivorio.dev445830.app465981.ads.AdPlacement.CONTENT);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch(id) {
		case R.id.captions :
			// The current page animates to the new caption state, and every other live fragment
			// reachable through fragmentRefs is updated without animation. Pages created later
			// take the state from captionsShown in getItem.
			captionsShown = !captionsShown;
			int index = pager.getCurrentItem();
			refreshFragment(index, captionsShown, true);
			for (int i = 0; i < adapter.getCount(); i++)
			{
				Fragment cached = null;
				WeakReference<Fragment> weakFrag = adapter.fragmentRefs.get(i);
				if (weakFrag != null)
					cached = weakFrag.get();
				PhotoViewerFragment fragment = (PhotoViewerFragment)cached;
				if (i != index && fragment != null)
					fragment.setCaptionsVisible(captionsShown, false);
			}
			return true;
		case R.id.set_as_wallpaper :
            ensureStoragePermission();
			return true;
		case R.id.share :
			Intent shareIntent = createShareIntent(pager.getCurrentItem());
			if (shareIntent != null) {
				startActivity(shareIntent);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
    }

	/**
	 * Code 2 comes from ensureStoragePermission. A denial, or empty results from a cancelled
	 * request, does nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		switch(requestCode)
		{
			case 2:
				{
					if(grantResults.length > 0
							&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
					{
						setPhotoAs(pager.getCurrentItem());
					}
					return;
				}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Reads the same key as STATE_FIELD_CAPTIONS, before super restores the fragments.
			captionsShown = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putBoolean(STATE_FIELD_CAPTIONS, captionsShown);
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

	/**
	 * Sizes the pager from the photo-files array and tracks which fragment is live at each
	 * position.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Maps a position to a weak reference to its live fragment, so the activity can update
		 * fragments without keeping them in memory.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);
			// Clears the reference so a destroyed page is no longer updated; the map entry stays
			// with a null referent.
			WeakReference<Fragment> weakFrag = fragmentRefs.get(position);
			if (weakFrag != null)
				weakFrag.clear();
		}

		@Override
		public int getCount()
		{
			// The count is the length of the files array. getItem indexes the titles and captions
			// arrays with the same position, so those need at least as many entries.
			return getResources().getStringArray(R.array.Gallery173243_photo_files).length;
		}

		@Override
		public Fragment getItem(int position)
		{
			Resources res = getResources();
			if (res != null) {
				// Rebuilds the asset path with the same folder prefix getPhotoPath uses, and
				// passes the shared caption state and image settings.
				String[] photoFiles = res.getStringArray(R.array.Gallery173243_photo_files);
				String[] photoTitles = res.getStringArray(R.array.Gallery173243_photo_titles);
				String[] photoCaptions = res.getStringArray(R.array.Gallery173243_photo_captions);
				if (photoFiles != null && photoTitles != null && photoCaptions != null)
					return PhotoViewerFragment.newInstance("Gallery173243/gallery_465981_445830_173243/" + photoFiles[position],
							photoTitles[position], photoCaptions[position], captionsShown, settings);
			}
			return null;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// Whether the fragment is new or reused, any older reference for this position is
			// cleared and replaced with the returned fragment.
			Object item = super.instantiateItem(container, position);
			if (item != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment)item;
				WeakReference<Fragment> weakFrag = fragmentRefs.get(position);
				if (weakFrag != null)
					weakFrag.clear();
				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}
			return item;
		}
	}

	@Override
	protected void setContentView()
	{
		// The photo_main layout must contain R.id.pager and R.id.contentAdLayout, which onCreate
		// looks up.
		setContentView(R.layout.photo_main);
	}

    /**
     * Before Gingerbread, unless the fallback helper asks for the chooser, streams the asset
     * straight to WallpaperManager. Otherwise it exports the photo, resolves a MediaStore Uri for
     * it and offers an ACTION_ATTACH_DATA chooser. If no activity handles the chooser, it uses the
     * fallback helper or the direct set.
     */
    private void setPhotoAs(int index)
    {
        if (wallpaperEnabled) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !FallbackHelper.useSetAsChooser()) {
                String photoPath = getPhotoPath(index);
                if (photoPath != "") {
                    InputStream in;
                    try {
                        // Marked pending before setStream so the receiver's toast fires on the
                        // resulting broadcast; an IOException clears the mark and shows a failure
                        // toast.
                        wallpaperPending = true;
                        in = getResources().getAssets().open(photoPath);
                        try {
                            WallpaperManager.getInstance(Gallery173243_Content.this).setStream(in);
                        } finally {
                            in.close();
                        }
                        getActivityTitleForAnalytics();
                        Analytics.trackEvent(getActivityTypeForAnalytics(), "Set as wallpaper", photoPath);
                        Analytics.trackEvent(getActivityTypeForAnalytics(), "Set as wallpaper");
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(Gallery173243_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (wallpaperEnabled) {
                String photoPath = getPhotoPath(index);
                if (photoPath == "") return;

                // Passes true here, so the export is named wallpaper.jpg, wallpaper1.jpg and so
                // on.
                Uri uri = exportPhoto(index, wallpaperEnabled);

                Uri photoUri = null;
                File file = new File(uri.getPath());
                String filePath = file.getAbsolutePath();

                ContentResolver cr = getContentResolver();
                // Looks up the exported file's row by its absolute path in the DATA column.
                Cursor cursor = cr.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media._ID},
                        MediaStore.Images.Media.DATA + "=? ",
                        new String[]{filePath}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));

                    photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                } else if (file.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, filePath);
                    photoUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                if (cursor != null) cursor.close();

                if (photoUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(photoUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The grant flags let the chosen app open the MediaStore Uri.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
	                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();
                    Analytics.trackEvent(getActivityTypeForAnalytics(), "Set picture as", photoPath);
                    Analytics.trackEvent(getActivityTypeForAnalytics(), "Set picture as");
                    try {
                        startActivity(chooser);
                    }
                    catch(ActivityNotFoundException anf) {
                        // Reached only when no activity accepts the chooser.
                        if(FallbackHelper.isFallbackAvailable())
                        {
                            FallbackHelper.launchFallback(this);
                        }
                        else
                        {
                            // No activity can handle the chooser, so set the wallpaper directly.
                            try {
                                if (photoPath != "") {
                                    InputStream in;
                                    try {
                                        wallpaperPending = true;
                                        in = getResources().getAssets().open(photoPath);
                                        try {
                                            WallpaperManager.getInstance(Gallery173243_Content.this).setStream(in);
                                        } finally {
                                            in.close();
                                        }
                                        getActivityTitleForAnalytics();
                                        Analytics.trackEvent(getActivityTypeForAnalytics(), "Set as wallpaper", photoPath);
                                        Analytics.trackEvent(getActivityTypeForAnalytics(), "Set as wallpaper");
                                    } catch (IOException e) {
                                        wallpaperPending = false;
                                        Toast.makeText(Gallery173243_Content.this, R.string.failed_to_set_wallpaper,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            catch(NullPointerException npe) {

                            }
                        }
                    }
                }
            }
        }
    }

	/**
	 * Listens for ACTION_WALLPAPER_CHANGED and toasts only after a direct set by this activity.
	 * The chooser path leaves wallpaperPending false, so a wallpaper set through another app shows
	 * nothing here.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * Key shared by onCreate and onSaveInstanceState; onRestoreInstanceState uses the same
	 * literal.
	 */
	private static final String STATE_FIELD_CAPTIONS = "CaptionState";
}
