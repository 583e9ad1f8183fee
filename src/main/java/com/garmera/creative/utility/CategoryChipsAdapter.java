/*
 * RecyclerView adapter that shows an array of tag strings as tappable chips and lets the user pick
 * up to three of them. Each tap on a chip toggles its tag in a shared selection string and
 * restyles that chip right away. onBindViewHolder reads the same string to decide each chip's
 * style whenever it is redrawn. The selection can be preloaded with set_selectedcategory and read
 * back with get_selectedcategory.
 */
package com.garmera.creative.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSettings;

import java.util.Arrays;

public class CategoryChipsAdapter extends RecyclerView.Adapter<CategoryChipsAdapter.MyViewHolder> {

    private Context context;
    /**
     * Night mode setting, used to choose the unselected chip's text colour.
     */
    private ClsSettings settings;
    /**
     * Chip labels; the position passed to onBindViewHolder indexes this array, and its length is
     * the item count.
     */
    private String[] tags;
    // Selected tags, each followed by a comma (e.g. "a,b,")
    private String selected_category = "";
    /**
     * Number of tags in selected_category. Taps that would add a fourth tag are refused once this
     * reaches 3.
     */
    private int selected_count = 0;

    public CategoryChipsAdapter(Context context, String[] tags, ClsSettings settings) {
        this.context = context;
        this.settings = settings;
        this.tags = tags;
    }

    @Override
    public CategoryChipsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_chips_upload, parent, false);
            return new CategoryChipsAdapter.MyViewHolder(itemView);
        } catch (Exception e) {
            // On failure the error is logged and null is returned in place of a holder.
            new ClsError().add_error(context, "CategoryChipsAdapter", "onCreateViewHolder", e.getMessage());
        }

        return null;
    }

    @Override
    public void onBindViewHolder(CategoryChipsAdapter.MyViewHolder holder, int position) {
        try {
            // Every chip is first styled as unselected. Only chips whose tag is in the
            // selection are then restyled as selected.
            holder.mTextView.setBackground(context.getResources().getDrawable(R.drawable.chips_tag));
            holder.mTextView.setTextColor(context.getResources().getColor(settings.get_nightmode() ? R.color.dark_text_color_primary : R.color.text_color_primary));
            // Each chip is checked against the selection on every bind, so a recycled view never
            // keeps the styling of the tag it showed before.
            if (!selected_category.isEmpty() || !selected_category.equals("")) {
                // Trailing empty strings are dropped by split, so "a,b," gives ["a","b"].
                String[] category = selected_category.split(",");
                for (int i = 0; i < category.length; i++) {
                    if (category[i].equals(tags[position])) {
                        holder.mTextView.setBackground(context.getResources().getDrawable(R.drawable.chips_tag_select));
                        holder.mTextView.setTextColor(context.getResources().getColor(R.color.dark_text_color_primary));
                        break;
                    }
                }
            }

            holder.mTextView.setText(tags[position]);

            holder.mRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // With nothing selected, the tapped tag becomes the whole selection.
                        if(selected_category.isEmpty() && selected_category.equals("")) {
                            holder.mTextView.setBackground(context.getResources().getDrawable(R.drawable.chips_tag_select));
                            holder.mTextView.setTextColor(context.getResources().getColor(R.color.dark_text_color_primary));
                            selected_category = tags[position] + ",";
                            selected_count = 1;
                        } else {
                            String[] category = selected_category.split(",");
                            Boolean exist = false;
                            for (int i = 0; i < category.length; i++) {
                                // The match is made against the chip's displayed text, which
                                // onBindViewHolder set from tags[position].
                                if (category[i].equals(holder.mTextView.getText().toString())) {
                                    holder.mTextView.setBackground(context.getResources().getDrawable(R.drawable.chips_tag));
                                    if (settings.get_nightmode()){
                                        holder.mTextView.setTextColor(context.getResources().getColor(R.color.dark_text_color_primary));
                                    } else {
                                        holder.mTextView.setTextColor(context.getResources().getColor(R.color.text_color_primary));
                                    }
                                    // A matched tag is blanked rather than removed from the array.
                                    // The rebuild below skips blank entries.
                                    category[i] = "";
                                    exist = true;
                                }
                            }

                            if (exist) {
                                // Sorting moves the blank entries to the front. Example:
                                // "art,food," with food tapped gives ["art",""], which sorts to
                                // ["","art"] and rebuilds as "art,".
                                Arrays.sort(category);
                                selected_category = "";
                                for (String s : category) {
                                    if (!s.isEmpty() || !s.equals("")) {
                                        selected_category += s + ",";
                                    }
                                }
                                selected_count--;
                            } else {
                                // Adding a tag is refused with a toast once three are already
                                // selected. Removing a tag is always allowed.
                                if (selected_count >= 3) {
                                    Toast.makeText(context, context.getString(R.string.maxcategory), Toast.LENGTH_SHORT).show();
                                } else {
                                    holder.mTextView.setBackground(context.getResources().getDrawable(R.drawable.chips_tag_select));
                                    holder.mTextView.setTextColor(context.getResources().getColor(R.color.dark_text_color_primary));

                                    // The current tags are copied into an array one slot longer,
                                    // and the tapped tag goes in the last slot.
                                    String[] additional = new String[category.length + 1];
                                    for (int i = 0; i < additional.length - 1; i++) {
                                        additional[i] = category[i];
                                    }
                                    additional[additional.length - 1] = holder.mTextView.getText().toString();
                                    // The selection is kept sorted. Example: "food," with art
                                    // tapped gives ["food","art"], which sorts and rebuilds as
                                    // "art,food,".
                                    Arrays.sort(additional);

                                    selected_category = "";
                                    for (String s : additional) {
                                        if (!s.isEmpty() || !s.equals("")) {
                                            selected_category += s + ",";
                                        }
                                    }
                                    selected_count++;
                                }
                            }
                        }
                    } catch (Exception e) {
                        new ClsError().add_error(context, "CategoryChipsAdapter", "onClick", e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            new ClsError().add_error(context, "CategoryChipsAdapter", "onBindViewHolder", e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return tags.length;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder{
        public RelativeLayout mRelativeLayout;
        public TextView mTextView;

        /**
         * Looks up the chip's container, which receives clicks, and its label.
         */
        public MyViewHolder(View view) {
            super(view);

            mRelativeLayout = view.findViewById(R.id.layout_chips);
            mTextView = view.findViewById(R.id.textView_chips);
        }
    }

    /**
     * After any tap, the value is the selected tags in sorted order, each followed by a comma.
     */
    public String get_selectedcategory() {
        return selected_category;
    }

    /**
     * Expects the same comma-separated form. The count is the number of split elements:
     * "art,food," gives 2, because split drops trailing empties.
     */
    public void set_selectedcategory(String category) {
        try {
            selected_category = category;
            String[] category_array = selected_category.split(",");
            selected_count = category_array.length;
        } catch (Exception e) {
            new ClsError().add_error(context, "CategoryChipsAdapter", "set_selectedcategory", e.getMessage());
        }
    }
}
