/*
 * Wraps the LinearLayout at the root of the community variant of the ad row, exposing it through
 * getRoot and again as linearlayoutNativeadfacebook. Inflating goes through the two inflate
 * overloads into bind. bind only checks the root for null and casts it, since the layout has no
 * required child views.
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

public final class RecyclerNativeadfacebookCommunityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout linearlayoutNativeadfacebook;

  private RecyclerNativeadfacebookCommunityBinding(@NonNull LinearLayout rootView,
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
  public static RecyclerNativeadfacebookCommunityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerNativeadfacebookCommunityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached with parent's layout params and then added manually below.
    // Passing attachToParent as true with a null parent therefore fails at addView.
    View root = inflater.inflate(R.layout.recycler_nativeadfacebook_community, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerNativeadfacebookCommunityBinding bind(@NonNull View rootView) {
    // A null root is rejected here with the message rootView, before any cast is attempted.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No id lookup: the root is reused as this field, and the cast throws ClassCastException if
    // the root is not a LinearLayout.
    LinearLayout linearlayoutNativeadfacebook = (LinearLayout) rootView;

    return new RecyclerNativeadfacebookCommunityBinding((LinearLayout) rootView,
        linearlayoutNativeadfacebook);
  }
}
