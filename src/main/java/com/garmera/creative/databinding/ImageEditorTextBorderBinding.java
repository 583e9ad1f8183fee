/*
 * Holds the inflated image_editor_text_border layout, whose root must be a LinearLayout, and
 * exposes only that root because no child views are bound. Both inflate overloads end in bind,
 * which rejects null and casts the view; getRoot returns the stored root.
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

public final class ImageEditorTextBorderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ImageEditorTextBorderBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageEditorTextBorderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageEditorTextBorderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps parent only as the source of layout params; attaching, if asked for, is
    // done by the addView below.
    View root = inflater.inflate(R.layout.image_editor_text_border, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageEditorTextBorderBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ImageEditorTextBorderBinding((LinearLayout) rootView);
  }
}
