/*
 * Gives typed access to the views of the layout_options_list_text layout: a ScrollView root and
 * six required TextView children. Either inflate overload creates the tree and hands its root to
 * bind. bind checks the children in a fixed order and returns a binding only when every one is
 * found. If one is missing, it throws and names the first absent id. After that, the caller uses
 * getRoot to display or attach the tree.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

public final class LayoutOptionsListTextBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * This is the root itself, not a child, so it refers to the same ScrollView that getRoot
   * returns.
   */
  @NonNull
  public final ScrollView scrollviewText;

  @NonNull
  public final TextView textAnchor;

  @NonNull
  public final TextView textColor;

  @NonNull
  public final TextView textPosition;

  @NonNull
  public final TextView textShadow;

  @NonNull
  public final TextView textText;

  @NonNull
  public final TextView textThickness;

  private LayoutOptionsListTextBinding(@NonNull ScrollView rootView,
      @NonNull ScrollView scrollviewText, @NonNull TextView textAnchor,
      @NonNull TextView textColor, @NonNull TextView textPosition, @NonNull TextView textShadow,
      @NonNull TextView textText, @NonNull TextView textThickness) {
    this.rootView = rootView;
    this.scrollviewText = scrollviewText;
    this.textAnchor = textAnchor;
    this.textColor = textColor;
    this.textPosition = textPosition;
    this.textShadow = textShadow;
    this.textText = textText;
    this.textThickness = textThickness;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutOptionsListTextBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent and no attachment; any layout params must be supplied by whoever
    // adds the root later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutOptionsListTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets attach false, and this method does any attaching itself so that
    // bind runs on the layout's own root and not on parent; parent has to be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.layout_options_list_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The up-front cast means a layout whose root is not a ScrollView throws ClassCastException
   * before any child is checked.
   */
  @NonNull
  public static LayoutOptionsListTextBinding bind(@NonNull View rootView) {
    // The first child that is not found breaks out with its id for the error message.
    ScrollView scrollviewText = (ScrollView) rootView;

    int id;
    // The labeled block stands in for a goto: every failed lookup leaves through the same single
    // throw below.
    missingId: {
      id = R.id.text_anchor;
      TextView textAnchor = ViewBindings.findChildViewById(rootView, id);
      if (textAnchor == null) {
        break missingId;
      }

      id = R.id.text_color;
      TextView textColor = ViewBindings.findChildViewById(rootView, id);
      if (textColor == null) {
        break missingId;
      }

      id = R.id.text_position;
      TextView textPosition = ViewBindings.findChildViewById(rootView, id);
      if (textPosition == null) {
        break missingId;
      }

      id = R.id.text_shadow;
      TextView textShadow = ViewBindings.findChildViewById(rootView, id);
      if (textShadow == null) {
        break missingId;
      }

      id = R.id.text_text;
      TextView textText = ViewBindings.findChildViewById(rootView, id);
      if (textText == null) {
        break missingId;
      }

      // If text_text and text_thickness were both absent, only text_text would be reported,
      // because the search stops at the first null.
      id = R.id.text_thickness;
      TextView textThickness = ViewBindings.findChildViewById(rootView, id);
      if (textThickness == null) {
        break missingId;
      }

      // Runs only after all six children are found, so the constructor never receives a null view.
      return new LayoutOptionsListTextBinding((ScrollView) rootView, scrollviewText, textAnchor,
          textColor, textPosition, textShadow, textText, textThickness);
    }
    // The int id is mapped back to its resource name so the exception says which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
