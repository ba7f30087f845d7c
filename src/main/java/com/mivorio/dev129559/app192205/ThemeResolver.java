/*
 * Reads the theme the manifest declares for this activity through PackageManager. getThemeResource
 * itself falls back to the application theme when the activity sets none, and the catch covers a
 * component the package manager doesn't know.
 */
package com.mivorio.dev129559.app192205;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Finds the theme a screen runs with.
 */
public final class ThemeResolver {
    private ThemeResolver() {
    }

    /** The theme resource id of the screen, or the app's theme when the screen sets none. */
    public static int resolve(Activity activity) {
        try {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            return activity.getApplicationInfo().theme;
        }
    }
}
