/*
 * Wraps the LinearLayout root of the frame_frame layout so callers can inflate it or adopt an
 * existing view and reach it through getRoot. It exposes no child views, so bind only checks for
 * null and casts.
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

public final class FrameFrameBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private FrameFrameBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrameFrameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrameFrameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.frame_frame, parent, false);
    // Passing true with a null parent throws a NullPointerException here. The inflater is always
    // told not to attach, so the view is added only once.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrameFrameBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FrameFrameBinding((LinearLayout) rootView);
  }
}
