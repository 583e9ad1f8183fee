/*
 * Fills the first pattern tab with a single scrolling row of nine pattern drawables.
 * ImageEditorPatternsAdapter draws each pattern over a preview of the activity's image and applies
 * the one the user taps.
 */
package com.garmera.creative.image_editor_utility;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsCustomButton;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.image_editor.ImageEditorActivity;
import com.garmera.creative.image_editor.ImageEditorPatternsAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImageEditorPatternsTab1 extends Fragment {

    private ImageEditorActivity activity;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        try {

            View view = inflater.inflate(R.layout.image_editor_patterns_tab1, container, false);

            // The cast requires the host to be ImageEditorActivity. Any other host throws, the
            // error is logged, and null is returned.
            activity = (ImageEditorActivity) getActivity();

            RecyclerView recycler = view.findViewById(R.id.rv_vector);
            recycler.setHasFixedSize(true);

            // One span in horizontal orientation gives a single row that scrolls sideways through
            // all nine patterns.
            GridLayoutManager layout = new GridLayoutManager(activity, 1, GridLayoutManager.HORIZONTAL, false);
            recycler.setLayoutManager(layout);

            List<ClsCustomButton> list_custombutton = new ArrayList<>();
            // The label is left empty because the adapter reads only icon. Each icon must be a
            // VectorDrawable, since the adapter's preview task casts it to one.
            list_custombutton.add(new ClsCustomButton("", R.drawable.patterns_editor_1));
            list_custombutton.add(new ClsCustomButton("", R.drawable.patterns_editor_2));
            list_custombutton.add(new ClsCustomButton("", R.drawable.patterns_editor_3));
            list_custombutton.add(new ClsCustomButton("", R.drawable.patterns_editor_4));
            list_custombutton.add(new ClsCustomButton("", R.drawable.patterns_editor_5));
            list_custombutton.add(new ClsCustomButton("", R.drawable.patterns_editor_6));
            list_custombutton.add(new ClsCustomButton("", R.drawable.patterns_editor_7));
            list_custombutton.add(new ClsCustomButton("", R.drawable.patterns_editor_8));
            list_custombutton.add(new ClsCustomButton("", R.drawable.patterns_editor_9));
            // The adapter's constructor scales activity.bitmapscaled immediately, so the activity
            // must already hold a bitmap when this tab is created. If it does not, the failure is
            // logged there and the previews come out empty.
            ImageEditorPatternsAdapter  adapter = new ImageEditorPatternsAdapter(list_custombutton, activity);
            recycler.setAdapter(adapter);

            return view;

        } catch (Exception e) {
            new ClsError().add_error(activity, "ImageEditorPatternsTab1", "onCreateView", e.getMessage());
        }

        // This is reached only when view setup threw, so the tab shows nothing.
        return null;

    }

    public void citrus() {}

}
