/*
 * Static helpers for Robolectric tests that open screens through the home list, tap gallery
 * photos, wait for the image loader, long-press and choose context menu entries, and read what an
 * activity started. Most helpers return the intent the activity recorded as started next, and a
 * test passes that intent to start(), so each screen opens with the intent the app itself built.
 * Reading the next started activity takes it off Robolectric's queue, so each intent is read once.
 */
package com.mivorio.dev129559.app192205;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Plays the user's and the system's part for the tests. */
final class Screens {
    private Screens() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Taps the screen's entry on the home screen and returns the intent that starts it. */
    static Intent fromHome(Class<?> screen) {
        // A new home screen is built on every call, so no state carries over between calls.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list position is the screen's index in MainActivity.SCREENS; the click passes no
        // view and uses the position as the id.
        int position = java.util.Arrays.asList(MainActivity.SCREENS).indexOf(screen);
        ListView list = home.findViewById(R.id.list);
        list.performItemClick(null, position, position);
        return shadowOf(home).getNextStartedActivity();
    }

    static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        // Fails early if the intent targets a different class than the one about to be built.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, and makes it visible.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    static <T extends Activity> T open(Class<T> screen) {
        return start(screen, fromHome(screen)).get();
    }

    /** Opens the gallery and taps its photo at the index: returns the intent that starts the detail screen. */
    static Intent tapPhoto(Class<? extends Activity> gallery, int index) {
        Activity screen = open(gallery);
        drain();
        cell(screen, index).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Lets the photo loader finish and runs what it handed back to the main thread. */
    static void drain() {
        try {
            // get() blocks until the empty task has run, after which the main looper is idled to
            // run what the loader posted; any failure becomes an AssertionError so the test stops
            // here.
            ImageLoader.getInstance(app()).executor.submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View cell(Activity gallery, int index) {
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        // Returns the view only for positions the layout manager has laid out.
        return grid.getLayoutManager().findViewByPosition(index);
    }

    /** Long-presses the view and returns the titles of the context menu that opens. */
    static List<String> longPress(View view) {
        // The dialog shown before the press tells whether a new menu opened; if none did, the loop
        // is skipped and the list is empty.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        view.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        List<String> titles = new ArrayList<>();
        for (int i = 0; menu != before && i < shadowOf(menu).getAdapter().getCount(); i++) {
            titles.add(((MenuItem) shadowOf(menu).getAdapter().getItem(i)).getTitle().toString());
        }
        return titles;
    }

    /** Picks the item with the title in the context menu that is open. */
    static void choose(String title) {
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Matches by title, clicks the first item that fits and idles so the chosen action runs.
        for (int i = 0; i < shadowOf(menu).getAdapter().getCount(); i++) {
            if (((MenuItem) shadowOf(menu).getAdapter().getItem(i)).getTitle().toString().equals(title)) {
                shadowOf(menu).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /**
     * The support library's FileProvider keeps the roots it found for good, but each test has
     * its own files dir: forget them.
     */
    static void forgetFileProviderRoots() throws Exception {
        // Reads the library's private static sCache field by reflection and clears it; this
        // depends on that field name.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** From now on an intent that no app answers fails as it does on a device. */
    static void noAppsButPicker(boolean picker) {
        // From here on, an intent that nothing resolves makes startActivity fail.
        shadowOf(app()).checkActivities(true);
        if (picker) {
            // When asked, registers one activity whose filter answers only ACTION_SET_WALLPAPER in
            // the default category, so that intent alone resolves.
            ComponentName component = new ComponentName("com.example.picker", "com.example.picker.Picker");
            shadowOf(app().getPackageManager()).addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, filter);
        }
    }

    /** The intent a chooser started by the activity offers. */
    static Intent chosen(Activity activity) {
        // The next started activity must be a chooser; the intent it offers is its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing was started", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
