/*
 * Gives typed fields for the recycler_ringtones_two layout: its ConstraintLayout root, an image
 * view, a RelativeLayout, a progress bar and two text views. Inflation produces the view tree, and
 * bind fetches each child by id. bind returns a binding only when every child is present;
 * otherwise it throws with the name of the first missing id. rvSmall is the root, not a child, so
 * it shares one object with getRoot.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

public final class RecyclerRingtonesTwoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageviewbuttonRingtones;

  @NonNull
  public final RelativeLayout layoutTop;

  @NonNull
  public final ProgressBar progressbarRingtones;

  @NonNull
  public final ConstraintLayout rvSmall;

  @NonNull
  public final TextView textviewauthorRingtones;

  @NonNull
  public final TextView textviewtitleRingtones;

  private RecyclerRingtonesTwoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageviewbuttonRingtones, @NonNull RelativeLayout layoutTop,
      @NonNull ProgressBar progressbarRingtones, @NonNull ConstraintLayout rvSmall,
      @NonNull TextView textviewauthorRingtones, @NonNull TextView textviewtitleRingtones) {
    this.rootView = rootView;
    this.imageviewbuttonRingtones = imageviewbuttonRingtones;
    this.layoutTop = layoutTop;
    this.progressbarRingtones = progressbarRingtones;
    this.rvSmall = rvSmall;
    this.textviewauthorRingtones = textviewauthorRingtones;
    this.textviewtitleRingtones = textviewtitleRingtones;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerRingtonesTwoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerRingtonesTwoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the new root instead of the parent, so bind gets
    // the right view. Attachment follows only if requested, and it throws when parent is null.
    View root = inflater.inflate(R.layout.recycler_ringtones_two, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerRingtonesTwoBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is then reported.
    int id;
    missingId: {
      id = R.id.imageviewbutton_ringtones;
      ImageView imageviewbuttonRingtones = ViewBindings.findChildViewById(rootView, id);
      if (imageviewbuttonRingtones == null) {
        break missingId;
      }

      // layout_top is checked second. If it and progressbar_ringtones are both absent, the message
      // names layout_top only.
      id = R.id.layout_top;
      RelativeLayout layoutTop = ViewBindings.findChildViewById(rootView, id);
      if (layoutTop == null) {
        break missingId;
      }

      id = R.id.progressbar_ringtones;
      ProgressBar progressbarRingtones = ViewBindings.findChildViewById(rootView, id);
      if (progressbarRingtones == null) {
        break missingId;
      }

      // The root of this layout fills rvSmall by a cast, not a lookup. A root of another type
      // throws ClassCastException rather than the missing-id error.
      ConstraintLayout rvSmall = (ConstraintLayout) rootView;

      id = R.id.textviewauthor_ringtones;
      TextView textviewauthorRingtones = ViewBindings.findChildViewById(rootView, id);
      if (textviewauthorRingtones == null) {
        break missingId;
      }

      id = R.id.textviewtitle_ringtones;
      TextView textviewtitleRingtones = ViewBindings.findChildViewById(rootView, id);
      if (textviewtitleRingtones == null) {
        break missingId;
      }

      // This line is reached only after every lookup succeeded, so every field passed is non-null,
      // as the annotations state.
      return new RecyclerRingtonesTwoBinding((ConstraintLayout) rootView, imageviewbuttonRingtones,
          layoutTop, progressbarRingtones, rvSmall, textviewauthorRingtones, textviewtitleRingtones);
    }
    // id still holds the value set just before the failed lookup, and getResourceName turns it
    // into a readable name for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
