/*
 * Collects the ConstraintLayout root of the recycler_notification layout and seven views found
 * under it into one object. Callers either inflate the layout or pass an existing root to bind.
 * bind checks the required children by id, one after another, and hands them all to the private
 * constructor. layoutRownotification is not looked up: it is the root itself, so it and getRoot
 * return the same view. Every field is final and set once, so a binding always reflects the tree
 * it was built from.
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

import com.google.android.material.card.MaterialCardView;
import com.garmera.creative.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class RecyclerNotificationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageviewNotification;

  @NonNull
  public final CircleImageView imageviewRownotification;

  @NonNull
  public final ImageView imageviewtypeRownotification;

  @NonNull
  public final ConstraintLayout layoutRownotification;

  @NonNull
  public final MaterialCardView materialcardviewRownotification;

  @NonNull
  public final TextView textviewdatetimeRownotification;

  @NonNull
  public final TextView textviewmessageRownotification;

  @NonNull
  public final TextView textviewsummaryRownotification;

  @NonNull
  public final TextView textviewtitleRownotification;

  /**
   * Arguments arrive in the order bind checks them. The constructor only stores them, so every
   * non-null guarantee comes from bind.
   */
  private RecyclerNotificationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageviewNotification, @NonNull CircleImageView imageviewRownotification,
      @NonNull ImageView imageviewtypeRownotification,
      @NonNull ConstraintLayout layoutRownotification,
      @NonNull MaterialCardView materialcardviewRownotification,
      @NonNull TextView textviewdatetimeRownotification,
      @NonNull TextView textviewmessageRownotification,
      @NonNull TextView textviewsummaryRownotification,
      @NonNull TextView textviewtitleRownotification) {
    this.rootView = rootView;
    this.imageviewNotification = imageviewNotification;
    this.imageviewRownotification = imageviewRownotification;
    this.imageviewtypeRownotification = imageviewtypeRownotification;
    this.layoutRownotification = layoutRownotification;
    this.materialcardviewRownotification = materialcardviewRownotification;
    this.textviewdatetimeRownotification = textviewdatetimeRownotification;
    this.textviewmessageRownotification = textviewmessageRownotification;
    this.textviewsummaryRownotification = textviewsummaryRownotification;
    this.textviewtitleRownotification = textviewtitleRownotification;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout's own root rather than the parent.
    // When attachToParent is true, addView attaches the root afterwards, and a null parent then
    // throws.
    View root = inflater.inflate(R.layout.recycler_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerNotificationBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is then reported.
    int id;
    missingId: {
      id = R.id.imageview_notification;
      ImageView imageviewNotification = ViewBindings.findChildViewById(rootView, id);
      if (imageviewNotification == null) {
        break missingId;
      }

      id = R.id.imageview_rownotification;
      // findChildViewById is generic, so its result is assigned as CircleImageView without a
      // written cast. A view with this id but of another type throws ClassCastException here, not
      // the missing-id error.
      CircleImageView imageviewRownotification = ViewBindings.findChildViewById(rootView, id);
      if (imageviewRownotification == null) {
        break missingId;
      }

      id = R.id.imageviewtype_rownotification;
      ImageView imageviewtypeRownotification = ViewBindings.findChildViewById(rootView, id);
      if (imageviewtypeRownotification == null) {
        break missingId;
      }

      // The root itself fills this field, so no lookup or id update happens. A root that is not a
      // ConstraintLayout throws ClassCastException here, after three children were already found.
      ConstraintLayout layoutRownotification = (ConstraintLayout) rootView;

      id = R.id.materialcardview_rownotification;
      MaterialCardView materialcardviewRownotification = ViewBindings.findChildViewById(rootView, id);
      if (materialcardviewRownotification == null) {
        break missingId;
      }

      id = R.id.textviewdatetime_rownotification;
      TextView textviewdatetimeRownotification = ViewBindings.findChildViewById(rootView, id);
      if (textviewdatetimeRownotification == null) {
        break missingId;
      }

      id = R.id.textviewmessage_rownotification;
      TextView textviewmessageRownotification = ViewBindings.findChildViewById(rootView, id);
      if (textviewmessageRownotification == null) {
        break missingId;
      }

      id = R.id.textviewsummary_rownotification;
      TextView textviewsummaryRownotification = ViewBindings.findChildViewById(rootView, id);
      if (textviewsummaryRownotification == null) {
        break missingId;
      }

      id = R.id.textviewtitle_rownotification;
      TextView textviewtitleRownotification = ViewBindings.findChildViewById(rootView, id);
      if (textviewtitleRownotification == null) {
        break missingId;
      }

      // The root is passed both as rootView and as layoutRownotification, so either field reaches
      // the same ConstraintLayout.
      return new RecyclerNotificationBinding((ConstraintLayout) rootView, imageviewNotification,
          imageviewRownotification, imageviewtypeRownotification, layoutRownotification,
          materialcardviewRownotification, textviewdatetimeRownotification,
          textviewmessageRownotification, textviewsummaryRownotification,
          textviewtitleRownotification);
    }
    // Only a break reaches this line, so id holds the first child that was not found.
    // getResourceName turns that id into its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
