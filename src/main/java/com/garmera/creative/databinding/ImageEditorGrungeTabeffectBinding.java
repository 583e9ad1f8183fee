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
 * A view binding class for the layout resource {@code image_editor_grunge_tabeffect.xml}.
 */
public final class ImageEditorGrungeTabeffectBinding implements ViewBinding {
    /**
     * The root view of the layout.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Private so that instances come only from bind. This layout exposes no child views, only its
     * root.
     */
    private ImageEditorGrungeTabeffectBinding(@NonNull final LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflate and bind the layout for a {@link ImageEditorGrungeTabeffectBinding} instance
     * from the given LayoutInflater and with no parent to use for the inflated View hierarchy.
     *
     * @param inflater
     *     The LayoutInflater object that can be used to inflate any views in the layout.
     * <br>
     * @return The bound view hierarchy.
     * <br>
     */
    @NonNull
    public static ImageEditorGrungeTabeffectBinding inflate(@NonNull final LayoutInflater inflater) {
        return ImageEditorGrungeTabeffectBinding.inflate(inflater, null, false);
    }

    /**
     * Inflate and bind the layout for a {@link ImageEditorGrungeTabeffectBinding} instance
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
    public static ImageEditorGrungeTabeffectBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        // The parent supplies layout parameters only. Attaching is a separate step, so bind
        // receives this layout's root.
        @NonNull final View root = inflater.inflate(R.layout.image_editor_grunge_tabeffect, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true.
            parent.addView(root);
        }

        return ImageEditorGrungeTabeffectBinding.bind(root);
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
    public static ImageEditorGrungeTabeffectBinding bind(@NonNull final View rootView) {
        // @NonNull is not enforced at run time, so a null root is rejected here with an exception
        // that names the argument.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // No children are looked up. A root that is not a LinearLayout throws ClassCastException.
        return new ImageEditorGrungeTabeffectBinding((LinearLayout)rootView);
    }
}
