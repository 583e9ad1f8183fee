package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

/**
 * Binds recycler_best_top, whose root must be a LinearLayout with recyclerview_best among its
 * descendants.
 */
public final class RecyclerBestTopBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerviewBest;

  private RecyclerBestTopBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerviewBest) {
    this.rootView = rootView;
    this.recyclerviewBest = recyclerviewBest;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerBestTopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerBestTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; the view is attached below only if
    // attachToParent is true.
    View root = inflater.inflate(R.layout.recycler_best_top, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerBestTopBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.recyclerview_best;
      RecyclerView recyclerviewBest = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewBest == null) {
        break missingId;
      }

      // The root is cast only after the lookup succeeds, so a missing recyclerview_best is
      // reported before a wrong root type.
      return new RecyclerBestTopBinding((LinearLayout) rootView, recyclerviewBest);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
