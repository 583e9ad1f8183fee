/*
 * Binds the ads_banner layout, exposing its AdView and its RelativeLayout root. inflate builds the
 * tree and calls bind, which looks up only the AdView by id. The root doubles as the
 * relativelayoutAdsbanner field.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.AdView;
import com.garmera.creative.R;

public final class AdsBannerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AdView googleadviewAdsbanner;

  @NonNull
  public final RelativeLayout relativelayoutAdsbanner;

  private AdsBannerBinding(@NonNull RelativeLayout rootView, @NonNull AdView googleadviewAdsbanner,
      @NonNull RelativeLayout relativelayoutAdsbanner) {
    this.rootView = rootView;
    this.googleadviewAdsbanner = googleadviewAdsbanner;
    this.relativelayoutAdsbanner = relativelayoutAdsbanner;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdsBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdsBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so root is the layout's own top view. parent, which must
    // be non-null when attachToParent is true, only sets its LayoutParams and receives it through
    // addView.
    View root = inflater.inflate(R.layout.ads_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdsBannerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.googleadview_adsbanner;
      AdView googleadviewAdsbanner = ViewBindings.findChildViewById(rootView, id);
      if (googleadviewAdsbanner == null) {
        break missingId;
      }

      // The root layout itself is also exposed as relativelayoutAdsbanner
      RelativeLayout relativelayoutAdsbanner = (RelativeLayout) rootView;

      return new AdsBannerBinding((RelativeLayout) rootView, googleadviewAdsbanner,
          relativelayoutAdsbanner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
