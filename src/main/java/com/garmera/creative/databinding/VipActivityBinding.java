/*
 * Turns the vip_activity layout into typed references: a RelativeLayout root holding a
 * RecyclerView, a SwipeRefreshLayout, a TextView and a Toolbar. Either inflate overload builds the
 * view tree and hands its root to bind. bind finds each child by id and passes the results to the
 * private constructor. A caller that already has an inflated root can call bind directly. All
 * fields are final and set once, so an instance keeps pointing at the views it found when it was
 * bound.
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

public final class VipActivityBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot; typed as RelativeLayout because bind casts the root
   * to that type before storing it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView recyclerviewVip;

  @NonNull
  public final SwipeRefreshLayout swiperefreshlayoutVip;

  @NonNull
  public final TextView textviewemptyVip;

  @NonNull
  public final Toolbar toolbarVip;

  private VipActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView recyclerviewVip, @NonNull SwipeRefreshLayout swiperefreshlayoutVip,
      @NonNull TextView textviewemptyVip, @NonNull Toolbar toolbarVip) {
    this.rootView = rootView;
    this.recyclerviewVip = recyclerviewVip;
    this.swiperefreshlayoutVip = swiperefreshlayoutVip;
    this.textviewemptyVip = textviewemptyVip;
    this.toolbarVip = toolbarVip;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VipActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root is inflated detached, and any layout_ attributes on its top element
    // get no container to build layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VipActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false here, so the parent only supplies layout params and attaching
    // happens by hand below. When attachToParent is true, parent must be non-null or addView
    // throws a NullPointerException.
    View root = inflater.inflate(R.layout.vip_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VipActivityBinding bind(@NonNull View rootView) {
    // Each missing view breaks out of the block; its id is reported below.
    int id;
    missingId: {
      // id is set before each lookup, so after a break it names the view that was absent. If
      // recyclerview_vip is found but swiperefreshlayout_vip is not, the block exits at the second
      // check and the TextView and Toolbar are never searched.
      id = R.id.recyclerview_vip;
      RecyclerView recyclerviewVip = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewVip == null) {
        break missingId;
      }

      id = R.id.swiperefreshlayout_vip;
      SwipeRefreshLayout swiperefreshlayoutVip = ViewBindings.findChildViewById(rootView, id);
      if (swiperefreshlayoutVip == null) {
        break missingId;
      }

      id = R.id.textviewempty_vip;
      TextView textviewemptyVip = ViewBindings.findChildViewById(rootView, id);
      if (textviewemptyVip == null) {
        break missingId;
      }

      id = R.id.toolbar_vip;
      Toolbar toolbarVip = ViewBindings.findChildViewById(rootView, id);
      if (toolbarVip == null) {
        break missingId;
      }

      // The cast expects the layout's root to be a RelativeLayout; any other root type ends in a
      // ClassCastException here instead of the missing-view error.
      return new VipActivityBinding((RelativeLayout) rootView, recyclerviewVip,
          swiperefreshlayoutVip, textviewemptyVip, toolbarVip);
    }
    // getResourceName gives the package:type/entry form, so a missing toolbar is reported with a
    // name ending in :id/toolbar_vip.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
