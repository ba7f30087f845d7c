/*
 * Reads back, as another app would through the ContentResolver, what the screens share: a gallery
 * photo served from the assets and a detail screen's copy served through FileProvider. read opens
 * a URI and returns all its bytes, and shared takes the EXTRA_STREAM of the intent inside the
 * chooser the screen started. Each test checks the MIME type, the bytes and the columns a query
 * returns.
 */
package com.mivorio.dev129559.app192205;

import static com.mivorio.dev129559.app192205.GalleryTest.SHARE;
import static com.mivorio.dev129559.app192205.GalleryTest.asset;
import static com.mivorio.dev129559.app192205.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileNotFoundException;
import java.io.InputStream;

/** Another app reads what the screens share. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    private static byte[] read(Uri uri) throws Exception {
        InputStream in = app().getContentResolver().openInputStream(uri);
        byte[] bytes = in.readAllBytes();
        in.close();
        return bytes;
    }

    private static Uri shared(Activity screen) {
        return chosen(screen).getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void aGallerysSharedPhotoIsReadThroughTheAssetProvider() throws Exception {
        Activity gallery = open(Gallery10083.class);
        // Lets the grid load so cell 1 exists; cell 1 shows photo_2.
        drain();
        longPress(cell(gallery, 1));
        choose(SHARE);
        Uri photo = shared(gallery);
        ContentResolver resolver = app().getContentResolver();
        assertEquals("image/jpeg", resolver.getType(photo));
        assertArrayEquals(asset("Gallery10083/gallery_2/photo_2.jpg"), read(photo));
        Cursor row = resolver.query(photo, null, null, null, null);
        row.moveToFirst();
        assertEquals("photo_2.jpg", row.getString(row.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));
        assertEquals(asset("Gallery10083/gallery_2/photo_2.jpg").length, row.getLong(row.getColumnIndex(MediaStore.Images.Media.SIZE)));
        assertEquals("image/jpeg", row.getString(row.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)));
        row.close();
    }

    @Test
    public void aMissingAssetIsReportedAndHasNoSize() throws Exception {
        // Names a file that is not in the asset folder.
        Uri missing = Uri.parse("content://com.mivorio.dev129559.app192205.provider.FileAssetProvider/Gallery10083/gallery_2/none.jpg");
        try {
            read(missing);
            fail();
        } catch (FileNotFoundException e) {
            // Opening it must fail with this exact message, which includes the URI.
            assertEquals("Unable to open file " + missing, e.getMessage());
        }
        Cursor row = app().getContentResolver().query(missing, null, null, null, null);
        // A missing file's row has no SIZE column at all, so the index is -1, yet the display name
        // still comes from the last path segment.
        assertEquals(-1, row.getColumnIndex(MediaStore.Images.Media.SIZE));
        row.moveToFirst();
        assertEquals("none.jpg", row.getString(row.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));
        row.close();
    }

    @Test
    public void aDetailScreensSharedCopyIsReadThroughTheFileProvider() throws Exception {
        // This class has no setUp, so the FileProvider root cache is cleared here before sharing.
        forgetFileProviderRoots();
        // Tapping index 2 opens the screen on photo_3, the file the shared copy must match.
        Activity detail = start(Gallery10112_Content.class, tapPhoto(Gallery10112.class, 2)).get();
        shadowOf(detail).clickMenuItem(R.id.share);
        Uri copy = shared(detail);
        byte[] photo = asset("Gallery10112/gallery_3/photo_3.jpg");
        assertArrayEquals(photo, read(copy));
        Cursor row = app().getContentResolver().query(copy, null, null, null, null);
        row.moveToFirst();
        // The copy's display name is the last segment of its URI, and its size is the photo's byte
        // count.
        assertEquals(copy.getLastPathSegment(), row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(photo.length, row.getLong(row.getColumnIndex(OpenableColumns.SIZE)));
        row.close();
    }
}
