/*
 * Wraps an inflated fullscreen_slide layout, whose root must be a LinearLayout, and holds a direct
 * reference to its one TouchImageView. Callers either inflate the layout through one of the
 * inflate overloads, which both end in bind, or pass an already inflated root to bind. bind throws
 * a NullPointerException naming the resource when the image view cannot be found.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;
import com.ortiz.touchview.TouchImageView;

public final class FullscreenSlideBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TouchImageView touchimageviewFullscreenslide;

  private FullscreenSlideBinding(@NonNull LinearLayout rootView,
      @NonNull TouchImageView touchimageviewFullscreenslide) {
    this.rootView = rootView;
    this.touchimageviewFullscreenslide = touchimageviewFullscreenslide;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FullscreenSlideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching, so the parent only supplies layout parameters, then adds the view
   * by hand when asked. Passing attachToParent true with a null parent fails at addView.
   */
  @NonNull
  public static FullscreenSlideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fullscreen_slide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FullscreenSlideBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.touchimageview_fullscreenslide;
      TouchImageView touchimageviewFullscreenslide = ViewBindings.findChildViewById(rootView, id);
      if (touchimageviewFullscreenslide == null) {
        break missingId;
      }

      return new FullscreenSlideBinding((LinearLayout) rootView, touchimageviewFullscreenslide);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
