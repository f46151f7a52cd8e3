/*
 * Shows a grid of images bundled as app assets and lets the user open one in a detail screen,
 * share it, or set it as wallpaper from a long-press menu. onCreate sizes the thumbnails from the
 * display and attaches PhotoAdapter, whose view holders send taps to openPhotoDetail and build the
 * context menu that onContextItemSelected then dispatches by menu group. The wallpaper path first
 * checks write-storage permission, possibly resuming in onRequestPermissionsResult, then
 * setPhotoAs copies the asset into the public pictures folder, registers it with the media store
 * and offers a "set as" chooser, or writes the wallpaper directly through WallpaperManager. The
 * wallpaperPending flag is shared between that direct path and a receiver registered in onCreate
 * and unregistered in onDestroy, which toasts once the wallpaper has changed.
 */
package com.mivorio.dev445830.app465981;

import android.Manifest;
import android.annotation.TargetApi;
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
 * The activity is its own ItemClickListener, so each PhotoViewHolder calls back into
 * openPhotoDetail here.
 */
public class Gallery83915 extends MivorioActivity implements ItemClickListener {
	
	// the standard photo index activity
	// includes options for sharing images and setting wallpaper

	private static boolean shareEnabled = true;
	/**
	 * Evaluated once when the class loads; it is static so the static nested PhotoViewHolder can
	 * read it when deciding whether to offer a context menu.
	 */
	private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
	
	/**
	 * Set to 2 before asking for storage permission; the rationale dialog passes it to
	 * requestPermissions so the answer lands in case 2 of onRequestPermissionsResult.
	 */
	int permissionRequestCode;
	/**
	 * Remembers which item the wallpaper was requested for, because the permission answer arrives
	 * later in a separate callback.
	 */
	private int selectedPosition;

	private static MivorioActivity.ThemeChecker themeHelper = new MivorioActivity.ThemeChecker();
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	PhotoAdapter adapter;
	/**
	 * -1 means not yet chosen; onCreate fills it from AppConfig.
	 */
	int stylePreset = -1;

