/*
 * Binds the widget_editor_option_text view tree: a LinearLayout root holding a FrameLayout and an
 * included sub-layout. bind finds both by id, then hands the included view to
 * LayoutOptionsListTextBinding.bind and stores the resulting binding. The inflate overloads build
 * the tree and route through the same bind, so both paths apply the same checks.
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

public final class WidgetEditorOptionTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout framelayoutText;

  /**
   * The id and field name match those in the icons option binding, but the type here is
   * LayoutOptionsListTextBinding, so the included layouts are bound by different classes.
   */
  @NonNull
  public final LayoutOptionsListTextBinding layoutTextWidget;

  private WidgetEditorOptionTextBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout framelayoutText,
      @NonNull LayoutOptionsListTextBinding layoutTextWidget) {
    this.rootView = rootView;
    this.framelayoutText = framelayoutText;
    this.layoutTextWidget = layoutTextWidget;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetEditorOptionTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetEditorOptionTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so the LinearLayout root comes back for bind, and added to parent only
    // when attachToParent is true. In that case parent must be non-null.
    View root = inflater.inflate(R.layout.widget_editor_option_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetEditorOptionTextBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // framelayout_text is checked first. If it and the included view are both absent, only
      // framelayout_text is reported.
      id = R.id.framelayout_text;
      FrameLayout framelayoutText = ViewBindings.findChildViewById(rootView, id);
      if (framelayoutText == null) {
        break missingId;
      }

      id = R.id.layout_text_widget;
      // A found view of any type passes here, because the check is only for null. The nested bind
      // decides what the included layout must contain.
      View layoutTextWidget = ViewBindings.findChildViewById(rootView, id);
      if (layoutTextWidget == null) {
        break missingId;
      }
      // Exceptions thrown inside the nested bind are not caught, so they surface to the caller in
      // place of this method's own message.
      LayoutOptionsListTextBinding binding_layoutTextWidget = LayoutOptionsListTextBinding.bind(layoutTextWidget);

      return new WidgetEditorOptionTextBinding((LinearLayout) rootView, framelayoutText,
          binding_layoutTextWidget);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
