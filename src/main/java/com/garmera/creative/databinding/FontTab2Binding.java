/*
 * Binds the font_tab2 layout: a RecyclerView and a TextView under a RelativeLayout root. Both
 * inflate overloads inflate the layout and pass its root to bind. bind checks the list and then
 * the text view. The first one that is absent stops the checks, and its resource name is reported
 * in a NullPointerException.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

public final class FontTab2Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView rvFontTab2;

  @NonNull
  public final TextView textviewinfopath;

  private FontTab2Binding(@NonNull RelativeLayout rootView, @NonNull RecyclerView rvFontTab2,
      @NonNull TextView textviewinfopath) {
    this.rootView = rootView;
    this.rvFontTab2 = rvFontTab2;
    this.textviewinfopath = textviewinfopath;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FontTab2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FontTab2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attaching is a separate addView call, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.font_tab2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FontTab2Binding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The list is checked first. If both views were missing, the exception would name
      // rv_font_tab2, not textviewinfopath.
      id = R.id.rv_font_tab2;
      RecyclerView rvFontTab2 = ViewBindings.findChildViewById(rootView, id);
      if (rvFontTab2 == null) {
        break missingId;
      }

      id = R.id.textviewinfopath;
      // The ID was reassigned on the line above, so a failure here reports textviewinfopath.
      TextView textviewinfopath = ViewBindings.findChildViewById(rootView, id);
      if (textviewinfopath == null) {
        break missingId;
      }

      // Only runs after both lookups succeed, and the root must be a RelativeLayout for the cast
      // to pass.
      return new FontTab2Binding((RelativeLayout) rootView, rvFontTab2, textviewinfopath);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
