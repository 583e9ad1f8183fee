/*
 * Shows a list of ringtones in a RecyclerView and lets the user preview one at a time through a
 * single shared MediaPlayer. Binding a row sets its title, author, tint and play or stop icon.
 * Tapping the icon toggles preview through check_audio, stop_audio and play_audio. Those methods
 * share the player, the views of the row being played and its position, and reset_audiolayout
 * clears all three together. Tapping the row caches the item and opens RingtonesCard through the
 * activity. Binding the last row may ask the tab to load the next page.
 */
package com.garmera.creative.ringtones;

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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ringtones.ClsRingtones;
import com.garmera.creative.cls.ringtones.ClsRingtonesCardCache;

import java.util.ArrayList;

public class RingtonesTab3Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    private final RingtonesActivity ringtonesactivity;
    private final RingtonesTab3 ringtonestab3;
    private final ArrayList<ClsRingtones> list_ringtones;
    /**
     * One player for the whole list. It is null until the first preview, and afterwards it is only
     * reset, not nulled, until destroy releases it.
     */
    private MediaPlayer mediaplayer;
    /**
     * The button and spinner of the row whose preview is loading or playing. They are kept so
     * reset_audiolayout can restore them even when called with another holder or with null.
     */
    private ImageView playingimageviewbutton;
    private ProgressBar playingprogressbar;
    /**
     * Position of the previewed row, or PLAYINGPOSITION_EMPTY when nothing is previewed. Only
     * valid together with a non-null mediaplayer.
     */
    private int playingposition;
    private static final int PLAYINGPOSITION_EMPTY = -1;

    RingtonesTab3Adapter(ArrayList<ClsRingtones> list, RingtonesActivity ringtonesactivity, RingtonesTab3 ringtonestab3) {

        list_ringtones = list;
        this.ringtonesactivity = ringtonesactivity;
        this.ringtonestab3 = ringtonestab3;

        try {

            mediaplayer = null;
            playingimageviewbutton = null;
            playingprogressbar = null;
            playingposition = PLAYINGPOSITION_EMPTY;

        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab3Adapter", "RingtonesTab3Adapter", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
    }

    /**
     * Passing null makes stop_audio restore only the tracked row views, since no holder is at hand
     * here.
     */
    public void pause() {

        try {

            RingtonesTab3Adapter.this.stop_audio(null);

        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab3Adapter", "pause", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
    }

    /**
     * Stops the preview first so the tracked row views are restored, then frees the player. A
     * later play_audio would create a new one.
     */
    public void destroy() {

        try {

            RingtonesTab3Adapter.this.stop_audio(null);
            if (mediaplayer != null) {
                mediaplayer.release();
                mediaplayer = null;
            }

        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab3Adapter", "destroy", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {

            View v;

            // Layout 0 selects the single-column row layout and any other value selects the second
            // one. Both must provide the view ids read by ViewHolderRingtones.
            if (ringtonesactivity.settings.get_ringtoneslayout() == 0) {
                v = LayoutInflater.from(ringtonesactivity).inflate(R.layout.recycler_ringtones_one, parent, false);
            } else {
                v = LayoutInflater.from(ringtonesactivity).inflate(R.layout.recycler_ringtones_two, parent, false);
            }

            return new ViewHolderRingtones(v);

        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab3Adapter", "onCreateViewHolder", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
        // Reached only when inflation threw.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        try {

            // Requests the next page when the last row is bound and the list length is a whole
            // multiple of the page size. For example, with a limit of 20, binding position 39 of
            // 40 items triggers loadmore_ringtones, while a list of 45 items never does.
            if (position == getItemCount()-1 && list_ringtones.size()%ringtonesactivity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0) {
                ringtonestab3.loadmore_ringtones();
            }

            final ViewHolderRingtones viewholder = (ViewHolderRingtones)holder;
            ClsRingtones m = list_ringtones.get(position);

            // The same colour tints the button and the spinner here, and is later passed to the
            // card in the bundle.
            int backgroundcolor = ringtonesactivity.ringtonesutility.get_backgroundcolor(position);

            viewholder.imageviewbutton.setColorFilter(backgroundcolor);
            viewholder.progressbar.setIndeterminateTintMode(PorterDuff.Mode.SRC_ATOP);
            viewholder.progressbar.setIndeterminateTintList(ColorStateList.valueOf(backgroundcolor));
            viewholder.textviewtitle.setText(m.get_title());
            viewholder.textviewauthor.setText(m.get_author());

            // A row shows the stop icon only when a player exists and this row is the one
            // previewed. After completion or stop, playingposition is back to -1, so every row
            // shows the play icon again.
            if (mediaplayer != null) {
                if (playingposition == position)
                    viewholder.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(ringtonesactivity, R.drawable.player_rounded_stop));
                else
                    viewholder.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(ringtonesactivity, R.drawable.player_rounded_ringtones));
            } else {
                viewholder.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(ringtonesactivity, R.drawable.player_rounded_ringtones));
            }

            // Recycled views may carry a hidden button or a visible spinner from an earlier
            // preview, so each bind resets both.
            viewholder.imageviewbutton.setVisibility(View.VISIBLE);
            viewholder.progressbar.setVisibility(View.GONE);

            viewholder.imageviewbutton.setOnClickListener(view -> {

                try {

                    check_audio(viewholder, m, position);

                } catch (Exception e) {
                    new ClsError().add_error(ringtonesactivity, "RingtonesTab3Adapter", "onClick", e.getMessage(), 2, true, ringtonesactivity.activitystatus);
                }
            });

            viewholder.relativelayout.setOnClickListener(view -> {
                try {

                    // The card cache is updated before the card opens, using the tab's current
                    // refresh value, so the card can use the same data.
                    ClsRingtonesCardCache ringtonescardcache = new ClsRingtonesCardCache(ringtonesactivity, m.get_id(), ringtonesactivity.signin);
                    ringtonescardcache.update_cache(m, ringtonestab3.threadstatusinitializeringtones.get_refresh(), false);

                    Bundle bundle = ringtonesactivity.ringtonesutility.set_ringtonesbundle(m);
                    bundle.putLong("refresh", ringtonestab3.threadstatusinitializeringtones.get_refresh());
                    bundle.putBoolean("scrollcomment", false);
                    bundle.putInt("backgroundcolor", backgroundcolor);
                    // The tab's initialisation variables are merged into the same bundle, which
                    // becomes the extras of the card intent that the activity then opens.
                    ringtonesactivity.initializecontentvarsutility.set_initializecontentvarsbundle(ringtonestab3.initializeringtonesvars, bundle);

                    ringtonesactivity.intentclick = new Intent(ringtonesactivity, RingtonesCard.class);
                    ringtonesactivity.intentclick.putExtras(bundle);

                    ringtonesactivity.initialize_openintent();

                } catch (Exception e) {
                    new ClsError().add_error(ringtonesactivity, "RingtonesTab3Adapter", "onClick", e.getMessage(), 2, true, ringtonesactivity.activitystatus);
                }
            });

        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab3Adapter", "onBindViewHolder", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
    }

    /**
     * Three cases. Tapping the playing row stops it. Tapping another row stops the current preview
     * and starts the new one. With no player yet, it simply starts.
     */
    private void check_audio(ViewHolderRingtones viewholder, ClsRingtones ringtones, int position) {

        try {

            if (mediaplayer != null) {
                if (playingposition == position) {

                    stop_audio(viewholder);

                } else {

                    stop_audio(viewholder);
                    play_audio(viewholder, ringtones, position);
                }
            } else {
                play_audio(viewholder, ringtones, position);
            }

        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab3Adapter", "check_audio", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
    }

    /**
     * A null holder is allowed, and then only the tracked row views are restored. reset() puts the
     * player back to its idle state without freeing it, so mediaplayer stays non-null after this
     * call.
     */
    public void stop_audio(ViewHolderRingtones viewholder) {

        try {

            if (mediaplayer != null) {
                mediaplayer.reset();
            }

            reset_audiolayout(viewholder);

        } catch (Exception e) {
            // The layout is restored even when reset() throws, so the row never stays stuck on the
            // spinner.
            reset_audiolayout(viewholder);
            new ClsError().add_error(ringtonesactivity, "RingtonesTab3Adapter", "stop_audio", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
    }

    /**
     * Records the tapped row before anything else so a later stop can restore it. It shows the
     * spinner until the player reports it is prepared.
     */
    private void play_audio(ViewHolderRingtones viewholder, ClsRingtones ringtones, int position) {

        try {

            playingimageviewbutton = viewholder.imageviewbutton;
            playingprogressbar = viewholder.progressbar;
            playingimageviewbutton.setVisibility(View.GONE);
            playingprogressbar.setVisibility(View.VISIBLE);
            playingposition = position;

            // Any earlier player is freed and a fresh one is built, so listeners from a previous
            // row cannot fire for this one.
            if (mediaplayer != null) {
                mediaplayer.release();
            }
            mediaplayer = new MediaPlayer();
            // Runs after prepareAsync finishes. It starts playback and swaps the spinner for the
            // stop icon on the holder captured when play was requested.
            mediaplayer.setOnPreparedListener(mediaPlayer -> {
                try {

                    if (mediaplayer != null) {
                        mediaplayer.start();
                        viewholder.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(ringtonesactivity, R.drawable.player_rounded_stop));
                        viewholder.imageviewbutton.setVisibility(View.VISIBLE);
                        viewholder.progressbar.setVisibility(View.GONE);
                    } else {
                        reset_audiolayout(viewholder);
                    }

                } catch (Exception e) {
                    reset_audiolayout(viewholder);
                    new ClsError().add_error(ringtonesactivity, "RingtonesTab3Adapter", "onPrepared", e.getMessage(), 0, false, ringtonesactivity.activitystatus);
                }
            });
            // At the end of the clip the player is reset for reuse and both the captured and the
            // tracked row views go back to the play icon.
            mediaplayer.setOnCompletionListener(mediaPlayer -> {
                try {

                    if (mediaplayer != null) {
                        mediaplayer.reset();
                    }

                    reset_audiolayout(viewholder);

                } catch (Exception e) {
                    reset_audiolayout(viewholder);
                    new ClsError().add_error(ringtonesactivity, "RingtonesTab3Adapter", "onCompletion", e.getMessage(), 0, false, ringtonesactivity.activitystatus);
                }
            });
            mediaplayer.setOnErrorListener((mediaPlayer, i, i1) -> {
                try {

                    if (mediaplayer != null) {
                        mediaplayer.reset();
                    }

                    reset_audiolayout(viewholder);

                } catch (Exception e) {
                    reset_audiolayout(viewholder);
                    new ClsError().add_error(ringtonesactivity, "RingtonesTab3Adapter", "onError", e.getMessage(), 0, false, ringtonesactivity.activitystatus);
                }

                // Returning false tells MediaPlayer the error was not handled, which makes it also
                // call the completion listener, and that listener repeats the reset.
                return false;
            });

            mediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaplayer.setDataSource(ringtones.get_url());

            // Preparation runs in the background, so this method returns while the spinner is
            // still shown.
            mediaplayer.prepareAsync();

        } catch (Exception e) {
            reset_audiolayout(viewholder);
            new ClsError().add_error(ringtonesactivity, "RingtonesTab3Adapter", "play_audio", e.getMessage(), 2, true, ringtonesactivity.activitystatus);
        }
    }

    /**
     * Restores both the given holder and the tracked views because they can differ, for example
     * after the tapped view was recycled. It then clears the tracked state so no row counts as
     * playing.
     */
    private void reset_audiolayout(ViewHolderRingtones viewholder) {

        try {

            if (viewholder != null) {

                if (viewholder.imageviewbutton != null) {
                    viewholder.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(ringtonesactivity, R.drawable.player_rounded_ringtones));
                    viewholder.imageviewbutton.setVisibility(View.VISIBLE);
                }
                if (viewholder.progressbar != null) {
                    viewholder.progressbar.setVisibility(View.GONE);
                }
            }

            if (playingimageviewbutton != null) {
                playingimageviewbutton.setImageDrawable(ContextCompat.getDrawable(ringtonesactivity, R.drawable.player_rounded_ringtones));
                playingimageviewbutton.setVisibility(View.VISIBLE);
            }
            if (playingprogressbar != null) {
                playingprogressbar.setVisibility(View.GONE);
            }

            playingimageviewbutton = null;
            playingprogressbar = null;
            playingposition = PLAYINGPOSITION_EMPTY;

        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab3Adapter", "reset_audiolayout", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
    }

    @Override
    public int getItemCount() {

        // Stays 0 if reading the list size throws, so the list then shows no rows.
        int l = 0;

        try {

            l = list_ringtones.size();

        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab3Adapter", "getItemCount", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }

        return l;
    }

    /**
     * Caches the views of one row, looked up once per inflated view so each bind can reuse them.
     */
    public class ViewHolderRingtones extends RecyclerView.ViewHolder {

        private ConstraintLayout relativelayout;
        private TextView textviewtitle;
        private TextView textviewauthor;
        private ImageView imageviewbutton;
        private ProgressBar progressbar;

        private ViewHolderRingtones(View itemview) {
            super(itemview);

            try {

                // The relativelayout field holds the ConstraintLayout with id rv_small, which
                // receives the click that opens the card.
                relativelayout = itemview.findViewById(R.id.rv_small);
                textviewtitle = itemview.findViewById(R.id.textviewtitle_ringtones);
                textviewauthor = itemview.findViewById(R.id.textviewauthor_ringtones);
                imageviewbutton = itemview.findViewById(R.id.imageviewbutton_ringtones);
                progressbar = itemview.findViewById(R.id.progressbar_ringtones);

            } catch (Exception e) {
                new ClsError().add_error(ringtonesactivity, "RingtonesTab3Adapter", "ViewHolderRingtones", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
            }
        }
    }
}
