/*
 * Binds the fullscreen_mockup_activity layout: bind looks up three image buttons, a
 * ConstraintLayout, a Toolbar and a ViewPager2 by ID, while the RelativeLayout root is reused as
 * its own public field. inflate builds the tree, optionally adds it to a parent, then delegates to
 * bind. bind returns a binding only when every required view exists and otherwise throws, naming
 * the first missing ID.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.garmera.creative.R;

public final class FullscreenMockupActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton imageviewfavoriteFullscreenmockup;

  @NonNull
  public final ImageButton imageviewlikeFullscreenmockup;

  @NonNull
  public final ImageButton imageviewsetFullscreenmockup;

  @NonNull
  public final ConstraintLayout linearlayoutFullscreenmockup;

  /**
   * Always the same object as rootView, assigned from the root in bind rather than found by ID.
   */
  @NonNull
  public final RelativeLayout relativelayoutFullscreenmockup;

  @NonNull
  public final Toolbar toolbarFullscreenmockup;

  @NonNull
  public final ViewPager2 viewpagerFullscreenmockup;

  private FullscreenMockupActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton imageviewfavoriteFullscreenmockup,
      @NonNull ImageButton imageviewlikeFullscreenmockup,
      @NonNull ImageButton imageviewsetFullscreenmockup,
      @NonNull ConstraintLayout linearlayoutFullscreenmockup,
      @NonNull RelativeLayout relativelayoutFullscreenmockup,
      @NonNull Toolbar toolbarFullscreenmockup, @NonNull ViewPager2 viewpagerFullscreenmockup) {
    this.rootView = rootView;
    this.imageviewfavoriteFullscreenmockup = imageviewfavoriteFullscreenmockup;
    this.imageviewlikeFullscreenmockup = imageviewlikeFullscreenmockup;
    this.imageviewsetFullscreenmockup = imageviewsetFullscreenmockup;
    this.linearlayoutFullscreenmockup = linearlayoutFullscreenmockup;
    this.relativelayoutFullscreenmockup = relativelayoutFullscreenmockup;
    this.toolbarFullscreenmockup = toolbarFullscreenmockup;
    this.viewpagerFullscreenmockup = viewpagerFullscreenmockup;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the result is detached and must be added to a hierarchy by
   * the caller.
   */
  @NonNull
  public static FullscreenMockupActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FullscreenMockupActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached even when a parent is given, so the parent only informs layout parameters.
    // The addView below does the attaching and needs a non-null parent.
    View root = inflater.inflate(R.layout.fullscreen_mockup_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FullscreenMockupActivityBinding bind(@NonNull View rootView) {
    // Tracks the ID being searched so that the code after the labelled block can name the missing
    // view.
    int id;
    missingId: {
      id = R.id.imageviewfavorite_fullscreenmockup;
      ImageButton imageviewfavoriteFullscreenmockup = ViewBindings.findChildViewById(rootView, id);
      if (imageviewfavoriteFullscreenmockup == null) {
        break missingId;
      }

      id = R.id.imageviewlike_fullscreenmockup;
      ImageButton imageviewlikeFullscreenmockup = ViewBindings.findChildViewById(rootView, id);
      if (imageviewlikeFullscreenmockup == null) {
        break missingId;
      }

      // Lookups happen in this order, so if both the set button and the toolbar are absent, only
      // imageviewset_fullscreenmockup is reported.
      id = R.id.imageviewset_fullscreenmockup;
      ImageButton imageviewsetFullscreenmockup = ViewBindings.findChildViewById(rootView, id);
      if (imageviewsetFullscreenmockup == null) {
        break missingId;
      }

      id = R.id.linearlayout_fullscreenmockup;
      ConstraintLayout linearlayoutFullscreenmockup = ViewBindings.findChildViewById(rootView, id);
      if (linearlayoutFullscreenmockup == null) {
        break missingId;
      }

      // No lookup and no change to id here; the cast throws a ClassCastException if the layout
      // root is not a RelativeLayout.
      RelativeLayout relativelayoutFullscreenmockup = (RelativeLayout) rootView;

      id = R.id.toolbar_fullscreenmockup;
      Toolbar toolbarFullscreenmockup = ViewBindings.findChildViewById(rootView, id);
      if (toolbarFullscreenmockup == null) {
        break missingId;
      }

      id = R.id.viewpager_fullscreenmockup;
      ViewPager2 viewpagerFullscreenmockup = ViewBindings.findChildViewById(rootView, id);
      if (viewpagerFullscreenmockup == null) {
        break missingId;
      }

      // Reached only after all six lookups returned non-null.
      return new FullscreenMockupActivityBinding((RelativeLayout) rootView,
          imageviewfavoriteFullscreenmockup, imageviewlikeFullscreenmockup,
          imageviewsetFullscreenmockup, linearlayoutFullscreenmockup, relativelayoutFullscreenmockup,
          toolbarFullscreenmockup, viewpagerFullscreenmockup);
    }
    // Reached only by a break; getResourceName turns the numeric id into its full resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
