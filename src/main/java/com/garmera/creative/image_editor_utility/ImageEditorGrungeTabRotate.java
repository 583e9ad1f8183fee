/*
 * Fragment holding the four rotate and mirror buttons of the grunge tab. onAttach takes the host
 * ImageEditorActivity and its grunge fragment, and onCreateView inflates the layout. After that,
 * initialize_var looks up the buttons and initialize_click wires them, in that order, because the
 * listeners are set on the fields the lookup fills. Each click edits the ClsRotate of the grunge
 * fragment's current grunge and then calls add_grunge(true) so the change is applied. Clicks do
 * nothing while there is no grunge or no rotation.
 */
package com.garmera.creative.image_editor_utility;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.image_editor.ImageEditorActivity;

public class ImageEditorGrungeTabRotate extends Fragment {

    /**
     * Host activity cast in onAttach; it also supplies activitystatus for every error report.
     */
    private ImageEditorActivity imageeditoractivity;
    private ImageButton imagebuttonrotateleft, imagebuttonrotateright, imagebuttonhorizontalreflection, imagebuttonverticalreflection;
    /**
     * Fetched once at attach time; each listener reads its grunge field on every click, so it sees
     * whichever grunge is current.
     */
    private ImageEditorGrunge imageeditorgrunge;

    @Override
    public void onAttach(@NonNull Context context) {

        try {

            // Throws ClassCastException if the host is not an ImageEditorActivity, and the catch
            // below reports it.
            imageeditoractivity = (ImageEditorActivity) context;
            imageeditorgrunge = imageeditoractivity.get_fragmentgrunge();

        }
        catch (Exception e){
            new ClsError().add_error(imageeditoractivity, "ImageEditorGrungeTabRotate" , "onAttach",  e.getMessage(), 0, true, imageeditoractivity.activitystatus );
        }

        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {

            View view = inflater.inflate(R.layout.image_editor_grunge_tabrotate, container, false);

            initialize_var(view);
            initialize_click();

            return view;
        }
        catch (Exception e){
            new ClsError().add_error(imageeditoractivity, "ImageEditorGrungeTabRotate" , "onCreateView",  e.getMessage(), 0, true, imageeditoractivity.activitystatus );
        }

        // Reached only after an exception, in which case the fragment has no view.
        return null;

    }

    /**
     * A missing id leaves its field null, and the later setOnClickListener on it throws into the
     * catch in initialize_click.
     */
    private void initialize_var(View view){

        try {

            imagebuttonrotateleft = view.findViewById(R.id.button_rotate_left);
            imagebuttonrotateright = view.findViewById(R.id.button_rotate_right);
            imagebuttonhorizontalreflection = view.findViewById(R.id.button_reflect_horizontal);
            imagebuttonverticalreflection = view.findViewById(R.id.button_reflect_vertical);

        }
        catch (Exception e){
            new ClsError().add_error(imageeditoractivity, "ImageEditorGrungeTabRotate" , "initialize_var",  e.getMessage(), 0, true, imageeditoractivity.activitystatus );
        }

    }

    private void initialize_click(){

        try {

            imagebuttonrotateleft.setOnClickListener(v -> {

                try{

                    if (imageeditorgrunge.grunge != null) {

                        ClsRotate rotation = imageeditorgrunge.grunge.get_rotation();

                        if (rotation != null) {
                            // When exactly one axis is mirrored (one value -1, the other 1), the
                            // opposite rotation is called, because a single mirror reverses the
                            // apparent sense of a turn. With neither or both axes mirrored, the
                            // named rotation is used. Example: horizontal -1 and vertical 1 make
                            // this left button call rotate_right.
                            if (((rotation.get_reflectionhorizontal() == -1) && (rotation.get_reflectionvertical() == 1) ||
                                    ((rotation.get_reflectionvertical() == -1) && (rotation.get_reflectionhorizontal() == 1)))) {
                                rotation.rotate_right(imageeditoractivity);
                            }
                            else {
                                rotation.rotate_left(imageeditoractivity);
                            }

                            // Rebuilds the grunge with the updated rotation; this is skipped when
                            // rotation is null.
                            imageeditorgrunge.add_grunge(true);
                        }

                    }

                }
                catch (Exception e){
                    new ClsError().add_error(imageeditoractivity, "ImageEditorGrungeTabRotate" , "onClick",  e.getMessage(), 2, true, imageeditoractivity.activitystatus );
                }

            });

            imagebuttonrotateright.setOnClickListener(v -> {

                try{

                    if (imageeditorgrunge.grunge != null){

                        ClsRotate rotation = imageeditorgrunge.grunge.get_rotation();

                        if (rotation != null) {
                            // Same rule as the left button, reversed: with exactly one axis
                            // flipped, rotate_left is called instead.
                            if (((rotation.get_reflectionhorizontal() == -1) && (rotation.get_reflectionvertical() == 1) ||
                                    ((rotation.get_reflectionvertical() == -1) && (rotation.get_reflectionhorizontal() == 1)))) {
                                rotation.rotate_left(imageeditoractivity);
                            }
                            else {
                                rotation.rotate_right(imageeditoractivity);
                            }

                            imageeditorgrunge.add_grunge(true);
                        }

                    }

                }
                catch (Exception e){
                    new ClsError().add_error(imageeditoractivity, "ImageEditorGrungeTabRotate" , "onClick",  e.getMessage(), 2, true, imageeditoractivity.activitystatus );
                }

            });

            imagebuttonhorizontalreflection.setOnClickListener(v -> {

                try{

                    if (imageeditorgrunge.grunge != null){

                        ClsRotate rotation = imageeditorgrunge.grunge.get_rotation();

                        if (rotation != null) {

                            // Toggles between -1 and 1, so -1 becomes 1 and 1 becomes -1. Any
                            // other stored value is left as it is, yet add_grunge still runs.
                            switch (rotation.get_reflectionhorizontal()){
                                case -1:
                                    rotation.set_reflectionhorizontal(1);
                                    break;
                                case 1:
                                    rotation.set_reflectionhorizontal(-1);
                                    break;
                            }

                            imageeditorgrunge.add_grunge(true);
                        }

                    }

                }
                catch (Exception e){
                    new ClsError().add_error(imageeditoractivity, "ImageEditorGrungeTabRotate" , "onClick",  e.getMessage(), 2, true, imageeditoractivity.activitystatus );
                }

            });

            imagebuttonverticalreflection.setOnClickListener(v -> {

                try{

                    if (imageeditorgrunge.grunge != null){

                        ClsRotate rotation = imageeditorgrunge.grunge.get_rotation();

                        if (rotation != null) {

                            // Same toggle for the vertical axis, followed by the same rebuild.
                            switch (rotation.get_reflectionvertical()){
                                case -1:
                                    rotation.set_reflectionvertical(1);
                                    break;
                                case 1:
                                    rotation.set_reflectionvertical(-1);
                                    break;
                            }

                            imageeditorgrunge.add_grunge(true);
                        }

                    }

                }
                catch (Exception e){
                    new ClsError().add_error(imageeditoractivity, "ImageEditorGrungeTabRotate" , "onClick",  e.getMessage(), 2, true, imageeditoractivity.activitystatus );
                }

            });

        }
        catch (Exception e){
            // All four setOnClickListener calls share one try, so a failure on one button leaves
            // it and every button after it without a listener.
            new ClsError().add_error(imageeditoractivity, "ImageEditorGrungeTabRotate" , "initialize_click",  e.getMessage(), 0, true, imageeditoractivity.activitystatus );
        }

    }

}
