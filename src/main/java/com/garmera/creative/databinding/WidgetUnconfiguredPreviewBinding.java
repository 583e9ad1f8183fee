/*
 * Binds the widget_unconfigured_preview layout the same way as WidgetUnconfiguredBinding, but
 * exposes no child views, so getRoot is the only access to the inflated LinearLayout.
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

public final class WidgetUnconfiguredPreviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private WidgetUnconfiguredPreviewBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetUnconfiguredPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetUnconfiguredPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching, so parent only shapes the layout params. With
    // attachToParent true, a null parent fails at addView.
    View root = inflater.inflate(R.layout.widget_unconfigured_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetUnconfiguredPreviewBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a LinearLayout throws ClassCastException here.
    return new WidgetUnconfiguredPreviewBinding((LinearLayout) rootView);
  }
}
