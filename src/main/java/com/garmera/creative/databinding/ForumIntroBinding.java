/*
 * Wraps the forum_intro layout, whose root is a RelativeLayout, and gives typed access to its back
 * and next buttons, progress bar, button row and ViewPager. Both inflate overloads finish in bind.
 * bind looks up each required child by id and builds the instance only when all five are found;
 * otherwise it throws, naming the first id it could not find. Callers put getRoot on screen and
 * reach the children through the final public fields, which never change once the binding is
 * built.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.button.MaterialButton;
import com.garmera.creative.R;

public final class ForumIntroBinding implements ViewBinding {
  /**
   * Top view of the inflated layout. bind casts the view it is given to RelativeLayout, so the
   * layout root must be one.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialButton buttonbackCommunityintro;

  @NonNull
  public final MaterialButton buttonnextCommunityintro;

  @NonNull
  public final ProgressBar progressbarCommunityintro;

  @NonNull
  public final RelativeLayout rltbuttonsCommunityintro;

  @NonNull
  public final ViewPager viewpagerCommunityintro;

  private ForumIntroBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialButton buttonbackCommunityintro,
      @NonNull MaterialButton buttonnextCommunityintro,
      @NonNull ProgressBar progressbarCommunityintro,
      @NonNull RelativeLayout rltbuttonsCommunityintro,
      @NonNull ViewPager viewpagerCommunityintro) {
    this.rootView = rootView;
    this.buttonbackCommunityintro = buttonbackCommunityintro;
    this.buttonnextCommunityintro = buttonnextCommunityintro;
    this.progressbarCommunityintro = progressbarCommunityintro;
    this.rltbuttonsCommunityintro = rltbuttonsCommunityintro;
    this.viewpagerCommunityintro = viewpagerCommunityintro;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ForumIntroBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ForumIntroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params from the parent without
    // attaching the view. The addView below then does the attaching, so parent must be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.forum_intro, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ForumIntroBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // Each lookup stores its id before searching. Any null jumps past the return to the throw, so
    // the return runs only when all five views exist. Example: if both buttons and the progress
    // bar are found but rltbuttons_communityintro is not, id still holds that id, and its name
    // goes into the message.
    missingId: {
      id = R.id.buttonback_communityintro;
      MaterialButton buttonbackCommunityintro = ViewBindings.findChildViewById(rootView, id);
      if (buttonbackCommunityintro == null) {
        break missingId;
      }

      id = R.id.buttonnext_communityintro;
      MaterialButton buttonnextCommunityintro = ViewBindings.findChildViewById(rootView, id);
      if (buttonnextCommunityintro == null) {
        break missingId;
      }

      id = R.id.progressbar_communityintro;
      ProgressBar progressbarCommunityintro = ViewBindings.findChildViewById(rootView, id);
      if (progressbarCommunityintro == null) {
        break missingId;
      }

      id = R.id.rltbuttons_communityintro;
      RelativeLayout rltbuttonsCommunityintro = ViewBindings.findChildViewById(rootView, id);
      if (rltbuttonsCommunityintro == null) {
        break missingId;
      }

      id = R.id.viewpager_communityintro;
      ViewPager viewpagerCommunityintro = ViewBindings.findChildViewById(rootView, id);
      if (viewpagerCommunityintro == null) {
        break missingId;
      }

      return new ForumIntroBinding((RelativeLayout) rootView, buttonbackCommunityintro,
          buttonnextCommunityintro, progressbarCommunityintro, rltbuttonsCommunityintro,
          viewpagerCommunityintro);
    }
    // getResourceName turns the numeric id back into its full resource name, so the exception says
    // which view the layout is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
