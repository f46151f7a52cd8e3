/*
 * Shows a grid of bundled photo assets as square thumbnails and lets the user open one in a detail
 * screen, share it, or set it as wallpaper. PhotoAdapter reads file names from a string-array
 * resource. Each ThumbnailHolder sends taps to openPhotoDetail and builds a context menu whose
 * group ids (1 for wallpaper, 3 for share) are routed back by onContextItemSelected. Before
 * setting a wallpaper, the code checks the storage-write permission and keeps the position in
 * selectedPosition, so onRequestPermissionsResult can resume setPhotoAs after a grant. setPhotoAs
 * either streams the asset straight into WallpaperManager or copies it to public storage and
 * offers an attach-data chooser, while wallpaperReceiver reports success only when
 * wallpaperPending was set.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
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

public class Gallery59052 extends MivorioActivity implements
		ItemClickListener {

	/**
	 * Supplies one thumbnail per entry of the index-files array, each sized to the square edge
	 * that the activity computed from the screen width.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        /**
         * Names the thumbnail files; its length is the item count, and a position in it is also
         * used to index the separate array read by getPhotoPath, so both arrays must list photos
         * in the same order.
         */
        private final int photoFilesArrayId = R.array.Gallery59052_photo_index_files;
        private ImageLoader imageLoader = null;
        String[] photoFiles;
		Resources resources;
		private int thumbnailSize;
        private ItemClickListener clickListener;

        public PhotoAdapter(Context context, int size, ItemClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.create(context);
			resources=context.getResources();
			// The array is read once here, so the item count stays fixed for the life of this
			// adapter.
			photoFiles=resources.getStringArray(photoFilesArrayId);
			thumbnailSize = size;
            this.clickListener = clickListener;
        }
		
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // attachToRoot is false because RecyclerView attaches the returned view itself.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false);
            return new ThumbnailHolder(view, thumbnailSize, clickListener);
        }

        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements 
                View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
            private ItemClickListener clickListener;

            public ThumbnailHolder(View itemView, int size, ItemClickListener clickListener) {
                super(itemView);
                this.clickListener = clickListener;
                itemView.setOnClickListener(this);
                // The context-menu listener is attached only when at least one menu option could
                // appear, so a long press on a holder with both options off opens no menu.
                if (Gallery59052.saveEnabled || Gallery59052.shareEnabled) itemView.setOnCreateContextMenuListener(this);
                thumbnail = (ImageView)itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces each thumbnail to a size-by-size square, which keeps the grid rows
                    // even whatever the image proportions are.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder is
                    // being removed, and that value is passed on unchanged.
                    int position = getAdapterPosition();
                    clickListener.openPhotoDetail(position);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int position = getAdapterPosition();
                // The item id carries the adapter position and the group id picks the action;
                // onContextItemSelected reads both back out of the MenuItem.
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery59052.saveEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery59052.shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ThumbnailHolder vh = (ThumbnailHolder) viewHolder;
            if (vh != null && vh.thumbnail != null) {
                // The file name is joined to a fixed asset folder, the same folder prefix that
                // getPhotoPath uses.
                String assetPath="Gallery59052/gallery_465981_445830_59052/"+photoFiles[position];
                ImageLoadTask listener=new ImageLoadTask(vh.thumbnail, assetPath);
                // The tag records the asset this view is waiting for, which ties the view to the
                // listener created just above while a recycled holder may still be loading an
                // older image.
                vh.thumbnail.setTag(assetPath);
                BitmapDrawable drawable=imageLoader.loadImage(assetPath, listener);
                // A non-null result is applied at once and the tag is cleared; on null, the view
                // keeps its tag and whatever image it showed before.
                if (drawable != null) {
                    vh.thumbnail.setImageDrawable(drawable);
                    vh.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }
    }
	
	/**
	 * Fixed when the class loads, so the share option is offered in every holder and menu.
	 */
	private static final boolean shareEnabled;
    static {
        shareEnabled = true;
    }

	private static final boolean saveEnabled;
    static {
        // Evaluated once per process; if DeviceCapabilities reports wallpapers disabled, the
        // wallpaper menu entry and both save paths in setPhotoAs are switched off.
        saveEnabled = !DeviceCapabilities.isWallpaperDisabled();
    }

	/**
	 * Set to 2 before asking for permission, which matches the case handled in
	 * onRequestPermissionsResult.
	 */
	int pendingRequestCode;

	private static ThemeChecker parentHelper=new ThemeChecker();


	/**
	 * Starts at -1 as a marker and is filled from AppConfig.getThemeId the first time onCreate
	 * runs.
	 */
	int columnCount=-1;
	protected RecyclerView.LayoutManager layoutManager;
	PhotoAdapter adapter;
    protected RecyclerView recyclerView;
	/**
	 * Keeps the chosen position across the asynchronous permission request so it can be used when
	 * the result arrives.
	 */
	private int selectedPosition;
	private int lastIndex=-1;
	/**
	 * True only between starting a wallpaper change from this screen and the next
	 * wallpaper-changed broadcast, so changes made elsewhere show no toast.
	 */
	private boolean wallpaperPending = false;
	
	private final BroadcastReceiver wallpaperReceiver=new WallpaperReceiver();

	private int thumbnailSize = 0;
	private int columns = 0;
	// 0 = list, 1 = grid
	private int layoutType = 1;

	private Uri saveToGallery(int position, boolean addToGallery) {
		String assetPath=getPhotoPath(position);
		Uri media=null;
		File file=null;
		if (assetPath!="") {
	    	Uri assetUri=Uri.parse(assetPath);
            if (assetUri != null) {
	    		String filename=assetUri.getLastPathSegment();
	    		// The suffix keeps the dot, e.g. "beach.jpg" gives ".jpg".
	    		String suffix = filename.substring(filename.lastIndexOf("."));

                File downloadFolder;
                // Environment.getExternalStoragePublicDirectory exists only from API 8, so older
                // systems build the same Pictures path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    downloadFolder=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), 
                        File.separator+"Promises Daily 365");
                } else {
                    downloadFolder=new File(Environment.getExternalStorageDirectory()+File.separator+"Pictures"+File.separator+"Promises Daily 365");                   
                }
                if (!downloadFolder.exists()) downloadFolder.mkdirs();
					
	    		String outputUrl=downloadFolder.getAbsolutePath();
                if (addToGallery) {
                    if (filename != null && !"".equals(filename)) {
                        suffix = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    } else {
                        filename = "wallpaper";
                        suffix = ".jpg";
                    }
                } else if (filename == null || "".equals(filename)) {
                    filename = "image";
                    suffix = ".jpg";
                }

                if (outputUrl != null) {
                    // Picks a name that does not clash with an existing file, so earlier copies
                    // are never overwritten.
                    outputUrl = buildUniqueFileUrl(outputUrl, filename, suffix);
                }

	    		media=outputUrl!=null?Uri.parse(outputUrl):null;
	    		file=media!=null?new File(media.getPath()):null;
				if (file!=null) {
                    try {
	                    AssetFileDescriptor afd = this.getResources().getAssets().openFd(assetPath);
	                    copyAssetToFile(afd, file);
		                // The scan broadcast lets MediaStore index the new file; setPhotoAs
		                // queries MediaStore right after and inserts a row itself if none is found
		                // yet.
		                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		                mediaScanIntent.setData(media);
		                this.sendBroadcast(mediaScanIntent);
	                }catch(IOException ex) {
	                	ex.printStackTrace();
	                }
				}
	    	}
		}
		return media;
	}

	private static String buildUniqueFileUrl(String directory, String filename, String suffix) {
	    int counter = 0;
	    String candidate = filename + suffix;
	    File existingFile = new File(directory, candidate);
	    while (existingFile.exists()) {
	        counter++;
	        candidate = filename + counter + suffix;
            existingFile = new File(directory, candidate);
	    }
		
		return "file://" + directory + File.separator + candidate;
	}
	
	/**
	 * Streams the asset into file in 8 KB chunks through buffered streams; any IOException is
	 * printed and rethrown to the caller, and both streams are closed in the finally block.
	 */
	private static void copyAssetToFile(AssetFileDescriptor afd, File file) throws IOException {
		InputStream input=null;
		OutputStream output=null;
	    try {
	        byte[] buffer = new byte[8192]; // 8k at a time    
	        input = new BufferedInputStream(afd.createInputStream());
	        output = new BufferedOutputStream(new FileOutputStream(file));
	        int bytesRead=-1;  
	        while ((bytesRead = input.read(buffer)) != -1) {  
	            output.write(buffer, 0, bytesRead);  
	        }  
	    }catch (IOException ex) {
	        ex.printStackTrace();
	    	throw ex;
	    }finally {
	    	try {
	    		if (input!=null) input.close();
	    		if (output!=null) output.close();
	    	}catch(IOException ex) {
	    		ex.printStackTrace();
	    		throw ex;
	    	}
	    }
	}

    /**
     * Reads the full-size file list on each call; an empty entry yields "", which every caller
     * treats as "no photo", and a position outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getPhotoPath(int position) {
		String[] photos=getResources().getStringArray(R.array.Gallery59052_photo_files);
		if (!photos[position].isEmpty()) {
			return "Gallery59052/gallery_465981_445830_59052/"+photos[position];
		}
		else {
			return "";
		}
	}

	private final class WallpaperReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	// The broadcast arrives for any wallpaper change, so the flag limits the toast to
	    	// changes this screen started, and clearing it shows the toast once.
	    	if (wallpaperPending) {
			    Toast.makeText(context, R.string.wallpaper_set_successfully,
			            Toast.LENGTH_LONG).show();
			    wallpaperPending=false;
	    	}
		}        	
	}

	@Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery59052_activity_title);
    }

    /**
     * Picks one of two routes. Before Gingerbread, unless FallbackHelper asks for the chooser, the
     * asset stream goes straight into WallpaperManager. Otherwise the photo is saved, resolved to
     * a MediaStore Uri and handed to a "set as" chooser.
     */
    private void setPhotoAs(int position) {
    	if (!saveEnabled) return;
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.GINGERBREAD && !FallbackHelper.useSetAsChooser()) {
    		String assetPath = getPhotoPath(position);
            if (assetPath != "") {
                try {
                    // Set before setStream so that a wallpaper-changed broadcast arriving during
                    // or right after the call finds the flag already on; it is cleared again if
                    // opening or setting fails.
                    wallpaperPending = true;
                    InputStream is = this.getResources().getAssets().open(assetPath);
                    WallpaperManager wpm = WallpaperManager.getInstance(this);
                    try {
                        wpm.setStream(is);
                    } finally {
                        is.close();
                    }
                    // The returned title is not used here.
                    getActivityTitleForAnalytics();
                    Analytics.trackEvent("Photo", "Set as wallpaper", assetPath);
                    Analytics.trackEvent("Photo", "Set as wallpaper");
                } catch (IOException ex) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
    	}
    	else if (saveEnabled) {
			String assetPath=getPhotoPath(position);
			
    		if (assetPath!="") {
				// saveEnabled is true on this branch, so the copy is always named "wallpaper" plus
				// a counter if needed.
				Uri media=saveToGallery(position, saveEnabled);
				File file=new File(media.getPath());
				String filePath=file.getAbsolutePath();
				ContentResolver cr=this.getContentResolver();
				String[] imagePathsArray=new String[1];
		    	imagePathsArray[0]=filePath;
				Cursor cursor=cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
						BaseColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=? ", imagePathsArray, null);
				if (cursor != null && cursor.moveToFirst()) {
		            int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
		            media = android.net.Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
		        } else if (file.exists()) {
		            ContentValues values = new ContentValues();
		            values.put(MediaStore.MediaColumns.DATA, filePath);
		            media = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		        } else {
		            media = null;
		        }
				if (cursor != null) cursor.close();
				
				if (media!=null) {
						Intent i = new Intent(Intent.ACTION_ATTACH_DATA);
				        i.setDataAndType(media, "image/*");
				        i.putExtra("mimeType", "image/*");
				        // The grant flags let the app picked from the chooser read the content Uri
				        // without its own storage permission.
				        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				        i = Intent.createChooser(i, getString(R.string.set_as_chooser_title));
				        // The chooser is started as a new task.
				        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        Analytics.trackEvent("Photo", "Set picture as", assetPath);
                        Analytics.trackEvent("Photo", "Set picture as");
				    try {
				        startActivity(i);
				    } catch (ActivityNotFoundException ex) {
					    // When no activity can take the chooser, FallbackHelper's route is used if
					    // it reports one is available; otherwise the code sets the wallpaper
					    // directly, as on the older-system path.
					    if (FallbackHelper.isFallbackAvailable()) {
					    	FallbackHelper.launchFallback(this);
					    	return;
					    }
				    	
					    try {
							if (assetPath!="") {
								try {
	                                wallpaperPending = true;
									InputStream is=this.getResources().getAssets().open(assetPath);
									WallpaperManager wpm=WallpaperManager.getInstance(this);
									try {
										wpm.setStream(is);
									} finally {
										is.close();
									}
	                                getActivityTitleForAnalytics();
	                                Analytics.trackEvent("Photo", "Set as wallpaper", assetPath);
	                                Analytics.trackEvent("Photo", "Set as wallpaper");
								}catch(IOException ex2) {
	                                wallpaperPending = false;
									Toast.makeText(this, R.string.failed_to_set_wallpaper,
										Toast.LENGTH_LONG).show();
								}
							}
					    } catch (NullPointerException npe) {
					    }
				    }
				}
			}
		}
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver registered here is unregistered in onDestroy; the two calls are paired so
		// the activity never leaves a receiver registered after it is destroyed.
		IntentFilter filter=new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		this.registerReceiver(wallpaperReceiver, filter);
		
		if (columnCount==-1) {
			columnCount=AppConfig.getThemeId(this);
		}

        setToolbarTitle(R.string.Gallery59052_activity_title);

		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		if (recyclerView!=null) {
			Display display=((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	
			// Thumbnails aim for a third of the shorter screen side. For 1000x720, maxWidth is 333
			// and maxHeight 240, so the size is 240 and columns is 1000/240 = 4. Since 1000/240.0
			// is 4.17, columns rounds up to 5 and the size becomes 1000/5 = 200. For 1080x1920 the
			// size is 360 and there are 3 columns.
			int maxWidth=display.getWidth()/3;
			int maxHeight=display.getHeight()/3;
	
			thumbnailSize=Math.min(maxWidth, maxHeight);
            float backgroundPadding=4.0F;
			columns = display.getWidth()/thumbnailSize;
			// round the column count up
			if (columns < (double)display.getWidth()/thumbnailSize) {
				columns++;
			}
			// Recomputing the size from the final column count makes the columns fill the screen
			// width, with at most a few pixels of integer remainder.
			thumbnailSize = display.getWidth()/columns;

            recyclerView.setHasFixedSize(true);
            // layoutType is initialised to 1, so the grid branch is taken unless that field is
            // changed.
            switch(layoutType) {
                case 1:
                    layoutManager = new GridLayoutManager(this, columns);
                    break;
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            adapter=new PhotoAdapter(this, thumbnailSize, this);
            // Spacing decoration is added only for the grid layout.
            if (layoutType == 1) recyclerView.addItemDecoration(new GridSpacingDecoration(this, backgroundPadding));
            recyclerView.setAdapter(adapter);
        }
		// The ad is loaded here and again in onDelayedAdLoad.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		return result;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        this.unregisterReceiver(wallpaperReceiver);
	}

	@Override
	protected boolean isToolbarEnabled() {
        return true;
    }

	/**
	 * Resolves the detail activity by class name at run time; if the class is not found, the
	 * exception is swallowed and the tap does nothing. CLEAR_TOP reuses an existing detail screen
	 * on the back stack, and the detail activity receives the position as "index_position".
	 */
	@Override
	public final void openPhotoDetail(int position) {
        try {
            Class klass = Class.forName("com.mivorio.dev445830.app465981.Gallery59052_Content");
            Intent showContentIntent = new Intent(this, klass);
            showContentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            showContentIntent.putExtra("index_position", position);
            Navigator.startActivity(this, showContentIntent);
        } catch(ClassNotFoundException ex) {
        }
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id holds the adapter position set in onCreateContextMenu; -1 means the holder
		// had no position and the item goes to the superclass.
		int position=item.getItemId();
		if (position==-1) return super.onContextItemSelected(item);
		switch(item.getGroupId()) {
		case 1:
	    	if (saveEnabled) {
				pendingRequestCode = 2;
				selectedPosition = position;
	            // If the storage-write permission is already granted, setPhotoAs runs at once;
	            // otherwise the work resumes in onRequestPermissionsResult only after the user
	            // grants it.
	            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
	                    != PackageManager.PERMISSION_GRANTED) {

	                // Should we show an explanation?
	                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
	                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
	                    // Show an explanation to the user *asynchronously* -- don't block
	                    // this thread waiting for the user's response! After the user
	                    // sees the explanation, try again to request the permission.
	                    String message = this.getString(R.string.file_save_permission_request);
	                    
	                    // Only the positive button requests the permission; cancelling leaves the
	                    // wallpaper unset and nothing is retried.
	                    DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener() {
				            @Override
				            public void onClick(DialogInterface dialog, int which) {
				                switch (which) {
				                case DialogInterface.BUTTON_POSITIVE:
				                    ActivityCompat.requestPermissions(Gallery59052.this,
				                            new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
				                    break;

				                case DialogInterface.BUTTON_NEGATIVE:
				                    break;
				                }
				            }			    	
				    	};
				    	new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();                    
	                } else {
	                    ActivityCompat.requestPermissions(this,
	                            new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
	                }
	            } else {
		    		setPhotoAs(position);
	            }
				return true;
			}
			else {
				return true;
			}
		// Group 2 is never added by the holders here; it breaks out and reports the item as
		// handled.
		case 2:
			break;
		case 3:
		{
			Intent shareIntent = null;
	        if (shareEnabled) {
		        shareIntent=new Intent(android.content.Intent.ACTION_SEND);
		        shareIntent.setType("image/jpeg");
		        String assetPath=getPhotoPath(position);
		        if (assetPath!="") {
		        	// The asset path is appended to a content Uri under the app's
		        	// FileAssetProvider authority, so the receiving app reads the image through
		        	// that provider instead of a file path.
		        	String imageUrl="content://com.mivorio.dev445830.app465981.provider.FileAssetProvider/"+assetPath;
			        Uri uri = Uri.parse(imageUrl);
			        shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
		        	shareIntent=Intent.createChooser(shareIntent, getString(R.string.share_using));
		        } else {
		        	shareIntent = null;
		        }
	        }
	        // shareIntent is null when sharing is off or the asset path is empty; the item is then
	        // still reported as handled through the final return.
	        if (shareIntent!=null) {
		        startActivity(shareIntent);
				return true;
	        }
		}
		break;
		
		default:
			return super.onContextItemSelected(item);
		}
    	return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = super.onOptionsItemSelected(item);
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        switch (requestCode) {
            // A denial is ignored silently, so the user has to pick the menu item again to retry.
            case 2: {
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setPhotoAs(selectedPosition);
                }
 
                return;
            }
 
            default:
    	    	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            	break;
        }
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
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}
	
	@Override
    protected boolean isParentReachable() {
        // Whether the parent screen can be reached is decided by ThemeChecker against the
        // "material" theme name.
        return parentHelper.matchesTheme(this, "material"); 
    }
	
	@Override
	public String[] getParentClassNamesArray() {
		// The parent class names come from a string-array resource, so they can change without
		// editing this class.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

}
