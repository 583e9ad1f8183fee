/*
 * Lets the user move, rotate in quarter turns and mirror the text object held by the host editor
 * activity, applying each change straight to that shared object and asking the activity to reapply
 * it. When the view is built, the five transform fields are copied into a private snapshot. Cancel
 * copies them back, while save leaves the live values in place; both then return through the
 * activity's show_fragmenttext. Every handler mutates activity.text and then calls the activity's
 * inizialize_text, and the position handlers also refresh the two pixel labels first.
 */
package com.garmera.creative.image_editor_utility;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.cls.ClsText;
import com.garmera.creative.image_editor.ImageEditorActivity;

public class ImageEditorTextTab4 extends Fragment {

    /**
     * Host activity, set in onCreateView. Every listener and inizialize_position read and write
     * its text field, so it must be assigned before any click can arrive.
     */
    private ImageEditorActivity activity;
    /**
     * Labels showing the current x and y offsets as "<value> px". Only inizialize_position writes
     * them.
     */
    private TextView textviewhorizontal;
    private TextView textviewvertical;
    /**
     * Snapshot of positionx, positiony, rotate and both reflection flags taken when the view is
     * created. Only the cancel handler reads it. If the view is recreated, the snapshot is retaken
     * from whatever values are current at that moment.
     */
    private ClsText temptext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // attachToRoot is false because the fragment framework adds the returned view to the
            // container itself.
            View view = inflater.inflate(R.layout.image_editor_text_tab4, container, false);

            // The cast requires the host to be an ImageEditorActivity. Any other host throws here,
            // the outer catch logs the error, and the method returns null.
            activity = (ImageEditorActivity) getActivity();

            textviewhorizontal = view.findViewById(R.id.textview_horizontal);
            textviewvertical = view.findViewById(R.id.textview_vertical);

            ImageButton imagebuttonpositionback = view.findViewById(R.id.imagebutton_position_back);
            ImageButton imagebuttonpositionbackx10 = view.findViewById(R.id.imagebutton_position_backx10);
            ImageButton imagebuttonpositiongo = view.findViewById(R.id.imagebutton_position_go);
            ImageButton imagebuttonpositiongox10 = view.findViewById(R.id.imagebutton_position_gox10);
            ImageButton imagebuttonpositionup = view.findViewById(R.id.imagebutton_position_up);
            ImageButton imagebuttonpositionupx10 = view.findViewById(R.id.imagebutton_position_upx10);
            ImageButton imagebuttonpositiondown = view.findViewById(R.id.imagebutton_position_down);
            ImageButton imagebuttonpositiondownx10 = view.findViewById(R.id.imagebutton_position_downx10);
            ImageButton imagebuttonrotateleft = view.findViewById(R.id.imagebutton_rotate_left);
            ImageButton imagebuttonrotateright = view.findViewById(R.id.imagebutton_rotate_right);
            ImageButton imagebuttonreflectionhorizontal = view.findViewById(R.id.imagebutton_reflection_horizontal);
            ImageButton imagebuttonreflectionvertical = view.findViewById(R.id.imagebutton_reflection_vertical);

            ImageView buttoncancel = view.findViewById(R.id.button_cancel);
            ImageView buttonsave = view.findViewById(R.id.button_save);

            //color for night mode
            Boolean night_mode = new ClsSettings(activity).get_nightmode();
            // In night mode only the three section icons are tinted. The buttons keep their
            // default look.
            if(night_mode){
                ImageView imageviewpositionvertical = view.findViewById(R.id.imageview_position_vertical);
                ImageView imageviewpositionhorizontal = view.findViewById(R.id.imageview_position_horizontal);
                ImageView imageviewrotation = view.findViewById(R.id.imageview_rotation);

                // SRC_ATOP keeps each icon's own transparency and replaces its visible pixels with
                // the dark-theme text colour.
                imageviewpositionvertical.setColorFilter(getResources().getColor(R.color.dark_text_color_primary), PorterDuff.Mode.SRC_ATOP);
                imageviewpositionhorizontal.setColorFilter(getResources().getColor(R.color.dark_text_color_primary), PorterDuff.Mode.SRC_ATOP);
                imageviewrotation.setColorFilter(getResources().getColor(R.color.dark_text_color_primary), PorterDuff.Mode.SRC_ATOP);
            }

