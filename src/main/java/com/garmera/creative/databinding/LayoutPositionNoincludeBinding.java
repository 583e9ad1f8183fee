/*
 * Gives typed access to the views of the layout_position_noinclude layout: a ScrollView root and
 * twelve required children. It uses the same ids as LayoutPositionBinding, except that the two
 * ImageViews are imageView15 and imageView16 instead of 13 and 14. The inflate overloads build the
 * tree and hand its root to bind. bind checks each child in a fixed order, stops at the first
 * missing one and throws an exception that names it. Otherwise it returns a binding whose final
 * fields all refer to views inside that one tree.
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

public final class LayoutPositionNoincludeBinding implements ViewBinding {
  /**
   * Returned by getRoot; the root is not exposed through any other field of this binding.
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

  /**
   * Taken from imageView15 in this layout; code that uses imageView13 from LayoutPositionBinding
   * has to switch to this field when it binds this layout.
   */
  @NonNull
  public final ImageView imageView15;

  @NonNull
  public final ImageView imageView16;

  @NonNull
  public final ConstraintLayout layoutPositionMovex;

  @NonNull
  public final ConstraintLayout layoutPositionMovey;

  @NonNull
  public final TextView textmovex10;

  @NonNull
  public final TextView textmovey10;

  /**
   * Only bind calls this, and only after all twelve lookups succeed, so no field is ever null.
   */
  private LayoutPositionNoincludeBinding(@NonNull ScrollView rootView,
      @NonNull EditText editTextMoveX, @NonNull EditText editTextMoveY,
      @NonNull ImageButton imageButtonBackX, @NonNull ImageButton imageButtonBackY,
      @NonNull ImageButton imageButtonNextX, @NonNull ImageButton imageButtonNextY,
      @NonNull ImageView imageView15, @NonNull ImageView imageView16,
      @NonNull ConstraintLayout layoutPositionMovex,
      @NonNull ConstraintLayout layoutPositionMovey, @NonNull TextView textmovex10,
      @NonNull TextView textmovey10) {
    this.rootView = rootView;
    this.editTextMoveX = editTextMoveX;
    this.editTextMoveY = editTextMoveY;
    this.imageButtonBackX = imageButtonBackX;
    this.imageButtonBackY = imageButtonBackY;
    this.imageButtonNextX = imageButtonNextX;
    this.imageButtonNextY = imageButtonNextY;
    this.imageView15 = imageView15;
    this.imageView16 = imageView16;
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
  public static LayoutPositionNoincludeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, leaving the caller to place the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPositionNoincludeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater receives the parent only for building layout params, with attach false; addView
    // below does the attaching, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_position_noinclude, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root is cast to ScrollView only at the final constructor call, so a root of the wrong type
   * surfaces as ClassCastException after all children are found.
   */
  @NonNull
  public static LayoutPositionNoincludeBinding bind(@NonNull View rootView) {
    // The first child that is not found breaks out with its id for the error message.
    int id;
    // One shared exit: any failed lookup breaks here with id still holding the value it was given
    // just before the search.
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

      // The ImageView ids differ from the ones used in layout_position, so this lookup fails if
      // the layout still uses imageView13.
      id = R.id.imageView15;
      ImageView imageView15 = ViewBindings.findChildViewById(rootView, id);
      if (imageView15 == null) {
        break missingId;
      }

      id = R.id.imageView16;
      ImageView imageView16 = ViewBindings.findChildViewById(rootView, id);
      if (imageView16 == null) {
        break missingId;
      }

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

      // All twelve children are non-null here; the only failure left is the cast of rootView.
      return new LayoutPositionNoincludeBinding((ScrollView) rootView, editTextMoveX, editTextMoveY,
          imageButtonBackX, imageButtonBackY, imageButtonNextX, imageButtonNextY, imageView15,
          imageView16, layoutPositionMovex, layoutPositionMovey, textmovex10, textmovey10);
    }
    // Converts the numeric id to its resource name for the message, so a missing imageView16 is
    // reported by that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
