/*
 * Binds the recycler_ad layout, a LinearLayout root, to a holder exposing its framelayoutgoogle_ad
 * FrameLayout, the container ClsNative looks up to host an ad. inflate creates the layout and
 * passes the root to bind. bind finds the child or throws a NullPointerException that names the
 * missing resource.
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

public final class RecyclerAdBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout framelayoutgoogleAd;

  private RecyclerAdBinding(@NonNull LinearLayout rootView,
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
  public static RecyclerAdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params; attaching happens by hand afterwards, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.recycler_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerAdBinding bind(@NonNull View rootView) {
    int id;
    // On a null lookup the break skips the return, and the code below it reports the id that
    // failed.
    missingId: {
      id = R.id.framelayoutgoogle_ad;
      FrameLayout framelayoutgoogleAd = ViewBindings.findChildViewById(rootView, id);
      if (framelayoutgoogleAd == null) {
        break missingId;
      }

      return new RecyclerAdBinding((LinearLayout) rootView, framelayoutgoogleAd);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
