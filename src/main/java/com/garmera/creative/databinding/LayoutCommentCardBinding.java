/*
 * Binds the layout_comment_card layout: a LinearLayout root holding an included banner, two
 * ImageButtons, a ConstraintLayout, a MultiAutoCompleteTextView and a ProgressBar. bind resolves
 * each by ID, wraps the banner view in its own AdsBannerBinding, and reuses the root itself as
 * layoutBottom. Any lookup that returns null ends bind with an exception naming that ID.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

public final class LayoutCommentCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A nested binding, so views inside the included banner are reached through this object rather
   * than through fields of this class.
   */
  @NonNull
  public final AdsBannerBinding banner;

  @NonNull
  public final ImageButton buttonOption;

  @NonNull
  public final ConstraintLayout constraintLayout2;

  @NonNull
  public final ImageButton imagebuttonReply;

  /**
   * Same object as rootView; bind assigns the root here instead of searching for it.
   */
  @NonNull
  public final LinearLayout layoutBottom;

  @NonNull
  public final MultiAutoCompleteTextView mactextviewcommentCard;

  @NonNull
  public final ProgressBar progressbarCard;

  private LayoutCommentCardBinding(@NonNull LinearLayout rootView, @NonNull AdsBannerBinding banner,
      @NonNull ImageButton buttonOption, @NonNull ConstraintLayout constraintLayout2,
      @NonNull ImageButton imagebuttonReply, @NonNull LinearLayout layoutBottom,
      @NonNull MultiAutoCompleteTextView mactextviewcommentCard,
      @NonNull ProgressBar progressbarCard) {
    this.rootView = rootView;
    this.banner = banner;
    this.buttonOption = buttonOption;
    this.constraintLayout2 = constraintLayout2;
    this.imagebuttonReply = imagebuttonReply;
    this.layoutBottom = layoutBottom;
    this.mactextviewcommentCard = mactextviewcommentCard;
    this.progressbarCard = progressbarCard;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCommentCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCommentCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the new root, not parent, so bind gets the view it needs.
    View root = inflater.inflate(R.layout.layout_comment_card, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCommentCardBinding bind(@NonNull View rootView) {
    // Views are looked up in order; the first missing one is reported by its ID.
    int id;
    missingId: {
      // The banner is first found as a plain View, because its inner views belong to
      // AdsBannerBinding rather than to this class.
      id = R.id.banner;
      View banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }
      // Called before the lookups below, so anything it throws comes ahead of a missing view
      // further down.
      AdsBannerBinding binding_banner = AdsBannerBinding.bind(banner);

      id = R.id.button_option;
      ImageButton buttonOption = ViewBindings.findChildViewById(rootView, id);
      if (buttonOption == null) {
        break missingId;
      }

      id = R.id.constraintLayout2;
      ConstraintLayout constraintLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout2 == null) {
        break missingId;
      }

      id = R.id.imagebutton_reply;
      ImageButton imagebuttonReply = ViewBindings.findChildViewById(rootView, id);
      if (imagebuttonReply == null) {
        break missingId;
      }

      // No lookup and no change to id: the root itself serves as layoutBottom, so this step fails
      // only through the cast if the root is not a LinearLayout.
      LinearLayout layoutBottom = (LinearLayout) rootView;

      id = R.id.mactextviewcomment_card;
      MultiAutoCompleteTextView mactextviewcommentCard = ViewBindings.findChildViewById(rootView, id);
      if (mactextviewcommentCard == null) {
        break missingId;
      }

      id = R.id.progressbar_card;
      ProgressBar progressbarCard = ViewBindings.findChildViewById(rootView, id);
      if (progressbarCard == null) {
        break missingId;
      }

      // rootView is cast again for the root field; both casts refer to the same object as
      // layoutBottom.
      return new LayoutCommentCardBinding((LinearLayout) rootView, binding_banner, buttonOption,
          constraintLayout2, imagebuttonReply, layoutBottom, mactextviewcommentCard,
          progressbarCard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
