/*
 * Binds the homescreen_card layout, a ConstraintLayout root, to typed fields: three nested
 * bindings for included sub-layouts, plus plain views such as the image, text, comment list,
 * swipe-refresh container, scroll view and card. bind walks the IDs in a fixed order. For each
 * included layout it first finds the include's root view by ID and then hands it to that layout's
 * own bind, so the nested bindings are built from views already inside this tree. The first ID not
 * found stops the walk and becomes the NullPointerException message.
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

public final class HomescreenCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested binding over the included user-card layout, not a view; its root is the view found
   * under constraintLayout1.
   */
  @NonNull
  public final LayoutUserCardBinding constraintLayout1;

  @NonNull
  public final ImageView imageviewHomescreencard;

  /**
   * Nested binding for the counter sub-layout found under include10.
   */
  @NonNull
  public final HomescreenCardCounterBinding include10;

  /**
   * Nested binding for the comment-card sub-layout found under layout_bottom.
   */
  @NonNull
  public final LayoutCommentCardBinding layoutBottom;

  @NonNull
  public final MaterialCardView materialCardView5;

  @NonNull
  public final NestedScrollView nestedscrollview;

  @NonNull
  public final RecyclerView recyclercommentsHomescreencard;

  @NonNull
  public final SwipeRefreshLayout swiperefreshlayoutHomescreencard;

  @NonNull
  public final TextView textviewtextHomescreencard;

  private HomescreenCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutUserCardBinding constraintLayout1,
      @NonNull ImageView imageviewHomescreencard,
      @NonNull HomescreenCardCounterBinding include10,
      @NonNull LayoutCommentCardBinding layoutBottom,
      @NonNull MaterialCardView materialCardView5, @NonNull NestedScrollView nestedscrollview,
      @NonNull RecyclerView recyclercommentsHomescreencard,
      @NonNull SwipeRefreshLayout swiperefreshlayoutHomescreencard,
      @NonNull TextView textviewtextHomescreencard) {
    this.rootView = rootView;
    this.constraintLayout1 = constraintLayout1;
    this.imageviewHomescreencard = imageviewHomescreencard;
    this.include10 = include10;
    this.layoutBottom = layoutBottom;
    this.materialCardView5 = materialCardView5;
    this.nestedscrollview = nestedscrollview;
    this.recyclercommentsHomescreencard = recyclercommentsHomescreencard;
    this.swiperefreshlayoutHomescreencard = swiperefreshlayoutHomescreencard;
    this.textviewtextHomescreencard = textviewtextHomescreencard;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomescreenCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attach false so parent only lends layout parameters, then calls addView when
   * attachToParent is true, which requires a non-null parent.
   */
  @NonNull
  public static HomescreenCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.homescreen_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomescreenCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.constraintLayout1;
      // Looked up as a plain View because the include's root is passed on to the nested binding
      // rather than stored directly.
      View constraintLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout1 == null) {
        break missingId;
      }
      // Any exception thrown by the nested bind is not caught here, so it leaves this method
      // directly without passing through the missing-id block below.
      LayoutUserCardBinding binding_constraintLayout1 = LayoutUserCardBinding.bind(constraintLayout1);

      id = R.id.imageview_homescreencard;
      ImageView imageviewHomescreencard = ViewBindings.findChildViewById(rootView, id);
      if (imageviewHomescreencard == null) {
        break missingId;
      }

      id = R.id.include10;
      View include10 = ViewBindings.findChildViewById(rootView, id);
      if (include10 == null) {
        break missingId;
      }
      // Same two-step pattern: the include's root is found first, so a missing include10 is
      // reported under this layout's ID rather than from the nested bind.
      HomescreenCardCounterBinding binding_include10 = HomescreenCardCounterBinding.bind(include10);

      id = R.id.layout_bottom;
      View layoutBottom = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottom == null) {
        break missingId;
      }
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

      id = R.id.recyclercomments_homescreencard;
      RecyclerView recyclercommentsHomescreencard = ViewBindings.findChildViewById(rootView, id);
      if (recyclercommentsHomescreencard == null) {
        break missingId;
      }

      id = R.id.swiperefreshlayout_homescreencard;
      SwipeRefreshLayout swiperefreshlayoutHomescreencard = ViewBindings.findChildViewById(rootView, id);
      if (swiperefreshlayoutHomescreencard == null) {
        break missingId;
      }

      id = R.id.textviewtext_homescreencard;
      TextView textviewtextHomescreencard = ViewBindings.findChildViewById(rootView, id);
      if (textviewtextHomescreencard == null) {
        break missingId;
      }

      // Reached only after all nine lookups and three nested binds succeeded; the root is cast
      // last.
      return new HomescreenCardBinding((ConstraintLayout) rootView, binding_constraintLayout1,
          imageviewHomescreencard, binding_include10, binding_layoutBottom, materialCardView5,
          nestedscrollview, recyclercommentsHomescreencard, swiperefreshlayoutHomescreencard,
          textviewtextHomescreencard);
    }
    // Because id is overwritten before each lookup, including the three include lookups, the name
    // reported is that of the first missing view in lookup order. For example, with layout_bottom
    // absent, the nested binds for constraintLayout1 and include10 have already run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
