package com.mivorio.dev129559.app192205;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void homeListsAndOpensEveryScreen() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = home.findViewById(R.id.list);
        assertEquals(7, list.getAdapter().getCount());
        for (int i = 0; i < 7; i++) {
            list.performItemClick(null, i, i);
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(MainActivity.SCREENS[i].getName(), started.getComponent().getClassName());
            ActivityController<?> screen = Robolectric.buildActivity(MainActivity.SCREENS[i].asSubclass(MivorioActivity.class), started).setup();
            System.out.println(list.getAdapter().getItem(i) + " -> " + screen.get().getTitle());
        }
    }
}
