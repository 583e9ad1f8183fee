/*
 * Binds the fullscreen_slide_nativeadgoogle layout, whose root is a NativeAdView, to a holder with
 * its icon, call-to-action button, media view, body and headline. These are the same ids ClsNative
 * looks up for layout type 0. inflate builds the layout and hands its root to bind. bind checks
 * each child in a fixed order and throws for the first one missing, naming its resource id.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public final class FullscreenSlideNativeadgoogleBinding implements ViewBinding {
  @NonNull
  private final NativeAdView rootView;

  @NonNull
  public final CircleImageView imageviewiconNativeadgoogle;

  @NonNull
  public final MaterialButton materialbuttonNativeadgoogle;

  @NonNull
  public final MediaView mediaviewNativeadgoogle;

  @NonNull
  public final TextView textviewbodyNativeadgoogle;

  @NonNull
  public final TextView textviewheadlineNativeadgoogle;

  private FullscreenSlideNativeadgoogleBinding(@NonNull NativeAdView rootView,
      @NonNull CircleImageView imageviewiconNativeadgoogle,
      @NonNull MaterialButton materialbuttonNativeadgoogle,
      @NonNull MediaView mediaviewNativeadgoogle, @NonNull TextView textviewbodyNativeadgoogle,
      @NonNull TextView textviewheadlineNativeadgoogle) {
    this.rootView = rootView;
    this.imageviewiconNativeadgoogle = imageviewiconNativeadgoogle;
    this.materialbuttonNativeadgoogle = materialbuttonNativeadgoogle;
    this.mediaviewNativeadgoogle = mediaviewNativeadgoogle;
    this.textviewbodyNativeadgoogle = textviewbodyNativeadgoogle;
    this.textviewheadlineNativeadgoogle = textviewheadlineNativeadgoogle;
  }

  @Override
  @NonNull
  public NativeAdView getRoot() {
    return rootView;
  }

  @NonNull
  public static FullscreenSlideNativeadgoogleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FullscreenSlideNativeadgoogleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Built with attachToParent false and added by hand afterwards, so bind always receives the
    // layout root; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fullscreen_slide_nativeadgoogle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FullscreenSlideNativeadgoogleBinding bind(@NonNull View rootView) {
    int id;
    // The lookup order is icon, button, media, body, headline, and id keeps the last one tried. If
    // both the media view and the body are absent, the message names mediaview_nativeadgoogle
    // because the break happens there first.
    missingId: {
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

      // The cast throws ClassCastException if the root is not a NativeAdView, even when every
      // child was found.
      return new FullscreenSlideNativeadgoogleBinding((NativeAdView) rootView,
          imageviewiconNativeadgoogle, materialbuttonNativeadgoogle, mediaviewNativeadgoogle,
          textviewbodyNativeadgoogle, textviewheadlineNativeadgoogle);
    }
    // getResourceName gives the full package:type/entry name, so the message identifies the view
    // exactly.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
