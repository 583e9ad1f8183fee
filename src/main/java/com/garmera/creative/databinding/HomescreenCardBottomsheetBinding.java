/*
 * Holds typed references to the root ScrollView of the homescreen_card_bottomsheet layout and the
 * seven TextViews inside it, so callers can reach them without their own lookups. Both inflate
 * overloads end in bind. bind finds every child by id and either builds the holder or throws. The
 * private constructor is reached only from bind, so every field of a returned instance is
 * non-null, and the fields are final and set once.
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

public final class HomescreenCardBottomsheetBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which narrows the ViewBinding return type to
   * ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView textviewapproveHomescreencardbottomsheet;

  @NonNull
  public final TextView textviewcopyHomescreencardbottomsheet;

  @NonNull
  public final TextView textviewcopylinkHomescreencardbottomsheet;

  @NonNull
  public final TextView textvieweditHomescreencardbottomsheet;

  @NonNull
  public final TextView textviewremoveHomescreencardbottomsheet;

  @NonNull
  public final TextView textviewreportHomescreencardbottomsheet;

  @NonNull
  public final TextView textviewshareexternalHomescreencardbottomsheet;

  /**
   * Only bind calls this, and only after all seven lookups have succeeded, so no argument here is
   * null.
   */
  private HomescreenCardBottomsheetBinding(@NonNull ScrollView rootView,
      @NonNull TextView textviewapproveHomescreencardbottomsheet,
      @NonNull TextView textviewcopyHomescreencardbottomsheet,
      @NonNull TextView textviewcopylinkHomescreencardbottomsheet,
      @NonNull TextView textvieweditHomescreencardbottomsheet,
      @NonNull TextView textviewremoveHomescreencardbottomsheet,
      @NonNull TextView textviewreportHomescreencardbottomsheet,
      @NonNull TextView textviewshareexternalHomescreencardbottomsheet) {
    this.rootView = rootView;
    this.textviewapproveHomescreencardbottomsheet = textviewapproveHomescreencardbottomsheet;
    this.textviewcopyHomescreencardbottomsheet = textviewcopyHomescreencardbottomsheet;
    this.textviewcopylinkHomescreencardbottomsheet = textviewcopylinkHomescreencardbottomsheet;
    this.textvieweditHomescreencardbottomsheet = textvieweditHomescreencardbottomsheet;
    this.textviewremoveHomescreencardbottomsheet = textviewremoveHomescreencardbottomsheet;
    this.textviewreportHomescreencardbottomsheet = textviewreportHomescreencardbottomsheet;
    this.textviewshareexternalHomescreencardbottomsheet = textviewshareexternalHomescreencardbottomsheet;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): with no parent, the inflated root gets no parent
   * layout params and is not attached anywhere.
   */
  @NonNull
  public static HomescreenCardBottomsheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomescreenCardBottomsheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater uses parent only for the root's layout params. If it
    // were true, inflate would return parent instead of the layout root, and bind would search the
    // wrong view.
    View root = inflater.inflate(R.layout.homescreen_card_bottomsheet, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomescreenCardBottomsheetBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by name.
    int id;
    // A failed lookup breaks out of this labelled block and skips the return, and id still holds
    // the id that failed. Lookups run in field order, so if both the copy and edit views are
    // absent, the error names the copy id.
    missingId: {
      id = R.id.textviewapprove_homescreencardbottomsheet;
      TextView textviewapproveHomescreencardbottomsheet = ViewBindings.findChildViewById(rootView, id);
      if (textviewapproveHomescreencardbottomsheet == null) {
        break missingId;
      }

      id = R.id.textviewcopy_homescreencardbottomsheet;
      TextView textviewcopyHomescreencardbottomsheet = ViewBindings.findChildViewById(rootView, id);
      if (textviewcopyHomescreencardbottomsheet == null) {
        break missingId;
      }

      id = R.id.textviewcopylink_homescreencardbottomsheet;
      TextView textviewcopylinkHomescreencardbottomsheet = ViewBindings.findChildViewById(rootView, id);
      if (textviewcopylinkHomescreencardbottomsheet == null) {
        break missingId;
      }

      id = R.id.textviewedit_homescreencardbottomsheet;
      TextView textvieweditHomescreencardbottomsheet = ViewBindings.findChildViewById(rootView, id);
      if (textvieweditHomescreencardbottomsheet == null) {
        break missingId;
      }

      id = R.id.textviewremove_homescreencardbottomsheet;
      TextView textviewremoveHomescreencardbottomsheet = ViewBindings.findChildViewById(rootView, id);
      if (textviewremoveHomescreencardbottomsheet == null) {
        break missingId;
      }

      id = R.id.textviewreport_homescreencardbottomsheet;
      TextView textviewreportHomescreencardbottomsheet = ViewBindings.findChildViewById(rootView, id);
      if (textviewreportHomescreencardbottomsheet == null) {
        break missingId;
      }

      id = R.id.textviewshareexternal_homescreencardbottomsheet;
      TextView textviewshareexternalHomescreencardbottomsheet = ViewBindings.findChildViewById(rootView, id);
      if (textviewshareexternalHomescreencardbottomsheet == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ScrollView.
      return new HomescreenCardBottomsheetBinding((ScrollView) rootView,
          textviewapproveHomescreencardbottomsheet, textviewcopyHomescreencardbottomsheet,
          textviewcopylinkHomescreencardbottomsheet, textvieweditHomescreencardbottomsheet,
          textviewremoveHomescreencardbottomsheet, textviewreportHomescreencardbottomsheet,
          textviewshareexternalHomescreencardbottomsheet);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
