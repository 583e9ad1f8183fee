/*
 * Binds the mockup_card_counter layout, a LinearLayout root holding a button, two dividers and
 * three text views, into one object with a final field for each view. Both inflate overloads build
 * the layout and pass its root to bind. bind looks up each required child by ID and either builds
 * the binding or throws naming the first ID it could not find.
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

public final class MockupCardCounterBinding implements ViewBinding {
  /**
   * Private; callers reach it through getRoot, which returns the same LinearLayout that bind cast
   * from its argument.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonUse;

  @NonNull
  public final MaterialDivider materialDivider1;

  @NonNull
  public final MaterialDivider materialDivider2;

  @NonNull
  public final TextView textviewViewlike;

  @NonNull
  public final TextView textviewcounterSize;

  @NonNull
  public final TextView textviewcounterView;

  private MockupCardCounterBinding(@NonNull LinearLayout rootView, @NonNull Button buttonUse,
      @NonNull MaterialDivider materialDivider1, @NonNull MaterialDivider materialDivider2,
      @NonNull TextView textviewViewlike, @NonNull TextView textviewcounterSize,
      @NonNull TextView textviewcounterView) {
    this.rootView = rootView;
    this.buttonUse = buttonUse;
    this.materialDivider1 = materialDivider1;
    this.materialDivider2 = materialDivider2;
    this.textviewViewlike = textviewViewlike;
    this.textviewcounterSize = textviewcounterSize;
    this.textviewcounterView = textviewcounterView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MockupCardCounterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MockupCardCounterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root; attaching is
    // done by the addView below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.mockup_card_counter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MockupCardCounterBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before searching, so breaking out leaves id at the first
    // missing view; if button_use and textviewcounter_view are both absent, the message names only
    // button_use.
    missingId: {
      id = R.id.button_use;
      // ViewBindings.findChildViewById searches the root's descendants, not the root itself.
      Button buttonUse = ViewBindings.findChildViewById(rootView, id);
      if (buttonUse == null) {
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

      // The cast needs the root to be a LinearLayout, or it throws ClassCastException.
      return new MockupCardCounterBinding((LinearLayout) rootView, buttonUse, materialDivider1,
          materialDivider2, textviewViewlike, textviewcounterSize, textviewcounterView);
    }
    // Turns the int ID into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
