/*
 * Fills a RecyclerView with notification summaries split into today, last week and last month
 * sections. Each row is built from the summary's first notification, which supplies the title,
 * message, avatar or preview, type icon and timestamp. A tap marks an unread summary as read,
 * raises the matching refresh timestamp and opens the screen the notification points to. A long
 * press offers to cancel the whole summary. Both status changes run on a worker thread that sends
 * one request per notification, updates the shared notification and user lists and the stored JSON
 * copy, then reports to a main-looper handler that asks the activity to rebuild its layout.
 */
package com.garmera.creative.notification;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.card.MaterialCardView;
import com.garmera.creative.R;
import com.garmera.creative.author.AuthorActivity;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSharedPreferences;
import com.garmera.creative.cls.comment.ClsCommentRefresh;
import com.garmera.creative.cls.homescreen.ClsHomescreenRefresh;
import com.garmera.creative.cls.homescreen.ClsHomescreenUtility;
import com.garmera.creative.cls.initialize_content_vars.ClsInitializeContentVars;
import com.garmera.creative.cls.mockup.ClsMockupRefresh;
import com.garmera.creative.cls.mockup.ClsMockupUtility;
import com.garmera.creative.cls.notification.ClsNotification;
import com.garmera.creative.cls.notification.ClsNotificationSummary;
import com.garmera.creative.cls.notification.ClsNotificationUtility;
import com.garmera.creative.cls.post.ClsPostRefresh;
import com.garmera.creative.cls.post.ClsPostUtility;
import com.garmera.creative.cls.ringtones.ClsRingtonesRefresh;
import com.garmera.creative.cls.ringtones.ClsRingtonesUtility;
import com.garmera.creative.cls.server.ClsDatetimeUtility;
import com.garmera.creative.cls.server.ClsHttpBody;
import com.garmera.creative.cls.thread.ClsThreadUtility;
import com.garmera.creative.cls.user.ClsUser;
import com.garmera.creative.cls.user.ClsUserCache;
import com.garmera.creative.cls.user.ClsUserRefresh;
import com.garmera.creative.cls.user.ClsUserUtility;
import com.garmera.creative.cls.wallpaper.ClsWallpaperRefresh;
import com.garmera.creative.cls.wallpaper.ClsWallpaperUtility;
import com.garmera.creative.community.CommunityHomeActivity;
import com.garmera.creative.homescreen.HomescreenActivity;
import com.garmera.creative.mockup.MockupHomeActivity;
import com.garmera.creative.ringtones.RingtonesActivity;
import com.garmera.creative.wallpaper.WallpaperActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Item positions map onto the three summary lists in order, and every row uses one layout. The
 * adapter keeps one status-update thread in a field and hands the previous one to
 * ClsThreadUtility.interrupt before starting a new one.
 */
