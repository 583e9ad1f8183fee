/*
 * Wraps an inflated layout whose root is a ScrollView and exposes thirteen of its descendant views
 * as public final fields, so callers reach them without their own findViewById calls. Both inflate
 * overloads create the view tree and pass its root to bind. bind resolves every view by ID and
 * only then calls the private constructor, so each public field has passed a null check before it
 * is set. If any view is absent, bind throws instead of returning a partial binding, and a root of
 * another view type makes its cast fail.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.garmera.creative.utility.slider.Slider;

/**
 * Instances come only from bind, because the constructor is private, and each field refers to a
 * view inside the tree rooted at rootView.
 */
public final class LayoutBackgroundBinding implements ViewBinding {
  /**
   * Kept private and handed out through getRoot, typed as ScrollView because bind casts the root
   * to that type before storing it.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final CardView cardviewColorend;

  @NonNull
  public final CardView cardviewColorstart;

  @NonNull
  public final ImageView imageView17;

  @NonNull
  public final ImageView imageView18;

  @NonNull
  public final ImageView imageView19;

  @NonNull
  public final ImageView imageView20;

  @NonNull
  public final ConstraintLayout layoutWallpaperBackground;

  @NonNull
  public final LinearLayout linearlayoutBlur;

  @NonNull
  public final RelativeLayout relativelayoutColorend;

  @NonNull
  public final RelativeLayout relativelayoutColorstart;

  @NonNull
  public final Slider sliderBlur;

  @NonNull
  public final TextView textviewColorend;

  @NonNull
  public final TextView textviewColorstart;

  /**
   * Stores the references as given; all checks happen in bind, its only caller.
   */
  private LayoutBackgroundBinding(@NonNull ScrollView rootView,
      @NonNull CardView cardviewColorend, @NonNull CardView cardviewColorstart,
      @NonNull ImageView imageView17, @NonNull ImageView imageView18,
      @NonNull ImageView imageView19, @NonNull ImageView imageView20,
      @NonNull ConstraintLayout layoutWallpaperBackground,
      @NonNull LinearLayout linearlayoutBlur, @NonNull RelativeLayout relativelayoutColorend,
      @NonNull RelativeLayout relativelayoutColorstart, @NonNull Slider sliderBlur,
      @NonNull TextView textviewColorend, @NonNull TextView textviewColorstart) {
    this.rootView = rootView;
    this.cardviewColorend = cardviewColorend;
    this.cardviewColorstart = cardviewColorstart;
    this.imageView17 = imageView17;
    this.imageView18 = imageView18;
    this.imageView19 = imageView19;
    this.imageView20 = imageView20;
    this.layoutWallpaperBackground = layoutWallpaperBackground;
    this.linearlayoutBlur = linearlayoutBlur;
    this.relativelayoutColorend = relativelayoutColorend;
    this.relativelayoutColorstart = relativelayoutColorstart;
    this.sliderBlur = sliderBlur;
    this.textviewColorend = textviewColorend;
    this.textviewColorstart = textviewColorstart;
  }

  /**
   * Narrows the ViewBinding return type to ScrollView, so callers get the concrete root type
   * without a cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater has no parent to build LayoutParams from, so layout parameters
   * declared on the XML root are not applied here.
   */
  @NonNull
  public static LayoutBackgroundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBackgroundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the new root rather than the parent, which is the view
    // bind must receive; the parent, when given, still decides which LayoutParams the root gets.
    View root = inflater.inflate(R.layout.layout_background, parent, false);
    // Attaching is done by hand after inflating, so a true attachToParent needs a non-null parent
    // or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any tree that holds all thirteen IDs under a ScrollView root, whether it came from
   * inflate above or from elsewhere.
   */
  @NonNull
  public static LayoutBackgroundBinding bind(@NonNull View rootView) {
    // Views are looked up in order; the first missing one is reported by its ID.
    int id;
    // Breaking out of this labeled block skips the return and lands on the error code below, with
    // id still naming the lookup that returned null.
    missingId: {
      // Each id assignment comes right before its lookup, so on a break id holds the failing ID;
      // reordering these pairs changes which view is reported when several are missing.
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

      id = R.id.imageView17;
      ImageView imageView17 = ViewBindings.findChildViewById(rootView, id);
      if (imageView17 == null) {
        break missingId;
      }

      id = R.id.imageView18;
      ImageView imageView18 = ViewBindings.findChildViewById(rootView, id);
      if (imageView18 == null) {
        break missingId;
      }

      id = R.id.imageView19;
      ImageView imageView19 = ViewBindings.findChildViewById(rootView, id);
      if (imageView19 == null) {
        break missingId;
      }

      id = R.id.imageView20;
      ImageView imageView20 = ViewBindings.findChildViewById(rootView, id);
      if (imageView20 == null) {
        break missingId;
      }

      id = R.id.layout_wallpaper_background;
      ConstraintLayout layoutWallpaperBackground = ViewBindings.findChildViewById(rootView, id);
      if (layoutWallpaperBackground == null) {
        break missingId;
      }

      id = R.id.linearlayout_blur;
      LinearLayout linearlayoutBlur = ViewBindings.findChildViewById(rootView, id);
      if (linearlayoutBlur == null) {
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

      id = R.id.slider_blur;
      Slider sliderBlur = ViewBindings.findChildViewById(rootView, id);
      if (sliderBlur == null) {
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

      // Reached only when all thirteen lookups returned non-null; the ScrollView cast is the last
      // step that can fail.
      return new LayoutBackgroundBinding((ScrollView) rootView, cardviewColorend,
          cardviewColorstart, imageView17, imageView18, imageView19, imageView20,
          layoutWallpaperBackground, linearlayoutBlur, relativelayoutColorend,
          relativelayoutColorstart, sliderBlur, textviewColorend, textviewColorstart);
    }
    // getResourceName turns the int ID into its package:type/entry name, so the message shows the
    // XML id rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
