/*
 * Binds the fullscreen_community_activity layout: inflate creates the tree and hands its root to
 * bind, which looks up three image buttons, a ConstraintLayout, a Toolbar and a ViewPager2 by ID
 * in a fixed order. The RelativeLayout root is stored twice, once as the private root returned by
 * getRoot and once as a public field, so both point at the same object. bind either returns a
 * complete binding or throws, naming the first missing ID.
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

public final class FullscreenCommunityActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton imageviewdownloadFullscreencommunity;

  @NonNull
  public final ImageButton imageviewfavoriteFullscreencommunity;

  @NonNull
  public final ImageButton imageviewlikeFullscreencommunity;

  @NonNull
  public final ConstraintLayout linearlayoutFullscreencommunity;

  /**
   * Same object as rootView; it is taken from the root itself and never searched for.
   */
  @NonNull
  public final RelativeLayout relativelayoutFullscreencommunity;

  @NonNull
  public final Toolbar toolbarFullscreencommunity;

  @NonNull
  public final ViewPager2 viewpagerFullscreencommunity;

  private FullscreenCommunityActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton imageviewdownloadFullscreencommunity,
      @NonNull ImageButton imageviewfavoriteFullscreencommunity,
      @NonNull ImageButton imageviewlikeFullscreencommunity,
      @NonNull ConstraintLayout linearlayoutFullscreencommunity,
      @NonNull RelativeLayout relativelayoutFullscreencommunity,
      @NonNull Toolbar toolbarFullscreencommunity, @NonNull ViewPager2 viewpagerFullscreencommunity
      ) {
    this.rootView = rootView;
    this.imageviewdownloadFullscreencommunity = imageviewdownloadFullscreencommunity;
    this.imageviewfavoriteFullscreencommunity = imageviewfavoriteFullscreencommunity;
    this.imageviewlikeFullscreencommunity = imageviewlikeFullscreencommunity;
    this.linearlayoutFullscreencommunity = linearlayoutFullscreencommunity;
    this.relativelayoutFullscreencommunity = relativelayoutFullscreencommunity;
    this.toolbarFullscreencommunity = toolbarFullscreencommunity;
    this.viewpagerFullscreencommunity = viewpagerFullscreencommunity;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FullscreenCommunityActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FullscreenCommunityActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument keeps the inflater from attaching, so the view is added once below.
    // Requesting attachment with a null parent throws a NullPointerException on addView.
    View root = inflater.inflate(R.layout.fullscreen_community_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FullscreenCommunityActivityBinding bind(@NonNull View rootView) {
    // Set before each lookup so the error path can report which required view was absent.
    int id;
    missingId: {
      id = R.id.imageviewdownload_fullscreencommunity;
      // findChildViewById searches the views under rootView, so a view with this ID elsewhere in
      // the window is not matched.
      ImageButton imageviewdownloadFullscreencommunity = ViewBindings.findChildViewById(rootView, id);
      if (imageviewdownloadFullscreencommunity == null) {
        break missingId;
      }

      id = R.id.imageviewfavorite_fullscreencommunity;
      ImageButton imageviewfavoriteFullscreencommunity = ViewBindings.findChildViewById(rootView, id);
      if (imageviewfavoriteFullscreencommunity == null) {
        break missingId;
      }

      id = R.id.imageviewlike_fullscreencommunity;
      ImageButton imageviewlikeFullscreencommunity = ViewBindings.findChildViewById(rootView, id);
      if (imageviewlikeFullscreencommunity == null) {
        break missingId;
      }

      id = R.id.linearlayout_fullscreencommunity;
      ConstraintLayout linearlayoutFullscreencommunity = ViewBindings.findChildViewById(rootView, id);
      if (linearlayoutFullscreencommunity == null) {
        break missingId;
      }

      // No lookup or null check is needed here because the root is this view. id is left
      // unchanged, so this view can never be reported missing.
      RelativeLayout relativelayoutFullscreencommunity = (RelativeLayout) rootView;

      id = R.id.toolbar_fullscreencommunity;
      Toolbar toolbarFullscreencommunity = ViewBindings.findChildViewById(rootView, id);
      if (toolbarFullscreencommunity == null) {
        break missingId;
      }

      id = R.id.viewpager_fullscreencommunity;
      ViewPager2 viewpagerFullscreencommunity = ViewBindings.findChildViewById(rootView, id);
      if (viewpagerFullscreencommunity == null) {
        break missingId;
      }

      // Reached only when every lookup above returned non-null.
      return new FullscreenCommunityActivityBinding((RelativeLayout) rootView,
          imageviewdownloadFullscreencommunity, imageviewfavoriteFullscreencommunity,
          imageviewlikeFullscreencommunity, linearlayoutFullscreencommunity,
          relativelayoutFullscreencommunity, toolbarFullscreencommunity,
          viewpagerFullscreencommunity);
    }
    // Runs after a break. For example, if the toolbar is absent, id holds
    // toolbar_fullscreencommunity and the message carries its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
