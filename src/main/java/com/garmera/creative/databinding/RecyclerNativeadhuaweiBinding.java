/*
 * Wraps the root of one inflated layout in a ViewBinding. Both inflate overloads end in bind,
 * which null-checks the view and keeps it as a LinearLayout for getRoot. No child views are looked
 * up, so the root is the only view this binding holds.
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

public final class RecyclerNativeadhuaweiBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private RecyclerNativeadhuaweiBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerNativeadhuaweiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerNativeadhuaweiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the root from it. attachToRoot
    // stays false so that attaching happens only on the explicit branch below.
    View root = inflater.inflate(R.layout.recycler_nativeadhuawei, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerNativeadhuaweiBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new RecyclerNativeadhuaweiBinding((LinearLayout) rootView);
  }
}
