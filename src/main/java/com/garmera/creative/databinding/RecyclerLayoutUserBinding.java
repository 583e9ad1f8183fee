/*
 * Wraps an inflated user row whose root is a ConstraintLayout, giving typed access to a circular
 * image and two text views found by id. Callers either inflate the layout through one of the two
 * inflate overloads or pass an already inflated view to bind. Both paths end in bind, which checks
 * each required child in a fixed order and builds the binding only when all are present. Otherwise
 * it throws with the resource name of the first missing id.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class RecyclerLayoutUserBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CircleImageView imageviewuserPost;

  @NonNull
  public final ConstraintLayout layoutuserCommunity;

  @NonNull
  public final TextView textviewuserPost;

  @NonNull
  public final TextView textviewusernickPost;

  private RecyclerLayoutUserBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircleImageView imageviewuserPost, @NonNull ConstraintLayout layoutuserCommunity,
      @NonNull TextView textviewuserPost, @NonNull TextView textviewusernickPost) {
    this.rootView = rootView;
    this.imageviewuserPost = imageviewuserPost;
    this.layoutuserCommunity = layoutuserCommunity;
    this.textviewuserPost = textviewuserPost;
    this.textviewusernickPost = textviewusernickPost;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerLayoutUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerLayoutUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToParent is false lets the inflater build layout params from
    // parent without adding the view. Attaching happens on the next lines instead, so parent must
    // be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.recycler_layout_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerLayoutUserBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.imageviewuser_post;
      CircleImageView imageviewuserPost = ViewBindings.findChildViewById(rootView, id);
      if (imageviewuserPost == null) {
        break missingId;
      }

      // The root doubles as this view, so this cast throws ClassCastException unless the layout
      // root is a ConstraintLayout. It runs only after the image view lookup has succeeded.
      ConstraintLayout layoutuserCommunity = (ConstraintLayout) rootView;

      id = R.id.textviewuser_post;
      TextView textviewuserPost = ViewBindings.findChildViewById(rootView, id);
      if (textviewuserPost == null) {
        break missingId;
      }

      id = R.id.textviewusernick_post;
      TextView textviewusernickPost = ViewBindings.findChildViewById(rootView, id);
      if (textviewusernickPost == null) {
        break missingId;
      }

      return new RecyclerLayoutUserBinding((ConstraintLayout) rootView, imageviewuserPost,
          layoutuserCommunity, textviewuserPost, textviewusernickPost);
    }
    // id still holds the value assigned just before the failing break. For example, if the image
    // was found but textviewuser_post was not, the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
