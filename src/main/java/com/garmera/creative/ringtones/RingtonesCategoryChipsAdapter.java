/*
 * RecyclerView adapter that shows each string of tags as one chip, binding position i to tags[i].
 * The item count is the array length, so the list shows exactly the array's entries in order.
 * Errors while creating or binding a row are logged through ClsError rather than thrown.
 */
package com.garmera.creative.ringtones;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;

public class RingtonesCategoryChipsAdapter extends RecyclerView.Adapter<RingtonesCategoryChipsAdapter.MyViewHolder> {

    private Context context;
    private String[] tags;

    /**
     * Looks up the chip text view once per inflated row, so binds don't search the view tree
     * again.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView mTextView;

        public MyViewHolder(View view) {
            super(view);
            mTextView = (TextView) view.findViewById(R.id.textView_chips);
        }

    }

    public RingtonesCategoryChipsAdapter(Context context, String[] tags) {

        this.context = context;
        this.tags = tags;

    }

    @Override
    public RingtonesCategoryChipsAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewgroup, int i) {

        try {

            // Parent is passed for layout params but not attached, since RecyclerView adds the row
            // itself.
            View view = LayoutInflater.from(viewgroup.getContext()).inflate(R.layout.recycler_chips, viewgroup, false);
            RingtonesCategoryChipsAdapter.MyViewHolder mViewHolder = new RingtonesCategoryChipsAdapter.MyViewHolder(view);
            return mViewHolder;

        } catch (Exception e) {
            new ClsError().add_error(context, "RingtonesCategoryChipsAdapter","onCreateViewHolder", e.getMessage(), 0, false, 3);
            return null;
        }

    }

    @Override
    public void onBindViewHolder(RingtonesCategoryChipsAdapter.MyViewHolder viewholder, int i) {

        try {

            // Rows are recycled, so the text is set on every bind; an index outside tags is caught
            // and logged.
            viewholder.mTextView.setText(tags[i]);

        } catch (Exception e) {
            new ClsError().add_error(context, "RingtonesCategoryChipsAdapter", "onBindViewHolder", e.getMessage(), 0, false, 3);
        }

    }

    @Override
    public int getItemCount() {
        return tags.length;
    }

}
