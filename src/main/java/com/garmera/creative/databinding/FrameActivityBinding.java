/*
 * Binds the frame_activity layout: a ConstraintLayout root with an included banner, a FrameLayout,
 * a progress bar, a toolbar and a zoomable TouchImageView. bind resolves every child by id and
 * stops at the first missing one, throwing with that child's resource name. The banner differs
 * from the other children: its found view goes to AdsBannerBinding.bind, and the resulting nested
 * binding is stored instead of the raw view. Callers therefore reach the banner's own children
 * through banner's fields.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;
import com.ortiz.touchview.TouchImageView;

public final class FrameActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested binding, not a View. Its root is the view found under the banner id.
   */
  @NonNull
  public final AdsBannerBinding banner;

  @NonNull
  public final FrameLayout framelayoutFrame;

  @NonNull
  public final ProgressBar progressbarFrame;

  @NonNull
  public final Toolbar toolbarFrame;

  @NonNull
  public final TouchImageView touchimageviewFrame;

  private FrameActivityBinding(@NonNull ConstraintLayout rootView, @NonNull AdsBannerBinding banner,
      @NonNull FrameLayout framelayoutFrame, @NonNull ProgressBar progressbarFrame,
      @NonNull Toolbar toolbarFrame, @NonNull TouchImageView touchimageviewFrame) {
    this.rootView = rootView;
    this.banner = banner;
    this.framelayoutFrame = framelayoutFrame;
    this.progressbarFrame = progressbarFrame;
    this.toolbarFrame = toolbarFrame;
    this.touchimageviewFrame = touchimageviewFrame;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrameActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and leaves attaching to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrameActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. If attachToParent is true, parent must be
    // non-null for addView to work.
    View root = inflater.inflate(R.layout.frame_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrameActivityBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      id = R.id.banner;
      // Looked up as a plain View because the banner is itself a bound layout. Its type is checked
      // by the nested binding, not here.
      View banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so anything AdsBannerBinding.bind throws surfaces
      // before a missing frame, progress or toolbar view would be reported.
      AdsBannerBinding binding_banner = AdsBannerBinding.bind(banner);

      id = R.id.framelayout_frame;
      FrameLayout framelayoutFrame = ViewBindings.findChildViewById(rootView, id);
      if (framelayoutFrame == null) {
        break missingId;
      }

      id = R.id.progressbar_frame;
      ProgressBar progressbarFrame = ViewBindings.findChildViewById(rootView, id);
      if (progressbarFrame == null) {
        break missingId;
      }

      id = R.id.toolbar_frame;
      Toolbar toolbarFrame = ViewBindings.findChildViewById(rootView, id);
      if (toolbarFrame == null) {
        break missingId;
      }

      id = R.id.touchimageview_frame;
      TouchImageView touchimageviewFrame = ViewBindings.findChildViewById(rootView, id);
      if (touchimageviewFrame == null) {
        break missingId;
      }

      // Casting rootView requires the frame_activity root to be a ConstraintLayout. The nested
      // banner binding is passed in place of the banner view.
      return new FrameActivityBinding((ConstraintLayout) rootView, binding_banner,
          framelayoutFrame, progressbarFrame, toolbarFrame, touchimageviewFrame);
    }
    // id still holds whichever lookup returned null, and that id is turned into its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
