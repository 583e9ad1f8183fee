/*
 * Hosts the grunge effect controls: a one-row icon list picks one of three adjustable settings,
 * and a single slider edits the chosen one. effectIndex, shared with GrungeEffectAdapter, selects
 * the setting (0 transparency, 1 emboss, 2 hue), and every switch here keys off it. onAttach must
 * run before onCreateView, because the view setup reads editorState, the grunge editor fragment
 * fetched from the activity, whose grungeSettings holds the values and ranges. When a drag ends, a
 * changed value is written to grungeSettings and addGrunge(true) is called.
 */
package app.imageeditor;

import app.core.ErrorLogger;
import app.core.IntBox;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.image_editor.ImageEditorActivity;
import com.garmera.creative.utility.slider.Slider;

import java.util.ArrayList;

public class GrungeEffectTabFragment extends Fragment{

    //Instance variables
    private ImageEditorActivity activity;
    private GrungeEditorFragment editorState;
    /**
     * Public so the adapter can read and set it; a value outside 0 to 2 leaves the slider and
     * title untouched, and drag ends are then ignored.
     */
    public int effectIndex;
    /**
     * Public so the adapter can post its rebind on this list.
     */
    public RecyclerView effectList;
    private Slider effectSlider;
    //End instance variables

    public GrungeEffectTabFragment()
    {
        try
        {
            // A fragment built without arguments starts on the transparency setting.
            this.effectIndex = 0;
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(activity, "ImageEditorGrungeTabEffect", "ImageEditorGrungeTabEffect", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Lets a new instance start on a chosen effect, as clone does.
     */
    public GrungeEffectTabFragment(int effectIndex)
    {
        try
        {
            this.effectIndex = effectIndex;
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(activity, "ImageEditorGrungeTabEffect", "ImageEditorGrungeTabEffect", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    @Override
    public GrungeEffectTabFragment clone()
    {
        // Copies only effectIndex; the new instance gets its activity, editorState and views again
        // through its own onAttach and onCreateView.
        return new GrungeEffectTabFragment(this.effectIndex);
    }

    @Override
    public void onAttach(Context context)
    {
        try
        {
            // The host must be an ImageEditorActivity for this cast to succeed.
            this.activity = (ImageEditorActivity) context;

            this.editorState = this.activity.getGrungeFragment();
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(activity, "ImageEditorGrungeTabEffect", "onAttach", e.getMessage(), 0, true, activity.lifecycleState);
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            View view = inflater.inflate(R.layout.image_editor_grunge_tabeffect, container, false);

            // initialize_var must run first, because the layout and click steps use the effectList
            // and effectSlider it looks up.
            initialize_var(view);

            initialize_layout();

            initialize_click();

            return view;
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this.activity, "ImageEditorGrungeTabEffect", "onCreateView", e.getMessage(), 0, true, this.activity.lifecycleState);

            return null;
        }
    }

    private void initialize_var(View view)
    {
        try
        {
            this.effectList = view.findViewById(R.id.recyclerview_effect);
            // Declares that adapter changes do not alter the list's own size, so the frequent full
            // rebinds need no layout remeasure of the strip.
            this.effectList.setHasFixedSize(true);
            // With no item animator, the full rebind after each tap redraws the icons without
            // change animations.
            this.effectList.setItemAnimator(null);
            // A span count of 1 with horizontal orientation gives a single row that scrolls
            // sideways.
            GridLayoutManager layoutManager = new GridLayoutManager(this.activity, 1, RecyclerView.HORIZONTAL, false);
            this.effectList.setLayoutManager(layoutManager);

            this.effectSlider = view.findViewById(R.id.slider_effect);
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this.activity, "ImageEditorGrungeTabEffect", "initialize_var", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    private void initialize_layout()
    {
        try
        {
            initialize_recyclerlayout();

            initializeSliderLayout();
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this.activity, "ImageEditorGrungeTabEffect", "initialize_layout", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    /**
     * Public because the adapter calls it after each tap to switch the slider to the newly chosen
     * effect.
     */
    public void initializeSliderLayout()
    {
        try
        {
            // While grungeSettings is null nothing changes, and the slider keeps whatever range
            // and value it had.
            if(this.editorState.grungeSettings != null)
            {
                switch(this.effectIndex)
                {
                    // For each effect the lower bound, step, upper bound and current value all
                    // come from grungeSettings, and the title text on editorState is changed to
                    // that effect's name.
                    case 0:
                        this.effectSlider.drawProgressFromCenter(false);
                        this.effectSlider.setValueFrom(this.editorState.grungeSettings.getTransparencyMin());
                        this.effectSlider.setStepSize(this.editorState.grungeSettings.getTransparencyStep());
                        this.effectSlider.setValueTo(this.editorState.grungeSettings.getTransparencyMax());
                        this.effectSlider.setValue(this.editorState.grungeSettings.getTransparency());
                        this.editorState.titleText.setText(getResources().getString(R.string.transparency));
                        break;
                    case 1:
                        this.effectSlider.drawProgressFromCenter(false);
                        this.effectSlider.setValueFrom(this.editorState.grungeSettings.getEmbossMin());
                        this.effectSlider.setStepSize(this.editorState.grungeSettings.getEmbossStep());
                        this.effectSlider.setValueTo(this.editorState.grungeSettings.getEmbossMax());
                        this.effectSlider.setValue(this.editorState.grungeSettings.getEmboss());
                        this.editorState.titleText.setText(getResources().getString(R.string.emboss));
                        break;
                    case 2:
                        this.effectSlider.drawProgressFromCenter(false);
                        this.effectSlider.setValueFrom(this.editorState.grungeSettings.getHueMin());
                        this.effectSlider.setStepSize(this.editorState.grungeSettings.getHueStep());
                        this.effectSlider.setValueTo(this.editorState.grungeSettings.getHueMax());
                        this.effectSlider.setValue(this.editorState.grungeSettings.getHue());
                        this.editorState.titleText.setText(getResources().getString(R.string.hue));
                        break;
                }
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this.activity, "ImageEditorGrungeTabEffect", "initialize_sliderlayout", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    private void initialize_recyclerlayout()
    {
        try
        {
            // Order here must match the switch cases above: position 0 is transparency, 1 emboss,
            // 2 hue.
            ArrayList<IntBox> items = new ArrayList<>();

            items.add(new IntBox(R.drawable.opacity));
            items.add(new IntBox(R.drawable.emboss));
            items.add(new IntBox(R.drawable.hue));

            // Passing this fragment lets the adapter share effectIndex and trigger
            // initializeSliderLayout.
            GrungeEffectAdapter adapter = new GrungeEffectAdapter(items, this.activity, this);
            this.effectList.setAdapter(adapter);
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this.activity, "ImageEditorEdit", "initialize_recyclerviewlayout", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    private void initialize_click()
    {
        try
        {
            // Label text depends on effectIndex at the moment it is drawn, so switching effects
            // changes the format too.
            this.effectSlider.setLabelFormatter(value -> {
                return getFormattedValue(value);
            });

            // Settings are written only when the finger lifts, so dragging moves the thumb without
            // reapplying the effect at each step.
            this.effectSlider.addOnSliderTouchListener(new com.google.android.material.slider.Slider.OnSliderTouchListener() {
                @Override
                public void onStartTrackingTouch(com.google.android.material.slider.Slider slider) {
                }

                @Override
                public void onStopTrackingTouch(com.google.android.material.slider.Slider slider) {
                    try
                    {
                        if(editorState.grungeSettings != null)
                        {
                            // The cast truncates toward zero, e.g. 42.7 becomes 42, and that whole
                            // number is what gets compared and stored.
                            int newValue = (int) slider.getValue();

                            switch(effectIndex)
                            {
                                case 0:
                                    // Skips addGrunge when the value is unchanged, so a touch that
                                    // ends where it started does no work.
                                    if(editorState.grungeSettings.getTransparency() != newValue)
                                    {
                                        editorState.grungeSettings.setTransparency(newValue);
                                        editorState.addGrunge(true);
                                    }
                                    break;
                                case 1:
                                    if(editorState.grungeSettings.getEmboss() != newValue)
                                    {
                                        editorState.grungeSettings.setEmboss(newValue);
                                        editorState.addGrunge(true);
                                    }
                                    break;
                                case 2:
                                    if(editorState.grungeSettings.getHue() != newValue)
                                    {
                                        editorState.grungeSettings.setHue(newValue);
                                        editorState.addGrunge(true);
                                    }
                                    break;
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        new ErrorLogger().logError(activity, "ImageEditorGrungeTabEffect", "onStopTrackingTouch", e.getMessage(), 2, true, activity.lifecycleState);
                    }
                }
            });
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this.activity, "ImageEditorGrungeTabEffect", "initialize_click", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    private String getFormattedValue(float value)
    {
        // Default text for any index, and the emboss and hue result when the value is at least 1:
        // the whole-number part, e.g. 37.9 gives "37".
        String formattedValue = String.valueOf((int) value);
        try
        {
            switch(effectIndex)
            {
                case 0:
                    // Below 1 the transparency label reads the disabled string; otherwise 50.0
                    // shows as "50%".
                    if(value < 1f)
                    {
                        formattedValue = getResources().getString(R.string.disabled);
                    }
                    else
                    {
                        formattedValue = (int) value + "%";
                    }
                    break;
                case 1:
                // Emboss and hue show only the number, or the disabled string for any value below
                // 1, negatives included.
                case 2:
                    if(value < 1f)
                    {
                        formattedValue = getResources().getString(R.string.disabled);
                    }
                    break;
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this.activity, "ImageEditorGrungeTabEffect", "getFormattedValue", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
        // If a resource lookup throws, the plain number set at the start is returned.
        return formattedValue;
    }
}
