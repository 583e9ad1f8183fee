/*
 * Binds the views of the homescreen_upload layout to typed fields so callers can reach them
 * without repeated lookups. A caller either inflates the layout through one of the two inflate
 * methods, which both end in bind, or passes an already inflated root straight to bind. bind looks
 * up thirty views under that root in a fixed order and wraps the banner view in its own
 * AdsBannerBinding. Only after that does it call the private constructor, so every public field of
 * a returned instance is non-null. If any view is absent, bind throws rather than return a partial
 * binding.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.garmera.creative.R;

/**
 * Holds the views of one inflated tree; every field is final and set once in the constructor, so a
 * new instance is needed for each newly inflated layout.
 */
public final class HomescreenUploadBinding implements ViewBinding {
  /**
   * Kept private and handed out through getRoot, typed as ConstraintLayout because bind casts the
   * root to that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AutoCompleteTextView actextviewiconproviderHomescreenupload;

  @NonNull
  public final AutoCompleteTextView actextviewlauncherproviderHomescreenupload;

  /**
   * Holds a nested binding rather than a View, so the banner's own root and children are reached
   * through this object.
   */
  @NonNull
  public final AdsBannerBinding banner;

  @NonNull
  public final Button buttonCreateTemplate;

  @NonNull
  public final Button buttonSearchWallpaper;

  @NonNull
  public final Button buttonSelectTemplate;

  @NonNull
  public final Button buttonSend;

  @NonNull
  public final Button buttonUploadWallpaper;

  @NonNull
  public final MaterialCardView cardPreviewHomescreen;

  @NonNull
  public final MaterialCardView cardWallpaper;

  @NonNull
  public final EditText edittexticonnameHomescreenupload;

  @NonNull
  public final EditText edittexticonurlHomescreenupload;

  @NonNull
  public final EditText edittextlaunchernameHomescreenupload;

  @NonNull
  public final EditText edittextlauncherurlHomescreenupload;

  @NonNull
  public final EditText edittextwallpapertitleHomescreenupload;

  @NonNull
  public final EditText edittextwallpaperurlHomescreenupload;

  @NonNull
  public final EditText edittextwidgetnameHomescreenupload;

  @NonNull
  public final EditText edittextwidgeturlHomescreenupload;

  @NonNull
  public final ImageView imageviewtemplateHomescreenupload;

  @NonNull
  public final ImageView imageviewwallpaperHomescreenupload;

  @NonNull
  public final MultiAutoCompleteTextView mactextviewtextHomescreenupload;

  @NonNull
  public final MultiAutoCompleteTextView mactextviewwallpapertextHomescreenupload;

  @NonNull
  public final TextView textPreviewLink;

  @NonNull
  public final TextView textPrewiewHomescreen;

  @NonNull
  public final TextView textPrewiewWallpaper;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView14;

  @NonNull
  public final TextView textView20;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textuploadbackup;

