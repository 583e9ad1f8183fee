/*
 * Holds typed references to the root LinearLayout of the homescreen_card_counter layout, together
 * with three MaterialDividers and seven TextViews found inside it. inflate inflates that layout
 * and hands the root to bind. bind looks up all ten children by id and builds the holder only when
 * every one exists; otherwise it throws. The private constructor only stores the references, so
 * any instance a caller gets has every field set and non-null, and nothing changes after
 * construction.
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

import com.google.android.material.divider.MaterialDivider;
import com.garmera.creative.R;

public final class HomescreenCardCounterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The dividers are required just like the text views: a layout without any one of them makes
   * bind throw.
   */
  @NonNull
  public final MaterialDivider dividerBackup;

  @NonNull
  public final MaterialDivider materialDivider1;

  @NonNull
  public final MaterialDivider materialDivider2;

  @NonNull
  public final TextView textIcons;

  @NonNull
  public final TextView textLauncher;

  @NonNull
  public final TextView textWallpaper;

  @NonNull
  public final TextView textWidget;

  @NonNull
  public final TextView textviewViewlike;

  @NonNull
  public final TextView textviewcounterView;

  @NonNull
  public final TextView textviewlauncherbackupHomescreencard;

  /**
   * Reached only from bind, after every lookup has returned a view.
   */
  private HomescreenCardCounterBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialDivider dividerBackup, @NonNull MaterialDivider materialDivider1,
      @NonNull MaterialDivider materialDivider2, @NonNull TextView textIcons,
      @NonNull TextView textLauncher, @NonNull TextView textWallpaper, @NonNull TextView textWidget,
      @NonNull TextView textviewViewlike, @NonNull TextView textviewcounterView,
      @NonNull TextView textviewlauncherbackupHomescreencard) {
    this.rootView = rootView;
    this.dividerBackup = dividerBackup;
    this.materialDivider1 = materialDivider1;
    this.materialDivider2 = materialDivider2;
    this.textIcons = textIcons;
    this.textLauncher = textLauncher;
    this.textWallpaper = textWallpaper;
    this.textWidget = textWidget;
    this.textviewViewlike = textviewViewlike;
    this.textviewcounterView = textviewcounterView;
    this.textviewlauncherbackupHomescreencard = textviewlauncherbackupHomescreencard;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomescreenCardCounterBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is neither attached nor given parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomescreenCardCounterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the lines below because an attached inflate would return parent, not
    // the layout root that bind expects.
    View root = inflater.inflate(R.layout.homescreen_card_counter, parent, false);
    // A true attachToParent with a null parent fails here with NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomescreenCardCounterBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by name.
    int id;
    // A missing divider stops the search before any TextView is checked. If divider_backup is
    // absent, id still equals R.id.divider_backup when control leaves this block, and that name is
    // the one reported.
    missingId: {
      id = R.id.divider_backup;
      MaterialDivider dividerBackup = ViewBindings.findChildViewById(rootView, id);
      if (dividerBackup == null) {
        break missingId;
      }

      id = R.id.materialDivider1;
      MaterialDivider materialDivider1 = ViewBindings.findChildViewById(rootView, id);
      if (materialDivider1 == null) {
        break missingId;
      }

      id = R.id.materialDivider2;
      MaterialDivider materialDivider2 = ViewBindings.findChildViewById(rootView, id);
      if (materialDivider2 == null) {
        break missingId;
      }

      id = R.id.text_icons;
      TextView textIcons = ViewBindings.findChildViewById(rootView, id);
      if (textIcons == null) {
        break missingId;
      }

      id = R.id.text_launcher;
      TextView textLauncher = ViewBindings.findChildViewById(rootView, id);
      if (textLauncher == null) {
        break missingId;
      }

      id = R.id.text_wallpaper;
      TextView textWallpaper = ViewBindings.findChildViewById(rootView, id);
      if (textWallpaper == null) {
        break missingId;
      }

      id = R.id.text_widget;
      TextView textWidget = ViewBindings.findChildViewById(rootView, id);
      if (textWidget == null) {
        break missingId;
      }

      id = R.id.textview_viewlike;
      TextView textviewViewlike = ViewBindings.findChildViewById(rootView, id);
      if (textviewViewlike == null) {
        break missingId;
      }

      id = R.id.textviewcounter_view;
      TextView textviewcounterView = ViewBindings.findChildViewById(rootView, id);
      if (textviewcounterView == null) {
        break missingId;
      }

      id = R.id.textviewlauncherbackup_homescreencard;
      TextView textviewlauncherbackupHomescreencard = ViewBindings.findChildViewById(rootView, id);
      if (textviewlauncherbackupHomescreencard == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a LinearLayout.
      return new HomescreenCardCounterBinding((LinearLayout) rootView, dividerBackup,
          materialDivider1, materialDivider2, textIcons, textLauncher, textWallpaper, textWidget,
          textviewViewlike, textviewcounterView, textviewlauncherbackupHomescreencard);
    }
    // The message carries the resource name of the failed id, not its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
