/*
 * Binds the sigin_activity layout to typed, final view references. inflate builds the view tree,
 * optionally adds it to a parent, and hands the root to bind. bind looks up nineteen required
 * child views by ID in a fixed order and stops at the first one that is absent. Only when all
 * nineteen are found does it call the private constructor, so a binding either holds every view or
 * is never created. A missing view ends in a NullPointerException naming its resource, and the
 * root must be a ConstraintLayout.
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
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.login.widget.LoginButton;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.garmera.creative.R;

public final class SiginActivityBinding implements ViewBinding {
  /**
   * Root of the inflated tree. bind casts the incoming view to this type and getRoot returns it as
   * is.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton buttonloginFacebook;

  @NonNull
  public final MaterialButton buttonloginGoogle;

  @NonNull
  public final MaterialButton buttonloginInformation;

  @NonNull
  public final MaterialButton buttonloginTwitter;

  @NonNull
  public final CheckBox checkboxapproveSignin;

  @NonNull
  public final LinearLayout linearLayout;

  /**
   * Typed as ConstraintLayout, the same class that bind requests for R.id.linearLayout6.
   */
  @NonNull
  public final ConstraintLayout linearLayout6;

  @NonNull
  public final LoginButton loginbuttonfacebookSignin;

  @NonNull
  public final MaterialCardView materialCardView8;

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

  @NonNull
  public final Toolbar toolbarSigin;

  /**
   * Takes the root followed by the nineteen views in the order bind resolves them. It is private,
   * so instances come only from bind after every lookup has succeeded.
   */
  private SiginActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton buttonloginFacebook, @NonNull MaterialButton buttonloginGoogle,
      @NonNull MaterialButton buttonloginInformation, @NonNull MaterialButton buttonloginTwitter,
      @NonNull CheckBox checkboxapproveSignin, @NonNull LinearLayout linearLayout,
      @NonNull ConstraintLayout linearLayout6, @NonNull LoginButton loginbuttonfacebookSignin,
      @NonNull MaterialCardView materialCardView8, @NonNull TextView sub1, @NonNull TextView sub2,
      @NonNull TextView sub3, @NonNull TextView sub4, @NonNull TextView sub5,
      @NonNull TextView textviewapproveSignin, @NonNull TextView textviewlogintitleSignin,
      @NonNull TextView textviewmessageSignin, @NonNull TextView textviewtermestitleSignin,
      @NonNull Toolbar toolbarSigin) {
    this.rootView = rootView;
    this.buttonloginFacebook = buttonloginFacebook;
    this.buttonloginGoogle = buttonloginGoogle;
    this.buttonloginInformation = buttonloginInformation;
    this.buttonloginTwitter = buttonloginTwitter;
    this.checkboxapproveSignin = checkboxapproveSignin;
    this.linearLayout = linearLayout;
    this.linearLayout6 = linearLayout6;
    this.loginbuttonfacebookSignin = loginbuttonfacebookSignin;
    this.materialCardView8 = materialCardView8;
    this.sub1 = sub1;
    this.sub2 = sub2;
    this.sub3 = sub3;
    this.sub4 = sub4;
    this.sub5 = sub5;
    this.textviewapproveSignin = textviewapproveSignin;
    this.textviewlogintitleSignin = textviewlogintitleSignin;
    this.textviewmessageSignin = textviewmessageSignin;
    this.textviewtermestitleSignin = textviewtermestitleSignin;
    this.toolbarSigin = toolbarSigin;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SiginActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, so bind receives a detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiginActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, supplies layout params only. Attaching is done by the explicit
    // addView below.
    View root = inflater.inflate(R.layout.sigin_activity, parent, false);
    // A true attachToParent with a null parent throws a NullPointerException at this call.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiginActivityBinding bind(@NonNull View rootView) {
    // Set before each search, so after a break it still holds the ID of the view that was not
    // found.
    int id;
    // Labelled block. A null lookup breaks out to the error path after the block and skips the
    // return, so later lookups never run.
    missingId: {
      id = R.id.buttonlogin_facebook;
      // findChildViewById searches beneath rootView and returns null rather than throwing when no
      // view has the ID.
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

      id = R.id.buttonlogin_twitter;
      MaterialButton buttonloginTwitter = ViewBindings.findChildViewById(rootView, id);
      if (buttonloginTwitter == null) {
        break missingId;
      }

      id = R.id.checkboxapprove_signin;
      CheckBox checkboxapproveSignin = ViewBindings.findChildViewById(rootView, id);
      if (checkboxapproveSignin == null) {
        break missingId;
      }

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

      id = R.id.materialCardView8;
      MaterialCardView materialCardView8 = ViewBindings.findChildViewById(rootView, id);
      if (materialCardView8 == null) {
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

      // Example: if sub3 is absent, sub1 and sub2 resolve, id becomes R.id.sub3 and the lookup
      // returns null. The break then reports sub3, and the lookups for sub4 through toolbar_sigin
      // are skipped.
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

      id = R.id.textviewtermestitle_signin;
      TextView textviewtermestitleSignin = ViewBindings.findChildViewById(rootView, id);
      if (textviewtermestitleSignin == null) {
        break missingId;
      }

      // This is the last lookup. Passing its check means all nineteen views were found.
      id = R.id.toolbar_sigin;
      Toolbar toolbarSigin = ViewBindings.findChildViewById(rootView, id);
      if (toolbarSigin == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout, even when every
      // child ID resolved.
      return new SiginActivityBinding((ConstraintLayout) rootView, buttonloginFacebook,
          buttonloginGoogle, buttonloginInformation, buttonloginTwitter, checkboxapproveSignin,
          linearLayout, linearLayout6, loginbuttonfacebookSignin, materialCardView8, sub1, sub2,
          sub3, sub4, sub5, textviewapproveSignin, textviewlogintitleSignin,
          textviewmessageSignin, textviewtermestitleSignin, toolbarSigin);
    }
    // Converts the numeric ID into its full resource name, for example
    // com.garmera.creative:id/toolbar_sigin, so the message identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    // Uses NullPointerException, the same type that the other bindings' bind methods throw for a
    // null root.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
