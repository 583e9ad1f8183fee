/*
 * Shows the size and remove controls for one image in the host post editor. The image is
 * identified by the text range selectionstart..selectionend. The slider offers sizes from 5 to 100
 * in steps of 5 and starts at the stored size. When the user lets go of the slider at a new value,
 * the range and size go to the host's resize_image. The remove button sends the range to
 * remove_image. The range and size are written to the saved state and read back in onCreate, so a
 * recreated fragment shows the same image at the same size.
 */
package com.garmera.creative.community;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.utility.slider.Slider;

public class CommunityAddPostImage extends Fragment {

    /**
     * The range is fixed for the life of the fragment, and kept in its saved state. Both resize
     * and remove pass it back to the host activity unchanged.
     */
    public int selectionstart;
    public int selectionend;
    /**
     * Current size in slider units. It is compared with the slider value on release so that the
     * host is asked to resize only when the value really changed.
     */
    private int size;

    private Slider slidersize;
    private Button buttonremove;

    private CommunityAddPost communityaddpost;

    /**
     * Together these give the slider 20 positions: (100 - 5) / 5 = 19 steps above 5, that is 5,
     * 10, … 100.
     */
    private static final int IMAGESIZE_MAX = 100;
    /**
     * Equal to the maximum, so a fragment built without a size shows the image at the top of the
     * slider.
     */
    public static final int IMAGESIZE_DEFAULT = 100;
    private static final int IMAGESIZE_MIN = 5;
    private static final int IMAGESIZE_STEP = 5;

    /**
     * No-argument form for framework recreation. It starts with an empty 0..0 range at the default
     * size of 100, and onCreate then takes back the values saved in onSaveInstanceState.
     */
    public CommunityAddPostImage() {
        selectionstart = 0;
        selectionend = 0;
        size = IMAGESIZE_DEFAULT;
    }

    /**
     * Used when the host already knows the range and size. The size is handed to the slider in
     * initialize_layout exactly as given.
     */
    public CommunityAddPostImage(int selectionstart, int selectionend, int size) {
        this.selectionstart = selectionstart;
        this.selectionend = selectionend;
        this.size = size;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        try {
            // Every later handler calls the host through this reference, so it has to be set
            // before onCreateView builds the listeners.
            communityaddpost = (CommunityAddPost) context;
        } catch (Exception e) {
            new ClsError().add_error(communityaddpost, "CommunityAddPostImage", "onAttach",
                    e.getMessage(), 0, true, communityaddpost.activitystatus);
        }
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each getInt falls back to the current field, so a missing key keeps the constructor's
        // value.
        if (savedInstanceState != null) {
            selectionstart = savedInstanceState.getInt("selectionstart", selectionstart);
            selectionend = savedInstanceState.getInt("selectionend", selectionend);
            size = savedInstanceState.getInt("size", size);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate.
        outState.putInt("selectionstart", selectionstart);
        outState.putInt("selectionend", selectionend);
        outState.putInt("size", size);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            View view = inflater.inflate(R.layout.forum_add_post_image, container, false);

            initialize_var(view);

            initialize_layout();

            initialize_click();

            return view;

        } catch (Exception e) {
            new ClsError().add_error(communityaddpost, "CommunityAddPostImage", "onCreateView",
                    e.getMessage(), 0, true, communityaddpost.activitystatus);
            return null;
        }
    }

    private void initialize_var(View view) {
        try {
            slidersize = view.findViewById(R.id.slider_size);
            buttonremove = view.findViewById(R.id.button_remove);
        } catch (Exception e) {
            new ClsError().add_error(communityaddpost, "CommunityAddPostImage", "initialize_var",
                    e.getMessage(), 0, true, communityaddpost.activitystatus);
        }
    }

    public void initialize_layout() {
        try {

            // The bounds and step are set before setValue, so the stored size is applied against
            // the final 5..100 range.
            slidersize.drawProgressFromCenter(false);
            slidersize.setValueFrom(IMAGESIZE_MIN);
            slidersize.setStepSize(IMAGESIZE_STEP);
            slidersize.setValueTo(IMAGESIZE_MAX);
            slidersize.setValue(size);

        } catch (Exception e) {
            new ClsError().add_error(communityaddpost, "CommunityAddPostImage", "initialize_layout",
                    e.getMessage(), 0, true, communityaddpost.activitystatus);
        }
    }

    public void initialize_click() {
        try {

            // Labels show the whole-number value with a percent sign, so 35.0 becomes "35%". The
            // plain number is set first and is returned if building the text fails.
            slidersize.setLabelFormatter(value -> {
                int valueint = (int) value;
                String result = String.valueOf(valueint);
                try {
                    result = valueint + "%";
                } catch (Exception e) {
                    new ClsError().add_error(communityaddpost, "CommunityAddPostImage", "getFormattedValue",
                            e.getMessage(), 0, true, communityaddpost.activitystatus);
                }
                return result;
            });

            slidersize.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
                @Override
                public void onStartTrackingTouch(@NonNull Slider slider) {

                }

                // The host is called only when the finger lifts, not during the drag, so a single
                // gesture gives at most one resize.
                @Override
                public void onStopTrackingTouch(@NonNull Slider slider) {

                    try {

                        // The cast drops the fraction, so 45.0 becomes 45. Releasing at the
                        // starting value leaves size unchanged and makes no call.
                        int value = (int) slider.getValue();
                        if (size != value) {
                            size = value;
                            communityaddpost.resize_image(selectionstart, selectionend, size);
                        }

                    } catch (Exception e) {
                        new ClsError().add_error(communityaddpost, "CommunityAddPostImage", "onStopTrackingTouch",
                                e.getMessage(), 2, true, communityaddpost.activitystatus);
                    }
                }
            });

            buttonremove.setOnClickListener(view -> {
                try {

                    // Only the range is needed; the fragment's own size is left as it is.
                    communityaddpost.remove_image(selectionstart, selectionend);

                } catch (Exception e) {
                    new ClsError().add_error(communityaddpost, "CommunityAddPostImage", "onClick",
                            e.getMessage(), 2, true, communityaddpost.activitystatus);
                }
            });

        } catch (Exception e) {
            new ClsError().add_error(communityaddpost, "CommunityAddPostImage", "initialize_click",
                    e.getMessage(), 0, true, communityaddpost.activitystatus);
        }
    }

}
