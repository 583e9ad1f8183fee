/*
 * Binds the views of the editor_ringtones layout to typed, final fields so callers can reach them
 * without their own ID lookups. Control runs one way: either inflate overload builds the view tree
 * and hands its root to bind. bind finds 22 views by ID in a fixed order, wraps the included
 * banner in its own binding, and only then calls the private constructor. If any lookup returns
 * null, bind throws instead of returning a partly filled object, so a binding that exists always
 * has every field set.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;
import com.garmera.creative.editor_ringtones_utility.MarkerView;
import com.garmera.creative.editor_ringtones_utility.WaveformView;

/**
 * Each public field refers to a view inside the tree rooted at rootView. The references never
 * change after construction, so they stay valid only as long as that view tree is in use.
 */
public final class EditorRingtonesBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it as a RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This field is a nested binding, not a View. Reach the banner's own child views through it.
   */
  @NonNull
  public final AdsBannerBinding banner;

  @NonNull
  public final ImageButton buttonbackEditorringtones;

  @NonNull
  public final ImageButton buttonforwardEditorringtones;

  @NonNull
  public final ImageButton buttonplaypauseEditorringtones;

  /**
   * These two are declared as ImageView, not ImageButton. bind assigns each lookup result to a
   * variable of the field's type, so the layout element must be an ImageView or a subclass of it,
   * or bind throws ClassCastException.
   */
  @NonNull
  public final ImageView buttonzoominEditorringtones;

  @NonNull
  public final ImageView buttonzoomoutEditorringtones;

  @NonNull
  public final EditText edittextviewauthorEditorringtones;

  @NonNull
  public final EditText edittextviewendEditorringtones;

  @NonNull
  public final EditText edittextviewstartEditorringtones;

  @NonNull
  public final EditText edittextviewtitleEditorringtones;

  @NonNull
  public final MarkerView markerviewendEditorringtones;

  @NonNull
  public final MarkerView markerviewstartEditorringtones;

  /**
   * The relativelayout prefix in these names does not match their type. Four of the five such
   * fields are LinearLayout, and bind's typed assignment will fail if the layout element's class
   * changes without this declaration changing too.
   */
  @NonNull
  public final LinearLayout relativelayoutaudioEditorringtones;

  @NonNull
  public final LinearLayout relativelayoutcontrolEditorringtones;

  @NonNull
  public final LinearLayout relativelayoutdurationEditorringtones;

  /**
   * The only relativelayout-named field that really is a RelativeLayout.
   */
  @NonNull
  public final RelativeLayout relativelayouteditorEditorringtones;

  @NonNull
  public final LinearLayout relativelayoutinfoEditorringtones;

  @NonNull
  public final TextView textviewdurationEditorringtones;

  @NonNull
  public final TextView textviewdurationunitEditorringtones;

  @NonNull
  public final TextView textviewmessageEditorringtones;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final WaveformView waveformviewEditorringtones;

  /**
   * Private, so bind is the only way to get an instance. Every argument is therefore a view that
   * was found and non-null.
   */
  private EditorRingtonesBinding(@NonNull RelativeLayout rootView, @NonNull AdsBannerBinding banner,
      @NonNull ImageButton buttonbackEditorringtones,
      @NonNull ImageButton buttonforwardEditorringtones,
      @NonNull ImageButton buttonplaypauseEditorringtones,
      @NonNull ImageView buttonzoominEditorringtones, @NonNull ImageView buttonzoomoutEditorringtones,
      @NonNull EditText edittextviewauthorEditorringtones,
      @NonNull EditText edittextviewendEditorringtones,
      @NonNull EditText edittextviewstartEditorringtones,
      @NonNull EditText edittextviewtitleEditorringtones,
      @NonNull MarkerView markerviewendEditorringtones,
      @NonNull MarkerView markerviewstartEditorringtones,
      @NonNull LinearLayout relativelayoutaudioEditorringtones,
      @NonNull LinearLayout relativelayoutcontrolEditorringtones,
      @NonNull LinearLayout relativelayoutdurationEditorringtones,
      @NonNull RelativeLayout relativelayouteditorEditorringtones,
      @NonNull LinearLayout relativelayoutinfoEditorringtones,
      @NonNull TextView textviewdurationEditorringtones,
      @NonNull TextView textviewdurationunitEditorringtones,
      @NonNull TextView textviewmessageEditorringtones, @NonNull Toolbar toolbar,
      @NonNull WaveformView waveformviewEditorringtones) {
    this.rootView = rootView;
    this.banner = banner;
    this.buttonbackEditorringtones = buttonbackEditorringtones;
    this.buttonforwardEditorringtones = buttonforwardEditorringtones;
    this.buttonplaypauseEditorringtones = buttonplaypauseEditorringtones;
    this.buttonzoominEditorringtones = buttonzoominEditorringtones;
    this.buttonzoomoutEditorringtones = buttonzoomoutEditorringtones;
    this.edittextviewauthorEditorringtones = edittextviewauthorEditorringtones;
    this.edittextviewendEditorringtones = edittextviewendEditorringtones;
    this.edittextviewstartEditorringtones = edittextviewstartEditorringtones;
    this.edittextviewtitleEditorringtones = edittextviewtitleEditorringtones;
    this.markerviewendEditorringtones = markerviewendEditorringtones;
    this.markerviewstartEditorringtones = markerviewstartEditorringtones;
    this.relativelayoutaudioEditorringtones = relativelayoutaudioEditorringtones;
    this.relativelayoutcontrolEditorringtones = relativelayoutcontrolEditorringtones;
    this.relativelayoutdurationEditorringtones = relativelayoutdurationEditorringtones;
    this.relativelayouteditorEditorringtones = relativelayouteditorEditorringtones;
    this.relativelayoutinfoEditorringtones = relativelayoutinfoEditorringtones;
    this.textviewdurationEditorringtones = textviewdurationEditorringtones;
    this.textviewdurationunitEditorringtones = textviewdurationunitEditorringtones;
    this.textviewmessageEditorringtones = textviewmessageEditorringtones;
    this.toolbar = toolbar;
    this.waveformviewEditorringtones = waveformviewEditorringtones;
  }

  /**
   * Narrows the ViewBinding return type to RelativeLayout, so callers get the concrete root class
   * without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent. The root then gets no layout params from a container, and nothing
   * attaches it.
   */
  @NonNull
  public static EditorRingtonesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditorRingtonesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when a parent is given. The parent then only supplies layout params, and
    // inflate returns the layout's own top view, which bind needs in order to cast it. Passing
    // true would return the parent instead.
    View root = inflater.inflate(R.layout.editor_ringtones, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any attach, so a failed lookup throws with the root already added to
    // parent.
    return bind(root);
  }

  @NonNull
  public static EditorRingtonesBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the ID whose
    // lookup failed.
    int id;
    // The labeled block is the only exit for failures. Each null check breaks out of it to the
    // shared error path below, and success returns from inside it.
    missingId: {
      // The ID is stored before each lookup. On a break, id holds the first missing view in this
      // order. For example, if both toolbar and waveform were absent, only toolbar is reported.
      id = R.id.banner;
      View banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }
      // The included banner is found as a plain View, then bound by AdsBannerBinding, before the
      // remaining lookups run.
      AdsBannerBinding bannerBinding = AdsBannerBinding.bind(banner);

      id = R.id.buttonback_editorringtones;
      ImageButton buttonbackEditorringtones = ViewBindings.findChildViewById(rootView, id);
      if (buttonbackEditorringtones == null) {
        break missingId;
      }

      id = R.id.buttonforward_editorringtones;
      ImageButton buttonforwardEditorringtones = ViewBindings.findChildViewById(rootView, id);
      if (buttonforwardEditorringtones == null) {
        break missingId;
      }

      id = R.id.buttonplaypause_editorringtones;
      ImageButton buttonplaypauseEditorringtones = ViewBindings.findChildViewById(rootView, id);
      if (buttonplaypauseEditorringtones == null) {
        break missingId;
      }

      id = R.id.buttonzoomin_editorringtones;
      ImageView buttonzoominEditorringtones = ViewBindings.findChildViewById(rootView, id);
      if (buttonzoominEditorringtones == null) {
        break missingId;
      }

      id = R.id.buttonzoomout_editorringtones;
      ImageView buttonzoomoutEditorringtones = ViewBindings.findChildViewById(rootView, id);
      if (buttonzoomoutEditorringtones == null) {
        break missingId;
      }

      id = R.id.edittextviewauthor_editorringtones;
      EditText edittextviewauthorEditorringtones = ViewBindings.findChildViewById(rootView, id);
      if (edittextviewauthorEditorringtones == null) {
        break missingId;
      }

      id = R.id.edittextviewend_editorringtones;
      EditText edittextviewendEditorringtones = ViewBindings.findChildViewById(rootView, id);
      if (edittextviewendEditorringtones == null) {
        break missingId;
      }

      id = R.id.edittextviewstart_editorringtones;
      EditText edittextviewstartEditorringtones = ViewBindings.findChildViewById(rootView, id);
      if (edittextviewstartEditorringtones == null) {
        break missingId;
      }

      id = R.id.edittextviewtitle_editorringtones;
      EditText edittextviewtitleEditorringtones = ViewBindings.findChildViewById(rootView, id);
      if (edittextviewtitleEditorringtones == null) {
        break missingId;
      }

      id = R.id.markerviewend_editorringtones;
      MarkerView markerviewendEditorringtones = ViewBindings.findChildViewById(rootView, id);
      if (markerviewendEditorringtones == null) {
        break missingId;
      }

      id = R.id.markerviewstart_editorringtones;
      MarkerView markerviewstartEditorringtones = ViewBindings.findChildViewById(rootView, id);
      if (markerviewstartEditorringtones == null) {
        break missingId;
      }

      id = R.id.relativelayoutaudio_editorringtones;
      LinearLayout relativelayoutaudioEditorringtones = ViewBindings.findChildViewById(rootView, id);
      if (relativelayoutaudioEditorringtones == null) {
        break missingId;
      }

      id = R.id.relativelayoutcontrol_editorringtones;
      LinearLayout relativelayoutcontrolEditorringtones = ViewBindings.findChildViewById(rootView, id);
      if (relativelayoutcontrolEditorringtones == null) {
        break missingId;
      }

      id = R.id.relativelayoutduration_editorringtones;
      LinearLayout relativelayoutdurationEditorringtones = ViewBindings.findChildViewById(rootView, id);
      if (relativelayoutdurationEditorringtones == null) {
        break missingId;
      }

      id = R.id.relativelayouteditor_editorringtones;
      RelativeLayout relativelayouteditorEditorringtones = ViewBindings.findChildViewById(rootView, id);
      if (relativelayouteditorEditorringtones == null) {
        break missingId;
      }

      id = R.id.relativelayoutinfo_editorringtones;
      LinearLayout relativelayoutinfoEditorringtones = ViewBindings.findChildViewById(rootView, id);
      if (relativelayoutinfoEditorringtones == null) {
        break missingId;
      }

      id = R.id.textviewduration_editorringtones;
      TextView textviewdurationEditorringtones = ViewBindings.findChildViewById(rootView, id);
      if (textviewdurationEditorringtones == null) {
        break missingId;
      }

      id = R.id.textviewdurationunit_editorringtones;
      TextView textviewdurationunitEditorringtones = ViewBindings.findChildViewById(rootView, id);
      if (textviewdurationunitEditorringtones == null) {
        break missingId;
      }

      id = R.id.textviewmessage_editorringtones;
      TextView textviewmessageEditorringtones = ViewBindings.findChildViewById(rootView, id);
      if (textviewmessageEditorringtones == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.waveformview_editorringtones;
      WaveformView waveformviewEditorringtones = ViewBindings.findChildViewById(rootView, id);
      if (waveformviewEditorringtones == null) {
        break missingId;
      }

      // This point is reached only after all 22 lookups succeed. The cast throws
      // ClassCastException if the layout's top element is not a RelativeLayout.
      return new EditorRingtonesBinding((RelativeLayout) rootView, bannerBinding,
          buttonbackEditorringtones, buttonforwardEditorringtones, buttonplaypauseEditorringtones,
          buttonzoominEditorringtones, buttonzoomoutEditorringtones, edittextviewauthorEditorringtones,
          edittextviewendEditorringtones, edittextviewstartEditorringtones,
          edittextviewtitleEditorringtones, markerviewendEditorringtones, markerviewstartEditorringtones,
          relativelayoutaudioEditorringtones, relativelayoutcontrolEditorringtones,
          relativelayoutdurationEditorringtones, relativelayouteditorEditorringtones,
          relativelayoutinfoEditorringtones, textviewdurationEditorringtones,
          textviewdurationunitEditorringtones, textviewmessageEditorringtones, toolbar,
          waveformviewEditorringtones);
    }
    // getResourceName turns the numeric ID into its package:type/entry name. For example, a failed
    // toolbar lookup yields a name ending in id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    // Failure is reported as NullPointerException, not a resource exception. Callers catching
    // errors from bind must catch this type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
