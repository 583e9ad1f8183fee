/*
 * Binds the ringtones_upload layout, a ConstraintLayout root, to seven views: two EditTexts, a
 * MultiAutoCompleteTextView, a Button and three TextViews. Callers get an instance from either
 * inflate method, which inflates the layout and calls bind, or from bind on an existing root. bind
 * checks each ID in turn and throws as soon as one is absent. The private constructor therefore
 * only ever receives non-null views.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

public final class RingtonesUploadBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as a TextView, as are buttonTypenotification and buttonTyperingtones; only buttonSend is
   * bound as a Button.
   */
  @NonNull
  public final TextView buttonSelect;

  @NonNull
  public final Button buttonSend;

  @NonNull
  public final TextView buttonTypenotification;

  @NonNull
  public final TextView buttonTyperingtones;

  @NonNull
  public final EditText edittextauthorUploadringtones;

  @NonNull
  public final EditText edittexttitleUploadringtones;

  @NonNull
  public final MultiAutoCompleteTextView mactextviewtextRingtonesupload;

  private RingtonesUploadBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView buttonSelect, @NonNull Button buttonSend,
      @NonNull TextView buttonTypenotification, @NonNull TextView buttonTyperingtones,
      @NonNull EditText edittextauthorUploadringtones,
      @NonNull EditText edittexttitleUploadringtones,
      @NonNull MultiAutoCompleteTextView mactextviewtextRingtonesupload) {
    this.rootView = rootView;
    this.buttonSelect = buttonSelect;
    this.buttonSend = buttonSend;
    this.buttonTypenotification = buttonTypenotification;
    this.buttonTyperingtones = buttonTyperingtones;
    this.edittextauthorUploadringtones = edittextauthorUploadringtones;
    this.edittexttitleUploadringtones = edittexttitleUploadringtones;
    this.mactextviewtextRingtonesupload = mactextviewtextRingtonesupload;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the ConstraintLayout root passed to bind.
    return rootView;
  }

  @NonNull
  public static RingtonesUploadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RingtonesUploadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the inflated root instead of the parent, so bind searches
    // the layout's own tree.
    View root = inflater.inflate(R.layout.ringtones_upload, parent, false);
    // Callers passing true must also pass a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RingtonesUploadBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the ID of the most recent lookup, so a break leaves it on the missing one.
    // If the title EditText is absent, the first five lookups succeed and the exception names
    // edittexttitle_uploadringtones.
    missingId: {
      id = R.id.button_select;
      // The result is cast to the local's type, so a matching ID on a view of an incompatible
      // class throws a ClassCastException here.
      TextView buttonSelect = ViewBindings.findChildViewById(rootView, id);
      if (buttonSelect == null) {
        break missingId;
      }

      id = R.id.button_send;
      Button buttonSend = ViewBindings.findChildViewById(rootView, id);
      if (buttonSend == null) {
        break missingId;
      }

      id = R.id.button_typenotification;
      TextView buttonTypenotification = ViewBindings.findChildViewById(rootView, id);
      if (buttonTypenotification == null) {
        break missingId;
      }

      id = R.id.button_typeringtones;
      TextView buttonTyperingtones = ViewBindings.findChildViewById(rootView, id);
      if (buttonTyperingtones == null) {
        break missingId;
      }

      id = R.id.edittextauthor_uploadringtones;
      EditText edittextauthorUploadringtones = ViewBindings.findChildViewById(rootView, id);
      if (edittextauthorUploadringtones == null) {
        break missingId;
      }

      id = R.id.edittexttitle_uploadringtones;
      EditText edittexttitleUploadringtones = ViewBindings.findChildViewById(rootView, id);
      if (edittexttitleUploadringtones == null) {
        break missingId;
      }

      id = R.id.mactextviewtext_ringtonesupload;
      MultiAutoCompleteTextView mactextviewtextRingtonesupload = ViewBindings.findChildViewById(rootView, id);
      if (mactextviewtextRingtonesupload == null) {
        break missingId;
      }

      // All seven views were found; the cast requires a ConstraintLayout root.
      return new RingtonesUploadBinding((ConstraintLayout) rootView, buttonSelect, buttonSend,
          buttonTypenotification, buttonTyperingtones, edittextauthorUploadringtones,
          edittexttitleUploadringtones, mactextviewtextRingtonesupload);
    }
    // Converts the failing ID to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
