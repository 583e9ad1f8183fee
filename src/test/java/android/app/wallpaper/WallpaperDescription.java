// Test-only stand-in: android.app.wallpaper.WallpaperDescription exists from API 36 on, but
// Robolectric 4.18.1's ShadowWallpaperManager names it in its members, so at sdk 35 the shadow
// (and with it WallpaperManager) cannot load unless a class of this name is on the class path.
// Nothing calls it; it only has to resolve.
package android.app.wallpaper;

public final class WallpaperDescription {

    private WallpaperDescription() {}
}
