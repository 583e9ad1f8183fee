/*
 * Binds the widget_editor_compose_text_option view tree: a ConstraintLayout root with nine
 * required children, among them a FrameLayout, a RecyclerView, several TextViews, one EditText and
 * a MaterialToolbar. The inflate overloads create the tree and hand it to bind. bind resolves
 * every child by id in a fixed order before calling the private constructor, so an instance exists
 * only when all nine were found with the expected types. The first absent id ends the lookups and
 * is reported in the thrown exception.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.garmera.creative.R;

public final class WidgetEditorComposeTextOptionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintLayout4;

  @NonNull
  public final FrameLayout framelayoutOptions;

  @NonNull
  public final RecyclerView recyclerviewOptions;

  @NonNull
  public final TextView textEditorFormula;

  @NonNull
  public final TextView textPreview;

  /**
   * This field is typed as EditText, unlike the other text fields, so the layout must declare an
   * EditText or a subclass under text_preview_formula.
   */
  @NonNull
  public final EditText textPreviewFormula;

  @NonNull
  public final TextView textTitlePreview;

  @NonNull
  public final TextView textTitleTitle;

  @NonNull
  public final MaterialToolbar toolbarComposeOption;

  /**
   * Only bind calls this constructor, and it is private. Every instance has therefore passed
   * bind's nine null checks, and its fields are never null.
   */
  private WidgetEditorComposeTextOptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintLayout4, @NonNull FrameLayout framelayoutOptions,
      @NonNull RecyclerView recyclerviewOptions, @NonNull TextView textEditorFormula,
      @NonNull TextView textPreview, @NonNull EditText textPreviewFormula,
      @NonNull TextView textTitlePreview, @NonNull TextView textTitleTitle,
      @NonNull MaterialToolbar toolbarComposeOption) {
    this.rootView = rootView;
    this.constraintLayout4 = constraintLayout4;
    this.framelayoutOptions = framelayoutOptions;
    this.recyclerviewOptions = recyclerviewOptions;
    this.textEditorFormula = textEditorFormula;
    this.textPreview = textPreview;
    this.textPreviewFormula = textPreviewFormula;
    this.textTitlePreview = textTitlePreview;
    this.textTitleTitle = textTitleTitle;
    this.toolbarComposeOption = toolbarComposeOption;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetEditorComposeTextOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetEditorComposeTextOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached, with the parent used only for layout params. Attaching is
    // done separately so that the inflated root, not the parent, reaches bind.
    View root = inflater.inflate(R.layout.widget_editor_compose_text_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetEditorComposeTextOptionBinding bind(@NonNull View rootView) {
    // The lookups below run in a fixed order, which also sets the priority of the error. With
    // framelayout_options and toolbar_compose_option both absent, only framelayout_options is
    // reported.
    int id;
    missingId: {
      id = R.id.constraintLayout4;
      // findChildViewById is generic, so the cast to ConstraintLayout happens at this assignment.
      // A view with this id but another type fails with ClassCastException, not with the
      // missing-view error.
      ConstraintLayout constraintLayout4 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout4 == null) {
        break missingId;
      }

      id = R.id.framelayout_options;
      FrameLayout framelayoutOptions = ViewBindings.findChildViewById(rootView, id);
      if (framelayoutOptions == null) {
        break missingId;
      }

      id = R.id.recyclerview_options;
      RecyclerView recyclerviewOptions = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewOptions == null) {
        break missingId;
      }

      id = R.id.text_editor_formula;
      TextView textEditorFormula = ViewBindings.findChildViewById(rootView, id);
      if (textEditorFormula == null) {
        break missingId;
      }

      id = R.id.text_preview;
      TextView textPreview = ViewBindings.findChildViewById(rootView, id);
      if (textPreview == null) {
        break missingId;
      }

      id = R.id.text_preview_formula;
      // The same typed assignment applies here: a plain TextView carrying text_preview_formula
      // would fail at this line even though it is found.
      EditText textPreviewFormula = ViewBindings.findChildViewById(rootView, id);
      if (textPreviewFormula == null) {
        break missingId;
      }

      id = R.id.text_title_preview;
      TextView textTitlePreview = ViewBindings.findChildViewById(rootView, id);
      if (textTitlePreview == null) {
        break missingId;
      }

      id = R.id.text_title_title;
      TextView textTitleTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitleTitle == null) {
        break missingId;
      }

      id = R.id.toolbar_compose_option;
      MaterialToolbar toolbarComposeOption = ViewBindings.findChildViewById(rootView, id);
      if (toolbarComposeOption == null) {
        break missingId;
      }

      // The root is cast only here, after every child check has passed. A root that is not a
      // ConstraintLayout still fails, but only once all children are present.
      return new WidgetEditorComposeTextOptionBinding((ConstraintLayout) rootView,
          constraintLayout4, framelayoutOptions, recyclerviewOptions, textEditorFormula,
          textPreview, textPreviewFormula, textTitlePreview, textTitleTitle, toolbarComposeOption);
    }
    // getResourceName gives the full form, e.g. "com.garmera.creative:id/text_preview".
    String missingId = rootView.getResources().getResourceName(id);
    // This line is reached only through a break, and the message carries the resource name of the
    // id set just before that break.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
