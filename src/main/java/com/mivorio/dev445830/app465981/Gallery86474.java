/*
 * Shows the app's bundled gallery photos as a grid of square thumbnails read from assets. Tapping
 * a thumbnail opens the detail screen at that index, and a long press can offer "set as wallpaper"
 * and "share". The adapter's view holders call back into the activity through ItemClickListener
 * and the context menu. The chosen index is kept in selectedItemId so that it survives a storage
 * permission request before setPhotoAs runs. A receiver registered in onCreate and unregistered in
 * onDestroy shows a success toast only while wallpaperPending is set.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The activity passes itself to the adapter as the ItemClickListener, so thumbnail taps end in
 * openPhotoDetail with the adapter position as the photo index.
 */
@SuppressWarnings("deprecation")
public class Gallery86474 extends MivorioActivity implements ItemClickListener
{
	// Classes
	/*************************************************************************************************************************/
	/*************************************************************************************************************************/
	
	public static final class GalleryAdapter extends RecyclerView.Adapter
	{
	    /**
	     * Each holder wraps one inflated index_grid_entry view. It forwards taps to the listener
	     * and builds the long-press menu from the current adapter position.
	     */
	    public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
	    {
	        private ItemClickListener clickListener;
	        ImageView thumbnail = null;
	        public PhotoViewHolder(View itemView, int itemSize, ItemClickListener clickListener) 
	        {
	            super(itemView);
	            this.clickListener = clickListener;
	            itemView.setOnClickListener(this);
	            
	            // Without this listener a long press shows no menu at all, which is the case when
	            // both wallpaper and share are disabled.
	            if (Gallery86474.wallpaperEnabled || Gallery86474.shareEnabled)
	            {
	            	itemView.setOnCreateContextMenuListener(this);
	            }	            
	            
	            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
	            
	            // Every thumbnail is forced to an itemSize by itemSize square so that rows line up
	            // in the grid whatever the image's own dimensions.
	            if (thumbnail != null)
	            {
		            // Apply fixed size to thumbnails
		        	android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(itemSize,itemSize);
		        	thumbnail.setLayoutParams(lp);            
	            }
	            
	        }

	        @Override
	        public void onClick(View v) 
	        {
	            // getAdapterPosition can be -1 (RecyclerView.NO_POSITION) while the holder is not
	            // bound, and that value is passed on unchanged.
	            if (clickListener != null) clickListener.openPhotoDetail(getAdapterPosition());
	        }
	        
	        @Override
	        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	        {
				// The item id of each menu entry is the adapter position. onContextItemSelected
				// reads it back as the photo index, and the group id chooses the action.
				int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				
				if (Gallery86474.wallpaperEnabled)
				{
					menu.add(Menu.FIRST, position, 0, R.string.photo_context_menu_wallpaper);	
				}
				
				if (Gallery86474.shareEnabled)
				{
					menu.add(Menu.FIRST + 2, position, 0, R.string.photo_context_menu_share);
				}
			}	        
	    }
	    
	    private final LayoutInflater inflater;
	    private ImageLoader imageLoader = null;
	        
	    /**
	     * Thumbnails come from this index array, but wallpaper and share look up the same position
	     * in Gallery86474_photo_files, so the two arrays must list the photos in the same order.
	     */
	    int photoFilesArrayId = R.array.Gallery86474_photo_index_files;
	    Resources r;	    
	    String[] fileNames;
	    private int itemSize;
	    private ItemClickListener clickListener;
	            
	    public GalleryAdapter(Context context, int listItemSize, ItemClickListener  clickListener)
	    {
	    	inflater = LayoutInflater.from(context);
	    	imageLoader = ImageLoader.create(context);
	    	r = context.getResources();
	    	// The file list is read once here, and its length is the item count for the whole life
	    	// of the adapter.
	    	fileNames = r.getStringArray(photoFilesArrayId);
	    	itemSize = listItemSize;
	    	this.clickListener = clickListener;
	    }
	    
	    @Override
	    public int getItemCount() 
	    {
	    	return fileNames.length;
	    }
	    
