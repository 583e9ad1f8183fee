/*
 * Binds the wallpaper set screen layout: a RelativeLayout root holding a progress bar, a text
 * view, a toolbar and a TouchImageView from the touchview library. inflate builds the tree from
 * R.layout.wallpaper_set_activity and passes it to bind. bind finds the four children by id and
 * throws, naming the id, at the first one that is absent. The root is exposed twice, through
 * getRoot and through relativelayoutWallpapersetactivity.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;
import com.ortiz.touchview.TouchImageView;

public final class WallpaperSetActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar progressbarWallpapersetactivity;

  /**
   * Holds the same object as rootView, not a separate child; bind assigns it from the root without
   * a lookup.
   */
  @NonNull
  public final RelativeLayout relativelayoutWallpapersetactivity;

  @NonNull
  public final TextView setWallpaper;

  @NonNull
  public final Toolbar toolbarWallpapersetactivity;

  @NonNull
  public final TouchImageView touchimageviewWallpapersetactivity;

  private WallpaperSetActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar progressbarWallpapersetactivity,
      @NonNull RelativeLayout relativelayoutWallpapersetactivity, @NonNull TextView setWallpaper,
      @NonNull Toolbar toolbarWallpapersetactivity,
      @NonNull TouchImageView touchimageviewWallpapersetactivity) {
    this.rootView = rootView;
    this.progressbarWallpapersetactivity = progressbarWallpapersetactivity;
    this.relativelayoutWallpapersetactivity = relativelayoutWallpapersetactivity;
    this.setWallpaper = setWallpaper;
    this.toolbarWallpapersetactivity = toolbarWallpapersetactivity;
    this.touchimageviewWallpapersetactivity = touchimageviewWallpapersetactivity;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WallpaperSetActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WallpaperSetActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag is not forwarded, so inflate always returns the layout root that bind
    // expects. A true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.wallpaper_set_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WallpaperSetActivityBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view for the error message.
    int id;
    missingId: {
      id = R.id.progressbar_wallpapersetactivity;
      ProgressBar progressbarWallpapersetactivity = ViewBindings.findChildViewById(rootView, id);
      if (progressbarWallpapersetactivity == null) {
        break missingId;
      }

      // This field is the root itself, so it is taken by cast rather than searched for. id keeps
      // the progress bar's value because no null check follows this step.
      RelativeLayout relativelayoutWallpapersetactivity = (RelativeLayout) rootView;

      id = R.id.set_wallpaper;
      TextView setWallpaper = ViewBindings.findChildViewById(rootView, id);
      if (setWallpaper == null) {
        break missingId;
      }

      id = R.id.toolbar_wallpapersetactivity;
      Toolbar toolbarWallpapersetactivity = ViewBindings.findChildViewById(rootView, id);
      if (toolbarWallpapersetactivity == null) {
        break missingId;
      }

      id = R.id.touchimageview_wallpapersetactivity;
      TouchImageView touchimageviewWallpapersetactivity = ViewBindings.findChildViewById(rootView, id);
      if (touchimageviewWallpapersetactivity == null) {
        break missingId;
      }

      // Casts the root a second time; this cast and the earlier one succeed or fail together.
      return new WallpaperSetActivityBinding((RelativeLayout) rootView,
          progressbarWallpapersetactivity, relativelayoutWallpapersetactivity, setWallpaper,
          toolbarWallpapersetactivity, touchimageviewWallpapersetactivity);
    }
    // id is the first missing child's id, checked in the order progress bar, text view, toolbar,
    // image view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
