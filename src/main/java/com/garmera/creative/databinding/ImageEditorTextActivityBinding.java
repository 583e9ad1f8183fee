package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

/**
 * A view binding class for the layout resource {@code image_editor_text_activity.xml}.
 */
public final class ImageEditorTextActivityBinding implements ViewBinding {
    /**
     * The root view of the layout.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * The view identified as framelayout_text in the XML layout file.
     */
    @NonNull
    public final FrameLayout framelayoutText;

    /**
     * Private so that instances come only from bind, after the frame has been found.
     */
    private ImageEditorTextActivityBinding(@NonNull final LinearLayout rootView, @NonNull final FrameLayout framelayoutText) {
        this.rootView = rootView;
        this.framelayoutText = framelayoutText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflate and bind the layout for a {@link ImageEditorTextActivityBinding} instance
     * from the given LayoutInflater and with no parent to use for the inflated View hierarchy.
     *
     * @param inflater
     *     The LayoutInflater object that can be used to inflate any views in the layout.
     * <br>
     * @return The bound view hierarchy.
     * <br>
     */
    @NonNull
    public static ImageEditorTextActivityBinding inflate(@NonNull final LayoutInflater inflater) {
        // With no parent, the inflated root gets no layout parameters from a container.
        return ImageEditorTextActivityBinding.inflate(inflater, null, false);
    }

    /**
     * Inflate and bind the layout for a {@link ImageEditorTextActivityBinding} instance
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
    public static ImageEditorTextActivityBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        // The parent supplies layout parameters only. Attaching is done separately, so bind
        // receives this layout's root.
        @NonNull final View root = inflater.inflate(R.layout.image_editor_text_activity, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true.
            parent.addView(root);
        }

        return ImageEditorTextActivityBinding.bind(root);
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
    public static ImageEditorTextActivityBinding bind(@NonNull final View rootView) {
        int id;
        missingId: {
            // This frame is the only required child. id is set first so a failure can name it.
            id = R.id.framelayout_text;
            // The result is assigned directly to FrameLayout, so a view of another type under this
            // ID throws ClassCastException here.
            @Nullable final FrameLayout framelayoutText = ViewBindings.findChildViewById(rootView, id);
            if (framelayoutText == null) {
                break missingId;
            }

            return new ImageEditorTextActivityBinding((LinearLayout)rootView, framelayoutText);
        }

        // Reached only when the frame was not found. getResourceName supplies the full name for
        // the message.
        @NonNull final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
