/*
 * Lets the user pick a text size for the post editor from three presets: normal (1.0), title (1.5)
 * and subtitle (0.75). Each preset has a clickable row and a check image. Entries in both lists
 * and in the size constants are matched by the POSITION indices. When the view is built, only the
 * check image whose preset equals the current size is shown. Tapping a row stores that preset and
 * passes it to the host's execute_size.
 */
package com.garmera.creative.community;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;

import java.util.ArrayList;

public class CommunityAddPostSize extends Fragment {

    /**
     * Text size multiplier. It holds SIZE_UNSPECIFIED, a preset, or whatever the constructor was
     * given.
     */
    private float size;

    private ArrayList<RelativeLayout> list_relativelayout;
    private ArrayList<ImageView> list_imageview;

    private CommunityAddPost communityaddpost;

    /**
     * Matches none of the presets, so no check image is shown.
     */
    public static final float SIZE_UNSPECIFIED = 0f;
    public static final float SIZE_NORMAL = 1.00f;
    public static final float SIZE_TITLE = 1.50f;
    public static final float SIZE_SUBTITLE = 0.75f;

    /**
     * Each index selects the same preset's row and image in the two lists and its size in the
     * click handler.
     */
    private static final int POSITION_NORMAL = 0;
    private static final int POSITION_TITLE = 1;
    private static final int POSITION_SUBTITLE = 2;

    /**
     * The no-argument form starts unspecified, so no row is marked until one is tapped.
     */
    public CommunityAddPostSize() {
        size = SIZE_UNSPECIFIED;
    }

    /**
     * A value equal to one of the SIZE constants marks that row. Any other value, for example
     * 1.25, marks none.
     */
    public CommunityAddPostSize(float size) {
        this.size = size;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        try {
            // The click handlers call execute_size through this reference.
            communityaddpost = (CommunityAddPost) context;
        } catch (Exception e) {
            new ClsError().add_error(communityaddpost, "CommunityAddPostSize", "onAttach",
                    e.getMessage(), 0, true, communityaddpost.activitystatus);
        }
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            View view = inflater.inflate(R.layout.forum_add_post_size, container, false);

            // initialize_var has to run first, because the other two steps walk the lists it
            // fills.
            initialize_var(view);

            initialize_layout();

            initialize_click();

            return view;

        } catch (Exception e) {
            new ClsError().add_error(communityaddpost, "CommunityAddPostSize", "onCreateView",
                    e.getMessage(), 0, true, communityaddpost.activitystatus);
            return null;
        }
    }

    private void initialize_var(View view) {
        try {

            list_relativelayout = new ArrayList<>();
            // add(index, …) on a list that starts empty only works when indices come in order 0,
            // 1, 2; a different order would throw IndexOutOfBoundsException.
            list_relativelayout.add(POSITION_NORMAL, view.findViewById(R.id.relativelayout_normal));
            list_relativelayout.add(POSITION_TITLE, view.findViewById(R.id.relativelayout_title));
            list_relativelayout.add(POSITION_SUBTITLE, view.findViewById(R.id.relativelayout_subtitle));

            list_imageview = new ArrayList<>();
            list_imageview.add(POSITION_NORMAL, view.findViewById(R.id.imageview_normal));
            list_imageview.add(POSITION_TITLE, view.findViewById(R.id.imageview_title));
            list_imageview.add(POSITION_SUBTITLE, view.findViewById(R.id.imageview_subtitle));

        } catch (Exception e) {
            new ClsError().add_error(communityaddpost, "CommunityAddPostSize", "initialize_var",
                    e.getMessage(), 0, true, communityaddpost.activitystatus);
        }
    }

    public void initialize_layout() {
        try {

            for (int i = 0; i < list_imageview.size(); i++) {

                ImageView image = list_imageview.get(i);
                // Exact float comparison works here because size is only ever assigned the same
                // constants it is compared with, or the constructor value. With size 0.75, only
                // index 2 is shown.
                if ((i == POSITION_NORMAL && size == SIZE_NORMAL) ||
                        (i == POSITION_TITLE && size == SIZE_TITLE) ||
                        (i == POSITION_SUBTITLE && size == SIZE_SUBTITLE)) {
                    image.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps each row's layout the same whether or not
                    // it is marked.
                    image.setVisibility(View.INVISIBLE);
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(communityaddpost, "CommunityAddPostSize", "initialize_layout",
                    e.getMessage(), 0, true, communityaddpost.activitystatus);
        }
    }

    public void initialize_click() {
        try {

            for (int i = 0; i < list_relativelayout.size(); i++) {

                // Each listener captures its own copy of the index, so every row reports its own
                // preset.
                final int position = i;
                RelativeLayout relativelayout = list_relativelayout.get(i);
                relativelayout.setOnClickListener(view -> {
                    try {

                        if (position == POSITION_NORMAL) {
                            size = SIZE_NORMAL;
                        } else if (position == POSITION_TITLE) {
                            size = SIZE_TITLE;
                        } else if (position == POSITION_SUBTITLE) {
                            size = SIZE_SUBTITLE;
                        }
                        // Only the field and the host are updated here; the check images are set
                        // in initialize_layout.
                        communityaddpost.execute_size(size);

                    } catch (Exception e) {
                        new ClsError().add_error(communityaddpost, "CommunityAddPostColor", "onClick",
                                e.getMessage(), 2, true, communityaddpost.activitystatus);
                    }
                });
            }

        } catch (Exception e) {
            new ClsError().add_error(communityaddpost, "CommunityAddPostSize", "initialize_click",
                    e.getMessage(), 0, true, communityaddpost.activitystatus);
        }
    }

}
