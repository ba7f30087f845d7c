/*
 * Checks the five photo detail screens, each reached by tapping a photo in its gallery: paging,
 * caption state, the wallpaper and share actions, the storage permission flow and what happens
 * when nothing can take the result. The lists at the top are parallel and indexed by the same
 * screen number d, so entry d of each list describes one gallery and its detail screen, and every
 * test loops d over them. Helpers open a detail screen with the intent the gallery really sends
 * and reach a page's view through the pager's adapter. setUp clears the FileProvider root cache so
 * share URIs resolve against this test's files dir.
 */
package com.mivorio.dev129559.app192205;

import static com.mivorio.dev129559.app192205.GalleryTest.SHARE;
import static com.mivorio.dev129559.app192205.GalleryTest.STORAGE;
import static com.mivorio.dev129559.app192205.GalleryTest.WALLPAPER;
import static com.mivorio.dev129559.app192205.GalleryTest.asset;
import static com.mivorio.dev129559.app192205.GalleryTest.lastMediaEntry;
import static com.mivorio.dev129559.app192205.GalleryTest.pictures;
import static com.mivorio.dev129559.app192205.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoDetailTest {
    /**
     * Order matters: position d here must match position d in DETAILS, FOLDERS, TITLES, CAPTIONS
     * and SHARES, so a new screen is appended to every list at the same index.
     */
    private static final List<Class<? extends Activity>> GALLERIES = Arrays.asList(Gallery10083.class,
            Gallery10103.class, Gallery10105.class, Gallery10112.class, Gallery10114.class);
    private static final List<Class<? extends Activity>> DETAILS = Arrays.asList(Gallery10083_Content.class,
            Gallery10103_Content.class, Gallery10105_Content.class, Gallery10112_Content.class, Gallery10114_Content.class);
    /**
     * Asset folder of each screen's photos, to which the tests append a file name and compare
     * bytes with asset(). Page index i shows photo_(i+1): opening at index 2 and setting the
     * wallpaper expects FOLDERS[d] + "photo_3.jpg".
     */
    private static final String[] FOLDERS = {"Gallery10083/gallery_2/", "Gallery10103/gallery_0/",
            "Gallery10105/gallery_1/", "Gallery10112/gallery_3/", "Gallery10114/gallery_5/"};
    private static final int[] TITLES = {R.array.Gallery10083_photo_titles, R.array.Gallery10103_photo_titles,
            R.array.Gallery10105_photo_titles, R.array.Gallery10112_photo_titles, R.array.Gallery10114_photo_titles};
    private static final int[] CAPTIONS = {R.array.Gallery10083_photo_captions, R.array.Gallery10103_photo_captions,
            R.array.Gallery10105_photo_captions, R.array.Gallery10112_photo_captions, R.array.Gallery10114_photo_captions};
    /**
     * Whether screen d offers sharing; tests expect the share menu item and the long-press share
     * entry to exist exactly when this is true.
     */
    private static final boolean[] SHARES = {true, false, false, true, false};

    /**
     * Builds the gallery, taps its cell at the index and starts the detail screen with the intent
     * that tap produced; the controller is returned so tests can recreate the activity.
     */
    private static ActivityController<? extends Activity> open(int screen, int index) {
        return start(DETAILS.get(screen), tapPhoto(GALLERIES.get(screen), index));
    }

    private static PhotoViewPager pager(Activity detail) {
        return detail.findViewById(R.id.pager);
    }

    /** The view of the pager's page at the index. */
    private static View page(Activity detail, int index) {
        PhotoViewPager pager = pager(detail);
        // The adapter's item is cast to Fragment and its view read directly, so this is used only
        // after the activity has been set up.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, index)).getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Visibility of the captions view on the page at the index, compared by the tests with
     * View.GONE or View.VISIBLE.
     */
    private static int captions(Activity detail, int index) {
        return page(detail, index).findViewById(R.id.captions).getVisibility();
    }

    @Before
    public void setUp() throws Exception {
        forgetFileProviderRoots();
    }

    @Test
    public void theDetailScreenOpensAtTheTappedPhotoAndSwipesToTheNext() {
        for (int d = 0; d < DETAILS.size(); d++) {
            Activity detail = open(d, 1).get();
            // The toolbar must show the activity's title.
            assertEquals(detail.getTitle(), ((Toolbar) detail.findViewById(R.id.toolbar)).getTitle());
            assertEquals(1, pager(detail).getCurrentItem());
            String[] titles = app().getResources().getStringArray(TITLES[d]);
            assertEquals(titles[1], text(page(detail, 1), R.id.title));
            assertEquals(app().getResources().getStringArray(CAPTIONS[d])[1], text(page(detail, 1), R.id.caption));
            // Captions start hidden on the tapped page.
            assertEquals(View.GONE, captions(detail, 1));
            // Lets the image loader decode the photo and post it back, so the drawable read next
            // is the loaded bitmap.
            drain();
            ImageView photo = page(detail, 1).findViewById(R.id.photo);
            assertEquals(240, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

            // A page that shows its captions follows the screen's state again once it is swiped to.
            ((PhotoViewerFragment) pager(detail).getAdapter().instantiateItem(pager(detail), 2)).setCaptionState(true, false);
            // Puts a marker into pendingState so the assertion after the swipe shows that changing
            // page clears it.
            pager(detail).pendingState = "waiting";
            pager(detail).setCurrentItem(2, false);
            // Runs the main-thread work the page change posted before the pager state is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(pager(detail).pendingState);
            assertEquals(titles[2], text(page(detail, 2), R.id.title));
            // Page 2 had its captions turned on directly, yet after the swipe it is hidden again
            // because the screen's state is still hidden.
            assertEquals(View.GONE, captions(detail, 2));
        }
    }

    @Test
    public void theCaptionStateSurvivesARestartOfTheScreen() {
        for (int d = 0; d < DETAILS.size(); d++) {
            ActivityController<? extends Activity> fresh = open(d, 0);
            // Recreating with the default state keeps captions hidden.
            fresh.recreate();
            assertEquals(View.GONE, captions(fresh.get(), 0));

            // Saved state under the key "CaptionState" set to true stands for a screen that showed
            // captions when it was stopped; setup(saved) hands it to the activity as it is
            // created.
            Bundle saved = new Bundle();
            saved.putBoolean("CaptionState", true);
            ActivityController<? extends Activity> shown =
                    Robolectric.buildActivity(DETAILS.get(d), tapPhoto(GALLERIES.get(d), 0)).setup(saved);
            assertEquals(View.VISIBLE, captions(shown.get(), 0));
            shown.recreate();
            assertEquals(View.VISIBLE, captions(shown.get(), 0));
            // Page 1 shows captions too, so the restored state applies to every page, not only the
            // current one.
            assertEquals(View.VISIBLE, captions(shown.get(), 1));
        }
    }

    @Test
    public void theMenuSetsTheCurrentPhotoAsWallpaper() throws Exception {
        // With the storage permission already granted, the wallpaper action goes straight to the
        // copy instead of the permission flow.
        grantStorage();
        for (int d = 0; d < DETAILS.size(); d++) {
            Activity detail = open(d, 2).get();
            Menu menu = shadowOf(detail).getOptionsMenu();
            // The options menu has no captions item and has a share item only where SHARES[d] says
            // so.
            assertNull(menu.findItem(R.id.captions));
            assertEquals(SHARES[d], menu.findItem(R.id.share) != null);
            // An empty MediaStore cursor means the screen finds no existing media entry for the
            // photo; the check after the click requires that it closes this cursor.
            RoboCursor media = new RoboCursor();
            media.setColumnNames(Collections.singletonList(MediaStore.Images.Media._ID));
            media.setResults(new Object[0][]);
            shadowOf(app().getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media);
            assertTrue(shadowOf(detail).clickMenuItem(R.id.set_as_wallpaper));
            assertTrue(media.isClosed());
            assertEquals(Intent.ACTION_ATTACH_DATA, chosen(detail).getAction());
            // The copy written for the media entry holds the bytes of photo_3, the photo on page 2
            // where the screen was opened.
            assertArrayEquals(asset(FOLDERS[d] + "photo_3.jpg"), java.nio.file.Files.readAllBytes(lastMediaEntry().toPath()));
        }
    }

    @Test
    public void theMenuSharesACopyThroughTheFileProvider() throws Exception {
        for (int d = 0; d < DETAILS.size(); d++) {
            // Screens without sharing are skipped.
            if (!SHARES[d]) {
                continue;
            }
            Activity detail = open(d, 1).get();
            assertTrue(shadowOf(detail).clickMenuItem(R.id.share));
            Intent send = chosen(detail);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            // The read grant lets the receiving app open the content URI.
            assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("com.mivorio.dev129559.app192205.provider", stream.getAuthority());
            InputStream in = app().getContentResolver().openInputStream(stream);
            byte[] copy = new byte[in.available()];
            in.read(copy);
            in.close();
            // The screen was opened at index 1, so the shared copy must equal photo_2.
            assertArrayEquals(asset(FOLDERS[d] + "photo_2.jpg"), copy);
        }
    }

    @Test
    public void aLongPressOnThePhotoOffersTheSameActions() {
        grantStorage();
        for (int d = 0; d < DETAILS.size(); d++) {
            Activity detail = open(d, 0).get();
            View photo = page(detail, 0).findViewById(R.id.photo);
            // The long-press menu lists wallpaper first, then share when the screen shares.
            assertEquals(SHARES[d] ? Arrays.asList(WALLPAPER, SHARE) : Collections.singletonList(WALLPAPER), longPress(photo));
            choose(WALLPAPER);
            assertEquals(Intent.ACTION_ATTACH_DATA, chosen(detail).getAction());
            if (SHARES[d]) {
                // Choosing an item closes the menu, so it is long-pressed again before choosing
                // share.
                longPress(photo);
                choose(SHARE);
                assertEquals(Intent.ACTION_SEND, chosen(detail).getAction());
            }
        }
    }

    @Test
    public void withoutStoragePermissionItIsAskedForAfterTheRationaleAndOnlyAGrantSetsTheWallpaper() {
        for (int d = 0; d < DETAILS.size(); d++) {
            Activity detail = open(d, 1).get();
            // Even screens get the rationale and odd screens do not, so both request paths are
            // covered across the loop.
            shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], d % 2 == 0);
            shadowOf(detail).clickMenuItem(R.id.set_as_wallpaper);
            if (d % 2 == 0) {
                ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The screen asks with request code 2, and Robolectric records the request as a
            // started activity with ACTION_REQUEST_PERMISSIONS.
            assertEquals(2, shadowOf(detail).getLastRequestedPermission().requestCode);
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(detail).getNextStartedActivity().getAction());
            // An empty result, as when the request is cancelled, and a denial must both start
            // nothing; only the later grant leads to the chooser.
            detail.onRequestPermissionsResult(2, STORAGE, new int[0]);
            detail.onRequestPermissionsResult(2, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
            assertNull(shadowOf(detail).getNextStartedActivity());
            detail.onRequestPermissionsResult(2, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
            assertEquals(Intent.ACTION_ATTACH_DATA, chosen(detail).getAction());
        }
    }

    @Test
    public void whenNoAppTakesTheChooserThePickerOpensOrTheWallpaperIsSet() {
        grantStorage();
        // Unresolvable intents now fail, so the chooser cannot start and the screen must set the
        // wallpaper itself through WallpaperManager.
        noAppsButPicker(false);
        for (int d = 0; d < DETAILS.size(); d++) {
            Activity detail = open(d, 0).get();
            shadowOf(detail).clickMenuItem(R.id.set_as_wallpaper);
            assertNull(shadowOf(detail).getNextStartedActivity());
            assertTrue(shadowOf(WallpaperManager.getInstance(app())).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
            int toasts = ShadowToast.shownToastCount();
            // The wallpaper-changed broadcast must make exactly one toast appear.
            GalleryTest.sendWallpaperChanged();
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
        }
        // With one activity registered for ACTION_SET_WALLPAPER, the screen starts that picker
        // instead of setting the wallpaper.
        noAppsButPicker(true);
        for (int d = 0; d < DETAILS.size(); d++) {
            Activity detail = open(d, 0).get();
            shadowOf(detail).clickMenuItem(R.id.set_as_wallpaper);
            assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(detail).getNextStartedActivity().getAction());
        }
    }

    @Test
    public void aCopyThatFailsOffersNothing() throws Exception {
        grantStorage();
        // Creating a plain file at the pictures() path means no directory can be made there, so
        // copying into it fails.
        pictures().getParentFile().mkdirs();
        assertTrue(pictures().createNewFile());
        for (int d = 0; d < DETAILS.size(); d++) {
            Activity detail = open(d, 0).get();
            File files = detail.getFilesDir();
            // Replacing the files dir with a plain file makes the private copy fail as well.
            for (File file : files.listFiles()) {
                file.delete();
            }
            assertTrue(files.delete() && files.createNewFile());
            shadowOf(detail).clickMenuItem(R.id.set_as_wallpaper);
            if (SHARES[d]) {
                assertTrue(shadowOf(detail).clickMenuItem(R.id.share));
                longPress(page(detail, 0).findViewById(R.id.photo));
                choose(SHARE);
            }
            // No failed copy may start a chooser or any other activity.
            assertNull(shadowOf(detail).getNextStartedActivity());
            // Removing the plain file lets the next iteration find a files dir it can list again.
            assertTrue(files.delete());
        }
    }

    @Test
    public void aDeviceThatCannotSetWallpapersGetsNoWallpaperAction() {
        // Pass 0 has wallpapers unsupported but setting allowed, and pass 1 has them supported but
        // setting not allowed; either refusal alone must remove the action from both the menu and
        // the long-press list.
        for (int refusal = 0; refusal < 2; refusal++) {
            shadowOf(WallpaperManager.getInstance(app())).setIsWallpaperSupported(refusal == 1);
            shadowOf(WallpaperManager.getInstance(app())).setIsSetWallpaperAllowed(refusal == 0);
            for (int d = 0; d < DETAILS.size(); d++) {
                Activity detail = open(d, 0).get();
                assertNull(shadowOf(detail).getOptionsMenu().findItem(R.id.set_as_wallpaper));
                assertFalse(longPress(page(detail, 0).findViewById(R.id.photo)).contains(WALLPAPER));
            }
        }
    }
}
