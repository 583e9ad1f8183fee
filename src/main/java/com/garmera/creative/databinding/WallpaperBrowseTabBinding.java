/*
 * Turns the wallpaper_browse_tab layout into typed references: a RelativeLayout root holding a
 * RecyclerView, a SwipeRefreshLayout and a TextView. Either inflate overload creates the tree and
 * hands its root to bind. bind finds the three children by id in a fixed order. It then builds the
 * instance through the private constructor, or throws a NullPointerException naming the first
 * child it could not find.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

public final class WallpaperBrowseTabBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the root to RelativeLayout, so the layout's top element has to
   * be one.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView recyclerviewBrowsewallpapertab;

  @NonNull
  public final SwipeRefreshLayout swiperefreshlayoutBrowsewallpapertab;

  @NonNull
  public final TextView textviewemptyBrowsewallpapertab;

  private WallpaperBrowseTabBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView recyclerviewBrowsewallpapertab,
      @NonNull SwipeRefreshLayout swiperefreshlayoutBrowsewallpapertab,
      @NonNull TextView textviewemptyBrowsewallpapertab) {
    this.rootView = rootView;
    this.recyclerviewBrowsewallpapertab = recyclerviewBrowsewallpapertab;
    this.swiperefreshlayoutBrowsewallpapertab = swiperefreshlayoutBrowsewallpapertab;
    this.textviewemptyBrowsewallpapertab = textviewemptyBrowsewallpapertab;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WallpaperBrowseTabBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the returned root is detached and its layout_ attributes get
    // no container to build layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WallpaperBrowseTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only, and attaching is done afterwards on request.
    // attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.wallpaper_browse_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WallpaperBrowseTabBinding bind(@NonNull View rootView) {
    // Each missing view breaks out of the block; its id is reported below.
    int id;
    missingId: {
      // Three lookups, each preceded by setting id. If only textviewempty_browsewallpapertab is
      // absent, the first two succeed, the third breaks, and id is
      // R.id.textviewempty_browsewallpapertab when the message is built.
      id = R.id.recyclerview_browsewallpapertab;
      RecyclerView recyclerviewBrowsewallpapertab = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewBrowsewallpapertab == null) {
        break missingId;
      }

      id = R.id.swiperefreshlayout_browsewallpapertab;
      SwipeRefreshLayout swiperefreshlayoutBrowsewallpapertab = ViewBindings.findChildViewById(rootView, id);
      if (swiperefreshlayoutBrowsewallpapertab == null) {
        break missingId;
      }

      id = R.id.textviewempty_browsewallpapertab;
      TextView textviewemptyBrowsewallpapertab = ViewBindings.findChildViewById(rootView, id);
      if (textviewemptyBrowsewallpapertab == null) {
        break missingId;
      }

      // The cast happens only once all three children are found. A root that is not a
      // RelativeLayout then throws ClassCastException instead of the missing-view error.
      return new WallpaperBrowseTabBinding((RelativeLayout) rootView, recyclerviewBrowsewallpapertab,
          swiperefreshlayoutBrowsewallpapertab, textviewemptyBrowsewallpapertab);
    }
    // getResourceName turns the held id into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
