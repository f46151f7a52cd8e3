package android.app.wallpaper;

/**
 * Test helper: Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 class, which the
 * SDK 35 android-all lacks; without it no WallpaperManager call can run in a test.
 */
public final class WallpaperDescription {
}
