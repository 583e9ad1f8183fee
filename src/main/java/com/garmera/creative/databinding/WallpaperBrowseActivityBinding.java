/*
 * Turns the wallpaper_browse_activity layout into typed references. The layout has a
 * CoordinatorLayout root holding an AppBarLayout, a TabLayout, a Toolbar and a ViewPager2. Either
 * inflate overload leads to bind. bind searches four children by id and reuses the root itself for
 * the coordinatorlayoutBrowsewallpaper field. On success the private constructor stores everything
 * once. On failure bind throws, naming the first id it could not find.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.garmera.creative.R;

public final class WallpaperBrowseActivityBinding implements ViewBinding {
  /**
   * Reached through getRoot; it refers to the same object as coordinatorlayoutBrowsewallpaper.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appbarBrowsewallpaper;

  /**
   * Not looked up by id: bind casts the root into this field, so it always equals rootView.
   */
  @NonNull
  public final CoordinatorLayout coordinatorlayoutBrowsewallpaper;

  @NonNull
  public final TabLayout tablayoutBrowsewallpaper;

  @NonNull
  public final Toolbar toolbarBrowsewallpaper;

  @NonNull
  public final ViewPager2 viewpagerBrowsewallpaper;

  private WallpaperBrowseActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appbarBrowsewallpaper,
      @NonNull CoordinatorLayout coordinatorlayoutBrowsewallpaper,
      @NonNull TabLayout tablayoutBrowsewallpaper, @NonNull Toolbar toolbarBrowsewallpaper,
      @NonNull ViewPager2 viewpagerBrowsewallpaper) {
    this.rootView = rootView;
    this.appbarBrowsewallpaper = appbarBrowsewallpaper;
    this.coordinatorlayoutBrowsewallpaper = coordinatorlayoutBrowsewallpaper;
    this.tablayoutBrowsewallpaper = tablayoutBrowsewallpaper;
    this.toolbarBrowsewallpaper = toolbarBrowsewallpaper;
    this.viewpagerBrowsewallpaper = viewpagerBrowsewallpaper;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WallpaperBrowseActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent nothing is attached and the root gets no container to build layout params
    // from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WallpaperBrowseActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is forced to false during inflation so that attaching stays under this
    // method's control. A null parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.wallpaper_browse_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WallpaperBrowseActivityBinding bind(@NonNull View rootView) {
    // Each missing view breaks out of the block; its id is reported below.
    int id;
    missingId: {
      // The app bar is checked before the root is cast. A missing app bar is therefore reported as
      // a missing view even if the root is also the wrong type.
      id = R.id.appbar_browsewallpaper;
      AppBarLayout appbarBrowsewallpaper = ViewBindings.findChildViewById(rootView, id);
      if (appbarBrowsewallpaper == null) {
        break missingId;
      }

      // Casting here does not change id, which still holds the app bar's id; that does no harm
      // because no break follows this step.
      CoordinatorLayout coordinatorlayoutBrowsewallpaper = (CoordinatorLayout) rootView;

      // The remaining three lookups run in order. If tablayout_browsewallpaper is present but
      // toolbar_browsewallpaper is not, id holds the toolbar's id at the break and the ViewPager2
      // is never searched.
      id = R.id.tablayout_browsewallpaper;
      TabLayout tablayoutBrowsewallpaper = ViewBindings.findChildViewById(rootView, id);
      if (tablayoutBrowsewallpaper == null) {
        break missingId;
      }

      id = R.id.toolbar_browsewallpaper;
      Toolbar toolbarBrowsewallpaper = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBrowsewallpaper == null) {
        break missingId;
      }

      id = R.id.viewpager_browsewallpaper;
      ViewPager2 viewpagerBrowsewallpaper = ViewBindings.findChildViewById(rootView, id);
      if (viewpagerBrowsewallpaper == null) {
        break missingId;
      }

      // The root is cast twice, once for rootView and once earlier for the coordinator field, and
      // both yield the same object.
      return new WallpaperBrowseActivityBinding((CoordinatorLayout) rootView, appbarBrowsewallpaper,
          coordinatorlayoutBrowsewallpaper, tablayoutBrowsewallpaper, toolbarBrowsewallpaper,
          viewpagerBrowsewallpaper);
    }
    // Turns the id held at the break into its package:type/entry name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
