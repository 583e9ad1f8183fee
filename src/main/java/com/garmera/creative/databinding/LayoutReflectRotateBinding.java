/*
 * Gives typed access to the views of the layout_reflect_rotate layout: a ConstraintLayout root
 * holding four required ImageButtons for reflecting and rotating. The inflate overloads build the
 * tree and pass its root to bind. bind looks up the four buttons in order and throws, naming the
 * id, at the first one it cannot find. When all four are found, it returns a binding that also
 * exposes the root itself through a named field.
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

public final class LayoutReflectRotateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton buttonReflectHorizontal;

  @NonNull
  public final ImageButton buttonReflectVertical;

  @NonNull
  public final ImageButton buttonRotateLeft;

  @NonNull
  public final ImageButton buttonRotateRight;

  /**
   * Holds the same object as rootView, because bind fills it by casting the root rather than by
   * looking up a child.
   */
  @NonNull
  public final ConstraintLayout constraintlayoutReflectrotate;

  private LayoutReflectRotateBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton buttonReflectHorizontal, @NonNull ImageButton buttonReflectVertical,
      @NonNull ImageButton buttonRotateLeft, @NonNull ImageButton buttonRotateRight,
      @NonNull ConstraintLayout constraintlayoutReflectrotate) {
    this.rootView = rootView;
    this.buttonReflectHorizontal = buttonReflectHorizontal;
    this.buttonReflectVertical = buttonReflectVertical;
    this.buttonRotateLeft = buttonRotateLeft;
    this.buttonRotateRight = buttonRotateRight;
    this.constraintlayoutReflectrotate = constraintlayoutReflectrotate;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutReflectRotateBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is returned detached and has no parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutReflectRotateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach false leaves attachment to the addView below, and the parent is passed only so layout
    // params can be built; parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.layout_reflect_rotate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutReflectRotateBinding bind(@NonNull View rootView) {
    // The first child that is not found breaks out with its id for the error message.
    int id;
    // Every lookup sets id before searching, so a break leaves id naming the first button that is
    // absent, with the order horizontal, vertical, left, right.
    missingId: {
      id = R.id.button_reflect_horizontal;
      ImageButton buttonReflectHorizontal = ViewBindings.findChildViewById(rootView, id);
      if (buttonReflectHorizontal == null) {
        break missingId;
      }

      id = R.id.button_reflect_vertical;
      ImageButton buttonReflectVertical = ViewBindings.findChildViewById(rootView, id);
      if (buttonReflectVertical == null) {
        break missingId;
      }

      id = R.id.button_rotate_left;
      ImageButton buttonRotateLeft = ViewBindings.findChildViewById(rootView, id);
      if (buttonRotateLeft == null) {
        break missingId;
      }

      id = R.id.button_rotate_right;
      ImageButton buttonRotateRight = ViewBindings.findChildViewById(rootView, id);
      if (buttonRotateRight == null) {
        break missingId;
      }

      // Done after the lookups, so a root that is not a ConstraintLayout throws ClassCastException
      // only once all four buttons exist.
      ConstraintLayout constraintlayoutReflectrotate = (ConstraintLayout) rootView;

      // The root is cast a second time for rootView, which gives the same object as
      // constraintlayoutReflectrotate.
      return new LayoutReflectRotateBinding((ConstraintLayout) rootView, buttonReflectHorizontal,
          buttonReflectVertical, buttonRotateLeft, buttonRotateRight, constraintlayoutReflectrotate
          );
    }
    // getResourceName turns the int id into its resource name, so the exception names
    // button_rotate_left rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
