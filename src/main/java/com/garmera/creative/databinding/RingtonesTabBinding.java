/*
 * Binds the ringtones_tab layout, a RelativeLayout root with a RecyclerView, a SwipeRefreshLayout
 * and a TextView, to final fields. inflate creates the view tree and passes it to bind. bind finds
 * the three views, throws a NullPointerException naming the first one it cannot find, and
 * otherwise constructs the binding.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

public final class RingtonesTabBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView recyclerviewRingtonestab;

  @NonNull
  public final SwipeRefreshLayout swiperefreshlayoutRingtonestab;

  @NonNull
  public final TextView textviewemptyRingtonestab;

  private RingtonesTabBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView recyclerviewRingtonestab,
      @NonNull SwipeRefreshLayout swiperefreshlayoutRingtonestab,
      @NonNull TextView textviewemptyRingtonestab) {
    this.rootView = rootView;
    this.recyclerviewRingtonestab = recyclerviewRingtonestab;
    this.swiperefreshlayoutRingtonestab = swiperefreshlayoutRingtonestab;
    this.textviewemptyRingtonestab = textviewemptyRingtonestab;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the root given to bind, typed as RelativeLayout.
    return rootView;
  }

  @NonNull
  public static RingtonesTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RingtonesTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root, which bind expects; the
    // optional addView below does the attaching.
    View root = inflater.inflate(R.layout.ringtones_tab, parent, false);
    // A true flag with a null parent is not supported, because addView is called on parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RingtonesTabBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The three lookups run in field order and each sets id first, so on a break id identifies the
    // missing view. If only the SwipeRefreshLayout is missing, the message names
    // swiperefreshlayout_ringtonestab.
    missingId: {
      id = R.id.recyclerview_ringtonestab;
      RecyclerView recyclerviewRingtonestab = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewRingtonestab == null) {
        break missingId;
      }

      id = R.id.swiperefreshlayout_ringtonestab;
      SwipeRefreshLayout swiperefreshlayoutRingtonestab = ViewBindings.findChildViewById(rootView, id);
      if (swiperefreshlayoutRingtonestab == null) {
        break missingId;
      }

      id = R.id.textviewempty_ringtonestab;
      TextView textviewemptyRingtonestab = ViewBindings.findChildViewById(rootView, id);
      if (textviewemptyRingtonestab == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws a ClassCastException.
      return new RingtonesTabBinding((RelativeLayout) rootView, recyclerviewRingtonestab,
          swiperefreshlayoutRingtonestab, textviewemptyRingtonestab);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName turns the ID left in id into a readable name for the exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
