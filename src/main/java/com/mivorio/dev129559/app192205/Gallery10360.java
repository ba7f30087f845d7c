/*
 * Shows the bundled gallery images as a grid of thumbnails and offers two actions per image from a
 * long-press menu: setting it as wallpaper and sharing it. A tap passes the adapter position to a
 * detail activity. Setting a wallpaper goes from the context menu through a storage-permission
 * check to setWallpaper. On most builds setWallpaper then hands off to attachAsWallpaper, which
 * copies the asset into the public pictures folder, looks up its MediaStore entry and opens a
 * chooser. The wallpaperPending flag is shared with the receiver, which is registered in onCreate
 * and unregistered in onDestroy, so that only wallpaper changes started here get a success toast.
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

public class Gallery10360 extends MivorioActivity implements PhotoClickListener {
 /**
  * Static, so the nested static view holder can read the wallpaper and share flags when it decides
  * which context-menu entries to add.
  */
 private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
 private static boolean shareEnabled = true;
 private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
 PhotoAdapter adapter;
 protected RecyclerView recyclerView;
 protected RecyclerView.LayoutManager layoutManager;
 /**
  * Set to 2 before a permission request, which is the code onRequestPermissionsResult expects; the
  * rationale dialog's listener reads it when the user confirms.
  */
 int permissionRequestCode;
 /**
  * Keeps the chosen image index across the asynchronous permission round-trip so
  * onRequestPermissionsResult can still act on it.
  */
 private int pendingPhotoIndex;
 int themeId = -1;
 private int lastIndex = -1;
 /**
  * True from just before a wallpaper stream is written until WallpaperChangeReceiver reports the
  * change or the write fails.
  */
 private boolean wallpaperPending = false;
 private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
 /**
  * itemWidth and spanCount are computed in onCreate from the display size; layoutType 1 gives a
  * grid and any other value a single list.
  */
 private int itemWidth = 0;
 private int spanCount = 0;
 private int layoutType = 1;


 private Uri saveImageToPictures(int i, boolean isWallpaper) {
  String assetPath = getPhotoAssetPath(i);
  if (assetPath == ""
   || Uri.parse(assetPath) == null) {
   return null;
  }
  String file = Uri.parse(assetPath).getLastPathSegment();

  String nameOnly = file;
  String extension = file.substring(file.lastIndexOf("."));
  if (isWallpaper) {
   nameOnly = "wallpaper";
   if (file == null || "".equals(file)) {
    extension = ".jpg";
   }
  }
  else if (file == null || "".equals(file)) {
   nameOnly = "image";
   extension = ".jpg";
  }

  File targetPath;
  // FROYO and later builds ask the system for the public pictures directory; earlier builds build
  // the same folder under external storage by hand.
  if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
   targetPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Hintergrundbilder  HQ");
  }
  else
  {
   targetPath = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Hintergrundbilder  HQ");
  }

  // mkdirs creates any missing parent folders, so uniqueFilePath and the copy find the folder in
  // place.
  if (!targetPath.exists()) {
   targetPath.mkdirs();
  }
  String targetFilePath = targetPath.getAbsolutePath();
  if (targetFilePath != null) {
   targetFilePath = uniqueFilePath(targetFilePath, nameOnly, extension);
  }
  Uri targetFileUri = null;
  File targetFile = null;
  if (targetFilePath != null) {
   targetFileUri = Uri.parse(targetFilePath);
   if (targetFileUri != null) {
    targetFile = new File(targetFileUri.getPath());
   }
  }

  if (targetFile != null) {
   try {
    // openFd needs the asset to be stored uncompressed in the package. Otherwise it throws an
    // IOException, which is caught below: the failure is shown and null is returned.
    copyAssetTo(getResources().getAssets().openFd(assetPath), targetFile);
    // Asks the media scanner to index the new file so that getMediaStoreUri can find a row for it
    // by path.
    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetFileUri));
   }
   catch (IOException e) {
    e.printStackTrace();
    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
    return null;
   }
  }
  return targetFileUri;
 }

 /**
  * Resolves a file to a MediaStore content Uri by matching its absolute path against the DATA
  * column. If a row exists, the result is EXTERNAL_CONTENT_URI with the _ID appended, for example
  * id 42 gives ".../media/42". Otherwise a new row is inserted with only DATA set when the file
  * exists, and null is returned when it does not.
  */
 private static Uri getMediaStoreUri(Context context, File imageFile) {
  String filePath = imageFile.getAbsolutePath();
  Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[] {filePath}, null);
  if (cursor != null && cursor.moveToFirst()) {
   int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
   cursor.close();
   return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
  }
  if (cursor != null) {
   cursor.close();
  }
  if (imageFile.exists()) {
   ContentValues values = new ContentValues();
   values.put(MediaStore.Images.Media.DATA, filePath);
   return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
  }
  else {
   return null;
  }
 }

 private static String uniqueFilePath(String path, String basename, String extension) {
  int n = 0;
  String nextFilename = basename + extension;
  File file = new File(path, nextFilename);
  while (file.exists()) {
   n++;
   nextFilename = basename + (Integer.toString(n)) + extension;
   file = new File(path, nextFilename);
  }
  return "file://" + path + File.separator + nextFilename;
 }

 /**
  * Streams the asset into the target in 8192-byte chunks. Read and write errors are printed and
  * rethrown, so saveImageToPictures shows its failure toast.
  */
 private static void copyAssetTo(AssetFileDescriptor fs, File target) throws IOException {
  InputStream in = null;
  OutputStream out = null;
  try {
   byte[] buffer = new byte[8192];
   in = new BufferedInputStream(fs.createInputStream());
   out = new BufferedOutputStream(new FileOutputStream(target));
   int bytesRead = 0;
   while ((bytesRead = in.read(buffer)) != -1) {
    out.write(buffer, 0, bytesRead);
   }
  }
  catch (IOException io) {
   io.printStackTrace();
   throw io;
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
   catch (IOException io2) {
    io2.printStackTrace();
    throw io2;
   }
  }
 }

 /**
  * Maps an index in the photo_files array to an asset path under the gallery folder, or "" when
  * the entry is empty. The index must lie inside the array. The adapter shows thumbnails from a
  * different array by the same position, so both arrays must keep the same order.
  */
 private String getPhotoAssetPath(int photoIndex) {
  Resources res = getResources();
  String[] photos = res.getStringArray(R.array.Gallery10360_photo_files);
  if (!"".equals(photos[photoIndex])) {
   String typePath = "Gallery10360/gallery_4/";
   return typePath + photos[photoIndex];
  }
  return "";
 }

 /**
  * Does nothing when wallpapers are disabled. On GINGERBREAD and later, or when the helper prefers
  * a chooser, it delegates to attachAsWallpaper. Otherwise it writes the asset straight to the
  * WallpaperManager.
  */
 private void setWallpaper(int photoIndex) {
  if (!wallpaperEnabled) {
   return;
  }
  if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD
   || WallpaperHelper.isChooserPreferred()) {
   attachAsWallpaper(photoIndex);
   return;
  }

  String photoAsset = getPhotoAssetPath(photoIndex);
  if (photoAsset != "") {
   try {
    // The flag is raised before setStream so that the change broadcast this triggers is recognised
    // by the receiver as the app's own change.
    wallpaperPending = true;
    try (InputStream is = getResources().getAssets().open(photoAsset)) {
     WallpaperManager.getInstance(this).setStream(is);
    }
    getActivityTitleForAnalytics();
   }
   catch (IOException e) {
    wallpaperPending = false;
    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
   }
  }
 }

 /**
  * Saves a copy of the image, obtains a MediaStore Uri for it and offers it through an
  * ACTION_ATTACH_DATA chooser. The second argument to saveImageToPictures is always true here
  * because of the early return, so the copy is named "wallpaper". Any null along the way ends the
  * method silently.
  */
 private void attachAsWallpaper(int photoIndex) {
  if (!wallpaperEnabled) {
   return;
  }

  String photoAsset = getPhotoAssetPath(photoIndex);
  if (photoAsset == "") {
   return;
  }

  Uri wallpaperUri = saveImageToPictures(photoIndex, wallpaperEnabled);
  if (wallpaperUri == null) {
   return;
  }
  Uri mediaStoreUri = getMediaStoreUri(this, new File(wallpaperUri.getPath()));
  if (mediaStoreUri != null) {
   Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
   intent.setDataAndType(mediaStoreUri, "image/*");
   intent.putExtra("mimeType", "image/*");
   // The receiving app reads the image through the content Uri, so it needs the read grant
   // attached to the intent.
   intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);


   String title = getString(R.string.set_as_chooser_title);
   Intent chooser = Intent.createChooser(intent, title);
   chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
   getActivityTitleForAnalytics();
   try {
    startActivity(chooser);
    return;
   }
   catch (ActivityNotFoundException e) {
    if (WallpaperHelper.hasWallpaperPicker()) {
     WallpaperHelper.showWallpaperPicker(this);
     return;
    }
    try
    {
     if (photoAsset != "") {
      try {
       wallpaperPending = true;
       try (InputStream is = getResources().getAssets().open(photoAsset)) {
        WallpaperManager.getInstance(this).setStream(is);
       }
       getActivityTitleForAnalytics();
      }
      catch (IOException e2) {
       wallpaperPending = false;
       Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
      }
     }
    }
    catch (NullPointerException e2) {
    }
   }
  }
 }

 @Override
 public final void onPhotoClick(int position) {
  try {
   Class cls = Class.forName("com.mivorio.dev129559.app192205.Gallery10360_Content");
   Intent intent = new Intent(this, cls);
   intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
   intent.putExtra("index_position", position);
   ActivityLauncher.launch(this, intent);
  }
  catch (ClassNotFoundException classNotFoundException) {
  }
 }

 @Override
 protected String getActivityTitleForAnalytics() {
  return getString(R.string.Gallery10360_activity_title);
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

 @Override
 public boolean onContextItemSelected(MenuItem item) {
  int photoIndex = item.getItemId();
  if (photoIndex != -1) {
   switch (item.getGroupId()) {
    case 1:
    if (wallpaperEnabled) {
     permissionRequestCode = 2;
     pendingPhotoIndex = photoIndex;
     // Saving the copy needs write access to external storage. When the permission is already
     // granted the wallpaper is set at once; otherwise a request is made and the work continues in
     // onRequestPermissionsResult.
     if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      // A rationale dialog is shown first when the system says one is due, and the request is made
      // only if the user presses OK.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

       String msg = getString(R.string.file_save_permission_request);
       DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        @Override
        public final void onClick(DialogInterface dialog, int button) {
         if (button == DialogInterface.BUTTON_POSITIVE) {
          ActivityCompat.requestPermissions(Gallery10360.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
         }
        }
       };
       new android.support.v7.app.AlertDialog.Builder(this).setMessage(msg).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).create().show();
      }
      else
      {
       ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
      }
     }
     else
     {
      setWallpaper(pendingPhotoIndex);
     }
    }
    return true;

    case 2:
    return true;

    case 3:
    if (shareEnabled) {
     Intent shareIntent = null;
     if (shareEnabled) {
      shareIntent = new Intent(android.content.Intent.ACTION_SEND);
      shareIntent.setType("image/jpeg");

      String photoAsset = getPhotoAssetPath(photoIndex);
      if (photoAsset != "") {
       // The stream Uri is the provider authority followed by the asset path. The image is served
       // straight from the assets, with no copy on disk, so no storage permission is needed.
       shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev129559.app192205.provider.FileAssetProvider/" + photoAsset));

       shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
      }
      else {
       shareIntent = null;
      }
     }
     if (shareIntent != null) {
      startActivity(shareIntent);
     }
    }
    return true;
   }
  }

  return super.onContextItemSelected(item);
 }

 @Override
 public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);

  IntentFilter changeFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
  registerReceiver(wallpaperReceiver, changeFilter);

  if (themeId == -1) {
   themeId = ThemeResolver.resolve(this);
  }

  setToolbarTitle(R.string.Gallery10360_activity_title);
  recyclerView = findViewById(R.id.recycler);
  if (recyclerView != null) {

   // Spans are sized so a cell is at most a third of the shorter screen side, then stretched to
   // fill the width. On a 1080x1920 screen, min(360, 640)=360 and 1080/360=3 exactly, so there are
   // 3 cells of 360. On a 1920x1080 screen, 1920/360=5 but 5<5.33, so there are 6 spans and
   // 1920/6=320.
   Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
   itemWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
   spanCount = display.getWidth() / itemWidth;
   if (spanCount < (double) display.getWidth() / itemWidth) spanCount += 1;
   itemWidth = display.getWidth() / spanCount;

   recyclerView.setHasFixedSize(true);

   switch (layoutType) {
    case 1:
    layoutManager = new GridLayoutManager(this, spanCount);
    break;
    case 0:
    default:
    layoutManager = new LinearLayoutManager(this);
   }
   recyclerView.setLayoutManager(layoutManager);

   adapter = new PhotoAdapter(this, itemWidth, this);
   if (layoutType == 1) {
    recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
   }
   recyclerView.setAdapter(adapter);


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
  // Pairs with the registerReceiver call in onCreate; leaving it registered would leak the
  // receiver past the activity.
  unregisterReceiver(wallpaperReceiver);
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
  if (requestCode == 2) {
   if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
    setWallpaper(pendingPhotoIndex);
   }
  }
  else {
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
  setContentView(R.layout.photo_index_main);
 }

 /**
  * Supplies one square thumbnail cell per entry of the photo_index_files array, loading each image
  * by its asset path through the shared ImageLoader.
  */
 public static final class PhotoAdapter extends RecyclerView.Adapter {

  private ImageLoader imageLoader = null;
  private final LayoutInflater inflater;
  Resources resources;
  int photoArrayId = R.array.Gallery10360_photo_index_files;

  String[] photoFiles;
  private int thumbSize;
  private PhotoClickListener clickListener;

  public PhotoAdapter(Context context, int thumbSize, PhotoClickListener clickListener) {
   this.inflater = LayoutInflater.from(context);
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
  public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
   PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
   if (photoHolder != null && photoHolder.thumbnail != null) {
    String assetPath = "Gallery10360/gallery_4/" + photoFiles[position];
    ImageLoadTask task = new ImageLoadTask(photoHolder.thumbnail, assetPath);
    photoHolder.thumbnail.setTag(assetPath);
    BitmapDrawable bmp = imageLoader.loadDrawable(assetPath, task);
    if (bmp != null) {
     photoHolder.thumbnail.setImageDrawable(bmp);
     photoHolder.thumbnail.setTag(null);
    }
   }
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
   final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
   return new PhotoViewHolder(v, thumbSize, clickListener);
  }

  public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

   ImageView thumbnail = null;
   private PhotoClickListener listener;

   /**
    * Sizes the thumbnail as a thumbSize square. It registers for context menus only when at least
    * one menu action is enabled, so with both disabled a long press shows no menu.
    */
   public PhotoViewHolder(View itemView, int thumbSize, PhotoClickListener clickListener) {
    super(itemView);
    listener = clickListener;
    itemView.setOnClickListener(this);
    if (wallpaperEnabled || shareEnabled) {
     itemView.setOnCreateContextMenuListener(this);
    }
    thumbnail = itemView.findViewById(R.id.thumbnail);
    if (thumbnail != null) {
     LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(thumbSize, thumbSize);
     thumbnail.setLayoutParams(param);
    }
   }


   @Override
   public final void onClick(View v) {
    if (listener != null) {
     // getAdapterPosition can be RecyclerView.NO_POSITION when the holder is no longer bound; it
     // is passed on unchanged.
     int index = getAdapterPosition();
     listener.onPhotoClick(index);
    }
   }

   @Override
   public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    // The position becomes each item's id, and the group ids 1 and 3 match the cases in
    // Gallery10360.onContextItemSelected.
    int photoIndex = getAdapterPosition();
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if (wallpaperEnabled) {
     menu.add(1, photoIndex, 0, R.string.photo_context_menu_wallpaper);
    }
    if (shareEnabled) {
     menu.add(3, photoIndex, 0, R.string.photo_context_menu_share);
    }
   }
  }
 }

 /**
  * Reacts to the system wallpaper-changed broadcast only while wallpaperPending is set, so changes
  * made by other apps produce no toast here.
  */
 final class WallpaperChangeReceiver extends BroadcastReceiver {

  @Override
  public final void onReceive(Context context, Intent intent) {
   if (wallpaperPending) {
    Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
    wallpaperPending = false;
   }
  }
 }
}
