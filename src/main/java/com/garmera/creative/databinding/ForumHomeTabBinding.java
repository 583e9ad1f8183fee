/*
 * Binds the forum_home_tab layout: a RelativeLayout root with a RecyclerView, a SwipeRefreshLayout
 * and a TextView. inflate builds the tree from the layout resource and passes the root to bind,
 * which resolves the three children by id in field order and either returns the holder or throws
 * for the first id it could not find. Every field is final and set once in the private
 * constructor, so each instance stays tied to the one tree it was bound from.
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

public final class ForumHomeTabBinding implements ViewBinding {
  /**
   * getRoot returns this RelativeLayout, narrowed from the ViewBinding return type so callers need
   * no cast.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView recyclerviewCommunityhometab;

  @NonNull
  public final SwipeRefreshLayout swiperefreshlayoutCommunityhometab;

  @NonNull
  public final TextView textviewemptyCommunityhometab;

  /**
   * Private, so bind is the only way to build an instance, and bind calls it only after all three
   * lookups returned non-null views.
   */
  private ForumHomeTabBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView recyclerviewCommunityhometab,
      @NonNull SwipeRefreshLayout swiperefreshlayoutCommunityhometab,
      @NonNull TextView textviewemptyCommunityhometab) {
    this.rootView = rootView;
    this.recyclerviewCommunityhometab = recyclerviewCommunityhometab;
    this.swiperefreshlayoutCommunityhometab = swiperefreshlayoutCommunityhometab;
    this.textviewemptyCommunityhometab = textviewemptyCommunityhometab;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ForumHomeTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ForumHomeTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; if attachToParent is true the parent must be non-null because
    // addView is called on it.
    View root = inflater.inflate(R.layout.forum_home_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ForumHomeTabBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Checked in field order: if the SwipeRefreshLayout and the TextView are both absent, the
    // message names swiperefreshlayout_communityhometab because it is checked first.
    missingId: {
      id = R.id.recyclerview_communityhometab;
      // The search covers the root's children and their subtrees, so a view nested inside another,
      // such as inside the SwipeRefreshLayout, is still found.
      RecyclerView recyclerviewCommunityhometab = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewCommunityhometab == null) {
        break missingId;
      }

      id = R.id.swiperefreshlayout_communityhometab;
      SwipeRefreshLayout swiperefreshlayoutCommunityhometab = ViewBindings.findChildViewById(rootView, id);
      if (swiperefreshlayoutCommunityhometab == null) {
        break missingId;
      }

      id = R.id.textviewempty_communityhometab;
      TextView textviewemptyCommunityhometab = ViewBindings.findChildViewById(rootView, id);
      if (textviewemptyCommunityhometab == null) {
        break missingId;
      }

      // Fails with ClassCastException if the layout's root is not a RelativeLayout, even after all
      // three lookups succeed.
      return new ForumHomeTabBinding((RelativeLayout) rootView, recyclerviewCommunityhometab,
          swiperefreshlayoutCommunityhometab, textviewemptyCommunityhometab);
    }
    // getResourceName converts the numeric id into a name of the form package:id/entry, so the
    // message shows which view was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
