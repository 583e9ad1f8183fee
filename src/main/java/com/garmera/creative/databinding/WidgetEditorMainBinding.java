/*
 * Binds the widget_editor_main view tree: a RelativeLayout root holding two TextViews and a
 * Toolbar, all required. Callers either inflate the layout through one of the inflate overloads,
 * which create the tree and call bind, or call bind on an existing tree. bind looks up the three
 * children in a fixed order and throws on the first one it cannot find. Otherwise it returns an
 * instance whose fields are all non-null.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

public final class WidgetEditorMainBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView textCreateWidget;

  @NonNull
  public final TextView textImportWidget;

  /**
   * This is the androidx.appcompat Toolbar, so the layout must use that class or a subclass for
   * toolbar_main_widget, or the typed assignment in bind fails.
   */
  @NonNull
  public final Toolbar toolbarMainWidget;

  /**
   * This constructor is reachable only from bind, which guarantees that every argument was found.
   */
  private WidgetEditorMainBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView textCreateWidget, @NonNull TextView textImportWidget,
      @NonNull Toolbar toolbarMainWidget) {
    this.rootView = rootView;
    this.textCreateWidget = textCreateWidget;
    this.textImportWidget = textImportWidget;
    this.toolbarMainWidget = toolbarMainWidget;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetEditorMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetEditorMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root, which bind needs. If the
    // parent were attached here, the inflater would return the parent instead.
    View root = inflater.inflate(R.layout.widget_editor_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetEditorMainBinding bind(@NonNull View rootView) {
    // Stays assigned to the last id tried, so the error path can name it.
    int id;
    missingId: {
      id = R.id.text_create_widget;
      // Create comes before import and toolbar; if all three are missing, text_create_widget is
      // the one reported.
      TextView textCreateWidget = ViewBindings.findChildViewById(rootView, id);
      if (textCreateWidget == null) {
        break missingId;
      }

      id = R.id.text_import_widget;
      TextView textImportWidget = ViewBindings.findChildViewById(rootView, id);
      if (textImportWidget == null) {
        break missingId;
      }

      id = R.id.toolbar_main_widget;
      Toolbar toolbarMainWidget = ViewBindings.findChildViewById(rootView, id);
      if (toolbarMainWidget == null) {
        break missingId;
      }

      // If the root is not a RelativeLayout, this cast throws ClassCastException even though every
      // child was found.
      return new WidgetEditorMainBinding((RelativeLayout) rootView, textCreateWidget,
          textImportWidget, toolbarMainWidget);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix plus the full resource name, for example "Missing required
    // view with ID: com.garmera.creative:id/text_import_widget".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
