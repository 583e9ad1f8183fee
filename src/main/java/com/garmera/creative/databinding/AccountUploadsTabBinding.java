/*
 * Gives typed access to the account_uploads_tab layout, a RelativeLayout root holding a
 * RecyclerView, a SwipeRefreshLayout and a TextView. inflate creates the tree and delegates to
 * bind, which finds the three children by id. bind then either returns an instance that exposes
 * them as final fields, or fails with a NullPointerException naming the first missing id.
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

public final class AccountUploadsTabBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView recyclerviewAuthortab;

  @NonNull
  public final SwipeRefreshLayout swiperefreshlayoutAuthortab;

  @NonNull
  public final TextView textviewemptyAuthortab;

  private AccountUploadsTabBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView recyclerviewAuthortab,
      @NonNull SwipeRefreshLayout swiperefreshlayoutAuthortab,
      @NonNull TextView textviewemptyAuthortab) {
    this.rootView = rootView;
    this.recyclerviewAuthortab = recyclerviewAuthortab;
    this.swiperefreshlayoutAuthortab = swiperefreshlayoutAuthortab;
    this.textviewemptyAuthortab = textviewemptyAuthortab;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountUploadsTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountUploadsTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so root is always the layout's own RelativeLayout. A true
    // attachToParent then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.account_uploads_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountUploadsTabBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.recyclerview_authortab;
      RecyclerView recyclerviewAuthortab = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewAuthortab == null) {
        break missingId;
      }

      id = R.id.swiperefreshlayout_authortab;
      SwipeRefreshLayout swiperefreshlayoutAuthortab = ViewBindings.findChildViewById(rootView, id);
      if (swiperefreshlayoutAuthortab == null) {
        break missingId;
      }

      id = R.id.textviewempty_authortab;
      TextView textviewemptyAuthortab = ViewBindings.findChildViewById(rootView, id);
      if (textviewemptyAuthortab == null) {
        break missingId;
      }

      // Reached only after all three lookups found a view. The cast fails with ClassCastException
      // unless the root is a RelativeLayout.
      return new AccountUploadsTabBinding((RelativeLayout) rootView, recyclerviewAuthortab,
          swiperefreshlayoutAuthortab, textviewemptyAuthortab);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
