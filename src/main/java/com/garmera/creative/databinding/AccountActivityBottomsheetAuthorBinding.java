/*
 * Holds typed references to the sixteen TextViews of the account_activity_bottomsheet_author
 * layout and to its LinearLayout root, so callers can reach each option without looking up ids
 * themselves. A caller either inflates the layout through one of the two inflate overloads, which
 * both end in bind, or passes an existing root view straight to bind. bind resolves every view
 * once and stops at the first id it cannot find. The resulting object exposes the views through
 * final fields and getRoot, and keeps no other state.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

public final class AccountActivityBottomsheetAuthorBinding implements ViewBinding {
  /**
   * Root of the inflated tree. It is private and reachable only through getRoot, which returns the
   * same instance on every call.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textAddCreative;

  @NonNull
  public final TextView textAddModerator;

  @NonNull
  public final TextView textBan;

  @NonNull
  public final TextView textBlocked;

  @NonNull
  public final TextView textCopylink;

  @NonNull
  public final TextView textDeletepersonaldata;

  @NonNull
  public final TextView textEdit;

  @NonNull
  public final TextView textPrivacy;

  @NonNull
  public final TextView textRemoveCreative;

  @NonNull
  public final TextView textRemoveModerator;

  @NonNull
  public final TextView textReport;

  @NonNull
  public final TextView textShare;

  @NonNull
  public final TextView textSignout;

  @NonNull
  public final TextView textTemporaryban;

  @NonNull
  public final TextView textTerms;

  @NonNull
  public final TextView textUnban;

  /**
   * The constructor is private, so bind is the only way to build an instance. By the time bind
   * calls it, every argument has already been checked to be non-null.
   */
  private AccountActivityBottomsheetAuthorBinding(@NonNull LinearLayout rootView,
      @NonNull TextView textAddCreative, @NonNull TextView textAddModerator,
      @NonNull TextView textBan, @NonNull TextView textBlocked, @NonNull TextView textCopylink,
      @NonNull TextView textDeletepersonaldata, @NonNull TextView textEdit,
      @NonNull TextView textPrivacy, @NonNull TextView textRemoveCreative,
      @NonNull TextView textRemoveModerator, @NonNull TextView textReport,
      @NonNull TextView textShare, @NonNull TextView textSignout,
      @NonNull TextView textTemporaryban, @NonNull TextView textTerms,
      @NonNull TextView textUnban) {
    this.rootView = rootView;
    this.textAddCreative = textAddCreative;
    this.textAddModerator = textAddModerator;
    this.textBan = textBan;
    this.textBlocked = textBlocked;
    this.textCopylink = textCopylink;
    this.textDeletepersonaldata = textDeletepersonaldata;
    this.textEdit = textEdit;
    this.textPrivacy = textPrivacy;
    this.textRemoveCreative = textRemoveCreative;
    this.textRemoveModerator = textRemoveModerator;
    this.textReport = textReport;
    this.textShare = textShare;
    this.textSignout = textSignout;
    this.textTemporaryban = textTemporaryban;
    this.textTerms = textTerms;
    this.textUnban = textUnban;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root's layout_ attributes have no container to build LayoutParams
   * from, and the view is returned detached for the caller to place.
   */
  @NonNull
  public static AccountActivityBottomsheetAuthorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountActivityBottomsheetAuthorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation itself never attaches the view; parent only supplies LayoutParams for the root.
    // Attaching is done separately below, so the value handed to bind is always the layout's own
    // top view and never the parent, which inflate would return if asked to attach.
    View root = inflater.inflate(R.layout.account_activity_bottomsheet_author, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each child id in a fixed order inside the labelled block, and the first lookup that
   * returns null breaks out with id still set to that view's id. For example, if text_add_creative
   * and text_add_moderator exist but text_ban does not, the block exits with id equal to
   * R.id.text_ban, the later lookups never run, and the exception names that entry. rootView must
   * be a LinearLayout, or the cast in the return throws ClassCastException.
   */
  @NonNull
  public static AccountActivityBottomsheetAuthorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // ViewBindings.findChildViewById searches the descendants of rootView, not rootView itself.
      // Its result type is inferred from the variable it is assigned to.
      id = R.id.text_add_creative;
      TextView textAddCreative = ViewBindings.findChildViewById(rootView, id);
      if (textAddCreative == null) {
        break missingId;
      }

      id = R.id.text_add_moderator;
      TextView textAddModerator = ViewBindings.findChildViewById(rootView, id);
      if (textAddModerator == null) {
        break missingId;
      }

      id = R.id.text_ban;
      TextView textBan = ViewBindings.findChildViewById(rootView, id);
      if (textBan == null) {
        break missingId;
      }

      id = R.id.text_blocked;
      TextView textBlocked = ViewBindings.findChildViewById(rootView, id);
      if (textBlocked == null) {
        break missingId;
      }

      id = R.id.text_copylink;
      TextView textCopylink = ViewBindings.findChildViewById(rootView, id);
      if (textCopylink == null) {
        break missingId;
      }

      id = R.id.text_deletepersonaldata;
      TextView textDeletepersonaldata = ViewBindings.findChildViewById(rootView, id);
      if (textDeletepersonaldata == null) {
        break missingId;
      }

      id = R.id.text_edit;
      TextView textEdit = ViewBindings.findChildViewById(rootView, id);
      if (textEdit == null) {
        break missingId;
      }

      id = R.id.text_privacy;
      TextView textPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (textPrivacy == null) {
        break missingId;
      }

      id = R.id.text_remove_creative;
      TextView textRemoveCreative = ViewBindings.findChildViewById(rootView, id);
      if (textRemoveCreative == null) {
        break missingId;
      }

      id = R.id.text_remove_moderator;
      TextView textRemoveModerator = ViewBindings.findChildViewById(rootView, id);
      if (textRemoveModerator == null) {
        break missingId;
      }

      id = R.id.text_report;
      TextView textReport = ViewBindings.findChildViewById(rootView, id);
      if (textReport == null) {
        break missingId;
      }

      id = R.id.text_share;
      TextView textShare = ViewBindings.findChildViewById(rootView, id);
      if (textShare == null) {
        break missingId;
      }

      id = R.id.text_signout;
      TextView textSignout = ViewBindings.findChildViewById(rootView, id);
      if (textSignout == null) {
        break missingId;
      }

      id = R.id.text_temporaryban;
      TextView textTemporaryban = ViewBindings.findChildViewById(rootView, id);
      if (textTemporaryban == null) {
        break missingId;
      }

      id = R.id.text_terms;
      TextView textTerms = ViewBindings.findChildViewById(rootView, id);
      if (textTerms == null) {
        break missingId;
      }

      id = R.id.text_unban;
      TextView textUnban = ViewBindings.findChildViewById(rootView, id);
      if (textUnban == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups have returned a view.
      return new AccountActivityBottomsheetAuthorBinding((LinearLayout) rootView, textAddCreative,
          textAddModerator, textBan, textBlocked, textCopylink, textDeletepersonaldata, textEdit,
          textPrivacy, textRemoveCreative, textRemoveModerator, textReport, textShare, textSignout,
          textTemporaryban, textTerms, textUnban);
    }
    // Reached only through a break. The message carries the full resource name, in the form
    // "com.garmera.creative:id/text_unban".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
