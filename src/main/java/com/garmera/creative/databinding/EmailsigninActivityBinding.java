/*
 * Binds the emailsignin_activity layout, whose top view is a RelativeLayout, to its single
 * ViewPager. Both inflate overloads inflate the layout and pass its root to bind. bind throws
 * NullPointerException, naming the resource, if the pager is absent.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.garmera.creative.R;

public final class EmailsigninActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ViewPager viewpagerEmailsignin;

  private EmailsigninActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull ViewPager viewpagerEmailsignin) {
    this.rootView = rootView;
    this.viewpagerEmailsignin = viewpagerEmailsignin;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmailsigninActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmailsigninActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the returned view is the layout root that bind casts. A non-null parent only
    // supplies layout params.
    View root = inflater.inflate(R.layout.emailsignin_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmailsigninActivityBinding bind(@NonNull View rootView) {
    int id;
    // A missing pager breaks out of this block to the error path, with id still set to the pager's
    // ID.
    missingId: {
      id = R.id.viewpager_emailsignin;
      ViewPager viewpagerEmailsignin = ViewBindings.findChildViewById(rootView, id);
      if (viewpagerEmailsignin == null) {
        break missingId;
      }

      // Reached only when the pager was found. The cast requires the top element to be a
      // RelativeLayout.
      return new EmailsigninActivityBinding((RelativeLayout) rootView, viewpagerEmailsignin);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
