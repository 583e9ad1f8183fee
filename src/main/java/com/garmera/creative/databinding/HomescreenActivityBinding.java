/*
 * Binds the homescreen_activity layout, whose root is a CoordinatorLayout, to typed references for
 * its app bar, Material toolbar, bottom navigation, extended floating action button and
 * ViewPager2. Callers inflate through either overload or bind an existing root, and every path
 * ends in bind. bind performs five ID lookups in sequence and either builds the binding or throws
 * a NullPointerException naming the first missing view. All fields are final, so a binding keeps
 * the views it found when it was bound.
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

public final class HomescreenActivityBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final BottomNavigationView bottomNavigationHomescreen;

  @NonNull
  public final ExtendedFloatingActionButton fabHomescreen;

  @NonNull
  public final MaterialToolbar toolbarHomescreen;

  @NonNull
  public final ViewPager2 viewpagerHomescreen;

  private HomescreenActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout,
      @NonNull BottomNavigationView bottomNavigationHomescreen,
      @NonNull ExtendedFloatingActionButton fabHomescreen,
      @NonNull MaterialToolbar toolbarHomescreen, @NonNull ViewPager2 viewpagerHomescreen) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.bottomNavigationHomescreen = bottomNavigationHomescreen;
    this.fabHomescreen = fabHomescreen;
    this.toolbarHomescreen = toolbarHomescreen;
    this.viewpagerHomescreen = viewpagerHomescreen;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomescreenActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflating with attach set to false lets the parent size the root through layout parameters
   * while this method decides attachment itself. A null parent with attachToParent true fails at
   * addView.
   */
  @NonNull
  public static HomescreenActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.homescreen_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomescreenActivityBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run app bar, bottom navigation, FAB, toolbar, then view pager. If, say, the bottom
    // navigation and the toolbar are both absent, only the bottom navigation is reported, because
    // the block exits at its check.
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.bottom_navigation_homescreen;
      BottomNavigationView bottomNavigationHomescreen = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigationHomescreen == null) {
        break missingId;
      }

      id = R.id.fab_homescreen;
      ExtendedFloatingActionButton fabHomescreen = ViewBindings.findChildViewById(rootView, id);
      if (fabHomescreen == null) {
        break missingId;
      }

      id = R.id.toolbar_homescreen;
      MaterialToolbar toolbarHomescreen = ViewBindings.findChildViewById(rootView, id);
      if (toolbarHomescreen == null) {
        break missingId;
      }

      id = R.id.viewpager_homescreen;
      ViewPager2 viewpagerHomescreen = ViewBindings.findChildViewById(rootView, id);
      if (viewpagerHomescreen == null) {
        break missingId;
      }

      // The root cast happens last, so a root that is not a CoordinatorLayout throws
      // ClassCastException only after every child was found.
      return new HomescreenActivityBinding((CoordinatorLayout) rootView, appBarLayout,
          bottomNavigationHomescreen, fabHomescreen, toolbarHomescreen, viewpagerHomescreen);
    }
    // Converts the failing ID to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
