/*
 * Binds a single layout whose root is a LinearLayout. inflate creates the view tree, may add it to
 * a parent, and then passes it to bind. bind validates the root and stores it as the only field,
 * which getRoot returns unchanged.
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

public final class RecyclerNativeadhuaweiCompactBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private RecyclerNativeadhuaweiCompactBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerNativeadhuaweiCompactBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params derived from a parent and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerNativeadhuaweiCompactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.recycler_nativeadhuawei_compact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerNativeadhuaweiCompactBinding bind(@NonNull View rootView) {
    // Without this check, casting null would succeed and yield a binding whose getRoot returns
    // null, so it fails here with the parameter name instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new RecyclerNativeadhuaweiCompactBinding((LinearLayout) rootView);
  }
}
