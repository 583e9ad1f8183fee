/*
 * Builds the overlay-picking page of the grunge editor: when the view is created it finds the
 * ImageEditorGrunge host, fills a one-row horizontal RecyclerView with twenty overlay buttons and
 * hands both to ImageEditorGrungeAdapter. The host comes from the package-private constructor that
 * ImageEditorGrungeTabsAdapter calls. When that left the field null, it comes from a scan of the
 * activity's fragments instead.
 */
package com.garmera.creative.image_editor_utility;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsCustomButton;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.image_editor.ImageEditorActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal strip of grunge overlays to pick from. Selection is handled by
 * ImageEditorGrungeAdapter, which gets the same ImageEditorGrunge passed in here (or found in
 * onCreateView when the framework recreated the tab).
 */
public class ImageEditorGrungeTab1 extends Fragment {

    /**
     * The framework rebuilds a restored fragment through this public no-argument constructor, so
     * the host starts out null here and has to be found later.
     */
    public ImageEditorGrungeTab1() {

        this.imageeditorgrunge = null;
    }

    ImageEditorGrungeTab1(ImageEditorGrunge imageeditorgrunge) {

        this.imageeditorgrunge = imageeditorgrunge;
    }

    /**
     * Assigned in onCreateView by casting getActivity(), so this tab only works inside
     * ImageEditorActivity.
     */
    private ImageEditorActivity imageeditoractivity;
    private ImageEditorGrunge imageeditorgrunge;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutinflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {

            View view = layoutinflater.inflate(R.layout.image_editor_grunge_tab1, container, false);

            imageeditoractivity = (ImageEditorActivity) getActivity();
            // Fallback for a tab the framework restored: it takes the first ImageEditorGrunge
            // among the activity's fragments. If none is attached, the field stays null and is
            // passed to the adapter as null.
            if (imageeditorgrunge == null) {
                for (Fragment fragment : imageeditoractivity.getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof ImageEditorGrunge) {
                        imageeditorgrunge = (ImageEditorGrunge) fragment;
                        break;
                    }
                }
            }

            RecyclerView recyclerview = view.findViewById(R.id.recyclerview_imageeditorgrungetab1);
            // Span count 1 with HORIZONTAL orientation gives a single scrolling row. The fixed
            // size and the null item animator keep rebinds from resizing or animating the strip.
            recyclerview.setHasFixedSize(true);
            recyclerview.setItemAnimator(null);
            recyclerview.setLayoutManager(new GridLayoutManager(imageeditoractivity, 1, RecyclerView.HORIZONTAL, false));

            // Adapter position i shows R.drawable.grunge_editor_(i+1), so position 0 is
            // grunge_editor_1 and position 19 is grunge_editor_20.
            List<ClsCustomButton> gridlist = new ArrayList<>();

            gridlist.add(new ClsCustomButton("", R.drawable.grunge_editor_1));
            gridlist.add(new ClsCustomButton("", R.drawable.grunge_editor_2));
            gridlist.add(new ClsCustomButton("", R.drawable.grunge_editor_3));
            gridlist.add(new ClsCustomButton("", R.drawable.grunge_editor_4));
            gridlist.add(new ClsCustomButton("", R.drawable.grunge_editor_5));
            gridlist.add(new ClsCustomButton("", R.drawable.grunge_editor_6));
            gridlist.add(new ClsCustomButton("", R.drawable.grunge_editor_7));
            gridlist.add(new ClsCustomButton("", R.drawable.grunge_editor_8));
            gridlist.add(new ClsCustomButton("", R.drawable.grunge_editor_9));
            gridlist.add(new ClsCustomButton("", R.drawable.grunge_editor_10));
            gridlist.add(new ClsCustomButton("", R.drawable.grunge_editor_11));
            gridlist.add(new ClsCustomButton("", R.drawable.grunge_editor_12));
            gridlist.add(new ClsCustomButton("", R.drawable.grunge_editor_13));
            gridlist.add(new ClsCustomButton("", R.drawable.grunge_editor_14));
            gridlist.add(new ClsCustomButton("", R.drawable.grunge_editor_15));
            gridlist.add(new ClsCustomButton("", R.drawable.grunge_editor_16));
            gridlist.add(new ClsCustomButton("", R.drawable.grunge_editor_17));
            gridlist.add(new ClsCustomButton("", R.drawable.grunge_editor_18));
            gridlist.add(new ClsCustomButton("", R.drawable.grunge_editor_19));
            gridlist.add(new ClsCustomButton("", R.drawable.grunge_editor_20));

            // ImageEditorGrungeTab2 receives the same ImageEditorGrunge from
            // ImageEditorGrungeTabsAdapter, so both tabs work on one host.
            ImageEditorGrungeAdapter adapter = new ImageEditorGrungeAdapter(gridlist, imageeditoractivity, imageeditorgrunge);
            recyclerview.setAdapter(adapter);

            return view;

        } catch (Exception e) {

            // Any failure while building the page is reported through ClsError, and null is
            // returned, so the tab shows no view.
            new ClsError().add_error(imageeditoractivity,"ImageEditorGrungeTab1", "onCreateView", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
            return null;
        }
    }

}