  /**
   * Private so that bind is the only way to build an instance, and bind calls it only after every
   * lookup has returned a non-null view.
   */
  private HomescreenUploadBinding(@NonNull ConstraintLayout rootView,
      @NonNull AutoCompleteTextView actextviewiconproviderHomescreenupload,
      @NonNull AutoCompleteTextView actextviewlauncherproviderHomescreenupload,
      @NonNull AdsBannerBinding banner, @NonNull Button buttonCreateTemplate,
      @NonNull Button buttonSearchWallpaper, @NonNull Button buttonSelectTemplate,
      @NonNull Button buttonSend, @NonNull Button buttonUploadWallpaper,
      @NonNull MaterialCardView cardPreviewHomescreen, @NonNull MaterialCardView cardWallpaper,
      @NonNull EditText edittexticonnameHomescreenupload,
      @NonNull EditText edittexticonurlHomescreenupload,
      @NonNull EditText edittextlaunchernameHomescreenupload,
      @NonNull EditText edittextlauncherurlHomescreenupload,
      @NonNull EditText edittextwallpapertitleHomescreenupload,
      @NonNull EditText edittextwallpaperurlHomescreenupload,
      @NonNull EditText edittextwidgetnameHomescreenupload,
      @NonNull EditText edittextwidgeturlHomescreenupload,
      @NonNull ImageView imageviewtemplateHomescreenupload,
      @NonNull ImageView imageviewwallpaperHomescreenupload,
      @NonNull MultiAutoCompleteTextView mactextviewtextHomescreenupload,
      @NonNull MultiAutoCompleteTextView mactextviewwallpapertextHomescreenupload,
      @NonNull TextView textPreviewLink, @NonNull TextView textPrewiewHomescreen,
      @NonNull TextView textPrewiewWallpaper, @NonNull TextView textView,
      @NonNull TextView textView14, @NonNull TextView textView20, @NonNull TextView textView3,
      @NonNull TextView textuploadbackup) {
    this.rootView = rootView;
    this.actextviewiconproviderHomescreenupload = actextviewiconproviderHomescreenupload;
    this.actextviewlauncherproviderHomescreenupload = actextviewlauncherproviderHomescreenupload;
    this.banner = banner;
    this.buttonCreateTemplate = buttonCreateTemplate;
    this.buttonSearchWallpaper = buttonSearchWallpaper;
    this.buttonSelectTemplate = buttonSelectTemplate;
    this.buttonSend = buttonSend;
    this.buttonUploadWallpaper = buttonUploadWallpaper;
    this.cardPreviewHomescreen = cardPreviewHomescreen;
    this.cardWallpaper = cardWallpaper;
    this.edittexticonnameHomescreenupload = edittexticonnameHomescreenupload;
    this.edittexticonurlHomescreenupload = edittexticonurlHomescreenupload;
    this.edittextlaunchernameHomescreenupload = edittextlaunchernameHomescreenupload;
    this.edittextlauncherurlHomescreenupload = edittextlauncherurlHomescreenupload;
    this.edittextwallpapertitleHomescreenupload = edittextwallpapertitleHomescreenupload;
    this.edittextwallpaperurlHomescreenupload = edittextwallpaperurlHomescreenupload;
    this.edittextwidgetnameHomescreenupload = edittextwidgetnameHomescreenupload;
    this.edittextwidgeturlHomescreenupload = edittextwidgeturlHomescreenupload;
    this.imageviewtemplateHomescreenupload = imageviewtemplateHomescreenupload;
    this.imageviewwallpaperHomescreenupload = imageviewwallpaperHomescreenupload;
    this.mactextviewtextHomescreenupload = mactextviewtextHomescreenupload;
    this.mactextviewwallpapertextHomescreenupload = mactextviewwallpapertextHomescreenupload;
    this.textPreviewLink = textPreviewLink;
    this.textPrewiewHomescreen = textPrewiewHomescreen;
    this.textPrewiewWallpaper = textPrewiewWallpaper;
    this.textView = textView;
    this.textView14 = textView14;
    this.textView20 = textView20;
    this.textView3 = textView3;
    this.textuploadbackup = textuploadbackup;
  }

  /**
   * Returns the same view that was passed to bind, which is the view a caller places on screen;
   * the other fields all lie inside it.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has nothing from which to build LayoutParams for the root, so any
   * layout_ attributes on the root element are dropped and the caller must attach the view itself.
   */
  @NonNull
  public static HomescreenUploadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates and binds in one step; when attachToParent is true, parent must be non-null because
   * addView is called on it.
   */
  @NonNull
  public static HomescreenUploadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and then adding by hand means the parent is only used to build
    // LayoutParams; with true the inflater would return the parent instead of the layout root, and
    // bind would search the wrong view.
    View root = inflater.inflate(R.layout.homescreen_upload, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding after the optional addView means the views are already attached when the caller
    // receives them.
    return bind(root);
  }

