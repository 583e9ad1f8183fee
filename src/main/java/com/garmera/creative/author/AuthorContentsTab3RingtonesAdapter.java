/*
 * Binds a list of ringtone items to rows that can preview their audio and open a detail card. A
 * single MediaPlayer is shared by all rows, so at most one preview runs at a time. The playing
 * fields record which row is loading or playing, so its icon can be put back when another row
 * starts, the clip ends, an error occurs, or the host calls pause or destroy. Clicks go through
 * check_audio, which chooses between stopping, or stopping and then playing. play_audio shows a
 * spinner until async preparation finishes and then shows a stop icon. reset_audiolayout returns
 * rows to the idle play icon and clears the tracking state.
 */
package com.garmera.creative.author;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ringtones.ClsRingtones;
import com.garmera.creative.cls.ringtones.ClsRingtonesCardCache;
import com.garmera.creative.ringtones.RingtonesCard;

import java.util.ArrayList;

public class AuthorContentsTab3RingtonesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Marks that no row is playing; adapter positions are never negative, so no bound row can
     * match it.
     */
    private static final int PLAYINGPOSITION_EMPTY = -1;
    private final ArrayList<ClsRingtones> list_ringtones;
    private final AuthorActivity authoractivity;
    private final AuthorContentsTab3Ringtones authorcontentstab3ringtones;
    /**
     * Null until the first play and again after destroy; stop_audio only resets it, so between
     * plays it can be non-null but idle.
     */
    private MediaPlayer mediaplayer;
    /**
     * Views of the row that is loading or playing, kept so that a stop started from another row,
     * or from pause with no holder, can still restore them to the play icon.
     */
    private ImageView playingimageviewbutton;
    private ProgressBar playingprogressbar;
    private int playingposition;

    AuthorContentsTab3RingtonesAdapter(ArrayList<ClsRingtones> list_ringtones, AuthorActivity authoractivity, AuthorContentsTab3Ringtones authorcontentstab3ringtones) {
        this.list_ringtones = list_ringtones;
        this.authoractivity = authoractivity;
        this.authorcontentstab3ringtones = authorcontentstab3ringtones;

        try {

            this.mediaplayer = null;
            playingimageviewbutton = null;
            playingprogressbar = null;
            playingposition = PLAYINGPOSITION_EMPTY;

        } catch (Exception e) {
            new ClsError().add_error(authoractivity,"AuthorContentsTab3RingtonesAdapter", "AuthorContentsTab3RingtonesAdapter", e.getMessage(), 0, true , authoractivity.activitystatus);
        }

    }

    /**
     * Passes a null holder, so only the remembered playing views are reset, and the player object
     * is kept for reuse.
     */
    public void pause()
    {
        try {

            stop_audio(null);

        } catch (Exception e) {
            new ClsError().add_error(authoractivity,"AuthorContentsTab3RingtonesAdapter", "pause", e.getMessage(), 0, true , authoractivity.activitystatus);
        }
    }

    /**
     * Stops first so the row icons go back to idle, then releases the player and nulls it, so
     * later binds show the play icon on every row.
     */
    public void destroy()
    {

        try {

            stop_audio(null);

            if (mediaplayer != null) {
                mediaplayer.release();
                mediaplayer = null;
            }

        } catch (Exception e) {
            new ClsError().add_error(authoractivity,"AuthorContentsTab3RingtonesAdapter", "destroy", e.getMessage(), 0, true , authoractivity.activitystatus);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewholder;

        try {

            View view;

            // A setting of 0 selects the one-column row layout and any other value the two-column
            // one; both layouts are looked up by the same five ids in ViewHolderRingtones.
            if(authoractivity.settings.get_ringtoneslayout() == 0)
            {
                view = LayoutInflater.from(authoractivity).inflate(R.layout.recycler_ringtones_one, parent, false);
            }
            else
            {
                view = LayoutInflater.from(authoractivity).inflate(R.layout.recycler_ringtones_two, parent, false);
            }

            viewholder = new ViewHolderRingtones(view);

        } catch (Exception e) {
            viewholder = null;
            new ClsError().add_error(authoractivity,"AuthorContentsTab3RingtonesAdapter", "onCreateViewHolder", e.getMessage(), 0, true , authoractivity.activitystatus);
        }

        return viewholder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        try {

            // last item of a full page shown: load the next page
            if(position == getItemCount() -1 && list_ringtones.size() % authoractivity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0){

                authorcontentstab3ringtones.loadmore_ringtones();
            }

            ViewHolderRingtones viewholderringtones = (ViewHolderRingtones) holder;

            ClsRingtones ringtones = list_ringtones.get(position);

            // The same colour tints the button icon and the spinner, and it is passed in the card
            // bundle, so the detail screen matches the row.
            int backgroundcolor = authorcontentstab3ringtones.ringtonesutility.get_backgroundcolor(position);

            viewholderringtones.imageviewbutton.setColorFilter(backgroundcolor);
            viewholderringtones.progressbar.setIndeterminateTintMode(PorterDuff.Mode.SRC_ATOP);
            viewholderringtones.progressbar.setIndeterminateTintList(ColorStateList.valueOf(backgroundcolor));

            viewholderringtones.textviewtitle.setText(ringtones.get_title());
            viewholderringtones.textviewauthor.setText(ringtones.get_author());

            // Rows are recycled, so the icon has to be set on every bind. The player is reset but
            // only set back to null at destroy, so playingposition decides the icon. After a stop it is -1,
            // and every row shows the play icon.
            if(mediaplayer != null)
            {
                if(this.playingposition == position)
                {
                    viewholderringtones.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(authoractivity, R.drawable.player_rounded_stop));
                }
                else
                {
                    viewholderringtones.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(authoractivity, R.drawable.player_rounded_ringtones));
                }
            }
            else
            {
                viewholderringtones.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(authoractivity, R.drawable.player_rounded_ringtones));
            }

            // Each bind starts the row in the idle layout; the spinner becomes visible only
            // through play_audio.
            viewholderringtones.imageviewbutton.setVisibility(View.VISIBLE);
            viewholderringtones.progressbar.setVisibility(View.GONE);

            // The lambda captures this bind's holder and position and passes them to check_audio.
            viewholderringtones.imageviewbutton.setOnClickListener(v -> {
                try {
                    check_audio(viewholderringtones, ringtones, position);
                } catch (Exception e) {
                    new ClsError().add_error(authoractivity,"AuthorContentsTab3RingtonesAdapter", "onClick", e.getMessage(), 2, true , authoractivity.activitystatus);
                }
            });

            viewholderringtones.relativelayout.setOnClickListener(v -> {
                try {

                    // The tapped item is written into its card cache with the tab's current
                    // refresh stamp before the card is opened.
                    ClsRingtonesCardCache ringtonescardcache = new ClsRingtonesCardCache(authoractivity, ringtones.get_id(), authoractivity.signin);
                    ringtonescardcache.update_cache(ringtones, authorcontentstab3ringtones.threadstatusinitializeringtones.get_refresh(), false);

                    // The bundle carries the item's fields plus the refresh stamp,
                    // scrollcomment=false and the row colour, and then gets the tab's initialize
                    // vars added to it.
                    Bundle bundle = authorcontentstab3ringtones.ringtonesutility.set_ringtonesbundle(ringtones);
                    bundle.putLong("refresh", authorcontentstab3ringtones.threadstatusinitializeringtones.get_refresh());
                    bundle.putBoolean("scrollcomment", false);
                    bundle.putInt("backgroundcolor", backgroundcolor);
                    authoractivity.initializecontentvarsutility.set_initializecontentvarsbundle(authorcontentstab3ringtones.initializeringtonesvars, bundle);

                    // The intent is stored on the activity and opened through
                    // initialize_openintent rather than started directly here.
                    authoractivity.intentclick = new Intent(authoractivity, RingtonesCard.class);
                    authoractivity.intentclick.putExtras(bundle);
                    authoractivity.initialize_openintent();
                } catch (Exception e) {
                    new ClsError().add_error(authoractivity,"AuthorContentsTab3RingtonesAdapter", "onClick", e.getMessage(), 2, true , authoractivity.activitystatus);
                }
            });

        } catch (Exception e) {
            new ClsError().add_error(authoractivity,"AuthorContentsTab3RingtonesAdapter", "onBindViewHolder", e.getMessage(), 0, true , authoractivity.activitystatus);
        }
    }

    /**
     * There are three cases: with no player it plays; with a player on the same position it stops,
     * acting as a toggle; otherwise it stops and then plays. After an earlier stop the player is
     * idle and playingposition is -1, so a tap on any row takes the stop-then-play branch and
     * still plays.
     */
    private void check_audio(ViewHolderRingtones viewholderringtones, ClsRingtones ringtones, int position)
    {
        try {

            if(mediaplayer != null)
            {
                if(this.playingposition == position)
                {
                    stop_audio(viewholderringtones);
                }
                else
                {
                    stop_audio(viewholderringtones);
                    play_audio(viewholderringtones, ringtones, position);
                }
            }
            else
            {
                play_audio(viewholderringtones, ringtones, position);
            }

        } catch (Exception e) {
            new ClsError().add_error(authoractivity,"AuthorContentsTab3RingtonesAdapter", "check_audio", e.getMessage(), 0, true , authoractivity.activitystatus);
        }
    }

    /**
     * reset() leaves the player idle but reusable. The layout reset runs in the catch as well, so
     * the UI returns to idle even if reset throws. The holder may be null.
     */
    public void stop_audio(ViewHolderRingtones viewholderringtones)
    {
        try {

            if (mediaplayer != null) {
                mediaplayer.reset();
            }

            reset_audiolayout(viewholderringtones);

        } catch (Exception e) {
            reset_audiolayout(viewholderringtones);
            new ClsError().add_error(authoractivity,"AuthorContentsTab3RingtonesAdapter", "stop_audio", e.getMessage(), 0, true , authoractivity.activitystatus);
        }
    }

    private void play_audio(ViewHolderRingtones viewholderringtones, ClsRingtones ringtones, int position)
    {
        try {

            // These are stored before preparing, so that a stop during loading can find and hide
            // this row's spinner.
            this.playingimageviewbutton = viewholderringtones.imageviewbutton;
            this.playingprogressbar = viewholderringtones.progressbar;

            viewholderringtones.imageviewbutton.setVisibility(View.GONE);
            viewholderringtones.progressbar.setVisibility(View.VISIBLE);

            this.playingposition = position;

            // A new player is built for every play, so its listeners capture the current row's
            // holder; the old one is released first to free its resources.
            if (mediaplayer != null) {
                mediaplayer.release();
            }
            mediaplayer = new MediaPlayer();
            // This runs after prepareAsync finishes. The null check covers destroy having cleared
            // the field while preparation was still running.
            mediaplayer.setOnPreparedListener(mp -> {
                try{
                    if(mediaplayer != null) {
                        mediaplayer.start();
                        viewholderringtones.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(authoractivity, R.drawable.player_rounded_stop));
                        viewholderringtones.imageviewbutton.setVisibility(View.VISIBLE);
                        viewholderringtones.progressbar.setVisibility(View.GONE);
                    } else {
                        reset_audiolayout(viewholderringtones);
                    }
                } catch (Exception e) {
                    reset_audiolayout(viewholderringtones);
                    new ClsError().add_error(authoractivity,"AuthorContentsTab3RingtonesAdapter", "onPrepared", e.getMessage(), 0, false , authoractivity.activitystatus);
                }
            });
            // On completion the player is reset and the row returns to idle, which also sets
            // playingposition back to -1 so rebinds show the play icon.
            mediaplayer.setOnCompletionListener(mp -> {
                try {
                    if(mediaplayer != null) {mediaplayer.reset();}
                    reset_audiolayout(viewholderringtones);
                }
                catch (Exception e)
                {
                    reset_audiolayout(viewholderringtones);
                    new ClsError().add_error(authoractivity,"AuthorContentsTab3RingtonesAdapter", "onCompletion", e.getMessage(), 0, false , authoractivity.activitystatus);
                }
            });
            // Returning false tells MediaPlayer the error was not handled, so the completion
            // listener is also called and resets again.
            mediaplayer.setOnErrorListener((mp, what, extra) -> {
                try {
                    if(mediaplayer != null) {mediaplayer.reset();}
                    reset_audiolayout(viewholderringtones);
                }
                catch (Exception e)
                {
                    reset_audiolayout(viewholderringtones);
                    new ClsError().add_error(authoractivity,"AuthorContentsTab3RingtonesAdapter", "onError", e.getMessage(), 0, false , authoractivity.activitystatus);
                }
                return false;
            });
            mediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaplayer.setDataSource(ringtones.get_url());
            // Preparing asynchronously keeps the network fetch off the calling thread; the
            // prepared, completion or error listener then updates the row.
            mediaplayer.prepareAsync();

        } catch (Exception e) {
            new ClsError().add_error(authoractivity,"AuthorContentsTab3RingtonesAdapter", "play_audio", e.getMessage(), 2, true , authoractivity.activitystatus);
        }
    }

    /**
     * The given holder and the remembered playing views can be the same row or different rows, so
     * both are restored. Either one can be null.
     */
    private void reset_audiolayout(ViewHolderRingtones viewholderringtones)
    {
        try {

            if(viewholderringtones != null) {
                if(viewholderringtones.imageviewbutton != null) {
                    viewholderringtones.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(authoractivity, R.drawable.player_rounded_ringtones));
                    viewholderringtones.imageviewbutton.setVisibility(View.VISIBLE);
                }
                if(viewholderringtones.progressbar != null) {
                    viewholderringtones.progressbar.setVisibility(View.GONE);
                }
            }

            if(playingimageviewbutton != null) {
                playingimageviewbutton.setImageDrawable(ContextCompat.getDrawable(authoractivity, R.drawable.player_rounded_ringtones));
                playingimageviewbutton.setVisibility(View.VISIBLE);
            }

            if(playingprogressbar != null) {
                playingprogressbar.setVisibility(View.GONE);
            }

            // The tracking state is cleared last, so a later bind or click sees no playing row.
            this.playingimageviewbutton = null;
            this.playingprogressbar = null;
            this.playingposition = PLAYINGPOSITION_EMPTY;

        } catch (Exception e) {
            new ClsError().add_error(authoractivity,"AuthorContentsTab3RingtonesAdapter", "reset_audiolayout", e.getMessage(), 0, true , authoractivity.activitystatus);
        }
    }

    @Override
    public int getItemCount() {
        // Stays 0 if reading the list throws, so the list then shows as empty.
        int count = 0;

        try {

            count = list_ringtones.size();

        } catch (Exception e) {
            new ClsError().add_error(authoractivity,"AuthorContentsTab3RingtonesAdapter", "getItemCount", e.getMessage(), 0, true , authoractivity.activitystatus);
        }

        return count;
    }

    /**
     * Caches the row's five views by id, so bind and the audio methods don't look them up again.
     */
    public class ViewHolderRingtones extends RecyclerView.ViewHolder {

        private ConstraintLayout relativelayout;
        private TextView textviewtitle;
        private TextView textviewauthor;
        private ImageView imageviewbutton;
        private ProgressBar progressbar;

        private ViewHolderRingtones(View view) {
            super(view);

            try {

                relativelayout = (ConstraintLayout) view.findViewById(R.id.rv_small);
                textviewtitle = (TextView) view.findViewById(R.id.textviewtitle_ringtones);
                textviewauthor = (TextView) view.findViewById(R.id.textviewauthor_ringtones);
                imageviewbutton = (ImageView)  view.findViewById(R.id.imageviewbutton_ringtones);
                progressbar = (ProgressBar)  view.findViewById(R.id.progressbar_ringtones);

            } catch (Exception e) {
                new ClsError().add_error(authoractivity,"AuthorContentsTab3RingtonesAdapter", "ViewHolderRingtones", e.getMessage(), 0, true , authoractivity.activitystatus);
            }
        }
    }

}
