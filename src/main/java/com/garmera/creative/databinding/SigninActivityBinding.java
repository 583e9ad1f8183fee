/*
 * Binds the views of the signin_activity layout into typed, non-null fields: MaterialButtons, a
 * CheckBox, a LoginButton, nested layouts and TextViews. inflate builds the view tree and passes
 * its root to bind. bind resolves each required ID in declaration order and only then calls the
 * private constructor. If any ID has no matching view, bind throws NullPointerException with that
 * ID's resource name, and no binding is created. The fields are final, so a binding always refers
 * to the views of the single tree it was bound from.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.login.widget.LoginButton;
import com.google.android.material.button.MaterialButton;
import com.garmera.creative.R;

/**
 * Instances exist only through bind, since the constructor is private; getRoot returns the
 * ConstraintLayout at the top of the tree.
 */
public final class SigninActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton buttonloginEmail;

  @NonNull
  public final MaterialButton buttonloginFacebook;

  @NonNull
  public final MaterialButton buttonloginGoogle;

  @NonNull
  public final MaterialButton buttonloginInformation;

  @NonNull
  public final CheckBox checkboxapproveSignin;

  @NonNull
  public final ConstraintLayout constraintLayout6;

  @NonNull
  public final ConstraintLayout constraintLayout7;

  @NonNull
  public final LinearLayout linearLayout;

  /**
   * linearLayout6 is declared as a ConstraintLayout, and that type decides the cast in bind, so
   * the view under R.id.linearLayout6 must be a ConstraintLayout or bind throws
   * ClassCastException.
   */
  @NonNull
  public final ConstraintLayout linearLayout6;

  /**
   * LoginButton comes from the com.facebook.login.widget package rather than the platform or
   * Material; it gets the same null check as the other views.
   */
  @NonNull
  public final LoginButton loginbuttonfacebookSignin;

  /**
   * sub1 to sub5 are separate required TextViews, each looked up by its own ID.
   */
  @NonNull
  public final TextView sub1;

  @NonNull
  public final TextView sub2;

  @NonNull
  public final TextView sub3;

  @NonNull
  public final TextView sub4;

  @NonNull
  public final TextView sub5;

  @NonNull
  public final TextView textviewapproveSignin;

  @NonNull
  public final TextView textviewlogintitleSignin;

  @NonNull
  public final TextView textviewmessageSignin;

  @NonNull
  public final TextView textviewtermestitleSignin;

  /**
   * Parameter order must match the argument list in bind exactly; many parameters share a type, so
   * a swapped pair would compile and bind the wrong views.
   */
  private SigninActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton buttonloginEmail, @NonNull MaterialButton buttonloginFacebook,
      @NonNull MaterialButton buttonloginGoogle, @NonNull MaterialButton buttonloginInformation,
      @NonNull CheckBox checkboxapproveSignin, @NonNull ConstraintLayout constraintLayout6,
      @NonNull ConstraintLayout constraintLayout7, @NonNull LinearLayout linearLayout,
      @NonNull ConstraintLayout linearLayout6, @NonNull LoginButton loginbuttonfacebookSignin,
      @NonNull TextView sub1, @NonNull TextView sub2, @NonNull TextView sub3,
      @NonNull TextView sub4, @NonNull TextView sub5, @NonNull TextView textviewapproveSignin,
      @NonNull TextView textviewlogintitleSignin, @NonNull TextView textviewmessageSignin,
      @NonNull TextView textviewtermestitleSignin) {
    // Assignments only; the non-null guarantee comes from bind's checks, not from here.
    this.rootView = rootView;
    this.buttonloginEmail = buttonloginEmail;
    this.buttonloginFacebook = buttonloginFacebook;
    this.buttonloginGoogle = buttonloginGoogle;
    this.buttonloginInformation = buttonloginInformation;
    this.checkboxapproveSignin = checkboxapproveSignin;
    this.constraintLayout6 = constraintLayout6;
    this.constraintLayout7 = constraintLayout7;
    this.linearLayout = linearLayout;
    this.linearLayout6 = linearLayout6;
    this.loginbuttonfacebookSignin = loginbuttonfacebookSignin;
    this.sub1 = sub1;
    this.sub2 = sub2;
    this.sub3 = sub3;
    this.sub4 = sub4;
    this.sub5 = sub5;
    this.textviewapproveSignin = textviewapproveSignin;
    this.textviewlogintitleSignin = textviewlogintitleSignin;
    this.textviewmessageSignin = textviewmessageSignin;
    this.textviewtermestitleSignin = textviewtermestitleSignin;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SigninActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent only lends LayoutParams during inflation, because attachToRoot is passed as false. The
   * root is added to parent afterwards only when attachToParent is true, and that path needs a
   * non-null parent.
   */
  @NonNull
  public static SigninActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.signin_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional addView, so if it throws, the root is already in parent.
    return bind(root);
  }

  @NonNull
  public static SigninActivityBinding bind(@NonNull View rootView) {
    // Holds the ID of the current lookup, so the error path after the block knows which one
    // failed.
    int id;
    // Breaking out on the first null skips the remaining lookups and the constructor call; when
    // every lookup succeeds, the block ends in a return and the error path is never reached.
    missingId: {
      id = R.id.buttonlogin_email;
      MaterialButton buttonloginEmail = ViewBindings.findChildViewById(rootView, id);
      if (buttonloginEmail == null) {
        break missingId;
      }

      id = R.id.buttonlogin_facebook;
      MaterialButton buttonloginFacebook = ViewBindings.findChildViewById(rootView, id);
      if (buttonloginFacebook == null) {
        break missingId;
      }

      id = R.id.buttonlogin_google;
      MaterialButton buttonloginGoogle = ViewBindings.findChildViewById(rootView, id);
      if (buttonloginGoogle == null) {
        break missingId;
      }

      id = R.id.buttonlogin_information;
      MaterialButton buttonloginInformation = ViewBindings.findChildViewById(rootView, id);
      if (buttonloginInformation == null) {
        break missingId;
      }

      id = R.id.checkboxapprove_signin;
      CheckBox checkboxapproveSignin = ViewBindings.findChildViewById(rootView, id);
      if (checkboxapproveSignin == null) {
        break missingId;
      }

      id = R.id.constraintLayout6;
      ConstraintLayout constraintLayout6 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout6 == null) {
        break missingId;
      }

      id = R.id.constraintLayout7;
      ConstraintLayout constraintLayout7 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout7 == null) {
        break missingId;
      }

      // The LinearLayout and ConstraintLayout fields must match the view classes in the layout,
      // since the assignment target fixes the cast applied to each lookup result.
      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.linearLayout6;
      ConstraintLayout linearLayout6 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout6 == null) {
        break missingId;
      }

      id = R.id.loginbuttonfacebook_signin;
      LoginButton loginbuttonfacebookSignin = ViewBindings.findChildViewById(rootView, id);
      if (loginbuttonfacebookSignin == null) {
        break missingId;
      }

      id = R.id.sub1;
      TextView sub1 = ViewBindings.findChildViewById(rootView, id);
      if (sub1 == null) {
        break missingId;
      }

      id = R.id.sub2;
      TextView sub2 = ViewBindings.findChildViewById(rootView, id);
      if (sub2 == null) {
        break missingId;
      }

      id = R.id.sub3;
      TextView sub3 = ViewBindings.findChildViewById(rootView, id);
      if (sub3 == null) {
        break missingId;
      }

      id = R.id.sub4;
      TextView sub4 = ViewBindings.findChildViewById(rootView, id);
      if (sub4 == null) {
        break missingId;
      }

      id = R.id.sub5;
      TextView sub5 = ViewBindings.findChildViewById(rootView, id);
      if (sub5 == null) {
        break missingId;
      }

      id = R.id.textviewapprove_signin;
      TextView textviewapproveSignin = ViewBindings.findChildViewById(rootView, id);
      if (textviewapproveSignin == null) {
        break missingId;
      }

      id = R.id.textviewlogintitle_signin;
      TextView textviewlogintitleSignin = ViewBindings.findChildViewById(rootView, id);
      if (textviewlogintitleSignin == null) {
        break missingId;
      }

      id = R.id.textviewmessage_signin;
      TextView textviewmessageSignin = ViewBindings.findChildViewById(rootView, id);
      if (textviewmessageSignin == null) {
        break missingId;
      }

      // Final lookup. When several IDs are missing, the error names the earliest in this order, so
      // later gaps show up only after earlier ones are resolved.
      id = R.id.textviewtermestitle_signin;
      TextView textviewtermestitleSignin = ViewBindings.findChildViewById(rootView, id);
      if (textviewtermestitleSignin == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout here, so a different root type fails only after every
      // child was found.
      return new SigninActivityBinding((ConstraintLayout) rootView, buttonloginEmail,
          buttonloginFacebook, buttonloginGoogle, buttonloginInformation, checkboxapproveSignin,
          constraintLayout6, constraintLayout7, linearLayout, linearLayout6,
          loginbuttonfacebookSignin, sub1, sub2, sub3, sub4, sub5, textviewapproveSignin,
          textviewlogintitleSignin, textviewmessageSignin, textviewtermestitleSignin);
    }
    // getResourceName gives the package:type/name form of the failing ID, so a missing sub3, for
    // example, is reported by its name instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