  /**
   * Fails fast on the first absent id; a present view of the wrong class instead causes a
   * ClassCastException at its assignment, because findChildViewById infers its return type from
   * the variable.
   */
  @NonNull
  public static HomescreenUploadBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The id is assigned before each lookup, so when the following break runs, id still names
      // the view that was not found.
      id = R.id.actextviewiconprovider_homescreenupload;
      // findChildViewById searches the descendants of rootView, not rootView itself.
      AutoCompleteTextView actextviewiconproviderHomescreenupload = ViewBindings.findChildViewById(rootView, id);
      if (actextviewiconproviderHomescreenupload == null) {
        break missingId;
      }

      id = R.id.actextviewlauncherprovider_homescreenupload;
      AutoCompleteTextView actextviewlauncherproviderHomescreenupload = ViewBindings.findChildViewById(rootView, id);
      if (actextviewlauncherproviderHomescreenupload == null) {
        break missingId;
      }

      id = R.id.banner;
      // Looked up as a plain View because its children are bound separately by AdsBannerBinding.
      View banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }
      // Bound at once, so any exception from the banner's own bind leaves before the later ids are
      // checked.
      AdsBannerBinding bannerBinding = AdsBannerBinding.bind(banner);

      id = R.id.button_create_template;
      Button buttonCreateTemplate = ViewBindings.findChildViewById(rootView, id);
      if (buttonCreateTemplate == null) {
        break missingId;
      }

      id = R.id.button_search_wallpaper;
      Button buttonSearchWallpaper = ViewBindings.findChildViewById(rootView, id);
      if (buttonSearchWallpaper == null) {
        break missingId;
      }

      id = R.id.button_select_template;
      Button buttonSelectTemplate = ViewBindings.findChildViewById(rootView, id);
      if (buttonSelectTemplate == null) {
        break missingId;
      }

      id = R.id.button_send;
      Button buttonSend = ViewBindings.findChildViewById(rootView, id);
      if (buttonSend == null) {
        break missingId;
      }

      id = R.id.button_upload_wallpaper;
      Button buttonUploadWallpaper = ViewBindings.findChildViewById(rootView, id);
      if (buttonUploadWallpaper == null) {
        break missingId;
      }

      id = R.id.cardPreviewHomescreen;
      MaterialCardView cardPreviewHomescreen = ViewBindings.findChildViewById(rootView, id);
      if (cardPreviewHomescreen == null) {
        break missingId;
      }

      id = R.id.cardWallpaper;
      MaterialCardView cardWallpaper = ViewBindings.findChildViewById(rootView, id);
      if (cardWallpaper == null) {
        break missingId;
      }

      id = R.id.edittexticonname_homescreenupload;
      EditText edittexticonnameHomescreenupload = ViewBindings.findChildViewById(rootView, id);
      if (edittexticonnameHomescreenupload == null) {
        break missingId;
      }

      id = R.id.edittexticonurl_homescreenupload;
      EditText edittexticonurlHomescreenupload = ViewBindings.findChildViewById(rootView, id);
      if (edittexticonurlHomescreenupload == null) {
        break missingId;
      }

      id = R.id.edittextlaunchername_homescreenupload;
      EditText edittextlaunchernameHomescreenupload = ViewBindings.findChildViewById(rootView, id);
      if (edittextlaunchernameHomescreenupload == null) {
        break missingId;
      }

      id = R.id.edittextlauncherurl_homescreenupload;
      EditText edittextlauncherurlHomescreenupload = ViewBindings.findChildViewById(rootView, id);
      if (edittextlauncherurlHomescreenupload == null) {
        break missingId;
      }

      id = R.id.edittextwallpapertitle_homescreenupload;
      EditText edittextwallpapertitleHomescreenupload = ViewBindings.findChildViewById(rootView, id);
      if (edittextwallpapertitleHomescreenupload == null) {
        break missingId;
      }

      id = R.id.edittextwallpaperurl_homescreenupload;
      EditText edittextwallpaperurlHomescreenupload = ViewBindings.findChildViewById(rootView, id);
      if (edittextwallpaperurlHomescreenupload == null) {
        break missingId;
      }

      id = R.id.edittextwidgetname_homescreenupload;
      EditText edittextwidgetnameHomescreenupload = ViewBindings.findChildViewById(rootView, id);
      if (edittextwidgetnameHomescreenupload == null) {
        break missingId;
      }

      id = R.id.edittextwidgeturl_homescreenupload;
      EditText edittextwidgeturlHomescreenupload = ViewBindings.findChildViewById(rootView, id);
      if (edittextwidgeturlHomescreenupload == null) {
        break missingId;
      }

      id = R.id.imageviewtemplate_homescreenupload;
      ImageView imageviewtemplateHomescreenupload = ViewBindings.findChildViewById(rootView, id);
      if (imageviewtemplateHomescreenupload == null) {
        break missingId;
      }

      id = R.id.imageviewwallpaper_homescreenupload;
      ImageView imageviewwallpaperHomescreenupload = ViewBindings.findChildViewById(rootView, id);
      if (imageviewwallpaperHomescreenupload == null) {
        break missingId;
      }

      id = R.id.mactextviewtext_homescreenupload;
      MultiAutoCompleteTextView mactextviewtextHomescreenupload = ViewBindings.findChildViewById(rootView, id);
      if (mactextviewtextHomescreenupload == null) {
        break missingId;
      }

      id = R.id.mactextviewwallpapertext_homescreenupload;
      MultiAutoCompleteTextView mactextviewwallpapertextHomescreenupload = ViewBindings.findChildViewById(rootView, id);
      if (mactextviewwallpapertextHomescreenupload == null) {
        break missingId;
      }

      id = R.id.textPreviewLink;
      TextView textPreviewLink = ViewBindings.findChildViewById(rootView, id);
      if (textPreviewLink == null) {
        break missingId;
      }

      // The id keeps the "prewiew" spelling, and so does the field; any rename has to change the
      // layout id and this reference together.
      id = R.id.text_prewiew_homescreen;
      TextView textPrewiewHomescreen = ViewBindings.findChildViewById(rootView, id);
      if (textPrewiewHomescreen == null) {
        break missingId;
      }

      id = R.id.text_prewiew_wallpaper;
      TextView textPrewiewWallpaper = ViewBindings.findChildViewById(rootView, id);
      if (textPrewiewWallpaper == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView14;
      TextView textView14 = ViewBindings.findChildViewById(rootView, id);
      if (textView14 == null) {
        break missingId;
      }

      id = R.id.textView20;
      TextView textView20 = ViewBindings.findChildViewById(rootView, id);
      if (textView20 == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      // This is the last of the thirty lookups; getting past it means every required view is
      // present.
      id = R.id.textuploadbackup;
      TextView textuploadbackup = ViewBindings.findChildViewById(rootView, id);
      if (textuploadbackup == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout. The arguments must stay in the
      // constructor's parameter order, because several neighbouring parameters share a type and a
      // swap would still compile.
      return new HomescreenUploadBinding((ConstraintLayout) rootView,
          actextviewiconproviderHomescreenupload, actextviewlauncherproviderHomescreenupload,
          bannerBinding, buttonCreateTemplate, buttonSearchWallpaper, buttonSelectTemplate,
          buttonSend, buttonUploadWallpaper, cardPreviewHomescreen, cardWallpaper,
          edittexticonnameHomescreenupload, edittexticonurlHomescreenupload,
          edittextlaunchernameHomescreenupload, edittextlauncherurlHomescreenupload,
          edittextwallpapertitleHomescreenupload, edittextwallpaperurlHomescreenupload,
          edittextwidgetnameHomescreenupload, edittextwidgeturlHomescreenupload,
          imageviewtemplateHomescreenupload, imageviewwallpaperHomescreenupload,
          mactextviewtextHomescreenupload, mactextviewwallpapertextHomescreenupload, textPreviewLink,
          textPrewiewHomescreen, textPrewiewWallpaper, textView, textView14, textView20, textView3,
          textuploadbackup);
    }
    // getResourceName gives the full "package:type/entry" form, for example
    // "com.garmera.creative:id/button_send". Later ids are never checked, so several absent views
    // surface one per run.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is unchecked, so bind needs no throws clause and a layout that lacks
    // a view fails on its first bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
