/*
 * Gives typed access to the single image button in the recycler_icons layout, whose root is a
 * ConstraintLayout. inflate builds the tree and passes it to bind. bind looks up the button and
 * either returns a binding holding the root and the button or throws with the name of the missing
 * id.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

public final class RecyclerIconsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton imageButton;

  private RecyclerIconsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton imageButton) {
    this.rootView = rootView;
    this.imageButton = imageButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerIconsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerIconsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still uses parent for layout parameters. addView then
    // attaches the root only when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.recycler_icons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerIconsBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is then reported.
    int id;
    missingId: {
      id = R.id.image_button;
      ImageButton imageButton = ViewBindings.findChildViewById(rootView, id);
      if (imageButton == null) {
        break missingId;
      }

      // The root is cast only here, so a layout whose root is not a ConstraintLayout throws
      // ClassCastException after the button was found.
      return new RecyclerIconsBinding((ConstraintLayout) rootView, imageButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
