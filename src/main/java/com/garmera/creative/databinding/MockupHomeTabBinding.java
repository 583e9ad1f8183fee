/*
 * Binds the mockup_home_tab layout, a RelativeLayout root holding a RecyclerView, a
 * SwipeRefreshLayout and an empty-state TextView, into one object of final fields. The inflate
 * overloads create the layout and pass its root to bind. bind checks the three IDs in order and
 * either builds the binding or throws NullPointerException naming the first ID it could not find.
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

public final class MockupHomeTabBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView recyclerviewMockuphometab;

  @NonNull
  public final SwipeRefreshLayout swiperefreshlayoutMockuphometab;

  @NonNull
  public final TextView textviewemptyMockuphometab;

  private MockupHomeTabBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView recyclerviewMockuphometab,
      @NonNull SwipeRefreshLayout swiperefreshlayoutMockuphometab,
      @NonNull TextView textviewemptyMockuphometab) {
    this.rootView = rootView;
    this.recyclerviewMockuphometab = recyclerviewMockuphometab;
    this.swiperefreshlayoutMockuphometab = swiperefreshlayoutMockuphometab;
    this.textviewemptyMockuphometab = textviewemptyMockuphometab;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MockupHomeTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MockupHomeTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching happens in the addView below, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.mockup_home_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MockupHomeTabBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup so that after a break it names the failing view; with only
    // textviewempty_mockuphometab absent, the two earlier lookups pass and the message names that
    // ID.
    missingId: {
      id = R.id.recyclerview_mockuphometab;
      // ViewBindings.findChildViewById searches below the root, so these views must be descendants
      // of the RelativeLayout, not the root itself.
      RecyclerView recyclerviewMockuphometab = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewMockuphometab == null) {
        break missingId;
      }

      id = R.id.swiperefreshlayout_mockuphometab;
      SwipeRefreshLayout swiperefreshlayoutMockuphometab = ViewBindings.findChildViewById(rootView, id);
      if (swiperefreshlayoutMockuphometab == null) {
        break missingId;
      }

      id = R.id.textviewempty_mockuphometab;
      TextView textviewemptyMockuphometab = ViewBindings.findChildViewById(rootView, id);
      if (textviewemptyMockuphometab == null) {
        break missingId;
      }

      // The cast needs the inflated root to be a RelativeLayout, or it throws ClassCastException.
      return new MockupHomeTabBinding((RelativeLayout) rootView, recyclerviewMockuphometab,
          swiperefreshlayoutMockuphometab, textviewemptyMockuphometab);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
