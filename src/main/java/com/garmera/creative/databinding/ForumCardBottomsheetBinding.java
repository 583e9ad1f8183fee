/*
 * Gives typed access to the seven text rows of the forum_card_bottomsheet layout, which sit under
 * a LinearLayout root. inflate creates the views from the layout resource and passes the root to
 * bind; bind looks up each row by id in a fixed order and either returns a holder with all seven
 * set or throws naming the first id it could not find. The fields are final and set only in the
 * private constructor, so a binding always refers to the views of the single tree it was bound to.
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

public final class ForumCardBottomsheetBinding implements ViewBinding {
  /**
   * getRoot returns this LinearLayout, the view a caller hands to whatever container shows the
   * sheet.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each of the seven TextView fields is filled only by bind and is non-null on any returned
   * instance; changing a row's widget type in the layout means changing its field, constructor
   * parameter and lookup together.
   */
  @NonNull
  public final TextView textviewapproveCommunitypostcardbottomsheet;

  @NonNull
  public final TextView textviewcopyCommunitypostcardbottomsheet;

  @NonNull
  public final TextView textviewcopylinkCommunitypostcardbottomsheet;

  @NonNull
  public final TextView textvieweditCommunitypostcardbottomsheet;

  @NonNull
  public final TextView textviewremoveCommunitypostcardbottomsheet;

  @NonNull
  public final TextView textviewreportCommunitypostcardbottomsheet;

  @NonNull
  public final TextView textviewshareexternalCommunitypostcardbottomsheet;

  /**
   * All seven parameters share the TextView type, so the argument order in bind's constructor call
   * must match this parameter order exactly; swapping two would still compile and silently attach
   * one row's view to another row's field.
   */
  private ForumCardBottomsheetBinding(@NonNull LinearLayout rootView,
      @NonNull TextView textviewapproveCommunitypostcardbottomsheet,
      @NonNull TextView textviewcopyCommunitypostcardbottomsheet,
      @NonNull TextView textviewcopylinkCommunitypostcardbottomsheet,
      @NonNull TextView textvieweditCommunitypostcardbottomsheet,
      @NonNull TextView textviewremoveCommunitypostcardbottomsheet,
      @NonNull TextView textviewreportCommunitypostcardbottomsheet,
      @NonNull TextView textviewshareexternalCommunitypostcardbottomsheet) {
    this.rootView = rootView;
    this.textviewapproveCommunitypostcardbottomsheet = textviewapproveCommunitypostcardbottomsheet;
    this.textviewcopyCommunitypostcardbottomsheet = textviewcopyCommunitypostcardbottomsheet;
    this.textviewcopylinkCommunitypostcardbottomsheet = textviewcopylinkCommunitypostcardbottomsheet;
    this.textvieweditCommunitypostcardbottomsheet = textvieweditCommunitypostcardbottomsheet;
    this.textviewremoveCommunitypostcardbottomsheet = textviewremoveCommunitypostcardbottomsheet;
    this.textviewreportCommunitypostcardbottomsheet = textviewreportCommunitypostcardbottomsheet;
    this.textviewshareexternalCommunitypostcardbottomsheet = textviewshareexternalCommunitypostcardbottomsheet;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root is created without container layout parameters and left
   * detached.
   */
  @NonNull
  public static ForumCardBottomsheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ForumCardBottomsheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never done by the inflater; when attachToParent is true the parent must be
    // non-null because addView is called on it, and bind then runs the same way whether or not the
    // root was attached.
    View root = inflater.inflate(R.layout.forum_card_bottomsheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ForumCardBottomsheetBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Rows are checked top to bottom in field order, so if the copy and report rows are both
    // absent, the message names textviewcopy_communitypostcardbottomsheet because it is checked
    // first.
    missingId: {
      id = R.id.textviewapprove_communitypostcardbottomsheet;
      // The search covers the root's children and their subtrees, so a row wrapped in an extra
      // container is still found.
      TextView textviewapproveCommunitypostcardbottomsheet = ViewBindings.findChildViewById(rootView, id);
      if (textviewapproveCommunitypostcardbottomsheet == null) {
        break missingId;
      }

      id = R.id.textviewcopy_communitypostcardbottomsheet;
      TextView textviewcopyCommunitypostcardbottomsheet = ViewBindings.findChildViewById(rootView, id);
      if (textviewcopyCommunitypostcardbottomsheet == null) {
        break missingId;
      }

      id = R.id.textviewcopylink_communitypostcardbottomsheet;
      TextView textviewcopylinkCommunitypostcardbottomsheet = ViewBindings.findChildViewById(rootView, id);
      if (textviewcopylinkCommunitypostcardbottomsheet == null) {
        break missingId;
      }

      id = R.id.textviewedit_communitypostcardbottomsheet;
      TextView textvieweditCommunitypostcardbottomsheet = ViewBindings.findChildViewById(rootView, id);
      if (textvieweditCommunitypostcardbottomsheet == null) {
        break missingId;
      }

      id = R.id.textviewremove_communitypostcardbottomsheet;
      TextView textviewremoveCommunitypostcardbottomsheet = ViewBindings.findChildViewById(rootView, id);
      if (textviewremoveCommunitypostcardbottomsheet == null) {
        break missingId;
      }

      id = R.id.textviewreport_communitypostcardbottomsheet;
      TextView textviewreportCommunitypostcardbottomsheet = ViewBindings.findChildViewById(rootView, id);
      if (textviewreportCommunitypostcardbottomsheet == null) {
        break missingId;
      }

      id = R.id.textviewshareexternal_communitypostcardbottomsheet;
      TextView textviewshareexternalCommunitypostcardbottomsheet = ViewBindings.findChildViewById(rootView, id);
      if (textviewshareexternalCommunitypostcardbottomsheet == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; another root type fails here with
      // ClassCastException after all seven lookups have succeeded.
      return new ForumCardBottomsheetBinding((LinearLayout) rootView,
          textviewapproveCommunitypostcardbottomsheet, textviewcopyCommunitypostcardbottomsheet,
          textviewcopylinkCommunitypostcardbottomsheet, textvieweditCommunitypostcardbottomsheet,
          textviewremoveCommunitypostcardbottomsheet, textviewreportCommunitypostcardbottomsheet,
          textviewshareexternalCommunitypostcardbottomsheet);
    }
    // getResourceName converts the numeric id into a name of the form package:id/entry for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
