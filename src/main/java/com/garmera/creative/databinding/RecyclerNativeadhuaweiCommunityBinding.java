/*
 * Gives typed access to the root of one inflated layout. The no-parent inflate delegates to the
 * three-argument inflate, which inflates, optionally attaches and then calls bind. bind rejects
 * null and casts the view to LinearLayout, the type getRoot returns.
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

public final class RecyclerNativeadhuaweiCommunityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private RecyclerNativeadhuaweiCommunityBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerNativeadhuaweiCommunityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerNativeadhuaweiCommunityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.recycler_nativeadhuawei_community, parent, false);
    // If attachToParent is true, parent must be non-null or addView throws a NullPointerException.
    // The one-argument inflate avoids this by passing false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerNativeadhuaweiCommunityBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root view is not a LinearLayout.
    return new RecyclerNativeadhuaweiCommunityBinding((LinearLayout) rootView);
  }
}
