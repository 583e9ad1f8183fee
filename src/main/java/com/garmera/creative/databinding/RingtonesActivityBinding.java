/*
 * Gives typed access to the ringtones_activity layout: a CoordinatorLayout root that holds an app
 * bar, a toolbar, a view pager, a bottom navigation view and an extended floating action button.
 * The inflate overloads create the tree and delegate to bind. bind resolves five children by id in
 * a fixed order and constructs the binding only once all of them are found; otherwise it throws,
 * naming the first absent id. The fields are final, so one instance always points at the views of
 * a single inflated tree.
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

public final class RingtonesActivityBinding implements ViewBinding {
  /**
   * Held privately and exposed through getRoot with its CoordinatorLayout type.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final BottomNavigationView bottomNavigationRingtones;

  @NonNull
  public final ExtendedFloatingActionButton fabRingtones;

  @NonNull
  public final MaterialToolbar toolbarRingtonesHome;

  @NonNull
  public final ViewPager2 viewpagerRingtones;

  /**
   * Private, so instances come only from bind, which has already checked each argument for null.
   */
  private RingtonesActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout,
      @NonNull BottomNavigationView bottomNavigationRingtones,
      @NonNull ExtendedFloatingActionButton fabRingtones,
      @NonNull MaterialToolbar toolbarRingtonesHome, @NonNull ViewPager2 viewpagerRingtones) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.bottomNavigationRingtones = bottomNavigationRingtones;
    this.fabRingtones = fabRingtones;
    this.toolbarRingtonesHome = toolbarRingtonesHome;
    this.viewpagerRingtones = viewpagerRingtones;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RingtonesActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RingtonesActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the root's layout attributes be read against parent while
    // still returning the root itself for bind.
    View root = inflater.inflate(R.layout.ringtones_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RingtonesActivityBinding bind(@NonNull View rootView) {
    // Set before each lookup, so the thrown message can name whichever id was not found.
    int id;
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.bottom_navigation_ringtones;
      BottomNavigationView bottomNavigationRingtones = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigationRingtones == null) {
        break missingId;
      }

      id = R.id.fab_ringtones;
      ExtendedFloatingActionButton fabRingtones = ViewBindings.findChildViewById(rootView, id);
      if (fabRingtones == null) {
        break missingId;
      }

      id = R.id.toolbar_ringtones_home;
      MaterialToolbar toolbarRingtonesHome = ViewBindings.findChildViewById(rootView, id);
      if (toolbarRingtonesHome == null) {
        break missingId;
      }

      id = R.id.viewpager_ringtones;
      ViewPager2 viewpagerRingtones = ViewBindings.findChildViewById(rootView, id);
      if (viewpagerRingtones == null) {
        break missingId;
      }

      // The root cast comes last here, so a root of the wrong type fails with ClassCastException
      // only after all five children were found.
      return new RingtonesActivityBinding((CoordinatorLayout) rootView, appBarLayout,
          bottomNavigationRingtones, fabRingtones, toolbarRingtonesHome, viewpagerRingtones);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
