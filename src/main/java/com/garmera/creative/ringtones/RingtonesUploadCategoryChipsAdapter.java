/*
 * Shows ringtone tags as tappable chips in a RecyclerView and lets the user pick up to three of
 * them for an upload. The picked tag ids live in one string, kept sorted and comma-terminated.
 * Binding reads that string to style each chip, and each tap rewrites it. A tap either starts the
 * selection, removes the tapped id, or adds it if fewer than three are chosen, and selected_count
 * changes in step with the string. Callers read and preload the selection through
 * get_selectedcategory and set_selectedcategory.
 */
package com.garmera.creative.ringtones;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsRingtonesTag;
import com.garmera.creative.cls.ClsSettings;

import java.util.Arrays;
import java.util.List;

public class RingtonesUploadCategoryChipsAdapter extends RecyclerView.Adapter<RingtonesUploadCategoryChipsAdapter.MyViewHolder>  {

    private Context context;
    // Selected tag ids, each followed by a comma
    private String selected_category = "";
    /**
     * Number of ids in selected_category. It is compared against 3 to cap the selection and is
     * adjusted on every add or remove.
     */
    private int selected_count = 0;
    /**
     * Tags backing the chips, one per position. getItemCount uses its size, and taps match the
     * chip text against each tag's name.
     */
    private List<ClsRingtonesTag> list_tag;
    private ClsSettings settings;

