/*
 * Wraps the account_recycler_user layout, whose ConstraintLayout root contains a RecyclerView, a
 * SwipeRefreshLayout, a TextView and an androidx Toolbar. Both inflate overloads produce the view
 * tree and pass it to bind, which finds the four children by id and either returns an instance
 * exposing them as final fields or throws a NullPointerException naming the first id it could not
 * find.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

public final class AccountRecyclerUserBinding implements ViewBinding {
  /**
   * The layout's top view, returned as-is by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerviewUser;

  @NonNull
  public final SwipeRefreshLayout swiperefreshlayoutUser;

  @NonNull
  public final TextView textviewemptyUser;

  @NonNull
  public final Toolbar toolbarUser;

  private AccountRecyclerUserBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerviewUser,
      @NonNull SwipeRefreshLayout swiperefreshlayoutUser, @NonNull TextView textviewemptyUser,
      @NonNull Toolbar toolbarUser) {
    this.rootView = rootView;
    this.recyclerviewUser = recyclerviewUser;
    this.swiperefreshlayoutUser = swiperefreshlayoutUser;
    this.textviewemptyUser = textviewemptyUser;
    this.toolbarUser = toolbarUser;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountRecyclerUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountRecyclerUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation, so the returned view is the layout's root rather than
    // parent. Attaching, when requested, is done by the addView call that follows, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.account_recycler_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountRecyclerUserBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.recyclerview_user;
      RecyclerView recyclerviewUser = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewUser == null) {
        break missingId;
      }

      id = R.id.swiperefreshlayout_user;
      SwipeRefreshLayout swiperefreshlayoutUser = ViewBindings.findChildViewById(rootView, id);
      if (swiperefreshlayoutUser == null) {
        break missingId;
      }

      id = R.id.textviewempty_user;
      TextView textviewemptyUser = ViewBindings.findChildViewById(rootView, id);
      if (textviewemptyUser == null) {
        break missingId;
      }

      id = R.id.toolbar_user;
      Toolbar toolbarUser = ViewBindings.findChildViewById(rootView, id);
      if (toolbarUser == null) {
        break missingId;
      }

      // The cast requires the bound root to be a ConstraintLayout.
      return new AccountRecyclerUserBinding((ConstraintLayout) rootView, recyclerviewUser,
          swiperefreshlayoutUser, textviewemptyUser, toolbarUser);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
