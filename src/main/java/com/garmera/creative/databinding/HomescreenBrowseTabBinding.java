/*
 * Binds the homescreen_browse_tab layout, a RelativeLayout root with a ProgressBar and a
 * RecyclerView, to typed fields. Both inflate overloads delegate to bind, which looks up the
 * progress bar first and the recycler view second. bind returns a binding only when both exist and
 * otherwise throws a NullPointerException with the missing view's resource name.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

public final class HomescreenBrowseTabBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar progressbarBrowsehomescreentab;

  @NonNull
  public final RecyclerView recyclerviewBrowsehomescreentab;

  private HomescreenBrowseTabBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar progressbarBrowsehomescreentab,
      @NonNull RecyclerView recyclerviewBrowsehomescreentab) {
    this.rootView = rootView;
    this.progressbarBrowsehomescreentab = progressbarBrowsehomescreentab;
    this.recyclerviewBrowsehomescreentab = recyclerviewBrowsehomescreentab;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomescreenBrowseTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches; attachToParent triggers an explicit addView afterwards, and
   * otherwise the parent, if given, only supplies layout parameters.
   */
  @NonNull
  public static HomescreenBrowseTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.homescreen_browse_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomescreenBrowseTabBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Set before each search so the exception message names whichever view failed; with the
      // progress bar absent, the recycler view is never searched.
      id = R.id.progressbar_browsehomescreentab;
      ProgressBar progressbarBrowsehomescreentab = ViewBindings.findChildViewById(rootView, id);
      if (progressbarBrowsehomescreentab == null) {
        break missingId;
      }

      id = R.id.recyclerview_browsehomescreentab;
      RecyclerView recyclerviewBrowsehomescreentab = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewBrowsehomescreentab == null) {
        break missingId;
      }

      // The root cast runs after both lookups, so a root that is not a RelativeLayout surfaces as
      // ClassCastException here.
      return new HomescreenBrowseTabBinding((RelativeLayout) rootView,
          progressbarBrowsehomescreentab, recyclerviewBrowsehomescreentab);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
