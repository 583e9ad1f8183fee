/*
 * Gives typed access to ringtones_browse_tab: a RelativeLayout root containing a ProgressBar and a
 * RecyclerView. Both inflate overloads end in bind. bind resolves the two children by id, builds
 * the binding when both exist and otherwise throws, naming the first missing one.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

public final class RingtonesBrowseTabBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar progressbarBrowseringtones;

  @NonNull
  public final RecyclerView recyclerviewBrowseringtonestab;

  private RingtonesBrowseTabBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar progressbarBrowseringtones,
      @NonNull RecyclerView recyclerviewBrowseringtonestab) {
    this.rootView = rootView;
    this.progressbarBrowseringtones = progressbarBrowseringtones;
    this.recyclerviewBrowseringtonestab = recyclerviewBrowseringtonestab;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RingtonesBrowseTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RingtonesBrowseTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false, so the call returns this layout's root, which bind
    // needs; addView does the optional attaching.
    View root = inflater.inflate(R.layout.ringtones_browse_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RingtonesBrowseTabBinding bind(@NonNull View rootView) {
    // The id of the current lookup; it survives the labeled break and feeds the error message.
    int id;
    missingId: {
      id = R.id.progressbar_browseringtones;
      ProgressBar progressbarBrowseringtones = ViewBindings.findChildViewById(rootView, id);
      if (progressbarBrowseringtones == null) {
        break missingId;
      }

      // Checked after the progress bar, so if both are missing, only progressbar_browseringtones
      // is reported.
      id = R.id.recyclerview_browseringtonestab;
      RecyclerView recyclerviewBrowseringtonestab = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewBrowseringtonestab == null) {
        break missingId;
      }

      return new RingtonesBrowseTabBinding((RelativeLayout) rootView, progressbarBrowseringtones,
          recyclerviewBrowseringtonestab);
    }
    // getResourceName turns the int id into a readable package:type/entry name for the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
