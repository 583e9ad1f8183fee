/*
 * Wraps the recycler_wallpaper_grid layout, a MaterialCardView root holding one image view. The
 * root is exposed through getRoot and again as rvLarge. inflate produces the tree and passes it to
 * bind, which requires the image view and throws with its id's name when it is absent.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.garmera.creative.R;

public final class RecyclerWallpaperGridBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView imageviewRv;

  @NonNull
  public final MaterialCardView rvLarge;

  private RecyclerWallpaperGridBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageView imageviewRv, @NonNull MaterialCardView rvLarge) {
    this.rootView = rootView;
    this.imageviewRv = imageviewRv;
    this.rvLarge = rvLarge;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerWallpaperGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerWallpaperGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate returns the new root because attachToRoot is false. parent gives layout parameters,
    // and addView attaches the root only when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.recycler_wallpaper_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerWallpaperGridBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is then reported.
    int id;
    missingId: {
      id = R.id.imageview_rv;
      ImageView imageviewRv = ViewBindings.findChildViewById(rootView, id);
      if (imageviewRv == null) {
        break missingId;
      }

      // The cast comes after the lookup, so a missing image is reported before a wrong root type
      // would throw ClassCastException.
      MaterialCardView rvLarge = (MaterialCardView) rootView;

      return new RecyclerWallpaperGridBinding((MaterialCardView) rootView, imageviewRv, rvLarge);
    }
    // imageview_rv is the only id checked, so it is the one named here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
