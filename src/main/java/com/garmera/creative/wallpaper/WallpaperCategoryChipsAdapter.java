/*
 * Displays a fixed array of wallpaper category names as read-only chips in a RecyclerView, one
 * chip per array entry in order. Each row inflates recycler_chips, and binding only sets the label
 * text. Errors during inflate or bind are logged through ClsError.
 */
package com.garmera.creative.wallpaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;

public class WallpaperCategoryChipsAdapter extends RecyclerView.Adapter<WallpaperCategoryChipsAdapter.MyViewHolder> {

    private Context context;
    private String[] tags;

    public WallpaperCategoryChipsAdapter(Context pcontext, String[] ptags) {
        this.context = pcontext;
        this.tags = ptags;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        try {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_chips,parent,false);
            MyViewHolder vh = new MyViewHolder(v);
            return vh;
        }
        catch (Exception ignored) {
            // On failure the error is logged and null is returned in place of a holder.
            new ClsError().add_error(context, "WallpaperCategoryChipsAdapter", "onCreateViewHolder", ignored.getMessage(), 0, false, 3);
            return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int i) {
        try {
            // Position i indexes tags directly, so each row shows the array entry at the same
            // index.
            holder.mTextView.setText(tags[i]);
        }
        catch (Exception ignored) {
            new ClsError().add_error(context, "WallpaperCategoryChipsAdapter", "onBindViewHolder", ignored.getMessage(), 0, false, 3);
        }
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the array given to the constructor, which is not replaced
        // afterwards.
        return tags.length;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView mTextView;

        public MyViewHolder(View view) {
            super(view);
            mTextView = view.findViewById(R.id.textView_chips);
        }
    }
}
