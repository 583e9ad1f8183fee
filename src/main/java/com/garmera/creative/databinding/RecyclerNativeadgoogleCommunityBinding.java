/*
 * Binds the community variant of the native ad row, rooted at a NativeAdView, to seven typed child
 * views: an image, a circular icon, a Material button, a MediaView and three text views. Callers
 * obtain it through either inflate overload, which inflates the layout and forwards to bind, or by
 * calling bind on an existing view. bind searches for each child by id in a fixed order, stops at
 * the first one not found and throws a NullPointerException naming that resource. Only when all
 * seven are found does it call the private constructor, so each binding carries every field
 * non-null.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.button.MaterialButton;
import com.garmera.creative.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class RecyclerNativeadgoogleCommunityBinding implements ViewBinding {
  @NonNull
  private final NativeAdView rootView;

  @NonNull
  public final ImageView imageviewNativeadgoogle;

  @NonNull
  public final CircleImageView imageviewiconNativeadgoogle;

  @NonNull
  public final MaterialButton materialbuttonNativeadgoogle;

  @NonNull
  public final MediaView mediaviewNativeadgoogle;

  @NonNull
  public final TextView textGoogle;

  @NonNull
  public final TextView textviewbodyNativeadgoogle;

  @NonNull
  public final TextView textviewheadlineNativeadgoogle;

  private RecyclerNativeadgoogleCommunityBinding(@NonNull NativeAdView rootView,
      @NonNull ImageView imageviewNativeadgoogle, @NonNull CircleImageView imageviewiconNativeadgoogle,
      @NonNull MaterialButton materialbuttonNativeadgoogle,
      @NonNull MediaView mediaviewNativeadgoogle, @NonNull TextView textGoogle,
      @NonNull TextView textviewbodyNativeadgoogle, @NonNull TextView textviewheadlineNativeadgoogle) {
    this.rootView = rootView;
    this.imageviewNativeadgoogle = imageviewNativeadgoogle;
    this.imageviewiconNativeadgoogle = imageviewiconNativeadgoogle;
    this.materialbuttonNativeadgoogle = materialbuttonNativeadgoogle;
    this.mediaviewNativeadgoogle = mediaviewNativeadgoogle;
    this.textGoogle = textGoogle;
    this.textviewbodyNativeadgoogle = textviewbodyNativeadgoogle;
    this.textviewheadlineNativeadgoogle = textviewheadlineNativeadgoogle;
  }

  @Override
  @NonNull
  public NativeAdView getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerNativeadgoogleCommunityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerNativeadgoogleCommunityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so parent only contributes layout params. The explicit addView below
    // runs only when attachToParent is true and fails if parent is null.
    View root = inflater.inflate(R.layout.recycler_nativeadgoogle_community, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerNativeadgoogleCommunityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Children are checked top to bottom in this order, so the first absent one in this sequence
      // is the one reported, even if later ones are missing too.
      id = R.id.imageview_nativeadgoogle;
      ImageView imageviewNativeadgoogle = ViewBindings.findChildViewById(rootView, id);
      if (imageviewNativeadgoogle == null) {
        break missingId;
      }

      id = R.id.imageviewicon_nativeadgoogle;
      CircleImageView imageviewiconNativeadgoogle = ViewBindings.findChildViewById(rootView, id);
      if (imageviewiconNativeadgoogle == null) {
        break missingId;
      }

      id = R.id.materialbutton_nativeadgoogle;
      MaterialButton materialbuttonNativeadgoogle = ViewBindings.findChildViewById(rootView, id);
      if (materialbuttonNativeadgoogle == null) {
        break missingId;
      }

      id = R.id.mediaview_nativeadgoogle;
      MediaView mediaviewNativeadgoogle = ViewBindings.findChildViewById(rootView, id);
      if (mediaviewNativeadgoogle == null) {
        break missingId;
      }

      // Checked after the media view and before the body text. If this view alone is missing, the
      // error names text_google.
      id = R.id.text_google;
      TextView textGoogle = ViewBindings.findChildViewById(rootView, id);
      if (textGoogle == null) {
        break missingId;
      }

      id = R.id.textviewbody_nativeadgoogle;
      TextView textviewbodyNativeadgoogle = ViewBindings.findChildViewById(rootView, id);
      if (textviewbodyNativeadgoogle == null) {
        break missingId;
      }

      id = R.id.textviewheadline_nativeadgoogle;
      TextView textviewheadlineNativeadgoogle = ViewBindings.findChildViewById(rootView, id);
      if (textviewheadlineNativeadgoogle == null) {
        break missingId;
      }

      // All seven views were found at this point. The cast of the root throws ClassCastException
      // unless the layout root is a NativeAdView.
      return new RecyclerNativeadgoogleCommunityBinding((NativeAdView) rootView,
          imageviewNativeadgoogle, imageviewiconNativeadgoogle, materialbuttonNativeadgoogle,
          mediaviewNativeadgoogle, textGoogle, textviewbodyNativeadgoogle,
          textviewheadlineNativeadgoogle);
    }
    // id holds the last value assigned before the break. For example, if the image, icon, button
    // and media view exist but text_google does not, the message ends with that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
