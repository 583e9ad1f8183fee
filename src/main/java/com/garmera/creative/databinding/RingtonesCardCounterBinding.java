/*
 * Binds the ringtones_card_counter layout, a LinearLayout root with two Buttons, two
 * MaterialDividers and four TextViews, to typed final fields. The inflate methods inflate the
 * layout and hand the root to bind, and bind can also be used directly on a root inflated
 * elsewhere. bind resolves the eight views in a fixed order and throws on the first one absent, so
 * a constructed instance holds no null view.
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

public final class RingtonesCardCounterBinding implements ViewBinding {
  /**
   * Private root, reached only through getRoot as a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonDownload;

  @NonNull
  public final Button buttonSet;

  @NonNull
  public final MaterialDivider materialDivider1;

  @NonNull
  public final MaterialDivider materialDivider2;

  @NonNull
  public final TextView textviewClock;

  @NonNull
  public final TextView textviewViewlike;

  @NonNull
  public final TextView textviewcounterDownload;

  @NonNull
  public final TextView textviewcounterView;

  private RingtonesCardCounterBinding(@NonNull LinearLayout rootView,
      @NonNull Button buttonDownload, @NonNull Button buttonSet,
      @NonNull MaterialDivider materialDivider1, @NonNull MaterialDivider materialDivider2,
      @NonNull TextView textviewClock, @NonNull TextView textviewViewlike,
      @NonNull TextView textviewcounterDownload, @NonNull TextView textviewcounterView) {
    this.rootView = rootView;
    this.buttonDownload = buttonDownload;
    this.buttonSet = buttonSet;
    this.materialDivider1 = materialDivider1;
    this.materialDivider2 = materialDivider2;
    this.textviewClock = textviewClock;
    this.textviewViewlike = textviewViewlike;
    this.textviewcounterDownload = textviewcounterDownload;
    this.textviewcounterView = textviewcounterView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RingtonesCardCounterBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no parent layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RingtonesCardCounterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as the layout root rather than the parent, which
    // is what bind needs; attaching, when asked, happens on the next lines.
    View root = inflater.inflate(R.layout.ringtones_card_counter, parent, false);
    // A true flag requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RingtonesCardCounterBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned before each lookup so that it names the failing view when the block is left
    // by break. For example, with button_download and button_set present but materialDivider1
    // absent, the exception names materialDivider1.
    missingId: {
      id = R.id.button_download;
      // The local's declared type fixes what the lookup is cast to, so a view with a matching ID
      // but another class fails with a ClassCastException rather than a null.
      Button buttonDownload = ViewBindings.findChildViewById(rootView, id);
      if (buttonDownload == null) {
        break missingId;
      }

      id = R.id.button_set;
      Button buttonSet = ViewBindings.findChildViewById(rootView, id);
      if (buttonSet == null) {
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

      id = R.id.textview_clock;
      TextView textviewClock = ViewBindings.findChildViewById(rootView, id);
      if (textviewClock == null) {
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

      id = R.id.textviewcounter_view;
      TextView textviewcounterView = ViewBindings.findChildViewById(rootView, id);
      if (textviewcounterView == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; the cast requires a LinearLayout root.
      return new RingtonesCardCounterBinding((LinearLayout) rootView, buttonDownload, buttonSet,
          materialDivider1, materialDivider2, textviewClock, textviewViewlike,
          textviewcounterDownload, textviewcounterView);
    }
    // getResourceName maps the failing numeric ID to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
