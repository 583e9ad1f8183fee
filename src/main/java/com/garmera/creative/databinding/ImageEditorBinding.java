/*
 * Binds the image_editor layout to typed fields: a nested banner binding, a crop view, a zoomable
 * image view, a progress bar, a message text view, a toolbar and a bottom frame. The inflate
 * methods inflate the layout and pass its root to bind. bind builds the banner binding first, then
 * looks up the other six views in order, and throws with the first absent id rather than return a
 * binding with null fields.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.canhub.cropper.CropImageView;
import com.garmera.creative.R;
import com.ortiz.touchview.TouchImageView;

/**
 * Each instance belongs to one inflated tree; every field is final and is set only by the private
 * constructor, which bind calls once all lookups have succeeded.
 */
public final class ImageEditorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A binding, not a View, so the banner's own views are reached one level deeper through this
   * field.
   */
  @NonNull
  public final AdsBannerBinding banner;

  @NonNull
  public final CropImageView cropimageviewEditorwallpaper;

  @NonNull
  public final FrameLayout framebottomEditorwallpaper;

  @NonNull
  public final ProgressBar progressbarEditorwallpaper;

  @NonNull
  public final TextView textviewmessageEditorwallpaper;

  @NonNull
  public final Toolbar toolbarHomescreencard;

  @NonNull
  public final TouchImageView touchimageviewEditorwallpaper;

  private ImageEditorBinding(@NonNull ConstraintLayout rootView, @NonNull AdsBannerBinding banner,
      @NonNull CropImageView cropimageviewEditorwallpaper,
      @NonNull FrameLayout framebottomEditorwallpaper,
      @NonNull ProgressBar progressbarEditorwallpaper,
      @NonNull TextView textviewmessageEditorwallpaper, @NonNull Toolbar toolbarHomescreencard,
      @NonNull TouchImageView touchimageviewEditorwallpaper) {
    this.rootView = rootView;
    this.banner = banner;
    this.cropimageviewEditorwallpaper = cropimageviewEditorwallpaper;
    this.framebottomEditorwallpaper = framebottomEditorwallpaper;
    this.progressbarEditorwallpaper = progressbarEditorwallpaper;
    this.textviewmessageEditorwallpaper = textviewmessageEditorwallpaper;
    this.toolbarHomescreencard = toolbarHomescreencard;
    this.touchimageviewEditorwallpaper = touchimageviewEditorwallpaper;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false gives the root LayoutParams from the parent while keeping the
    // inflated root as the value returned; addView below attaches it only on request, and requires
    // parent to be non-null in that case.
    View root = inflater.inflate(R.layout.image_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Returns a complete binding or throws; a view found under an id but of another class fails with
   * a ClassCastException at its assignment instead.
   */
  @NonNull
  public static ImageEditorBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The banner comes first here, so a layout with no banner fails on it before any editor view
      // is checked.
      id = R.id.banner;
      View banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }
      // The banner's inner views are bound now, and anything that call throws propagates out of
      // this method unchanged.
      AdsBannerBinding bannerBinding = AdsBannerBinding.bind(banner);

      id = R.id.cropimageview_editorwallpaper;
      CropImageView cropimageviewEditorwallpaper = ViewBindings.findChildViewById(rootView, id);
      if (cropimageviewEditorwallpaper == null) {
        break missingId;
      }

      id = R.id.framebottom_editorwallpaper;
      FrameLayout framebottomEditorwallpaper = ViewBindings.findChildViewById(rootView, id);
      if (framebottomEditorwallpaper == null) {
        break missingId;
      }

      // Each id is stored before its lookup, so the failure path can report the view that was
      // missing.
      id = R.id.progressbar_editorwallpaper;
      ProgressBar progressbarEditorwallpaper = ViewBindings.findChildViewById(rootView, id);
      if (progressbarEditorwallpaper == null) {
        break missingId;
      }

      id = R.id.textviewmessage_editorwallpaper;
      TextView textviewmessageEditorwallpaper = ViewBindings.findChildViewById(rootView, id);
      if (textviewmessageEditorwallpaper == null) {
        break missingId;
      }

      id = R.id.toolbar_homescreencard;
      Toolbar toolbarHomescreencard = ViewBindings.findChildViewById(rootView, id);
      if (toolbarHomescreencard == null) {
        break missingId;
      }

      id = R.id.touchimageview_editorwallpaper;
      TouchImageView touchimageviewEditorwallpaper = ViewBindings.findChildViewById(rootView, id);
      if (touchimageviewEditorwallpaper == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or the cast throws; the argument order must match the
      // constructor's.
      return new ImageEditorBinding((ConstraintLayout) rootView, bannerBinding,
          cropimageviewEditorwallpaper, framebottomEditorwallpaper, progressbarEditorwallpaper,
          textviewmessageEditorwallpaper, toolbarHomescreencard, touchimageviewEditorwallpaper);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as an unchecked exception, so a layout missing one of these views fails the first
    // time it is bound.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
