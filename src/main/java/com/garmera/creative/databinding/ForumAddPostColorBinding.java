/*
 * Inflates the forum_add_post_color layout and binds eighteen children to typed fields: nine
 * primary CardViews, eight secondary CardViews and one TextView, under a LinearLayout root. The
 * inflate overloads inflate without attaching, optionally add the root to the parent, and then
 * hand the root to bind. bind looks up the IDs in a fixed order and stops at the first one that is
 * missing, throwing an exception that names that ID, so a returned binding never holds a null
 * field. The label and the later local String share the name missingId, which Java allows because
 * labels and variables live in separate namespaces.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

public final class ForumAddPostColorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Nine primary cards, numbered 1 to 9; each field is bound to the cardview_primary ID with the
   * same number.
   */
  @NonNull
  public final CardView cardviewPrimary1;

  @NonNull
  public final CardView cardviewPrimary2;

  @NonNull
  public final CardView cardviewPrimary3;

  @NonNull
  public final CardView cardviewPrimary4;

  @NonNull
  public final CardView cardviewPrimary5;

  @NonNull
  public final CardView cardviewPrimary6;

  @NonNull
  public final CardView cardviewPrimary7;

  @NonNull
  public final CardView cardviewPrimary8;

  @NonNull
  public final CardView cardviewPrimary9;

  /**
   * Eight secondary cards, numbered 1 to 8. There is one fewer than the primary set, so no
   * cardview_secondary9 is looked up.
   */
  @NonNull
  public final CardView cardviewSecondary1;

  @NonNull
  public final CardView cardviewSecondary2;

  @NonNull
  public final CardView cardviewSecondary3;

  @NonNull
  public final CardView cardviewSecondary4;

  @NonNull
  public final CardView cardviewSecondary5;

  @NonNull
  public final CardView cardviewSecondary6;

  @NonNull
  public final CardView cardviewSecondary7;

  @NonNull
  public final CardView cardviewSecondary8;

  /**
   * The only non-card child bound here, taken from the textView10 ID.
   */
  @NonNull
  public final TextView textView10;

  /**
   * Only bind calls this constructor. All seventeen card parameters share the type CardView, so
   * swapping two arguments in the call below would still compile but would bind each field to the
   * wrong card; keep the argument order the same as the parameter order.
   */
  private ForumAddPostColorBinding(@NonNull LinearLayout rootView,
      @NonNull CardView cardviewPrimary1, @NonNull CardView cardviewPrimary2,
      @NonNull CardView cardviewPrimary3, @NonNull CardView cardviewPrimary4,
      @NonNull CardView cardviewPrimary5, @NonNull CardView cardviewPrimary6,
      @NonNull CardView cardviewPrimary7, @NonNull CardView cardviewPrimary8,
      @NonNull CardView cardviewPrimary9, @NonNull CardView cardviewSecondary1,
      @NonNull CardView cardviewSecondary2, @NonNull CardView cardviewSecondary3,
      @NonNull CardView cardviewSecondary4, @NonNull CardView cardviewSecondary5,
      @NonNull CardView cardviewSecondary6, @NonNull CardView cardviewSecondary7,
      @NonNull CardView cardviewSecondary8, @NonNull TextView textView10) {
    this.rootView = rootView;
    this.cardviewPrimary1 = cardviewPrimary1;
    this.cardviewPrimary2 = cardviewPrimary2;
    this.cardviewPrimary3 = cardviewPrimary3;
    this.cardviewPrimary4 = cardviewPrimary4;
    this.cardviewPrimary5 = cardviewPrimary5;
    this.cardviewPrimary6 = cardviewPrimary6;
    this.cardviewPrimary7 = cardviewPrimary7;
    this.cardviewPrimary8 = cardviewPrimary8;
    this.cardviewPrimary9 = cardviewPrimary9;
    this.cardviewSecondary1 = cardviewSecondary1;
    this.cardviewSecondary2 = cardviewSecondary2;
    this.cardviewSecondary3 = cardviewSecondary3;
    this.cardviewSecondary4 = cardviewSecondary4;
    this.cardviewSecondary5 = cardviewSecondary5;
    this.cardviewSecondary6 = cardviewSecondary6;
    this.cardviewSecondary7 = cardviewSecondary7;
    this.cardviewSecondary8 = cardviewSecondary8;
    this.textView10 = textView10;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ForumAddPostColorBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the layout_ attributes on the XML root are dropped, because LayoutInflater
    // has nothing to create layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ForumAddPostColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the parent build the root's layout params while
    // still returning the layout's own root and not the parent.
    View root = inflater.inflate(R.layout.forum_add_post_color, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must be non-null, or addView throws NullPointerException
      // before any view is looked up.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ForumAddPostColorBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.cardview_primary1;
      // Each lookup searches the descendants of rootView, not rootView itself; a rootView that is
      // not a ViewGroup makes every lookup return null.
      CardView cardviewPrimary1 = ViewBindings.findChildViewById(rootView, id);
      if (cardviewPrimary1 == null) {
        break missingId;
      }

      id = R.id.cardview_primary2;
      CardView cardviewPrimary2 = ViewBindings.findChildViewById(rootView, id);
      if (cardviewPrimary2 == null) {
        break missingId;
      }

      id = R.id.cardview_primary3;
      CardView cardviewPrimary3 = ViewBindings.findChildViewById(rootView, id);
      if (cardviewPrimary3 == null) {
        break missingId;
      }

      id = R.id.cardview_primary4;
      CardView cardviewPrimary4 = ViewBindings.findChildViewById(rootView, id);
      if (cardviewPrimary4 == null) {
        break missingId;
      }

      id = R.id.cardview_primary5;
      CardView cardviewPrimary5 = ViewBindings.findChildViewById(rootView, id);
      if (cardviewPrimary5 == null) {
        break missingId;
      }

      id = R.id.cardview_primary6;
      CardView cardviewPrimary6 = ViewBindings.findChildViewById(rootView, id);
      if (cardviewPrimary6 == null) {
        break missingId;
      }

      id = R.id.cardview_primary7;
      CardView cardviewPrimary7 = ViewBindings.findChildViewById(rootView, id);
      if (cardviewPrimary7 == null) {
        break missingId;
      }

      id = R.id.cardview_primary8;
      CardView cardviewPrimary8 = ViewBindings.findChildViewById(rootView, id);
      if (cardviewPrimary8 == null) {
        break missingId;
      }

      id = R.id.cardview_primary9;
      CardView cardviewPrimary9 = ViewBindings.findChildViewById(rootView, id);
      if (cardviewPrimary9 == null) {
        break missingId;
      }

      // The secondary cards are looked up only after all nine primary cards are found, so a
      // missing primary ID is always the one reported even when secondary IDs are also absent.
      id = R.id.cardview_secondary1;
      CardView cardviewSecondary1 = ViewBindings.findChildViewById(rootView, id);
      if (cardviewSecondary1 == null) {
        break missingId;
      }

      id = R.id.cardview_secondary2;
      CardView cardviewSecondary2 = ViewBindings.findChildViewById(rootView, id);
      if (cardviewSecondary2 == null) {
        break missingId;
      }

      id = R.id.cardview_secondary3;
      CardView cardviewSecondary3 = ViewBindings.findChildViewById(rootView, id);
      if (cardviewSecondary3 == null) {
        break missingId;
      }

      id = R.id.cardview_secondary4;
      CardView cardviewSecondary4 = ViewBindings.findChildViewById(rootView, id);
      if (cardviewSecondary4 == null) {
        break missingId;
      }

      id = R.id.cardview_secondary5;
      CardView cardviewSecondary5 = ViewBindings.findChildViewById(rootView, id);
      if (cardviewSecondary5 == null) {
        break missingId;
      }

      id = R.id.cardview_secondary6;
      CardView cardviewSecondary6 = ViewBindings.findChildViewById(rootView, id);
      if (cardviewSecondary6 == null) {
        break missingId;
      }

      id = R.id.cardview_secondary7;
      CardView cardviewSecondary7 = ViewBindings.findChildViewById(rootView, id);
      if (cardviewSecondary7 == null) {
        break missingId;
      }

      id = R.id.cardview_secondary8;
      CardView cardviewSecondary8 = ViewBindings.findChildViewById(rootView, id);
      if (cardviewSecondary8 == null) {
        break missingId;
      }

      // The TextView is checked last, so it is named in the exception only when all seventeen
      // cards are present.
      id = R.id.textView10;
      TextView textView10 = ViewBindings.findChildViewById(rootView, id);
      if (textView10 == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; any other root throws ClassCastException, which
      // replaces the missing-view exception.
      return new ForumAddPostColorBinding((LinearLayout) rootView, cardviewPrimary1,
          cardviewPrimary2, cardviewPrimary3, cardviewPrimary4, cardviewPrimary5, cardviewPrimary6,
          cardviewPrimary7, cardviewPrimary8, cardviewPrimary9, cardviewSecondary1,
          cardviewSecondary2, cardviewSecondary3, cardviewSecondary4, cardviewSecondary5,
          cardviewSecondary6, cardviewSecondary7, cardviewSecondary8, textView10);
    }
    // id still holds the failing lookup. For example, if cardview_primary4 is the first missing
    // view, the message ends with that resource's package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
