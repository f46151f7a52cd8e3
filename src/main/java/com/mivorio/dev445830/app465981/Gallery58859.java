/*
 * Shows a grid of bundled photo assets, opens a detail screen when one is tapped, and offers a
 * long-press menu to share a photo or make it the wallpaper. The activity builds a RecyclerView
 * whose PhotoAdapter loads thumbnails by asset path through an ImageLoader. Each view holder sends
 * taps back through ItemClickListener and builds the context menu, using the item's adapter
 * position as the menu item id. Setting a wallpaper may first ask for storage permission and keeps
 * the position in selectedPosition until onRequestPermissionsResult calls applyPhoto. applyPhoto
 * either exports the asset and offers a set-as chooser or streams it to WallpaperManager, and the
 * registered receiver reports success through wallpaperPending.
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

public class Gallery58859 extends MivorioActivity implements ItemClickListener
{
	/**
	 * Also read by the nested view holder; when both flags are false, no context menu listener is
	 * attached.
	 */
	private static boolean shareEnabled = true;
	/**
	 * Computed once when the class loads, so every instance sees the same value for the life of
	 * the process.
	 */
	private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();

	private static ThemeChecker navigationHelper = new ThemeChecker();
	
   	PhotoAdapter adapter;
   	int layoutStyle = -1;
   	/**
   	 * Set to ACTION_WALLPAPER before a permission request and passed as the request code from the
   	 * rationale dialog, so onRequestPermissionsResult routes it to the wallpaper case.
   	 */
   	int pendingAction;
   	private int lastIndex = -1;
   	
   	/**
   	 * Used as a permission request code; the wallpaper menu entries themselves use group 1.
   	 */
   	private static final int ACTION_WALLPAPER = 2;
   	/**
   	 * Also the menu group id of the share entry, which onContextItemSelected matches as case 3.
   	 */
   	private static final int ACTION_SHARE = 3;
	
	/**
	 * Set just before a direct setStream call and cleared by the next wallpaper-changed broadcast
	 * or by a failure, so the receiver toasts only while such a change is pending.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	/**
	 * Keeps the position across the asynchronous permission request so applyPhoto can run once
	 * access is granted.
	 */
	private int selectedPosition;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		// The receiver stays registered for the activity's whole life; onDestroy unregisters it.
		this.registerReceiver(wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));

    	if (layoutStyle == -1)
    	{
    		layoutStyle = AppConfig.getThemeId(this);
    	}
		
		setToolbarTitle(R.string.Gallery58859_activity_title);
	        
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null)
        {
        	// Column size is the smaller of a third of the width and a third of the height, then
        	// widened to fill the width exactly. On 1000x1500, size is 333, 1000/333 gives 3
        	// columns, 3 is below 3.003 so there are 4 columns, and the final width is 1000/4 =
        	// 250.
        	Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        	int maxWidth = display.getWidth() / 3;
        	int maxHeight = display.getHeight() / 3;
        	columnWidth = Math.min(maxWidth, maxHeight);
        	columnCount = display.getWidth() / columnWidth;
        	// Rounds the column count up when the width is not an exact multiple, so columns
        	// shrink rather than leave a gap at the edge.
        	if (columnCount < ((double) display.getWidth()) / columnWidth)
        	{
        		columnCount++;
        	}
        	columnWidth = display.getWidth() / columnCount;
        	recyclerView.setHasFixedSize(true);
    		// layoutMode starts at 1, so the grid branch is taken; every other value gives a
    		// single-column list.
    		switch (layoutMode)
    		{
    		default:
    			layoutManager = new LinearLayoutManager(this);
    			break;
    		case 1:
    			layoutManager = new GridLayoutManager(this, columnCount);
    			break;
    		case 0:
    			layoutManager = new LinearLayoutManager(this);
    			break;
    		}
            recyclerView.setLayoutManager(layoutManager);
        	// The view holder sizes each thumbnail as a columnWidth square.
        	adapter = new PhotoAdapter(this, columnWidth, this);
        	if (layoutMode == 1)
        	{
        		// Spacing is added only in grid mode.
        		recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
        	}
            recyclerView.setAdapter(adapter);
        }

		// onDelayedAdLoad loads into the same container again.
		LinearLayout adSpace = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adSpace);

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

    /**
     * Adapter over the thumbnail names in the index array. Positions it reports are also used by
     * assetPath on a second array, so both arrays must keep the same order and length.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter
    {
    	private final LayoutInflater inflater;

		int photoFilesResId = R.array.Gallery58859_photo_index_files;
   		Resources resources;
		String[] photoFiles;
    	private ImageLoader imageCache = null;
    	private ItemClickListener listener;
    	private int thumbnailSize;
    	
    	
    	/**
    	 * Sizes the thumbnail and forwards clicks and context menu requests with the holder's
    	 * current adapter position.
    	 */
    	public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
    	{
    		ImageView thumbnail = null;
    		private ItemClickListener listener;
    		
    		public PhotoViewHolder(View view, int itemSize, ItemClickListener listener)
    		{
    			super(view);
    			this.listener = listener;
        		view.setOnClickListener(this);
        		// The context menu is wired only when at least one of its actions is enabled.
        		if (wallpaperEnabled || shareEnabled)
        		{
        			view.setOnCreateContextMenuListener(this);
        		}
    			thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
    			if (thumbnail != null)
    			{
    				// Square LayoutParams fix the thumbnail to one grid cell.
    				thumbnail.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
    			}
    		}

			@Override
			public void onClick(View v)
			{
				if (listener != null)
				{
					// getAdapterPosition returns -1 (RecyclerView.NO_POSITION) when the holder has
					// no position, and that value is passed on unchanged.
					int position = this.getAdapterPosition();
					listener.openPhotoDetail(position);
				}
			}

			@Override
			public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
			{
				// Each menu item's id is the position, so onContextItemSelected can tell which
				// photo was pressed; group 1 means wallpaper and group ACTION_SHARE means share.
				int position = this.getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled)
				{
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled)
				{
					menu.add(ACTION_SHARE, position, 0, R.string.photo_context_menu_share);
				}
			}
    	}
    	
        @Override
    	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    	{
    		// attachToRoot is false because RecyclerView adds the view itself.
    		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
    		return new PhotoViewHolder(view, thumbnailSize, listener);
    	}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			PhotoViewHolder viewHolder = (PhotoViewHolder)holder;
			if (viewHolder != null && viewHolder.thumbnail != null)
			{
				// The asset path serves both as the cache key and as the view's tag.
				String thumbnail = "Gallery58859/gallery_465981_445830_58859/" + photoFiles[position]; 
				ImageLoadTask task = new ImageLoadTask(viewHolder.thumbnail, thumbnail);
				// The tag marks the path the view is waiting for. It is cleared when the cache
				// returns a bitmap at once; otherwise the image is left to the task handed to
				// loadImage.
				viewHolder.thumbnail.setTag(thumbnail);
				BitmapDrawable bitmap = imageCache.loadImage(thumbnail, task);
				if (bitmap != null)
				{
					viewHolder.thumbnail.setImageDrawable(bitmap);
					viewHolder.thumbnail.setTag(null);
				}
			}
		}        

        @Override
        public int getItemCount()
        {
        	return photoFiles.length;
        }
                
	    public PhotoAdapter(Context context, int itemSize, ItemClickListener listener)
    	{
            inflater = LayoutInflater.from(context);
            imageCache = ImageLoader.create(context);
    	    resources = context.getResources();
        	// The array is read once, so the item list is fixed for the adapter's life.
        	photoFiles = resources.getStringArray(photoFilesResId);
        	thumbnailSize = itemSize;
        	this.listener = listener;
    	}
    }

	protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    private int columnWidth = 0;
    private int columnCount = 0;
	private int layoutMode = 1;
	    
    @Override
    public void openPhotoDetail(int position)
    {
		try
		{
			// The detail class is looked up by name at run time; if it is not found, the tap does
			// nothing.
			Class<?> c = Class.forName("com.mivorio.dev445830.app465981.Gallery58859_Content");
			Intent intent = new Intent(this, c);
			// If the detail activity is already in the task, CLEAR_TOP closes the activities above
			// it instead of adding a second copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", position);
			Navigator.startActivity(this, intent);
		}
		catch (ClassNotFoundException e)
		{
		}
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
	protected void setContentView()
	{
		setContentView(R.layout.photo_index_main);
	}
   
	private static String uniqueFileUrl(String directory, String fileName, String suffix)
	{
		String name = fileName + suffix;
		File file = new File(directory, name);
		int counter = 0;		
		while (file.exists())
		{
			counter++;
			name = fileName + counter + suffix;
			file = new File(directory, name);
		}
		return "file://" + directory + File.separator + name;
	}
	
    /**
     * Copies the asset in 8192-byte chunks into destinationFile, overwriting it, and closes both
     * streams. Any IOException is printed and rethrown to the caller.
     */
    private static void copyStream(AssetFileDescriptor assetFd, File destinationFile) throws IOException
    {
        InputStream input = null;
        OutputStream output = null;
        
        try
        {
            byte[] buffer = new byte[8192];
        	input = new BufferedInputStream(assetFd.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(destinationFile));
            int n = 0;
            while ((n = input.read(buffer)) != -1)
            {
                output.write(buffer, 0, n);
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
            	if (input != null)
            	{
	                input.close();
            	}
            	if (output != null)
            	{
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

    private Uri exportPhoto(int index, boolean isWallpaper)
    {
		String assetPath = assetPath(index);
    	Uri myUri = null;
		if (assetPath != "")
		{
	    	myUri = Uri.parse(assetPath);
	    	if (myUri != null)
	    	{
				String fileUrl;
		    	String filePath = myUri.getLastPathSegment();
		    	String fileName;
		    	String fileExtension = filePath.substring(filePath.lastIndexOf("."));
		    	// Wallpaper exports are named wallpaper plus the source extension, and
		    	// uniqueFileUrl appends a number if that name is taken.
		    	if (isWallpaper)
		    	{
		    		if (filePath == null || filePath.equals(""))
		    		{
				    	fileName = "wallpaper";
		    			fileExtension = ".jpg";
		    		}
		    		else
		    		{
		    			fileName = "wallpaper";
				    	fileExtension = filePath.substring(filePath.lastIndexOf("."));
		    		}
		    	}
		    	else
				{
		    		if (filePath == null || filePath.equals(""))
		    		{
				    	fileName = "image";
				    	fileExtension = ".jpg";
		    		}
		    		else
		    		{
		    			fileName = filePath;
		    		}
				}
		    	File outputFile = null;
				File folder;
	            // The public Pictures API needs API 8; older versions build the same path by hand
	            // under external storage.
	            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
	            {
	    			folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Promises Daily 365");
	            }
		    	else
		    	{    	
	        		folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Promises Daily 365");
	    		}
		    	if (!folder.exists())
		    	{
		    		folder.mkdirs();    		
		    	}
	    		fileUrl = folder.getAbsolutePath();
	    		if (fileUrl != null)
	    		{
	    			fileUrl = uniqueFileUrl(fileUrl, fileName, fileExtension);
	    		}
	    		if (fileUrl != null)
			    {
					myUri = Uri.parse(fileUrl);
					if (myUri != null)
					{
						outputFile = new File(myUri.getPath());
					}
				}
	    		else
	    		{
	    			myUri = null;
	    		}
				if (outputFile != null)
				{
					try
					{
						// openFd works only for assets stored uncompressed in the package; a
						// compressed asset throws an IOException, which is caught below.
						AssetFileDescriptor assetFd = this.getResources().getAssets().openFd(assetPath);
						copyStream(assetFd, outputFile);
				    	// Lets the media scanner add the copy to MediaStore, where applyPhoto
				    	// later looks it up by path.
				    	this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, myUri));
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
	    	}
		}
		return myUri;
    }

    @Override
	public boolean onContextItemSelected(MenuItem item)
    {
    	// The item id carries the adapter position and the group id picks the action. Position -1
    	// means the holder had no position, so the event goes to the superclass.
    	int position = item.getItemId();
    	if (position != -1)
    	{
			switch (item.getGroupId())
			{
				case 1:
					if (wallpaperEnabled)
					{
						pendingAction = ACTION_WALLPAPER;
						selectedPosition = position; 
						// Writing to public storage needs WRITE_EXTERNAL_STORAGE. Without it, the
						// action waits for the permission result, which calls applyPhoto with
						// selectedPosition.
						if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
						{
							// After an earlier denial, a dialog explains the need first; only OK
							// sends the request, and Cancel drops the action.
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
							{
					            String message = getString(R.string.file_save_permission_request);
								DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
								        switch (which)
								        {
								            case DialogInterface.BUTTON_POSITIVE:
								    			ActivityCompat.requestPermissions(Gallery58859.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingAction);
							                    break;
								        default:
								        	break;
								        }
									}
								};
								(new android.support.v7.app.AlertDialog.Builder(this))
									.setMessage(message)
									.setPositiveButton(android.R.string.ok, listener)
									.setNegativeButton(android.R.string.cancel, listener)
									.create()
									.show();
							}
					        else
					        {
								ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, ACTION_WALLPAPER);
					        }
						}
						else
						{
							applyPhoto(selectedPosition);
						}
					}
					return true;
				// Group 2 is consumed without any action; the holder adds no entries in that
				// group.
				case 2:
					return true;
				case 3:
					if (shareEnabled)
					{
						Intent intent = null;
						if (shareEnabled)
						{
				    		Intent shareIntent = new Intent(Intent.ACTION_SEND);
				    		// The type is fixed to JPEG whatever the asset's extension.
				    		shareIntent.setType("image/jpeg");
				    		String assetPath = assetPath(position);
				    		if (assetPath != "")
				    		{
				    			// The stream is a content URI under the app's provider authority
				    			// with the asset path appended; nothing is written to storage for
				    			// sharing.
				    			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev445830.app465981.provider.FileAssetProvider/" + assetPath));
				    			intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
				    		}
						}
			    		if (intent != null)
			    		{
			    			this.startActivity(intent);
			    			return true;
			    		}
					}
					// Returns true even when no chooser was started, so the event counts as
					// handled.
					return true;
				default:
					return super.onContextItemSelected(item);
			}
    	}
    	return super.onContextItemSelected(item);
    }
    
    /**
     * On GINGERBREAD and later, or when FallbackHelper.useSetAsChooser() is true, the photo is exported
     * and offered through an ACTION_ATTACH_DATA chooser. Otherwise it is set directly as the
     * wallpaper.
     */
    private void applyPhoto(int index)
    {
    	if (wallpaperEnabled)
		{
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || FallbackHelper.useSetAsChooser())
	        {
				if (wallpaperEnabled)
				{
					String assetPath = assetPath(index);
					if (assetPath != "")
					{
				    	Uri myUri = null;
						// Exports a copy to public storage first; MediaStore is then searched by
						// the copy's absolute path.
						Uri uri = exportPhoto(index, wallpaperEnabled);
						myUri = uri;
				    	String realPath = null;
						File file = new File(myUri.getPath());
						realPath = file.getAbsolutePath();
				    	String[] projection = {MediaStore.Images.ImageColumns._ID};

				    	// Rows are matched on the DATA column, which holds the file path, so an
				    	// already scanned copy reuses its id.
				    	Cursor cursor = this.getContentResolver().
				    			query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.ImageColumns.DATA + "=? ", new String[] {realPath}, null);
	 
				    	Uri contentUri = null;
				    	if (cursor != null && cursor.moveToFirst())
				    	{
				    		int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
				    		contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
				    	}
				    	else if (file.exists())
				    	{
			                ContentValues values = new ContentValues();
			                values.put(MediaStore.Images.ImageColumns.DATA, realPath);
			                contentUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				    	}
				    	if (cursor != null)
				    	{
				    		cursor.close();
				    	}
				    	// Without a content Uri nothing further happens and no message is shown.
				    	if (contentUri != null)
				    	{
				    		Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
				    		intent.setDataAndType(contentUri, "image/*");
				    		intent.putExtra("mimeType", "image/*");
				    		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION); // Add flags to grant permissions to the target activity.
				    		Intent chooser = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
				    		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				    		this.getActivityTitleForAnalytics();
				    		// Logged before the chooser opens, so a choice the user cancels is
				    		// still counted.
				    		Analytics.trackEvent("Photo", "Set picture as", assetPath);
				    		Analytics.trackEvent("Photo", "Set picture as");
							try
							{
								this.startActivity(chooser);
								return;
							}
							catch (ActivityNotFoundException canceled)
	 						{
								// Reached when no app handles ACTION_ATTACH_DATA; FallbackHelper
								// is used if available, otherwise the wallpaper is set directly.
								if (FallbackHelper.isFallbackAvailable())
								{
									FallbackHelper.launchFallback(this);
								}
								else
								{
									try
									{
										if (assetPath != "")
										{	
											try
											{
												// Set before setStream so the wallpaper-changed
												// broadcast that follows shows the success toast.
												wallpaperPending = true;
												InputStream input = this.getResources().getAssets().open(assetPath);
												WallpaperManager manager = WallpaperManager.getInstance(this);
												try
												{
													manager.setStream(input);
												}
												finally
												{
													// Closed in finally so a failed setStream does not
													// leave the asset stream open.
													input.close();
												}
									    		this.getActivityTitleForAnalytics();
									    		Analytics.trackEvent("Photo", "Set as wallpaper", assetPath);
									    		Analytics.trackEvent("Photo", "Set as wallpaper");
											}
											catch (IOException e)
											{
												// Cleared so a later, unrelated wallpaper change
												// does not show a success toast.
												wallpaperPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									}
									catch (NullPointerException e)
									{
									}
								}
							}
				    	}
					}
				}
			}
			else
			{
				// Direct path used below GINGERBREAD when the chooser is not forced; assetPath is
				// recomputed on each use.
				if (assetPath(index) != "")
				{	
					try
					{
						wallpaperPending = true;
						InputStream input = this.getResources().getAssets().open(assetPath(index));
						WallpaperManager manager = WallpaperManager.getInstance(this);
						try
						{
							manager.setStream(input);
						}
						finally
						{
							input.close();
						}
			    		this.getActivityTitleForAnalytics();
			    		Analytics.trackEvent("Photo", "Set as wallpaper", assetPath(index));
			    		Analytics.trackEvent("Photo", "Set as wallpaper");
					}
					catch (IOException e)
					{
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
    }
    
	/**
	 * Maps a position to its full-size asset path from the photo files array, prefixing the
	 * gallery folder, or returns the empty literal when the entry is blank. The index must lie
	 * within the array, or an ArrayIndexOutOfBoundsException is thrown.
	 */
	private String assetPath(int index)
	{
		String[] photoFilesResId = getResources().getStringArray(R.array.Gallery58859_photo_files);
		String assetPath = "";
		if (!photoFilesResId[index].isEmpty())
		{
			assetPath = "Gallery58859/gallery_465981_445830_58859/" + photoFilesResId[index];
		}
		return assetPath;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery58859_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		String activityTypeAnalytics = "Photo Index";
		return activityTypeAnalytics;
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected boolean isParentReachable()
	{
		// Up navigation is reachable only when the theme check for material passes.
		return Gallery58859.navigationHelper.matchesTheme(this, "material");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			// Only the wallpaper request is handled here; on denial the action is dropped with no
			// message.
			case ACTION_WALLPAPER:
				if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					applyPhoto(selectedPosition);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onDelayedAdLoad()
	{
		// Reloads the ad into the same container used in onCreate.
		super.onDelayedAdLoad();
		
		LinearLayout adSpace = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adSpace);
	}

    @Override
    public void onDestroy()
    {
		super.onDestroy();
		// Pairs with the registration in onCreate; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		this.unregisterReceiver(wallpaperReceiver);
    }

    /**
     * Runs on each wallpaper-changed broadcast, but toasts only when wallpaperPending is set, and
     * then clears the flag, so one direct set gives one toast.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver
    {
    	@Override
		public void onReceive(Context context, Intent intent)
    	{
    		if (wallpaperPending)
    		{
    			Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
    			wallpaperPending = false;
    		}
    	}
    }
    
    @Override
	public void onBackPressed()
    {
		super.onBackPressed();
	}
    
}
