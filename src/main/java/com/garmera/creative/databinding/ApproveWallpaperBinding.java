/*
 * Gives typed access to the RelativeLayout root of the approve_wallpaper layout and to its
 * RecyclerView, SwipeRefreshLayout, TextView and Toolbar children. Instances come only from bind,
 * called either directly on an inflated view or through the two inflate overloads. bind resolves
 * each child by ID and throws a NullPointerException naming the first missing one, so the
 * constructor is never reached with a view missing.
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

import com.garmera.creative.R;

public final class ApproveWallpaperBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView recyclerviewApprovewallpaper;

  @NonNull
  public final SwipeRefreshLayout swiperefreshlayoutApprovewallpaper;

  @NonNull
  public final TextView textviewemptyApprovewallpaper;

  @NonNull
  public final Toolbar toolbarApprovewallpaper;

  private ApproveWallpaperBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView recyclerviewApprovewallpaper,
      @NonNull SwipeRefreshLayout swiperefreshlayoutApprovewallpaper,
      @NonNull TextView textviewemptyApprovewallpaper, @NonNull Toolbar toolbarApprovewallpaper) {
    this.rootView = rootView;
    this.recyclerviewApprovewallpaper = recyclerviewApprovewallpaper;
    this.swiperefreshlayoutApprovewallpaper = swiperefreshlayoutApprovewallpaper;
    this.textviewemptyApprovewallpaper = textviewemptyApprovewallpaper;
    this.toolbarApprovewallpaper = toolbarApprovewallpaper;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same root view that bind received, cast to RelativeLayout.
    return rootView;
  }

  @NonNull
  public static ApproveWallpaperBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument form with parent null and attachToParent false; the root
    // is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ApproveWallpaperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params; attaching is
    // left to the check below. If attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.approve_wallpaper, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ApproveWallpaperBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its ID can be reported.
    int id;
    missingId: {
      // Setting id before the lookup is what lets the code after the block know which view was
      // missing.
      id = R.id.recyclerview_approvewallpaper;
      RecyclerView recyclerviewApprovewallpaper = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewApprovewallpaper == null) {
        break missingId;
      }

      id = R.id.swiperefreshlayout_approvewallpaper;
      SwipeRefreshLayout swiperefreshlayoutApprovewallpaper = ViewBindings.findChildViewById(rootView, id);
      if (swiperefreshlayoutApprovewallpaper == null) {
        break missingId;
      }

      id = R.id.textviewempty_approvewallpaper;
      TextView textviewemptyApprovewallpaper = ViewBindings.findChildViewById(rootView, id);
      if (textviewemptyApprovewallpaper == null) {
        break missingId;
      }

      id = R.id.toolbar_approvewallpaper;
      Toolbar toolbarApprovewallpaper = ViewBindings.findChildViewById(rootView, id);
      if (toolbarApprovewallpaper == null) {
        break missingId;
      }

      // The cast to RelativeLayout fails with ClassCastException if bind was given a root of a
      // different type.
      return new ApproveWallpaperBinding((RelativeLayout) rootView, recyclerviewApprovewallpaper,
          swiperefreshlayoutApprovewallpaper, textviewemptyApprovewallpaper, toolbarApprovewallpaper);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Example: with the Toolbar absent, the three earlier lookups pass, id ends as
    // R.id.toolbar_approvewallpaper, and the message names that resource.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
