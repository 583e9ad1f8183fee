/*
 * Binds each followed user to a row showing a circular photo and a name, and opens the author
 * screen for that user when the row is tapped. The photo is the creative photo when it holds a
 * usable value, otherwise the account photo, otherwise a default login image. The name is the
 * first non-empty of creative name, display name, family name and given name. View creation,
 * binding and the click handler catch their exceptions and log them through ClsError.
 */
package com.garmera.creative.account;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmera.creative.R;
import com.garmera.creative.author.AuthorActivity;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.user.ClsUser;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

@SuppressWarnings("unused")
public class AccountAddFriendsAdapter extends RecyclerView.Adapter<AccountAddFriendsAdapter.ViewHolder>  {

    /**
     * Held by reference, not copied; it must be non-null because getItemCount reads its size
     * directly.
     */
    private List<ClsUser> list_user;
    /**
     * Used for error logging, loading the default drawable and starting AuthorActivity.
     */
    private Context context;

    public AccountAddFriendsAdapter(List<ClsUser> list_user, Context context) {
        this.list_user = list_user;
        this.context = context;
    }

    /**
     * Inner, non-static class, so its constructor can pass the adapter's context to ClsError.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout layout;
        public CircleImageView imageview;
        public TextView textview;

        public ViewHolder(View view) {
            super(view);

            try {
                layout = (RelativeLayout) view.findViewById(R.id.rowfriends);
                imageview = (CircleImageView) view.findViewById(R.id.imageview_rowfriends);
                textview = (TextView) view.findViewById(R.id.textviewname_rowfriends);
            } catch (Exception err) {
                new ClsError().add_error(context, "AccountAddFriendsAdapter", "ViewHolder", err.getMessage());
            }

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        try {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_followers, parent, false);
            return new ViewHolder(view);
        } catch (Exception err) {
            new ClsError().add_error(context, "AccountAddFriendsAdapter", "onCreateViewHolder", err.getMessage());
            return null;
        }

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        try {
            final ClsUser user = list_user.get(position);
            // Set to true once the creative photo branch has set the image, which skips the
            // account-photo fallback below.
            boolean done = false;

            // The creative photo takes precedence; fall back to the account photo otherwise
            if(user.get_creativephoto() != null) {
                // The text "null" shows the default image at once, without trying the account
                // photo, while "photo" or an empty string falls through to the account photo; a
                // Java null also falls through.
                if(!user.get_creativephoto().equals("null")) {
                    if (user.get_creativephoto().equals("photo") || user.get_creativephoto().isEmpty()) {
                        done = false;
                    } else {
                        // NO_CACHE skips the memory cache on lookup and NO_STORE keeps the result
                        // out of it, so each bind loads the image again; fit waits for the view's
                        // size and centerCrop fills the circle.
                        Picasso.get()
                                .load(user.get_creativephoto())
                                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                .centerCrop()
                                .noFade()
                                .fit()
                                .placeholder(R.drawable.ic_img_login)
                                .into(holder.imageview);
                        done = true;
                    }
                } else {
                    holder.imageview.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_img_login));
                    done = true;
                }
            }

            if(!done) {
                // A null, "null" or empty account photo all end in the default image.
                if (user.get_photo() != null) {
                    if (!user.get_photo().equals("null")) {
                        if (!user.get_photo().isEmpty()) {
                            Picasso.get()
                                    .load(user.get_photo())
                                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                    .centerCrop()
                                    .noFade()
                                    .fit()
                                    .placeholder(R.drawable.ic_img_login)
                                    .into(holder.imageview);
                        } else {
                            holder.imageview.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_img_login));
                        }
                    } else {
                        holder.imageview.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_img_login));
                    }
                } else {
                    holder.imageview.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_img_login));
                }
            }

            // For example, an empty creative name and display name "Ann" give "Ann"; if all four
            // are null or empty the label is "".
            String label = null;

            if(user.get_creativename()!= null && !user.get_creativename().isEmpty()) {
                label = user.get_creativename();
            }
            if(label == null && user.get_displayname() != null && !user.get_displayname().isEmpty()) {
                label = user.get_displayname();
            }
            if(label == null && user.get_familyname() != null && !user.get_familyname().isEmpty()) {
                label = user.get_familyname();
            }
            if(label == null && user.get_givenname() != null && !user.get_givenname().isEmpty()) {
                label = user.get_givenname();
            }
            if(label == null) {
                label = "";
            }
            holder.textview.setText(label);

            // A new listener is set on every bind, replacing the previous user's; the final user
            // captured here is the one that gets opened.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(context, AuthorActivity.class);
                        // AuthorActivity receives the user id under the key "id".
                        intent.putExtra("id", user.get_id());
                        context.startActivity(intent);
                    } catch (Exception err) {
                        new ClsError().add_error(context, "AccountAddFriendsAdapter", "onClick", err.getMessage());
                    }
                }
            });

        } catch (Exception err) {
            new ClsError().add_error(context, "AccountAddFriendsAdapter", "onBindViewHolder", err.getMessage());
        }

    }

    @Override
    public int getItemCount() {
        return list_user.size();
    }

}
