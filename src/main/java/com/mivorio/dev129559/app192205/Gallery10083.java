/*
 * Shows the photos bundled in the app's assets as a RecyclerView grid whose cell size comes from
 * the screen size. Tapping a cell opens a detail activity that is looked up by class name, and a
 * long press opens a context menu that offers to set the photo as wallpaper or to share it. The
 * wallpaper path checks storage permission, copies the asset into the public pictures folder,
 * registers it with MediaStore and offers a "set as" chooser, falling back to a wallpaper picker
 * or to WallpaperManager. The selected position and request code are kept in fields between the
 * context menu and the permission result, and wallpaperPending links the direct wallpaper calls to
 * the broadcast receiver that confirms the change. That receiver is registered in onCreate and
 * unregistered in onDestroy.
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
 * Display a grid of photos that a user can click for more detail.
 *
 * The names of the photos are read from a string array provided
 * in the apps resource system. These photos are displayed in a grid by
 * extending the {@link RecyclerView.Adapter} class.
 *
 * Clicking on an item in the grid opens the detail activity for
 * the photo, if it is part of the app.
 */
public class Gallery10083 extends MivorioActivity implements PhotoClickListener {

    /**
     * Computed once when the class loads and shared by all instances; it hides the wallpaper menu
     * item and turns the wallpaper methods into no-ops when false.
     */
    @SuppressWarnings("PointlessBooleanExpression")
    private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();

    /**
     * Static so that the static nested PhotoViewHolder can read it when it decides whether to
     * register a context menu.
     */
    @SuppressWarnings("PointlessBooleanExpression")
    private static boolean shareEnabled = true;

    /**
     * One checker shared by every instance and used only by isParentReachable.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    /**
     * Define a resource ID for the style you want. A value of
     * -1 means use the default style for the app.
     */
    int styleId = -1;

    /**
     * Kept for the screen's index, but nothing in this class reads or writes it afterwards.
     */
    private int currentIndex = -1;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    GalleryAdapter adapter;

    /**
     * Written in the wallpaper branch of onContextItemSelected and read later by the rationale
     * dialog's listener, so the delayed request uses the same code.
     */
    int permissionRequestCode;
    /**
     * Grid position waiting for the permission result; onRequestPermissionsResult passes it to
     * setWallpaper once access is granted.
     */
    private int selectedPosition;
    /**
     * Request code that onRequestPermissionsResult matches to resume the wallpaper flow.
     */
    private final static int REQUEST_STORAGE_PERMISSIONS_FOR_WALLPAPER = 2;

    /**
     * Both values are worked out in onCreate from the display size; columnWidth is also used as
     * the square thumbnail size.
     */
    private int columnWidth = 0;
    private int columnCount = 0;
    /**
     * 1 selects the grid layout with spacing decoration; 0 and any other value select a vertical
     * list.
     */
    private int layoutMode = 1;

    /**
     * Created with the activity so that the same instance is registered in onCreate and
     * unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
    
    /**
     * Set just before a direct WallpaperManager call and reset on failure, so only wallpaper
     * changes made here produce the success toast.
     */
    private boolean wallpaperPending = false;
    
