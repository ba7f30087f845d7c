/*
 * An activity pages through a fixed set of photo assets named in string array resources, one
 * fragment per page, and lets the user toggle captions, share the current photo or set it as
 * wallpaper. The pager adapter builds each fragment from three parallel arrays and keeps weak
 * references to live fragments so that a caption toggle can reach them. The shared flag
 * captionsVisible is read whenever a fragment is built and is saved across recreation. A wallpaper
 * request passes a storage permission check, then either copies the asset into a public Pictures
 * subfolder, registers it with MediaStore and opens an attach-data chooser, or streams the asset
 * straight to WallpaperManager. A receiver registered in onCreate and unregistered in onDestroy
 * shows a toast when a wallpaper change arrives while wallpaperPending is set.
 */
package com.mivorio.dev129559.app192205;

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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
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
 * Implements OnPageChangeListener so that scrolling and page selection can push the current
 * caption state into the visible fragments.
 */
public class Gallery10105_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
   
   /**
    * Static, so every instance of this activity shares one checker; isParentReachable is its only
    * user here.
    */
   private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
   /**
    * Set to 2 in checkStoragePermissionAndSet. onRequestPermissionsResult matches the literal 2,
    * so the two values must stay equal.
    */
   private int storagePermissionRequestCode;
   int pendingIndex = -1;
   /**
    * When true, onCreate opens the pager at the "index_position" intent extra.
    */
   private boolean useIntentIndex = true;
   /**
    * With this false, neither menu gets a share item, and createShareIntent and createShareChooser
    * both return null.
    */
   private boolean allowShare = false;
   /**
    * With this false, the captions options item is removed. It is also the starting caption state
    * for a fresh launch.
    */
   private boolean allowCaptions = false;


   private final class WallpaperChangeReceiver extends BroadcastReceiver {

      @Override
      public void onReceive(Context context, Intent intent) {
         // Only the first wallpaper-changed broadcast after a direct set shows the toast. Clearing
         // the flag keeps later changes silent.
         if (wallpaperPending) {
            Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
            wallpaperPending = false;            
         }
      }
   }

   /**
    * Evaluated once, when the activity object is constructed. It gates the wallpaper menu items
    * and every wallpaper path.
    */
   private boolean wallpaperSupported = !FeatureFlags.isWallpaperDisabled();
   private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      if (savedInstanceState != null) {
         // Defaults to true when the bundle lacks the key. This runs after onCreate and overrides
         // the value chosen there.
         captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
      }
      super.onRestoreInstanceState(savedInstanceState);
   }
   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      if (outState != null) {
         // The key must match the one read in onCreate and onRestoreInstanceState.
         outState.putBoolean("CaptionState", captionsVisible);
      }
   }

   /**
    * Set just before a direct WallpaperManager.setStream and reset on IOException, so a failed set
    * shows no success toast.
    */
   private boolean wallpaperPending = false;
   /**
    * allowCaptions is declared above this field, so the initializer sees its false value. onCreate
    * replaces it either way.
    */
   private boolean captionsVisible = allowCaptions;
   /**
    * Obtained in onCreate and passed to every fragment that getItem builds.
    */
   private ImageLoader imageLoader = null;
   
   PhotoPagerAdapter pagerAdapter;  
   PhotoViewPager viewPager;
   
   @Override
   public void onPageScrollStateChanged(int state) {
   }
   @Override
   public void onPageScrolled(int position, float positionOffset, int offsetPixels) {
      // While dragging, the page being left and the next page can both be on screen, so both are
      // updated. When position + 1 equals the count, the range check skips it.
      updateFragmentCaption(position, captionsVisible, false);
      updateFragmentCaption(position + 1, captionsVisible, false);
   }
   @Override
   public void onPageSelected(int position) {
      viewPager.pendingState = null;
      updateFragmentCaption(position, captionsVisible, false);
   }
   /**
    * Builds no new state of its own. instantiateItem returns the fragment already held for that
    * position, or creates one through getItem, and the adapter override records it in
    * pageFragments.
    */
   private void updateFragmentCaption(int pageIndex, boolean showCaption, boolean animate) {
      // Guards against -1 and against an index at or past the count.
      if (pageIndex >= 0 && pageIndex < pagerAdapter.getCount()) {
         PhotoViewerFragment frag = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, pageIndex);
         if (frag != null) {
            frag.setCaptionState(showCaption, animate);
         }
      }   
   }
   /**
    * Builds pages from resource arrays and tracks the live fragment for each position, so that the
    * captions toggle can reach pages that are off screen but still alive.
    */
   public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
      /**
       * Weak references keep this map from holding destroyed fragments in memory. Keys are page
       * positions.
       */
      Map<Integer, WeakReference<Fragment>> pageFragments = new HashMap<Integer, WeakReference<Fragment>>();
      public PhotoPagerAdapter(FragmentManager fm) {
         super(fm);
      }
      @Override
      public Fragment getItem(int position) {
         Resources res = getResources();
         if (res != null) {
            String[] photoFiles = res
               .getStringArray(R.array.Gallery10105_photo_files);
            String[] photoTitles = res
               .getStringArray(R.array.Gallery10105_photo_titles);
            String[] photoCaptions = res
               .getStringArray(R.array.Gallery10105_photo_captions);
            // Titles and captions are indexed with the same position as files, so each array needs
            // at least as many entries as the files array. For example, position 3 yields the
            // asset "Gallery10105/gallery_1/" + photoFiles[3], with titles[3] and captions[3].
            if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null)) {
               return PhotoViewerFragment.newInstance("Gallery10105/gallery_1/"
                  + photoFiles[position], photoTitles[position],
                  photoCaptions[position], captionsVisible, imageLoader);
            }
         }
         return null;
      }
      @Override
      public int getCount() {
         // The page count comes from the files array alone and is re-read from resources on every
         // call.
         return getResources().getStringArray(R.array.Gallery10105_photo_files).length;
      }
      @Override
      public Object instantiateItem(ViewGroup container, int position) {
         Object res = super.instantiateItem(container, position);
         
         if (res != null) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) res;
            // Clears any earlier reference for this position before storing the current fragment,
            // so only one live entry per position remains.
            WeakReference<Fragment> pageFrag = pageFragments.get(position);
            if (pageFrag != null) {
               pageFrag.clear();
            }
            pageFragments.put(position, new WeakReference<Fragment>(fragment));
         }
         return res;
      }
      @Override
      public void destroyItem(ViewGroup container, int position, Object object) {
         super.destroyItem(container, position, object);
         // The entry stays in the map but is cleared, so later lookups from get() return null and
         // are skipped.
         WeakReference<Fragment> pageFrag = pageFragments.get(position);
         if (pageFrag != null) {
            pageFrag.clear();
         }
      }
   }
   // Wallpaper

   private Uri saveWallpaperFile(int index, boolean isWallpaper) {
      // Copies the photo asset into the public Pictures subfolder and asks the media scanner to
      // index it. When the copy throws, the failure is shown and null is returned.
      String assetFileName = getPhotoPath(index);

      // getPhotoPath returns "" for an index outside the files array or for an empty entry. In
      // that case this method returns null.
      if (assetFileName != "") {
         Uri assetUri = Uri.parse(assetFileName);
         
         if (assetUri != null) {
            String assetFileSegment = assetUri.getLastPathSegment();
            // The extension includes the dot. For example, the segment "sea.jpg" gives ".jpg".
            String fileExt = assetFileSegment.substring(assetFileSegment.lastIndexOf("."));

            String baseName = "image";

            // With isWallpaper true, the saved file is named "wallpaper" plus the asset's
            // extension. Repeated saves then become wallpaper.jpg, wallpaper1.jpg and so on.
            // setAsWallpaper passes wallpaperSupported, which is true whenever it gets here.
            if (isWallpaper) {
               if (assetFileSegment != null && !"".equals(assetFileSegment)) {
                  fileExt = assetFileSegment.substring(assetFileSegment.lastIndexOf("."));
                  baseName = "wallpaper";
               } else {
                  baseName = "wallpaper";
                  fileExt = ".jpg";
               }
            } else {
               if (assetFileSegment != null && !"".equals(assetFileSegment)) {
                  baseName = assetFileSegment;
               } else {
                  fileExt = ".jpg";
               }
            }

            File outputFolder = null;

            // Both branches end in the same named subfolder of Pictures. The public-directory API
            // is used when the platform provides it, and the older branch builds the same path by
            // hand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
               outputFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), java.io.File.separator + "Hintergrundbilder  HQ");
            } else {
               outputFolder = new File(
                  Environment.getExternalStorageDirectory() + java.io.File.separator + "Pictures" + java.io.File.separator + "Hintergrundbilder  HQ");
            }

            // Creates the folder and any missing parents on first use.
            if (!outputFolder.exists()) {
               outputFolder.mkdirs();
            }

            String outputFolderPath = outputFolder.getAbsolutePath();

            String outputFileUriStr = null;
            if (outputFolderPath != null) {
               outputFileUriStr = buildUniqueFileUri(outputFolderPath, baseName, fileExt);
            }

            Uri outputFileUri = null;
            File outputFile = null;

            if (outputFileUriStr != null) {
               outputFileUri = Uri.parse(outputFileUriStr);
               if (outputFileUri != null) {
                  outputFile = new File(outputFileUri.getPath());
               }
            }

            if (outputFile != null) {
               try {
                  // AssetManager.openFd only works for assets stored uncompressed. A compressed
                  // asset throws an IOException here, which leads to the toast and a null result.
                  copyDescriptorToFile(getResources().getAssets().openFd(assetFileName), outputFile);
                  // Asks the media scanner to index the new file. The scan runs asynchronously,
                  // which is why getMediaStoreUri can insert the row itself.
                  sendBroadcast(new Intent(
                     Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                     outputFileUri));
               } catch (IOException e) {
                  e.printStackTrace();
                  Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                  return null;
               }
            }
            return outputFileUri;
         }
      }
      return null;
   }
   /**
    * Looks up the MediaStore row whose DATA column equals the file's absolute path and returns its
    * content Uri. For example, _ID 42 becomes EXTERNAL_CONTENT_URI with "/42" appended. With no
    * row, it inserts one if the file exists, and otherwise returns null.
    */
   private static Uri getMediaStoreUri(Context context, File path) {
      ContentResolver resolver = context.getContentResolver();
      String absPath = path.getAbsolutePath();
      Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
         new String[] { MediaStore.Images.Media._ID },
         MediaStore.Images.ImageColumns.DATA + "=? ",
         new String[] { absPath }, null);
      if (cursor != null && cursor.moveToFirst()) {
         int id = cursor.getInt(cursor
            .getColumnIndex(MediaStore.Images.ImageColumns._ID));
         Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
         // The cursor is closed on both the found and the not-found branch before anything is
         // returned.
         cursor.close();
         return Uri.withAppendedPath(baseUri, String.valueOf(id));
      } else {
         if (cursor != null) {
            cursor.close();
         }
         if (path.exists()) {
            // Inserting a row gives the chooser a content Uri even when the media scan has not yet
            // finished.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DATA, absPath);
            return context.getContentResolver().insert(
               MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
         } else {
            // File doesn't exist.
            return null;
         }
      }
   }
   private static String buildUniqueFileUri(String folderPath,
         String fileName, String fileExt) {
      String fullFileName = fileName + fileExt;
      File file = new File(folderPath, fullFileName);
      int i = 0;

      while (file.exists()) {
         ++i;
         fullFileName = fileName + i + fileExt;
         file = new File(folderPath, fullFileName);
      }

      return "file://" + folderPath + java.io.File.separator + fullFileName;
   }

   /**
    * Copies the asset's byte range into the file in 8 KB blocks. Both streams are closed in the
    * finally block, and any IOException is logged and rethrown to the caller.
    */
   private static void copyDescriptorToFile(AssetFileDescriptor descriptor, File file) throws IOException {
      InputStream in = null;
      OutputStream out = null;
      
      try {
         byte[] buf = new byte[8192];
         in = new BufferedInputStream(descriptor.createInputStream());
         out = new BufferedOutputStream(new FileOutputStream(file));
         
         int len;
         // read returns -1 at the end of the asset's region, which ends the loop.
         while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
         }
      } catch (IOException e) {
         e.printStackTrace();
         throw e;
      } finally {
         try {
            if (in != null) {
               in.close();
            }
            if (out != null){
               out.close();
            }
         } catch (IOException e) {
            e.printStackTrace();
            throw e;
         }
      }
   }

   /**
    * There are three outcomes. If the permission is already held, the wallpaper is set at once. If
    * the system wants a rationale, a dialog is shown first. Otherwise the permission is requested
    * directly, and onRequestPermissionsResult continues the flow.
    */
   private void checkStoragePermissionAndSet() {
      storagePermissionRequestCode = 2;
            
      if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
         if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Show rationale
            showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
               @Override   
               public void onClick(DialogInterface dialog, int which) {
                  if (which == DialogInterface.BUTTON_POSITIVE) {
                     // The system request starts only when the user presses OK. Cancel uses the
                     // same listener but does nothing.
                     ActivityCompat.requestPermissions(Gallery10105_Content.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
                  }
               }
            });
         } else {
            // Request permission
            ActivityCompat.requestPermissions(Gallery10105_Content.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
         }
      } else {
         // Permission is available
         setWallpaper(viewPager.getCurrentItem());
      }
   }
   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      switch (requestCode) {
      case 2:
         // A denial, or an empty result array from an interrupted request, does nothing. The page
         // used is the one current when the result arrives, not when the request was made.
         if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setWallpaper(viewPager.getCurrentItem());
         }
         break;
      default:
         super.onRequestPermissionsResult(requestCode, permissions, grantResults);
         break;
      }
   }
   /**
    * Both buttons share one listener, so the listener must check which to tell OK from Cancel.
    */
   private void showPermissionRationale(String message, DialogInterface.OnClickListener okListener) {
      new AlertDialog.Builder(this)
         .setMessage(message)
         .setPositiveButton(android.R.string.ok, okListener )
         .setNegativeButton(android.R.string.cancel, okListener)
         .create()
         .show();
   }

   // Share
   private Intent createShareIntent(int index) {
      // Copies the asset into the app's private files directory. The file name is the current time
      // in milliseconds plus the asset's extension, so repeated shares do not overwrite each
      // other. The file is then exposed through a content Uri.
      if (allowShare) {
         Intent shareIntent = new Intent(Intent.ACTION_SEND);
         shareIntent.setType("image/*");      
         String tmpFilePath = getPhotoPath(index);

         if (tmpFilePath != "") {
            String extension = tmpFilePath.substring(tmpFilePath.lastIndexOf("."));

            String tmpFileName = String.valueOf(System.currentTimeMillis()) + extension;
            File tmpFile = new File(getFilesDir(), tmpFileName);

            try {
               // AssetManager.open also reads compressed assets, unlike the openFd path used for
               // wallpapers.
               InputStream is = getAssets().open(tmpFilePath);
               byte[] buffer = new byte[1024];
               OutputStream os = new FileOutputStream(tmpFile);
               int count;
               while ((count = is.read(buffer, 0, 1024)) > 0) {
                  os.write(buffer, 0, count);
               }
               os.close();
               is.close();

               // The authority is the package name plus ".provider".
               Uri fileUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", tmpFile);
               
               // Lets the receiving app read the content Uri without holding any storage
               // permission.
               shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
               shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

               return shareIntent;
            } catch (Exception e) {
               // Any failure, in the copy or in the Uri lookup, gives null, and callers then start
               // no share.
               return null;
            }
         }
      }
      return null;
   }

   /**
    * Wraps the share intent in a system chooser titled with share_using. Returns null when sharing
    * is off or the intent could not be built.
    */
   private Intent createShareChooser(int index) {
      if (allowShare) {
         Intent shareIntent = createShareIntent(index);
         if (shareIntent != null) {
            return Intent.createChooser(shareIntent, getString(R.string.share_using));
         }
      }
      return null;
   }



   private void setWallpaper(int index) {
      if (wallpaperSupported) {
         // From GINGERBREAD on, or when WallpaperHelper prefers it, the chooser route is used.
         // Only older platforms without that preference stream the asset directly.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserPreferred()) {
            setAsWallpaper(index);
         } else {
            String imageFile = getPhotoPath(index);
            if (imageFile != "") {
               try {
                  // Set before setStream so that the resulting wallpaper-changed broadcast shows
                  // the success toast.
                  wallpaperPending = true;
                  // try-with-resources closes the asset stream even if setStream throws.
                  try (InputStream imageStream = getResources().getAssets().open(imageFile)) {
                     WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                     wallpaperManager.setStream(imageStream);
                  }
                  getActivityTitleForAnalytics();
               } catch (IOException e) {
                  wallpaperPending = false;
                  Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
               }
            }
         }
      }
   }

   /**
    * Saves a copy of the asset, resolves its MediaStore Uri and offers an ACTION_ATTACH_DATA
    * chooser for it. If no activity can handle the chooser, it falls back to the wallpaper picker,
    * or failing that to a direct setStream.
    */
   private void setAsWallpaper(int index) {
      if (wallpaperSupported) {
         String imageFile = getPhotoPath(index);
         if (imageFile != "") {
            Uri outputFileUri = saveWallpaperFile(index, this.wallpaperSupported);
            // saveWallpaperFile has already shown a toast if the copy failed, so returning quietly
            // is enough here.
            if (outputFileUri == null) {
               return;
            }
            Uri mediaStoreUri = getMediaStoreUri(this, new File(outputFileUri.getPath()));
            
            // A null here means the file was not found on disk, and nothing is launched.
            if (mediaStoreUri != null) {
               Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
               setAsIntent.setDataAndType(mediaStoreUri, "image/*");
               setAsIntent.putExtra("mimeType", "image/*");
               // Grants the chosen app read and write access to the MediaStore Uri.
               setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);      
               Intent chooserIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
               chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

               getActivityTitleForAnalytics();

               try {
                  startActivity(chooserIntent);
               } catch (ActivityNotFoundException e) {
                  // Falls back only when the chooser itself cannot be started.
                  if (WallpaperHelper.hasWallpaperPicker()) {
                     WallpaperHelper.showWallpaperPicker(this);
                  } else {
                     try {
                        if (imageFile != "") {
                           try {
                              wallpaperPending = true;
                              try (InputStream imageStream = getResources().getAssets().open(imageFile)) {
                                 WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                 wallpaperManager.setStream(imageStream);
                              }
                              getActivityTitleForAnalytics();
                           } catch (IOException ex) {
                              wallpaperPending = false;
                              Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                           }
                        }
                     } catch (NullPointerException ex) {
                     }
                  }
               }
            }
         }      
      }
   }
   /**
    * Maps a page index to its asset path. For example, index 0 with files[0] = "a.jpg" gives
    * "Gallery10105/gallery_1/a.jpg". An out-of-range index or an empty entry gives "".
    */
   private String getPhotoPath(int index) {
      String[] fileNames = getResources()
            .getStringArray(R.array.Gallery10105_photo_files);
      
      if (index >= 0 && index < fileNames.length) {
         if (!"".equals(fileNames[index])) {
            return "Gallery10105/gallery_1/" + fileNames[index];
         }
      }
      return "";
   }
   
   @Override
   protected String getActivityTitleForAnalytics() {
      return getString(R.string.Gallery10105_activity_title);
   }

   @Override
   protected String getActivityTypeForAnalytics() {
      return "Photo";
   }
   
   @Override
   protected int getDetailOverridesResId() {
      // Swaps each unpinned detail style for its pinned counterpart. Any other style passes
      // through unchanged.
      int result = super.getDetailOverridesResId();
      if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
         result = R.style.DetailOverrides_PinnedWithBackgroundImage;
      }
      else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
         result = R.style.DetailOverrides_PinnedNoImage;
      }
      
      return result;
   }
   @Override
   protected boolean getHandleCustomWindowColor() {
      return false;
   }

   
   @Override
   protected boolean isDetailActivity() {
      return true;
   }

   @Override
   public String[] getParentClassNamesArray() {
      return getResources().getStringArray(R.array.activity_000_classes);
   }

   @Override
   protected boolean isParentReachable() {
      // Delegates to the shared static checker with the key "material".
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
   
      // Context menu group ids match those added in onCreateContextMenu: 1 for wallpaper and 3 for
      // share. Group 2 is consumed with no action.
      int index = viewPager.getCurrentItem();
      if (index != -1) {
         switch (item.getGroupId()) {
         case 1: // Wallpaper
               if (this.wallpaperSupported) {
                  this.checkStoragePermissionAndSet();
               }
               return true;
         case 2:
            return true;
         case 3: // Share
            if (allowShare) {
               Intent shareIntent = createShareChooser(index);
               if (shareIntent != null) {
                  this.startActivity(shareIntent);
               }
            }
            return true;
         }
      }
      return super.onContextItemSelected(item);
   }

   @Override
   public void onCreate(final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setToolbarTitle(R.string.Gallery10105_activity_title);
      
      if (savedInstanceState != null) {
         // Restoring from saved state defaults to captions shown. A fresh launch starts from
         // allowCaptions.
         captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
      } else {
         captionsVisible = allowCaptions;
      }
      imageLoader = ImageLoader.getInstance(this);
      
      IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
      // Paired with unregisterReceiver in onDestroy.
      registerReceiver(wallpaperChangeReceiver, filter);

      pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
      viewPager = findViewById(R.id.pager); 
      // Converts 16 dp to pixels. For example, at density 2.0 the pages are spaced 32 px apart.
      viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));     
      viewPager.setAdapter(pagerAdapter);
      viewPager.setOnPageChangeListener(this);

      if (this.useIntentIndex) {
         Bundle extras = getIntent().getExtras();
         int index = -1;
         if (extras != null) {
            // -1 means the extra is absent, and the pager then stays on page 0. ViewPager clamps
            // an out-of-range index to the valid pages.
            index = extras.getInt("index_position", -1);
         }
         if (index != -1) {
            viewPager.setCurrentItem(index, false);
         }
      }

      // Ad loading starts here and again in onDelayedAdLoad.
      findViewById(R.id.contentAdLayout);
      int adPosition = AdConstants.value;
      AdLoader.load();
   }

   @Override
   public void onCreateContextMenu(ContextMenu menu, View v,
         ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);
      
      menu.setHeaderTitle(R.string.photo_context_menu_title);

      if (wallpaperSupported) {
         // Group ids 1 and 3 are the values that onContextItemSelected switches on.
         menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
      }
      if (allowShare) {
         menu.add(3, 0, 0, R.string.photo_context_menu_share);
      }
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      
      // Inflate the menu to add items to the action bar if it is present.
      getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
      if (menu != null) {
         // Items for disabled features are removed from the inflated menu. The share item is added
         // separately below, only when sharing is enabled.
         if (!allowCaptions) {
            menu.removeItem(R.id.captions);
         }
         if (!wallpaperSupported) {
            menu.removeItem(R.id.set_as_wallpaper);
         }
      }
      if (allowShare) {
         MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
         if (shareItem != null) {
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (shareItem != null) {
               shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
               shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
         }
      }
      return super.onCreateOptionsMenu(menu);
   }
   
   @Override
   public void onDelayedAdLoad() {
      super.onDelayedAdLoad();
      
      findViewById(R.id.contentAdLayout);
      int adPosition = AdConstants.value;
      AdLoader.load();      
   }
   
   @Override
   public void onDestroy() {
      super.onDestroy();
      // Balances the registration made in onCreate, so the receiver does not outlive the activity.
      unregisterReceiver(wallpaperChangeReceiver);
   }
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      int itemId = item.getItemId();

      switch (itemId) {
      case R.id.set_as_wallpaper:
         this.checkStoragePermissionAndSet();
         return true;
      case R.id.share:
         // This item exists only when allowShare added it in onCreateOptionsMenu.
         this.startActivity(createShareChooser(viewPager.getCurrentItem()));
         return true;
      case R.id.captions:
         // The current page animates its change. The other live pages in pageFragments change
         // without animation. Pages created later read captionsVisible in getItem.
         captionsVisible = !captionsVisible;
         int currentViewerIndex = viewPager.getCurrentItem();
         updateFragmentCaption(currentViewerIndex, captionsVisible, true);

         // Checks every position, but only fragments still held by their weak reference are
         // updated.
         for (int i = 0; i < pagerAdapter.getCount(); ++i) {
            WeakReference<Fragment> frag =  pagerAdapter.pageFragments.get(i);
            PhotoViewerFragment pvf = (PhotoViewerFragment) ((frag != null) ? frag.get() : null);
            if (i != currentViewerIndex && pvf != null) {
               pvf.setCaptionState(captionsVisible, false);
            }
         }

         return true;
      default: 
         return super.onOptionsItemSelected(item);
      }
   }

   @Override
   public void onPause() {
      super.onPause();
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
      // Supplies the layout that onCreate searches for R.id.pager and the ad container.
      setContentView(R.layout.photo_main);
   }
}
