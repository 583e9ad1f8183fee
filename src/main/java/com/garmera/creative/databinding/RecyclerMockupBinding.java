/*
 * Holds typed references to the card, two image views and the title text of the recycler_mockup
 * layout. Inflating creates the view tree and hands it to bind. bind fetches the three children by
 * id in a fixed order and passes them, with the root, to the private constructor. The card root
 * serves both as getRoot and as cardviewMockup.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.garmera.creative.R;

public final class RecyclerMockupBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialCardView cardviewMockup;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final ImageView imageviewMockup;

  @NonNull
  public final TextView textviewTitle;

  private RecyclerMockupBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView cardviewMockup, @NonNull ImageView imageView3,
      @NonNull ImageView imageviewMockup, @NonNull TextView textviewTitle) {
    this.rootView = rootView;
    this.cardviewMockup = cardviewMockup;
    this.imageView3 = imageView3;
    this.imageviewMockup = imageviewMockup;
    this.textviewTitle = textviewTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerMockupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerMockupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout's own root rather than the parent,
    // which is what bind needs. parent supplies layout parameters only, and attaching is left to
    // addView.
    View root = inflater.inflate(R.layout.recycler_mockup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerMockupBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is then reported.
    int id;
    missingId: {
      // The cast comes before any lookup, so a wrong root type fails with ClassCastException, not
      // with the missing-id message.
      MaterialCardView cardviewMockup = (MaterialCardView) rootView;

      // Lookups run in this order and stop at the first miss. If imageView3 and textview_title are
      // both absent, id still holds imageView3's id, so only that name is reported.
      id = R.id.imageView3;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.imageview_mockup;
      ImageView imageviewMockup = ViewBindings.findChildViewById(rootView, id);
      if (imageviewMockup == null) {
        break missingId;
      }

      id = R.id.textview_title;
      TextView textviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewTitle == null) {
        break missingId;
      }

      return new RecyclerMockupBinding((MaterialCardView) rootView, cardviewMockup, imageView3,
          imageviewMockup, textviewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
