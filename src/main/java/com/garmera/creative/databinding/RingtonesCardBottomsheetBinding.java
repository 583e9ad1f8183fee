/*
 * Binds the views of the ringtones_card_bottomsheet layout, a ScrollView root holding seven
 * TextViews, to final fields so callers reach each view without repeated lookups. Both inflate
 * methods inflate the layout and end in bind, and bind can also be called on a root inflated
 * elsewhere. bind finds every view once and throws a NullPointerException naming the first absent
 * ID. Only after all lookups succeed does it build the instance, so a constructed binding never
 * holds a null view.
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

public final class RingtonesCardBottomsheetBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which narrows the ViewBinding return type to
   * ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView textviewapproveRingtonescardbottomsheet;

  @NonNull
  public final TextView textviewcopyRingtonescardbottomsheet;

  @NonNull
  public final TextView textviewcopylinkRingtonescardbottomsheet;

  @NonNull
  public final TextView textvieweditRingtonescardbottomsheet;

  @NonNull
  public final TextView textviewremoveRingtonescardbottomsheet;

  @NonNull
  public final TextView textviewreportRingtonescardbottomsheet;

  @NonNull
  public final TextView textviewshareexternalRingtonescardbottomsheet;

  /**
   * Private so that instances come only from bind, after every view has been found.
   */
  private RingtonesCardBottomsheetBinding(@NonNull ScrollView rootView,
      @NonNull TextView textviewapproveRingtonescardbottomsheet,
      @NonNull TextView textviewcopyRingtonescardbottomsheet,
      @NonNull TextView textviewcopylinkRingtonescardbottomsheet,
      @NonNull TextView textvieweditRingtonescardbottomsheet,
      @NonNull TextView textviewremoveRingtonescardbottomsheet,
      @NonNull TextView textviewreportRingtonescardbottomsheet,
      @NonNull TextView textviewshareexternalRingtonescardbottomsheet) {
    this.rootView = rootView;
    this.textviewapproveRingtonescardbottomsheet = textviewapproveRingtonescardbottomsheet;
    this.textviewcopyRingtonescardbottomsheet = textviewcopyRingtonescardbottomsheet;
    this.textviewcopylinkRingtonescardbottomsheet = textviewcopylinkRingtonescardbottomsheet;
    this.textvieweditRingtonescardbottomsheet = textvieweditRingtonescardbottomsheet;
    this.textviewremoveRingtonescardbottomsheet = textviewremoveRingtonescardbottomsheet;
    this.textviewreportRingtonescardbottomsheet = textviewreportRingtonescardbottomsheet;
    this.textviewshareexternalRingtonescardbottomsheet = textviewshareexternalRingtonescardbottomsheet;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the same view that was passed to bind, the one a caller shows or adds to a parent.
    return rootView;
  }

  @NonNull
  public static RingtonesCardBottomsheetBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attachToParent false, the layout is inflated without parent layout
    // params and attaching is left to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RingtonesCardBottomsheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false lets the inflater build layout params from the parent while
    // still returning the layout's own root. With true, LayoutInflater would return the parent
    // instead, and bind would search the wrong tree.
    View root = inflater.inflate(R.layout.ringtones_card_bottomsheet, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RingtonesCardBottomsheetBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its ID in id before searching, so when a check breaks out of this block
    // id still holds the ID that was not found. For example, if the copy TextView is absent, the
    // approve lookup succeeds and the message names textviewcopy_ringtonescardbottomsheet.
    missingId: {
      id = R.id.textviewapprove_ringtonescardbottomsheet;
      // findChildViewById returns null rather than throwing when no view matches, which is why
      // each result is checked before moving on.
      TextView textviewapproveRingtonescardbottomsheet = ViewBindings.findChildViewById(rootView, id);
      if (textviewapproveRingtonescardbottomsheet == null) {
        break missingId;
      }

      id = R.id.textviewcopy_ringtonescardbottomsheet;
      TextView textviewcopyRingtonescardbottomsheet = ViewBindings.findChildViewById(rootView, id);
      if (textviewcopyRingtonescardbottomsheet == null) {
        break missingId;
      }

      id = R.id.textviewcopylink_ringtonescardbottomsheet;
      TextView textviewcopylinkRingtonescardbottomsheet = ViewBindings.findChildViewById(rootView, id);
      if (textviewcopylinkRingtonescardbottomsheet == null) {
        break missingId;
      }

      id = R.id.textviewedit_ringtonescardbottomsheet;
      TextView textvieweditRingtonescardbottomsheet = ViewBindings.findChildViewById(rootView, id);
      if (textvieweditRingtonescardbottomsheet == null) {
        break missingId;
      }

      id = R.id.textviewremove_ringtonescardbottomsheet;
      TextView textviewremoveRingtonescardbottomsheet = ViewBindings.findChildViewById(rootView, id);
      if (textviewremoveRingtonescardbottomsheet == null) {
        break missingId;
      }

      id = R.id.textviewreport_ringtonescardbottomsheet;
      TextView textviewreportRingtonescardbottomsheet = ViewBindings.findChildViewById(rootView, id);
      if (textviewreportRingtonescardbottomsheet == null) {
        break missingId;
      }

      id = R.id.textviewshareexternal_ringtonescardbottomsheet;
      TextView textviewshareexternalRingtonescardbottomsheet = ViewBindings.findChildViewById(rootView, id);
      if (textviewshareexternalRingtonescardbottomsheet == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ScrollView; any other root type fails here with a
      // ClassCastException.
      return new RingtonesCardBottomsheetBinding((ScrollView) rootView,
          textviewapproveRingtonescardbottomsheet, textviewcopyRingtonescardbottomsheet,
          textviewcopylinkRingtonescardbottomsheet, textvieweditRingtonescardbottomsheet,
          textviewremoveRingtonescardbottomsheet, textviewreportRingtonescardbottomsheet,
          textviewshareexternalRingtonescardbottomsheet);
    }
    // Reached only through a break; getResourceName turns the numeric ID into its resource name so
    // the exception names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
