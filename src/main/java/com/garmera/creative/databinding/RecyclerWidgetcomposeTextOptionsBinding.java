/*
 * Gives typed access to the views of recycler_widgetcompose_text_options: a LinearLayout root with
 * a MaterialDivider and title and description TextViews. The inflate overloads build the tree and
 * delegate to bind. bind casts the root, then looks up the three children in order, and the first
 * one missing aborts with an exception that names its id.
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

import com.google.android.material.divider.MaterialDivider;
import com.garmera.creative.R;

public final class RecyclerWidgetcomposeTextOptionsBinding implements ViewBinding {
  /**
   * Refers to the same LinearLayout as layoutTextoptions; getRoot returns it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutTextoptions;

  @NonNull
  public final MaterialDivider materialDivider2;

  @NonNull
  public final TextView textviewdescriptionTextoptions;

  @NonNull
  public final TextView textviewtitleTextoptions;

  private RecyclerWidgetcomposeTextOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutTextoptions, @NonNull MaterialDivider materialDivider2,
      @NonNull TextView textviewdescriptionTextoptions,
      @NonNull TextView textviewtitleTextoptions) {
    this.rootView = rootView;
    this.layoutTextoptions = layoutTextoptions;
    this.materialDivider2 = materialDivider2;
    this.textviewdescriptionTextoptions = textviewdescriptionTextoptions;
    this.textviewtitleTextoptions = textviewtitleTextoptions;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerWidgetcomposeTextOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params are not resolved against a container, and nothing
    // is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerWidgetcomposeTextOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached, so the returned view is the layout root; addView below does the
    // attaching, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.recycler_widgetcompose_text_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerWidgetcomposeTextOptionsBinding bind(@NonNull View rootView) {
    // The cast happens before any lookup, so a root that is not a LinearLayout fails with
    // ClassCastException rather than the missing-view exception.
    LinearLayout layoutTextoptions = (LinearLayout) rootView;

    int id;
    // The lookup order decides which id is reported: if both text views are absent, the
    // description id is the one named.
    missingId: {
      id = R.id.materialDivider2;
      MaterialDivider materialDivider2 = ViewBindings.findChildViewById(rootView, id);
      if (materialDivider2 == null) {
        break missingId;
      }

      id = R.id.textviewdescription_textoptions;
      TextView textviewdescriptionTextoptions = ViewBindings.findChildViewById(rootView, id);
      if (textviewdescriptionTextoptions == null) {
        break missingId;
      }

      id = R.id.textviewtitle_textoptions;
      TextView textviewtitleTextoptions = ViewBindings.findChildViewById(rootView, id);
      if (textviewtitleTextoptions == null) {
        break missingId;
      }

      return new RecyclerWidgetcomposeTextOptionsBinding((LinearLayout) rootView,
          layoutTextoptions, materialDivider2, textviewdescriptionTextoptions,
          textviewtitleTextoptions);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
