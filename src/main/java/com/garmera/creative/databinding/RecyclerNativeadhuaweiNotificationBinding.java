/*
 * Holds the root of one inflated layout behind the ViewBinding interface. The three-argument
 * inflate does the inflation and the optional attach, and both inflate overloads reach bind. bind
 * null-checks the root and casts it to LinearLayout before the private constructor stores it.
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

public final class RecyclerNativeadhuaweiNotificationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private RecyclerNativeadhuaweiNotificationBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerNativeadhuaweiNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerNativeadhuaweiNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached even when a parent is given. The parent is used only for
    // layout params, and attaching is left to the addView branch.
    View root = inflater.inflate(R.layout.recycler_nativeadhuawei_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind receives the same root whether or not it was attached, so the binding looks the same
    // either way.
    return bind(root);
  }

  @NonNull
  public static RecyclerNativeadhuaweiNotificationBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new RecyclerNativeadhuaweiNotificationBinding((LinearLayout) rootView);
  }
}
