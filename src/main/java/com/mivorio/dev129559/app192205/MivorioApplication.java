/*
 * Stores itself in a static field from onCreate, so code without a context, such as FeatureFlags
 * and WallpaperHelper, can reach the app; getInstance returns null until onCreate has run.
 */
package com.mivorio.dev129559.app192205;

import android.app.Application;

/**
 * The app's Application; it keeps its instance for code that has no context of its own.
 */
public class MivorioApplication extends Application {
    private static MivorioApplication instance;

    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
