/*
 * Binds the mockup screen layout: a background image, a card, a bottom frame, the main image, a
 * progress bar and a toolbar. It also binds an included banner, which is wrapped in its own
 * AdsBannerBinding rather than held as a plain view. Callers either get a fresh tree from inflate
 * or bind an existing root. In both cases bind checks every required child in order and throws
 * NullPointerException naming the first absent ID. The banner binding is built during that pass,
 * so it already exists when the constructor stores it.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

public final class MockupActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backround;

  /**
   * Typed as the included layout's binding, not as a View; bind wraps the found banner view with
   * AdsBannerBinding.bind before storing it here.
   */
  @NonNull
  public final AdsBannerBinding banner;

  @NonNull
  public final CardView cardView2;

  @NonNull
  public final FrameLayout framebottomMockup;

  @NonNull
  public final ImageView imageviewMockup;

  @NonNull
  public final ProgressBar progressbarMockup;

  @NonNull
  public final Toolbar toolbarMockup;

  private MockupActivityBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backround,
      @NonNull AdsBannerBinding banner, @NonNull CardView cardView2,
      @NonNull FrameLayout framebottomMockup, @NonNull ImageView imageviewMockup,
      @NonNull ProgressBar progressbarMockup, @NonNull Toolbar toolbarMockup) {
    this.rootView = rootView;
    this.backround = backround;
    this.banner = banner;
    this.cardView2 = cardView2;
    this.framebottomMockup = framebottomMockup;
    this.imageviewMockup = imageviewMockup;
    this.progressbarMockup = progressbarMockup;
    this.toolbarMockup = toolbarMockup;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MockupActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MockupActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns this layout's ConstraintLayout root instead
    // of the parent; the explicit addView below does the attaching when requested.
    View root = inflater.inflate(R.layout.mockup_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MockupActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.backround;
      ImageView backround = ViewBindings.findChildViewById(rootView, id);
      if (backround == null) {
        break missingId;
      }

      // The banner is found as a plain View because it is the root of an included layout. Its
      // binding is created only after the null check, so a missing banner breaks out before
      // AdsBannerBinding.bind is called.
      id = R.id.banner;
      View banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }
      AdsBannerBinding binding_banner = AdsBannerBinding.bind(banner);

      // Lookups after the banner use the same id-then-check pattern, so if cardView2 is absent the
      // exception names cardView2 even though the banner was already bound.
      id = R.id.cardView2;
      CardView cardView2 = ViewBindings.findChildViewById(rootView, id);
      if (cardView2 == null) {
        break missingId;
      }

      id = R.id.framebottom_mockup;
      FrameLayout framebottomMockup = ViewBindings.findChildViewById(rootView, id);
      if (framebottomMockup == null) {
        break missingId;
      }

      id = R.id.imageview_mockup;
      ImageView imageviewMockup = ViewBindings.findChildViewById(rootView, id);
      if (imageviewMockup == null) {
        break missingId;
      }

      id = R.id.progressbar_mockup;
      ProgressBar progressbarMockup = ViewBindings.findChildViewById(rootView, id);
      if (progressbarMockup == null) {
        break missingId;
      }

      id = R.id.toolbar_mockup;
      Toolbar toolbarMockup = ViewBindings.findChildViewById(rootView, id);
      if (toolbarMockup == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root. The arguments follow the constructor's
      // parameter order, so the banner slot receives the wrapped binding rather than the raw view.
      return new MockupActivityBinding((ConstraintLayout) rootView, backround, binding_banner,
          cardView2, framebottomMockup, imageviewMockup, progressbarMockup, toolbarMockup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
