/*
 * Binds the font_activity layout: an included banner, a RecyclerView and a toolbar under a
 * RelativeLayout root. Both inflate overloads inflate the layout and then call bind. bind looks up
 * the three views in order and wraps the banner in its own binding. The first missing view stops
 * the lookups, and its resource name goes into the NullPointerException thrown.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

public final class FontActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * A nested binding for the included banner, not the banner view itself.
   */
  @NonNull
  public final AdsBannerBinding banner;

  @NonNull
  public final RecyclerView recyclerviewFont;

  /**
   * Named after the homescreencard ID that bind looks up. It is still this layout's toolbar.
   */
  @NonNull
  public final Toolbar toolbarHomescreencard;

  private FontActivityBinding(@NonNull RelativeLayout rootView, @NonNull AdsBannerBinding banner,
      @NonNull RecyclerView recyclerviewFont, @NonNull Toolbar toolbarHomescreencard) {
    this.rootView = rootView;
    this.banner = banner;
    this.recyclerviewFont = recyclerviewFont;
    this.toolbarHomescreencard = toolbarHomescreencard;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FontActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FontActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params. Attaching is done by hand below, so a true flag
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.font_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FontActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookup order decides which ID is reported. If the banner and the list were both missing,
      // the error would name banner.
      id = R.id.banner;
      View banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }
      // AdsBannerBinding binds the included view before the list and toolbar are searched.
      AdsBannerBinding bannerBinding = AdsBannerBinding.bind(banner);

      id = R.id.recyclerview_font;
      RecyclerView recyclerviewFont = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewFont == null) {
        break missingId;
      }

      id = R.id.toolbar_homescreencard;
      Toolbar toolbarHomescreencard = ViewBindings.findChildViewById(rootView, id);
      if (toolbarHomescreencard == null) {
        break missingId;
      }

      // Every lookup has succeeded at this point. Only the RelativeLayout cast can still fail
      // here.
      return new FontActivityBinding((RelativeLayout) rootView, bannerBinding, recyclerviewFont,
          toolbarHomescreencard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
