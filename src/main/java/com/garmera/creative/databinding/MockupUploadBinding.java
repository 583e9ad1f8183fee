/*
 * Binds the mockup_upload layout, a CoordinatorLayout root with one FrameLayout child, into an
 * object holding both views. The inflate overloads build the layout and pass its root to bind,
 * which finds the frame or throws NullPointerException with the missing resource name.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

public final class MockupUploadBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout framelayoutMockupupload;

  private MockupUploadBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FrameLayout framelayoutMockupupload) {
    this.rootView = rootView;
    this.framelayoutMockupupload = framelayoutMockupupload;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MockupUploadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MockupUploadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives the root its layout params; attaching happens only through the addView
    // below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.mockup_upload, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MockupUploadBinding bind(@NonNull View rootView) {
    int id = R.id.framelayout_mockupupload;
    // Searches only below the root, so the frame cannot be the root itself.
    FrameLayout framelayoutMockupupload = ViewBindings.findChildViewById(rootView, id);
    if (framelayoutMockupupload == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast needs a CoordinatorLayout root, or it throws ClassCastException.
    return new MockupUploadBinding((CoordinatorLayout) rootView, framelayoutMockupupload);
  }
}
