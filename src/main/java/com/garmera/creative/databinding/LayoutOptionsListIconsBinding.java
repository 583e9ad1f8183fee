/*
 * Gives typed access to the views of the layout_options_list_icons layout: a ScrollView root and
 * five TextView children that must all be present. The inflate overloads build the view tree and
 * pass its root to bind. bind looks up each child by id and returns a fully filled binding, or
 * throws an exception that names the first id it could not find. Callers get the view to show from
 * getRoot.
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

public final class LayoutOptionsListIconsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Holds the same object as rootView, because bind fills both from one cast of the root.
   */
  @NonNull
  public final ScrollView scrollviewText;

  @NonNull
  public final TextView textIconAnchor;

  @NonNull
  public final TextView textIconIcons;

  @NonNull
  public final TextView textIconPosition;

  @NonNull
  public final TextView textIconShadow;

  @NonNull
  public final TextView textIconThickness;

  private LayoutOptionsListIconsBinding(@NonNull ScrollView rootView,
      @NonNull ScrollView scrollviewText, @NonNull TextView textIconAnchor,
      @NonNull TextView textIconIcons, @NonNull TextView textIconPosition,
      @NonNull TextView textIconShadow, @NonNull TextView textIconThickness) {
    this.rootView = rootView;
    this.scrollviewText = scrollviewText;
    this.textIconAnchor = textIconAnchor;
    this.textIconIcons = textIconIcons;
    this.textIconPosition = textIconPosition;
    this.textIconShadow = textIconShadow;
    this.textIconThickness = textIconThickness;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutOptionsListIconsBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root gets no layout params from a container and stays detached until
    // the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutOptionsListIconsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false so the inflater can build layout params for
    // the root from the parent while attachment is left to the next step; when attachToParent is
    // true, parent must not be null because addView is called on it.
    View root = inflater.inflate(R.layout.layout_options_list_icons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root is cast to ScrollView before any lookup, so a root of another type fails with
   * ClassCastException rather than with the missing-view error.
   */
  @NonNull
  public static LayoutOptionsListIconsBinding bind(@NonNull View rootView) {
    // The first child that is not found breaks out with its id for the error message.
    ScrollView scrollviewText = (ScrollView) rootView;

    // id is set before each lookup, so after a break it still holds the id that was not found.
    int id;
    missingId: {
      id = R.id.text_icon_anchor;
      TextView textIconAnchor = ViewBindings.findChildViewById(rootView, id);
      if (textIconAnchor == null) {
        break missingId;
      }

      id = R.id.text_icon_icons;
      TextView textIconIcons = ViewBindings.findChildViewById(rootView, id);
      if (textIconIcons == null) {
        break missingId;
      }

      id = R.id.text_icon_position;
      TextView textIconPosition = ViewBindings.findChildViewById(rootView, id);
      if (textIconPosition == null) {
        break missingId;
      }

      id = R.id.text_icon_shadow;
      TextView textIconShadow = ViewBindings.findChildViewById(rootView, id);
      if (textIconShadow == null) {
        break missingId;
      }

      id = R.id.text_icon_thickness;
      TextView textIconThickness = ViewBindings.findChildViewById(rootView, id);
      if (textIconThickness == null) {
        break missingId;
      }

      // Reached only when all five lookups returned non-null; casting rootView again gives the
      // object already held in scrollviewText.
      return new LayoutOptionsListIconsBinding((ScrollView) rootView, scrollviewText, textIconAnchor,
          textIconIcons, textIconPosition, textIconShadow, textIconThickness);
    }
    // getResourceName turns the int id into its resource name, so a missing text_icon_shadow is
    // reported by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
