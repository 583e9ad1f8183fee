package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.divider.MaterialDivider;
import com.garmera.creative.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Binds recycler_forum. It has thirteen public fields: twelve are found among the root's
 * descendants, and cardviewLayout is the root itself.
 */
public final class RecyclerForumBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView cardviewForum;

  @NonNull
  public final ConstraintLayout cardviewLayout;

  @NonNull
  public final ImageView imageviewForum;

  @NonNull
  public final CircleImageView imageviewuserPost;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final MaterialDivider materialDivider2;

  @NonNull
  public final TextView textMessagingForum;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final TextView textViewForum;

  @NonNull
  public final TextView textviewPost;

  @NonNull
  public final TextView textviewTopic;

  @NonNull
  public final TextView textviewdatetimePost;

  @NonNull
  public final TextView textviewusernickPost;

  private RecyclerForumBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView cardviewForum, @NonNull ConstraintLayout cardviewLayout,
      @NonNull ImageView imageviewForum, @NonNull CircleImageView imageviewuserPost,
      @NonNull LinearLayout linearLayout2, @NonNull MaterialDivider materialDivider2,
      @NonNull TextView textMessagingForum, @NonNull TextView textTitle,
      @NonNull TextView textViewForum, @NonNull TextView textviewPost,
      @NonNull TextView textviewTopic, @NonNull TextView textviewdatetimePost,
      @NonNull TextView textviewusernickPost) {
    this.rootView = rootView;
    this.cardviewForum = cardviewForum;
    this.cardviewLayout = cardviewLayout;
    this.imageviewForum = imageviewForum;
    this.imageviewuserPost = imageviewuserPost;
    this.linearLayout2 = linearLayout2;
    this.materialDivider2 = materialDivider2;
    this.textMessagingForum = textMessagingForum;
    this.textTitle = textTitle;
    this.textViewForum = textViewForum;
    this.textviewPost = textviewPost;
    this.textviewTopic = textviewTopic;
    this.textviewdatetimePost = textviewdatetimePost;
    this.textviewusernickPost = textviewusernickPost;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerForumBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the XML root's layout_ attributes do not become layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerForumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false defers attaching, so addView runs only when attachToParent is true.
    View root = inflater.inflate(R.layout.recycler_forum, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerForumBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id so the error can name it.
    int id;
    // Ids such as text_title and materialDivider2 are app-wide constants shared with other
    // layouts. Each lookup only searches this rootView's descendants, so views in other layouts
    // never match.
    missingId: {
      id = R.id.cardview_forum;
      MaterialCardView cardviewForum = ViewBindings.findChildViewById(rootView, id);
      if (cardviewForum == null) {
        break missingId;
      }

      // This is rootView cast, because the child search never returns the root. A root of another
      // type throws ClassCastException.
      ConstraintLayout cardviewLayout = (ConstraintLayout) rootView;

      id = R.id.imageview_forum;
      ImageView imageviewForum = ViewBindings.findChildViewById(rootView, id);
      if (imageviewForum == null) {
        break missingId;
      }

      id = R.id.imageviewuser_post;
      CircleImageView imageviewuserPost = ViewBindings.findChildViewById(rootView, id);
      if (imageviewuserPost == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      // The view at linearLayout2 must be a LinearLayout or a subclass, or the assignment throws
      // ClassCastException.
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.materialDivider2;
      MaterialDivider materialDivider2 = ViewBindings.findChildViewById(rootView, id);
      if (materialDivider2 == null) {
        break missingId;
      }

      id = R.id.text_messaging_forum;
      TextView textMessagingForum = ViewBindings.findChildViewById(rootView, id);
      if (textMessagingForum == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.text_view_forum;
      TextView textViewForum = ViewBindings.findChildViewById(rootView, id);
      if (textViewForum == null) {
        break missingId;
      }

      id = R.id.textview_post;
      TextView textviewPost = ViewBindings.findChildViewById(rootView, id);
      if (textviewPost == null) {
        break missingId;
      }

      id = R.id.textview_topic;
      TextView textviewTopic = ViewBindings.findChildViewById(rootView, id);
      if (textviewTopic == null) {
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

      // Seven of these arguments are TextViews, so a reordered call compiles but binds the wrong
      // views. Keep the constructor's parameter order.
      return new RecyclerForumBinding((ConstraintLayout) rootView, cardviewForum, cardviewLayout,
          imageviewForum, imageviewuserPost, linearLayout2, materialDivider2, textMessagingForum,
          textTitle, textViewForum, textviewPost, textviewTopic, textviewdatetimePost,
          textviewusernickPost);
    }
    // Only the first missing view in lookup order is named, for example
    // "com.garmera.creative:id/cardview_forum".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
