package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

/**
 * A view binding class for the layout resource {@code image_editor_filters.xml}.
 */
public final class ImageEditorFiltersBinding implements ViewBinding {
    /**
     * The root view of the layout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The view identified as include6 in the XML layout file.
     */
    @NonNull
    public final LayoutTopEditorBinding include6;

    /**
     * The view identified as recyclerview_filters in the XML layout file.
     */
    @NonNull
    public final RecyclerView recyclerviewFilters;

    /**
     * Private so that instances come only from bind, after both the include and the list have been
     * found.
     */
    private ImageEditorFiltersBinding(@NonNull final ConstraintLayout rootView, @NonNull final LayoutTopEditorBinding include6, @NonNull final RecyclerView recyclerviewFilters) {
        this.rootView = rootView;
        this.include6 = include6;
        this.recyclerviewFilters = recyclerviewFilters;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflate and bind the layout for a {@link ImageEditorFiltersBinding} instance
     * from the given LayoutInflater and with no parent to use for the inflated View hierarchy.
     *
     * @param inflater
     *     The LayoutInflater object that can be used to inflate any views in the layout.
     * <br>
     * @return The bound view hierarchy.
     * <br>
     */
    @NonNull
    public static ImageEditorFiltersBinding inflate(@NonNull final LayoutInflater inflater) {
        return ImageEditorFiltersBinding.inflate(inflater, null, false);
    }

    /**
     * Inflate and bind the layout for a {@link ImageEditorFiltersBinding} instance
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
    public static ImageEditorFiltersBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        // The parent supplies layout parameters only. Attaching happens separately, so bind
        // receives this layout's root.
        @NonNull final View root = inflater.inflate(R.layout.image_editor_filters, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true.
            parent.addView(root);
        }

        return ImageEditorFiltersBinding.bind(root);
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
    public static ImageEditorFiltersBinding bind(@NonNull final View rootView) {
        int id;
        missingId: {
            // The include is checked first. If both views are missing, the error names include6.
            id = R.id.include6;
            @Nullable final View include6 = ViewBindings.findChildViewById(rootView, id);
            if (include6 == null) {
                break missingId;
            }
            // Missing views inside the included layout are reported by
            // LayoutTopEditorBinding.bind, not by this method.
            @NonNull final LayoutTopEditorBinding binding_include6 = LayoutTopEditorBinding.bind(include6);

            id = R.id.recyclerview_filters;
            // The generic lookup is assigned straight to RecyclerView, so a view of another type
            // under this ID throws ClassCastException at this line.
            @Nullable final RecyclerView recyclerviewFilters = ViewBindings.findChildViewById(rootView, id);
            if (recyclerviewFilters == null) {
                break missingId;
            }

            return new ImageEditorFiltersBinding((ConstraintLayout)rootView, binding_include6, recyclerviewFilters);
        }

        // Reached only through a break out of the block above, with id naming the missing view.
        @NonNull final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
