/*
 * Binds the fullscreen_slide_nativeadfacebook layout, whose root LinearLayout is itself the only
 * view exposed. bind does no child lookup, so no missing-id error can arise; only a null root or a
 * root of another type fails.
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

public final class FullscreenSlideNativeadfacebookBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout linearlayoutNativeadfacebook;

  private FullscreenSlideNativeadfacebookBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout linearlayoutNativeadfacebook) {
    this.rootView = rootView;
    this.linearlayoutNativeadfacebook = linearlayoutNativeadfacebook;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FullscreenSlideNativeadfacebookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FullscreenSlideNativeadfacebookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fullscreen_slide_nativeadfacebook, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FullscreenSlideNativeadfacebookBinding bind(@NonNull View rootView) {
    // Checked by hand because the annotation does not stop a null reaching this method.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The same object as rootView; the cast throws ClassCastException if the root is not a
    // LinearLayout.
    LinearLayout linearlayoutNativeadfacebook = (LinearLayout) rootView;

    return new FullscreenSlideNativeadfacebookBinding((LinearLayout) rootView,
        linearlayoutNativeadfacebook);
  }
}
