/*
 * Lists topic names for TopicPickerFragment and marks as selected the row equal to the fragment's
 * current topic. A tap writes the topic into the fragment's public topic field and posts
 * notifyDataSetChanged on the fragment's RecyclerView, so every row rebinds and the selection
 * moves. The adapter keeps no selection state of its own; the fragment owns the chosen value. The
 * host activity is used only as the inflation context and for error logging.
 */
package com.garmera.creative.community;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ErrorLogger;

import com.garmera.creative.R;

import java.util.List;

public class TopicAdapter extends RecyclerView.Adapter {

    /**
     * Entries are cast to String on bind.
     */
    private final List topics;
    private final CommunityAddPost post;
    private final TopicPickerFragment fragment;

    TopicAdapter(List topics, CommunityAddPost post, TopicPickerFragment fragment){
        this.topics      = topics;
        this.post        = post;
        this.fragment    = fragment;
    }

    @Override
    public int getItemCount() {
        try{
            return topics.size();
        }
        catch (Exception e){
            new ErrorLogger().logError(post, "CommunityAddPostTopicAdapter", "getItemCount", e.getMessage(), 0, true, post.activityState);
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try{
            TopicViewHolder topicHolder = (TopicViewHolder) holder;

            final String topicName = (String)topics.get(position);
            topicHolder.topicText.setText(topicName);
            // Compares topicName against fragment.topic, so a null topic selects no row. For
            // example, with topic "Art" only the "Art" row is selected.
            topicHolder.topicText.setSelected((topicName.equals(fragment.topic)));

            topicHolder.topicLayout.setOnClickListener(v -> {
                try {
                    // The fragment holds the only copy of the choice. Rebinding reads it back to
                    // move the highlight.
                    fragment.topic = topicName;
                    // Posting defers the full rebind until after this click has been handled. Any
                    // exception from notifyDataSetChanged is swallowed rather than logged.
                    fragment.recyclerView.post(() -> {
                        try{ notifyDataSetChanged(); }catch (Exception ignored){}
                    });
                }
                catch (Exception e){
                    new ErrorLogger().logError(post, "CommunityAddPostTopicAdapter", "onClick", e.getMessage(), 2, true, post.activityState);
                }
            });

        }
        catch (Exception e){
            new ErrorLogger().logError(post, "CommunityAddPostTopicAdapter", "onBindViewHolder", e.getMessage(), 0, true, post.activityState);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null if inflation or holder creation fails; the failure is only logged.
        RecyclerView.ViewHolder viewHolder = null;

        try {
            View view;
            LayoutInflater inflater = LayoutInflater.from(post);

            view = inflater.inflate(R.layout.recycler_topic, parent, false);
            viewHolder = new TopicViewHolder(view);

        }catch (Exception e){
            new ErrorLogger().logError(post, "CommunityAddPostTopicAdapter", "onCreateViewHolder", e.getMessage(), 0, true, post.activityState);
        }

        return viewHolder;
    }

    /**
     * Holds the clickable row layout and its label, looked up once per inflated row.
     */
    public class TopicViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout topicLayout;
        private TextView topicText;

        private TopicViewHolder(View view){
            super(view);

            try {
                topicLayout = view.findViewById(R.id.linearlayout_topic);
                topicText    = view.findViewById(R.id.textview_topic);
            }
            catch (Exception e)
            {
                new ErrorLogger().logError(post, "CommunityAddPostTopicAdapter", "ViewHolderTopic", e.getMessage(), 0, true, post.activityState);
            }
        }

    }
}
