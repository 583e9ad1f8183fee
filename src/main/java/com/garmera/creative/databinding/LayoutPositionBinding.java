/*
 * Gives typed access to the views of the layout_position layout, whose root is a ScrollView. The
 * root holds two EditTexts, four ImageButtons, two ImageViews, two ConstraintLayouts and two
 * TextViews, and all of them are required. The inflate overloads create this tree and pass its
 * root to bind. bind looks up each child by id in a fixed order and builds the binding only when
 * all twelve are found. Otherwise it throws and names the first missing id. Each field is final
 * and is set once in the private constructor, so a binding always points at one inflated tree.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

public final class LayoutPositionBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; unlike the list bindings, no public field here
   * refers to the root.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText editTextMoveX;

  @NonNull
  public final EditText editTextMoveY;

  @NonNull
  public final ImageButton imageButtonBackX;

  @NonNull
  public final ImageButton imageButtonBackY;

  @NonNull
  public final ImageButton imageButtonNextX;

  @NonNull
  public final ImageButton imageButtonNextY;

  @NonNull
  public final ImageView imageView13;

  @NonNull
  public final ImageView imageView14;

  @NonNull
  public final ConstraintLayout layoutPositionMovex;

  @NonNull
  public final ConstraintLayout layoutPositionMovey;

  @NonNull
  public final TextView textmovex10;

  @NonNull
  public final TextView textmovey10;

  /**
   * Private, so instances are created only by bind after every lookup has succeeded.
   */
  private LayoutPositionBinding(@NonNull ScrollView rootView, @NonNull EditText editTextMoveX,
      @NonNull EditText editTextMoveY, @NonNull ImageButton imageButtonBackX,
      @NonNull ImageButton imageButtonBackY, @NonNull ImageButton imageButtonNextX,
      @NonNull ImageButton imageButtonNextY, @NonNull ImageView imageView13,
      @NonNull ImageView imageView14, @NonNull ConstraintLayout layoutPositionMovex,
      @NonNull ConstraintLayout layoutPositionMovey, @NonNull TextView textmovex10,
      @NonNull TextView textmovey10) {
    this.rootView = rootView;
    this.editTextMoveX = editTextMoveX;
    this.editTextMoveY = editTextMoveY;
    this.imageButtonBackX = imageButtonBackX;
    this.imageButtonBackY = imageButtonBackY;
    this.imageButtonNextX = imageButtonNextX;
    this.imageButtonNextY = imageButtonNextY;
    this.imageView13 = imageView13;
    this.imageView14 = imageView14;
    this.layoutPositionMovex = layoutPositionMovex;
    this.layoutPositionMovey = layoutPositionMovey;
    this.textmovex10 = textmovex10;
    this.textmovey10 = textmovey10;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPositionBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attach false, so the returned root is detached and has no
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPositionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater create suitable layout params for the root, while attach
    // false keeps control of attachment here; with attachToParent true, parent must be non-null or
    // addView fails.
    View root = inflater.inflate(R.layout.layout_position, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Unlike the list bindings, the root is not cast until the constructor call, so a non-ScrollView
   * root is detected only after all twelve children are found.
   */
  @NonNull
  public static LayoutPositionBinding bind(@NonNull View rootView) {
    // The first child that is not found breaks out with its id for the error message.
    int id;
    // Each lookup first stores its id, then leaves the block on null, so after any break id names
    // exactly the view that was missing.
    missingId: {
      id = R.id.editText_move_x;
      EditText editTextMoveX = ViewBindings.findChildViewById(rootView, id);
      if (editTextMoveX == null) {
        break missingId;
      }

      id = R.id.editText_move_y;
      EditText editTextMoveY = ViewBindings.findChildViewById(rootView, id);
      if (editTextMoveY == null) {
        break missingId;
      }

      // The four image buttons are checked back-x, back-y, next-x, next-y; this order decides
      // which id is reported when several are absent.
      id = R.id.imageButton_back_x;
      ImageButton imageButtonBackX = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonBackX == null) {
        break missingId;
      }

      id = R.id.imageButton_back_y;
      ImageButton imageButtonBackY = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonBackY == null) {
        break missingId;
      }

      id = R.id.imageButton_next_x;
      ImageButton imageButtonNextX = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonNextX == null) {
        break missingId;
      }

      id = R.id.imageButton_next_y;
      ImageButton imageButtonNextY = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonNextY == null) {
        break missingId;
      }

      id = R.id.imageView13;
      ImageView imageView13 = ViewBindings.findChildViewById(rootView, id);
      if (imageView13 == null) {
        break missingId;
      }

      id = R.id.imageView14;
      ImageView imageView14 = ViewBindings.findChildViewById(rootView, id);
      if (imageView14 == null) {
        break missingId;
      }

      // The two ConstraintLayouts are looked up like the other children and must be descendants of
      // the root.
      id = R.id.layout_position_movex;
      ConstraintLayout layoutPositionMovex = ViewBindings.findChildViewById(rootView, id);
      if (layoutPositionMovex == null) {
        break missingId;
      }

      id = R.id.layout_position_movey;
      ConstraintLayout layoutPositionMovey = ViewBindings.findChildViewById(rootView, id);
      if (layoutPositionMovey == null) {
        break missingId;
      }

      id = R.id.textmovex10;
      TextView textmovex10 = ViewBindings.findChildViewById(rootView, id);
      if (textmovex10 == null) {
        break missingId;
      }

      id = R.id.textmovey10;
      TextView textmovey10 = ViewBindings.findChildViewById(rootView, id);
      if (textmovey10 == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null; the cast of rootView to ScrollView can
      // still throw ClassCastException at this point.
      return new LayoutPositionBinding((ScrollView) rootView, editTextMoveX, editTextMoveY,
          imageButtonBackX, imageButtonBackY, imageButtonNextX, imageButtonNextY, imageView13,
          imageView14, layoutPositionMovex, layoutPositionMovey, textmovex10, textmovey10);
    }
    // getResourceName maps the int id to its resource name, so a missing imageView14 appears by
    // name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
