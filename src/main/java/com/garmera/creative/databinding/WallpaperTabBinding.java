/*
 * Binds the wallpaper tab layout, a RelativeLayout root with a RecyclerView, a SwipeRefreshLayout
 * and a text view, to typed final fields. Both inflate overloads inflate R.layout.wallpaper_tab
 * and end in bind. bind resolves the three children by id and throws, naming the first missing id,
 * instead of returning a partial binding.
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

public final class WallpaperTabBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView recyclerviewWallpapertab;

  @NonNull
  public final SwipeRefreshLayout swiperefreshlayoutWallpapertab;

  @NonNull
  public final TextView textviewemptyWallpapertab;

  private WallpaperTabBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView recyclerviewWallpapertab,
      @NonNull SwipeRefreshLayout swiperefreshlayoutWallpapertab,
      @NonNull TextView textviewemptyWallpapertab) {
    this.rootView = rootView;
    this.recyclerviewWallpapertab = recyclerviewWallpapertab;
    this.swiperefreshlayoutWallpapertab = swiperefreshlayoutWallpapertab;
    this.textviewemptyWallpapertab = textviewemptyWallpapertab;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WallpaperTabBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root gets no container layout params and stays detached until the
    // caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WallpaperTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag is applied by hand after inflation so bind receives the root, not the
    // parent. attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.wallpaper_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WallpaperTabBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view for the error message.
    int id;
    // Lookups run recycler view, swipe refresh layout, text view. If the last two were both
    // missing, the message would name swiperefreshlayout_wallpapertab because it is checked first.
    missingId: {
      id = R.id.recyclerview_wallpapertab;
      RecyclerView recyclerviewWallpapertab = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewWallpapertab == null) {
        break missingId;
      }

      id = R.id.swiperefreshlayout_wallpapertab;
      SwipeRefreshLayout swiperefreshlayoutWallpapertab = ViewBindings.findChildViewById(rootView, id);
      if (swiperefreshlayoutWallpapertab == null) {
        break missingId;
      }

      id = R.id.textviewempty_wallpapertab;
      TextView textviewemptyWallpapertab = ViewBindings.findChildViewById(rootView, id);
      if (textviewemptyWallpapertab == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the bound view is not a RelativeLayout.
      return new WallpaperTabBinding((RelativeLayout) rootView, recyclerviewWallpapertab,
          swiperefreshlayoutWallpapertab, textviewemptyWallpapertab);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
