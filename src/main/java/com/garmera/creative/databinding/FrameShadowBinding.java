/*
 * Wraps the LinearLayout root of the frame_shadow layout. It has no child fields, so bind just
 * rejects null and casts, and both inflate overloads end in bind.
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

public final class FrameShadowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private FrameShadowBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrameShadowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrameShadowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.frame_shadow, parent, false);
    // With attachToParent true the parent must be non-null, since it receives the view here rather
    // than inside inflater.inflate.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrameShadowBinding bind(@NonNull View rootView) {
    // An explicit check, so a null argument fails with the name rootView instead of failing later.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FrameShadowBinding((LinearLayout) rootView);
  }
}
