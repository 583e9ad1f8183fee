/*
 * Binds the views of the settings_activity layout into one object of typed, non-null fields, so
 * callers can reach each view without repeated lookups. The inflate overloads turn the layout
 * resource into a view tree and hand its root to bind. bind looks up each required child by
 * resource ID in a fixed order and passes all results to the private constructor. The object is
 * built only when every lookup succeeds; otherwise bind throws, naming the first ID it could not
 * find, so a partially filled binding is never produced. Fields are final and set once, so a
 * binding keeps the same view references for its whole life.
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

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.garmera.creative.R;

/**
 * Implements ViewBinding so the layout root can be reached through getRoot; instances come only
 * from bind, because the constructor is private.
 */
public final class SettingsActivityBinding implements ViewBinding {
  /**
   * Root of the bound tree, kept private and exposed through getRoot; bind casts the view it
   * receives to ConstraintLayout to fill it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public view field is final and marked NonNull because bind refuses to construct the
   * binding when any of them is missing, so callers may use them without null checks.
   */
  @NonNull
  public final MaterialButton buttonPro;

  @NonNull
  public final ImageView imageClear;

  @NonNull
  public final ImageView imageEmail;

  @NonNull
  public final ImageView imageErrors;

  @NonNull
  public final ImageView imageNotification;

  @NonNull
  public final ImageView imageOpenHome;

  @NonNull
  public final ImageView imageShare;

  @NonNull
  public final ImageView imageTheme;

  /**
   * Bound from R.id.imageView5; the field name mirrors the resource ID as written, as textView21
   * does further down.
   */
  @NonNull
  public final ImageView imageView5;

  @NonNull
  public final ConstraintLayout layoutClear;

  @NonNull
  public final ConstraintLayout layoutEmail;

  @NonNull
  public final ConstraintLayout layoutErrors;

  @NonNull
  public final ConstraintLayout layoutNotification;

  @NonNull
  public final ConstraintLayout layoutOpenHome;

  @NonNull
  public final ConstraintLayout layoutShare;

  @NonNull
  public final ConstraintLayout layoutTheme;

  /**
   * The only MaterialSwitch in this binding, found under R.id.switchsettings_senderror and
   * required like every other field.
   */
  @NonNull
  public final MaterialSwitch switchsettingsSenderror;

  @NonNull
  public final TextView textClear;

  @NonNull
  public final TextView textEmail;

  @NonNull
  public final TextView textErrors;

  @NonNull
  public final TextView textNotification;

  @NonNull
  public final TextView textOpenHome;

  @NonNull
  public final TextView textShare;

  @NonNull
  public final TextView textTheme;

  @NonNull
  public final TextView textView21;

  @NonNull
  public final TextView textsubOpenHome;

  @NonNull
  public final TextView textviewAbout;

  @NonNull
  public final TextView textviewClear;

  @NonNull
  public final TextView textviewEmail;

  @NonNull
  public final TextView textviewErrors;

  @NonNull
  public final TextView textviewLegal;

  @NonNull
  public final TextView textviewNightmode;

  @NonNull
  public final TextView textviewNotification;

  @NonNull
  public final TextView textviewShare;

  @NonNull
  public final TextView textviewVersion;

  @NonNull
  public final MaterialToolbar toolbarSettings;

