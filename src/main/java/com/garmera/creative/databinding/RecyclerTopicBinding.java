/*
 * Binds the recycler_topic layout, whose LinearLayout root also serves as linearlayoutTopic, to a
 * text view found inside it. inflate creates the tree and passes it to bind, which throws if the
 * text view is absent.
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

import com.garmera.creative.R;

public final class RecyclerTopicBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout linearlayoutTopic;

  @NonNull
  public final TextView textviewTopic;

  private RecyclerTopicBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout linearlayoutTopic, @NonNull TextView textviewTopic) {
    this.rootView = rootView;
    this.linearlayoutTopic = linearlayoutTopic;
    this.textviewTopic = textviewTopic;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerTopicBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerTopicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately so that inflate returns the root itself. parent only supplies
    // layout parameters and must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.recycler_topic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerTopicBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is then reported.
    int id;
    missingId: {
      // The root is cast before the lookup, so a root that is not a LinearLayout fails with
      // ClassCastException before any id is checked.
      LinearLayout linearlayoutTopic = (LinearLayout) rootView;

      id = R.id.textview_topic;
      TextView textviewTopic = ViewBindings.findChildViewById(rootView, id);
      if (textviewTopic == null) {
        break missingId;
      }

      return new RecyclerTopicBinding((LinearLayout) rootView, linearlayoutTopic, textviewTopic);
    }
    // textview_topic is the only id that can miss in this layout, so this message always names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
