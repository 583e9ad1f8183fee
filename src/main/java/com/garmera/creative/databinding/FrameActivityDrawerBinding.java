/*
 * Binds the frame_activity_drawer layout, whose root is itself a DrawerLayout, alongside a
 * NavigationView child. bind needs only one id lookup because the drawer field is simply the root
 * cast to its type. Without the navigation view, bind throws and names its id; if the root is not
 * a DrawerLayout, the cast throws first.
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

public final class FrameActivityDrawerBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  /**
   * The same object as rootView. The layout root is exposed a second time under its own id name.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final NavigationView navigationHome;

  private FrameActivityDrawerBinding(@NonNull DrawerLayout rootView,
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
  public static FrameActivityDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrameActivityDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView instead of the inflater. parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.frame_activity_drawer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrameActivityDrawerBinding bind(@NonNull View rootView) {
    // No lookup is needed because the root is the drawer. This cast runs before the navigation
    // lookup, so a wrongly typed root fails with ClassCastException, not with the missing-view
    // message.
    DrawerLayout drawerLayout = (DrawerLayout) rootView;

    int id = R.id.navigation_home;
    // A single required child, so a plain early throw stands in for the labelled-block pattern.
    NavigationView navigationHome = ViewBindings.findChildViewById(rootView, id);
    if (navigationHome == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new FrameActivityDrawerBinding((DrawerLayout) rootView, drawerLayout, navigationHome);
  }
}
