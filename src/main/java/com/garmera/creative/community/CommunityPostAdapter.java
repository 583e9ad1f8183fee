/*
 * Binds comments to a RecyclerView, pairing the comment at each position with the user at the same
 * position in a second list. For each row it picks an avatar source, trying the creative photo,
 * then the Google photo, then a default icon. It also picks a display name by fallback, shows or
 * hides the text area, and makes the user area open AuthorActivity for that comment's author. Each
 * step runs inside a try block that reports failures to ClsError, which can leave the row partly
 * bound.
 */
package com.garmera.creative.community;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.author.AuthorActivity;
import com.garmera.creative.cls.ClsComment;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.user.ClsUser;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

class CommunityPostAdapter extends RecyclerView.Adapter<CommunityPostAdapter.ViewHolder> {

    /**
     * Indexed in step with list_user: position i of both lists must describe the same comment and
     * its writer.
     */
    private List<ClsComment> list_comment;
    private List<ClsUser> list_user;
    private Context context;

    public CommunityPostAdapter(List<ClsComment> list_comment, List<ClsUser> list_user, Context context) {
        this.list_comment = list_comment;
        this.list_user = list_user;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_community_comments, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        } catch (Exception e) {
            new ClsError().add_error(context, "CommunityPostAdapter", "CommunityPostAdapter", e.getMessage(), true);
            return null;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            final ClsComment comment = list_comment.get(position);  // posizione del commento da elaborare

            // Impostazione del layout

            // Vedo se impostare nell'iconaprofilo del commento l'immagine dell'utente
            ClsUser user = list_user.get(position);
            // Set when the creative photo branch has already chosen the avatar; while false, the
            // Google photo is tried next.
            boolean setimage = false;
            // Cancels any pending Picasso load into this recycled image view, so a slow image from
            // a previous row cannot land on this one.
            Picasso.with(context).cancelRequest(holder.imageviewuser);

            // Creative photo
            if(user.creativephoto != null) {
                // The literal string null forces the default icon. The value photo or an empty
                // string means there is no creative photo, so the Google photo branch runs. Any
                // other value is handed to Picasso as the image to load.
                if (user.creativephoto.equals("null")) {
                    holder.imageviewuser.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_img_login));
                    setimage = true;
                } else if (user.creativephoto.equals("photo") || user.creativephoto.isEmpty()) {
                    // Si usa la foto Google
                } else {
                    Picasso.with(context).load(user.creativephoto).centerCrop().noFade().fit().placeholder(R.drawable.ic_img_login).into(holder.imageviewuser);
                    setimage = true;
                }
            }

            // Google photo
            if(!setimage) {
                // A null, literal null or empty Google photo each gives the default icon; any
                // other value is loaded with the same placeholder.
                if (user.photo != null) {
                    if (user.photo.equals("null")) {
                        holder.imageviewuser.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_img_login));
                    } else if (!user.photo.isEmpty()) {
                        Picasso.with(context).load(user.photo).centerCrop().noFade().fit().placeholder(R.drawable.ic_img_login).into(holder.imageviewuser);
                    } else {
                        holder.imageviewuser.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_img_login));
                    }
                } else {
                    holder.imageviewuser.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_img_login));
                }
            }

            // Impostazione nome dell'utente nella view (creative, display, etc...)
            String username = null;
            // The name falls back from creativename to displayname, familyname and givenname,
            // skipping null or empty ones. For example, an empty creativename with a null
            // displayname and a set familyname shows the family name; with none set the label is
            // empty.
            if (user.creativename != null && !user.creativename.isEmpty()) { username = user.creativename; }
            if (username == null && user.displayname != null && !user.displayname.isEmpty()) { username= user.displayname; }
            if (username == null && user.familyname != null && !user.familyname.isEmpty()) { username = user.familyname; }
            if (username == null && user.givenname != null && !user.givenname.isEmpty()) { username = user.givenname; }
            if (username == null) { username = ""; }
            holder.textviewuser.setText(username);

            // Impostazione testo del commento
            if(comment.text != null && !comment.text.isEmpty()) {
                // The text area is visible only for non-empty text, so a comment without text
                // shows just the user row.
                holder.textview.setText(comment.text);
                holder.linearlayout.setVisibility(View.VISIBLE);
            } else {
                holder.linearlayout.setVisibility(View.GONE);
            }

            // Impostazione azioni del layout

            // click sul Linearlayout dell'utente
            holder.linearlayoutuser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(context, AuthorActivity.class);
                        // comment is final, so this listener keeps the comment of the row it was
                        // bound for; its user value goes into the author extra.
                        intent.putExtra("author",comment.user);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        new ClsError().add_error(context, "CommunityAdapter", "onClick",  e.getMessage());
                    }
                }
            });

        } catch (Exception e) {
            new ClsError().add_error(context, "CommunityAdapter", "onBindViewHolder", e.getMessage(), true);
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from list_comment alone. If list_user is shorter, get(position) above
        // throws and the row is only logged, keeping whatever a recycled holder last showed.
        return list_comment.size();
    }

    /**
     * Non-static so the constructor can pass the adapter's context to ClsError.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout linearlayout;
        public LinearLayout linearlayoutuser;
        public CircleImageView imageviewuser;
        public TextView textviewuser;
        public TextView textview;

        public ViewHolder(View itemView) {
            super(itemView);
            try {
                linearlayout = (LinearLayout)itemView.findViewById(R.id.linearlayout_comments);
                linearlayoutuser = (LinearLayout)itemView.findViewById(R.id.linearlayoutuser_comments);
                imageviewuser = (CircleImageView)itemView.findViewById(R.id.imageviewuser_comments);
                textviewuser = (TextView)itemView.findViewById(R.id.textviewuser_comments);
                textview = (TextView)itemView.findViewById(R.id.textview_comments);
            } catch (Exception e) {
                new ClsError().add_error(context, "CommunityPostAdapter", "CommunityPostAdapter", e.getMessage(), true);
            }
        }
    }

}
