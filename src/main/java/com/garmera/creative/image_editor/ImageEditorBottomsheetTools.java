/*
 * Builds the image editor's tool picker as a bottom sheet. Android calls onCreateDialog first,
 * which returns the sheet's dialog with background dimming turned off; onCreateView then runs with
 * that dialog in place. It fixes the status bar from the user's settings, applies the night-mode
 * background, and fills a three-column grid with fifteen tool buttons. The buttons go to
 * ImageEditorBottomsheetAdapter together with the activity and this fragment. A failure in either
 * method is passed to ClsError.add_error, and the method returns null.
 */
package com.garmera.creative.image_editor;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsCustomButton;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSettings;

import java.util.ArrayList;
import java.util.List;

public class ImageEditorBottomsheetTools extends BottomSheetDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        try {

            Dialog dialog = super.onCreateDialog(savedInstanceState);

            // Clearing FLAG_DIM_BEHIND keeps the image behind the sheet at full brightness. A null
            // window throws here, which is caught below.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            return dialog;

        } catch (Exception e) {
            new ClsError().add_error(getActivity(), "ImageEditorBottomsheetTools", "onCreateDialog", e.getMessage());
        }

        // This is reached only when the try block threw.
        return null;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {

            View view = inflater.inflate(R.layout.image_editor_bottomsheet_tools, container, false);

            ClsSettings settings = new ClsSettings(getActivity());

            // When get_statusbar is true the status bar stays visible, and it is only recoloured
            // below API 23 (M). When it is false, FLAG_FULLSCREEN hides the bar for this dialog's
            // window.
            if (settings.get_statusbar()){

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                    getDialog().getWindow().setStatusBarColor(getResources().getColor(R.color.darkColorPrimaryDark));
                }

            } else {
                getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            // The cast requires the host to be ImageEditorActivity. Any other host throws
            // ClassCastException, so the error is logged and no view is returned.
            ImageEditorActivity activity = (ImageEditorActivity) getActivity();

            if (settings.get_nightmode()){

                RelativeLayout layout = view.findViewById(R.id.layout_bottomsheet_tools);
                layout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.darkColorPrimary));

            }

            RecyclerView recycler = view.findViewById(R.id.recyclerview_bottomsheet_tools);
            // setHasFixedSize tells the RecyclerView that adapter changes never resize it, so it
            // can skip a full relayout.
            recycler.setHasFixedSize(true);

            // Three spans in vertical orientation lay the fifteen buttons out as 5 rows of 3.
            GridLayoutManager layout = new GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false);
            recycler.setLayoutManager(layout);

            // The order of these adds sets the grid order and the position each button has in the
            // adapter. Index 0 is crop and index 14 is emboss, so inserting or moving an entry
            // shifts every position after it.
            List<ClsCustomButton> list_custombutton = new ArrayList<>();
            list_custombutton.add(new ClsCustomButton(getResources().getString(R.string.crop),R.drawable.ic_crop, false));
            list_custombutton.add(new ClsCustomButton(getResources().getString(R.string.asix),R.drawable.ic_asix, false));
            list_custombutton.add(new ClsCustomButton(getResources().getString(R.string.color),R.drawable.ic_color, true));
            list_custombutton.add(new ClsCustomButton(getResources().getString(R.string.blur),R.drawable.ic_blur, true));
            list_custombutton.add(new ClsCustomButton(getResources().getString(R.string.brightness),R.drawable.ic_mode_light, false));
            list_custombutton.add(new ClsCustomButton(getResources().getString(R.string.contrast),R.drawable.ic_contrast, false));
            list_custombutton.add(new ClsCustomButton(getResources().getString(R.string.saturation),R.drawable.ic_saturation, false));
            list_custombutton.add(new ClsCustomButton(getResources().getString(R.string.vignette),R.drawable.ic_vignette, true));
            list_custombutton.add(new ClsCustomButton(getResources().getString(R.string.pixelate),R.drawable.ic_grana, true));
            list_custombutton.add(new ClsCustomButton(getResources().getString(R.string.grunge),R.drawable.ic_grunge, true));
            list_custombutton.add(new ClsCustomButton(getResources().getString(R.string.text),R.drawable.ic_text, true));
            list_custombutton.add(new ClsCustomButton(getResources().getString(R.string.sepia),R.drawable.ic_sepia, false));
            list_custombutton.add(new ClsCustomButton(getResources().getString(R.string.gamma),R.drawable.ic_gamma, false));
            list_custombutton.add(new ClsCustomButton(getResources().getString(R.string.hue),R.drawable.ic_hue, true));
            list_custombutton.add(new ClsCustomButton(getResources().getString(R.string.emboss),R.drawable.ic_emboss, true));
            // Passing this fragment as well as the activity gives the adapter a reference to the
            // sheet it sits in.
            ImageEditorBottomsheetAdapter adapter = new ImageEditorBottomsheetAdapter(list_custombutton, activity, ImageEditorBottomsheetTools.this);
            recycler.setAdapter(adapter);

            return view;

        } catch (Exception e) {
            new ClsError().add_error(getActivity(), "ImageEditorBottomsheetTools", "onCreateView", e.getMessage());
            // A null view here means the sheet shows no content after an inflation or lookup
            // failure.
            return null;
        }

    }

    public void citrus() {}

}
