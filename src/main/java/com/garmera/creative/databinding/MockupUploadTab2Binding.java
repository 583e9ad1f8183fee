/*
 * Binds the mockup_upload_tab2 layout into typed fields. inflate builds the view tree and hands
 * its root to bind, which resolves twelve ids in order and creates the binding only when all are
 * present. A missing id ends in a NullPointerException carrying that id's resource name, and a
 * root that is not a ConstraintLayout fails at the final cast. The slider fields use the project's
 * own Slider class and the zoomable image uses the imported TouchImageView, so the layout must
 * declare those classes or subclasses of them under the matching ids.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;
import com.garmera.creative.utility.slider.Slider;
import com.ortiz.touchview.TouchImageView;

public final class MockupUploadTab2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonBack;

  @NonNull
  public final Button buttonUpload;

  @NonNull
  public final ImageView imageviewChangeview;

  /**
   * A second ConstraintLayout nested inside the root and found by its own id; it is a different
   * object from the one getRoot returns.
   */
  @NonNull
  public final ConstraintLayout layoutBottom;

  @NonNull
  public final ProgressBar progressbarMockupupload;

  /**
   * Slider is the project class from com.garmera.creative.utility.slider, so its API is whatever
   * that class provides, not a Material slider's.
   */
  @NonNull
  public final Slider sliderCornerx;

  @NonNull
  public final Slider sliderCornery;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textviewCorner;

  @NonNull
  public final TextView textviewCornerx;

  @NonNull
  public final TextView textviewCornery;

  @NonNull
  public final TouchImageView touchimageviewMockupupload;

  /**
   * Assigns references only; the null checks already happened in bind, its one caller.
   */
  private MockupUploadTab2Binding(@NonNull ConstraintLayout rootView, @NonNull Button buttonBack,
      @NonNull Button buttonUpload, @NonNull ImageView imageviewChangeview,
      @NonNull ConstraintLayout layoutBottom, @NonNull ProgressBar progressbarMockupupload,
      @NonNull Slider sliderCornerx, @NonNull Slider sliderCornery, @NonNull TextView textView2,
      @NonNull TextView textviewCorner, @NonNull TextView textviewCornerx,
      @NonNull TextView textviewCornery, @NonNull TouchImageView touchimageviewMockupupload) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonUpload = buttonUpload;
    this.imageviewChangeview = imageviewChangeview;
    this.layoutBottom = layoutBottom;
    this.progressbarMockupupload = progressbarMockupupload;
    this.sliderCornerx = sliderCornerx;
    this.sliderCornery = sliderCornery;
    this.textView2 = textView2;
    this.textviewCorner = textviewCorner;
    this.textviewCornerx = textviewCornerx;
    this.textviewCornery = textviewCornery;
    this.touchimageviewMockupupload = touchimageviewMockupupload;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MockupUploadTab2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing true with a null parent throws NullPointerException at addView; passing false with a
   * parent only lends that parent's layout params to the root.
   */
  @NonNull
  public static MockupUploadTab2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root that bind expects, even
    // when the caller asked for attaching.
    View root = inflater.inflate(R.layout.mockup_upload_tab2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MockupUploadTab2Binding bind(@NonNull View rootView) {
    // Each lookup breaks out to the error below with the id of the first missing view.
    int id;
    // Order matters only for the report: with button_upload and textview_cornery both missing, the
    // error names button_upload.
    missingId: {
      id = R.id.button_back;
      Button buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.button_upload;
      Button buttonUpload = ViewBindings.findChildViewById(rootView, id);
      if (buttonUpload == null) {
        break missingId;
      }

      id = R.id.imageview_changeview;
      ImageView imageviewChangeview = ViewBindings.findChildViewById(rootView, id);
      if (imageviewChangeview == null) {
        break missingId;
      }

      id = R.id.layout_bottom;
      ConstraintLayout layoutBottom = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottom == null) {
        break missingId;
      }

      id = R.id.progressbar_mockupupload;
      ProgressBar progressbarMockupupload = ViewBindings.findChildViewById(rootView, id);
      if (progressbarMockupupload == null) {
        break missingId;
      }

      id = R.id.slider_cornerx;
      Slider sliderCornerx = ViewBindings.findChildViewById(rootView, id);
      if (sliderCornerx == null) {
        break missingId;
      }

      id = R.id.slider_cornery;
      Slider sliderCornery = ViewBindings.findChildViewById(rootView, id);
      if (sliderCornery == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.textview_corner;
      TextView textviewCorner = ViewBindings.findChildViewById(rootView, id);
      if (textviewCorner == null) {
        break missingId;
      }

      id = R.id.textview_cornerx;
      TextView textviewCornerx = ViewBindings.findChildViewById(rootView, id);
      if (textviewCornerx == null) {
        break missingId;
      }

      id = R.id.textview_cornery;
      TextView textviewCornery = ViewBindings.findChildViewById(rootView, id);
      if (textviewCornery == null) {
        break missingId;
      }

      id = R.id.touchimageview_mockupupload;
      TouchImageView touchimageviewMockupupload = ViewBindings.findChildViewById(rootView, id);
      if (touchimageviewMockupupload == null) {
        break missingId;
      }

      // All twelve checks passed. The ConstraintLayout cast happens only here, so a root of the
      // wrong type surfaces as ClassCastException only when every id exists.
      return new MockupUploadTab2Binding((ConstraintLayout) rootView, buttonBack, buttonUpload,
          imageviewChangeview, layoutBottom, progressbarMockupupload, sliderCornerx, sliderCornery,
          textView2, textviewCorner, textviewCornerx, textviewCornery, touchimageviewMockupupload);
    }
    // id still holds the last id tried, which is exactly the one whose lookup came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
