/*
 * Inflates the forum_approve layout and binds a RecyclerView, a SwipeRefreshLayout, a TextView and
 * a Toolbar under a RelativeLayout root. Every inflate path ends in bind, which looks up the four
 * IDs beneath the root in a fixed order. The first ID not found stops the process with an
 * exception that names it, so any binding that is returned holds four non-null, final view
 * references.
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

public final class ForumApproveBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each of these four fields is assigned once, in the constructor, from a lookup in bind that
   * returned a non-null view.
   */
  @NonNull
  public final RecyclerView recyclerviewCommunityapprove;

  @NonNull
  public final SwipeRefreshLayout swiperefreshlayoutCommunityapprove;

  @NonNull
  public final TextView textviewemptyCommunityapprove;

  @NonNull
  public final Toolbar toolbarCommunityapprove;

  private ForumApproveBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView recyclerviewCommunityapprove,
      @NonNull SwipeRefreshLayout swiperefreshlayoutCommunityapprove,
      @NonNull TextView textviewemptyCommunityapprove, @NonNull Toolbar toolbarCommunityapprove) {
    this.rootView = rootView;
    this.recyclerviewCommunityapprove = recyclerviewCommunityapprove;
    this.swiperefreshlayoutCommunityapprove = swiperefreshlayoutCommunityapprove;
    this.textviewemptyCommunityapprove = textviewemptyCommunityapprove;
    this.toolbarCommunityapprove = toolbarCommunityapprove;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ForumApproveBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater cannot build layout params, so the layout_ attributes on the
    // XML root are ignored.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ForumApproveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the layout root is returned; the parent still shapes its
    // layout params, and the actual attach is the addView below.
    View root = inflater.inflate(R.layout.forum_approve, parent, false);
    if (attachToParent) {
      // attachToParent must not be true with a null parent, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ForumApproveBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.recyclerview_communityapprove;
      // Only descendants of rootView are searched; an ID placed on rootView itself, or a rootView
      // that is not a ViewGroup, yields null here.
      RecyclerView recyclerviewCommunityapprove = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewCommunityapprove == null) {
        break missingId;
      }

      id = R.id.swiperefreshlayout_communityapprove;
      // The explicit SwipeRefreshLayout type is checked at this assignment, so a view of another
      // class under this ID throws ClassCastException, not the missing-view exception.
      SwipeRefreshLayout swiperefreshlayoutCommunityapprove = ViewBindings.findChildViewById(rootView, id);
      if (swiperefreshlayoutCommunityapprove == null) {
        break missingId;
      }

      id = R.id.textviewempty_communityapprove;
      TextView textviewemptyCommunityapprove = ViewBindings.findChildViewById(rootView, id);
      if (textviewemptyCommunityapprove == null) {
        break missingId;
      }

      id = R.id.toolbar_communityapprove;
      Toolbar toolbarCommunityapprove = ViewBindings.findChildViewById(rootView, id);
      if (toolbarCommunityapprove == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root; a different root type throws ClassCastException
      // after all four lookups succeed.
      return new ForumApproveBinding((RelativeLayout) rootView, recyclerviewCommunityapprove,
          swiperefreshlayoutCommunityapprove, textviewemptyCommunityapprove,
          toolbarCommunityapprove);
    }
    // id names the first missing view in lookup order. For example, if
    // textviewempty_communityapprove and toolbar_communityapprove are both absent, only the former
    // appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
