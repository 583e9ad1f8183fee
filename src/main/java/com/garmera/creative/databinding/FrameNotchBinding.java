/*
 * Binds the frame_notch layout: inflate builds the view tree and hands the root to bind, which
 * looks up twelve child views by ID, wraps the included top-editor view in its own
 * LayoutTopEditorBinding, and stores them all in final fields. A binding is built only when every
 * lookup succeeds; otherwise bind throws, naming the first ID it failed to find. Callers reach the
 * RelativeLayout root through getRoot.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

public final class FrameNotchBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton buttonNotchDrop;

  @NonNull
  public final ImageButton buttonNotchOval;

  @NonNull
  public final ImageButton buttonNotchRounded;

  @NonNull
  public final ImageButton buttonNotchSquare;

  @NonNull
  public final EditText edittextSize;

  @NonNull
  public final ImageButton imageButtonResizeLess;

  @NonNull
  public final ImageButton imageButtonResizeMore;

  @NonNull
  public final ImageView imageView21;

  /**
   * Nested binding for the included top-editor layout, built in bind from the view found under the
   * include ID.
   */
  @NonNull
  public final LayoutTopEditorBinding include;

  @NonNull
  public final ConstraintLayout linearlayoutSize;

  @NonNull
  public final ConstraintLayout notch;

  @NonNull
  public final TextView textsizeX10;

  private FrameNotchBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton buttonNotchDrop,
      @NonNull ImageButton buttonNotchOval, @NonNull ImageButton buttonNotchRounded,
      @NonNull ImageButton buttonNotchSquare, @NonNull EditText edittextSize,
      @NonNull ImageButton imageButtonResizeLess, @NonNull ImageButton imageButtonResizeMore,
      @NonNull ImageView imageView21, @NonNull LayoutTopEditorBinding include,
      @NonNull ConstraintLayout linearlayoutSize, @NonNull ConstraintLayout notch,
      @NonNull TextView textsizeX10) {
    this.rootView = rootView;
    this.buttonNotchDrop = buttonNotchDrop;
    this.buttonNotchOval = buttonNotchOval;
    this.buttonNotchRounded = buttonNotchRounded;
    this.buttonNotchSquare = buttonNotchSquare;
    this.edittextSize = edittextSize;
    this.imageButtonResizeLess = imageButtonResizeLess;
    this.imageButtonResizeMore = imageButtonResizeMore;
    this.imageView21 = imageView21;
    this.include = include;
    this.linearlayoutSize = linearlayoutSize;
    this.notch = notch;
    this.textsizeX10 = textsizeX10;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrameNotchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching so the parent can supply layout parameters, then adds the root by
   * hand when attachToParent is true. That path needs a non-null parent, or addView throws a
   * NullPointerException.
   */
  @NonNull
  public static FrameNotchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.frame_notch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrameNotchBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress so that, after a break out of the labelled block, the
    // error can name exactly the view that was missing.
    int id;
    // Each lookup below runs in a fixed order and breaks out at the first null. If two views are
    // absent, only the earlier one is reported, for example button_notch_drop before
    // edittext_size.
    missingId: {
      id = R.id.button_notch_drop;
      ImageButton buttonNotchDrop = ViewBindings.findChildViewById(rootView, id);
      if (buttonNotchDrop == null) {
        break missingId;
      }

      id = R.id.button_notch_oval;
      ImageButton buttonNotchOval = ViewBindings.findChildViewById(rootView, id);
      if (buttonNotchOval == null) {
        break missingId;
      }

      id = R.id.button_notch_rounded;
      ImageButton buttonNotchRounded = ViewBindings.findChildViewById(rootView, id);
      if (buttonNotchRounded == null) {
        break missingId;
      }

      id = R.id.button_notch_square;
      ImageButton buttonNotchSquare = ViewBindings.findChildViewById(rootView, id);
      if (buttonNotchSquare == null) {
        break missingId;
      }

      id = R.id.edittext_size;
      EditText edittextSize = ViewBindings.findChildViewById(rootView, id);
      if (edittextSize == null) {
        break missingId;
      }

      id = R.id.imageButton_resize_less;
      ImageButton imageButtonResizeLess = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonResizeLess == null) {
        break missingId;
      }

      id = R.id.imageButton_resize_more;
      ImageButton imageButtonResizeMore = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonResizeMore == null) {
        break missingId;
      }

      id = R.id.imageView21;
      ImageView imageView21 = ViewBindings.findChildViewById(rootView, id);
      if (imageView21 == null) {
        break missingId;
      }

      id = R.id.include;
      // Looked up as a plain View and checked for null before being wrapped, so a missing include
      // is reported under its own ID.
      View include = ViewBindings.findChildViewById(rootView, id);
      if (include == null) {
        break missingId;
      }
      LayoutTopEditorBinding binding_include = LayoutTopEditorBinding.bind(include);

      id = R.id.linearlayout_size;
      ConstraintLayout linearlayoutSize = ViewBindings.findChildViewById(rootView, id);
      if (linearlayoutSize == null) {
        break missingId;
      }

      id = R.id.notch;
      ConstraintLayout notch = ViewBindings.findChildViewById(rootView, id);
      if (notch == null) {
        break missingId;
      }

      id = R.id.textsize_x10;
      TextView textsizeX10 = ViewBindings.findChildViewById(rootView, id);
      if (textsizeX10 == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout; a layout whose root is another type would make this
      // cast throw a ClassCastException.
      return new FrameNotchBinding((RelativeLayout) rootView, buttonNotchDrop, buttonNotchOval,
          buttonNotchRounded, buttonNotchSquare, edittextSize, imageButtonResizeLess,
          imageButtonResizeMore, imageView21, binding_include, linearlayoutSize, notch, textsizeX10
          );
    }
    // Reached only through a break, with id still set to the failed lookup; the resource's full
    // name goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
