/*
 * Binds the approve_ringtones layout: a RelativeLayout root whose RecyclerView,
 * SwipeRefreshLayout, TextView and Toolbar are exposed as final public fields. The inflate
 * overloads inflate the layout and pass its root to bind, and a caller can also bind an existing
 * view directly. bind reaches the private constructor only if it finds every child; it throws at
 * the first one it cannot find, so a returned binding never has a null field.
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

public final class ApproveRingtonesBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it typed as RelativeLayout rather than
   * View.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView recyclerviewApproveringtones;

  @NonNull
  public final SwipeRefreshLayout swiperefreshlayoutApproveringtones;

  @NonNull
  public final TextView textviewemptyApproveringtones;

  @NonNull
  public final Toolbar toolbarApproveringtones;

  private ApproveRingtonesBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView recyclerviewApproveringtones,
      @NonNull SwipeRefreshLayout swiperefreshlayoutApproveringtones,
      @NonNull TextView textviewemptyApproveringtones, @NonNull Toolbar toolbarApproveringtones) {
    this.rootView = rootView;
    this.recyclerviewApproveringtones = recyclerviewApproveringtones;
    this.swiperefreshlayoutApproveringtones = swiperefreshlayoutApproveringtones;
    this.textviewemptyApproveringtones = textviewemptyApproveringtones;
    this.toolbarApproveringtones = toolbarApproveringtones;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ApproveRingtonesBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the returned root has no parent-derived
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ApproveRingtonesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching the view. The explicit addView below does that
    // instead, and it needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.approve_ringtones, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ApproveRingtonesBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its ID can be reported.
    int id;
    missingId: {
      // Lookups run in declaration order, and only the first missing view is reported even if
      // several are absent.
      id = R.id.recyclerview_approveringtones;
      RecyclerView recyclerviewApproveringtones = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewApproveringtones == null) {
        break missingId;
      }

      id = R.id.swiperefreshlayout_approveringtones;
      SwipeRefreshLayout swiperefreshlayoutApproveringtones = ViewBindings.findChildViewById(rootView, id);
      if (swiperefreshlayoutApproveringtones == null) {
        break missingId;
      }

      id = R.id.textviewempty_approveringtones;
      TextView textviewemptyApproveringtones = ViewBindings.findChildViewById(rootView, id);
      if (textviewemptyApproveringtones == null) {
        break missingId;
      }

      id = R.id.toolbar_approveringtones;
      Toolbar toolbarApproveringtones = ViewBindings.findChildViewById(rootView, id);
      if (toolbarApproveringtones == null) {
        break missingId;
      }

      // Reached only when all four views are non-null. The cast expects the layout root to be a
      // RelativeLayout and throws ClassCastException otherwise.
      return new ApproveRingtonesBinding((RelativeLayout) rootView, recyclerviewApproveringtones,
          swiperefreshlayoutApproveringtones, textviewemptyApproveringtones, toolbarApproveringtones);
    }
    // id holds the ID being looked up when the break happened. For example, if only the TextView
    // is absent, id is R.id.textviewempty_approveringtones, and its resource name is appended to
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
