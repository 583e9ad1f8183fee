/*
 * Shows ringtone search results as rows, picks one of two row layouts from a setting, and asks the
 * tab for the next page when the last row of a full page is bound. Each row can preview its track
 * through one MediaPlayer that the whole adapter shares. The player, the playing position and the
 * playing row's button and spinner together form the playback state. check_audio, play_audio, the
 * player callbacks and reset_audiolayout all read and change that state. pause only stops
 * playback, while destroy also releases the player. Every failure is passed to ClsError instead of
 * being thrown to RecyclerView.
 */
package com.garmera.creative.search;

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

public class SearchTab4Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Marks that no row is loading or playing; -1 can never be a bound adapter position.
     */
    private static final int PLAYINGPOSITION_EMPTY = -1;

    private final ArrayList<ClsRingtones> list_ringtones;
    private final SearchActivity searchactivity;
    private final SearchTab4 searchtab4;
    /**
     * Created on play and only reset on stop until destroy releases and clears it, so a non-null
     * player does not mean audio is playing. The playing row is decided by playingposition.
     */
    private MediaPlayer mediaplayer;
    /**
     * These are the button and spinner of the row that started playing, saved at play time.
     * reset_audiolayout can then restore that row even when it is given a different holder or
     * null.
     */
    private ImageView playingimageviewbutton;
    private ProgressBar playingprogressbar;
    /**
     * Holds PLAYINGPOSITION_EMPTY whenever nothing is preparing or playing; reset_audiolayout
     * always puts it back to that value.
     */
    private int playingposition;

    //COSTRUTTORE
    SearchTab4Adapter(ArrayList<ClsRingtones> ringtones, SearchActivity activity, SearchTab4 tab4) {

        this.list_ringtones = ringtones;
        this.searchactivity = activity;
        this.searchtab4 = tab4;

        try {

            this.mediaplayer = null;

            this.playingimageviewbutton = null;

            this.playingprogressbar = null;

            // Starting with no player and no position makes the first bind show the play icon on
            // every row.
            this.playingposition = PLAYINGPOSITION_EMPTY;

        } catch (Exception e) {
            new ClsError().add_error(this.searchactivity,"SearchTab4Adapter", "SearchTab4Adapter", e.getMessage(),0, true, this.searchactivity.activitystatus);
        }
    }

    public void pause() {

        try {

            // No holder is at hand here, so null is passed and reset_audiolayout restores the row
            // through the saved playing views. The player is reset but kept, so a later play can
            // go on after a pause.
            stop_audio(null);

        } catch (Exception e) {
            new ClsError().add_error(this.searchactivity,"SearchTab4Adapter", "pause", e.getMessage(),0, true, this.searchactivity.activitystatus);
        }
    }

    public void destroy() {

        try {

            // Stopping first restores the row and clears playingposition before the player is
            // released. Setting the player to null afterwards makes later binds and check_audio
            // treat playback as never started.
            stop_audio(null);
            if (this.mediaplayer != null) {
                this.mediaplayer.release();
                this.mediaplayer = null;
            }

        } catch (Exception e) {
            new ClsError().add_error(this.searchactivity,"SearchTab4Adapter", "destroy", e.getMessage(),0, true, this.searchactivity.activitystatus);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewholder = null;

        try {

            View view;

            //IMPOSTO IL LAYOUT IN BASE ALLE IMPOSTAZIONI DELL'APP
            if (this.searchactivity.settings.get_ringtoneslayout() == 0) {
                // A ringtoneslayout value of 0 selects recycler_ringtones_one, and any other value
                // selects recycler_ringtones_two. Both layouts must contain every id that
                // ViewHolderRingtones looks up.
                view = LayoutInflater.from(this.searchactivity).inflate(R.layout.recycler_ringtones_one, parent, false);
            } else {
                view = LayoutInflater.from(this.searchactivity).inflate(R.layout.recycler_ringtones_two, parent, false);
            }

            viewholder = new ViewHolderRingtones(view);

        } catch (Exception e) {
            new ClsError().add_error(this.searchactivity,"SearchTab4Adapter", "onCreateViewHolder", e.getMessage(),0, true, this.searchactivity.activitystatus);
        }

        return viewholder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        try {

            //VERIFICO SE E' STATO SUPERATO L'ULTIMO ELEMENTO DI SCROLL
            if (position == getItemCount() - 1 && this.list_ringtones.size() % this.searchactivity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0) {

                // Paging fires only when the last row is bound and the list size is an exact
                // multiple of the scroll limit. With a limit of 20, binding position 39 of 40
                // items loads more. With 45 items the last page was short, so nothing is
                // requested. An empty list binds no rows, so it never triggers paging.
                this.searchtab4.loadmore_ringtones();

            }

            // The cast holds because onCreateViewHolder only ever builds ViewHolderRingtones.
            final ViewHolderRingtones viewholderringtones = (ViewHolderRingtones) holder;
            final ClsRingtones ringtones = this.list_ringtones.get(position);

            //RECUPERO IL COLORE DA UTILIZZARE
            int backgroundcolor = this.searchtab4.ringtonesutility.get_backgroundcolor(position);

            // The position-based color tints both the button and the spinner, so a row keeps one
            // color while it loads. The same value is later passed to the card screen.
            viewholderringtones.imageviewbutton.setColorFilter(backgroundcolor);

            viewholderringtones.progressbar.setIndeterminateTintMode(PorterDuff.Mode.SRC_ATOP);
            viewholderringtones.progressbar.setIndeterminateTintList(ColorStateList.valueOf(backgroundcolor));

            viewholderringtones.textviewtitle.setText(ringtones.get_title());

            viewholderringtones.textviewauthor.setText(ringtones.get_author());

            //MODIFICO L'ICONA IN BASE ALLO STATO DEL PLAYER
            if (this.mediaplayer != null) {

                if (this.playingposition == position) {
                    // Recycled views keep the icon from their last bind, so it is set on every
                    // bind. The stop icon goes only on the row at playingposition, and only while
                    // a player exists. After a stop, playingposition is -1, so every row gets the
                    // play icon.
                    viewholderringtones.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(this.searchactivity, R.drawable.player_rounded_stop));
                } else {
                    viewholderringtones.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(this.searchactivity, R.drawable.player_rounded_ringtones));
                }

            } else {
                viewholderringtones.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(this.searchactivity, R.drawable.player_rounded_ringtones));
            }

            // Every bind shows the button and hides the spinner. A row rebound while its track is
            // still preparing therefore shows its icon instead of the spinner.
            viewholderringtones.imageviewbutton.setVisibility(View.VISIBLE);

            viewholderringtones.progressbar.setVisibility(View.GONE);

            // The listener keeps the holder and the position from this bind, and check_audio
            // compares that position against playingposition.
            viewholderringtones.imageviewbutton.setOnClickListener(v -> {

                try {

                    //CONTROLLO L'AUDIO
                    check_audio(viewholderringtones, ringtones, position);

                } catch (Exception e) {
                    new ClsError().add_error(this.searchactivity, "SearchTab4Adapter", "onClick", e.getMessage(),2, true, this.searchactivity.activitystatus);
                }
            });

            // A row tap updates the card cache with this ringtone and the tab's refresh value. It
            // then builds the bundle, stores the intent on the activity and leaves the opening to
            // initialize_openintent.
            viewholderringtones.relativelayout.setOnClickListener(v -> {

                try {

                    //AGGIORNO LA CACHE
                    new ClsRingtonesCardCache(this.searchactivity, ringtones.get_id(), this.searchactivity.signin).update_cache(ringtones, this.searchtab4.threadstatusinitializeringtones.get_refresh(), false);

                    //PASSO IL BUNDLE CON GLI ARGOMENTI ALL'ACTIVITY SUCCESSIVA
                    Bundle bundle = this.searchtab4.ringtonesutility.set_ringtonesbundle(ringtones);
                    bundle.putLong("refresh", this.searchtab4.threadstatusinitializeringtones.get_refresh());
                    bundle.putBoolean("scrollcomment", false);
                    bundle.putInt("backgroundcolor", backgroundcolor);
                    // The tab's initializeringtonesvars go into the same bundle. All extras must
                    // be in place before putExtras copies the bundle into the intent.
                    this.searchactivity.initializecontentvarsutility.set_initializecontentvarsbundle(this.searchtab4.initializeringtonesvars, bundle);

                    this.searchactivity.intentclick = new Intent(this.searchactivity, RingtonesCard.class);
                    this.searchactivity.intentclick.putExtras(bundle);
                    this.searchactivity.initialize_openintent();

                } catch (Exception e) {
                    new ClsError().add_error(this.searchactivity, "SearchTab4Adapter", "onClick", e.getMessage(),2, true, this.searchactivity.activitystatus);
                }
            });

        } catch (Exception e) {
            new ClsError().add_error(this.searchactivity,"SearchTab4Adapter", "onBindViewHolder", e.getMessage(),0, true, this.searchactivity.activitystatus);
        }
    }

    /*
    La funzione controlla la presenza di altre tracce audio:
    - Se la traccia in riproduzione è quella richiesta, la funzione la ferma.
    - Se è gia presente un'altra traccia audio in riproduzione, la funzione fa stoppare la traccia in ascolto e fa partire la nuova.
    - Se non è presente una traccia audio in riproduzione, la funzione fa partire quella richiesta dall'utente.
    */
    private void check_audio(ViewHolderRingtones viewholderringtones, ClsRingtones ringtones, int position) {

        try {

            // A player that exists but was reset has playingposition -1, so no position matches
            // it, and a tap takes the stop-then-play branch. stop_audio here gets the tapped
            // holder, not the old one. The old row is restored through the saved views, and
            // play_audio then switches the tapped row to its spinner.
            if (this.mediaplayer != null) {
                if (this.playingposition == position) {
                    stop_audio(viewholderringtones);
                } else {
                    stop_audio(viewholderringtones);
                    play_audio(viewholderringtones, ringtones, position);
                }
            } else {
                play_audio(viewholderringtones, ringtones, position);
            }

        } catch (Exception e) {
            new ClsError().add_error(this.searchactivity,"SearchTab4Adapter", "check_audio", e.getMessage(),0, true, this.searchactivity.activitystatus);
        }
    }

    //STOPPO L'AUDIO E RIPRISTINO IL LAYOUT
    public void stop_audio(ViewHolderRingtones viewholderringtones) {

        try {

            // reset, not release, returns the player to idle so play_audio can replace it. The
            // player object stays non-null.
            if (this.mediaplayer != null) {
                this.mediaplayer.reset();
            }

            reset_audiolayout(viewholderringtones);

        } catch (Exception e) {
            // The layout is restored here as well, so a failed reset never leaves a row stuck on
            // its spinner.
            reset_audiolayout(viewholderringtones); //PER PREVENIRE UN LAYOUT ERRATO
            new ClsError().add_error(this.searchactivity,"SearchTab4Adapter", "stop_audio", e.getMessage(),0, true, this.searchactivity.activitystatus);
        }
    }

    private void play_audio(ViewHolderRingtones viewholderringtones, ClsRingtones ringtones, int position) {

        try {

            //AGGIORNO LE VARIABILI GLOBALI PER QUESTA RIPRODUZIONE
            this.playingimageviewbutton = viewholderringtones.imageviewbutton;
            // These saved views point at the tapped holder. If that holder is recycled,
            // reset_audiolayout will change whichever row it shows by then.
            this.playingprogressbar = viewholderringtones.progressbar;

            //AGGIORNO IL LAYOUT
            viewholderringtones.imageviewbutton.setVisibility(View.GONE);
            viewholderringtones.progressbar.setVisibility(View.VISIBLE);

            // The position is recorded before preparing, so onPrepared can check whether the
            // holder still shows the requested row.
            this.playingposition = position;

            //CONFIGURO LA PROPRIETA' DEL PLAYER
            if (this.mediaplayer != null) this.mediaplayer.release();
            // Each play builds a new player with fresh listeners; any previous one is released
            // first to free its resources.
            this.mediaplayer = new MediaPlayer();

            // Once preparing ends, playback starts and the row switches from spinner to stop icon.
            // The row only switches if the holder still sits at playingposition, which keeps a
            // recycled holder showing another item from getting a stop icon.
            this.mediaplayer.setOnPreparedListener(player -> {

                try {

                    //CONTROLLO CHE IL PLAYER SIA ANCORA PRESENTE
                    if (this.mediaplayer != null) {
                        this.mediaplayer.start();

                        if (viewholderringtones.getAdapterPosition() == this.playingposition) {
                            viewholderringtones.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(this.searchactivity, R.drawable.player_rounded_stop));

                            viewholderringtones.imageviewbutton.setVisibility(View.VISIBLE);
                            viewholderringtones.progressbar.setVisibility(View.GONE);
                        }
                    } else {
                        // With no player left, the row goes back to its play icon instead of
                        // keeping the spinner.
                        reset_audiolayout(viewholderringtones);
                    }

                } catch (Exception e) {
                    reset_audiolayout(viewholderringtones); //PER PREVENIRE UN LAYOUT ERRATO
                    new ClsError().add_error(this.searchactivity, "SearchTab4Adapter", "onPrepared", e.getMessage(),0, false, this.searchactivity.activitystatus);
                }
            });

            // When the track ends, the player is reset and the layout restore clears
            // playingposition, so the next tap on any row starts fresh.
            this.mediaplayer.setOnCompletionListener(player -> {

                try {

                    //CONTROLLO CHE IL PLAYER SIA ANCORA PRESENTE
                    if (this.mediaplayer != null) {
                        this.mediaplayer.reset();
                    }

                    reset_audiolayout(viewholderringtones);

                } catch (Exception e) {
                    reset_audiolayout(viewholderringtones); //PER PREVENIRE UN LAYOUT ERRATO
                    new ClsError().add_error(this.searchactivity, "SearchTab4Adapter", "onCompletion", e.getMessage(),0, false, this.searchactivity.activitystatus);
                }
            });

            // Returning false marks the error as unhandled, so MediaPlayer also calls the
            // completion listener. That runs the same reset and restore a second time without
            // harm.
            this.mediaplayer.setOnErrorListener((mp, what, extra) -> {

                try {

                    //CONTROLLO CHE IL PLAYER SIA ANCORA PRESENTE
                    if (this.mediaplayer != null) {
                        this.mediaplayer.reset();
                    }

                    reset_audiolayout(viewholderringtones);

                } catch (Exception e) {
                    reset_audiolayout(viewholderringtones); //PER PREVENIRE UN LAYOUT ERRATO
                    new ClsError().add_error(this.searchactivity, "SearchTab4Adapter", "onError", e.getMessage(),0, false, this.searchactivity.activitystatus);
                }

                return false;
            });

            this.mediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The item's URL is set as the data source before prepareAsync, which the player
            // requires. prepareAsync returns at once, and the spinner stays visible until
            // onPrepared or onError runs.
            this.mediaplayer.setDataSource(ringtones.get_url());
            this.mediaplayer.prepareAsync();

        } catch (Exception e) {
            new ClsError().add_error(this.searchactivity, "SearchTab4Adapter", "play_audio", e.getMessage(),2, true, this.searchactivity.activitystatus);
        }
    }

    /**
     * Puts the play icon back on both the given holder, which may be null, and the saved playing
     * row. It then clears the saved views and the position, so callers always leave the adapter
     * with nothing marked as playing.
     */
    private void reset_audiolayout(ViewHolderRingtones viewholderringtones) {

        try {

            if (viewholderringtones != null) {
                if (viewholderringtones.imageviewbutton != null) {
                    viewholderringtones.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(this.searchactivity, R.drawable.player_rounded_ringtones));
                    viewholderringtones.imageviewbutton.setVisibility(View.VISIBLE);
                }

                if (viewholderringtones.progressbar != null) {
                    viewholderringtones.progressbar.setVisibility(View.GONE);
                }
            }

            if (this.playingimageviewbutton != null) {
                this.playingimageviewbutton.setImageDrawable(ContextCompat.getDrawable(this.searchactivity, R.drawable.player_rounded_ringtones));

                this.playingimageviewbutton.setVisibility(View.VISIBLE);
            }

            if (this.playingprogressbar != null) {
                this.playingprogressbar.setVisibility(View.GONE);
            }

            this.playingimageviewbutton = null;
            this.playingprogressbar = null;
            // After this, onBindViewHolder shows the play icon on every row, even though the
            // player object may still exist.
            this.playingposition = PLAYINGPOSITION_EMPTY;

        } catch (Exception e) {
            new ClsError().add_error(this.searchactivity, "SearchTab4Adapter", "reset_audiolayout", e.getMessage(),0, true, this.searchactivity.activitystatus);
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;

        try {

            // The count comes from the live list, so the owner of that list must tell RecyclerView
            // about any change to it.
            count = this.list_ringtones.size();

        } catch (Exception e) {
            new ClsError().add_error(this.searchactivity,"SearchTab4Adapter", "getItemCount", e.getMessage(),0, true, this.searchactivity.activitystatus);
        }

        return count;
    }

    /**
     * Looks up the row views once per inflated layout. As an inner class, it can reach
     * searchactivity when it reports errors.
     */
    public class ViewHolderRingtones extends RecyclerView.ViewHolder {

        private ConstraintLayout relativelayout;
        private TextView textviewtitle, textviewauthor;
        private ImageView imageviewbutton;
        private ProgressBar progressbar;

        private ViewHolderRingtones(View view) {
            super(view);

            try {

                // The row root with id rv_small is the tap target that opens the card; its field
                // name is relativelayout even though the view is a ConstraintLayout.
                this.relativelayout = (ConstraintLayout) view.findViewById(R.id.rv_small);
                this.textviewtitle = (TextView) view.findViewById(R.id.textviewtitle_ringtones);
                this.textviewauthor = (TextView) view.findViewById(R.id.textviewauthor_ringtones);
                this.imageviewbutton = (ImageView) view.findViewById(R.id.imageviewbutton_ringtones);
                this.progressbar = (ProgressBar) view.findViewById(R.id.progressbar_ringtones);

            } catch (Exception e) {
                new ClsError().add_error(searchactivity,"SearchTab4Adapter", "ViewHolderRingtones", e.getMessage(),0, true, searchactivity.activitystatus);
            }
        }
    }
}
