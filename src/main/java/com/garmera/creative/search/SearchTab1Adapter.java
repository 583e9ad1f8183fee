/*
 * Shows users found by a search as rows in a RecyclerView, filling each row's photo, public name
 * and nickname through the activity's user utility. When the last row is bound and the list size
 * is a whole multiple of the configured page size, it asks the owning tab to load more users.
 * Tapping a row updates a user cache, builds a bundle with the tab's refresh value and opens the
 * author screen through the activity. Each callback catches exceptions and reports them through
 * ClsError with the activity's status.
 */
package com.garmera.creative.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.author.AuthorActivity;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.user.ClsUser;
import com.garmera.creative.cls.user.ClsUserCache;

import java.util.ArrayList;

public class SearchTab1Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final SearchActivity searchactivity;
    /**
     * Held by reference, so the adapter reads whatever the tab later puts in the same list.
     */
    private final ArrayList<ClsUser> list_user;
    private final SearchTab1 searchtab1;

    public SearchTab1Adapter(ArrayList<ClsUser> list_user, SearchActivity searchactivity, SearchTab1 searchtab1) {
        this.list_user = list_user;
        this.searchactivity = searchactivity;
        this.searchtab1 = searchtab1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null if inflation throws, and that null is what gets returned.
        RecyclerView.ViewHolder viewholder_return = null;

        try {

            View view;

            view = LayoutInflater.from(searchactivity).inflate(R.layout.recycler_user, parent, false);

            viewholder_return = new SearchTab1Adapter.ViewHolderUser(view);

        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab1Adapter", "onCreateViewHolder", e.getMessage(), 0, true,searchactivity.activitystatus);
        }

        return viewholder_return;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        try {

            // Last item of a full page reached: request the next page
            if (position == getItemCount() - 1) {

                // A size that divides evenly means the last page came back full, so more may
                // exist. For example, with a limit of 20, a size of 40 triggers a load, while 35
                // means a short final page and no load. An empty list binds no rows, so this check
                // is never reached for it.
                if (list_user.size() % searchactivity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0) {

                    searchtab1.loadmore_user();

                }

            }

            ViewHolderUser viewholderuser = (ViewHolderUser) holder;

            ClsUser clsuser = list_user.get(position);

            searchactivity.userutility.initialize_glidephoto(clsuser, viewholderuser.imageviewuser);
            viewholderuser.textviewuser.setText(searchactivity.userutility.get_publicname(clsuser));
            viewholderuser.textviewnickname.setText(searchactivity.userutility.get_publicnickname(clsuser));

            // A new listener is set on every bind, and it captures the user for this position, so
            // a recycled row always opens the user it currently shows.
            viewholderuser.layoutuser.setOnClickListener(view -> {

                try {

                    // The cache and the bundle get the same refresh value from the tab's
                    // initialise-user thread status.
                    new ClsUserCache(searchactivity, searchactivity.signin, clsuser.get_id(), clsuser.get_creativenickname()).update_cache(clsuser, searchtab1.threadstatusinitializeuser.get_refresh(), false);

                    Bundle bundle = searchactivity.userutility.set_userbundle(clsuser, null, false);
                    bundle.putLong("refresh", searchtab1.threadstatusinitializeuser.get_refresh());
                    // The intent is stored on the activity rather than started here, and
                    // initialize_openintent is called only after the extras are attached.
                    searchactivity.intentclick = new Intent(searchactivity, AuthorActivity.class);
                    searchactivity.intentclick.putExtras(bundle);
                    searchactivity.initialize_openintent();

                } catch (Exception e) {
                    new ClsError().add_error(searchactivity, "SearchTab1Adapter", "onClick", e.getMessage(), 2, true,searchactivity.activitystatus);
                }

            });

        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab1Adapter", "onBindViewHolder", e.getMessage(), 0, true,searchactivity.activitystatus);
        }
    }

    @Override
    public int getItemCount() {

        int i_return = 0;

        try {

            // Falls back to 0 if reading the list throws, which hides all rows.
            i_return = list_user.size();

        } catch (Exception e) {
            new ClsError().add_error(searchactivity, "SearchTab1Adapter", "getItemCount", e.getMessage(), 0, true,searchactivity.activitystatus);
        }

        return i_return;

    }

    /**
     * A non-static inner class, so its constructor can reach searchactivity to report errors.
     */
    public class ViewHolderUser extends RecyclerView.ViewHolder {

        private ConstraintLayout layoutuser;
        private ImageView imageviewuser;
        private TextView textviewuser;
        private TextView textviewnickname;

        private ViewHolderUser(View view) {

            super(view);

            try {

                // If a cast or lookup throws, this and any later fields stay null, and the error
                // is reported with this class as the source.
                layoutuser = (ConstraintLayout) view.findViewById(R.id.layoutuser_community);
                imageviewuser = (ImageView) view.findViewById(R.id.imageviewuser_post);
                textviewuser = (TextView) view.findViewById(R.id.textviewuser_post);
                textviewnickname = (TextView) view.findViewById(R.id.textviewusernick_post);

            } catch (Exception e) {
                new ClsError().add_error(searchactivity, "SearchTab1Adapter", "ViewHolder", e.getMessage(), 0, true,searchactivity.activitystatus);
            }

        }
    }
}
