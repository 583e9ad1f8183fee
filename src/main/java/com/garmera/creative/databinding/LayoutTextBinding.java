/*
 * Gives typed access to the views of the layout_text resource. It inflates that layout or takes an
 * existing root, finds twelve required children by id, and keeps them in public final fields under
 * a ScrollView root. Each inflate path ends in bind, the only code that constructs a binding, so
 * an instance exists only when every lookup found its view. A missing id stops the lookups at once
 * and surfaces as a NullPointerException naming that resource.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

public final class LayoutTextBinding implements ViewBinding {
  /**
   * Private root, returned by getRoot as a ScrollView. The child fields below all refer to views
   * found beneath it.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText edittextSize;

  @NonNull
  public final ImageButton imageButtonAlignmentCenter;

  @NonNull
  public final ImageButton imageButtonAlignmentLeft;

  @NonNull
  public final ImageButton imageButtonAlignmentRight;

  @NonNull
  public final ImageView imageView8;

  @NonNull
  public final ImageView imageView9;

  @NonNull
  public final ImageButton imagebuttonSizeBack;

  @NonNull
  public final ImageButton imagebuttonSizeNext;

  @NonNull
  public final ConstraintLayout layoutAlignment;

  @NonNull
  public final ConstraintLayout layoutSizeFont;

  @NonNull
  public final TextView textContentText;

  @NonNull
  public final TextView textFamilyFont;

  /**
   * Private, so instances come only from bind. It just stores the references it is given.
   */
  private LayoutTextBinding(@NonNull ScrollView rootView, @NonNull EditText edittextSize,
      @NonNull ImageButton imageButtonAlignmentCenter,
      @NonNull ImageButton imageButtonAlignmentLeft,
      @NonNull ImageButton imageButtonAlignmentRight, @NonNull ImageView imageView8,
      @NonNull ImageView imageView9, @NonNull ImageButton imagebuttonSizeBack,
      @NonNull ImageButton imagebuttonSizeNext, @NonNull ConstraintLayout layoutAlignment,
      @NonNull ConstraintLayout layoutSizeFont, @NonNull TextView textContentText,
      @NonNull TextView textFamilyFont) {
    this.rootView = rootView;
    this.edittextSize = edittextSize;
    this.imageButtonAlignmentCenter = imageButtonAlignmentCenter;
    this.imageButtonAlignmentLeft = imageButtonAlignmentLeft;
    this.imageButtonAlignmentRight = imageButtonAlignmentRight;
    this.imageView8 = imageView8;
    this.imageView9 = imageView9;
    this.imagebuttonSizeBack = imagebuttonSizeBack;
    this.imagebuttonSizeNext = imagebuttonSizeNext;
    this.layoutAlignment = layoutAlignment;
    this.layoutSizeFont = layoutSizeFont;
    this.textContentText = textContentText;
    this.textFamilyFont = textFamilyFont;
  }

  /**
   * Overrides the getRoot of ViewBinding with ScrollView as the return type, so callers need no
   * cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Delegates with no parent and no attachment, so the root is created on its own and the caller
   * decides where it goes.
   */
  @NonNull
  public static LayoutTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params here. Attaching is left to addView so
    // that bind always receives the layout root rather than the parent.
    View root = inflater.inflate(R.layout.layout_text, parent, false);
    // A true attachToParent requires a non-null parent, which is dereferenced here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTextBinding bind(@NonNull View rootView) {
    // The first missing view leaves the block with its id set for the error below.
    int id;
    missingId: {
      // Lookups follow field order. If edittext_size is present but imageButton_alignment_center
      // is not, the block exits with id set to that button's id, and the later ids are never
      // searched.
      id = R.id.edittext_size;
      EditText edittextSize = ViewBindings.findChildViewById(rootView, id);
      if (edittextSize == null) {
        break missingId;
      }

      id = R.id.imageButton_alignment_center;
      ImageButton imageButtonAlignmentCenter = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonAlignmentCenter == null) {
        break missingId;
      }

      id = R.id.imageButton_alignment_left;
      ImageButton imageButtonAlignmentLeft = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonAlignmentLeft == null) {
        break missingId;
      }

      id = R.id.imageButton_alignment_right;
      ImageButton imageButtonAlignmentRight = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonAlignmentRight == null) {
        break missingId;
      }

      id = R.id.imageView8;
      ImageView imageView8 = ViewBindings.findChildViewById(rootView, id);
      if (imageView8 == null) {
        break missingId;
      }

      id = R.id.imageView9;
      ImageView imageView9 = ViewBindings.findChildViewById(rootView, id);
      if (imageView9 == null) {
        break missingId;
      }

      id = R.id.imagebutton_size_back;
      ImageButton imagebuttonSizeBack = ViewBindings.findChildViewById(rootView, id);
      if (imagebuttonSizeBack == null) {
        break missingId;
      }

      id = R.id.imagebutton_size_next;
      ImageButton imagebuttonSizeNext = ViewBindings.findChildViewById(rootView, id);
      if (imagebuttonSizeNext == null) {
        break missingId;
      }

      id = R.id.layout_alignment;
      ConstraintLayout layoutAlignment = ViewBindings.findChildViewById(rootView, id);
      if (layoutAlignment == null) {
        break missingId;
      }

      id = R.id.layout_size_font;
      ConstraintLayout layoutSizeFont = ViewBindings.findChildViewById(rootView, id);
      if (layoutSizeFont == null) {
        break missingId;
      }

      id = R.id.text_content_text;
      TextView textContentText = ViewBindings.findChildViewById(rootView, id);
      if (textContentText == null) {
        break missingId;
      }

      id = R.id.text_family_font;
      TextView textFamilyFont = ViewBindings.findChildViewById(rootView, id);
      if (textFamilyFont == null) {
        break missingId;
      }

      // Reached only after all twelve lookups return views. The root cast then requires rootView
      // to be a ScrollView, or a ClassCastException is thrown.
      return new LayoutTextBinding((ScrollView) rootView, edittextSize, imageButtonAlignmentCenter,
          imageButtonAlignmentLeft, imageButtonAlignmentRight, imageView8, imageView9,
          imagebuttonSizeBack, imagebuttonSizeNext, layoutAlignment, layoutSizeFont,
          textContentText, textFamilyFont);
    }
    // Using the resource name rather than the raw integer makes the failure readable, since it
    // names the id the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
