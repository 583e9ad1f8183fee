/*
 * Binds the forum_intro_slide1 layout: a ConstraintLayout root holding a logo image and three text
 * views. inflate and bind work as in the other bindings here. The inflater builds the view tree,
 * and bind then confirms that all four children are present before handing them out as final
 * fields. If a child is absent, bind throws a NullPointerException that carries its resource name,
 * instead of returning a partly filled binding.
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

import com.garmera.creative.R;

public final class ForumIntroSlide1Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageviewLogo;

  @NonNull
  public final TextView textviewWelcomCommunity;

  @NonNull
  public final TextView textviewWelcomintroCommunity;

  @NonNull
  public final TextView textviewWelcomintroCommunity1;

  private ForumIntroSlide1Binding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageviewLogo, @NonNull TextView textviewWelcomCommunity,
      @NonNull TextView textviewWelcomintroCommunity,
      @NonNull TextView textviewWelcomintroCommunity1) {
    this.rootView = rootView;
    this.imageviewLogo = imageviewLogo;
    this.textviewWelcomCommunity = textviewWelcomCommunity;
    this.textviewWelcomintroCommunity = textviewWelcomintroCommunity;
    this.textviewWelcomintroCommunity1 = textviewWelcomintroCommunity1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ForumIntroSlide1Binding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for an unattached inflate. The caller must add getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ForumIntroSlide1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is never attached here. When attachToParent is set, it is attached through addView
    // instead, which requires a non-null parent in that case.
    View root = inflater.inflate(R.layout.forum_intro_slide1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ForumIntroSlide1Binding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // Lookups run in field order and stop at the first miss. For example, if
    // textview_welcom_community is absent, the later two text views are never searched for, and
    // that id is the one reported.
    missingId: {
      id = R.id.imageview_logo;
      ImageView imageviewLogo = ViewBindings.findChildViewById(rootView, id);
      if (imageviewLogo == null) {
        break missingId;
      }

      id = R.id.textview_welcom_community;
      TextView textviewWelcomCommunity = ViewBindings.findChildViewById(rootView, id);
      if (textviewWelcomCommunity == null) {
        break missingId;
      }

      id = R.id.textview_welcomintro_community;
      TextView textviewWelcomintroCommunity = ViewBindings.findChildViewById(rootView, id);
      if (textviewWelcomintroCommunity == null) {
        break missingId;
      }

      id = R.id.textview_welcomintro_community1;
      TextView textviewWelcomintroCommunity1 = ViewBindings.findChildViewById(rootView, id);
      if (textviewWelcomintroCommunity1 == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the layout root is not a ConstraintLayout.
      return new ForumIntroSlide1Binding((ConstraintLayout) rootView, imageviewLogo,
          textviewWelcomCommunity, textviewWelcomintroCommunity, textviewWelcomintroCommunity1);
    }
    // Reached only by a break from the block above. At that point id names the view that was not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
