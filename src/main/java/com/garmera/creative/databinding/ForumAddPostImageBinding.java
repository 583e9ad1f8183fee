/*
 * Inflates the forum_add_post_image layout and binds a Button, a project Slider and a TextView
 * under a ConstraintLayout root. The inflate overloads pass the inflated root to bind. bind looks
 * up each ID beneath the root in a fixed order, and the first one not found aborts with an
 * exception that names it. As a result, every binding that is returned holds three non-null views.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;
import com.garmera.creative.utility.slider.Slider;

public final class ForumAddPostImageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonRemove;

  @NonNull
  public final Slider sliderSize;

  @NonNull
  public final TextView textView11;

  private ForumAddPostImageBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonRemove, @NonNull Slider sliderSize, @NonNull TextView textView11) {
    this.rootView = rootView;
    this.buttonRemove = buttonRemove;
    this.sliderSize = sliderSize;
    this.textView11 = textView11;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ForumAddPostImageBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the layout_ attributes on the XML root have no container to be applied
    // against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ForumAddPostImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to create the root's layout params; the attach happens on the next
    // line, so the returned root is always the layout root.
    View root = inflater.inflate(R.layout.forum_add_post_image, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ForumAddPostImageBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.button_remove;
      // The lookup covers only descendants of rootView, so an ID on the root itself yields null
      // and is reported as missing.
      Button buttonRemove = ViewBindings.findChildViewById(rootView, id);
      if (buttonRemove == null) {
        break missingId;
      }

      // The view at slider_size must be a com.garmera.creative.utility.slider.Slider. A view of
      // another class throws ClassCastException at this assignment rather than the missing-view
      // exception.
      id = R.id.slider_size;
      Slider sliderSize = ViewBindings.findChildViewById(rootView, id);
      if (sliderSize == null) {
        break missingId;
      }

      id = R.id.textView11;
      TextView textView11 = ViewBindings.findChildViewById(rootView, id);
      if (textView11 == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; a different root type throws ClassCastException
      // after the three lookups succeed.
      return new ForumAddPostImageBinding((ConstraintLayout) rootView, buttonRemove, sliderSize,
          textView11);
    }
    // Only a break reaches this line. id names the first view found missing; if button_remove is
    // absent, it is reported no matter whether slider_size is also missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
