/*
 * Gives typed access to the banned_activity layout: a RelativeLayout root containing a Toolbar, a
 * SwipeRefreshLayout, a RecyclerView and a TextView. Inflating hands the new tree to bind, which
 * finds the four children by id in declaration order and builds the binding only when all are
 * present; otherwise it throws, naming the first missing id.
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

public final class BannedActivityBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final RecyclerView recyclerviewBanned;

    /**
     * Unlike the swipe layout in the author profile binding, this one is a child found by id, so
     * it is a separate object from getRoot().
     */
    @NonNull
    public final SwipeRefreshLayout swiperefreshlayoutBanned;

    @NonNull
    public final TextView textviewemptyBanned;

    @NonNull
    public final Toolbar toolbarBanned;

    private BannedActivityBinding(@NonNull RelativeLayout rootView,
        @NonNull RecyclerView recyclerviewBanned,
        @NonNull SwipeRefreshLayout swiperefreshlayoutBanned, @NonNull TextView textviewemptyBanned,
        @NonNull Toolbar toolbarBanned) {
      this.rootView = rootView;
      this.recyclerviewBanned = recyclerviewBanned;
      this.swiperefreshlayoutBanned = swiperefreshlayoutBanned;
      this.textviewemptyBanned = textviewemptyBanned;
      this.toolbarBanned = toolbarBanned;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
      return rootView;
    }

    @NonNull
    public static BannedActivityBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
    }

    @NonNull
    public static BannedActivityBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
      // attachToParent always goes to LayoutInflater as false so the returned view is the layout's
      // root, which bind casts to RelativeLayout; attaching on request needs a non-null parent.
      View root = inflater.inflate(R.layout.banned_activity, parent, false);
      if (attachToParent) {
        parent.addView(root);
      }
      return bind(root);
    }

    @NonNull
    public static BannedActivityBinding bind(@NonNull View rootView) {
      int id;
      // Each lookup writes its id first, so breaking out leaves the id of the first absent view
      // for the message below; if recyclerview_banned is missing, none of the other three is
      // looked up.
      missingId: {
        id = R.id.recyclerview_banned;
        RecyclerView recyclerviewBanned = ViewBindings.findChildViewById(rootView, id);
        if (recyclerviewBanned == null) {
          break missingId;
        }

        id = R.id.swiperefreshlayout_banned;
        SwipeRefreshLayout swiperefreshlayoutBanned = ViewBindings.findChildViewById(rootView, id);
        if (swiperefreshlayoutBanned == null) {
          break missingId;
        }

        id = R.id.textviewempty_banned;
        TextView textviewemptyBanned = ViewBindings.findChildViewById(rootView, id);
        if (textviewemptyBanned == null) {
          break missingId;
        }

        id = R.id.toolbar_banned;
        Toolbar toolbarBanned = ViewBindings.findChildViewById(rootView, id);
        if (toolbarBanned == null) {
          break missingId;
        }

        // The root is cast to RelativeLayout only here, after all four views were found, so a root
        // of another type passes every lookup and then throws ClassCastException.
        return new BannedActivityBinding((RelativeLayout) rootView, recyclerviewBanned,
            swiperefreshlayoutBanned, textviewemptyBanned, toolbarBanned);
      }
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
