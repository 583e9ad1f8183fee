/*
 * Binds the forum_home_activity_drawer layout, whose root is itself a DrawerLayout; bind needs
 * only one lookup, for the NavigationView, and throws if that id is absent, while inflate builds
 * the tree from the layout resource and then calls the same bind.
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

public final class ForumHomeActivityDrawerBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  /**
   * Refers to the same object as the root, so opening or closing the drawer through this field or
   * through getRoot has the same effect.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final NavigationView navigationHome;

  private ForumHomeActivityDrawerBinding(@NonNull DrawerLayout rootView,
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
  public static ForumHomeActivityDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ForumHomeActivityDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; when attachToParent is true the parent must be non-null since
    // addView is called on it.
    View root = inflater.inflate(R.layout.forum_home_activity_drawer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ForumHomeActivityDrawerBinding bind(@NonNull View rootView) {
    // The root is cast rather than looked up because the lookup searches only below the root; a
    // root of another type fails here with ClassCastException.
    DrawerLayout drawerLayout = (DrawerLayout) rootView;

    // With a single required child there is no labelled block: the null check throws directly,
    // naming the id in the form package:id/entry.
    int id = R.id.navigation_home;
    NavigationView navigationHome = ViewBindings.findChildViewById(rootView, id);
    if (navigationHome == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new ForumHomeActivityDrawerBinding((DrawerLayout) rootView, drawerLayout, navigationHome);
  }
}
