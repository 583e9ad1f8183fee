/*
 * Binds the mockup_text layout, a LinearLayout root with one FrameLayout child, into an object
 * holding both. The inflate overloads build the layout and pass its root to bind, which finds the
 * frame or throws naming its ID.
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

public final class MockupTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout framelayoutText;

  private MockupTextBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout framelayoutText) {
    this.rootView = rootView;
    this.framelayoutText = framelayoutText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MockupTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MockupTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives the root its layout params; attaching is left to the addView below, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.mockup_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MockupTextBinding bind(@NonNull View rootView) {
    int id = R.id.framelayout_text;
    // Searches only the root's descendants, so the frame must sit below the LinearLayout.
    FrameLayout framelayoutText = ViewBindings.findChildViewById(rootView, id);
    if (framelayoutText == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Throws ClassCastException if the root is not a LinearLayout.
    return new MockupTextBinding((LinearLayout) rootView, framelayoutText);
  }
}
