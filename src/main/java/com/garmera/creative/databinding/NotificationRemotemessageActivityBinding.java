/*
 * Binds the notification_remotemessage_activity layout, rooted in a RelativeLayout, to four typed
 * fields: two EditText inputs, a MaterialButton and an AppCompat Toolbar. inflate builds the tree
 * and passes it to bind. bind checks the ids in the order edittexttext, edittexttitle,
 * materialbuttonsend, toolbar_homescreencard and stops at the first missing one with a
 * NullPointerException. After construction the object holds nothing but these references and never
 * changes them.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.garmera.creative.R;

public final class NotificationRemotemessageActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText edittexttext;

  @NonNull
  public final EditText edittexttitle;

  @NonNull
  public final MaterialButton materialbuttonsend;

  /**
   * Typed as the androidx AppCompat Toolbar, so the layout's view under this id must be that class
   * or a subclass, or bind fails with ClassCastException.
   */
  @NonNull
  public final Toolbar toolbarHomescreencard;

  private NotificationRemotemessageActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull EditText edittexttext, @NonNull EditText edittexttitle,
      @NonNull MaterialButton materialbuttonsend, @NonNull Toolbar toolbarHomescreencard) {
    this.rootView = rootView;
    this.edittexttext = edittexttext;
    this.edittexttitle = edittexttitle;
    this.materialbuttonsend = materialbuttonsend;
    this.toolbarHomescreencard = toolbarHomescreencard;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationRemotemessageActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only supplies layout params unless attachToParent is true; then it must be
   * non-null, or addView throws NullPointerException.
   */
  @NonNull
  public static NotificationRemotemessageActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.notification_remotemessage_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationRemotemessageActivityBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to the error below with the id of the first missing view.
    int id;
    // With edittexttitle and materialbuttonsend both absent, the lookup stops at edittexttitle and
    // only that id appears in the message.
    missingId: {
      id = R.id.edittexttext;
      EditText edittexttext = ViewBindings.findChildViewById(rootView, id);
      if (edittexttext == null) {
        break missingId;
      }

      id = R.id.edittexttitle;
      EditText edittexttitle = ViewBindings.findChildViewById(rootView, id);
      if (edittexttitle == null) {
        break missingId;
      }

      id = R.id.materialbuttonsend;
      MaterialButton materialbuttonsend = ViewBindings.findChildViewById(rootView, id);
      if (materialbuttonsend == null) {
        break missingId;
      }

      id = R.id.toolbar_homescreencard;
      Toolbar toolbarHomescreencard = ViewBindings.findChildViewById(rootView, id);
      if (toolbarHomescreencard == null) {
        break missingId;
      }

      // Reached after all four lookups returned non-null; the RelativeLayout cast here is the only
      // check on the root's class.
      return new NotificationRemotemessageActivityBinding((RelativeLayout) rootView, edittexttext,
          edittexttitle, materialbuttonsend, toolbarHomescreencard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