public class NotificationActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owning activity. It serves as the Context for inflating views, resources, Glide and intents.
     * It also supplies the signin, settings, httputility, notification vars and refresh objects
     * that the adapter reads and writes.
     */
    private final NotificationActivity notificationactivity;

    /**
     * Flat notification list, kept by reference. run_updatestatusnotifications edits it in place
     * and serializes it, pairing each entry with the list_user entry at the same index, so the two
     * lists must keep the same length and order.
     */
    private final ArrayList<ClsNotification> list_notification;
    /**
     * User paired with the notification at the same index; it is removed together with that
     * notification when the notification is canceled.
     */
    private final ArrayList<ClsUser> list_user;
    /**
     * The three summary lists form consecutive sections of the list: today first, then week, then
     * month. getItemCount adds their sizes, and onBindViewHolder subtracts the sizes of earlier
     * sections to find the index within a section.
     */
    private final ArrayList<ClsNotificationSummary> list_notificationsummarytoday;
    private final ArrayList<ClsNotificationSummary> list_notificationsummaryweek;
    private final ArrayList<ClsNotificationSummary> list_notificationsummarymonth;

    /**
     * Helpers created once in the constructor from the activity. They provide display names,
     * photos, large icons and the intents that open each kind of content.
     */
    private ClsUserUtility userutility;
    private ClsNotificationUtility notificationutility;
    private ClsWallpaperUtility wallpaperutility;
    private ClsRingtonesUtility ringtonesutility;
    private ClsHomescreenUtility homescreenutility;
    private ClsPostUtility postutility;
    private ClsMockupUtility mockuputility;

    /**
     * Refresh trackers whose last-like or last-edit time is raised to a notification's time when
     * the user taps it and that time is newer.
     */
    private ClsUserRefresh userrefresh;
    private ClsWallpaperRefresh wallpaperrefresh;
    private ClsRingtonesRefresh ringtonesrefresh;
    private ClsHomescreenRefresh homescreenrefresh;
    private ClsPostRefresh postrefresh;
    private ClsMockupRefresh mockuprefresh;
    private ClsCommentRefresh commentrefresh;

    /**
     * Worker that sends status updates for the most recently tapped or canceled summary. It is
     * null until the first update starts and is replaced each time a new update begins.
     */
    private Thread threadupdatestatusnotifications;

    /**
     * Holder for one summary row. It is an inner, non-static class, so it can reach
     * notificationactivity when it reports errors.
     */
    public class ViewHolderNotification extends RecyclerView.ViewHolder {

        public TextView textviewsummary;
        public MaterialCardView materialcardview;
        public ConstraintLayout constraintlayout;
        public ImageView imageview;
        public ImageView imageviewtoread;
        public TextView textviewtitle;
        public TextView textviewmessage;
        public ImageView imageviewtype;
        public TextView textviewdatetime;

        public ViewHolderNotification(View view)
        {
            super(view);

            // Looks up each view once, so binding only reads fields. If a lookup throws, the error
            // is logged and the fields after it stay null.
            try {

                textviewsummary = view.findViewById(R.id.textviewsummary_rownotification);
                materialcardview = view.findViewById(R.id.materialcardview_rownotification);
                constraintlayout = view.findViewById(R.id.layout_rownotification);
                imageview = view.findViewById(R.id.imageview_rownotification);
                imageviewtoread = view.findViewById(R.id.imageview_notification);
                textviewtitle = view.findViewById(R.id.textviewtitle_rownotification);
                textviewmessage = view.findViewById(R.id.textviewmessage_rownotification);
                imageviewtype = view.findViewById(R.id.imageviewtype_rownotification);
                textviewdatetime = view.findViewById(R.id.textviewdatetime_rownotification);

            } catch (Exception e) {
                new ClsError().add_error(notificationactivity,"NotificationActivityAdapter", "ViewHolder", e.getMessage(), 0,true, notificationactivity.activitystatus);
            }

        }

    }

    /**
     * Stores the given lists as references rather than copies, so changes made here are visible to
     * the activity and the reverse. userutility also receives the activity's signin value.
     */
    public NotificationActivityAdapter(ArrayList<ClsNotification> list_notification, ArrayList<ClsUser> list_user, ArrayList<ClsNotificationSummary> list_notificationsummarytoday, ArrayList<ClsNotificationSummary> list_notificationsummaryweek, ArrayList<ClsNotificationSummary> list_notificationsummarymonth, NotificationActivity notificationactivity) {
        this.list_notification = list_notification;
        this.list_user = list_user;
        this.list_notificationsummarytoday = list_notificationsummarytoday;
        this.list_notificationsummaryweek = list_notificationsummaryweek;
        this.list_notificationsummarymonth = list_notificationsummarymonth;
        this.notificationactivity = notificationactivity;

        // All helpers are created in one try block. If one constructor throws, the error is
        // logged, and that helper and every helper after it stay null.
        try {
            userutility = new ClsUserUtility(notificationactivity ,notificationactivity.signin);
            notificationutility = new ClsNotificationUtility(notificationactivity);
            wallpaperutility = new ClsWallpaperUtility(notificationactivity);
            ringtonesutility = new ClsRingtonesUtility(notificationactivity);
            homescreenutility = new ClsHomescreenUtility(notificationactivity);
            postutility = new ClsPostUtility(notificationactivity);
            mockuputility = new ClsMockupUtility(notificationactivity);

            userrefresh = new ClsUserRefresh(notificationactivity);
            wallpaperrefresh = new ClsWallpaperRefresh(notificationactivity);
            ringtonesrefresh = new ClsRingtonesRefresh(notificationactivity);
            homescreenrefresh = new ClsHomescreenRefresh(notificationactivity);
            postrefresh = new ClsPostRefresh(notificationactivity);
            mockuprefresh = new ClsMockupRefresh(notificationactivity);
            commentrefresh = new ClsCommentRefresh(notificationactivity);

            // No update thread exists yet. destroy and the click handlers pass this null to
            // ClsThreadUtility.interrupt until the first thread is started.
            threadupdatestatusnotifications = null;
        }
        catch (Exception e) {
            new ClsError().add_error(notificationactivity, "NotificationActivityAdapter", "NotificationActivityAdapter", e.getMessage(), 0,true, notificationactivity.activitystatus);
        }
    }

    /**
     * Stops background work by passing the current status thread and its handler to
     * ClsThreadUtility.interrupt, then destroys notificationutility. Errors are logged, not
     * thrown.
     */
    public void destroy(){
        try {
            ClsThreadUtility.interrupt(notificationactivity, threadupdatestatusnotifications, handler_updatestatusnotifications, null);
            notificationutility.destroy();
        }
        catch (Exception e)
        {
            new ClsError().add_error(notificationactivity,"NotificationActivityAdapter","destroy", e.getMessage(),0,true, notificationactivity.activitystatus);
        }
    }

    /**
     * Bound to the main looper, so messages sent from the worker thread are handled on the UI
     * thread, where the activity's layout can be changed.
     */
    private final Handler handler_updatestatusnotifications = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try
            {
                // Bundle.getInt returns 0 when the key is missing, so a message without an action
                // is treated like a success.
                int action = message.getData().getInt("action");
                switch (action)
                {
                    // Success: stamps the activity's notification thread status with the current
                    // time.
                    case 0:
                        notificationactivity.threadstatusinitializenotification.set_refresh(System.currentTimeMillis());
                        break;
                    // Failure after the retry, or an exception in the worker: reports the
                    // handler_error string through ClsError.
                    case 1:
                        new ClsError().add_error(notificationactivity,"NotificationActivityAdapter", "handler_updatestatusnotifications", notificationactivity.getResources().getString(R.string.handler_error), 2,true, notificationactivity.activitystatus);
                        break;
                }

                // Runs for every action, so the activity redraws from the lists the worker just
                // changed, whether or not every server update was accepted.
                notificationactivity.initialize_layout();

            }
            catch(Exception e)
            {
                new ClsError().add_error(notificationactivity, "NotificationActivityAdapter", "handler_updatestatusnotifications", e.getMessage(), 2,true, notificationactivity.activitystatus);
            }
            // Calls the base Handler.handleMessage, which does nothing by default.
            super.handleMessage(message);
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        try {
            // Inflates with the parent to get layout params but does not attach the row, because
            // RecyclerView attaches it itself. On failure the error is logged and null is
            // returned.
            View view = LayoutInflater.from(notificationactivity).inflate(R.layout.recycler_notification, parent, false);
            return new ViewHolderNotification(view);
        }
        catch (Exception e) {
            new ClsError().add_error(notificationactivity, "NotificationActivityAdapter", "onCreateViewHolder", e.getMessage(), 0,true, notificationactivity.activitystatus);
            return null;
        }
    }

    /**
     * Maps the flat position onto one of the three summary lists and shows the section header only
     * on the first row of each section. It then fills the row from the summary's first
     * notification and wires the tap and long-press handlers.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position_current) {

        try {

            // The cast holds because onCreateViewHolder only ever creates ViewHolderNotification.
            final ViewHolderNotification viewholdernotification = (ViewHolderNotification) holder;

            final ClsNotificationSummary postsummary;

            // Example with 3 today, 2 week and 4 month summaries: positions 0 to 2 read today, 3
            // and 4 read week indexes 0 and 1, and 5 to 8 read month indexes 0 to 3. Position 0
            // shows the today header.
            if (position_current < list_notificationsummarytoday.size()){
                postsummary = list_notificationsummarytoday.get(position_current);
                if (position_current == 0)
                {
                    viewholdernotification.textviewsummary.setText(notificationactivity.getResources().getText(R.string.today));
                    viewholdernotification.textviewsummary.setVisibility(View.VISIBLE);
                }
                else
                {
                    // Hidden explicitly because a recycled holder may still show a header from its
                    // previous position.
                    viewholdernotification.textviewsummary.setVisibility(View.GONE);
                }
            }
            else if (position_current < list_notificationsummarytoday.size() + list_notificationsummaryweek.size()){
                // In the example, position 3 gives index 0 here, so the last-week header shows;
                // position 4 gives index 1 and hides it.
                int position_calculated = position_current - list_notificationsummarytoday.size();
                postsummary = list_notificationsummaryweek.get(position_calculated);
                if (position_calculated == 0)
                {
                    viewholdernotification.textviewsummary.setText(notificationactivity.getResources().getText(R.string.lastweek));
                    viewholdernotification.textviewsummary.setVisibility(View.VISIBLE);
                }
                else
                {
                    viewholdernotification.textviewsummary.setVisibility(View.GONE);
                }
            }
            else{
                // Subtracts both earlier sections: position 5 with 3 today and 2 week summaries
                // gives index 0 and shows the last-month header. Any position past the first two
                // sections lands here, so positions must stay below getItemCount.
                int position_calculated = position_current - list_notificationsummarytoday.size() - list_notificationsummaryweek.size();
                postsummary = list_notificationsummarymonth.get(position_calculated);
                if (position_calculated == 0)
                {
                    viewholdernotification.textviewsummary.setText(notificationactivity.getResources().getText(R.string.lastmonth));
                    viewholdernotification.textviewsummary.setVisibility(View.VISIBLE);
                }
                else
                {
                    viewholdernotification.textviewsummary.setVisibility(View.GONE);
                }
            }

            // Reset to visible on every bind. A long-press cancel hides the card, and a recycled
            // holder would otherwise keep it hidden.
            viewholdernotification.materialcardview.setVisibility(View.VISIBLE);

            // The unread marker follows the summary's to-read flag.
            if (postsummary.is_toread())
            {
                viewholdernotification.imageviewtoread.setVisibility(View.VISIBLE);
            }
            else
            {
                viewholdernotification.imageviewtoread.setVisibility(View.GONE);
            }

            // The notification at index 0 drives the type, datetime, extra and ids for both the
            // display and the tap handler, so the summary must hold at least one notification.
            final ClsNotification notification_last = postsummary.get_notifications().get(0);

            // The default title is the public name of the summary's last user. Later branches may
            // append a count to it or replace it.
            String title = userutility.get_publicname(postsummary.get_lastuser());
            String message = "";
            // Fallback type icon, used with an empty message when no type branch matches.
            int drawable_type = R.drawable.notification;

            // Clears any Glide request still bound to this recycled ImageView, so an older load
            // cannot overwrite the default icon or the image set below.
            Glide.with(notificationactivity).clear(viewholdernotification.imageview);
            viewholdernotification.imageview.setImageBitmap(notificationutility.get_largeicon(R.drawable.notification));

            // Starts as the number of grouped notifications. It drives both the count in the title
            // and the choice between singular and plural messages.
            int users_number = postsummary.get_notifications().size();

            if (notification_last.is_groupabletype(notificationactivity))
            {
                if (users_number > 1)
                {
                    // comments are grouped by distinct sender
                    if (notification_last.get_type() == notificationactivity.getResources().getInteger(R.integer.notificationtype_comment) || notification_last.get_type() == notificationactivity.getResources().getInteger(R.integer.notificationtype_commentotheruser))
                    {
                        HashSet<String> user_set = new HashSet<>();
                        for (int i=0; i<users_number; i++)
                        {
                            user_set.add(postsummary.get_notifications().get(i).get_senderiduser());
                        }

                        // Example: 5 comments from senders a, b, a, c, b give a set of 3, so
                        // users_number becomes 3.
                        users_number = user_set.size();
                    }

                    // Checked again because counting distinct senders can bring the value back to
                    // 1, in which case only the name is shown.
                    if (users_number > 1)
                    {
                        // With two users, the title is the name followed by the
                        // notification_summaryuser string.
                        if (users_number == 2)
                        {
                            title += " " + notificationactivity.getResources().getString(R.string.notification_summaryuser);
                        }
                        else
                        {
                            // With three or more users, the title is the name, the
                            // notification_summaryand string, the number of other users and the
                            // notification_summaryusers string. With users_number 3, the number
                            // shown is 2.
                            title += " " + notificationactivity.getResources().getString(R.string.notification_summaryand) + " " + (users_number - 1) + " " + notificationactivity.getResources().getString(R.string.notification_summaryusers);
                        }
                    }
                }
            }

            // Each type branch chooses the avatar or preview, the message and the small type icon.
            // The extracontent value picks the content kind inside a branch.
            if (notification_last.get_type() == notificationactivity.getResources().getInteger(R.integer.notificationtype_follower))
            {
                userutility.initialize_glidephoto(postsummary.get_lastuser(), viewholdernotification.imageview);
                // Uses the plural string when more than one notification, or more than one
                // distinct sender, was counted.
                message = users_number > 1 ? notificationactivity.getResources().getString(R.string.notification_newfollowers) : notificationactivity.getResources().getString(R.string.notification_newfollower);
                drawable_type = R.drawable.account_add;
            }
            else if (notification_last.get_type() == notificationactivity.getResources().getInteger(R.integer.notificationtype_like))
            {
                userutility.initialize_glidephoto(postsummary.get_lastuser(), viewholdernotification.imageview);
                // Values 1 to 5 select the wallpaper, ringtones, homescreen, post and mockup
                // strings in that order. Any other value leaves the message empty.
                if (notification_last.get_extracontent(notificationactivity) == 1) {
                    message = users_number > 1 ? notificationactivity.getResources().getString(R.string.notification_newlikeswallpaper) : notificationactivity.getResources().getString(R.string.notification_newlikewallpaper);
                } else if (notification_last.get_extracontent(notificationactivity) == 2) {
                    message = users_number > 1 ? notificationactivity.getResources().getString(R.string.notification_newlikesringtones) : notificationactivity.getResources().getString(R.string.notification_newlikeringtones);
                } else if (notification_last.get_extracontent(notificationactivity) == 3) {
                    message = users_number > 1 ? notificationactivity.getResources().getString(R.string.notification_newlikeshomescreen) : notificationactivity.getResources().getString(R.string.notification_newlikehomescreen);
                } else if (notification_last.get_extracontent(notificationactivity) == 4) {
                    message = users_number > 1 ? notificationactivity.getResources().getString(R.string.notification_newlikespost) : notificationactivity.getResources().getString(R.string.notification_newlikepost);
                } else if (notification_last.get_extracontent(notificationactivity) == 5) {
                    message = users_number > 1 ? notificationactivity.getResources().getString(R.string.notification_newlikesmockup) : notificationactivity.getResources().getString(R.string.notification_newlikemockup);
                }

                drawable_type = R.drawable.likes;
            }
            else if (notification_last.get_type() == notificationactivity.getResources().getInteger(R.integer.notificationtype_approved))
            {
                // the second "<;>" part of the extra holds the preview url
                if (notification_last.get_extracontent(notificationactivity) == 1) {
                    title = notificationactivity.getResources().getString(R.string.notification_yourwallpaper);
                    // Index 1 of the extra split on "<;>" holds the preview address.
                    String previewwallpaperurl = notification_last.get_extra().split("<;>")[1];
                    // 7 is the length of "?thumb=", so the substring starts right after the last
                    // marker. For the part "p?thumb=t.jpg", Glide loads "t.jpg".
                    initialize_glide(viewholdernotification, previewwallpaperurl.substring(previewwallpaperurl.lastIndexOf("?thumb=") + 7));
                    drawable_type = R.drawable.wallpaper;
                } else if (notification_last.get_extracontent(notificationactivity) == 2) {
                    title = notificationactivity.getResources().getString(R.string.notification_yourringtones);
                    // Ringtones have no image preview, so a large icon bitmap is shown instead.
                    viewholdernotification.imageview.setImageBitmap(notificationutility.get_largeicon(R.drawable.ringtones));
                    drawable_type = R.drawable.ringtones;
                } else if (notification_last.get_extracontent(notificationactivity) == 3) {
                    title = notificationactivity.getResources().getString(R.string.notification_yourhomescreen);
                    String previewhomescreenurl = notification_last.get_extra().split("<;>")[1];
                    // 5 is the length of "?url=", so everything after the last marker is loaded.
                    initialize_glide(viewholdernotification, previewhomescreenurl.substring(previewhomescreenurl.lastIndexOf("?url=") + 5));
                    drawable_type = R.drawable.homescreen;
                } else if (notification_last.get_extracontent(notificationactivity) == 4) {
                    title = notificationactivity.getResources().getString(R.string.notification_yourpost);
                    viewholdernotification.imageview.setImageBitmap(notificationutility.get_largeicon(R.drawable.people));
                    drawable_type = R.drawable.people;
                } else if (notification_last.get_extracontent(notificationactivity) == 5) {
                    title = notificationactivity.getResources().getString(R.string.notification_yourmockup);
                    String previewmockupurl = notification_last.get_extra().split("<;>")[1];
                    initialize_glide(viewholdernotification, previewmockupurl.substring(previewmockupurl.lastIndexOf("?thumb=") + 7));
                    drawable_type = R.drawable.mockup;
                }
                // The same approval message is used for every content kind; only the title and
                // image differ.
                message = notificationactivity.getResources().getString(R.string.notification_newapprove);
            }
            else if (notification_last.get_type() == notificationactivity.getResources().getInteger(R.integer.notificationtype_vip) || notification_last.get_type() == notificationactivity.getResources().getInteger(R.integer.notificationtype_moderator))
            {

                // VIP and moderator notifications concern the signed-in user, so that user's name
                // and photo replace the sender's.
                ClsUser user = userutility.get_signinuser();

                title = userutility.get_publicname(user);
                message = notification_last.get_type() == notificationactivity.getResources().getInteger(R.integer.notificationtype_moderator) ? notificationactivity.getResources().getString(R.string.notification_newmoderator) : notificationactivity.getResources().getString(R.string.notification_newvip);
                userutility.initialize_glidephoto(user, viewholdernotification.imageview);
                drawable_type = R.drawable.account_creative;
            }
            else if (notification_last.get_type() == notificationactivity.getResources().getInteger(R.integer.notificationtype_comment) || notification_last.get_type() == notificationactivity.getResources().getInteger(R.integer.notificationtype_commentotheruser))
            {
                userutility.initialize_glidephoto(postsummary.get_lastuser(), viewholdernotification.imageview);
                // Comment kinds are numbered 6 to 10, in the same order as the like kinds 1 to 5.
                if (notification_last.get_extracontent(notificationactivity) == 6) {
                    message = users_number > 1 ? notificationactivity.getResources().getString(R.string.notification_newcommentswallpaper) : notificationactivity.getResources().getString(R.string.notification_newcommentwallpaper);
                } else if (notification_last.get_extracontent(notificationactivity) == 7) {
                    message = users_number > 1 ? notificationactivity.getResources().getString(R.string.notification_newcommentsringtones) : notificationactivity.getResources().getString(R.string.notification_newcommentringtones);
                } else if (notification_last.get_extracontent(notificationactivity) == 8) {
                    message = users_number > 1 ? notificationactivity.getResources().getString(R.string.notification_newcommentshomescreen) : notificationactivity.getResources().getString(R.string.notification_newcommenthomescreen);
                } else if (notification_last.get_extracontent(notificationactivity) == 9) {
                    message = users_number > 1 ? notificationactivity.getResources().getString(R.string.notification_newcommentspost) : notificationactivity.getResources().getString(R.string.notification_newcommentpost);
                } else if (notification_last.get_extracontent(notificationactivity) == 10) {
                    message = users_number > 1 ? notificationactivity.getResources().getString(R.string.notification_newcommentsmockup) : notificationactivity.getResources().getString(R.string.notification_newcommentmockup);
                }

                drawable_type = R.drawable.messaging;
            }
            else if (notification_last.get_type() == notificationactivity.getResources().getInteger(R.integer.notificationtype_mention))
            {
                userutility.initialize_glidephoto(postsummary.get_lastuser(), viewholdernotification.imageview);

                // Mentions use a single message whatever the count.
                message = notificationactivity.getResources().getString(R.string.notification_newmention);
                drawable_type = R.drawable.messaging;
            }
            else if (notification_last.get_type() == notificationactivity.getResources().getInteger(R.integer.notificationtype_quote))
            {
                userutility.initialize_glidephoto(postsummary.get_lastuser(), viewholdernotification.imageview);
                message = users_number > 1 ? notificationactivity.getResources().getString(R.string.notification_newquotes) : notificationactivity.getResources().getString(R.string.notification_newquote);
                drawable_type = R.drawable.quote;
            }
            else if (notification_last.get_type() == notificationactivity.getResources().getInteger(R.integer.notificationtype_bestcontent))
            {

                // Best-content extras carry the preview at index 2, one slot later than approved
                // extras.
                String[] array_notification = notification_last.get_extra().split("<;>");

                // extracontentperiod values 0, 1 and 2 choose the day, week and month report
                // messages. Any other value leaves the message empty.
                if (notification_last.get_extracontentperiod(notificationactivity) == 0)
                {
                    message = notificationactivity.getResources().getString(R.string.notification_newreportbestday);
                }
                else if (notification_last.get_extracontentperiod(notificationactivity) == 1)
                {
                    message = notificationactivity.getResources().getString(R.string.notification_newreportbestweek);
                }
                else if (notification_last.get_extracontentperiod(notificationactivity) == 2)
                {
                    message = notificationactivity.getResources().getString(R.string.notification_newreportbestmonth);
                }

                // Only kinds 1 to 3 get a title and image here. Other kinds keep the sender-name
                // title and the default icons.
                if (notification_last.get_extracontent(notificationactivity) == 1) {
                    title = notificationactivity.getResources().getString(R.string.notification_yourwallpaper);
                    String previewwallpaperurl = array_notification[2];
                    initialize_glide(viewholdernotification, previewwallpaperurl.substring(previewwallpaperurl.lastIndexOf("?thumb=") + 7));
                    drawable_type = R.drawable.wallpaper;
                } else if (notification_last.get_extracontent(notificationactivity) == 2) {
                    title = notificationactivity.getResources().getString(R.string.notification_yourringtones);
                    viewholdernotification.imageview.setImageBitmap(notificationutility.get_largeicon(R.drawable.ringtones));
                    drawable_type = R.drawable.ringtones;
                } else if (notification_last.get_extracontent(notificationactivity) == 3) {
                    title = notificationactivity.getResources().getString(R.string.notification_yourhomescreen);
                    String previewhomescreenurl = array_notification[2];
                    initialize_glide(viewholdernotification, previewhomescreenurl.substring(previewhomescreenurl.lastIndexOf("?url=") + 5));
                    drawable_type = R.drawable.homescreen;
                }
            }
            else if (notification_last.get_type() == notificationactivity.getResources().getInteger(R.integer.notificationtype_notapproved))
            {
                // Rejected content shows a fixed icon for each kind instead of a remote preview.
                if (notification_last.get_extracontent(notificationactivity) == 1) {
                    title = notificationactivity.getResources().getString(R.string.notification_yourwallpaper);
                    viewholdernotification.imageview.setImageBitmap(notificationutility.get_largeicon(R.drawable.wallpaper));
                    drawable_type = R.drawable.wallpaper;
                } else if (notification_last.get_extracontent(notificationactivity) == 2) {
                    title = notificationactivity.getResources().getString(R.string.notification_yourringtones);
                    viewholdernotification.imageview.setImageBitmap(notificationutility.get_largeicon(R.drawable.ringtones));
                    drawable_type = R.drawable.ringtones;
                } else if (notification_last.get_extracontent(notificationactivity) == 3) {
                    title = notificationactivity.getResources().getString(R.string.notification_yourhomescreen);
                    viewholdernotification.imageview.setImageBitmap(notificationutility.get_largeicon(R.drawable.homescreen));
                    drawable_type = R.drawable.homescreen;
                } else if (notification_last.get_extracontent(notificationactivity) == 4) {
                    title = notificationactivity.getResources().getString(R.string.notification_yourpost);
                    viewholdernotification.imageview.setImageBitmap(notificationutility.get_largeicon(R.drawable.people));
                    drawable_type = R.drawable.people;
                } else if (notification_last.get_extracontent(notificationactivity) == 5) {
                    title = notificationactivity.getResources().getString(R.string.notification_yourmockup);
                    viewholdernotification.imageview.setImageBitmap(notificationutility.get_largeicon(R.drawable.mockup));
                    drawable_type = R.drawable.mockup;
                }
                message = notificationactivity.getResources().getString(R.string.notification_notapproved);
            }
            else if (notification_last.get_type() == notificationactivity.getResources().getInteger(R.integer.notificationtype_quotehomescreenwallpaper))
            {
                userutility.initialize_glidephoto(postsummary.get_lastuser(), viewholdernotification.imageview);
                message = notificationactivity.getResources().getString(R.string.notification_newquotehomescreenwallpaper);
                drawable_type = R.drawable.quote;
            }

            // Title and message are set after all branches, so each branch only has to assign the
            // local variables.
            viewholdernotification.textviewtitle.setText(title);
            viewholdernotification.textviewmessage.setText(message);

            // Midnight of the current day, in the device's default time zone, is the cut-off
            // between showing only the time and showing date and time.
            Calendar calendar_todaydate = Calendar.getInstance();
            calendar_todaydate = Calendar.getInstance();
            calendar_todaydate.set(Calendar.HOUR_OF_DAY, 0);
            calendar_todaydate.set(Calendar.MINUTE, 0);
            calendar_todaydate.set(Calendar.SECOND, 0);
            calendar_todaydate.set(Calendar.MILLISECOND, 0);
            long date_startday = calendar_todaydate.getTimeInMillis();

            Calendar calendar_publicationdate = Calendar.getInstance();
            calendar_publicationdate.setTimeInMillis(ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()));
            Date date_publication = calendar_publicationdate.getTime();
            DateFormat dateformat_publication;

            // Example: a notification at 09:15 today shows only the short time, while one from
            // yesterday at 23:50 shows the short date and time in the default locale.
            if (ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()) >= date_startday) {
                dateformat_publication = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
            } else {
                dateformat_publication = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
            }

            // The type icon is loaded from the drawable chosen above, or the default notification
            // drawable.
            viewholdernotification.imageviewtype.setImageDrawable(ContextCompat.getDrawable(notificationactivity,drawable_type));
            viewholdernotification.textviewdatetime.setText(dateformat_publication.format(date_publication));

            // Tap handler: marks the summary read if needed, then builds an intent for the
            // notification's target from its type and extracontent. Taps on the image and title
            // also reach here through performClick.
            viewholdernotification.constraintlayout.setOnClickListener(view -> {
                try {
                    // Only unread summaries start a server update; a read summary just navigates.
                    if (postsummary.is_toread())
                    {
                        // The previous worker is handed to ClsThreadUtility.interrupt before the
                        // field is replaced, so the field always refers to the newest update.
                        ClsThreadUtility.interrupt(notificationactivity, threadupdatestatusnotifications, handler_updatestatusnotifications, null);
                        // Sends every notification in the summary, not just the first, with the
                        // read status.
                        threadupdatestatusnotifications = new Thread(runnable_updatestatusnotifications(postsummary.get_notifications(), notificationactivity.getResources().getInteger(R.integer.notificationstatus_readed)));
                        threadupdatestatusnotifications.start();
                        // The flag and marker change immediately, before the worker finishes. If
                        // the request fails, the handler still redraws through initialize_layout.
                        postsummary.set_toread(false);
                        viewholdernotification.imageviewtoread.setVisibility(View.GONE);
                    }

                    // Stays null when no branch matches, and then nothing is launched.
                    Intent new_intent = null;

                    if (notification_last.get_type() == notificationactivity.getResources().getInteger(R.integer.notificationtype_follower))
                    {
                        // Moves the refresh time only forward: when the notification is older than
                        // the stored time, the stored time is kept.
                        if (ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()) > userrefresh.get_lastfollowerrefresh())
                            userrefresh.set_lastfollowerrefresh(ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()));

                        new_intent = new Intent(notificationactivity, AuthorActivity.class);
                        new_intent.putExtra("id", postsummary.get_lastuser().get_id());
                    }
                    else if (notification_last.get_type() == notificationactivity.getResources().getInteger(R.integer.notificationtype_like))
                    {
                        if (notification_last.get_extracontent(notificationactivity) == 1)
                        {
                            if (ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()) > wallpaperrefresh.get_lastlikerefresh())
                                wallpaperrefresh.set_lastlikerefresh(ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()));

                            // 4 is the length of "?id=". The id is everything after the last
                            // marker in the whole extra, for example "42" from "w?id=42".
                            String id_wallpaper = notification_last.get_extra().substring(notification_last.get_extra().lastIndexOf("?id=") + 4);

                            // Likes pass the recipient id and false. Comment taps pass an empty id
                            // and true instead.
                            new_intent = wallpaperutility.set_notificationwallpaperintent(id_wallpaper, notification_last.get_recipientiduser(), false);
                        }
                        else if (notification_last.get_extracontent(notificationactivity) == 2)
                        {
                            if (ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()) > ringtonesrefresh.get_lastlikerefresh())
                                ringtonesrefresh.set_lastlikerefresh(ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()));

                            String id_ringtones = notification_last.get_extra().substring(notification_last.get_extra().lastIndexOf("?id=") + 4);

                            new_intent = ringtonesutility.set_notificationringtonesintent(id_ringtones, notification_last.get_recipientiduser(), false);
                        }
                        else if (notification_last.get_extracontent(notificationactivity) == 3)
                        {
                            if (ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()) > homescreenrefresh.get_lastlikerefresh())
                                homescreenrefresh.set_lastlikerefresh(ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()));

                            String id_homescreen = notification_last.get_extra().substring(notification_last.get_extra().lastIndexOf("?id=") + 4);

                            new_intent = homescreenutility.set_notificationhomescreenintent(id_homescreen, notification_last.get_recipientiduser(), false);
                        }
                        else if (notification_last.get_extracontent(notificationactivity) == 4)
                        {
                            if (ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()) > postrefresh.get_lastlikerefresh())
                                postrefresh.set_lastlikerefresh(ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()));

                            // Post and mockup extras hold more than one "<;>" part, so the id is
                            // read from the first part only.
                            String extra = notification_last.get_extra().split("<;>")[0];
                            String id_post = extra.substring(extra.lastIndexOf("?id=") + 4);

                            new_intent = postutility.set_notificationpostintent(id_post, notification_last.get_recipientiduser(), false, notificationactivity.signin);
                        }
                        else if (notification_last.get_extracontent(notificationactivity) == 5)
                        {
                            if (ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()) > mockuprefresh.get_lastlikerefresh())
                                mockuprefresh.set_lastlikerefresh(ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()));

                            String extra = notification_last.get_extra().split("<;>")[0];
                            String id_mockup = extra.substring(extra.lastIndexOf("?id=") + 4);

                            new_intent = mockuputility.set_notificationmockupintent(id_mockup, notification_last.get_recipientiduser(), false);
                        }
                    }
                    else if (notification_last.get_type() == notificationactivity.getResources().getInteger(R.integer.notificationtype_approved))
                    {
                        if (notification_last.get_extracontent(notificationactivity) == 1)
                        {
                            if (ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()) > wallpaperrefresh.get_lasteditrefresh())
                                wallpaperrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()));

                            // Approved wallpaper and homescreen extras end the id at the last
                            // "<;>": "w?id=42<;>p?thumb=t" yields "42".
                            String id_wallpaper = notification_last.get_extra().substring(notification_last.get_extra().lastIndexOf("?id=") + 4, notification_last.get_extra().lastIndexOf("<;>"));

                            new_intent = wallpaperutility.set_notificationwallpaperintent(id_wallpaper, notification_last.get_recipientiduser(), false);
                        }
                        else if (notification_last.get_extracontent(notificationactivity) == 2)
                        {
                            if (ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()) > ringtonesrefresh.get_lasteditrefresh())
                                ringtonesrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()));

                            // Ringtones extras are read to the end, as in the like branch.
                            String id_ringtones = notification_last.get_extra().substring(notification_last.get_extra().lastIndexOf("?id=") + 4);

                            new_intent = ringtonesutility.set_notificationringtonesintent(id_ringtones, notification_last.get_recipientiduser(), false);
                        }
                        else if (notification_last.get_extracontent(notificationactivity) == 3)
                        {
                            if (ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()) > homescreenrefresh.get_lasteditrefresh())
                                homescreenrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()));

                            String id_homescreen = notification_last.get_extra().substring(notification_last.get_extra().lastIndexOf("?id=") + 4, notification_last.get_extra().lastIndexOf("<;>"));

                            new_intent = homescreenutility.set_notificationhomescreenintent(id_homescreen, notification_last.get_recipientiduser(), false);
                        }
                        else if (notification_last.get_extracontent(notificationactivity) == 4)
                        {
                            if (ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()) > postrefresh.get_lasteditrefresh())
                                postrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()));

                            String extra = notification_last.get_extra().split("<;>")[0];
                            String id_post = extra.substring(extra.lastIndexOf("?id=") + 4);

                            new_intent = postutility.set_notificationpostintent(id_post, notification_last.get_recipientiduser(), false, notificationactivity.signin);
                        }
                        else if (notification_last.get_extracontent(notificationactivity) == 5)
                        {
                            if (ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()) > mockuprefresh.get_lasteditrefresh())
                                mockuprefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()));

                            String extra = notification_last.get_extra().split("<;>")[0];
                            String id_mockup = extra.substring(extra.lastIndexOf("?id=") + 4);

                            new_intent = mockuputility.set_notificationmockupintent(id_mockup, notification_last.get_recipientiduser(), false);
                        }
                    }
                    else if (notification_last.get_type() == notificationactivity.getResources().getInteger(R.integer.notificationtype_vip) || notification_last.get_type() == notificationactivity.getResources().getInteger(R.integer.notificationtype_moderator))
                    {
                        // Updates the signed-in user's cache with the current time before opening
                        // the author screen. The bundle also carries a refresh timestamp.
                        if (ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()) > userrefresh.get_lasteditrefresh())
                            userrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()));

                        ClsUser user = userutility.get_signinuser();
                        // The cache is keyed by the activity's signin value and the user's id and
                        // creative nickname.
                        ClsUserCache usercache = new ClsUserCache(notificationactivity, notificationactivity.signin,user.get_id(),user.get_creativenickname());
                        usercache.update_cache(user, System.currentTimeMillis(), false);

                        // The bundle from set_userbundle gets an extra "refresh" long set to now,
                        // then becomes the intent's extras.
                        Bundle userbundle = userutility.set_userbundle(user, null,false);
                        userbundle.putLong("refresh", System.currentTimeMillis());

                        new_intent = new Intent(notificationactivity, AuthorActivity.class);
                        new_intent.putExtras(userbundle);
                    }
                    else if (notification_last.get_type() == notificationactivity.getResources().getInteger(R.integer.notificationtype_comment) || notification_last.get_type() == notificationactivity.getResources().getInteger(R.integer.notificationtype_commentotheruser))
                    {
                        // Comment taps raise both the comment refresh time and the refresh time of
                        // the commented content kind.
                        if (ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()) > commentrefresh.get_lasteditrefresh())
                            commentrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()));

                        // For comments, the content address is at index 1 of the split extra.
                        String[] array_notification = notification_last.get_extra().split("<;>");

                        if (notification_last.get_extracontent(notificationactivity) == 6)
                        {
                            if (ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()) > wallpaperrefresh.get_lasteditrefresh())
                                wallpaperrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()));

                            String id_wallpaper = array_notification[1].substring(array_notification[1].lastIndexOf("?id=") + 4);

                            // Passes an empty user id and true, unlike the like and approved
                            // branches.
                            new_intent = wallpaperutility.set_notificationwallpaperintent(id_wallpaper, "", true);
                        }
                        else if (notification_last.get_extracontent(notificationactivity) == 7)
                        {
                            if (ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()) > ringtonesrefresh.get_lasteditrefresh())
                                ringtonesrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()));

                            String id_ringtones = array_notification[1].substring(array_notification[1].lastIndexOf("?id=") + 4);

                            new_intent = ringtonesutility.set_notificationringtonesintent(id_ringtones, "", true);
                        }
                        else if (notification_last.get_extracontent(notificationactivity) == 8)
                        {
                            if (ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()) > homescreenrefresh.get_lasteditrefresh())
                                homescreenrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()));

                            String id_homescreen = array_notification[1].substring(array_notification[1].lastIndexOf("?id=") + 4);

                            new_intent = homescreenutility.set_notificationhomescreenintent(id_homescreen, "", true);
                        }
                        else if (notification_last.get_extracontent(notificationactivity) == 9)
                        {
                            if (ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()) > postrefresh.get_lasteditrefresh())
                                postrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()));

                            String id_post = array_notification[1].substring(array_notification[1].lastIndexOf("?id=") + 4);

                            new_intent = postutility.set_notificationpostintent(id_post, "", true, notificationactivity.signin);
                        }
                        else if (notification_last.get_extracontent(notificationactivity) == 10)
                        {
                            if (ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()) > mockuprefresh.get_lasteditrefresh())
                                mockuprefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()));

                            String id_mockup = array_notification[1].substring(array_notification[1].lastIndexOf("?id=") + 4);

                            new_intent = mockuputility.set_notificationmockupintent(id_mockup, "", true);
                        }
                    }
                    else if (notification_last.get_type() == notificationactivity.getResources().getInteger(R.integer.notificationtype_mention))
                    {

                        // Mentions of content kinds 1 to 5 read the id from part 0 and pass the
                        // sender id. Comment kinds read part 1, as plain comment notifications do.
                        String[] array_notification = notification_last.get_extra().split("<;>");

                        if (notification_last.get_extracontent(notificationactivity) == 1)
                        {
                            if (ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()) > wallpaperrefresh.get_lasteditrefresh())
                                wallpaperrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()));

                            String id_wallpaper = array_notification[0].substring(array_notification[0].lastIndexOf("?id=") + 4);

                            new_intent = wallpaperutility.set_notificationwallpaperintent(id_wallpaper, notification_last.get_senderiduser(), false);
                        }
                        else if (notification_last.get_extracontent(notificationactivity) == 2)
                        {
                            if (ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()) > ringtonesrefresh.get_lasteditrefresh())
                                ringtonesrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()));

                            String id_ringtones = array_notification[0].substring(array_notification[0].lastIndexOf("?id=") + 4);

                            new_intent = ringtonesutility.set_notificationringtonesintent(id_ringtones, notification_last.get_senderiduser(), false);
                        }
                        else if (notification_last.get_extracontent(notificationactivity) == 3)
                        {
                            if (ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()) > homescreenrefresh.get_lasteditrefresh())
                                homescreenrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()));

                            String id_homescreen = array_notification[0].substring(array_notification[0].lastIndexOf("?id=") + 4);

                            new_intent = homescreenutility.set_notificationhomescreenintent(id_homescreen, notification_last.get_senderiduser(), false);
                        }
                        else if (notification_last.get_extracontent(notificationactivity) == 4)
                        {
                            if (ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()) > postrefresh.get_lasteditrefresh())
                                postrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()));

                            String id_post = array_notification[0].substring(array_notification[0].lastIndexOf("?id=") + 4);

                            new_intent = postutility.set_notificationpostintent(id_post, notification_last.get_senderiduser(), false, notificationactivity.signin);
                        }
                        else if (notification_last.get_extracontent(notificationactivity) == 5)
                        {
                            if (ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()) > mockuprefresh.get_lasteditrefresh())
                                mockuprefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()));

                            String id_mockup = array_notification[0].substring(array_notification[0].lastIndexOf("?id=") + 4);

                            new_intent = mockuputility.set_notificationmockupintent(id_mockup, notification_last.get_senderiduser(), false);
                        }
                        else if (notification_last.is_extracomment(notificationactivity))
                        {
                            // Comment mentions also raise the comment refresh time, matching the
                            // comment branch.
                            if (ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()) > commentrefresh.get_lasteditrefresh())
                                commentrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()));

                            if (notification_last.get_extracontent(notificationactivity) == 6)
                            {
                                if (ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()) > wallpaperrefresh.get_lasteditrefresh())
                                    wallpaperrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()));

                                String id_wallpaper = array_notification[1].substring(array_notification[1].lastIndexOf("?id=") + 4);

                                new_intent = wallpaperutility.set_notificationwallpaperintent(id_wallpaper, "", true);
                            }
                            else if (notification_last.get_extracontent(notificationactivity) == 7)
                            {
                                if (ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()) > ringtonesrefresh.get_lasteditrefresh())
                                    ringtonesrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()));

                                String id_ringtones = array_notification[1].substring(array_notification[1].lastIndexOf("?id=") + 4);

                                new_intent = ringtonesutility.set_notificationringtonesintent(id_ringtones, "", true);
                            }
                            else if (notification_last.get_extracontent(notificationactivity) == 8)
                            {
                                if (ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()) > homescreenrefresh.get_lasteditrefresh())
                                    homescreenrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()));

                                String id_homescreen = array_notification[1].substring(array_notification[1].lastIndexOf("?id=") + 4);

                                new_intent = homescreenutility.set_notificationhomescreenintent(id_homescreen, "", true);
                            }
                            else if (notification_last.get_extracontent(notificationactivity) == 9)
                            {
                                if (ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()) > postrefresh.get_lasteditrefresh())
                                    postrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()));

                                String id_post = array_notification[1].substring(array_notification[1].lastIndexOf("?id=") + 4);

                                new_intent = postutility.set_notificationpostintent(id_post, "", true, notificationactivity.signin);
                            }
                            else if (notification_last.get_extracontent(notificationactivity) == 10)
                            {
                                if (ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()) > mockuprefresh.get_lasteditrefresh())
                                    mockuprefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()));

                                String id_mockup = array_notification[1].substring(array_notification[1].lastIndexOf("?id=") + 4);

                                new_intent = mockuputility.set_notificationmockupintent(id_mockup, "", true);
                            }
                        }
                    }
                    else if (notification_last.get_type() == notificationactivity.getResources().getInteger(R.integer.notificationtype_quote))
                    {
                        // Only post quotes (kind 4) navigate; other kinds leave the intent null.
                        if (notification_last.get_extracontent(notificationactivity) == 4){
                            if (ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()) > postrefresh.get_lasteditrefresh())
                                postrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()));

                            String extra = notification_last.get_extra().split("<;>")[0];
                            String id_post = extra.substring(extra.lastIndexOf("?id=") + 4);

                            new_intent = postutility.set_notificationpostintent(id_post, notification_last.get_senderiduser(), false, notificationactivity.signin);
                        }
                    }
                    else if (notification_last.get_type() == notificationactivity.getResources().getInteger(R.integer.notificationtype_bestcontent))
                    {

                        // Best-content extras hold the content address at index 1 and the preview
                        // at index 2.
                        String[] array_notification = notification_last.get_extra().split("<;>");

                        if (notification_last.get_extracontent(notificationactivity) == 1)
                        {
                            if (ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()) > wallpaperrefresh.get_lasteditrefresh())
                                wallpaperrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()));

                            String id_wallpaper = array_notification[1].substring(array_notification[1].lastIndexOf("?id=") + 4);

                            // Like the approved branch, this passes the recipient id and false.
                            new_intent = wallpaperutility.set_notificationwallpaperintent(id_wallpaper, notification_last.get_recipientiduser(), false);
                        }
                        else if (notification_last.get_extracontent(notificationactivity) == 2)
                        {
                            if (ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()) > ringtonesrefresh.get_lasteditrefresh())
                                ringtonesrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()));

                            String id_ringtones = array_notification[1].substring(array_notification[1].lastIndexOf("?id=") + 4);

                            new_intent = ringtonesutility.set_notificationringtonesintent(id_ringtones, notification_last.get_recipientiduser(), false);
                        }
                        else if (notification_last.get_extracontent(notificationactivity) == 3)
                        {
                            if (ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()) > homescreenrefresh.get_lasteditrefresh())
                                homescreenrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()));

                            String id_homescreen = array_notification[1].substring(array_notification[1].lastIndexOf("?id=") + 4);

                            new_intent = homescreenutility.set_notificationhomescreenintent(id_homescreen, notification_last.get_recipientiduser(), false);
                        }
                    }
                    else if (notification_last.get_type() == notificationactivity.getResources().getInteger(R.integer.notificationtype_notapproved))
                    {
                        // Rejected content opens the section's home screen with no extras and does
                        // not touch any refresh time.
                        if (notification_last.get_extracontent(notificationactivity) == 1)
                        {
                            new_intent = new Intent(notificationactivity, WallpaperActivity.class);
                        }
                        else if (notification_last.get_extracontent(notificationactivity) == 2)
                        {
                            new_intent = new Intent(notificationactivity, RingtonesActivity.class);
                        }
                        else if (notification_last.get_extracontent(notificationactivity) == 3)
                        {
                            new_intent = new Intent(notificationactivity, HomescreenActivity.class);
                        }
                        else if (notification_last.get_extracontent(notificationactivity) == 4)
                        {
                            new_intent = new Intent(notificationactivity, CommunityHomeActivity.class);
                        }
                        else if (notification_last.get_extracontent(notificationactivity) == 5)
                        {
                            new_intent = new Intent(notificationactivity, MockupHomeActivity.class);
                        }
                    }
                    else if (notification_last.get_type() == notificationactivity.getResources().getInteger(R.integer.notificationtype_quotehomescreenwallpaper))
                    {
                        // Only homescreen quotes (kind 3) navigate, using the id from the first
                        // part and the sender id.
                        if (notification_last.get_extracontent(notificationactivity) == 3) {
                            if (ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()) > homescreenrefresh.get_lasteditrefresh())
                                homescreenrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification_last.get_datetime()));

                            String extra = notification_last.get_extra().split("<;>")[0];
                            String id_homescreen = extra.substring(extra.lastIndexOf("?id=") + 4);


                            new_intent = homescreenutility.set_notificationhomescreenintent(id_homescreen, notification_last.get_senderiduser(), false);
                        }
                    }
                    // The activity is started only when a branch produced an intent.
                    if (new_intent != null)
                    {
                        notificationactivity.startActivity(new_intent);
                    }

                } catch (Exception e) {
                    new ClsError().add_error(notificationactivity, "NotificationActivityAdapter", "onClick", e.getMessage(), 2,true, notificationactivity.activitystatus);
                }

            });

            // A long press on the row opens the cancel dialog. Returning true consumes the event,
            // so no tap follows.
            viewholdernotification.constraintlayout.setOnLongClickListener(view -> {
                try {
                    execute_longclick(viewholdernotification, postsummary);
                } catch (Exception e) {
                    new ClsError().add_error(notificationactivity, "NotificationActivityAdapter", "onLongClick", e.getMessage(), 2,true, notificationactivity.activitystatus);
                }

                return true;
            });

            // Taps on the image are forwarded to the row, so all three views share one tap
            // handler.
            viewholdernotification.imageview.setOnClickListener(view -> {

                try {
                    viewholdernotification.constraintlayout.performClick();
                } catch (Exception e) {
                    new ClsError().add_error(notificationactivity, "NotificationActivityAdapter", "onClick", e.getMessage(), 2,true, notificationactivity.activitystatus);
                }

            });

            // A long press on the image opens the same dialog as a long press on the row.
            viewholdernotification.imageview.setOnLongClickListener(view -> {

                try {
                    execute_longclick(viewholdernotification, postsummary);
                } catch (Exception e) {
                    new ClsError().add_error(notificationactivity, "NotificationActivityAdapter", "onLongClick", e.getMessage(), 2,true, notificationactivity.activitystatus);
                }

                return true;
            });

            // Taps on the title are forwarded to the row in the same way.
            viewholdernotification.textviewtitle.setOnClickListener(view -> {

                try {
                    viewholdernotification.constraintlayout.performClick();
                } catch (Exception e) {
                    new ClsError().add_error(notificationactivity, "NotificationActivityAdapter", "onClick", e.getMessage(), 2,true, notificationactivity.activitystatus);
                }

            });


            viewholdernotification.textviewtitle.setOnLongClickListener(view -> {
                try {
                    execute_longclick(viewholdernotification, postsummary);
                } catch (Exception e) {
                    new ClsError().add_error(notificationactivity, "NotificationActivityAdapter", "onLongClick", e.getMessage(), 2,true, notificationactivity.activitystatus);
                }

                return true;
            });

        }
        catch (Exception e)
        {
            new ClsError().add_error(notificationactivity, "NotificationActivityAdapter", "onBindViewHolder",  e.getMessage(), 0,true, notificationactivity.activitystatus);
        }

    }

    /**
     * Loads a remote preview into the row image. The parameter is used for wallpaper, homescreen
     * and mockup previews alike.
     */
    private void initialize_glide(ViewHolderNotification viewholdernotification, String previewwallpaperurl)
    {
        try {
            // Disk cache strategy ALL keeps both the source and the transformed image. The
            // placeholder shows while loading, and dontAnimate skips the transition.
            Glide.with(notificationactivity)
                    .load(previewwallpaperurl)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .placeholder(R.drawable.ic_no_wallpaper)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            try {
                                // A failed load falls back to a bundled preview drawable.
                                viewholdernotification.imageview.setImageResource(R.drawable.preview_wallpaper);
                            }
                            catch (Exception ex)
                            {
                                new ClsError().add_error(notificationactivity,"NotificationActivityAdapter", "onLoadFailed", ex.getMessage(), 0, false, notificationactivity.activitystatus);
                            }
                            // Returning false leaves the failure to Glide's normal handling for
                            // the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide set the loaded drawable on the ImageView
                            // as usual.
                            return false;
                        }
                    })
                    .into(viewholdernotification.imageview);
        }
        catch (Exception e)
        {
            new ClsError().add_error(notificationactivity,"NotificationActivityAdapter", "initialize_glide", e.getMessage(), 0,true, notificationactivity.activitystatus);
        }
    }

    /**
     * Sum of the three section sizes, where a null or empty list adds nothing. It must match the
     * ranges used in onBindViewHolder.
     */
    @Override
    public int getItemCount()
    {
        int itemcount = 0;

        try {
            if (list_notificationsummarytoday !=null && list_notificationsummarytoday.size() > 0)
                itemcount += list_notificationsummarytoday.size();

            if (list_notificationsummaryweek !=null && list_notificationsummaryweek.size() > 0)
                itemcount += list_notificationsummaryweek.size();

            if (list_notificationsummarymonth !=null && list_notificationsummarymonth.size() > 0)
                itemcount += list_notificationsummarymonth.size();
        }
        catch (Exception e)
        {
            new ClsError().add_error( notificationactivity, "NotificationActivityAdapter", "getItemCount" , e.getMessage(), 0, true, notificationactivity.activitystatus);
        }

        return itemcount;
    }

    /**
     * Shows a confirmation dialog. On OK, the summary's notifications are sent the canceled status
     * on a new worker and the card is hidden at once. Does nothing when either argument is null.
     */
    private void execute_longclick(ViewHolderNotification viewholdernotification,ClsNotificationSummary postsummary){

        if (viewholdernotification != null && postsummary != null){

            try {
                AlertDialog.Builder builder;

                // The dialog theme follows the activity's night-mode setting.
                if (notificationactivity.settings.get_nightmode()) {
                    builder = new AlertDialog.Builder(notificationactivity, R.style.AppTheme_Dialog_Dark);
                } else {
                    builder = new AlertDialog.Builder(notificationactivity, R.style.AppTheme_Dialog);
                }

                builder.setTitle(notificationactivity.getResources().getString(R.string.cancel));
                builder.setMessage(notificationactivity.getResources().getString(R.string.notification_cancel));
                builder.setPositiveButton(notificationactivity.getResources().getString(R.string.ok), (dialog, which) -> {
                    try {
                        // As with the tap, the previous worker is handed to
                        // ClsThreadUtility.interrupt before the field is replaced.
                        ClsThreadUtility.interrupt(notificationactivity, threadupdatestatusnotifications, handler_updatestatusnotifications, null);
                        // The canceled status makes run_updatestatusnotifications remove these
                        // notifications and their users from the shared lists.
                        threadupdatestatusnotifications = new Thread(runnable_updatestatusnotifications(postsummary.get_notifications(), notificationactivity.getResources().getInteger(R.integer.notificationstatus_canceled)));
                        threadupdatestatusnotifications.start();
                        dialog.dismiss();
                        // Hides the card immediately. It reappears only when the holder is bound
                        // again, where visibility is reset.
                        viewholdernotification.materialcardview.setVisibility(View.GONE);
                    } catch (Exception e) {
                        new ClsError().add_error(notificationactivity, "NotificationActivityAdapter", "onClick", e.getMessage(),2,true, notificationactivity.activitystatus);
                    }
                });

                // The negative button only closes the dialog; no status changes.
                builder.setNegativeButton(notificationactivity.getResources().getString(R.string.cancel), (dialog, which) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ClsError().add_error(notificationactivity, "NotificationActivityAdapter", "onClick", e.getMessage(),2,true, notificationactivity.activitystatus);
                    }
                });

                // The OK and cancel lambdas capture the holder and summary from this call.
                builder.show();
            }
            catch (Exception e)
            {
                new ClsError().add_error(notificationactivity, "NotificationActivityAdapter", "execute_longclick",  e.getMessage(), 2,true, notificationactivity.activitystatus);
            }
        }

    }

    /**
     * Builds the worker body for one status change. It tries the update, retries once after the
     * configured pause, and posts action 0 to the handler on success or 1 on failure.
     */
    private Runnable runnable_updatestatusnotifications(final List<ClsNotification> list_notificationrequest, final int status){
        return () -> {

            Bundle bundle = new Bundle();

            // Message.obtain reuses a pooled message; the action travels in its data bundle.
            Message message = Message.obtain();
            try
            {
                // Runs on the worker thread, so the network requests and list edits happen off the
                // UI thread, and the UI is refreshed only through the handler.
                boolean update_status = run_updatestatusnotifications(list_notificationrequest, status);

                if (update_status){
                    bundle.putInt("action", 0);
                } else {
                    // retry once after a pause
                    Thread.sleep(notificationactivity.getResources().getInteger(R.integer.serverurl_sleep));

                    // The retry passes the same list and status again. A second failure sends
                    // action 1, which the handler reports as an error.
                    update_status = run_updatestatusnotifications(list_notificationrequest, status);

                    if (update_status){
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                handler_updatestatusnotifications.sendMessage(message);
            }
            catch(Exception e) {
                // Any exception, including an interrupted sleep, still sends action 1, so the
                // handler rebuilds the layout.
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_updatestatusnotifications.sendMessage(message);
                new ClsError().add_error(notificationactivity, "NotificationActivityAdapter", "runnable_updatestatusnotifications", e.getMessage(),2,false, notificationactivity.activitystatus);
            }
        };
    }

    /**
     * Sends the new status for each notification whose status differs, then mirrors the change in
     * list_notification and list_user. If every request succeeded, it rewrites the stored JSON
     * copy. Returns false for a null list, a failed request or any exception; an empty list
     * returns true.
     */
    private boolean run_updatestatusnotifications(final List<ClsNotification> list_notificationrequest, final int status) {

        boolean update_status = true;

        if (list_notificationrequest != null) {

            try {
                for (int i = 0; i < list_notificationrequest.size(); i++) {

                    ClsNotification notification = list_notificationrequest.get(i);

                    // Notifications already in the target status skip the request but are still
                    // canceled and updated locally below.
                    if (notification.get_status() != status) {
                        ClsInitializeContentVars initializecontentvars = new ClsInitializeContentVars(notificationactivity);
                        // The request names the update_statusnotification path and carries the
                        // notification id and the new status as strings.
                        initializecontentvars.add_httpbody(new ClsHttpBody(notificationactivity.getResources().getString(R.string.httpbody_request), "notification/update_statusnotification"));
                        initializecontentvars.add_httpbody(new ClsHttpBody("id", String.valueOf(notification.get_id())));
                        initializecontentvars.add_httpbody(new ClsHttpBody("status", String.valueOf(status)));
                        String notificationupdate_jsonstring = notificationactivity.httputility.execute_request(initializecontentvars.get_httpbody(), true);

                        // A null, empty or non-success response stops the loop at once.
                        // Notifications before this one stay updated locally; this one and the
                        // later ones are left unchanged.
                        if (notificationupdate_jsonstring == null || notificationupdate_jsonstring.isEmpty() || !notificationactivity.httputility.response_success(notificationupdate_jsonstring)) {
                            update_status = false;
                            break;
                        }
                    }

                    // Asks notificationutility to cancel the notification with this id.
                    notificationutility.cancel_notification(notification.get_id(), false);

                    // Linear search by id in the shared list; only the first match is changed.
                    for (int j = 0; j < list_notification.size(); j++) {

                        if (list_notification.get(j).get_id() == notification.get_id()) {

                            // Canceled entries are removed from both parallel lists at the same
                            // index, which keeps the pairing used for serializing aligned. Any
                            // other status is written onto the entry.
                            if (status == notificationactivity.getResources().getInteger(R.integer.notificationstatus_canceled)) {
                                list_notification.remove(j);
                                list_user.remove(j);
                            } else {
                                list_notification.get(j).set_status(status);
                            }

                            break;
                        }
                    }
                }

                // Persists only when every request succeeded.
                if (update_status) {

                    // Rebuilds the whole array from the lists, pairing notification j with user j.
                    JSONArray jsonarray_notification = new JSONArray();
                    for (int j = 0; j < list_notification.size(); j++) {
                        jsonarray_notification.put(notificationactivity.notificationutility.set_notificationjson(list_notification.get(j), list_user.get(j)));
                    }

                    // The file and key both come from the activity's initializenotificationvars.
                    ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(notificationactivity, notificationactivity.initializenotificationvars.get_file());
                    sharedpreferences.set_value(notificationactivity.initializenotificationvars.get_key(), jsonarray_notification.toString());

                    // Reads back the time stored for that key and copies it into the activity's
                    // notification refresh tracker.
                    long lastnotificationrefresh = sharedpreferences.get_valuedatetime(notificationactivity.initializenotificationvars.get_key());
                    notificationactivity.notificationrefresh.set_lasteditrefresh(lastnotificationrefresh);

                    // Lets the activity recheck whether any unread notifications remain after the
                    // change.
                    notificationactivity.check_notificationnewtoread();
                }
            } catch (Exception e) {
                // A thrown exception is logged and reported as failure.
                new ClsError().add_error(notificationactivity, "NotificationActivityAdapter", "run_updatestatusnotifications", e.getMessage(),2,false, notificationactivity.activitystatus);
                update_status = false;
            }
        } else {
            // A null list counts as failure.
            update_status = false;
        }

        return update_status;
    }
}