	@TargetApi(Build.VERSION_CODES.FROYO)
	private Uri copyToPictures(int index, boolean isWallpaper) {

		String photoUrl = getPhotoPath(index);
		Uri photoUri = null;
		Uri copyTargetUri = null;
		File copyTarget = null;

		if (photoUrl != "") {
			photoUri = Uri.parse(photoUrl);

			if (photoUri != null) {
				String fileName = photoUri.getLastPathSegment();
				// lastIndexOf picks the final dot, so the suffix keeps the dot and only the last
				// extension: "a.b.jpg" gives ".jpg".
				String suffix = fileName.substring(fileName.lastIndexOf("."));

				if (isWallpaper) {
					if (fileName == null || "".equals(fileName)) {
						fileName = "wallpaper";
						suffix = ".jpg";
					} else {
						suffix = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					}
				} else {
					if (fileName == null || "".equals(fileName)) {
						fileName = "image";
						suffix = ".jpg";
					}
				}

                File destinationDirectory;
                // Picks the public pictures directory through the API available from API 8 on, and
                // builds the same path by hand on older devices.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				    destinationDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Promises Daily 365");
                } else {
                    destinationDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Promises Daily 365");
                }

				// The parent directory has to exist before the FileOutputStream in copyAsset can
				// create the file.
				if (!destinationDirectory.exists()) {
					destinationDirectory.mkdirs();
				}

				String copyTargetUrl = destinationDirectory.getAbsolutePath();

				if (copyTargetUrl != null) {
					copyTargetUrl = buildUniqueFileUrl(copyTargetUrl, fileName, suffix);
				}

				if (copyTargetUrl != null) {
					copyTargetUri = Uri.parse(copyTargetUrl);
					if (copyTargetUri != null) {
						copyTarget = new File(copyTargetUri.getPath());
					}
				}

				if (copyTarget != null) {
					try {
						AssetFileDescriptor afd = getResources().getAssets().openFd(photoUrl);
						copyAsset(afd, copyTarget);
						// Asks the media scanner to index the new file; setPhotoAs later looks the
						// file up in MediaStore by its absolute path.
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						mediaScanIntent.setData(copyTargetUri);
						sendBroadcast(mediaScanIntent);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return copyTargetUri;
	}

	private static String buildUniqueFileUrl(final String targetPath, final String targetName, final String targetExt) {

		String fileUrl = null;

		String cleanName = targetName;
		int version = 0;
		File testFile = new File(targetPath, cleanName + targetExt);

		while (testFile.exists()) {
			version++;
			cleanName = targetName + Integer.toString(version);
			testFile = new File(targetPath, cleanName + targetExt);
		}

		fileUrl = "file://" + targetPath + File.separator + cleanName + targetExt;

		return fileUrl;
	}

	/**
	 * Streams the asset into dest in 8 KB chunks. Exceptions are printed and rethrown so the
	 * caller's catch still runs, and both streams are closed in finally whether or not the copy
	 * succeeds.
	 */
	private static void copyAsset(AssetFileDescriptor sourceFd, File dest) throws IOException {
		byte[] buffer = new byte[8192];
		InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(sourceFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));
            for (int len; (len = in.read(buffer)) != -1;) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
        	e.printStackTrace();
        	throw e;
        } finally {
            try {
        		if (in != null)
        			in.close();
				if (out != null)
					out.close();
            } catch (IOException e) {
               e.printStackTrace();
               throw e;
            }
        }
	}

	/**
	 * Reads the file name at index from the photo_files array and prefixes it with the gallery's
	 * asset folder; an empty entry yields "", which callers treat as no photo. The adapter shows
	 * thumbnails from photo_index_files by the same position, so the two arrays must line up entry
	 * for entry.
	 */
	private String getPhotoPath(int index) {
		String photoPath = "";

		Resources res = getResources();
		String[] photoFiles = res.getStringArray(R.array.Gallery83915_photo_files);

		if (!photoFiles[index].isEmpty()) {
			photoPath = "Gallery83915" + File.separator + "gallery_465981_445830_83915" + File.separator + photoFiles[index];
		}

		return  photoPath;
	}

	private int pendingIndex = -1;
	/**
	 * True only while this activity is setting the wallpaper itself through WallpaperManager;
	 * cleared on failure or once the receiver has shown its toast.
	 */
	private boolean wallpaperPending = false;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

	/**
	 * Fires on every wallpaper change, but toasts only when wallpaperPending is set, so changes
	 * made through the chooser or by other apps pass silently.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * On API 9 and later, or when FallbackHelper asks for the chooser, copies the image out, finds
	 * or creates its MediaStore entry and launches an ATTACH_DATA chooser. Older devices skip the
	 * chooser and set the wallpaper straight from the asset stream.
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	private void setPhotoAs(int index) {

		if (wallpaperEnabled) {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || FallbackHelper.useSetAsChooser()) {

				if (wallpaperEnabled) {

					String assetPath = getPhotoPath(index);

					if (assetPath != "") {
						Uri targetImageUri = copyToPictures(index, wallpaperEnabled);

						File imageFile = new File(targetImageUri.getPath());
						String absolutePath = imageFile.getAbsolutePath();

						Cursor imageCursor = getContentResolver().query(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[] { MediaStore.Images.Media._ID },
								MediaStore.Images.Media.DATA + "=? ",
								new String[] { absolutePath },
								null);

						Uri imageSaveUri = null;

						if (imageCursor != null && imageCursor.moveToFirst()) {
							int id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
							imageSaveUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						} else if (imageFile.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, absolutePath);
							imageSaveUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (imageCursor != null) imageCursor.close();

						if (imageSaveUri != null) {
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

							intent.setDataAndType(imageSaveUri, "image/*");
							intent.putExtra("mimeType", "image/*");

							// Lets the app the user picks read the content Uri.
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

							final Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							getActivityTitleForAnalytics();
							if (assetPath != "") {
								Analytics.trackEvent("Photo", "Set picture as", assetPath);
							}
							Analytics.trackEvent("Photo", "Set picture as");

							// When no activity accepts ATTACH_DATA, startActivity throws;
							// FallbackHelper then takes over if it can, and otherwise the
							// wallpaper is set directly.
							try {
								startActivity(chooserIntent);
								return;
							} catch (ActivityNotFoundException e) {
								if (FallbackHelper.isFallbackAvailable()) {
									// Let the FallbackHelper handle the case where no Activity
									// takes the ATTACH_DATA intent
									FallbackHelper.launchFallback(this);
									return;
								}

								// otherwise set the wallpaper directly
								try {
									if (assetPath != "") {
										try {
											// Raised before setStream, since setStream itself
											// triggers the broadcast that the receiver reacts to.
											wallpaperPending = true;
											InputStream ims = getResources().getAssets().open(assetPath);
											WallpaperManager manager = WallpaperManager.getInstance(this);

											try {
												// The asset stream is closed in finally even if
												// setStream throws.
												manager.setStream(ims);
											} finally {
												ims.close();
											}
											getActivityTitleForAnalytics();
											if (assetPath != "") {
												Analytics.trackEvent("Photo", "Set as wallpaper", assetPath);
											}
											Analytics.trackEvent("Photo", "Set as wallpaper");
										} catch (IOException e1) {
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								} catch (NullPointerException e1) {
									// ignored
								}
							}
						}
					}
				}
				return;
			}

			// Reached only on pre-Gingerbread devices where FallbackHelper does not ask for the
			// chooser.
			String assetPath = getPhotoPath(index);

			if (assetPath != "") {
				try {
					wallpaperPending = true;
					InputStream ims = getResources().getAssets().open(assetPath);
					WallpaperManager manager = WallpaperManager.getInstance(this);

					try {
						manager.setStream(ims);
					} finally {
						ims.close();
					}
					getActivityTitleForAnalytics();
					if (assetPath != "") {
						Analytics.trackEvent("Photo", "Set as wallpaper", assetPath);
					}
					Analytics.trackEvent("Photo", "Set as wallpaper");
				} catch (IOException e) {
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Resolves the detail activity by class name at runtime and passes the tapped position as
	 * "index_position"; CLEAR_TOP brings an existing instance forward. If the class cannot be
	 * found, the tap does nothing.
	 */
	@Override
	public final void openPhotoDetail(int position) {

		try {
			Class targetClass = Class.forName("com.mivorio.dev445830.app465981.Gallery83915_Content");
			Intent i = new Intent(this, targetClass);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("index_position", position);
			Navigator.startActivity(this, i);
		} catch (ClassNotFoundException ignore) {}
	}

	/**
	 * Binds one square grid cell per entry of photo_index_files, loading thumbnails through
	 * ImageLoader.
	 */
	public static final class PhotoAdapter
			extends RecyclerView.Adapter {

		private int thumbnailSize;
		private final LayoutInflater inflater;
		private ItemClickListener clickListener;
		private ImageLoader imageLoader = null;
		Resources resources;
		String[] photoFiles;

		int photoFilesArrayId = R.array.Gallery83915_photo_index_files;


		public PhotoAdapter(Context context, int thumbnailSize, ItemClickListener clickListener) {
			inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.create(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(photoFilesArrayId);
			this.thumbnailSize = thumbnailSize;
			this.clickListener = clickListener;
		}

		// Adapter overrides

		@Override
		public int getItemCount() {
			return photoFiles.length;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			PhotoViewHolder typedHolder = (PhotoViewHolder) holder;
			String imageName;

			// The view is tagged with the requested name before loading; on a cache hit the
			// drawable is applied at once and the tag cleared, otherwise nextTask is handed to the
			// loader to fill the view later.
			if (typedHolder != null && typedHolder.thumbnail != null) {
				imageName = "Gallery83915" + File.separator + "gallery_465981_445830_83915" + File.separator + photoFiles[position];

				ImageLoadTask nextTask = new ImageLoadTask(typedHolder.thumbnail, imageName);

				typedHolder.thumbnail.setTag(imageName);

				BitmapDrawable cachedDrawable = imageLoader.loadImage(imageName, nextTask);

				if (cachedDrawable != null) {
					typedHolder.thumbnail.setImageDrawable(cachedDrawable);
					typedHolder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			PhotoViewHolder holder = new PhotoViewHolder(view, this.thumbnailSize, this.clickListener);
			return holder;
		}


		/**
		 * Sizes the thumbnail to a thumbnailSize square and attaches a context menu only when
		 * sharing or wallpaper is enabled.
		 */
		public static final class PhotoViewHolder
				extends RecyclerView.ViewHolder
				implements View.OnClickListener, View.OnCreateContextMenuListener {

			ImageView thumbnail = null;
			private ItemClickListener clickListener;

			public PhotoViewHolder(View view, int thumbnailSize, ItemClickListener clickListener) {
				super(view);
				this.clickListener = clickListener;
				view.setOnClickListener(this);
				if (wallpaperEnabled || shareEnabled) {
					view.setOnCreateContextMenuListener(this);
				}

				thumbnail = (ImageView) view.findViewById(R.id.thumbnail);

				if (thumbnail != null) {
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}

			}

			@Override
			public void onClick(View view) {
				if (clickListener != null) {
					// getAdapterPosition can return NO_POSITION (-1) while the layout is changing;
					// it is passed on unchanged.
					final int position = getAdapterPosition();
					clickListener.openPhotoDetail(position);
				}
			}

			@Override
			public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

				// The menu group encodes the action (1 wallpaper, 3 share) and the item id carries
				// the adapter position, which onContextItemSelected reads back.
				int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);

				if (wallpaperEnabled) {
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

				if (shareEnabled) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
			}

		}
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery83915_activity_title);
    }

	@Override
	protected boolean getHandleCustomWindowColor() { return false; }

	@Override
	public String[] getParentClassNamesArray() {
		Resources res = getResources();
		return res.getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		// The parent screen counts as reachable only under the "material" theme.
		return themeHelper.matchesTheme(this, "material");
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		// Fills the content ad slot once the base class decides ads may load.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	private int itemSize = 0;
	private int spanCount = 0;
	private static final float SPACING = 4;
	private int layoutType = 1;

	/**
	 * Code 2 is the only request made here, from the wallpaper menu; on a grant the remembered
	 * selectedPosition is set as wallpaper. Other codes go to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

		switch (requestCode) {
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setPhotoAs(selectedPosition);
				}
			}
			break;
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	/**
	 * The item id holds the adapter position, so -1 means no position and is left to the
	 * superclass; otherwise the group id selects share (3), no action (2) or wallpaper (1).
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handledThis = true;
		int itemId = item.getItemId();
		if (itemId != -1) {
			switch(item.getGroupId()) {

				case 3:
					// share

					if (shareEnabled) {
						Intent imageIntent = null;

						if (shareEnabled) {
							Intent shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("image/jpeg");

							String assetPath =  getPhotoPath(itemId);
							if (assetPath != "") {
								shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev445830.app465981.provider.FileAssetProvider/" + assetPath));
								imageIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
							}
						}

						if (imageIntent != null) {
							startActivity(imageIntent);
							break;
						}
					}

					break;

				// Group 2 is consumed with no action.
				case 2:
					break;

				case 1:
					// set wallpaper
					if (wallpaperEnabled) {

						/* Request write permission before saving the image */
						int hasWriteStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

						// The position is stored first so the permission callback can pick up the
						// same item after the user answers.
						permissionRequestCode = 2;
						selectedPosition = itemId;

						if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
							// If the user declined before, explain the need in a dialog and
							// request only after OK; Cancel leaves the wallpaper unset.
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

								String promptMessage = getString(R.string.file_save_permission_request);

								DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(@SuppressWarnings("ALL")final DialogInterface dialogInterface, final int btn) {
										switch (btn) {
											case DialogInterface.BUTTON_POSITIVE:
												ActivityCompat.requestPermissions(Gallery83915.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
												break;
											case DialogInterface.BUTTON_NEGATIVE:
												break;
										}
										return;
									}
								};

								android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
								builder.setMessage(promptMessage).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
								break;

							} else {
								ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
								break;
							}

						} else {
							setPhotoAs(itemId);
							break;
						}
					}

