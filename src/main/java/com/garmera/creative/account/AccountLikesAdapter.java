/*
 * Binds each liker to a row that shows their like count, an avatar and a name. Tapping a row opens
 * AuthorActivity for that user. The adapter reads from the two parallel lists built by
 * AccountLikesActivity. Each row's count comes from list_countlikes at the same index as its user,
 * and the row count comes from list_user alone.
 */
package com.garmera.creative.account;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmera.creative.R;
import com.garmera.creative.author.AuthorActivity;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.user.ClsUser;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AccountLikesAdapter extends RecyclerView.Adapter<AccountLikesAdapter.ViewHolder> {

    private List<ClsUser> list_user;
    private List<Integer> list_countlikes;
    private Context context;

    public AccountLikesAdapter(List<ClsUser> list_user, List<Integer> list_countlikes, Context context) {
        this.list_user = list_user;
        this.list_countlikes = list_countlikes;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // If inflation throws, the error is logged and null is returned to the RecyclerView.
        ViewHolder viewholder = null;
        try {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_likes, parent, false);
            viewholder = new ViewHolder(view);
        } catch (Exception e) {new ClsError().add_error(context, "AccountLikesAdapter", "onCreateViewHolder", e.getMessage());}
        return viewholder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            final ClsUser user = list_user.get(position);
            int countlikes = list_countlikes.get(position);
            // The text is the count, a space and the "likes" string in lower case. For example, 12
            // with the string "Likes" gives "12 likes".
            String finaltext = countlikes + " " + context.getResources().getString(R.string.likes).toLowerCase();
            holder.textviewposition.setText(finaltext);
            boolean loadcreative = false;
            // A usable creative photo wins. The literal string "null" means show the placeholder
            // and skip the user photo. The values "photo" or empty, or null, fall back to
            // user.get_photo().
            if (user.get_creativephoto() != null) {
                if (!user.get_creativephoto().equals("null")) {
                    if (!user.get_creativephoto().equals("photo") && !user.get_creativephoto().isEmpty()) {
                        Picasso.get().load(user.get_creativephoto()).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).centerCrop().noFade().fit().placeholder(R.drawable.ic_img_login).into(holder.imageview);
                        loadcreative = true;
                    }
                } else {
                    holder.imageview.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_img_login));
                    loadcreative = true;
                }
            }
            // A user photo that is null, the string "null" or empty gets the placeholder. Setting
            // it explicitly matters because recycled holders would otherwise keep the previous
            // row's image. Picasso's NO_CACHE and NO_STORE policies make it skip its memory cache
            // both when reading and when storing.
            if (!loadcreative) {
                if (user.get_photo() != null) {
                    if (!user.get_photo().equals("null")) {
                        if (!user.get_photo().isEmpty()) {
                            Picasso.get().load(user.get_photo()).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).centerCrop().noFade().fit().placeholder(R.drawable.ic_img_login).into(holder.imageview);
                        } else {holder.imageview.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_img_login));}
                    } else {holder.imageview.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_img_login));}
                } else {holder.imageview.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_img_login));}
            }
            // The name is the first non-empty value among creativename, displayname, familyname
            // and givenname. For example, with an empty creativename and displayname "Ann", the
            // row shows "Ann". If all four are empty, the row shows an empty string.
            String name = null;
            if (user.get_creativename() != null) {if (!user.get_creativename().isEmpty()) {name=user.get_creativename();}}
            if (name == null) {if (user.get_displayname() != null) {if (!user.get_displayname().isEmpty()) {name=user.get_displayname();}}}
            if (name == null) {if (user.get_familyname() != null) {if (!user.get_familyname().isEmpty()) {name=user.get_familyname();}}}
            if (name == null) {if (user.get_givenname() != null) {if (!user.get_givenname().isEmpty()) {name=user.get_givenname();}}}
            if (name == null) {name = "";}
            holder.textviewname.setText(name);
            // The listener is replaced on every bind, so a recycled row opens the user it
            // currently shows and not the one it was first bound to.
            holder.cardview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(context, AuthorActivity.class);
                        // The "id" key is the extra that AuthorActivity reads its user by.
                        intent.putExtra("id", user.get_id());
                        context.startActivity(intent);
                    } catch (Exception e) {
                        new ClsError().add_error(context, "AccountLikesAdapter", "onClick", e.getMessage());
                    }
                }
            });
        } catch (Exception e) {new ClsError().add_error(context, "AccountLikesAdapter", "onBindViewHolder", e.getMessage());}
    }

    @Override
    public int getItemCount() {return list_user.size();}

    /**
     * An inner class rather than a static one, so its constructor can use the adapter's context
     * when it logs a lookup failure.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout cardview;
        public TextView textviewposition;
        public ImageView imageview;
        public TextView textviewname;

        public ViewHolder (View itemview) {
            super (itemview);
            try {
                cardview = (RelativeLayout) itemview.findViewById(R.id.cardview_rowlikes);
                textviewposition = (TextView) itemview.findViewById(R.id.textviewposition_rowlikes);
                imageview = (ImageView) itemview.findViewById(R.id.imageview_rowlikes);
                textviewname = (TextView) itemview.findViewById(R.id.textviewname_rowlikes);
            } catch (Exception e) {new ClsError().add_error(context, "AccountLikesAdapter", "ViewHolder", e.getMessage());}
        }
    }
}
