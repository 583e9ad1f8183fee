/*
 * Binds the fullscreen_wallpaper_activity layout, rooted at a RelativeLayout, to typed fields for
 * its five image buttons, a ConstraintLayout container, a Toolbar and a ViewPager2. The inflate
 * overloads inflate the layout and hand the root to bind. bind looks up each child by resource ID
 * in a fixed order and stops at the first one missing. The root itself doubles as the
 * relativelayoutFullscreenwallpaper field, so getRoot and that field return the same object.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.garmera.creative.R;

public final class FullscreenWallpaperActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton imageviewdownloadFullscreenwallpaper;

  @NonNull
  public final ImageButton imageviewfavoriteFullscreenwallpaper;

  @NonNull
  public final ImageButton imageviewhomescreensFullscreenwallpaper;

  @NonNull
  public final ImageButton imageviewlikeFullscreenwallpaper;

  @NonNull
  public final ImageButton imageviewsetFullscreenwallpaper;

  @NonNull
  public final ConstraintLayout linearlayoutFullscreenwallpaper;

  /**
   * Same object as rootView; bind takes it from the root rather than by searching children.
   */
  @NonNull
  public final RelativeLayout relativelayoutFullscreenwallpaper;

  @NonNull
  public final Toolbar toolbarFullscreenwallpaper;

  @NonNull
  public final ViewPager2 viewpagerFullscreenwallpaper;

  /**
   * Private, so instances come only from bind, which has already checked that every argument was
   * found.
   */
  private FullscreenWallpaperActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton imageviewdownloadFullscreenwallpaper,
      @NonNull ImageButton imageviewfavoriteFullscreenwallpaper,
      @NonNull ImageButton imageviewhomescreensFullscreenwallpaper,
      @NonNull ImageButton imageviewlikeFullscreenwallpaper,
      @NonNull ImageButton imageviewsetFullscreenwallpaper,
      @NonNull ConstraintLayout linearlayoutFullscreenwallpaper,
      @NonNull RelativeLayout relativelayoutFullscreenwallpaper,
      @NonNull Toolbar toolbarFullscreenwallpaper,
      @NonNull ViewPager2 viewpagerFullscreenwallpaper) {
    this.rootView = rootView;
    this.imageviewdownloadFullscreenwallpaper = imageviewdownloadFullscreenwallpaper;
    this.imageviewfavoriteFullscreenwallpaper = imageviewfavoriteFullscreenwallpaper;
    this.imageviewhomescreensFullscreenwallpaper = imageviewhomescreensFullscreenwallpaper;
    this.imageviewlikeFullscreenwallpaper = imageviewlikeFullscreenwallpaper;
    this.imageviewsetFullscreenwallpaper = imageviewsetFullscreenwallpaper;
    this.linearlayoutFullscreenwallpaper = linearlayoutFullscreenwallpaper;
    this.relativelayoutFullscreenwallpaper = relativelayoutFullscreenwallpaper;
    this.toolbarFullscreenwallpaper = toolbarFullscreenwallpaper;
    this.viewpagerFullscreenwallpaper = viewpagerFullscreenwallpaper;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FullscreenWallpaperActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Calls the inflater with attach set to false so that parent only provides layout parameters.
   * When attachToParent is true the root is added with addView afterwards, which throws if parent
   * is null.
   */
  @NonNull
  public static FullscreenWallpaperActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fullscreen_wallpaper_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FullscreenWallpaperActivityBinding bind(@NonNull View rootView) {
    // Each lookup stores its ID here before searching, so after a break it names the view that was
    // missing. For example, if the download button is found but the favorite button is not, the
    // message reports the favorite button's resource name and the later views are never checked.
    int id;
    missingId: {
      id = R.id.imageviewdownload_fullscreenwallpaper;
      // The result type is inferred from the variable, so a view with this ID but a different
      // class fails with ClassCastException here rather than taking the missing-id path.
      ImageButton imageviewdownloadFullscreenwallpaper = ViewBindings.findChildViewById(rootView, id);
      if (imageviewdownloadFullscreenwallpaper == null) {
        break missingId;
      }

      id = R.id.imageviewfavorite_fullscreenwallpaper;
      ImageButton imageviewfavoriteFullscreenwallpaper = ViewBindings.findChildViewById(rootView, id);
      if (imageviewfavoriteFullscreenwallpaper == null) {
        break missingId;
      }

      id = R.id.imageviewhomescreens_fullscreenwallpaper;
      ImageButton imageviewhomescreensFullscreenwallpaper = ViewBindings.findChildViewById(rootView, id);
      if (imageviewhomescreensFullscreenwallpaper == null) {
        break missingId;
      }

      id = R.id.imageviewlike_fullscreenwallpaper;
      ImageButton imageviewlikeFullscreenwallpaper = ViewBindings.findChildViewById(rootView, id);
      if (imageviewlikeFullscreenwallpaper == null) {
        break missingId;
      }

      id = R.id.imageviewset_fullscreenwallpaper;
      ImageButton imageviewsetFullscreenwallpaper = ViewBindings.findChildViewById(rootView, id);
      if (imageviewsetFullscreenwallpaper == null) {
        break missingId;
      }

      id = R.id.linearlayout_fullscreenwallpaper;
      ConstraintLayout linearlayoutFullscreenwallpaper = ViewBindings.findChildViewById(rootView, id);
      if (linearlayoutFullscreenwallpaper == null) {
        break missingId;
      }

      // No lookup and no update of id: the root is cast directly, so a root that is not a
      // RelativeLayout throws ClassCastException instead of the missing-view exception.
      RelativeLayout relativelayoutFullscreenwallpaper = (RelativeLayout) rootView;

      id = R.id.toolbar_fullscreenwallpaper;
      Toolbar toolbarFullscreenwallpaper = ViewBindings.findChildViewById(rootView, id);
      if (toolbarFullscreenwallpaper == null) {
        break missingId;
      }

      id = R.id.viewpager_fullscreenwallpaper;
      ViewPager2 viewpagerFullscreenwallpaper = ViewBindings.findChildViewById(rootView, id);
      if (viewpagerFullscreenwallpaper == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; the root is cast again for the rootView
      // field.
      return new FullscreenWallpaperActivityBinding((RelativeLayout) rootView,
          imageviewdownloadFullscreenwallpaper, imageviewfavoriteFullscreenwallpaper,
          imageviewhomescreensFullscreenwallpaper, imageviewlikeFullscreenwallpaper,
          imageviewsetFullscreenwallpaper, linearlayoutFullscreenwallpaper,
          relativelayoutFullscreenwallpaper, toolbarFullscreenwallpaper, viewpagerFullscreenwallpaper);
    }
    // getResourceName turns the stored ID into its package-qualified name, so the message
    // identifies the missing view; the method throws rather than returning a partial binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
