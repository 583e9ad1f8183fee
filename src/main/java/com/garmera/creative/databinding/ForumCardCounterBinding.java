/*
 * Binds the forum_card_counter layout, which ForumCardBinding wraps as its include11 field: bind
 * resolves two MaterialDivider views and two TextView views under a ConstraintLayout root and
 * throws on the first one absent. inflate builds the tree from the layout resource and then calls
 * the same bind. When reached through ForumCardBinding, an absent child here stops that outer bind
 * as well, before it checks its later ids.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.divider.MaterialDivider;
import com.garmera.creative.R;

public final class ForumCardCounterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialDivider materialDivider1;

  @NonNull
  public final MaterialDivider materialDivider2;

  @NonNull
  public final TextView textviewViewlike;

  @NonNull
  public final TextView textviewcounterView;

  /**
   * Parameters come in two same-typed pairs, so bind's constructor call must keep the dividers and
   * the text views in this exact order or they would land in each other's fields without a compile
   * error.
   */
  private ForumCardCounterBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialDivider materialDivider1, @NonNull MaterialDivider materialDivider2,
      @NonNull TextView textviewViewlike, @NonNull TextView textviewcounterView) {
    this.rootView = rootView;
    this.materialDivider1 = materialDivider1;
    this.materialDivider2 = materialDivider2;
    this.textviewViewlike = textviewViewlike;
    this.textviewcounterView = textviewcounterView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ForumCardCounterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ForumCardCounterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; if attachToParent is true the parent must be non-null because
    // addView is called on it.
    View root = inflater.inflate(R.layout.forum_card_counter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ForumCardCounterBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Checked in field order: if only textviewcounter_view is absent, the three earlier lookups
    // succeed and id still holds textviewcounter_view when the block is left.
    missingId: {
      id = R.id.materialDivider1;
      MaterialDivider materialDivider1 = ViewBindings.findChildViewById(rootView, id);
      if (materialDivider1 == null) {
        break missingId;
      }

      id = R.id.materialDivider2;
      MaterialDivider materialDivider2 = ViewBindings.findChildViewById(rootView, id);
      if (materialDivider2 == null) {
        break missingId;
      }

      id = R.id.textview_viewlike;
      TextView textviewViewlike = ViewBindings.findChildViewById(rootView, id);
      if (textviewViewlike == null) {
        break missingId;
      }

      id = R.id.textviewcounter_view;
      TextView textviewcounterView = ViewBindings.findChildViewById(rootView, id);
      if (textviewcounterView == null) {
        break missingId;
      }

      // Fails with ClassCastException if the layout's root is not a ConstraintLayout.
      return new ForumCardCounterBinding((ConstraintLayout) rootView, materialDivider1,
          materialDivider2, textviewViewlike, textviewcounterView);
    }
    // Converts the numeric id into a name of the form package:id/entry for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
