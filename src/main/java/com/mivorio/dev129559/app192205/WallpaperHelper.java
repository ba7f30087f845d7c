/*
 * Answers which wallpaper route the caller takes and starts the system picker. hasWallpaperPicker
 * needs MivorioApplication's instance, so it works only after the application's onCreate.
 */
package com.mivorio.dev129559.app192205;

import android.app.Activity;
import android.content.Intent;

/**
 * How a photo becomes the wallpaper when the "set as" chooser can't be used.
 */
public final class WallpaperHelper {
    private WallpaperHelper() {
    }

    /**
     * Consulted below API 9 only, where the photo is set from its stream rather than offered
     * through the "set as" chooser.
     */
    public static boolean isChooserPreferred() {
        return false;
    }

    /** Whether an app answers ACTION_SET_WALLPAPER, the fallback when no app takes the chooser. */
    public static boolean hasWallpaperPicker() {
        // resolveActivity is null when no installed activity handles the action;
        // showWallpaperPicker would then throw ActivityNotFoundException.
        return new Intent(Intent.ACTION_SET_WALLPAPER)
                .resolveActivity(MivorioApplication.getInstance().getPackageManager()) != null;
    }

    public static void showWallpaperPicker(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
