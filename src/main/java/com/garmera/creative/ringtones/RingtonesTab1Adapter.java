/*
 * Shows a ringtones list in a RecyclerView. When the best list is non-empty, its first row holds a
 * carousel of best ringtones driven by a nested RingtonesTab1BestAdapter, followed by one row per
 * ringtone with title, author, a play/stop button and a progress bar. Previews share one
 * MediaPlayer; the fields playingposition, playingimageviewbutton and playingprogressbar remember
 * which row is playing so that any stop path can restore that row's button. A button tap goes
 * through check_audio to stop_audio and play_audio, and the player's prepared, completion and
 * error listeners end in reset_audiolayout. The host calls pause and destroy to stop the audio,
 * and only destroy releases the player.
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

import com.google.android.material.carousel.CarouselLayoutManager;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ringtones.ClsRingtones;
import com.garmera.creative.cls.ringtones.ClsRingtonesCardCache;

import java.util.ArrayList;

/**
 * Positions passed to RecyclerView are adapter positions; the ringtone list is indexed through
 * get_reallistposition, which removes the carousel row.
 */
public class RingtonesTab1Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final RingtonesActivity ringtonesactivity;
    private final ArrayList<ClsRingtones> list_bestringtones;
    private final ArrayList<ClsRingtones> list_ringtones;
    private final RingtonesTab1 ringtonestab1;
    /**
     * Nested carousel adapter. It is rebuilt on every bind of row 0, and destroy() is called on it
     * before it is replaced and before any list preview starts.
     */
    private RingtonesTab1BestAdapter adapter;
    /**
     * One player for all rows, null until the first preview. stop_audio only resets it, so after
     * the first play it stays non-null until destroy or the next play_audio replaces it.
     */
    private MediaPlayer mediaplayer;
    /**
     * Views of the row that started the current preview, kept so they can be restored even when
     * stop_audio is called with null or with another row's holder.
     */
    private ImageView playingimageviewbutton;
    private ProgressBar playingprogressbar;
    /**
     * Index into list_ringtones (already shifted), or PLAYINGPOSITION_EMPTY when nothing is
     * loading or playing.
     */
    private int playingposition;
    /**
     * Item count from the last getItemCount call. It stays RECYCLERVIEW_EMPTY until the first
     * call, which records the count without scheduling a refresh.
     */
    private int recyclerviewcount = -1;

    private static final int VIEWTYPE_BESTRINGTONES = 0;
    private static final int VIEWTYPE_RINGTONES = 1;
    private static final int PLAYINGPOSITION_EMPTY = -1;
    private static final int RECYCLERVIEW_EMPTY = -1;

    /**
     * The lists are kept by reference, not copied, so the sizes the adapter reports follow
     * whatever the host adds to them later.
     */
    RingtonesTab1Adapter(ArrayList<ClsRingtones> crtbest, ArrayList<ClsRingtones> crt, RingtonesActivity ra, RingtonesTab1 rt1) {

        list_bestringtones = crtbest;
        list_ringtones = crt;
        ringtonesactivity = ra;
        ringtonestab1 = rt1;

        try {

            adapter = null;
            mediaplayer = null;
            playingimageviewbutton = null;
            playingprogressbar = null;
            playingposition = PLAYINGPOSITION_EMPTY;

        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab1Adapter", "RingtonesTab1Adapter", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }

    }

    /**
     * Stops the preview but keeps the player object for reuse, then pauses the carousel's own
     * adapter.
     */
    public void pause() {

        try {

            stop_audio(null);

            if (adapter != null) {
                adapter.pause();
            }

        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab1Adapter", "pause", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }

    }

    /**
     * stop_audio resets the player first, then release frees it. Setting the field to null makes
     * the next check_audio take the no-player branch.
     */
    public void destroy() {

        try {

            stop_audio(null);

            if (mediaplayer != null) {
                mediaplayer.release();
                mediaplayer = null;
            }

            if (adapter != null) {
                adapter.destroy();
            }

        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab1Adapter", "destroy", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }

    }

    @Override
    public int getItemViewType(int position) {

        try {

            // The carousel row exists only when the best list has entries. For example, with 3
            // best and 10 ringtones, position 0 is the carousel and positions 1 to 10 are ringtone
            // rows.
            if (list_bestringtones != null && list_bestringtones.size() > 0) {

                if (position == 0) {
                    return VIEWTYPE_BESTRINGTONES;
                } else {
                    return VIEWTYPE_RINGTONES;
                }

            } else {
                return VIEWTYPE_RINGTONES;
            }

        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab1Adapter", "getItemViewType", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }

        // Reached only after an exception, so a failure falls back to a plain ringtone row.
        return VIEWTYPE_RINGTONES;

    }

    // The best ringtones carousel takes the first row, so list positions shift by one
    private int get_reallistposition(int position) {

        try {

            // With the carousel present, adapter position 1 maps to list index 0. Without it,
            // positions and indexes are equal.
            if (list_bestringtones != null && list_bestringtones.size() > 0) {
                return position - 1;
            } else {
                return position;
            }

        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab1Adapter", "get_reallistposition", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }

        return position;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {

        View view;

        try {

            switch (type) {
                case VIEWTYPE_BESTRINGTONES:
                    view = LayoutInflater.from(ringtonesactivity).inflate(R.layout.recycler_best_top, viewGroup, false);
                    return new ViewHolderBestRingtones(view);

                case VIEWTYPE_RINGTONES:

                    // A layout setting of 0 selects the one-column row layout, and any other value
                    // selects the two-column one. Both layouts must contain the ids that
                    // ViewHolderRingtones looks up.
                    if (ringtonesactivity.settings.get_ringtoneslayout() == 0) {
                        view = LayoutInflater.from(ringtonesactivity).inflate(R.layout.recycler_ringtones_one, viewGroup, false);
                    } else {
                        view = LayoutInflater.from(ringtonesactivity).inflate(R.layout.recycler_ringtones_two, viewGroup, false);
                    }

                    return new ViewHolderRingtones(view);

                default:
                    break;
            }

        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab1Adapter", "onCreateViewHolder", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }

        // Unknown view types and inflation failures return null to RecyclerView.
        return null;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        try {

            // Binding the last row asks for the next page only when the list size is an exact
            // multiple of the scroll limit. If the limit were 20, then 40 items means the last
            // page was full and more may exist, while 37 means a short final page and no request.
            // An empty list also gives 0, so binding a lone carousel row requests a load.
            if (position == getItemCount() - 1) {
                if (list_ringtones.size() % ringtonesactivity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0) {
                    ringtonestab1.loadmore_ringtones();
                }
            }

            if (getItemViewType(position) == VIEWTYPE_BESTRINGTONES) {

                ViewHolderBestRingtones holderringtones = (ViewHolderBestRingtones) viewHolder;

                if (adapter != null) {
                    adapter.destroy();
                }

                // Each bind creates a fresh carousel adapter over the current best list, so a
                // rebind of row 0 picks up changes to that list.
                adapter = new RingtonesTab1BestAdapter(list_bestringtones, ringtonesactivity, ringtonestab1);
                holderringtones.recyclerview.setAdapter(adapter);

            } else if (getItemViewType(position) == VIEWTYPE_RINGTONES) {

                ViewHolderRingtones holderringtones = (ViewHolderRingtones) viewHolder;

                ClsRingtones ringtones = list_ringtones.get(get_reallistposition(position));

                // The color is picked by list index and reused for the button tint, the progress
                // bar tint and the details bundle.
                int color = ringtonesactivity.ringtonesutility.get_backgroundcolor(get_reallistposition(position));

                holderringtones.imageviewbutton.setColorFilter(color);
                holderringtones.progressbar.setIndeterminateTintMode(PorterDuff.Mode.SRC_ATOP);
                holderringtones.progressbar.setIndeterminateTintList(ColorStateList.valueOf(color));

                holderringtones.textviewtitle.setText(ringtones.get_title());
                holderringtones.textviewauthor.setText(ringtones.get_author());

                // Holders are recycled, so the icon is set on every bind. It shows stop only when
                // a player exists and this row's index matches playingposition.
                if (mediaplayer != null) {
                    if (playingposition == get_reallistposition(position)) {
                        holderringtones.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(ringtonesactivity, R.drawable.player_rounded_stop));
                    } else {
                        holderringtones.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(ringtonesactivity, R.drawable.player_rounded_ringtones));
                    }
                } else {
                    holderringtones.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(ringtonesactivity, R.drawable.player_rounded_ringtones));
                }

                // Every bind shows the button and hides the progress bar. A row that rebinds while
                // still preparing therefore shows the button until onPrepared runs.
                holderringtones.imageviewbutton.setVisibility(View.VISIBLE);
                holderringtones.progressbar.setVisibility(View.GONE);

                holderringtones.imageviewbutton.setOnClickListener(view -> {

                    try {

                        // The position was captured at bind time and is shifted again at click
                        // time against the current best list.
                        check_audio(holderringtones, ringtones, get_reallistposition(position));

                    } catch (Exception e) {
                        new ClsError().add_error(ringtonesactivity, "RingtonesTab1Adapter", "onClick", e.getMessage(), 2, true, ringtonesactivity.activitystatus);
                    }

                });

                holderringtones.relativelayout.setOnClickListener(view -> {

                    try {

                        // The card cache is updated with the tab's refresh value before the bundle
                        // is built, and the same refresh value goes into the bundle.
                        ClsRingtonesCardCache ringtonesart = new ClsRingtonesCardCache(ringtonesactivity, ringtones.get_id(), ringtonesactivity.signin);
                        ringtonesart.update_cache(ringtones, ringtonestab1.threadstatusinitializeringtones.get_refresh(),false);

                        Bundle bundle = ringtonesactivity.ringtonesutility.set_ringtonesbundle(ringtones);
                        bundle.putLong("refresh", ringtonestab1.threadstatusinitializeringtones.get_refresh());
                        bundle.putBoolean("scrollcomment", false);
                        bundle.putInt("backgroundcolor", color);

                        // The tab's initialize variables are merged into the bundle before the
                        // intent for RingtonesCard is stored on the activity for
                        // initialize_openintent.
                        ringtonesactivity.initializecontentvarsutility.set_initializecontentvarsbundle(ringtonestab1.initializeringtonesvars, bundle);

                        ringtonesactivity.intentclick = new Intent(ringtonesactivity, RingtonesCard.class);
                        ringtonesactivity.intentclick.putExtras(bundle);

                        ringtonesactivity.initialize_openintent();

                    } catch (Exception e) {
                        new ClsError().add_error(ringtonesactivity, "RingtonesTab1Adapter", "onClick", e.getMessage(), 2, true, ringtonesactivity.activitystatus);
                    }

                });

            }

        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab1Adapter", "onBindViewHolder", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }

    }

    /**
     * Tapping the row that is playing only stops it. Tapping any other row stops the current
     * preview and starts this one. The carousel adapter is destroyed first in both cases.
     */
    private void check_audio(ViewHolderRingtones holderringtones, ClsRingtones ringtones, int position) {

        try {

            if (adapter != null) {
                adapter.destroy();
            }

            if (mediaplayer != null) {
                if (playingposition == position) {
                    stop_audio(holderringtones);
                } else {
                    stop_audio(holderringtones);
                    play_audio(holderringtones, ringtones, position);
                }
            } else {
                play_audio(holderringtones, ringtones, position);
            }

        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab1Adapter", "check_audio", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }

    }

    /**
     * A null holder is allowed; then only the remembered playing views are restored. The layout is
     * reset even if reset() throws, so the button never stays hidden.
     */
    public void stop_audio(ViewHolderRingtones holderringtones) {

        try {

            if (mediaplayer != null) {
                mediaplayer.reset();
            }

            reset_audiolayout(holderringtones);

        } catch (Exception e) {
            reset_audiolayout(holderringtones);
            new ClsError().add_error(ringtonesactivity, "RingtonesTab1Adapter", "stop_audio", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }

    }

    /**
     * Marks the row as loading and records its views and index before preparing. A previous player
     * is released, and a new one is created for every preview.
     */
    private void play_audio(ViewHolderRingtones holderringtones, ClsRingtones ringtones, int position) {

        try {

            playingimageviewbutton = holderringtones.imageviewbutton;
            playingprogressbar = holderringtones.progressbar;

            holderringtones.imageviewbutton.setVisibility(View.GONE);
            holderringtones.progressbar.setVisibility(View.VISIBLE);

            playingposition = position;

            if (mediaplayer != null) {
                mediaplayer.release();
            }

            mediaplayer = new MediaPlayer();
            mediaplayer.setOnPreparedListener(mediaPlayer -> {

                try {

                    // The field is read rather than the callback argument, so a player nulled by
                    // destroy before preparation finishes is not started.
                    if (mediaplayer != null) {

                        mediaplayer.start();

                        // While preparing, the holder may have been recycled to another row. Its
                        // current adapter position, shifted, must still equal playingposition
                        // before the stop icon is shown. If it is unbound, getAdapterPosition
                        // gives NO_POSITION (-1), which shifts to -2 and never matches.
                        if (get_reallistposition(holderringtones.getAdapterPosition()) == playingposition) {
                            holderringtones.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(ringtonesactivity, R.drawable.player_rounded_stop));
                            holderringtones.imageviewbutton.setVisibility(View.VISIBLE);
                            holderringtones.progressbar.setVisibility(View.GONE);
                        }

                    } else {
                        reset_audiolayout(holderringtones);
                    }

                } catch (Exception e) {
                    reset_audiolayout(holderringtones);
                    new ClsError().add_error(ringtonesactivity, "RingtonesTab1Adapter", "onPrepared", e.getMessage(), 0, false, ringtonesactivity.activitystatus);
                }

            });

            // Natural end of a preview: the player is reset for reuse and the button is restored.
            mediaplayer.setOnCompletionListener(mediaPlayer -> {

                try {

                    if (mediaplayer != null) {
                        mediaplayer.reset();
                    }

                    reset_audiolayout(holderringtones);

                } catch (Exception e) {
                    reset_audiolayout(holderringtones);
                    new ClsError().add_error(ringtonesactivity, "RingtonesTab1Adapter", "onCompletion", e.getMessage(), 0, false, ringtonesactivity.activitystatus);
                }

            });

            // Returning false means MediaPlayer also calls the completion listener afterwards,
            // which repeats the reset and layout restore.
            mediaplayer.setOnErrorListener((mediaPlayer, what, extra) -> {

                try {

                    if (mediaplayer != null) {
                        mediaplayer.reset();
                    }

                    reset_audiolayout(holderringtones);

                } catch (Exception e) {
                    reset_audiolayout(holderringtones);
                    new ClsError().add_error(ringtonesactivity, "RingtonesTab1Adapter", "onError", e.getMessage(), 0, false, ringtonesactivity.activitystatus);
                }

                return false;

            });

            mediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The URL is prepared asynchronously so network loading does not block the UI thread,
            // and playback begins in the prepared listener.
            mediaplayer.setDataSource(ringtones.get_url());
            mediaplayer.prepareAsync();

        } catch (Exception e) {
            // Any setup failure, such as a bad data source, restores the row and clears the
            // playing state.
            reset_audiolayout(holderringtones);
            new ClsError().add_error(ringtonesactivity, "RingtonesTab1Adapter", "play_audio", e.getMessage(), 2, true, ringtonesactivity.activitystatus);
        }

    }

    /**
     * Restores both the given holder and the remembered playing views, which may be the same
     * views, and then clears all playing state. The null checks cover ids missing from an inflated
     * layout.
     */
    private void reset_audiolayout(ViewHolderRingtones holderringtones) {

        try {

            if (holderringtones != null) {

                if (holderringtones.imageviewbutton != null) {
                    holderringtones.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(ringtonesactivity, R.drawable.player_rounded_ringtones));
                    holderringtones.imageviewbutton.setVisibility(View.VISIBLE);
                }

                if (holderringtones.progressbar != null) {
                    holderringtones.progressbar.setVisibility(View.GONE);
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
            new ClsError().add_error(ringtonesactivity, "RingtonesTab1Adapter", "reset_audiolayout", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }

    }

    @Override
    public int getItemCount() {

        int conta = 0;

        try {

            // The count is one carousel row when best ringtones exist plus one row per ringtone.
            // For example, 3 best and 20 ringtones give 21.
            if (list_bestringtones != null && list_bestringtones.size() > 0) {
                conta = 1;
            }

            if (list_ringtones != null && list_ringtones.size() > 0) {
                conta = conta + list_ringtones.size();
            }

            if (recyclerviewcount == RECYCLERVIEW_EMPTY) {
                recyclerviewcount = conta;
            }

            // When the count differs from the last call, for example 21 becoming 41 after a page
            // loads, a full refresh is posted to the RecyclerView's queue instead of running
            // inside the current layout or query.
            if (recyclerviewcount != conta) {
                recyclerviewcount = conta;
                ringtonestab1.recyclerview.post(() -> {
                    try {
                        notifyDataSetChanged();
                    } catch (Exception ignored) {

                    }
                });
            }

        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab1Adapter", "getItemCount", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }

        return conta;

    }

    /**
     * Views of one ringtone row, looked up once when the holder is created and read by bind, the
     * click listeners and the audio callbacks.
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

                relativelayout = view.findViewById(R.id.rv_small);
                textviewtitle = view.findViewById(R.id.textviewtitle_ringtones);
                textviewauthor = view.findViewById(R.id.textviewauthor_ringtones);
                imageviewbutton = view.findViewById(R.id.imageviewbutton_ringtones);
                progressbar = view.findViewById(R.id.progressbar_ringtones);

            } catch (Exception e) {
                new ClsError().add_error(ringtonesactivity, "RingtonesTab1Adapter", "ViewHolderRingtones", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
            }

        }

    }

    /**
     * Holds the nested carousel. Fixed size, no item animator and a Material CarouselLayoutManager
     * are set once here, and the adapter is attached at bind time.
     */
    public class ViewHolderBestRingtones extends RecyclerView.ViewHolder {

        private RecyclerView recyclerview;

        private ViewHolderBestRingtones(View view) {

            super(view);

            try {

                recyclerview = view.findViewById(R.id.recyclerview_best);
                recyclerview.setHasFixedSize(true);
                recyclerview.setItemAnimator(null);
                recyclerview.setLayoutManager(new CarouselLayoutManager());

            } catch (Exception e) {
                new ClsError().add_error(ringtonesactivity, "RingtonesTab1Adapter", "ViewHolderBestRingtones", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
            }

        }

    }

}
