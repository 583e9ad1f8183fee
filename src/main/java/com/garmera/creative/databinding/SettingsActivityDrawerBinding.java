/*
 * Binds the settings_activity_drawer layout, whose root is a DrawerLayout holding a
 * NavigationView. inflate turns the layout into views and hands the root to bind. bind casts the
 * root and looks up the navigation view, throwing NullPointerException with the resource name when
 * that view is absent.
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

public final class SettingsActivityDrawerBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final NavigationView navigationHome;

  private SettingsActivityDrawerBinding(@NonNull DrawerLayout rootView,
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
  public static SettingsActivityDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsActivityDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_activity_drawer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsActivityDrawerBinding bind(@NonNull View rootView) {
    // The drawer is the root view itself, so it is taken by a cast instead of a child lookup;
    // drawerLayout and rootView end up as the same object.
    DrawerLayout drawerLayout = (DrawerLayout) rootView;

    // With a single lookup, the failure is handled inline rather than through a labeled block.
    int id = R.id.navigation_home;
    NavigationView navigationHome = ViewBindings.findChildViewById(rootView, id);
    if (navigationHome == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new SettingsActivityDrawerBinding((DrawerLayout) rootView, drawerLayout, navigationHome);
  }
}
