// Test-only placeholder: Robolectric 4.18.1's ShadowWallpaperManager names this API 36 type in its
// method signatures, and android-all 35 lacks it, so WallpaperManager could not be shadowed at all.
package android.app.wallpaper;

public final class WallpaperDescription {
}
