package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

/**
 * A view binding class for the layout resource {@code image_editor_edit.xml}.
 */
public final class ImageEditorEditBinding implements ViewBinding {
    /**
     * The root view of the layout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The view identified as include8 in the XML layout file.
     */
    @NonNull
    public final LayoutTopEditorBinding include8;

    /**
     * Private so that instances come only from bind, after the included layout has been found and
     * bound.
     */
    private ImageEditorEditBinding(@NonNull final ConstraintLayout rootView, @NonNull final LayoutTopEditorBinding include8) {
        this.rootView = rootView;
        this.include8 = include8;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflate and bind the layout for a {@link ImageEditorEditBinding} instance
     * from the given LayoutInflater and with no parent to use for the inflated View hierarchy.
     *
     * @param inflater
     *     The LayoutInflater object that can be used to inflate any views in the layout.
     * <br>
     * @return The bound view hierarchy.
     * <br>
     */
    @NonNull
    public static ImageEditorEditBinding inflate(@NonNull final LayoutInflater inflater) {
        return ImageEditorEditBinding.inflate(inflater, null, false);
    }

    /**
     * Inflate and bind the layout for a {@link ImageEditorEditBinding} instance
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
    public static ImageEditorEditBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        // The parent supplies layout parameters only. Attaching is done below, so bind always gets
        // this layout's root.
        @NonNull final View root = inflater.inflate(R.layout.image_editor_edit, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true throws a NullPointerException here.
            parent.addView(root);
        }

        return ImageEditorEditBinding.bind(root);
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
    public static ImageEditorEditBinding bind(@NonNull final View rootView) {
        int id;
        missingId: {
            // The include is the single required view. id is set first so a failed lookup can name
            // it.
            id = R.id.include8;
            @Nullable final View include8 = ViewBindings.findChildViewById(rootView, id);
            if (include8 == null) {
                break missingId;
            }
            // Any view missing inside the included layout makes LayoutTopEditorBinding.bind throw,
            // naming that inner view instead of include8.
            @NonNull final LayoutTopEditorBinding binding_include8 = LayoutTopEditorBinding.bind(include8);

            return new ImageEditorEditBinding((ConstraintLayout)rootView, binding_include8);
        }

        // Reached only when include8 was not found.
        @NonNull final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
