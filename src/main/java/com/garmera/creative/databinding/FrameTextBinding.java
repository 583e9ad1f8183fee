/*
 * Binds the frame_text layout, whose LinearLayout root holds one required FrameLayout child.
 * inflate builds the tree and passes its root to bind, which finds that child or throws.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

public final class FrameTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The only child view this binding keeps, looked up by the framelayout_text ID.
   */
  @NonNull
  public final FrameLayout framelayoutText;

  private FrameTextBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout framelayoutText) {
    this.rootView = rootView;
    this.framelayoutText = framelayoutText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrameTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrameTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.frame_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrameTextBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets a failed lookup jump past the return to the shared error path, with
    // id still naming the missing view.
    missingId: {
      id = R.id.framelayout_text;
      FrameLayout framelayoutText = ViewBindings.findChildViewById(rootView, id);
      if (framelayoutText == null) {
        break missingId;
      }

      // Casting the root assumes the layout's top element is a LinearLayout; otherwise a
      // ClassCastException is thrown.
      return new FrameTextBinding((LinearLayout) rootView, framelayoutText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
