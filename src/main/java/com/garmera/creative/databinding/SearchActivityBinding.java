/*
 * Binds the search_activity layout, a CoordinatorLayout root, to its AppBarLayout, Toolbar,
 * MultiAutoCompleteTextView, TabLayout and ViewPager2. inflate creates the tree and passes its
 * root to bind. bind looks up the five views by ID in a fixed order and throws a
 * NullPointerException naming the first one that is absent. Only a complete set reaches the
 * private constructor.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MultiAutoCompleteTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.garmera.creative.R;

public final class SearchActivityBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final MultiAutoCompleteTextView mactextviewSearchactivity;

  @NonNull
  public final TabLayout tablayoutSearchactivity;

  @NonNull
  public final Toolbar toolbarSearchactivity;

  @NonNull
  public final ViewPager2 viewpagerSearchactivity;

  private SearchActivityBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull MultiAutoCompleteTextView mactextviewSearchactivity,
      @NonNull TabLayout tablayoutSearchactivity, @NonNull Toolbar toolbarSearchactivity,
      @NonNull ViewPager2 viewpagerSearchactivity) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.mactextviewSearchactivity = mactextviewSearchactivity;
    this.tablayoutSearchactivity = tablayoutSearchactivity;
    this.toolbarSearchactivity = toolbarSearchactivity;
    this.viewpagerSearchactivity = viewpagerSearchactivity;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Returns the CoordinatorLayout root given to bind.
    return rootView;
  }

  @NonNull
  public static SearchActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the inflated root rather than the parent, which bind requires.
    View root = inflater.inflate(R.layout.search_activity, parent, false);
    // attachToParent true needs a non-null parent, as addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchActivityBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each ID is stored in id before its lookup, so after a break id names the missing view. If
    // appbar and the MultiAutoCompleteTextView are found but the TabLayout is not, the message
    // names tablayout_searchactivity.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.mactextview_searchactivity;
      // A view found under this ID must be a MultiAutoCompleteTextView, or the assignment throws a
      // ClassCastException.
      MultiAutoCompleteTextView mactextviewSearchactivity = ViewBindings.findChildViewById(rootView, id);
      if (mactextviewSearchactivity == null) {
        break missingId;
      }

      id = R.id.tablayout_searchactivity;
      TabLayout tablayoutSearchactivity = ViewBindings.findChildViewById(rootView, id);
      if (tablayoutSearchactivity == null) {
        break missingId;
      }

      id = R.id.toolbar_searchactivity;
      Toolbar toolbarSearchactivity = ViewBindings.findChildViewById(rootView, id);
      if (toolbarSearchactivity == null) {
        break missingId;
      }

      id = R.id.viewpager_searchactivity;
      ViewPager2 viewpagerSearchactivity = ViewBindings.findChildViewById(rootView, id);
      if (viewpagerSearchactivity == null) {
        break missingId;
      }

      // The cast assumes a CoordinatorLayout root.
      return new SearchActivityBinding((CoordinatorLayout) rootView, appbar,
          mactextviewSearchactivity, tablayoutSearchactivity, toolbarSearchactivity,
          viewpagerSearchactivity);
    }
    // Only reached through a break; getResourceName gives the readable ID for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
