/*
 * Binds the wallpaper upload layout to typed final fields: a ConstraintLayout root with an image
 * view, a title edit text, a multi-autocomplete text view, a send button, a card, a text view and
 * a nested banner. bind finds each child by id in field order. For the banner it wraps the found
 * view in an AdsBannerBinding, so the banner's parts are reached through that nested object.
 * inflate builds the tree from R.layout.wallpaper_upload and delegates to bind, and any absent
 * child stops binding with an exception naming its id.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.garmera.creative.R;

public final class WallpaperUploadBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested binding built in bind from the view with id banner, rather than a View itself.
   */
  @NonNull
  public final AdsBannerBinding banner;

  @NonNull
  public final Button buttonSend;

  @NonNull
  public final MaterialCardView cardContent;

  @NonNull
  public final EditText edittexttitleWallpaperupload;

  @NonNull
  public final ImageView imageviewWallpaperupload;

  @NonNull
  public final MultiAutoCompleteTextView mactextviewtextWallpaperupload;

  @NonNull
  public final TextView textSelect;

  private WallpaperUploadBinding(@NonNull ConstraintLayout rootView, @NonNull AdsBannerBinding banner,
      @NonNull Button buttonSend, @NonNull MaterialCardView cardContent,
      @NonNull EditText edittexttitleWallpaperupload, @NonNull ImageView imageviewWallpaperupload,
      @NonNull MultiAutoCompleteTextView mactextviewtextWallpaperupload,
      @NonNull TextView textSelect) {
    this.rootView = rootView;
    this.banner = banner;
    this.buttonSend = buttonSend;
    this.cardContent = cardContent;
    this.edittexttitleWallpaperupload = edittexttitleWallpaperupload;
    this.imageviewWallpaperupload = imageviewWallpaperupload;
    this.mactextviewtextWallpaperupload = mactextviewtextWallpaperupload;
    this.textSelect = textSelect;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WallpaperUploadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WallpaperUploadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached and adding by hand keeps the returned view the ConstraintLayout root; a
    // true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.wallpaper_upload, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WallpaperUploadBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view for the error message.
    int id;
    missingId: {
      id = R.id.banner;
      // Looked up as a plain View because it is only passed on to AdsBannerBinding.bind, not
      // stored.
      View banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }
      // The banner is bound before the remaining lookups, so this runs even if a later child turns
      // out to be missing and the whole call throws.
      AdsBannerBinding bindingBanner = AdsBannerBinding.bind(banner);

      id = R.id.button_send;
      Button buttonSend = ViewBindings.findChildViewById(rootView, id);
      if (buttonSend == null) {
        break missingId;
      }

      id = R.id.card_content;
      MaterialCardView cardContent = ViewBindings.findChildViewById(rootView, id);
      if (cardContent == null) {
        break missingId;
      }

      id = R.id.edittexttitle_wallpaperupload;
      EditText edittexttitleWallpaperupload = ViewBindings.findChildViewById(rootView, id);
      if (edittexttitleWallpaperupload == null) {
        break missingId;
      }

      id = R.id.imageview_wallpaperupload;
      ImageView imageviewWallpaperupload = ViewBindings.findChildViewById(rootView, id);
      if (imageviewWallpaperupload == null) {
        break missingId;
      }

      id = R.id.mactextviewtext_wallpaperupload;
      MultiAutoCompleteTextView mactextviewtextWallpaperupload = ViewBindings.findChildViewById(rootView, id);
      if (mactextviewtextWallpaperupload == null) {
        break missingId;
      }

      id = R.id.text_select;
      TextView textSelect = ViewBindings.findChildViewById(rootView, id);
      if (textSelect == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the root is not a ConstraintLayout.
      return new WallpaperUploadBinding((ConstraintLayout) rootView, bindingBanner, buttonSend,
          cardContent, edittexttitleWallpaperupload, imageviewWallpaperupload,
          mactextviewtextWallpaperupload, textSelect);
    }
    // id names the first failed lookup. For example, with the title edit text missing, the banner,
    // send button and card succeed and edittexttitle_wallpaperupload is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
