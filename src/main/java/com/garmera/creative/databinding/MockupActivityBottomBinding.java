/*
 * Wraps the bottom panel of the mockup screen: a divider and two text views under a
 * ConstraintLayout root. inflate builds the tree without letting the inflater attach it, adds it
 * to the parent only when attachToParent is true, and hands it to bind. bind resolves the three
 * IDs in order and throws on the first one missing.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.divider.MaterialDivider;
import com.garmera.creative.R;

public final class MockupActivityBottomBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialDivider dividerSection;

  @NonNull
  public final TextView textMockupBackground;

  @NonNull
  public final TextView textMockupText;

  private MockupActivityBottomBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialDivider dividerSection, @NonNull TextView textMockupBackground,
      @NonNull TextView textMockupText) {
    this.rootView = rootView;
    this.dividerSection = dividerSection;
    this.textMockupBackground = textMockupBackground;
    this.textMockupText = textMockupText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MockupActivityBottomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MockupActivityBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the panel root itself, which is what bind must
    // receive; passing true would hand back the parent instead.
    View root = inflater.inflate(R.layout.mockup_activity_bottom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MockupActivityBottomBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned just before each lookup so that, after a break, it still names the missing
    // view. For example, if divider_section is found but textMockup_background is not, the message
    // names textMockup_background and textMockup_text is never checked.
    missingId: {
      id = R.id.divider_section;
      MaterialDivider dividerSection = ViewBindings.findChildViewById(rootView, id);
      if (dividerSection == null) {
        break missingId;
      }

      id = R.id.textMockup_background;
      TextView textMockupBackground = ViewBindings.findChildViewById(rootView, id);
      if (textMockupBackground == null) {
        break missingId;
      }

      id = R.id.textMockup_text;
      TextView textMockupText = ViewBindings.findChildViewById(rootView, id);
      if (textMockupText == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed; any other root type raises
      // ClassCastException.
      return new MockupActivityBottomBinding((ConstraintLayout) rootView, dividerSection,
          textMockupBackground, textMockupText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
