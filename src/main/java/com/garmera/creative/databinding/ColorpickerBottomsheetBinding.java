/*
 * Wraps the views of the colorpicker_bottomsheet layout in one object with a typed, non-null field
 * per view, so callers reach the buttons, cards, seek bars and edit texts without doing their own
 * lookups. Both inflate overloads lead into bind. bind looks up every required id under the root
 * in a fixed order and hands the results to the private constructor. If any lookup fails, bind
 * builds no object and throws with the name of the first missing id. The fields are final and set
 * once, so a binding stays tied to the view tree it was built from.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import codes.side.andcolorpicker.alpha.HSLAlphaColorPickerSeekBar;
import codes.side.andcolorpicker.hsl.HSLColorPickerSeekBar;

import com.garmera.creative.R;

/**
 * The constructor is private, so instances come only from bind, either directly or through
 * inflate; this keeps every field holding a view that was actually found.
 */
public final class ColorpickerBottomsheetBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot. bind casts the given root to LinearLayout, so the
   * layout's outermost element must be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton buttonDiagonal;

  @NonNull
  public final ImageButton buttonHorizontal;

  @NonNull
  public final ImageButton buttonRadial;

  @NonNull
  public final ImageButton buttonVertical;

  @NonNull
  public final CardView cardviewcolorColorpicker;

  @NonNull
  public final CardView cardviewgradientendColorpicker;

  @NonNull
  public final CardView cardviewgradientstartColorpicker;

  /**
   * Of the four seek bars, alpha has its own class, while hue, saturation and lightness share
   * HSLColorPickerSeekBar; code that handles all four together must allow for the two types.
   */
  @NonNull
  public final HSLAlphaColorPickerSeekBar colorpickerseekbarAlpha;

  @NonNull
  public final HSLColorPickerSeekBar colorpickerseekbarHue;

  @NonNull
  public final HSLColorPickerSeekBar colorpickerseekbarLightness;

  @NonNull
  public final HSLColorPickerSeekBar colorpickerseekbarSaturation;

  /**
   * Three separate text fields are bound, each looked up under its own id; the binding itself does
   * not link them to the seek bars or to each other.
   */
  @NonNull
  public final EditText edittextcolorColorpicker;

  @NonNull
  public final EditText edittextgradientendColorpicker;

  @NonNull
  public final EditText edittextgradientstartColorpicker;

  @NonNull
  public final ImageView imageviewDismiss;

  @NonNull
  public final ImageView imageviewSave;

  @NonNull
  public final LinearLayout linearlayouColorpickerseekbar;

  @NonNull
  public final LinearLayout linearlayoutgradientEditcolor;

  @NonNull
  public final LinearLayout linearlayoutgradientcolorEditcolor;

  @NonNull
  public final RelativeLayout relativelayoutcolorColorpicker;

  @NonNull
  public final RelativeLayout relativelayoutgradientendColorpicker;

  @NonNull
  public final RelativeLayout relativelayoutgradientstartColorpicker;

  @NonNull
  public final TextView textviewGradient;

  /**
   * Stores each argument as given. bind passes them in the same order as the field declarations,
   * so adding a view means changing the field, this parameter list and the call in bind together.
   */
  private ColorpickerBottomsheetBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton buttonDiagonal, @NonNull ImageButton buttonHorizontal,
      @NonNull ImageButton buttonRadial, @NonNull ImageButton buttonVertical,
      @NonNull CardView cardviewcolorColorpicker,
      @NonNull CardView cardviewgradientendColorpicker,
      @NonNull CardView cardviewgradientstartColorpicker,
      @NonNull HSLAlphaColorPickerSeekBar colorpickerseekbarAlpha,
      @NonNull HSLColorPickerSeekBar colorpickerseekbarHue,
      @NonNull HSLColorPickerSeekBar colorpickerseekbarLightness,
      @NonNull HSLColorPickerSeekBar colorpickerseekbarSaturation,
      @NonNull EditText edittextcolorColorpicker, @NonNull EditText edittextgradientendColorpicker,
      @NonNull EditText edittextgradientstartColorpicker, @NonNull ImageView imageviewDismiss,
      @NonNull ImageView imageviewSave, @NonNull LinearLayout linearlayouColorpickerseekbar,
      @NonNull LinearLayout linearlayoutgradientEditcolor,
      @NonNull LinearLayout linearlayoutgradientcolorEditcolor,
      @NonNull RelativeLayout relativelayoutcolorColorpicker,
      @NonNull RelativeLayout relativelayoutgradientendColorpicker,
      @NonNull RelativeLayout relativelayoutgradientstartColorpicker,
      @NonNull TextView textviewGradient) {
    this.rootView = rootView;
    this.buttonDiagonal = buttonDiagonal;
    this.buttonHorizontal = buttonHorizontal;
    this.buttonRadial = buttonRadial;
    this.buttonVertical = buttonVertical;
    this.cardviewcolorColorpicker = cardviewcolorColorpicker;
    this.cardviewgradientendColorpicker = cardviewgradientendColorpicker;
    this.cardviewgradientstartColorpicker = cardviewgradientstartColorpicker;
    this.colorpickerseekbarAlpha = colorpickerseekbarAlpha;
    this.colorpickerseekbarHue = colorpickerseekbarHue;
    this.colorpickerseekbarLightness = colorpickerseekbarLightness;
    this.colorpickerseekbarSaturation = colorpickerseekbarSaturation;
    this.edittextcolorColorpicker = edittextcolorColorpicker;
    this.edittextgradientendColorpicker = edittextgradientendColorpicker;
    this.edittextgradientstartColorpicker = edittextgradientstartColorpicker;
    this.imageviewDismiss = imageviewDismiss;
    this.imageviewSave = imageviewSave;
    this.linearlayouColorpickerseekbar = linearlayouColorpickerseekbar;
    this.linearlayoutgradientEditcolor = linearlayoutgradientEditcolor;
    this.linearlayoutgradientcolorEditcolor = linearlayoutgradientcolorEditcolor;
    this.relativelayoutcolorColorpicker = relativelayoutcolorColorpicker;
    this.relativelayoutgradientendColorpicker = relativelayoutgradientendColorpicker;
    this.relativelayoutgradientstartColorpicker = relativelayoutgradientstartColorpicker;
    this.textviewGradient = textviewGradient;
  }

  /**
   * Returns the same root that bind received, so the caller adds this view to its window or sheet,
   * and the fields point into that tree.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent: the view gets no layout params from a parent and is not attached
   * anywhere.
   */
  @NonNull
  public static ColorpickerBottomsheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater uses parent to produce matching layout params for the root; when attachToParent
   * is true, parent must be non-null because it receives addView.
   */
  @NonNull
  public static ColorpickerBottomsheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so the returned root is the inflated layout
    // itself rather than the parent. bind needs that root, since it casts it to LinearLayout and
    // searches under it.
    View root = inflater.inflate(R.layout.colorpicker_bottomsheet, parent, false);
    // Attaching after inflation gives the same tree as letting the inflater attach, while root
    // still refers to the layout's own top view.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on a view tree that is already inflated, such as one from a fragment or dialog; rootView
   * must be the layout's top LinearLayout or the final cast fails.
   */
  @NonNull
  public static ColorpickerBottomsheetBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // Each step assigns id before its lookup, so when a break leaves the block, id still holds the
    // id that failed. The return inside is reached only when all twenty-three lookups succeed.
    missingId: {
      id = R.id.button_diagonal;
      // findChildViewById searches the children of rootView rather than matching rootView itself,
      // and returns null when nothing carries the id; that null is what sends control to the
      // break.
      ImageButton buttonDiagonal = ViewBindings.findChildViewById(rootView, id);
      if (buttonDiagonal == null) {
        break missingId;
      }

      id = R.id.button_horizontal;
      ImageButton buttonHorizontal = ViewBindings.findChildViewById(rootView, id);
      if (buttonHorizontal == null) {
        break missingId;
      }

      id = R.id.button_radial;
      ImageButton buttonRadial = ViewBindings.findChildViewById(rootView, id);
      if (buttonRadial == null) {
        break missingId;
      }

      id = R.id.button_vertical;
      ImageButton buttonVertical = ViewBindings.findChildViewById(rootView, id);
      if (buttonVertical == null) {
        break missingId;
      }

      id = R.id.cardviewcolor_colorpicker;
      CardView cardviewcolorColorpicker = ViewBindings.findChildViewById(rootView, id);
      if (cardviewcolorColorpicker == null) {
        break missingId;
      }

      id = R.id.cardviewgradientend_colorpicker;
      CardView cardviewgradientendColorpicker = ViewBindings.findChildViewById(rootView, id);
      if (cardviewgradientendColorpicker == null) {
        break missingId;
      }

      id = R.id.cardviewgradientstart_colorpicker;
      CardView cardviewgradientstartColorpicker = ViewBindings.findChildViewById(rootView, id);
      if (cardviewgradientstartColorpicker == null) {
        break missingId;
      }

      id = R.id.colorpickerseekbar_alpha;
      HSLAlphaColorPickerSeekBar colorpickerseekbarAlpha = ViewBindings.findChildViewById(rootView, id);
      if (colorpickerseekbarAlpha == null) {
        break missingId;
      }

      id = R.id.colorpickerseekbar_hue;
      HSLColorPickerSeekBar colorpickerseekbarHue = ViewBindings.findChildViewById(rootView, id);
      if (colorpickerseekbarHue == null) {
        break missingId;
      }

      id = R.id.colorpickerseekbar_lightness;
      HSLColorPickerSeekBar colorpickerseekbarLightness = ViewBindings.findChildViewById(rootView, id);
      if (colorpickerseekbarLightness == null) {
        break missingId;
      }

      id = R.id.colorpickerseekbar_saturation;
      HSLColorPickerSeekBar colorpickerseekbarSaturation = ViewBindings.findChildViewById(rootView, id);
      if (colorpickerseekbarSaturation == null) {
        break missingId;
      }

      id = R.id.edittextcolor_colorpicker;
      EditText edittextcolorColorpicker = ViewBindings.findChildViewById(rootView, id);
      if (edittextcolorColorpicker == null) {
        break missingId;
      }

      id = R.id.edittextgradientend_colorpicker;
      EditText edittextgradientendColorpicker = ViewBindings.findChildViewById(rootView, id);
      if (edittextgradientendColorpicker == null) {
        break missingId;
      }

      id = R.id.edittextgradientstart_colorpicker;
      EditText edittextgradientstartColorpicker = ViewBindings.findChildViewById(rootView, id);
      if (edittextgradientstartColorpicker == null) {
        break missingId;
      }

      id = R.id.imageview_dismiss;
      ImageView imageviewDismiss = ViewBindings.findChildViewById(rootView, id);
      if (imageviewDismiss == null) {
        break missingId;
      }

      id = R.id.imageview_save;
      ImageView imageviewSave = ViewBindings.findChildViewById(rootView, id);
      if (imageviewSave == null) {
        break missingId;
      }

      id = R.id.linearlayou_colorpickerseekbar;
      LinearLayout linearlayouColorpickerseekbar = ViewBindings.findChildViewById(rootView, id);
      if (linearlayouColorpickerseekbar == null) {
        break missingId;
      }

      id = R.id.linearlayoutgradient_editcolor;
      LinearLayout linearlayoutgradientEditcolor = ViewBindings.findChildViewById(rootView, id);
      if (linearlayoutgradientEditcolor == null) {
        break missingId;
      }

      id = R.id.linearlayoutgradientcolor_editcolor;
      LinearLayout linearlayoutgradientcolorEditcolor = ViewBindings.findChildViewById(rootView, id);
      if (linearlayoutgradientcolorEditcolor == null) {
        break missingId;
      }

      id = R.id.relativelayoutcolor_colorpicker;
      RelativeLayout relativelayoutcolorColorpicker = ViewBindings.findChildViewById(rootView, id);
      if (relativelayoutcolorColorpicker == null) {
        break missingId;
      }

      id = R.id.relativelayoutgradientend_colorpicker;
      RelativeLayout relativelayoutgradientendColorpicker = ViewBindings.findChildViewById(rootView, id);
      if (relativelayoutgradientendColorpicker == null) {
        break missingId;
      }

      id = R.id.relativelayoutgradientstart_colorpicker;
      RelativeLayout relativelayoutgradientstartColorpicker = ViewBindings.findChildViewById(rootView, id);
      if (relativelayoutgradientstartColorpicker == null) {
        break missingId;
      }

      id = R.id.textview_gradient;
      TextView textviewGradient = ViewBindings.findChildViewById(rootView, id);
      if (textviewGradient == null) {
        break missingId;
      }

      // Reached only after every lookup returned a view; the cast assumes rootView is a
      // LinearLayout and throws ClassCastException otherwise.
      return new ColorpickerBottomsheetBinding((LinearLayout) rootView, buttonDiagonal,
          buttonHorizontal, buttonRadial, buttonVertical, cardviewcolorColorpicker,
          cardviewgradientendColorpicker, cardviewgradientstartColorpicker,
          colorpickerseekbarAlpha, colorpickerseekbarHue, colorpickerseekbarLightness,
          colorpickerseekbarSaturation, edittextcolorColorpicker, edittextgradientendColorpicker,
          edittextgradientstartColorpicker, imageviewDismiss, imageviewSave,
          linearlayouColorpickerseekbar, linearlayoutgradientEditcolor,
          linearlayoutgradientcolorEditcolor, relativelayoutcolorColorpicker,
          relativelayoutgradientendColorpicker, relativelayoutgradientstartColorpicker,
          textviewGradient);
    }
    // Turns the saved id into a readable resource name. For example, if button_diagonal was found
    // but button_horizontal was not, id is R.id.button_horizontal and the name has the form
    // package:id/button_horizontal.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as a NullPointerException with that name appended, so the caller sees
    // which view the layout lacked rather than meeting a later null dereference.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
