/*
 * Binds the widget_editor_modules view tree: a RelativeLayout root with thirteen required
 * children, namely four ConstraintLayouts, eight TextViews and one Toolbar. The inflate overloads
 * build the tree and pass it to bind. bind resolves the children one at a time in a fixed sequence
 * and stops at the first id it cannot find, reporting only that one. Only when all thirteen are
 * present with matching types does bind call the private constructor, so any instance callers
 * receive has every field set.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

public final class WidgetEditorModulesBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The four ConstraintLayout fields are looked up before any TextView, so a missing container is
   * reported ahead of any missing text inside it.
   */
  @NonNull
  public final ConstraintLayout layoutIcons;

  @NonNull
  public final ConstraintLayout layoutImage;

  @NonNull
  public final ConstraintLayout layoutShapes;

  @NonNull
  public final ConstraintLayout layoutText;

  /**
   * Eight TextViews follow, in pairs of a subtitle view and a modules view for icon, image, shape
   * and text. Their lookup order within a pair is not uniform, as noted in bind.
   */
  @NonNull
  public final TextView textviewiconSubtitle;

  @NonNull
  public final TextView textviewiconWidgetEditorModules;

  @NonNull
  public final TextView textviewimageSubtitle;

  @NonNull
  public final TextView textviewimageWidgetEditorModules;

  @NonNull
  public final TextView textviewshapeWidgetEditorModules;

  @NonNull
  public final TextView textviewshapesSubtitle;

  @NonNull
  public final TextView textviewtextSubtitle;

  @NonNull
  public final TextView textviewtextWidgetEditorModules;

  /**
   * This is the androidx.appcompat Toolbar. A different toolbar class with this id would fail at
   * the typed assignment in bind.
   */
  @NonNull
  public final Toolbar toolbarWidgetEditorModules;

  /**
   * This constructor is private and called only from bind, after all thirteen lookups have
   * succeeded.
   */
  private WidgetEditorModulesBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout layoutIcons, @NonNull ConstraintLayout layoutImage,
      @NonNull ConstraintLayout layoutShapes, @NonNull ConstraintLayout layoutText,
      @NonNull TextView textviewiconSubtitle, @NonNull TextView textviewiconWidgetEditorModules,
      @NonNull TextView textviewimageSubtitle, @NonNull TextView textviewimageWidgetEditorModules,
      @NonNull TextView textviewshapeWidgetEditorModules,
      @NonNull TextView textviewshapesSubtitle, @NonNull TextView textviewtextSubtitle,
      @NonNull TextView textviewtextWidgetEditorModules,
      @NonNull Toolbar toolbarWidgetEditorModules) {
    this.rootView = rootView;
    this.layoutIcons = layoutIcons;
    this.layoutImage = layoutImage;
    this.layoutShapes = layoutShapes;
    this.layoutText = layoutText;
    this.textviewiconSubtitle = textviewiconSubtitle;
    this.textviewiconWidgetEditorModules = textviewiconWidgetEditorModules;
    this.textviewimageSubtitle = textviewimageSubtitle;
    this.textviewimageWidgetEditorModules = textviewimageWidgetEditorModules;
    this.textviewshapeWidgetEditorModules = textviewshapeWidgetEditorModules;
    this.textviewshapesSubtitle = textviewshapesSubtitle;
    this.textviewtextSubtitle = textviewtextSubtitle;
    this.textviewtextWidgetEditorModules = textviewtextWidgetEditorModules;
    this.toolbarWidgetEditorModules = toolbarWidgetEditorModules;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetEditorModulesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetEditorModulesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching, so the returned view is the RelativeLayout root
    // itself, and it is added to parent only when requested. When attachToParent is true, parent
    // must be non-null.
    View root = inflater.inflate(R.layout.widget_editor_modules, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetEditorModulesBinding bind(@NonNull View rootView) {
    // Each lookup overwrites id before searching, so after a break it holds the id that failed and
    // no other.
    int id;
    missingId: {
      // If no child is present at all, the error names layout_icons, since it is checked first.
      id = R.id.layout_icons;
      ConstraintLayout layoutIcons = ViewBindings.findChildViewById(rootView, id);
      if (layoutIcons == null) {
        break missingId;
      }

      id = R.id.layout_image;
      ConstraintLayout layoutImage = ViewBindings.findChildViewById(rootView, id);
      if (layoutImage == null) {
        break missingId;
      }

      id = R.id.layout_shapes;
      ConstraintLayout layoutShapes = ViewBindings.findChildViewById(rootView, id);
      if (layoutShapes == null) {
        break missingId;
      }

      id = R.id.layout_text;
      ConstraintLayout layoutText = ViewBindings.findChildViewById(rootView, id);
      if (layoutText == null) {
        break missingId;
      }

      // For icon and image, the subtitle is checked before the modules view. If both textviewicon
      // views are absent, textviewicon_subtitle is reported.
      id = R.id.textviewicon_subtitle;
      TextView textviewiconSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewiconSubtitle == null) {
        break missingId;
      }

      id = R.id.textviewicon_widget_editor_modules;
      TextView textviewiconWidgetEditorModules = ViewBindings.findChildViewById(rootView, id);
      if (textviewiconWidgetEditorModules == null) {
        break missingId;
      }

      id = R.id.textviewimage_subtitle;
      TextView textviewimageSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewimageSubtitle == null) {
        break missingId;
      }

      id = R.id.textviewimage_widget_editor_modules;
      TextView textviewimageWidgetEditorModules = ViewBindings.findChildViewById(rootView, id);
      if (textviewimageWidgetEditorModules == null) {
        break missingId;
      }

      // For shapes the order is reversed: textviewshape_widget_editor_modules is checked before
      // textviewshapes_subtitle, so with both absent the modules view is reported.
      id = R.id.textviewshape_widget_editor_modules;
      TextView textviewshapeWidgetEditorModules = ViewBindings.findChildViewById(rootView, id);
      if (textviewshapeWidgetEditorModules == null) {
        break missingId;
      }

      id = R.id.textviewshapes_subtitle;
      TextView textviewshapesSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewshapesSubtitle == null) {
        break missingId;
      }

      // For text, the subtitle again comes first.
      id = R.id.textviewtext_subtitle;
      TextView textviewtextSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewtextSubtitle == null) {
        break missingId;
      }

      id = R.id.textviewtext_widget_editor_modules;
      TextView textviewtextWidgetEditorModules = ViewBindings.findChildViewById(rootView, id);
      if (textviewtextWidgetEditorModules == null) {
        break missingId;
      }

      // The toolbar is checked last, so it is reported only when all twelve views before it were
      // found.
      id = R.id.toolbar_widget_editor_modules;
      Toolbar toolbarWidgetEditorModules = ViewBindings.findChildViewById(rootView, id);
      if (toolbarWidgetEditorModules == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only at this point. A root of another type passes every
      // child check and then fails here with ClassCastException.
      return new WidgetEditorModulesBinding((RelativeLayout) rootView, layoutIcons, layoutImage,
          layoutShapes, layoutText, textviewiconSubtitle, textviewiconWidgetEditorModules,
          textviewimageSubtitle, textviewimageWidgetEditorModules, textviewshapeWidgetEditorModules,
          textviewshapesSubtitle, textviewtextSubtitle, textviewtextWidgetEditorModules,
          toolbarWidgetEditorModules);
    }
    // For example, a missing toolbar yields "com.garmera.creative:id/toolbar_widget_editor_modules".
    String missingId = rootView.getResources().getResourceName(id);
    // The fixed prefix is joined with the resource name from the line above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
