/*
 * Binds the layout_effect layout, a LinearLayout root containing a RecyclerView and a Slider. bind
 * looks up those two by ID and also exposes the root as linearlayoutEffect. If either lookup
 * returns null, bind throws with that view's resource name.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;
import com.garmera.creative.utility.slider.Slider;

public final class LayoutEffectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the root view, the same object getRoot returns.
   */
  @NonNull
  public final LinearLayout linearlayoutEffect;

  @NonNull
  public final RecyclerView recyclerviewEffect;

  @NonNull
  public final Slider sliderEffect;

  private LayoutEffectBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout linearlayoutEffect, @NonNull RecyclerView recyclerviewEffect,
      @NonNull Slider sliderEffect) {
    this.rootView = rootView;
    this.linearlayoutEffect = linearlayoutEffect;
    this.recyclerviewEffect = recyclerviewEffect;
    this.sliderEffect = sliderEffect;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEffectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutEffectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching here keeps the returned view the inflated root rather than parent.
    View root = inflater.inflate(R.layout.layout_effect, parent, false);
    // Requires a non-null parent when attachToParent is true, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutEffectBinding bind(@NonNull View rootView) {
    // Views are looked up in order; the first missing one is reported by its ID.
    int id;
    missingId: {
      // Taken from the root by cast rather than by lookup, so id is not set for it; a root that is
      // not a LinearLayout fails here with ClassCastException before any lookup.
      LinearLayout linearlayoutEffect = (LinearLayout) rootView;

      // id is set before the first possible break, so the error path below always has a defined
      // value.
      id = R.id.recyclerview_effect;
      RecyclerView recyclerviewEffect = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewEffect == null) {
        break missingId;
      }

      id = R.id.slider_effect;
      Slider sliderEffect = ViewBindings.findChildViewById(rootView, id);
      if (sliderEffect == null) {
        break missingId;
      }

      return new LayoutEffectBinding((LinearLayout) rootView, linearlayoutEffect,
          recyclerviewEffect, sliderEffect);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
