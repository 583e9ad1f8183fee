/*
 * Binds the mockup_home_activity layout, a CoordinatorLayout root with an app bar, a toolbar, a
 * ViewPager2, a bottom navigation view and an extended FAB, into one object of final view fields.
 * The inflate overloads create the layout and hand its root to bind, which resolves the five
 * children in a fixed order and fails on the first one absent. The fields are set only in the
 * constructor, so one binding always points at the views of one inflated layout.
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

public final class MockupHomeActivityBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final BottomNavigationView bottomNavigationMockup;

  @NonNull
  public final ExtendedFloatingActionButton fabMockup;

  @NonNull
  public final MaterialToolbar toolbarMockupHome;

  @NonNull
  public final ViewPager2 viewpagerMockuphome;

  private MockupHomeActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull BottomNavigationView bottomNavigationMockup,
      @NonNull ExtendedFloatingActionButton fabMockup, @NonNull MaterialToolbar toolbarMockupHome,
      @NonNull ViewPager2 viewpagerMockuphome) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.bottomNavigationMockup = bottomNavigationMockup;
    this.fabMockup = fabMockup;
    this.toolbarMockupHome = toolbarMockupHome;
    this.viewpagerMockuphome = viewpagerMockuphome;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MockupHomeActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets its layout params from its own XML only and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MockupHomeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root rather than the parent,
    // which is what bind must receive.
    View root = inflater.inflate(R.layout.mockup_home_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MockupHomeActivityBinding bind(@NonNull View rootView) {
    int id;
    // The lookup order fixes which ID is reported; with both appBarLayout and fab_mockup absent,
    // the message names appBarLayout.
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.bottom_navigation_mockup;
      BottomNavigationView bottomNavigationMockup = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigationMockup == null) {
        break missingId;
      }

      id = R.id.fab_mockup;
      ExtendedFloatingActionButton fabMockup = ViewBindings.findChildViewById(rootView, id);
      if (fabMockup == null) {
        break missingId;
      }

      id = R.id.toolbar_mockup_home;
      MaterialToolbar toolbarMockupHome = ViewBindings.findChildViewById(rootView, id);
      if (toolbarMockupHome == null) {
        break missingId;
      }

      id = R.id.viewpager_mockuphome;
      ViewPager2 viewpagerMockuphome = ViewBindings.findChildViewById(rootView, id);
      if (viewpagerMockuphome == null) {
        break missingId;
      }

      // The cast needs the inflated root to be a CoordinatorLayout, or it throws
      // ClassCastException.
      return new MockupHomeActivityBinding((CoordinatorLayout) rootView, appBarLayout,
          bottomNavigationMockup, fabMockup, toolbarMockupHome, viewpagerMockuphome);
    }
    // Runs only after a break, when id still holds the ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
