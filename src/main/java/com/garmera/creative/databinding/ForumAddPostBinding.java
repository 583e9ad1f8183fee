/*
 * Binds the six required views of the forum_add_post layout under a RelativeLayout root: a send
 * button, title and body text fields, a frame container, a forum label and a Material toolbar.
 * Both inflate overloads inflate the layout and pass its root to bind. bind looks up the six IDs
 * in a fixed order and returns a binding only when all are present. Otherwise it breaks out of a
 * labeled block and throws NullPointerException carrying the resource name of the first missing
 * ID.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.garmera.creative.R;

public final class ForumAddPostBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button buttonSend;

  @NonNull
  public final EditText edittextTitle;

  @NonNull
  public final FrameLayout framelayout;

  /**
   * Declared as MultiAutoCompleteTextView, so the layout element must be that class or a subclass.
   * The typed assignment in bind fails with ClassCastException otherwise.
   */
  @NonNull
  public final MultiAutoCompleteTextView mactextviewText;

  @NonNull
  public final TextView textSelectForum;

  /**
   * A MaterialToolbar from the Material Components library, not the AppCompat Toolbar used by
   * other bindings here.
   */
  @NonNull
  public final MaterialToolbar toolbarAddPost;

  private ForumAddPostBinding(@NonNull RelativeLayout rootView, @NonNull Button buttonSend,
      @NonNull EditText edittextTitle, @NonNull FrameLayout framelayout,
      @NonNull MultiAutoCompleteTextView mactextviewText, @NonNull TextView textSelectForum,
      @NonNull MaterialToolbar toolbarAddPost) {
    this.rootView = rootView;
    this.buttonSend = buttonSend;
    this.edittextTitle = edittextTitle;
    this.framelayout = framelayout;
    this.mactextviewText = mactextviewText;
    this.textSelectForum = textSelectForum;
    this.toolbarAddPost = toolbarAddPost;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ForumAddPostBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ForumAddPostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflated RelativeLayout as the returned view. With true, inflate
    // would return the parent, and the cast in bind would act on the wrong object.
    View root = inflater.inflate(R.layout.forum_add_post, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Returns a binding only if all six IDs are found below rootView. No partial binding is ever
   * made.
   */
  @NonNull
  public static ForumAddPostBinding bind(@NonNull View rootView) {
    // Declared before the block so the error path can read whichever ID was set last.
    int id;
    missingId: {
      // Lookups run in this order. The first null stops the rest, so for example a missing send
      // button is reported even when the toolbar is missing too.
      id = R.id.button_send;
      Button buttonSend = ViewBindings.findChildViewById(rootView, id);
      if (buttonSend == null) {
        break missingId;
      }

      id = R.id.edittext_title;
      EditText edittextTitle = ViewBindings.findChildViewById(rootView, id);
      if (edittextTitle == null) {
        break missingId;
      }

      id = R.id.framelayout;
      FrameLayout framelayout = ViewBindings.findChildViewById(rootView, id);
      if (framelayout == null) {
        break missingId;
      }

      id = R.id.mactextview_text;
      MultiAutoCompleteTextView mactextviewText = ViewBindings.findChildViewById(rootView, id);
      if (mactextviewText == null) {
        break missingId;
      }

      id = R.id.text_select_forum;
      TextView textSelectForum = ViewBindings.findChildViewById(rootView, id);
      if (textSelectForum == null) {
        break missingId;
      }

      id = R.id.toolbar_add_post;
      MaterialToolbar toolbarAddPost = ViewBindings.findChildViewById(rootView, id);
      if (toolbarAddPost == null) {
        break missingId;
      }

      // All six views were found by this point. The RelativeLayout cast is the last check that can
      // fail.
      return new ForumAddPostBinding((RelativeLayout) rootView, buttonSend, edittextTitle,
          framelayout, mactextviewText, textSelectForum, toolbarAddPost);
    }
    // Converts the failed numeric ID into its package:type/entry name. A failed title lookup, for
    // example, gives a name ending in id/edittext_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
