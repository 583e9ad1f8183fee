/*
 * Holds typed references to the root RelativeLayout of the homescreen_tab layout and the three
 * views inside it: a RecyclerView, a SwipeRefreshLayout and a TextView. Callers either use
 * inflate, which inflates the layout and passes the root to bind, or call bind on an already
 * inflated root. bind returns a holder only when all three lookups succeed and throws otherwise,
 * so no field is ever null.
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

public final class HomescreenTabBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView recyclerviewHomescreentab;

  @NonNull
  public final SwipeRefreshLayout swiperefreshlayoutHomescreentab;

  @NonNull
  public final TextView textviewemptyHomescreentab;

  private HomescreenTabBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView recyclerviewHomescreentab,
      @NonNull SwipeRefreshLayout swiperefreshlayoutHomescreentab,
      @NonNull TextView textviewemptyHomescreentab) {
    this.rootView = rootView;
    this.recyclerviewHomescreentab = recyclerviewHomescreentab;
    this.swiperefreshlayoutHomescreentab = swiperefreshlayoutHomescreentab;
    this.textviewemptyHomescreentab = textviewemptyHomescreentab;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomescreenTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomescreenTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation, so the returned view is the layout root. Attaching with a
    // null parent throws at addView.
    View root = inflater.inflate(R.layout.homescreen_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomescreenTabBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by name.
    int id;
    // Checks run in the order recycler, refresh layout, empty text, and the first absent one is
    // reported.
    missingId: {
      id = R.id.recyclerview_homescreentab;
      RecyclerView recyclerviewHomescreentab = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewHomescreentab == null) {
        break missingId;
      }

      id = R.id.swiperefreshlayout_homescreentab;
      SwipeRefreshLayout swiperefreshlayoutHomescreentab = ViewBindings.findChildViewById(rootView, id);
      if (swiperefreshlayoutHomescreentab == null) {
        break missingId;
      }

      id = R.id.textviewempty_homescreentab;
      TextView textviewemptyHomescreentab = ViewBindings.findChildViewById(rootView, id);
      if (textviewemptyHomescreentab == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a RelativeLayout.
      return new HomescreenTabBinding((RelativeLayout) rootView, recyclerviewHomescreentab,
          swiperefreshlayoutHomescreentab, textviewemptyHomescreentab);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
