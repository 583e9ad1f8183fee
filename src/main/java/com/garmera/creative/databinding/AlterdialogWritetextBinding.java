/*
 * Binds a text-entry dialog layout with a ConstraintLayout root to fields for an EditText, a
 * MaterialButton and a TextView, plus the root again as linearlayoutWritetext. inflate builds the
 * tree from R.layout.alterdialog_writetext and calls bind, which looks up the three children by id
 * and constructs the binding only if all exist, otherwise throwing a NullPointerException that
 * names the missing id.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.garmera.creative.R;

public final class AlterdialogWritetextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText edittextWritetext;

  /**
   * Typed as ConstraintLayout; it is the root view itself, so it and rootView are the same object.
   */
  @NonNull
  public final ConstraintLayout linearlayoutWritetext;

  @NonNull
  public final MaterialButton materialbuttonWritetext;

  @NonNull
  public final TextView textview;

  private AlterdialogWritetextBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText edittextWritetext, @NonNull ConstraintLayout linearlayoutWritetext,
      @NonNull MaterialButton materialbuttonWritetext, @NonNull TextView textview) {
    this.rootView = rootView;
    this.edittextWritetext = edittextWritetext;
    this.linearlayoutWritetext = linearlayoutWritetext;
    this.materialbuttonWritetext = materialbuttonWritetext;
    this.textview = textview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlterdialogWritetextBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root comes back detached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlterdialogWritetextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached so bind gets the layout root; with attachToParent true the next
    // step requires a non-null parent.
    View root = inflater.inflate(R.layout.alterdialog_writetext, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlterdialogWritetextBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its id.
    int id;
    missingId: {
      id = R.id.edittext_writetext;
      EditText edittextWritetext = ViewBindings.findChildViewById(rootView, id);
      if (edittextWritetext == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so this cannot take the missing-id path; a root of
      // another type throws ClassCastException here, after the EditText check.
      ConstraintLayout linearlayoutWritetext = (ConstraintLayout) rootView;

      id = R.id.materialbutton_writetext;
      MaterialButton materialbuttonWritetext = ViewBindings.findChildViewById(rootView, id);
      if (materialbuttonWritetext == null) {
        break missingId;
      }

      // R.id.textview is the last check; when only it is absent, the message names it.
      id = R.id.textview;
      TextView textview = ViewBindings.findChildViewById(rootView, id);
      if (textview == null) {
        break missingId;
      }

      return new AlterdialogWritetextBinding((ConstraintLayout) rootView, edittextWritetext,
          linearlayoutWritetext, materialbuttonWritetext, textview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
