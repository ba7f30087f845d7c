/*
 * Shows a fixed set of bundled asset photos in a swipeable pager and lets the user toggle
 * captions, set the current photo as wallpaper, or share it. The pager adapter builds one fragment
 * per entry of the photo file-name string array. Each asset path is that entry prefixed with
 * "Gallery10103/gallery_0/". The shared captionsVisible flag is pushed into fragments as they are
 * created, scrolled or toggled, and it survives recreation under the key "CaptionState". Setting a
 * wallpaper first checks the storage permission, then either copies the asset to public storage
 * and offers an ACTION_ATTACH_DATA chooser, or streams the asset straight into WallpaperManager.
 * In the direct case, wallpaperPending and the broadcast receiver together produce the success
 * toast.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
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
import android.view.MenuInflater;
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

public class Gallery10103_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

	int selectedIndex = -1;

	/**
	 * One instance is shared by every instance of this activity; only isParentReachable queries
	 * it.
	 */
	private static ParentChecker parentChecker = new ParentChecker();
	/**
	 * When true, onCreate opens the pager at the "index_position" extra of the launching intent.
	 */
	private boolean restoreIndexExtra = true;
	/**
	 * Computed once at construction and then gates the wallpaper menu item, the context-menu entry
	 * and both wallpaper methods.
	 */
	private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	/**
	 * Gates the share menu item, the share context-menu entry and both share-intent builders;
	 * while false, those builders return null.
	 */
	private boolean shareEnabled = false;
	/**
	 * When false the captions menu item is removed; it is also the caption default on a fresh
	 * start.
	 */
	private boolean captionsEnabled = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only listens while the activity
	 * exists.
	 */
	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
	/**
	 * Set just before a direct WallpaperManager write and cleared on failure or by the receiver,
	 * so the success toast appears only for changes this screen started.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Field initializers run in declaration order, so captionsEnabled is already set here;
	 * onCreate and onRestoreInstanceState overwrite it.
	 */
	private boolean captionsVisible = captionsEnabled;
	/**
	 * Obtained in onCreate and handed to every fragment that getItem builds; it is null before
	 * onCreate.
	 */
	private ImageLoader imageLoader = null;
	/**
	 * Set to 2 before any request so the rationale dialog's request uses the same code that
	 * onRequestPermissionsResult matches.
	 */
	private int permissionRequestCode;
	/**
	 * Both the adapter and the pager are created in onCreate; the menu, page and permission
	 * callbacks dereference them.
	 */
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;

	final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only changes started by this screen produce a toast; clearing the flag keeps later
			// wallpaper changes silent.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * Page count and content come from the file, title and caption string arrays, indexed in
	 * parallel. It also keeps weak references per position so a caption toggle can reach live
	 * fragments without keeping destroyed ones alive.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Keyed by page position, filled in instantiateItem, emptied in destroyItem and read by
		 * the captions menu action.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Re-read from resources on each call; getItem assumes the titles and captions arrays
			// are at least this long.
			String[] fileArray = getResources().getStringArray(R.array.Gallery10103_photo_files);
			return fileArray.length;
		}

		@Override
		public Fragment getItem(int i) {
			String imageFile = "";
			String imageTitle = "";
			String imageCaption = "";

			Resources res = getResources();

			if (res != null) {

				String[] fileArray = res.getStringArray(R.array.Gallery10103_photo_files);
				String[] titlesArray = res.getStringArray(R.array.Gallery10103_photo_titles);
				String[] captionsArray = res.getStringArray(R.array.Gallery10103_photo_captions);

				if (fileArray != null && titlesArray != null && captionsArray != null) {
					// For a file entry x.jpg the fragment gets the asset path
					// Gallery10103/gallery_0/x.jpg, the same prefix that getAssetPath uses.
					imageFile = "Gallery10103/gallery_0/" + fileArray[i];
					imageTitle = titlesArray[i];
					imageCaption = captionsArray[i];

					// Passing the current captionsVisible lets a newly created page match the
					// present toggle state.
					return PhotoViewerFragment.newInstance(imageFile, imageTitle, imageCaption, captionsVisible, imageLoader);
				}
			}

			// Reached only when resources or one of the arrays is null.
			return null;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// Only the referent is cleared; the map entry stays until instantiateItem replaces it
			// for that position.
			WeakReference<Fragment> ref = fragmentRefs.get(Integer.valueOf(position));
			if (ref != null) {
				ref.clear();
			}

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Super returns the attached fragment for the position or creates one via getItem;
			// setFragmentCaptions relies on this to fetch a page's fragment.
			Object obj = super.instantiateItem(container, position);
			if (obj != null) {
				PhotoViewerFragment f = (PhotoViewerFragment) obj;
				WeakReference<Fragment> ref = fragmentRefs.get(Integer.valueOf(position));
				if (ref != null) {
					ref.clear();
				}
				// Replacing the entry keeps the map pointing at the newest fragment for each
				// position.
				fragmentRefs.put(Integer.valueOf(position), new WeakReference<Fragment>(f));
			}
			return obj;
		}
	}

	private Uri saveImageForWallpaper(int selectedIndex, boolean isWallpaper) {

		String fileUri = getAssetPath(selectedIndex);
		Uri imageUri = null;

		if (fileUri != "") {

			imageUri = Uri.parse(fileUri);
			File fileToSave = null;

			if (imageUri != null) {

				String imageFile = imageUri.getLastPathSegment();
				// The extension keeps its dot, so "x.png" gives ".png".
				String extension = imageFile.substring(imageFile.lastIndexOf("."));

				// For a wallpaper the base name becomes "wallpaper" and the asset's extension is
				// kept, so "x.png" is saved as wallpaper.png; otherwise the asset's own name is
				// used.
				if (isWallpaper) {
					// Use wallpaper as filename if wallpaper file is valid.
					if (imageFile == null || "".equals(imageFile)) {
						imageFile = "wallpaper";
						extension = ".jpg";
					} else {
						extension = imageFile.substring(imageFile.lastIndexOf("."));
						imageFile = "wallpaper";
					}
				} else {
					if (imageFile == null || "".equals(imageFile)) {
						imageFile = "image";
						extension = ".jpg";
					}
				}

				// Save into a subfolder of the public pictures directory.

				File saveFolder = null;

				// From API 8 the public Pictures directory call is used; older versions build the
				// same Pictures path by hand under the storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
					saveFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Hintergrundbilder  HQ");
				else
					saveFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Hintergrundbilder  HQ");

				// Creates the folder with any missing parents before the name check and copy.
				if (!saveFolder.exists()) {
					saveFolder.mkdirs();
				}

				String path = saveFolder.getAbsolutePath();

				if (path != null) {
					path = uniqueFileName(path, imageFile, extension);
				}

				if (path != null) {
					imageUri = Uri.parse(path);
					if (imageUri != null) {
						fileToSave = new File(imageUri.getPath());
					} else {
						fileToSave = null;
					}
				} else {
					imageUri = null;
					fileToSave = null;
				}

				// Copy the asset to the external storage.
				if (fileToSave != null) {
					try {
						// openFd works only for assets stored uncompressed in the package;
						// otherwise it throws and the failure toast is shown.
						copyAssetToFile(getResources().getAssets().openFd(fileUri), fileToSave);
						// Asks the media scanner to index the new file so it can show up in
						// MediaStore.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						// The null result makes setWallpaperByIntent stop before building any
						// intent.
						return null;
					}
				}
			}
		}

		return imageUri;
	}

	/**
	 * Copy the asset behind the given descriptor into the target file.
	 *
	 * @param fd descriptor of the asset to copy
	 * @param targetFile file to write
	 * @throws IOException
	 */
	private static void copyAssetToFile(AssetFileDescriptor fd, File targetFile) throws IOException {

		InputStream inStream = null;
		OutputStream outStream = null;

		try {

			// Copies in 8 KB chunks until read returns -1; closing the buffered output in finally
			// flushes the last partial buffer to the file.
			byte[] buffer = new byte[8192];
			inStream = new BufferedInputStream(fd.createInputStream());
			outStream = new BufferedOutputStream(new FileOutputStream(targetFile));

			int read = 0;

			while ((read = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, read);
			}

		} catch (IOException e) {
			e.printStackTrace();
			// Rethrown so the caller can report the failure with its toast.
			throw e;
		} finally {

			try {
				if (inStream != null) {
					inStream.close();
				}
				if (outStream != null) {
					outStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	private static String uniqueFileName(String path, String filename, String extension) {

		String newFilename = filename + extension;
		String newPath = "";
		File f = new File(path, newFilename);
		int suffixValue = 0;

		while (f.exists()) {
			suffixValue++;
			newFilename = filename + suffixValue + extension;
			f = new File(path, newFilename);
		}

		newPath = "file://" + path + File.separator + newFilename;

		return newPath;
	}

	/**
	 * Set the current photo as wallpaper, asking for the storage permission
	 * first if it has not been granted.
	 */
	private void setWallpaperWithPermission() {

		// Set before the dialog so the deferred request in the listener reuses the code the result
		// callback handles.
		permissionRequestCode = 2;

		// With the permission already granted, the wallpaper is set at once for the visible page;
		// otherwise the outcome arrives later in onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

			// The rationale appears when the platform says to explain first; only the positive
			// button goes on to request, and cancel ends the flow.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							ActivityCompat.requestPermissions(Gallery10103_Content.this, new String[] {
								Manifest.permission.WRITE_EXTERNAL_STORAGE
							}, permissionRequestCode);
						}
					}
				});
			} else {
				ActivityCompat.requestPermissions(this, new String[] {
					Manifest.permission.WRITE_EXTERNAL_STORAGE
				}, 2);
			}
		} else {
			setWallpaperFromAsset(pager.getCurrentItem());
		}
	}
	
	/**
	 * Indexes outside 0..count-1 are ignored, which covers position+1 past the last page during
	 * scrolling. instantiateItem may create the fragment if it is not attached yet.
	 */
	private void setFragmentCaptions(int index, boolean visible, boolean animate) {

		if (index >= 0 && index < pagerAdapter.getCount()) {
			PhotoViewerFragment currentFragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager,
                    index);
			if (currentFragment != null) {
				currentFragment.setCaptionState(visible, animate);
			}
		}

	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		switch (requestCode) {
			case 2: {

				// On grant, the page that is current when the result arrives is used; on denial
				// nothing happens.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					setWallpaperFromAsset(pager.getCurrentItem());

				}
			}
			break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

	}

	private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {

		// Both buttons share one listener, which tells them apart by its which argument.
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
	}

	/**
	 * Copies the asset into the app's private files directory and returns an ACTION_SEND intent
	 * carrying a provider Uri with read access granted. It returns null when sharing is off, the
	 * index has no asset, or any step throws.
	 */
	private Intent createShareIntent(int index) {

		Intent shareIntent = null;

		if (shareEnabled) {

			shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("image/*");

			String imagePath = getAssetPath(index);

			if (imagePath != "") {

				String extension = imagePath.substring(imagePath.lastIndexOf("."));
				// A millisecond timestamp plus the asset's extension, such as <millis>.png, gives
				// each share its own file.
				String tempFilename = System.currentTimeMillis() + extension;
				File tempFile = new File(getFilesDir(), tempFilename);

				InputStream in;
				try {
					in = getAssets().open(imagePath);
					byte[] buff = new byte[1024];
					FileOutputStream fileOut = new FileOutputStream(tempFile);
					int read = 0;
					while ((read = in.read(buff, 0, buff.length)) > 0) {
						fileOut.write(buff, 0, read);
					}

					fileOut.close();
					in.close();

					// The provider authority is the package name plus ".provider".
					Uri fileUri = FileProviderWrapper.getUriForFile(getApplicationContext(), (getPackageName() + ".provider"), tempFile);

					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

				} catch (Exception e) {
					// Any failure while copying or building the Uri turns into null, which
					// createShareChooser passes on.
					shareIntent = null;
				}
			} else {
				shareIntent = null;
			}
		}

		return shareIntent;
	}

	private Intent createShareChooser(int index) {

		Intent chooser = null;

		if (shareEnabled) {

			Intent shareIntent = createShareIntent(index);

			if (shareIntent != null) {
				// Wrapped in a chooser titled with share_using; stays null if the share intent
				// could not be built.
				chooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
		}
		return chooser;
	}

	/**
	 * Returns the asset path for a valid index with a non-empty entry, and "" otherwise. For
	 * example, index 3 with three entries gives "", and callers skip on "".
	 */
	private String getAssetPath(int selectedIndex) {

		String imagePath = "";
		String[] fileArray = getResources().getStringArray(R.array.Gallery10103_photo_files);

		if (selectedIndex >= 0 && selectedIndex < fileArray.length) {
			if (!"".equals(fileArray[selectedIndex])) {
				imagePath = "Gallery10103/gallery_0/" + fileArray[selectedIndex];
			}
		}

		return imagePath;
	}
	
	private void setWallpaperFromAsset(int index) {

		if (wallpaperEnabled) {

			// From API 9, or when the helper prefers the chooser, the intent route is used; the
			// direct stream write runs only otherwise.
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || (WallpaperHelper.isChooserPreferred())) {

				setWallpaperByIntent(index);

			} else {

				String imagePath = getAssetPath(index);

				if (imagePath != "") {

					try {
						// The flag is raised before setStream so the resulting broadcast produces
						// the success toast; try-with-resources closes the asset stream.
						wallpaperPending = true;
						try (InputStream ins = getResources().getAssets().open(imagePath)) {
							WallpaperManager.getInstance(this).setStream(ins);
						}
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						// Cleared on failure so a later unrelated wallpaper change does not toast.
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Finds the MediaStore row whose DATA column equals the file's absolute path and returns its
	 * content Uri. If there is no row and the file exists, it inserts one holding only DATA.
	 * Returns null when neither applies, and closes the cursor either way.
	 */
	private static Uri getMediaStoreUri(Context context, File requestUri) {

		Uri returnUri = null;

		String imagePath = requestUri.getAbsolutePath();

		Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[] { Media._ID }, Media.DATA + "=? ", new String[] { imagePath }, null);
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(Media._ID));
			returnUri = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		} else if (requestUri.exists()) {
			ContentValues values = new ContentValues();
			values.put(Media.DATA, imagePath);
			returnUri = context.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
		}

		if (cursor != null) {
			cursor.close();
		}

		return returnUri;
	}

	/**
	 * Saves a copy named wallpaper*, resolves its MediaStore Uri and offers an ACTION_ATTACH_DATA
	 * "set as" chooser. Nothing happens if the copy or the lookup fails.
	 */
	private void setWallpaperByIntent(int index) {

		if (wallpaperEnabled) {

			String imagePath = getAssetPath(index);

			if (imagePath != "") {

				// wallpaperEnabled is true on this path, so the saved file takes the "wallpaper"
				// base name.
				Uri saveUri = saveImageForWallpaper(index, wallpaperEnabled);
				if (saveUri == null) {
					return;
				}

				File file = new File(saveUri.getPath());

				Uri uri = getMediaStoreUri(this, file);

				if (uri != null) {

					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(uri, "image/*");
					// The type is also given as a "mimeType" extra, alongside setDataAndType.
					intent.putExtra("mimeType", "image/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					// The chooser is started in a new task.
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					getActivityTitleForAnalytics();

					try {
						startActivity(chooser);
					} catch (ActivityNotFoundException anf) {
						// Fallback on the builtin chooser.
						if (WallpaperHelper.hasWallpaperPicker()) {
							WallpaperHelper.showWallpaperPicker(this);
						} else {
							try {
								if (imagePath != "") {
									try {
										wallpaperPending = true;
										try (InputStream ins = getResources().getAssets().open(imagePath)) {
											WallpaperManager.getInstance(this).setStream(ins);
										}
										getActivityTitleForAnalytics();
									} catch (IOException e) {
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException npe) {
								// Setting the wallpaper directly may fail with a NullPointerException; ignore it.
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onPageSelected(int position) {

		pager.pendingState = null;
		// Re-applies the caption state without animation to the newly selected page.
		setFragmentCaptions(position, captionsVisible, false);

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int offsetPixels) {

		// During a swipe both the left page and the one to its right can be on screen, so both get
		// the current state.
		setFragmentCaptions(position, captionsVisible, false);
		setFragmentCaptions(position + 1, captionsVisible, false);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return (getString(R.string.Gallery10103_activity_title));
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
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
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		// Delegates to the shared checker with the key "material".
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected int getDetailOverridesResId() {
		// Unpinned detail styles map to their pinned counterparts, for example UnpinnedNoImage to
		// PinnedNoImage; any other style is returned unchanged.
		int overridesResId = super.getDetailOverridesResId();
		if (overridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			overridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (overridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
			overridesResId = R.style.DetailOverrides_PinnedNoImage;
		}
		return overridesResId;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		// Entries for disabled features are removed, so only enabled actions show.
		if (menu != null) {

			if (captionsEnabled == false) {
				menu.removeItem(R.id.captions);
			}

			if (wallpaperEnabled == false) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (shareEnabled) {
			// Share is added in code rather than inflated, shown as an action if room allows, with
			// its icon.
			MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int currentIndex = -1;
		switch (item.getItemId()) {
			case R.id.captions:
				// The current page animates its change; every other live fragment reached through
				// the weak references updates without animation. Pages created later get the state
				// from getItem.
				captionsVisible = !(captionsVisible);
				currentIndex = pager.getCurrentItem();
				setFragmentCaptions(currentIndex, captionsVisible, true);
				for (int i = 0; i < pagerAdapter.getCount(); i++) {
					Fragment possibleFragment = null;
					// The int index is autoboxed to Integer to match the map keys.
					WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
					if (ref != null) {
						possibleFragment = ref.get();
					}
					PhotoViewerFragment fragment = (PhotoViewerFragment) possibleFragment;
					if (i != currentIndex && fragment != null) {
						fragment.setCaptionState(captionsVisible, false);
					}
				}
				return true;
			case R.id.set_as_wallpaper:
				setWallpaperWithPermission();
				return true;
			case R.id.share:
				startActivity(createShareChooser(pager.getCurrentItem()));
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/* onCreateContextMenu, onContextItemSelected: Process context menu operations.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		// The group id carries the action: 1 for wallpaper, 3 for share; both items use id 0.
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

		int currentIndex = pager.getCurrentItem();

		if (currentIndex != -1) {

			switch (item.getGroupId()) {

				case 1: {
					if (wallpaperEnabled) {
						setWallpaperWithPermission();
					}
				}
				break;

				// No group 2 item is added here; it is consumed without action.
				case 2:
					break;

				case 3: {

					if (shareEnabled) {
						Intent intent = createShareChooser(currentIndex);
						if (intent != null) {
							startActivity(intent);
						}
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery10103_activity_title);

		// Saved state wins, defaulting to visible if the key is missing; a fresh start uses
		// captionsEnabled.
		captionsVisible = (savedInstanceState != null) ? (savedInstanceState.getBoolean("CaptionState", true)) : (captionsEnabled);

		imageLoader = ImageLoader.getInstance(Gallery10103_Content.this);

		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Must stay paired with the unregister in onDestroy, since unregistering a receiver that
		// was never registered throws.
		registerReceiver(wallpaperChangeReceiver, filter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = findViewById(R.id.pager);
		// 16 dp converted to pixels for the current density, for example 32 px at density 2.0.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		pager.setAdapter(pagerAdapter);
		// The activity listens for page changes so it can keep captions in step while swiping.
		pager.setOnPageChangeListener(this);

		// Set initial index.
		if (restoreIndexExtra) {
			int index = -1;
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				index = extras.getInt("index_position", -1);
			}
			// Without the extra, or with -1, the pager stays on its first page.
			if (index != -1) {
				pager.setCurrentItem(index, false);
			}

		}

		findViewById(R.id.contentAdLayout);

		int bannerSlot = AdConstants.value;

		AdLoader.load();
	}
	
	@Override
	public void onDelayedAdLoad() {

		// Repeats the ad-layout lookup and loader call made at the end of onCreate, after the base
		// class's delayed handling.
		super.onDelayedAdLoad();

		findViewById(R.id.contentAdLayout);

		int bannerSlot = AdConstants.value;

		AdLoader.load();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			// Same key and default as onCreate, read before the base restore runs.
			captionsVisible = (savedInstanceState.getBoolean("CaptionState", true));
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		if (outState != null) {
			// Stored under "CaptionState" for onCreate and onRestoreInstanceState to read back.
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		unregisterReceiver(wallpaperChangeReceiver);
	}

	/**
	 * These last lifecycle overrides only delegate to the base class.
	 */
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
}
