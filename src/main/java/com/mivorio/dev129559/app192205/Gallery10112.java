/*
 * Shows the bundled gallery images as a grid of square thumbnails, opens a detail screen on tap,
 * and offers a long-press menu to set an image as wallpaper or share it. The nested adapter reads
 * thumbnail file names from one string array, while wallpaper and share actions resolve the same
 * position through a second array, so both arrays must stay in the same order. Setting a wallpaper
 * first checks the storage permission, keeping the chosen position in pendingItemId until the
 * permission result arrives. It then either streams the asset straight into WallpaperManager or
 * copies it into public picture storage, registers it with the media store and offers a "set as"
 * chooser. A receiver registered in onCreate and unregistered in onDestroy shows a success toast
 * only while wallpaperSetInProgress is set.
 */
package com.mivorio.dev129559.app192205;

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
import android.support.v7.app.AlertDialog;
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
import android.widget.AdapterView;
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

public  class Gallery10112  extends MivorioActivity implements PhotoClickListener {
	/**
	 * Static so the static nested view holder can read it when deciding which context menu entries
	 * to add; the wallpaper flag is computed once when the class loads.
	 */
	private static boolean m_wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	private static boolean shareEnabled = true;
    /**
     * Shared by every instance of this activity and used only by isParentReachable.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    /**
     * The value -1 means the theme is not resolved yet; onCreate resolves it once.
     */
    int themeId = -1;
    private int gridSpan = -1;
    /**
     * Set to 2 before a permission request; onRequestPermissionsResult handles only code 2.
     */
    int permissionRequestCode;
    /**
     * Holds the adapter position between the permission request and its result, so the wallpaper
     * can be set for the right image after the user grants access.
     */
    private int pendingItemId;
    /**
     * Set to true just before a direct WallpaperManager call and cleared on failure or by the
     * receiver after its toast, so wallpaper changes this activity did not start show no success
     * message.
     */
    private boolean wallpaperSetInProgress = false;

