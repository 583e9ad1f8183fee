/*
 * Binds the wallpaper-set dialog layout, whose root is a ConstraintLayout, to typed fields for an
 * OK button, a radio group, three radio buttons and a title. inflate creates the tree from
 * R.layout.alertdialog_wallpaper_set and delegates to bind, which checks each child by id, takes
 * the root itself for layoutWallpapercardset, and builds the instance only when every lookup
 * succeeds. Any absent child ends binding with a NullPointerException carrying that child's
 * resource name.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.garmera.creative.R;

public final class AlertdialogWallpaperSetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton buttonokWallpapercardset;

  /**
   * Not found by id but cast from the root, so it can fail only as a ClassCastException, never as
   * a missing id.
   */
  @NonNull
  public final ConstraintLayout layoutWallpapercardset;

  /**
   * The three radio buttons below are looked up from the root, not from this group, so bind does
   * not check that they sit inside it.
   */
  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final RadioButton radiobuttonhomelockscreenWallpapercardset;

  @NonNull
  public final RadioButton radiobuttonhomescreenWallpapercardset;

  @NonNull
  public final RadioButton radiobuttonlockscreenWallpapercardset;

  @NonNull
  public final TextView textviewtitleWallpapercardset;

  private AlertdialogWallpaperSetBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton buttonokWallpapercardset,
      @NonNull ConstraintLayout layoutWallpapercardset, @NonNull RadioGroup radioGroup,
      @NonNull RadioButton radiobuttonhomelockscreenWallpapercardset,
      @NonNull RadioButton radiobuttonhomescreenWallpapercardset,
      @NonNull RadioButton radiobuttonlockscreenWallpapercardset,
      @NonNull TextView textviewtitleWallpapercardset) {
    this.rootView = rootView;
    this.buttonokWallpapercardset = buttonokWallpapercardset;
    this.layoutWallpapercardset = layoutWallpapercardset;
    this.radioGroup = radioGroup;
    this.radiobuttonhomelockscreenWallpapercardset = radiobuttonhomelockscreenWallpapercardset;
    this.radiobuttonhomescreenWallpapercardset = radiobuttonhomescreenWallpapercardset;
    this.radiobuttonlockscreenWallpapercardset = radiobuttonlockscreenWallpapercardset;
    this.textviewtitleWallpapercardset = textviewtitleWallpapercardset;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertdialogWallpaperSetBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertdialogWallpaperSetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so the inflater returns the layout root that bind needs; a
    // true attachToParent then adds it with addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.alertdialog_wallpaper_set, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertdialogWallpaperSetBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its id.
    int id;
    // A failed lookup breaks to the throw below with id still set to that lookup's id.
    missingId: {
      id = R.id.buttonok_wallpapercardset;
      MaterialButton buttonokWallpapercardset = ViewBindings.findChildViewById(rootView, id);
      if (buttonokWallpapercardset == null) {
        break missingId;
      }

      // Cast at this point, so with a root of another type that does contain the button, a
      // ClassCastException is thrown before the remaining children are checked.
      ConstraintLayout layoutWallpapercardset = (ConstraintLayout) rootView;

      id = R.id.radioGroup;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      // Example: if this radio button is missing, the two later lookups never run and the message
      // names R.id.radiobuttonhomelockscreen_wallpapercardset.
      id = R.id.radiobuttonhomelockscreen_wallpapercardset;
      RadioButton radiobuttonhomelockscreenWallpapercardset = ViewBindings.findChildViewById(rootView, id);
      if (radiobuttonhomelockscreenWallpapercardset == null) {
        break missingId;
      }

      id = R.id.radiobuttonhomescreen_wallpapercardset;
      RadioButton radiobuttonhomescreenWallpapercardset = ViewBindings.findChildViewById(rootView, id);
      if (radiobuttonhomescreenWallpapercardset == null) {
        break missingId;
      }

      id = R.id.radiobuttonlockscreen_wallpapercardset;
      RadioButton radiobuttonlockscreenWallpapercardset = ViewBindings.findChildViewById(rootView, id);
      if (radiobuttonlockscreenWallpapercardset == null) {
        break missingId;
      }

      id = R.id.textviewtitle_wallpapercardset;
      TextView textviewtitleWallpapercardset = ViewBindings.findChildViewById(rootView, id);
      if (textviewtitleWallpapercardset == null) {
        break missingId;
      }

      // The root is cast a second time for the rootView argument; it is the same object as
      // layoutWallpapercardset.
      return new AlertdialogWallpaperSetBinding((ConstraintLayout) rootView, buttonokWallpapercardset,
          layoutWallpapercardset, radioGroup, radiobuttonhomelockscreenWallpapercardset,
          radiobuttonhomescreenWallpapercardset, radiobuttonlockscreenWallpapercardset,
          textviewtitleWallpapercardset);
    }
    // getResourceName yields the package-qualified name of the failed id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
