/*
 * Binds the widget_editor_option_icons view tree: a LinearLayout root with a FrameLayout and an
 * included sub-layout, both required. The included view is not stored as a View. bind passes it to
 * LayoutOptionsListIconsBinding.bind and keeps the binding that call returns. The inflate
 * overloads create the tree and call bind, and callers reach the included views through
 * layoutTextWidget.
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

public final class WidgetEditorOptionIconsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout framelayoutIcons;

  /**
   * This field is a nested binding rather than a View, so it gives access to the included layout's
   * children.
   */
  @NonNull
  public final LayoutOptionsListIconsBinding layoutTextWidget;

  private WidgetEditorOptionIconsBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout framelayoutIcons,
      @NonNull LayoutOptionsListIconsBinding layoutTextWidget) {
    this.rootView = rootView;
    this.framelayoutIcons = framelayoutIcons;
    this.layoutTextWidget = layoutTextWidget;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetEditorOptionIconsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetEditorOptionIconsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params, and attaching happens afterwards. Without the
    // separate addView, attachToParent would have no effect.
    View root = inflater.inflate(R.layout.widget_editor_option_icons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetEditorOptionIconsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.framelayout_icons;
      FrameLayout framelayoutIcons = ViewBindings.findChildViewById(rootView, id);
      if (framelayoutIcons == null) {
        break missingId;
      }

      id = R.id.layout_text_widget;
      // Fetched as a plain View, because its inner views are resolved by the nested binding's own
      // bind, not here.
      View layoutTextWidget = ViewBindings.findChildViewById(rootView, id);
      if (layoutTextWidget == null) {
        break missingId;
      }
      // The nested bind runs only after both outer lookups succeed. Any exception it throws
      // propagates unchanged, since the error path below covers only framelayout_icons and
      // layout_text_widget.
      LayoutOptionsListIconsBinding binding_layoutTextWidget = LayoutOptionsListIconsBinding.bind(layoutTextWidget);

      // The outer root is cast to LinearLayout only after the nested binding has been built.
      return new WidgetEditorOptionIconsBinding((LinearLayout) rootView, framelayoutIcons,
          binding_layoutTextWidget);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
