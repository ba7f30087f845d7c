/*
 * Starts a screen from an activity with exactly the intent the caller built, adding no flags or
 * extras.
 */
package com.mivorio.dev129559.app192205;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's screens.
 */
public final class ActivityLauncher {
    private ActivityLauncher() {
    }

    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
