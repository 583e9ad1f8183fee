/*
 * Binds the notification-style native ad row, rooted at a NativeAdView, to a circular icon and
 * headline and body text views. Either inflate overload inflates the layout and funnels it into
 * bind, and bind also works on a view inflated elsewhere. bind looks up the three children by id
 * in a fixed order. It returns a binding only when every lookup succeeds, and otherwise throws
 * NullPointerException naming the first id that was absent. The constructor is private and reached
 * only from bind, so no binding exists with a missing view.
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

public final class RecyclerNativeadgoogleNotificationBinding implements ViewBinding {
  @NonNull
  private final NativeAdView rootView;

  @NonNull
  public final CircleImageView imageviewiconNativeadgoogleNotification;

  @NonNull
  public final TextView textviewbodyNativeadgoogleNotification;

  @NonNull
  public final TextView textviewheadlineNativeadgoogleNotification;

  private RecyclerNativeadgoogleNotificationBinding(@NonNull NativeAdView rootView,
      @NonNull CircleImageView imageviewiconNativeadgoogleNotification,
      @NonNull TextView textviewbodyNativeadgoogleNotification,
      @NonNull TextView textviewheadlineNativeadgoogleNotification) {
    this.rootView = rootView;
    this.imageviewiconNativeadgoogleNotification = imageviewiconNativeadgoogleNotification;
    this.textviewbodyNativeadgoogleNotification = textviewbodyNativeadgoogleNotification;
    this.textviewheadlineNativeadgoogleNotification = textviewheadlineNativeadgoogleNotification;
  }

  @Override
  @NonNull
  public NativeAdView getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerNativeadgoogleNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerNativeadgoogleNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater receives parent for layout params but does not attach. Attachment happens just
    // below and only if attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.recycler_nativeadgoogle_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerNativeadgoogleNotificationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The icon is looked up first, then body, then headline, and the first null in that order
      // decides the reported id.
      id = R.id.imageviewicon_nativeadgoogle_notification;
      CircleImageView imageviewiconNativeadgoogleNotification = ViewBindings.findChildViewById(rootView, id);
      if (imageviewiconNativeadgoogleNotification == null) {
        break missingId;
      }

      id = R.id.textviewbody_nativeadgoogle_notification;
      TextView textviewbodyNativeadgoogleNotification = ViewBindings.findChildViewById(rootView, id);
      if (textviewbodyNativeadgoogleNotification == null) {
        break missingId;
      }

      id = R.id.textviewheadline_nativeadgoogle_notification;
      TextView textviewheadlineNativeadgoogleNotification = ViewBindings.findChildViewById(rootView, id);
      if (textviewheadlineNativeadgoogleNotification == null) {
        break missingId;
      }

      // All three children are present here. The root cast throws ClassCastException if the layout
      // root is not a NativeAdView.
      return new RecyclerNativeadgoogleNotificationBinding((NativeAdView) rootView,
          imageviewiconNativeadgoogleNotification, textviewbodyNativeadgoogleNotification,
          textviewheadlineNativeadgoogleNotification);
    }
    // id holds whichever resource failed last. For example, if icon and body are found but the
    // headline is missing, the message ends with textviewheadline_nativeadgoogle_notification.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