  /**
   * Private so that only bind can create instances, after it has resolved every argument. The
   * parameter order must match the argument order in the bind call exactly: many parameters share
   * a type, so a swapped pair would still compile and bind the wrong views.
   */
  private SettingsActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton buttonPro, @NonNull ImageView imageClear,
      @NonNull ImageView imageEmail, @NonNull ImageView imageErrors,
      @NonNull ImageView imageNotification, @NonNull ImageView imageOpenHome,
      @NonNull ImageView imageShare, @NonNull ImageView imageTheme, @NonNull ImageView imageView5,
      @NonNull ConstraintLayout layoutClear, @NonNull ConstraintLayout layoutEmail,
      @NonNull ConstraintLayout layoutErrors, @NonNull ConstraintLayout layoutNotification,
      @NonNull ConstraintLayout layoutOpenHome, @NonNull ConstraintLayout layoutShare,
      @NonNull ConstraintLayout layoutTheme, @NonNull MaterialSwitch switchsettingsSenderror,
      @NonNull TextView textClear, @NonNull TextView textEmail, @NonNull TextView textErrors,
      @NonNull TextView textNotification, @NonNull TextView textOpenHome, @NonNull TextView textShare,
      @NonNull TextView textTheme, @NonNull TextView textView21, @NonNull TextView textsubOpenHome,
      @NonNull TextView textviewAbout, @NonNull TextView textviewClear,
      @NonNull TextView textviewEmail, @NonNull TextView textviewErrors,
      @NonNull TextView textviewLegal, @NonNull TextView textviewNightmode,
      @NonNull TextView textviewNotification, @NonNull TextView textviewShare,
      @NonNull TextView textviewVersion, @NonNull MaterialToolbar toolbarSettings) {
    // Plain assignments with no checks; the non-null guarantee comes from bind, which has already
    // rejected any missing view before this runs.
    this.rootView = rootView;
    this.buttonPro = buttonPro;
    this.imageClear = imageClear;
    this.imageEmail = imageEmail;
    this.imageErrors = imageErrors;
    this.imageNotification = imageNotification;
    this.imageOpenHome = imageOpenHome;
    this.imageShare = imageShare;
    this.imageTheme = imageTheme;
    this.imageView5 = imageView5;
    this.layoutClear = layoutClear;
    this.layoutEmail = layoutEmail;
    this.layoutErrors = layoutErrors;
    this.layoutNotification = layoutNotification;
    this.layoutOpenHome = layoutOpenHome;
    this.layoutShare = layoutShare;
    this.layoutTheme = layoutTheme;
    this.switchsettingsSenderror = switchsettingsSenderror;
    this.textClear = textClear;
    this.textEmail = textEmail;
    this.textErrors = textErrors;
    this.textNotification = textNotification;
    this.textOpenHome = textOpenHome;
    this.textShare = textShare;
    this.textTheme = textTheme;
    this.textView21 = textView21;
    this.textsubOpenHome = textsubOpenHome;
    this.textviewAbout = textviewAbout;
    this.textviewClear = textviewClear;
    this.textviewEmail = textviewEmail;
    this.textviewErrors = textviewErrors;
    this.textviewLegal = textviewLegal;
    this.textviewNightmode = textviewNightmode;
    this.textviewNotification = textviewNotification;
    this.textviewShare = textviewShare;
    this.textviewVersion = textviewVersion;
    this.toolbarSettings = toolbarSettings;
  }

  /**
   * Returns the root view that bind received, cast to ConstraintLayout; every bound field is a
   * descendant of it.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience overload with no parent and no attachment; without a parent, LayoutInflater
   * creates the root without LayoutParams derived from a container.
   */
  @NonNull
  public static SettingsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates R.layout.settings_activity and binds it. When parent is given, it supplies
   * LayoutParams for the root during inflation. The root is added to parent only when
   * attachToParent is true.
   */
  @NonNull
  public static SettingsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root rather than
    // parent. Attaching is done separately below, which keeps the view passed to bind the layout
    // root in both cases.
    View root = inflater.inflate(R.layout.settings_activity, parent, false);
    // Attaching is done by hand after inflation; with attachToParent true, the caller must pass a
    // non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional addView, so when it throws, the root has already been added to
    // parent.
    return bind(root);
  }

  /**
   * Resolves every required child of rootView by ID and builds the binding. It throws
   * NullPointerException naming the first missing ID, and ClassCastException from the final cast
   * if rootView is not a ConstraintLayout. It also accepts a tree inflated elsewhere, not only one
   * produced by inflate.
   */
  @NonNull
  public static SettingsActivityBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block so that, after a break, it still holds the ID of
    // the lookup that failed.
    int id;
    // Each lookup first stores its ID in id, then breaks out of this block on null. The checks run
    // in order, so the reported ID is the first absent one. Reaching the end means all lookups
    // succeeded, and the method returns from inside the block.
    missingId: {
      id = R.id.button_pro;
      // findChildViewById searches below rootView and returns null rather than throwing when
      // nothing matches. Its result is cast to the assignment's type, so a view of another class
      // under this ID fails with ClassCastException here.
      MaterialButton buttonPro = ViewBindings.findChildViewById(rootView, id);
      if (buttonPro == null) {
        break missingId;
      }

      id = R.id.image_clear;
      ImageView imageClear = ViewBindings.findChildViewById(rootView, id);
      if (imageClear == null) {
        break missingId;
      }

      id = R.id.image_email;
      ImageView imageEmail = ViewBindings.findChildViewById(rootView, id);
      if (imageEmail == null) {
        break missingId;
      }

      id = R.id.image_errors;
      ImageView imageErrors = ViewBindings.findChildViewById(rootView, id);
      if (imageErrors == null) {
        break missingId;
      }

      id = R.id.image_notification;
      ImageView imageNotification = ViewBindings.findChildViewById(rootView, id);
      if (imageNotification == null) {
        break missingId;
      }

      id = R.id.image_open_home;
      ImageView imageOpenHome = ViewBindings.findChildViewById(rootView, id);
      if (imageOpenHome == null) {
        break missingId;
      }

      id = R.id.image_share;
      ImageView imageShare = ViewBindings.findChildViewById(rootView, id);
      if (imageShare == null) {
        break missingId;
      }

      id = R.id.image_theme;
      ImageView imageTheme = ViewBindings.findChildViewById(rootView, id);
      if (imageTheme == null) {
        break missingId;
      }

      id = R.id.imageView5;
      ImageView imageView5 = ViewBindings.findChildViewById(rootView, id);
      if (imageView5 == null) {
        break missingId;
      }

      id = R.id.layout_clear;
      ConstraintLayout layoutClear = ViewBindings.findChildViewById(rootView, id);
      if (layoutClear == null) {
        break missingId;
      }

      id = R.id.layout_email;
      ConstraintLayout layoutEmail = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmail == null) {
        break missingId;
      }

      id = R.id.layout_errors;
      ConstraintLayout layoutErrors = ViewBindings.findChildViewById(rootView, id);
      if (layoutErrors == null) {
        break missingId;
      }

      id = R.id.layout_notification;
      ConstraintLayout layoutNotification = ViewBindings.findChildViewById(rootView, id);
      if (layoutNotification == null) {
        break missingId;
      }

      id = R.id.layout_openHome;
      ConstraintLayout layoutOpenHome = ViewBindings.findChildViewById(rootView, id);
      if (layoutOpenHome == null) {
        break missingId;
      }

      id = R.id.layout_share;
      ConstraintLayout layoutShare = ViewBindings.findChildViewById(rootView, id);
      if (layoutShare == null) {
        break missingId;
      }

      id = R.id.layout_theme;
      ConstraintLayout layoutTheme = ViewBindings.findChildViewById(rootView, id);
      if (layoutTheme == null) {
        break missingId;
      }

      id = R.id.switchsettings_senderror;
      MaterialSwitch switchsettingsSenderror = ViewBindings.findChildViewById(rootView, id);
      if (switchsettingsSenderror == null) {
        break missingId;
      }

      id = R.id.text_clear;
      TextView textClear = ViewBindings.findChildViewById(rootView, id);
      if (textClear == null) {
        break missingId;
      }

      id = R.id.text_email;
      TextView textEmail = ViewBindings.findChildViewById(rootView, id);
      if (textEmail == null) {
        break missingId;
      }

      id = R.id.text_errors;
      TextView textErrors = ViewBindings.findChildViewById(rootView, id);
      if (textErrors == null) {
        break missingId;
      }

      id = R.id.text_notification;
      TextView textNotification = ViewBindings.findChildViewById(rootView, id);
      if (textNotification == null) {
        break missingId;
      }

      id = R.id.text_open_home;
      TextView textOpenHome = ViewBindings.findChildViewById(rootView, id);
      if (textOpenHome == null) {
        break missingId;
      }

      id = R.id.text_share;
      TextView textShare = ViewBindings.findChildViewById(rootView, id);
      if (textShare == null) {
        break missingId;
      }

      id = R.id.text_theme;
      TextView textTheme = ViewBindings.findChildViewById(rootView, id);
      if (textTheme == null) {
        break missingId;
      }

      // textView21 is required like every other field; if it is absent from the layout, bind
      // throws before any later lookup runs.
      id = R.id.textView21;
      TextView textView21 = ViewBindings.findChildViewById(rootView, id);
      if (textView21 == null) {
        break missingId;
      }

      id = R.id.textsub_open_home;
      TextView textsubOpenHome = ViewBindings.findChildViewById(rootView, id);
      if (textsubOpenHome == null) {
        break missingId;
      }

      id = R.id.textview_about;
      TextView textviewAbout = ViewBindings.findChildViewById(rootView, id);
      if (textviewAbout == null) {
        break missingId;
      }

      id = R.id.textview_clear;
      TextView textviewClear = ViewBindings.findChildViewById(rootView, id);
      if (textviewClear == null) {
        break missingId;
      }

      id = R.id.textview_email;
      TextView textviewEmail = ViewBindings.findChildViewById(rootView, id);
      if (textviewEmail == null) {
        break missingId;
      }

      id = R.id.textview_errors;
      TextView textviewErrors = ViewBindings.findChildViewById(rootView, id);
      if (textviewErrors == null) {
        break missingId;
      }

      id = R.id.textview_legal;
      TextView textviewLegal = ViewBindings.findChildViewById(rootView, id);
      if (textviewLegal == null) {
        break missingId;
      }

      id = R.id.textview_nightmode;
      TextView textviewNightmode = ViewBindings.findChildViewById(rootView, id);
      if (textviewNightmode == null) {
        break missingId;
      }

      id = R.id.textview_notification;
      TextView textviewNotification = ViewBindings.findChildViewById(rootView, id);
      if (textviewNotification == null) {
        break missingId;
      }

      id = R.id.textview_share;
      TextView textviewShare = ViewBindings.findChildViewById(rootView, id);
      if (textviewShare == null) {
        break missingId;
      }

      id = R.id.textview_version;
      TextView textviewVersion = ViewBindings.findChildViewById(rootView, id);
      if (textviewVersion == null) {
        break missingId;
      }

      // Last lookup. When several IDs are absent, the message names an earlier one, so adding one
      // missing view can reveal another on the next run.
      id = R.id.toolbar_settings;
      MaterialToolbar toolbarSettings = ViewBindings.findChildViewById(rootView, id);
      if (toolbarSettings == null) {
        break missingId;
      }

      // rootView is cast only here, after all lookups, so a root of the wrong type is reported
      // only when every child was found. The arguments follow the constructor's parameter order.
      return new SettingsActivityBinding((ConstraintLayout) rootView, buttonPro, imageClear,
          imageEmail, imageErrors, imageNotification, imageOpenHome, imageShare, imageTheme,
          imageView5, layoutClear, layoutEmail, layoutErrors, layoutNotification, layoutOpenHome,
          layoutShare, layoutTheme, switchsettingsSenderror, textClear, textEmail, textErrors,
          textNotification, textOpenHome, textShare, textTheme, textView21, textsubOpenHome,
          textviewAbout, textviewClear, textviewEmail, textviewErrors, textviewLegal,
          textviewNightmode, textviewNotification, textviewShare, textviewVersion, toolbarSettings);
    }
    // Reached only through a break. getResourceName turns the failing int ID into its
    // package:type/name form for the message, and itself throws Resources.NotFoundException if the
    // ID is unknown to rootView's resources.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException here reports a required view absent from the tree, not a null argument;
    // it is unchecked, so callers are not forced to handle it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
