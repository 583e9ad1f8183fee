/*
 * Binds the mockup card screen: two image views, title and text views, a RecyclerView, a
 * SwipeRefreshLayout, a NestedScrollView and a material card. It also binds three included
 * layouts, each wrapped in its own binding type. bind walks the eleven IDs in a fixed order. For
 * each included layout it finds the view and binds it at once, so an error raised by the nested
 * bind surfaces before the later IDs are checked. Once every lookup succeeds, the constructor
 * stores them and getRoot returns the ConstraintLayout root.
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

public final class MockupCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the user card binding built from the include with ID constraintLayout1. The card's
   * buttons and text views are reached through it, for example constraintLayout1.buttonLike; the
   * field name follows the include's ID, not the wrapped type.
   */
  @NonNull
  public final LayoutUserCardBinding constraintLayout1;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView imageviewMockupcard;

  /**
   * Like constraintLayout1, this field and mockupCardCounter hold bindings for included layouts
   * rather than views, created in bind from the found view.
   */
  @NonNull
  public final LayoutCommentCardBinding layoutBottom;

  @NonNull
  public final MaterialCardView materialCardView2;

  @NonNull
  public final MockupCardCounterBinding mockupCardCounter;

  @NonNull
  public final NestedScrollView nestedscrollview;

  @NonNull
  public final RecyclerView recyclercommentsMockupcard;

  @NonNull
  public final SwipeRefreshLayout swiperefreshlayoutMockupcard;

  @NonNull
  public final TextView textviewtextMockupcard;

  @NonNull
  public final TextView textviewtitleMockupcard;

  private MockupCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutUserCardBinding constraintLayout1, @NonNull ImageView imageView,
      @NonNull ImageView imageviewMockupcard, @NonNull LayoutCommentCardBinding layoutBottom,
      @NonNull MaterialCardView materialCardView2,
      @NonNull MockupCardCounterBinding mockupCardCounter,
      @NonNull NestedScrollView nestedscrollview,
      @NonNull RecyclerView recyclercommentsMockupcard,
      @NonNull SwipeRefreshLayout swiperefreshlayoutMockupcard,
      @NonNull TextView textviewtextMockupcard, @NonNull TextView textviewtitleMockupcard) {
    this.rootView = rootView;
    this.constraintLayout1 = constraintLayout1;
    this.imageView = imageView;
    this.imageviewMockupcard = imageviewMockupcard;
    this.layoutBottom = layoutBottom;
    this.materialCardView2 = materialCardView2;
    this.mockupCardCounter = mockupCardCounter;
    this.nestedscrollview = nestedscrollview;
    this.recyclercommentsMockupcard = recyclercommentsMockupcard;
    this.swiperefreshlayoutMockupcard = swiperefreshlayoutMockupcard;
    this.textviewtextMockupcard = textviewtextMockupcard;
    this.textviewtitleMockupcard = textviewtitleMockupcard;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MockupCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MockupCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the card's own root; attaching afterwards
    // keeps bind from receiving the parent container.
    View root = inflater.inflate(R.layout.mockup_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MockupCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.constraintLayout1;
      // The include's root is fetched as a plain View because only its binding's bind knows which
      // children it must contain.
      View constraintLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout1 == null) {
        break missingId;
      }
      // LayoutUserCardBinding.bind throws its own NullPointerException if any of the card's five
      // children is missing. In that case the message names the inner ID, not constraintLayout1,
      // and none of the lookups below run.
      LayoutUserCardBinding binding_constraintLayout1 = LayoutUserCardBinding.bind(constraintLayout1);

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.imageview_mockupcard;
      ImageView imageviewMockupcard = ViewBindings.findChildViewById(rootView, id);
      if (imageviewMockupcard == null) {
        break missingId;
      }

      id = R.id.layout_bottom;
      View layoutBottom = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottom == null) {
        break missingId;
      }
      // Same pattern as the user card: the included view is wrapped by its binding type
      // immediately after the null check, before any later ID is searched.
      LayoutCommentCardBinding binding_layoutBottom = LayoutCommentCardBinding.bind(layoutBottom);

      id = R.id.materialCardView2;
      MaterialCardView materialCardView2 = ViewBindings.findChildViewById(rootView, id);
      if (materialCardView2 == null) {
        break missingId;
      }

      id = R.id.mockup_card_counter;
      View mockupCardCounter = ViewBindings.findChildViewById(rootView, id);
      if (mockupCardCounter == null) {
        break missingId;
      }
      MockupCardCounterBinding binding_mockupCardCounter = MockupCardCounterBinding.bind(mockupCardCounter);

      // From here on the lookups are plain views again, each with the id-then-break check, so the
      // first missing one among the last five decides the exception message.
      id = R.id.nestedscrollview;
      NestedScrollView nestedscrollview = ViewBindings.findChildViewById(rootView, id);
      if (nestedscrollview == null) {
        break missingId;
      }

      id = R.id.recyclercomments_mockupcard;
      RecyclerView recyclercommentsMockupcard = ViewBindings.findChildViewById(rootView, id);
      if (recyclercommentsMockupcard == null) {
        break missingId;
      }

      id = R.id.swiperefreshlayout_mockupcard;
      SwipeRefreshLayout swiperefreshlayoutMockupcard = ViewBindings.findChildViewById(rootView, id);
      if (swiperefreshlayoutMockupcard == null) {
        break missingId;
      }

      id = R.id.textviewtext_mockupcard;
      TextView textviewtextMockupcard = ViewBindings.findChildViewById(rootView, id);
      if (textviewtextMockupcard == null) {
        break missingId;
      }

      id = R.id.textviewtitle_mockupcard;
      TextView textviewtitleMockupcard = ViewBindings.findChildViewById(rootView, id);
      if (textviewtitleMockupcard == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root. The three included slots receive the wrapped
      // bindings, not the raw views found above.
      return new MockupCardBinding((ConstraintLayout) rootView, binding_constraintLayout1, imageView,
          imageviewMockupcard, binding_layoutBottom, materialCardView2, binding_mockupCardCounter,
          nestedscrollview, recyclercommentsMockupcard, swiperefreshlayoutMockupcard,
          textviewtextMockupcard, textviewtitleMockupcard);
    }
    // Reaching this line means one lookup broke out; id still holds the ID set just before that
    // lookup, and getResourceName turns it into its readable package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
