/*
 * Binds the mockup_home_activity_drawer layout, whose DrawerLayout root contains a NavigationView.
 * The inflate overloads build the layout and pass its root to bind, which finds the navigation
 * view or throws naming its ID.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;
import com.garmera.creative.R;

public final class MockupHomeActivityDrawerBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  /**
   * Holds the same object as rootView, since bind takes it from the root instead of searching for
   * it.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final NavigationView navigationHome;

  private MockupHomeActivityDrawerBinding(@NonNull DrawerLayout rootView,
      @NonNull DrawerLayout drawerLayout, @NonNull NavigationView navigationHome) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.navigationHome = navigationHome;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MockupHomeActivityDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MockupHomeActivityDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.mockup_home_activity_drawer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MockupHomeActivityDrawerBinding bind(@NonNull View rootView) {
    // The drawer is the root itself, and findChildViewById looks only below the root, so it is
    // cast directly; a root of another type throws ClassCastException.
    DrawerLayout drawerLayout = (DrawerLayout) rootView;

    int id = R.id.navigation_home;
    NavigationView navigationHome = ViewBindings.findChildViewById(rootView, id);
    // With a single required child, no labelled block is needed; a missing navigation_home throws
    // at once with its resource name.
    if (navigationHome == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new MockupHomeActivityDrawerBinding((DrawerLayout) rootView, drawerLayout,
        navigationHome);
  }
}
