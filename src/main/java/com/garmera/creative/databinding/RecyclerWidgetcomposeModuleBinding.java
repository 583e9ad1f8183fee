/*
 * Gives typed access to the views of the recycler_widgetcompose_module layout: a RelativeLayout
 * root that holds a CheckBox, an ImageView and a TextView. Both inflate overloads create the view
 * tree and pass its root to bind. bind finds each child by id and either builds the binding or
 * throws, naming the first id it could not find.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

public final class RecyclerWidgetcomposeModuleBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox checkboxModule;

  @NonNull
  public final ImageView imageviewModule;

  @NonNull
  public final RelativeLayout layoutModule;

  @NonNull
  public final TextView textviewModule;

  private RecyclerWidgetcomposeModuleBinding(@NonNull RelativeLayout rootView,
      @NonNull CheckBox checkboxModule, @NonNull ImageView imageviewModule,
      @NonNull RelativeLayout layoutModule, @NonNull TextView textviewModule) {
    this.rootView = rootView;
    this.checkboxModule = checkboxModule;
    this.imageviewModule = imageviewModule;
    this.layoutModule = layoutModule;
    this.textviewModule = textviewModule;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerWidgetcomposeModuleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerWidgetcomposeModuleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the layout root comes back for bind instead of the parent,
    // while the parent still supplies layout params; attaching afterwards requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.recycler_widgetcompose_module, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerWidgetcomposeModuleBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up, so after a break the message can name the missing view.
    int id;
    missingId: {
      id = R.id.checkbox_module;
      CheckBox checkboxModule = ViewBindings.findChildViewById(rootView, id);
      if (checkboxModule == null) {
        break missingId;
      }

      id = R.id.imageview_module;
      ImageView imageviewModule = ViewBindings.findChildViewById(rootView, id);
      if (imageviewModule == null) {
        break missingId;
      }

      // The root itself serves as layoutModule; this cast throws ClassCastException if the root is
      // not a RelativeLayout.
      RelativeLayout layoutModule = (RelativeLayout) rootView;

      id = R.id.textview_module;
      TextView textviewModule = ViewBindings.findChildViewById(rootView, id);
      if (textviewModule == null) {
        break missingId;
      }

      return new RecyclerWidgetcomposeModuleBinding((RelativeLayout) rootView, checkboxModule,
          imageviewModule, layoutModule, textviewModule);
    }
    // Example: if checkbox_module is found but imageview_module is absent, id still holds
    // R.id.imageview_module, so the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
