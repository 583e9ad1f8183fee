/*
 * Binds a view tree whose root is a LinearLayout and which must contain a RecyclerView and a
 * TextView. Both inflate overloads create the tree from widget_editor_compose_modules and then
 * call bind. bind looks up each child by id in a fixed order. It returns a binding holding all of
 * them, or throws a NullPointerException naming the first id it could not find.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

public final class WidgetEditorComposeModulesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerviewWidgeteditorModules;

  @NonNull
  public final TextView textviewemptyWidgeteditorModules;

  private WidgetEditorComposeModulesBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerviewWidgeteditorModules,
      @NonNull TextView textviewemptyWidgeteditorModules) {
    this.rootView = rootView;
    this.recyclerviewWidgeteditorModules = recyclerviewWidgeteditorModules;
    this.textviewemptyWidgeteditorModules = textviewemptyWidgeteditorModules;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetEditorComposeModulesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since addView is called on it. The
   * one-argument overload passes null and false, so its root stays detached.
   */
  @NonNull
  public static WidgetEditorComposeModulesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.widget_editor_compose_modules, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetEditorComposeModulesBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it names exactly the view that was
    // not found.
    int id;
    missingId: {
      id = R.id.recyclerview_widgeteditor_modules;
      RecyclerView recyclerviewWidgeteditorModules = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewWidgeteditorModules == null) {
        break missingId;
      }

      // This lookup runs only after the RecyclerView was found, so if both views are absent the
      // error reports recyclerview_widgeteditor_modules.
      id = R.id.textviewempty_widgeteditor_modules;
      TextView textviewemptyWidgeteditorModules = ViewBindings.findChildViewById(rootView, id);
      if (textviewemptyWidgeteditorModules == null) {
        break missingId;
      }

      // The cast assumes a LinearLayout root. Any other root type fails here with
      // ClassCastException rather than with the missing-view error.
      return new WidgetEditorComposeModulesBinding((LinearLayout) rootView,
          recyclerviewWidgeteditorModules, textviewemptyWidgeteditorModules);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
