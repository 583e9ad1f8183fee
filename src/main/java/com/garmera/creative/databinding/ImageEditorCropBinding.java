package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garmera.creative.R;

/**
 * A view binding class for the layout resource {@code image_editor_crop.xml}.
 */
public final class ImageEditorCropBinding implements ViewBinding {
    /**
     * The root view of the layout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The view identified as imagebuttoncrop34_imageeditor in the XML layout file.
     */
    @NonNull
    public final Button imagebuttoncrop34Imageeditor;

    /**
     * The view identified as imagebuttoncrop916_imageeditor in the XML layout file.
     */
    @NonNull
    public final Button imagebuttoncrop916Imageeditor;

    /**
     * The view identified as imagebuttoncropcustom_imageeditor in the XML layout file.
     */
    @NonNull
    public final Button imagebuttoncropcustomImageeditor;

    /**
     * The view identified as imagebuttoncropdisplay_imageeditor in the XML layout file.
     */
    @NonNull
    public final Button imagebuttoncropdisplayImageeditor;

    /**
     * The view identified as imagebuttoncropsquare_imageeditor in the XML layout file.
     */
    @NonNull
    public final Button imagebuttoncropsquareImageeditor;

    /**
     * The view identified as include7 in the XML layout file.
     */
    @NonNull
    public final LayoutTopEditorBinding include7;

    /**
     * Private so that instances come only from bind, once all five buttons and the included layout
     * have been found.
     */
    private ImageEditorCropBinding(@NonNull final ConstraintLayout rootView, @NonNull final Button imagebuttoncrop34Imageeditor, @NonNull final Button imagebuttoncrop916Imageeditor, @NonNull final Button imagebuttoncropcustomImageeditor, @NonNull final Button imagebuttoncropdisplayImageeditor, @NonNull final Button imagebuttoncropsquareImageeditor, @NonNull final LayoutTopEditorBinding include7) {
        this.rootView = rootView;
        this.imagebuttoncrop34Imageeditor = imagebuttoncrop34Imageeditor;
        this.imagebuttoncrop916Imageeditor = imagebuttoncrop916Imageeditor;
        this.imagebuttoncropcustomImageeditor = imagebuttoncropcustomImageeditor;
        this.imagebuttoncropdisplayImageeditor = imagebuttoncropdisplayImageeditor;
        this.imagebuttoncropsquareImageeditor = imagebuttoncropsquareImageeditor;
        this.include7 = include7;
    }

    /**
     * The ConstraintLayout returned here is the root of the whole layout, not the included one.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflate and bind the layout for a {@link ImageEditorCropBinding} instance
     * from the given LayoutInflater and with no parent to use for the inflated View hierarchy.
     *
     * @param inflater
     *     The LayoutInflater object that can be used to inflate any views in the layout.
     * <br>
     * @return The bound view hierarchy.
     * <br>
     */
    @NonNull
    public static ImageEditorCropBinding inflate(@NonNull final LayoutInflater inflater) {
        // With no parent, the inflated root gets no layout parameters from a container.
        return ImageEditorCropBinding.inflate(inflater, null, false);
    }

    /**
     * Inflate and bind the layout for a {@link ImageEditorCropBinding} instance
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
    public static ImageEditorCropBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        // The parent is used only for layout parameters. Attaching happens below, so bind always
        // receives this layout's root.
        @NonNull final View root = inflater.inflate(R.layout.image_editor_crop, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true throws a NullPointerException here.
            parent.addView(root);
        }

        return ImageEditorCropBinding.bind(root);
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
    public static ImageEditorCropBinding bind(@NonNull final View rootView) {
        // id is updated before each lookup, so on failure it still names the first view that was
        // not found.
        int id;
        missingId: {
            // Lookups stop at the first missing view. Reordering them changes which ID the
            // exception reports.
            id = R.id.imagebuttoncrop34_imageeditor;
            @Nullable final View imagebuttoncrop34Imageeditor = ViewBindings.findChildViewById(rootView, id);
            if (imagebuttoncrop34Imageeditor == null) {
                break missingId;
            }

            id = R.id.imagebuttoncrop916_imageeditor;
            @Nullable final View imagebuttoncrop916Imageeditor = ViewBindings.findChildViewById(rootView, id);
            if (imagebuttoncrop916Imageeditor == null) {
                break missingId;
            }

            id = R.id.imagebuttoncropcustom_imageeditor;
            @Nullable final View imagebuttoncropcustomImageeditor = ViewBindings.findChildViewById(rootView, id);
            if (imagebuttoncropcustomImageeditor == null) {
                break missingId;
            }

            id = R.id.imagebuttoncropdisplay_imageeditor;
            @Nullable final View imagebuttoncropdisplayImageeditor = ViewBindings.findChildViewById(rootView, id);
            if (imagebuttoncropdisplayImageeditor == null) {
                break missingId;
            }

            id = R.id.imagebuttoncropsquare_imageeditor;
            @Nullable final View imagebuttoncropsquareImageeditor = ViewBindings.findChildViewById(rootView, id);
            if (imagebuttoncropsquareImageeditor == null) {
                break missingId;
            }

            // The include is looked up by the ID given on the include element, which becomes the
            // ID of the included layout's root.
            id = R.id.include7;
            @Nullable final View include7 = ViewBindings.findChildViewById(rootView, id);
            if (include7 == null) {
                break missingId;
            }
            // Binding the included layout checks that layout's own required views. If one is
            // missing, the exception comes from LayoutTopEditorBinding.bind and names that view,
            // not a view of this layout.
            @NonNull final LayoutTopEditorBinding binding_include7 = LayoutTopEditorBinding.bind(include7);

            // The root cast and the Button casts throw ClassCastException if the layout holds
            // different types under these IDs.
            return new ImageEditorCropBinding((ConstraintLayout)rootView, (Button)imagebuttoncrop34Imageeditor, (Button)imagebuttoncrop916Imageeditor, (Button)imagebuttoncropcustomImageeditor, (Button)imagebuttoncropdisplayImageeditor, (Button)imagebuttoncropsquareImageeditor, binding_include7);
        }

        // Reached only by a break out of the block above, with id set to the missing view.
        @NonNull final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