	    @Override
	    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) 
	    {
	    	if (holder != null)
	    	{
	    		PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
		    	if (photoHolder != null)
		    	{
		    		if (photoHolder.thumbnail != null)
		    		{
		    			// The asset path is the shared gallery folder plus the entry's file name,
		    			// for example "Gallery86474/gallery_465981_445830_86474/" followed by
		    			// "a.jpg".
		    			String filePath = "Gallery86474/gallery_465981_445830_86474/" + fileNames[position];		    			
		    			ImageLoadTask task = new ImageLoadTask(photoHolder.thumbnail, filePath);
		    			// The tag holds the requested path while the image is outstanding. It is
		    			// cleared below once loadImage hands back a drawable directly.
		    			photoHolder.thumbnail.setTag(filePath);
		    			BitmapDrawable thumb = imageLoader.loadImage(filePath, task);
		    			// A null result leaves the view to the ImageLoadTask created above. A
		    			// non-null result is shown immediately.
		    			if (thumb != null)
		    			{
		    				photoHolder.thumbnail.setImageDrawable(thumb);
		    				photoHolder.thumbnail.setTag(null);
		    			}
		    		}	    		
		    	}
	    	}
	    }
	    
	    @Override
	    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	    {
	    	PhotoViewHolder holder = null;
	    	// The view is inflated with attachToRoot false because RecyclerView attaches item
	    	// views itself.
	    	View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
	    	holder = new PhotoViewHolder(inflatedView, itemSize, clickListener);
	    	
	    	return holder;
	    }
	}	
	
	private final class WallpaperReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Only a wallpaper change this activity started itself (wallpaperPending set) produces
			// a toast. Changes made by other apps or through the chooser path stay silent, and the
			// flag is cleared so the toast appears once.
			if (wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
	
	/*************************************************************************************************************************/
	/*************************************************************************************************************************/

	// Statics
	/*************************************************************************************************************************/
	/*************************************************************************************************************************/
	
	private static boolean shareEnabled = true;	
	/**
	 * Evaluated once when the class loads, so both the menu entries and setPhotoAs use the same
	 * answer for the whole process.
	 */
	private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
	private static ThemeChecker navigationHelper = new ThemeChecker();
	
	/*************************************************************************************************************************/
	/*************************************************************************************************************************/
	
	// Variables
	/*************************************************************************************************************************/
	/*************************************************************************************************************************/	
	int toolbarThemeId = -1;
	
	// Used to resolve context menu selections
	int  pendingPermissionCode;
	/**
	 * Holds the photo index chosen from the context menu, so that onRequestPermissionsResult can
	 * still act on it after the permission dialog returns.
	 */
	private int selectedItemId;
	private int selectedIndex = -1;	
	
	// Used to determine if we're waiting on wallpaper
	private boolean wallpaperPending = false;
	
	// Receiver for wallpaper events
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	
	GalleryAdapter adapter;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;	
	
	private int itemWidth = 0;
	private int spanCount = 0;
	
	/**
	 * 1 selects the grid layout with spacing decoration; 0 or any other value gives a
	 * single-column list.
	 */
	private int layoutType = 1;
	
	/*************************************************************************************************************************/
	/*************************************************************************************************************************/		
	
	private Uri exportPhotoToPictures(int index, boolean forWallpaper)
	{
        String photoPath = getPhotoAssetPath(index);
		
		Uri sourceFile = null;

		if (photoPath != "")
		{
			sourceFile = Uri.parse(photoPath);
		}
		
        File destFile = null;
        
    	Uri outputFileUri = null;
    	
    	if (sourceFile != null)
    	{
	       	// The last path segment of the asset path is the bare file name. The extension keeps
	       	// its dot, so "photo.jpg" gives ".jpg".
	       	String fileName = sourceFile.getLastPathSegment(); // eg "photo.jpg"
	       	String extension = fileName.substring(fileName.lastIndexOf("."));
	       	
	       	// For wallpaper the copy is always named "wallpaper" plus the original extension, so
	       	// repeated exports become wallpaper.jpg, wallpaper1.jpg and so on. Shares keep the
	       	// asset's own file name.
	       	if (forWallpaper)
	       	{
	       		if (fileName != null && !"".equals(fileName))
	       		{
	       			extension = fileName.substring(fileName.lastIndexOf("."));
	       			fileName = "wallpaper";
	       		}
	       		else
	       		{
	       			extension = ".jpg";
	       			fileName = "wallpaper";
	       		}
	       	}
	       	else
	       	{
	       		if (fileName == null || "".equals(fileName))
	       		{
	       			extension = ".jpg";
	       			fileName = "image";
	       		}
	       	}
	       	
			File pictures;
			
			// From API 8 the platform's public Pictures directory is used; older devices build the
			// same path by hand under external storage.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			{
		    	pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Promises Daily 365");				
			}
			else
			{
				pictures = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Promises Daily 365");
			}
	    	
	    	// mkdirs creates every missing parent directory as well, so the first export on a
	    	// device works without any setup.
	    	if (!pictures.exists())
	    	{
	    		pictures.mkdirs();
	    	}

	    	String outputFileUriAsString = pictures.getAbsolutePath();
	    	
	    	if (outputFileUriAsString != null)
	    	{
	    		outputFileUriAsString = buildUniqueFileUri(outputFileUriAsString, fileName, extension);
	    	}

			if (outputFileUriAsString != null)
			{
				outputFileUri = Uri.parse(outputFileUriAsString);
		        if (outputFileUri != null)	
		        {
		           	destFile = new File(outputFileUri.getPath());
		        }				
			}
	    
	    	if (destFile != null)
	    	{
	    		try 
	    		{
					// The copy is made before the scan broadcast so that the scanner finds a
					// complete file at outputFileUri.
					copyAssetToFile(getResources().getAssets().openFd(photoPath), destFile);
			    	Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputFileUri);
			    	sendBroadcast(intent);
				}
	    		catch (IOException e) 
	    		{
					// An IOException here is printed and not rethrown, so the caller still
					// receives the destination URI.
					e.printStackTrace();
				}
	    	}
    	}
    	
    	return outputFileUri;
	}
	
    private static String buildUniqueFileUri(String outputDir, String filePrefix, String fileExtension) 
    {
    	String outputFile = filePrefix + fileExtension;
        
        File destFile = new File(outputDir, outputFile);
        int count = 0;
        while (destFile.exists()) 
        {
            count++;
            outputFile = filePrefix + count + fileExtension;
            destFile = new File(outputDir, outputFile);
        }
        
        return "file://" + outputDir + File.separator + outputFile;
    }	
    
    /**
     * Streams the asset's bytes into destFile, creating or truncating that file. Read, write and
     * close failures are all printed and then rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor af, File destFile) throws IOException 
    {
        InputStream in = null;
        OutputStream out = null;
        try 
        {
            in  = new BufferedInputStream(af.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destFile));
            // The file is copied through an 8 KB buffer and written only up to len, so the last
            // partial read adds no stray bytes.
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) 
            {
                out.write(buf, 0, len);
            }
            
        } 
        catch (IOException ioex) 
        {
        	ioex.printStackTrace();
            throw ioex;
        } 
        finally 
        {
            // Each stream is closed separately in finally. A close failure on the input is
            // rethrown before the output is closed.
            if (in != null)
            {
                try 
                {
					in.close();
				} catch (IOException e) 
				{
					e.printStackTrace();
					throw e;
				}
            }
            if (out != null) 
            {
                try 
                {
					out.close();
				} 
                catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
            }
        }    	
    }

	/**
	 * Returns the asset path for a photo index, or "" when that array entry is empty. An index
	 * outside Gallery86474_photo_files throws ArrayIndexOutOfBoundsException.
	 */
	private String getPhotoAssetPath(int index) 
	{
		String photoFileName = "";
		String sourcePath = "";
		String[] photoFiles = {};
		
		photoFiles = getResources().getStringArray(R.array.Gallery86474_photo_files);
		
		// The index is the adapter position carried through the context menu's item id.
		photoFileName = photoFiles[index];
		
		if (!photoFileName.isEmpty())
		{
			sourcePath = "Gallery86474/gallery_465981_445830_86474/" + photoFileName ;
		}
		
		return sourcePath;
	}
	
    
    /**
     * Sets the photo at the given index as the wallpaper, either directly through WallpaperManager
     * or by handing a MediaStore URI to a "set picture as" chooser.
     */
    private void setPhotoAs(int index)
    {
    	// When wallpaper is disabled the method does nothing.
    	if (wallpaperEnabled)
    	{
    		// Before Gingerbread, unless the fallback helper is enabled,
			// go straight to using WallpaperManager
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !FallbackHelper.useSetAsChooser())
			{
		        // Default photo wallpaper
		        String photoFile = getPhotoAssetPath(index);
				if (photoFile != "")
				{
					try
					{
						// The flag is raised before setStream so that the ACTION_WALLPAPER_CHANGED
						// broadcast this call causes finds it set and shows the success toast.
						wallpaperPending = true;
						InputStream s = getResources().getAssets().open(photoFile);
						WallpaperManager wm = WallpaperManager.getInstance(Gallery86474.this);
						try
						{
							// The asset stream is passed straight to the wallpaper service, so
							// this path needs no copy on external storage. The finally block
							// closes the stream even when setStream throws.
							wm.setStream(s);	
						}
						finally
						{
							s.close();
						}
						// Fire off a GA interaction
						getActivityTitleForAnalytics();
				        Analytics.trackEvent("Photo", "Set as wallpaper", photoFile);	
				        Analytics.trackEvent("Photo", "Set as wallpaper");
					}
					catch (IOException e)
					{
						// Clearing the flag on failure stops a later, unrelated wallpaper change
						// from showing the success toast.
						wallpaperPending = false;
						Toast.makeText(Gallery86474.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					} 
				}			
			}
			else
			{
				 if (wallpaperEnabled)
			     {
			    	// Get the photo details
				    String photoFile = getPhotoAssetPath(index);
					if (photoFile != "")
					{
						// Copy it to the SD card
						Uri destFile = exportPhotoToPictures(index, wallpaperEnabled);
				        // Other apps can only be given an image stored outside the APK, so the
				        // photo is exported first. The name is "wallpaper" with a numbered suffix
				        // when a copy already exists.
				        File file =  new File(destFile.getPath());
				        String filePath = file.getAbsolutePath();       
				        
				     	// Look the file up in the MediaStore, or insert it there
				     	Cursor imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				            new String[] {MediaStore.Images.Media._ID}, MediaStore.Images.ImageColumns.DATA +"=? ",
				            new String[] {filePath}, null);
				        
						Uri windowsImage = null;
				        
				     	if (imageCursor != null && imageCursor.moveToFirst()) 
				     	{
					         int id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.MediaColumns._ID));
					         windowsImage = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
				     	} 
				     	else if (file.exists()) 
				     	{
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.ImageColumns.DATA, filePath);
					        // When no row matches, the file is registered under its path and the
					        // new row's URI is used instead. If the file is absent too, nothing is
					        // offered.
					        Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				            windowsImage = uri;
				        } 
				     	else 
				     	{
				            windowsImage = null;
				        }
				     	// The cursor is closed once its id has been read, whether or not a row was
				     	// found.
				     	if (imageCursor != null) imageCursor.close();
				     	
					    if (windowsImage != null) 
					    {
					        // ACTION_ATTACH_DATA with an image URI lets the user pick any app that
					        // accepts "set picture as" requests, such as a wallpaper setter.
					        Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
					        wallpaperIntent.setDataAndType(windowsImage, "image/*");
					        
					        wallpaperIntent.putExtra("mimeType", "image/*");
					        
					        // These flags give the chosen app temporary access to the MediaStore
					        // URI.
					        wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					        wallpaperIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					     	
					        Intent chooser = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
					        // NEW_TASK starts the chooser in its own task.
					        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					        
					        // Fire off a GA interaction
					        getActivityTitleForAnalytics();
					     	Analytics.trackEvent("Photo", "Set picture as", photoFile);
					     	Analytics.trackEvent("Photo", "Set picture as");
					     	
						    try
						    {
							     startActivity(chooser);
						    }
						    catch (ActivityNotFoundException e)
						    {
						    	// If no app can handle the chooser, the fallback helper is tried
						    	// first. Only when it is unavailable is the wallpaper set directly
						    	// from the asset.
						    	if (FallbackHelper.isFallbackAvailable())
						    	{
						    		FallbackHelper.launchFallback(Gallery86474.this);
						    	}
						    	else
						    	{
						    		try
						    		{
								        // Default photo wallpaper
										if (photoFile != "")
										{
											try
											{
												// Same direct path as the pre-Gingerbread branch, so
												// the receiver toasts on success.
												wallpaperPending = true;
												InputStream s = getResources().getAssets().open(photoFile);
												WallpaperManager wm = WallpaperManager.getInstance(Gallery86474.this);
												try
												{
													wm.setStream(s);	
												}
												finally
												{
													s.close();
												}
												// Fire off a GA interaction
												getActivityTitleForAnalytics();
										        Analytics.trackEvent("Photo", "Set as wallpaper", photoFile);
										        Analytics.trackEvent("Photo", "Set as wallpaper");
											}
											catch (IOException ex)
											{
												wallpaperPending = false;
												Toast.makeText(Gallery86474.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											} 
										}
						    		}
						    		catch (NullPointerException ex)
						    		{
						    		}
						    	}
						    } 
					     }	
					}
				 }
			}
    	}
    }

	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		// The item id is the adapter position stored when the menu was built, and it is used below
		// as the photo index.
		int itemId = item.getItemId();
		
		// A position of -1 means the holder was not bound when the menu opened, so the selection
		// goes to the superclass.
		if (itemId != -1)
		{
			switch(item.getGroupId()) 
			{
				case Menu.FIRST: // Set as wallpaper
					if (wallpaperEnabled)
					{
						// 2 is the request code that onRequestPermissionsResult matches to resume
						// the wallpaper action.
						pendingPermissionCode = 2;
						// Stored before any permission prompt so that the permission callback can
						// pick up the same photo.
						this.selectedItemId = itemId;
						// Check for permission
						if (ContextCompat.checkSelfPermission(this,
					            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
							// When the user has already declined once, a dialog explains the
							// request. Only its OK button asks again, and Cancel drops the action.
							if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								
								// Show dialog allowing the user to retry
								
								String message = getString(R.string.file_save_permission_request);
								DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener()  
								{
									@Override
									public void onClick(DialogInterface dialog, int button) 
									{
										if (button != DialogInterface.BUTTON_POSITIVE)
										{
											// Nope
											return;
										}
										else
										{
											// Yes please
											ActivityCompat.requestPermissions(Gallery86474.this,
								                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
								                    pendingPermissionCode);
										}
									}
								};
								
								new android.support.v7.app.AlertDialog.Builder(this)
						        .setMessage(message)
						        .setPositiveButton(android.R.string.ok, onClick)
						        .setNegativeButton(android.R.string.cancel, onClick)
						        .create()
						        .show();
								// The event is consumed now; the wallpaper is set later from
								// onRequestPermissionsResult if access is granted.
								return true;
							}
								
							// No explanation needed, we can request the permission.
						
							// Fire off the permission dialog
			
							ActivityCompat.requestPermissions(this,
						            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						            2);
							// Returns without setting the wallpaper; the result callback for code
							// 2 calls setPhotoAs once access is granted.
							return true;
						}
						
						// Write access is already granted, so the wallpaper is set straight away.
						setPhotoAs(selectedItemId);
					}
					break;
					
				// This group adds no entry in onCreateContextMenu, so it only consumes the event.
				case Menu.FIRST + 1:
					break;
					
				case Menu.FIRST + 2: // Share
					if (shareEnabled)
					{					
						Intent shareIntent = null;
						
						if (shareEnabled)
						{
				        	shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				        	shareIntent.setType("image/jpeg");
				        	
				            String itemPath = getPhotoAssetPath(itemId);
							if (itemPath != "")
							{
								// The photo is shared through the app's FileAssetProvider
								// authority with the asset path appended, so no copy is written to
								// storage.
								shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev445830.app465981.provider.FileAssetProvider/" + itemPath));
							}
							else
							{
								shareIntent = null;
							}
					    	if (shareIntent != null)
					    	{
					    		// The send intent is wrapped in a chooser titled with share_using
					    		// before it is started.
					    		shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
					    	}
				        }
				        
				    	if (shareIntent != null)
				    	{
				    		startActivity(shareIntent);
				    		return true;
				    	}
					}
					break;
					
				default:
					return super.onContextItemSelected(item);
			}
			// All handled groups, including a share with no file name, report the selection as
			// consumed.
			return true;
		}		
		
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{			
	    return super.onCreateOptionsMenu(menu);	
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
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
	public void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registration in onCreate so that the receiver does not outlive the
		// activity.
		unregisterReceiver(wallpaperReceiver);
	}

	/*************************************************************************************************************************/
	/*************************************************************************************************************************/
	
	// MivorioActivity overrides
	@Override
	protected boolean isDetailActivity() 
	{
		return false;
	}	
	
	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}	
	
	@Override
	protected boolean isToolbarEnabled() 
	{
		return true;
	}		

	@Override
	protected boolean isParentReachable()
	{
		// Up navigation is offered only when the ThemeChecker reports a match for the "material"
		// theme.
		return navigationHelper.matchesTheme(this, "material");
	}
	
	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}
	
	/*************************************************************************************************************************/
	/*************************************************************************************************************************/
	
	// Ad-related overrides
	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		// Reloads the ad into contentAdLayout after the inherited delayed-load handling.
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}	
	
	/*************************************************************************************************************************/
	/*************************************************************************************************************************/
	
	// Activity-specific overrides
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Call inherited onCreate()
		super.onCreate(savedInstanceState);
		
		// Add a receiver for wallpaper events
		
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// The receiver stays registered from here until onDestroy, covering wallpaper changes that
		// finish while the activity is paused.
		registerReceiver(wallpaperReceiver, filter);

				
		// -1 marks that no toolbar theme was supplied, so the app-wide theme id is used.
		if (toolbarThemeId == -1)
		{
			// Toolbar style not yet given to us
			toolbarThemeId = AppConfig.getThemeId(this);
		}
		
		// Set toolbar title
		setToolbarTitle(R.string.Gallery86474_activity_title);
		
		this.recyclerView = (RecyclerView) findViewById(R.id.recycler);   

		if (this.recyclerView != null)
		{
	        
	        // We need to find out how big to make our icons.
	        // We start with a simple calculation.
	        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	        // Raw display pixels, used below to size the thumbnails.
	        int width = display.getWidth();
	        int height = display.getHeight();
	
            // Work out the icon size we need	                              
	        itemWidth = (int)Math.min((double)width / (double)3, (double)height / (double)3); 

	        // Work out how many columns we need by dividing the screen width by the item width.
            spanCount = width/itemWidth;
	        // The columns are rounded up and the item width then shrunk to fill the width. For a
	        // 1000 x 1920 screen the first width is 333 and 1000/333 gives 3 columns, but 3 <
	        // 3.003, so there are 4 columns and itemWidth becomes 250.
	        if (spanCount < (double)width/(double)itemWidth)
	        {
                // If there are any pixels left over, we'll add another column
	            spanCount++;
	        }
	        
	        // Now we know how many columns we're using, we can re-calculate the icon size

	        itemWidth = width/spanCount;	            	        
	        
	        // Every cell has the same fixed size, so RecyclerView can skip measuring the list
	        // again when the content changes.
	        this.recyclerView.setHasFixedSize(true);
	    
	        // Only the grid layout uses the computed spanCount; the list layouts ignore it.
	        switch(layoutType)
	        {
	        	case 0:
	        	{
	        		layoutManager = new LinearLayoutManager(Gallery86474.this);
	        		break;
	        	}	        	
	        	case 1:
	        	{
	        		layoutManager = new GridLayoutManager(Gallery86474.this, spanCount);
	        		break;
	        	}
	        	default:
	        	{
	        		layoutManager = new LinearLayoutManager(Gallery86474.this);
	        		break;
	        	}	        	
	        }
	    	
	        this.recyclerView.setLayoutManager(layoutManager);  
	        
	        // The adapter receives the final item width, so every thumbnail fills exactly one
	        // column.
	        this.adapter = new GalleryAdapter(Gallery86474.this, itemWidth, this);
	        
	        if (this.layoutType == 1)
	        {
	        	// The spacing is added only for the grid, between its cells.
	        	this.recyclerView.addItemDecoration(new GridSpacingDecoration(Gallery86474.this, 4.0F));
	        }
	        
	        this.recyclerView.setAdapter(this.adapter);
    	}		
		
		// The ad banner is requested once the content layout is built.
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	@Override
	public void openPhotoDetail(int index) 
	{
		// Create intent
		Intent intent;			
		
		try 
		{
			// The detail activity is looked up by name. If the class is missing, the tap is
			// silently ignored.
			intent = new Intent(Gallery86474.this, Class.forName("com.mivorio.dev445830.app465981.Gallery86474_Content"));
			// Add flag so that we can just recreate the parent similar to an Up navigation
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The detail screen reads "index_position" to show the same entry the user tapped.
			intent.putExtra("index_position", index);
			Navigator.startActivity(Gallery86474.this, intent);
		} 
		catch (ClassNotFoundException e)
		{
			// Fail silently
		}		
		
	}

	@Override
	protected void setContentView() 
	{
		setContentView(R.layout.photo_index_main);
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery86474_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo Index";
	}	
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
	        String permissions[], int[] grantResults) 
	{
	    switch (requestCode) 
	    {
	        // Code 2 is the wallpaper request from onContextItemSelected. It retries setPhotoAs
	        // for the stored selectedItemId only when the first result is a grant.
	        case 2: 
	        {
	            // If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0
	                && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
	            {

	                // permission was granted
	
	            	setPhotoAs(selectedItemId);
	
	            } 
	            // A refusal or a cancelled request (empty results) ends here without further
	            // action.
	            return;
	        }
	        default:
	        {
	        	// Any other request code is left to the base activity.
	        	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	        }
	    }
	}	
}
