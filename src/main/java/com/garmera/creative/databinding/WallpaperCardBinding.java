/*
 * Turns the wallpaper_card layout into typed references. Its ConstraintLayout root holds single
 * views and three nested sub-layouts, and each sub-layout is wrapped in its own binding class.
 * bind searches ten children by id in a fixed order. The views with ids constraintLayout1,
 * constraintLayout3 and layout_bottom are passed to LayoutUserCardBinding,
 * WallpaperCardCounterBinding and LayoutCommentCardBinding. Each of those classes has its own
 * bind, and only the nested binding is kept. The private constructor stores everything once, and
 * the first child that cannot be found ends bind with a NullPointerException naming its id.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.garmera.creative.R;

public final class WallpaperCardBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the root to ConstraintLayout, so the layout's top element has
   * to be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested binding, not a view: it is built from the child with id constraintLayout1, and the
   * sub-layout's own views are reached through it.
   */
  @NonNull
  public final LayoutUserCardBinding constraintLayout1;

  /**
   * A nested binding built from the child with id constraintLayout3.
   */
  @NonNull
  public final WallpaperCardCounterBinding constraintLayout3;

  @NonNull
  public final ImageView imageviewWallpapercard;

  /**
   * A nested binding built from the child with id layout_bottom.
   */
  @NonNull
  public final LayoutCommentCardBinding layoutBottom;

  @NonNull
  public final MaterialCardView materialCardView5;

  @NonNull
  public final NestedScrollView nestedscrollview;

  @NonNull
  public final RecyclerView recyclercommentsWallpapercard;

  @NonNull
  public final SwipeRefreshLayout swiperefreshlayoutWallpapercard;

  @NonNull
  public final TextView textviewtextWallpapercard;

  @NonNull
  public final TextView textviewtitleWallpapercard;

  private WallpaperCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutUserCardBinding constraintLayout1,
      @NonNull WallpaperCardCounterBinding constraintLayout3,
      @NonNull ImageView imageviewWallpapercard, @NonNull LayoutCommentCardBinding layoutBottom,
      @NonNull MaterialCardView materialCardView5, @NonNull NestedScrollView nestedscrollview,
      @NonNull RecyclerView recyclercommentsWallpapercard,
      @NonNull SwipeRefreshLayout swiperefreshlayoutWallpapercard,
      @NonNull TextView textviewtextWallpapercard,
      @NonNull TextView textviewtitleWallpapercard) {
    this.rootView = rootView;
    this.constraintLayout1 = constraintLayout1;
    this.constraintLayout3 = constraintLayout3;
    this.imageviewWallpapercard = imageviewWallpapercard;
    this.layoutBottom = layoutBottom;
    this.materialCardView5 = materialCardView5;
    this.nestedscrollview = nestedscrollview;
    this.recyclercommentsWallpapercard = recyclercommentsWallpapercard;
    this.swiperefreshlayoutWallpapercard = swiperefreshlayoutWallpapercard;
    this.textviewtextWallpapercard = textviewtextWallpapercard;
    this.textviewtitleWallpapercard = textviewtitleWallpapercard;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WallpaperCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the card root comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WallpaperCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only, and attaching is done by hand below. A true
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.wallpaper_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WallpaperCardBinding bind(@NonNull View rootView) {
    // Each missing view breaks out of the block; its id is reported below.
    int id;
    missingId: {
      // Ten lookups run in declaration order, and id is set before each one so that it names
      // whichever view breaks the block. Nested bindings are built as soon as their child is
      // found, and later children are still checked after that.
      id = R.id.constraintLayout1;
      View constraintLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout1 == null) {
        break missingId;
      }
      // Runs only after the null check, so LayoutUserCardBinding.bind never receives null here;
      // only the resulting binding is kept.
      LayoutUserCardBinding binding_constraintLayout1 = LayoutUserCardBinding.bind(constraintLayout1);

      id = R.id.constraintLayout3;
      View constraintLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout3 == null) {
        break missingId;
      }
      // As above, the found view is passed to WallpaperCardCounterBinding.bind and only that
      // binding is stored.
      WallpaperCardCounterBinding binding_constraintLayout3 = WallpaperCardCounterBinding.bind(constraintLayout3);

      // Example: if imageview_wallpapercard is absent, the two nested bindings above have already
      // been built. The block then breaks with id equal to R.id.imageview_wallpapercard, and none
      // of the seven later children are searched.
      id = R.id.imageview_wallpapercard;
      ImageView imageviewWallpapercard = ViewBindings.findChildViewById(rootView, id);
      if (imageviewWallpapercard == null) {
        break missingId;
      }

      id = R.id.layout_bottom;
      View layoutBottom = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottom == null) {
        break missingId;
      }
      // The third nested binding, built from layout_bottom once it is known to exist.
      LayoutCommentCardBinding binding_layoutBottom = LayoutCommentCardBinding.bind(layoutBottom);

      id = R.id.materialCardView5;
      MaterialCardView materialCardView5 = ViewBindings.findChildViewById(rootView, id);
      if (materialCardView5 == null) {
        break missingId;
      }

      id = R.id.nestedscrollview;
      NestedScrollView nestedscrollview = ViewBindings.findChildViewById(rootView, id);
      if (nestedscrollview == null) {
        break missingId;
      }

      id = R.id.recyclercomments_wallpapercard;
      RecyclerView recyclercommentsWallpapercard = ViewBindings.findChildViewById(rootView, id);
      if (recyclercommentsWallpapercard == null) {
        break missingId;
      }

      id = R.id.swiperefreshlayout_wallpapercard;
      SwipeRefreshLayout swiperefreshlayoutWallpapercard = ViewBindings.findChildViewById(rootView, id);
      if (swiperefreshlayoutWallpapercard == null) {
        break missingId;
      }

      id = R.id.textviewtext_wallpapercard;
      TextView textviewtextWallpapercard = ViewBindings.findChildViewById(rootView, id);
      if (textviewtextWallpapercard == null) {
        break missingId;
      }

      id = R.id.textviewtitle_wallpapercard;
      TextView textviewtitleWallpapercard = ViewBindings.findChildViewById(rootView, id);
      if (textviewtitleWallpapercard == null) {
        break missingId;
      }

      // The nested bindings go into the constructor in place of their raw views. The root is cast
      // only after all ten lookups succeed, so a wrong root type throws ClassCastException only
      // when nothing is missing.
      return new WallpaperCardBinding((ConstraintLayout) rootView, binding_constraintLayout1,
          binding_constraintLayout3, imageviewWallpapercard, binding_layoutBottom, materialCardView5,
          nestedscrollview, recyclercommentsWallpapercard, swiperefreshlayoutWallpapercard,
          textviewtextWallpapercard, textviewtitleWallpapercard);
    }
    // Builds the package:type/entry name of the id held at the break, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
