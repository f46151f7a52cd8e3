/*
 * Shows the bundled gallery photos from assets in a swipeable pager, one PhotoViewerFragment per
 * page, built from three parallel string arrays holding file names, titles and captions. The user
 * can share a photo, set it as wallpaper, or toggle captions through the options and context
 * menus. Setting a wallpaper first checks the storage permission, then copies the asset into the
 * public Pictures folder, finds or registers it in MediaStore, and passes the content URI to an
 * ACTION_ATTACH_DATA chooser. The captionsVisible flag is shared state: it is saved with instance
 * state, handed to fragments as they are built, and pushed to live fragments the adapter tracks by
 * weak reference.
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery86474_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * Set to 2 before each permission check and used when the rationale dialog's OK button asks
	 * again; onRequestPermissionsResult acts only on code 2.
	 */
	private int permissionRequestCode;
	PhotoViewPager viewPager;
	PhotoPagerAdapter pagerAdapter;
	int pendingPosition = -1;
	
	/**
	 * Shows the success toast only while wallpaperPending is true, then clears the flag, so a
	 * later wallpaper change made elsewhere shows nothing.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver
	{
		@Override public final void onReceive (Context context, Intent intent)
		{
			if (wallpaperPending) 
			{
				Toast.makeText (context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Weak references let the tracking map hold fragments without keeping alive the pages that
		 * FragmentStatePagerAdapter has released; the captions toggle walks this map to reach live
		 * pages.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentsByPosition = new HashMap<Integer, WeakReference<Fragment>>();
		
		public PhotoPagerAdapter (FragmentManager fm) 
		{
            super (fm);
        }

		@Override public final void destroyItem (ViewGroup container, int position, Object object)
		{
			super.destroyItem (container, position, object);
			
			// The entry stays in the map but is cleared, so a later get() returns null and readers
			// skip that position.
			WeakReference<Fragment> fragmentRef = fragmentsByPosition.get (position);
			if (fragmentRef != null) fragmentRef.clear();
		}
		
        @Override public final int getCount()
		{
            Resources res = Gallery86474_Content.this.getResources();
            // The count is read from resources on each call, so it always equals the length of the
            // file-name array.
            String[] photoFiles = res.getStringArray (R.array.Gallery86474_photo_files);
            return photoFiles.length;
        }

        @Override public final Fragment getItem (int position)
		{
			Resources res = Gallery86474_Content.this.getResources();
			if (res != null)
			{
				String[] photoFiles = res.getStringArray (R.array.Gallery86474_photo_files);
				String[] photoTitles = res.getStringArray (R.array.Gallery86474_photo_titles);
				String[] photoCaptions = res.getStringArray (R.array.Gallery86474_photo_captions);
				if (photoFiles != null && photoTitles != null && photoCaptions != null)
				{
					// The asset prefix matches the one in getPhotoPath, so the page shown and the
					// file shared or set as wallpaper are the same. The current captionsVisible is
					// captured at build time, which is how pages built after a toggle pick up the
					// new state.
					return PhotoViewerFragment.newInstance ("Gallery86474/gallery_465981_445830_86474/" + photoFiles [position], photoTitles [position], photoCaptions [position], captionsVisible, captionSettings);
				}
			}
			return null;
        }
		
		@Override public final Object instantiateItem (ViewGroup container, int position) 
		{
		    // The superclass returns the fragment the manager still holds for this position, or
		    // calls getItem to build one; updateFragment relies on this to fetch the live page.
		    Object retVal = super.instantiateItem (container, position);
			if (retVal != null)
			{
				PhotoViewerFragment fragment = (PhotoViewerFragment) retVal;
				WeakReference<Fragment> fragmentRef = fragmentsByPosition.get (position);
				// Any earlier reference for this position is cleared before the new fragment
				// replaces it.
				if (fragmentRef != null) fragmentRef.clear();
				fragmentsByPosition.put (position, new WeakReference<Fragment> (fragment));
			}
			return retVal;
		}
    }

	// Copies the photo asset into the public Pictures folder and returns its file URI
	private Uri copyToPictures (int position, boolean wallpaper)
	{
        // getPhotoPath yields an empty string for an out-of-range position or a blank array entry,
        // and that ends this method with null.
        String assetPath = getPhotoPath (position);
        if (assetPath != "")
        {
            Uri assetUri = Uri.parse (assetPath);
            if (assetUri != null)
            {
                String assetFileName = assetUri.getLastPathSegment();
                // The extension keeps its dot, e.g. "sunset.jpg" gives ".jpg".
                String extension = assetFileName.substring (assetFileName.lastIndexOf ("."));
                String baseFileName = assetFileName;
                if (wallpaper)
                {
                    if (assetFileName == null || "".equals (assetFileName))
                    {
                        baseFileName = "wallpaper";
                        extension = ".jpg";
                    }
                    else
                    {
                        // Wallpaper copies are named wallpaper plus the asset's extension, so
                        // repeated saves become wallpaper.jpg, wallpaper1.jpg and so on through
                        // uniqueFileUri.
                        baseFileName = "wallpaper";
                        extension = assetFileName.substring (assetFileName.lastIndexOf ("."));
                    }
                }
                else
                {
                    if (assetFileName == null || "".equals (assetFileName))
                    {
                        baseFileName = "image";
                        extension = ".jpg";
                    }
                }
                File dstPath = null;
                // From FROYO on, the platform's public Pictures directory is used; older builds
                // build the same path by hand under the external storage root.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) dstPath = new File (Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_PICTURES), File.separator + "Promises Daily 365");
                else dstPath = new File (Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Promises Daily 365");
                // Creates the subfolder on first use so the copy has a parent directory.
                if (!dstPath.exists()) dstPath.mkdirs();
                String srcPath = dstPath.getAbsolutePath();
                String dstFileUri = null;
                if (srcPath != null) dstFileUri = uniqueFileUri (srcPath, baseFileName, extension);
                Uri dstUri = null;
                File dstFile = null;
                if (dstFileUri != null)
                {
                    dstUri = Uri.parse (dstFileUri);
                    if (dstUri != null) dstFile = new File (dstUri.getPath());
                }
                if (dstFile != null)
                {
                    try
                    {
                        // The copy must finish before the scan broadcast so the scanner indexes a
                        // complete file; applyPhotoAs then looks that file up in MediaStore by
                        // path.
                        AssetFileDescriptor fd = getResources().getAssets().openFd (assetPath);
                        copyAssetToFile (fd, dstFile);
                        Intent intent = new Intent (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dstUri);
                        sendBroadcast (intent);
                    }
                    catch (IOException e) { e.printStackTrace(); }
                }
                return dstUri;
            }
        }
        return null;
    }

	// Appends a counter to the file name until it no longer collides with an existing file
	private static String uniqueFileUri (String dstPath, String baseFileName, String extension)
	{
		// Example: with wallpaper.jpg and wallpaper1.jpg already present, the loop stops at suffix
		// 2 and returns wallpaper2.jpg.
		String fileName = baseFileName + extension;
		File file = new File (dstPath, fileName);
		int suffix = 0;
		while (file.exists())
		{
			suffix++;
			fileName = baseFileName + suffix + extension;
			file = new File (dstPath, fileName);
		}
		// The name is only chosen here; the file itself is written later by copyAssetToFile.
		return "file://" + dstPath + File.separator + fileName;
	}

	private void checkStoragePermissionAndSet()
	{
		permissionRequestCode = 2;

		// When permission is already granted, this skips any prompt and applies the current page
		// straight away.
		if (ContextCompat.checkSelfPermission (this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			// The rationale dialog appears only after an earlier denial; Cancel shares the
			// listener, but the switch ignores every button except positive.
			if (ActivityCompat.shouldShowRequestPermissionRationale (this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				String message = getString (R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick (DialogInterface dialog, int which)
					{
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions (Gallery86474_Content.this, new String [] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
								break;
						}
					}
				};
				new android.support.v7.app.AlertDialog.Builder (this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
			}
			else ActivityCompat.requestPermissions (this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
		}
		else applyPhotoAs (viewPager.getCurrentItem());
	}

	@Override
	public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			// An empty grantResults, as from an interrupted request, is ignored. The page applied
			// is whichever is current when the result arrives.
			case 2: if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) applyPhotoAs (viewPager.getCurrentItem()); break;
			default: super.onRequestPermissionsResult (requestCode, permissions, grantResults); break;
		}
	}
	
	private void updateFragment (int index, boolean showCaptions, boolean showAnimated)
	{
		// The bounds check matters because onPageScrolled passes i + 1, which equals the count on
		// the last page.
		if (index >= 0 && index < pagerAdapter.getCount())
		{
			// instantiateItem can build a new fragment through getItem if the page is not held
			// yet.
			PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem (viewPager, index);
			if (fragment != null) fragment.setCaptionsVisible (showCaptions, showAnimated);
		}
	}

	/**
	 * Copies in 8 KB chunks until read() returns -1; after logging, any IOException is rethrown to
	 * copyToPictures, which catches it.
	 */
	private static void copyAssetToFile (AssetFileDescriptor fd, File dstFile) throws IOException
	{
	    BufferedInputStream in = null;
	    BufferedOutputStream out = null;
	    try
		{
	        byte buf [] = new byte[8192];
	        in = new BufferedInputStream (fd.createInputStream());
	        out = new BufferedOutputStream (new FileOutputStream (dstFile));
	        while (true)
			{
	            int read = in.read (buf);
	            if (read == -1) break;
	            out.write (buf, 0, read);
	        }
	    }
		catch (IOException e)
		{
	        e.printStackTrace();
	        throw e;
	    }
		finally
		{
	        try
			{
	            if (in != null) in.close();
	            if (out != null) out.close();
	        }
			catch (IOException e)
			{
	            e.printStackTrace();
	            throw e;
	        }
	    }
	}
	
	/**
	 * Returns null when sharing is off or the position has no asset. Otherwise it wraps
	 * ACTION_SEND in a chooser, pointing EXTRA_STREAM at the FileAssetProvider authority plus the
	 * asset path, so sharing makes no copy on storage.
	 */
	private Intent createShareIntent (int position)
	{
		Intent shareIntent = null;
		if (shareEnabled)
		{
			shareIntent = null;
			if (shareEnabled)
			{
				shareIntent = new Intent (android.content.Intent.ACTION_SEND);
				shareIntent.setType ("image/jpeg");
				String assetPath = getPhotoPath (position);
				if (assetPath != "") shareIntent.putExtra (Intent.EXTRA_STREAM, Uri.parse ("content://com.mivorio.dev445830.app465981.provider.FileAssetProvider/" + assetPath));
				else shareIntent = null;
			}

			if (shareIntent != null) shareIntent = Intent.createChooser (shareIntent, getString (R.string.share_using));
		}
		return shareIntent;
	}
	
	/**
	 * Example: position 0 with entry "a.jpg" gives the gallery prefix plus "a.jpg"; a negative
	 * position, one past the end or an empty entry gives "".
	 */
	private String getPhotoPath (int position)
	{
		Resources res = getResources();
		String photoFiles[] = res.getStringArray (R.array.Gallery86474_photo_files);
		String assetPath = "";
		if (position >= 0 && position < photoFiles.length && !photoFiles[position].isEmpty()) assetPath = "Gallery86474/gallery_465981_445830_86474/" + photoFiles [position];
		return assetPath;
	}
	
	/**
	 * Set only before a direct WallpaperManager write; cleared when that write fails or when
	 * WallpaperReceiver reports the change.
	 */
	private boolean wallpaperPending = false;
	private void applyPhotoAs (int position)
	{
		if (wallpaperEnabled)
		{
			// Old platforms without "set as" support get the wallpaper set directly
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !FallbackHelper.useSetAsChooser())
			{
				String assetPath = getPhotoPath (position);
				if (assetPath != "")
				{
					try
					{
						// The flag is raised before setStream so the wallpaper-changed broadcast
						// finds it set.
						wallpaperPending = true;
						InputStream is = getResources().getAssets().open (assetPath);
						try
						{
							WallpaperManager.getInstance (Gallery86474_Content.this).setStream (is);
						}
						finally
						{
							is.close();
						}
						getActivityTitleForAnalytics();
						Analytics.trackEvent("Photo", "Set as wallpaper", assetPath);
						Analytics.trackEvent("Photo", "Set as wallpaper");
					}
					catch (IOException e)
					{
						wallpaperPending = false;
						Toast.makeText (this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				// Returning here keeps the chooser path below from also running for the same
				// request.
				return;
			}

			if (wallpaperEnabled)
			{
				String assetPath = getPhotoPath (position);
				if (assetPath != "")
				{
					Uri dstUri = null;
					File dstFile = null;
					// wallpaperEnabled is true on this path, so the copy gets the wallpaper file
					// name.
					Uri imageUri = copyToPictures (position, wallpaperEnabled);
					dstFile = new File (imageUri.getPath());
					String path = dstFile.getAbsolutePath();
					String[] projection = new String[] { MediaStore.Images.Media._ID };
					String WHERE = MediaStore.Images.Media.DATA + "=? ";
					String[] whereArgs = new String[] { path };
					Cursor cursor = getContentResolver().query (MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, WHERE, whereArgs, null);
					if (cursor != null && cursor.moveToFirst())
					{
						int columnIndex = cursor.getColumnIndex (MediaStore.Images.Media._ID);
						int IdValue = cursor.getInt (columnIndex);
						// The row id is appended to the external images URI, e.g. id 42 gives
						// .../images/media/42.
						dstUri = Uri.withAppendedPath (MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf (IdValue));
					}
					else
					{
						if (dstFile.exists())
						{
							ContentValues values = new ContentValues();
							values.put (MediaStore.Images.Media.DATA, path);
							dstUri  = getContentResolver().insert (MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
					}
					if (cursor != null) cursor.close();
					if (dstUri != null)
					{
						Intent intent = new Intent (Intent.ACTION_ATTACH_DATA);
						String mimeType = "image/*";
						intent.setDataAndType (dstUri, mimeType);
						intent.putExtra ("mimeType", mimeType);
						// The grant flags let whichever app the user picks open the image through
						// the content URI.
						intent.addFlags (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						Intent chooser = Intent.createChooser (intent, getString (R.string.set_as_chooser_title));
						chooser.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
						getActivityTitleForAnalytics();
						Analytics.trackEvent("Photo", "Set picture as", assetPath);
						Analytics.trackEvent("Photo", "Set picture as");
						try
						{
							startActivity (chooser);
						}
						catch (ActivityNotFoundException notFound)
						{
							// No app handles "set as": use the helper if present, else set the wallpaper directly
							if (FallbackHelper.isFallbackAvailable()) FallbackHelper.launchFallback(this);
							else
							{
								try
								{
									if (assetPath != "")
									{
										try
										{
											wallpaperPending = true;
											InputStream is = getResources().getAssets().open (assetPath);
											try
											{
												WallpaperManager.getInstance (Gallery86474_Content.this).setStream (is);
											}
											finally
											{
												is.close();
											}
											getActivityTitleForAnalytics();
											Analytics.trackEvent("Photo", "Set as wallpaper", assetPath);
											Analytics.trackEvent("Photo", "Set as wallpaper");
										}
										catch (IOException e)
										{
											wallpaperPending = false;
											Toast.makeText (this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								}
								catch (NullPointerException npe) {}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	private final WallpaperReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Evaluated once per activity instance, and gates both menus and applyPhotoAs.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
	private boolean shareEnabled = true;
	/**
	 * Static, so one ThemeChecker is shared by every instance of this activity.
	 */
	private static MivorioActivity.ThemeChecker parentChecker = new MivorioActivity.ThemeChecker();
	private boolean restoreIndex = true;
	/**
	 * When false, onCreateOptionsMenu removes the captions toggle, and a fresh start shows no
	 * captions.
	 */
	private boolean captionsDefault = false;
	private boolean captionsVisible = captionsDefault;
	/**
	 * Created in onCreate before the adapter is attached, because getItem passes it to each
	 * fragment it builds.
	 */
	private ImageLoader captionSettings = null;

	@Override
	public String [] getParentClassNamesArray()
	{
		return getResources().getStringArray (R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable()
	{
		return parentChecker.matchesTheme(this, "material");
	}

	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu (menu, v, menuInfo);
		menu.setHeaderTitle (R.string.photo_context_menu_title);

		// Group ids 1 and 3 are what onContextItemSelected switches on; every item uses id 0, so
		// the group id alone tells them apart.
		if (wallpaperEnabled) menu.add (1, 0, 0, R.string.photo_context_menu_wallpaper);
		if (shareEnabled) menu.add (3, 0, 0, R.string.photo_context_menu_share);
	}

	@Override public boolean onContextItemSelected (MenuItem item)
	{
		int position = viewPager.getCurrentItem();
		if (position != -1)
		{
			// Group 2 is consumed without doing anything, and unknown groups fall through to the
			// superclass.
			switch (item.getGroupId())
			{
				case 1:
					if (wallpaperEnabled) checkStoragePermissionAndSet();
					return true;

				case 2:
					return true;

				case 3:
					if (shareEnabled)
					{
						Intent intent = createShareIntent (position);
						if (intent != null) startActivity (intent);
					}
					return true;

				default: break;
			}
		}
		return super.onContextItemSelected (item);
	}
	
	@Override public boolean onOptionsItemSelected (MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.captions:
				captionsVisible = !captionsVisible;

				final int currentPosition = viewPager.getCurrentItem();
				// The visible page animates its change; the other live pages below switch without
				// animation.
				updateFragment (currentPosition, captionsVisible, true);

				// Only fragments already created are updated; the rest pick up the state when built
				for (int i = 0; i < pagerAdapter.getCount(); i++)
				{
					Fragment existing = null;
					WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentsByPosition.get (i);
					if (fragmentRef != null) existing = fragmentRef.get();
					PhotoViewerFragment fragment = (PhotoViewerFragment) existing;
					// The current page is skipped because updateFragment has already updated it
					// with animation.
					if (i != currentPosition && fragment != null) fragment.setCaptionsVisible (captionsVisible, false);
				}
				return true;

			case R.id.share:
				Intent shareIntent = createShareIntent(viewPager.getCurrentItem());
				if (shareIntent != null)
				{
					startActivity(shareIntent);
				}
				return true;

			case R.id.set_as_wallpaper:
				checkStoragePermissionAndSet();
				return true;

			default: return super.onOptionsItemSelected (item);
		}
	}
	
	@Override public boolean onCreateOptionsMenu (Menu menu)
	{
		getMenuInflater().inflate (R.menu.photo_viewer_options_menu, menu);

		if (menu != null)
		{
			// The menu comes from the inflated resource, so items are removed here rather than
			// added.
			if (captionsDefault == false) menu.removeItem (R.id.captions);
			if (wallpaperEnabled == false) menu.removeItem (R.id.set_as_wallpaper);
		}

		if (shareEnabled)
		{
			// The share item is added in code, not inflated, and set to always show as an action
			// with its own icon.
			MenuItem item = menu.add (0, R.id.share, 0, R.string.options_menu_share);
			if (item != null)
			{
				item.setShowAsAction (MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null)
				{
					item.setShowAsAction (MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon (R.drawable.ic_share_black_24dp);
				}
			}
		}

		return super.onCreateOptionsMenu (menu);
	}

	@Override public final void onPageScrolled(int i, float positionOffset, int positionOffsetPixels)
	{
		// During a drag both page i and page i + 1 are on screen, so both are updated;
		// updateFragment drops i + 1 when it is past the last page.
		updateFragment (i, captionsVisible, false);
		updateFragment (i + 1, captionsVisible, false);
	}

	@Override public final void onPageSelected(int i)
	{
		viewPager.touchTarget = null;
		updateFragment (i, captionsVisible, false);
	}

	@Override public final void onPageScrollStateChanged(int i) { }

	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	protected int getDetailOverridesResId()
	{
		int resId = super.getDetailOverridesResId();
		// Unpinned detail styles are swapped for their pinned counterparts; any other style passes
		// through unchanged.
		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		else if (resId == R.style.DetailOverrides_UnpinnedNoImage) resId = R.style.DetailOverrides_PinnedNoImage;
		return resId;
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected void setContentView()
	{
		setContentView (R.layout.photo_main);
	}

	@Override
	protected String getActivityTypeForAnalytics() { return "Photo"; }

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString (R.string.Gallery86474_activity_title);
	}

    @Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);

		setToolbarTitle (R.string.Gallery86474_activity_title);

		// A restored bundle without the key defaults to showing captions, while a fresh start uses
		// captionsDefault.
		captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean ("CaptionState", true) : captionsDefault;
		captionSettings = ImageLoader.create (this);

		IntentFilter intentFilter = new IntentFilter (Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver (wallpaperReceiver, intentFilter);

		pagerAdapter = new PhotoPagerAdapter (getSupportFragmentManager());
		viewPager = (PhotoViewPager) findViewById (R.id.pager);
		// Converts a 16 dp page margin to pixels, e.g. 32 px at density 2.0.
		int pxPageMargin = (int) TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		viewPager.setPageMargin (pxPageMargin);
		viewPager.setAdapter (pagerAdapter);
		viewPager.setOnPageChangeListener (this);

		if (restoreIndex)
		{
			Bundle extras = getIntent().getExtras();
			// A missing extra or -1 leaves the pager on page 0; otherwise it jumps to the page
			// without a smooth scroll.
			int index = extras != null ? extras.getInt ("index_position", -1) : -1;
			if (index != -1) viewPager.setCurrentItem(index, false);
		}

		// onDelayedAdLoad repeats this same call into the same layout.
		AdLoader.loadAd (this, (LinearLayout) findViewById (R.id.contentAdLayout), AdPlacement.CONTENT);
	}

	@Override protected void onStart()
	{
		super.onStart();
	}

	@Override protected void onResume()
	{
		super.onResume();
	}
	
	@Override protected void onPause()
	{
		super.onPause();
	}
	
	@Override protected void onStop()
	{
		super.onStop();
	}

	@Override protected void onRestoreInstanceState (Bundle savedInstanceState)
	{
		// Uses the same key and default as onCreate, so both restore paths agree.
		if (savedInstanceState != null) captionsVisible = savedInstanceState.getBoolean ("CaptionState", true);
		super.onRestoreInstanceState (savedInstanceState);
	}

	@Override public void onSaveInstanceState (Bundle outState)
	{
		super.onSaveInstanceState (outState);
		// Stores under the key that onCreate and onRestoreInstanceState read back.
		if (outState != null) outState.putBoolean ("CaptionState", captionsVisible);
	}

	@Override public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		AdLoader.loadAd (this, (LinearLayout) findViewById (R.id.contentAdLayout), AdPlacement.CONTENT);
	}

	@Override public void onDestroy()
	{
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver (wallpaperReceiver);
	}
	
	@Override public void onBackPressed()
	{
		super.onBackPressed();
	}
}
