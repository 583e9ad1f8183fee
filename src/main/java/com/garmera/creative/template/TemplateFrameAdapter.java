/*
 * Shows a list of ClsFrame items as cards in a RecyclerView. Each card gets a diagonal gradient
 * from one of ten color pairs, picked by its position, plus the frame's title, resolution and
 * preview image. Tapping a card's content passes that frame to the hosting FrameActivity, which is
 * reached by casting the stored context. Every callback catches its own exceptions and logs them
 * through ClsError, tagged with the class and method name, so a failed row is logged instead of
 * thrown to the caller.
 */
package com.garmera.creative.template;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsFrame;

import java.util.List;

public class TemplateFrameAdapter extends RecyclerView.Adapter<TemplateFrameAdapter.ViewHolder> {

    /**
     * The list passed in is stored by reference, and getItemCount reads its size on each call.
     */
    private List<ClsFrame> list_frame;
    /**
     * Used for color resources and error logging, and cast to FrameActivity when a card is tapped.
     */
    private Context context;

    public TemplateFrameAdapter(List<ClsFrame> list_frame, Context context) {

        this.list_frame = list_frame;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {

            // attachToRoot is false because the RecyclerView adds the row to itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_template_frame, parent,false);
            return new ViewHolder(view);

        } catch (Exception e) {
            new ClsError().add_error(this.context, "TemplateFrameAdapter", "onCreateViewHolder", e.getMessage());
        }

        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {

            // Declared final so the click listener below can capture this row's frame.
            final ClsFrame frame = list_frame.get(position);

            int gradient_color_end;
            int gradient_color_start;

            // cycle through ten gradient color pairs
            switch ((position + 1) % 10) {

                // Position 0 gives (0 + 1) % 10 = 1, so pair 1; position 9 gives 10 % 10 = 0, so
                // pair 10 via case 0; position 10 wraps back to pair 1.
                case 1:
                    gradient_color_end = context.getResources().getColor(R.color.frame_adaptercolor_1_end);
                    gradient_color_start = context.getResources().getColor(R.color.frame_adaptercolor_1_start);
                    break;

                case 2:
                    gradient_color_end = context.getResources().getColor(R.color.frame_adaptercolor_2_end);
                    gradient_color_start = context.getResources().getColor(R.color.frame_adaptercolor_2_start);
                    break;

                case 3:
                    gradient_color_end = context.getResources().getColor(R.color.frame_adaptercolor_3_end);
                    gradient_color_start = context.getResources().getColor(R.color.frame_adaptercolor_3_start);
                    break;

                case 4:
                    gradient_color_end = context.getResources().getColor(R.color.frame_adaptercolor_4_end);
                    gradient_color_start = context.getResources().getColor(R.color.frame_adaptercolor_4_start);
                    break;

                case 5:
                    gradient_color_end = context.getResources().getColor(R.color.frame_adaptercolor_5_end);
                    gradient_color_start = context.getResources().getColor(R.color.frame_adaptercolor_5_start);
                    break;

                case 6:
                    gradient_color_end = context.getResources().getColor(R.color.frame_adaptercolor_6_end);
                    gradient_color_start = context.getResources().getColor(R.color.frame_adaptercolor_6_start);
                    break;

                case 7:
                    gradient_color_end = context.getResources().getColor(R.color.frame_adaptercolor_7_end);
                    gradient_color_start = context.getResources().getColor(R.color.frame_adaptercolor_7_start);
                    break;

                case 8:
                    gradient_color_end = context.getResources().getColor(R.color.frame_adaptercolor_8_end);
                    gradient_color_start = context.getResources().getColor(R.color.frame_adaptercolor_8_start);
                    break;

                case 9:
                    gradient_color_end = context.getResources().getColor(R.color.frame_adaptercolor_9_end);
                    gradient_color_start = context.getResources().getColor(R.color.frame_adaptercolor_9_start);
                    break;

                case 0:
                    gradient_color_end = context.getResources().getColor(R.color.frame_adaptercolor_10_end);
                    gradient_color_start = context.getResources().getColor(R.color.frame_adaptercolor_10_start);
                    break;

                // A nonnegative position gives a remainder from 0 to 9, so this branch is reached
                // only if position + 1 overflows to a negative value.
                default:
                    gradient_color_end = context.getResources().getColor(R.color.frame_adaptercolor_1_end);
                    gradient_color_start = context.getResources().getColor(R.color.frame_adaptercolor_1_start);
                    break;
            }

            // With BL_TR, the first array entry (the end color) is drawn at the bottom-left and
            // the start color at the top-right.
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.BL_TR,
                    new int[]{gradient_color_end,gradient_color_start});
            // A fresh drawable on every bind means a recycled card never keeps the gradient of the
            // row it showed before.
            holder.cardview_frame.setBackground(gradient);

            holder.textviewframe_title.setText(frame.title);
            holder.textviewframe_resolution.setText(frame.resolution);
            // frame.resource must be a drawable resource id.
            holder.imageviewframe_preview.setImageResource(frame.resource);

            // The listener is replaced on every bind, so a recycled holder always selects the
            // frame it currently shows.
            holder.relative_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the context is not a FrameActivity, the cast throws ClassCastException,
                    // which is caught and logged here.
                    try {

                        ((FrameActivity) context).select_frame(frame);

                    } catch (Exception e) {
                        new ClsError().add_error(context, "TemplateFrameAdapter", "onClick", e.getMessage());
                    }
                }
            });

        } catch (Exception e) {
            // An exception part-way through leaves the row partly bound; the steps after the
            // failing one are skipped.
            new ClsError().add_error(this.context, "TemplateFrameAdapter", "onBindViewHolder", e.getMessage());
        }

    }

    @Override
    public int getItemCount() {
        return list_frame.size();
    }

    /**
     * An inner, non-static class, so its constructor can reach the adapter's context for error
     * logging.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public CardView cardview_frame;
        public TextView textviewframe_title;
        public TextView textviewframe_resolution;
        public ImageView imageviewframe_preview;
        public RelativeLayout relative_content;

        ViewHolder(View view) {
            super(view);

            try {

                // Looks up the views of the recycler_template_frame layout once and caches them,
                // so each bind reuses them without searching again.
                cardview_frame = view.findViewById(R.id.cardview_frame);
                textviewframe_title = view.findViewById(R.id.textviewframe_title);
                textviewframe_resolution = view.findViewById(R.id.textviewframe_resolution);
                imageviewframe_preview = view.findViewById(R.id.imageviewframe_preview);
                relative_content = view.findViewById(R.id.relative_content);

            } catch (Exception e) {
                new ClsError().add_error(context, "TemplateFrameAdapter", "ViewHolder", e.getMessage());
            }

        }
    }

}
