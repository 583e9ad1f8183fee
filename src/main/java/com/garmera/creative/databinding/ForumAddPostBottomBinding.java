/*
 * Inflates the forum_add_post_bottom layout and keeps typed references to its four ImageButtons
 * and its ConstraintLayout root. Both inflate overloads end in bind, which looks up each button by
 * ID beneath the root. If any lookup fails, bind throws before a binding object is built, so every
 * instance it returns has all four fields set. The fields are final, which ties one binding to one
 * inflated view tree.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

public final class ForumAddPostBottomBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton buttonBoldText;

  @NonNull
  public final ImageButton buttonColorText;

  @NonNull
  public final ImageButton buttonImage;

  @NonNull
  public final ImageButton buttonSizeText;

  private ForumAddPostBottomBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton buttonBoldText, @NonNull ImageButton buttonColorText,
      @NonNull ImageButton buttonImage, @NonNull ImageButton buttonSizeText) {
    this.rootView = rootView;
    this.buttonBoldText = buttonBoldText;
    this.buttonColorText = buttonColorText;
    this.buttonImage = buttonImage;
    this.buttonSizeText = buttonSizeText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ForumAddPostBottomBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params from, so the layout_
    // attributes on the XML root are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ForumAddPostBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attachToParent is true. The parent still supplies layout
    // params, and the add happens below, so root is the layout's own root and not the parent that
    // inflate would otherwise return.
    View root = inflater.inflate(R.layout.forum_add_post_bottom, parent, false);
    if (attachToParent) {
      // attachToParent set to true with a null parent throws NullPointerException here, before
      // bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ForumAddPostBottomBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.button_bold_text;
      // findChildViewById searches only the views below rootView and returns null if rootView is
      // not a ViewGroup, so an ID placed on the root itself is never found.
      ImageButton buttonBoldText = ViewBindings.findChildViewById(rootView, id);
      if (buttonBoldText == null) {
        break missingId;
      }

      id = R.id.button_color_text;
      ImageButton buttonColorText = ViewBindings.findChildViewById(rootView, id);
      if (buttonColorText == null) {
        break missingId;
      }

      id = R.id.button_image;
      ImageButton buttonImage = ViewBindings.findChildViewById(rootView, id);
      if (buttonImage == null) {
        break missingId;
      }

      id = R.id.button_size_text;
      ImageButton buttonSizeText = ViewBindings.findChildViewById(rootView, id);
      if (buttonSizeText == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout; any other root type throws
      // ClassCastException, but only after all four lookups have succeeded.
      return new ForumAddPostBottomBinding((ConstraintLayout) rootView, buttonBoldText,
          buttonColorText, buttonImage, buttonSizeText);
    }
    // Reached only through a break, with id still holding the first lookup that returned null. For
    // example, if button_image and button_size_text are both absent, the message names
    // button_image.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
