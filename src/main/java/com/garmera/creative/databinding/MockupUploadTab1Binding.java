/*
 * Holds direct, typed references to the views of the mockup_upload_tab1 layout, so callers read
 * fields instead of calling findViewById. Both inflate overloads lead into bind, which resolves
 * each id under the root in a fixed order and only then calls the private constructor. If any id
 * is missing, bind throws a NullPointerException naming that id. Every field is final and assigned
 * once, and the root ConstraintLayout is reached only through getRoot. The banner slot wraps an
 * included layout in its own AdsBannerBinding instead of exposing a plain view.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.garmera.creative.R;

/**
 * Instances come only from bind, because the constructor is private, so every view handed to it
 * was checked for null before construction.
 */
public final class MockupUploadTab1Binding implements ViewBinding {
  /**
   * Kept private and typed as ConstraintLayout because bind casts the passed root to that class;
   * getRoot is its only outlet.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds a nested binding, not a View: bind finds the view with id banner and passes it to
   * AdsBannerBinding.bind, so the included layout's children are reached through this object.
   */
  @NonNull
  public final AdsBannerBinding banner;

  @NonNull
  public final Button buttonNext;

  @NonNull
  public final Button buttonSelect;

  /**
   * The eight edit fields form x and y pairs for the corner names bottomleft, bottomright, topleft
   * and topright; each is looked up on its own, so any single one absent from the layout fails the
   * whole bind.
   */
  @NonNull
  public final EditText editBottomleftX;

  @NonNull
  public final EditText editBottomleftY;

  @NonNull
  public final EditText editBottomrightX;

  @NonNull
  public final EditText editBottomrightY;

  @NonNull
  public final EditText editTopleftX;

  @NonNull
  public final EditText editTopleftY;

  @NonNull
  public final EditText editToprightX;

  @NonNull
  public final EditText editToprightY;

  @NonNull
  public final EditText edittextscreenheightMockupupload;

  @NonNull
  public final EditText edittextscreenwidthMockupupload;

  @NonNull
  public final EditText edittexttitleMockupupload;

  @NonNull
  public final ImageView imageviewMockupupload;

  @NonNull
  public final MultiAutoCompleteTextView mactextviewtextMockupupload;

  @NonNull
  public final MaterialCardView materialCardView4;

  @NonNull
  public final NestedScrollView nestedScrollView3;

  @NonNull
  public final MaterialSwitch switchcompactTransparentbackground;

  @NonNull
  public final TextView textView15;

  @NonNull
  public final TextView textView16;

  @NonNull
  public final TextView textView17;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView textView5;

  /**
   * Only stores references and does no checks of its own; it relies on bind having rejected every
   * null lookup first.
   */
  private MockupUploadTab1Binding(@NonNull ConstraintLayout rootView,
      @NonNull AdsBannerBinding banner, @NonNull Button buttonNext, @NonNull Button buttonSelect,
      @NonNull EditText editBottomleftX, @NonNull EditText editBottomleftY,
      @NonNull EditText editBottomrightX, @NonNull EditText editBottomrightY,
      @NonNull EditText editTopleftX, @NonNull EditText editTopleftY,
      @NonNull EditText editToprightX, @NonNull EditText editToprightY,
      @NonNull EditText edittextscreenheightMockupupload,
      @NonNull EditText edittextscreenwidthMockupupload,
      @NonNull EditText edittexttitleMockupupload, @NonNull ImageView imageviewMockupupload,
      @NonNull MultiAutoCompleteTextView mactextviewtextMockupupload,
      @NonNull MaterialCardView materialCardView4, @NonNull NestedScrollView nestedScrollView3,
      @NonNull MaterialSwitch switchcompactTransparentbackground, @NonNull TextView textView15,
      @NonNull TextView textView16, @NonNull TextView textView17, @NonNull TextView textView4,
      @NonNull TextView textView5) {
    this.rootView = rootView;
    this.banner = banner;
    this.buttonNext = buttonNext;
    this.buttonSelect = buttonSelect;
    this.editBottomleftX = editBottomleftX;
    this.editBottomleftY = editBottomleftY;
    this.editBottomrightX = editBottomrightX;
    this.editBottomrightY = editBottomrightY;
    this.editTopleftX = editTopleftX;
    this.editTopleftY = editTopleftY;
    this.editToprightX = editToprightX;
    this.editToprightY = editToprightY;
    this.edittextscreenheightMockupupload = edittextscreenheightMockupupload;
    this.edittextscreenwidthMockupupload = edittextscreenwidthMockupupload;
    this.edittexttitleMockupupload = edittexttitleMockupupload;
    this.imageviewMockupupload = imageviewMockupupload;
    this.mactextviewtextMockupupload = mactextviewtextMockupupload;
    this.materialCardView4 = materialCardView4;
    this.nestedScrollView3 = nestedScrollView3;
    this.switchcompactTransparentbackground = switchcompactTransparentbackground;
    this.textView15 = textView15;
    this.textView16 = textView16;
    this.textView17 = textView17;
    this.textView4 = textView4;
    this.textView5 = textView5;
  }

