/*
 * Gives typed access to the views of the layout_shadow resource: it inflates that layout, or takes
 * a root that is already inflated, finds each required child by id and stores them in public final
 * fields under a ScrollView root. Both inflate overloads end in bind, and bind is the only code
 * that constructs a binding, so every instance holds a full set of non-null views. Lookups run in
 * a fixed order and stop at the first id not found, which becomes a NullPointerException naming
 * that resource. Each call builds a new binding, and there are no static fields.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

public final class LayoutShadowBinding implements ViewBinding {
  /**
   * Root of the inflated tree. It is kept private and handed out only through getRoot, so callers
   * attach or show the layout as a whole.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each public field is final and set once by the private constructor, so a binding keeps the
   * same view references for its lifetime. The non-null promise holds because bind constructs a
   * binding only after every lookup has succeeded.
   */
  @NonNull
  public final CardView cardviewColorend;

  @NonNull
  public final CardView cardviewColorstart;

  @NonNull
  public final EditText edittextBlur;

  @NonNull
  public final EditText edittextRotate;

  @NonNull
  public final ImageView imageView10;

  @NonNull
  public final ImageView imageView11;

  @NonNull
  public final ImageView imageView12;

  @NonNull
  public final ImageButton imagebuttonBackBlur;

  @NonNull
  public final ImageButton imagebuttonBackRotate;

  @NonNull
  public final ImageButton imagebuttonNextBlur;

  @NonNull
  public final ImageButton imagebuttonNextRotate;

  @NonNull
  public final ConstraintLayout layoutBlur;

  @NonNull
  public final ConstraintLayout layoutColor;

  @NonNull
  public final ConstraintLayout layoutLongShadow;

  @NonNull
  public final LinearLayout layoutShadow;

  @NonNull
  public final RelativeLayout relativelayoutColorend;

  @NonNull
  public final RelativeLayout relativelayoutColorstart;

  @NonNull
  public final TextView textLongShadow;

  @NonNull
  public final TextView textShadow;

  @NonNull
  public final TextView textviewColorend;

  @NonNull
  public final TextView textviewColorstart;

  @NonNull
  public final TextView textviewX10Blur;

  @NonNull
  public final TextView textviewX10Rotate;

  /**
   * Private, so bind is the only entry point. It only copies references and does no checking of
   * its own, relying on the lookups in bind.
   */
  private LayoutShadowBinding(@NonNull ScrollView rootView, @NonNull CardView cardviewColorend,
      @NonNull CardView cardviewColorstart, @NonNull EditText edittextBlur,
      @NonNull EditText edittextRotate, @NonNull ImageView imageView10,
      @NonNull ImageView imageView11, @NonNull ImageView imageView12,
      @NonNull ImageButton imagebuttonBackBlur, @NonNull ImageButton imagebuttonBackRotate,
      @NonNull ImageButton imagebuttonNextBlur, @NonNull ImageButton imagebuttonNextRotate,
      @NonNull ConstraintLayout layoutBlur, @NonNull ConstraintLayout layoutColor,
      @NonNull ConstraintLayout layoutLongShadow, @NonNull LinearLayout layoutShadow,
      @NonNull RelativeLayout relativelayoutColorend,
      @NonNull RelativeLayout relativelayoutColorstart, @NonNull TextView textLongShadow,
      @NonNull TextView textShadow, @NonNull TextView textviewColorend,
      @NonNull TextView textviewColorstart, @NonNull TextView textviewX10Blur,
      @NonNull TextView textviewX10Rotate) {
    this.rootView = rootView;
    this.cardviewColorend = cardviewColorend;
    this.cardviewColorstart = cardviewColorstart;
    this.edittextBlur = edittextBlur;
    this.edittextRotate = edittextRotate;
    this.imageView10 = imageView10;
    this.imageView11 = imageView11;
    this.imageView12 = imageView12;
    this.imagebuttonBackBlur = imagebuttonBackBlur;
    this.imagebuttonBackRotate = imagebuttonBackRotate;
    this.imagebuttonNextBlur = imagebuttonNextBlur;
    this.imagebuttonNextRotate = imagebuttonNextRotate;
    this.layoutBlur = layoutBlur;
    this.layoutColor = layoutColor;
    this.layoutLongShadow = layoutLongShadow;
    this.layoutShadow = layoutShadow;
    this.relativelayoutColorend = relativelayoutColorend;
    this.relativelayoutColorstart = relativelayoutColorstart;
    this.textLongShadow = textLongShadow;
    this.textShadow = textShadow;
    this.textviewColorend = textviewColorend;
    this.textviewColorstart = textviewColorstart;
    this.textviewX10Blur = textviewX10Blur;
    this.textviewX10Rotate = textviewX10Rotate;
  }

  /**
   * Implements ViewBinding with the narrower ScrollView return type, so callers need no cast when
   * using the root.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and attachToParent false, so no parent supplies layout params and
   * the root stays detached.
   */
  @NonNull
  public static LayoutShadowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since it is dereferenced for addView.
   */
  @NonNull
  public static LayoutShadowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing a parent with attachToRoot false still lets the parent's layout params apply, and
    // the returned view is the layout root itself. With true, inflate would return the parent
    // instead, and bind would then search the wrong view.
    View root = inflater.inflate(R.layout.layout_shadow, parent, false);
    // Attaching by hand after inflation lets the same root be added to the parent and also passed
    // to bind.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also usable on a root inflated elsewhere. rootView must be a ScrollView with every required id
   * somewhere beneath it, or this throws.
   */
  @NonNull
  public static LayoutShadowBinding bind(@NonNull View rootView) {
    // The first missing view leaves the block with its id set for the error below.
    int id;
    missingId: {
      // Ids are checked in field order, so when several are missing only the first is reported.
      // For example, if cardview_colorstart and edittext_blur are both absent, id holds
      // R.id.cardview_colorstart when the block is left.
      id = R.id.cardview_colorend;
      // findChildViewById searches the views under rootView and returns null when the id is
      // absent, rather than throwing. That null is what drives each break check.
      CardView cardviewColorend = ViewBindings.findChildViewById(rootView, id);
      if (cardviewColorend == null) {
        break missingId;
      }

      id = R.id.cardview_colorstart;
      CardView cardviewColorstart = ViewBindings.findChildViewById(rootView, id);
      if (cardviewColorstart == null) {
        break missingId;
      }

      id = R.id.edittext_blur;
      EditText edittextBlur = ViewBindings.findChildViewById(rootView, id);
      if (edittextBlur == null) {
        break missingId;
      }

      id = R.id.edittext_rotate;
      EditText edittextRotate = ViewBindings.findChildViewById(rootView, id);
      if (edittextRotate == null) {
        break missingId;
      }

      id = R.id.imageView10;
      ImageView imageView10 = ViewBindings.findChildViewById(rootView, id);
      if (imageView10 == null) {
        break missingId;
      }

      id = R.id.imageView11;
      ImageView imageView11 = ViewBindings.findChildViewById(rootView, id);
      if (imageView11 == null) {
        break missingId;
      }

      id = R.id.imageView12;
      ImageView imageView12 = ViewBindings.findChildViewById(rootView, id);
      if (imageView12 == null) {
        break missingId;
      }

      id = R.id.imagebutton_back_blur;
      ImageButton imagebuttonBackBlur = ViewBindings.findChildViewById(rootView, id);
      if (imagebuttonBackBlur == null) {
        break missingId;
      }

      id = R.id.imagebutton_back_rotate;
      ImageButton imagebuttonBackRotate = ViewBindings.findChildViewById(rootView, id);
      if (imagebuttonBackRotate == null) {
        break missingId;
      }

      id = R.id.imagebutton_next_blur;
      ImageButton imagebuttonNextBlur = ViewBindings.findChildViewById(rootView, id);
      if (imagebuttonNextBlur == null) {
        break missingId;
      }

      id = R.id.imagebutton_next_rotate;
      ImageButton imagebuttonNextRotate = ViewBindings.findChildViewById(rootView, id);
      if (imagebuttonNextRotate == null) {
        break missingId;
      }

      id = R.id.layout_blur;
      ConstraintLayout layoutBlur = ViewBindings.findChildViewById(rootView, id);
      if (layoutBlur == null) {
        break missingId;
      }

      id = R.id.layout_color;
      ConstraintLayout layoutColor = ViewBindings.findChildViewById(rootView, id);
      if (layoutColor == null) {
        break missingId;
      }

      id = R.id.layout_long_shadow;
      ConstraintLayout layoutLongShadow = ViewBindings.findChildViewById(rootView, id);
      if (layoutLongShadow == null) {
        break missingId;
      }

      id = R.id.layout_shadow;
      LinearLayout layoutShadow = ViewBindings.findChildViewById(rootView, id);
      if (layoutShadow == null) {
        break missingId;
      }

      id = R.id.relativelayout_colorend;
      RelativeLayout relativelayoutColorend = ViewBindings.findChildViewById(rootView, id);
      if (relativelayoutColorend == null) {
        break missingId;
      }

      id = R.id.relativelayout_colorstart;
      RelativeLayout relativelayoutColorstart = ViewBindings.findChildViewById(rootView, id);
      if (relativelayoutColorstart == null) {
        break missingId;
      }

      id = R.id.text_long_shadow;
      TextView textLongShadow = ViewBindings.findChildViewById(rootView, id);
      if (textLongShadow == null) {
        break missingId;
      }

      id = R.id.text_shadow;
      TextView textShadow = ViewBindings.findChildViewById(rootView, id);
      if (textShadow == null) {
        break missingId;
      }

      id = R.id.textview_colorend;
      TextView textviewColorend = ViewBindings.findChildViewById(rootView, id);
      if (textviewColorend == null) {
        break missingId;
      }

      id = R.id.textview_colorstart;
      TextView textviewColorstart = ViewBindings.findChildViewById(rootView, id);
      if (textviewColorstart == null) {
        break missingId;
      }

      id = R.id.textview_x10_blur;
      TextView textviewX10Blur = ViewBindings.findChildViewById(rootView, id);
      if (textviewX10Blur == null) {
        break missingId;
      }

      id = R.id.textview_x10_rotate;
      TextView textviewX10Rotate = ViewBindings.findChildViewById(rootView, id);
      if (textviewX10Rotate == null) {
        break missingId;
      }

      // Reached only when every lookup has succeeded. The ScrollView cast comes last, so a root of
      // another type fails with ClassCastException only after all the ids were found.
      return new LayoutShadowBinding((ScrollView) rootView, cardviewColorend, cardviewColorstart,
          edittextBlur, edittextRotate, imageView10, imageView11, imageView12, imagebuttonBackBlur,
          imagebuttonBackRotate, imagebuttonNextBlur, imagebuttonNextRotate, layoutBlur,
          layoutColor, layoutLongShadow, layoutShadow, relativelayoutColorend,
          relativelayoutColorstart, textLongShadow, textShadow, textviewColorend,
          textviewColorstart, textviewX10Blur, textviewX10Rotate);
    }
    // getResourceName gives the full package:type/entry form of the id, so the message names
    // exactly which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown here instead of returning null, which keeps the @NonNull
    // contract of bind and of both inflate methods.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
