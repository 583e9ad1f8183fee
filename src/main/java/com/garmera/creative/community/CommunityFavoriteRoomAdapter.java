/*
 * Binds a list of ClsCommunityRoom entries to RecyclerView rows, each showing the room's icon and
 * title. The context passed in must be a CommunityFavoriteRoom, because a tap on a row casts it
 * and calls set_communityroom with that row's id and title. Failures in creating or binding rows
 * are reported through ClsError rather than thrown.
 */
package com.garmera.creative.community;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsCommunityRoom;
import com.garmera.creative.cls.ClsError;

import java.util.List;

public class CommunityFavoriteRoomAdapter extends RecyclerView.Adapter<CommunityFavoriteRoomAdapter.ViewHolder> {

    /**
     * The list is held by reference, so the row count and row content follow whatever the caller
     * keeps in it; getItemCount reads its size directly.
     */
    private List<ClsCommunityRoom> list_communityroom;
    /**
     * Used for error reporting and, on a click, as the CommunityFavoriteRoom that receives the
     * chosen room.
     */
    private Context context;

    public CommunityFavoriteRoomAdapter(List<ClsCommunityRoom> list_communityroom, Context context) {
        this.list_communityroom = list_communityroom;
        this.context = context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layout;
        public ImageView imageview;
        public TextView textview;

        /**
         * Looks up the three row views once per holder, so binding only has to set their content.
         */
        public ViewHolder(View view) {
            super(view);
            try {
                layout = (LinearLayout) view.findViewById(R.id.layout_rowcommunityfavoriteroom);
                imageview = (ImageView) view.findViewById(R.id.imageview_rowcommunityfavoriteroom);
                textview = (TextView) view.findViewById(R.id.textview_rowcommunityfavoriteroom);
            } catch (Exception e) {
                new ClsError().add_error(context, "CommunityFavoriteRoomAdapter", "ViewHolder", e.getMessage(), true);
            }
        }
    }

    @Override
    public CommunityFavoriteRoomAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_community_favoriteroom, parent, false);
            return new ViewHolder(v);
        } catch (Exception e) {
            new ClsError().add_error(context, "CommunityFavoriteRoomAdapter", "onCreateViewHolder", e.getMessage(), true);
            return null;
        }
    }

    @Override
    public void onBindViewHolder(CommunityFavoriteRoomAdapter.ViewHolder holder, int position) {
        try {
            // This is final so the click listener below captures this row's room; the listener is
            // replaced each time the holder is bound to a new position.
            final ClsCommunityRoom communityroom = list_communityroom.get(position);

            Drawable icon = communityroom.icon;
            holder.imageview.setImageDrawable(icon);

            holder.textview.setText(communityroom.title);

            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the context is not a CommunityFavoriteRoom, the cast throws
                    // ClassCastException, which is caught and logged here instead of crashing.
                    try {
                        ((CommunityFavoriteRoom)context).set_communityroom(communityroom.id, communityroom.title);
                    } catch (Exception e) {
                        new ClsError().add_error(context, "CommunityFavoriteRoomAdapter", "onClick", e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            new ClsError().add_error(context, "CommunityFavoriteRoomAdapter", "onBindViewHolder", e.getMessage(), true);
        }
    }

    @Override
    public int getItemCount() {
        return list_communityroom.size();
    }

}
