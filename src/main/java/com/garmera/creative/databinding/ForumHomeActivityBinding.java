/*
 * Binds the forum_home_activity layout: a CoordinatorLayout root holding an AppBarLayout, a
 * MaterialToolbar, a BottomNavigationView, an ExtendedFloatingActionButton and a ViewPager2.
 * inflate builds the tree from the layout resource and passes the root to bind, which resolves the
 * five children by id in field order and throws on the first one absent. A caller shows getRoot
 * and reaches each widget through the public final fields, all of which bind has verified to be
 * non-null.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.garmera.creative.R;

public final class ForumHomeActivityBinding implements ViewBinding {
  /**
   * getRoot returns this CoordinatorLayout, narrowed from the ViewBinding return type so callers
   * need no cast.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Each widget is found by searching the root's children and their subtrees, so these fields stay
   * valid however deeply the layout nests them, as long as each id appears once below the root.
   */
  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final BottomNavigationView bottomNavigationCommunity;

  @NonNull
  public final ExtendedFloatingActionButton fabCommunityhome;

  @NonNull
  public final MaterialToolbar toolbarCommunity;

  @NonNull
  public final ViewPager2 viewpagerCommunityhome;

  private ForumHomeActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout,
      @NonNull BottomNavigationView bottomNavigationCommunity,
      @NonNull ExtendedFloatingActionButton fabCommunityhome,
      @NonNull MaterialToolbar toolbarCommunity, @NonNull ViewPager2 viewpagerCommunityhome) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.bottomNavigationCommunity = bottomNavigationCommunity;
    this.fabCommunityhome = fabCommunityhome;
    this.toolbarCommunity = toolbarCommunity;
    this.viewpagerCommunityhome = viewpagerCommunityhome;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ForumHomeActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no container layout parameters and remains detached until
    // the caller places it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ForumHomeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; if attachToParent is true the parent must be non-null because
    // addView is called on it, and bind runs the same either way.
    View root = inflater.inflate(R.layout.forum_home_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ForumHomeActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in field order, so if both the toolbar and the pager are absent, the message
    // names toolbar_community because it is checked first.
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.bottom_navigation_community;
      BottomNavigationView bottomNavigationCommunity = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigationCommunity == null) {
        break missingId;
      }

      id = R.id.fab_communityhome;
      ExtendedFloatingActionButton fabCommunityhome = ViewBindings.findChildViewById(rootView, id);
      if (fabCommunityhome == null) {
        break missingId;
      }

      id = R.id.toolbar_community;
      MaterialToolbar toolbarCommunity = ViewBindings.findChildViewById(rootView, id);
      if (toolbarCommunity == null) {
        break missingId;
      }

      id = R.id.viewpager_communityhome;
      ViewPager2 viewpagerCommunityhome = ViewBindings.findChildViewById(rootView, id);
      if (viewpagerCommunityhome == null) {
        break missingId;
      }

      // Fails with ClassCastException if the layout's root is not a CoordinatorLayout, even after
      // all five lookups succeed.
      return new ForumHomeActivityBinding((CoordinatorLayout) rootView, appBarLayout,
          bottomNavigationCommunity, fabCommunityhome, toolbarCommunity, viewpagerCommunityhome);
    }
    // getResourceName converts the numeric id into a name of the form package:id/entry for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
