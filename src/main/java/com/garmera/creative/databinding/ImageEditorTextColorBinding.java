/*
 * Wraps the image_editor_text_color layout, which has a LinearLayout root and no child views bound
 * here. inflate builds the view tree and hands it to bind, which checks for null and casts it;
 * getRoot then returns that one root.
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

public final class ImageEditorTextColorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ImageEditorTextColorBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageEditorTextColorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageEditorTextColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached even when attachToParent is true, so parent's layout params still apply;
    // addView then attaches it, and a null parent with true throws NullPointerException.
    View root = inflater.inflate(R.layout.image_editor_text_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageEditorTextColorBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ImageEditorTextColorBinding((LinearLayout) rootView);
  }
}
