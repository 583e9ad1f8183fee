/*
 * Gives typed access to the ringtones_card layout: a ConstraintLayout root with song text views, a
 * play area, a card, a scroll view, a progress bar, a swipe-to-refresh container and a comments
 * RecyclerView, plus three child views that are each wrapped by another binding class. inflate
 * builds the tree and hands its root to bind. bind walks fourteen ids in a fixed order. For each
 * wrapped child it finds the view and immediately binds it with that class, so those fields hold
 * nested bindings rather than plain views. The first id not found stops the walk and is reported
 * in a NullPointerException.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.garmera.creative.R;

public final class RingtonesCardBinding implements ViewBinding {
  /**
   * Reached only through getRoot; the remaining fields are children found beneath it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Nested binding built from the view with id constraintLayout1; reach that layout's views
   * through its fields.
   */
  @NonNull
  public final LayoutUserCardBinding constraintLayout1;

  @NonNull
  public final ImageView imageviewCardringtones;

  /**
   * Nested binding built from the view with id include2.
   */
  @NonNull
  public final RingtonesCardCounterBinding include2;

  /**
   * Nested binding built from the view with id layout_bottom.
   */
  @NonNull
  public final LayoutCommentCardBinding layoutBottom;

  @NonNull
  public final LinearLayout linearSong;

  @NonNull
  public final MaterialCardView materialCardView9;

  @NonNull
  public final NestedScrollView nestedscrollview;

  @NonNull
  public final ProgressBar progressbarCardringtones;

  @NonNull
  public final RecyclerView recyclercommentsRingtonecard;

  @NonNull
  public final RelativeLayout relativePlay;

  @NonNull
  public final SwipeRefreshLayout swiperefreshlayoutRingtonescard;

  @NonNull
  public final TextView textauthorSong;

  @NonNull
  public final TextView textnameSong;

  @NonNull
  public final TextView textviewtextRingtonescard;

  /**
   * Takes fourteen children plus the root, in field order; bind passes nested bindings in the
   * three places where plain views would otherwise go.
   */
  private RingtonesCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutUserCardBinding constraintLayout1,
      @NonNull ImageView imageviewCardringtones, @NonNull RingtonesCardCounterBinding include2,
      @NonNull LayoutCommentCardBinding layoutBottom, @NonNull LinearLayout linearSong,
      @NonNull MaterialCardView materialCardView9, @NonNull NestedScrollView nestedscrollview,
      @NonNull ProgressBar progressbarCardringtones,
      @NonNull RecyclerView recyclercommentsRingtonecard, @NonNull RelativeLayout relativePlay,
      @NonNull SwipeRefreshLayout swiperefreshlayoutRingtonescard,
      @NonNull TextView textauthorSong, @NonNull TextView textnameSong,
      @NonNull TextView textviewtextRingtonescard) {
    this.rootView = rootView;
    this.constraintLayout1 = constraintLayout1;
    this.imageviewCardringtones = imageviewCardringtones;
    this.include2 = include2;
    this.layoutBottom = layoutBottom;
    this.linearSong = linearSong;
    this.materialCardView9 = materialCardView9;
    this.nestedscrollview = nestedscrollview;
    this.progressbarCardringtones = progressbarCardringtones;
    this.recyclercommentsRingtonecard = recyclercommentsRingtonecard;
    this.relativePlay = relativePlay;
    this.swiperefreshlayoutRingtonescard = swiperefreshlayoutRingtonescard;
    this.textauthorSong = textauthorSong;
    this.textnameSong = textnameSong;
    this.textviewtextRingtonescard = textviewtextRingtonescard;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RingtonesCardBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params are not resolved and the view stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RingtonesCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so the layout root is returned for bind; parent only supplies layout
    // params until addView attaches it when asked, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.ringtones_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RingtonesCardBinding bind(@NonNull View rootView) {
    // Updated before each lookup; when the block is left by a break, it still holds the id that
    // came back null.
    int id;
    missingId: {
      id = R.id.constraintLayout1;
      // Fetched as a plain View because it only serves as the root handed to
      // LayoutUserCardBinding.bind.
      View constraintLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout1 == null) {
        break missingId;
      }
      // Bound right away, before the later lookups, so anything this nested bind throws comes
      // before any later top-level id is checked.
      LayoutUserCardBinding binding_constraintLayout1 = LayoutUserCardBinding.bind(constraintLayout1);

      id = R.id.imageview_cardringtones;
      ImageView imageviewCardringtones = ViewBindings.findChildViewById(rootView, id);
      if (imageviewCardringtones == null) {
        break missingId;
      }

      id = R.id.include2;
      View include2 = ViewBindings.findChildViewById(rootView, id);
      if (include2 == null) {
        break missingId;
      }
      // Same pattern: the nested binding is created as soon as include2 is found.
      RingtonesCardCounterBinding binding_include2 = RingtonesCardCounterBinding.bind(include2);

      id = R.id.layout_bottom;
      View layoutBottom = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottom == null) {
        break missingId;
      }
      // Example: if layout_bottom exists but linear_song does not, the three nested bindings are
      // already built and are then discarded when the break reaches the throw.
      LayoutCommentCardBinding binding_layoutBottom = LayoutCommentCardBinding.bind(layoutBottom);

      id = R.id.linear_song;
      LinearLayout linearSong = ViewBindings.findChildViewById(rootView, id);
      if (linearSong == null) {
        break missingId;
      }

      id = R.id.materialCardView9;
      MaterialCardView materialCardView9 = ViewBindings.findChildViewById(rootView, id);
      if (materialCardView9 == null) {
        break missingId;
      }

      id = R.id.nestedscrollview;
      NestedScrollView nestedscrollview = ViewBindings.findChildViewById(rootView, id);
      if (nestedscrollview == null) {
        break missingId;
      }

      id = R.id.progressbar_cardringtones;
      ProgressBar progressbarCardringtones = ViewBindings.findChildViewById(rootView, id);
      if (progressbarCardringtones == null) {
        break missingId;
      }

      id = R.id.recyclercomments_ringtonecard;
      RecyclerView recyclercommentsRingtonecard = ViewBindings.findChildViewById(rootView, id);
      if (recyclercommentsRingtonecard == null) {
        break missingId;
      }

      id = R.id.relative_play;
      RelativeLayout relativePlay = ViewBindings.findChildViewById(rootView, id);
      if (relativePlay == null) {
        break missingId;
      }

      id = R.id.swiperefreshlayout_ringtonescard;
      SwipeRefreshLayout swiperefreshlayoutRingtonescard = ViewBindings.findChildViewById(rootView, id);
      if (swiperefreshlayoutRingtonescard == null) {
        break missingId;
      }

      id = R.id.textauthor_song;
      TextView textauthorSong = ViewBindings.findChildViewById(rootView, id);
      if (textauthorSong == null) {
        break missingId;
      }

      id = R.id.textname_song;
      TextView textnameSong = ViewBindings.findChildViewById(rootView, id);
      if (textnameSong == null) {
        break missingId;
      }

      id = R.id.textviewtext_ringtonescard;
      TextView textviewtextRingtonescard = ViewBindings.findChildViewById(rootView, id);
      if (textviewtextRingtonescard == null) {
        break missingId;
      }

      // The root cast happens only here, so a root of the wrong type throws ClassCastException
      // only after all fourteen children were found.
      return new RingtonesCardBinding((ConstraintLayout) rootView, binding_constraintLayout1,
          imageviewCardringtones, binding_include2, binding_layoutBottom, linearSong,
          materialCardView9, nestedscrollview, progressbarCardringtones,
          recyclercommentsRingtonecard, relativePlay, swiperefreshlayoutRingtonescard,
          textauthorSong, textnameSong, textviewtextRingtonescard);
    }
    // Names the resource through the root's Resources, so the message shows an id name rather than
    // a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
