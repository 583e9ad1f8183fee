/*
 * Gives typed access to the nine TextViews of the wallpaper card bottom sheet layout, whose root
 * is a ScrollView. Both inflate overloads create the view tree from
 * R.layout.wallpaper_card_bottomsheet and hand it to bind. bind looks up each required child by id
 * and builds the binding only when all nine are found. Every field is final and set once in the
 * private constructor, so inflate and bind are the only ways to get an instance.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

public final class WallpaperCardBottomsheetBinding implements ViewBinding {
  /**
   * Exposed through getRoot; it is the same View that bind received, cast to ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView textviewapproveWallpapercardbottomsheet;

  @NonNull
  public final TextView textviewcopyWallpapercardbottomsheet;

  @NonNull
  public final TextView textviewcopylinkWallpapercardbottomsheet;

  @NonNull
  public final TextView textviewdisabledownloadWallpapercardbottomsheet;

  @NonNull
  public final TextView textvieweditWallpapercardbottomsheet;

  @NonNull
  public final TextView textviewenabledownloadWallpapercardbottomsheet;

  @NonNull
  public final TextView textviewremoveWallpapercardbottomsheet;

  @NonNull
  public final TextView textviewreportWallpapercardbottomsheet;

  @NonNull
  public final TextView textviewshareexternalWallpapercardbottomsheet;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null.
   */
  private WallpaperCardBottomsheetBinding(@NonNull ScrollView rootView,
      @NonNull TextView textviewapproveWallpapercardbottomsheet,
      @NonNull TextView textviewcopyWallpapercardbottomsheet,
      @NonNull TextView textviewcopylinkWallpapercardbottomsheet,
      @NonNull TextView textviewdisabledownloadWallpapercardbottomsheet,
      @NonNull TextView textvieweditWallpapercardbottomsheet,
      @NonNull TextView textviewenabledownloadWallpapercardbottomsheet,
      @NonNull TextView textviewremoveWallpapercardbottomsheet,
      @NonNull TextView textviewreportWallpapercardbottomsheet,
      @NonNull TextView textviewshareexternalWallpapercardbottomsheet) {
    this.rootView = rootView;
    this.textviewapproveWallpapercardbottomsheet = textviewapproveWallpapercardbottomsheet;
    this.textviewcopyWallpapercardbottomsheet = textviewcopyWallpapercardbottomsheet;
    this.textviewcopylinkWallpapercardbottomsheet = textviewcopylinkWallpapercardbottomsheet;
    this.textviewdisabledownloadWallpapercardbottomsheet = textviewdisabledownloadWallpapercardbottomsheet;
    this.textvieweditWallpapercardbottomsheet = textvieweditWallpapercardbottomsheet;
    this.textviewenabledownloadWallpapercardbottomsheet = textviewenabledownloadWallpapercardbottomsheet;
    this.textviewremoveWallpapercardbottomsheet = textviewremoveWallpapercardbottomsheet;
    this.textviewreportWallpapercardbottomsheet = textviewreportWallpapercardbottomsheet;
    this.textviewshareexternalWallpapercardbottomsheet = textviewshareexternalWallpapercardbottomsheet;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static WallpaperCardBottomsheetBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout params from a container and is not
    // attached; the caller must add getRoot to a parent itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WallpaperCardBottomsheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with false so the returned View is the layout's own root rather than the
    // parent, while parent still supplies layout params. When attachToParent is true the root is
    // added just below, which needs a non-null parent because addView is called on it.
    View root = inflater.inflate(R.layout.wallpaper_card_bottomsheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths end here, so a layout without a required id fails the same way whether it
    // was inflated or an existing view is bound.
    return bind(root);
  }

  @NonNull
  public static WallpaperCardBottomsheetBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view for the error message.
    int id;
    // Checks run in field order and stop at the first null. If both the copy and edit views were
    // absent, id would hold R.id.textviewcopy_wallpapercardbottomsheet at the break, and that name
    // is reported.
    missingId: {
      id = R.id.textviewapprove_wallpapercardbottomsheet;
      TextView textviewapproveWallpapercardbottomsheet = ViewBindings.findChildViewById(rootView, id);
      if (textviewapproveWallpapercardbottomsheet == null) {
        break missingId;
      }

      id = R.id.textviewcopy_wallpapercardbottomsheet;
      TextView textviewcopyWallpapercardbottomsheet = ViewBindings.findChildViewById(rootView, id);
      if (textviewcopyWallpapercardbottomsheet == null) {
        break missingId;
      }

      id = R.id.textviewcopylink_wallpapercardbottomsheet;
      TextView textviewcopylinkWallpapercardbottomsheet = ViewBindings.findChildViewById(rootView, id);
      if (textviewcopylinkWallpapercardbottomsheet == null) {
        break missingId;
      }

      id = R.id.textviewdisabledownload_wallpapercardbottomsheet;
      TextView textviewdisabledownloadWallpapercardbottomsheet = ViewBindings.findChildViewById(rootView, id);
      if (textviewdisabledownloadWallpapercardbottomsheet == null) {
        break missingId;
      }

      id = R.id.textviewedit_wallpapercardbottomsheet;
      TextView textvieweditWallpapercardbottomsheet = ViewBindings.findChildViewById(rootView, id);
      if (textvieweditWallpapercardbottomsheet == null) {
        break missingId;
      }

      id = R.id.textviewenabledownload_wallpapercardbottomsheet;
      TextView textviewenabledownloadWallpapercardbottomsheet = ViewBindings.findChildViewById(rootView, id);
      if (textviewenabledownloadWallpapercardbottomsheet == null) {
        break missingId;
      }

      id = R.id.textviewremove_wallpapercardbottomsheet;
      TextView textviewremoveWallpapercardbottomsheet = ViewBindings.findChildViewById(rootView, id);
      if (textviewremoveWallpapercardbottomsheet == null) {
        break missingId;
      }

      id = R.id.textviewreport_wallpapercardbottomsheet;
      TextView textviewreportWallpapercardbottomsheet = ViewBindings.findChildViewById(rootView, id);
      if (textviewreportWallpapercardbottomsheet == null) {
        break missingId;
      }

      id = R.id.textviewshareexternal_wallpapercardbottomsheet;
      TextView textviewshareexternalWallpapercardbottomsheet = ViewBindings.findChildViewById(rootView, id);
      if (textviewshareexternalWallpapercardbottomsheet == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeed. The cast throws ClassCastException if bind is
      // given a root that is not a ScrollView.
      return new WallpaperCardBottomsheetBinding((ScrollView) rootView,
          textviewapproveWallpapercardbottomsheet, textviewcopyWallpapercardbottomsheet,
          textviewcopylinkWallpapercardbottomsheet, textviewdisabledownloadWallpapercardbottomsheet,
          textvieweditWallpapercardbottomsheet, textviewenabledownloadWallpapercardbottomsheet,
          textviewremoveWallpapercardbottomsheet, textviewreportWallpapercardbottomsheet,
          textviewshareexternalWallpapercardbottomsheet);
    }
    // Reached only through a break, so id holds the first missing view's id; getResourceName turns
    // it into a readable package:type/name string.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partly bound instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
