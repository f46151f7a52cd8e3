/*
 * Shows a grid of bundled asset photos and sends each tap to a detail screen with the tapped
 * position. A long press opens a context menu: group 1 sets the photo as wallpaper and group 3
 * shares it. The wallpaper path first asks for external storage write permission, then goes
 * through setPhotoAs. On older SDKs, setPhotoAs streams the asset straight into WallpaperManager.
 * Otherwise it exports a copy to the public Pictures folder, finds or inserts its MediaStore row
 * and opens an ATTACH_DATA chooser. The wallpaperPending flag is shared with a receiver,
 * registered in onCreate and unregistered in onDestroy, which shows a success toast.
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

public class Gallery83934  extends MivorioActivity implements ItemClickListener {
    /**
     * Theme id of the parent screen; -1 means not yet known, and onCreate then fills it from
     * AppConfig.getThemeId.
     */
    int parentIndex = -1;
    private int lastPosition = -1;
	private static boolean shareEnabled = true;
	/**
	 * Evaluated once when the class is initialised, as the negation of
	 * DeviceCapabilities.isWallpaperDisabled(); PhotoViewHolder reads this and shareEnabled to
	 * decide which context menu entries exist.
	 */
	private static boolean saveEnabled = (! DeviceCapabilities.isWallpaperDisabled());
    private static ThemeChecker navHelper = new ThemeChecker();

protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
    GalleryAdapter adapter;

    /* set when a wallpaper change was started here, so the receiver can confirm it */
    private boolean wallpaperPending = false;
    /**
     * Inner, non-static receiver, so it can read and reset wallpaperPending on this activity.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /* add the PictureBrowserActivity as the ItemClickListener from the ItemAdapter */
    @Override
    public final void openPhotoDetail(int index) {
        try {
            // The detail activity is loaded by name; if that class cannot be found, the exception
            // is swallowed and the tap does nothing.
            Class targetClass = Class.forName("com.mivorio.dev445830.app465981.Gallery83934_Content");
            Intent intent = new Intent(this, targetClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen receives the adapter position under "index_position", the same
            // index used for the asset arrays here.
            intent.putExtra("index_position", index);
            Navigator.startActivity(this, intent);
        } catch (ClassNotFoundException e) { 
        }
    }

	/**
	 * 1 selects a grid with spacing decoration; 0 or any other value gives a plain vertical list.
	 */
	private int layoutStyle = 1;
	private int thumbnailSize = 0;
	private int columnCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before any wallpaper can be set from this screen, so the receiver sees every
        // change; onDestroy undoes this.
        registerReceiver(wallpaperReceiver, filter);
        
		// Only a -1 value is replaced, so a parent index set before onCreate is kept.
		if (parentIndex == -1) {
			parentIndex = AppConfig.getThemeId(this);
		}	    
	    
		setToolbarTitle(R.string.Gallery83934_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {

			WindowManager winMan = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display disp = winMan.getDefaultDisplay();

			// Start from a third of the shorter side, then round the column count up
			// and shrink the thumbnails so the columns fill the width.
			thumbnailSize = Math.min((disp.getWidth() / 3), (disp.getHeight() / 3));
			columnCount = disp.getWidth() / thumbnailSize;
			if (columnCount < ((double)disp.getWidth() / thumbnailSize)) {
				columnCount++;
			}
			thumbnailSize = disp.getWidth() / columnCount;
			
	        recyclerView.setHasFixedSize(true);

	        switch (layoutStyle) {
	        case 0:
	        	layoutManager = new LinearLayoutManager(this);
	        	break;
	        case 1: 
	        	// The grid uses the column count computed above, so each cell is thumbnailSize
	        	// wide.
	        	layoutManager = new GridLayoutManager(this, columnCount);
	        	break;
	        default: 
	        	layoutManager = new LinearLayoutManager(this);
	        	break;
	        }

	        recyclerView.setLayoutManager(layoutManager);

	        /* instantiate the GalleryAdapter, setting its parent context and clickListener */
	        adapter = new GalleryAdapter(this, thumbnailSize, this);
	        if (layoutStyle == 1) {
		        // Spacing is added only in grid mode; the linear layouts get no decoration.
		        recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
	        }
	        /* set our adapter as the RecyclerView's adapter */
	        recyclerView.setAdapter(adapter);
        }
	    
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}
	
	/**
	 * These fixed answers tell the base activity how to treat this screen: a non-detail index page
	 * with a toolbar and no custom window colour.
	 */
	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	
	@Override
	protected boolean getHandleCustomWindowColor() {
	    return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	 protected boolean isParentReachable() {
        // The parent is reachable only when the ThemeChecker reports a match for "material".
        return navHelper.matchesTheme(this, "material");
    }

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override 
	protected void onPause() {
	    super.onPause();
	}
	@Override
	protected void setContentView() {
	    setContentView(R.layout.photo_index_main);
	}
	
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery83934_activity_title);
    }

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override protected void onResume() {
	    super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean parentResult = super.onCreateOptionsMenu(menu);
        
        return parentResult; 
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// Runs after the base handling so the ad slot is filled again once a delayed load is due.
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}
    	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // Pairs with the registerReceiver call in onCreate, so the receiver is never left
	    // registered after the activity is gone.
	    unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 2, the code used for the wallpaper write permission, is handled here;
		// any other code goes to the base activity.
		if (requestCode != 2) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
		// On a grant, the photo chosen in the context menu, kept in selectedIndex, is set; a
		// denial or an empty result array does nothing.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			setPhotoAs(selectedIndex);
		}
	}
	
    /**
     * Maps a photo position to its asset path, or to "" when that entry in the array is empty;
     * photoNum must be a valid index into R.array.Gallery83934_photo_files.
     */
    private String getPhotoPath(int photoNum) {
        Resources resources = getResources();
        String[] photoFiles = resources.getStringArray(R.array.Gallery83934_photo_files);
        String assetPath = "";
        if (!photoFiles[photoNum].isEmpty()) {
            assetPath = "Gallery83934/gallery_465981_445830_83934/" + photoFiles[photoNum];
        }
        return assetPath;
    }
    
	/**
	 * Position remembered across the permission request, so the result callback knows which photo
	 * to set.
	 */
	private int selectedIndex;
	int permissionRequestCode;
	
	private void setPhotoAs(int index) {
        // Below GINGERBREAD, unless FallbackHelper.useSetAsChooser() asks for the chooser, the
        // wallpaper is set directly; every other case goes through the export and chooser branch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !FallbackHelper.useSetAsChooser()) {
	    	if (saveEnabled) {
		        String assetPath = getPhotoPath(index);
		        if (assetPath == "") {
		            return; 
		        }
                try {
                    // Raised before the stream is handed over so that the broadcast that follows
                    // is recognised by WallpaperReceiver as this screen's doing.
                    wallpaperPending = true;
                    InputStream inputStream = getResources().getAssets().open(assetPath);
                    final WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                    try {
                        wallpaperManager.setStream(inputStream);
                    } finally {
                        // The finally block closes the asset stream whether or not setStream
                        // throws.
                        inputStream.close();
                    }

                    getActivityTitleForAnalytics();
                    Analytics.trackEvent("Photo", "Set as wallpaper", assetPath);
                    Analytics.trackEvent("Photo", "Set as wallpaper");
                } catch (IOException e) { 
                    // On failure the flag is cleared again, so a later wallpaper change from
                    // elsewhere does not show the success toast.
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
	    	} 
        } else {
	    	if (saveEnabled) {
                String assetPath = getPhotoPath(index);
                if (assetPath == "") {
                    return; 
                }
                
                // saveEnabled is always true here, so the export uses the "wallpaper" base name
                // with a numbered suffix when needed.
                Uri fileUri = exportPhoto(index, saveEnabled);
                File file = new File(fileUri.getPath());
               String absPath = file.getAbsolutePath();
                
                // Find the uri for the file.  If not exists, insert.
                Uri uri = null;
                
                // Looks up an existing MediaStore row whose DATA column equals the exported file's
                // absolute path, asking only for its _ID.
                Cursor query = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
                        new String[] { MediaStore.Images.ImageColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=? ", new String[] {absPath}, null);
                if (query != null && query.moveToFirst()) {
                    int columnIndex = query.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                    int id = query.getInt(columnIndex);
                    // A found row becomes a content uri by appending its id to the external images
                    // uri.
                    uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    
                } else if (file.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.ImageColumns.DATA, absPath);
    
                    Uri result = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    uri = result;  
                }
                // The cursor is closed whichever branch ran, and only if the query returned one.
                if (query != null) query.close();

                if (uri != null) {
                    // ATTACH_DATA with an image type lets other apps offer "set as" targets; the
                    // extra mimeType repeats the type for receivers that read it.
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("mimeType", "image/*");

                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK is added to the chooser intent, not to the inner one, and the grant
                    // flags stay on the inner intent with the uri.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();
                    Analytics.trackEvent("Photo", "Set picture as", assetPath);
                    Analytics.trackEvent("Photo", "Set picture as");

                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        // If no activity can take the chooser, FallbackHelper is tried first; only
                        // without a fallback is the wallpaper set directly, just as in the older
                        // SDK branch.
                        if (FallbackHelper.isFallbackAvailable()) {
                            FallbackHelper.launchFallback(this);
                        } else {
                            try {
                                if (assetPath == "") {
                                    return; 
                                }
                                
                                wallpaperPending = true;
                                InputStream inputStream = getResources().getAssets().open(assetPath);
                                final WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                try {
                                    wallpaperManager.setStream(inputStream);
                                } finally {
                                    inputStream.close();
                                }
                                
                                getActivityTitleForAnalytics();
                                Analytics.trackEvent("Photo", "Set as wallpaper", assetPath);
                                Analytics.trackEvent("Photo", "Set as wallpaper");
                                
                            } catch (IOException e2) { 
                                // Clearing the flag here keeps a later unrelated wallpaper change
                                // from being reported as a success.
                                wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            } catch (NullPointerException n) {}
                        }
                    }
                }
	    	}
        }
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    // The item id carries the adapter position put there by onCreateContextMenu; -1 means the
	    // holder had no position, so the base class handles it.
	    int index = item.getItemId();
	    
	    if (index == -1)
	    {
	        return super.onContextItemSelected(item);
	    }

	  // The group id picks the action: 1 sets as wallpaper, 2 does nothing, and 3 shares.
	  switch(item.getGroupId()) {
      case 1 :
          if (saveEnabled) {
              // Code 2 is the value onRequestPermissionsResult checks for, and selectedIndex is
              // read there after a grant.
              permissionRequestCode = 2;
              selectedIndex  = index;
              int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
             
              if (result != PackageManager.PERMISSION_GRANTED) {
                  // When the system says a rationale should be shown, a dialog explains the
                  // request first. Only its OK button asks for the permission; cancelling ends the
                  // flow.
                  if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                      String message = getString(R.string.file_save_permission_request);
                      DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int which) {
                              switch (which){
                                  case DialogInterface.BUTTON_POSITIVE:
                                      ActivityCompat.requestPermissions(Gallery83934.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                      break;

                                  case DialogInterface.BUTTON_NEUTRAL:
                                      break;
                              }
                          }
                      };


                      new android.support.v7.app.AlertDialog.Builder(this)
                              .setMessage(message)
                              .setPositiveButton(android.R.string.ok, dialogClickListener)
                              .setNegativeButton(android.R.string.cancel, dialogClickListener)
                              .create()
                              .show();

                      return true;

                  }

              // Without the rationale case, permission is requested at once; the photo is set
              // later from onRequestPermissionsResult.
              ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
              return true;
              } else {
                  // Permission is already held, so the photo is set straight away.
                  setPhotoAs(selectedIndex);
              }
          }
          break;
		case 2 :
            break;
	    case 3 :
	    	if (shareEnabled) {
                    Intent outputIntent = null;
                    if (shareEnabled) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/jpeg");
                        String assetPath = getPhotoPath(index);
                        if (assetPath != "") {
                            
                            // The share stream is a content uri under the app's file asset
                            // provider authority, with the asset path as its path, so receivers
                            // read the bundled asset without it being copied out.
                            Uri apkContentUri = Uri.parse("content://com.mivorio.dev445830.app465981.provider.FileAssetProvider/" + assetPath);
                            
                            intent.putExtra(Intent.EXTRA_STREAM, apkContentUri);
                            outputIntent = Intent.createChooser(intent, getString(R.string.share_using));
                        }
                    }

                // If the asset path was empty, no chooser is built, and control falls through to
                // return true.
                if (outputIntent != null) {
                    startActivity(outputIntent);
                    return true;
                }
	    	}
	        break;
	    default:
	            return super.onContextItemSelected(item);
	    }

        return true;
	}

    private Uri exportPhoto(int index, boolean backwardCompatible) {
        String filePath = getPhotoPath(index);
        File file = null;
        if (filePath != "") {
            Uri fileUri = Uri.parse(filePath);

            if (fileUri != null) {
                String alias = fileUri.getLastPathSegment();
                String baseName = alias;
                // The asset name must contain a dot, since the extension runs from its last dot to
                // the end.
                String ext = alias.substring(alias.lastIndexOf("."));

                // With backwardCompatible set, the base name becomes "wallpaper" and the asset's
                // extension is kept; otherwise the asset's own name is reused.
                if (backwardCompatible) {
                    if (alias != null && !"".equals(alias)) {
                        ext = alias.substring(alias.lastIndexOf("."));
                        baseName = "wallpaper";
                    } else {
                        baseName = "wallpaper";
                        ext = ".jpg";
                    }
                } else if (alias == null || "".equals(alias)) {
                    baseName = "image";
                    ext = ".jpg";
                }
                File exportDir;
                // From FROYO on, the public Pictures directory comes from Environment; before that
                // the path is built by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    exportDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Promises Daily 365");
                } else {
                    exportDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Promises Daily 365");
                }
                if (!exportDir.exists()) {
                    // mkdirs creates any missing parent folders; its result is not checked, so a
                    // failure shows up later when the copy is opened.
                    exportDir.mkdirs();
                }
                String newFilePath = exportDir.getAbsolutePath();
                if (newFilePath != null) {
                    // Example: if wallpaper.jpg exists, the result is the directory plus
                    // wallpaper1.jpg, or wallpaper2.jpg if that exists too.
                    newFilePath = uniqueFilePath(newFilePath, baseName, ext);
                }  
                
                Uri checkUri = null;
                if (newFilePath != null) {
                    checkUri = Uri.parse(newFilePath);
                
                    if (checkUri != null) {
                        file = new File(checkUri.getPath());
                    }
                }
                
                if (file != null) {
                    try {
                        // openFd needs an asset that can be opened as a file descriptor.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(filePath);
                        copyAsset(afd, file);
                        
                        // The media scanner broadcast asks the system to index the new file so it
                        // can appear in MediaStore.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, checkUri));
                        return checkUri;
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The target uri is returned even after a failed copy; setPhotoAs then
                        // finds no row and inserts one only if the file exists.
                        return checkUri;
                    }
                }
                return checkUri;
            }
        }
        return null;
	}
    

    private static String uniqueFilePath(String directory, String baseName, String extension) {
        String name = baseName + extension;
        File file = new File(directory, name);
        int i = 0;
        while (file.exists()) {
            i++;
            name = baseName + i + extension;
            file = new File(directory, name);
        }

        return "file://" + directory + File.separator + name;
    }
    
    private static void copyAsset(AssetFileDescriptor srcFd, File destFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
          // Copies in 8192-byte chunks until read returns -1, writing only the bytes actually read
          // each time.
          byte[] buffer = new byte[8192];
          in = new BufferedInputStream(srcFd.createInputStream());
          out = new BufferedOutputStream(new FileOutputStream(destFile));

          int len = 0;
          while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
          }
        } catch (IOException e) {
            e.printStackTrace();
            // The error is logged and then rethrown, so exportPhoto's catch still runs.
            throw e;
        } finally {
          // The finally block closes the streams after success or failure; a close error is also
          // logged and rethrown.
          try {
            if (in != null) in.close();
            if (out != null) out.close();
          } catch (IOException ex) {
              ex.printStackTrace();
              throw ex;
          } 
        }
      }

    /**
     * Supplies one square thumbnail per entry of the index asset array; a tap or long press is
     * routed back through the ItemClickListener and the activity's context menu handling.
     */
    public static final class GalleryAdapter extends RecyclerView.Adapter {
        private ImageLoader imageLoader = null;
        /**
         * Thumbnails come from R.array.Gallery83934_photo_index_files, while getPhotoPath reads
         * R.array.Gallery83934_photo_files by the same position, so the two arrays must line up
         * entry for entry.
         */
        int photoFilesArrayId = R.array.Gallery83934_photo_index_files;
        private final LayoutInflater inflater;
        Resources resources;
        String[] photoFiles;
        private int thumbnailSize;
        private ItemClickListener clickListener;

        public GalleryAdapter(Context context, int thumbnailSize, ItemClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.create(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesArrayId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            // The item count is the length of the asset array read once in the constructor.
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
            if (viewHolder != null && viewHolder.thumbnail != null) {
                // This is the same folder prefix getPhotoPath uses, but without the check for
                // empty entries.
                String assetPath = "Gallery83934/gallery_465981_445830_83934/" + photoFiles[position];
                ImageLoadTask target = new ImageLoadTask(viewHolder.thumbnail, assetPath);
                // The tag records which asset this view is waiting for, and it is cleared below
                // once a drawable is set directly.
                viewHolder.thumbnail.setTag(assetPath);
                // A cached drawable is shown at once; otherwise the target is filled later.
                BitmapDrawable drawable = imageLoader.loadImage(assetPath, target);
                if (drawable != null) {
                    viewHolder.thumbnail.setImageDrawable(drawable);
                    viewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            // Each holder gets the square size and the listener, because holders do not keep a
            // reference back to the adapter.
            return new PhotoViewHolder(view, thumbnailSize, clickListener);
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener clickListener;

            public PhotoViewHolder(View view, int size, ItemClickListener clickListener) {
                super(view);
                this.clickListener = clickListener;
                view.setOnClickListener(this);
                // The context menu listener is attached only when at least one of the two actions
                // is enabled, so with both off a long press opens no menu.
                if (Gallery83934.saveEnabled || Gallery83934.shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // LinearLayout.LayoutParams are used, so the thumbnail's parent in
                    // index_grid_entry is expected to be a LinearLayout.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    int adapterPosition = getAdapterPosition();
                    // getAdapterPosition may be -1 (NO_POSITION) for a holder that is no longer
                    // bound, and it is passed on unchanged.
                    clickListener.openPhotoDetail(adapterPosition);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
                int adapterPosition = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery83934.saveEnabled) {
                    // Group ids 1 and 3 and the position as item id are what onContextItemSelected
                    // decodes.
                    menu.add(1, adapterPosition, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery83934.shareEnabled) {
                    menu.add(3, adapterPosition, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // A toast is shown only when this screen started the change, and the flag is then
            // reset so each change is reported once.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

}
