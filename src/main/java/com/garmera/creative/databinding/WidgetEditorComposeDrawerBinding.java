/*
 * Wraps a view tree whose root is a DrawerLayout that must contain a NavigationView, and exposes
 * both as fields. The inflate overloads build the tree from the widget_editor_compose_drawer
 * layout and pass it to bind. A caller that already holds the tree can call bind directly. bind
 * checks for the one required child and either builds the instance or throws.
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

public final class WidgetEditorComposeDrawerBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  /**
   * This is the same object as rootView, because bind casts the root itself instead of searching
   * the children, so both fields point at one DrawerLayout.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final NavigationView navigationHome;

  private WidgetEditorComposeDrawerBinding(@NonNull DrawerLayout rootView,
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
  public static WidgetEditorComposeDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetEditorComposeDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater take layout params from the parent
    // and still return the inflated root rather than the parent. Attaching is then done by hand
    // just below.
    View root = inflater.inflate(R.layout.widget_editor_compose_drawer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetEditorComposeDrawerBinding bind(@NonNull View rootView) {
    // A root of any other type fails here with ClassCastException, before any child is looked up.
    DrawerLayout drawerLayout = (DrawerLayout) rootView;

    int id;
    // Any break out of this block lands on the error path below, with id still holding the lookup
    // that failed.
    missingId: {
      id = R.id.navigation_home;
      NavigationView navigationHome = ViewBindings.findChildViewById(rootView, id);
      if (navigationHome == null) {
        break missingId;
      }

      return new WidgetEditorComposeDrawerBinding((DrawerLayout) rootView, drawerLayout,
          navigationHome);
    }
    // The error names the missing view in package:type/entry form, e.g.
    // "com.garmera.creative:id/navigation_home".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