            // This must run after both label views are looked up above, so the labels show the
            // starting offsets before any button is pressed.
            inizialize_position();

            // The snapshot is taken before any listener is attached, so it always holds the values
            // present when the tab opened. Only these five fields are copied, so cancel restores
            // nothing else on the text object.
            temptext = new ClsText();
            temptext.positionx = activity.text.positionx;
            temptext.positiony = activity.text.positiony;
            temptext.rotate = activity.text.rotate;
            temptext.reflectionhorizontal = activity.text.reflectionhorizontal;
            temptext.reflectionvertical = activity.text.reflectionvertical;

            // The x and y buttons share one step scheme: a tap on the plain button moves 1 px and
            // a long press moves 20 px. A tap on the x10 button moves 100 px and a long press
            // moves 150 px. For example, positionx 50 becomes 49 after a back tap and 29 after a
            // back long press.
            imagebuttonpositionback.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try{

                        // No bound is applied, so positionx can become negative or exceed the
                        // image size, and the label shows the raw value.
                        activity.text.positionx = activity.text.positionx - 1;
                        // The labels are refreshed before the activity reapplies the text.
                        // inizialize_position catches its own errors, so inizialize_text still
                        // runs even if the label update fails.
                        inizialize_position();
                        activity.inizialize_text();

                    }catch (Exception e){
                        new ClsError().add_error(activity,"ImageEditorTextTab4","onClick", e.getMessage());
                    }
                }
            });
            // Long press on back subtracts 20 from positionx.
            imagebuttonpositionback.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    try{

                        activity.text.positionx = activity.text.positionx - 20;
                        inizialize_position();
                        activity.inizialize_text();

                    }catch (Exception e){
                        new ClsError().add_error(activity,"ImageEditorTextTab4","onLongClick", e.getMessage());
                    }
                    // Returning true consumes the long press, so the click listener does not also
                    // fire and add its single pixel step.
                    return true;
                }
            });

            // Tapping the x10 back button subtracts 100. Its long press below subtracts 150.
            imagebuttonpositionbackx10.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try{

                        activity.text.positionx = activity.text.positionx - 100;
                        inizialize_position();
                        activity.inizialize_text();

                    }catch (Exception e){
                        new ClsError().add_error(activity,"ImageEditorTextTab4","onClick", e.getMessage());
                    }
                }
            });
            imagebuttonpositionbackx10.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    try{

                        activity.text.positionx = activity.text.positionx - 150;
                        inizialize_position();
                        activity.inizialize_text();

                    }catch (Exception e){
                        new ClsError().add_error(activity,"ImageEditorTextTab4","onLongClick", e.getMessage());
                    }
                    return true;
                }
            });

            // The go buttons mirror the back buttons with the opposite sign, adding 1, 20, 100 or
            // 150 to positionx.
            imagebuttonpositiongo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try{

                        activity.text.positionx = activity.text.positionx + 1;
                        inizialize_position();
                        activity.inizialize_text();

                    }catch (Exception e){
                        new ClsError().add_error(activity,"ImageEditorTextTab4","onClick", e.getMessage());
                    }
                }
            });
            imagebuttonpositiongo.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    try{

                        activity.text.positionx = activity.text.positionx + 20;
                        inizialize_position();
                        activity.inizialize_text();

                    }catch (Exception e){
                        new ClsError().add_error(activity,"ImageEditorTextTab4","onLongClick", e.getMessage());
                    }
                    return true;
                }
            });

            imagebuttonpositiongox10.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try{

                        activity.text.positionx = activity.text.positionx + 100;
                        inizialize_position();
                        activity.inizialize_text();

                    }catch (Exception e){
                        new ClsError().add_error(activity,"ImageEditorTextTab4","onClick", e.getMessage());
                    }
                }
            });
            imagebuttonpositiongox10.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    try{

                        activity.text.positionx = activity.text.positionx + 150;
                        inizialize_position();
                        activity.inizialize_text();

                    }catch (Exception e){
                        new ClsError().add_error(activity,"ImageEditorTextTab4","onLongClick", e.getMessage());
                    }
                    return true;
                }
            });

            // The up buttons subtract from positiony and the down buttons add to it, using the
            // same 1/20/100/150 steps as the horizontal buttons.
            imagebuttonpositionup.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try{

                        activity.text.positiony = activity.text.positiony - 1;
                        inizialize_position();
                        activity.inizialize_text();

                    }catch (Exception e){
                        new ClsError().add_error(activity,"ImageEditorTextTab4","onClick", e.getMessage());
                    }
                }
            });
            imagebuttonpositionup.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    try{

                        activity.text.positiony = activity.text.positiony - 20;
                        inizialize_position();
                        activity.inizialize_text();

                    }catch (Exception e){
                        new ClsError().add_error(activity,"ImageEditorTextTab4","onLongClick", e.getMessage());
                    }
                    return true;
                }
            });

            imagebuttonpositionupx10.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try{

                        activity.text.positiony = activity.text.positiony - 100;
                        inizialize_position();
                        activity.inizialize_text();

                    }catch (Exception e){
                        new ClsError().add_error(activity,"ImageEditorTextTab4","onClick", e.getMessage());
                    }
                }
            });
            imagebuttonpositionupx10.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    try{

                        activity.text.positiony = activity.text.positiony - 150;
                        inizialize_position();
                        activity.inizialize_text();

                    }catch (Exception e){
                        new ClsError().add_error(activity,"ImageEditorTextTab4","onLongClick", e.getMessage());
                    }
                    return true;
                }
            });

            // Down adds 1 on a tap. Starting from positiony 0, a tap gives 1 and a long press then
            // gives 21.
            imagebuttonpositiondown.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try{

                        activity.text.positiony = activity.text.positiony + 1;
                        inizialize_position();
                        activity.inizialize_text();

                    }catch (Exception e){
                        new ClsError().add_error(activity,"ImageEditorTextTab4","onClick", e.getMessage());
                    }
                }
            });
            imagebuttonpositiondown.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    try{

                        activity.text.positiony = activity.text.positiony + 20;
                        inizialize_position();
                        activity.inizialize_text();

                    }catch (Exception e){
                        new ClsError().add_error(activity,"ImageEditorTextTab4","onLongClick", e.getMessage());
                    }
                    return true;
                }
            });

            imagebuttonpositiondownx10.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try{

                        activity.text.positiony = activity.text.positiony + 100;
                        inizialize_position();
                        activity.inizialize_text();

                    }catch (Exception e){
                        new ClsError().add_error(activity,"ImageEditorTextTab4","onClick", e.getMessage());
                    }
                }
            });
            imagebuttonpositiondownx10.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    try{

                        activity.text.positiony = activity.text.positiony + 150;
                        inizialize_position();
                        activity.inizialize_text();

                    }catch (Exception e){
                        new ClsError().add_error(activity,"ImageEditorTextTab4","onLongClick", e.getMessage());
                    }
                    return true;
                }
            });

            // Rotate left steps through 0, -90, -180, 90 and back to 0, so four presses return to
            // the start. 180 and -180 both map to 90, and any value outside the listed cases
            // becomes -90. Rotation does not change the offsets, so inizialize_position is not
            // called.
            imagebuttonrotateleft.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try{

                        switch (activity.text.rotate) {
                            case 0:
                                activity.text.rotate = -90;
                                break;
                            case 90:
                                activity.text.rotate = 0;
                                break;
                            case 180:
                                activity.text.rotate = 90;
                                break;
                            case -90:
                                activity.text.rotate = -180;
                                break;
                            case -180:
                                activity.text.rotate = 90;
                                break;
                            default:
                                activity.text.rotate = -90;
                                break;
                        }

                        activity.inizialize_text();

                    }catch (Exception e){
                        new ClsError().add_error(activity,"ImageEditorTextTab4","onClick", e.getMessage());
                    }
                }
            });
            // Rotate right steps through 0, 90, 180, -90 and back to 0. Both 180 and -180 map to
            // -90, and any unlisted value, such as 45, becomes 90.
            imagebuttonrotateright.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try{

                        switch (activity.text.rotate) {
                            case 0:
                                activity.text.rotate = 90;
                                break;
                            case 90:
                                activity.text.rotate = 180;
                                break;
                            case 180:
                                activity.text.rotate = -90;
                                break;
                            case -90:
                                activity.text.rotate = 0;
                                break;
                            case -180:
                                activity.text.rotate = -90;
                                break;
                            default:
                                activity.text.rotate = 90;
                                break;
                        }

                        activity.inizialize_text();

                    }catch (Exception e){
                        new ClsError().add_error(activity,"ImageEditorTextTab4","onClick", e.getMessage());
                    }
                }
            });

            // Flips the horizontal reflection between 1 and -1. Any other stored value, for
            // example 0, is normalised to 1, so the flag afterwards always holds 1 or -1.
            imagebuttonreflectionhorizontal.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try{

                        switch (activity.text.reflectionhorizontal) {
                            case -1:
                                activity.text.reflectionhorizontal = 1;
                                break;
                            case 1:
                                activity.text.reflectionhorizontal = -1;
                                break;
                            default:
                                activity.text.reflectionhorizontal = 1;
                                break;
                        }

                        activity.inizialize_text();

                    }catch (Exception e){
                        new ClsError().add_error(activity,"ImageEditorTextTab4","onClick", e.getMessage());
                    }
                }
            });

            // Same toggle for the vertical reflection flag: -1 becomes 1, 1 becomes -1, and
            // anything else becomes 1.
            imagebuttonreflectionvertical.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try{

                        switch (activity.text.reflectionvertical) {
                            case -1:
                                activity.text.reflectionvertical = 1;
                                break;
                            case 1:
                                activity.text.reflectionvertical = -1;
                                break;
                            default:
                                activity.text.reflectionvertical = 1;
                                break;
                        }

                        activity.inizialize_text();

                    }catch (Exception e){
                        new ClsError().add_error(activity,"ImageEditorTextTab4","onClick", e.getMessage());
                    }
                }
            });

            // Cancel undoes every edit made in this tab, since edits were written live into
            // activity.text.
            buttoncancel.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view){
                    try{

                        // Only the five snapshot fields are written back. Changes made to other
                        // fields of activity.text are left as they are.
                        activity.text.positionx = temptext.positionx;
                        activity.text.positiony = temptext.positiony;
                        activity.text.rotate = temptext.rotate;
                        activity.text.reflectionhorizontal = temptext.reflectionhorizontal;
                        activity.text.reflectionvertical = temptext.reflectionvertical;

                        // The restored values are reapplied before leaving, so the activity shows
                        // the pre-edit state when it returns to the text fragment.
                        activity.inizialize_text();
                        activity.show_fragmenttext();

                    }catch (Exception e){
                        new ClsError().add_error(activity,"ImageEditorTextTab4","onClick", e.getMessage());
                    }
                }
            });

            // Save copies nothing because every change is already stored in activity.text. It only
            // leaves this tab.
            buttonsave.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view){
                    try{

                        activity.show_fragmenttext();

                    }catch (Exception e){
                        new ClsError().add_error(activity,"ImageEditorTextTab4","onClick", e.getMessage());
                    }
                }
            });

            return view;
        } catch (Exception e) {
            new ClsError().add_error(activity,"ImageEditorTextTab4","onCreateView", e.getMessage());
        }
        return null;
    }

    /**
     * Formats both offsets as "<value> px". For example, positionx 120 and positiony -15 give "120
     * px" and "-15 px". It must not be called before onCreateView has set activity and both label
     * views.
     */
    private void inizialize_position(){
        try{

            // String concatenation converts the number with its sign, so a negative offset appears
            // as, for example, "-3 px".
            String horizontal = activity.text.positionx + " px";
            textviewhorizontal.setText(horizontal);

            String vertical = activity.text.positiony + " px";
            textviewvertical.setText(vertical);

        }catch (Exception e){
            // Errors are logged and swallowed here, so a click handler that calls this method
            // still goes on to its next step.
            new ClsError().add_error(activity,"ImageEditorTextTab4","inizialize_position", e.getMessage());
        }
    }

}
