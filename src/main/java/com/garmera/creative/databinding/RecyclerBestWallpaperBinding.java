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
 * Binds recycler_best_wallpaper. maskableframelayout and the root are one object, and only
 * imageview and textview_best are looked up.
 */
public final class RecyclerBestWallpaperBinding implements ViewBinding {
  @NonNull
  private final MaskableFrameLayout rootView;

  @NonNull
  public final ImageView imageview;

  @NonNull
  public final MaskableFrameLayout maskableframelayout;

  @NonNull
  public final TextView textviewBest;

  private RecyclerBestWallpaperBinding(@NonNull MaskableFrameLayout rootView,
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
  public static RecyclerBestWallpaperBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerBestWallpaperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching the view, so attachToParent alone decides whether
    // addView runs.
    View root = inflater.inflate(R.layout.recycler_best_wallpaper, parent, false);
    // Needs a non-null parent when attachToParent is true; otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerBestWallpaperBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.imageview;
      ImageView imageview = ViewBindings.findChildViewById(rootView, id);
      if (imageview == null) {
        break missingId;
      }

      // This is rootView cast, because the child search skips the root. A root that is not a
      // MaskableFrameLayout throws ClassCastException.
      MaskableFrameLayout maskableframelayout = (MaskableFrameLayout) rootView;

      id = R.id.textview_best;
      TextView textviewBest = ViewBindings.findChildViewById(rootView, id);
      if (textviewBest == null) {
        break missingId;
      }

      return new RecyclerBestWallpaperBinding((MaskableFrameLayout) rootView, imageview,
          maskableframelayout, textviewBest);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
