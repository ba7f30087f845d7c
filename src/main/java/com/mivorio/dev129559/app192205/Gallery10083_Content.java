/*
 * Shows a swipeable pager of bundled photo assets, with optional captions, sharing, and setting
 * the current photo as wallpaper. onCreate builds a PhotoPagerAdapter whose fragments come from
 * three parallel string arrays. The page-change callbacks and the captions menu item push the
 * shared captionsVisible flag into those fragments. Sharing copies the asset into internal storage
 * and offers it through a FileProvider URI in a chooser. Setting a wallpaper first checks storage
 * write permission, then either copies the asset to a public pictures folder and offers it through
 * an ACTION_ATTACH_DATA chooser, or streams it to WallpaperManager; a receiver registered in
 * onCreate and unregistered in onDestroy shows a success toast.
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
 * Implements the page-change listener itself, so scrolling and selection can re-apply the caption
 * state to the fragments nearest the visible page.
 */
public class Gallery10083_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    PhotoViewPager pager;
    /**
     * Static, so one checker is shared by every instance of this activity; isParentReachable
     * queries it with the key "material".
     */
    private static ParentChecker parentChecker = new ParentChecker(); // cache this one

    int styleId = -1;

    /**
     * When true, onCreate jumps to the page given by the index_position intent extra.
     */
    private boolean useIntentIndex = true;
    /**
     * Read once when the activity is constructed; it gates the wallpaper menu item, the
     * context-menu entry and both wallpaper paths.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    /**
     * False here, so the captions menu item is removed and captionsVisible starts false on a fresh
     * launch.
     */
    private boolean captionsEnabled = false;

    /**
     * Registered for ACTION_WALLPAPER_CHANGED in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set just before WallpaperManager.setStream and cleared on failure or by the receiver, so
     * only a change this activity started produces a toast.
     */
    private boolean wallpaperPending = false;

    // default to false if no state is reloaded
    private boolean captionsVisible = captionsEnabled;

    /**
     * Assigned in onCreate before the adapter is attached, so getItem hands each new fragment the
     * instance obtained there.
     */
    private ImageLoader imageLoader = null;

    PhotoPagerAdapter adapter;

	/**
	 * Set to 2 by checkWallpaperPermission and reused by the rationale dialog;
	 * onRequestPermissionsResult compares against the literal 2.
	 */
	private int permissionRequestCode;

    public Gallery10083_Content() {
		super();
	}

	private Uri copyPhotoToGallery(int position,boolean wallpaper) {
        String asset = photoAssetPath(position);
        if (asset == "") return null;
		
	  Uri asset_uri = Uri.parse(asset);
	  if (asset_uri == null) return null;
	  
	  String asset_name = asset_uri.getLastPathSegment();
	  // The extension keeps its leading dot, so photo.jpg yields .jpg.
	  String asset_extension = asset_name.substring(asset_name.lastIndexOf("."));
	  
	  String filename_pre = asset_name;
	  String extension_def = asset_extension;
	  
	  // Wallpaper copies share the base name wallpaper, so repeated sets produce wallpaper.jpg,
	  // wallpaper1.jpg and so on.
	  if (wallpaper) {
	        filename_pre = "wallpaper";
	        if ((asset_name == null) || ("".equals(asset_name))) {
	            extension_def = ".jpg";
	        } else {
	            extension_def = asset_name.substring(asset_name.lastIndexOf("."));
	        }
	  } else {
	        if ((asset_name == null) || ("".equals(asset_name))) {
	            filename_pre = "image";
	            extension_def = ".jpg";
	        }
	  }
      File pictureFolder = null;
	  // FROYO added getExternalStoragePublicDirectory; older releases build the same Pictures path
	  // from the storage root by hand, under the same fixed folder name.
	  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
		pictureFolder = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				File.separator + "Hintergrundbilder  HQ");
	  }
	  else pictureFolder = new File(Environment.getExternalStorageDirectory()
			  + File.separator+"Pictures"+ File.separator + "Hintergrundbilder  HQ");	  

        // mkdirs creates missing parent folders as well; if the folder still cannot be made,
        // opening the output file throws and the catch below shows the failure toast.
        if (!pictureFolder.exists()) {
            pictureFolder.mkdirs();
        }
        String basePath = pictureFolder.getAbsolutePath();

        if (basePath != null) {
            basePath = uniqueFilePath(basePath, filename_pre,
                    extension_def);
        }
		
		Uri fileUri = null;
		File f = null;
        if (basePath != null) {
        fileUri = Uri.parse(basePath);
		if (fileUri != null)
			f = new File(fileUri.getPath());
        }
        if (f != null) {
            try {
                // openFd works only for assets stored uncompressed in the APK; a compressed asset
                // throws here and takes the toast path.
                AssetFileDescriptor afd = getResources().getAssets().openFd(asset);
                copyAssetToFile(afd,f);
                // Asks the media scanner to index the new file so gallery apps list it.
                Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                sendBroadcast(scanFileIntent);
            } catch (IOException exc) {
                exc.printStackTrace();
                Toast.makeText(this,R.string.failed_to_set_wallpaper,Toast.LENGTH_LONG).show();
                return null;
            }
        }

		return fileUri;
	}

    /**
     * Streams the asset through an 8 KB buffer into file, overwriting any existing content.
     * Exceptions are logged and rethrown so copyPhotoToGallery can report the failure with a
     * toast.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File file) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));
            int read;
            // read returns -1 only at end of stream and may return fewer than 8192 bytes, so only
            // the bytes actually read are written.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException exc) {
            exc.printStackTrace();
            throw exc;
        } finally {
            // a failure while closing replaces any earlier exception
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException exc) {
                exc.printStackTrace();
                throw exc;
            }
        }
    }

    /**
     * Returns the MediaStore content URI for imageFile. It looks the file up by its DATA path
     * first and inserts a new row only if no row matches. For a matching row with id 42, the
     * result is EXTERNAL_CONTENT_URI with /42 appended. Returns null when no row matches and the
     * file does not exist.
     */
    private static Uri findOrInsertMediaUri(Context context, File imageFile) {
        String path = imageFile.getAbsolutePath();
        String [] projection = { MediaStore.Images.Media._ID };

        // Match on the file path
        String selection = MediaStore.Images.Media.DATA + "=? ";
        String [] selectionArgs = new String[] { path };
        Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(queryUri, projection,
                selection, selectionArgs, null );
        Uri toreturn;
        // A null cursor skips straight to the insert, and the cursor is closed on both the found
        // and not-found branches before leaving.
        if( cursor!= null ) {
            if( cursor.moveToFirst() ) {
                int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int id = cursor.getInt(idIndex);
                toreturn = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                cursor.close();
                return toreturn;
            }
            cursor.close();
        }
        // We didn't find this image file in the media database, so
        // let's insert it:
        if( imageFile.exists() ) {
            // Only the DATA column is set, so the new row is keyed by the same absolute path just
            // searched for.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            toreturn = contentResolver.insert(
                    queryUri, values);
        } else {
            return null;
        }
        return toreturn;
    }

    private static String uniqueFilePath(String basePath, String preExt, String ext) {
        int count = 0;
        String fileName = preExt + ext;
        File folderFile = new File(basePath, fileName);
        while (folderFile.exists()) {
            // Pre-increment makes the first suffix 1, not 0.
            fileName = preExt + ++count + ext;
            folderFile = new File(basePath, fileName);
        }
        return "file://" + basePath + File.separator + fileName;
    }
	
	/**
	 * Shows the toast only when wallpaperPending was set just before a setStream call. The flag
	 * is cleared after one toast, so other WALLPAPER_CHANGED broadcasts stay silent.
	 */
	final class WallpaperSetReceiver extends BroadcastReceiver {
			@Override
			public final void onReceive(Context context, Intent intent) {
				if (wallpaperPending) {
					Toast.makeText(context,R.string.wallpaper_set_successfully,Toast.LENGTH_LONG).show();
					wallpaperPending = false;
				}
			}
	}
	
	@Override
    protected int getDetailOverridesResId() {
        int detailOverridesResId = super.getDetailOverridesResId();
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;
        }
        return detailOverridesResId;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
	
	@Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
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
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // get the localized Gallery10083 activity title
        return getString(R.string.Gallery10083_activity_title);
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    /**
     * Applies the wallpaper for the current page at once if storage write access is already held.
     * If the system says a rationale should be shown, a confirmation dialog comes first; otherwise
     * the permission is requested directly. In both request cases, applyWallpaper runs later from
     * onRequestPermissionsResult when access is granted.
     */
    private void checkWallpaperPermission() {
        this.permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            applyWallpaper(pager.getCurrentItem());
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    // The permission is requested only after the user confirms.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        ActivityCompat.requestPermissions(Gallery10083_Content.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery10083_Content.this.permissionRequestCode);
                    }
                }
            });
        } else {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
    }

	/**
	 * Builds one PhotoViewerFragment per entry of the photo files array and keeps weak references
	 * to them by position. The captions menu item can then reach live fragments without keeping
	 * destroyed ones alive.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position; a destroyed page's entry is cleared, not removed, so get on it
         * returns null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * super.instantiateItem returns the existing fragment for a page that is still attached,
         * which is how updateFragment fetches a live page.
         */
        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // released in destroyItem
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
                // Any older reference for this position is cleared before being replaced.
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return obj;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public final int getCount() {
            // The count is re-read from resources on every call; it sets the page range and the
            // bounds used by updateFragment and the captions loop.
            return Gallery10083_Content.this.getResources().getStringArray(R.array.Gallery10083_photo_files).length;
        }

        /**
         * Builds the fragment for a position from the files, titles and captions arrays at the
         * same index, so all three arrays need at least getCount entries. The value of
         * captionsVisible at creation time sets the fragment's initial caption state.
         */
        @Override
        public final Fragment getItem(int position) {
            Resources resources = Gallery10083_Content.this.getResources();
            if (resources != null) {
                String[] files = resources.getStringArray(R.array.Gallery10083_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery10083_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery10083_photo_captions);
                if (files != null && titles != null && captions != null) {
                    // Uses the same Gallery10083/gallery_2/ prefix as photoAssetPath, so the pager
                    // and the share and wallpaper actions refer to the same asset.
                    return PhotoViewerFragment.newInstance("Gallery10083/gallery_2/"+files[position], titles[position], captions[position], captionsVisible, imageLoader);
                }
                return null;
            }
            return null;
        }
    }
	
	/**
	 * Applies captionState to the fragment at position and ignores positions outside 0 to getCount
	 * minus 1. This lets onPageScrolled pass position plus 1 on the last page without a bounds
	 * error.
	 */
	private void updateFragment(int position, boolean captionState, boolean animated) {
        if (position >= 0 && position < this.adapter.getCount()) {
            PhotoViewerFragment frag = (PhotoViewerFragment) this.adapter.instantiateItem(pager, position);
            if (frag != null) {
                frag.setCaptionState(captionState, animated);
            }
        }
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // Items for disabled features are left out of the menu.
            if (!this.captionsEnabled){ menu.removeItem(R.id.captions); }
            if (!this.wallpaperEnabled){ menu.removeItem(R.id.set_as_wallpaper); }
        }
        if (this.shareEnabled) {
            // The share item is added in code with the R.id.share id, which onOptionsItemSelected
            // matches.
            MenuItem share = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                if (share != null) {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);	
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
			
			// Builds the chooser for the page now showing; a null chooser, from disabled sharing
			// or a failed copy, is ignored.
			case R.id.share:
			{
				Intent chooser = createShareChooser(pager.getCurrentItem());
				if (chooser != null) {
					startActivity(chooser);
				}
				return true;
			}
			
            // Flips the shared flag and animates the visible page, then updates every other live
            // page without animation. Pages not yet created pick up the flag in getItem.
            case R.id.captions:
                captionsVisible = !captionsVisible;
				int currentIndex = pager.getCurrentItem();
				updateFragment(currentIndex, captionsVisible, true);
				// update all but the visible fragment
				for (int i = 0; i < adapter.getCount(); i++) {
					Fragment fragment = null;
					// A missing or cleared reference leaves fragment null, and that page is
					// skipped.
					WeakReference<Fragment> ref = adapter.fragmentRefs.get(i);
					if (ref != null) {
						fragment = ref.get();
					}
					PhotoViewerFragment frag = (PhotoViewerFragment) fragment;
					if (i != currentIndex && frag != null) {
						frag.setCaptionState(captionsVisible, false);
					}
				}
				return true;
			// The wallpaper item goes through the permission check before anything is copied.
			case R.id.set_as_wallpaper:
				checkWallpaperPermission();
				return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(contextmenu, view, menuInfo);
        contextmenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            contextmenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
         if (shareEnabled) {
            contextmenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }	
	
	 @Override
    public boolean onContextItemSelected(MenuItem item) {
		// Acts on the page now showing in the pager.
		int position = this.pager.getCurrentItem();
        if (position != -1) {
            Intent shareChooser;
            switch (item.getGroupId()) {
                case 1:
					if (wallpaperEnabled)
						checkWallpaperPermission();
                    return true;
                // Group 2 is consumed without action; this method adds no item in that group.
                case 2:
					return true;
                case 3:
					if (shareEnabled) {
						if ((shareChooser = createShareChooser(position)) != null) {
								startActivity(shareChooser);
							}
                    }
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }
        return super.onContextItemSelected(item);
    }
	
	/**
	 * Wraps createShareIntent in a system chooser titled with share_using. Returns null when
	 * sharing is off or the intent could not be built.
	 */
	private Intent createShareChooser(int position) {
        if (shareEnabled) {
            Intent shareIntent = createShareIntent(position);
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return null;
    }
	
	/**
	 * Copies the asset into the app's internal files directory and shares it as an ACTION_SEND
	 * image stream. The file name is the current time in milliseconds plus the asset's extension,
	 * so each share writes a new file. Any exception during the copy or the URI lookup returns
	 * null.
	 */
	private Intent createShareIntent(final int position) {
	   if (shareEnabled) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
		
		String asset = photoAssetPath(position);
		if (asset == "") return null;
		
		String asset_extension = asset.substring(asset.lastIndexOf("."));
		String timestamp = Long.toString(System.currentTimeMillis()); 
		String new_asset = timestamp + asset_extension;
		
		File file = new File(getFilesDir(), new_asset);
		
		try {
            // try-with-resources closes both streams even when the copy fails.
            try (InputStream in  = getAssets().open(asset);
				FileOutputStream fileOutputStream = new FileOutputStream(file)) {
				byte[] buffer = new byte[1024];
				int read;

				// The loop stops when read returns 0 or -1; only the bytes actually read are
				// written.
				while((read = in.read(buffer, 0, buffer.length)) > 0) {
					fileOutputStream.write(buffer, 0, read);
				}
			}

			Uri data = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName()+".provider",file);
	        // The read grant lets the app picked in the chooser open the content URI.
	        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	        intent.putExtra(Intent.EXTRA_STREAM, data);

	        return intent;
		} catch(Exception e) {
			return null;
		}
    }
    return null;
  }
	
    /**
     * On API 9 and later, or when WallpaperHelper supports it, the image is handed to a "set as"
     * chooser. Otherwise the asset stream goes straight to WallpaperManager. Nothing happens
     * unless wallpaperEnabled is true.
     */
    private void applyWallpaper(int position) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserPreferred()) {
		    	attachWallpaperIntent(position);		  
            }
            else {
                String asset = photoAssetPath(position);
                if (asset == "") return;
                try {
                    // The flag is raised before setStream so the WALLPAPER_CHANGED broadcast that
                    // follows shows the success toast; a failure lowers it again.
                    wallpaperPending = true;
                    try (InputStream is = getResources().getAssets().open(asset)) {
                        WallpaperManager.getInstance(this).setStream (is);
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this,R.string.failed_to_set_wallpaper,Toast.LENGTH_LONG).show();
                }
            }  
        }		
    } 

	/**
	 * Copies the asset to the public pictures folder as a wallpaper file, resolves its MediaStore
	 * URI, and offers it through an ACTION_ATTACH_DATA chooser so the user picks the app that sets
	 * it. If no activity can take the chooser, it opens WallpaperHelper's picker when one exists.
	 * Otherwise it streams the asset straight to WallpaperManager, as applyWallpaper does.
	 */
	private void attachWallpaperIntent(int position) {
	     if (wallpaperEnabled) {
		   String asset = photoAssetPath(position);
		   if (asset != "") {
				// wallpaperEnabled is true inside this block, so the copy is always named as a
				// wallpaper file.
				Uri image_uri = copyPhotoToGallery(position,wallpaperEnabled);
				if (image_uri == null) return;
				// The chooser receives the MediaStore content URI, not the file URI, and the grant
				// flags below apply to it.
				Uri gallery_uri = findOrInsertMediaUri(this, new File(image_uri.getPath()));
				if (gallery_uri != null) {
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(gallery_uri, "image/*");
					intent.putExtra("mimeType", "image/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooser = Intent.createChooser(intent,
							getString(R.string.set_as_chooser_title));
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);			
					
					getActivityTitleForAnalytics();
					try {
						startActivity(chooser);
					} catch (ActivityNotFoundException e1) {
						// Try alternate approaches
						if(WallpaperHelper.hasWallpaperPicker()) {							
							WallpaperHelper.showWallpaperPicker(this);
                        } else {
					        try {
					             if (asset != "") {
                                   try {
                                        // Same pending-flag handling as in applyWallpaper, so the
                                        // broadcast from this fallback also shows the success
                                        // toast.
                                        wallpaperPending = true;
                                        try (InputStream is = getResources().getAssets().open(asset)) {
                                            WallpaperManager.getInstance(this).setStream (is);
                                        }
                                        getActivityTitleForAnalytics();
                                   } catch (IOException e2) {
                                        wallpaperPending = false;
                                        Toast.makeText(this,R.string.failed_to_set_wallpaper,Toast.LENGTH_LONG).show();
                                   }
                            }  
					        } catch (NullPointerException exc) {
                            // do nothing
					        }
                        }
                    }			
				 }		
			} 			
		 }	
	}
	
	@Override
    public void onBackPressed() {
        super.onBackPressed();
    }
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 2) {
            // An empty grantResults array means the request was interrupted.
            if(grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                applyWallpaper(pager.getCurrentItem());
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
	
	 /**
	  * One listener serves both buttons, so it has to check which for BUTTON_POSITIVE, as
	  * checkWallpaperPermission does.
	  */
	 private void showConfirmDialog(String text, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this).setMessage(text).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
    }

    /**
     * Maps a page position to its asset path, or returns the empty string for an out-of-range
     * position or an empty entry; callers treat that result as no photo. Position 0 with entry
     * a.jpg gives Gallery10083/gallery_2/a.jpg.
     */
    private String photoAssetPath(int position) {
        String[] files = getResources().getStringArray(R.array.Gallery10083_photo_files);

        if (position >= 0 && position < files.length) {
            if (!"".equals(files[position])) {
			  return "Gallery10083/gallery_2/"+files[position];
			  }
        }        
        return "";
    }

	@Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
		
        super.onRestoreInstanceState(savedInstanceState);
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
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Releases the receiver registered in onCreate so broadcasts stop reaching this destroyed
        // activity.
        super.onDestroy();
        unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("CaptionState", captionsVisible);
        }

    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
				
		setToolbarTitle(R.string.Gallery10083_activity_title);	

        if (savedInstanceState != null) {
            // A restored bundle without the key defaults to captions shown. A fresh start takes
            // captionsEnabled instead.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsEnabled;
        }

        // The loader has to exist before setAdapter, because the adapter hands it to every
        // fragment it creates.
        this.imageLoader = ImageLoader.getInstance(this);
		
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(this.wallpaperReceiver, filter);

        adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);

        // Converts 16 dp to pixels for this display; at density 2.0 this gives 32 px.
        int pageMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());

        pager.setPageMargin(pageMarginPx);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);
		
        if (useIntentIndex) {
            Bundle extras = getIntent().getExtras();
            int index = -1;
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }
            // With smooth scroll off the pager jumps without animating; ViewPager clamps an index
            // past the end to the last page.
            if (index != -1) {
                this.pager.setCurrentItem(index, false);
            }
        }
		findViewById(R.id.contentAdLayout);
		int adProvider = AdConstants.value;
		AdLoader.load();
    }
	
	@Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
		findViewById(R.id.contentAdLayout);
		int adProvider = AdConstants.value;
		AdLoader.load();
	}

	// ViewPager.OnPageChangeListener
	@Override
	public final void onPageScrollStateChanged(int state) {

    }

	/**
	 * During a swipe, position is the left page and position plus 1 the page coming in, so both
	 * get the current caption state without animation. updateFragment ignores position plus 1 past
	 * the last page.
	 */
	@Override
	public final void onPageScrolled(int position, float offset, int offsetPixels) {

        this.updateFragment(position, this.captionsVisible, false);
        this.updateFragment(position + 1, this.captionsVisible, false);
    }

	/**
	 * Clears the pager's pendingState and re-applies the current caption state to the newly
	 * selected page without animation.
	 */
	@Override
	public final void onPageSelected(int position) {

        this.pager.pendingState = null;
        this.updateFragment(position, this.captionsVisible, false);
    }

}
