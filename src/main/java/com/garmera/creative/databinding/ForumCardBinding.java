/*
 * Gives typed access to the views of the forum_card layout: inflate builds the view tree from the
 * layout resource and hands its root to bind, which finds each required child by id and passes
 * them all to the private constructor. Three of the children are included sub-layouts, so bind
 * wraps each found view in its own nested binding, and callers reach those children through fields
 * such as include11. Because bind is the only path to the constructor and it throws on any absent
 * id, every view it looks up is non-null on a returned instance.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

public final class ForumCardBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which narrows the ViewBinding return type to
   * ConstraintLayout so callers need no cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the nested binding for the included user-card layout rather than the raw view, so its
   * children are reached through this object.
   */
  @NonNull
  public final LayoutUserCardBinding constraintLayout1;

  @NonNull
  public final ForumCardCounterBinding include11;

  @NonNull
  public final LayoutCommentCardBinding layoutBottom;

  @NonNull
  public final NestedScrollView nestedscrollview;

  @NonNull
  public final RecyclerView recyclerPost;

  @NonNull
  public final SwipeRefreshLayout swiperefreshlayoutForumcard;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final TextView textviewPost;

  private ForumCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutUserCardBinding constraintLayout1,
      @NonNull ForumCardCounterBinding include11, @NonNull LayoutCommentCardBinding layoutBottom,
      @NonNull NestedScrollView nestedscrollview, @NonNull RecyclerView recyclerPost,
      @NonNull SwipeRefreshLayout swiperefreshlayoutForumcard, @NonNull TextView textTitle,
      @NonNull TextView textviewPost) {
    this.rootView = rootView;
    this.constraintLayout1 = constraintLayout1;
    this.include11 = include11;
    this.layoutBottom = layoutBottom;
    this.nestedscrollview = nestedscrollview;
    this.recyclerPost = recyclerPost;
    this.swiperefreshlayoutForumcard = swiperefreshlayoutForumcard;
    this.textTitle = textTitle;
    this.textviewPost = textviewPost;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ForumCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout parameters from a container and stays detached
    // until the caller adds getRoot to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ForumCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself; the parent, when given, only supplies layout parameters,
    // and if attachToParent is true the parent must be non-null because addView is called on it
    // directly.
    View root = inflater.inflate(R.layout.forum_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ForumCardBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in field order and each stores its id before searching, so if both text_title
    // and textview_post are absent, the exception names text_title.
    missingId: {
      id = R.id.constraintLayout1;
      View constraintLayout1;
      // findChildViewById searches the root's children and their subtrees, so how deep a view sits
      // in the layout does not matter, only that its id appears below the root.
      constraintLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout1 == null) {
        break missingId;
      }
      LayoutUserCardBinding binding_constraintLayout1 = LayoutUserCardBinding.bind(constraintLayout1);

      id = R.id.include11;
      View include11;
      include11 = ViewBindings.findChildViewById(rootView, id);
      if (include11 == null) {
        break missingId;
      }
      // The counter sub-layout is bound here through ForumCardCounterBinding.bind, which throws
      // for its own absent children before this method checks nested_scrollview or any later id.
      ForumCardCounterBinding binding_include11 = ForumCardCounterBinding.bind(include11);

      id = R.id.layout_bottom;
      View layoutBottom;
      layoutBottom = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottom == null) {
        break missingId;
      }
      LayoutCommentCardBinding binding_layoutBottom = LayoutCommentCardBinding.bind(layoutBottom);

      id = R.id.nestedscrollview;
      NestedScrollView nestedscrollview = ViewBindings.findChildViewById(rootView, id);
      if (nestedscrollview == null) {
        break missingId;
      }

      id = R.id.recycler_post;
      RecyclerView recyclerPost = ViewBindings.findChildViewById(rootView, id);
      if (recyclerPost == null) {
        break missingId;
      }

      id = R.id.swiperefreshlayout_forumcard;
      SwipeRefreshLayout swiperefreshlayoutForumcard = ViewBindings.findChildViewById(rootView, id);
      if (swiperefreshlayoutForumcard == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.textview_post;
      TextView textviewPost = ViewBindings.findChildViewById(rootView, id);
      if (textviewPost == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; any other root type fails here
      // with ClassCastException even after every child was found.
      return new ForumCardBinding((ConstraintLayout) rootView, binding_constraintLayout1,
          binding_include11, binding_layoutBottom, nestedscrollview, recyclerPost,
          swiperefreshlayoutForumcard, textTitle, textviewPost);
    }
    // getResourceName turns the numeric id into a readable name of the form package:id/entry, so
    // the message shows which view was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
