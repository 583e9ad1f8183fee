/*
 * Wraps the author_tab2_contents layout, whose RelativeLayout root holds a TabLayout and a
 * ViewPager2; inflate builds the tree, and bind fetches the two children by id, throwing if either
 * is absent.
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
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.garmera.creative.R;

public final class AuthorTab2ContentsBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TabLayout tabsUpload;

    @NonNull
    public final ViewPager2 viewpagerUpload;

    private AuthorTab2ContentsBinding(@NonNull RelativeLayout rootView,
        @NonNull TabLayout tabsUpload, @NonNull ViewPager2 viewpagerUpload) {
      this.rootView = rootView;
      this.tabsUpload = tabsUpload;
      this.viewpagerUpload = viewpagerUpload;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
      return rootView;
    }

    @NonNull
    public static AuthorTab2ContentsBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
    }

    @NonNull
    public static AuthorTab2ContentsBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
      // The parent is used only for layout parameters here; attaching is done by addView below, so
      // bind always receives the layout root rather than the parent.
      View root = inflater.inflate(R.layout.author_tab2_contents, parent, false);
      if (attachToParent) {
        parent.addView(root);
      }
      return bind(root);
    }

    @NonNull
    public static AuthorTab2ContentsBinding bind(@NonNull View rootView) {
      int id;
      // tabs_upload is checked before viewpager_upload, so if both are missing the error names
      // tabs_upload.
      missingId: {
        id = R.id.tabs_upload;
        TabLayout tabsUpload = ViewBindings.findChildViewById(rootView, id);
        if (tabsUpload == null) {
          break missingId;
        }

        id = R.id.viewpager_upload;
        ViewPager2 viewpagerUpload = ViewBindings.findChildViewById(rootView, id);
        if (viewpagerUpload == null) {
          break missingId;
        }

        return new AuthorTab2ContentsBinding((RelativeLayout) rootView, tabsUpload,
            viewpagerUpload);
      }
      // Reached only after a break, when id still holds the first id that was not found; its
      // resource name goes into the exception message.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
