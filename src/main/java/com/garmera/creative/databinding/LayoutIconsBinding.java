/*
 * Binds the layout_icons layout, whose root is a ScrollView, exposing eleven views: a CardView, an
 * EditText with two ImageButtons, a ConstraintLayout and six TextViews. The inflate overloads
 * create the tree and pass it to bind. bind finds each view by ID in a fixed order and constructs
 * the binding only once all eleven are present. A missing ID ends bind with an exception naming
 * it, and a root that is not a ScrollView fails at the cast.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

/**
 * Only bind creates instances, through the private constructor, after checking every view it
 * passes in.
 */
public final class LayoutIconsBinding implements ViewBinding {
  /**
   * Returned by getRoot as ScrollView, the type bind casts the root to.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final CardView cardviewColorstart;

  @NonNull
  public final EditText edittextSizeIcons;

  @NonNull
  public final ImageButton imagebuttonSizeIconsBack;

  @NonNull
  public final ImageButton imagebuttonSizeIconsNext;

  @NonNull
  public final ConstraintLayout layoutSizeFont;

  @NonNull
  public final TextView textIcons;

  @NonNull
  public final TextView textIconsSet;

  @NonNull
  public final TextView textSetIcons;

  @NonNull
  public final TextView textSetIconsTitle;

  @NonNull
  public final TextView textSizeIcon;

  @NonNull
  public final TextView textviewColorstart;

  /**
   * Plain assignment; the arguments were checked against null in bind before this call.
   */
  private LayoutIconsBinding(@NonNull ScrollView rootView, @NonNull CardView cardviewColorstart,
      @NonNull EditText edittextSizeIcons, @NonNull ImageButton imagebuttonSizeIconsBack,
      @NonNull ImageButton imagebuttonSizeIconsNext, @NonNull ConstraintLayout layoutSizeFont,
      @NonNull TextView textIcons, @NonNull TextView textIconsSet, @NonNull TextView textSetIcons,
      @NonNull TextView textSetIconsTitle, @NonNull TextView textSizeIcon,
      @NonNull TextView textviewColorstart) {
    this.rootView = rootView;
    this.cardviewColorstart = cardviewColorstart;
    this.edittextSizeIcons = edittextSizeIcons;
    this.imagebuttonSizeIconsBack = imagebuttonSizeIconsBack;
    this.imagebuttonSizeIconsNext = imagebuttonSizeIconsNext;
    this.layoutSizeFont = layoutSizeFont;
    this.textIcons = textIcons;
    this.textIconsSet = textIconsSet;
    this.textSetIcons = textSetIcons;
    this.textSetIconsTitle = textSetIconsTitle;
    this.textSizeIcon = textSizeIcon;
    this.textviewColorstart = textviewColorstart;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutIconsBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the XML root's layout parameters are not applied by this call.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutIconsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflated root as the return value instead of parent, which bind requires.
    View root = inflater.inflate(R.layout.layout_icons, parent, false);
    // attachToParent true with a null parent makes addView throw, so callers must pass a parent in
    // that case.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any ScrollView-rooted tree that contains all eleven IDs, not only one made by inflate.
   */
  @NonNull
  public static LayoutIconsBinding bind(@NonNull View rootView) {
    // Views are looked up in order; the first missing one is reported by its ID.
    int id;
    // Each failed lookup breaks out of this block, skipping the constructor call and leaving id
    // set to the view that was not found.
    missingId: {
      // id is updated before each lookup, so after a break it names exactly the view that returned
      // null.
      id = R.id.cardview_colorstart;
      CardView cardviewColorstart = ViewBindings.findChildViewById(rootView, id);
      if (cardviewColorstart == null) {
        break missingId;
      }

      id = R.id.edittext_size_icons;
      EditText edittextSizeIcons = ViewBindings.findChildViewById(rootView, id);
      if (edittextSizeIcons == null) {
        break missingId;
      }

      id = R.id.imagebutton_size_icons_back;
      ImageButton imagebuttonSizeIconsBack = ViewBindings.findChildViewById(rootView, id);
      if (imagebuttonSizeIconsBack == null) {
        break missingId;
      }

      id = R.id.imagebutton_size_icons_next;
      ImageButton imagebuttonSizeIconsNext = ViewBindings.findChildViewById(rootView, id);
      if (imagebuttonSizeIconsNext == null) {
        break missingId;
      }

      id = R.id.layout_size_font;
      ConstraintLayout layoutSizeFont = ViewBindings.findChildViewById(rootView, id);
      if (layoutSizeFont == null) {
        break missingId;
      }

      id = R.id.text_icons;
      TextView textIcons = ViewBindings.findChildViewById(rootView, id);
      if (textIcons == null) {
        break missingId;
      }

      id = R.id.text_icons_set;
      TextView textIconsSet = ViewBindings.findChildViewById(rootView, id);
      if (textIconsSet == null) {
        break missingId;
      }

      // text_set_icons is a distinct ID from text_icons_set just above; each is looked up and
      // reported on its own.
      id = R.id.text_set_icons;
      TextView textSetIcons = ViewBindings.findChildViewById(rootView, id);
      if (textSetIcons == null) {
        break missingId;
      }

      id = R.id.text_set_icons_title;
      TextView textSetIconsTitle = ViewBindings.findChildViewById(rootView, id);
      if (textSetIconsTitle == null) {
        break missingId;
      }

      id = R.id.text_size_icon;
      TextView textSizeIcon = ViewBindings.findChildViewById(rootView, id);
      if (textSizeIcon == null) {
        break missingId;
      }

      id = R.id.textview_colorstart;
      TextView textviewColorstart = ViewBindings.findChildViewById(rootView, id);
      if (textviewColorstart == null) {
        break missingId;
      }

      // Runs only after all eleven lookups succeed; the ScrollView cast can still fail for a root
      // of another type.
      return new LayoutIconsBinding((ScrollView) rootView, cardviewColorstart, edittextSizeIcons,
          imagebuttonSizeIconsBack, imagebuttonSizeIconsNext, layoutSizeFont, textIcons,
          textIconsSet, textSetIcons, textSetIconsTitle, textSizeIcon, textviewColorstart);
    }
    // getResourceName yields the package:type/entry form, giving the exception message a readable
    // ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
