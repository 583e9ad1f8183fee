/*
 * Inflates or wraps the top editor bar layout and exposes its four image views, its linear layout
 * and its text view as fields. Both inflate overloads end in bind, which looks up every child by
 * ID in a fixed order. It either builds the holder from all of them or throws, naming the first ID
 * it could not find. The constructor is private, so instances come only from bind, and every field
 * is set once to a non-null view.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

public final class LayoutTopEditorBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imageBack;

  @NonNull
  public final ImageView imageDone;

  @NonNull
  public final ImageView imageRemove;

  @NonNull
  public final ImageView imageUndo;

  @NonNull
  public final LinearLayout linearlayout;

  @NonNull
  public final TextView textView;

  private LayoutTopEditorBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imageBack,
      @NonNull ImageView imageDone, @NonNull ImageView imageRemove, @NonNull ImageView imageUndo,
      @NonNull LinearLayout linearlayout, @NonNull TextView textView) {
    this.rootView = rootView;
    this.imageBack = imageBack;
    this.imageDone = imageDone;
    this.imageRemove = imageRemove;
    this.imageUndo = imageUndo;
    this.linearlayout = linearlayout;
    this.textView = textView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTopEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTopEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the inflater return the layout's own root rather
    // than the parent, so bind gets the RelativeLayout it expects. The view is then added to the
    // parent by hand only when the caller asks for it.
    View root = inflater.inflate(R.layout.layout_top_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTopEditorBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before the lookup, so a break leaves id holding the ID that
    // failed. For example, if image_back and image_done are found but image_remove is not, the
    // message names image_remove and the later views are never searched.
    missingId: {
      id = R.id.image_back;
      ImageView imageBack = ViewBindings.findChildViewById(rootView, id);
      if (imageBack == null) {
        break missingId;
      }

      id = R.id.image_done;
      ImageView imageDone = ViewBindings.findChildViewById(rootView, id);
      if (imageDone == null) {
        break missingId;
      }

      id = R.id.image_remove;
      ImageView imageRemove = ViewBindings.findChildViewById(rootView, id);
      if (imageRemove == null) {
        break missingId;
      }

      id = R.id.image_undo;
      ImageView imageUndo = ViewBindings.findChildViewById(rootView, id);
      if (imageUndo == null) {
        break missingId;
      }

      id = R.id.linearlayout;
      LinearLayout linearlayout = ViewBindings.findChildViewById(rootView, id);
      if (linearlayout == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout; any other root type raises
      // ClassCastException here instead of returning a binding.
      return new LayoutTopEditorBinding((RelativeLayout) rootView, imageBack, imageDone,
          imageRemove, imageUndo, linearlayout, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
