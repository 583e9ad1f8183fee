/*
 * Lists FontItem entries in a RecyclerView, one card per font, each showing the title and a sample
 * line drawn in that font. The adapter keeps the list it was given and reads its size on each
 * count. A tap on a card hands that row's item to FontActivity.selectFont. Failures while
 * creating, binding or clicking are caught and passed to ClsError along with the activity and its
 * state, so a bad font logs an error instead of crashing the list.
 */
package com.garmera.creative.editor_font;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import font.FontItem;

import java.util.ArrayList;

public class FontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<FontItem> list_font;
    private final FontActivity fontactivity;

    public FontAdapter(ArrayList<FontItem> list_font, FontActivity fontactivity) {
        this.list_font = list_font;
        this.fontactivity = fontactivity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try {
            View view;

            view = LayoutInflater.from(fontactivity).inflate(R.layout.recycler_font, parent, false);

            return new ViewHolderFont(view);
        } catch(Exception e) {
            new ClsError().add_error(fontactivity, "FontAdapter", "onCreateViewHolder", e.getMessage(), 0, true, fontactivity.state);

            return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            // The cast holds because onCreateViewHolder only creates ViewHolderFont.
            ViewHolderFont view_holder_font = (ViewHolderFont)holder;

            final FontItem font = list_font.get(position);

            view_holder_font.text_title.setText(font.get_title());

            Typeface font_file = null;

            // A file path wins over a resource id, and a default-resource item with no path leaves
            // font_file null. For example, an item that has both a path and a resource loads only
            // from the path.
            if (font.has_path())
                font_file = Typeface.createFromFile(font.get_path());
            else if (!font.is_defaultresource())
                font_file = ResourcesCompat.getFont(fontactivity, font.get_resource());

            // When null, the default typeface is set, so a recycled holder drops an earlier row's
            // typeface.
            view_holder_font.text_description.setTypeface(font_file != null ? font_file : Typeface.DEFAULT);

            view_holder_font.text_description.setText("aA bB cC dD eE fF gG hH iI jJ kK lL mM nN oO pP qQ rR sS tT uU vV wW xX yY zZ 1234567890");

            // Each bind replaces the listener, so a recycled card selects the font of its current
            // row, which is captured here.
            view_holder_font.layout_font.setOnClickListener((view) -> {
                try {
                    fontactivity.selectFont(font);
                } catch(Exception e) {
                    new ClsError().add_error(fontactivity, "FontAdapter", "onClick", e.getMessage(), 2, true, fontactivity.state);
                }
            });

        } catch (Exception e) {
            new ClsError().add_error(fontactivity, "FontAdapter", "onBindViewHolder", e.getMessage(), 0, true, fontactivity.state);
        }
    }

    @Override
    public int getItemCount() {
        return list_font.size();
    }

    /**
     * The class is kept non-static so its constructor can reach fontactivity for error reporting.
     */
    public class ViewHolderFont extends RecyclerView.ViewHolder {

        public CardView layout_font;
        public TextView text_title;
        public TextView text_description;

        public ViewHolderFont(View view) {
            super(view);

            try {
                layout_font = view.findViewById(R.id.layout_font);
                text_title = view.findViewById(R.id.text_title);
                text_description = view.findViewById(R.id.text_description);
            } catch (Exception e) {
                new ClsError().add_error(fontactivity, "FontAdapter", "ViewHolder", e.getMessage(), 0, true, fontactivity.state);
            }
        }
    }
}
