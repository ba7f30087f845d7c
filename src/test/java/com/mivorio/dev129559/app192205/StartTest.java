/*
 * Starts the app through its launcher intent and checks that the home list has seven entries, each
 * opening the screen at the same index of MainActivity.SCREENS with a toolbar title equal to the
 * list entry. The second test checks that the home screen has no Up button while every listed
 * screen and two detail screens do, and that Up starts the home screen with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.mivorio.dev129559.app192205;

import static com.mivorio.dev129559.app192205.Screens.app;
import static com.mivorio.dev129559.app192205.Screens.start;
import static com.mivorio.dev129559.app192205.Screens.tapPhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static boolean showsUp(AppCompatActivity screen) {
        // Up shows when the action bar has the DISPLAY_HOME_AS_UP bit set.
        return (screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    /** Starts the app through its launcher and opens every screen the home screen lists. */
    @Test
    public void theHomeScreenListsEveryScreenAndOpensIt() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // The launcher intent must point at MainActivity.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        ListView list = home.findViewById(R.id.list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add((String) list.getAdapter().getItem(i));
        }
        System.out.println("The home screen lists " + titles);
        assertEquals(7, titles.size());
        for (int i = 0; i < titles.size(); i++) {
            list.performItemClick(null, i, i);
            // Item i is expected to open MainActivity.SCREENS[i], started with the intent the
            // click produced.
            AppCompatActivity screen = start(MainActivity.SCREENS[i].asSubclass(AppCompatActivity.class), shadowOf(home).getNextStartedActivity()).get();
            CharSequence shown = ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle();
            System.out.println(titles.get(i) + " -> " + shown);
            assertEquals(titles.get(i), shown);
        }
    }

    @Test
    public void upLeadsFromEveryScreenToTheHomeScreenWhichHasNone() {
        assertTrue(!showsUp(Robolectric.buildActivity(MainActivity.class).setup().get()));
        List<AppCompatActivity> screens = new ArrayList<>();
        for (Class<?> screen : MainActivity.SCREENS) {
            screens.add(Screens.open(screen.asSubclass(AppCompatActivity.class)));
        }
        // Detail screens are reached only through a gallery tap, so two of them are added this
        // way.
        screens.add(start(Gallery10083_Content.class, tapPhoto(Gallery10083.class, 0)).get());
        screens.add(start(Gallery10114_Content.class, tapPhoto(Gallery10114.class, 0)).get());
        for (AppCompatActivity screen : screens) {
            assertTrue(showsUp(screen));
            // android.R.id.home is the menu id the Up button sends.
            assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
            Intent up = shadowOf(screen).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
            assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }
}
