/*
 * Gives typed access to ringtones_activity_drawer: a DrawerLayout root with one NavigationView
 * child. inflate creates the tree and calls bind. bind casts the root and looks up the navigation
 * view, throwing with its resource name if the view is absent.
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

public final class RingtonesActivityDrawerBinding implements ViewBinding {
  /**
   * Same object as drawerLayout; both fields refer to the root.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final NavigationView navigationHome;

  private RingtonesActivityDrawerBinding(@NonNull DrawerLayout rootView,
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
  public static RingtonesActivityDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RingtonesActivityDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached and attached afterwards only on request; a true flag with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.ringtones_activity_drawer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RingtonesActivityDrawerBinding bind(@NonNull View rootView) {
    // The root itself is the drawer; a root that is not a DrawerLayout throws ClassCastException
    // before the lookup.
    DrawerLayout drawerLayout = (DrawerLayout) rootView;

    int id;
    missingId: {
      id = R.id.navigation_home;
      NavigationView navigationHome = ViewBindings.findChildViewById(rootView, id);
      if (navigationHome == null) {
        break missingId;
      }

      return new RingtonesActivityDrawerBinding((DrawerLayout) rootView, drawerLayout,
          navigationHome);
    }
    // Reached only when navigation_home is absent, since that is the sole lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
