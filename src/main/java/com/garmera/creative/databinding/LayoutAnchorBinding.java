/*
 * Binds the layout_anchor layout: a ConstraintLayout root with nine Buttons, whose IDs name a top,
 * center or bottom row and a left, center or right column, plus three ImageViews. inflate passes
 * the new tree to bind, which looks up all twelve children in a fixed order and builds the binding
 * only when every one is found; otherwise it throws with the resource name of the first missing
 * ID. The public fields then give direct access to each child.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

public final class LayoutAnchorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each field here is non-null on any constructed binding, because bind returns only after all
   * twelve lookups succeed.
   */
  @NonNull
  public final Button imageButtonBottomCenter;

  @NonNull
  public final Button imageButtonBottomLeft;

  @NonNull
  public final Button imageButtonBottomRight;

  @NonNull
  public final Button imageButtonCenterCenter;

  @NonNull
  public final Button imageButtonCenterLeft;

  @NonNull
  public final Button imageButtonCenterRight;

  @NonNull
  public final Button imageButtonTopCenter;

  @NonNull
  public final Button imageButtonTopLeft;

  @NonNull
  public final Button imageButtonTopRight;

  /**
   * The three ImageViews are required just like the Buttons; a layout lacking any one of them
   * makes bind throw.
   */
  @NonNull
  public final ImageView imageView24;

  @NonNull
  public final ImageView imageView25;

  @NonNull
  public final ImageView imageView26;

  /**
   * Stores references only; its sole caller is bind, once every child has been found.
   */
  private LayoutAnchorBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button imageButtonBottomCenter, @NonNull Button imageButtonBottomLeft,
      @NonNull Button imageButtonBottomRight, @NonNull Button imageButtonCenterCenter,
      @NonNull Button imageButtonCenterLeft, @NonNull Button imageButtonCenterRight,
      @NonNull Button imageButtonTopCenter, @NonNull Button imageButtonTopLeft,
      @NonNull Button imageButtonTopRight, @NonNull ImageView imageView24,
      @NonNull ImageView imageView25, @NonNull ImageView imageView26) {
    this.rootView = rootView;
    this.imageButtonBottomCenter = imageButtonBottomCenter;
    this.imageButtonBottomLeft = imageButtonBottomLeft;
    this.imageButtonBottomRight = imageButtonBottomRight;
    this.imageButtonCenterCenter = imageButtonCenterCenter;
    this.imageButtonCenterLeft = imageButtonCenterLeft;
    this.imageButtonCenterRight = imageButtonCenterRight;
    this.imageButtonTopCenter = imageButtonTopCenter;
    this.imageButtonTopLeft = imageButtonTopLeft;
    this.imageButtonTopRight = imageButtonTopRight;
    this.imageView24 = imageView24;
    this.imageView25 = imageView25;
    this.imageView26 = imageView26;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAnchorBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and false: the root gets no parent LayoutParams, so its layout_ attributes stay
    // unused until it is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAnchorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached; when attachToParent is true, addView below attaches it and then requires
    // parent to be non-null.
    View root = inflater.inflate(R.layout.layout_anchor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAnchorBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the exception.
    int id;
    // Lookups go bottom row, center row, top row, then the ImageViews, so with both
    // imageButton_top_left and imageView24 absent the message names imageButton_top_left.
    missingId: {
      id = R.id.imageButton_bottom_center;
      // The view under this ID must be a Button or a subclass; any other type makes this
      // assignment throw ClassCastException instead of reaching the missing-ID path.
      Button imageButtonBottomCenter = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonBottomCenter == null) {
        break missingId;
      }

      id = R.id.imageButton_bottom_left;
      Button imageButtonBottomLeft = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonBottomLeft == null) {
        break missingId;
      }

      id = R.id.imageButton_bottom_right;
      Button imageButtonBottomRight = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonBottomRight == null) {
        break missingId;
      }

      id = R.id.imageButton_center_center;
      Button imageButtonCenterCenter = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonCenterCenter == null) {
        break missingId;
      }

      id = R.id.imageButton_center_left;
      Button imageButtonCenterLeft = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonCenterLeft == null) {
        break missingId;
      }

      id = R.id.imageButton_center_right;
      Button imageButtonCenterRight = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonCenterRight == null) {
        break missingId;
      }

      id = R.id.imageButton_top_center;
      Button imageButtonTopCenter = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonTopCenter == null) {
        break missingId;
      }

      id = R.id.imageButton_top_left;
      Button imageButtonTopLeft = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonTopLeft == null) {
        break missingId;
      }

      id = R.id.imageButton_top_right;
      Button imageButtonTopRight = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonTopRight == null) {
        break missingId;
      }

      id = R.id.imageView24;
      ImageView imageView24 = ViewBindings.findChildViewById(rootView, id);
      if (imageView24 == null) {
        break missingId;
      }

      id = R.id.imageView25;
      ImageView imageView25 = ViewBindings.findChildViewById(rootView, id);
      if (imageView25 == null) {
        break missingId;
      }

      id = R.id.imageView26;
      ImageView imageView26 = ViewBindings.findChildViewById(rootView, id);
      if (imageView26 == null) {
        break missingId;
      }

      // The ConstraintLayout cast comes after all child lookups, so a wrong root type surfaces
      // here as ClassCastException.
      return new LayoutAnchorBinding((ConstraintLayout) rootView, imageButtonBottomCenter,
          imageButtonBottomLeft, imageButtonBottomRight, imageButtonCenterCenter,
          imageButtonCenterLeft, imageButtonCenterRight, imageButtonTopCenter, imageButtonTopLeft,
          imageButtonTopRight, imageView24, imageView25, imageView26);
    }
    // Only a break reaches here, with id holding the failed lookup; getResourceName expands it to
    // package:id/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
