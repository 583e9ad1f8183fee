/*
 * Inflates the forum_add_post_size layout and binds nine children under a LinearLayout root. Each
 * of the suffixes normal, subtitle and title has an ImageView, a RelativeLayout and a TextView.
 * Both inflate overloads end in bind, which looks up the IDs grouped by view type, not by suffix,
 * and throws on the first one that is absent. So a binding exists only when all nine views are
 * found, and each final field keeps its reference for the life of the binding.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

public final class ForumAddPostSizeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The three ImageViews are looked up first, in the order normal, subtitle, title.
   */
  @NonNull
  public final ImageView imageviewNormal;

  @NonNull
  public final ImageView imageviewSubtitle;

  @NonNull
  public final ImageView imageviewTitle;

  /**
   * The three RelativeLayouts are checked only after all three ImageViews are found.
   */
  @NonNull
  public final RelativeLayout relativelayoutNormal;

  @NonNull
  public final RelativeLayout relativelayoutSubtitle;

  @NonNull
  public final RelativeLayout relativelayoutTitle;

  /**
   * The three TextViews are checked last, in the same suffix order as the other groups.
   */
  @NonNull
  public final TextView textviewNormal;

  @NonNull
  public final TextView textviewSubtitle;

  @NonNull
  public final TextView textviewTitle;

  /**
   * Only bind calls this constructor. Parameters of the same type sit next to each other, so
   * swapping two of them, for example the normal and title TextViews, would compile silently and
   * cross the fields.
   */
  private ForumAddPostSizeBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imageviewNormal, @NonNull ImageView imageviewSubtitle,
      @NonNull ImageView imageviewTitle, @NonNull RelativeLayout relativelayoutNormal,
      @NonNull RelativeLayout relativelayoutSubtitle, @NonNull RelativeLayout relativelayoutTitle,
      @NonNull TextView textviewNormal, @NonNull TextView textviewSubtitle,
      @NonNull TextView textviewTitle) {
    this.rootView = rootView;
    this.imageviewNormal = imageviewNormal;
    this.imageviewSubtitle = imageviewSubtitle;
    this.imageviewTitle = imageviewTitle;
    this.relativelayoutNormal = relativelayoutNormal;
    this.relativelayoutSubtitle = relativelayoutSubtitle;
    this.relativelayoutTitle = relativelayoutTitle;
    this.textviewNormal = textviewNormal;
    this.textviewSubtitle = textviewSubtitle;
    this.textviewTitle = textviewTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ForumAddPostSizeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with a null parent drops the layout_ attributes of the XML root, because no
    // container exists to build layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ForumAddPostSizeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the layout root; the parent only supplies
    // layout params until addView below.
    View root = inflater.inflate(R.layout.forum_add_post_size, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true; otherwise this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ForumAddPostSizeBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.imageview_normal;
      // findChildViewById searches below rootView only, and returns null for every ID when
      // rootView is not a ViewGroup.
      ImageView imageviewNormal = ViewBindings.findChildViewById(rootView, id);
      if (imageviewNormal == null) {
        break missingId;
      }

      id = R.id.imageview_subtitle;
      ImageView imageviewSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (imageviewSubtitle == null) {
        break missingId;
      }

      id = R.id.imageview_title;
      ImageView imageviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (imageviewTitle == null) {
        break missingId;
      }

      id = R.id.relativelayout_normal;
      // Because the lookups go type by type, the reported ID depends on this order. If
      // imageview_title and relativelayout_normal are both absent, the exception names
      // imageview_title.
      RelativeLayout relativelayoutNormal = ViewBindings.findChildViewById(rootView, id);
      if (relativelayoutNormal == null) {
        break missingId;
      }

      id = R.id.relativelayout_subtitle;
      RelativeLayout relativelayoutSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (relativelayoutSubtitle == null) {
        break missingId;
      }

      id = R.id.relativelayout_title;
      RelativeLayout relativelayoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (relativelayoutTitle == null) {
        break missingId;
      }

      id = R.id.textview_normal;
      TextView textviewNormal = ViewBindings.findChildViewById(rootView, id);
      if (textviewNormal == null) {
        break missingId;
      }

      id = R.id.textview_subtitle;
      TextView textviewSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewSubtitle == null) {
        break missingId;
      }

      id = R.id.textview_title;
      TextView textviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewTitle == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; any other root throws ClassCastException
      // once all nine lookups pass.
      return new ForumAddPostSizeBinding((LinearLayout) rootView, imageviewNormal,
          imageviewSubtitle, imageviewTitle, relativelayoutNormal, relativelayoutSubtitle,
          relativelayoutTitle, textviewNormal, textviewSubtitle, textviewTitle);
    }
    // id holds the first ID whose lookup returned null, and getResourceName turns it into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
