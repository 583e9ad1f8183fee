/*
 * Shows community rooms as rows with an icon, a title and a favorite heart, and lets the user open
 * a room or mark it as a favorite. The constructor stores the room list, the favorite store and a
 * context. onBindViewHolder reads the list by position, asks the favorite store whether the room's
 * id is listed, and sets two click listeners on each row. Opening a room starts the CommunityRoom
 * activity with the room's id and title, while the heart adds or removes the id in the favorite
 * store and redraws only that row's icon. Failures are passed to ClsError with the adapter and
 * method name.
 */
package com.garmera.creative.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsCommunityRoom;
import com.garmera.creative.cls.ClsCommunityRoomFavorite;
import com.garmera.creative.cls.ClsError;

import java.util.List;

public class CommunitySearchRoomAdapter extends RecyclerView.Adapter<CommunitySearchRoomAdapter.ViewHolder> {

    /**
     * The list is kept by reference, not copied, so getItemCount and binding see whatever the
     * caller's list holds at that moment.
     */
    private List<ClsCommunityRoom> list_communityroom;
    private ClsCommunityRoomFavorite communityroomfavorite;
    private Context context;

    /**
     * This is a non-static inner class, so its error handler can use the adapter's context field.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        public RelativeLayout layout;
        public ImageView imageview;
        public TextView textview;
        public ImageView imageviewfavorite;

        public ViewHolder(View view) {
            super(view);
            try{
                layout = view.findViewById(R.id.layout_rowcommunitysearchroom);
                imageview = view.findViewById(R.id.imageview_rowcommunitysearchroom);
                textview = view.findViewById(R.id.textview_rowcommunitysearchroom);
                imageviewfavorite = view.findViewById(R.id.imageviewfavorite_rowcommunitysearchroom);
            }catch (Exception e){
                new ClsError().add_error(context, "CommunitySearchRoomAdapter", "ViewHolder", e.getMessage(), true);
            }
        }

    }

    public CommunitySearchRoomAdapter(List<ClsCommunityRoom> list_communityroom, ClsCommunityRoomFavorite communityroomfavorite, Context context) {
        this.list_communityroom = list_communityroom;
        this.communityroomfavorite = communityroomfavorite;
        this.context = context;
    }

    @Override
    public CommunitySearchRoomAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        try{
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_community_searchroom, parent, false);
            return new CommunitySearchRoomAdapter.ViewHolder(view);
        }catch (Exception e){
            new ClsError().add_error(context, "CommunitySearchRoomAdapter", "onCreateViewHolder", e.getMessage(), true);
            return null;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        try{
            // The room is final so the click listeners below capture it. Each bind replaces both
            // listeners, so a recycled row never opens or toggles the room it showed before.
            final ClsCommunityRoom communityroom = list_communityroom.get(position);

            Drawable icon = communityroom.icon;

            //icon
            holder.imageview.setImageDrawable(icon);
            holder.textview.setText(communityroom.title);
            // A row is a favorite when the string from get_favorite contains the room id as a whole
            // entry ending in "<;>". Both branches set the icon, because recycled rows keep the previous room's
            // icon.
            if(("<;>" + this.communityroomfavorite.get_favorite()).contains("<;>" + communityroom.id + "<;>")){
                holder.imageviewfavorite.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite_select));
            }else{
                holder.imageviewfavorite.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite));
            }
            // The accent tint goes on the heart in both states.
            holder.imageviewfavorite.setColorFilter(context.getResources().getColor(R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_ATOP);

            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // The room is passed under the string keys "id" and "title", so the opened
                        // activity has to read it with those keys.
                        Bundle bundle = new Bundle();
                        bundle.putString("id", communityroom.id);
                        bundle.putString("title", communityroom.title);

                        Intent intent;
                        intent = new Intent(context, CommunityRoom.class);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }catch (Exception e){
                        new ClsError().add_error(context, "CommunitySearchRoomAdapter", "onClick", e.getMessage());
                    }
                }
            });

            holder.imageviewfavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // The favorite state is read again when the heart is tapped rather than
                        // taken from the bind, so repeated taps alternate between remove and add
                        // against the store's current contents.
                        if(("<;>" + communityroomfavorite.get_favorite()).contains("<;>" + communityroom.id + "<;>")){
                            communityroomfavorite.remove_favorite(communityroom.id);
                            // Only this holder's icon changes here, and the adapter is not
                            // notified, so the row is not rebound.
                            holder.imageviewfavorite.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite));
                        }else{
                            communityroomfavorite.add_favorite(communityroom.id);
                            holder.imageviewfavorite.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite_select));
                        }
                        holder.imageviewfavorite.setColorFilter(context.getResources().getColor(R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_ATOP);
                    }catch (Exception e){
                        new ClsError().add_error(context, "CommunitySearchRoomAdapter", "onClick", e.getMessage());
                    }
                }
            });

        }catch (Exception e){
            new ClsError().add_error(context, "CommunitySearchRoomAdapter", "onBindViewHolder", e.getMessage(), true);
        }

    }

    @Override
    public int getItemCount() {
        // The row count is the list size, so an empty list shows no rows.
        return list_communityroom.size();
    }

}
