/*
 * A full-screen photo viewer that pages through images stored as assets under
 * Gallery10114/gallery_5, with file names, titles and captions taken from parallel string arrays.
 * PhotoPagerAdapter builds a PhotoViewerFragment for each page and keeps a weak reference to each
 * live one, keyed by position, so that caption toggles and page-change callbacks can reach pages
 * already created. Setting a wallpaper starts with a storage permission check, then either streams
 * the asset to WallpaperManager or copies it into the public Pictures folder, registers it with
 * the media store and offers it through a "set as" chooser. A registered receiver shows a success
 * toast when a wallpaper change arrives while wallpaperPending is set. Sharing copies the asset
 * into app files and exposes it through a file provider, but it is gated by shareEnabled, which
 * starts false.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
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

public class Gallery10114_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{

	/**
	 * Shared by every instance of this activity; isParentReachable asks it whether the parent for
	 * "material" can be reached.
	 */
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

	// Features
	private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	/**
	 * Gates the share context entry, the share options item and both share intent builders;
	 * nothing in this class ever sets it to true.
	 */
	private boolean shareEnabled     = false;                // default: false
	/**
	 * Default caption visibility on a fresh start; when false, onCreateOptionsMenu also removes
	 * the captions item.
	 */
	@SuppressWarnings("FieldCanBeLocal")
	private boolean captionsEnabled  = false;                // default: false

	// Fields
	int themeId				    = -1;
	/**
	 * Both pager and adapter are assigned in onCreate, and every callback below assumes that has
	 * already happened.
	 */
	PhotoViewPager pager;
	PhotoPagerAdapter adapter;
	/**
	 * When true, onCreate reads "index_position" from the intent extras to choose the first page
	 * shown.
	 */
	private boolean openAtIndex = true;
	/**
	 * Set to 2 in checkPermissionAndSetWallpaper, the same code that onRequestPermissionsResult
	 * matches.
	 */
	private int permissionRequestCode;

	// Handle Captions - recall user setting
	private boolean captionState = captionsEnabled;

	// Handle Wallpaper Setting
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Set true just before a direct WallpaperManager write and cleared on IOException or when the
	 * receiver sees the change, so the success toast only follows a write made here.
	 */
	private boolean wallpaperPending = false;

	// Image Caching / Fetching
	private ImageLoader imageLoader = null;

	// ================================================================
	// Interface Methods - implements ViewPager.OnPageChangeListener
	// ================================================================

	@Override
	public final void onPageScrollStateChanged(int state)
	{
	}

	/**
	 * While dragging, both the page being left and the one coming in can be on screen, so both get
	 * the current caption state; on the last page, position + 1 is out of range and updateFragment
	 * ignores it.
	 */
	@Override
	public final void onPageScrolled(int position, float ignore, int offsetPixels)
	{
		updateFragment(position, captionState, false);
		updateFragment(position + 1, captionState, false);
	}

	/**
	 * Clears the pager's pendingState before syncing the newly selected page with captionState.
	 */
	@Override
	public final void onPageSelected(int position)
	{
		pager.pendingState = null;
		updateFragment(position, captionState, false);
	}

	// ================================================================
	// Protected Methods - from MivorioActivity
	// ================================================================

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery10114_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}

	/**
	 * Swaps the two unpinned detail styles for their pinned counterparts; for example,
	 * UnpinnedNoImage becomes PinnedNoImage, and any other style passes through unchanged.
	 */
	@Override
	protected int getDetailOverridesResId()
	{
		int theStyleResId = super.getDetailOverridesResId();
		if (theStyleResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
		{
			return R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (theStyleResId == R.style.DetailOverrides_UnpinnedNoImage)
		{
			return R.style.DetailOverrides_PinnedNoImage;
		}
		else
		{
			return theStyleResId;
		}
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}

	@Override
	protected boolean isParentReachable()
	{
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Group ids match those used in onCreateContextMenu: 1 is wallpaper and 3 is share, while
	 * group 2 is consumed with no action. Any other group, or a current item of -1, goes to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem inMenuItem)
	{
		final int theCurrentItem = pager.getCurrentItem();
		if (theCurrentItem != -1)
		{
			switch (inMenuItem.getGroupId())
			{
				case 1:
					if (wallpaperEnabled)
					{
						checkPermissionAndSetWallpaper();
					}
					break;
				case 2:
					break;
				case 3:
					if (shareEnabled)
					{
						final Intent theShare = createShareChooser(theCurrentItem);
						if (theShare != null)
						{
							startActivity(theShare);
						}
					}
					break;
				default:
					return super.onContextItemSelected(inMenuItem);
			}
			return true;
		}
		return super.onContextItemSelected(inMenuItem);
	}

	// ================================================================
	// Public Life-cycle Methods - @Override from MivorioActivity
	// ================================================================

	@SuppressWarnings("ConstantConditions")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// captionState is settled before the adapter is created because getItem passes it to each
		// new fragment; the saved-state default of true differs from the fresh-start default of
		// captionsEnabled.
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery10114_activity_title);
		// Captions
		captionState = (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;
		// ImageLoader
		imageLoader = ImageLoader.getInstance(this);
		// Wallpaper
		final IntentFilter theIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy; the receiver listens for
		// ACTION_WALLPAPER_CHANGED for the activity's whole lifetime.
		registerReceiver(wallpaperReceiver, theIntentFilter);
		adapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = findViewById(R.id.pager);
		// A 16 dp gap between pages, converted to pixels for the current display; for example,
		// density 2.0 gives 32 px.
		pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				getResources().getDisplayMetrics()));
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);
		// A missing extra or a value of -1 leaves the pager on its default first page; a real
		// index is shown without a scroll animation.
		if (openAtIndex)
		{
			int theStartingIndex = -1;
			final Bundle theExtras = getIntent().getExtras();
			if (theExtras != null)
			{
				theStartingIndex = theExtras.getInt("index_position", -1);
			}
			if (theStartingIndex != -1)
			{
				pager.setCurrentItem(theStartingIndex, false);
			}
		}

		// AdView
		findViewById(R.id.contentAdLayout);
		// The same ad lookup and load sequence runs again in onDelayedAdLoad.
		int adType = AdConstants.value;
		AdLoader.load();
	}

	/**
	 * Both items use item id 0 and differ only by group id, which is why onContextItemSelected
	 * switches on getGroupId rather than getItemId.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled)
		{
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled)
		{
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	/**
	 * The inflated menu is pruned by the feature flags: captions is removed unless
	 * captionsEnabled, and wallpaper unless wallpaperEnabled. The share item is added at runtime
	 * and pinned to the action bar only when shareEnabled.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		final MenuInflater theInflater = getMenuInflater();
		theInflater.inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null)
		{
			if (!captionsEnabled)
			{
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled)
			{
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (shareEnabled)
		{
			final MenuItem theItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (theItem != null)
			{
				theItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (theItem != null)
				{
					theItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					theItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		// AdView
		findViewById(R.id.contentAdLayout);
		int adType = AdConstants.value;
		AdLoader.load();
	}

	@SuppressWarnings("WeakerAccess")
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Undoes the registerReceiver call from onCreate.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem inMenuItem)
	{
		switch (inMenuItem.getItemId())
		{
			case R.id.captions:
				// The current page animates its change; other live pages change without animation.
				captionState = (!captionState);
				final int theItem = pager.getCurrentItem();
				updateFragment(theItem, captionState, true);
				// Walks every adapter position, not only visible ones; positions with no
				// reference, or whose fragment has been collected or released in destroyItem,
				// yield null and are skipped.
				for (int index = 0; index < adapter.getCount(); ++index)
				{
					Fragment theFragment = null;
					final WeakReference<Fragment> theReference = adapter.fragments.get(index);
					if (theReference != null)
					{
						theFragment = theReference.get();
					}
					final PhotoViewerFragment f = (PhotoViewerFragment) theFragment;
					if ((index != theItem) && (f != null))
					{
						f.setCaptionState(captionState, false);
					}
				}
				return true;
			case R.id.set_as_wallpaper:
				checkPermissionAndSetWallpaper();
				return true;
			case R.id.share:
				// This item exists only when onCreateOptionsMenu added it, which requires
				// shareEnabled.
				startActivity(createShareChooser(pager.getCurrentItem()));
				return true;
			default:
				return super.onOptionsItemSelected(inMenuItem);
		}
	}

	@SuppressWarnings("WeakerAccess")
	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			// Code 2 is the code sent from checkPermissionAndSetWallpaper. A grant goes straight
			// to setWallpaper for whichever page is current when the result arrives; a denial does
			// nothing.
			case 2:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setWallpaper(pager.getCurrentItem());
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle)
	{
		if (bundle != null)
		{
			// Uses the same key and the same default of true as onCreate.
			captionState = bundle.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(bundle);
	}

	@SuppressWarnings("WeakerAccess")
	@Override
	public void onResume()
	{
		super.onResume();
	}

	@SuppressWarnings("WeakerAccess")
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		if (savedInstanceState != null)
		{
			// Stored under "CaptionState", which onCreate and onRestoreInstanceState read back.
			savedInstanceState.putBoolean("CaptionState", captionState);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@SuppressWarnings("WeakerAccess")
	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_main);
	}

	// ================================================================
	// Private Methods
	// ================================================================

	private void updateFragment(int inPosition, boolean inCaptionFlag, boolean inAnimateFlag)
	{
		// Positions outside 0..count-1 are ignored. instantiateItem hands back the fragment the
		// adapter already holds for that position, or has one created through getItem.
		if ((inPosition >= 0) && (inPosition < adapter.getCount()))
		{
			final PhotoViewerFragment theDetailsFrag = (PhotoViewerFragment) adapter.instantiateItem(pager, inPosition);
			if (theDetailsFrag != null)
			{
				theDetailsFrag.setCaptionState(inCaptionFlag, inAnimateFlag);
			}
		}
	}

	/**
	 * Maps a page position to its asset path; for example, an entry "a.jpg" gives
	 * "Gallery10114/gallery_5/a.jpg". An out-of-range position or an empty array entry yields "",
	 * and callers compare against "" to skip all further work.
	 */
	private String getAssetPath(int position)
	{
		String assetPath = "";
		String[] photoFiles = getResources().getStringArray(R.array.Gallery10114_photo_files);
		if ((position >= 0) && (position < photoFiles.length))
		{
			String fileName = photoFiles[position];
			if (!"".equals(fileName))
			{
				assetPath = "Gallery10114/gallery_5/" + fileName;
			}
		}
		return assetPath;
	}

	@SuppressWarnings("ConstantConditions")
	private void setWallpaper(int position)
	{
		// The direct stream path is taken only below Gingerbread when WallpaperHelper does not
		// prefer the chooser; every other case goes through applyWallpaper.
		if (wallpaperEnabled)
		{
			InputStream is;
			if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperHelper.isChooserPreferred())
			{
				final String theAssetPath = getAssetPath(position);
				if (theAssetPath != "")
				{
					try
					{
						// The flag is raised before the write so the receiver can match the
						// resulting broadcast and show the success toast.
						wallpaperPending = true;
						is = this.getResources().getAssets().open(theAssetPath);
						try
						{
							WallpaperManager.getInstance(this).setStream(is);
						}
						finally
						{
							is.close();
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
			else
			{
				applyWallpaper(position);
			}
		}
	}

	/**
	 * Copies the asset into Pictures, resolves a media-store URI for the copy and starts a chooser
	 * with read and write grants. If no activity handles it, the method falls back to the system
	 * picker when one exists, and otherwise to a direct WallpaperManager stream write.
	 */
	private void applyWallpaper(int position)
	{
		if (wallpaperEnabled)
		{
			InputStream is;
			String theAssetPath = getAssetPath(position);
			if (theAssetPath != "")
			{
				Uri fileUri = copyAssetToPictures(position, wallpaperEnabled);
				if (fileUri == null)
				{
					return;
				}
				File file = new File(fileUri.getPath());
				// Register the copy with the media store and offer it through "set as"
				Uri mainUri = findOrInsertMediaUri(this, file);
				if (mainUri != null)
				{
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(mainUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooserIntent = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
					// A chooser started with FLAG_ACTIVITY_NEW_TASK runs in its own task.
					chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					try
					{
						startActivity(chooserIntent);
					}
					catch (ActivityNotFoundException e)
					{
						if (WallpaperHelper.hasWallpaperPicker())
						{
							WallpaperHelper.showWallpaperPicker(this);
						}
						else
						{
							try
							{
								if (theAssetPath != "")
								{
									wallpaperPending = true;
									is = this.getResources().getAssets().open(theAssetPath);
									try
									{
										WallpaperManager.getInstance(this).setStream(is);
									}
									finally
									{
										is.close();
									}
									getActivityTitleForAnalytics();
								}
							}
							catch (IOException ioe)
							{
								wallpaperPending = false;
								Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							}
							catch (NullPointerException e2)
							{
							}
						}
					}
				}
			}
		}
	}

	private Uri copyAssetToPictures(int position, boolean asWallpaper)
	{
		String theAssetPath = getAssetPath(position);
		File theFile = null;
		if (theAssetPath != "")
		{
			Uri theUri = Uri.parse(theAssetPath);
			if (theUri != null)
			{
				String theFileName = theUri.getLastPathSegment();
				String theExtension = theFileName.substring(theFileName.lastIndexOf("."));
				if (asWallpaper)
				{
					if (theFileName != null && !"".equals(theFileName))
					{
						theExtension = theFileName.substring(theFileName.lastIndexOf("."));
						theFileName = "wallpaper";
					}
					else
					{
						theFileName = "wallpaper";
						theExtension = ".jpg";
					}
				}
				else if (theFileName == null || "".equals(theFileName))
				{
					theFileName = "image";
					theExtension = ".jpg";
				}
				File picturesPath;
				// Froyo and later use the public Pictures directory; older versions build the same
				// path by hand from the external storage root.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
					picturesPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
						File.separator + "Hintergrundbilder  HQ");
				} else {
					picturesPath = new File(Environment.getExternalStorageDirectory() +
						File.separator + "Pictures" + File.separator + "Hintergrundbilder  HQ");
				}
				if (!picturesPath.exists())
				{
					picturesPath.mkdirs();
				}
				String theFilePath = picturesPath.getAbsolutePath();
				if (theFilePath != null)
				{
					theFilePath = buildUniqueFileUrl(theFilePath, theFileName, theExtension);
				}
				if (theFilePath != null)
				{
					theUri = Uri.parse(theFilePath);
					if (theUri != null)
					{
						theFile = new File(theUri.getPath());
					}
				}
				else
				{
					theUri = null;
				}
				if (theFile != null)
				{
					final AssetManager assets = this.getResources().getAssets();
					try
					{
						final AssetFileDescriptor fd = assets.openFd(theAssetPath);
						copyStream(fd, theFile);
						// Asks the media scanner to index the new file so gallery apps can see it.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, theUri));
					}
					catch (IOException ioe)
					{
						// On a failed copy, a toast is shown and null is returned, so
						// applyWallpaper stops before touching the media store.
						ioe.printStackTrace();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						return null;
					}
				}
				return theUri;
			}
		}
		return null;
	}

	/**
	 * Copies the whole asset to the target file through an 8 KB buffer; any IOException is printed
	 * and rethrown to the caller, and both streams are closed in finally.
	 */
	private static void copyStream(AssetFileDescriptor fd, File file)
			throws IOException
	{
		InputStream is = null;
		OutputStream os = null;
		try
		{
			byte[] buffer = new byte[8192];
			is = new BufferedInputStream(fd.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(file));

			int len;
			while ((len = is.read(buffer)) != -1)
			{
				os.write(buffer, 0, len);
			}
		}
		catch (final IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try
			{
				if (is != null)
				{
					is.close();
				}
				if (os != null)
				{
					os.close();
				}
			}
			catch (final IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Looks up an existing media-store row whose DATA column equals the file's absolute path and
	 * returns EXTERNAL_CONTENT_URI/<id>. Otherwise, it inserts a new row when the file exists, and
	 * returns null when it does not.
	 */
	private static Uri findOrInsertMediaUri(Context context, File targetFile) {
		String filePath = targetFile.getAbsolutePath();
		ContentResolver resolver = context.getContentResolver();
		Uri extUri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		Cursor cursor = resolver.query(extUri,
				new String[] { android.provider.MediaStore.Images.ImageColumns._ID },
				android.provider.MediaStore.Images.ImageColumns.DATA + "=? ",
				new String[] { filePath }, null);
		// The cursor is closed on both the found and not-found branches before returning.
		if (cursor != null && cursor.moveToFirst()) {
			// Retrieve Media Uri
			int idIndex = cursor.getColumnIndex(android.provider.MediaStore.MediaColumns._ID);
			int id = cursor.getInt(idIndex);
			cursor.close();
			return Uri.withAppendedPath(extUri, String.valueOf(id));
		}
		if (cursor != null) {
			cursor.close();
		}
		if (targetFile.exists()) {
			// first time it's not in database, insert
			ContentValues values = new ContentValues();
			values.put(android.provider.MediaStore.Images.ImageColumns.DATA, filePath);
			return context.getContentResolver().insert(extUri, values);
		}
		// return null if not exist and unavailable
		return null;
	}

	private static String buildUniqueFileUrl(String path, String name, String extension)
	{
		// build a unique file url based on the supplied info,
		// then iterate while a file with that name exists
		String fileName = name + extension;

		File testFile = new File(path, fileName);
		int iteration = 0;
		// With name "wallpaper" and extension ".jpg", the loop tries wallpaper.jpg, then
		// wallpaper1.jpg, wallpaper2.jpg and so on until a name is free.
		while (testFile.exists())
		{
			iteration++;
			fileName = name + iteration + extension;
			testFile = new File(path, fileName);
		}
		return "file://" + path + File.separator + fileName;
	}

	/**
	 * With WRITE_EXTERNAL_STORAGE already granted, the wallpaper is set immediately. Otherwise, a
	 * rationale dialog asks first when the platform says to show one, or the permission is
	 * requested directly; either request returns through onRequestPermissionsResult with code 2.
	 */
	private void checkPermissionAndSetWallpaper()
	{
		permissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(
					this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				showPermissionRationale(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick(DialogInterface inDialog, int inWhich)
					{
						// Only the OK button triggers the request; Cancel shares this listener and
						// does nothing.
						if (inWhich == DialogInterface.BUTTON_POSITIVE)
						{
							ActivityCompat.requestPermissions(Gallery10114_Content.this,
									new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
									permissionRequestCode);
						}
					}
				});
			}
			else
			{
				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						2);
			}
		}
		else
		{
			setWallpaper(pager.getCurrentItem());
		}
	}

	/**
	 * The same listener serves both buttons, so it must tell them apart by the button argument.
	 */
	private void showPermissionRationale(String inMessage, DialogInterface.OnClickListener inListener)
	{
		new android.support.v7.app.AlertDialog.Builder(this)
				.setMessage(inMessage)
				.setPositiveButton(android.R.string.ok, inListener)
				.setNegativeButton(android.R.string.cancel, inListener)
				.create()
				.show();
	}

	private Intent createShareChooser(int position)
	{
		// Returns null when sharing is disabled or the share intent could not be built.
		if (shareEnabled)
		{
			Intent shareIntent = buildShareIntent(position);
			if (shareIntent != null)
			{
				return Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
		}
		return null;
	}

	/**
	 * Copies the asset into the app's files directory under the current time in milliseconds plus
	 * the asset's extension, such as <millis>.jpg. It then exposes the file through the
	 * "<package>.provider" authority with a read grant. Any exception during the copy yields null.
	 */
	private Intent buildShareIntent(int position)
	{
		if (shareEnabled)
		{
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			String assetPath = getAssetPath(position);
			if (assetPath != "")
			{
				String extension = assetPath.substring(assetPath.lastIndexOf("."));
				String imageFile = System.currentTimeMillis() + extension;
				File theCacheFile = new File(this.getFilesDir(), imageFile);
				try
				{
					InputStream in = getAssets().open(assetPath);
					byte[] buffer = new byte[1024];
					FileOutputStream out = new FileOutputStream(theCacheFile);
					int len = 0;
					while ((len = in.read(buffer, 0, 1024)) > 0)
					{
						out.write(buffer, 0, len);
					}
					out.close();
					in.close();
					Uri imageUri = FileProviderWrapper.getUriForFile(getApplicationContext(), this.getPackageName() + ".provider",
							theCacheFile);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.putExtra(Intent.EXTRA_STREAM, imageUri);
					return intent;
				}
				catch (Exception e)
				{
				}
			}
		}
		return null;
	}

	// ================================================================
	// Inner Classes
	// ================================================================

	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		// Fields
		Map<Integer, WeakReference<Fragment>> fragments;

		// Constructors
		@SuppressWarnings("ConstantConditions")
		public PhotoPagerAdapter(FragmentManager inFragmentManager)
		{
			super(inFragmentManager);
			// Positions map to weak references so the adapter does not keep released fragments
			// alive; entries are replaced in instantiateItem and cleared in destroyItem.
			fragments = new HashMap<>();
		}

		@Override
		public final void destroyItem(ViewGroup inContainer, int inPosition, Object inObject)
		{
			// The map entry stays after this; only its reference is cleared, so later lookups get
			// a reference whose get() returns null.
			super.destroyItem(inContainer, inPosition, inObject);
			WeakReference<Fragment> fragment = fragments.get(inPosition);
			if (fragment != null)
			{
				fragment.clear();
			}
		}

		@Override
		public final int getCount()
		{
			// Reads the array on every call; the page count equals the number of file entries.
			return Gallery10114_Content.this.getResources().getStringArray(R.array.Gallery10114_photo_files).length;
		}

		@Override
		public final Fragment getItem(int inPos)
		{
			// The three arrays are read by the same index, so titles and captions need at least as
			// many entries as files. Each new fragment gets the caption state current at the
			// moment it is created.
			final Resources theResources = Gallery10114_Content.this.getResources();
			if (theResources != null)
			{
				final String[] theFiles    = theResources.getStringArray(R.array.Gallery10114_photo_files);
				final String[] theTitles   = theResources.getStringArray(R.array.Gallery10114_photo_titles);
				final String[] theCaptions = theResources.getStringArray(R.array.Gallery10114_photo_captions);
				if ((theFiles != null) && (theTitles != null) && (theCaptions != null))
				{
					return PhotoViewerFragment.newInstance("Gallery10114/gallery_5" + "/" + theFiles[inPos],
							theTitles[inPos], theCaptions[inPos], captionState, imageLoader);
				}
			}
			return null;
		}

		@Override
		public final Object instantiateItem(ViewGroup inContainer, int inPos)
		{
			// Whether the superclass returns an existing fragment or a new one, any older
			// reference for this position is cleared and replaced by one to the returned fragment.
			final Object theFragment = super.instantiateItem(inContainer, inPos);
			if (theFragment != null)
			{
				final PhotoViewerFragment thePageFrag = (PhotoViewerFragment) theFragment;
				WeakReference<Fragment> fragment = fragments.get(inPos);
				if (fragment != null)
				{
					fragment.clear();
				}
				fragments.put(inPos, new WeakReference<Fragment>(thePageFrag));
			}
			return theFragment;
		}

	}

	/**
	 * Reads and clears the outer activity's wallpaperPending. Any wallpaper change broadcast that
	 * arrives while the flag is set triggers the success toast, whatever caused the change.
	 */
	final class WallpaperReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context ctx, Intent intent)
		{
			if (wallpaperPending)
			{
				Toast.makeText(ctx, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}


}
