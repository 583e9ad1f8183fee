/*
 * Holds typed references to the RelativeLayout root of the approve_mockup layout and its four
 * required children: a RecyclerView, a SwipeRefreshLayout, a TextView and a Toolbar. Both inflate
 * methods end in bind. bind looks each child up by ID in a fixed order and calls the private
 * constructor only once all four are found, so every instance has non-null fields.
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

public final class ApproveMockupBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView recyclerviewApprovemockup;

  @NonNull
  public final SwipeRefreshLayout swiperefreshlayoutApprovemockup;

  @NonNull
  public final TextView textviewemptyApprovemockup;

  @NonNull
  public final Toolbar toolbarApprovemockup;

  private ApproveMockupBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView recyclerviewApprovemockup,
      @NonNull SwipeRefreshLayout swiperefreshlayoutApprovemockup,
      @NonNull TextView textviewemptyApprovemockup, @NonNull Toolbar toolbarApprovemockup) {
    this.rootView = rootView;
    this.recyclerviewApprovemockup = recyclerviewApprovemockup;
    this.swiperefreshlayoutApprovemockup = swiperefreshlayoutApprovemockup;
    this.textviewemptyApprovemockup = textviewemptyApprovemockup;
    this.toolbarApprovemockup = toolbarApprovemockup;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ApproveMockupBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached, so the
    // caller must attach it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ApproveMockupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but false makes the inflater derive layout params from parent without
    // adding the view. If attachToParent is true and parent is null, addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.approve_mockup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ApproveMockupBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its ID can be reported.
    int id;
    missingId: {
      // id is assigned before each lookup so that, after a break, it still holds the ID of the
      // view that was not found.
      id = R.id.recyclerview_approvemockup;
      RecyclerView recyclerviewApprovemockup = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewApprovemockup == null) {
        break missingId;
      }

      id = R.id.swiperefreshlayout_approvemockup;
      SwipeRefreshLayout swiperefreshlayoutApprovemockup = ViewBindings.findChildViewById(rootView, id);
      if (swiperefreshlayoutApprovemockup == null) {
        break missingId;
      }

      id = R.id.textviewempty_approvemockup;
      TextView textviewemptyApprovemockup = ViewBindings.findChildViewById(rootView, id);
      if (textviewemptyApprovemockup == null) {
        break missingId;
      }

      id = R.id.toolbar_approvemockup;
      Toolbar toolbarApprovemockup = ViewBindings.findChildViewById(rootView, id);
      if (toolbarApprovemockup == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout throws ClassCastException here, after all four lookups
      // have succeeded.
      return new ApproveMockupBinding((RelativeLayout) rootView, recyclerviewApprovemockup,
          swiperefreshlayoutApprovemockup, textviewemptyApprovemockup, toolbarApprovemockup);
    }
    // Example: if the SwipeRefreshLayout is missing, id is still
    // R.id.swiperefreshlayout_approvemockup, and getResourceName turns it into the
    // package:type/entry name shown in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
