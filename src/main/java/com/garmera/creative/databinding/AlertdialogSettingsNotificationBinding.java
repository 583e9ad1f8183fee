/*
 * Holds typed references to the views of the notification-settings dialog layout, whose root is a
 * ScrollView, so callers reach them as fields instead of by id lookups. Both inflate methods build
 * the tree from R.layout.alertdialog_settings_notification and hand it to bind, which is also the
 * entry point for a tree inflated elsewhere. bind resolves twenty-three children by id, takes the
 * root itself for the ScrollView field, and only then calls the private constructor, so an
 * instance exists only when every lookup succeeded. A missing child ends binding with a
 * NullPointerException naming that child's resource.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.garmera.creative.R;

/**
 * Every public field is final and set once in the constructor, so a binding keeps the same view
 * objects for its whole life and never reflects a later re-inflation.
 */
public final class AlertdialogSettingsNotificationBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot; it is the same object as
   * scrolllayoutSettingsnotification because bind fills both from the root view.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Seven check boxes found by the checkbox_* ids, looked up first and in the order declared here.
   */
  @NonNull
  public final CheckBox checkboxApprove;

  @NonNull
  public final CheckBox checkboxBestcontents;

  @NonNull
  public final CheckBox checkboxComments;

  @NonNull
  public final CheckBox checkboxDownloadsave;

  @NonNull
  public final CheckBox checkboxFollow;

  @NonNull
  public final CheckBox checkboxLike;

  @NonNull
  public final CheckBox checkboxMentions;

  /**
   * Found by R.id.dialogButton_selent_notification, checked after the check boxes and before the
   * row layouts.
   */
  @NonNull
  public final MaterialButton dialogButtonSelentNotification;

  /**
   * Seven RelativeLayouts found by the notification_* ids; the follower one uses the id
   * notification_follower, while its check box uses checkbox_follow.
   */
  @NonNull
  public final RelativeLayout notificationApprove;

  @NonNull
  public final RelativeLayout notificationBestcontents;

  @NonNull
  public final RelativeLayout notificationComments;

  @NonNull
  public final RelativeLayout notificationDownloadsave;

  @NonNull
  public final RelativeLayout notificationFollower;

  @NonNull
  public final RelativeLayout notificationLike;

  @NonNull
  public final RelativeLayout notificationMentions;

  /**
   * Not looked up by id: bind sets it to the root view, so it aliases rootView.
   */
  @NonNull
  public final ScrollView scrolllayoutSettingsnotification;

  /**
   * Eight text views from the textview*_notification ids, checked last and in the order declared
   * here.
   */
  @NonNull
  public final TextView textviewapproveNotification;

  @NonNull
  public final TextView textviewbestcontentsNotification;

  @NonNull
  public final TextView textviewcommentsNotification;

  @NonNull
  public final TextView textviewdownloadsaveNotification;

  @NonNull
  public final TextView textviewfollowNotification;

  @NonNull
  public final TextView textviewlikeNotification;

  @NonNull
  public final TextView textviewmentionsNotification;

  @NonNull
  public final TextView textviewtitleNotification;

  /**
   * Private so instances come only from bind, after every reference has passed its null check; the
   * arguments are stored unchanged.
   */
  private AlertdialogSettingsNotificationBinding(@NonNull ScrollView rootView,
      @NonNull CheckBox checkboxApprove, @NonNull CheckBox checkboxBestcontents,
      @NonNull CheckBox checkboxComments, @NonNull CheckBox checkboxDownloadsave,
      @NonNull CheckBox checkboxFollow, @NonNull CheckBox checkboxLike,
      @NonNull CheckBox checkboxMentions, @NonNull MaterialButton dialogButtonSelentNotification,
      @NonNull RelativeLayout notificationApprove, @NonNull RelativeLayout notificationBestcontents,
      @NonNull RelativeLayout notificationComments, @NonNull RelativeLayout notificationDownloadsave,
      @NonNull RelativeLayout notificationFollower, @NonNull RelativeLayout notificationLike,
      @NonNull RelativeLayout notificationMentions,
      @NonNull ScrollView scrolllayoutSettingsnotification,
      @NonNull TextView textviewapproveNotification,
      @NonNull TextView textviewbestcontentsNotification,
      @NonNull TextView textviewcommentsNotification,
      @NonNull TextView textviewdownloadsaveNotification, @NonNull TextView textviewfollowNotification,
      @NonNull TextView textviewlikeNotification, @NonNull TextView textviewmentionsNotification,
      @NonNull TextView textviewtitleNotification) {
    this.rootView = rootView;
    this.checkboxApprove = checkboxApprove;
    this.checkboxBestcontents = checkboxBestcontents;
    this.checkboxComments = checkboxComments;
    this.checkboxDownloadsave = checkboxDownloadsave;
    this.checkboxFollow = checkboxFollow;
    this.checkboxLike = checkboxLike;
    this.checkboxMentions = checkboxMentions;
    this.dialogButtonSelentNotification = dialogButtonSelentNotification;
    this.notificationApprove = notificationApprove;
    this.notificationBestcontents = notificationBestcontents;
    this.notificationComments = notificationComments;
    this.notificationDownloadsave = notificationDownloadsave;
    this.notificationFollower = notificationFollower;
    this.notificationLike = notificationLike;
    this.notificationMentions = notificationMentions;
    this.scrolllayoutSettingsnotification = scrolllayoutSettingsnotification;
    this.textviewapproveNotification = textviewapproveNotification;
    this.textviewbestcontentsNotification = textviewbestcontentsNotification;
    this.textviewcommentsNotification = textviewcommentsNotification;
    this.textviewdownloadsaveNotification = textviewdownloadsaveNotification;
    this.textviewfollowNotification = textviewfollowNotification;
    this.textviewlikeNotification = textviewlikeNotification;
    this.textviewmentionsNotification = textviewmentionsNotification;
    this.textviewtitleNotification = textviewtitleNotification;
  }

  /**
   * Narrows the View return type of ViewBinding.getRoot to ScrollView so callers need no cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root has no parent-derived layout parameters and stays
   * detached until the caller adds it.
   */
  @NonNull
  public static AlertdialogSettingsNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it
   * directly.
   */
  @NonNull
  public static AlertdialogSettingsNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching; parent is still passed so the root's layout
    // attributes are resolved against it.
    View root = inflater.inflate(R.layout.alertdialog_settings_notification, parent, false);
    if (attachToParent) {
      // Attaching here, after inflation, keeps root as the layout root for bind; letting inflate
      // attach would make it return the parent instead.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds an already inflated tree; rootView must be this layout's root and a ScrollView, or the
   * casts below throw ClassCastException.
   */
  @NonNull
  public static AlertdialogSettingsNotificationBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its id.
    int id;
    // A break out of this labeled block skips the constructor and falls through to the throw, with
    // id still holding the id whose lookup failed.
    missingId: {
      id = R.id.checkbox_approve;
      // The generic return type is inferred from the variable, so a view with this id but of
      // another class fails with ClassCastException rather than returning null.
      CheckBox checkboxApprove = ViewBindings.findChildViewById(rootView, id);
      if (checkboxApprove == null) {
        break missingId;
      }

      id = R.id.checkbox_bestcontents;
      CheckBox checkboxBestcontents = ViewBindings.findChildViewById(rootView, id);
      if (checkboxBestcontents == null) {
        break missingId;
      }

      id = R.id.checkbox_comments;
      CheckBox checkboxComments = ViewBindings.findChildViewById(rootView, id);
      if (checkboxComments == null) {
        break missingId;
      }

      id = R.id.checkbox_downloadsave;
      CheckBox checkboxDownloadsave = ViewBindings.findChildViewById(rootView, id);
      if (checkboxDownloadsave == null) {
        break missingId;
      }

      id = R.id.checkbox_follow;
      CheckBox checkboxFollow = ViewBindings.findChildViewById(rootView, id);
      if (checkboxFollow == null) {
        break missingId;
      }

      id = R.id.checkbox_like;
      CheckBox checkboxLike = ViewBindings.findChildViewById(rootView, id);
      if (checkboxLike == null) {
        break missingId;
      }

      id = R.id.checkbox_mentions;
      CheckBox checkboxMentions = ViewBindings.findChildViewById(rootView, id);
      if (checkboxMentions == null) {
        break missingId;
      }

      // Example: if all seven check boxes exist but this button is absent, id is
      // R.id.dialogButton_selent_notification at the break, and the message ends with that
      // resource's name.
      id = R.id.dialogButton_selent_notification;
      MaterialButton dialogButtonSelentNotification = ViewBindings.findChildViewById(rootView, id);
      if (dialogButtonSelentNotification == null) {
        break missingId;
      }

      id = R.id.notification_approve;
      RelativeLayout notificationApprove = ViewBindings.findChildViewById(rootView, id);
      if (notificationApprove == null) {
        break missingId;
      }

      id = R.id.notification_bestcontents;
      RelativeLayout notificationBestcontents = ViewBindings.findChildViewById(rootView, id);
      if (notificationBestcontents == null) {
        break missingId;
      }

      id = R.id.notification_comments;
      RelativeLayout notificationComments = ViewBindings.findChildViewById(rootView, id);
      if (notificationComments == null) {
        break missingId;
      }

      id = R.id.notification_downloadsave;
      RelativeLayout notificationDownloadsave = ViewBindings.findChildViewById(rootView, id);
      if (notificationDownloadsave == null) {
        break missingId;
      }

      id = R.id.notification_follower;
      RelativeLayout notificationFollower = ViewBindings.findChildViewById(rootView, id);
      if (notificationFollower == null) {
        break missingId;
      }

      id = R.id.notification_like;
      RelativeLayout notificationLike = ViewBindings.findChildViewById(rootView, id);
      if (notificationLike == null) {
        break missingId;
      }

      id = R.id.notification_mentions;
      RelativeLayout notificationMentions = ViewBindings.findChildViewById(rootView, id);
      if (notificationMentions == null) {
        break missingId;
      }

      // The root is used as is rather than searched for, so this field never takes the missing-id
      // path; the cast is its only check.
      ScrollView scrolllayoutSettingsnotification = (ScrollView) rootView;

      id = R.id.textviewapprove_notification;
      TextView textviewapproveNotification = ViewBindings.findChildViewById(rootView, id);
      if (textviewapproveNotification == null) {
        break missingId;
      }

      id = R.id.textviewbestcontents_notification;
      TextView textviewbestcontentsNotification = ViewBindings.findChildViewById(rootView, id);
      if (textviewbestcontentsNotification == null) {
        break missingId;
      }

      id = R.id.textviewcomments_notification;
      TextView textviewcommentsNotification = ViewBindings.findChildViewById(rootView, id);
      if (textviewcommentsNotification == null) {
        break missingId;
      }

      id = R.id.textviewdownloadsave_notification;
      TextView textviewdownloadsaveNotification = ViewBindings.findChildViewById(rootView, id);
      if (textviewdownloadsaveNotification == null) {
        break missingId;
      }

      id = R.id.textviewfollow_notification;
      TextView textviewfollowNotification = ViewBindings.findChildViewById(rootView, id);
      if (textviewfollowNotification == null) {
        break missingId;
      }

      id = R.id.textviewlike_notification;
      TextView textviewlikeNotification = ViewBindings.findChildViewById(rootView, id);
      if (textviewlikeNotification == null) {
        break missingId;
      }

      id = R.id.textviewmentions_notification;
      TextView textviewmentionsNotification = ViewBindings.findChildViewById(rootView, id);
      if (textviewmentionsNotification == null) {
        break missingId;
      }

      id = R.id.textviewtitle_notification;
      TextView textviewtitleNotification = ViewBindings.findChildViewById(rootView, id);
      if (textviewtitleNotification == null) {
        break missingId;
      }

      // The root is cast again for the rootView argument; both casts act on the same object.
      return new AlertdialogSettingsNotificationBinding((ScrollView) rootView, checkboxApprove,
          checkboxBestcontents, checkboxComments, checkboxDownloadsave, checkboxFollow,
          checkboxLike, checkboxMentions, dialogButtonSelentNotification, notificationApprove,
          notificationBestcontents, notificationComments, notificationDownloadsave,
          notificationFollower, notificationLike, notificationMentions,
          scrolllayoutSettingsnotification, textviewapproveNotification,
          textviewbestcontentsNotification, textviewcommentsNotification,
          textviewdownloadsaveNotification, textviewfollowNotification, textviewlikeNotification,
          textviewmentionsNotification, textviewtitleNotification);
    }
    // Converts the numeric id to its package-qualified resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout edited so that a required id is gone fails here at bind time, before any field can
    // be used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
