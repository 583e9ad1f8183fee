/*
 * Feeds the horizontal strip of effect icons in the grunge effect tab, where each IntBox item
 * carries a drawable resource id shown on one ImageButton. The selection lives in the owning
 * fragment's effectIndex, not here. Binding marks the button whose position equals that index. A
 * tap writes its position back, asks the fragment to reconfigure the slider, then posts a full
 * rebind so the old icon is cleared. Every callback catches its own exceptions and logs them
 * through ErrorLogger.
 */
package app.imageeditor;

import androidx.core.content.ContextCompat;
import app.core.ErrorLogger;
import app.core.IntBox;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.image_editor.ImageEditorActivity;

import java.util.ArrayList;

/**
 * Raw adapter type, so holders and items are cast when used; items must hold IntBox entries or
 * binding throws and the error is logged.
 */
public class GrungeEffectAdapter extends RecyclerView.Adapter {

    //Instance variables
    private final ArrayList items;
    private final ImageEditorActivity activity;
    /**
     * Owner whose effectIndex, effectList and initializeSliderLayout are read or called on every
     * bind and tap.
     */
    private final GrungeEffectTabFragment fragment;
    //End instance variables

    GrungeEffectAdapter(ArrayList items, ImageEditorActivity activity, GrungeEffectTabFragment fragment)
    {
        this.items = items;
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        try
        {
            // attachToRoot is false because RecyclerView adds the item view to the parent itself.
            View iconView = LayoutInflater.from(activity).inflate(R.layout.recycler_icons, parent, false);

            return new IconViewHolder(iconView);
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this.activity, "ImageEditorGrungeTabEffectAdapter", "onCreateViewHolder", e.getMessage(), 0, true, this.activity.lifecycleState);

            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        try
        {
            final IconViewHolder viewHolder =(IconViewHolder)holder;
            // Position indexes items directly, so list order decides which effect index each icon
            // stands for: with the fragment's list, 0 is opacity, 1 emboss and 2 hue.
            IntBox item = (IntBox) this.items.get(position);

            viewHolder.imageButton.setImageDrawable(ContextCompat.getDrawable(this.activity, item.value));
            // Exactly one button is selected when effectIndex lies within the list; an index
            // outside it leaves every button unselected.
            viewHolder.imageButton.setSelected(position == this.fragment.effectIndex);

            viewHolder.imageButton.setOnClickListener(view -> {
                try
                {
                    // The position was captured at bind time; every tap ends in a full rebind, so
                    // each holder's captured position is refreshed after any tap.
                    fragment.effectIndex = position;
                    // Marks this button at once; the old selection keeps showing until the posted
                    // rebind runs.
                    viewHolder.imageButton.setSelected(true);
                    fragment.initializeSliderLayout();

                    // Posting to the list defers the full rebind until after this click handler
                    // has returned.
                    fragment.effectList.post(() -> {
                        try
                        {
                            notifyDataSetChanged();
                        }
                        catch(Exception e)
                        {
                            //Произошла ошибка!
                        }
                    });
                }
                catch(Exception e)
                {
                    new ErrorLogger().logError(activity, "ImageEditorGrungeTabEffectAdapter", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(activity, "ImageEditorGrungeTabEffectAdapter", "onBindViewHolder", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    @Override
    public int getItemCount()
    {
        try
        {
            return this.items.size();
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(activity, "ImageEditorGrungeTabEffectAdapter", "getItemCount", e.getMessage(), 0, true, activity.lifecycleState);

            // Returning 0 makes the list show no icons.
            return 0;
        }
    }

    public class IconViewHolder extends RecyclerView.ViewHolder
    {
        private ImageButton imageButton;

        public IconViewHolder(View view)
        {
            super(view);

            try
            {
                this.imageButton = view.findViewById(R.id.image_button);
            }
            catch(Exception e)
            {
                new ErrorLogger().logError(activity, "ImageEditorGrungeTabEffectAdapter", "ViewHolderImageEditorGrungeTabEffect", e.getMessage(), 0, true, activity.lifecycleState);
            }
        }
    }
}
