/*
 * Binds the layout_text_mockup resource, whose root view also serves as the layoutText field, and
 * finds its three text views by id beneath that root. Inflation, optional attachment and lookup
 * follow the same path as the other bindings. The path ends in a NullPointerException that names
 * the first missing id.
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

public final class LayoutTextMockupBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ScrollView layoutText;

  @NonNull
  public final TextView textColor;

  @NonNull
  public final TextView textPosition;

  @NonNull
  public final TextView textText;

  private LayoutTextMockupBinding(@NonNull ScrollView rootView, @NonNull ScrollView layoutText,
      @NonNull TextView textColor, @NonNull TextView textPosition, @NonNull TextView textText) {
    this.rootView = rootView;
    this.layoutText = layoutText;
    this.textColor = textColor;
    this.textPosition = textPosition;
    this.textText = textText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTextMockupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTextMockupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_text_mockup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTextMockupBinding bind(@NonNull View rootView) {
    // layoutText is the root itself, cast rather than searched for. Because this cast runs before
    // any lookup, a root that is not a ScrollView fails with ClassCastException at once.
    ScrollView layoutText = (ScrollView) rootView;

    int id;
    // Only three ids are required. With text_color found and text_position absent, id holds
    // R.id.text_position when the block exits.
    missingId: {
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

      id = R.id.text_text;
      TextView textText = ViewBindings.findChildViewById(rootView, id);
      if (textText == null) {
        break missingId;
      }

      // rootView is passed twice, once as the private root and once as layoutText, so both fields
      // refer to the same view.
      return new LayoutTextMockupBinding((ScrollView) rootView, layoutText, textColor, textPosition,
          textText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
