/*
 * Holds typed references to the three text rows of the forum_comment_bottomsheet layout under a
 * LinearLayout root; inflate builds the tree from the layout resource and bind looks up
 * text_copytext, text_remove and text_report in that order, returning the holder or throwing for
 * the first absent id.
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

public final class ForumCommentBottomsheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textCopytext;

  @NonNull
  public final TextView textRemove;

  @NonNull
  public final TextView textReport;

  /**
   * All three parameters are TextView, so bind's constructor call must pass them in this exact
   * order; a swap would compile and attach a row's view to the wrong field.
   */
  private ForumCommentBottomsheetBinding(@NonNull LinearLayout rootView,
      @NonNull TextView textCopytext, @NonNull TextView textRemove, @NonNull TextView textReport) {
    this.rootView = rootView;
    this.textCopytext = textCopytext;
    this.textRemove = textRemove;
    this.textReport = textReport;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ForumCommentBottomsheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ForumCommentBottomsheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; when attachToParent is true the parent must be non-null since
    // addView is called on it directly.
    View root = inflater.inflate(R.layout.forum_comment_bottomsheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ForumCommentBottomsheetBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // If more than one row is absent, the message names the first in the order copy, remove,
    // report.
    missingId: {
      id = R.id.text_copytext;
      TextView textCopytext = ViewBindings.findChildViewById(rootView, id);
      if (textCopytext == null) {
        break missingId;
      }

      id = R.id.text_remove;
      TextView textRemove = ViewBindings.findChildViewById(rootView, id);
      if (textRemove == null) {
        break missingId;
      }

      id = R.id.text_report;
      TextView textReport = ViewBindings.findChildViewById(rootView, id);
      if (textReport == null) {
        break missingId;
      }

      // Fails with ClassCastException if the layout's root is not a LinearLayout.
      return new ForumCommentBottomsheetBinding((LinearLayout) rootView, textCopytext, textRemove,
          textReport);
    }
    // getResourceName gives a name of the form package:id/entry for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
