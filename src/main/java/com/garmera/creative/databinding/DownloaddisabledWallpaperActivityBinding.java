/*
 * Binds the downloaddisabled_wallpaper_activity layout. inflate creates the view tree and passes
 * its root to bind, which looks up four views in a fixed order. Only if all four are present does
 * bind build an object holding them as final fields. A missing view stops bind with a
 * NullPointerException naming the first id not found, so no partly filled binding exists.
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

public final class DownloaddisabledWallpaperActivityBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts its argument to RelativeLayout, so the layout's top element
   * must be of that type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView recyclerviewDownloaddisabledwallpaper;

  @NonNull
  public final SwipeRefreshLayout swiperefreshlayoutDownloaddisabledwallpaper;

  @NonNull
  public final TextView textviewemptyDownloaddisabledwallpaper;

  @NonNull
  public final Toolbar toolbarDownloaddisabledwallpaper;

  /**
   * Private, so objects come only from bind, which passes only views it has already checked for
   * null.
   */
  private DownloaddisabledWallpaperActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView recyclerviewDownloaddisabledwallpaper,
      @NonNull SwipeRefreshLayout swiperefreshlayoutDownloaddisabledwallpaper,
      @NonNull TextView textviewemptyDownloaddisabledwallpaper,
      @NonNull Toolbar toolbarDownloaddisabledwallpaper) {
    this.rootView = rootView;
    this.recyclerviewDownloaddisabledwallpaper = recyclerviewDownloaddisabledwallpaper;
    this.swiperefreshlayoutDownloaddisabledwallpaper = swiperefreshlayoutDownloaddisabledwallpaper;
    this.textviewemptyDownloaddisabledwallpaper = textviewemptyDownloaddisabledwallpaper;
    this.toolbarDownloaddisabledwallpaper = toolbarDownloaddisabledwallpaper;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DownloaddisabledWallpaperActivityBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DownloaddisabledWallpaperActivityBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false keeps root as the layout's own top view, which bind
    // needs; here parent only supplies layout params.
    View root = inflater.inflate(R.layout.downloaddisabled_wallpaper_activity, parent, false);
    // parent must be non-null when attachToParent is true, since it receives the view directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DownloaddisabledWallpaperActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // id is set before each lookup, so after a break it names the view that was missing. For
    // example, if the recycler view is found but the swipe refresh layout is not, id is
    // R.id.swiperefreshlayout_downloaddisabledwallpaper.
    missingId: {
      id = R.id.recyclerview_downloaddisabledwallpaper;
      RecyclerView recyclerviewDownloaddisabledwallpaper = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewDownloaddisabledwallpaper == null) {
        break missingId;
      }

      id = R.id.swiperefreshlayout_downloaddisabledwallpaper;
      SwipeRefreshLayout swiperefreshlayoutDownloaddisabledwallpaper = ViewBindings.findChildViewById(rootView, id);
      if (swiperefreshlayoutDownloaddisabledwallpaper == null) {
        break missingId;
      }

      id = R.id.textviewempty_downloaddisabledwallpaper;
      TextView textviewemptyDownloaddisabledwallpaper = ViewBindings.findChildViewById(rootView, id);
      if (textviewemptyDownloaddisabledwallpaper == null) {
        break missingId;
      }

      id = R.id.toolbar_downloaddisabledwallpaper;
      Toolbar toolbarDownloaddisabledwallpaper = ViewBindings.findChildViewById(rootView, id);
      if (toolbarDownloaddisabledwallpaper == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded; a root that is not a RelativeLayout throws
      // ClassCastException here.
      return new DownloaddisabledWallpaperActivityBinding((RelativeLayout) rootView,
          recyclerviewDownloaddisabledwallpaper, swiperefreshlayoutDownloaddisabledwallpaper,
          textviewemptyDownloaddisabledwallpaper, toolbarDownloaddisabledwallpaper);
    }
    // getResourceName yields the package:id/entry form, which the thrown message appends so the
    // caller sees which view is lacking.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