    /**
     * Maps a position to an asset path through the photo_files array, e.g. entry "a.jpg" gives
     * "Gallery10112/gallery_3/a.jpg"; an empty entry gives an empty string so callers skip it, and
     * a position past the array end throws.
     */
    String getAssetPath(int item) {
        String[] items = getResources().getStringArray(R.array.Gallery10112_photo_files);
        if ( !"".equals(items[item]) )
            return "Gallery10112/gallery_3/" + items[item];
        return "";
    }
    private Uri copyAssetToGallery(int item, boolean replaceNameWithWallpapper) {
        Uri result = null;
        String assetPath = getAssetPath(item);
        if ( assetPath != "" ) {
            Uri uri = Uri.parse(assetPath);
            File target = null;
            if (uri != null) {
                String sourceName = uri.getLastPathSegment();
                int endindex = sourceName.lastIndexOf(".");
                String extension = sourceName.substring(endindex);
                // In wallpaper mode the base name becomes "wallpaper" but the source extension is
                // kept, e.g. "sunset.png" becomes "wallpaper.png", or "wallpaper1.png" if that
                // name is taken.
                if (replaceNameWithWallpapper) {
                    if (sourceName != null && !"".equals(sourceName)) {
                        endindex = sourceName.lastIndexOf(".");
                        extension = sourceName.substring(endindex);
                        sourceName = "wallpaper";
                    } else {
                        sourceName = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
                    if (sourceName != null && !"".equals(sourceName))
                        extension = sourceName.substring(sourceName.lastIndexOf("."));
                    else {
                        sourceName = "image";
                        extension = ".jpg";
                    }
                }
                File outputStorage;
                // From API 8 the platform's public pictures directory is used; older builds
                // assemble the same location under the external storage root, so both branches end
                // in the same subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    outputStorage = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Hintergrundbilder  HQ");
                } else {
                    outputStorage = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Hintergrundbilder  HQ");
                }
                // Creates the folder first so that opening the output stream for the copy target
                // does not fail on a missing parent.
                if (!outputStorage.exists())
                    outputStorage.mkdirs();

                String path = outputStorage.getAbsolutePath();
                if (path != null)
                    path = uniqueFileUri(path, sourceName, extension);
                if (path != null)
                    result = Uri.parse(path);
                if (result != null)
                    target = new File(result.getPath());

                if (target != null)
                    try {
                        // AssetManager.openFd needs an asset stored uncompressed in the package;
                        // otherwise it throws, which lands in the catch below and returns null.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);
                        copyAsset(afd, target);
                        // Asks the media scanner to index the new file so it can show up in the
                        // device's picture collection.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return null;
                    }
            }
        }
        return result;
    }
    /**
     * Does nothing while wallpaper is disabled; below API 9, unless the helper prefers a chooser,
     * it streams the asset directly, and in every other case it goes through pickWallpaperApp.
     */
    private void setWallpaper(int item) {
		if (m_wallpaperEnabled) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserPreferred()) {
				String assetPath = getAssetPath(item);
				if (assetPath != "") {
					try {
						// Raised before setStream so the ACTION_WALLPAPER_CHANGED broadcast that
						// follows finds it set; the catch lowers it again so a later unrelated
						// change shows no toast.
						wallpaperSetInProgress = true;
						// try-with-resources closes the asset stream even when setStream throws.
						try (InputStream ims = getResources().getAssets().open(assetPath)) {
							WallpaperManager wpm = WallpaperManager.getInstance(this);
							wpm.setStream(ims);
						}
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperSetInProgress = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else
				pickWallpaperApp(item);
		}
    }

	/**
	 * Copies the asset into storage, resolves its media store content Uri and offers an
	 * ACTION_ATTACH_DATA chooser. If no activity handles the chooser, it falls back to the system
	 * wallpaper picker, or if that is missing, to setting the stream directly.
	 */
	private void pickWallpaperApp(int item) {
		if (m_wallpaperEnabled) {
			String assetPath = getAssetPath(item);
			if(assetPath!="") {
				// m_wallpaperEnabled is always true inside this block, so the copy is named
				// "wallpaper" plus the source extension.
				Uri imgUri = copyAssetToGallery(item, m_wallpaperEnabled);
				if (imgUri == null) {
					return;
				}
			    File target = new File(imgUri.getPath());
				// A content Uri from the media store is passed instead of the file Uri, and the
				// flags below grant the receiving app read and write access to it.
				final Uri mediaUri = findMediaUri(this, target);

				if (mediaUri != null) {
					final Intent it = new Intent(Intent.ACTION_ATTACH_DATA);
					it.setDataAndType(mediaUri, "image/*");
					it.putExtra("mimeType", "image/*");
					it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					final Intent chooser = Intent.createChooser(it, getString(R.string.set_as_chooser_title));
					// NEW_TASK lets the chooser start outside this activity's task.
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					try {
						startActivity(chooser);
					} catch (ActivityNotFoundException e) {
						// Reached only when startActivity finds no activity for the chooser.
						if (WallpaperHelper.hasWallpaperPicker()) {
							WallpaperHelper.showWallpaperPicker(this);
							return;
						}

						try {
							if (assetPath != "") {
								try {
									wallpaperSetInProgress = true;
									try (InputStream ims = getResources().getAssets().open(assetPath)) {
										WallpaperManager wpm = WallpaperManager.getInstance(this);
										wpm.setStream(ims);
									}
									getActivityTitleForAnalytics();
								} catch (IOException e1) {
									wallpaperSetInProgress = false;
									Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								}
							}
						} catch (NullPointerException ex) {
							// ignored
						}
					}
				}
			}
		}
	}

    /**
     * Looks up the image row whose _data column equals the file's absolute path. If a row exists,
     * it appends its id to the images collection Uri, e.g. id 42 gives ".../images/media/42".
     * Otherwise it inserts a row holding only the path and returns the insert result, or returns
     * null when the file does not exist. The cursor is closed on both paths before returning.
     */
    private static Uri findMediaUri(Context context, File f) {
        final Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{ MediaStore.Images.Media._ID }, "_data=? ", new String[]{ f.getAbsolutePath() }, null);
        if (cursor != null && cursor.moveToFirst()) {
            final int idCol = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            final int id = cursor.getInt(idCol);
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        if (cursor != null) {
            cursor.close();
        }
        if (f.exists()) {
            final ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, f.getAbsolutePath());
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            return null;
        }
    }
    private static String uniqueFileUri(String directoryPath, String baseName, String extension) {
        String result = baseName+extension;
        File f = new File(directoryPath, result);
        int i = 0;
        while (f.exists()) {
            i++;
            result = baseName + i + extension;
            f = new File(directoryPath, result);
        }
        return ("file://"+directoryPath+ File.separator+result);
    }

