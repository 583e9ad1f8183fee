/*
 * Binds the font_tab1 layout, a RelativeLayout holding one required RecyclerView. Both inflate
 * overloads inflate the layout and then call bind. bind returns the binding or throws
 * NullPointerException naming the missing list's resource ID.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

public final class FontTab1Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView rvFontTab1;

  private FontTab1Binding(@NonNull RelativeLayout rootView, @NonNull RecyclerView rvFontTab1) {
    this.rootView = rootView;
    this.rvFontTab1 = rvFontTab1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FontTab1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FontTab1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here makes inflate return the layout's RelativeLayout rather than the parent.
    // bind relies on that when it casts.
    View root = inflater.inflate(R.layout.font_tab1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FontTab1Binding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.rv_font_tab1;
      // This searches the views below rootView for the list ID. A null result breaks to the error
      // path.
      RecyclerView rvFontTab1 = ViewBindings.findChildViewById(rootView, id);
      if (rvFontTab1 == null) {
        break missingId;
      }

      // Reached only if the list was found. The cast fails if the layout's top element stops being
      // a RelativeLayout.
      return new FontTab1Binding((RelativeLayout) rootView, rvFontTab1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
