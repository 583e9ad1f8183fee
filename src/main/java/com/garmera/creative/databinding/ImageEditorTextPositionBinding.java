/*
 * Binds the image_editor_text_position layout by keeping a reference to its LinearLayout root
 * only; no children are looked up. Each inflate overload funnels into bind, so the null and type
 * checks happen in one place, and getRoot hands back the stored root.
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

public final class ImageEditorTextPositionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ImageEditorTextPositionBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageEditorTextPositionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageEditorTextPositionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // At this point parent only feeds layout params; the root is attached by the following addView
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.image_editor_text_position, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageEditorTextPositionBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // ClassCastException results if the layout root is not a LinearLayout.
    return new ImageEditorTextPositionBinding((LinearLayout) rootView);
  }
}
