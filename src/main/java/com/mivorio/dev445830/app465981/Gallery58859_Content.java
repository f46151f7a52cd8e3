/*
 * Shows a gallery's bundled asset photos in a swipeable pager and lets the user share the current
 * photo or set it as wallpaper. PhotoPagerAdapter builds one PhotoViewerFragment per entry of the
 * photo-file string array and keeps weak references so the activity can push caption visibility to
 * live pages. captionsShown is the state shared by the adapter, the page listener and the options
 * menu, and it is saved across recreation. Setting a wallpaper runs ensureStoragePermission, then
 * setPhotoAs, which either streams the asset into WallpaperManager or exports it to public
 * pictures storage, registers it with MediaStore and offers an attach-data chooser.
 * wallpaperPending links a direct set to WallpaperResultReceiver, which toasts success when the
 * system reports the change.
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

public class Gallery58859_Content
  extends MivorioActivity
  implements ViewPager.OnPageChangeListener
{
  /**
   * Shared by all instances; read only by isParentReachable.
   */
  private static MivorioActivity.ThemeChecker themeHelper = new MivorioActivity.ThemeChecker();
  Gallery58859_Content.PhotoPagerAdapter pagerAdapter;
  PhotoViewPager viewPager;
  /**
   * Set to 2 by ensureStoragePermission; onRequestPermissionsResult compares against the literal
   * 2, so both must stay equal.
   */
  private int permissionRequestCode;
  int lastPosition = -1;
  /**
   * When true, onCreate opens the pager at the "index_position" intent extra.
   */
  private boolean useIndexExtra = true;
  /**
   * Evaluated once per instance; it gates the context-menu entry, the options item and all of
   * setPhotoAs.
   */
  private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
  private boolean shareEnabled = true;
  private boolean defaultCaptionState = false;
  /**
   * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
   * activity.
   */
  private final BroadcastReceiver wallpaperReceiver = new Gallery58859_Content.WallpaperResultReceiver();
  /**
   * True only between starting a direct WallpaperManager.setStream and either its failure or the
   * next wallpaper-changed broadcast.
   */
  private boolean wallpaperPending = false;
  private boolean captionsShown = defaultCaptionState;
  /**
   * Created in onCreate before the adapter, because getItem hands it to every fragment.
   */
  private ImageLoader captionSettings = null;
  
  private Uri exportPhoto(int position, boolean asWallpaper)
  {
    String assetPath = getPhotoPath(position);
    File file = null;
    if (assetPath != "")
    {
      Uri assetUri = Uri.parse(assetPath);
      if (assetUri != null)
      {
        String fileName = assetUri.getLastPathSegment();
        // The extension keeps its dot, e.g. "photo.jpg" gives ".jpg".
        String extension = fileName.substring(fileName.lastIndexOf("."));
        if (asWallpaper)
        {
          if ((fileName != null) && (!"".equals(fileName)))
          {
            extension = fileName.substring(fileName.lastIndexOf("."));
            fileName = "wallpaper";
          }
          else
          {
            fileName = "wallpaper";
            extension = ".jpg";
          }
        }
        else if ((fileName == null) || ("".equals(fileName)))
        {
          fileName = "image";
          extension = ".jpg";
        }
        File directory;
        // From Froyo on the public pictures directory comes from the platform API; older builds
        // assemble the same location by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Promises Daily 365");
        } else {
          directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Promises Daily 365");
        }
        // Creates the folder tree on the first export.
        if (!directory.exists()) {
          directory.mkdirs();
        }
        String targetPath = directory.getAbsolutePath();
        if (targetPath != null) {
          targetPath = uniqueFilePath(targetPath, fileName, extension);
        }
        Uri targetUri;
        if (targetPath != null)
        {
          targetUri = Uri.parse(targetPath);
          if (targetUri != null) {
            file = new File(targetUri.getPath());
          }
        }
        else
        {
          targetUri = null;
        }
        if (file != null)
        {
          try
          {
            // AssetFileDescriptor is only available for assets stored uncompressed in the package;
            // otherwise openFd throws an IOException, handled below.
            copyAssetToFile(getResources().getAssets().openFd(assetPath), file);
            // Asks the media scanner to index the new file so it reaches MediaStore, which
            // setPhotoAs queries afterwards.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
            return targetUri;
          }
          catch (IOException e)
          {
            e.printStackTrace();
            return targetUri;
          }
        }
        return targetUri;
      }
    }
    return null;
  }
  
  // Appends a counter to the base name until no file with that name exists in the directory.
  private static String uniqueFilePath(String directory, String baseName, String extension)
  {
    // The first suffix is 1: if wallpaper.jpg and wallpaper1.jpg both exist, the loop stops at
    // counter 2 and returns wallpaper2.jpg.
    String fileName = baseName + extension;
    File file = new File(directory, fileName);
    int counter = 0;
    for (; file.exists(); file = new File(directory, fileName))
    {
      counter++;
      fileName = baseName + counter + extension;
    }
    return "file://" + directory + File.separator + fileName;
  }
  
  /**
   * Runs setPhotoAs for the current page immediately when write access is already granted.
   * Otherwise it requests the permission, first through a rationale dialog if the platform asks
   * for one, and the grant is picked up in onRequestPermissionsResult.
   */
  private void ensureStoragePermission()
  {
    this.permissionRequestCode = 2;
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
    {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
      {
        String message = getString(R.string.file_save_permission_request);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
          @Override
          public final void onClick(DialogInterface dialog, int which)
          {
            // only the positive button requests the permission
            if (which != DialogInterface.BUTTON_POSITIVE) {
              return;
            }
            ActivityCompat.requestPermissions(Gallery58859_Content.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, Gallery58859_Content.this.permissionRequestCode);
          }
        };
        // Both buttons share one listener; its which check makes cancel a no-op.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
        return;
      }
      ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
      return;
    }
    setPhotoAs(this.viewPager.getCurrentItem());
  }
  
  /**
   * instantiateItem returns the adapter's existing fragment for position or creates one through
   * getItem; the bounds check drops positions such as position + 1 past the last page sent by
   * onPageScrolled.
   */
  private void updatePhotoFragment(int position, boolean showCaption, boolean animate)
  {
    if ((position >= 0) && (position < this.pagerAdapter.getCount()))
    {
      PhotoViewerFragment fragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.viewPager, position);
      if (fragment != null) {
        fragment.setCaptionsVisible(showCaption, animate);
      }
    }
  }
  
  /**
   * Streams the asset into file; both streams are closed in finally and any IOException, including
   * one from close, is printed and rethrown to the caller.
   */
  private static void copyAssetToFile(AssetFileDescriptor descriptor, File file)
    throws IOException
  {
    InputStream input = null;
    OutputStream output = null;
    try
    {
      // Copies in 8192-byte chunks until read returns -1 at end of stream.
      byte[] buffer = new byte[8192];
      input = new BufferedInputStream(descriptor.createInputStream());
      output = new BufferedOutputStream(new FileOutputStream(file));
      for (;;)
      {
        int read = input.read(buffer);
        if (read == -1) {
          break;
        }
        output.write(buffer, 0, read);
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
        if (input != null) {
          input.close();
        }
        if (output != null) {
          output.close();
        }
      }
      catch (IOException e)
      {
        e.printStackTrace();
        throw e;
      }
    }
  }
  
  /**
   * Returns a chooser wrapping an ACTION_SEND for the photo at position, or null when sharing is
   * off or the position has no photo, so callers must check for null before startActivity.
   */
  private Intent createShareIntent(int position)
  {
    if (this.shareEnabled)
    {
      Intent intent;
      if (this.shareEnabled)
      {
        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        String path = getPhotoPath(position);
        if (path != "") {
          // The stream URI is the app's provider authority followed by the asset-relative path
          // from getPhotoPath.
          intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev445830.app465981.provider.FileAssetProvider/" + path));
        } else {
          intent = null;
        }
      }
      else
      {
        intent = null;
      }
      if (intent != null) {
        return Intent.createChooser(intent, getString(R.string.share_using));
      }
    }
    return null;
  }
  
  /**
   * Builds the asset path under the gallery's fixed folder; returns "" for an out-of-range
   * position or an empty entry, and callers test for "" as the no-photo marker.
   */
  private String getPhotoPath(int position)
  {
    String[] photoFiles = getResources().getStringArray(R.array.Gallery58859_photo_files);
    if ((position >= 0) && (position < photoFiles.length) && (!photoFiles[position].isEmpty())) {
      return "Gallery58859/gallery_" + "465981" + "_445830_58859" + "/" + photoFiles[position];
    }
    return "";
  }
  
  /**
   * Sets the photo at position as wallpaper or hands it to another app through a "set as" chooser;
   * does nothing when wallpaper support is off.
   */
  private void setPhotoAs(int position)
  {
    if (!this.wallpaperEnabled) {
      return;
    }
    // Before Gingerbread, unless FallbackHelper asks for the chooser, the asset is streamed
    // straight into WallpaperManager.
    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && (!FallbackHelper.useSetAsChooser()))
    {
      String path = getPhotoPath(position);
      if (path != "")
      {
        try
        {
          // Raised before setStream so the wallpaper-changed broadcast it triggers produces the
          // success toast.
          this.wallpaperPending = true;
          InputStream stream = getResources().getAssets().open(path);
          try
          {
            WallpaperManager.getInstance(this).setStream(stream);
          }
          finally
          {
            stream.close();
          }
          getActivityTitleForAnalytics();
          // Logs one event labelled with the asset path and one without a label.
          Analytics.trackEvent("Photo", "Set as wallpaper", path);
          Analytics.trackEvent("Photo", "Set as wallpaper");
          return;
        }
        catch (IOException e)
        {
          this.wallpaperPending = false;
          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          return;
        }
      }
      return;
    }
    if (this.wallpaperEnabled)
    {
      String path = getPhotoPath(position);
      if (path != "")
      {
        // wallpaperEnabled is true here, so the export is named "wallpaper".
        Uri exportedUri = exportPhoto(position, this.wallpaperEnabled);
        File file = new File(exportedUri.getPath());
        String absolutePath = file.getAbsolutePath();
        // Looks up an existing MediaStore row whose _data column equals the exported file's
        // absolute path.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data=? ", new String[] { absolutePath }, null);
        Uri mediaUri;
        if ((cursor != null) && (cursor.moveToFirst()))
        {
          int id = cursor.getInt(cursor.getColumnIndex("_id"));
          // The row id is appended to the collection URI, e.g. id 42 gives the images collection
          // URI followed by /42.
          mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        else if (file.exists())
        {
          ContentValues values = new ContentValues();
          values.put("_data", absolutePath);
          mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        else
        {
          mediaUri = null;
        }
        if (cursor != null) {
          cursor.close();
        }
        if (mediaUri != null)
        {
          Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
          attachIntent.setDataAndType(mediaUri, "image/*");
          attachIntent.putExtra("mimeType", "image/*");
          // The grants let the app picked in the chooser open the MediaStore URI.
          attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          Intent chooser = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
          // NEW_TASK lets the chosen app's activity start in its own task.
          chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          getActivityTitleForAnalytics();
          Analytics.trackEvent("Photo", "Set picture as", path);
          Analytics.trackEvent("Photo", "Set picture as");
          try
          {
            startActivity(chooser);
            return;
          }
          catch (ActivityNotFoundException notFound)
          {
            // When no activity handles the chooser, FallbackHelper is tried first, then a direct
            // set from the asset as in the pre-Gingerbread branch.
            if (FallbackHelper.isFallbackAvailable())
            {
              FallbackHelper.launchFallback(this);
              return;
            }
            try
            {
              if (path != "")
              {
                try
                {
                  this.wallpaperPending = true;
                  InputStream stream = getResources().getAssets().open(path);
                  try
                  {
                    WallpaperManager.getInstance(this).setStream(stream);
                  }
                  finally
                  {
                    stream.close();
                  }
                  getActivityTitleForAnalytics();
                  Analytics.trackEvent("Photo", "Set as wallpaper", path);
                  Analytics.trackEvent("Photo", "Set as wallpaper");
                  return;
                }
                catch (IOException e)
                {
                  this.wallpaperPending = false;
                  Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                  return;
                }
              }
              return;
            }
            catch (NullPointerException e)
            {
              return;
            }
          }
        }
      }
    }
  }
  
  @Override
  public final void onPageScrollStateChanged(int state) {}
  
  @Override
  public final void onPageScrolled(int position, float offset, int positionOffsetPixels)
  {
    // During a drag both the page at position and the next one are visible, so both get the
    // current caption state without animation.
    updatePhotoFragment(position, this.captionsShown, false);
    updatePhotoFragment(position + 1, this.captionsShown, false);
  }
  
  @Override
  public final void onPageSelected(int position)
  {
    this.viewPager.touchTarget = null;
    // Re-applies the caption state to the newly selected page.
    updatePhotoFragment(position, this.captionsShown, false);
  }
  
  @Override
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Gallery58859_activity_title);
  }
  
  @Override
  protected String getActivityTypeForAnalytics()
  {
    return "Photo";
  }
  
  /**
   * Maps the two unpinned detail styles to their pinned counterparts and passes any other style
   * through unchanged.
   */
  @Override
  protected int getDetailOverridesResId()
  {
    int i = super.getDetailOverridesResId();
    if (i == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      return R.style.DetailOverrides_PinnedWithBackgroundImage;
    }
    if (i == R.style.DetailOverrides_UnpinnedNoImage) {
      return R.style.DetailOverrides_PinnedNoImage;
    }
    return i;
  }
  
  @Override
  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }
  
  @Override
  public String[] getParentClassNamesArray()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }
  
  @Override
  protected boolean isDetailActivity()
  {
    return true;
  }
  
  @Override
  protected boolean isParentReachable()
  {
    // The parent is reachable only when the theme check matches "material".
    return themeHelper.matchesTheme(this, "material");
  }
  
  @Override
  protected boolean isToolbarEnabled()
  {
    return true;
  }
  
  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }
  
  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    int currentItem = this.viewPager.getCurrentItem();
    // Falls through to the superclass when the pager reports no current item.
    if (currentItem != -1)
    {
      // group ids as added in onCreateContextMenu: 1 = wallpaper, 3 = share
      switch (item.getGroupId())
      {
      case 1: 
        if (this.wallpaperEnabled) {
          ensureStoragePermission();
        }
        break;
      // onCreateContextMenu never adds group 2, so this case only consumes the item.
      case 2: 
        break;
      case 3: 
        if (this.shareEnabled)
        {
          Intent intent = createShareIntent(currentItem);
          if (intent != null) {
            startActivity(intent);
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
  public void onCreate(Bundle savedInstanceState)
  {
    // Restores captionsShown from saved state before the adapter exists, so the first fragments
    // are created with the right caption state.
    super.onCreate(savedInstanceState);
    setToolbarTitle(R.string.Gallery58859_activity_title);
    this.captionsShown = defaultCaptionState;
    if (savedInstanceState != null) {
      // A missing "CaptionState" key defaults to shown.
      this.captionsShown = savedInstanceState.getBoolean("CaptionState", true);
    }
    this.captionSettings = ImageLoader.create(this);
    IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Only ACTION_WALLPAPER_CHANGED reaches the receiver, which turns it into the success toast.
    registerReceiver(this.wallpaperReceiver, filter);
    this.pagerAdapter = new Gallery58859_Content.PhotoPagerAdapter(getSupportFragmentManager());
    this.viewPager = ((PhotoViewPager)findViewById(R.id.pager));
    // The gap is 16 dp, e.g. 32 px at density 2.0.
    this.viewPager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, getResources().getDisplayMetrics()));
    this.viewPager.setAdapter(this.pagerAdapter);
    this.viewPager.setOnPageChangeListener(this);
    // -1 means no start page was requested; the jump below is made without smooth scrolling.
    int index = -1;
    if (this.useIndexExtra)
    {
      Bundle extras = getIntent().getExtras();
      index = -1;
      if (extras != null) {
        index = extras.getInt("index_position", -1);
      }
    }
    if (index != -1) {
      this.viewPager.setCurrentItem(index, false);
    }
    // Loads the content ad into the layout's ad container; onDelayedAdLoad repeats the same call.
    AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), com.mivorio.dev445830.app465981.ads.AdPlacement.CONTENT);
  }
  
  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, view, menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if (this.wallpaperEnabled) {
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }
    if (this.shareEnabled) {
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // The captions item is removed unless defaultCaptionState is true, and the set-as-wallpaper
    // item when wallpaper support is off.
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
    if (menu != null)
    {
      if (!this.defaultCaptionState) {
        menu.removeItem(R.id.captions);
      }
      if (!this.wallpaperEnabled) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }
    if (this.shareEnabled)
    {
      // The share item is added in code rather than inflated, shown as an action with the share
      // icon.
      MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
      if (shareItem != null)
      {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (shareItem != null)
        {
          shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    return super.onCreateOptionsMenu(menu);
  }
  
  @Override
  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();
    AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), com.mivorio.dev445830.app465981.ads.AdPlacement.CONTENT);
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    unregisterReceiver(this.wallpaperReceiver);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Set-as-wallpaper and share act on the current page; captions falls out of the switch to the
    // toggle below.
    int itemId = item.getItemId();
    if (itemId != R.id.captions)
    {
      switch (itemId)
      {
      case R.id.set_as_wallpaper: 
        ensureStoragePermission();
        return true;
      case R.id.share: 
        Intent shareIntent = createShareIntent(this.viewPager.getCurrentItem());
        if (shareIntent != null)
        {
          startActivity(shareIntent);
        }
        return true;
      default: 
        return super.onOptionsItemSelected(item);
      }
    }
    // XOR with true flips the flag.
    this.captionsShown = (true ^ this.captionsShown);
    int currentItem = this.viewPager.getCurrentItem();
    // Only the visible page animates; other pages change instantly.
    updatePhotoFragment(currentItem, this.captionsShown, true);
    // fragmentRefs only holds pages the adapter has instantiated, and cleared references give
    // null, so destroyed pages are skipped and pick up captionsShown from getItem when rebuilt.
    for (int i = 0; i < this.pagerAdapter.getCount(); i++)
    {
      Fragment fragment = null;
      WeakReference<Fragment> reference = this.pagerAdapter.fragmentRefs.get(i);
      if (reference != null) {
        fragment = reference.get();
      }
      PhotoViewerFragment photoFragment = (PhotoViewerFragment)fragment;
      if ((i != currentItem) && (photoFragment != null)) {
        photoFragment.setCaptionsVisible(this.captionsShown, false);
      }
    }
    return true;
  }
  
  @Override
  protected void onPause()
  {
    super.onPause();
  }
  
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    // Only request code 2 comes from ensureStoragePermission; denial or an empty result does
    // nothing.
    if (requestCode != 2)
    {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      return;
    }
    if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
      setPhotoAs(this.viewPager.getCurrentItem());
    }
  }
  
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    if (savedInstanceState != null) {
      // Uses the same "CaptionState" key and default as onCreate.
      this.captionsShown = savedInstanceState.getBoolean("CaptionState", true);
    }
    super.onRestoreInstanceState(savedInstanceState);
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    if (outState != null) {
      // Saved under "CaptionState" for onCreate and onRestoreInstanceState.
      outState.putBoolean("CaptionState", this.captionsShown);
    }
  }
  
  @Override
  protected void onStart()
  {
    super.onStart();
  }
  
  @Override
  protected void onStop()
  {
    super.onStop();
  }
  
  @Override
  protected void setContentView()
  {
    setContentView(R.layout.photo_main);
  }
  
  /**
   * Shows the success toast only while a direct set is pending, then clears the flag so later
   * wallpaper changes stay silent.
   */
  private final class WallpaperResultReceiver
    extends BroadcastReceiver
  {
    private WallpaperResultReceiver() {}
    
    @Override
    public final void onReceive(Context context, Intent intent)
    {
      if (Gallery58859_Content.this.wallpaperPending)
      {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        Gallery58859_Content.this.wallpaperPending = false;
      }
    }
  }
  
  /**
   * Serves one PhotoViewerFragment per entry of the photo-file array and tracks live fragments by
   * position in fragmentRefs. getItem pairs the file, title and caption arrays by index, so the
   * title and caption arrays must be at least as long as the file array.
   */
  public final class PhotoPagerAdapter
    extends FragmentStatePagerAdapter
  {
    Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();
    
    public PhotoPagerAdapter(FragmentManager fragmentManager)
    {
      super(fragmentManager);
    }
    
    @Override
    public final void destroyItem(ViewGroup container, int position, Object object)
    {
      super.destroyItem(container, position, object);
      // Clears the reference but keeps the map key, so later lookups for this position yield null.
      WeakReference<Fragment> reference = this.fragmentRefs.get(position);
      if (reference != null) {
        reference.clear();
      }
    }
    
    @Override
    public final int getCount()
    {
      return Gallery58859_Content.this.getResources().getStringArray(R.array.Gallery58859_photo_files).length;
    }
    
    @Override
    public final Fragment getItem(int position)
    {
      Resources resources = Gallery58859_Content.this.getResources();
      if (resources != null)
      {
        String[] photoFiles = resources.getStringArray(R.array.Gallery58859_photo_files);
        String[] photoTitles = resources.getStringArray(R.array.Gallery58859_photo_titles);
        String[] photoCaptions = resources.getStringArray(R.array.Gallery58859_photo_captions);
        if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null)) {
          return PhotoViewerFragment.newInstance("Gallery58859/gallery_" + "465981" + "_445830_58859" + "/" + photoFiles[position], photoTitles[position], photoCaptions[position], Gallery58859_Content.this.captionsShown, Gallery58859_Content.this.captionSettings);
        }
      }
      return null;
    }
    
    @Override
    public final Object instantiateItem(ViewGroup container, int position)
    {
      // The superclass returns the saved fragment for this position if one exists, calling getItem
      // only otherwise.
      Object item = super.instantiateItem(container, position);
      if (item != null)
      {
        PhotoViewerFragment fragment = (PhotoViewerFragment)item;
        WeakReference<Fragment> reference = this.fragmentRefs.get(position);
        if (reference != null) {
          reference.clear();
        }
        // Any earlier reference for this position is cleared and replaced by one to the returned
        // fragment.
        this.fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
      }
      return item;
    }
  }
}