  /**
   * Overrides ViewBinding.getRoot with the narrower ConstraintLayout return type, so callers can
   * use layout-specific methods without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for a detached tree: it passes a null parent and false, so the root gets no layout
   * params from a parent and is added nowhere.
   */
  @NonNull
  public static MockupUploadTab1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent; with null, the addView call below throws
   * NullPointerException.
   */
  @NonNull
  public static MockupUploadTab1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false even when attaching is wanted, so inflate returns the
    // layout's own root and not parent; parent is still passed so the inflater can build matching
    // layout params for that root.
    View root = inflater.inflate(R.layout.mockup_upload_tab1, parent, false);
    if (attachToParent) {
      // Adding by hand keeps the returned view equal to the layout root, which bind needs because
      // it searches from it and casts it.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any already-inflated view, not only ones from inflate; rootView must be a
   * ConstraintLayout, or the cast in the final return throws ClassCastException, and that cast
   * runs only after all lookups succeed.
   */
  @NonNull
  public static MockupUploadTab1Binding bind(@NonNull View rootView) {
    // Each lookup breaks out to the error below with the id of the first missing view.
    int id;
    // Lookups run in the order written and stop at the first miss, so if both button_next and
    // textView5 are absent, only button_next is reported.
    missingId: {
      id = R.id.banner;
      // findChildViewById searches the views beneath rootView and yields null when none has the
      // id; its result type follows the local variable, so a view of another class under the id
      // fails with ClassCastException, not the missing-view error.
      View banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }
      // Runs only after the null check, so AdsBannerBinding.bind never receives null here, and
      // whatever it does with the included layout happens before the remaining ids are checked.
      AdsBannerBinding bannerBinding = AdsBannerBinding.bind(banner);

      id = R.id.button_next;
      Button buttonNext = ViewBindings.findChildViewById(rootView, id);
      if (buttonNext == null) {
        break missingId;
      }

      id = R.id.button_select;
      Button buttonSelect = ViewBindings.findChildViewById(rootView, id);
      if (buttonSelect == null) {
        break missingId;
      }

      id = R.id.edit_bottomleft_x;
      EditText editBottomleftX = ViewBindings.findChildViewById(rootView, id);
      if (editBottomleftX == null) {
        break missingId;
      }

      id = R.id.edit_bottomleft_y;
      EditText editBottomleftY = ViewBindings.findChildViewById(rootView, id);
      if (editBottomleftY == null) {
        break missingId;
      }

      id = R.id.edit_bottomright_x;
      EditText editBottomrightX = ViewBindings.findChildViewById(rootView, id);
      if (editBottomrightX == null) {
        break missingId;
      }

      id = R.id.edit_bottomright_y;
      EditText editBottomrightY = ViewBindings.findChildViewById(rootView, id);
      if (editBottomrightY == null) {
        break missingId;
      }

      id = R.id.edit_topleft_x;
      EditText editTopleftX = ViewBindings.findChildViewById(rootView, id);
      if (editTopleftX == null) {
        break missingId;
      }

      id = R.id.edit_topleft_y;
      EditText editTopleftY = ViewBindings.findChildViewById(rootView, id);
      if (editTopleftY == null) {
        break missingId;
      }

      id = R.id.edit_topright_x;
      EditText editToprightX = ViewBindings.findChildViewById(rootView, id);
      if (editToprightX == null) {
        break missingId;
      }

      id = R.id.edit_topright_y;
      EditText editToprightY = ViewBindings.findChildViewById(rootView, id);
      if (editToprightY == null) {
        break missingId;
      }

      id = R.id.edittextscreenheight_mockupupload;
      EditText edittextscreenheightMockupupload = ViewBindings.findChildViewById(rootView, id);
      if (edittextscreenheightMockupupload == null) {
        break missingId;
      }

      id = R.id.edittextscreenwidth_mockupupload;
      EditText edittextscreenwidthMockupupload = ViewBindings.findChildViewById(rootView, id);
      if (edittextscreenwidthMockupupload == null) {
        break missingId;
      }

      id = R.id.edittexttitle_mockupupload;
      EditText edittexttitleMockupupload = ViewBindings.findChildViewById(rootView, id);
      if (edittexttitleMockupupload == null) {
        break missingId;
      }

      id = R.id.imageview_mockupupload;
      ImageView imageviewMockupupload = ViewBindings.findChildViewById(rootView, id);
      if (imageviewMockupupload == null) {
        break missingId;
      }

      id = R.id.mactextviewtext_mockupupload;
      MultiAutoCompleteTextView mactextviewtextMockupupload = ViewBindings.findChildViewById(rootView, id);
      if (mactextviewtextMockupupload == null) {
        break missingId;
      }

      id = R.id.materialCardView4;
      MaterialCardView materialCardView4 = ViewBindings.findChildViewById(rootView, id);
      if (materialCardView4 == null) {
        break missingId;
      }

      id = R.id.nestedScrollView3;
      NestedScrollView nestedScrollView3 = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView3 == null) {
        break missingId;
      }

      id = R.id.switchcompact_transparentbackground;
      MaterialSwitch switchcompactTransparentbackground = ViewBindings.findChildViewById(rootView, id);
      if (switchcompactTransparentbackground == null) {
        break missingId;
      }

      id = R.id.textView15;
      TextView textView15 = ViewBindings.findChildViewById(rootView, id);
      if (textView15 == null) {
        break missingId;
      }

      id = R.id.textView16;
      TextView textView16 = ViewBindings.findChildViewById(rootView, id);
      if (textView16 == null) {
        break missingId;
      }

      id = R.id.textView17;
      TextView textView17 = ViewBindings.findChildViewById(rootView, id);
      if (textView17 == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      // Reached only when all 24 lookups returned non-null. The arguments must follow the
      // constructor's parameter order, since many neighbouring parameters share a type and a swap
      // would still compile.
      return new MockupUploadTab1Binding((ConstraintLayout) rootView, bannerBinding, buttonNext,
          buttonSelect, editBottomleftX, editBottomleftY, editBottomrightX, editBottomrightY,
          editTopleftX, editTopleftY, editToprightX, editToprightY,
          edittextscreenheightMockupupload, edittextscreenwidthMockupupload,
          edittexttitleMockupupload, imageviewMockupupload, mactextviewtextMockupupload,
          materialCardView4, nestedScrollView3, switchcompactTransparentbackground, textView15,
          textView16, textView17, textView4, textView5);
    }
    // getResourceName turns the numeric id into a full name, for example
    // com.garmera.creative:id/button_next, so the message names the layout entry, not a bare
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so callers never receive a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
