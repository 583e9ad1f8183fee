/*
 * Binds the account_edit layout, a ConstraintLayout root holding an autocomplete country field,
 * ten EditTexts, an ImageView, a MaterialCardView, two TextViews and a MaterialToolbar. inflate
 * builds the view tree and hands it to bind, which resolves every child by id. When all sixteen
 * are present, bind wraps them in an instance whose public final fields give direct typed access.
 * A missing child aborts bind with a NullPointerException that names it, so no instance ever holds
 * a partial set of views.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.garmera.creative.R;

public final class AccountEditBinding implements ViewBinding {
  /**
   * Top of the inflated tree, returned unchanged by getRoot. It is the same object bind received,
   * cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as AppCompatAutoCompleteTextView, so the view with this id in the layout must be that
   * class or a subclass. Otherwise the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final AppCompatAutoCompleteTextView actextviewcountryAccountedit;

  @NonNull
  public final EditText edittextbioAccountedit;

  @NonNull
  public final EditText edittextfacebookAccountedit;

  @NonNull
  public final EditText edittextinstagramAccountedit;

  @NonNull
  public final EditText edittextnameAccountedit;

  @NonNull
  public final EditText edittextplaystoreAccountedit;

  @NonNull
  public final EditText edittexttelegramAccountedit;

  @NonNull
  public final EditText edittexttiktokAccountedit;

  @NonNull
  public final EditText edittexttwitterAccountedit;

  @NonNull
  public final EditText edittextwebAccountedit;

  @NonNull
  public final EditText edittextyoutubeAccountedit;

  @NonNull
  public final ImageView imageviewAccountedit;

  @NonNull
  public final MaterialCardView materialCardView7;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final TextView textView8;

  @NonNull
  public final MaterialToolbar toolbarAccountedit;

  /**
   * Only bind calls this constructor, and only after every lookup has succeeded, so every field is
   * set exactly once to a non-null view.
   */
  private AccountEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatAutoCompleteTextView actextviewcountryAccountedit,
      @NonNull EditText edittextbioAccountedit, @NonNull EditText edittextfacebookAccountedit,
      @NonNull EditText edittextinstagramAccountedit, @NonNull EditText edittextnameAccountedit,
      @NonNull EditText edittextplaystoreAccountedit,
      @NonNull EditText edittexttelegramAccountedit, @NonNull EditText edittexttiktokAccountedit,
      @NonNull EditText edittexttwitterAccountedit, @NonNull EditText edittextwebAccountedit,
      @NonNull EditText edittextyoutubeAccountedit, @NonNull ImageView imageviewAccountedit,
      @NonNull MaterialCardView materialCardView7, @NonNull TextView textView6,
      @NonNull TextView textView8, @NonNull MaterialToolbar toolbarAccountedit) {
    this.rootView = rootView;
    this.actextviewcountryAccountedit = actextviewcountryAccountedit;
    this.edittextbioAccountedit = edittextbioAccountedit;
    this.edittextfacebookAccountedit = edittextfacebookAccountedit;
    this.edittextinstagramAccountedit = edittextinstagramAccountedit;
    this.edittextnameAccountedit = edittextnameAccountedit;
    this.edittextplaystoreAccountedit = edittextplaystoreAccountedit;
    this.edittexttelegramAccountedit = edittexttelegramAccountedit;
    this.edittexttiktokAccountedit = edittexttiktokAccountedit;
    this.edittexttwitterAccountedit = edittexttwitterAccountedit;
    this.edittextwebAccountedit = edittextwebAccountedit;
    this.edittextyoutubeAccountedit = edittextyoutubeAccountedit;
    this.imageviewAccountedit = imageviewAccountedit;
    this.materialCardView7 = materialCardView7;
    this.textView6 = textView6;
    this.textView8 = textView8;
    this.toolbarAccountedit = toolbarAccountedit;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false, so the inflater never attaches and always returns the
    // layout's own root. parent only shapes the root's LayoutParams, and attaching happens below.
    View root = inflater.inflate(R.layout.account_edit, parent, false);
    // A true attachToParent with a null parent fails at addView, so callers that ask to attach
    // must supply a container.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountEditBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.actextviewcountry_accountedit;
      // The target type is taken from the declared variable, so a view of another class under this
      // id compiles fine but throws ClassCastException here at runtime.
      AppCompatAutoCompleteTextView actextviewcountryAccountedit = ViewBindings.findChildViewById(rootView, id);
      if (actextviewcountryAccountedit == null) {
        break missingId;
      }

      id = R.id.edittextbio_accountedit;
      EditText edittextbioAccountedit = ViewBindings.findChildViewById(rootView, id);
      if (edittextbioAccountedit == null) {
        break missingId;
      }

      id = R.id.edittextfacebook_accountedit;
      EditText edittextfacebookAccountedit = ViewBindings.findChildViewById(rootView, id);
      if (edittextfacebookAccountedit == null) {
        break missingId;
      }

      id = R.id.edittextinstagram_accountedit;
      EditText edittextinstagramAccountedit = ViewBindings.findChildViewById(rootView, id);
      if (edittextinstagramAccountedit == null) {
        break missingId;
      }

      id = R.id.edittextname_accountedit;
      EditText edittextnameAccountedit = ViewBindings.findChildViewById(rootView, id);
      if (edittextnameAccountedit == null) {
        break missingId;
      }

      id = R.id.edittextplaystore_accountedit;
      EditText edittextplaystoreAccountedit = ViewBindings.findChildViewById(rootView, id);
      if (edittextplaystoreAccountedit == null) {
        break missingId;
      }

      id = R.id.edittexttelegram_accountedit;
      EditText edittexttelegramAccountedit = ViewBindings.findChildViewById(rootView, id);
      if (edittexttelegramAccountedit == null) {
        break missingId;
      }

      id = R.id.edittexttiktok_accountedit;
      EditText edittexttiktokAccountedit = ViewBindings.findChildViewById(rootView, id);
      if (edittexttiktokAccountedit == null) {
        break missingId;
      }

      id = R.id.edittexttwitter_accountedit;
      EditText edittexttwitterAccountedit = ViewBindings.findChildViewById(rootView, id);
      if (edittexttwitterAccountedit == null) {
        break missingId;
      }

      id = R.id.edittextweb_accountedit;
      EditText edittextwebAccountedit = ViewBindings.findChildViewById(rootView, id);
      if (edittextwebAccountedit == null) {
        break missingId;
      }

      id = R.id.edittextyoutube_accountedit;
      EditText edittextyoutubeAccountedit = ViewBindings.findChildViewById(rootView, id);
      if (edittextyoutubeAccountedit == null) {
        break missingId;
      }

      id = R.id.imageview_accountedit;
      ImageView imageviewAccountedit = ViewBindings.findChildViewById(rootView, id);
      if (imageviewAccountedit == null) {
        break missingId;
      }

      id = R.id.materialCardView7;
      MaterialCardView materialCardView7 = ViewBindings.findChildViewById(rootView, id);
      if (materialCardView7 == null) {
        break missingId;
      }

      id = R.id.textView6;
      TextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      id = R.id.textView8;
      TextView textView8 = ViewBindings.findChildViewById(rootView, id);
      if (textView8 == null) {
        break missingId;
      }

      id = R.id.toolbar_accountedit;
      MaterialToolbar toolbarAccountedit = ViewBindings.findChildViewById(rootView, id);
      if (toolbarAccountedit == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The cast requires the bound root to be a
      // ConstraintLayout.
      return new AccountEditBinding((ConstraintLayout) rootView, actextviewcountryAccountedit,
          edittextbioAccountedit, edittextfacebookAccountedit, edittextinstagramAccountedit,
          edittextnameAccountedit, edittextplaystoreAccountedit, edittexttelegramAccountedit,
          edittexttiktokAccountedit, edittexttwitterAccountedit, edittextwebAccountedit,
          edittextyoutubeAccountedit, imageviewAccountedit, materialCardView7, textView6, textView8,
          toolbarAccountedit);
    }
    // Only reached after a break. getResourceName yields the package, type and entry, for example
    // "com.garmera.creative:id/textView8".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