					break;
				default:
					handledThis = super.onContextItemSelected(item);
			}
		} else {
			handledThis = super.onContextItemSelected(item);
		}

		return handledThis;
	}


	/**
	 * Pairs with registerReceiver in onCreate, which registers before any early return.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}


	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);

		if (stylePreset == -1) {
			stylePreset = AppConfig.getThemeId(this);
		}
		
		setToolbarTitle(R.string.Gallery83915_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);

		/* Without the list view only the ad is loaded */
		if (recyclerView == null) {
			AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
			return;
		}

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		// A thumbnail is a third of the shorter display side, and the column count is rounded up
		// so the cells fill the width. Example: 1000x1800 gives min(333, 600) = 333; 1000/333 = 3,
		// but 3 < 3.003, so 4 columns and itemSize 1000/4 = 250. For 1080x1920 it is 3 columns of
		// 360.
		final int thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
		spanCount = (display.getWidth()) / thumbnailSize;
		if (spanCount < (double)display.getWidth() / thumbnailSize) {
			spanCount = spanCount + 1;
		}
		itemSize = display.getWidth() / spanCount;

		recyclerView.setHasFixedSize(true);

		// layoutType is fixed at 1, so the grid layout is used.
		switch (layoutType) {
			case 0:
				layoutManager = new LinearLayoutManager(this);
				break;
			case 1:
				layoutManager = new GridLayoutManager(this, spanCount);
				break;
			default:
				layoutManager = new LinearLayoutManager(this);
		}

		recyclerView.setLayoutManager(layoutManager);

		adapter = new PhotoAdapter(this, itemSize, this);

		if (layoutType == 1) {
			// The spacing decoration is added only for the grid layout.
			recyclerView.addItemDecoration(new GridSpacingDecoration(this, SPACING));
		}

		recyclerView.setAdapter(adapter);

		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * Supplies the layout for the base class to inflate.
	 */
	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	/**
	 * These remaining overrides only delegate to the superclass.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
