/*
 * Binds the frame_background layout, which has no child views to expose, only its LinearLayout
 * root. inflate builds the view tree, and bind only checks for null and casts the root, so no id
 * lookup can fail here.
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

public final class FrameBackgroundBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private FrameBackgroundBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrameBackgroundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrameBackgroundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null for the addView that follows.
    View root = inflater.inflate(R.layout.frame_background, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrameBackgroundBinding bind(@NonNull View rootView) {
    // With no children to look up, this explicit check is what keeps a null rootView from
    // producing a binding whose getRoot returns null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The layout root must be a LinearLayout, otherwise this cast throws.
    return new FrameBackgroundBinding((LinearLayout) rootView);
  }
}
