/*
 * Binds the editor_ringtones_drawer layout, whose top view is a DrawerLayout, and looks up one
 * required NavigationView below it. Both inflate overloads inflate the layout and pass its root to
 * bind. bind throws NullPointerException naming the ID if the navigation view is absent.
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

public final class EditorRingtonesDrawerBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  /**
   * This is the same object as rootView, because bind casts the root instead of searching for it.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final NavigationView navigationHome;

  private EditorRingtonesDrawerBinding(@NonNull DrawerLayout rootView,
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
  public static EditorRingtonesDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditorRingtonesDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the returned view is the DrawerLayout itself. With true, inflate would
    // return parent.
    View root = inflater.inflate(R.layout.editor_ringtones_drawer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditorRingtonesDrawerBinding bind(@NonNull View rootView) {
    // No lookup happens here. The root is cast directly, so a layout whose top element is not a
    // DrawerLayout fails with ClassCastException.
    DrawerLayout drawerLayout = (DrawerLayout) rootView;

    int id = R.id.navigation_home;
    NavigationView navigationHome = ViewBindings.findChildViewById(rootView, id);
    // With only one lookup, the error is thrown in place and no labeled block is needed.
    if (navigationHome == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new EditorRingtonesDrawerBinding((DrawerLayout) rootView, drawerLayout, navigationHome);
  }
}
