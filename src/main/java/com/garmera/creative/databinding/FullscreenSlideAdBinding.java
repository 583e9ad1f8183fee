/*
 * Binds the fullscreen_slide_ad layout, whose root is a RelativeLayout, to a holder exposing its
 * framelayoutgoogle_ad FrameLayout, the same id ClsNative fills with an ad. inflate builds the
 * layout and hands its root to bind, which looks up the child and throws a NullPointerException
 * naming the id when it is absent.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

public final class FullscreenSlideAdBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout framelayoutgoogleAd;

  private FullscreenSlideAdBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout framelayoutgoogleAd) {
    this.rootView = rootView;
    this.framelayoutgoogleAd = framelayoutgoogleAd;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FullscreenSlideAdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FullscreenSlideAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false and added by hand, so bind gets the layout root rather
    // than the parent; attachToParent true with a null parent throws.
    View root = inflater.inflate(R.layout.fullscreen_slide_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FullscreenSlideAdBinding bind(@NonNull View rootView) {
    int id;
    // A break jumps past the return to the throw, with id still holding the id that was not found.
    missingId: {
      id = R.id.framelayoutgoogle_ad;
      FrameLayout framelayoutgoogleAd = ViewBindings.findChildViewById(rootView, id);
      if (framelayoutgoogleAd == null) {
        break missingId;
      }

      return new FullscreenSlideAdBinding((RelativeLayout) rootView, framelayoutgoogleAd);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