    public RingtonesUploadCategoryChipsAdapter(Context pcontext, List<ClsRingtonesTag> plist_tag, ClsSettings psettings) {

        this.context = pcontext;
        this.settings = psettings;
        this.list_tag = plist_tag;

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        try {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_chips_upload,parent,false);
            return new MyViewHolder(v);
        }
        catch (Exception ignored) {
            // The failure is logged through ClsError, and null is returned instead of a holder.
            new ClsError().add_error(context, "RingtonesUploadCategoryChipsAdapter", "onCreateViewHolder", ignored.getMessage());
            return null;
        }
    }

    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        try {

            // Views are recycled, so the unselected background and color are applied first. They
            // are overridden below only when this tag's id is in the selection.
            holder.mTextView.setBackground(ContextCompat.getDrawable(context, R.drawable.chips_tag));
            if (settings.get_nightmode() == true) {
                holder.mTextView.setTextColor(context.getResources().getColor(R.color.dark_text_color_secondary));
            }
            else {
                holder.mTextView.setTextColor(context.getResources().getColor(R.color.text_color_secondary));
            }

            // The selection is scanned only when it holds something. Splitting "3,7," yields
            // ["3","7"], so each id is compared whole and "3" does not match "13".
            if (selected_category.isEmpty() != true || selected_category.equals("") != true) {
                String[] tags = selected_category.split(",");
                for (int ii = 0; ii < tags.length; ii++) {
                    if (tags[ii].equals(list_tag.get(position).id)) {
                        holder.mTextView.setBackground(ContextCompat.getDrawable(context, R.drawable.chips_tag_select));
                        holder.mTextView.setTextColor(context.getResources().getColor(R.color.dark_text_color_primary));
                        break;
                    }
                }
            }

            holder.mTextView.setText(list_tag.get(position).name);

            // The listener keeps the position it was bound with and rewrites selected_category
            // directly, so the chip's style and the stored string change together.
            holder.mRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onClick(View v) {
                    try {

                        // With no selection yet, this chip becomes the only one: tag id 5 gives
                        // "5," and a count of 1, and the cap does not need checking.
                        if (selected_category.isEmpty() == true || selected_category.equals("") == true) {
                            holder.mTextView.setBackground(ContextCompat.getDrawable(context, R.drawable.chips_tag_select));
                            holder.mTextView.setTextColor(context.getResources().getColor(R.color.dark_text_color_primary));
                            selected_category = list_tag.get(position).id + ",";
                            selected_count = 1;
                        }
                        else {
                            // Finds the tapped tag by matching the chip's shown name against each
                            // tag's name. If several tags share that name, the last one wins.
                            ClsRingtonesTag clstag = null;
                            for (int ii = 0; ii < list_tag.size(); ii++) {
                                if (list_tag.get(ii).name.equals(holder.mTextView.getText().toString()) == true) {
                                    clstag = list_tag.get(ii);
                                }
                            }

                            String[] tags = selected_category.split(",");

                            boolean ischecked = false;

                            // Each occurrence of the tapped id is unstyled and blanked in place
                            // rather than removed. The array keeps its length, and the blanks are
                            // dropped when the string is rebuilt.
                            for (int ii = 0; ii < tags.length; ii++) {
                                if (tags[ii].equals(clstag.id) == true) {
                                    holder.mTextView.setBackground(ContextCompat.getDrawable(context, R.drawable.chips_tag));
                                    if (settings.get_nightmode() == true) {
                                        holder.mTextView.setTextColor(context.getResources().getColor(R.color.dark_text_color_secondary));
                                    }
                                    else {
                                        holder.mTextView.setTextColor(context.getResources().getColor(R.color.text_color_secondary));
                                    }
                                    tags[ii] = "";
                                    ischecked = true;
                                }
                            }

                            if (ischecked == false) {
                                // Adding is refused once three are chosen. The chip keeps its
                                // unselected style and only a toast is shown.
                                if (selected_count >= 3) {
                                    Toast.makeText(context, context.getString(R.string.maxcategory), Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    holder.mTextView.setBackground(ContextCompat.getDrawable(context, R.drawable.chips_tag_select));
                                    holder.mTextView.setTextColor(context.getResources().getColor(R.color.dark_text_color_primary));
                                    // Copies the current ids into an array one longer and puts the
                                    // new id last, then sorts and rebuilds. For example, "3,7,"
                                    // plus 5 gives ["3","7","5"], sorted to "3,5,7," with a count
                                    // of 3. The sort compares strings, so "12" comes before "3".
                                    String[] selectedtags = new String[tags.length + 1];
                                    for (int ii = 0; ii < selectedtags.length - 1; ii++) {
                                        selectedtags[ii] = tags[ii];
                                    }
                                    selectedtags[selectedtags.length -1] = clstag.id;
                                    Arrays.sort(selectedtags);
                                    selected_category = "";
                                    for (int ii = 0; ii < selectedtags.length; ii++) {
                                        if (selectedtags[ii].isEmpty() != true || selectedtags[ii].equals("") != true) {
                                            selected_category += selectedtags[ii] + ",";
                                        }
                                    }
                                    selected_count += 1;
                                }

                            }
                            else {
                                // On the removal path, "3,5,7," minus 5 leaves ["3","","7"]. That
                                // sorts to ["","3","7"], is rebuilt as "3,7,", and the count drops
                                // to 2.
                                Arrays.sort(tags);
                                selected_category = "";
                                for (int ii = 0; ii < tags.length; ii++) {
                                    if (tags[ii].isEmpty() != true || tags[ii].equals("") != true) {
                                        selected_category += tags[ii] + ",";
                                    }
                                }
                                selected_count -= 1;
                            }

                        }

                    }
                    catch (Exception ignored) {
                        new ClsError().add_error(context, "RingtonesUploadCategoryChipsAdapter", "onClick", ignored.getMessage());
                    }
                }
            });
        }
        catch (Exception ignored) {
            new ClsError().add_error(context, "RingtonesUploadCategoryChipsAdapter", "onBindViewHolder", ignored.getMessage());
        }
    }


    @Override
    public int getItemCount() {
        return list_tag.size();
    }

    /**
     * Holds the chip's clickable container and its label, looked up once per inflated view.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout mRelativeLayout;
        public TextView mTextView;

        public MyViewHolder(View view) {
            super(view);
            mRelativeLayout = view.findViewById(R.id.layout_chips);
            mTextView = view.findViewById(R.id.textView_chips);
        }
    }

    /**
     * Returns the comma-terminated id string, as built by taps or set by set_selectedcategory.
     */
    public String get_selectedcategory() {
        return selected_category;
    }

    /**
     * Replaces the selection, which should be in the same comma-terminated form, and recounts it.
     * String.split drops the trailing empty piece, so "3,7," counts 2. Chips that are already
     * bound keep their style until they are rebound.
     */
    public void set_selectedcategory(String tag) {
        try {
            selected_category = tag;
            selected_count = selected_category.split(",").length;
        }
        catch (Exception ignored) {
            new ClsError().add_error(context, "RingtonesUploadCategoryChipsAdapter", "set_selectedcategory", ignored.getMessage());
        }
    }
}
