/*
 * Binds a list of tags to grid cells, each showing the tag's image and name, and opens the tag's
 * ringtone screen when a cell is tapped. Picasso loads each image with a placeholder. The click
 * passes the tag id and name as the "tagid" and "tagname" extras, which RingtonesTag requires to
 * be non-empty.
 */
package com.garmera.creative.ringtones;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsRingtonesTag;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RingtonesTagAdapter extends RecyclerView.Adapter<RingtonesTagAdapter.ViewHolder> {

    private List<ClsRingtonesTag> list_tag;
    private Context context;

    public RingtonesTagAdapter (List<ClsRingtonesTag> list_tag, Context context) {
        this.list_tag = list_tag;
        this.context = context;
    }

    @Override
    public RingtonesTagAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            // Inflated with attachToRoot false because RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_tag, parent, false);
            ViewHolder viewholder = new ViewHolder(view);
            return viewholder;
        } catch (Exception e) {
            new ClsError().add_error(context, "RingtonesTagAdapter", "onCreateViewHolder", e.getMessage(), 0, false, 3);
            return null;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            final ClsRingtonesTag tag = list_tag.get(position);

            // centerCrop with fit scales the image to the ImageView's measured size, noFade shows
            // it without the fade-in, and the placeholder fills the cell until it loads.
            Picasso.with(context).load(tag.url).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(holder.imageview);
            holder.textview.setText(tag.name);
            // A new listener is set on each bind and captures this position's tag, so a recycled
            // cell opens the tag it currently shows.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(context, RingtonesTag.class);
                        intent.putExtra("tagid",tag.id);
                        intent.putExtra("tagname",tag.name);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        // Errors here are logged with status 0 and the flag true, unlike the bind
                        // and create paths, which pass 3 and false.
                        new ClsError().add_error(context, "RingtonesTagAdapter", "onClick", e.getMessage(), 2, true, 0);
                    }
                }
            });
        } catch (Exception e) {
            new ClsError().add_error(context, "RingtonesTagAdapter", "onBindViewHolder", e.getMessage(), 0, false, 3);
        }
    }

    @Override
    public int getItemCount() {

        return list_tag.size();
    }

    /**
     * Non-static, so its error handler can reach the adapter's context.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout layout;
        public ImageView imageview;
        public TextView textview;

        public ViewHolder(View view) {
            super(view);
            try {
                layout = itemView.findViewById(R.id.layout_tag);
                imageview = itemView.findViewById(R.id.imageview_tag);
                textview = itemView.findViewById(R.id.textview_tag);
            } catch (Exception e) {
                new ClsError().add_error(context, "RingtonesTagAdapter", "ViewHolder", e.getMessage(),0,false,3);
            }
        }
    }

}
