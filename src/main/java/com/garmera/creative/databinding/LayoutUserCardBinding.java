/*
 * Wraps the user card layout (a circular avatar image, like and favourite buttons, and two text
 * views) in a holder whose fields are filled only by bind. inflate creates the view tree detached
 * from any parent, adds it to the parent if asked, then passes it to bind. bind looks up the five
 * children in order and throws on the first missing one. MockupCardBinding calls this bind on an
 * included view, so the same failure rules apply when the card is embedded there.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class LayoutUserCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton buttonFavorite;

  @NonNull
  public final ImageButton buttonLike;

  @NonNull
  public final CircleImageView imageviewuserPost;

  @NonNull
  public final TextView textviewdatetimePost;

  @NonNull
  public final TextView textviewusernickPost;

  private LayoutUserCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton buttonFavorite, @NonNull ImageButton buttonLike,
      @NonNull CircleImageView imageviewuserPost, @NonNull TextView textviewdatetimePost,
      @NonNull TextView textviewusernickPost) {
    this.rootView = rootView;
    this.buttonFavorite = buttonFavorite;
    this.buttonLike = buttonLike;
    this.imageviewuserPost = imageviewuserPost;
    this.textviewdatetimePost = textviewdatetimePost;
    this.textviewusernickPost = textviewusernickPost;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutUserCardBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params from, and nothing is
    // attached; the caller must place getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutUserCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps the returned view as the card's own root; attaching is done
    // separately below so that bind never receives the parent.
    View root = inflater.inflate(R.layout.layout_user_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutUserCardBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten before every lookup, so after a break it names the view that was missing.
    // For example, a layout lacking button_like breaks with id equal to R.id.button_like, and the
    // avatar and text views are not searched.
    missingId: {
      id = R.id.button_favorite;
      ImageButton buttonFavorite = ViewBindings.findChildViewById(rootView, id);
      if (buttonFavorite == null) {
        break missingId;
      }

      id = R.id.button_like;
      ImageButton buttonLike = ViewBindings.findChildViewById(rootView, id);
      if (buttonLike == null) {
        break missingId;
      }

      id = R.id.imageviewuser_post;
      CircleImageView imageviewuserPost = ViewBindings.findChildViewById(rootView, id);
      if (imageviewuserPost == null) {
        break missingId;
      }

      id = R.id.textviewdatetime_post;
      TextView textviewdatetimePost = ViewBindings.findChildViewById(rootView, id);
      if (textviewdatetimePost == null) {
        break missingId;
      }

      id = R.id.textviewusernick_post;
      TextView textviewusernickPost = ViewBindings.findChildViewById(rootView, id);
      if (textviewusernickPost == null) {
        break missingId;
      }

      // The cast assumes the card's root is a ConstraintLayout; a different root type fails with
      // ClassCastException.
      return new LayoutUserCardBinding((ConstraintLayout) rootView, buttonFavorite, buttonLike,
          imageviewuserPost, textviewdatetimePost, textviewusernickPost);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name, so the exception
    // text shows a readable view ID rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
