/*
 * Binds the root LinearLayout of an ad row layout and exposes it both through getRoot and as
 * linearlayoutNativeadfacebook, the same view under two names. The inflate overloads inflate the
 * layout and pass the result to bind. bind performs no child lookups, so it never fails for a
 * missing id.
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

public final class RecyclerNativeadfacebookBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout linearlayoutNativeadfacebook;

  private RecyclerNativeadfacebookBinding(@NonNull LinearLayout rootView,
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
  public static RecyclerNativeadfacebookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerNativeadfacebookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. When attachToParent is true the view is added by
    // hand, which requires a non-null parent.
    View root = inflater.inflate(R.layout.recycler_nativeadfacebook, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerNativeadfacebookBinding bind(@NonNull View rootView) {
    // Explicit runtime check despite the annotation, so a null root fails here with the message
    // rootView instead of at the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The field is the root itself, and a root that is not a LinearLayout throws
    // ClassCastException here.
    LinearLayout linearlayoutNativeadfacebook = (LinearLayout) rootView;

    return new RecyclerNativeadfacebookBinding((LinearLayout) rootView,
        linearlayoutNativeadfacebook);
  }
}
