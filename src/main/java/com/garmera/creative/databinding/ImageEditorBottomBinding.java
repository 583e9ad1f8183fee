package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

/**
 * A view binding class for the layout resource {@code image_editor_bottom.xml}.
 */
public final class ImageEditorBottomBinding implements ViewBinding {
    /**
     * The root view of the layout.
     */
    @NonNull
    private final HorizontalScrollView rootView;

    /**
     * The root view of the layout, exposed as its own field.
     */
    @NonNull
    public final HorizontalScrollView scrollviewText;

    /**
     * The view identified as textImageEditor_crop in the XML layout file.
     */
    @NonNull
    public final TextView textImageEditorCrop;

    /**
     * The view identified as textImageEditor_edit in the XML layout file.
     */
    @NonNull
    public final TextView textImageEditorEdit;

    /**
     * The view identified as textImageEditor_filters in the XML layout file.
     */
    @NonNull
    public final TextView textImageEditorFilters;

    /**
     * The view identified as textImageEditor_grunge in the XML layout file.
     */
    @NonNull
    public final TextView textImageEditorGrunge;

    /**
     * The view identified as textImageEditor_rotate in the XML layout file.
     */
    @NonNull
    public final TextView textImageEditorRotate;

    /**
     * The view identified as textImageEditor_text in the XML layout file.
     */
    @NonNull
    public final TextView textImageEditorText;

    /**
     * Private so that instances come only from bind, after every required view has been found.
     * rootView and scrollviewText receive the same object.
     */
    private ImageEditorBottomBinding(@NonNull final HorizontalScrollView rootView, @NonNull final HorizontalScrollView scrollviewText, @NonNull final TextView textImageEditorCrop, @NonNull final TextView textImageEditorEdit, @NonNull final TextView textImageEditorFilters, @NonNull final TextView textImageEditorGrunge, @NonNull final TextView textImageEditorRotate, @NonNull final TextView textImageEditorText) {
        this.rootView = rootView;
        this.scrollviewText = scrollviewText;
        this.textImageEditorCrop = textImageEditorCrop;
        this.textImageEditorEdit = textImageEditorEdit;
        this.textImageEditorFilters = textImageEditorFilters;
        this.textImageEditorGrunge = textImageEditorGrunge;
        this.textImageEditorRotate = textImageEditorRotate;
        this.textImageEditorText = textImageEditorText;
    }

    /**
     * Returns the same HorizontalScrollView that is also exposed as scrollviewText.
     */
    @Override
    @NonNull
    public HorizontalScrollView getRoot() {
        return this.rootView;
    }

    /**
     * Inflate and bind the layout for a {@link ImageEditorBottomBinding} instance
     * from the given LayoutInflater and with no parent to use for the inflated View hierarchy.
     *
     * @param inflater
     *     The LayoutInflater object that can be used to inflate any views in the layout.
     * <br>
     * @return The bound view hierarchy.
     * <br>
     */
    @NonNull
    public static ImageEditorBottomBinding inflate(@NonNull final LayoutInflater inflater) {
        // With no parent, the inflated root gets no layout parameters from a container.
        return ImageEditorBottomBinding.inflate(inflater, null, false);
    }

    /**
     * Inflate and bind the layout for a {@link ImageEditorBottomBinding} instance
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
    public static ImageEditorBottomBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater build layout parameters from
        // the parent without adding the view. Attaching is done separately below, so bind always
        // receives this layout's own root rather than the parent.
        @NonNull final View root = inflater.inflate(R.layout.image_editor_bottom, parent, false);
        if (attachToParent) {
            // If attachToParent is true, parent must not be null, or this throws a
            // NullPointerException.
            parent.addView(root);
        }

        return ImageEditorBottomBinding.bind(root);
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
    public static ImageEditorBottomBinding bind(@NonNull final View rootView) {
        // id always holds the ID looked up last, so after a failed lookup it names the view that
        // was missing.
        int id;
        missingId: {
            // The layout's root is itself the scroll view. A root of any other type throws
            // ClassCastException here, before any child lookup.
            @NonNull final HorizontalScrollView scrollviewText = (HorizontalScrollView)rootView;

            // Lookups run in a fixed order and stop at the first missing view, so only that view
            // is reported even when several are absent.
            id = R.id.textImageEditor_crop;
            @Nullable final View textImageEditorCrop = ViewBindings.findChildViewById(rootView, id);
            if (textImageEditorCrop == null) {
                break missingId;
            }

            id = R.id.textImageEditor_edit;
            @Nullable final View textImageEditorEdit = ViewBindings.findChildViewById(rootView, id);
            if (textImageEditorEdit == null) {
                break missingId;
            }

            id = R.id.textImageEditor_filters;
            @Nullable final View textImageEditorFilters = ViewBindings.findChildViewById(rootView, id);
            if (textImageEditorFilters == null) {
                break missingId;
            }

            id = R.id.textImageEditor_grunge;
            @Nullable final View textImageEditorGrunge = ViewBindings.findChildViewById(rootView, id);
            if (textImageEditorGrunge == null) {
                break missingId;
            }

            id = R.id.textImageEditor_rotate;
            @Nullable final View textImageEditorRotate = ViewBindings.findChildViewById(rootView, id);
            if (textImageEditorRotate == null) {
                break missingId;
            }

            id = R.id.textImageEditor_text;
            @Nullable final View textImageEditorText = ViewBindings.findChildViewById(rootView, id);
            if (textImageEditorText == null) {
                break missingId;
            }

            // Each cast to TextView throws ClassCastException if the view found under that ID has
            // another type.
            return new ImageEditorBottomBinding((HorizontalScrollView)rootView, scrollviewText, (TextView)textImageEditorCrop, (TextView)textImageEditorEdit, (TextView)textImageEditorFilters, (TextView)textImageEditorGrunge, (TextView)textImageEditorRotate, (TextView)textImageEditorText);
        }

        // Reached only through a break out of the block above. getResourceName turns the numeric
        // ID into its full resource name for the message.
        @NonNull final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
