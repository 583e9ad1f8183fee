/*
 * Turns the wallpaper_activity layout into typed references. The layout has a CoordinatorLayout
 * root holding an app bar, a bottom navigation bar, an extended floating action button, a
 * MaterialToolbar and a ViewPager2. Either inflate overload creates the tree and passes its root
 * to bind. bind looks up the five children in a fixed order and either builds the instance through
 * the private constructor or throws, naming the first child it could not find. The fields are
 * final references into that single tree, and getRoot returns its top.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.garmera.creative.R;

public final class WallpaperActivityBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; bind casts the root to CoordinatorLayout, so the layout's top
   * element has to be one.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final BottomNavigationView bottomNavigationWallpaper;

  @NonNull
  public final ExtendedFloatingActionButton fabWallpaper;

  @NonNull
  public final MaterialToolbar toolbarWallpaper;

  @NonNull
  public final ViewPager2 viewpagerWallpaper;

  private WallpaperActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout,
      @NonNull BottomNavigationView bottomNavigationWallpaper,
      @NonNull ExtendedFloatingActionButton fabWallpaper,
      @NonNull MaterialToolbar toolbarWallpaper, @NonNull ViewPager2 viewpagerWallpaper) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.bottomNavigationWallpaper = bottomNavigationWallpaper;
    this.fabWallpaper = fabWallpaper;
    this.toolbarWallpaper = toolbarWallpaper;
    this.viewpagerWallpaper = viewpagerWallpaper;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WallpaperActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, which leaves the returned root unattached to
    // any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WallpaperActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so the parent only shapes layout params; attaching follows only on
    // request. A true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.wallpaper_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WallpaperActivityBinding bind(@NonNull View rootView) {
    // Each missing view breaks out of the block; its id is reported below.
    int id;
    missingId: {
      // The five lookups run in declaration order, and id changes before each one. With
      // fab_wallpaper absent, for example, id stays R.id.fab_wallpaper when the block exits, and
      // toolbar_wallpaper and viewpager_wallpaper are never looked up.
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.bottom_navigation_wallpaper;
      BottomNavigationView bottomNavigationWallpaper = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigationWallpaper == null) {
        break missingId;
      }

      id = R.id.fab_wallpaper;
      ExtendedFloatingActionButton fabWallpaper = ViewBindings.findChildViewById(rootView, id);
      if (fabWallpaper == null) {
        break missingId;
      }

      id = R.id.toolbar_wallpaper;
      MaterialToolbar toolbarWallpaper = ViewBindings.findChildViewById(rootView, id);
      if (toolbarWallpaper == null) {
        break missingId;
      }

      id = R.id.viewpager_wallpaper;
      ViewPager2 viewpagerWallpaper = ViewBindings.findChildViewById(rootView, id);
      if (viewpagerWallpaper == null) {
        break missingId;
      }

      // The root is cast only after all five children are found. A wrong root type therefore shows
      // up as a ClassCastException, and only when no child is missing.
      return new WallpaperActivityBinding((CoordinatorLayout) rootView, appBarLayout,
          bottomNavigationWallpaper, fabWallpaper, toolbarWallpaper, viewpagerWallpaper);
    }
    // id still holds the failed view's id, so the message names exactly one view, in full
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
