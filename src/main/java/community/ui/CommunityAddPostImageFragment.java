/*
 * Lets the user resize or remove one image inside a post being composed, passing each change to
 * the host CommunityAddPost. onAttach stores the host, onCreate restores the span offsets and size
 * after recreation, and onCreateView inflates the layout, finds the views, sets the slider range
 * and value, and only then attaches listeners, since each step uses fields set by the one before.
 * A slider release calls resizeImage only when the size changed, and the remove button calls
 * removeImage. Failures in most steps go to ErrorLogger with the host's activityState instead of
 * propagating.
 */
package community.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import app.core.ErrorLogger;

import com.garmera.creative.R;
import com.garmera.creative.community.CommunityAddPost;
import com.google.android.material.slider.Slider;


/**
 * Edits one image of a post being composed: a slider sets its size in percent, and a button
 * removes it. Both report to the host activity with spanStart and spanEnd.
 */
public class CommunityAddPostImageFragment extends Fragment {

    /**
     * Set in onAttach; every callback and every error report goes through it, so it must be in
     * place before onCreateView runs.
     */
    private CommunityAddPost addPostActivity;
    private Slider sizeSlider;
    private Button removeButton;
    /**
     * Public offsets that identify the image within the host's content; they are passed unchanged
     * to resizeImage and removeImage, and saved and restored with the instance state.
     */
    public int spanStart;
    public int spanEnd;
    /**
     * Last size in percent that was given or sent to the host; onStopTrackingTouch compares
     * against it to skip redundant resizes.
     */
    private int imageSize;

    /**
     * Used when the framework recreates the fragment; offsets start at 0 and the size at 100, and
     * onCreate then takes back the values saved in onSaveInstanceState.
     */
    public CommunityAddPostImageFragment() {
        this.spanStart = 0;
        this.spanEnd = 0;
        this.imageSize = 100;
    }

    /**
     * Values given here survive recreation only through onSaveInstanceState, because the framework
     * rebuilds the fragment with the no-argument constructor.
     */
    public CommunityAddPostImageFragment(int spanStart, int spanEnd, int size) {
        this.spanStart = spanStart;
        this.spanEnd = spanEnd;
        this.imageSize = size;
    }

    /**
     * Must run before initializeLayout and initializeClickListeners, which use sizeSlider and
     * removeButton without checking for null.
     */
    private void initializeViews(View view) {
        try {
            this.sizeSlider = (Slider) view.findViewById(R.id.slider_size);
            this.removeButton = (Button) view.findViewById(R.id.button_remove);
        }
        catch (Exception e) {
            new ErrorLogger().logError(this.addPostActivity, "CommunityAddPostImage", "initialize_var", e.getMessage(), 0, true, this.addPostActivity.activityState);
        }
    }

    public void initializeClickListeners() {
        try {
            // Labels drop the fraction and add a percent sign, so 45.0 shows as "45%"; the plain
            // number is kept if building the suffixed label fails.
            this.sizeSlider.setLabelFormatter((float val) -> {
                String label = String.valueOf((int) val);
                try {
                    label = String.valueOf((int) val) + "%";
                }
                catch (Exception e) {
                    new ErrorLogger().logError(this.addPostActivity, "CommunityAddPostImage", "getFormattedValue", e.getMessage(), 0, true, this.addPostActivity.activityState);
                }
                return label;
            });

            this.sizeSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {

                @Override
                public void onStartTrackingTouch(Slider slider) {
                }

                // Fires once when the finger lifts, so a drag causes at most one resize; releasing
                // on the starting value, such as 50 to 50, sends nothing.
                @Override
                public void onStopTrackingTouch(Slider slider) {
                    try {
                        int newSize = (int) slider.getValue();
                        if (CommunityAddPostImageFragment.this.imageSize != newSize) {
                            CommunityAddPostImageFragment.this.imageSize = newSize;
                            CommunityAddPostImageFragment.this.addPostActivity.resizeImage(CommunityAddPostImageFragment.this.spanStart, CommunityAddPostImageFragment.this.spanEnd, CommunityAddPostImageFragment.this.imageSize);
                        }
                    }
                    catch (Exception e) {
                        new ErrorLogger().logError(CommunityAddPostImageFragment.this.addPostActivity, "CommunityAddPostImage", "onStopTrackingTouch", e.getMessage(), 2, true, CommunityAddPostImageFragment.this.addPostActivity.activityState);
                    }
                }
            });

            this.removeButton.setOnClickListener((View v) -> {
                try {
                    CommunityAddPostImageFragment.this.addPostActivity.removeImage(CommunityAddPostImageFragment.this.spanStart, CommunityAddPostImageFragment.this.spanEnd);
                }
                catch (Exception e) {
                    new ErrorLogger().logError(CommunityAddPostImageFragment.this.addPostActivity, "CommunityAddPostImage", "onClick", e.getMessage(), 2, true, CommunityAddPostImageFragment.this.addPostActivity.activityState);
                }
            });
        }
        catch (Exception e) {
            new ErrorLogger().logError(this.addPostActivity, "CommunityAddPostImage", "initialize_click", e.getMessage(), 0, true, this.addPostActivity.activityState);
        }
    }

    /**
     * Gives 20 positions, 5, 10, up to 100, then places the thumb at imageSize; the no-argument
     * default of 100 puts it at the right end.
     */
    public void initializeLayout() {
        try {
            this.sizeSlider.setTickVisible(false);
            this.sizeSlider.setValueFrom(5);
            this.sizeSlider.setStepSize(5);
            this.sizeSlider.setValueTo(100);
            this.sizeSlider.setValue(this.imageSize);
        }
        catch (Exception e) {
            new ErrorLogger().logError(this.addPostActivity, "CommunityAddPostImage", "initialize_layout", e.getMessage(), 0, true, this.addPostActivity.activityState);
        }
    }

    /**
     * The cast makes CommunityAddPost the only supported host; super.onAttach still runs after a
     * failed cast.
     */
    @Override
    public void onAttach(Context context) {
        try {
            this.addPostActivity = (CommunityAddPost) context;
        }
        catch (Exception e) {
            new ErrorLogger().logError(this.addPostActivity, "CommunityAddPostImage", "onAttach", e.getMessage(), 0, true, this.addPostActivity.activityState);
        }
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Only a recreated fragment has a bundle; each getInt falls back to the current field,
            // so a missing key keeps the constructor value.
            if (savedInstanceState != null) {
                this.spanStart = savedInstanceState.getInt("spanStart", this.spanStart);
                this.spanEnd = savedInstanceState.getInt("spanEnd", this.spanEnd);
                this.imageSize = savedInstanceState.getInt("imageSize", this.imageSize);
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this.addPostActivity, "CommunityAddPostImage", "onCreate", e.getMessage(), 0, true, this.addPostActivity.activityState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match the ones read in onCreate.
        outState.putInt("spanStart", this.spanStart);
        outState.putInt("spanEnd", this.spanEnd);
        outState.putInt("imageSize", this.imageSize);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // attachToRoot is false because the fragment manager adds the returned view itself;
            // any failure is logged and null is returned, so no view is shown.
            View fragment =  inflater.inflate(R.layout.forum_add_post_image, container, false);

            initializeViews(fragment);
            initializeLayout();
            initializeClickListeners();

            return fragment;
        } catch (Exception e) {
            new ErrorLogger().logError(this.addPostActivity, "CommunityAddPostImage", "onCreateView", e.getMessage(), 0, true, this.addPostActivity.activityState);
        }

        return null;
    }
}
