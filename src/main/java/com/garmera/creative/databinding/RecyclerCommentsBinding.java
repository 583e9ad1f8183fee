package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.divider.MaterialDivider;
import com.garmera.creative.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Binds recycler_comments. linearlayoutComments is the root ConstraintLayout itself, not a
 * separate child, and six views are looked up by id.
 */
public final class RecyclerCommentsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button imageviewmoreComments;

  @NonNull
  public final CircleImageView imageviewuserComments;

  @NonNull
  public final ConstraintLayout linearlayoutComments;

  @NonNull
  public final MaterialDivider materialDivider2;

  @NonNull
  public final TextView textviewComments;

  @NonNull
  public final TextView textviewdatetimePost;

  @NonNull
  public final TextView textviewusernickComments;

  private RecyclerCommentsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button imageviewmoreComments, @NonNull CircleImageView imageviewuserComments,
      @NonNull ConstraintLayout linearlayoutComments, @NonNull MaterialDivider materialDivider2,
      @NonNull TextView textviewComments, @NonNull TextView textviewdatetimePost,
      @NonNull TextView textviewusernickComments) {
    this.rootView = rootView;
    this.imageviewmoreComments = imageviewmoreComments;
    this.imageviewuserComments = imageviewuserComments;
    this.linearlayoutComments = linearlayoutComments;
    this.materialDivider2 = materialDivider2;
    this.textviewComments = textviewComments;
    this.textviewdatetimePost = textviewdatetimePost;
    this.textviewusernickComments = textviewusernickComments;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerCommentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerCommentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; the view is attached below when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.recycler_comments, parent, false);
    // A true attachToParent with a null parent throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerCommentsBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.imageviewmore_comments;
      // The view at imageviewmore_comments must be a Button or a subclass. Any other type throws
      // ClassCastException here rather than the missing-view exception.
      Button imageviewmoreComments = ViewBindings.findChildViewById(rootView, id);
      if (imageviewmoreComments == null) {
        break missingId;
      }

      id = R.id.imageviewuser_comments;
      CircleImageView imageviewuserComments = ViewBindings.findChildViewById(rootView, id);
      if (imageviewuserComments == null) {
        break missingId;
      }

      // This is the root cast, so it has no id and no null check. A root that is not a
      // ConstraintLayout throws ClassCastException.
      ConstraintLayout linearlayoutComments = (ConstraintLayout) rootView;

      id = R.id.materialDivider2;
      MaterialDivider materialDivider2 = ViewBindings.findChildViewById(rootView, id);
      if (materialDivider2 == null) {
        break missingId;
      }

      id = R.id.textview_comments;
      TextView textviewComments = ViewBindings.findChildViewById(rootView, id);
      if (textviewComments == null) {
        break missingId;
      }

      id = R.id.textviewdatetime_post;
      TextView textviewdatetimePost = ViewBindings.findChildViewById(rootView, id);
      if (textviewdatetimePost == null) {
        break missingId;
      }

      id = R.id.textviewusernick_comments;
      TextView textviewusernickComments = ViewBindings.findChildViewById(rootView, id);
      if (textviewusernickComments == null) {
        break missingId;
      }

      // Three arguments are TextViews, so a swapped order compiles but binds the wrong text. Keep
      // the constructor's parameter order.
      return new RecyclerCommentsBinding((ConstraintLayout) rootView, imageviewmoreComments,
          imageviewuserComments, linearlayoutComments, materialDivider2, textviewComments,
          textviewdatetimePost, textviewusernickComments);
    }
    // Only the first missing id in lookup order is reported, for example
    // "com.garmera.creative:id/textview_comments".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
