/*
 * Binds the author_activity layout, whose root is a ConstraintLayout holding a
 * BottomNavigationView, a ProgressBar, a MaterialToolbar and a ViewPager2. The inflate overloads
 * inflate that layout and hand the root to bind. bind finds each of the four children by ID in
 * order and builds the binding only if none is missing; otherwise it throws with the resource name
 * of the missing ID.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.garmera.creative.R;

public final class AuthorActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigationAccount;

  @NonNull
  public final ProgressBar progressbarAccount;

  @NonNull
  public final MaterialToolbar toolbarAccount;

  @NonNull
  public final ViewPager2 viewpagerAccount;

  private AuthorActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomNavigationView bottomNavigationAccount,
      @NonNull ProgressBar progressbarAccount, @NonNull MaterialToolbar toolbarAccount,
      @NonNull ViewPager2 viewpagerAccount) {
    this.rootView = rootView;
    this.bottomNavigationAccount = bottomNavigationAccount;
    this.progressbarAccount = progressbarAccount;
    this.toolbarAccount = toolbarAccount;
    this.viewpagerAccount = viewpagerAccount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthorActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root keeps no container layout params and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthorActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false means parent only supplies layout params. The view is attached below when
    // asked, which fails with a NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.author_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthorActivityBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its ID can be reported.
    int id;
    missingId: {
      // The BottomNavigationView is checked first, so if it is missing, its ID is reported even
      // when later views are also absent.
      id = R.id.bottom_navigation_account;
      BottomNavigationView bottomNavigationAccount = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigationAccount == null) {
        break missingId;
      }

      id = R.id.progressbar_account;
      ProgressBar progressbarAccount = ViewBindings.findChildViewById(rootView, id);
      if (progressbarAccount == null) {
        break missingId;
      }

      id = R.id.toolbar_account;
      MaterialToolbar toolbarAccount = ViewBindings.findChildViewById(rootView, id);
      if (toolbarAccount == null) {
        break missingId;
      }

      id = R.id.viewpager_account;
      ViewPager2 viewpagerAccount = ViewBindings.findChildViewById(rootView, id);
      if (viewpagerAccount == null) {
        break missingId;
      }

      // All four children are non-null here. The root must be a ConstraintLayout, or the cast
      // throws ClassCastException.
      return new AuthorActivityBinding((ConstraintLayout) rootView, bottomNavigationAccount,
          progressbarAccount, toolbarAccount, viewpagerAccount);
    }
    // getResourceName turns the int ID left in id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
