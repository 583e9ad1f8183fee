package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garmera.creative.R;

/**
 * A view binding class for the layout resource {@code image_editor_grunge_tabrotate.xml}.
 */
public final class ImageEditorGrungeTabrotateBinding implements ViewBinding {
    /**
     * The root view of the layout.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Private so that instances come only from bind. Only the root is exposed.
     */
    private ImageEditorGrungeTabrotateBinding(@NonNull final LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflate and bind the layout for a {@link ImageEditorGrungeTabrotateBinding} instance
     * from the given LayoutInflater and with no parent to use for the inflated View hierarchy.
     *
     * @param inflater
     *     The LayoutInflater object that can be used to inflate any views in the layout.
     * <br>
     * @return The bound view hierarchy.
     * <br>
     */
    @NonNull
    public static ImageEditorGrungeTabrotateBinding inflate(@NonNull final LayoutInflater inflater) {
        return ImageEditorGrungeTabrotateBinding.inflate(inflater, null, false);
    }

    /**
     * Inflate and bind the layout for a {@link ImageEditorGrungeTabrotateBinding} instance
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
    public static ImageEditorGrungeTabrotateBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        // The parent supplies layout parameters only. Attaching is a separate step, so bind always
        // gets this layout's root.
        @NonNull final View root = inflater.inflate(R.layout.image_editor_grunge_tabrotate, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true.
            parent.addView(root);
        }

        return ImageEditorGrungeTabrotateBinding.bind(root);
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
    public static ImageEditorGrungeTabrotateBinding bind(@NonNull final View rootView) {
        // The annotation does not stop a null at run time, so a null root is rejected here with
        // the argument name.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // No children are required. A root of another type throws ClassCastException.
        return new ImageEditorGrungeTabrotateBinding((LinearLayout)rootView);
    }
}
