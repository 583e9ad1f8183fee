/*
 * Wraps a bottom sheet menu whose root is a ScrollView and exposes its seven TextView entries as
 * fields: approve, copy, copy link, edit, remove, report and share external. Calling code gets an
 * instance only through inflate or bind. bind resolves the seven IDs in the order listed and
 * aborts with a NullPointerException naming the first missing one, so no holder ever exists with
 * only some of the entries. Deciding which entries to show or act on is left to the caller; the
 * binding only locates them.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

public final class MockupCardBottomsheetBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView textviewapproveMockupcardbottomsheet;

  @NonNull
  public final TextView textviewcopyMockupcardbottomsheet;

  @NonNull
  public final TextView textviewcopylinkMockupcardbottomsheet;

  @NonNull
  public final TextView textvieweditMockupcardbottomsheet;

  @NonNull
  public final TextView textviewremoveMockupcardbottomsheet;

  @NonNull
  public final TextView textviewreportMockupcardbottomsheet;

  @NonNull
  public final TextView textviewshareexternalMockupcardbottomsheet;

  /**
   * Private, so the only route to an instance is bind, which has already confirmed that all seven
   * arguments are non-null.
   */
  private MockupCardBottomsheetBinding(@NonNull ScrollView rootView,
      @NonNull TextView textviewapproveMockupcardbottomsheet,
      @NonNull TextView textviewcopyMockupcardbottomsheet,
      @NonNull TextView textviewcopylinkMockupcardbottomsheet,
      @NonNull TextView textvieweditMockupcardbottomsheet,
      @NonNull TextView textviewremoveMockupcardbottomsheet,
      @NonNull TextView textviewreportMockupcardbottomsheet,
      @NonNull TextView textviewshareexternalMockupcardbottomsheet) {
    this.rootView = rootView;
    this.textviewapproveMockupcardbottomsheet = textviewapproveMockupcardbottomsheet;
    this.textviewcopyMockupcardbottomsheet = textviewcopyMockupcardbottomsheet;
    this.textviewcopylinkMockupcardbottomsheet = textviewcopylinkMockupcardbottomsheet;
    this.textvieweditMockupcardbottomsheet = textvieweditMockupcardbottomsheet;
    this.textviewremoveMockupcardbottomsheet = textviewremoveMockupcardbottomsheet;
    this.textviewreportMockupcardbottomsheet = textviewreportMockupcardbottomsheet;
    this.textviewshareexternalMockupcardbottomsheet = textviewshareexternalMockupcardbottomsheet;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static MockupCardBottomsheetBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to derive layout params from, and the sheet is
    // returned unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MockupCardBottomsheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the ScrollView root itself; attaching through the
    // inflater would instead return the parent, and the cast in bind would then fail.
    View root = inflater.inflate(R.layout.mockup_card_bottomsheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MockupCardBottomsheetBinding bind(@NonNull View rootView) {
    int id;
    // For example, if the first four entries resolve but textviewremove_mockupcardbottomsheet is
    // absent, id holds that ID at the break and the message names it. The report and share entries
    // after it are never looked up.
    missingId: {
      id = R.id.textviewapprove_mockupcardbottomsheet;
      TextView textviewapproveMockupcardbottomsheet = ViewBindings.findChildViewById(rootView, id);
      if (textviewapproveMockupcardbottomsheet == null) {
        break missingId;
      }

      id = R.id.textviewcopy_mockupcardbottomsheet;
      TextView textviewcopyMockupcardbottomsheet = ViewBindings.findChildViewById(rootView, id);
      if (textviewcopyMockupcardbottomsheet == null) {
        break missingId;
      }

      id = R.id.textviewcopylink_mockupcardbottomsheet;
      TextView textviewcopylinkMockupcardbottomsheet = ViewBindings.findChildViewById(rootView, id);
      if (textviewcopylinkMockupcardbottomsheet == null) {
        break missingId;
      }

      id = R.id.textviewedit_mockupcardbottomsheet;
      TextView textvieweditMockupcardbottomsheet = ViewBindings.findChildViewById(rootView, id);
      if (textvieweditMockupcardbottomsheet == null) {
        break missingId;
      }

      id = R.id.textviewremove_mockupcardbottomsheet;
      TextView textviewremoveMockupcardbottomsheet = ViewBindings.findChildViewById(rootView, id);
      if (textviewremoveMockupcardbottomsheet == null) {
        break missingId;
      }

      id = R.id.textviewreport_mockupcardbottomsheet;
      TextView textviewreportMockupcardbottomsheet = ViewBindings.findChildViewById(rootView, id);
      if (textviewreportMockupcardbottomsheet == null) {
        break missingId;
      }

      id = R.id.textviewshareexternal_mockupcardbottomsheet;
      TextView textviewshareexternalMockupcardbottomsheet = ViewBindings.findChildViewById(rootView, id);
      if (textviewshareexternalMockupcardbottomsheet == null) {
        break missingId;
      }

      // The cast requires the sheet's root to be a ScrollView; any other root type raises
      // ClassCastException here.
      return new MockupCardBottomsheetBinding((ScrollView) rootView,
          textviewapproveMockupcardbottomsheet, textviewcopyMockupcardbottomsheet,
          textviewcopylinkMockupcardbottomsheet, textvieweditMockupcardbottomsheet,
          textviewremoveMockupcardbottomsheet, textviewreportMockupcardbottomsheet,
          textviewshareexternalMockupcardbottomsheet);
    }
    // getResourceName maps the failing numeric ID to its package:type/entry name, so the exception
    // identifies which entry was missing from the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
