/*
 * Binds the notification_drawer-style layout notification_activity_drawer, whose root is itself a
 * DrawerLayout, and exposes that root twice: through getRoot and through the drawerLayout field.
 * Only navigation_home is looked up by id, so it is the one view whose absence produces the
 * missing-view NullPointerException.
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

public final class NotificationActivityDrawerBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final NavigationView navigationHome;

  private NotificationActivityDrawerBinding(@NonNull DrawerLayout rootView,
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
  public static NotificationActivityDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationActivityDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.notification_activity_drawer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationActivityDrawerBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to the error below with the id of the first missing view.
    int id;
    missingId: {
      // The drawer field is the root cast directly, not a lookup, so it cannot trigger the
      // missing-view error; a root of another class throws ClassCastException here before id is
      // ever assigned.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.navigation_home;
      NavigationView navigationHome = ViewBindings.findChildViewById(rootView, id);
      if (navigationHome == null) {
        break missingId;
      }

      // rootView is cast again for the root field; both casts yield the same object, so
      // drawerLayout and getRoot() return the identical instance.
      return new NotificationActivityDrawerBinding((DrawerLayout) rootView, drawerLayout,
          navigationHome);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
