/*
 * Wraps the recycler_ringtones_one layout with typed fields for its ConstraintLayout root, an
 * image view, a progress bar, a RelativeLayout and two text views. inflate produces the tree, and
 * bind resolves each child by id in declaration order, stopping at the first one missing. rvSmall
 * is the root itself rather than a looked-up child, so it and getRoot return one object.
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

public final class RecyclerRingtonesOneBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageviewbuttonRingtones;

  @NonNull
  public final ProgressBar progressbarRingtones;

  @NonNull
  public final RelativeLayout relativePlay;

  @NonNull
  public final ConstraintLayout rvSmall;

  @NonNull
  public final TextView textviewauthorRingtones;

  @NonNull
  public final TextView textviewtitleRingtones;

  private RecyclerRingtonesOneBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageviewbuttonRingtones, @NonNull ProgressBar progressbarRingtones,
      @NonNull RelativeLayout relativePlay, @NonNull ConstraintLayout rvSmall,
      @NonNull TextView textviewauthorRingtones, @NonNull TextView textviewtitleRingtones) {
    this.rootView = rootView;
    this.imageviewbuttonRingtones = imageviewbuttonRingtones;
    this.progressbarRingtones = progressbarRingtones;
    this.relativePlay = relativePlay;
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
  public static RecyclerRingtonesOneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerRingtonesOneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value the layout's root, which bind needs. parent only shapes
    // layout parameters, and addView attaches the root when asked.
    View root = inflater.inflate(R.layout.recycler_ringtones_one, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerRingtonesOneBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is then reported.
    int id;
    missingId: {
      // The first id whose lookup yields null is the one reported; later ids are never checked
      // after a miss.
      id = R.id.imageviewbutton_ringtones;
      ImageView imageviewbuttonRingtones = ViewBindings.findChildViewById(rootView, id);
      if (imageviewbuttonRingtones == null) {
        break missingId;
      }

      id = R.id.progressbar_ringtones;
      ProgressBar progressbarRingtones = ViewBindings.findChildViewById(rootView, id);
      if (progressbarRingtones == null) {
        break missingId;
      }

      id = R.id.relative_play;
      RelativeLayout relativePlay = ViewBindings.findChildViewById(rootView, id);
      if (relativePlay == null) {
        break missingId;
      }

      // rvSmall needs no lookup, so a failure between here and the return can only name the author
      // or title view. A root that is not a ConstraintLayout throws ClassCastException here
      // instead.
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

      // The root appears as both rootView and rvSmall, so a change made through one is seen
      // through the other.
      return new RecyclerRingtonesOneBinding((ConstraintLayout) rootView, imageviewbuttonRingtones,
          progressbarRingtones, relativePlay, rvSmall, textviewauthorRingtones,
          textviewtitleRingtones);
    }
    // Only a break reaches this line, with id set to the missing view. The message carries that
    // view's full resource name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
