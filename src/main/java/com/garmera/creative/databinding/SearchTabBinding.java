/*
 * Binds the search_tab layout, a RelativeLayout root with a RecyclerView, a SwipeRefreshLayout and
 * a TextView, to final fields. Both inflate paths end in bind. bind resolves the three views in
 * order and throws a NullPointerException naming the first absent ID. Only a fully resolved set is
 * passed to the constructor.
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

public final class SearchTabBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView recyclerviewSearchtab;

  @NonNull
  public final SwipeRefreshLayout swiperefreshlayoutSearchtab;

  @NonNull
  public final TextView textviewemptySearchtab;

  private SearchTabBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView recyclerviewSearchtab,
      @NonNull SwipeRefreshLayout swiperefreshlayoutSearchtab,
      @NonNull TextView textviewemptySearchtab) {
    this.rootView = rootView;
    this.recyclerviewSearchtab = recyclerviewSearchtab;
    this.swiperefreshlayoutSearchtab = swiperefreshlayoutSearchtab;
    this.textviewemptySearchtab = textviewemptySearchtab;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the RelativeLayout root passed to bind.
    return rootView;
  }

  @NonNull
  public static SearchTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the layout's own root rather than the parent, so bind searches
    // the right tree.
    View root = inflater.inflate(R.layout.search_tab, parent, false);
    // Callers passing true must also pass a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchTabBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup so a break leaves the missing view's ID in it. If the
    // RecyclerView is found but the SwipeRefreshLayout is not, the message names
    // swiperefreshlayout_searchtab.
    missingId: {
      id = R.id.recyclerview_searchtab;
      RecyclerView recyclerviewSearchtab = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewSearchtab == null) {
        break missingId;
      }

      id = R.id.swiperefreshlayout_searchtab;
      SwipeRefreshLayout swiperefreshlayoutSearchtab = ViewBindings.findChildViewById(rootView, id);
      if (swiperefreshlayoutSearchtab == null) {
        break missingId;
      }

      id = R.id.textviewempty_searchtab;
      TextView textviewemptySearchtab = ViewBindings.findChildViewById(rootView, id);
      if (textviewemptySearchtab == null) {
        break missingId;
      }

      // Reached once all three lookups succeed; the cast requires a RelativeLayout root.
      return new SearchTabBinding((RelativeLayout) rootView, recyclerviewSearchtab,
          swiperefreshlayoutSearchtab, textviewemptySearchtab);
    }
    // getResourceName turns the ID left in id into its readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
