/*
 * Binds a native ad row whose root is a NativeAdView and exposes six child views found by id: a
 * plain image, a circular icon, a Material button, a MediaView, and headline and body text views.
 * Both inflate overloads inflate the layout and delegate to bind, which also accepts an already
 * inflated view. bind looks up the children one after another in a fixed order and builds the
 * binding only if all six are present. The first missing one stops the lookup, and its resource
 * name is reported in a NullPointerException. Since the constructor is private and called only
 * after these checks, every binding holds a complete set of views.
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

public final class RecyclerNativeadgoogleBinding implements ViewBinding {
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
  public final TextView textviewbodyNativeadgoogle;

  @NonNull
  public final TextView textviewheadlineNativeadgoogle;

  private RecyclerNativeadgoogleBinding(@NonNull NativeAdView rootView,
      @NonNull ImageView imageviewNativeadgoogle, @NonNull CircleImageView imageviewiconNativeadgoogle,
      @NonNull MaterialButton materialbuttonNativeadgoogle,
      @NonNull MediaView mediaviewNativeadgoogle, @NonNull TextView textviewbodyNativeadgoogle,
      @NonNull TextView textviewheadlineNativeadgoogle) {
    this.rootView = rootView;
    this.imageviewNativeadgoogle = imageviewNativeadgoogle;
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
  public static RecyclerNativeadgoogleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerNativeadgoogleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes the layout params here. The view is attached manually below when
    // requested, which needs a non-null parent.
    View root = inflater.inflate(R.layout.recycler_nativeadgoogle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerNativeadgoogleBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The lookup order decides which id appears in the error when several views are missing:
      // this image is checked first and the headline text last.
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

      // Reached only after all six lookups returned non-null. The root cast throws
      // ClassCastException if the layout root is not a NativeAdView.
      return new RecyclerNativeadgoogleBinding((NativeAdView) rootView, imageviewNativeadgoogle,
          imageviewiconNativeadgoogle, materialbuttonNativeadgoogle, mediaviewNativeadgoogle,
          textviewbodyNativeadgoogle, textviewheadlineNativeadgoogle);
    }
    // Converts the numeric id left by the last assignment into its resource name. For example, if
    // the icon was found but the button was not, id is materialbutton_nativeadgoogle and that name
    // goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
