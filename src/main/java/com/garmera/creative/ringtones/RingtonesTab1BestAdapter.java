/*
 * A RecyclerView adapter that lists the best ringtones and lets one row at a time preview its
 * audio. Rows whose index matches the day, week or month period integer get a label, and the week
 * and month rows also get their own colours. Tapping a row's button goes to check_audio, which
 * stops the tab's adapter, then stops or plays through stop_audio and play_audio. All rows share
 * one MediaPlayer plus the remembered playing row's button, progress bar and position. The host
 * calls pause to stop playback and destroy to release the player; tapping a card opens
 * RingtonesCard with a bundle.
 */
package com.garmera.creative.ringtones;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ringtones.ClsRingtones;
import com.garmera.creative.cls.ringtones.ClsRingtonesCardCache;

import java.util.ArrayList;

public class RingtonesTab1BestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Sentinel for "no row playing"; no adapter position can be -1, so comparisons with a real
     * position never match it.
     */
    private final static int PLAYINGPOSITION_EMPTY = -1;
    private final ArrayList<ClsRingtones>list_bestringtones;
    private final RingtonesActivity ringtonesactivity;
    private final RingtonesTab1 ringtonestab1;
    /**
     * Created on each play and reset on stop, and set back to null only at destroy. So after a play,
     * "nothing playing" is shown by playingposition alone.
     */
    private MediaPlayer mediaplayer;
    /**
     * Views of the row that is loading or playing, kept so reset_audiolayout can restore that row
     * even when it is given a different holder or null, as pause and destroy do.
     */
    private ImageView playingimageviewbutton;
    private ProgressBar playingprogressbar;
    private int playingposition;

    /**
     * Keeps the list reference it is given, so counts and binding read that same list object; the
     * player starts null and the position starts empty.
     */
    RingtonesTab1BestAdapter(ArrayList<ClsRingtones>_list_bestringtones, RingtonesActivity _ringtonesactivity, RingtonesTab1 _ringtonestab1) { //constructor

        //initialization
        list_bestringtones = _list_bestringtones;
        ringtonesactivity = _ringtonesactivity;
        ringtonestab1 = _ringtonestab1;
        try{
            mediaplayer = null;
            playingimageviewbutton = null;
            playingprogressbar = null;
            playingposition = PLAYINGPOSITION_EMPTY;
        }catch (Exception e){
            new ClsError().add_error(_ringtonesactivity,"RingtonesTab1BestAdapter", "RingtonesTab1BestAdapter", e.getMessage(),0, true, ringtonesactivity.activitystatus);
        }
    }

    /**
     * Passes a null holder, so only the remembered playing row is reset; the player is reset but
     * kept for the next play.
     */
    public void pause(){
        try{
            stop_audio(null);
        }catch (Exception e){
            new ClsError().add_error(ringtonesactivity,"RingtonesTab1BestAdapter", "pause", e.getMessage(),0, true, ringtonesactivity.activitystatus);
        }
    }

    /**
     * Stops first so the row layout is restored, then releases the native player; setting it to
     * null also makes a late prepared callback reset the layout instead of starting.
     */
    public void destroy(){
        try{
            stop_audio(null);
            if (mediaplayer != null){
                mediaplayer.release();
                mediaplayer = null;
            }
        }catch (Exception e){
            new ClsError().add_error(ringtonesactivity,"RingtonesTab1BestAdapter", "destroy", e.getMessage(),0, true, ringtonesactivity.activitystatus);
        }
    }

    /**
     * If inflation throws, the error is logged and the method returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolderBestRingtones viewholderbestringtones = null;
        try{
            View view = LayoutInflater.from(ringtonesactivity).inflate(R.layout.recycler_best_ringtones, parent, false);
            viewholderbestringtones = new RingtonesTab1BestAdapter.ViewHolderBestRingtones(view);
        }catch (Exception e){
            new ClsError().add_error(ringtonesactivity,"RingtonesTab1BestAdapter", "onCreateViewHolder", e.getMessage(),0, true, ringtonesactivity.activitystatus);
        }
        return viewholderbestringtones;
    }

    /**
     * Caches the six row views by id once per holder, so binding does not look them up again.
     */
    public class ViewHolderBestRingtones extends RecyclerView.ViewHolder {

        private ConstraintLayout materialcardview;
        private TextView textviewtitle;
        private TextView textviewauthor;
        private ImageView imageviewbutton;
        private ProgressBar progressbar;
        private TextView textviewbest;

        private ViewHolderBestRingtones(View itemView) {
            super(itemView);
            try{
                materialcardview = itemView.findViewById(R.id.constraint_ringtones);
                textviewtitle = itemView.findViewById(R.id.textviewtitle_ringtones);
                textviewauthor = itemView.findViewById(R.id.textviewauthor_ringtones);
                imageviewbutton = itemView.findViewById(R.id.imageviewbutton_ringtones);
                progressbar = itemView.findViewById(R.id.progressbar_ringtones);
                textviewbest = itemView.findViewById(R.id.textviewbest_ringtones);
            }catch (Exception e){
                new ClsError().add_error(ringtonesactivity,"ViewHolderBestRingtones", "ViewHolderRingtones", e.getMessage(),0, true, ringtonesactivity.activitystatus);
            }
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            final ViewHolderBestRingtones viewholderbestringtones = (ViewHolderBestRingtones)holder;
            final ClsRingtones ringtones = list_bestringtones.get(position);

            String bestgift = "";
            int backgroundcolor = ringtonesactivity.getResources().getColor(R.color.adaptercolor_8);

            // Each period integer resource is compared with the row index; the day row keeps
            // adaptercolor_8, and rows matching no period keep an empty label and adaptercolor_8.
            if (position == ringtonesactivity.getResources().getInteger(R.integer.bestcontentperiod_day)){
                bestgift = ringtonesactivity.getResources().getString(R.string.best_day_ringtone);
            }else if(position == ringtonesactivity.getResources().getInteger(R.integer.bestcontentperiod_week)){
                bestgift = ringtonesactivity.getResources().getString(R.string.best_week_ringtone);
                backgroundcolor = ringtonesactivity.getResources().getColor(R.color.adaptercolor_9);
            }else if(position == ringtonesactivity.getResources().getInteger(R.integer.bestcontentperiod_month)){
                bestgift = ringtonesactivity.getResources().getString(R.string.best_month_ringtone);
                backgroundcolor = ringtonesactivity.getResources().getColor(R.color.adaptercolor_2);
            }

            viewholderbestringtones.materialcardview.setBackgroundColor(backgroundcolor);
            viewholderbestringtones.textviewtitle.setText(ringtones.get_title());
            viewholderbestringtones.textviewauthor.setText(ringtones.get_author());
            viewholderbestringtones.textviewbest.setText(bestgift);

            //icon
            if (mediaplayer != null){
                if (playingposition == position){
                    viewholderbestringtones.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(ringtonesactivity, R.drawable.player_rounded_stop));
                }else{
                    viewholderbestringtones.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(ringtonesactivity, R.drawable.player_rounded_ringtones));
                }
            }else{
                viewholderbestringtones.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(ringtonesactivity, R.drawable.player_rounded_ringtones));
            }
            viewholderbestringtones.imageviewbutton.setVisibility(View.VISIBLE);

            //progressbar
            viewholderbestringtones.progressbar.setVisibility(View.GONE);

            // The click uses the holder, ringtone and position captured at this bind.
            viewholderbestringtones.imageviewbutton.setOnClickListener(v -> {
                try{
                    check_audio(viewholderbestringtones, ringtones, position);
                }catch (Exception e){
                    new ClsError().add_error(ringtonesactivity,"RingtonesTab1BestAdapter", "onClick", e.getMessage(),2, true, ringtonesactivity.activitystatus);
                }
            });

            // Lambdas may capture only effectively final locals, and backgroundcolor may be
            // reassigned above, so a final copy is taken.
            int finalBackgroundcolor = backgroundcolor;
            viewholderbestringtones.materialcardview.setOnClickListener(v -> {
                try{
                    // Updates the card cache, then builds the bundle from the ringtone fields, the
                    // tab's refresh value, scrollcomment false, this row's colour and the tab's
                    // initialize vars. The intent is stored on the activity, which opens it in
                    // initialize_openintent.
                    new ClsRingtonesCardCache(ringtonesactivity, ringtones.get_id(), ringtonesactivity.signin).update_cache(ringtones, ringtonestab1.threadstatusinitializeringtones.get_refresh(), false);
                    Bundle bundle = ringtonesactivity.ringtonesutility.set_ringtonesbundle(ringtones);
                    bundle.putLong("refresh", ringtonestab1.threadstatusinitializeringtones.get_refresh());
                    bundle.putBoolean("scrollcomment", false);
                    bundle.putInt("backgroundcolor", finalBackgroundcolor);
                    ringtonesactivity.initializecontentvarsutility.set_initializecontentvarsbundle(ringtonestab1.initializeringtonesvars, bundle);
                    ringtonesactivity.intentclick = new Intent(ringtonesactivity, RingtonesCard.class);
                    ringtonesactivity.intentclick.putExtras(bundle);
                    ringtonesactivity.initialize_openintent();
                }catch (Exception e){
                    new ClsError().add_error(ringtonesactivity,"RingtonesTab1BestAdapter", "onClick", e.getMessage(),2, true, ringtonesactivity.activitystatus);
                }
            });


        }catch (Exception e){
            new ClsError().add_error(ringtonesactivity,"RingtonesTab1BestAdapter", "onBindViewHolder", e.getMessage(),0, true, ringtonesactivity.activitystatus);
        }
    }

    /**
     * Worked cases: no player yet, so play; row 3 playing and row 3 tapped, so stop only; row 3
     * playing and row 5 tapped, so stop row 3 and play row 5. Once a clip ends the position is -1,
     * so tapping the same row plays it again.
     */
    private void check_audio(ViewHolderBestRingtones holder, ClsRingtones ringtones, int position){
        try{
            //stops previous played audio in ringtonestab1
            if (ringtonestab1.adapter != null){
                // Stops audio in the tab's adapter first, so the two lists do not play at the same
                // time.
                ringtonestab1.adapter.stop_audio(null);
            }
            //stops previous audio
            if (mediaplayer != null){
                if (playingposition == position){
                    stop_audio(holder);

                }else{
                    stop_audio(holder);
                    play_audio(holder,ringtones, position);
                }
            }else{
                play_audio(holder,ringtones, position);
            }
        }catch (Exception e){
            new ClsError().add_error(ringtonesactivity,"RingtonesTab1BestAdapter", "check_audio", e.getMessage(),0, true, ringtonesactivity.activitystatus);
        }
    }

    /**
     * reset returns the player to its idle state. The layout reset runs in both the normal and
     * exception paths, so the row's play button is restored even if reset throws.
     */
    public void stop_audio(ViewHolderBestRingtones holder){
        try{
            if (mediaplayer != null){
                mediaplayer.reset();
            }
            //resets previous layout
            reset_audiolayout(holder);
        }catch (Exception e){
            reset_audiolayout(holder);
            new ClsError().add_error(ringtonesactivity,"RingtonesTab1BestAdapter", "stop_audio", e.getMessage(),0, true, ringtonesactivity.activitystatus);
        }
    }

    /**
     * The order matters: remember the row's views, show the spinner, set the position, swap in a
     * fresh player, attach listeners, then set the source and call prepareAsync. The listeners
     * must be attached before prepareAsync so the prepared callback is not missed.
     */
    private void play_audio(final ViewHolderBestRingtones holder, final ClsRingtones ringtones, final int position){
        try{
            playingimageviewbutton = holder.imageviewbutton;
            playingprogressbar = holder.progressbar;

            //imagebutton and progressbar
            holder.imageviewbutton.setVisibility(View.GONE);
            holder.progressbar.setVisibility(View.VISIBLE);

            playingposition = position;
            if (mediaplayer != null){
                mediaplayer.release();
            }
            mediaplayer = new MediaPlayer();

            // Runs once async preparation finishes: starts playback and swaps the spinner for the
            // stop icon on the holder captured when play began.
            mediaplayer.setOnPreparedListener(mp -> {
                try {
                    if (mediaplayer != null) {
                        mediaplayer.start();
                        holder.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(ringtonesactivity, R.drawable.player_rounded_stop));
                        holder.imageviewbutton.setVisibility(View.VISIBLE);
                        holder.progressbar.setVisibility(View.GONE);
                    } else {
                        reset_audiolayout(holder);
                    }
                } catch (Exception e) {
                    reset_audiolayout(holder);
                    new ClsError().add_error(ringtonesactivity, "RingtonesTab1BestAdapter", "onPrepared", e.getMessage(), 0, false, ringtonesactivity.activitystatus);
                }
            });

            // At the end of the clip the player is reset and both the captured row and the
            // remembered row get their play icon back.
            mediaplayer.setOnCompletionListener(mediaPlayer -> {
                try {
                    if (mediaplayer != null) {
                        mediaplayer.reset();
                    }
                    reset_audiolayout(holder);
                } catch (Exception e) {
                    reset_audiolayout(holder);
                    new ClsError().add_error(ringtonesactivity, "RingtonesTab1BestAdapter", "onCompletion", e.getMessage(), 0, false, ringtonesactivity.activitystatus);
                }
            });

            // Returning false tells MediaPlayer the error was not handled, so it also calls the
            // completion listener, which resets again without harm.
            mediaplayer.setOnErrorListener((mediaPlayer, i, i1) -> {
                try {
                    if (mediaplayer != null) {
                        mediaplayer.reset();
                    }
                    reset_audiolayout(holder);
                } catch (Exception e) {
                    reset_audiolayout(holder);
                    new ClsError().add_error(ringtonesactivity, "RingtonesTab1BestAdapter", "onError", e.getMessage(), 0, false, ringtonesactivity.activitystatus);
                }
                return false;
            });

            mediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // setDataSource can throw for a bad source; the catch below then stops and restores
            // the row.
            mediaplayer.setDataSource(ringtones.get_url()); //audio path url
            mediaplayer.prepareAsync();

        }catch (Exception e){
            // Restores the layout shown before the spinner and clears the remembered row, so the
            // next tap starts a fresh play.
            stop_audio(holder);
            new ClsError().add_error(ringtonesactivity,"RingtonesTab1BestAdapter", "play_audio", e.getMessage(),2, true, ringtonesactivity.activitystatus);
        }
    }

    /**
     * Restores both the given holder and the remembered playing views to the play icon, then
     * clears the memory. For example, if row 2 plays and row 5 is tapped, stop_audio(holder5)
     * resets row 5 directly and row 2 through the remembered views.
     */
    private void reset_audiolayout(ViewHolderBestRingtones holder) {
        try{
            if (holder != null){
                //imageviewbutton
                if (holder.imageviewbutton != null){
                    holder.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(ringtonesactivity, R.drawable.player_rounded_ringtones));
                    holder.imageviewbutton.setVisibility(View.VISIBLE);
                }
                //progressbar
                if (holder.progressbar != null){
                    holder.progressbar.setVisibility(View.GONE);
                }
            }
            //playinigimageviewbutton
            if (playingimageviewbutton != null){
                playingimageviewbutton.setImageDrawable(ContextCompat.getDrawable(ringtonesactivity, R.drawable.player_rounded_ringtones));
                playingimageviewbutton.setVisibility(View.VISIBLE);
            }
            //playinigprogressbar
            if (playingprogressbar != null){
                playingprogressbar.setVisibility(View.GONE);
            }
            playingimageviewbutton = null;
            playingprogressbar = null;
            // Clearing the position here is what marks "nothing playing" for binding and
            // check_audio.
            playingposition = PLAYINGPOSITION_EMPTY;
        }catch (Exception e){
            new ClsError().add_error(ringtonesactivity,"RingtonesTab1BestAdapter", "reset_audiolayout", e.getMessage(),0, true, ringtonesactivity.activitystatus);
        }
    }

    /**
     * If reading the list size throws, the error is logged and the count is 0.
     */
    @Override
    public int getItemCount() {
        int itemcount = 0;
        try{
            itemcount = list_bestringtones.size();
        }catch (Exception e){
            new ClsError().add_error(ringtonesactivity,"RingtonesTab1BestAdapter", "getItemCount", e.getMessage(),0, true, ringtonesactivity.activitystatus);
        }
        return itemcount;
    }

}
