/*
 * Binds the forum_intro_slide2 layout: a ScrollView root with name and nickname input fields, a
 * logo image and three text views. The inflate overloads produce the view tree, and bind resolves
 * six required children by id. bind builds the binding only after every lookup succeeds; it throws
 * at the first missing child, naming that child's resource. The public fields give direct access
 * to the input fields, so callers can read what the user typed.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

public final class ForumIntroSlide2Binding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText edittextnameCommunityintro;

  @NonNull
  public final EditText edittextnicknameCommunityintro;

  /**
   * Uses the same imageview_logo id as the slide1 layout. Each bind searches only beneath its own
   * root view, so the shared id causes no clash between the two bindings.
   */
  @NonNull
  public final ImageView imageviewLogo;

  @NonNull
  public final TextView textviewIntro1;

  @NonNull
  public final TextView textviewIntro2;

  @NonNull
  public final TextView textviewIntro3;

  private ForumIntroSlide2Binding(@NonNull ScrollView rootView,
      @NonNull EditText edittextnameCommunityintro,
      @NonNull EditText edittextnicknameCommunityintro, @NonNull ImageView imageviewLogo,
      @NonNull TextView textviewIntro1, @NonNull TextView textviewIntro2,
      @NonNull TextView textviewIntro3) {
    this.rootView = rootView;
    this.edittextnameCommunityintro = edittextnameCommunityintro;
    this.edittextnicknameCommunityintro = edittextnicknameCommunityintro;
    this.imageviewLogo = imageviewLogo;
    this.textviewIntro1 = textviewIntro1;
    this.textviewIntro2 = textviewIntro2;
    this.textviewIntro3 = textviewIntro3;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ForumIntroSlide2Binding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, leaving the root free for the caller to
    // place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ForumIntroSlide2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes layout params here. Real attachment happens in the
    // addView step, which needs parent to be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.forum_intro_slide2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ForumIntroSlide2Binding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // Six lookups in fixed order: the two input fields, the logo, then the three intro texts. The
    // first null breaks to the throw with id still set to that view, so a layout missing both
    // textview_intro2 and textview_intro3 reports only textview_intro2.
    missingId: {
      id = R.id.edittextname_communityintro;
      EditText edittextnameCommunityintro = ViewBindings.findChildViewById(rootView, id);
      if (edittextnameCommunityintro == null) {
        break missingId;
      }

      id = R.id.edittextnickname_communityintro;
      EditText edittextnicknameCommunityintro = ViewBindings.findChildViewById(rootView, id);
      if (edittextnicknameCommunityintro == null) {
        break missingId;
      }

      id = R.id.imageview_logo;
      ImageView imageviewLogo = ViewBindings.findChildViewById(rootView, id);
      if (imageviewLogo == null) {
        break missingId;
      }

      id = R.id.textview_intro1;
      TextView textviewIntro1 = ViewBindings.findChildViewById(rootView, id);
      if (textviewIntro1 == null) {
        break missingId;
      }

      id = R.id.textview_intro2;
      TextView textviewIntro2 = ViewBindings.findChildViewById(rootView, id);
      if (textviewIntro2 == null) {
        break missingId;
      }

      id = R.id.textview_intro3;
      TextView textviewIntro3 = ViewBindings.findChildViewById(rootView, id);
      if (textviewIntro3 == null) {
        break missingId;
      }

      return new ForumIntroSlide2Binding((ScrollView) rootView, edittextnameCommunityintro,
          edittextnicknameCommunityintro, imageviewLogo, textviewIntro1, textviewIntro2,
          textviewIntro3);
    }
    // Converts the id left over from the failed lookup into a readable resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
