/*
 * Binds the fullscreen_homescreen_activity layout, finding six image buttons, a ConstraintLayout,
 * a Toolbar and a ViewPager2. Both inflate overloads end in bind, which searches for each view by
 * ID in a fixed order. It stops at the first missing view and throws with that view's resource
 * name; otherwise it builds a binding whose fields are all non-null. The RelativeLayout root is
 * exposed both through getRoot and as a public field referring to the same object.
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

public final class FullscreenHomescreenActivityBinding implements ViewBinding {
  /**
   * The root returned by getRoot; the field relativelayoutFullscreenhomescreen refers to the same
   * view.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton imageviewfavoriteFullscreenhomescreen;

  @NonNull
  public final ImageButton imageviewiconFullscreenhomescreen;

  @NonNull
  public final ImageButton imageviewlauncherFullscreenhomescreen;

  @NonNull
  public final ImageButton imageviewlikeFullscreenhomescreen;

  @NonNull
  public final ImageButton imageviewwallpaperFullscreenhomescreen;

  @NonNull
  public final ImageButton imageviewwidgetFullscreenhomescreen;

  @NonNull
  public final ConstraintLayout linearlayoutFullscreenhomescreen;

  /**
   * Not looked up by ID; bind fills it by casting the root, so it is always identical to rootView.
   */
  @NonNull
  public final RelativeLayout relativelayoutFullscreenhomescreen;

  @NonNull
  public final Toolbar toolbarFullscreenhomescreen;

  @NonNull
  public final ViewPager2 viewpagerFullscreenhomescreen;

  private FullscreenHomescreenActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton imageviewfavoriteFullscreenhomescreen,
      @NonNull ImageButton imageviewiconFullscreenhomescreen,
      @NonNull ImageButton imageviewlauncherFullscreenhomescreen,
      @NonNull ImageButton imageviewlikeFullscreenhomescreen,
      @NonNull ImageButton imageviewwallpaperFullscreenhomescreen,
      @NonNull ImageButton imageviewwidgetFullscreenhomescreen,
      @NonNull ConstraintLayout linearlayoutFullscreenhomescreen,
      @NonNull RelativeLayout relativelayoutFullscreenhomescreen,
      @NonNull Toolbar toolbarFullscreenhomescreen,
      @NonNull ViewPager2 viewpagerFullscreenhomescreen) {
    this.rootView = rootView;
    this.imageviewfavoriteFullscreenhomescreen = imageviewfavoriteFullscreenhomescreen;
    this.imageviewiconFullscreenhomescreen = imageviewiconFullscreenhomescreen;
    this.imageviewlauncherFullscreenhomescreen = imageviewlauncherFullscreenhomescreen;
    this.imageviewlikeFullscreenhomescreen = imageviewlikeFullscreenhomescreen;
    this.imageviewwallpaperFullscreenhomescreen = imageviewwallpaperFullscreenhomescreen;
    this.imageviewwidgetFullscreenhomescreen = imageviewwidgetFullscreenhomescreen;
    this.linearlayoutFullscreenhomescreen = linearlayoutFullscreenhomescreen;
    this.relativelayoutFullscreenhomescreen = relativelayoutFullscreenhomescreen;
    this.toolbarFullscreenhomescreen = toolbarFullscreenhomescreen;
    this.viewpagerFullscreenhomescreen = viewpagerFullscreenhomescreen;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FullscreenHomescreenActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent, so layout parameters from a parent are not applied
    // and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FullscreenHomescreenActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches. When attachToParent is true the view is added below, and a null
    // parent there throws a NullPointerException.
    View root = inflater.inflate(R.layout.fullscreen_homescreen_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FullscreenHomescreenActivityBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup breaks out of this block on null, skipping the constructor and landing on the
    // shared error path with id still set.
    missingId: {
      id = R.id.imageviewfavorite_fullscreenhomescreen;
      // Each result is cast to the declared widget type, so a view with this ID but another class
      // would throw a ClassCastException.
      ImageButton imageviewfavoriteFullscreenhomescreen = ViewBindings.findChildViewById(rootView, id);
      if (imageviewfavoriteFullscreenhomescreen == null) {
        break missingId;
      }

      id = R.id.imageviewicon_fullscreenhomescreen;
      ImageButton imageviewiconFullscreenhomescreen = ViewBindings.findChildViewById(rootView, id);
      if (imageviewiconFullscreenhomescreen == null) {
        break missingId;
      }

      id = R.id.imageviewlauncher_fullscreenhomescreen;
      ImageButton imageviewlauncherFullscreenhomescreen = ViewBindings.findChildViewById(rootView, id);
      if (imageviewlauncherFullscreenhomescreen == null) {
        break missingId;
      }

      id = R.id.imageviewlike_fullscreenhomescreen;
      ImageButton imageviewlikeFullscreenhomescreen = ViewBindings.findChildViewById(rootView, id);
      if (imageviewlikeFullscreenhomescreen == null) {
        break missingId;
      }

      id = R.id.imageviewwallpaper_fullscreenhomescreen;
      ImageButton imageviewwallpaperFullscreenhomescreen = ViewBindings.findChildViewById(rootView, id);
      if (imageviewwallpaperFullscreenhomescreen == null) {
        break missingId;
      }

      id = R.id.imageviewwidget_fullscreenhomescreen;
      ImageButton imageviewwidgetFullscreenhomescreen = ViewBindings.findChildViewById(rootView, id);
      if (imageviewwidgetFullscreenhomescreen == null) {
        break missingId;
      }

      id = R.id.linearlayout_fullscreenhomescreen;
      ConstraintLayout linearlayoutFullscreenhomescreen = ViewBindings.findChildViewById(rootView, id);
      if (linearlayoutFullscreenhomescreen == null) {
        break missingId;
      }

      // The root needs no search, but this cast throws a ClassCastException if the layout's top
      // element is not a RelativeLayout. id is left unchanged, so a later failure still reports
      // the ID of the view actually missing.
      RelativeLayout relativelayoutFullscreenhomescreen = (RelativeLayout) rootView;

      id = R.id.toolbar_fullscreenhomescreen;
      Toolbar toolbarFullscreenhomescreen = ViewBindings.findChildViewById(rootView, id);
      if (toolbarFullscreenhomescreen == null) {
        break missingId;
      }

      id = R.id.viewpager_fullscreenhomescreen;
      ViewPager2 viewpagerFullscreenhomescreen = ViewBindings.findChildViewById(rootView, id);
      if (viewpagerFullscreenhomescreen == null) {
        break missingId;
      }

      // Built only after all nine lookups succeed, so no field of the binding is ever null.
      return new FullscreenHomescreenActivityBinding((RelativeLayout) rootView,
          imageviewfavoriteFullscreenhomescreen, imageviewiconFullscreenhomescreen,
          imageviewlauncherFullscreenhomescreen, imageviewlikeFullscreenhomescreen,
          imageviewwallpaperFullscreenhomescreen, imageviewwidgetFullscreenhomescreen,
          linearlayoutFullscreenhomescreen, relativelayoutFullscreenhomescreen,
          toolbarFullscreenhomescreen, viewpagerFullscreenhomescreen);
    }
    // For example, with the wallpaper button absent, id is imageviewwallpaper_fullscreenhomescreen
    // and the message ends with its package-qualified resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
