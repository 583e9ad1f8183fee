/*
 * Wraps the views of the recycler_homescreen layout so callers reach them as typed fields instead
 * of repeated lookups. Callers either inflate the layout, which builds the view tree and hands it
 * to bind, or call bind on a view they already hold. bind finds each required child, and the
 * constructor stores them. The card root is exposed twice, through getRoot and as
 * cardviewHomescreen, and both refer to the same object.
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

public final class RecyclerHomescreenBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialCardView cardviewHomescreen;

  @NonNull
  public final ImageView imageviewHomescreen;

  private RecyclerHomescreenBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView cardviewHomescreen, @NonNull ImageView imageviewHomescreen) {
    this.rootView = rootView;
    this.cardviewHomescreen = cardviewHomescreen;
    this.imageviewHomescreen = imageviewHomescreen;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerHomescreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerHomescreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflated root gets layout parameters that fit it, while
    // attaching is done by hand below. A true attachToParent with a null parent therefore fails at
    // addView.
    View root = inflater.inflate(R.layout.recycler_homescreen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerHomescreenBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is then reported.
    int id;
    missingId: {
      // The root doubles as the card field, so a root that is not a MaterialCardView throws
      // ClassCastException here, before any id is checked.
      MaterialCardView cardviewHomescreen = (MaterialCardView) rootView;

      id = R.id.imageview_homescreen;
      ImageView imageviewHomescreen = ViewBindings.findChildViewById(rootView, id);
      if (imageviewHomescreen == null) {
        break missingId;
      }

      return new RecyclerHomescreenBinding((MaterialCardView) rootView, cardviewHomescreen,
          imageviewHomescreen);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
