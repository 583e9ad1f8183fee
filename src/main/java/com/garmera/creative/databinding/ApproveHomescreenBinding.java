/*
 * Binds the approve home screen layout, a RelativeLayout root containing a RecyclerView, a
 * SwipeRefreshLayout, a TextView and a Toolbar, to typed fields. inflate creates the tree from
 * R.layout.approve_homescreen and passes it to bind, which resolves the four children by id in
 * field order and only then calls the private constructor. A missing child stops binding with a
 * NullPointerException naming its resource, so a caller never gets an instance with a null field.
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

public final class ApproveHomescreenBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView recyclerviewApprovehomescreen;

  @NonNull
  public final SwipeRefreshLayout swiperefreshlayoutApprovehomescreen;

  @NonNull
  public final TextView textviewemptyApprovehomescreen;

  /**
   * Typed as the AppCompat Toolbar; a view with this id of another class fails in bind with
   * ClassCastException.
   */
  @NonNull
  public final Toolbar toolbarApprovehomescreen;

  private ApproveHomescreenBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView recyclerviewApprovehomescreen,
      @NonNull SwipeRefreshLayout swiperefreshlayoutApprovehomescreen,
      @NonNull TextView textviewemptyApprovehomescreen,
      @NonNull Toolbar toolbarApprovehomescreen) {
    this.rootView = rootView;
    this.recyclerviewApprovehomescreen = recyclerviewApprovehomescreen;
    this.swiperefreshlayoutApprovehomescreen = swiperefreshlayoutApprovehomescreen;
    this.textviewemptyApprovehomescreen = textviewemptyApprovehomescreen;
    this.toolbarApprovehomescreen = toolbarApprovehomescreen;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ApproveHomescreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent; the root comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ApproveHomescreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the root itself; attaching through addView
    // below requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.approve_homescreen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ApproveHomescreenBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its id.
    int id;
    missingId: {
      id = R.id.recyclerview_approvehomescreen;
      // Searched from the root, so the RecyclerView is found at any depth below it, including
      // inside the SwipeRefreshLayout; the code does not check where it sits.
      RecyclerView recyclerviewApprovehomescreen = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewApprovehomescreen == null) {
        break missingId;
      }

      id = R.id.swiperefreshlayout_approvehomescreen;
      SwipeRefreshLayout swiperefreshlayoutApprovehomescreen = ViewBindings.findChildViewById(rootView, id);
      if (swiperefreshlayoutApprovehomescreen == null) {
        break missingId;
      }

      id = R.id.textviewempty_approvehomescreen;
      TextView textviewemptyApprovehomescreen = ViewBindings.findChildViewById(rootView, id);
      if (textviewemptyApprovehomescreen == null) {
        break missingId;
      }

      id = R.id.toolbar_approvehomescreen;
      Toolbar toolbarApprovehomescreen = ViewBindings.findChildViewById(rootView, id);
      if (toolbarApprovehomescreen == null) {
        break missingId;
      }

      // The root must be a RelativeLayout or this cast throws ClassCastException; at this point
      // every child has already been found.
      return new ApproveHomescreenBinding((RelativeLayout) rootView, recyclerviewApprovehomescreen,
          swiperefreshlayoutApprovehomescreen, textviewemptyApprovehomescreen,
          toolbarApprovehomescreen);
    }
    // id still holds the failed lookup, for example R.id.toolbar_approvehomescreen when only the
    // toolbar is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
