package android.app.wallpaper;

/**
 * Stand-in for an Android 16 (SDK 36) class. Robolectric 4.18.1's ShadowWallpaperManager names it in a
 * method signature, and SDK 35's android-all lacks it, so WallpaperManager can't load without it.
 * Nothing constructs or calls it.
 */
public final class WallpaperDescription {
}
