package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.carousel.MaskableFrameLayout;
import com.garmera.creative.R;

/**
 * Binds recycler_best_ringtones. Seven views are found among the root's descendants, and
 * maskableframelayout is the root itself.
 */
public final class RecyclerBestRingtonesBinding implements ViewBinding {
  @NonNull
  private final MaskableFrameLayout rootView;

  @NonNull
  public final ConstraintLayout constraintRingtones;

  @NonNull
  public final ImageView imageviewbuttonRingtones;

  @NonNull
  public final RelativeLayout layoutTop;

  @NonNull
  public final MaskableFrameLayout maskableframelayout;

  @NonNull
  public final ProgressBar progressbarRingtones;

  @NonNull
  public final TextView textviewauthorRingtones;

  @NonNull
  public final TextView textviewbestRingtones;

  @NonNull
  public final TextView textviewtitleRingtones;

  private RecyclerBestRingtonesBinding(@NonNull MaskableFrameLayout rootView,
      @NonNull ConstraintLayout constraintRingtones,
      @NonNull ImageView imageviewbuttonRingtones, @NonNull RelativeLayout layoutTop,
      @NonNull MaskableFrameLayout maskableframelayout,
      @NonNull ProgressBar progressbarRingtones, @NonNull TextView textviewauthorRingtones,
      @NonNull TextView textviewbestRingtones, @NonNull TextView textviewtitleRingtones) {
    this.rootView = rootView;
    this.constraintRingtones = constraintRingtones;
    this.imageviewbuttonRingtones = imageviewbuttonRingtones;
    this.layoutTop = layoutTop;
    this.maskableframelayout = maskableframelayout;
    this.progressbarRingtones = progressbarRingtones;
    this.textviewauthorRingtones = textviewauthorRingtones;
    this.textviewbestRingtones = textviewbestRingtones;
    this.textviewtitleRingtones = textviewtitleRingtones;
  }

  @Override
  @NonNull
  public MaskableFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerBestRingtonesBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout_ attributes on the XML root are not turned into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerBestRingtonesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With the parent and false, the root gets the parent's layout params but is not attached, so
    // attachToParent alone decides when addView runs.
    View root = inflater.inflate(R.layout.recycler_best_ringtones, parent, false);
    // A true attachToParent with a null parent fails here with NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerBestRingtonesBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id so the error can name it.
    int id;
    // Lookups run in this order, so when several views are missing the exception names the first
    // one reached.
    missingId: {
      id = R.id.constraint_ringtones;
      ConstraintLayout constraintRingtones = ViewBindings.findChildViewById(rootView, id);
      if (constraintRingtones == null) {
        break missingId;
      }

      id = R.id.imageviewbutton_ringtones;
      ImageView imageviewbuttonRingtones = ViewBindings.findChildViewById(rootView, id);
      if (imageviewbuttonRingtones == null) {
        break missingId;
      }

      id = R.id.layout_top;
      RelativeLayout layoutTop = ViewBindings.findChildViewById(rootView, id);
      if (layoutTop == null) {
        break missingId;
      }

      // No id check is needed: this is rootView cast, and a different root type throws
      // ClassCastException rather than the missing-view exception.
      MaskableFrameLayout maskableframelayout = (MaskableFrameLayout) rootView;

      id = R.id.progressbar_ringtones;
      ProgressBar progressbarRingtones = ViewBindings.findChildViewById(rootView, id);
      if (progressbarRingtones == null) {
        break missingId;
      }

      id = R.id.textviewauthor_ringtones;
      TextView textviewauthorRingtones = ViewBindings.findChildViewById(rootView, id);
      if (textviewauthorRingtones == null) {
        break missingId;
      }

      id = R.id.textviewbest_ringtones;
      TextView textviewbestRingtones = ViewBindings.findChildViewById(rootView, id);
      if (textviewbestRingtones == null) {
        break missingId;
      }

      id = R.id.textviewtitle_ringtones;
      TextView textviewtitleRingtones = ViewBindings.findChildViewById(rootView, id);
      if (textviewtitleRingtones == null) {
        break missingId;
      }

      // Three arguments are TextViews, so swapping any two still compiles but binds the wrong
      // views. Keep the constructor's parameter order.
      return new RecyclerBestRingtonesBinding((MaskableFrameLayout) rootView,
          constraintRingtones, imageviewbuttonRingtones, layoutTop, maskableframelayout,
          progressbarRingtones, textviewauthorRingtones, textviewbestRingtones,
          textviewtitleRingtones);
    }
    // id holds the last id tried, and its resource name looks like
    // "com.garmera.creative:id/layout_top".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
