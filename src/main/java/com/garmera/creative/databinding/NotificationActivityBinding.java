/*
 * Gives typed access to the five views of the notification_activity layout, whose root is a
 * CoordinatorLayout. Both inflate overloads end in bind, which looks the ids up in a fixed order
 * and builds the instance only if none is missing; otherwise it throws a NullPointerException
 * naming the absent id. The SwipeRefreshLayout and the RecyclerView are separate fields, so
 * refresh state and list content are driven through different references.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.garmera.creative.R;

public final class NotificationActivityBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final RecyclerView recyclerviewNotification;

  @NonNull
  public final SwipeRefreshLayout swiperefreshlayoutNotification;

  @NonNull
  public final TextView textviewemptyNotification;

  @NonNull
  public final MaterialToolbar toolbarNotification;

  /**
   * Private, so bind is the only path in; it stores the five already-checked views and the root
   * unchanged.
   */
  private NotificationActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appbar, @NonNull RecyclerView recyclerviewNotification,
      @NonNull SwipeRefreshLayout swiperefreshlayoutNotification,
      @NonNull TextView textviewemptyNotification, @NonNull MaterialToolbar toolbarNotification) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.recyclerviewNotification = recyclerviewNotification;
    this.swiperefreshlayoutNotification = swiperefreshlayoutNotification;
    this.textviewemptyNotification = textviewemptyNotification;
    this.toolbarNotification = toolbarNotification;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached and adds to parent only when attachToParent is true; true with a null parent
   * throws NullPointerException at addView.
   */
  @NonNull
  public static NotificationActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.notification_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationActivityBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to the error below with the id of the first missing view.
    int id;
    // If appbar and the three views after it are present but toolbar_notification is not, four
    // lookups succeed and the error names toolbar_notification, the last in the sequence.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.recyclerview_notification;
      RecyclerView recyclerviewNotification = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewNotification == null) {
        break missingId;
      }

      id = R.id.swiperefreshlayout_notification;
      SwipeRefreshLayout swiperefreshlayoutNotification = ViewBindings.findChildViewById(rootView, id);
      if (swiperefreshlayoutNotification == null) {
        break missingId;
      }

      id = R.id.textviewempty_notification;
      TextView textviewemptyNotification = ViewBindings.findChildViewById(rootView, id);
      if (textviewemptyNotification == null) {
        break missingId;
      }

      id = R.id.toolbar_notification;
      MaterialToolbar toolbarNotification = ViewBindings.findChildViewById(rootView, id);
      if (toolbarNotification == null) {
        break missingId;
      }

      // The root is cast to CoordinatorLayout only after all five lookups succeed, so a wrong root
      // type shows up as ClassCastException, not as a missing-view error.
      return new NotificationActivityBinding((CoordinatorLayout) rootView, appbar,
          recyclerviewNotification, swiperefreshlayoutNotification, textviewemptyNotification,
          toolbarNotification);
    }
    // Builds the message from the resource name of the id whose lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
