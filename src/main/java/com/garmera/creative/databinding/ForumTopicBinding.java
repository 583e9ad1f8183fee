/*
 * Binds the forum_topic layout: a CoordinatorLayout root with an app bar, a toolbar, a
 * RecyclerView inside a SwipeRefreshLayout's id scope, and a text view for the empty case.
 * Inflation ends in bind. bind checks that all five children exist and stores them in final
 * fields, so callers can wire up the list, pull-to-refresh and toolbar without looking anything up
 * themselves. A layout that lacks any of these ids makes bind throw, with that id's resource name
 * in the message.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.garmera.creative.R;

public final class ForumTopicBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final RecyclerView recyclerviewTopic;

  @NonNull
  public final SwipeRefreshLayout swiperefreshlayoutTopic;

  /**
   * Separate from the RecyclerView, so callers can switch between showing the list and showing
   * this text.
   */
  @NonNull
  public final TextView textviewemptyTopic;

  @NonNull
  public final Toolbar toolbarTopic;

  private ForumTopicBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull RecyclerView recyclerviewTopic,
      @NonNull SwipeRefreshLayout swiperefreshlayoutTopic, @NonNull TextView textviewemptyTopic,
      @NonNull Toolbar toolbarTopic) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.recyclerviewTopic = recyclerviewTopic;
    this.swiperefreshlayoutTopic = swiperefreshlayoutTopic;
    this.textviewemptyTopic = textviewemptyTopic;
    this.toolbarTopic = toolbarTopic;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ForumTopicBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached. The caller is responsible for adding getRoot to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ForumTopicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and adding afterwards keeps a single attachment path.
    // Passing true with a null parent reaches addView on null.
    View root = inflater.inflate(R.layout.forum_topic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ForumTopicBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // Lookups go appbar, recyclerview_topic, swiperefreshlayout_topic, textviewempty_topic,
    // toolbar_topic, and each is recorded in id first. Example: a layout without a toolbar passes
    // the first four checks, then breaks with id equal to toolbar_topic, and that name is what the
    // exception reports.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.recyclerview_topic;
      RecyclerView recyclerviewTopic = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewTopic == null) {
        break missingId;
      }

      id = R.id.swiperefreshlayout_topic;
      SwipeRefreshLayout swiperefreshlayoutTopic = ViewBindings.findChildViewById(rootView, id);
      if (swiperefreshlayoutTopic == null) {
        break missingId;
      }

      id = R.id.textviewempty_topic;
      TextView textviewemptyTopic = ViewBindings.findChildViewById(rootView, id);
      if (textviewemptyTopic == null) {
        break missingId;
      }

      id = R.id.toolbar_topic;
      Toolbar toolbarTopic = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTopic == null) {
        break missingId;
      }

      return new ForumTopicBinding((CoordinatorLayout) rootView, appbar, recyclerviewTopic,
          swiperefreshlayoutTopic, textviewemptyTopic, toolbarTopic);
    }
    // Only reached after a break, so id always refers to a view that findChildViewById returned
    // null for.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
