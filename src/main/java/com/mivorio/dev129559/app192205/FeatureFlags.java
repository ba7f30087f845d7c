/*
 * Answers whether the device will take a wallpaper from this app, and turns the web page's links
 * into intents. App links start one of this app's screens found by class name, other URLs go to
 * whatever app views them, and sms links become SENDTO intents.
 */
package com.mivorio.dev129559.app192205;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * What the device allows, and how the web page's links leave it.
 */
public final class FeatureFlags {
    private FeatureFlags() {
    }

    /** True when the device can't set a wallpaper, or doesn't let this app set one. */
    public static boolean isWallpaperDisabled() {
        // Uses the Application instance stored by MivorioApplication.onCreate, so this works only
        // once that has run.
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(MivorioApplication.getInstance());
        return !wallpaperManager.isWallpaperSupported() || !wallpaperManager.isSetWallpaperAllowed();
    }

    /**
     * Opens an app link such as mivorio://Gallery10083/page.html: the host names a screen of this
     * app, and the path, when there is one, is handed to it as its navigation page.
     *
     * @return false when no such screen can be started
     */
    public static boolean tryOpen(Context context, Uri uri) {
        try {
            Intent intent = new Intent(context, Class.forName(context.getPackageName() + "." + uri.getHost()));
            String path = uri.getPath();
            if (path != null && !path.equals("")) {
                intent.putExtra(context.getPackageName() + ".NAVIGATION_PAGE", path);
            }
            context.startActivity(intent);
            return true;
        } catch (ClassNotFoundException | ActivityNotFoundException e) {
            return false;
        }
    }

    /** Views the URL in another app; ActivityNotFoundException reaches the caller. */
    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** The intent for an sms or smsto link. */
    public static Intent buildIntent(Uri uri, String scheme) {
        return new Intent(Intent.ACTION_SENDTO, uri);
    }
}
