package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;
import com.garmera.creative.R;

/**
 * A view binding class for the layout resource {@code image_editor_drawer.xml}.
 */
public final class ImageEditorDrawerBinding implements ViewBinding {
    /**
     * The root view of the layout.
     */
    @NonNull
    private final DrawerLayout rootView;

    /**
     * The root view of the layout, exposed as its own field.
     */
    @NonNull
    public final DrawerLayout drawerLayout;

    /**
     * The view identified as navigation_home in the XML layout file.
     */
    @NonNull
    public final NavigationView navigationHome;

    /**
     * Private so that instances come only from bind. rootView and drawerLayout are the same
     * object.
     */
    private ImageEditorDrawerBinding(@NonNull final DrawerLayout rootView, @NonNull final DrawerLayout drawerLayout, @NonNull final NavigationView navigationHome) {
        this.rootView = rootView;
        this.drawerLayout = drawerLayout;
        this.navigationHome = navigationHome;
    }

    @Override
    @NonNull
    public DrawerLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflate and bind the layout for a {@link ImageEditorDrawerBinding} instance
     * from the given LayoutInflater and with no parent to use for the inflated View hierarchy.
     *
     * @param inflater
     *     The LayoutInflater object that can be used to inflate any views in the layout.
     * <br>
     * @return The bound view hierarchy.
     * <br>
     */
    @NonNull
    public static ImageEditorDrawerBinding inflate(@NonNull final LayoutInflater inflater) {
        return ImageEditorDrawerBinding.inflate(inflater, null, false);
    }

    /**
     * Inflate and bind the layout for a {@link ImageEditorDrawerBinding} instance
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
    public static ImageEditorDrawerBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        // The parent supplies layout parameters only. Attaching is a separate step, so bind
        // receives this layout's root.
        @NonNull final View root = inflater.inflate(R.layout.image_editor_drawer, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true.
            parent.addView(root);
        }

        return ImageEditorDrawerBinding.bind(root);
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
    public static ImageEditorDrawerBinding bind(@NonNull final View rootView) {
        // Cast outside the labelled block, so a root that is not a DrawerLayout throws
        // ClassCastException before the child lookup.
        @NonNull final DrawerLayout drawerLayout = (DrawerLayout)rootView;

        int id;
        missingId: {
            // This is the only required child. If it is absent, the exception names it.
            id = R.id.navigation_home;
            @Nullable final View navigationHome = ViewBindings.findChildViewById(rootView, id);
            if (navigationHome == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the view under navigation_home is not a
            // NavigationView.
            return new ImageEditorDrawerBinding((DrawerLayout)rootView, drawerLayout, (NavigationView)navigationHome);
        }

        // Reached only when the lookup above breaks out. getResourceName gives the full name used
        // in the message.
        @NonNull final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
