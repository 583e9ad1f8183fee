/*
 * Holds typed references for the recycler_user layout: a circular image, two text views and the
 * ConstraintLayout root. The root is exposed both through getRoot and as layoutuserCommunity.
 * inflate builds the tree and hands it to bind, which looks up each child by id and throws with
 * the name of the first one absent.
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

public final class RecyclerUserBinding implements ViewBinding {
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

  private RecyclerUserBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircleImageView imageviewuserPost,
      @NonNull ConstraintLayout layoutuserCommunity, @NonNull TextView textviewuserPost,
      @NonNull TextView textviewusernickPost) {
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
  public static RecyclerUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the layout's root, which bind expects. Attachment follows by hand
    // and fails on a null parent.
    View root = inflater.inflate(R.layout.recycler_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerUserBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is then reported.
    int id;
    missingId: {
      id = R.id.imageviewuser_post;
      // The generic lookup is assigned to CircleImageView, so a view with this id of another class
      // throws ClassCastException at this point.
      CircleImageView imageviewuserPost = ViewBindings.findChildViewById(rootView, id);
      if (imageviewuserPost == null) {
        break missingId;
      }

      // This field is the root, so no lookup or id change occurs. Once the image has been found,
      // any later failure reports a text view's id.
      ConstraintLayout layoutuserCommunity = (ConstraintLayout) rootView;

      id = R.id.textviewuser_post;
      TextView textviewuserPost = ViewBindings.findChildViewById(rootView, id);
      if (textviewuserPost == null) {
        break missingId;
      }

      // This view is checked last, so if both text views are missing, textviewuser_post is the one
      // reported.
      id = R.id.textviewusernick_post;
      TextView textviewusernickPost = ViewBindings.findChildViewById(rootView, id);
      if (textviewusernickPost == null) {
        break missingId;
      }

      return new RecyclerUserBinding((ConstraintLayout) rootView, imageviewuserPost,
          layoutuserCommunity, textviewuserPost, textviewusernickPost);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
