package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.carousel.MaskableFrameLayout;
import com.garmera.creative.R;

/**
 * Binds R.layout.recycler_best_homescreen. The root and maskableframelayout are the same
 * MaskableFrameLayout object, so setting either one changes both.
 */
public final class RecyclerBestHomescreenBinding implements ViewBinding {
  @NonNull
  private final MaskableFrameLayout rootView;

  @NonNull
  public final ImageView imageview;

  @NonNull
  public final MaskableFrameLayout maskableframelayout;

  @NonNull
  public final TextView textviewBest;

  private RecyclerBestHomescreenBinding(@NonNull MaskableFrameLayout rootView,
      @NonNull ImageView imageview, @NonNull MaskableFrameLayout maskableframelayout,
      @NonNull TextView textviewBest) {
    this.rootView = rootView;
    this.imageview = imageview;
    this.maskableframelayout = maskableframelayout;
    this.textviewBest = textviewBest;
  }

  @Override
  @NonNull
  public MaskableFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerBestHomescreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerBestHomescreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false lets the parent supply the root's layout params without
    // attaching it, so attaching is left to attachToParent.
    View root = inflater.inflate(R.layout.recycler_best_homescreen, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerBestHomescreenBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.imageview;
      ImageView imageview = ViewBindings.findChildViewById(rootView, id);
      if (imageview == null) {
        break missingId;
      }

      // The root is cast rather than looked up because the child search never matches rootView
      // itself. A root of another type throws ClassCastException here.
      MaskableFrameLayout maskableframelayout = (MaskableFrameLayout) rootView;

      id = R.id.textview_best;
      TextView textviewBest = ViewBindings.findChildViewById(rootView, id);
      if (textviewBest == null) {
        break missingId;
      }

      return new RecyclerBestHomescreenBinding((MaskableFrameLayout) rootView, imageview,
          maskableframelayout, textviewBest);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
