/*
 * Binds the recycler_ad_compact layout, whose root is a LinearLayout, to a holder exposing its
 * framelayoutgoogle_ad FrameLayout; that id is the one ClsNative's loader fills. inflate produces
 * the layout and passes its root to bind. bind locates the child and throws a NullPointerException
 * with the resource name if it is absent.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

public final class RecyclerAdCompactBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout framelayoutgoogleAd;

  private RecyclerAdCompactBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout framelayoutgoogleAd) {
    this.rootView = rootView;
    this.framelayoutgoogleAd = framelayoutgoogleAd;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerAdCompactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerAdCompactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the root itself is returned; an attach request then adds it to
    // the parent, which must not be null.
    View root = inflater.inflate(R.layout.recycler_ad_compact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerAdCompactBinding bind(@NonNull View rootView) {
    int id;
    // A missing child breaks out of the labeled block to the throw, with id naming that child.
    missingId: {
      id = R.id.framelayoutgoogle_ad;
      FrameLayout framelayoutgoogleAd = ViewBindings.findChildViewById(rootView, id);
      if (framelayoutgoogleAd == null) {
        break missingId;
      }

      return new RecyclerAdCompactBinding((LinearLayout) rootView, framelayoutgoogleAd);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
