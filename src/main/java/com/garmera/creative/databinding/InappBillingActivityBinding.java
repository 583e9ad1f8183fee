/*
 * Binds the inapp_billing_activity layout: a RelativeLayout root plus fifteen required child views
 * (five MaterialButtons, three LinearLayouts, one ImageView, six TextViews) held in public final
 * fields. inflate builds the tree and passes it to bind. bind looks up each child by ID in a fixed
 * order and constructs the binding only when all are found; otherwise it throws with the resource
 * name of the first absent ID. Callers then read the fields directly and call getRoot for the root
 * view.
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

import com.google.android.material.button.MaterialButton;
import com.garmera.creative.R;

public final class InappBillingActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * None of these fields can be null on a constructed binding, since bind returns an instance only
   * after every lookup has succeeded.
   */
  @NonNull
  public final MaterialButton buttonInfoPremium;

  @NonNull
  public final MaterialButton buttonsilverInappbilling;

  @NonNull
  public final MaterialButton buttonsilveronemonthInappbilling;

  @NonNull
  public final MaterialButton buttonsilveroneyearInappbilling;

  @NonNull
  public final MaterialButton buttonsubsInappbilling;

  @NonNull
  public final LinearLayout cardsilverInappbilling;

  @NonNull
  public final LinearLayout cardsilveronemonthInappbilling;

  @NonNull
  public final LinearLayout cardsilveroneyearInappbilling;

  @NonNull
  public final ImageView imageView4;

  @NonNull
  public final TextView textView13;

  @NonNull
  public final TextView textView19;

  @NonNull
  public final TextView textannualInappbilling;

  @NonNull
  public final TextView textmonthlyInappbilling;

  @NonNull
  public final TextView textpurchasedInappbilling;

  @NonNull
  public final TextView textunlimitedInappbilling;

  /**
   * Only stores the references it is given; bind is its sole caller and has already checked every
   * argument for null.
   */
  private InappBillingActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialButton buttonInfoPremium, @NonNull MaterialButton buttonsilverInappbilling,
      @NonNull MaterialButton buttonsilveronemonthInappbilling,
      @NonNull MaterialButton buttonsilveroneyearInappbilling,
      @NonNull MaterialButton buttonsubsInappbilling,
      @NonNull LinearLayout cardsilverInappbilling,
      @NonNull LinearLayout cardsilveronemonthInappbilling,
      @NonNull LinearLayout cardsilveroneyearInappbilling, @NonNull ImageView imageView4,
      @NonNull TextView textView13, @NonNull TextView textView19,
      @NonNull TextView textannualInappbilling, @NonNull TextView textmonthlyInappbilling,
      @NonNull TextView textpurchasedInappbilling, @NonNull TextView textunlimitedInappbilling) {
    this.rootView = rootView;
    this.buttonInfoPremium = buttonInfoPremium;
    this.buttonsilverInappbilling = buttonsilverInappbilling;
    this.buttonsilveronemonthInappbilling = buttonsilveronemonthInappbilling;
    this.buttonsilveroneyearInappbilling = buttonsilveroneyearInappbilling;
    this.buttonsubsInappbilling = buttonsubsInappbilling;
    this.cardsilverInappbilling = cardsilverInappbilling;
    this.cardsilveronemonthInappbilling = cardsilveronemonthInappbilling;
    this.cardsilveroneyearInappbilling = cardsilveroneyearInappbilling;
    this.imageView4 = imageView4;
    this.textView13 = textView13;
    this.textView19 = textView19;
    this.textannualInappbilling = textannualInappbilling;
    this.textmonthlyInappbilling = textmonthlyInappbilling;
    this.textpurchasedInappbilling = textpurchasedInappbilling;
    this.textunlimitedInappbilling = textunlimitedInappbilling;
  }

  /**
   * Returns the RelativeLayout that bind cast and stored; every bound field was found beneath it.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InappBillingActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflated root gets no LayoutParams from a parent, so its layout_
    // attributes are not applied until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InappBillingActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so parent can supply layout params; attaching happens separately below.
    View root = inflater.inflate(R.layout.inapp_billing_activity, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, else this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InappBillingActivityBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the exception.
    int id;
    // Lookups run in field order, so only the first absent ID is reported: if both textView13 and
    // textView19 are missing, the message names textView13 and the later lookups never run.
    missingId: {
      id = R.id.button_info_premium;
      // findChildViewById returns null when no view under rootView has the ID; a view that has it
      // but is not a MaterialButton fails this assignment with ClassCastException.
      MaterialButton buttonInfoPremium = ViewBindings.findChildViewById(rootView, id);
      if (buttonInfoPremium == null) {
        break missingId;
      }

      id = R.id.buttonsilver_inappbilling;
      MaterialButton buttonsilverInappbilling = ViewBindings.findChildViewById(rootView, id);
      if (buttonsilverInappbilling == null) {
        break missingId;
      }

      id = R.id.buttonsilveronemonth_inappbilling;
      MaterialButton buttonsilveronemonthInappbilling = ViewBindings.findChildViewById(rootView, id);
      if (buttonsilveronemonthInappbilling == null) {
        break missingId;
      }

      id = R.id.buttonsilveroneyear_inappbilling;
      MaterialButton buttonsilveroneyearInappbilling = ViewBindings.findChildViewById(rootView, id);
      if (buttonsilveroneyearInappbilling == null) {
        break missingId;
      }

      id = R.id.buttonsubs_inappbilling;
      MaterialButton buttonsubsInappbilling = ViewBindings.findChildViewById(rootView, id);
      if (buttonsubsInappbilling == null) {
        break missingId;
      }

      id = R.id.cardsilver_inappbilling;
      // The three card lookups expect LinearLayouts; a different container type under these IDs
      // would fail the assignment rather than take the missing-ID path.
      LinearLayout cardsilverInappbilling = ViewBindings.findChildViewById(rootView, id);
      if (cardsilverInappbilling == null) {
        break missingId;
      }

      id = R.id.cardsilveronemonth_inappbilling;
      LinearLayout cardsilveronemonthInappbilling = ViewBindings.findChildViewById(rootView, id);
      if (cardsilveronemonthInappbilling == null) {
        break missingId;
      }

      id = R.id.cardsilveroneyear_inappbilling;
      LinearLayout cardsilveroneyearInappbilling = ViewBindings.findChildViewById(rootView, id);
      if (cardsilveroneyearInappbilling == null) {
        break missingId;
      }

      id = R.id.imageView4;
      ImageView imageView4 = ViewBindings.findChildViewById(rootView, id);
      if (imageView4 == null) {
        break missingId;
      }

      id = R.id.textView13;
      TextView textView13 = ViewBindings.findChildViewById(rootView, id);
      if (textView13 == null) {
        break missingId;
      }

      id = R.id.textView19;
      TextView textView19 = ViewBindings.findChildViewById(rootView, id);
      if (textView19 == null) {
        break missingId;
      }

      id = R.id.textannual_inappbilling;
      TextView textannualInappbilling = ViewBindings.findChildViewById(rootView, id);
      if (textannualInappbilling == null) {
        break missingId;
      }

      id = R.id.textmonthly_inappbilling;
      TextView textmonthlyInappbilling = ViewBindings.findChildViewById(rootView, id);
      if (textmonthlyInappbilling == null) {
        break missingId;
      }

      id = R.id.textpurchased_inappbilling;
      TextView textpurchasedInappbilling = ViewBindings.findChildViewById(rootView, id);
      if (textpurchasedInappbilling == null) {
        break missingId;
      }

      id = R.id.textunlimited_inappbilling;
      TextView textunlimitedInappbilling = ViewBindings.findChildViewById(rootView, id);
      if (textunlimitedInappbilling == null) {
        break missingId;
      }

      // The root cast happens only after all fifteen lookups pass, so a wrong root type appears as
      // ClassCastException, not as a missing-ID message.
      return new InappBillingActivityBinding((RelativeLayout) rootView, buttonInfoPremium,
          buttonsilverInappbilling, buttonsilveronemonthInappbilling,
          buttonsilveroneyearInappbilling, buttonsubsInappbilling, cardsilverInappbilling,
          cardsilveronemonthInappbilling, cardsilveroneyearInappbilling, imageView4, textView13,
          textView19, textannualInappbilling, textmonthlyInappbilling, textpurchasedInappbilling,
          textunlimitedInappbilling);
    }
    // Reached only via break, with id holding the failed lookup; getResourceName turns the number
    // into a package:id/entry name, such as one ending in id/textView13.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
