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

/**
 * Binds recycler_filter. layoutFilter and the root are the same MaterialCardView, and only
 * imagepreview_filter is looked up.
 */
public final class RecyclerFilterBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView imagepreviewFilter;

  @NonNull
  public final MaterialCardView layoutFilter;

  private RecyclerFilterBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageView imagepreviewFilter, @NonNull MaterialCardView layoutFilter) {
    this.rootView = rootView;
    this.imagepreviewFilter = imagepreviewFilter;
    this.layoutFilter = layoutFilter;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, the inflater does not attach the view, so addView below runs only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.recycler_filter, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerFilterBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.imagepreview_filter;
      ImageView imagepreviewFilter = ViewBindings.findChildViewById(rootView, id);
      if (imagepreviewFilter == null) {
        break missingId;
      }

      // The root is cast after imagepreview_filter is found, so a missing child is reported before
      // a wrong root type.
      MaterialCardView layoutFilter = (MaterialCardView) rootView;

      return new RecyclerFilterBinding((MaterialCardView) rootView, imagepreviewFilter,
          layoutFilter);
    }
    // The exception names the missing id in the form "package:id/entry".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
