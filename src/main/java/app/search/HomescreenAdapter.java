/*
 * Adapts a list of homescreen cards for a RecyclerView and inserts a banner ad row after every
 * group of cards, with the group size read from an integer resource. The item count, view types
 * and binding all use that same interval, so they must stay in step with each other. Binding loads
 * each card image with Glide, asks the tab for more items when the last row appears, and sets a
 * click handler that caches the card, builds its arguments and opens the card screen. Each method
 * catches its own exceptions, logs them through ErrorLogger, and falls back to 0 or null.
 */
package app.search;

import app.core.ErrorLogger;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import ads.BannerViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garmera.creative.R;
import com.garmera.creative.homescreen.HomescreenCard;
import com.garmera.creative.search.SearchActivity;

import java.util.ArrayList;

import app.homescreen.HomescreenCard2;
import app.homescreen.HomescreenCardCache;

public class HomescreenAdapter extends RecyclerView.Adapter{

    /**
     * Holds the same list object the caller passed in, not a copy. Entries are cast to
     * HomescreenCard2 when bound.
     */
    private final ArrayList items;
    private final SearchActivity activity;
    private final SearchHomescreenFragment tab;

    HomescreenAdapter(ArrayList items, SearchActivity activity, SearchHomescreenFragment tab){
        this.items = items;
        this.activity = activity;
        this.tab = tab;
    }

    /**
     * Adds one banner slot per full group of N cards, where N is viewholderbanner_large_show. For
     * example, with N = 4 and 10 cards the count is 10 + 10/4 = 12. On failure it logs the error
     * and returns 0, so the list shows as empty.
     */
    @Override
    public int getItemCount(){
        try{
            // one banner row is added for every viewholderbanner_large_show items
            return items.size()+(items.size()/activity.getResources().getInteger(R.integer.viewholderbanner_large_show));
        }catch (Exception e){
            new ErrorLogger().logError(activity,"SearchTab5Adapter",
                    "getItemCount",e.getMessage(),0,true, activity.lifecycleState);
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position){
        // Shifts to a 1-based position so that every (N+1)th row becomes a banner.
        position++;
        try{
            // With N = 4, adapter positions 4 and 9 give 5 and 10, so they are banners (type 1).
            // Every other position is a card (type 0).
            if((position % (activity.getResources().getInteger(R.integer.viewholderbanner_large_show)+1)) == 0){
                return 1;
            }else{
                return 0;
            }
        }catch (Exception e){
            new ErrorLogger().logError(activity,"SearchTab5Adapter",
                    "getItemCount",e.getMessage(),0,true, activity.lifecycleState);
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position){
        try{

            // Asks the tab for more items only when binding the last row and the list size is an
            // exact multiple of serverurl_scrolllimit. With a limit of 20, 40 cards trigger a load
            // and 35 do not.
            if((position == getItemCount()-1)&&((items.size() % activity.getResources().getInteger(R.integer.serverurl_scrolllimit)) == 0)) {
                tab.loadMoreHomescreen();
            }

            if(getItemViewType(position) == 1){

                BannerViewHolder holderBanner = (BannerViewHolder) viewHolder;
                holderBanner.load();

            }else{

                // map the adapter position to the item index by skipping the banner rows before it
                position = position - (position / (activity.getResources().getInteger(R.integer.viewholderbanner_large_show)+1));
                // The mapping subtracts the banners above this row. With N = 4, position 11
                // becomes 11 - 11/5 = 9, the last of 10 cards.
                HomescreenViewHolder holder = (HomescreenViewHolder) viewHolder;
                HomescreenCard2 card = (HomescreenCard2) items.get(position);

                    Glide.with(activity)
                            .load(card.getUrl())
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .dontAnimate()
                            .placeholder(R.drawable.ic_no_wallpaper)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                                    // Returning false lets Glide go on to set the loaded drawable
                                    // itself.
                                    return false;
                                }
                                @Override
                                public boolean onLoadFailed(GlideException glideException, Object o, Target<Drawable> target, boolean b) {
                                    try {
                                        holder.imageView.setImageResource(R.drawable.ic_no_wallpaper);
                                    } catch (Exception e) {
                                        new ErrorLogger().logError(activity, "SearchTab5Adapter",
                                                "onLoadFailed", e.getMessage(), 0, true, activity.lifecycleState);
                                    }
                                    return false;
                                }
                            })
                            .into(holder.imageView);

                    holder.cardView.setOnClickListener(v->{

                        try{

                            // Writes the card to its cache under the tab's current refresh value
                            // before the card screen opens.
                            new HomescreenCardCache(activity,card.getId(),activity.userSession).updateCache(card,tab.refreshState.getRefresh(),false);

                            Bundle arguments = tab.itemHelper.toBundle(card);
                            // The card screen receives the refresh value and scrollcomment=false
                            // along with the card's own fields.
                            arguments.putLong("refresh",tab.refreshState.getRefresh());
                            arguments.putBoolean("scrollcomment",false);

                            activity.analyticsHelper.track(tab.requestBuilder,arguments);

                            // The intent and transition options are stored on the activity rather
                            // than started here. openIntentWithAds takes no arguments and performs
                            // the launch.
                            activity.pendingIntent = new Intent(activity, HomescreenCard.class);
                            activity.pendingIntent.putExtras(arguments);
                            // Uses the tapped card view as the shared element, with the card id as
                            // its transition name.
                            activity.transitionOptions = ActivityOptions.makeSceneTransitionAnimation(activity,holder.cardView, card.getId());

                            // Marks the tab's cache as stale before leaving for the card screen.
                            tab.cacheStale = true;

                            activity.openIntentWithAds();

                        }catch (Exception e){
                            new ErrorLogger().logError(activity, "SearchTab5Adapter",
                                    "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                        }

                    });

            }
        }catch (Exception e){
            new ErrorLogger().logError(activity,"SearchTab5Adapter",
                    "onBindViewHolder",e.getMessage(),0,true, activity.lifecycleState);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position){
        try{
            // This parameter carries the view type from getItemViewType, not a list position. Type
            // 1 inflates the banner layout; any other value inflates a card.
            if(position == 1){
                View view = LayoutInflater.from(activity).inflate(R.layout.recycler_ads_banner,viewGroup,false);
                return new BannerViewHolder(activity,view);
            }else{
                View view = LayoutInflater.from(activity).inflate(R.layout.recycler_homescreen,viewGroup,false);
                return new HomescreenViewHolder(view);
            }
        }catch (Exception e){
            new ErrorLogger().logError(activity,"SearchTab5Adapter",
                    "onCreateViewHolder",e.getMessage(),0,true, activity.lifecycleState);
            return null;
        }
    }

    /**
     * Looks up the card and image views once per inflated row. It is an inner class, so it can use
     * the adapter's activity for error logging. The outer adapter reads its private fields
     * directly when binding.
     */
    public class HomescreenViewHolder extends RecyclerView.ViewHolder{

        private CardView cardView;
        private ImageView imageView;

        private HomescreenViewHolder(View view){
            super(view);
            try{
                this.cardView=view.findViewById(R.id.materialcardview_homescreen);
                this.imageView=view.findViewById(R.id.imageview_homescreen);
            }catch (Exception e){
                new ErrorLogger().logError(activity,"SearchTab5Adapter",
                        "ViewHolderHomescreen",e.getMessage(),0,true, activity.lifecycleState);
            }
        }

    }

}
