/*
 * Binds the sort dialog layout, a LinearLayout root holding a button, two radio buttons and a
 * title text view, to typed fields. inflate builds the tree and passes it to bind, which looks up
 * the four children by id in field order and calls the private constructor only when all are
 * present; otherwise it throws a NullPointerException naming the first missing id.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

public final class AlertdialogSortBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button dialogButton;

  @NonNull
  public final RadioButton radioButtonPopular;

  @NonNull
  public final RadioButton radioButtonRecent;

  /**
   * Looked up by R.id.textviewtitle_rewardedvideo; the field name follows that id.
   */
  @NonNull
  public final TextView textviewtitleRewardedvideo;

  private AlertdialogSortBinding(@NonNull LinearLayout rootView, @NonNull Button dialogButton,
      @NonNull RadioButton radioButtonPopular, @NonNull RadioButton radioButtonRecent,
      @NonNull TextView textviewtitleRewardedvideo) {
    this.rootView = rootView;
    this.dialogButton = dialogButton;
    this.radioButtonPopular = radioButtonPopular;
    this.radioButtonRecent = radioButtonRecent;
    this.textviewtitleRewardedvideo = textviewtitleRewardedvideo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertdialogSortBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root comes back detached and without parent-derived layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertdialogSortBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the layout root; attachment, if requested,
    // happens next and needs a non-null parent.
    View root = inflater.inflate(R.layout.alertdialog_sort, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertdialogSortBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its id.
    int id;
    // Breaking out leaves id at the failed lookup, for example R.id.radioButtonRecent when only
    // that radio button is absent.
    missingId: {
      id = R.id.dialogButton;
      Button dialogButton = ViewBindings.findChildViewById(rootView, id);
      if (dialogButton == null) {
        break missingId;
      }

      id = R.id.radioButtonPopular;
      RadioButton radioButtonPopular = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonPopular == null) {
        break missingId;
      }

      id = R.id.radioButtonRecent;
      RadioButton radioButtonRecent = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonRecent == null) {
        break missingId;
      }

      id = R.id.textviewtitle_rewardedvideo;
      TextView textviewtitleRewardedvideo = ViewBindings.findChildViewById(rootView, id);
      if (textviewtitleRewardedvideo == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException; by now all four
      // children have been found.
      return new AlertdialogSortBinding((LinearLayout) rootView, dialogButton, radioButtonPopular,
          radioButtonRecent, textviewtitleRewardedvideo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
