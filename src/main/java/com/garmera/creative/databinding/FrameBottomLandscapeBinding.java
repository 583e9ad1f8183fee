/*
 * Binds the frame_bottom_landscape layout: a vertical ScrollView root holding the same five text
 * views and ids as frame_bottom. The inflate overloads feed bind, which finds each child by id and
 * returns a binding only when all five are present. Otherwise bind throws and names the first
 * missing id. The field names match FrameBottomBinding, so only the root's type tells the two
 * bindings apart.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

public final class FrameBottomLandscapeBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView textFrameBackground;

  @NonNull
  public final TextView textFrameFrame;

  @NonNull
  public final TextView textFrameNotch;

  @NonNull
  public final TextView textFrameShadow;

  @NonNull
  public final TextView textFrameText;

  private FrameBottomLandscapeBinding(@NonNull ScrollView rootView,
      @NonNull TextView textFrameBackground, @NonNull TextView textFrameFrame,
      @NonNull TextView textFrameNotch, @NonNull TextView textFrameShadow,
      @NonNull TextView textFrameText) {
    this.rootView = rootView;
    this.textFrameBackground = textFrameBackground;
    this.textFrameFrame = textFrameFrame;
    this.textFrameNotch = textFrameNotch;
    this.textFrameShadow = textFrameShadow;
    this.textFrameText = textFrameText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FrameBottomLandscapeBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form: no parent, no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrameBottomLandscapeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses the parent only for layout params. If attachToParent is true, parent must not be null
    // when addView runs.
    View root = inflater.inflate(R.layout.frame_bottom_landscape, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrameBottomLandscapeBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // Same lookup order as the portrait binding: background, frame, notch, shadow, text. Each miss
    // breaks immediately, so if frame and shadow are both missing, only textFrame_frame is named.
    missingId: {
      id = R.id.textFrame_background;
      TextView textFrameBackground = ViewBindings.findChildViewById(rootView, id);
      if (textFrameBackground == null) {
        break missingId;
      }

      id = R.id.textFrame_frame;
      TextView textFrameFrame = ViewBindings.findChildViewById(rootView, id);
      if (textFrameFrame == null) {
        break missingId;
      }

      id = R.id.textFrame_notch;
      TextView textFrameNotch = ViewBindings.findChildViewById(rootView, id);
      if (textFrameNotch == null) {
        break missingId;
      }

      id = R.id.textFrame_shadow;
      TextView textFrameShadow = ViewBindings.findChildViewById(rootView, id);
      if (textFrameShadow == null) {
        break missingId;
      }

      id = R.id.textFrame_text;
      TextView textFrameText = ViewBindings.findChildViewById(rootView, id);
      if (textFrameText == null) {
        break missingId;
      }

      // Throws ClassCastException if the landscape layout root is not a ScrollView.
      return new FrameBottomLandscapeBinding((ScrollView) rootView, textFrameBackground,
          textFrameFrame, textFrameNotch, textFrameShadow, textFrameText);
    }
    // Builds the message from the id of the failed lookup, using its resource name in place of the
    // raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
