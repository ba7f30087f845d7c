/*
 * Shows the photos listed in a string-array resource as a grid of square asset thumbnails, opens a
 * detail activity on tap, and on long press offers a context menu to set a photo as wallpaper or
 * share it. Choosing wallpaper first checks the external-storage write permission. It then either
 * streams the asset straight into WallpaperManager, or copies it into a public Pictures folder,
 * registers it with the media store and offers an "attach data" chooser. The wallpaperPending flag
 * links these paths to a broadcast receiver that reports success when the system announces a
 * wallpaper change.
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

public class Gallery10114 extends MivorioActivity implements PhotoClickListener {

    // Whether the "set as wallpaper" option is offered to the user.
    private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();

    // Whether the "share" option is offered to the user.
    private static boolean shareEnabled = false;

    /**
     * One instance shared by every activity of this class; isParentReachable asks it with this
     * activity and the key "material".
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    /**
     * Possible values of layoutMode; onCreate falls back to the single-column linear layout for
     * any value other than these two.
     */
    private static final int LAYOUTMODE_SINGLE_COLUMN = 0;
    private static final int LAYOUTMODE_MULTIPLE_COLUMN = 1;

    /**
     * Name of the subfolder of the public Pictures directory that receives wallpaper copies.
     */
    private static final String myWallpaperDirname = "Hintergrundbilder  HQ";

    /**
     * Request code that the rationale dialog passes to requestPermissions. It is set to 2 before
     * the dialog can appear, which is the only code onRequestPermissionsResult handles itself.
     */
    int permissionRequestCode;
    /**
     * Position chosen in the context menu, kept across the permission request so
     * onRequestPermissionsResult can finish the wallpaper action for the same photo.
     */
    private int pendingPosition;

    /**
     * Supplies one thumbnail per entry of the index photo array. Each bound view asks the image
     * loader for its drawable and hands over a load task for when the drawable is not ready yet.
     */
    public static final class PhotoIndexAdapter extends RecyclerView.Adapter {

        private ImageLoader imageLoader = null;

        /**
         * Resource array of file names relative to the gallery asset folder; its length is the
         * item count.
         */
        int photoArrayId = R.array.Gallery10114_photo_index_files;

        private final LayoutInflater inflater;
        Resources resources;
        String[] photoFiles;
        private int thumbSize;
        private PhotoClickListener clickListener;

        /**
         * thumbSize is the edge length in pixels that every view holder applies to its thumbnail;
         * clickListener receives taps as adapter positions.
         */
        public PhotoIndexAdapter(Context context, int thumbSize, PhotoClickListener clickListener) {
            inflater = LayoutInflater.from(context);

            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayId);
            this.thumbSize = thumbSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            // onCreateViewHolder only creates ThumbnailViewHolder instances, so this cast matches
            // every holder this adapter binds.
            ThumbnailViewHolder vh = (ThumbnailViewHolder)holder;

            if ((vh != null) && (vh.thumbnail != null)) {
                // Example: a file name "sunset.jpg" gives "Gallery10114/gallery_5/sunset.jpg";
                // getAssetPath builds its paths with the same prefix.
                String assetPath = "Gallery10114/gallery_5/" + photoFiles[i];
                // The view holder may be recycled for a different photo, so the tag
                // records which asset the thumbnail is currently meant to show.
                ImageLoadTask loadTask = new ImageLoadTask(vh.thumbnail, assetPath);
                vh.thumbnail.setTag(assetPath);
                // A non-null result means the drawable is available now and is set directly, after
                // which the tag is cleared. On null the view keeps its tag and the load task is
                // left to supply the image later.
                BitmapDrawable drawable = imageLoader.loadDrawable(assetPath, loadTask);
                if (drawable != null) {

                    // The image is already available
                    vh.thumbnail.setImageDrawable(drawable);
                    vh.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            Context myContext = viewGroup.getContext();
            LayoutInflater inflater = LayoutInflater.from(myContext);
            // attachToRoot is false because RecyclerView attaches item views itself; the parent is
            // still passed so the layout's own params are resolved against it.
            View item_view = inflater.inflate(R.layout.index_grid_entry, viewGroup, false);
            return new ThumbnailViewHolder(item_view, thumbSize, this.clickListener);
        }

        /**
         * Forwards taps to the listener and builds the long-press menu. The menu uses the photo's
         * adapter position as the item id, so onContextItemSelected can recover which photo was
         * pressed.
         */
        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            ImageView thumbnail = null;
            private PhotoClickListener listener;

            public ThumbnailViewHolder(View itemView, int thumbSize, PhotoClickListener listener) {
                super(itemView);

                this.listener = listener;
                itemView .setOnClickListener(this);
                // Without this listener no context menu is built, so when both options are off,
                // long press does nothing here.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces a square thumbSize by thumbSize thumbnail, whatever size the layout
                    // file declares.
                    LinearLayout.LayoutParams thumbnailLayoutParams =
                        new LinearLayout.LayoutParams(thumbSize, thumbSize);
                    thumbnail.setLayoutParams(thumbnailLayoutParams);
                }

            }

            @Override
            public final void onClick(View view) {
                if (listener != null) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder is
                    // not bound to a current item; that value is passed on as is.
                    int position = getAdapterPosition();
                    listener.onPhotoClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int position = getAdapterPosition();

                // Group ids mark the action: 1 for wallpaper and 3 for share.
                // onContextItemSelected switches on the same numbers and ignores a position of -1.
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position,  0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        };
    };

    PhotoIndexAdapter adapter;

    /**
     * -1 means not yet resolved; onCreate resolves it once.
     */
    int themeId = -1;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    private int columnHint = -1;

    /**
     * Fixed to grid mode here; onCreate reads it to pick the layout manager and to decide whether
     * to add spacing.
     */
    private int layoutMode = LAYOUTMODE_MULTIPLE_COLUMN;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Listen for wallpaper changes so that a successful update can be reported
        IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; the receiver only acts while
        // wallpaperPending is set.
        registerReceiver(wallpaperReceiver, wallpaperChangedFilter);

        if (themeId == -1) {
            themeId = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Gallery10114_activity_title);

        recyclerView = this.findViewById(R.id.recycler);
        if (recyclerView != null) {
            // The thumbnail dimension is a third of the shorter screen side, so at least three
            // columns fit across the width.
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            // A dimension is the width and height of a thumbnail
            // e.g. 100x100 is dimension 100
            int minDimensionForPhotoThumbnails = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            // Calculate the span count based on the screen width and the thumbnail dimension
            int spanCount = display.getWidth() / minDimensionForPhotoThumbnails;
            // Add a column when the width is not an exact multiple of the thumbnail dimension
            if (spanCount < (double) display.getWidth() / minDimensionForPhotoThumbnails) {
                // Example: on a 1080 by 1000 display the dimension is min(360, 333) = 333. 1080 /
                // 333 gives 3, but 1080 / 333.0 is about 3.24, so spanCount becomes 4 and each
                // thumbnail becomes 1080 / 4 = 270 pixels wide.
                spanCount++;
            }
            // Now that the column count is known, adjust the dimension of thumbnails
            // to fill the screen width.
            minDimensionForPhotoThumbnails = display.getWidth() / spanCount;

            recyclerView.setHasFixedSize(true);
            switch (layoutMode) {
                case LAYOUTMODE_SINGLE_COLUMN: layoutManager = new LinearLayoutManager(this); break;
                case LAYOUTMODE_MULTIPLE_COLUMN: layoutManager = new GridLayoutManager(this, spanCount); break;
                default: layoutManager = new LinearLayoutManager(this); break;
            }
            recyclerView.setLayoutManager(layoutManager);

            // The activity itself is the click listener, so taps end in onPhotoClick.
            adapter = new PhotoIndexAdapter(this, minDimensionForPhotoThumbnails, this);
            if (layoutMode == LAYOUTMODE_MULTIPLE_COLUMN) {
                // Spacing is added only in grid mode.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        findViewById(R.id.contentAdLayout);
        AdLoader.load();
    }

    /**
     * Inner, not static, so it can read and clear the activity's wallpaperPending. A wallpaper
     * change while nothing is pending, such as one made by another app, shows no toast.
     */
    final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending ) {
                Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
                toast.show();
                wallpaperPending = false;
            }
        }
    }

    private final WallpaperReceiver wallpaperReceiver = new WallpaperReceiver();
    private boolean wallpaperPending = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate; Android reports a leaked receiver if an activity
        // is destroyed while its receiver is still registered.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery10114_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() { return "Photo Index"; }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed () {
        super.onBackPressed();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onStop() {
        super.onStop();
    }

    private Uri copyAssetToPictures(int position, boolean forWallpaper) {

        String assetPath = getAssetPath(position);

        if (assetPath == "") {
            return null;
        }

        Uri assetPathUri = Uri.parse(assetPath);
        if (assetPathUri == null) {
            return null;
        }

        String assetFileLastPathSegment = assetPathUri.getLastPathSegment();
        String baseName = assetFileLastPathSegment;
        // The file name must contain a dot; otherwise lastIndexOf gives -1 and substring throws
        // StringIndexOutOfBoundsException. For example, "sunset.png" gives ".png".
        String extension = assetFileLastPathSegment.substring(assetFileLastPathSegment.lastIndexOf("."));

        String wallpaperBaseName = "wallpaper";
        String wallpaperExtension = ".jpg";
        // For wallpaper the base name becomes "wallpaper" and the asset's extension is kept, so
        // "sunset.png" is saved as "wallpaper.png" or a numbered variant of it.
        if (forWallpaper) {
            if ((assetFileLastPathSegment == null) || ("".equals(assetFileLastPathSegment))) {
                baseName = wallpaperBaseName;
                extension = wallpaperExtension;
            } else {
                baseName = wallpaperBaseName;
                extension  = assetFileLastPathSegment.substring(assetFileLastPathSegment.lastIndexOf("."));
            }
        } else {
            if ((assetFileLastPathSegment == null) || ("".equals(assetFileLastPathSegment))) {
                baseName = "image";
                extension = ".jpg";
            }
        }

        // getExternalStoragePublicDirectory exists from API level 8 (Froyo) on; older versions
        // build the same Pictures path by hand from the storage root.
        File path = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO
            ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                File.separator + myWallpaperDirname)
            : new File(Environment.getExternalStorageDirectory() + File.separator +
                "Pictures" + File.separator + myWallpaperDirname);

        if (!path.exists()) {
            path.mkdirs();
        }

        File newFile = null;
        String newFileUrl = path.getAbsolutePath();
        Uri newFileUri = null;
        if (newFileUrl != null) {
            newFileUrl = buildUniqueFileUrl(newFileUrl, baseName, extension);
        }

        if (newFileUrl != null) {
            newFileUri = Uri.parse(newFileUrl);
            if (newFileUri != null) {
                newFile = new File(newFileUri.getPath());
            }
        }

        if (newFile != null) {

            try {
                // openFd only works for assets stored uncompressed in the APK; for a compressed
                // asset it throws, and that exception lands in the catch below.
                AssetFileDescriptor assetFileDescriptor = getResources().getAssets().openFd(assetPath);

                copyStream(assetFileDescriptor, newFile);

                // Use the URI (NOT THE FILE!)
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newFileUri));

            } catch (IOException e) {
                e.printStackTrace();
                // Any IOException here, including one rethrown by copyStream, shows the failure
                // toast and yields null, which makes applyWallpaper return early.
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                return null;
            }
        }

        return newFileUri;
    }

    private static String buildUniqueFileUrl(String path, String baseName, String extension) {
        int version = 0;
        String filename = baseName + extension;
        File file = new File(path, filename);
        while (file.exists()) {
            version++;
            filename = baseName + version +  extension;
            file = new File(path, filename);
        }
        return "file://" + path + File.separator + filename;
    }


    /**
     * Copies the content of an asset into a file using an 8192 byte buffer.
     *
     * @throws IOException
     *             if reading, writing or closing fails
     *
     * @param assetFileDescriptor
     *            The asset to read from.
     * @param file
     *            The file to write to.
     */
    private static void copyStream(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] b = new byte[8192];
            in = new BufferedInputStream(assetFileDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                // read returns -1 at the end of the stream; writing exactly count bytes keeps a
                // final partial buffer from being padded.
                int count = in.read(b);
                if (count == -1) {
                    break;
                }
                out.write(b, 0, count);
            }

        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            // Both streams are closed after a failed copy as well. Closing out flushes the
            // buffered bytes to the file, so a failure there is rethrown too, and in that case it
            // replaces any exception from the try block.
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }

    }

    private static Uri findOrInsertMediaUri(Context context, File file) {
        // Look the file up in the media store, or add it there if it is missing
        final String absolutePath = file.getAbsolutePath();
        Uri mediaUri;
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=? ",
                new String[]{absolutePath}, null);
        if (cursor != null && cursor.moveToFirst()) {

            final int _id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + _id);
        } else {

            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, absolutePath);
                mediaUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                mediaUri = null;
            }
        }
        // Closing after both branches frees the cursor whether or not a row was found.
        if (cursor != null) {
            cursor.close();
        }
        return mediaUri;
    }


    /**
     * Maps an adapter position to an asset path using the full photo array, a different resource
     * array from the one the adapter lists. An empty entry yields the empty string instead of a
     * path, and a position outside the array throws ArrayIndexOutOfBoundsException.
     */
    private String getAssetPath(int position) {
        String[] photos = getResources().getStringArray(R.array
            .Gallery10114_photo_files);
        return !"".equals(photos[position]) ?
            "Gallery10114/gallery_5/" + photos[position] : "";
    }



    /**
     * Sets the wallpaper straight from the asset only below Gingerbread and only when
     * WallpaperHelper does not prefer a chooser; in every other case applyWallpaper handles it.
     */
    private void setWallpaper(int position) {

        if (wallpaperEnabled) {
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
                && !WallpaperHelper.isChooserPreferred())
            {
                // Set the wallpaper directly from the asset
                String assetPath = getAssetPath(position);
                if (assetPath != "") {
                    try {
                        // Set before setStream so that the broadcast announcing the change finds
                        // the flag. It is cleared on failure so that a later, unrelated change
                        // shows no success toast.
                        wallpaperPending = true;
                        try (InputStream inputStream = getResources().getAssets().open(assetPath)) {
                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                            wallpaperManager.setStream(inputStream);
                        }

                        getActivityTitleForAnalytics();

                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            } else {

                applyWallpaper(position);

            }
        }
    }

    /**
     * Copies the photo out, registers it with the media store and offers the apps that accept
     * ACTION_ATTACH_DATA for an image. If no app can take the chooser, it falls back to the
     * wallpaper picker or, when there is none, to setting the stream directly. A null copy result
     * ends the method here without further messages.
     */
    private void applyWallpaper(int position) {

        if (wallpaperEnabled) {
            String assetPath = getAssetPath(position);
            if (assetPath != "") {
                Uri newFileUri = copyAssetToPictures(position, wallpaperEnabled);
                if (newFileUri == null) {
                    return;
                }
                // The media-store URI, not the file URI, goes into the intent, with read and write
                // grants so the receiving app can open it.
                Uri mediaUri = findOrInsertMediaUri(this, new File(newFileUri.getPath()));

                if (mediaUri != null) {
                    Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA)
                        .setDataAndType(mediaUri, "image/*")
                        .putExtra("mimeType", "image/*")
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooserIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();

                    try {
                        this.startActivity(chooserIntent);
                    } catch (ActivityNotFoundException ex) {

                        // Reached when no activity can handle the chooser intent.
                        if (WallpaperHelper.hasWallpaperPicker()) {
                            WallpaperHelper.showWallpaperPicker(this);
                        } else {


                            try {
                                if (assetPath != "") {
                                    try {
                                        // Same direct path as in setWallpaper, including how the
                                        // pending flag is set and cleared.
                                        wallpaperPending = true;
                                        try (InputStream inputStream = getResources().getAssets().open(assetPath)) {
                                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                            wallpaperManager.setStream(inputStream);
                                        }

                                        getActivityTitleForAnalytics();

                                    } catch (IOException ioex) {
                                        wallpaperPending = false;
                                        Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                                        toast.show();
                                    }
                                }
                            } catch (NullPointerException ex2) {
                            }
                        }
                    }

                }
            }
        }
    }

    @Override protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * The item id carries the adapter position and the group id the action, as set in
     * ThumbnailViewHolder.onCreateContextMenu. Handled groups return true so the event counts as
     * consumed.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        int position = item.getItemId();
        if (position != -1) {
            switch (item.getGroupId()) {
                case 1 :
                    if (wallpaperEnabled) {
                        permissionRequestCode = 2;
                        pendingPosition = position;
                        // With the permission already granted, the wallpaper is set at once.
                        // Otherwise the outcome arrives in onRequestPermissionsResult, which reads
                        // pendingPosition.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            setWallpaper(pendingPosition);
                        } else {
                            // Shows an explanation first when Android reports that the user
                            // declined before. Only the OK button triggers the request; Cancel
                            // shares the listener but matches no case, so nothing is requested.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest
                                .permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = getString(R.string.file_save_permission_request);
                                android.content.DialogInterface.OnClickListener listener = new android.content
                                    .DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(
                                                    Gallery10114.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    permissionRequestCode);
                                                break;
                                        }
                                    }
                                };
                                AlertDialog dialog = new AlertDialog.Builder(this)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, listener)
                                    .setNegativeButton(android.R.string.cancel, listener)
                                    .create();
                                dialog.show();

                            } else {

                                // The literal 2 equals permissionRequestCode and the case handled
                                // in onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2);
                            }
                        }
                    }
                    return true;
                // The menu built in ThumbnailViewHolder never uses group 2; such an item is
                // consumed without action.
                case 2 :
                    return true;
                case 3 :
                    if (shareEnabled) {
                        Intent intent = null;
                        if (shareEnabled) {

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("image/jpeg");
                            String assetPath = getAssetPath(position);
                            if (assetPath != "") {
                                // Shares through a content URI whose authority names the app's
                                // file asset provider and whose path is the asset path, so no copy
                                // is written to storage. The MIME type is fixed to image/jpeg
                                // whatever the file's extension.
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev129559.app192205.provider.FileAssetProvider/" + assetPath));

                                intent = Intent.createChooser(intent, getString(R.string.share_using));
                            } else {
                                intent = null;
                            }
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }

                    return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Looks up the detail activity class by name at run time and does nothing if it is absent; the
     * position travels as the "index_position" extra.
     */
    @Override
    public final void onPhotoClick(int position) {
        try {
            Class<?> detail = Class.forName("com.mivorio.dev129559.app192205" + ".Gallery10114_Content");
            if (detail != null) {
                Intent intent = new Intent(this, detail);
                // Reuse an existing detail instance if there is one
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("index_position", position);
                ActivityLauncher.launch(this, intent);
            }
        } catch (ClassNotFoundException skip) {
        }
    }

    /**
     * Handles only request code 2 here. An empty grantResults array, as when the request is
     * interrupted, counts as not granted, so the wallpaper is not set.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(pendingPosition);
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            }
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdLoader.load();
    }
}
