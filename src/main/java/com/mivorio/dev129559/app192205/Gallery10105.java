/*
 * Shows a grid of photos bundled as app assets and lets the user open one in a detail screen, or
 * use the context menu to set it as wallpaper or share it. onCreate works out the column count and
 * thumbnail size from the display and hands them to PhotoAdapter, whose holders report taps back
 * through onPhotoClick. The same holders build the context menu from the static feature flags. The
 * wallpaper action first checks the external-storage write permission; once it is granted,
 * setWallpaper either streams the asset into WallpaperManager or copies it to a public pictures
 * folder, registers it with MediaStore and offers an attach-data chooser. The wallpaperPending
 * flag links the direct path to WallpaperSetReceiver, so the success toast appears only for a
 * change this screen started.
 */
package com.mivorio.dev129559.app192205;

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
import android.content.res.AssetManager;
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

public class Gallery10105 extends MivorioActivity implements PhotoClickListener
{
	/**
	 * Set once in the static block and also read by the nested holder class; it decides whether
	 * the wallpaper menu entry is offered and whether any wallpaper path runs at all.
	 */
	private static boolean hasWallpaperFeature;
	/**
	 * Starts false in the static block; the share menu entry and the share branch of
	 * onContextItemSelected act only when it is true.
	 */
	private static boolean canShare;
	private static MivorioActivity.ParentChecker parentChecker;
	PhotoAdapter adapter;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	/**
	 * Request code used by the rationale dialog's listener, which runs later; it is set to 2
	 * beforehand so it matches case 2 in onRequestPermissionsResult.
	 */
	int permissionRequestCode;
	/**
	 * Keeps the chosen position across the asynchronous permission request so
	 * onRequestPermissionsResult can set the right image.
	 */
	private int selectedPosition;
	/**
	 * -1 means no theme resolved yet; onCreate resolves it only in that case.
	 */
	int themeId = -1;
	private int lastIndex = -1;
	/**
	 * True only while a direct WallpaperManager.setStream call started here awaits its
	 * wallpaper-changed broadcast; cleared on failure or by WallpaperSetReceiver.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	private int columnWidth = 0;
	private int columnCount = 0;
	/**
	 * 1 selects a grid layout with spacing; 0 or any other value selects a single-column list.
	 */
	private int layoutType = 1;

	static
	{
		canShare = false;
		hasWallpaperFeature = !FeatureFlags.isWallpaperDisabled();
		parentChecker = new MivorioActivity.ParentChecker();
	}

