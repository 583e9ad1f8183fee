/*
 * Keeps the root LinearLayout of the image_editor_text_text layout and binds no children. The
 * one-argument inflate passes a null parent and false, the three-argument one inflates and
 * optionally attaches, and both return through bind, which null-checks and casts.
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

public final class ImageEditorTextTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ImageEditorTextTextBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageEditorTextTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageEditorTextTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView below; with a null parent the root's own layout_ attributes get
    // no LayoutParams.
    View root = inflater.inflate(R.layout.image_editor_text_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageEditorTextTextBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any type other than LinearLayout makes this cast throw ClassCastException.
    return new ImageEditorTextTextBinding((LinearLayout) rootView);
  }
}
