/*
 * Binds the widget editor layout to typed final fields: a RelativeLayout root with a toolbar, an
 * image view, a frame layout, a linear layout, a material button and a nested ad banner. inflate
 * builds R.layout.widget_editor_compose and hands the root to bind. bind resolves the children by
 * id in field order and wraps the banner view in an AdsBannerBinding. It builds the binding only
 * when every lookup returned a view; the first absent id ends binding with an exception naming it.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.garmera.creative.R;

public final class WidgetEditorComposeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * A nested binding built from the view with id banner; callers reach the banner's parts through
   * it rather than through this class.
   */
  @NonNull
  public final AdsBannerBinding banner;

  @NonNull
  public final MaterialButton buttonaddwidgetWidgeteditor;

  @NonNull
  public final FrameLayout frameWidgeteditor;

  @NonNull
  public final ImageView imageviewWidgeteditor;

  /**
   * Required like every other field: leaving it out of the layout makes bind throw.
   */
  @NonNull
  public final LinearLayout layoutemptywidgetsWidgeteditor;

  @NonNull
  public final Toolbar toolbarWidgetEditorCompose;

  private WidgetEditorComposeBinding(@NonNull RelativeLayout rootView, @NonNull AdsBannerBinding banner,
      @NonNull MaterialButton buttonaddwidgetWidgeteditor,
      @NonNull FrameLayout frameWidgeteditor, @NonNull ImageView imageviewWidgeteditor,
      @NonNull LinearLayout layoutemptywidgetsWidgeteditor,
      @NonNull Toolbar toolbarWidgetEditorCompose) {
    this.rootView = rootView;
    this.banner = banner;
    this.buttonaddwidgetWidgeteditor = buttonaddwidgetWidgeteditor;
    this.frameWidgeteditor = frameWidgeteditor;
    this.imageviewWidgeteditor = imageviewWidgeteditor;
    this.layoutemptywidgetsWidgeteditor = layoutemptywidgetsWidgeteditor;
    this.toolbarWidgetEditorCompose = toolbarWidgetEditorCompose;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetEditorComposeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is returned detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetEditorComposeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled after inflation so bind receives the RelativeLayout root. Passing
    // true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.widget_editor_compose, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetEditorComposeBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view for the error message.
    int id;
    missingId: {
      id = R.id.banner;
      // Fetched as a plain View since it is only handed to AdsBannerBinding.bind.
      View banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }
      // Runs before the other lookups, so the nested binding is built even when a later child is
      // missing and the call throws.
      AdsBannerBinding bindingBanner = AdsBannerBinding.bind(banner);

      id = R.id.buttonaddwidget_widgeteditor;
      MaterialButton buttonaddwidgetWidgeteditor = ViewBindings.findChildViewById(rootView, id);
      if (buttonaddwidgetWidgeteditor == null) {
        break missingId;
      }

      id = R.id.frame_widgeteditor;
      FrameLayout frameWidgeteditor = ViewBindings.findChildViewById(rootView, id);
      if (frameWidgeteditor == null) {
        break missingId;
      }

      id = R.id.imageview_widgeteditor;
      ImageView imageviewWidgeteditor = ViewBindings.findChildViewById(rootView, id);
      if (imageviewWidgeteditor == null) {
        break missingId;
      }

      id = R.id.layoutemptywidgets_widgeteditor;
      LinearLayout layoutemptywidgetsWidgeteditor = ViewBindings.findChildViewById(rootView, id);
      if (layoutemptywidgetsWidgeteditor == null) {
        break missingId;
      }

      id = R.id.toolbar_widget_editor_compose;
      Toolbar toolbarWidgetEditorCompose = ViewBindings.findChildViewById(rootView, id);
      if (toolbarWidgetEditorCompose == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root and throws ClassCastException otherwise.
      return new WidgetEditorComposeBinding((RelativeLayout) rootView, bindingBanner,
          buttonaddwidgetWidgeteditor, frameWidgeteditor, imageviewWidgeteditor,
          layoutemptywidgetsWidgeteditor, toolbarWidgetEditorCompose);
    }
    // id is the first missing child's id. For example, if the frame and the toolbar were both
    // absent, frame_widgeteditor is named because it is checked earlier.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
