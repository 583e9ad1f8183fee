/*
 * Wraps the widget_unconfigured layout, whose root is a LinearLayout, in a view binding. Both
 * inflate overloads end in bind, which casts the root and stores it twice: once as the root and
 * once as the public layoutWidgetunconfigured field, so both refer to the same view.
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

public final class WidgetUnconfiguredBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutWidgetunconfigured;

  private WidgetUnconfiguredBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutWidgetunconfigured) {
    this.rootView = rootView;
    this.layoutWidgetunconfigured = layoutWidgetunconfigured;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetUnconfiguredBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetUnconfiguredBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false means parent only supplies layout params. The view is then added by hand, so
    // parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.widget_unconfigured, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetUnconfiguredBinding bind(@NonNull View rootView) {
    // This is checked by hand because @NonNull is not enforced at runtime.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root view is itself the layout_widgetunconfigured view. A root that is not a
    // LinearLayout throws ClassCastException here.
    LinearLayout layoutWidgetunconfigured = (LinearLayout) rootView;

    return new WidgetUnconfiguredBinding((LinearLayout) rootView, layoutWidgetunconfigured);
  }
}
