/*
 * Binds the compact ad row, whose root LinearLayout is exposed through getRoot and also as
 * linearlayoutNativeadfacebookCompact. Both inflate overloads inflate the layout and hand it to
 * bind. bind does no child lookup and only needs the root to be a non-null LinearLayout.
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

public final class RecyclerNativeadfacebookCompactBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout linearlayoutNativeadfacebookCompact;

  private RecyclerNativeadfacebookCompactBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout linearlayoutNativeadfacebookCompact) {
    this.rootView = rootView;
    this.linearlayoutNativeadfacebookCompact = linearlayoutNativeadfacebookCompact;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerNativeadfacebookCompactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerNativeadfacebookCompactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed to the inflater only for layout params. The actual attachment is the
    // addView call below, made only when attachToParent is true and parent is non-null.
    View root = inflater.inflate(R.layout.recycler_nativeadfacebook_compact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerNativeadfacebookCompactBinding bind(@NonNull View rootView) {
    // Runtime null check on the supplied root; the exception message is the literal rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The compact container is the root view itself, not a child. A root of any other type fails
    // this cast with ClassCastException.
    LinearLayout linearlayoutNativeadfacebookCompact = (LinearLayout) rootView;

    return new RecyclerNativeadfacebookCompactBinding((LinearLayout) rootView,
        linearlayoutNativeadfacebookCompact);
  }
}
