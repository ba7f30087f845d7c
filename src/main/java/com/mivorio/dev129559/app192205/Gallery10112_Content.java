/*
 * Shows a swipeable gallery of photos bundled as app assets, one page per entry in a string-array
 * resource, and lets the user share the current photo or set it as wallpaper from the options or
 * context menu. Caption visibility is a single activity-wide flag: it is pushed into the live page
 * fragments while paging and when toggled, and saved across recreation under "CaptionState".
 * Wallpaper actions first pass a storage permission check; once it is granted, the asset is copied
 * to a public Pictures folder, looked up or inserted in MediaStore, and offered through an "attach
 * data" chooser, with direct WallpaperManager calls as a fallback. Sharing copies the asset into
 * the app's files directory and hands out a FileProvider URI. A broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, shows a success toast when a wallpaper change arrives
 * while a direct set is pending.
 */
package com.mivorio.dev129559.app192205;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mivorio.dev129559.app192205.ads.AdConstants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own page-change listener, so the three pager callbacks near the end keep
 * caption state in step with swipes.
 */
@SuppressWarnings("unused")
public class Gallery10112_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    // -- Private Static Members -------------------------------------------------------
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    // -- Members ----------------------------------------------------------------------
    int selectedPosition = -1;
    /**
     * Assigned in onCreate; setFragmentCaptions and the menu handlers dereference it, so they
     * depend on onCreate having run.
     */
    PhotoPagerAdapter adapter;
    /**
     * Every menu action works on pager.getCurrentItem(), not on the view that opened the menu.
     */
    PhotoViewPager pager;
    // Request code used when asking for the storage permission.
    private static final int REQUEST_STORAGE_PERMISSIONS_FOR_WALLPAPER = 2;
    // The ID of the permission request that can be set based on the action that needs the permissions.
    private int permissionRequestCode;

    // -- Private Configuration Variables ----------------------------------------------
    private boolean applyIntentIndex = true;
    /**
     * Read once when the activity object is built. When false, the wallpaper menu items are
     * removed and setWallpaper and launchSetAsChooser do nothing.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    /**
     * When false, createShareChooser and createShareIntent return null and no share items are
     * added to either menu.
     */
    private boolean shareEnabled = true;
    /**
     * When false, the captions menu item is removed. It is also the caption state used on a fresh
     * start with no saved state.
     */
    private boolean captionsEnabled = false;

    // -- Private Variables ------------------------------------------------------------
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
    /**
     * Set to true just before a WallpaperManager.setStream call and cleared on IOException or by
     * the receiver. The success toast is shown only while this is true.
     */
    private boolean wallpaperPending = false;
    /**
     * This initial copy is replaced in onCreate, either from saved state (default true) or from
     * captionsEnabled.
     */
    private boolean captionsVisible = captionsEnabled;
    /**
     * Set in onCreate before the adapter is created, so fragments built by getItem receive the
     * loader instance instead of this initial null.
     */
    private ImageLoader imageLoader = null;

    /**
     * Determines if there is a rationale that we should show before asking for a permission.
     * If we should show the rationale, display the rationale, otherwise, request the permission.
     * If the permission is already granted, the current photo is set as wallpaper.
     *
     * @param permission            The permission to check.
     * @param rationaleDlgMsg       The rationale dialog message to show for this permission.
     * @param permissionRequestCode The ID of the permission request.
     */
    private void checkStoragePermission(
            final String permission,
            final String rationaleDlgMsg,
            final int permissionRequestCode) {
        // onRequestPermissionsResult checks permissionRequestCode to decide what to do.
        this.permissionRequestCode = permissionRequestCode;

        // There are three outcomes: already granted, so act now; denied with a rationale due, so
        // show the dialog first; denied without one, so request directly.
        if (PackageManager.PERMISSION_GRANTED != android.support.v4.content.ContextCompat.checkSelfPermission(
                this,
                permission)) {
            // Android returns true here after an earlier denial that did not pick "don't ask
            // again".
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                showPermissionRationale(rationaleDlgMsg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int result) {
                        // Only OK starts the request. Cancel goes through the same listener and
                        // simply drops the wallpaper action.
                        if (result == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(
                                    Gallery10112_Content.this, // The source of this request.
                                    new String[]{permission},  // The permissions to request.
                                    Gallery10112_Content.this.permissionRequestCode);
                        }
                    }
                });
            } else {
                // The answer arrives in onRequestPermissionsResult, which calls setWallpaper for
                // the current page when the permission is granted.
                ActivityCompat.requestPermissions(this, new String[]{permission}, permissionRequestCode);
            }
        } else {
            // The granted path always sets the wallpaper, whatever request code was passed, so
            // this helper only suits the wallpaper action as written.
            setWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Shows the rationale for the specified permission.
     *
     * @param rationaleDlgMsg The rationale dialog message to show for this permission.
     * @param onClickListener The event handler to handle clicking on the dialog buttons.
     */
    private void showPermissionRationale(
            final String rationaleDlgMsg,
            final DialogInterface.OnClickListener onClickListener) {
        // Both buttons use one listener, which tells them apart by the button constant passed to
        // onClick.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(rationaleDlgMsg)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .create()
                .show();
    }

    /**
     * Maps a pager position to an asset path, e.g. position 2 with array entry "sea.jpg" gives
     * "Gallery10112/gallery_3/sea.jpg". Out-of-range positions and blank entries give "", which
     * callers test to skip their work.
     */
    private String getPhotoAssetPath(int position) {
        Resources resources = getResources();
        String[] fileNames = resources.getStringArray(R.array.Gallery10112_photo_files);
        String fileName = "";
        if (position >= 0 && position < fileNames.length) {
            if (!"".equals(fileNames[position])) {
                fileName = "Gallery10112/gallery_3/" + fileNames[position];
            }
        }
        return fileName;
    }

    /**
     * Returns null when sharing is off or the intent could not be built, and both callers check
     * for null before startActivity.
     */
    private Intent createShareChooser(int position) {
        Intent result = null;
        if (shareEnabled) {
            Intent share = createShareIntent(position);
            if (share != null) {
                result = Intent.createChooser(share, getString(R.string.share_using));
            }
        }
        return result;
    }

    /**
     * Builds an ACTION_SEND intent for a readable copy of the asset. Any failure during the copy
     * or URI lookup yields null.
     */
    private Intent createShareIntent(int position) {
        Intent result = null;
        if (shareEnabled) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            String assetPath = getPhotoAssetPath(position);
            // An empty path means no photo for this position, so no intent is built and null is
            // returned.
            if (assetPath != "") {
                /*
                 * The asset path only works from within the app, so the asset is copied to a
                 * file that other apps can read through the FileProvider.
                 */
                // Determine the extension of the original file, so that we can save the
                // temporary file with the same extension.
                String extension = assetPath.substring(assetPath.lastIndexOf("."));
                // The extension comes from the last dot, e.g. ".../sea.png" gives ".png", and the
                // current time in milliseconds becomes the base name. Each share therefore writes
                // a new file.
                String fileName = System.currentTimeMillis() + extension;
                File imageFile = new File(getFilesDir(), fileName);

                // Read the asset and write it to a temporary file in the
                // files directory.
                try {
                    // Try-with-resources closes both streams before the URI is built, so the file
                    // is complete when another app reads it.
                    try (InputStream inputStream = getAssets().open(assetPath);
                         FileOutputStream fileOutputStream = new FileOutputStream(imageFile)) {
                        byte[] buffer = new byte[1024];
                        int bytesRead;

                        // The loop stops when read returns -1 at end of stream (or 0), and only
                        // the bytes actually read are written.
                        while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) > 0) {
                            fileOutputStream.write(buffer, 0, bytesRead);
                        }
                    }

                    // Get the uri using the FileProvider class
                    Uri imageUri = FileProviderWrapper.getUriForFile(getApplicationContext(),
                            getPackageName() + ".provider",
                            imageFile
                    );

                    // Grant read access to the receiving app.
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // Add the mapped URI to EXTRA_STREAM so that other apps know
                    // which data to access.
                    share.putExtra(Intent.EXTRA_STREAM, imageUri);
                    // The result is set only after the copy, the URI lookup and the extras all
                    // succeeded. Any exception in the catch below leaves it null.
                    result = share;
                } catch (Exception e) {
                    // This method returns null if it fails.
                }
            }
        }
        return result;
    }

    /**
     * The range check drops -1 and the pos + 1 that onPageScrolled passes on the last page.
     * instantiateItem returns the existing fragment for the position or creates one through
     * getItem.
     */
    private void setFragmentCaptions(int position, boolean visible, boolean animate) {
        if (position >= 0 && position < adapter.getCount()) {
            // The cast requires every page to be a PhotoViewerFragment, which holds because
            // getItem only creates those.
            PhotoViewerFragment fragment = (PhotoViewerFragment) adapter.instantiateItem(pager, position);
            if (fragment != null) {
                fragment.setCaptionState(visible, animate);
            }
        }
    }

    /**
     * Creates one fragment per photo and keeps weak references by position, so the caption toggle
     * can reach live pages without keeping destroyed fragments reachable.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Entries are cleared but never removed, so a lookup may return a reference whose get() is
         * null, or no reference for positions never shown.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Reads three parallel arrays and indexes all of them with the same position. Titles and
         * captions must be at least as long as the files array, which alone sets getCount.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment result = null;
            Resources resources = getResources();
            if (resources != null) {
                String[] imageArray =
                        resources.getStringArray(R.array.Gallery10112_photo_files);
                String[] titleArray =
                        resources.getStringArray(R.array.Gallery10112_photo_titles);
                String[] captionArray =
                        resources.getStringArray(R.array.Gallery10112_photo_captions);
                if (imageArray != null && titleArray != null && captionArray != null) {
                    // Passing captionsVisible at creation makes new or recreated pages match the
                    // current toggle state.
                    result = PhotoViewerFragment.newInstance(
                            "Gallery10112/gallery_3/" + imageArray[position],
                            titleArray[position],
                            captionArray[position],
                            captionsVisible,
                            imageLoader
                    );
                }
            }
            return result;
        }

        @Override
        public int getCount() {
            // The array is re-read from resources on every call instead of being cached.
            return getResources().getStringArray(R.array.Gallery10112_photo_files).length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment already attached for this position or builds one
            // via getItem.
            Object newFragment = super.instantiateItem(container, position);
            if (newFragment != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) newFragment;
                // Any previous reference for this slot is cleared before the new one is stored, so
                // the map holds one reference per position.
                WeakReference<Fragment> oldFragment = fragmentRefs.get(position);
                if (oldFragment != null) {
                    oldFragment.clear();
                }
                fragmentRefs.put(position, new WeakReference<>((Fragment) fragment));
            }
            return newFragment;
        }

        @Override
        public void destroyItem (ViewGroup container, int position, Object object) {
            // After the superclass removes the fragment, the stored reference is cleared so the
            // caption loop skips this position.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> fragment = fragmentRefs.get(position);
            if (fragment != null) {
                fragment.clear();
            }
        }
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Reachability of the parent screen is delegated to the shared static checker with the key
        // "material".
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected void setContentView() {
        // The layout must provide R.id.pager and R.id.contentAdLayout, which onCreate looks up.
        setContentView(R.layout.photo_main);
    }

    @Override
    protected
    @Nullable
    String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery10112_activity_title);
    }

    @Override
    protected
    @Nullable
    String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery10112_activity_title);
        // On recreation the saved flag is used, defaulting to true if the key is missing. On a
        // fresh start captionsEnabled (false) is used.
        captionsVisible = (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;
        imageLoader = ImageLoader.getInstance(this);

        // Registered here and unregistered in onDestroy; the two calls must stay paired, because
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        // The adapter must exist before setAdapter and before the intent index moves the pager.
        adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        // Converts 16 dp to pixels for the gap between pages, e.g. 32 px at a display density of
        // 2.0.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(adapter);
        // Registering the activity here routes scroll and selection events to the caption updates
        // below.
        pager.setOnPageChangeListener(this);
        int position = -1;
        // The "index_position" extra picks the starting page. -1 (absent) leaves the pager on page
        // 0, and false jumps there without animation.
        if (applyIntentIndex) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                position = extras.getInt("index_position", -1);
            }
            if (position != -1) {
                pager.setCurrentItem(position, false);
            }
        }

        // Start loading the content ad.
        findViewById(R.id.contentAdLayout);
        int adPosition = AdConstants.value;
        // The same ad loading steps are repeated in onDelayedAdLoad.
        AdLoader.load();
    }

    @SuppressLint("InlinedApi")
    private Uri copyPhotoToPictures(int position, boolean isWallpaper) {
        String fileName = "";
        File imageFile = null;
        String photoAssetPath = getPhotoAssetPath(position);
        if (photoAssetPath != "") {
            Uri photoUri = Uri.parse(photoAssetPath);
            if (photoUri != null) {
                // The last path segment is the asset's file name, e.g.
                // "Gallery10112/gallery_3/sea.jpg" gives "sea.jpg".
                fileName = photoUri.getLastPathSegment();
                // From "sea.jpg" this takes ".jpg". A name without a dot would make substring
                // throw.
                String assetExtension = fileName.substring(fileName.lastIndexOf("."));
                String fileExtension;
                String baseName;
                // A wallpaper copy uses the base name "wallpaper". launchSetAsChooser passes
                // wallpaperEnabled, which is true on that path.
                if (isWallpaper) {
                    if (fileName == null || "".equals(fileName)) {
                        fileExtension = ".jpg";
                        baseName = "wallpaper";
                    } else {
                        fileExtension = assetExtension;
                        baseName = "wallpaper";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileExtension = ".jpg";
                        baseName = "image";
                    } else {
                        fileExtension = assetExtension;
                        // The base name keeps the full file name, so a non-wallpaper copy of
                        // "sea.jpg" is saved as "sea.jpg.jpg".
                        baseName = fileName;
                    }
                }
                File pictureDir;
                // From API 8 the public Pictures directory is used. Older versions build the same
                // location by hand from external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    pictureDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Hintergrundbilder  HQ");
                } else {
                    pictureDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Hintergrundbilder  HQ");
                }
                // Creates the whole folder chain when it is missing, before a unique name is
                // chosen inside it.
                if (pictureDir != null && !pictureDir.exists()) {
                    pictureDir.mkdirs();
                }
                if (pictureDir != null) {
                    fileName = pictureDir.getAbsolutePath();
                    if (fileName != null) {
                        fileName = uniqueFileUri(fileName, baseName, fileExtension);
                    }
                }
                Uri uriResult = null;
                if (fileName != null) {
                    uriResult = Uri.parse(fileName);
                    if (uriResult != null) {
                        imageFile = new File(uriResult.getPath());
                    }
                }
                if (imageFile != null) {
                    Resources resources = getResources();
                    AssetManager assetManager = resources.getAssets();
                    try {
                        // AssetManager.openFd works only for assets stored uncompressed in the
                        // APK. Any IOException is logged and shown, and no URI is returned.
                        copyAssetToFile(assetManager.openFd(photoAssetPath), imageFile);
                        // The scan broadcast asks the media scanner to index the new file so it
                        // appears in galleries.
                        Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uriResult);
                        sendBroadcast(mediaScannerIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return null;
                    }
                }
                return uriResult;
            }
        }
        return null;
    }

    /**
     * Finds the MediaStore content URI for a file by matching its absolute path in the DATA
     * column, e.g. row id 42 gives EXTERNAL_CONTENT_URI + "/42". With no match and an existing
     * file it inserts a row holding just the path; otherwise it returns null. The cursor is closed
     * on every branch.
     */
    private static Uri getMediaStoreUri(Context context, File file){
        String path = file.getAbsolutePath();
        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri returnUri = null;
        String[] projection = new String[] {MediaStore.Images.ImageColumns._ID};
        String selection = MediaStore.Images.ImageColumns.DATA + "=? ";
        String[] selectionArgs = new String[] { path };
        String sortOrder = null;

        Cursor cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, sortOrder);
        if ( cursor != null && cursor.moveToFirst() ) {
            // MediaColumns._ID and ImageColumns._ID are the same column name, so this finds the
            // projected column.
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            returnUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id) );
        } else if ( file.exists() ){
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            returnUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (cursor != null) {
            cursor.close();
        }
        return returnUri;
    }

    private static String uniqueFileUri(String parentDir, String baseName, String extension) {
        String newName = baseName + extension;
        File newFile = new File(parentDir, newName);
        int count = 0;
        while (newFile.exists()) {
            count++;
            newName = baseName + count + extension;
            newFile = new File(parentDir, newName);
        }
        return "file://" + parentDir + File.separator + newName;
    }

    /**
     * Streams the asset into the destination file through an 8 KB buffer. IOExceptions are printed
     * and rethrown so the caller can report failure, and the finally block closes both streams.
     */
    private static void copyAssetToFile(
            AssetFileDescriptor assetFd,
            File         destPath) throws IOException {
        InputStream in        = null;
        OutputStream out      = null;

        try {
            byte[] buffer = new byte[8 * 1024];
            in  = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destPath));

            int len;
            // read returns -1 at end of stream. Each pass writes only the len bytes just read.
            while ((len = in.read(buffer))!=-1){
                out.write(buffer,0,len);
            }
        } catch (IOException e){
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if(in!=null)
                    in.close();
                if(out!=null)
                    out.close();
            }
            catch (IOException e){
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Copies the photo to Pictures, converts it to a MediaStore URI, and offers it to apps that
     * accept ACTION_ATTACH_DATA. If no activity can take the chooser, it opens a wallpaper picker
     * when one exists, or else sets the wallpaper directly.
     */
    private void launchSetAsChooser(int position) {
        if (wallpaperEnabled) {
            String photoAssetPath = getPhotoAssetPath(position);
            if (photoAssetPath != "") {
                // -- Copy the asset to the device Pictures folder ----------------------------
                Uri imageUri = copyPhotoToPictures(position, wallpaperEnabled);
                // Null means copyPhotoToPictures already failed and showed its toast.
                if (imageUri == null) {
                    return;
                }
                imageUri = getMediaStoreUri(this, new File(imageUri.getPath()));
                if (imageUri != null) {
                    // -- Display the chooser ---------------------------------------------------
                    Intent i = new Intent(Intent.ACTION_ATTACH_DATA);
                    // The type is set on the data and repeated in a "mimeType" extra.
                    i.setDataAndType(imageUri, "image/*");
                    i.putExtra("mimeType", "image/*");
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(i, getString(R.string.set_as_chooser_title));
                    // NEW_TASK starts the chooser in its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        // Reached only when no activity handles the chooser intent.
                        if (WallpaperHelper.hasWallpaperPicker()) {
                            WallpaperHelper.showWallpaperPicker(this);
                        } else {
                            try {
                                if (photoAssetPath != "") {
                                    try {
                                        // Set before setStream so that the wallpaper-changed
                                        // broadcast this produces triggers the success toast.
                                        wallpaperPending = true;
                                        Resources resources = getResources();
                                        AssetManager assetManager = resources.getAssets();
                                        try (InputStream is = assetManager.open(photoAssetPath)) {
                                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                            wallpaperManager.setStream(is);
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e1) {
                                        // On failure the flag is reset so a later, unrelated
                                        // wallpaper change does not show a success toast.
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                                // Do nothing
                            }
                        }
                    }
                }
            }
        }
    }

    private void setWallpaper(int position) {
        if (wallpaperEnabled) {
            // On API 9 and above the chooser is always used. Below that it is used only when
            // WallpaperHelper.isChooserPreferred() is true, otherwise WallpaperManager is used
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserPreferred()) {
                launchSetAsChooser(position);
            } else {
                // Sets the wallpaper directly from the asset stream, with no copy to external
                // storage.
                String photoAssetPath = getPhotoAssetPath(position);
                if (photoAssetPath != "") {
                    try {
                        // Set before setStream for the same reason as in the fallback above.
                        wallpaperPending = true;
                        Resources resources = getResources();
                        AssetManager assetManager = resources.getAssets();
                        try (InputStream inputStream = assetManager.open(photoAssetPath)) {
                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                            wallpaperManager.setStream(inputStream);
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e1) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Items are told apart by group id: 1 is wallpaper and 3 is share. onContextItemSelected
     * switches on these ids, so both places must change together.
     */
    @Override
    public void onCreateContextMenu(
            ContextMenu  menu,
            View         v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Acts on the current page, and returns true once a known group id is handled.
        int position = pager.getCurrentItem();
        if (position != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        // Check for the storage permission, displaying a rationale if needed.
                        checkStoragePermission(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                getString(R.string.file_save_permission_request),
                                REQUEST_STORAGE_PERMISSIONS_FOR_WALLPAPER);
                    }
                    break;
                // Group 2 is handled but does nothing, and no item in this class is added with
                // that group.
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent share = createShareChooser(position);
                        if (share != null) {
                            startActivity(share);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Removes the captions and wallpaper items when those features are off, and adds the share
     * item in code with R.id.share so onOptionsItemSelected can match it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            MenuItem shareMenuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                // The toggle animates the current page and then applies the state to the other
                // live pages without animation.
                captionsVisible = !captionsVisible;
                int position = pager.getCurrentItem();
                setFragmentCaptions(position, captionsVisible, true);
                for (int i = 0; i < adapter.getCount(); i++) {
                    // There is no reference for positions never instantiated, and get() returns
                    // null for destroyed ones. Both cases, and the current position, are skipped.
                    WeakReference<Fragment> fragmentReference = adapter.fragmentRefs.get(i);
                    Fragment fragment = null;
                    if (fragmentReference != null) {
                        fragment = fragmentReference.get();
                    }
                    PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
                    if (i != position && photoFragment != null) {
                        photoFragment.setCaptionState(captionsVisible, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                // The item is removed when wallpaperEnabled is false, and setWallpaper checks the
                // flag again after permission.
                checkStoragePermission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        getString(R.string.file_save_permission_request),
                        REQUEST_STORAGE_PERMISSIONS_FOR_WALLPAPER);
                return true;
            case R.id.share:
                Intent share = createShareChooser(pager.getCurrentItem());
                if (share != null) {
                    startActivity(share);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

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
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(@Nullable Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Uses the same "CaptionState" key that onCreate and onRestoreInstanceState read.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
           // Reads the same value onCreate already read, defaulting to true when the key is
           // absent.
           captionsVisible =  savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Inner class, so it reads and clears the activity's wallpaperPending. Any wallpaper change
     * arrives here, but the toast appears only while a set is pending.
     */
    final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        int adPosition = AdConstants.value;
        // Repeats the ad loading steps from onCreate.
        AdLoader.load();
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Forces the pinned variants of the two unpinned detail styles and returns any other style
     * unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int result = super.getDetailOverridesResId();
        if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            result = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
            result = R.style.DetailOverrides_PinnedNoImage;
        }
        return result;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    // Called while the pager scrolls between pages.
    @Override
    public final void onPageScrolled(int pos, float offset, int offsetPixels) {
        // Both the page at pos and the one after it can be visible mid-swipe, so both get the
        // current state. pos + 1 past the last page is ignored by the range check.
        setFragmentCaptions(pos, captionsVisible, false);
        setFragmentCaptions(pos + 1, captionsVisible, false);
    }

    // Called when a new page becomes selected.
    @Override
    public final void onPageSelected(int pos) {
        pager.pendingState = null;
        // Applies caption state to the newly selected page without animation.
        setFragmentCaptions(pos, captionsVisible, false);
    }

    // Called when the scroll state changes.
    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * Handles only the wallpaper request code and passes others on. grantResults can be empty when
     * the request is interrupted, hence the length check. The page used is the one current when
     * the result arrives.
     */
    @Override
    public void onRequestPermissionsResult(
            final int requestCode,
            final @NonNull String[] permissions,
            final @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE_PERMISSIONS_FOR_WALLPAPER:
                if ((grantResults.length > 0) &&  (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    int position = pager.getCurrentItem();
                    setWallpaper(position);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
