/*
 * Binds the notification-style ad row, exposing its root LinearLayout through getRoot and also as
 * linearlayoutNativeadfacebookNotification, which is the same object. The two inflate overloads
 * inflate the layout and call bind. bind checks the root for null, casts it and builds the binding
 * without searching for any child ids, so no missing-view error can arise here.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garmera.creative.R;

public final class RecyclerNativeadfacebookNotificationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout linearlayoutNativeadfacebookNotification;

  private RecyclerNativeadfacebookNotificationBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout linearlayoutNativeadfacebookNotification) {
    this.rootView = rootView;
    this.linearlayoutNativeadfacebookNotification = linearlayoutNativeadfacebookNotification;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerNativeadfacebookNotificationBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerNativeadfacebookNotificationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that only parent's layout params are applied. The view is
    // added to parent on the next lines when attachToParent is true, which needs parent to be
    // non-null.
    View root = inflater.inflate(R.layout.recycler_nativeadfacebook_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerNativeadfacebookNotificationBinding bind(@NonNull View rootView) {
    // Guards against a null root at runtime, throwing NullPointerException with the message
    // rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Reuses the root as the container field. This cast throws ClassCastException if the layout
    // root is not a LinearLayout.
    LinearLayout linearlayoutNativeadfacebookNotification = (LinearLayout) rootView;

    return new RecyclerNativeadfacebookNotificationBinding((LinearLayout) rootView,
        linearlayoutNativeadfacebookNotification);
  }
}
