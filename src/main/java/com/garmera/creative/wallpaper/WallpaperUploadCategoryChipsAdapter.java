/*
 * Shows a fixed list of wallpaper tags as tappable chips and tracks which ones the user has
 * picked, up to three. The selection is held in one comma-terminated string of tag ids plus a
 * count, shared by binding and the click handler. Binding reads the string to style each chip, and
 * a tap rewrites both the string and the count. Callers can seed the selection with
 * set_selectedcategory, so that later binding shows those chips as selected, and read it back with
 * get_selectedcategory. Errors in each method are logged through ClsError instead of being thrown.
 */
package com.garmera.creative.wallpaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.cls.ClsWallpaperTag;

import java.util.Arrays;
import java.util.List;

/**
 * Taps change only the selection string and count. Nothing here calls notify methods, so a tapped
 * chip is restyled directly on its holder's views.
 */
public class WallpaperUploadCategoryChipsAdapter extends RecyclerView.Adapter<WallpaperUploadCategoryChipsAdapter.MyViewHolder>
{
    /**
     * Caches the chip's clickable container and its label, both found in
     * R.layout.recycler_chips_upload, so binding does not look them up again.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder
    {
        public RelativeLayout mRelativeLayout;
        public TextView mTextView;

        public MyViewHolder(View v)
        {
            super(v);
            mRelativeLayout = v.findViewById(R.id.layout_chips);
            mTextView = v.findViewById(R.id.textView_chips);
        }
    }

    /**
     * Holds the tags shown as chips, one per position. Its size is the item count, and each tag's
     * id is matched against pieces of the selection string.
     */
    private List<ClsWallpaperTag> list_tag;
    /**
     * Read for night mode, which chooses the text color of unselected chips.
     */
    private ClsSettings settings;
    private Context context;
    // Comma-terminated list of selected tag ids, e.g. "3,7,"
    private String selected_category = "";
    /**
     * Counts the ids in the selection. A new tag can be added only while this is below 3.
     */
    private int selected_count = 0;

    /**
     * Keeps the list reference as given, and every bind and click reads it.
     */
    public WallpaperUploadCategoryChipsAdapter(Context context, List<ClsWallpaperTag> list_tag, ClsSettings settings) {
        this.context = context;
        this.settings = settings;
        this.list_tag = list_tag;
    }

    @Override
    public WallpaperUploadCategoryChipsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null if inflation throws; the error is then logged and null is returned.
        WallpaperUploadCategoryChipsAdapter.MyViewHolder vh = null;

