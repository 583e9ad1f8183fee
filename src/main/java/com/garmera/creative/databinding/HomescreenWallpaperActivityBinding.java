/*
 * Binds the homescreen_wallpaper_activity layout, whose root is a RelativeLayout, to five typed
 * fields. The inflate methods create the tree and hand it to bind; bind finds each view by id in
 * turn and builds an instance only when all five are present. Otherwise it throws with the
 * resource name of the first view it could not find.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.garmera.creative.R;

/**
 * Every field is final and non-null once bind returns, so callers need no null checks on these
 * views.
 */
public final class HomescreenWallpaperActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppBarLayout appbarlayoutWallpaperhomescreen;

  @NonNull
  public final RecyclerView recyclerviewWallpaperhomescreen;

  @NonNull
  public final SwipeRefreshLayout swiperefreshlayoutWallpaperhomescreen;

  @NonNull
  public final TextView textviewemptyWallpaperhomescreen;

  @NonNull
  public final Toolbar toolbarWallpaperhomescreen;

  /**
   * Reached only from bind, after all five lookups have succeeded.
   */
  private HomescreenWallpaperActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull AppBarLayout appbarlayoutWallpaperhomescreen,
      @NonNull RecyclerView recyclerviewWallpaperhomescreen,
      @NonNull SwipeRefreshLayout swiperefreshlayoutWallpaperhomescreen,
      @NonNull TextView textviewemptyWallpaperhomescreen,
      @NonNull Toolbar toolbarWallpaperhomescreen) {
    this.rootView = rootView;
    this.appbarlayoutWallpaperhomescreen = appbarlayoutWallpaperhomescreen;
    this.recyclerviewWallpaperhomescreen = recyclerviewWallpaperhomescreen;
    this.swiperefreshlayoutWallpaperhomescreen = swiperefreshlayoutWallpaperhomescreen;
    this.textviewemptyWallpaperhomescreen = textviewemptyWallpaperhomescreen;
    this.toolbarWallpaperhomescreen = toolbarWallpaperhomescreen;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomescreenWallpaperActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomescreenWallpaperActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only to build LayoutParams; attaching separately keeps the layout root,
    // not the parent, as the view given to bind.
    View root = inflater.inflate(R.layout.homescreen_wallpaper_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the five ids in the order below and stops at the first absent one, so later views are
   * not looked up at all once one is missing.
   */
  @NonNull
  public static HomescreenWallpaperActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Setting id before the lookup lets the exception path below report exactly this view.
      id = R.id.appbarlayout_wallpaperhomescreen;
      AppBarLayout appbarlayoutWallpaperhomescreen = ViewBindings.findChildViewById(rootView, id);
      if (appbarlayoutWallpaperhomescreen == null) {
        break missingId;
      }

      id = R.id.recyclerview_wallpaperhomescreen;
      RecyclerView recyclerviewWallpaperhomescreen = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewWallpaperhomescreen == null) {
        break missingId;
      }

      id = R.id.swiperefreshlayout_wallpaperhomescreen;
      SwipeRefreshLayout swiperefreshlayoutWallpaperhomescreen = ViewBindings.findChildViewById(rootView, id);
      if (swiperefreshlayoutWallpaperhomescreen == null) {
        break missingId;
      }

      id = R.id.textviewempty_wallpaperhomescreen;
      TextView textviewemptyWallpaperhomescreen = ViewBindings.findChildViewById(rootView, id);
      if (textviewemptyWallpaperhomescreen == null) {
        break missingId;
      }

      id = R.id.toolbar_wallpaperhomescreen;
      Toolbar toolbarWallpaperhomescreen = ViewBindings.findChildViewById(rootView, id);
      if (toolbarWallpaperhomescreen == null) {
        break missingId;
      }

      // The cast fails with a ClassCastException if the root passed in is not a RelativeLayout.
      return new HomescreenWallpaperActivityBinding((RelativeLayout) rootView,
          appbarlayoutWallpaperhomescreen, recyclerviewWallpaperhomescreen,
          swiperefreshlayoutWallpaperhomescreen, textviewemptyWallpaperhomescreen,
          toolbarWallpaperhomescreen);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, an absent toolbar would report the full resource name of
    // toolbar_wallpaperhomescreen.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
