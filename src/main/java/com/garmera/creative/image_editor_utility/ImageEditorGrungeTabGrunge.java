/*
 * Shows the texture tab of the grunge editor: twenty grunge drawables offered as previews in one
 * horizontal, sideways-scrolling row. onAttach takes the host activity and the grunge fragment it
 * holds; onCreateView then inflates the layout, sets up the RecyclerView and builds the texture
 * list. The list and the grunge fragment are handed to ImageEditorGrungeTabGrungeAdapter, which
 * applies a texture when a preview is tapped, so this fragment keeps no selection state of its
 * own.
 */
package com.garmera.creative.image_editor_utility;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsCustomButton;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.image_editor.ImageEditorActivity;

import java.util.ArrayList;

public class ImageEditorGrungeTabGrunge extends Fragment {

    @Override
    public void onAttach(@NonNull Context context) {
        try {
            // The host must be an ImageEditorActivity; otherwise the cast fails and the exception
            // is reported through ClsError.
            imageeditoractivity = ((ImageEditorActivity) context);
            // Fetched here, before onCreateView, because initialize_layout passes it to the
            // adapter.
            imageeditorgrunge = imageeditoractivity.get_fragmentgrunge();
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorGrungeTabGrunge", "onAttach", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }

        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View root = inflater.inflate(R.layout.image_editor_grunge_tabgrunge, container, false);

            // initialize_var must run first, since initialize_layout attaches the adapter to the
            // RecyclerView it assigns.
            initialize_var(root);
            initialize_layout();

            return root;
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorGrungeTabGrunge", "onCreateView", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
            // On failure no view is returned and the tab stays empty.
            return null;
        }
    }

    private void initialize_var(View view) {
        try {
            recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview_imageeditorgrungetabgrunge);
            recyclerview.setHasFixedSize(true);
            recyclerview.setItemAnimator(null);
            // SPAN_COUNT of 1 with HORIZONTAL orientation lays the previews out as a single row.
            GridLayoutManager gridlayoutmanager = new GridLayoutManager(imageeditoractivity, SPAN_COUNT, RecyclerView.HORIZONTAL, false);
            recyclerview.setLayoutManager(gridlayoutmanager);
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorGrungeTabGrunge", "initialize_var", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    private void initialize_layout() {
        try {
            // Each entry holds only a drawable id; the adapter uses that id both to draw the
            // preview and as the resource of the grunge chosen by a tap, so order here is only
            // display order.
            ArrayList<ClsCustomButton> arraylist_grunge = new ArrayList<>();
            arraylist_grunge.add(new ClsCustomButton(R.drawable.grunge_editor_1));
            arraylist_grunge.add(new ClsCustomButton(R.drawable.grunge_editor_2));
            arraylist_grunge.add(new ClsCustomButton(R.drawable.grunge_editor_3));
            arraylist_grunge.add(new ClsCustomButton(R.drawable.grunge_editor_4));
            arraylist_grunge.add(new ClsCustomButton(R.drawable.grunge_editor_5));
            arraylist_grunge.add(new ClsCustomButton(R.drawable.grunge_editor_6));
            arraylist_grunge.add(new ClsCustomButton(R.drawable.grunge_editor_7));
            arraylist_grunge.add(new ClsCustomButton(R.drawable.grunge_editor_8));
            arraylist_grunge.add(new ClsCustomButton(R.drawable.grunge_editor_9));
            arraylist_grunge.add(new ClsCustomButton(R.drawable.grunge_editor_10));
            arraylist_grunge.add(new ClsCustomButton(R.drawable.grunge_editor_11));
            arraylist_grunge.add(new ClsCustomButton(R.drawable.grunge_editor_12));
            arraylist_grunge.add(new ClsCustomButton(R.drawable.grunge_editor_13));
            arraylist_grunge.add(new ClsCustomButton(R.drawable.grunge_editor_14));
            arraylist_grunge.add(new ClsCustomButton(R.drawable.grunge_editor_15));
            arraylist_grunge.add(new ClsCustomButton(R.drawable.grunge_editor_16));
            arraylist_grunge.add(new ClsCustomButton(R.drawable.grunge_editor_17));
            arraylist_grunge.add(new ClsCustomButton(R.drawable.grunge_editor_18));
            arraylist_grunge.add(new ClsCustomButton(R.drawable.grunge_editor_19));
            arraylist_grunge.add(new ClsCustomButton(R.drawable.grunge_editor_20));

            // The adapter gets the grunge fragment rather than this tab, because a tap replaces
            // that fragment's grunge directly.
            ImageEditorGrungeTabGrungeAdapter imageeditorgrungetabgrungeadapter = new ImageEditorGrungeTabGrungeAdapter(arraylist_grunge, imageeditoractivity, imageeditorgrunge);
            recyclerview.setAdapter(imageeditorgrungetabgrungeadapter);
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorGrungeTabGrunge", "initialize_layout", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    private ImageEditorActivity imageeditoractivity;
    private ImageEditorGrunge imageeditorgrunge;
    private RecyclerView recyclerview;
    private final static int SPAN_COUNT = 1;
}
