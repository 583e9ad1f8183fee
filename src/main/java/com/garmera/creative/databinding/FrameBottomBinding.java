/*
 * Binds the frame_bottom layout: a HorizontalScrollView root holding five text views for
 * background, frame, notch, shadow and text. inflate creates the view tree, and bind resolves all
 * five children by id before building the binding. bind throws at the first child it cannot find,
 * with that child's resource name. The landscape variant in the same package uses the same five
 * ids under a vertical ScrollView root, so code that only touches the text views can handle either
 * binding the same way.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

public final class FrameBottomBinding implements ViewBinding {
  @NonNull
  private final HorizontalScrollView rootView;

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

  private FrameBottomBinding(@NonNull HorizontalScrollView rootView,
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
  public HorizontalScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FrameBottomBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached root that the caller adds to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrameBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView so that it happens in one place. That call needs parent to be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.frame_bottom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrameBottomBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // Five lookups in fixed order, each setting id first. If only textFrame_text is absent, the
    // first four pass and the break leaves id at textFrame_text, and that is what the exception
    // reports.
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

      // This cast requires the frame_bottom root to be a HorizontalScrollView. A plain ScrollView
      // root belongs to the landscape binding instead.
      return new FrameBottomBinding((HorizontalScrollView) rootView, textFrameBackground,
          textFrameFrame, textFrameNotch, textFrameShadow, textFrameText);
    }
    // Reached only through a break, with id naming the view that could not be found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
