/*
 * Shows user search results in a RecyclerView and inserts a banner ad row after every group of
 * viewholderbanner_small_show users. getItemCount, getItemViewType and onBindViewHolder all use
 * the same interval resource, so each row position maps either to a banner or to one index in
 * items. Binding the last row of a list whose size is a whole multiple of serverurl_scrolllimit
 * asks the fragment for more users. Tapping a user refreshes that user's cache entry, builds a
 * bundle and stores the intent and a shared-avatar transition on the activity before calling
 * openIntentWithAds.
 */
package app.search;

import app.core.ErrorLogger;

import ads.BannerViewHolder;

import android.app.ActivityOptions;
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
import com.garmera.creative.search.SearchActivity;

import java.util.ArrayList;

import app.session.User;
import app.session.UserCache;

/* Lists user search results with banner rows between the items */

public class SearchTab1Adapter extends RecyclerView.Adapter {

    /**
     * The caller's list itself, not a copy; onBindViewHolder casts each entry to User and reaches
     * it through the banner-adjusted index.
     */
    private final ArrayList items;
    private final SearchActivity activity;
    /**
     * The fragment supplies loadMoreUsers for paging and refreshState, whose refresh value goes
     * into both the cache update and the bundle.
     */
    private final SearchUsersFragment callback;

    public SearchTab1Adapter(ArrayList items, SearchActivity activity, SearchUsersFragment callback){

        this.items = items;
        this.activity = activity;
        this.callback = callback;

    }

    public class ViewHolderUser extends RecyclerView.ViewHolder {

        private ConstraintLayout userLayout;
        private ImageView avatarView;
        private TextView nameView;
        private TextView nickView;

        private ViewHolderUser(View view) {
            super(view);

            // If a lookup or cast fails, the error is logged and the affected fields stay null, so
            // a later bind throws inside its own try block and is logged there.
            try {
                this.userLayout = (ConstraintLayout) view.findViewById(R.id.layoutuser_community);
                this.avatarView = (ImageView) view.findViewById(R.id.imageviewuser_post);
                this.nameView = (TextView) view.findViewById(R.id.textviewuser_post);
                this.nickView = (TextView) view.findViewById(R.id.textviewusernick_post);
            } catch (Exception e) {
                new ErrorLogger().logError(activity,"SearchTab1Adapter", "ViewHolderUser", e.getMessage(), 0, true, activity.lifecycleState);
            }

        }

    }

    // one banner row is added after every viewholderbanner_small_show items
    @Override
    public int getItemCount(){

        try {
            // With an interval of 5 and 12 users, this gives 12 + 12/5 = 14 rows. A zero interval
            // makes the division throw ArithmeticException, which is logged, and the list then
            // shows no rows.
            return this.items.size() + (this.items.size() / activity.getResources().getInteger(R.integer.viewholderbanner_small_show));
        } catch (Exception e){
            new ErrorLogger().logError(this.activity,"SearchTab1Adapter", "getItemCount", e.getMessage(), 0, true, this.activity.lifecycleState);
            return 0;
        }

    }

    @Override
    public int getItemViewType(int position){

        try {
            // A banner sits wherever position + 1 is a multiple of interval + 1. With an interval
            // of 5 that is rows 5, 11, 17, so each banner follows five users.
            return (position + 1) % (this.activity.getResources().getInteger(R.integer.viewholderbanner_small_show) + 1) == 0 ? 1 : 0;
        } catch (Exception e){
            new ErrorLogger().logError(this.activity,"SearchTab1Adapter", "getItemCount", e.getMessage(), 0, true, this.activity.lifecycleState);
            return 0;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){

        try {
            // last row of a full page: ask for the next page
            if ((position == this.getItemCount() -1) && (this.items.size() % this.activity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0)){
                // This compares the item count, not the row count. With a page size of 20, a last
                // row bound at 40 users requests more, while 37 users means the last page was
                // short and paging stops.
                this.callback.loadMoreUsers();
            }
            if (this.getItemViewType(position) == 1){

                // Type 1 rows were created by onCreateViewHolder as BannerViewHolder, so this cast
                // matches that choice.
                BannerViewHolder vh = (BannerViewHolder) holder;
                vh.load();

            } else {

                // Subtracts the banners above this row. With an interval of 5, row 7 gives 7 - 7/6
                // = 6, and row 13 gives 13 - 2 = 11, the last of 12 users.
                int userPosition = position - (position / (this.activity.getResources().getInteger(R.integer.viewholderbanner_small_show) + 1));
                ViewHolderUser vh = (ViewHolderUser) holder;
                User user = (User) this.items.get(userPosition);
                this.activity.userUtility.loadAvatar(user, vh.avatarView);
                vh.nameView.setText(this.activity.userUtility.getDisplayName(user));
                vh.nickView.setText(this.activity.userUtility.getNickname(user));

                // The listener is replaced on every bind, so a recycled holder always opens the
                // user it currently shows.
                vh.userLayout.setOnClickListener(v -> {

                    try {
                        // The tapped user is written to the cache first, using the same refresh
                        // value that the bundle carries below.
                        UserCache userCache = new UserCache(this.activity, this.activity.userSession, user.getUserId(), user.getCreativeNickname());
                        userCache.updateCache(user, this.callback.refreshState.getRefresh(), false);
                        Bundle bundle = this.activity.userUtility.getBundle(user, null, false);
                        bundle.putLong("refresh", this.callback.refreshState.getRefresh());
                        // The intent and the transition are stored on the activity rather than
                        // started here, and openIntentWithAds is called afterwards.
                        this.activity.pendingIntent = new Intent(activity, AuthorActivity.class);
                        this.activity.pendingIntent.putExtras(bundle);
                        // The avatar view is the shared element and the user id is its transition
                        // name, so the two screens pair their avatars by that id.
                        this.activity.transitionOptions = ActivityOptions.makeSceneTransitionAnimation(this.activity, vh.avatarView, user.getUserId());
                        this.activity.openIntentWithAds();
                    } catch (Exception e){
                        new ErrorLogger().logError(this.activity,"SearchTab1Adapter", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                    }

                });

            }
        } catch (Exception e){
            new ErrorLogger().logError(this.activity,"SearchTab1Adapter", "onBindViewHolder", e.getMessage(), 0, true, this.activity.lifecycleState);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){

        try {
            // viewType comes from getItemViewType, where 1 means a banner and any other value a
            // user row.
            if (viewType == 1) {

                View view = LayoutInflater.from(this.activity).inflate(R.layout.recycler_ads_banner, parent, false);
                return new BannerViewHolder(this.activity, view);

            } else {

                View view = LayoutInflater.from(this.activity).inflate(R.layout.recycler_user, parent, false);
                return new ViewHolderUser(view);

            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity,"SearchTab1Adapter", "onCreateViewHolder", e.getMessage(), 0, true, this.activity.lifecycleState);
            // A null holder is returned after the error is logged.
            return null;
        }

    }

}