    /**
     * An inner class rather than a static one, because it must read and clear the activity's
     * wallpaperPending flag.
     */
    final class WallpaperChangedReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// Wallpaper-changed broadcasts caused by anything else find the flag false and are
			// ignored.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
    }

    private Uri copyPhotoToGallery(int position, boolean isWallpaperFlow) {
        String photoName = getPhotoPath(position);
        if (photoName != "") {
            Uri assetUri = Uri.parse(photoName);
            if (assetUri != null) {
                // The last path segment is the bare file name, for example "sea.jpg", whose
                // extension ".jpg" is taken from the last dot onward.
                String fileName = assetUri.getLastPathSegment();
                String fileExtension = fileName.substring(fileName.lastIndexOf("."));
                if (isWallpaperFlow) {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        fileExtension = ".jpg";
                    } else {
                        fileExtension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        fileExtension = ".jpg";
                    }
                }

                // Create the directory in the public pictures folder if necessary
                final File photoDirectory;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    photoDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Hintergrundbilder  HQ");
                } else {
                    photoDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Hintergrundbilder  HQ");
                }
                // mkdirs also creates any missing parent folders; its result is not checked, so a
                // failure shows up later as an IOException from the copy.
                if (!photoDirectory.exists()) {
                    photoDirectory.mkdirs();
                }

                // Get a unique file name
                String photoDirectoryPath = photoDirectory.getAbsolutePath();
                String uniqueFilePath = null;
                if (photoDirectoryPath != null) {
                    uniqueFilePath = uniqueFilePath(photoDirectoryPath, fileName, fileExtension);
                }
                Uri fileUri = uniqueFilePath != null ? Uri.parse(uniqueFilePath) : null;
                File file = null;
                if (fileUri != null) {
                    file = new File(fileUri.getPath());
                }

                if (file != null) {
                    try {
                        // openFd only works for assets stored uncompressed in the package; for
                        // compressed ones it throws, which ends up in the catch below with a toast
                        // and a null result.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(photoName);
                        copyAssetToFile(afd, file);
                        // Asks the media scanner to index the new file so it appears in gallery
                        // apps.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaScanIntent.setData(fileUri);
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return null;
                    }
                }
                return fileUri;
            }
        }
        return null;
    }

    /**
     * Returns a MediaStore content Uri for the file: if a row already has this path in its DATA
     * column, the row id is appended to the images Uri, for example ".../images/media/42".
     * Otherwise a new row holding only the path is inserted, and null is returned when the file
     * does not exist.
     */
    private static Uri findOrInsertMediaUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // The id is read before the cursor is closed, because the cursor is no longer usable
            // afterwards.
            cursor.close();
            return Uri.withAppendedPath(baseUri, String.valueOf(id));
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);

                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }

        return null;
    }

    private static String uniqueFilePath(String directory, String filename, String extension) {
        String tempName = filename + extension;
        File tempFile = new File(directory, tempName);
        int count = 0;
        while (tempFile.exists()) {
            count++;
            tempName = filename + count + extension;
            tempFile = new File(directory, tempName);
        }
        return "file://" + directory + File.separator + tempName;
    }

    /**
     * Streams the asset into outputFile in 8 KB chunks, overwriting any existing file. Errors are
     * printed and rethrown, and both streams are closed in finally whatever the outcome.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File outputFile) throws IOException {
        InputStream fin = null;
        OutputStream fout = null;
        try {
            byte[] buffer = new byte[8192];
            int bytesRead;
            fin = new BufferedInputStream(afd.createInputStream());
            fout = new BufferedOutputStream(new FileOutputStream(outputFile));
            while ((bytesRead = fin.read(buffer)) != -1) {
                fout.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (fin != null) {
                    fin.close();
                }
                if (fout != null) {
                    fout.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a grid position to an asset path via the Gallery10083_photo_files array, returning ""
     * for an empty entry. The grid itself is filled from Gallery10083_photo_index_files, so the
     * two arrays are matched by index, and a position past the end of this array throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getPhotoPath(int position) {
        String photoName = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery10083_photo_files);
        String photoFile = photoFiles[position];
        if (!"".equals(photoFile)) {
            photoName = "Gallery10083/gallery_2/" + photoFile;
        }
        return photoName;
    }

    /**
     * Picks how to set the wallpaper. From API 9 onward, or when WallpaperHelper prefers a
     * chooser, it hands off to startSetAsIntent. Only below API 9 without that preference does it
     * stream the asset straight into WallpaperManager, with the receiver's toast confirming
     * success.
     */
    private void setWallpaper(int position) {
        if (!wallpaperEnabled) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserPreferred()) {
            startSetAsIntent(position);
            return;
        }
        String photoName = getPhotoPath(position);
        if (photoName != "") {
            try {
                // Set before setStream so that the broadcast the system sends after the change
                // finds the flag already true.
                wallpaperPending = true;
                try (InputStream is = getResources().getAssets().open(photoName)) {
                    WallpaperManager.getInstance(this).setStream(is);
                }
                getActivityTitleForAnalytics();
                return;
            } catch (IOException e) {
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Copies the photo into the public pictures folder, gets a MediaStore Uri for it and opens an
     * ACTION_ATTACH_DATA chooser so the user picks an app to "set as". Returns quietly if the
     * asset name is empty, the copy fails or no media Uri can be found.
     */
    private void startSetAsIntent(int position) {
        if (!wallpaperEnabled) {
            return;
        }
        String photoName = getPhotoPath(position);
        if (photoName == "") {
            return;
        }
        // Copy photo to the public pictures folder
        Uri fileUri = copyPhotoToGallery(position, wallpaperEnabled);
        if (fileUri == null) {
            return;
        }
        File fileToSetAs = new File(fileUri.getPath());
        Uri mediaUri = findOrInsertMediaUri(this, fileToSetAs);
        if (mediaUri != null) {
            // Create set as intent
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.setDataAndType(mediaUri, "image/*");
            intent.putExtra("mimeType", "image/*");
            // The grant flags let whichever app the user picks open the media Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Intent openInChooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
            // NEW_TASK makes the chosen app start in its own task.
            openInChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivityTitleForAnalytics();
            try {
                startActivity(openInChooser);
            } catch (ActivityNotFoundException e) {
                // Fall back to setting the wallpaper directly
                if (WallpaperHelper.hasWallpaperPicker()) {
                    WallpaperHelper.showWallpaperPicker(this);
                } else {
                    try {
                        if (photoName != "") {
                            try {
                                wallpaperPending = true;
                                try (InputStream is = getResources().getAssets().open(photoName)) {
                                    WallpaperManager.getInstance(this).setStream(is);
                                }
                                getActivityTitleForAnalytics();
                                return;
                            } catch (IOException ex) {
                                wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (NullPointerException ne) { /* Continue */ }
                }
            }
        }
    }

    /**
     * Open the Gallery10083_Content activity - if it
     * exists in the app project.
     */
    @Override
    public final void onPhotoClick(int index) {
        try {
            // The detail activity is looked up by name at run time, so this screen works whether
            // or not that class is built into the app.
            Class<?> detailActivity = Class.forName("com.mivorio.dev129559.app192205.Gallery10083_Content");
            Intent detail = new Intent(this, detailActivity);
            // CLEAR_TOP reuses an existing detail activity in the task instead of stacking a new
            // one; the index extra tells it which photo to show.
            detail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            detail.putExtra("index_position", index);
            ActivityLauncher.launch(this, detail);
        } catch (ClassNotFoundException ce) {
            // Detail activity not included in the project - do nothing.
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery10083_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent activity class names come from a resource array rather than being fixed in
        // code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    
    @Override
    protected boolean isDetailActivity() {
        return false;
    }
    
    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared checker, passing the fixed key "material".
        return parentChecker.isReachable(this, "material");
    }
    
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the adapter position and the group id carries the action, both set
        // in PhotoViewHolder.onCreateContextMenu. An id of -1 means the holder had no position,
        // and those items go to the superclass.
        final int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1: // Wallpaper
                if (!wallpaperEnabled) return true;
                // Saved before the permission check because the request, and possibly a rationale
                // dialog, finishes asynchronously; onRequestPermissionsResult then reads
                // selectedPosition.
                permissionRequestCode = REQUEST_STORAGE_PERMISSIONS_FOR_WALLPAPER;
                selectedPosition = position;
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // Show an explanation to the user *asynchronously* -- don't block
                        // this thread waiting for the user's response! After the user
                        // sees the explanation, try again to request the permission.
                        String message = getString(R.string.file_save_permission_request);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    // Only the positive button triggers the request; cancelling
                                    // drops the wallpaper action without any feedback.
                                    ActivityCompat.requestPermissions(Gallery10083.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                }
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, listener)
                                .setNegativeButton(android.R.string.cancel, listener);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else {
                        // No explanation needed, we can request the permission.
                        ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSIONS_FOR_WALLPAPER);
                    }
                } else {
                    // Permission granted
                    setWallpaper(position);
                }
                return true;
            // Group 2 is never added by onCreateContextMenu, so this case is not reached from the
            // grid.
            case 2: // Save
                /* Not used */
                return true;
            case 3: // Share
                if (!shareEnabled) return true;
                Intent shareIntent = null;
                if (shareEnabled) {
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpeg");  // This need to be a specific type like PNG/JPEG/JPG
                    String photoFilePath = getPhotoPath(position);
                    if (photoFilePath != "") {
                        // The asset path is appended to the app's FileAssetProvider authority to
                        // form the shared stream, for example
                        // ".../Gallery10083/gallery_2/sea.jpg".
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev129559.app192205.provider.FileAssetProvider/" + photoFilePath));
                        shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                    } else {
                        shareIntent = null;
                    }
                }
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                return true;
            default:
        }
        return super.onContextItemSelected(item);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);
        
       // Leaves a style chosen before onCreate in place and only resolves the default when the -1
       // sentinel remains.
       if (styleId == -1) {
            styleId = ThemeResolver.resolve(this);
        }

        int titleId = R.string.Gallery10083_activity_title;
        setToolbarTitle(titleId);

        // Setup the recyclerview control
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            // The column width starts at a third of the shorter screen side, and the count is
            // rounded up so the columns cover the full width. For a 1920×1080 landscape display:
            // min(640, 360)=360, 1920/360=5 is below 5.33 so the count becomes 6, and the width
            // becomes 1920/6=320. On a 1080×1920 portrait display the result is 3 columns of 360.
            final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            columnWidth = display.getWidth() / 3;
            columnWidth = Math.min(columnWidth, display.getHeight() / 3);
            //noinspection IntegerDivisionInFloatingPointContext
            columnCount = display.getWidth() / columnWidth;
            if (columnCount < display.getWidth() / (double) columnWidth) {
                columnCount++;
            }
            columnWidth = display.getWidth() / columnCount;
            recyclerView.setHasFixedSize(true);
            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            // The adapter gets the final columnWidth as its square thumbnail size and this
            // activity as the click listener for onPhotoClick.
            adapter = new GalleryAdapter(this, columnWidth, this);
            if (layoutMode == 1) {
                RecyclerView.ItemDecoration itemDecoration = new GridSpacingDecoration(this, 4.0f);
                recyclerView.addItemDecoration(itemDecoration);
            }
            recyclerView.setAdapter(adapter);
        }

        // Load the content ad (if any)
        findViewById(R.id.contentAdLayout);
        // Loads the content ad once the grid is set up.
        AdLoader.load();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public void onDelayedAdLoad() {
        // Repeats the same ad load as onCreate, after the superclass hook has run.
        super.onDelayedAdLoad();

        // Load the content ad (if any)
        findViewById(R.id.contentAdLayout);
        AdLoader.load();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; leaving it out would leak the receiver
        // once the activity is gone.
        this.unregisterReceiver(wallpaperReceiver);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE_PERMISSIONS_FOR_WALLPAPER: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //User granted permission
                    setWallpaper(selectedPosition);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    protected void setContentView() {
        // Supplies the layout that onCreate searches for the recycler view.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Binds each entry of the photo index array to a square thumbnail cell, loading images through
     * the shared ImageLoader and passing taps and long presses back to the listener.
     */
    public static final class GalleryAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;

        String[] photoFiles;
        Resources resources;

        private ImageLoader imageLoader = null;
        /**
         * Field initializers run before the constructor body, so this id is already set when the
         * constructor reads the array.
         */
        int filesArrayId = R.array.Gallery10083_photo_index_files;  // Update as necessary

        private int thumbnailSize;
        
        private PhotoClickListener clickListener;
        
        public GalleryAdapter(Context context, int thumbnailSize, PhotoClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            this.imageLoader = ImageLoader.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = resources.getStringArray(filesArrayId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        /**
         * Get the total number of photos in the gallery.
         *
         * @return the number of photos
         */
        @Override
        public final int getItemCount() {
            // The count is fixed when the adapter is built; changes to the resources are not
            // picked up afterwards.
            return photoFiles.length;
        }

        /**
         * Update the thumb file with photo index number.
         *
         * @param holder   the PhotoViewHolder - the ImageView as described will be extracted.
         * @param position the position of the photo file in the index config.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder phViewHolder = (PhotoViewHolder) holder;
            if (phViewHolder != null && phViewHolder.thumbnail != null) {
                // Thumbnails come from the same asset folder that getPhotoPath uses, but the names
                // are taken from the index array.
                String fileName = "Gallery10083/gallery_2/" + photoFiles[position];
                ImageLoadTask task = new ImageLoadTask(phViewHolder.thumbnail, fileName);
                // The tag records which asset the recycled view is waiting for; it is cleared when
                // loadDrawable returns a drawable at once, so the view is not treated as pending.
                phViewHolder.thumbnail.setTag(fileName);
                BitmapDrawable drawable = imageLoader.loadDrawable(fileName, task);
                if (drawable != null) {
                    phViewHolder.thumbnail.setImageDrawable(drawable);
                    phViewHolder.thumbnail.setTag(null);
                }
            }
        }

        /**
         * Inflate the layout used to represent each grid cell.
         *
         * @param parent   the parent view group
         * @param viewType the view type
         */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            // Each holder gets the thumbnail size and the listener from the adapter, so every cell
            // has the same square size and click target.
            return new PhotoViewHolder(layoutView, thumbnailSize, clickListener);
        }

        /**
         * Set up the ImageView which is provided for each photo.
         */

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener
        {

            ImageView thumbnail = null;
            
            private PhotoClickListener listener;

            /**
             * Always wires plain clicks, but registers the context menu only when at least one of
             * wallpaper or share is enabled. The thumbnail is forced to a thumbnailSize square.
             */
            public PhotoViewHolder(View itemView, int thumbnailSize, PhotoClickListener clickListener) {
                super(itemView);
                listener = clickListener;
                itemView.setOnClickListener(this);
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    thumbnail.setLayoutParams(layoutParams);
                }
            }

            /**
             * Respond to a click on the grid item.
             */
            @Override
            public final void onClick(View view) {
                if (listener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the layout is
                    // being updated, and that value is passed on unchanged.
                    int position = getAdapterPosition();
                    listener.onPhotoClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each item's id and the group id selects the action (1
                // wallpaper, 3 share), which onContextItemSelected decodes.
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
}
