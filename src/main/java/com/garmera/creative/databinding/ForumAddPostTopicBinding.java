/*
 * Inflates the forum_add_post_topic layout and binds its RecyclerView and Toolbar under a
 * CoordinatorLayout root. The inflate overloads inflate without attaching, optionally add the root
 * to the parent, and pass it to bind. bind returns a binding only when both children are found
 * beneath the root. Otherwise it throws, naming the ID that was missing.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

public final class ForumAddPostTopicBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final RecyclerView recyclerviewTopic;

  @NonNull
  public final Toolbar toolbarTopic;

  private ForumAddPostTopicBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RecyclerView recyclerviewTopic, @NonNull Toolbar toolbarTopic) {
    this.rootView = rootView;
    this.recyclerviewTopic = recyclerviewTopic;
    this.toolbarTopic = toolbarTopic;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ForumAddPostTopicBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the layout_ attributes on the XML root unapplied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ForumAddPostTopicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params here; attaching is left to the next step, so root is
    // the layout's own root.
    View root = inflater.inflate(R.layout.forum_add_post_topic, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ForumAddPostTopicBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.recyclerview_topic;
      // The RecyclerView is looked up first, so if both IDs are missing, recyclerview_topic is the
      // one reported.
      RecyclerView recyclerviewTopic = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewTopic == null) {
        break missingId;
      }

      id = R.id.toolbar_topic;
      Toolbar toolbarTopic = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTopic == null) {
        break missingId;
      }

      // The cast requires a CoordinatorLayout root; any other root type throws ClassCastException
      // instead of the missing-view exception.
      return new ForumAddPostTopicBinding((CoordinatorLayout) rootView, recyclerviewTopic,
          toolbarTopic);
    }
    // Reached only by a break, with id still set to the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
