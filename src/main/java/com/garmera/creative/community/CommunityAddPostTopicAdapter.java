/*
 * Lists topic names in the topic dialog and marks the one equal to the dialog's topic field. The
 * adapter keeps no selection of its own: a tap writes the row's topic into the dialog's field,
 * then rebinds every row so the mark moves. The dialog's save item later reads that same field.
 */
package com.garmera.creative.community;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;

import java.util.List;

public class CommunityAddPostTopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Already sorted by the dialog; the adapter only reads it by position.
     */
    private final List<String> list_topic;

    private final CommunityAddPost communityaddpost;
    private final CommunityAddPostTopic communityaddposttopic;

    CommunityAddPostTopicAdapter(List<String> list_topic, CommunityAddPost communityaddpost, CommunityAddPostTopic communityaddposttopic) {
        this.list_topic = list_topic;
        this.communityaddpost = communityaddpost;
        this.communityaddposttopic = communityaddposttopic;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        try {

            // Inflated with the host as context. It is not attached to the parent here because
            // RecyclerView adds the row itself.
            View view = LayoutInflater.from(communityaddpost).inflate(R.layout.recycler_topic, viewGroup, false);
            return new ViewHolderTopic(view);

        } catch (Exception e) {
            new ClsError().add_error(communityaddpost, "CommunityAddPostTopicAdapter", "onCreateViewHolder",
                    e.getMessage(), 0, true, communityaddpost.activitystatus);
            return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        try {

            // The cast holds because onCreateViewHolder returns only ViewHolderTopic.
            ViewHolderTopic viewholdertopic = (ViewHolderTopic) viewHolder;
            final String topic = list_topic.get(position);

            viewholdertopic.textview.setText(topic);
            // A null topic in the dialog equals no name, so no row is marked.
            viewholdertopic.textview.setSelected(topic.equals(communityaddposttopic.topic));
            viewholdertopic.linearlayout.setOnClickListener(view -> {
                try {

                    // Only the shared field changes here; the row states are updated by the
                    // refresh below.
                    communityaddposttopic.topic = topic;
                    // The refresh is posted rather than called directly, so it runs after this
                    // click has finished. notifyDataSetChanged rebinds every row, which clears the
                    // old mark and sets the new one. Failures in the refresh are dropped.
                    communityaddposttopic.recyclerview.post(() -> {
                        try {
                            notifyDataSetChanged();
                        } catch (Exception ignored) {}
                    });

                } catch (Exception e) {
                    new ClsError().add_error(communityaddpost, "CommunityAddPostTopicAdapter", "onClick",
                            e.getMessage(), 2, true, communityaddpost.activitystatus);
                }
            });

        } catch (Exception e) {
            new ClsError().add_error(communityaddpost, "CommunityAddPostTopicAdapter", "onBindViewHolder",
                    e.getMessage(), 0, true, communityaddpost.activitystatus);
        }
    }

    @Override
    public int getItemCount() {
        // If reading the list fails, 0 is reported and no rows are shown.
        int result = 0;
        try {
            result = list_topic.size();
        } catch (Exception e) {
            new ClsError().add_error(communityaddpost, "CommunityAddPostTopicAdapter", "getItemCount",
                    e.getMessage(), 0, true, communityaddpost.activitystatus);
        }
        return result;
    }

    /**
     * linearlayout is the click target for the whole row; textview shows the name and carries the
     * selected state.
     */
    public class ViewHolderTopic extends RecyclerView.ViewHolder {

        private LinearLayout linearlayout;
        private TextView textview;

        private ViewHolderTopic(View view) {
            super(view);
            try {

                linearlayout = view.findViewById(R.id.linearlayout_topic);
                textview = view.findViewById(R.id.textview_topic);

            } catch (Exception e) {
                new ClsError().add_error(communityaddpost, "CommunityAddPostTopicAdapter", "ViewHolderTopic",
                        e.getMessage(), 0, true, communityaddpost.activitystatus);
            }
        }
    }
}
