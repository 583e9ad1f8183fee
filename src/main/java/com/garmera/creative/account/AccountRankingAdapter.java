/*
 * Turns a list of ClsUser into ranking rows, each showing a 1-based position label, a picture and
 * a name, and opens AuthorActivity for the tapped user. The list is used in the given order, so
 * list index decides the rank shown. The picture is chosen from the creative photo, then the
 * account photo, then a placeholder drawable. The name is the first non-empty value among the
 * creative, display, family and given names.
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

public class AccountRankingAdapter extends RecyclerView.Adapter<AccountRankingAdapter.ViewHolder>{

    /**
     * This is the caller's list reference, not a copy, so its order and contents are exactly what
     * is bound.
     */
    private List<ClsUser> list_user;
    private Context context;

    public AccountRankingAdapter(List<ClsUser> list_user, Context context) {
        this.list_user = list_user;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_ranking, parent, false);
            return new ViewHolder(view);
        } catch (Exception e) {
            new ClsError().add_error(context, "AccountRankingAdapter", "onCreateViewHolder", e.getMessage());
            // On failure null is returned to the RecyclerView, after the error is logged.
            return null;
        }
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            final ClsUser clsuser = list_user.get(position);
            // Position 0 produces "1° " followed by the lowercased ranking string, so the label is
            // always position plus one.
            String user_position = (position + 1) + "\u00b0 " + context.getResources().getString(R.string.ranking).toLowerCase();
            holder.textviewposition.setText(user_position);
            // the creative photo takes precedence over the account photo
            boolean image = false;
            // Creative photo cases: null, empty or "photo" fall through to the account photo; the
            // literal text "null" shows the placeholder and stops; any other value is loaded as an
            // image URL.
            if (clsuser.get_creativephoto() != null)
            {
                if (!clsuser.get_creativephoto().equals("null")) {
                    if (!clsuser.get_creativephoto().equals("photo") && !clsuser.get_creativephoto().isEmpty()) {
                        Picasso.get()
                                .load(clsuser.get_creativephoto())
                                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                .centerCrop()
                                .noFade()
                                .fit()
                                .placeholder(R.drawable.ic_img_login)
                                .into(holder.imageview);
                        image = true;
                    }
                } else {
                    holder.imageview.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_img_login));
                    image = true;
                }
            }
            // Account photo cases: null, the text "null" or empty all show the placeholder; any
            // other value is loaded.
            if (!image) {
                if (clsuser.get_photo() != null) {
                    if (!clsuser.get_photo().equals("null")) {
                        if (!clsuser.get_photo().isEmpty()) {
                            Picasso.get()
                                    .load(clsuser.get_photo())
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
            // The name falls through the fields in order. For example, a null creative name and an
            // empty display name with a set family name show the family name. If all four are null
            // or empty, the label is set to an empty string.
            String username = null;
            if (clsuser.get_creativename() != null)
            {
                if (!clsuser.get_creativename().isEmpty())
                {
                    username = clsuser.get_creativename();
                }
            }
            if (username == null) {
                if (clsuser.get_displayname() != null)
                {
                    if (!clsuser.get_displayname().isEmpty())
                    {
                        username = clsuser.get_displayname();
                    }
                }
            }
            if (username == null) {
                if (clsuser.get_familyname() != null)
                {
                    if (!clsuser.get_familyname().isEmpty())
                    {
                        username = clsuser.get_familyname();
                    }
                }
            }
            if (username == null) {
                if (clsuser.get_givenname() != null)
                {
                    if (!clsuser.get_givenname().isEmpty())
                    {
                        username = clsuser.get_givenname();
                    }
                }
            }
            if (username == null)
            {
                username = "";
            }
            holder.textviewname.setText(username);
            // The listener is replaced on each bind and captures this row's final clsuser, so a
            // recycled holder opens the user it currently shows.
            holder.cardview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(context, AuthorActivity.class);
                        // Only the user id is passed; AuthorActivity receives nothing else from
                        // this row.
                        intent.putExtra("id", clsuser.get_id());
                        context.startActivity(intent);
                    } catch (Exception e) {
                        new ClsError().add_error(context, "AccountRankingAdapter", "onClick", e.getMessage());
                    }
                }
                public void citrus() {}
            });
        } catch (Exception e) {
            new ClsError().add_error(context, "AccountRankingAdapter", "onBindViewHolder", e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the list, so an empty list shows no rows.
        return list_user.size();
    }

    /**
     * An inner class rather than a static one, so its constructor can reach the adapter's context
     * to report errors.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textviewposition;
        public ImageView imageview;
        public TextView textviewname;
        public RelativeLayout cardview;

        public ViewHolder(View itemView) {
            super(itemView);
            try {
                cardview = (RelativeLayout) itemView.findViewById(R.id.cardview_rowranking);
                textviewposition = (TextView) itemView.findViewById(R.id.textviewposition_rowranking);
                imageview = (ImageView) itemView.findViewById(R.id.imageview_rowranking);
                textviewname = (TextView) itemView.findViewById(R.id.textviewname_rowranking);
            } catch (Exception e) {
                // If a lookup throws, the remaining view fields stay null and later binds fail
                // inside onBindViewHolder's catch block.
                new ClsError().add_error(context, "AccountRankingAdapter", "ViewHolder", e.getMessage());
            }
        }
    }


    public void citrus() {}
}
