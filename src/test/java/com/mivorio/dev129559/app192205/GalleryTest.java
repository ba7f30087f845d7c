/*
 * Robolectric tests that drive each of the six galleries through the same scenarios. They cover
 * thumbnails loaded on ImageLoader's thread, taps that open detail screens, and the long-press
 * menu's wallpaper and share actions under different permission and device setups. GALLERIES,
 * FOLDERS, DETAILS and SHARES are parallel arrays indexed together by g, so a new gallery must be
 * added to all four at the same position. The loader is static, so tests that watch decoding start
 * with freshLoader and block its thread with hold before opening a screen.
 */
package com.mivorio.dev129559.app192205;

import static com.mivorio.dev129559.app192205.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Menu titles compared with the labels of the long-press menu and used to pick an item from
     * it.
     */
    static final String WALLPAPER = "Set as wallpaper";
    static final String SHARE = "Share";
    /**
     * The permission a gallery requests before copying a photo, also passed back in the simulated
     * permission results.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final List<Class<? extends Activity>> GALLERIES = Arrays.asList(Gallery10083.class,
            Gallery10103.class, Gallery10105.class, Gallery10112.class, Gallery10114.class, Gallery10360.class);
    /**
     * Each gallery's asset folder, holding thumb_N.jpg and photo_N.jpg with N counting from 1, so
     * cell i shows number i + 1.
     */
    private static final String[] FOLDERS = {"Gallery10083/gallery_2/", "Gallery10103/gallery_0/",
            "Gallery10105/gallery_1/", "Gallery10112/gallery_3/", "Gallery10114/gallery_5/", "Gallery10360/gallery_4/"};
    /**
     * Null where a gallery has no detail screen, so tapping a cell there starts nothing.
     */
    private static final Class<?>[] DETAILS = {Gallery10083_Content.class, Gallery10103_Content.class,
            Gallery10105_Content.class, Gallery10112_Content.class, Gallery10114_Content.class, null};
    /**
     * Whether the menu of the gallery at the same index offers Share after the wallpaper item.
     */
    private static final boolean[] SHARES = {true, false, false, true, false, true};

    /** A device that refuses every wallpaper it is given with the IOException of WallpaperManager. */
    @Implements(WallpaperManager.class)
    public static class RefusingWallpaperManager extends ShadowWallpaperManager {
        @Implementation
        @Override
        protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) {
            // setStream can't declare IOException here, so refuse throws it without a declaration,
            // with E inferred as RuntimeException.
            return RefusingWallpaperManager.<RuntimeException>refuse(new IOException("refused"));
        }

        @SuppressWarnings("unchecked")
        private static <E extends Throwable> int refuse(Throwable e) throws E {
            // The cast to E is unchecked and erased, so the original IOException is thrown
            // unchanged while javac sees only the unchecked type.
            throw (E) e;
        }
    }

    static byte[] asset(String path) throws IOException {
        InputStream in = app().getAssets().open(path);
        byte[] bytes = new byte[in.available()];
        in.read(bytes);
        in.close();
        return bytes;
    }

    static File pictures() {
        // The folder the copies are expected in, under the public Pictures directory; its name is
        // matched exactly as written, double space included.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Hintergrundbilder  HQ");
    }

    /** The file entered last in the MediaStore, which the set-as chooser offers. */
    static File lastMediaEntry() {
        // Robolectric's content resolver records every insert, and the last one belongs to the
        // photo offered most recently.
        List<?> inserts = shadowOf(app().getContentResolver()).getInsertStatements();
        org.robolectric.shadows.ShadowContentResolver.InsertStatement insert =
                (org.robolectric.shadows.ShadowContentResolver.InsertStatement) inserts.get(inserts.size() - 1);
        // The insert must target external images; its DATA column holds the path of the copied
        // file.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        return new File(insert.getContentValues().getAsString(MediaStore.Images.Media.DATA));
    }

    static void freshLoader() throws Exception {
        // Clears ImageLoader's static singleton by reflection, so the next getInstance builds a
        // new cache and a new single-thread executor. Without this, photos cached by an earlier
        // test would appear at once.
        java.lang.reflect.Field instance = ImageLoader.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Keeps the loader's thread busy until the latch is counted down. */
    static CountDownLatch hold() {
        final CountDownLatch latch = new CountDownLatch(1);
        // The executor has one thread, so this task blocks every decode queued after it until the
        // latch counts down.
        ImageLoader.getInstance(app()).executor.execute(() -> {
            try {
                latch.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        return latch;
    }

    static void sendWallpaperChanged() {
        app().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // The broadcast is delivered on the main looper, so it is idled before any toasts are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void everyGalleryShowsItsThumbnailsLoadedOffTheMainThread() throws Exception {
        for (int g = 0; g < GALLERIES.size(); g++) {
            // Each gallery starts with a cold cache; otherwise thumbnails cached on an earlier
            // pass would skip the decode under test.
            freshLoader();
            // Holding the thread before the screen opens keeps every decode queued, so the empty,
            // tagged state can be checked.
            CountDownLatch decoding = hold();
            Activity gallery = open(GALLERIES.get(g));
            RecyclerView grid = gallery.findViewById(R.id.recycler);
            // The display is 320 px wide: a third of it rounds up to 4 columns of 80 px.
            assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
            assertEquals(3, grid.getAdapter().getItemCount());
            for (int i = 0; i < 3; i++) {
                ImageView thumbnail = cell(gallery, i).findViewById(R.id.thumbnail);
                // While decoding is held, each thumbnail has no drawable and its tag still names
                // its asset.
                assertNull(thumbnail.getDrawable());
                assertEquals(FOLDERS[g] + "thumb_" + (i + 1) + ".jpg", thumbnail.getTag());
            }
            decoding.countDown();
            drain();
            for (int i = 0; i < 3; i++) {
                ImageView thumbnail = cell(gallery, i).findViewById(R.id.thumbnail);
                assertEquals(96, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
                // A null tag shows that each posted result found its tag intact and set the
                // drawable.
                assertNull(thumbnail.getTag());
                assertEquals(80, thumbnail.getLayoutParams().width);
            }
            Rect spacing = new Rect();
            grid.getLayoutManager().calculateItemDecorationsForChild(cell(gallery, 0), spacing);
            // Every side gets half of the gap, so neighbouring cells sit 2 + 2 = 4 px apart.
            assertEquals(new Rect(2, 2, 2, 2), spacing);
        }
    }

    @Test
    public void aCachedThumbnailIsShownAtOnceAndARecycledCellKeepsItsNewPhoto() throws Exception {
        freshLoader();
        CountDownLatch decoding = hold();
        Activity gallery = open(Gallery10083.class);
        ImageView first = cell(gallery, 0).findViewById(R.id.thumbnail);
        // Before the first thumbnail arrives, its cell is bound to the third photo.
        first.setTag(FOLDERS[0] + "thumb_3.jpg");
        decoding.countDown();
        drain();
        // The task for thumb_1 finds the tag changed to thumb_3, so it leaves the view empty and
        // the tag as the rebind set it.
        assertNull(first.getDrawable());
        assertEquals(FOLDERS[0] + "thumb_3.jpg", first.getTag());

        // A second screen of the same gallery hits the cache filled by the first, so the cell
        // shows its photo at once with its tag cleared.
        ImageView again = cell(open(Gallery10083.class), 0).findViewById(R.id.thumbnail);
        assertNotNull(again.getDrawable());
        assertNull(again.getTag());
        // A null task works here only because the path is cached, so loadDrawable never queues it;
        // assertSame shows the cache hands back the same drawable object.
        assertSame(again.getDrawable(), ImageLoader.getInstance(app()).loadDrawable(FOLDERS[0] + "thumb_1.jpg", null));
    }

    @Test
    public void aTapOpensTheDetailScreenAtThePhoto() {
        for (int g = 0; g < GALLERIES.size(); g++) {
            Activity gallery = open(GALLERIES.get(g));
            drain();
            // Taps the third cell, index 2, which the detail intent must report.
            cell(gallery, 2).performClick();
            Intent detail = shadowOf(gallery).getNextStartedActivity();
            // Gallery10360 has no detail screen in DETAILS, so its tap starts nothing.
            if (DETAILS[g] == null) {
                assertNull(detail);
            } else {
                assertEquals(DETAILS[g].getName(), detail.getComponent().getClassName());
                // The intent carries the tapped index under index_position, with -1 meaning the
                // extra is missing.
                assertEquals(2, detail.getIntExtra("index_position", -1));
                assertTrue((detail.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            }
        }
    }

    @Test
    public void setAsWallpaperCopiesThePhotoToPicturesAndOffersIt() throws Exception {
        grantStorage();
        for (int g = 0; g < GALLERIES.size(); g++) {
            Activity gallery = open(GALLERIES.get(g));
            drain();
            // Share appears only for galleries marked in SHARES, and always after the wallpaper
            // item.
            assertEquals(SHARES[g] ? Arrays.asList(WALLPAPER, SHARE) : Collections.singletonList(WALLPAPER),
                    longPress(cell(gallery, 1)));
            choose(WALLPAPER);
            Intent setAs = chosen(gallery);
            assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
            assertEquals("image/*", setAs.getType());
            // The data is a MediaStore row URI, so its trailing numeric id is removed before it is
            // compared with the table URI.
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString(), setAs.getData().toString().replaceAll("/\\d+$", ""));
            File copy = lastMediaEntry();
            // Copies are named wallpaper.jpg for g = 0 and wallpaper<g>.jpg otherwise; for
            // example, g = 3 (Gallery10112) gives wallpaper3.jpg.
            assertEquals(new File(pictures(), g == 0 ? "wallpaper.jpg" : "wallpaper" + g + ".jpg"), copy);
            // Cell 1 shows photo_2.jpg, and the copy must match it byte for byte.
            assertArrayEquals(asset(FOLDERS[g] + "photo_2.jpg"), Files.readAllBytes(copy.toPath()));
        }
    }

    @Test
    public void withoutStoragePermissionItIsAskedForAndOnlyAGrantSetsTheWallpaper() throws Exception {
        for (int g = 0; g < GALLERIES.size(); g++) {
            Activity gallery = open(GALLERIES.get(g));
            drain();
            longPress(cell(gallery, 2));
            choose(WALLPAPER);
            ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
            // 2 is the request code that the onRequestPermissionsResult calls below must pass
            // back.
            assertEquals(2, request.requestCode);
            assertArrayEquals(STORAGE, request.requestedPermissions);
            // Robolectric records the permission request as a started activity with the
            // request-permissions action.
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(gallery).getNextStartedActivity().getAction());

            // An empty result array, as on an interrupted request, and a denial must both start
            // nothing.
            gallery.onRequestPermissionsResult(2, STORAGE, new int[0]);
            gallery.onRequestPermissionsResult(2, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
            assertNull(shadowOf(gallery).getNextStartedActivity());

            // Only the grant resumes the pending action, copying cell 2's photo_3.jpg and offering
            // it.
            gallery.onRequestPermissionsResult(2, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
            assertEquals(Intent.ACTION_ATTACH_DATA, chosen(gallery).getAction());
            assertArrayEquals(asset(FOLDERS[g] + "photo_3.jpg"), Files.readAllBytes(lastMediaEntry().toPath()));
        }
    }

    @Test
    public void theRationaleDialogAsksForThePermissionOnOkOnly() {
        // With the rationale flag on, choosing the wallpaper item shows the explanation dialog
        // before any request.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        for (Class<? extends Activity> screen : GALLERIES) {
            Activity gallery = open(screen);
            drain();
            // Negative comes first, so the assertNull at the top of the second pass proves that
            // cancelling requested nothing.
            for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
                assertNull(shadowOf(gallery).getLastRequestedPermission());
                longPress(cell(gallery, 0));
                choose(WALLPAPER);
                android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
                assertEquals(app().getString(R.string.file_save_permission_request),
                        ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
                dialog.getButton(button).performClick();
                // Idled so that whatever the click posted runs before the next check.
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Only the positive click led to a request, made with the same code 2.
            assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        }
    }

    @Test
    public void whenNoAppTakesTheChooserTheWallpaperPickerOpens() {
        grantStorage();
        // With true, the chooser has no taker and the test expects the ACTION_SET_WALLPAPER picker
        // to be started instead.
        noAppsButPicker(true);
        for (Class<? extends Activity> screen : GALLERIES) {
            Activity gallery = open(screen);
            drain();
            longPress(cell(gallery, 0));
            choose(WALLPAPER);
            assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(gallery).getNextStartedActivity().getAction());
        }
    }

    @Test
    public void withoutChooserAndPickerTheWallpaperIsSetAndItsChangeToastedOnce() throws Exception {
        grantStorage();
        // With false, nothing is started and the app sets the wallpaper from the photo itself.
        noAppsButPicker(false);
        for (int g = 0; g < GALLERIES.size(); g++) {
            Activity gallery = open(GALLERIES.get(g));
            drain();
            longPress(cell(gallery, 0));
            choose(WALLPAPER);
            assertNull(shadowOf(gallery).getNextStartedActivity());
            byte[] photo = asset(FOLDERS[g] + "photo_1.jpg");
            // Pixel (0, 0) of the decoded asset and of the system wallpaper must match, showing
            // that cell 0's photo_1.jpg was set.
            assertEquals(BitmapFactory.decodeByteArray(photo, 0, photo.length).getPixel(0, 0),
                    shadowOf(WallpaperManager.getInstance(app())).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(0, 0));
            int toasts = ShadowToast.shownToastCount();
            sendWallpaperChanged();
            sendWallpaperChanged();
            // Two change broadcasts yield one toast, so the toast answers the set just made and
            // not every later wallpaper change.
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    @Config(shadows = RefusingWallpaperManager.class)
    public void aWallpaperThatCannotBeSetShowsTheFailure() {
        grantStorage();
        noAppsButPicker(false);
        for (Class<? extends Activity> screen : GALLERIES) {
            Activity gallery = open(screen);
            drain();
            longPress(cell(gallery, 0));
            choose(WALLPAPER);
            // The shadow's IOException surfaces as this failure toast.
            assertEquals("Failed to set wallpaper", ShadowToast.getTextOfLatestToast());
            int toasts = ShadowToast.shownToastCount();
            sendWallpaperChanged();
            // After a failed set, a change broadcast shows no toast.
            assertEquals(toasts, ShadowToast.shownToastCount());
        }
    }

    @Test
    public void aCopyThatFailsOffersNothing() throws Exception {
        grantStorage();
        pictures().getParentFile().mkdirs();
        // A plain file at the folder's path makes creating the folder, and so the copy, fail.
        assertTrue(pictures().createNewFile());
        for (Class<? extends Activity> screen : GALLERIES) {
            Activity gallery = open(screen);
            drain();
            longPress(cell(gallery, 0));
            choose(WALLPAPER);
            // With the copy failed, neither a chooser nor the picker is started.
            assertNull(shadowOf(gallery).getNextStartedActivity());
        }
    }

    @Test
    public void shareOffersTheAssetThroughTheAssetProvider() {
        for (int g = 0; g < GALLERIES.size(); g++) {
            // Galleries without Share in their menu are skipped.
            if (!SHARES[g]) {
                continue;
            }
            Activity gallery = open(GALLERIES.get(g));
            drain();
            longPress(cell(gallery, 2));
            choose(SHARE);
            Intent send = chosen(gallery);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/jpeg", send.getType());
            // The stream is a content URI of the FileAssetProvider authority followed by the
            // asset's path inside the assets.
            assertEquals(Uri.parse("content://com.mivorio.dev129559.app192205.provider.FileAssetProvider/"
                    + FOLDERS[g] + "photo_3.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }
}
