/*
 * Binds the intro_activity layout, a ConstraintLayout root holding a MaterialButton, an ImageView
 * and two TextViews, all of them required. inflate hands the new tree to bind, which finds the
 * four children by ID in order and builds the binding only if each is present, otherwise throwing
 * with the first missing ID's name.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.garmera.creative.R;

public final class IntroActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton buttonNext;

  @NonNull
  public final ImageView imageviewLogo;

  @NonNull
  public final TextView textTitleSlide1;

  @NonNull
  public final TextView textviewIntro;

  /**
   * Private; reached only from bind, after each argument has been found non-null.
   */
  private IntroActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton buttonNext, @NonNull ImageView imageviewLogo,
      @NonNull TextView textTitleSlide1, @NonNull TextView textviewIntro) {
    this.rootView = rootView;
    this.buttonNext = buttonNext;
    this.imageviewLogo = imageviewLogo;
    this.textTitleSlide1 = textTitleSlide1;
    this.textviewIntro = textviewIntro;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IntroActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IntroActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here parent only provides layout params; attaching is done by addView below, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.intro_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IntroActivityBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the exception.
    int id;
    // Order matters for the message: with both imageview_logo and textview_intro absent, the
    // exception names imageview_logo and the textview_intro lookup never runs.
    missingId: {
      id = R.id.button_next;
      MaterialButton buttonNext = ViewBindings.findChildViewById(rootView, id);
      if (buttonNext == null) {
        break missingId;
      }

      id = R.id.imageview_logo;
      ImageView imageviewLogo = ViewBindings.findChildViewById(rootView, id);
      if (imageviewLogo == null) {
        break missingId;
      }

      id = R.id.textTitle_slide1;
      TextView textTitleSlide1 = ViewBindings.findChildViewById(rootView, id);
      if (textTitleSlide1 == null) {
        break missingId;
      }

      id = R.id.textview_intro;
      TextView textviewIntro = ViewBindings.findChildViewById(rootView, id);
      if (textviewIntro == null) {
        break missingId;
      }

      // The ConstraintLayout cast runs last, so a mismatched root throws ClassCastException only
      // once all four children exist.
      return new IntroActivityBinding((ConstraintLayout) rootView, buttonNext, imageviewLogo,
          textTitleSlide1, textviewIntro);
    }
    // Turns the numeric id left by the break into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
