/*
 * Binds the layout_color layout, whose root is a LinearLayout, exposing ten views as public final
 * fields: two ImageButtons, two CardViews, two ImageViews, two RelativeLayouts and two TextViews.
 * Both inflate overloads go through bind, which looks each view up by ID and constructs the
 * binding only after all ten are found. A missing view makes bind throw with that view's resource
 * name, and a root of another type fails at the cast, so callers never receive a partly filled
 * binding.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.garmera.creative.R;

/**
 * The private constructor makes bind the single way to obtain an instance.
 */
public final class LayoutColorBinding implements ViewBinding {
  /**
   * The same object that was passed to bind; getRoot returns it typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton buttonInvertedNo;

  @NonNull
  public final ImageButton buttonInvertedYes;

  @NonNull
  public final CardView cardviewColorend;

  @NonNull
  public final CardView cardviewColorstart;

  @NonNull
  public final ImageView imageView22;

  @NonNull
  public final ImageView imageView23;

  @NonNull
  public final RelativeLayout relativelayoutColorend;

  @NonNull
  public final RelativeLayout relativelayoutColorstart;

  @NonNull
  public final TextView textviewColorend;

  @NonNull
  public final TextView textviewColorstart;

  /**
   * Assigns without checks because every argument has already been tested against null in bind.
   */
  private LayoutColorBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton buttonInvertedNo, @NonNull ImageButton buttonInvertedYes,
      @NonNull CardView cardviewColorend, @NonNull CardView cardviewColorstart,
      @NonNull ImageView imageView22, @NonNull ImageView imageView23,
      @NonNull RelativeLayout relativelayoutColorend,
      @NonNull RelativeLayout relativelayoutColorstart, @NonNull TextView textviewColorend,
      @NonNull TextView textviewColorstart) {
    this.rootView = rootView;
    this.buttonInvertedNo = buttonInvertedNo;
    this.buttonInvertedYes = buttonInvertedYes;
    this.cardviewColorend = cardviewColorend;
    this.cardviewColorstart = cardviewColorstart;
    this.imageView22 = imageView22;
    this.imageView23 = imageView23;
    this.relativelayoutColorend = relativelayoutColorend;
    this.relativelayoutColorstart = relativelayoutColorstart;
    this.textviewColorend = textviewColorend;
    this.textviewColorstart = textviewColorstart;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutColorBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is supplied, so layout parameters written on the XML root are not turned into
    // LayoutParams at this point.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is told not to attach so that it returns the inflated root instead of parent, which
    // is what bind expects.
    View root = inflater.inflate(R.layout.layout_color, parent, false);
    // A true attachToParent requires a non-null parent, otherwise addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also usable on a tree this class did not inflate, provided it has a LinearLayout root and all
   * ten IDs.
   */
  @NonNull
  public static LayoutColorBinding bind(@NonNull View rootView) {
    // Views are looked up in order; the first missing one is reported by its ID.
    int id;
    // Any break here bypasses the return and reaches the code after the block, where id is turned
    // into the error message.
    missingId: {
      // Example: if button_inverted_no is present but button_inverted_yes is not, the second
      // lookup returns null, id still equals button_inverted_yes, and that name appears in the
      // exception.
      id = R.id.button_inverted_no;
      ImageButton buttonInvertedNo = ViewBindings.findChildViewById(rootView, id);
      if (buttonInvertedNo == null) {
        break missingId;
      }

      id = R.id.button_inverted_yes;
      ImageButton buttonInvertedYes = ViewBindings.findChildViewById(rootView, id);
      if (buttonInvertedYes == null) {
        break missingId;
      }

      id = R.id.cardview_colorend;
      CardView cardviewColorend = ViewBindings.findChildViewById(rootView, id);
      if (cardviewColorend == null) {
        break missingId;
      }

      id = R.id.cardview_colorstart;
      CardView cardviewColorstart = ViewBindings.findChildViewById(rootView, id);
      if (cardviewColorstart == null) {
        break missingId;
      }

      id = R.id.imageView22;
      ImageView imageView22 = ViewBindings.findChildViewById(rootView, id);
      if (imageView22 == null) {
        break missingId;
      }

      id = R.id.imageView23;
      ImageView imageView23 = ViewBindings.findChildViewById(rootView, id);
      if (imageView23 == null) {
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

      // Only reached after all ten lookups succeed; the LinearLayout cast is the last point of
      // failure.
      return new LayoutColorBinding((LinearLayout) rootView, buttonInvertedNo, buttonInvertedYes,
          cardviewColorend, cardviewColorstart, imageView22, imageView23, relativelayoutColorend,
          relativelayoutColorstart, textviewColorend, textviewColorstart);
    }
    // Converts the int ID to its package:type/entry name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
