/*
 * Shows a grid of photos bundled as assets and lets the user open one in a detail screen, or
 * long-press it to set it as wallpaper or share it. PhotoAdapter reads file names from a
 * string-array resource and loads thumbnails from the assets folder. A tap calls onPhotoClick, and
 * a long press builds a context menu whose group id picks the action and whose item id carries the
 * adapter position. Setting the wallpaper first checks storage write permission and keeps the
 * position in pendingPosition, so onRequestPermissionsResult can carry on with it later.
 * wallpaperPending links the direct WallpaperManager path to WallpaperReceiver, which is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.mivorio.dev129559.app192205;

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

public class Gallery10103 extends MivorioActivity implements PhotoClickListener {
    /**
     * Set once by the static initializer from the feature flag. It gates the wallpaper menu entry,
     * both wallpaper methods and whether view holders register a context menu at all.
     */
    private static boolean canSetWallpaper;
    /**
     * Set to false in the static initializer and not reassigned anywhere in this class. While that
     * holds, the share entry is never added and the share case in onContextItemSelected does
     * nothing.
     */
    private static boolean shareEnabled;
    private static MivorioActivity.ParentChecker parentChecker;
    /**
     * -1 means not resolved yet; onCreate fills it once from ThemeResolver.
     */
    int themeId;
    private int spareIndex;
    /**
     * Width in pixels of a grid cell and also the square thumbnail size; both this and spanCount
     * are computed in onCreate from the display size.
     */
    private int columnWidth;
    private int spanCount;
    /**
     * 0 selects a vertical list, 1 (the default) a grid with spacing decoration; any other value
     * falls back to a list.
     */
    private int layoutMode;
    protected RecyclerView recyclerView;
    PhotoAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * True between starting a direct WallpaperManager write and the wallpaper-changed broadcast,
     * so only wallpapers set here produce the success toast.
     */
    private boolean wallpaperPending;
    private final BroadcastReceiver wallpaperReceiver;
    /**
     * Set to 2 before the permission flow, so the rationale dialog's listener requests with the
     * code that onRequestPermissionsResult checks for.
     */
    int permissionRequestCode;
    /**
     * Position whose wallpaper action waits on the permission result.
     */
    private int pendingPosition;

    public Gallery10103() {
        this.themeId = -1;
        this.spareIndex = -1;
        this.columnWidth = 0;
        this.spanCount = 0;
        this.layoutMode = 1;
        this.wallpaperPending = false;
        this.wallpaperReceiver = new WallpaperReceiver();
    }

    private Uri saveToPictures(int num, boolean asWallpaper) {
        String photoPath = getPhotoPath(num);
        File file = null;
        if (photoPath != "") {
            Uri uri = Uri.parse(photoPath);
            if (uri != null) {
                String lastPathSegment = uri.getLastPathSegment();
                // The extension keeps its dot: "sea.png" gives ".png".
                String extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                if (asWallpaper) {
                    if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                        extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                        lastPathSegment = "wallpaper";
                    } else {
                        lastPathSegment = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (lastPathSegment == null || "".equals(lastPathSegment)) {
                    lastPathSegment = "image";
                    extension = ".jpg";
                }
                File pictureFolder;
                // From API 8 the platform's public pictures directory is used; older versions
                // build the same location by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    pictureFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Hintergrundbilder  HQ");
                } else {
                    pictureFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Hintergrundbilder  HQ");
                }
                // Creates the folder tree on first use so the copy has a target directory.
                if (!pictureFolder.exists()) {
                    pictureFolder.mkdirs();
                }
                String absolutePath = pictureFolder.getAbsolutePath();
                if (absolutePath != null) {
                    absolutePath = uniqueFileUri(absolutePath, lastPathSegment, extension);
                }
                Uri fileUri;
                if (absolutePath != null) {
                    fileUri = Uri.parse(absolutePath);
                    if (fileUri != null) {
                        file = new File(fileUri.getPath());
                    }
                } else {
                    fileUri = null;
                }
                if (file != null) {
                    try {
                        copyStream(getResources().getAssets().openFd(photoPath), file);
                        // The scan broadcast makes the new file visible to MediaStore and gallery
                        // apps.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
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
     * Finds the MediaStore image row whose _data column equals the file's absolute path and
     * returns its content Uri with the row id appended. If there is no row but the file exists, a
     * row holding only that path is inserted and its Uri returned. The result is null when the
     * query finds nothing and the file is missing. The cursor is closed on every path.
     */
    private static Uri getMediaStoreUri(Context context, File file) {
        Uri uri = null;
        String absolutePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
        } else if (file.exists()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_data", absolutePath);
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        }
        if (cursor != null) {
            cursor.close();
        }
        return uri;
    }

    private static String uniqueFileUri(String directory, String baseName, String fileExtension) {
        int i = 0;
        String fileName = baseName + fileExtension;
        for (File file = new File(directory, fileName); file.exists(); file = new File(directory, fileName)) {
            i++;
            fileName = baseName + i + fileExtension;
        }
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Copies the asset into the destination file in 8 KB chunks until read returns -1. Both
     * streams are closed in finally, and any IOException is logged and rethrown to the caller,
     * where saveToPictures turns it into a toast.
     */
    private static void copyStream(AssetFileDescriptor source, File destination) throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            byte[] buf = new byte[8192];
            input = new BufferedInputStream(source.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(destination));
            while (true) {
                int bytes = input.read(buf);
                if (bytes == -1) {
                    break;
                }
                output.write(buf, 0, bytes);
            }
        } catch (IOException e2) {
            e2.printStackTrace();
            throw e2;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a grid position to an asset path under Gallery10103/gallery_0/, or returns "" for an
     * empty entry. Positions index Gallery10103_photo_files here, while the adapter lists
     * Gallery10103_photo_index_files, so both arrays must keep the same order and length.
     */
    private String getPhotoPath(int position) {
        String[] photoFileArray = getResources().getStringArray(R.array.Gallery10103_photo_files);
        if (!"".equals(photoFileArray[position])) {
            return "Gallery10103/gallery_0/" + photoFileArray[position];
        }
        return "";
    }

    /**
     * On API 9 and above, or when WallpaperHelper prefers a chooser, the work goes to
     * setWallpaperWithChooser. Otherwise the asset is streamed straight into WallpaperManager.
     */
    private void setWallpaper(int position) {
        if (canSetWallpaper) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserPreferred()) {
                setWallpaperWithChooser(position);
                return;
            }
            String imagePath = getPhotoPath(position);
            if (imagePath != "") {
                try {
                    // Set before writing so the wallpaper-changed broadcast that follows shows the
                    // success toast; it is cleared on failure so a later unrelated change shows no
                    // toast.
                    this.wallpaperPending = true;
                    // try-with-resources closes the asset stream once setStream has consumed it.
                    try (InputStream imageStream = getResources().getAssets().open(imagePath)) {
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        wallpaperManager.setStream(imageStream);
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    this.wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Saves a copy named "wallpaper", looks up its MediaStore Uri and offers it to other apps
     * through an ATTACH_DATA chooser. If no app accepts, it falls back to the wallpaper picker
     * when one exists, and otherwise sets the wallpaper directly. If the save or the MediaStore
     * lookup yields null, it returns without action.
     */
    private void setWallpaperWithChooser(int position) {
        if (canSetWallpaper) {
            String imagePath = getPhotoPath(position);
            if (imagePath != "") {
                // canSetWallpaper is true here because of the outer check, so the copy is always
                // saved under the "wallpaper" base name.
                Uri assetUri = saveToPictures(position, canSetWallpaper);
                if (assetUri == null) {
                    return;
                }
                Uri fromFileUri = getMediaStoreUri(this, new File(assetUri.getPath()));
                if (fromFileUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(fromFileUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // This lets the receiving app open the MediaStore URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK lets the chooser start as its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                        return;
                    } catch (ActivityNotFoundException e) {
                        // When a wallpaper picker is available it is preferred over writing the
                        // wallpaper silently.
                        if (WallpaperHelper.hasWallpaperPicker()) {
                            WallpaperHelper.showWallpaperPicker(this);
                            return;
                        }
                        // No app handles ATTACH_DATA: set the wallpaper directly
                        try {
                            if (imagePath != "") {
                                try {
                                    // Same pending-flag handling as the direct path in
                                    // setWallpaper, so the receiver can confirm success.
                                    this.wallpaperPending = true;
                                    try (InputStream imageStream = getResources().getAssets().open(imagePath)) {
                                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                        wallpaperManager.setStream(imageStream);
                                    }
                                    getActivityTitleForAnalytics();
                                } catch (IOException e2) {
                                    this.wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException e3) {
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onPhotoClick(int position) {
        try {
            // The detail activity is loaded by name; if the class can't be found, the tap is
            // ignored.
            Class<?> contentActivityClass = Class.forName("com.mivorio.dev129559.app192205.Gallery10103_Content");
            Intent intent = new Intent(this, contentActivityClass);
            // This reuses an existing detail activity in the back stack instead of stacking another
            // one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen reads the tapped position from the "index_position" extra.
            intent.putExtra("index_position", position);
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery10103_activity_title);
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
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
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
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Context menu items carry the adapter position as item id and the action as group id: 1 sets
     * the wallpaper, 3 shares, and 2 is accepted but does nothing. Other groups go to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = true;
        int position = item.getItemId();
        // -1 is RecyclerView.NO_POSITION, which getAdapterPosition returns for a holder with no
        // current position; such items are passed on unhandled.
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1:
                if (canSetWallpaper) {
                    this.permissionRequestCode = 2;
                    this.pendingPosition = position;
                    // This branch runs when storage write access is missing.
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // A rationale dialog is shown first when the user denied the permission
                        // before; OK then makes the request.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    // The same listener serves Cancel, which does nothing.
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        ActivityCompat.requestPermissions(Gallery10103.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery10103.this.permissionRequestCode);
                                    }
                                }
                            };
                            new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                            break;
                        }
                        // The literal 2 matches permissionRequestCode and the check in
                        // onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        break;
                    }
                    // Permission is already granted, so the wallpaper is set at once.
                    setWallpaper(pendingPosition);
                    break;
                }
                break;
            case 2:
                break;
            case 3:
                // shareIntent stays null when sharing is disabled or the asset path is empty, and
                // then nothing is started.
                Intent shareIntent = null;
                if (shareEnabled) {
                    if (shareEnabled) {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("image/jpeg");
                        String photoPath = getPhotoPath(position);
                        if (photoPath != "") {
                            // The photo is shared as a content Uri built from the
                            // FileAssetProvider authority and the asset path.
                            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev129559.app192205.provider.FileAssetProvider/" + photoPath));
                            shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
                        }
                    }
                }
                if (shareIntent != null) {
                    startActivity(shareIntent);
                    break;
                }
                break;
            default:
                handled = super.onContextItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Registers the wallpaper receiver, resolves the theme and sets up the grid, with the cell
     * size derived from the display. Example: a 1000×1800 display gives min(333, 600) = 333, so
     * 1000/333 = 3. Since 3 < 3.003 the span rises to 4, and the cell width becomes 1000/4 = 250.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(this.wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        // -1 means no theme was resolved yet.
        if (this.themeId == -1) {
            this.themeId = ThemeResolver.resolve(this);
        }
        setToolbarTitle(R.string.Gallery10103_activity_title);
        this.recyclerView = findViewById(R.id.recycler);
        if (this.recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // A third of the shorter side, so at least three cells fit across either orientation.
            this.columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            this.spanCount = display.getWidth() / this.columnWidth;
            // Rounds the span up when the width is not an exact multiple, so no gap is left at the
            // right edge.
            if (this.spanCount < display.getWidth() / (double) this.columnWidth) {
                this.spanCount++;
            }
            // Recomputed so spanCount cells fill the width; integer division can leave fewer than
            // spanCount spare pixels.
            this.columnWidth = display.getWidth() / this.spanCount;
            this.recyclerView.setHasFixedSize(true);
            switch (this.layoutMode) {
                case 0:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    this.layoutManager = new GridLayoutManager(this, this.spanCount);
                    break;
                default:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
            }
            this.recyclerView.setLayoutManager(this.layoutManager);
            // The adapter gets columnWidth as its square thumbnail size, and this activity as the
            // click listener.
            this.adapter = new PhotoAdapter(this, this.columnWidth, this);
            if (this.layoutMode == 1) {
                // Spacing is added only in grid mode; list mode has none.
                this.recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }
            this.recyclerView.setAdapter(this.adapter);
        }
        findViewById(R.id.contentAdLayout);
        AdLoader.load();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdLoader.load();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(this.wallpaperReceiver);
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 is the wallpaper request; results for other codes go to the superclass.
        if (requestCode == 2) {
            // grantResults can be empty if the request was interrupted. Nothing happens unless the
            // first result is granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // pendingPosition was stored before the request, so the action resumes on the
                // photo the user chose.
                setWallpaper(pendingPosition);
                return;
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
        setContentView(R.layout.photo_index_main);
    }

    static {
        // Runs once per class load; changing the feature flag later does not update these values.
        canSetWallpaper = !FeatureFlags.isWallpaperDisabled();
        shareEnabled = false;
        parentChecker = new MivorioActivity.ParentChecker();
    }

    /**
     * Listens for the system wallpaper-changed broadcast. It shows a success toast only when this
     * activity started a direct wallpaper write, and clears the flag so each write produces at
     * most one toast.
     */
    final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Gallery10103.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery10103.this.wallpaperPending = false;
            }
        }
    }

    /**
     * Lists the photos named in Gallery10103_photo_index_files and binds each cell to its
     * thumbnail from the same asset folder. Clicks and context menus are reported through the
     * PhotoClickListener.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private PhotoClickListener listener;
        Resources resources;
        String[] photoFiles;
        int photoIndexArrayId;
        private int thumbSize;
        private ImageLoader imageLoader;
        private final LayoutInflater inflater;

        public PhotoAdapter(Context context, int size, PhotoClickListener listener) {
            this.imageLoader = null;
            this.photoIndexArrayId = R.array.Gallery10103_photo_index_files;
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = ImageLoader.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = this.resources.getStringArray(this.photoIndexArrayId);
            this.thumbSize = size;
            this.listener = listener;
        }

        @Override
        public final int getItemCount() {
            return this.photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            if (photoHolder != null && photoHolder.thumbnail != null) {
                // The view's tag records which path it is waiting for. When loadDrawable returns a
                // drawable at once, the drawable is shown and the tag cleared. When it returns
                // null, the tag stays set and the ImageLoadTask built for this view and path is
                // left with the loader.
                String imagePath = "Gallery10103/gallery_0/" + this.photoFiles[position];
                ImageLoadTask task = new ImageLoadTask(photoHolder.thumbnail, imagePath);
                photoHolder.thumbnail.setTag(imagePath);
                BitmapDrawable drawable = this.imageLoader.loadDrawable(imagePath, task);
                if (drawable != null) {
                    photoHolder.thumbnail.setImageDrawable(drawable);
                    photoHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each holder gets the square thumbnail size and the click listener handed to the
            // adapter.
            return new PhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false), this.thumbSize, this.listener);
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail;
            private PhotoClickListener listener;

            /**
             * Clicks are always registered; the context menu is registered only when wallpaper or
             * sharing is enabled, so a long press otherwise does nothing. The thumbnail is forced
             * to a size-by-size square.
             */
            public PhotoViewHolder(View itemView, int size, PhotoClickListener listener) {
                super(itemView);
                this.thumbnail = null;
                this.listener = listener;
                itemView.setOnClickListener(this);
                if (Gallery10103.canSetWallpaper || Gallery10103.shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = itemView.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public final void onClick(View view) {
                if (this.listener != null) {
                    this.listener.onPhotoClick(getAdapterPosition());
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // In menu.add, the first argument is the group id that onContextItemSelected
                // switches on (1 wallpaper, 3 share). The second is the item id, which carries
                // this position back to it.
                int i = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery10103.canSetWallpaper) {
                    menu.add(1, i, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery10103.shareEnabled) {
                    menu.add(3, i, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
