/*
 * Binds the compact native ad row, rooted at a NativeAdView, to three typed children: a circular
 * icon and headline and body text views. The inflate overloads inflate the layout and pass it to
 * bind, which can also be called directly on an inflated view. bind looks up the three ids in
 * order and constructs the binding only if all exist. Otherwise it throws a NullPointerException
 * with the resource name of the first id that was not found.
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

import com.google.android.gms.ads.nativead.NativeAdView;
import com.garmera.creative.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class RecyclerNativeadgoogleCompactBinding implements ViewBinding {
  @NonNull
  private final NativeAdView rootView;

  @NonNull
  public final CircleImageView imageviewiconNativeadgoogleCompact;

  @NonNull
  public final TextView textviewbodyNativeadgoogleCompact;

  @NonNull
  public final TextView textviewheadlineNativeadgoogleCompact;

  private RecyclerNativeadgoogleCompactBinding(@NonNull NativeAdView rootView,
      @NonNull CircleImageView imageviewiconNativeadgoogleCompact,
      @NonNull TextView textviewbodyNativeadgoogleCompact,
      @NonNull TextView textviewheadlineNativeadgoogleCompact) {
    this.rootView = rootView;
    this.imageviewiconNativeadgoogleCompact = imageviewiconNativeadgoogleCompact;
    this.textviewbodyNativeadgoogleCompact = textviewbodyNativeadgoogleCompact;
    this.textviewheadlineNativeadgoogleCompact = textviewheadlineNativeadgoogleCompact;
  }

  @Override
  @NonNull
  public NativeAdView getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerNativeadgoogleCompactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerNativeadgoogleCompactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while not attaching applies parent's layout params to the new view. When
    // attachToParent is true, the view is attached by the addView call below, so parent must then
    // be non-null.
    View root = inflater.inflate(R.layout.recycler_nativeadgoogle_compact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerNativeadgoogleCompactBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Checked first, so a layout missing both this icon and a text view reports the icon's id.
      id = R.id.imageviewicon_nativeadgoogle_compact;
      CircleImageView imageviewiconNativeadgoogleCompact = ViewBindings.findChildViewById(rootView, id);
      if (imageviewiconNativeadgoogleCompact == null) {
        break missingId;
      }

      id = R.id.textviewbody_nativeadgoogle_compact;
      TextView textviewbodyNativeadgoogleCompact = ViewBindings.findChildViewById(rootView, id);
      if (textviewbodyNativeadgoogleCompact == null) {
        break missingId;
      }

      id = R.id.textviewheadline_nativeadgoogle_compact;
      TextView textviewheadlineNativeadgoogleCompact = ViewBindings.findChildViewById(rootView, id);
      if (textviewheadlineNativeadgoogleCompact == null) {
        break missingId;
      }

      // Runs only when all three lookups succeeded. Casting the root throws ClassCastException if
      // it is not a NativeAdView.
      return new RecyclerNativeadgoogleCompactBinding((NativeAdView) rootView,
          imageviewiconNativeadgoogleCompact, textviewbodyNativeadgoogleCompact,
          textviewheadlineNativeadgoogleCompact);
    }
    // Turns the id from the failing step into a name. For example, an icon present but a missing
    // body view yields textviewbody_nativeadgoogle_compact in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
