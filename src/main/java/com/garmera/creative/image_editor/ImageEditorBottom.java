/*
 * Shows the image editor's bottom row of six tool labels and, on a tap, asks the host activity to
 * show the matching tool fragment. onAttach keeps the context as the host ImageEditorActivity, and
 * the click listeners built in onCreateView call that activity. The fragment must therefore be
 * attached to that activity before any label is tapped. Each listener passes null as the one
 * argument and reports its own exceptions through ClsError at level 2.
 */
package com.garmera.creative.image_editor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;

public class ImageEditorBottom extends Fragment {

    /**
     * Set in onAttach and used by every click listener; it stays null until the fragment is
     * attached.
     */
    private ImageEditorActivity imageeditoractivity;

    @Override
    public void onAttach(@NonNull Context context) {
        try {
            // The cast throws ClassCastException if the host is any other activity type.
            imageeditoractivity = (ImageEditorActivity) context;
        }
        catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorBottom", "onAttach", e.getMessage(), 0, true, imageeditoractivity.lifecycleState);
        }
        // super.onAttach runs after the field is set, whether or not the cast succeeded.
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View view = inflater.inflate(R.layout.image_editor_bottom, container,false);

            // All six labels are looked up in the inflated view, so a missing id leaves a null
            // reference and the next setOnClickListener throws into the outer catch.
            TextView textviewcrop = (TextView) view.findViewById(R.id.textImageEditor_crop);
            TextView textviewedit = (TextView) view.findViewById(R.id.textImageEditor_edit);
            TextView textviewtext = (TextView) view.findViewById(R.id.textImageEditor_text);
            TextView textviewgrunge = (TextView) view.findViewById(R.id.textImageEditor_grunge);
            TextView textviewfilters = (TextView) view.findViewById(R.id.textImageEditor_filters);
            TextView textviewrotate = (TextView) view.findViewById(R.id.textImageEditor_rotate);

            // Each label maps to one show method on the activity: crop, edit, text, grunge,
            // filters and rotate, in the order they are wired below.
            textviewcrop.setOnClickListener(view1 -> {
                try {
                    imageeditoractivity.showCropFragment(null);
                }
                catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorBottom", "onClick", e.getMessage(), 2, true, imageeditoractivity.lifecycleState);
                }
            });

            textviewedit.setOnClickListener(view1 -> {
                try {
                    imageeditoractivity.showEditFragment(null);
                }
                catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorBottom", "onClick", e.getMessage(), 2, true, imageeditoractivity.lifecycleState);
                }
            });

            textviewtext.setOnClickListener(view1 -> {
                try {
                    imageeditoractivity.showTextFragment(null);
                }
                catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorBottom", "onClick", e.getMessage(), 2, true, imageeditoractivity.lifecycleState);
                }
            });

            textviewgrunge.setOnClickListener(view1 -> {
                try {
                    imageeditoractivity.showGrungeFragment(null);
                }
                catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorBottom", "onClick", e.getMessage(), 2, true, imageeditoractivity.lifecycleState);
                }
            });

            textviewfilters.setOnClickListener(view1 -> {
                try {
                    imageeditoractivity.showFiltersFragment(null);
                }
                catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorBottom", "onClick", e.getMessage(), 2, true, imageeditoractivity.lifecycleState);
                }
            });

            textviewrotate.setOnClickListener(view1 -> {
                try {
                    imageeditoractivity.showRotateFragment(null);
                }
                catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorBottom", "onClick", e.getMessage(), 2, true, imageeditoractivity.lifecycleState);
                }
            });

            return view;
        }
        catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorBottom", "onCreateView", e.getMessage(), 0, true, imageeditoractivity.lifecycleState);
        }
        // Reached only when inflation or wiring fails; returning null leaves the fragment without
        // a view.
        return null;
    }
}
