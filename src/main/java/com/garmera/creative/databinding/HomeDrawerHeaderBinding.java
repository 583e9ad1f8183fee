/*
 * Binds the home_drawer_header layout, a LinearLayout root holding a CircleImageView and a
 * TextView, to typed fields. Inflation goes through bind, which finds the two children by ID in
 * order and throws a NullPointerException naming the first one absent. The root is exposed both
 * through getRoot and through linearlayoutHome.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class HomeDrawerHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CircleImageView imageviewuserHome;

  /**
   * Refers to the same LinearLayout as rootView.
   */
  @NonNull
  public final LinearLayout linearlayoutHome;

  @NonNull
  public final TextView textviewuserHome;

  private HomeDrawerHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull CircleImageView imageviewuserHome, @NonNull LinearLayout linearlayoutHome,
      @NonNull TextView textviewuserHome) {
    this.rootView = rootView;
    this.imageviewuserHome = imageviewuserHome;
    this.linearlayoutHome = linearlayoutHome;
    this.textviewuserHome = textviewuserHome;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeDrawerHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeDrawerHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters; attachment, when requested, happens through
    // addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.home_drawer_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeDrawerHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.imageviewuser_home;
      CircleImageView imageviewuserHome = ViewBindings.findChildViewById(rootView, id);
      if (imageviewuserHome == null) {
        break missingId;
      }

      // Taken from the root by cast rather than lookup, so id is not touched here; a root of
      // another type throws ClassCastException.
      LinearLayout linearlayoutHome = (LinearLayout) rootView;

      id = R.id.textviewuser_home;
      TextView textviewuserHome = ViewBindings.findChildViewById(rootView, id);
      if (textviewuserHome == null) {
        break missingId;
      }

      return new HomeDrawerHeaderBinding((LinearLayout) rootView, imageviewuserHome, linearlayoutHome,
          textviewuserHome);
    }
    // id is always assigned here because every break follows an assignment; its resource name goes
    // into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