    /**
     * Streams the asset to dst in 8 KB chunks; any IOException is logged and rethrown to the
     * caller. Closing the buffered output in finally flushes its last bytes, so the file is only
     * complete after close.
     */
    private static void copyAsset(AssetFileDescriptor src, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(src.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));
            // Transfer bytes from in to out
            byte[] buf = new byte[8192];
            int len;
            // read returns -1 at end of stream; writing just len bytes keeps the final partial
            // chunk from carrying stale buffer data.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw  ex;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw  ex;
            }
        }
    }


    /**
     * Opens the detail activity, looked up by class name, with the tapped position as
     * "index_position"; CLEAR_TOP drops activities above an existing instance, and if the class
     * cannot be found the tap is ignored.
     */
    @Override
    public final void onPhotoClick(int position) {
        try {

            Class cls = Class.forName("com.mivorio.dev129559.app192205.Gallery10112_Content");
            final Intent intent = new Intent ( this, cls );
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.launch(this, intent);
        }
        catch ( ClassNotFoundException e ) {
            // ignored
        }
    }
    /**
     * Binds the thumbnail array to square cells of thumbnailSize pixels, loading the images
     * through the shared ImageLoader.
     */
    static public final class GalleryAdapter
            extends RecyclerView.Adapter {
        Resources resources;
        String[] photoFiles;
        /**
         * The length of this array sets the item count, and entries are read by position in
         * onBindViewHolder.
         */
        int photoFilesArrayId = R.array.Gallery10112_photo_index_files;
        private int thumbnailSize;
        private ImageLoader imageCache = null;
        private final LayoutInflater inflater;
        private PhotoClickListener clickListener = null;

        public GalleryAdapter(Context context, int thumbnailSize, PhotoClickListener photoClickListener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageLoader.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesArrayId);
            this.thumbnailSize = thumbnailSize;
            clickListener = photoClickListener;
        }


        /**
         * Forwards taps to the click listener and builds the long-press menu for its cell.
         */
        public final static class PhotoViewHolder
                extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener listener;

            public PhotoViewHolder(View itemView, int thumbnailSize, PhotoClickListener listener) {
                super(itemView);
                this.listener = listener;
                itemView.setOnClickListener(this);
                // The context menu is registered only when at least one of the two actions is
                // enabled, so no empty menu can appear.
                if ( m_wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                    thumbnail = itemView.findViewById(R.id.thumbnail);
                // Forces a square cell of the computed size, replacing whatever size the layout
                // file gives the image view.
                if ( thumbnail != null )
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
            }

            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while layout is
                    // changing; the value is passed on unchanged.
                    int position = getAdapterPosition();
                    listener.onPhotoClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes the menu item id and the action becomes the group id;
                // onContextItemSelected decodes both. A NO_POSITION of -1 equals
                // AdapterView.INVALID_POSITION, so such items go to the superclass.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if ( m_wallpaperEnabled )
                    menu.add(Gallery10112.WALLPAPER_GROUP_ID, position, 0,R.string.photo_context_menu_wallpaper);
                if ( shareEnabled )
                    menu.add(Gallery10112.SHARE_GROUP_ID, position, 0,R.string.photo_context_menu_share);
            }

        }


        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layout =
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(layout, thumbnailSize, clickListener);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
            if (photoViewHolder != null && photoViewHolder.thumbnail != null) {
                // Uses the same folder prefix as getAssetPath but takes the name from the
                // thumbnail array.
                String thumbnailPath = "Gallery10112/gallery_3/" + photoFiles[position];
                ImageLoadTask imageLoadTask = new ImageLoadTask(photoViewHolder.thumbnail, thumbnailPath);
                // The tag is set before loading and cleared below only when a drawable comes back
                // at once; otherwise it stays on the view while the load task is pending.
                photoViewHolder.thumbnail.setTag(thumbnailPath);
                BitmapDrawable bitmapDrawable = imageCache.loadDrawable(thumbnailPath, imageLoadTask);
                if( bitmapDrawable != null ) {
                    photoViewHolder.thumbnail.setImageDrawable(bitmapDrawable);
                    photoViewHolder.thumbnail.setTag( null );
                }
            }
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }
    }
    /**
     * Group ids tell the two context actions apart.
     */
    final private static int SHARE_GROUP_ID = 3;
    final private static int WALLPAPER_GROUP_ID = 1;
    GalleryAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    private int itemWidth = 0;
    private int columnCount = 0;
    /**
     * The value 1 equals LinearLayoutManager.VERTICAL, so onCreate builds a grid with spacing.
     */
    private int layoutType = 1;
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery10112_activity_title);
    }
    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
      return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        // -1 marks the theme as not yet resolved.
        if (themeId == -1) {
            themeId = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Gallery10112_activity_title);
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Starts from a third of the shorter screen side, then rounds the column count up.
            // Example: on 1920x1080, itemWidth is min(640, 360) = 360, 1920/360 = 5 is below 5.33
            // so it becomes 6 columns, and itemWidth ends at 1920/6 = 320.
            itemWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / itemWidth;

            // Comparing the integer quotient with the exact quotient detects a remainder, which
            // adds a column.
            if (columnCount < (double) display.getWidth() / itemWidth)
                columnCount++;
            // Recomputed so the columns fill the width; leftover pixels from integer division are
            // dropped.
            itemWidth = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);
            switch (layoutType) {
                case LinearLayoutManager.HORIZONTAL: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
                case LinearLayoutManager.VERTICAL: {
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                }
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            adapter = new GalleryAdapter(this, itemWidth, this);
            // Spacing decoration is added only for the grid layout.
            if (layoutType == LinearLayoutManager.VERTICAL) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4f));
            }
            recyclerView.setAdapter(adapter);
        }
        findViewById(R.id.contentAdLayout);
        // Also called from onDelayedAdLoad.
        AdLoader.load();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdLoader.load();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
    }

	@Override
    public void onStart(){
        super.onStart();
    }
	
	@Override
    public void onResume(){
        super.onResume();
    }
	
	@Override
    public void onPause(){
        super.onPause();
	}
	
	@Override
    public void onStop(){
        super.onStop();
	}

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }


    /**
     * Reacts to any wallpaper change broadcast but toasts only when this activity set the flag,
     * clearing it so each set gives at most one toast.
     */
    final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if(wallpaperSetInProgress) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetInProgress = false;
            }
        }
    }

    /**
     * Created with the activity instance, before onCreate registers it.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // No menu items are handled here; all of them go to the superclass.
        switch (item.getItemId()) {
		    default:
                return super.onOptionsItemSelected(item);
        }
	}

    @Override
    public boolean onContextItemSelected(MenuItem item){
        int position = item.getItemId();
        if ( position == AdapterView.INVALID_POSITION )
            return super.onContextItemSelected(item);

        int group = item.getGroupId();
        switch (group) {
            case WALLPAPER_GROUP_ID:
                if ( m_wallpaperEnabled ) {
                    // Both request paths below use code 2, which is the only code
                    // onRequestPermissionsResult acts on.
                    permissionRequestCode = 2;
                    pendingItemId = position;
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // When a rationale should be shown, a dialog explains the request; only
                        // the positive button requests it, so cancel leaves the wallpaper unset.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int i) {
                                    if (i == DialogInterface.BUTTON_POSITIVE) {
                                        ActivityCompat.requestPermissions(Gallery10112.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                    }
                                }
                            };
                            AlertDialog alertDialog = new AlertDialog.Builder(this)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, listener)
                                    .setNegativeButton(android.R.string.cancel, listener)
                                    .create();
                            alertDialog.show();
                        } else {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        }
                    } else {
                        // Permission is already available
                        setWallpaper(position);
                    }
                }
                return true;
            // Group 2 items are consumed without any action.
            case 2:
                return true;
            case SHARE_GROUP_ID:
            if ( shareEnabled ) {
                Intent shareIntent = null;
                if (!shareEnabled) {
                    // Do nothing!
                } else if ( shareEnabled ) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("image/jpeg");
                    // Shares through a content Uri made of the app's asset provider authority plus
                    // the asset path, so the image is not copied to storage first; the type is
                    // fixed as JPEG.
                    String assetPath = getAssetPath(position);
                    if ( assetPath != "" ) {
                        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev129559.app192205.provider.FileAssetProvider/" + assetPath));
                        shareIntent = Intent.createChooser(sendIntent,getString(R.string.share_using));
                    }
                }
                // When the asset path is empty, no chooser is built and nothing starts.
                if (shareIntent != null)
                    startActivity(shareIntent);
            }
            return true;

            default:
                return super.onContextItemSelected(item);
        }
    }
	@Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 2) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            }

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setWallpaper( pendingItemId );
            }
        }
}
