/*
 * Binds the widget_provider view tree: a LinearLayout root that must contain an ImageView. The
 * root itself is also exposed as layoutWidgetprovider. The inflate overloads create the tree and
 * call bind, which checks for the image and builds the instance or throws naming the missing id.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

public final class WidgetProviderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageviewWidgetprovider;

  /**
   * This is the same object as rootView, because bind casts the root instead of searching the
   * children for it.
   */
  @NonNull
  public final LinearLayout layoutWidgetprovider;

  private WidgetProviderBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imageviewWidgetprovider, @NonNull LinearLayout layoutWidgetprovider) {
    this.rootView = rootView;
    this.imageviewWidgetprovider = imageviewWidgetprovider;
    this.layoutWidgetprovider = layoutWidgetprovider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetProviderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetProviderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached returns the LinearLayout root. addView below attaches it only on request,
    // and then parent must be non-null.
    View root = inflater.inflate(R.layout.widget_provider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetProviderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This is the only child lookup, so imageview_widgetprovider is the only id the error can
      // report.
      id = R.id.imageview_widgetprovider;
      ImageView imageviewWidgetprovider = ViewBindings.findChildViewById(rootView, id);
      if (imageviewWidgetprovider == null) {
        break missingId;
      }

      // No lookup and no null check are needed here. A non-LinearLayout root fails with
      // ClassCastException at this cast.
      LinearLayout layoutWidgetprovider = (LinearLayout) rootView;

      return new WidgetProviderBinding((LinearLayout) rootView, imageviewWidgetprovider,
          layoutWidgetprovider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