	private Uri prepareImageUri(int position, boolean forWallpaper)
	{
		Uri result = null;
		File saveFile = null;
		String fileP = getPhotoPath(position);
		if (fileP != "")
		{
			Uri filePUri = Uri.parse(fileP);
			if (filePUri != null)
			{
				String fileName = filePUri.getLastPathSegment();
				// Keeps the extension with its leading dot, for example ".png" from "b.png".
				String fileTyp = fileName.substring(fileName.lastIndexOf("."));
				String namePrefix = "image";
				if (forWallpaper)
				{
					namePrefix = "wallpaper";
					if (fileName != null && !"".equals(fileName))
					{
						fileTyp = fileName.substring(fileName.lastIndexOf("."));
					}
					else
					{
						fileTyp = ".jpg";
					}
				}
				else
				{
					if (fileName != null && !"".equals(fileName))
					{
						namePrefix = fileName;
					}
					else
					{
						fileTyp = ".jpg";
					}
				}
				File imageDir = null;
				// From API level 8 the public Pictures directory is asked for directly; older
				// devices build the same folder by hand under the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					imageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Hintergrundbilder  HQ");
				}
				else
				{
					imageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Hintergrundbilder  HQ");
				}
				// Creates the folder and any missing parents before buildUniqueFileUri probes for
				// free names in it.
				if (!imageDir.exists())
				{
					imageDir.mkdirs();
				}
				String imageDirPath = imageDir.getAbsolutePath();
				String fileUriStr = null;
				if (imageDirPath != null)
				{
					fileUriStr = buildUniqueFileUri(imageDirPath, namePrefix, fileTyp);
					if (fileUriStr != null)
					{
						result = Uri.parse(fileUriStr);
						if (result != null)
						{
							saveFile = new File(result.getPath());
						}
					}
				}
				else
				{
					fileUriStr = null;
				}
				// saveFile is set only when a target Uri was built. If the copy throws, the failure
				// is shown and null is returned.
				if (saveFile != null)
				{
					AssetFileDescriptor source = null;
					try
					{
						AssetManager assets = getResources().getAssets();
						source = assets.openFd(fileP);
						copyAsset(source, saveFile);
						// Asks the media scanner to index the new file so other apps can find it.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
					}
					catch (IOException e)
					{
						e.printStackTrace();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						return null;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Looks up the MediaStore image row whose DATA column equals the file's absolute path and
	 * returns its content Uri. If no row matches and the file exists, it inserts a row holding
	 * only DATA and returns the inserted Uri. Otherwise it returns null. The cursor is closed on
	 * both branches.
	 */
	private static Uri findOrInsertMediaUri(Context context, File file)
	{
		Uri result = null;
		String imagePath = file.getAbsolutePath();
		ContentResolver contentResolver = context.getContentResolver();
		String[] projection =
		{ android.provider.MediaStore.Images.Media._ID };
		Cursor cursor = contentResolver.query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA + "=? ", new String[] { imagePath }, null);
		if (cursor != null && cursor.moveToFirst())
		{
			int id = cursor.getInt(cursor.getColumnIndex(android.provider.MediaStore.MediaColumns._ID));
			// The row id is appended to the images table Uri, so id 42 gives that table's Uri
			// followed by "/42".
			result = Uri.withAppendedPath(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		}
		else
		{
			if (file.exists())
			{
				ContentValues values = new ContentValues();
				values.put(android.provider.MediaStore.Images.Media.DATA, imagePath);
				result = context.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}
		}
		if (cursor != null)
		{
			cursor.close();
		}
		return result;
	}

	private static String buildUniqueFileUri(String fileDir, String fileName, String fileTyp)
	{
		String result = "";
		String saveName = fileName + fileTyp;
		int append = 0;
		File imageFile = new File(fileDir, saveName);
		while (imageFile.exists())
		{
			append++;
			saveName = fileName + append + fileTyp;
			imageFile = new File(fileDir, saveName);
		}
		result = "file://" + fileDir + File.separator + saveName;
		return result;
	}

	/**
	 * Streams the asset's bytes into dest in 8 KB chunks. IOExceptions are logged and rethrown so
	 * the caller can show its failure toast.
	 */
	private static void copyAsset(AssetFileDescriptor source, File dest) throws IOException
	{
		InputStream in = null;
		OutputStream out = null;
		try
		{
			byte[] buffer = new byte[8192];
			in = new BufferedInputStream(source.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dest));
			int count;
			while ((count = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, count);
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
				if (in != null)
				{
					in.close();
				}
				if (out != null)
				{
					// Closing the buffered output stream flushes the last partly filled buffer
					// into the file; without it the copy could be cut short.
					out.close();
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
	 * Maps a grid position to an asset path under "Gallery10105/gallery_1/" using
	 * Gallery10105_photo_files, returning "" for an empty entry. The adapter draws thumbnails from
	 * Gallery10105_photo_index_files, so the two arrays must stay aligned by position. A position
	 * outside the array throws ArrayIndexOutOfBoundsException.
	 */
	private String getPhotoPath(int position)
	{
		String[] photoFilesArray = getResources().getStringArray(R.array.Gallery10105_photo_files);
		String photoPath = "";
		if(!"".equals(photoFilesArray[position]))
		{
			photoPath = "Gallery10105/gallery_1/" + photoFilesArray[position];
		}
		return photoPath;
	}

	/**
	 * On API level 9 and above, or when WallpaperHelper prefers a chooser, this hands over to
	 * chooseWallpaperAction. Only older devices without that preference stream the asset straight
	 * into WallpaperManager.
	 */
	private void setWallpaper(int position)
	{
		if (hasWallpaperFeature)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserPreferred())
			{
				chooseWallpaperAction(position);
			}
			else
			{
				String fileP = getPhotoPath(position);
				if(fileP != "")
				{
					try
					{
						// Set before setStream so the receiver can tell that the next
						// wallpaper-changed broadcast came from here; the catch resets it so a
						// failed attempt shows no success toast.
						wallpaperPending = true;
						AssetManager assets = getResources().getAssets();
						// try-with-resources closes the asset stream even when setStream throws.
						try (InputStream source = assets.open(fileP))
						{
							WallpaperManager.getInstance(this).setStream(source);
						}
						getActivityTitleForAnalytics();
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
	 * Copies the image to a public file, resolves its MediaStore content Uri and opens a chooser
	 * for ACTION_ATTACH_DATA so the user picks an app to apply it. It returns quietly when the
	 * copy failed, because prepareImageUri has already shown a toast, and does nothing when no
	 * media Uri is found.
	 */
	private void chooseWallpaperAction(int position)
	{
		if (hasWallpaperFeature)
		{
			String fileP = getPhotoPath(position);
			if(fileP != "")
			{
				// hasWallpaperFeature is always true inside this branch, so the copy is always
				// named with the "wallpaper" prefix.
				Uri imageUri = prepareImageUri(position, hasWallpaperFeature);
				if (imageUri == null)
				{
					return;
				}
				Uri mediaUri = findOrInsertMediaUri(this, new File(imageUri.getPath()));
				if (mediaUri != null)
				{
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(mediaUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					// The read and write grants let whichever app is chosen open the content Uri.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					try
					{
						startActivity(chooserIntent);
					}
					catch (ActivityNotFoundException exc)
					{
						if (WallpaperHelper.hasWallpaperPicker())
						{
							WallpaperHelper.showWallpaperPicker(this);
						}
						else
						{
							try
							{
								fileP = getPhotoPath(position);
								if(fileP != "")
								{
									try
									{
										wallpaperPending = true;
										AssetManager assets = getResources().getAssets();
										try (InputStream source = assets.open(fileP))
										{
											WallpaperManager.getInstance(this).setStream(source);
										}
										getActivityTitleForAnalytics();
									}
									catch (IOException e)
									{
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							}
							catch (NullPointerException e)
							{}
						}
					}
				}
			}
		}
	}

	/**
	 * Opens the detail activity, loaded by class name, with the tapped position as
	 * "index_position". CLEAR_TOP closes any activities above an existing instance of it in the
	 * task. If the class cannot be loaded, the tap is ignored.
	 */
	@Override
	public final void onPhotoClick(int position)
	{
		try
		{
			final Class classReference = Class.forName("com.mivorio.dev129559.app192205.Gallery10105_Content");
			final Intent intent = new Intent(this, classReference);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", position);
			ActivityLauncher.launch(this, intent);
		}
		catch (ClassNotFoundException e)
		{
			return;
		}
	}

	/**
	 * @return the activityTitleForAnalytics
	 */
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery10105_activity_title);
	}

	/**
	 * @return the activityTypeForAnalytics
	 */
	protected String getActivityTypeForAnalytics()
	{
		return "Photo Index";
	}

	/**
	 * @return boolean
	 */
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	/**
	 * @return String[]
	 * @see com.mivorio.dev129559.app192205.MivorioActivity#getParentClassNamesArray()
	 */
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * @return boolean
	 */
	protected boolean isDetailActivity()
	{
		return false;
	}

	/**
	 * Delegates to the shared static checker with the key "material".
	 */
	protected boolean isParentReachable()
	{
		return parentChecker.isReachable(this, "material");
	}

	/**
	 * @return boolean
	 */
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * The group id picks the action (1 wallpaper, 3 share, 2 no action), as added in
	 * PhotoViewHolder.onCreateContextMenu, and the item id carries the adapter position. Item id
	 * -1, the holder's NO_POSITION, and unknown groups go to the superclass.
	 */
	public boolean onContextItemSelected(MenuItem item)
	{
		int typeId = item.getGroupId();
		int itemId = item.getItemId();
		switch (itemId)
		{
			case -1:
			{
				return super.onContextItemSelected(item);
			}
			default:
			{
				switch (typeId)
				{
					case 2:
					{
						break;
					}
					case 3:
					{
						if (canShare)
						{
							Intent shareIntent = null;
							if (canShare)
							{
								Intent sendIntent = new Intent(Intent.ACTION_SEND);
								sendIntent.setType("image/jpeg");
								String fileP = getPhotoPath(itemId);
								if (fileP != "")
								{
									// Shares through FileAssetProvider's content Uri with the
									// asset path appended, so the bytes are served from assets
									// rather than copied.
									sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev129559.app192205.provider.FileAssetProvider/" + fileP));
									shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
								}
							}
							if (shareIntent != null)
							{
								startActivity(shareIntent);
							}
						}
						break;
					}
					case 1:
					{
						if (hasWallpaperFeature)
						{
							permissionRequestCode = 2;
							selectedPosition = itemId;
							if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
								// Shows an explanation first when the system asks for one; only OK
								// then requests the permission, and Cancel leaves things as they
								// are.
								if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
									String text = getString(R.string.file_save_permission_request);
									DialogInterface.OnClickListener permissionListener = new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											if (which == DialogInterface.BUTTON_POSITIVE) {
												ActivityCompat.requestPermissions(
														Gallery10105.this,
														new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
														permissionRequestCode);
											}
										}
									};
									android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
									builder.setMessage(text);
									builder.setPositiveButton(android.R.string.ok, permissionListener);
									builder.setNegativeButton(android.R.string.cancel, permissionListener);
									builder.create().show();
								}
								else {
									ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
								}
							}
							else
							{
								// Permission already held, so the wallpaper is set at once.
								setWallpaper(selectedPosition);
							}
						}
						break;
					}
					default:
					{
						return super.onContextItemSelected(item);
					}
				}
				return true;
			}
		}
	}

	/**
	 * Registers the wallpaper receiver, which onDestroy unregisters, then sizes the grid from the
	 * display. For 1080x1920 the column width is min(360, 640) = 360, giving 3 columns of 360. For
	 * 1920x1080 it is min(640, 360) = 360, giving 5, rounded up to 6 columns of 320.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, wallpaperFilter);
		if (themeId == -1)
		{
			themeId = ThemeResolver.resolve(this);
		}
		setToolbarTitle(R.string.Gallery10105_activity_title);
		recyclerView = findViewById(R.id.recycler);
		if (recyclerView != null)
		{
			WindowManager windowMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = windowMgr.getDefaultDisplay();
			@SuppressWarnings("deprecation")
			int windowWidth = display.getWidth();
			@SuppressWarnings("deprecation")
			int windowHeight = display.getHeight();
			columnWidth = Math.min(windowWidth / 3, windowHeight / 3);
			columnCount = windowWidth / columnWidth;
			if (columnCount < (double) windowWidth / columnWidth) {
				columnCount = columnCount +1;
			}
			columnWidth = windowWidth / columnCount;
			recyclerView.setHasFixedSize(true);
			switch (layoutType)
			{
				case 0:
				{
					layoutManager = new LinearLayoutManager(this);
					break;
				}
				case 1:
				{
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
				}
				default:
				{
					layoutManager = new LinearLayoutManager(this);
					break;
				}
			}
			recyclerView.setLayoutManager(layoutManager);
			adapter = new PhotoAdapter(this, columnWidth, this);
			if (layoutType == 1)
			{
				// Spacing is added only for the grid layout.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}
			recyclerView.setAdapter(adapter);
		}
		findViewById(R.id.contentAdLayout);
		AdLoader.load();
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		findViewById(R.id.contentAdLayout);
		AdLoader.load();
	}

	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

	public void onPause()
	{
		super.onPause();
	}

	/**
	 * Only code 2 is handled here; it sets the wallpaper for selectedPosition when the first
	 * result is granted. An empty results array, which a cancelled request produces, does nothing.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case 2:
			{
				if (grantResults.length > 0) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						setWallpaper(selectedPosition);
					}
				}
				break;
			}
			default:
			{
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}
	}

	public void onResume()
	{
		super.onResume();
	}

	public void onStart()
	{
		super.onStart();
	}

	public void onStop()
	{
		super.onStop();
	}

	protected void setContentView()
	{
		setContentView(R.layout.photo_index_main);
	}

	/**
	 * An inner class, so it can read and clear the activity's wallpaperPending. It shows one
	 * success toast per pending set and ignores wallpaper changes made elsewhere.
	 */
	final class WallpaperSetReceiver extends BroadcastReceiver
	{
		private WallpaperSetReceiver()
		{
		}

		public final void onReceive(Context context, @SuppressWarnings("unused") Intent intent)
		{
			if (wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * Gives one cell per entry of Gallery10105_photo_index_files and loads thumbnails through the
	 * shared ImageLoader instance.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter
	{
		private final LayoutInflater inflater;
		private int thumbnailSize;
		Resources resources;
		String[] photoFiles;
		private ImageLoader imageLoader = null;
		private PhotoClickListener clickListener;
		int photoFilesArrayId = R.array.Gallery10105_photo_index_files;

		public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener clickListener)
		{
			inflater = LayoutInflater.from(context);
			imageLoader = ImageLoader.getInstance(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(photoFilesArrayId);
			this.thumbnailSize = thumbnailSize;
			this.clickListener = clickListener;
		}

		public final int getItemCount()
		{
			return photoFiles.length;
		}

		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
			if (photoHolder != null)
			{
				if (photoHolder.thumbnail != null)
				{
					String path = "Gallery10105/gallery_1/" + photoFiles[position];
					ImageLoadTask task = new ImageLoadTask(photoHolder.thumbnail, path);
					// The path is stored as the view's tag before loading. When loadDrawable
					// returns a drawable at once, it is shown and the tag is cleared; otherwise
					// the tag stays set and the ImageLoadTask handed over holds the same view and
					// path.
					photoHolder.thumbnail.setTag(path);
					BitmapDrawable drawable = this.imageLoader.loadDrawable(path, task);
					if (drawable != null)
					{
						photoHolder.thumbnail.setImageDrawable(drawable);
						photoHolder.thumbnail.setTag(null);
					}
				}
			}
		}

		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, @SuppressWarnings("unused") int viewType)
		{
			LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
			View view = layoutInflater.inflate(R.layout.index_grid_entry, parent, false);
			return new PhotoViewHolder(view, thumbnailSize, clickListener);
		}

		/**
		 * The context-menu listener is attached only when at least one menu action is available.
		 */
		public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
		{
			private PhotoClickListener listener;
			ImageView thumbnail = null;
			public PhotoViewHolder(View itemView, int thumbnailSize, PhotoClickListener clickListener)
			{
				super(itemView);
				listener = clickListener;
				itemView.setOnClickListener(this);
				if (hasWallpaperFeature || canShare)
				{
					itemView.setOnCreateContextMenuListener(this);
				}
				thumbnail = itemView.findViewById(R.id.thumbnail);
				if (this.thumbnail != null)
				{
					// Makes the thumbnail a square whose side is the column width computed in
					// onCreate.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}

			public final void onClick(View view)
			{
				if (listener != null)
				{
					// getAdapterPosition can be -1 once the holder is no longer bound; the value
					// is passed on unchanged.
					int position = getAdapterPosition();
					listener.onPhotoClick(position);
				}
			}

			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
			{
				int pos = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (hasWallpaperFeature)
				{
					// The group id selects the action in onContextItemSelected, and the item id
					// carries the position.
					menu.add(1, pos, Menu.NONE, R.string.photo_context_menu_wallpaper);
				}
				if (canShare)
				{
					menu.add(3, pos, Menu.NONE, R.string.photo_context_menu_share);
				}
			}
		}
	}
}
