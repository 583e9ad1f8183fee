package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

/**
 * A view binding class for the layout resource {@code image_editor_grunge_activity.xml}.
 */
public final class ImageEditorGrungeActivityBinding implements ViewBinding {
    /**
     * The root view of the layout.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * The view identified as framelayout_grunge in the XML layout file.
     */
    @NonNull
    public final FrameLayout framelayoutGrunge;

    /**
     * The view identified as linearlayout_grunge in the XML layout file.
     */
    @NonNull
    public final ScrollView linearlayoutGrunge;

    /**
     * The view identified as text_grunge_effect in the XML layout file.
     */
    @NonNull
    public final TextView textGrungeEffect;

    /**
     * The view identified as text_grunge_grunge in the XML layout file.
     */
    @NonNull
    public final TextView textGrungeGrunge;

    /**
     * The view identified as text_grunge_rotate in the XML layout file.
     */
    @NonNull
    public final TextView textGrungeRotate;

    /**
     * Private so that instances come only from bind, once all five required views have been found.
     */
    private ImageEditorGrungeActivityBinding(@NonNull final LinearLayout rootView, @NonNull final FrameLayout framelayoutGrunge, @NonNull final ScrollView linearlayoutGrunge, @NonNull final TextView textGrungeEffect, @NonNull final TextView textGrungeGrunge, @NonNull final TextView textGrungeRotate) {
        this.rootView = rootView;
        this.framelayoutGrunge = framelayoutGrunge;
        this.linearlayoutGrunge = linearlayoutGrunge;
        this.textGrungeEffect = textGrungeEffect;
        this.textGrungeGrunge = textGrungeGrunge;
        this.textGrungeRotate = textGrungeRotate;
    }

    /**
     * The root is a LinearLayout that holds the frame, the scroll view and the three text views.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflate and bind the layout for a {@link ImageEditorGrungeActivityBinding} instance
     * from the given LayoutInflater and with no parent to use for the inflated View hierarchy.
     *
     * @param inflater
     *     The LayoutInflater object that can be used to inflate any views in the layout.
     * <br>
     * @return The bound view hierarchy.
     * <br>
     */
    @NonNull
    public static ImageEditorGrungeActivityBinding inflate(@NonNull final LayoutInflater inflater) {
        // With no parent, the inflated root gets no layout parameters from a container.
        return ImageEditorGrungeActivityBinding.inflate(inflater, null, false);
    }

    /**
     * Inflate and bind the layout for a {@link ImageEditorGrungeActivityBinding} instance
     * from the given LayoutInflater and an optional parent.
     *
     * @param inflater
     *     The LayoutInflater object that can be used to inflate any views in the layout.
     * <br>
     * @param parent
     *     Optional view to be the parent of the generated hierarchy.
     * <br>
     * @param attachToParent
     *     Whether we should attach the inflated view hierarchy to the parent.
     * <br>
     * @return The bound view hierarchy.
     * <br>
     */
    @NonNull
    public static ImageEditorGrungeActivityBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        // The parent supplies layout parameters only. Attaching is done below, so bind always
        // receives this layout's root.
        @NonNull final View root = inflater.inflate(R.layout.image_editor_grunge_activity, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true throws a NullPointerException here.
            parent.addView(root);
        }

        return ImageEditorGrungeActivityBinding.bind(root);
    }

    /**
     * Bind an already inflated view hierarchy.
     *
     * @param rootView
     *     The root view of an already inflated view hierarchy.
     * <br>
     * @return A bound view hierarchy.
     * <br>
     */
    @NonNull
    public static ImageEditorGrungeActivityBinding bind(@NonNull final View rootView) {
        // id is set before every lookup, so after a failure it holds the ID of the first view not
        // found.
        int id;
        missingId: {
            id = R.id.framelayout_grunge;
            // Each lookup is assigned directly to its declared type, so a view of another type
            // under that ID throws ClassCastException on assignment.
            @Nullable final FrameLayout framelayoutGrunge = ViewBindings.findChildViewById(rootView, id);
            if (framelayoutGrunge == null) {
                break missingId;
            }

            id = R.id.linearlayout_grunge;
            // The view under linearlayout_grunge is typed as a ScrollView, and the field exposes
            // it with that type.
            @Nullable final ScrollView linearlayoutGrunge = ViewBindings.findChildViewById(rootView, id);
            if (linearlayoutGrunge == null) {
                break missingId;
            }

            // The three text lookups run in a fixed order. Only the first missing one is reported.
            id = R.id.text_grunge_effect;
            @Nullable final TextView textGrungeEffect = ViewBindings.findChildViewById(rootView, id);
            if (textGrungeEffect == null) {
                break missingId;
            }

            id = R.id.text_grunge_grunge;
            @Nullable final TextView textGrungeGrunge = ViewBindings.findChildViewById(rootView, id);
            if (textGrungeGrunge == null) {
                break missingId;
            }

            id = R.id.text_grunge_rotate;
            @Nullable final TextView textGrungeRotate = ViewBindings.findChildViewById(rootView, id);
            if (textGrungeRotate == null) {
                break missingId;
            }

            // Only the root is cast here. Every child already has its final type.
            return new ImageEditorGrungeActivityBinding((LinearLayout)rootView, framelayoutGrunge, linearlayoutGrunge, textGrungeEffect, textGrungeGrunge, textGrungeRotate);
        }

        // Reached only by a break, with id naming the missing view.
        @NonNull final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