        try
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_chips_upload, parent, false);

            vh = new WallpaperUploadCategoryChipsAdapter.MyViewHolder(v);

        }
        catch (Exception e)
        {
            new ClsError().add_error(context, "WallpaperUploadCategoryChipsAdapter", "onCreateViewHolder", e.getMessage());
        }

        return vh;

    }

    @Override
    public void onBindViewHolder(final WallpaperUploadCategoryChipsAdapter.MyViewHolder holder, final int position) {

        try
        {
            // Every chip is first styled as unselected, so a recycled view drops an earlier
            // selected style. split drops the trailing empty piece, so "3,7," yields ["3","7"].
            holder.mTextView.setBackground(ContextCompat.getDrawable(context, R.drawable.chips_tag));
            holder.mTextView.setTextColor(context.getResources().getColor(settings.get_nightmode() == true ? R.color.dark_text_color_secondary : R.color.text_color_secondary));
            // With an empty selection the loop is skipped, so every chip keeps the unselected
            // style.
            if (selected_category.isEmpty() == false || selected_category.equals("") == false)
            {
                String[] split_category = selected_category.split(",");

                for (int i = 0; i < split_category.length; i++)
                {
                    // Only selected chips are restyled here, over the unselected style set above.
                    if (split_category[i].equals(list_tag.get(position).id) == true)
                    {
                        holder.mTextView.setBackground(ContextCompat.getDrawable(context, R.drawable.chips_tag_select));
                        holder.mTextView.setTextColor(context.getResources().getColor(R.color.dark_text_color_primary));
                        break;
                    }
                }
            }

            // The click handler later uses this label text to find the chip's tag by name.
            holder.mTextView.setText(list_tag.get(position).name);

            // A tap toggles this chip. The tag is added when it is absent and room remains, or
            // removed when it is present, and the selection string is rebuilt in sorted order each
            // time.
            holder.mRelativeLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // With nothing selected, the tapped tag becomes the only entry; for
                        // example, id "4" gives "4," and a count of 1.
                        if (selected_category.isEmpty() == true && selected_category.equals("") == true)
                        {
                            holder.mTextView.setBackground(ContextCompat.getDrawable(context, R.drawable.chips_tag_select));
                            holder.mTextView.setTextColor(context.getResources().getColor(R.color.dark_text_color_primary));

                            selected_category = list_tag.get(position).id + ",";
                            selected_count = 1;
                        }
                        else
                        {
                            // The tag is found by the chip's displayed name rather than by
                            // position. If two tags share a name, the last match in the list is
                            // used.
                            ClsWallpaperTag myTag = null;

                            for (int i=0; i < list_tag.size(); i++)
                            {
                                if (list_tag.get(i).name.equals(holder.mTextView.getText().toString()))
                                {
                                    myTag = list_tag.get(i);
                                }
                            }

                            // Splits the current selection into its id pieces so the tapped id can
                            // be searched for.
                            String[] split_category = selected_category.split(",");

                            boolean oldtag = false;

                            // Deselect the tag if it is already in the selection
                            for (int i = 0; i < split_category.length; i++)
                            {
                                if (split_category[i].equals(myTag.id) == true)
                                {
                                    oldtag = true;

                                    holder.mTextView.setBackground(ContextCompat.getDrawable(context, R.drawable.chips_tag));
                                    if (settings.get_nightmode() == true)
                                    {
                                        holder.mTextView.setTextColor(context.getResources().getColor(R.color.dark_text_color_secondary));
                                    }
                                    else
                                    {
                                        holder.mTextView.setTextColor(context.getResources().getColor(R.color.text_color_secondary));
                                    }

                                    // Blanking the piece marks it as removed, and blank pieces are
                                    // skipped when the string is rebuilt.
                                    split_category[i] = "";
                                }
                            }

                            if (oldtag == false)
                            {
                                // Once three tags are selected, a new tag is refused with a toast,
                                // and neither the string nor the chip changes.
                                if (selected_count >= 3)
                                {
                                    Toast.makeText(context, context.getString(R.string.maxcategory), Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    holder.mTextView.setBackground(ContextCompat.getDrawable(context, R.drawable.chips_tag_select));
                                    holder.mTextView.setTextColor(context.getResources().getColor(R.color.dark_text_color_primary));

                                    // Copies the existing pieces into an array one slot longer,
                                    // leaving the last slot for the new id.
                                    String[] new_category = new String[split_category.length + 1];

                                    for (int i = 0; i < new_category.length - 1; i++)
                                    {
                                        new_category[i] = split_category[i];
                                    }

                                    new_category[new_category.length -1] = myTag.id;
                                    // Sorting compares strings, so "10" comes before "9". For
                                    // example, "3,7," plus "5" gives ["3","5","7"], which becomes
                                    // "3,5,7,".
                                    Arrays.sort(new_category);

                                    selected_category = "";

                                    // Rebuilds the comma-terminated form, skipping any empty
                                    // piece.
                                    for (int i = 0; i < new_category.length; i++)
                                    {
                                        if (new_category[i].isEmpty() == false || new_category[i].equals("") == false)
                                        {
                                            selected_category = selected_category + new_category[i] + ",";
                                        }
                                    }

                                    selected_count = selected_count + 1;
                                }
                            }
                            else
                            {
                                // For example, removing "3" from "3,5,7," leaves ["","5","7"].
                                // After sorting, the loop below skips the blank piece and yields
                                // "5,7,", and the count falls to 2.
                                Arrays.sort(split_category);

                                selected_category = "";

                                for (int i = 0; i < split_category.length; i++)
                                {
                                    if (split_category[i].isEmpty() == false || split_category[i].equals("") == false)
                                    {
                                        selected_category = selected_category + split_category[i] + ",";
                                    }
                                }

                                selected_count = selected_count - 1;
                            }
                        }

                    }
                    catch (Exception e)
                    {
                        new ClsError().add_error(context,"WallpaperUploadCategoryChipsAdapter", "onClick", e.getMessage());
                    }
                }

            });

        }
        catch (Exception e)
        {
            new ClsError().add_error(context, "WallpaperUploadCategoryChipsAdapter", "onBindViewHolder", e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        // Returns one chip per tag.
        return list_tag.size();
    }

    /**
     * Returns the comma-terminated id string, which is empty when nothing is selected.
     */
    public String get_selectedcategory()
    {
        return selected_category;
    }

    /**
     * Replaces the selection with the given string, in the same comma-terminated form, and
     * recounts it.
     */
    public void set_selectedcategory(String category)
    {
        try {
            selected_category = category;

            String[] split_category = selected_category.split(",");

            // split drops the trailing empty piece, so "3,7," gives a count of 2.
            selected_count = split_category.length;

        }
        catch (Exception e)
        {
            new ClsError().add_error(context, "WallpaperUploadCategoryChipsAdapter", "set_selectedcategory", e.getMessage());
        }
    }
}
