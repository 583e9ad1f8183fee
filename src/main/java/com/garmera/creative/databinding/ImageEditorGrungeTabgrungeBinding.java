package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

/**
 * A view binding class for the layout resource {@code image_editor_grunge_tabgrunge.xml}.
 */
public final class ImageEditorGrungeTabgrungeBinding implements ViewBinding {
    /**
     * The root view of the layout.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * The view identified as recyclerview_imageeditorgrungetabgrunge in the XML layout file.
     */
    @NonNull
    public final RecyclerView recyclerviewImageeditorgrungetabgrunge;

    /**
     * Private so that instances come only from bind, after the list has been found.
     */
    private ImageEditorGrungeTabgrungeBinding(@NonNull final LinearLayout rootView, @NonNull final RecyclerView recyclerviewImageeditorgrungetabgrunge) {
        this.rootView = rootView;
        this.recyclerviewImageeditorgrungetabgrunge = recyclerviewImageeditorgrungetabgrunge;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflate and bind the layout for a {@link ImageEditorGrungeTabgrungeBinding} instance
     * from the given LayoutInflater and with no parent to use for the inflated View hierarchy.
     *
     * @param inflater
     *     The LayoutInflater object that can be used to inflate any views in the layout.
     * <br>
     * @return The bound view hierarchy.
     * <br>
     */
    @NonNull
    public static ImageEditorGrungeTabgrungeBinding inflate(@NonNull final LayoutInflater inflater) {
        // With no parent, the inflated root gets no layout parameters from a container.
        return ImageEditorGrungeTabgrungeBinding.inflate(inflater, null, false);
    }

    /**
     * Inflate and bind the layout for a {@link ImageEditorGrungeTabgrungeBinding} instance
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
    public static ImageEditorGrungeTabgrungeBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        // The parent supplies layout parameters only. Attaching happens below, so bind receives
        // this layout's root.
        @NonNull final View root = inflater.inflate(R.layout.image_editor_grunge_tabgrunge, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true throws a NullPointerException here.
            parent.addView(root);
        }

        return ImageEditorGrungeTabgrungeBinding.bind(root);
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
    public static ImageEditorGrungeTabgrungeBinding bind(@NonNull final View rootView) {
        int id;
        missingId: {
            // id is set before the lookup so that a failure can name this view.
            id = R.id.recyclerview_imageeditorgrungetabgrunge;
            // The result is assigned directly to RecyclerView, so a view of another type under
            // this ID throws ClassCastException here.
            @Nullable final RecyclerView recyclerviewImageeditorgrungetabgrunge = ViewBindings.findChildViewById(rootView, id);
            if (recyclerviewImageeditorgrungetabgrunge == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the root is not a LinearLayout.
            return new ImageEditorGrungeTabgrungeBinding((LinearLayout)rootView, recyclerviewImageeditorgrungetabgrunge);
        }

        // Reached only when the list was not found.
        @NonNull final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
