/*
 * Binds the wallpaper card counter layout, a LinearLayout holding three buttons, two material
 * dividers and four text views, to typed final fields. The inflate overloads build the tree from
 * R.layout.wallpaper_card_counter and delegate to bind. bind resolves the nine children by id in
 * field order and only then calls the private constructor. A missing child stops the whole binding
 * with an exception naming that child's id, so a returned object never holds a null field.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.divider.MaterialDivider;
import com.garmera.creative.R;

public final class WallpaperCardCounterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonDownload;

  @NonNull
  public final Button buttonSet;

  @NonNull
  public final Button buttonSetup;

  /**
   * The dividers are bound like any other view, so removing either from the layout makes bind
   * throw even if no code touches them.
   */
  @NonNull
  public final MaterialDivider materialDivider1;

  @NonNull
  public final MaterialDivider materialDivider2;

  @NonNull
  public final TextView textviewViewlike;

  @NonNull
  public final TextView textviewcounterDownload;

  @NonNull
  public final TextView textviewcounterSize;

  @NonNull
  public final TextView textviewcounterView;

  private WallpaperCardCounterBinding(@NonNull LinearLayout rootView,
      @NonNull Button buttonDownload, @NonNull Button buttonSet, @NonNull Button buttonSetup,
      @NonNull MaterialDivider materialDivider1, @NonNull MaterialDivider materialDivider2,
      @NonNull TextView textviewViewlike, @NonNull TextView textviewcounterDownload,
      @NonNull TextView textviewcounterSize, @NonNull TextView textviewcounterView) {
    this.rootView = rootView;
    this.buttonDownload = buttonDownload;
    this.buttonSet = buttonSet;
    this.buttonSetup = buttonSetup;
    this.materialDivider1 = materialDivider1;
    this.materialDivider2 = materialDivider2;
    this.textviewViewlike = textviewViewlike;
    this.textviewcounterDownload = textviewcounterDownload;
    this.textviewcounterSize = textviewcounterSize;
    this.textviewcounterView = textviewcounterView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WallpaperCardCounterBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand with no parent: the root is inflated detached and must be placed by the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WallpaperCardCounterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the LinearLayout root itself, and attaching is done by
    // hand below, so bind always sees the layout root. A true attachToParent with a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.wallpaper_card_counter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WallpaperCardCounterBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view for the error message.
    int id;
    // Each step writes id before its null test, so at a break id names the view that was not
    // found. For example, if only textviewcounter_size is missing, the seven earlier lookups
    // succeed and that id reaches the message.
    missingId: {
      id = R.id.button_download;
      Button buttonDownload = ViewBindings.findChildViewById(rootView, id);
      if (buttonDownload == null) {
        break missingId;
      }

      id = R.id.button_set;
      Button buttonSet = ViewBindings.findChildViewById(rootView, id);
      if (buttonSet == null) {
        break missingId;
      }

      id = R.id.button_setup;
      Button buttonSetup = ViewBindings.findChildViewById(rootView, id);
      if (buttonSetup == null) {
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

      id = R.id.textview_viewlike;
      TextView textviewViewlike = ViewBindings.findChildViewById(rootView, id);
      if (textviewViewlike == null) {
        break missingId;
      }

      id = R.id.textviewcounter_download;
      TextView textviewcounterDownload = ViewBindings.findChildViewById(rootView, id);
      if (textviewcounterDownload == null) {
        break missingId;
      }

      id = R.id.textviewcounter_size;
      TextView textviewcounterSize = ViewBindings.findChildViewById(rootView, id);
      if (textviewcounterSize == null) {
        break missingId;
      }

      id = R.id.textviewcounter_view;
      TextView textviewcounterView = ViewBindings.findChildViewById(rootView, id);
      if (textviewcounterView == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; any other root type throws
      // ClassCastException here instead of the missing-view exception.
      return new WallpaperCardCounterBinding((LinearLayout) rootView, buttonDownload, buttonSet,
          buttonSetup, materialDivider1, materialDivider2, textviewViewlike,
          textviewcounterDownload, textviewcounterSize, textviewcounterView);
    }
    // Only reachable through a break, after which id holds the failed id; the resource name makes
    // the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
