/*
 * Binds the recycler_ad_notification layout, whose root is a LinearLayout, to a holder exposing
 * its framelayoutgoogle_ad FrameLayout, the container ClsNative draws an ad into. inflate creates
 * the layout and forwards its root to bind. bind resolves the child or throws a
 * NullPointerException that carries the full resource name of the missing id.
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

public final class RecyclerAdNotificationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout framelayoutgoogleAd;

  private RecyclerAdNotificationBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout framelayoutgoogleAd) {
    this.rootView = rootView;
    this.framelayoutgoogleAd = framelayoutgoogleAd;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerAdNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerAdNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done manually after inflation so bind sees the root rather than the parent;
    // that path needs a non-null parent.
    View root = inflater.inflate(R.layout.recycler_ad_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerAdNotificationBinding bind(@NonNull View rootView) {
    int id;
    // Leaving the labeled block by break skips the return and reaches the throw, with id set to
    // the child not found.
    missingId: {
      id = R.id.framelayoutgoogle_ad;
      FrameLayout framelayoutgoogleAd = ViewBindings.findChildViewById(rootView, id);
      if (framelayoutgoogleAd == null) {
        break missingId;
      }

      return new RecyclerAdNotificationBinding((LinearLayout) rootView, framelayoutgoogleAd);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
