/*
 * Gives typed access to the views of the layout_thickness resource. Both inflate overloads inflate
 * it and hand the root to bind, which finds fifteen required children by id and passes them to a
 * private constructor. The fields are public, final and non-null, and stay fixed for the life of
 * the binding. Lookup order matches field order, and the first id not found stops the search and
 * becomes a NullPointerException carrying that resource's name.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

public final class LayoutThicknessBinding implements ViewBinding {
  /**
   * Private root, reachable only through getRoot as a ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each field is assigned once in the constructor and never reassigned, so the binding always
   * returns the same view objects.
   */
  @NonNull
  public final CardView cardviewColor;

  @NonNull
  public final TextView edgex10;

  @NonNull
  public final EditText editTextEdge;

  @NonNull
  public final EditText editTextThickness;

  @NonNull
  public final ImageButton imageButtonEdgeLess;

  @NonNull
  public final ImageButton imageButtonEdgeMore;

  @NonNull
  public final ImageButton imageButtonThicknessLess;

  @NonNull
  public final ImageButton imageButtonThicknessMore;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final ImageView imageView6;

  @NonNull
  public final ImageView imageView7;

  @NonNull
  public final LinearLayout layoutEdge;

  @NonNull
  public final ConstraintLayout layoutPositionMovex;

  @NonNull
  public final TextView textviewColor;

  @NonNull
  public final TextView thicknessx10;

  /**
   * Private, so bind is its only caller and every argument has already been checked to be
   * non-null.
   */
  private LayoutThicknessBinding(@NonNull ScrollView rootView, @NonNull CardView cardviewColor,
      @NonNull TextView edgex10, @NonNull EditText editTextEdge,
      @NonNull EditText editTextThickness, @NonNull ImageButton imageButtonEdgeLess,
      @NonNull ImageButton imageButtonEdgeMore, @NonNull ImageButton imageButtonThicknessLess,
      @NonNull ImageButton imageButtonThicknessMore, @NonNull ImageView imageView2,
      @NonNull ImageView imageView6, @NonNull ImageView imageView7,
      @NonNull LinearLayout layoutEdge, @NonNull ConstraintLayout layoutPositionMovex,
      @NonNull TextView textviewColor, @NonNull TextView thicknessx10) {
    this.rootView = rootView;
    this.cardviewColor = cardviewColor;
    this.edgex10 = edgex10;
    this.editTextEdge = editTextEdge;
    this.editTextThickness = editTextThickness;
    this.imageButtonEdgeLess = imageButtonEdgeLess;
    this.imageButtonEdgeMore = imageButtonEdgeMore;
    this.imageButtonThicknessLess = imageButtonThicknessLess;
    this.imageButtonThicknessMore = imageButtonThicknessMore;
    this.imageView2 = imageView2;
    this.imageView6 = imageView6;
    this.imageView7 = imageView7;
    this.layoutEdge = layoutEdge;
    this.layoutPositionMovex = layoutPositionMovex;
    this.textviewColor = textviewColor;
    this.thicknessx10 = thicknessx10;
  }

  /**
   * Returns the root typed as ScrollView, narrowing the View return type of ViewBinding.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating without a parent or attachment.
   */
  @NonNull
  public static LayoutThicknessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutThicknessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation, so the returned view is the layout root that bind expects.
    // Passing the parent still lets its layout params shape the root.
    View root = inflater.inflate(R.layout.layout_thickness, parent, false);
    // Attaching afterwards means the parent and bind share one root. A true flag with a null
    // parent fails here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any root that already holds these ids, including one inflated elsewhere. It creates
   * no views itself.
   */
  @NonNull
  public static LayoutThicknessBinding bind(@NonNull View rootView) {
    // The first missing view leaves the block with its id set for the error below.
    int id;
    missingId: {
      // Order matters only for reporting. If both imageButton_edge_less and layout_edge are
      // absent, the earlier imageButton_edge_less is the id named in the exception.
      id = R.id.cardview_color;
      // A null from findChildViewById means the id is not among the views under rootView. The code
      // then breaks out rather than continuing with a partial set.
      CardView cardviewColor = ViewBindings.findChildViewById(rootView, id);
      if (cardviewColor == null) {
        break missingId;
      }

      id = R.id.edgex10;
      TextView edgex10 = ViewBindings.findChildViewById(rootView, id);
      if (edgex10 == null) {
        break missingId;
      }

      id = R.id.editText_edge;
      EditText editTextEdge = ViewBindings.findChildViewById(rootView, id);
      if (editTextEdge == null) {
        break missingId;
      }

      id = R.id.editText_thickness;
      EditText editTextThickness = ViewBindings.findChildViewById(rootView, id);
      if (editTextThickness == null) {
        break missingId;
      }

      id = R.id.imageButton_edge_less;
      ImageButton imageButtonEdgeLess = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonEdgeLess == null) {
        break missingId;
      }

      id = R.id.imageButton_edge_more;
      ImageButton imageButtonEdgeMore = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonEdgeMore == null) {
        break missingId;
      }

      id = R.id.imageButton_thickness_less;
      ImageButton imageButtonThicknessLess = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonThicknessLess == null) {
        break missingId;
      }

      id = R.id.imageButton_thickness_more;
      ImageButton imageButtonThicknessMore = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonThicknessMore == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.imageView6;
      ImageView imageView6 = ViewBindings.findChildViewById(rootView, id);
      if (imageView6 == null) {
        break missingId;
      }

      id = R.id.imageView7;
      ImageView imageView7 = ViewBindings.findChildViewById(rootView, id);
      if (imageView7 == null) {
        break missingId;
      }

      id = R.id.layout_edge;
      LinearLayout layoutEdge = ViewBindings.findChildViewById(rootView, id);
      if (layoutEdge == null) {
        break missingId;
      }

      id = R.id.layout_position_movex;
      ConstraintLayout layoutPositionMovex = ViewBindings.findChildViewById(rootView, id);
      if (layoutPositionMovex == null) {
        break missingId;
      }

      id = R.id.textview_color;
      TextView textviewColor = ViewBindings.findChildViewById(rootView, id);
      if (textviewColor == null) {
        break missingId;
      }

      id = R.id.thicknessx10;
      TextView thicknessx10 = ViewBindings.findChildViewById(rootView, id);
      if (thicknessx10 == null) {
        break missingId;
      }

      // The ScrollView cast happens only after the fifteen lookups, so a root of another type that
      // has all the ids fails here with ClassCastException.
      return new LayoutThicknessBinding((ScrollView) rootView, cardviewColor, edgex10, editTextEdge,
          editTextThickness, imageButtonEdgeLess, imageButtonEdgeMore, imageButtonThicknessLess,
          imageButtonThicknessMore, imageView2, imageView6, imageView7, layoutEdge,
          layoutPositionMovex, textviewColor, thicknessx10);
    }
    // getResourceName turns the int id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
