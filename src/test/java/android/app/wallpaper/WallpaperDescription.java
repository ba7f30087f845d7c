package android.app.wallpaper;

/** Robolectric's ShadowWallpaperManager names this class, which android-all 15 lacks. */
public class WallpaperDescription {
}
