/*
 * Binds the search_activity_drawer layout, whose root is itself a DrawerLayout, to that root and a
 * NavigationView. bind needs just one lookup, so it checks the single ID directly and throws a
 * NullPointerException if it is absent.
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

public final class SearchActivityDrawerBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  /**
   * The same object as rootView: bind casts the root instead of searching for it.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final NavigationView navigationHome;

  private SearchActivityDrawerBinding(@NonNull DrawerLayout rootView,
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
  public static SearchActivityDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchActivityDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the DrawerLayout root as the returned view, so bind can cast it.
    View root = inflater.inflate(R.layout.search_activity_drawer, parent, false);
    // A true flag requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchActivityDrawerBinding bind(@NonNull View rootView) {
    // The root is cast rather than looked up, because no ID lookup is used for it. A root of
    // another type throws a ClassCastException here.
    DrawerLayout drawerLayout = (DrawerLayout) rootView;

    int id = R.id.navigation_home;
    NavigationView navigationHome = ViewBindings.findChildViewById(rootView, id);
    if (navigationHome == null) {
      // Converts the missing ID to its resource name for the exception.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new SearchActivityDrawerBinding((DrawerLayout) rootView, drawerLayout, navigationHome);
  }
}
