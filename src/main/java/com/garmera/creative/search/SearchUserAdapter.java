/*
 * Binds a list of user records into RecyclerView rows that each show an avatar and a name, and
 * opens AuthorActivity when a row is tapped. onCreateViewHolder inflates a row and ViewHolder
 * looks up its three views. onBindViewHolder then chooses the avatar source and the name through
 * fallback chains and installs a click listener that copies the whole user record into Intent
 * extras. The list, a refresh value and a Context are shared by all of these, and the list is read
 * in place, so changes to it show only after the caller notifies the adapter. Creation, binding
 * and click handling each catch their own exceptions and report them through ClsError.
 */
package com.garmera.creative.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.author.AuthorActivity;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.user.ClsUser;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SearchUserAdapter extends RecyclerView.Adapter<SearchUserAdapter.ViewHolder>
{
    /**
     * Held by reference; getItemCount and onBindViewHolder read it on every call, so it must not
     * be null.
     */
    private List<ClsUser> list_user;
    /**
     * Not used for display; it is only forwarded to AuthorActivity under the "refresh" extra.
     */
    private long refresh;
    /**
     * Used for Picasso, resources, starting the activity and error reports, including those from
     * ViewHolder, which reaches it as an inner class.
     */
    private Context context;

    public SearchUserAdapter(List<ClsUser> list_user, long refresh, Context context)
    {
        this.list_user = list_user;
        this.refresh = refresh;
        this.context = context;
    }

    @Override
    public SearchUserAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Stays null if inflation throws, and null is then returned after the error is recorded.
        ViewHolder viewHolder = null;

        try
        {
            // attachToRoot is false because RecyclerView attaches the row to the parent itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_user, parent, false);

            viewHolder = new ViewHolder(view);
        }
        catch (Exception e)
        {
            ClsError clserror = new ClsError();
            clserror.add_error(context, "SearchUserAdapter", "onCreateViewHolder", e.getMessage(), 0, false, 3);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SearchUserAdapter.ViewHolder holder, int position)
    {
        try
        {
            // RecyclerView passes a position below getItemCount, so this indexes the same list
            // that sized the adapter.
            ClsUser user = list_user.get(position);

            // Holders are recycled, so a load still pending for an earlier row is cancelled first;
            // otherwise it could finish later and overwrite this row's avatar.
            Picasso.with(context).cancelRequest(holder.imageviewuser);

            // Set once creativephoto has decided the avatar, so that photo is consulted only as a
            // fallback.
            boolean loadphoto = false;

            if(user.creativephoto != null)
            {
                // The literal text "null" shows the default image and still counts as decided, so
                // photo is not tried.
                if(user.creativephoto.equals("null"))
                {
                    loadphoto = true;
                    holder.imageviewuser.setImageResource(R.drawable.ic_img_login);
                }
                else if(!user.creativephoto.equals("photo") && !user.creativephoto.isEmpty())
                {
                    loadphoto = true;
                    Picasso.with(context).load(user.creativephoto).centerCrop().noFade().fit().placeholder(R.drawable.ic_img_login).into(holder.imageviewuser);
                }
            }

            // Reached when creativephoto is null, "photo" or empty; every branch here sets an
            // image, so a recycled row never keeps a stale avatar.
            if(!loadphoto)
            {
                if(user.photo != null)
                {
                    if(user.photo.equals("null"))
                    {
                        holder.imageviewuser.setImageResource(R.drawable.ic_img_login);
                    }
                    else if(!user.photo.isEmpty())
                    {
                        Picasso.with(context).load(user.photo).centerCrop().noFade().fit().placeholder(R.drawable.ic_img_login).into(holder.imageviewuser);
                    }
                    else
                    {
                        holder.imageviewuser.setImageResource(R.drawable.ic_img_login);
                    }
                }
                else
                {
                    holder.imageviewuser.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_img_login));
                }
            }

            // Fallback order is creativename, displayname, familyname, givenname, each taken only
            // if non-null and non-empty, else an empty string; for example, an empty creativename
            // with a set displayname shows the displayname.
            String username = null;

            if(user.creativename != null && !user.creativename.isEmpty())
            {
                username = user.creativename;
            }

            if(username == null)
            {
                if(user.displayname != null && !user.displayname.isEmpty())
                {
                    username = user.displayname;
                }
            }

            if(username == null)
            {
                if(user.familyname != null && !user.familyname.isEmpty())
                {
                    username = user.familyname;
                }
            }

            if(username == null)
            {
                if(user.givenname != null && !user.givenname.isEmpty())
                {
                    username = user.givenname;
                }
            }

            if(username == null)
            {
                username = "";
            }

            holder.textviewuser.setText(username);

            // The listener is replaced on each bind and captures this position's user, so a
            // recycled row opens the author it currently shows.
            holder.layoutuser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        // The extras carry the raw fields rather than the chosen display name;
                        // null strings are stored as null.
                        Bundle bundle = new Bundle();
                        bundle.putString("id", user.id);
                        bundle.putString("displayname", user.displayname);
                        bundle.putString("familyname", user.familyname);
                        bundle.putString("givenname", user.givenname);
                        bundle.putString("email", user.email);
                        bundle.putString("photo", user.photo);
                        bundle.putString("country", user.country);
                        bundle.putString("bio", user.bio);
                        bundle.putString("playstore", user.playstore);
                        bundle.putString("instagram", user.instagram);
                        bundle.putString("twitter", user.twitter);
                        bundle.putString("facebook", user.facebook);
                        bundle.putString("googleplus", user.googleplus);
                        bundle.putString("web", user.web);
                        bundle.putInt("authorization", user.authorization);
                        bundle.putInt("banned", user.banned);
                        bundle.putInt("backgroundgradient", user.backgroundgradient);
                        bundle.putInt("backgroundcolorstart", user.backgroundcolorstart);
                        bundle.putInt("backgroundcolorend", user.backgroundcolorend);
                        bundle.putString("creativename", user.creativename);
                        bundle.putString("creativephoto", user.creativephoto);
                        bundle.putString("creativenickname", user.creativenickname);
                        bundle.putLong("refresh", refresh);

                        Intent intent = new Intent(context, AuthorActivity.class);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                    catch (Exception e)
                    {
                        ClsError clserror = new ClsError();
                        clserror.add_error(context, "SearchUserAdapter", "onClick", e.getMessage(), 2, true, 0);
                    }
                }
            });
        }
        catch (Exception e)
        {
            ClsError clserror = new ClsError();
            clserror.add_error(context, "SearchUserAdapter", "onBindViewHolder", e.getMessage(), 0, false, 3);
        }
    }

    @Override
    public int getItemCount()
    {
        return list_user.size();
    }

    /**
     * Not static, so each holder keeps a reference to the adapter and uses its context when a
     * lookup fails.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public RelativeLayout layoutuser;
        public ImageView imageviewuser;
        public TextView textviewuser;

        public ViewHolder(View itemView)
        {
            super(itemView);

            try
            {
                // These IDs must exist in recycler_user; a missing one leaves the field null, and
                // the bind then fails inside its try block.
                layoutuser = itemView.findViewById(R.id.layout_user);
                imageviewuser = itemView.findViewById(R.id.imageview_user);
                textviewuser = itemView.findViewById(R.id.textview_user);
            }
            catch (Exception e)
            {
                ClsError clserror = new ClsError();
                clserror.add_error(context, "SearchUserAdapter", "ViewHolder", e.getMessage(), 0, false, 3);
            }
        }
    }
}
