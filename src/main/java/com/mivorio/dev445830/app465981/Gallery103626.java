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

public class Gallery103626 extends MivorioActivity implements ItemClickListener {
	// Whether sharing and setting a photo as wallpaper are offered
	private static boolean shareEnabled = true;
	/**
	 * Read once when the class loads and shared by all instances and by the nested adapter.
	 * Low-end devices never offer the wallpaper action.
	 */
	private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();

	private static MivorioActivity.ThemeChecker activityHelper = new MivorioActivity.ThemeChecker();
	int themeId = -1;

	private int pendingIndex = -1;
	private boolean wallpaperPending = false;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	PhotoGridAdapter photoAdapter;
	private int selectedPosition;
	int permissionRequestCode;

	// Recycler view fields
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	private int columnWidth;
	private int columnCount;
	private int layoutMode;

	/**
	 * Create a new instance of the activity
	 */
	public Gallery103626() {
		super();
		columnWidth = 0;
		columnCount = 0;
		layoutMode = 1;
	}

	private Uri prepareImageUri(final int photoIndex, final boolean forWallpaper) {
		String localFilePath = getPhotoPath(photoIndex);
		if (localFilePath != "") {
			Uri localImageUri = Uri.parse(localFilePath);
			if (localImageUri != null) {
				// Get the parts of the URI
				String fileName = localImageUri.getLastPathSegment();
				String fileExtension = fileName.substring(fileName.lastIndexOf("."));

				String baseName;
				if (forWallpaper) {
					// Name for the copy
					if ((fileName == null) || ("".equals(fileName))) {
						fileExtension = ".jpg";
						baseName = "wallpaper";
					}
					else {
						fileExtension = fileName.substring(fileName.lastIndexOf("."));
						baseName = "wallpaper";
					}

				}
				else {
					if ((fileName == null) || ("".equals(fileName))) {
						baseName = "image";
						fileExtension = ".jpg";
					}
					else {
						baseName = fileName;
					}
				}

				// Ensure that the destination folder exists
				File destinationImageFolder;
				File destinationImageFile = null;

				// Before API 8 there is no public-directory call, so the same Pictures path is
				// built by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					destinationImageFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator
							+ "Promises Daily 365");
				}
				else {
					destinationImageFolder = new File(Environment.getExternalStorageDirectory()
							+ File.separator
							+ "Pictures"
							+ File.separator
							+ "Promises Daily 365");
				}
				if (!destinationImageFolder.exists()) {
					destinationImageFolder.mkdirs();
				}

				// Create the file in the folder
				String baseFileFolder;
				baseFileFolder = destinationImageFolder.getAbsolutePath();
				if (baseFileFolder != null) {
					String finalUri = makeUniqueFilePath(baseFileFolder, baseName, fileExtension);

					// Get the return URI for the file on the external sdcard
					Uri wallpaperFile = null;
					if (finalUri != null) {
						wallpaperFile = Uri.parse(finalUri);
						if (wallpaperFile != null) {
							destinationImageFile = new File(wallpaperFile.getPath());
						}
					}

					if (destinationImageFile != null) {
						// Copy the data from one to the other
						try {
							// AssetManager.openFd only works on assets stored uncompressed in the
							// APK. For a compressed asset it throws FileNotFoundException, which
							// the IOException handler below catches.
							copyAssetToFile(getResources().getAssets().openFd(localFilePath), destinationImageFile);

							// Scan the new file with media scanner to make it show up in the gallery
							Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, wallpaperFile);
							// The media scanner broadcast lets the copy appear in the gallery and
							// in MediaStore.
							sendBroadcast(mediaScanIntent);

							return wallpaperFile;
						}
						catch (IOException e) {
							e.printStackTrace();

							return wallpaperFile;
						}
					}
					else {
						return wallpaperFile;
					}
				}
				// else - failed to create the wallpaper file
			}
			// else - failed to parse local image path to an image URI
		}

		// Failure
		return null;
	}

	/**
	 * Create a unique file path for the given filesystem path parts. If a file already exists with those settings, it will
	 * add a number to the filename until a unique file is available.
	 * 
	 * @param baseFileFolder The filesystem folder to use
	 * @param baseName The base of the desired filename
	 * @param fileExtension The extension (with ".") for the filename
	 * @return The file URI of a non-existant file at the desired location.
	 */
	private static String makeUniqueFilePath(final String baseFileFolder, final String baseName, final String fileExtension) {
		String filename = baseName + fileExtension;
		int number = 0;

		File wallpaperFile = new File(baseFileFolder, filename);
		while (wallpaperFile.exists()) {
			number++;
			filename = baseName + number + fileExtension;
			wallpaperFile = new File(baseFileFolder, filename);
		}

		return "file://" + baseFileFolder + File.separator + filename;
	}

	/**
	 * Copies an existing asset to the new location on the external storage. It will overwrite whatever is at the
	 * destination.
	 * 
	 * @param assetFd The source asset
	 * @param destinationFile The destination to copy the asset to
	 * @throws IOException
	 */
	private static void copyAssetToFile(final AssetFileDescriptor assetFd, final File destinationFile) throws IOException {
		InputStream in = null;
		OutputStream out = null;

		try {
			// Copies in 8 KB chunks. FileOutputStream truncates any existing destination file.
			final byte[] buf = new byte[8192];
			in = new BufferedInputStream(assetFd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(destinationFile));
			int read;
			while ((read = in.read(buf)) != -1) {
				out.write(buf, 0, read);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			throw e;
		}

		finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			}
			catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Custom implementation of handling the OS Back button for this Activity.
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Returns the path relative to the assets root, or "" when nothing is built. photoIndex must
	 * be within the photo_files array, or the array access throws.
	 */
	private String getPhotoPath(int photoIndex) {
		String localFilePath = "";

		String[] filePaths;

		{
			filePaths = getResources().getStringArray(R.array.Gallery103626_photo_files);
			if (!filePaths[photoIndex].isEmpty()) {
				localFilePath = "Gallery103626" + "/" + "gallery_465981_445830_103626" + "/" + filePaths[photoIndex];
			}
		}

		return localFilePath;
	}

	private void setPhotoAs(int photoIndex) {
		if (wallpaperEnabled) {
			// API 9 and above, or a device FallbackHelper flags as unsupported, go through the
			// "attach data" chooser. Anything else sets the wallpaper directly from the asset
			// stream.
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || (FallbackHelper.useSetAsChooser())) {
				if (wallpaperEnabled) {
					String localFilePath = getPhotoPath(photoIndex);

					if (localFilePath != "") {
						// wallpaperEnabled is true on this path, so the copy is always named
						// wallpaper, wallpaper1, and so on.
						Uri wallpaperFileUri = prepareImageUri(photoIndex, wallpaperEnabled);

						Uri wallpaperContentUri = null;
						File wallpaperFile = new File(wallpaperFileUri.getPath());
						String filePath = wallpaperFile.getAbsolutePath();

						// Check if the image exists in the current cursor
						ContentResolver cr = this.getContentResolver();

						String[] projection = new String[] {
							MediaStore.Images.ImageColumns._ID
						};
						String selection = MediaStore.Images.ImageColumns.DATA + "=? ";
						String[] selectionArgs = new String[] {
							filePath
						};

						// Looks up an existing MediaStore row by file path so a repeated copy
						// reuses its row. Only when there is no row is a new one inserted below.
						Cursor imageCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
						if ((imageCursor != null) && imageCursor.moveToFirst()) {
							// This value is the row _ID, not a column index. It becomes the last
							// segment of the content URI.
							int columnIndex = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
							wallpaperContentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(columnIndex));
						}
						else {
							// Add the copied image to the media store
							if (wallpaperFile.exists()) {
								ContentValues values = new ContentValues();
								values.put(MediaStore.Images.Media.DATA, filePath);
								wallpaperContentUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							}
						}
						if (imageCursor != null) {
							imageCursor.close();
						}

						if (wallpaperContentUri != null) {
							Intent setIntent = new Intent(Intent.ACTION_ATTACH_DATA);
							setIntent.setDataAndType(wallpaperContentUri, "image/*");
							setIntent.putExtra("mimeType", "image/*");
							// The two flags are distinct bits, so adding them gives the same
							// result as OR-ing them.
							setIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION + Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							Intent openInChooser = Intent.createChooser(setIntent, getString(R.string.set_as_chooser_title));
							openInChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivityTitleForAnalytics();
							Analytics.trackEvent("Photo", "Set picture as", localFilePath);
							Analytics.trackEvent("Photo", "Set picture as");

							try {
								startActivity(openInChooser);
							}
							catch (ActivityNotFoundException e) {
								// With no app to handle the chooser, the fallback helper is tried
								// first. Otherwise the asset is written straight to
								// WallpaperManager.
								if (FallbackHelper.isFallbackAvailable()) {
									FallbackHelper.launchFallback(Gallery103626.this);
								}
								else {
									try {
										// Try to set as wallpaper
										if (localFilePath != "") {
											try {
												// Set before setStream so that WallpaperReceiver
												// shows the success toast when the change broadcast
												// arrives. It is cleared on failure so no success
												// toast appears.
												wallpaperPending = true;
												InputStream imageStream = getResources().getAssets().open(localFilePath);
												try {
													WallpaperManager.getInstance(Gallery103626.this).setStream(imageStream);
												}
												finally {
													imageStream.close();
												}
												getActivityTitleForAnalytics();
												Analytics.trackEvent("Photo", "Set as wallpaper", localFilePath);
												Analytics.trackEvent("Photo", "Set as wallpaper");
											}
											catch (IOException ioException) {
												wallpaperPending = false;
												Toast.makeText(Gallery103626.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
										// else - Failed to find the asset
									}
									catch (NullPointerException npe) {
										// Nothing more to try
									}
								}

							}
						}
						// else - Failed to get the image URI
					}
					// else - Local image path not available

				}
				// else - Wallpaper functionality disabled
			}
			else {
				String localFilePath = getPhotoPath(photoIndex);

				if (localFilePath != "") {
					try {
						// Same flag handshake as the chooser fallback. The chooser path never sets
						// it, so a wallpaper set through another app shows no toast here.
						wallpaperPending = true;
						InputStream imageStream = getResources().getAssets().open(localFilePath);
						try {
							WallpaperManager.getInstance(Gallery103626.this).setStream(imageStream);
						}
						finally {
							imageStream.close();
						}
						getActivityTitleForAnalytics();
						Analytics.trackEvent("Photo", "Set as wallpaper", localFilePath);
						Analytics.trackEvent("Photo", "Set as wallpaper");
					}
					catch (IOException ioException) {
						wallpaperPending = false;
						Toast.makeText(Gallery103626.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				// else - Failed to find the asset
			}
		}
		// else - Wallpaper functionality disabled
	}

	@Override
	public final void openPhotoDetail(final int position) {
		// Start detail activity
		Class<?> detailClass;
		try {
			// The detail screen is looked up by name at run time. If the class does not exist, the
			// click does nothing.
			detailClass = Class.forName("com.mivorio.dev445830.app465981." + "Gallery103626" + "_Content");
			Intent detailIntent = new Intent(Gallery103626.this, detailClass);
			// CLEAR_TOP reuses an already open detail screen instead of stacking a new one.
			detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			detailIntent.putExtra("index_position", position);

			Navigator.startActivity(this, detailIntent);
		}
		catch (ClassNotFoundException e) {
			// No class exists to launch
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		String analyticsTitle = this.getString(R.string.Gallery103626_activity_title);
		return analyticsTitle;
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		String activityType;

		{
			activityType = "Photo Index";
		}

		return activityType;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * Retrieves an array of class names for the parent classes.
	 * 
	 * @return String[] Array of class names for parent classes.
	 */
	@Override
	public String[] getParentClassNamesArray() {
		String[] resultArray = {};

		{
			resultArray = getResources().getStringArray(R.array.activity_000_classes);
		}

		return resultArray;
	}

	/**
	 * Returns true if this activity is a detail activity.
	 */
	@Override
	protected boolean isDetailActivity() {
		boolean isDetailActivity = false;

		{
			isDetailActivity = false;
		}

		return isDetailActivity;
	}

	@Override
	protected boolean isParentReachable() {
		boolean isParentReachable = activityHelper.matchesTheme(this, "material");

		return isParentReachable;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * Handles the selections of the photo context menu.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		boolean result;
		// getAdapterPosition gives -1 for a view that is no longer bound, so such menu items are
		// passed to the superclass.
		if (itemId != -1) {
			// The group id picks the action as added in onCreateContextMenu: 1 is wallpaper and 3
			// is share. The item id carries the adapter position.
			switch (item.getGroupId()) {
				case 1 :
					if (wallpaperEnabled) {
						// Request code 2 must match the case in onRequestPermissionsResult.
						// selectedPosition is kept so the grant callback can resume the same
						// photo.
						permissionRequestCode = 2;
						selectedPosition = itemId;

						// Check permissions list
						if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
							// Check if should show explanation
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								// User has declined this permission in the past, explain why we need it
								final String description = getString(R.string.file_save_permission_request);
								DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int id) {
										switch (id) {
											case DialogInterface.BUTTON_POSITIVE:
												ActivityCompat.requestPermissions(Gallery103626.this,
														new String[] {
															Manifest.permission.WRITE_EXTERNAL_STORAGE
														}, permissionRequestCode);
												break;
										}
									}
								};
								android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
								dialogBuilder.setMessage(description).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
								result = true;
							}
							else {
								ActivityCompat.requestPermissions(this, new String[] {
									Manifest.permission.WRITE_EXTERNAL_STORAGE
								}, 2);
								result = true;
							}
						}
						else {
							setPhotoAs(selectedPosition);
							result = true;
						}
					}
					else {
						result = true;
					}
					break;
				case 2 :
					result = true;
					break;
				case 3 :
					if (shareEnabled) {
						Intent shareIntent = null;

						// Sharing performed with the FileAssetProvider
						if (shareEnabled) {
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("image/jpeg");

							String localFilePath = getPhotoPath(itemId);

							if (localFilePath != "") {
								// The URI is served by the app's FileAssetProvider, with the
								// asset-relative path as the URI path. The type is always sent as
								// image/jpeg.
								shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev445830.app465981.provider.FileAssetProvider/"
										+ localFilePath));
								shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
							}
							else {
								// Failed to find the asset for sharing
								shareIntent = null;
							}
						}

						if (shareIntent != null) {
							startActivity(shareIntent);
						}
						else {
							// Failed to setup to share
						}
					}
					// else - Sharing disabled

					result = true;
					break;
				default :
					result = super.onContextItemSelected(item);
			}
		}
		else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy. Registering twice without unregistering
		// would leak the receiver.
		this.registerReceiver(wallpaperReceiver, filter);

		// The theme is read only once per instance. Any value other than -1 is kept.
		if (themeId == -1) {
			themeId = AppConfig.getThemeId(this);
		}

		setToolbarTitle(R.string.Gallery103626_activity_title);

		// Break out the recycler view initialization
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if (recyclerView != null) {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();

			// Size the grid cells from the screen dimensions
			columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			columnCount = (int) (display.getWidth() / columnWidth);
			// Rounds the column count up so the cells fill the width. For example, 1920x1080 gives
			// min(640, 360) = 360, and 1920 / 360 = 5.33 becomes 6 columns, then 1920 / 6 = 320 px
			// per cell. For 1080x1920, 1080 / 360 is exactly 3, so it stays at 3 columns of 360
			// px.
			if ((columnCount) < (double) display.getWidth() / columnWidth) {
				columnCount++;
			}
			columnWidth = display.getWidth() / columnCount;

			recyclerView.setHasFixedSize(true);

			// Create the layout manger for the RecyclerView
			switch (layoutMode) {
				case (0) :
					layoutManager = new LinearLayoutManager(this);
					break;
				case (1) :
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
				default :
					layoutManager = new LinearLayoutManager(this);
					break;
			}
			recyclerView.setLayoutManager(layoutManager);

			// Create the adapter to handle the layout
			photoAdapter = new PhotoGridAdapter(this, columnWidth, this);

			if (layoutMode == 1) {
				// The spacing decoration applies only to the grid mode.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
			}

			// Assign the adapter
			recyclerView.setAdapter(photoAdapter);
		}

		// Get the layout for the ad view
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);

		// Load the ad
		AdLoader.loadAd(this, adLayout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result;

		result = super.onCreateOptionsMenu(menu);

		return result;
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		// Get the layout for the ad view
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);

		// Load the ad
		AdLoader.loadAd(this, adLayout);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	/**
	 * The ActionBar Menu selection handling method.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean resultFlag;

		resultFlag = super.onOptionsItemSelected(item);

		return resultFlag;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 2 :
				// If request is cancelled, the result arrays are empty.
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					setPhotoAs(selectedPosition);
				}
				break;
			default :
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
		{
			// Setup the content view if it is not set in the activity
			setContentView(R.layout.photo_index_main);
		}
	}

	/**
	 * Adapter that shows the photo thumbnails in the grid.
	 */
	public static final class PhotoGridAdapter extends RecyclerView.Adapter {
		public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			private ItemClickListener clickListener;
			ImageView thumbnail = null;

			public ThumbnailViewHolder(final View itemView, int itemDimensions, ItemClickListener listener) {
				super(itemView);
				clickListener = listener;
				itemView.setOnClickListener(this);
				// The long-press menu is attached only when it would have at least one entry.
				if (wallpaperEnabled || shareEnabled) {
					itemView.setOnCreateContextMenuListener(this);
				}

				// Size the thumbnail to the grid cell
				thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);

				if (thumbnail != null) {
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemDimensions, itemDimensions);
					thumbnail.setLayoutParams(layoutParams);
				}
			}

			@Override
			public final void onClick(final View v) {
				// Position info available in the callback
				if (clickListener != null) {
					int position = getAdapterPosition();
					clickListener.openPhotoDetail(position);
				}
			}

			@Override
			public final void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
				int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);

				if (wallpaperEnabled) {
					int wallpaperItemId = 1;
					menu.add(wallpaperItemId, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					int shareItemId = 3;
					menu.add(shareItemId, position, Menu.NONE, R.string.photo_context_menu_share);
				}
			}
		}

		private final LayoutInflater inflater;
		private int itemSize;
		private ImageLoader imageCache = null;
		private ItemClickListener clickListener;
		int photoFilesArrayId = R.array.Gallery103626_photo_index_files;
		String[] photoFiles;
		Resources resources;

		public PhotoGridAdapter(Context context, int itemDimensions, ItemClickListener listener) {
			inflater = LayoutInflater.from(context);
			imageCache = ImageLoader.create(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(photoFilesArrayId);
			itemSize = itemDimensions;
			clickListener = listener;
		}

		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			ThumbnailViewHolder thumbnailViewHolder = (ThumbnailViewHolder) holder;
			if (thumbnailViewHolder != null) {
				if (thumbnailViewHolder.thumbnail != null) {
					String thumbName = "Gallery103626" + "/" + "gallery_465981_445830_103626" + "/" + photoFiles[position];
					ImageLoadTask task = new ImageLoadTask(thumbnailViewHolder.thumbnail, thumbName);
					// The tag records which asset path this view is waiting for. It is cleared
					// below when the cache returns the bitmap at once.
					thumbnailViewHolder.thumbnail.setTag(thumbName);
					final BitmapDrawable bitmap = imageCache.loadImage(thumbName, task);

					if (bitmap != null) {
						thumbnailViewHolder.thumbnail.setImageDrawable(bitmap);
						thumbnailViewHolder.thumbnail.setTag(null);
					}
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
			final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			final ThumbnailViewHolder viewHolder = new ThumbnailViewHolder(view, itemSize, clickListener);
			return viewHolder;
		}
	}

	private final class WallpaperReceiver extends BroadcastReceiver {
		private WallpaperReceiver() {
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			// Reacts only to wallpaper changes started by the direct setStream path in this
			// activity. Any other wallpaper change is ignored.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
}
