/*
 * Shows the user's notification bundles in a RecyclerView, split into three period sections
 * (today, last week, last month), each headed by a label on its first row. For each bundle,
 * onBindViewHolder reads the bundle's first item to choose the title, message, type icon, date and
 * thumbnail. Tapping a row marks the bundle read, moves the matching per-content refresh timestamp
 * forward and opens the target screen. A long press offers to cancel the bundle. Both status
 * changes run on workerThread, which makes one retry, rewrites the local notification cache and
 * posts the result to a main-thread handler that rebuilds the activity layout. destroy must be
 * called when the adapter is discarded.
 */
package app.notification;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;

import android.app.ActivityOptions;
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
import com.google.android.material.card.MaterialCardView;
import com.garmera.creative.R;
import com.garmera.creative.author.AuthorActivity;
import com.garmera.creative.community.CommunityHomeActivity;
import com.garmera.creative.homescreen.HomescreenActivity;
import com.garmera.creative.mockup.MockupHomeActivity;
import com.garmera.creative.notification.NotificationActivity;
import com.garmera.creative.ringtones.RingtonesActivity;
import com.garmera.creative.wallpaper.WallpaperActivity;

import comment.CommentRefreshStore;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import app.http.RequestParam;
import app.http.TimeFormatter;

import app.homescreen.HomescreenRefresh;
import app.homescreen.HomescreenUtility;

import app.mockup2.MockupRefresh;
import app.mockup2.MockupUtility;

import app.notification3.NotificationBundle;
import app.notification3.NotificationItem;
import app.notification3.NotificationUtility;

import app.post.PostRefreshStore;
import app.post.PostUtility;

import app.request.RequestBuilder;

import app.session.User;
import app.session.UserCache;
import app.session.UserRefresh;
import app.session.UserUtility;

import threads.ThreadHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;

import ringtones.RingtoneRefresh;
import ringtones.RingtonesUtility;

import app.item.WallpaperRefresh;
import app.item.WallpaperUtility;

/**
 * Uses raw lists and casts their elements: group lists hold NotificationBundle, notifications
 * holds NotificationItem, and authors holds User. All rows share the single layout created in
 * onCreateViewHolder, so there is only one view type.
 */
public class NotificationAdapter extends RecyclerView.Adapter {

    /**
     * notifications and authors are parallel lists. authors.get(i) is written into the cache next
     * to notifications.get(i), and a cancel removes the same index from both. They must stay the
     * same length and order, or the cache pairs items with the wrong user or throws
     * IndexOutOfBoundsException.
     */
    private final ArrayList notifications;
    private final ArrayList authors;
    /**
     * The three group lists are displayed back to back in this order: todayGroups, lastWeekGroups,
     * lastMonthGroups. The adapter only reads them, and row positions are offsets into their
     * combined length.
     */
    private final ArrayList todayGroups;
    private final ArrayList lastWeekGroups;
    private final ArrayList lastMonthGroups;
    /**
     * activity provides resources, the session, the HTTP sender, cache helpers and the logging
     * state, and is called back after every status update. The adapter must not outlive it.
     */
    private final NotificationActivity activity;

    private UserUtility userInfoLoader;
    private NotificationUtility notificationUtility;
    private WallpaperUtility wallpaperIntents;
    private RingtonesUtility ringtoneIntents;
    private HomescreenUtility homescreenIntents;
    private PostUtility communityIntents;
    private MockupUtility mockupIntents;
    /**
     * These timestamp stores, one per content kind plus users and comments, are moved forward when
     * a row is tapped. Every update is guarded so that a store only ever receives a later time
     * than it already holds.
     */
    private UserRefresh userTimestamps;
    private WallpaperRefresh wallpaperTimestamps;
    private RingtoneRefresh ringtoneTimestamps;
    private HomescreenRefresh homescreenTimestamps;
    private PostRefreshStore communityTimestamps;
    private MockupRefresh mockupTimestamps;
    private CommentRefreshStore commentTimestamps;
    /**
     * Holds the most recent status-update thread and is null until the first read or cancel.
     * Before each new worker is created, the old one is passed to ThreadHelper.stopThread, and
     * destroy does the same.
     */
    private Thread workerThread;

    public NotificationAdapter(ArrayList notifications, ArrayList authors, ArrayList todayGroups, ArrayList lastWeekGroups,
                               ArrayList lastMonthGroups, NotificationActivity activity) {
        this.notifications = notifications;
        this.authors = authors;
        this.todayGroups = todayGroups;
        this.lastWeekGroups = lastWeekGroups;
        this.lastMonthGroups = lastMonthGroups;
        this.activity = activity;

        // All helpers are built inside one try. If a constructor throws, every helper after it
        // stays null and the error is only logged, so later calls that use those helpers fail
        // inside their own catch blocks.
        try
        {
            userInfoLoader = new UserUtility(this.activity, this.activity.userSession);
            notificationUtility = new NotificationUtility(this.activity);
            wallpaperIntents = new WallpaperUtility(activity);
            ringtoneIntents = new RingtonesUtility(activity);
            homescreenIntents = new HomescreenUtility(activity);
            communityIntents = new PostUtility(activity);
            mockupIntents = new MockupUtility(activity);
            userTimestamps = new UserRefresh(this.activity);
            wallpaperTimestamps = new WallpaperRefresh(this.activity);
            ringtoneTimestamps = new RingtoneRefresh(this.activity);
            homescreenTimestamps = new HomescreenRefresh(this.activity);
            communityTimestamps = new PostRefreshStore(this.activity);
            mockupTimestamps = new MockupRefresh(this.activity);
            commentTimestamps = new CommentRefreshStore(this.activity);
            workerThread = null;
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this.activity, "NotificationActivityAdapter", "NotificationActivityAdapter", e.getMessage(), 0, true, this.activity.activityState);
        }
    }

    @Override
    public int getItemCount() {

        // The total is the sum of the three section sizes, and a null or empty list adds nothing.
        // For example, today 3, last week null and last month 4 gives 7 rows. On an exception the
        // partial sum is returned.
        int count = 0;

        try
        {
            if(todayGroups != null && !todayGroups.isEmpty())
                count = todayGroups.size();

            if(lastWeekGroups != null && !lastWeekGroups.isEmpty())
                count = count + lastWeekGroups.size();

            if(lastMonthGroups != null && !lastMonthGroups.isEmpty())
                count = count + lastMonthGroups.size();

            return count;
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(activity, "NotificationActivityAdapter", "getItemCount", e.getMessage(), 0, true, activity.activityState);
            return count;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        try
        {
            // Maps the flat position onto the sections. With today 3, last week 2 and last month
            // 4, position 2 is todayGroups[2], position 4 is lastWeekGroups[1], and position 5 is
            // lastMonthGroups[0], which shows the last-month header. Unlike getItemCount, this
            // code assumes all three lists are non-null.
            NotificationViewHolder holder = (NotificationViewHolder) viewHolder;
            NotificationBundle notificationBundle;
            if(position < todayGroups.size()) {
                notificationBundle = (NotificationBundle) todayGroups.get(position);

                // Only the first row of a section shows the header. Every other row sets it to
                // GONE, because a recycled holder may still show a header from its previous row.
                if (position == 0) {
                    holder.summaryText.setText(activity.getResources().getText(R.string.today));
                    holder.summaryText.setVisibility(View.VISIBLE);
                } else
                    holder.summaryText.setVisibility(View.GONE);
            }
            else if(position < (todayGroups.size()+lastWeekGroups.size())) {
                int index = position - todayGroups.size();
                notificationBundle = (NotificationBundle) lastWeekGroups.get(index);

                if (index == 0) {
                    holder.summaryText.setText(activity.getResources().getText(R.string.lastweek));
                    holder.summaryText.setVisibility(View.VISIBLE);
                } else
                    holder.summaryText.setVisibility(View.GONE);
            }
            else {
                int index = position - todayGroups.size() - lastWeekGroups.size();
                notificationBundle = (NotificationBundle) lastMonthGroups.get(index);

                if (index == 0) {
                    holder.summaryText.setText(activity.getResources().getText(R.string.lastmonth));
                    holder.summaryText.setVisibility(View.VISIBLE);
                } else
                    holder.summaryText.setVisibility(View.GONE);
            }

            // Reset on every bind because the cancel dialog hides the card, and a recycled holder
            // would otherwise stay hidden when it is reused for another bundle.
            holder.cardView.setVisibility(View.VISIBLE);

            // The unread dot follows the bundle flag. onItemClick clears both the flag and the dot
            // when the row is opened.
            if(notificationBundle.isNewToRead())
                holder.notificationIcon.setVisibility(View.VISIBLE);
            else
                holder.notificationIcon.setVisibility(View.GONE);

            // The first item alone decides the type, extra, date and click target for the whole
            // bundle. An empty bundle throws here, and the outer catch logs the error, leaving the
            // row with whatever the recycled holder last showed.
            NotificationItem itemRef = (NotificationItem)notificationBundle.getItems().get(0);
            // The title defaults to the bundle user's public name. Approved, best-content,
            // not-approved and VIP/moderator branches replace it with their own text.
            String titleText = userInfoLoader.getPublicName(notificationBundle.getUser());
            // A load started for the holder's previous row must not land on this one.
            Glide.with(activity).clear(holder.thumbnail);
            // Starts every row on the generic notification icon. Branches that load a photo or
            // thumbnail replace it, and branches that load nothing keep it.
            holder.thumbnail.setImageBitmap(notificationUtility.createLargeIcon(R.drawable.notification));
            // size starts as the item count, is reduced to distinct senders for comments, and then
            // selects the singular or plural message in the branches below.
            int size = notificationBundle.getItems().size();

            //Riassumo nel titolo gli altri utenti del gruppo.
            if(itemRef.isSocialType(activity) && size > 1)
            {
                //Per i commenti conto solo gli utenti distinti.
                if(itemRef.getType() == activity.getResources().getInteger(R.integer.notificationtype_comment) ||
                        itemRef.getType() == activity.getResources().getInteger(R.integer.notificationtype_commentotheruser))
                {
                    // Comment bundles count distinct sender ids instead of items. For example,
                    // three comments from the same user give size 1, so the title has no suffix
                    // and the comment message is singular. Three comments from two users give size
                    // 2.
                    HashSet<String> senders = new HashSet<>();
                    for(int i = 0; i < size; i++)
                        senders.add(((NotificationItem)notificationBundle.getItems().get(i)).getIdSenderUser());
                    size = senders.size();
                }

                // With size 2, one summary string follows the name. With size 4, the name is
                // followed by the "and" string, the number 3 and the plural users string, because
                // the named sender is subtracted.
                if(size > 1)
                {
                    if(size == 2)
                        titleText = titleText + " " + activity.getResources().getString(R.string.notification_summaryuser);
                    else
                        titleText = titleText + " " + activity.getResources().getString(R.string.notification_summaryand) + " " + (size - 1)
                                + " " + activity.getResources().getString(R.string.notification_summaryusers);
                }
            }

            int typeIcon;
            // Branches whose extra type matches none of their cases leave messageText empty, so
            // the message line is blank.
            String messageText = "";

            //Se si tratta di Follower.
            if(itemRef.getType() == activity.getResources().getInteger(R.integer.notificationtype_follower))
            {
                // Follower rows show the follower's photo. size above 1 selects the plural string.
                userInfoLoader.loadPhoto(notificationBundle.getUser(), holder.thumbnail);

                messageText = (size > 1) ? activity.getResources().getString(R.string.notification_newfollowers) : activity.getResources().getString(R.string.notification_newfollower);
                typeIcon = R.drawable.account_add;
            }
            //Se si tratta di like.
            else if(itemRef.getType() == activity.getResources().getInteger(R.integer.notificationtype_like))
            {
                userInfoLoader.loadPhoto(notificationBundle.getUser(), holder.thumbnail);

                //Like Wallpaper.
                if(itemRef.getExtraType(activity) == 1)
                    messageText = (size > 1) ? activity.getResources().getString(R.string.notification_newlikeswallpaper) : activity.getResources().getString(R.string.notification_newlikewallpaper);
                //Like Ringtones.
                else if(itemRef.getExtraType(activity) == 2)
                    messageText = (size > 1) ? activity.getResources().getString(R.string.notification_newlikesringtones) : activity.getResources().getString(R.string.notification_newlikeringtones);
                    //Like Homescreen.
                else if(itemRef.getExtraType(activity) == 3)
                    messageText = (size > 1) ? activity.getResources().getString(R.string.notification_newlikeshomescreen) : activity.getResources().getString(R.string.notification_newlikehomescreen);
                    //Like Post.
                else if(itemRef.getExtraType(activity) == 4)
                    messageText = (size > 1) ? activity.getResources().getString(R.string.notification_newlikespost) : activity.getResources().getString(R.string.notification_newlikepost);
                //Like Mockup.
                else if(itemRef.getExtraType(activity) == 5)
                    messageText = (size > 1) ? activity.getResources().getString(R.string.notification_newlikesmockup) : activity.getResources().getString(R.string.notification_newlikemockup);

                typeIcon = R.drawable.likes;
            }
            else if(itemRef.getType() == activity.getResources().getInteger(R.integer.notificationtype_approved))
            {
                //Un wallpaper è stata approvato.
                if(itemRef.getExtraType(activity) == 1)
                {
                    titleText = activity.getResources().getString(R.string.notification_yourwallpaper);
                    // The extra is split on "<;>", and its second part holds a URL whose image
                    // address follows the last "?thumb=". For example, "a<;>x?thumb=img.jpg"
                    // yields "img.jpg". If the marker is missing, lastIndexOf returns -1 and the
                    // substring starts at index 6. An extra with a single part throws and is
                    // logged by the outer catch.
                    String[] extraArray = itemRef.getExtra().split("<;>");
                    String url = extraArray[1];
                    int start = url.lastIndexOf("?thumb=");
                    url = url.substring(start+"?thumb=".length());
                    loadThumbnail(holder, url);
                    typeIcon = R.drawable.wallpaper;
                }
                //Una suoneria è stata approvata.
                else if(itemRef.getExtraType(activity) == 2)
                {
                    titleText = activity.getResources().getString(R.string.notification_yourringtones);
                    // Ringtone and post approvals carry no image URL, so a large icon built from a
                    // local drawable fills the thumbnail.
                    holder.thumbnail.setImageBitmap(notificationUtility.createLargeIcon(R.drawable.ringtones));
                    typeIcon = R.drawable.ringtones;
                }
                //Un homescreen è stata approvato.
                else if(itemRef.getExtraType(activity) == 3)
                {
                    titleText = activity.getResources().getString(R.string.notification_yourhomescreen);
                    String[] extraArray = itemRef.getExtra().split("<;>");
                    String url = extraArray[1];
                    // Homescreen extras use "?url=" rather than "?thumb=" as the marker that
                    // precedes the image address.
                    int start = url.lastIndexOf("?url=");
                    url = url.substring(start+"?url=".length());
                    loadThumbnail(holder, url);
                    typeIcon = R.drawable.homescreen;
                }
                //Un post è stato approvato.
                else if(itemRef.getExtraType(activity) == 4)
                {
                    titleText = activity.getResources().getString(R.string.notification_yourpost);
                    holder.thumbnail.setImageBitmap(notificationUtility.createLargeIcon(R.drawable.people));
                    typeIcon = R.drawable.people;
                }
                else if(itemRef.getExtraType(activity) == 5)
                {
                    titleText = activity.getResources().getString(R.string.notification_yourmockup);
                    String[] extraArray = itemRef.getExtra().split("<;>");
                    String url = extraArray[1];
                    int start = url.lastIndexOf("?thumb=");
                    url = url.substring(start+"?thumb=".length());
                    loadThumbnail(holder, url);

                    typeIcon = R.drawable.mockup;
                }
                else
                    typeIcon = R.drawable.notification;

                // Set after the inner branches, so every approved notification gets this message,
                // including unknown extra types that only get the generic icon.
                messageText = activity.getResources().getString(R.string.notification_newapprove);
            }
            else if(itemRef.getType() == activity.getResources().getInteger(R.integer.notificationtype_vip) ||
                    itemRef.getType() == activity.getResources().getInteger(R.integer.notificationtype_moderator))
            {
                // VIP and moderator notifications concern the signed-in user, so both the name and
                // the photo come from that user instead of the bundle's sender.
                User user = userInfoLoader.getSignInUser();
                titleText = userInfoLoader.getPublicName(user);
                messageText = (itemRef.getType() == activity.getResources().getInteger(R.integer.notificationtype_moderator)) ?
                                activity.getResources().getString(R.string.notification_newmoderator) :
                                activity.getResources().getString(R.string.notification_newvip);

                userInfoLoader.loadPhoto(user, holder.thumbnail);
                typeIcon = R.drawable.account_creative;
            }
            else if(itemRef.getType() == activity.getResources().getInteger(R.integer.notificationtype_comment) ||
                    itemRef.getType() == activity.getResources().getInteger(R.integer.notificationtype_commentotheruser))
            {
                userInfoLoader.loadPhoto(notificationBundle.getUser(), holder.thumbnail);

                // Comment extra types are 6 to 10, offset by 5 from the like types for the same
                // content kinds. size here is the distinct-sender count computed above, not the
                // item count.
                if(itemRef.getExtraType(activity) == 6)
                    messageText = (size > 1) ? activity.getResources().getString(R.string.notification_newcommentswallpaper) : activity.getResources().getString(R.string.notification_newcommentwallpaper);
                else if(itemRef.getExtraType(activity) == 7)
                    messageText = (size > 1) ? activity.getResources().getString(R.string.notification_newcommentsringtones) : activity.getResources().getString(R.string.notification_newcommentringtones);
                else if(itemRef.getExtraType(activity) == 8)
                    messageText = (size > 1) ? activity.getResources().getString(R.string.notification_newcommentshomescreen) : activity.getResources().getString(R.string.notification_newcommenthomescreen);
                else if(itemRef.getExtraType(activity) == 9)
                    messageText = (size > 1) ? activity.getResources().getString(R.string.notification_newcommentspost) : activity.getResources().getString(R.string.notification_newcommentpost);
                else if(itemRef.getExtraType(activity) == 10)
                    messageText = (size > 1) ? activity.getResources().getString(R.string.notification_newcommentsmockup) : activity.getResources().getString(R.string.notification_newcommentmockup);

                typeIcon = R.drawable.messaging;
            }
            else if(itemRef.getType() == activity.getResources().getInteger(R.integer.notificationtype_mention))
            {
                // Mentions always use the singular message, whatever the bundle size.
                userInfoLoader.loadPhoto(notificationBundle.getUser(), holder.thumbnail);
                messageText = activity.getResources().getString(R.string.notification_newmention);
                typeIcon = R.drawable.messaging;
            }
            else if(itemRef.getType() == activity.getResources().getInteger(R.integer.notificationtype_quote))
            {
                userInfoLoader.loadPhoto(notificationBundle.getUser(), holder.thumbnail);
                messageText = (size > 1) ? activity.getResources().getString(R.string.notification_newquotes) : activity.getResources().getString(R.string.notification_newquote);
                typeIcon = R.drawable.quote;
            }
            else if(itemRef.getType() == activity.getResources().getInteger(R.integer.notificationtype_bestcontent))
            {
                // Best-content extras are split once. Here the thumbnail URL is taken from the
                // third part, so at least three parts are needed. A period value of 0, 1 or 2
                // selects day, week or month, and any other value leaves the message empty.
                String[] extraArray = itemRef.getExtra().split("<;>");
                if(itemRef.getPeriod(activity) == 0)
                    messageText = activity.getResources().getString(R.string.notification_newreportbestday);
                else if(itemRef.getPeriod(activity) == 1)
                    messageText = activity.getResources().getString(R.string.notification_newreportbestweek);
                else if(itemRef.getPeriod(activity) == 2)
                    messageText = activity.getResources().getString(R.string.notification_newreportbestmonth);

                if(itemRef.getExtraType(activity) == 1)
                {
                    titleText = activity.getResources().getString(R.string.notification_yourwallpaper);
                    String url = extraArray[2];
                    int start = url.lastIndexOf("?thumb=");
                    url = url.substring(start+"?thumb=".length());
                    loadThumbnail(holder, url);
                    typeIcon = R.drawable.wallpaper;
                }
                else if(itemRef.getExtraType(activity) == 2)
                {
                    titleText = activity.getResources().getString(R.string.notification_yourringtones);
                    holder.thumbnail.setImageBitmap(notificationUtility.createLargeIcon(R.drawable.ringtones));
                    typeIcon = R.drawable.ringtones;
                }
                else if(itemRef.getExtraType(activity) == 3)
                {
                    titleText = activity.getResources().getString(R.string.notification_yourhomescreen);
                    String url = extraArray[2];
                    int start = url.lastIndexOf("?url=");
                    url = url.substring(start+"?url=".length());
                    loadThumbnail(holder, url);
                    typeIcon = R.drawable.homescreen;
                }
                else
                    typeIcon = R.drawable.notification;
            }
            else if(itemRef.getType() == activity.getResources().getInteger(R.integer.notificationtype_notapproved))
            {
                // Rejected content has no thumbnail URL, so each extra type shows a large icon
                // made from its own drawable.
                if(itemRef.getExtraType(activity) == 1)
                {
                    titleText = activity.getResources().getString(R.string.notification_yourwallpaper);
                    holder.thumbnail.setImageBitmap(notificationUtility.createLargeIcon(R.drawable.wallpaper));
                    typeIcon = R.drawable.wallpaper;
                }
                else if(itemRef.getExtraType(activity) == 2)
                {
                    titleText = activity.getResources().getString(R.string.notification_yourringtones);
                    holder.thumbnail.setImageBitmap(notificationUtility.createLargeIcon(R.drawable.ringtones));
                    typeIcon = R.drawable.ringtones;
                }
                else if(itemRef.getExtraType(activity) == 3)
                {
                    titleText = activity.getResources().getString(R.string.notification_yourhomescreen);
                    holder.thumbnail.setImageBitmap(notificationUtility.createLargeIcon(R.drawable.homescreen));
                    typeIcon = R.drawable.homescreen;
                }
                else if(itemRef.getExtraType(activity) == 4)
                {
                    titleText = activity.getResources().getString(R.string.notification_yourpost);
                    holder.thumbnail.setImageBitmap(notificationUtility.createLargeIcon(R.drawable.people));
                    typeIcon = R.drawable.people;
                }
                else if(itemRef.getExtraType(activity) == 5)
                {
                    titleText = activity.getResources().getString(R.string.notification_yourmockup);
                    holder.thumbnail.setImageBitmap(notificationUtility.createLargeIcon(R.drawable.mockup));
                    typeIcon = R.drawable.mockup;
                }
                else
                    typeIcon = R.drawable.notification;

                messageText = activity.getResources().getString(R.string.notification_notapproved);
            }
            else if(itemRef.getType() == activity.getResources().getInteger(R.integer.notificationtype_quotehomescreenwallpaper))
            {
                userInfoLoader.loadPhoto(notificationBundle.getUser(), holder.thumbnail);
                messageText = activity.getResources().getString(R.string.notification_newquotehomescreenwallpaper);
                typeIcon = R.drawable.quote;
            }
            else
                typeIcon = R.drawable.notification;

            // Title and message are written only after all branches finish, so any branch may
            // overwrite the default title before it appears.
            holder.titleText.setText(titleText);
            holder.messageText.setText(messageText);

            //Ottengo la data di oggi a mezzanotte.
            Calendar todayCal = Calendar.getInstance();
            Calendar.getInstance();
            // Truncates the current time to local midnight, giving the start of today in
            // milliseconds.
            todayCal.set(Calendar.HOUR_OF_DAY, 0);
            todayCal.set(Calendar.MINUTE, 0);
            todayCal.set(Calendar.SECOND, 0);
            todayCal.set(Calendar.MILLISECOND, 0);
            long todayMillis = todayCal.getTimeInMillis();

            //Costruisco la data per recuperare l'ora.
            Calendar c = Calendar.getInstance();
            // TimeFormatter.toMillis turns the item's datetime into epoch milliseconds. The same
            // value is compared with midnight below.
            c.setTimeInMillis(TimeFormatter.toMillis(itemRef.getDatetime()));
            Date dateTemp = c.getTime();

            //Trasformo la data in stringa nel formato prescelto.
            DateFormat dateFormat;
            // Items at or after midnight show only a short time. For example, an item from 09:15
            // today shows the time alone, while one from 23:59 yesterday shows a short date and
            // time in the device locale.
            if(TimeFormatter.toMillis(itemRef.getDatetime()) >= todayMillis)
                dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
            else
                dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());

            holder.typeIcon.setImageDrawable(ContextCompat.getDrawable(activity, typeIcon));
            String dateString = dateFormat.format(dateTemp);
            holder.dateText.setText(dateString);
            // Listeners are replaced on every bind so that the lambdas capture this row's bundle
            // and first item. A recycled holder would otherwise open or cancel its previous
            // bundle.
            holder.rowLayout.setOnClickListener(v -> onItemClick(notificationBundle, holder, itemRef, v));
            // Returning true consumes the long press, so no ordinary click follows it and the row
            // does not open while the dialog appears.
            holder.rowLayout.setOnLongClickListener(v -> {
                try
                {
                    showCancelDialog(holder, notificationBundle);
                }
                catch(Exception e)
                {
                    new ErrorLogger().logError(activity, "NotificationActivityAdapter", "onLongClick", e.getMessage(), 2, true, activity.activityState);
                }
                return true;
            });
            // Thumbnail and title taps are forwarded to rowLayout.performClick, so every part of
            // the row runs the same onItemClick with the same captured bundle.
            holder.thumbnail.setOnClickListener(v -> {
                try
                {
                    holder.rowLayout.performClick();
                }
                catch(Exception e)
                {
                    new ErrorLogger().logError(activity, "NotificationActivityAdapter", "onClick", e.getMessage(), 2, true, activity.activityState);
                }
            });
            // Thumbnail and title repeat the row's long-press handling, so holding any part of the
            // row shows the same cancel dialog.
            holder.thumbnail.setOnLongClickListener(v -> {
                try
                {
                    showCancelDialog(holder, notificationBundle);
                }
                catch(Exception e)
                {
                    new ErrorLogger().logError(activity, "NotificationActivityAdapter", "onLongClick", e.getMessage(), 2, true, activity.activityState);
                }
                return true;
            });
            holder.titleText.setOnClickListener(v -> {
                try
                {
                    holder.rowLayout.performClick();
                }
                catch(Exception e)
                {
                    new ErrorLogger().logError(activity, "NotificationActivityAdapter", "onClick", e.getMessage(), 2, true, activity.activityState);
                }
            });
            holder.titleText.setOnLongClickListener(v -> {
                try
                {
                    showCancelDialog(holder, notificationBundle);
                }
                catch(Exception e)
                {
                    new ErrorLogger().logError(activity, "NotificationActivityAdapter", "onLongClick", e.getMessage(), 2, true, activity.activityState);
                }
                return true;
            });

        }
        catch(Exception e){
            // Any exception while binding is logged, and the row keeps whatever state was set
            // before the failure.
            new ErrorLogger().logError(activity, "NotificationActivityAdapter", "onBindViewHolder", e.getMessage(), 0, true, activity.activityState);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates with attachToRoot false because RecyclerView attaches the holder view itself.
        // The parent is still passed so the layout params are resolved.
        try {
            //Uso un inflater per creare la view.
            View view = LayoutInflater.from(activity).inflate(R.layout.recycler_notification, parent, false);

            //Ritorno la view per farla visualizzare.
            return new NotificationViewHolder(view);
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(activity, "NotificationActivityAdapter", "onCreateViewHolder", e.getMessage(), 0, true, activity.activityState);
            // Returns null if inflation fails, after logging the error.
            return null;
        }
    }

    /**
     * An inner, non-static class, so its constructor can reach the adapter's activity when it logs
     * errors. Each view is looked up once per holder and then reused on every bind.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder {

        public TextView summaryText;
        public MaterialCardView cardView;
        public ConstraintLayout rowLayout;
        public ImageView thumbnail;
        public ImageView notificationIcon;
        public TextView titleText;
        public TextView messageText;
        public ImageView typeIcon;
        public TextView dateText;

        public NotificationViewHolder(View v) {
            super(v);

            try {
                //Riferimenti agli oggetti.
                summaryText = (TextView) v.findViewById(R.id.textviewsummary_rownotification);
                cardView = (MaterialCardView) v.findViewById(R.id.materialcardview_rownotification);
                rowLayout = (ConstraintLayout) v.findViewById(R.id.layout_rownotification);
                thumbnail = (ImageView) v.findViewById(R.id.imageview_rownotification);
                notificationIcon = (ImageView) v.findViewById(R.id.imageview_notification);
                titleText = (TextView) v.findViewById(R.id.textviewtitle_rownotification);
                messageText = (TextView) v.findViewById(R.id.textviewmessage_rownotification);
                typeIcon = (ImageView) v.findViewById(R.id.imageviewtype_rownotification);
                dateText = (TextView) v.findViewById(R.id.textviewdatetime_rownotification);
            }
            catch(Exception e){
                new ErrorLogger().logError(activity, "NotificationActivityAdapter", "ViewHolderNotification", e.getMessage(), 0, true, activity.activityState);
            }
        }
    }

    /**
     * Gestisco il click sull'item.
     */
    private void onItemClick(NotificationBundle notificationBundle, NotificationViewHolder holder, NotificationItem itemRef, View v)
    {
        // Runs in three steps: first, if the bundle is unread, it marks the bundle read; next, it
        // moves the matching refresh timestamp forward; last, it builds and launches an Intent for
        // the target. A type or extra type with no branch leaves intent null, and nothing is
        // launched.
        try
        {
            //Aggiorno lo stato dell'item toccato.
            if(notificationBundle.isNewToRead())
            {
                // Stop thread
                ThreadHelper.stopThread(activity, workerThread, handler, null);

                // Stops the previous worker, then starts a new one that sends the read status for
                // every item in the bundle, not only the first item.
                workerThread = new Thread(createStatusRunnable(notificationBundle.getItems(), activity.getResources().getInteger(R.integer.notificationstatus_readed)));
                workerThread.start();

                //Imposto l'icona in base allo stato.
                notificationBundle.setNewToRead(false);
                // The local flag and dot change at once, without waiting for the server. If both
                // attempts fail, the handler logs the error and rebuilds the layout.
                holder.notificationIcon.setVisibility(View.GONE);
            }

            // options stays null unless a branch sets up a shared-element transition from
            // holder.thumbnail.
            Intent intent = null;
            ActivityOptions options = null;

            //Apro il profilo dell'utente sorgente dell'item se si tratta di un Follower.
            if(itemRef.getType() == activity.getResources().getInteger(R.integer.notificationtype_follower))
            {
                // The stored value only moves forward. For example, with 1000 stored, an item at
                // 900 leaves it unchanged, while an item at 1200 stores 1200. Every branch below
                // repeats this guard on its own store.
                if(TimeFormatter.toMillis(itemRef.getDatetime()) > userTimestamps.getLastFollowerRefresh())
                    userTimestamps.setLastFollowerRefresh(TimeFormatter.toMillis(itemRef.getDatetime()));

                intent = new Intent(activity, AuthorActivity.class);
                intent.putExtra("id", notificationBundle.getUser().getUserId());
                // The transition name is the follower's user id, so the profile screen must use
                // the same name for its shared element.
                options = ActivityOptions.makeSceneTransitionAnimation(activity, holder.thumbnail, notificationBundle.getUser().getUserId());
            }
            //Apro l'item del messaggio del tipo Like.
            else if(itemRef.getType() == activity.getResources().getInteger(R.integer.notificationtype_like))
            {
                //Apro il Wallpaper che messo like.
                if(itemRef.getExtraType(activity) == 1)
                {
                    if(TimeFormatter.toMillis(itemRef.getDatetime()) > wallpaperTimestamps.getLastLikeRefresh())
                        wallpaperTimestamps.setLastLikeRefresh(TimeFormatter.toMillis(itemRef.getDatetime()));

                    // For wallpaper, ringtone and homescreen likes, the id is everything after the
                    // last "?id=" in the whole extra. For example, "path?id=55" gives "55". The
                    // recipient id and false are passed on.
                    String path = itemRef.getExtra();
                    int start = path.lastIndexOf("?id=");
                    String id = path.substring(start+"?id=".length());

                    //Creo l'intent per passare alla Wallpaper Activity.
                    intent = wallpaperIntents.notificationWallpaperIntent(id, itemRef.getIdRecipientUser(), false);
                }
                //Apro il Ringtones che messo like.
                else if(itemRef.getExtraType(activity) == 2)
                {
                    if(TimeFormatter.toMillis(itemRef.getDatetime()) > ringtoneTimestamps.getLastLikeRefresh())
                        ringtoneTimestamps.setLastLikeRefresh(TimeFormatter.toMillis(itemRef.getDatetime()));

                    String path = itemRef.getExtra();
                    int start = path.lastIndexOf("?id=");
                    String id = path.substring(start+"?id=".length());

                    intent = ringtoneIntents.buildNotificationIntent(id, itemRef.getIdRecipientUser(), false);
                }
                //Apro l'Homescreen che messo like.
                else if(itemRef.getExtraType(activity) == 3)
                {
                    if(TimeFormatter.toMillis(itemRef.getDatetime()) > homescreenTimestamps.getLastLikeRefresh())
                        homescreenTimestamps.setLastLikeRefresh(TimeFormatter.toMillis(itemRef.getDatetime()));

                    String path = itemRef.getExtra();
                    int start = path.lastIndexOf("?id=");
                    String id = path.substring(start+"?id=".length());

                    intent = homescreenIntents.createNotificationIntent(id, itemRef.getIdRecipientUser(), false);
                }
                //Apro il Post che messo like.
                else if(itemRef.getExtraType(activity) == 4)
                {
                    if(TimeFormatter.toMillis(itemRef.getDatetime()) > communityTimestamps.getLastLikeRefresh())
                        communityTimestamps.setLastLikeRefresh(TimeFormatter.toMillis(itemRef.getDatetime()));

                    // Post and mockup likes keep the content path in the first "<;>" part, so the
                    // id is taken only from that part.
                    String[] param = itemRef.getExtra().split("<;>");
                    String path = param[0];
                    int start = path.lastIndexOf("?id=");
                    String id = path.substring(start + "?id=".length());

                    intent = communityIntents.createPostIntent(id, itemRef.getIdRecipientUser(), false, activity.userSession);
                }
                //Apro il Mockup che messo like.
                else if(itemRef.getExtraType(activity) == 5)
                {
                    if(TimeFormatter.toMillis(itemRef.getDatetime()) > mockupTimestamps.getLastLikeRefresh())
                        mockupTimestamps.setLastLikeRefresh(TimeFormatter.toMillis(itemRef.getDatetime()));

                    String[] param = itemRef.getExtra().split("<;>");
                    String path = param[0];
                    int start = path.lastIndexOf("?id=");
                    String id = path.substring(start + "?id=".length());

                    intent = mockupIntents.createNotificationMockupIntent(id, itemRef.getIdRecipientUser(), false);
                }
            }
            //Apro il contenuto approvato.
            else if(itemRef.getType() == activity.getResources().getInteger(R.integer.notificationtype_approved))
            {
                //Apro l'activity del wallpaper se è una notifica del tipo Wallpaper.
                if(itemRef.getExtraType(activity) == 1)
                {
                    if(TimeFormatter.toMillis(itemRef.getDatetime()) > wallpaperTimestamps.getLastEditRefresh())
                        wallpaperTimestamps.setLastEditRefresh(TimeFormatter.toMillis(itemRef.getDatetime()));

                    //Preparo l'id del Wallpaper.
                    String itemExtra = itemRef.getExtra();
                    // The id lies between the last "?id=" and the last "<;>". For example,
                    // "x?id=42<;>thumb" gives "42". If "<;>" is missing, end is -1 and substring
                    // throws, which the outer catch logs.
                    int start = itemExtra.lastIndexOf("?id=");
                    int end = itemExtra.lastIndexOf("<;>");
                    String id = itemExtra.substring(start+"?id=".length(), end);

                    //Creo l'intent per passare alla Wallpaper Activity.
                    intent = wallpaperIntents.notificationWallpaperIntent(id, itemRef.getIdRecipientUser(), false);

                    //Transizione wallpaper.
                    options = ActivityOptions.makeSceneTransitionAnimation(
                            activity, holder.thumbnail, id);
                }
                //Apro l'activity del ringtones se è una notifica del tipo Ringtones.
                else if(itemRef.getExtraType(activity) == 2)
                {
                    if(TimeFormatter.toMillis(itemRef.getDatetime()) > ringtoneTimestamps.getLastEditRefresh())
                        ringtoneTimestamps.setLastEditRefresh(TimeFormatter.toMillis(itemRef.getDatetime()));

                    //Preparo l'id della suoneria.
                    String itemExtra = itemRef.getExtra();
                    // Ringtone approvals have no "<;>" part, so the id runs to the end of the
                    // extra.
                    int start = itemExtra.lastIndexOf("?id=");
                    String id = itemExtra.substring(start+"?id=".length());

                    intent = ringtoneIntents.buildNotificationIntent(id, itemRef.getIdRecipientUser(), false);
                }
                //Apro l'activity dell'homescreen se è una notifica del tipo Homescreen.
                else if(itemRef.getExtraType(activity) == 3)
                {
                    if(TimeFormatter.toMillis(itemRef.getDatetime()) > homescreenTimestamps.getLastEditRefresh())
                        homescreenTimestamps.setLastEditRefresh(TimeFormatter.toMillis(itemRef.getDatetime()));

                    //Preparo l'id dell'homescreen.
                    String itemExtra = itemRef.getExtra();
                    int start = itemExtra.lastIndexOf("?id=");
                    int end = itemExtra.lastIndexOf("<;>");
                    String id = itemExtra.substring(start+"?id=".length(), end);

                    intent = homescreenIntents.createNotificationIntent(id, itemRef.getIdRecipientUser(), false);

                    //Transizione homescreen.
                    options = ActivityOptions.makeSceneTransitionAnimation(
                            activity, holder.thumbnail, id);
                }
                //Apro l'activity del post se è una notifica del tipo Post.
                else if(itemRef.getExtraType(activity) == 4)
                {
                    if(TimeFormatter.toMillis(itemRef.getDatetime()) > communityTimestamps.getLastEditRefresh())
                        communityTimestamps.setLastEditRefresh(TimeFormatter.toMillis(itemRef.getDatetime()));

                    //Preparo l'id del post.
                    String[] param = itemRef.getExtra().split("<;>");
                    String path = param[0];
                    int start = path.lastIndexOf("?id=");
                    String id = path.substring(start + "?id=".length());

                    //Creo l'intent per recuperare l'id del Post.
                    intent = communityIntents.createPostIntent(id, itemRef.getIdRecipientUser(), false, activity.userSession);
                }
                //Apro l'activity del mockup se è una notifica del tipo Mockup.
                else if(itemRef.getExtraType(activity) == 5)
                {
                    if(TimeFormatter.toMillis(itemRef.getDatetime()) > mockupTimestamps.getLastEditRefresh())
                        mockupTimestamps.setLastEditRefresh(TimeFormatter.toMillis(itemRef.getDatetime()));

                    //Preparo l'id del Mockup.
                    String[] param = itemRef.getExtra().split("<;>");
                    String path = param[0];
                    int start = path.lastIndexOf("?id=");
                    String id = path.substring(start + "?id=".length());

                    intent = mockupIntents.createNotificationMockupIntent(id, itemRef.getIdRecipientUser(), false);

                    //Transizione mockup.
                    options = ActivityOptions.makeSceneTransitionAnimation(
                            activity, holder.thumbnail, id);
                }
            }
            //Apro il profilo dell'utente connesso per le notifiche vip o moderatore.
            else if(itemRef.getType() == activity.getResources().getInteger(R.integer.notificationtype_vip) ||
                    itemRef.getType() == activity.getResources().getInteger(R.integer.notificationtype_moderator))
            {
                // VIP and moderator rows open the signed-in user's own profile and advance the
                // user store's edit time.
                if(TimeFormatter.toMillis(itemRef.getDatetime()) > userTimestamps.getLastEditRefresh())
                    userTimestamps.setLastEditRefresh(TimeFormatter.toMillis(itemRef.getDatetime()));

                User user = userInfoLoader.getSignInUser();

                //Salvo i dati nella cache.
                UserCache cache = new UserCache(activity, activity.userSession, user.getUserId(), user.getCreativeNickname());
                // Writes the signed-in user into the cache, stamped with the current time, before
                // AuthorActivity starts.
                cache.updateCache(user, System.currentTimeMillis(), false);

                //Faccio partire l'activity autore con i parametri utente.
                Bundle bundle = userInfoLoader.putUserBundle(user, null, false);
                // Adds the current time under "refresh" to the bundle built by putUserBundle
                // before it is attached to the intent.
                bundle.putLong("refresh", System.currentTimeMillis());

                intent = new Intent(activity, AuthorActivity.class);
                intent.putExtras(bundle);

                //Transizione profilo.
                options = ActivityOptions.makeSceneTransitionAnimation(
                        activity, holder.thumbnail, user.getUserId());
            }
            //Apro l'wallpaper, suoneria, homescreen, post, mockup per il commento.
            else if(itemRef.getType() == activity.getResources().getInteger(R.integer.notificationtype_comment) ||
                    itemRef.getType() == activity.getResources().getInteger(R.integer.notificationtype_commentotheruser))
            {
                // Comment clicks advance commentTimestamps and also the store of the commented
                // content kind.
                if(TimeFormatter.toMillis(itemRef.getDatetime()) > commentTimestamps.getLastEditRefresh())
                    commentTimestamps.setLastEditRefresh(TimeFormatter.toMillis(itemRef.getDatetime()));

                //Apro l'intent wallpaperactivity con la tab commenti per il commento fatto su un wallpaper.
                if(itemRef.getExtraType(activity) == 6)
                {
                    if(TimeFormatter.toMillis(itemRef.getDatetime()) > wallpaperTimestamps.getLastEditRefresh())
                        wallpaperTimestamps.setLastEditRefresh(TimeFormatter.toMillis(itemRef.getDatetime()));

                    // In comment extras, the second "<;>" part holds the content path. An extra
                    // with only one part throws and is logged.
                    String[] param = itemRef.getExtra().split("<;>");
                    String path = param[1];
                    int start = path.lastIndexOf("?id=");
                    String id = path.substring(start + "?id=".length());

                    // Comment branches pass an empty user id and true. The third argument is true
                    // only in comment-related branches, and false elsewhere.
                    intent = wallpaperIntents.notificationWallpaperIntent(id, "", true);
                }
                //Apro l'intent suonerieactivity con la tab commenti per il commento fatto su una suoneria.
                else if(itemRef.getExtraType(activity) == 7)
                {
                    if(TimeFormatter.toMillis(itemRef.getDatetime()) > ringtoneTimestamps.getLastEditRefresh())
                        ringtoneTimestamps.setLastEditRefresh(TimeFormatter.toMillis(itemRef.getDatetime()));

                    String[] param = itemRef.getExtra().split("<;>");
                    String path = param[1];
                    int start = path.lastIndexOf("?id=");
                    String id = path.substring(start + "?id=".length());

                    intent = ringtoneIntents.buildNotificationIntent(id, "", true);
                }
                //Apro l'intent homescreenactivity con la tab commenti per il commento fatto su un homescreen.
                else if(itemRef.getExtraType(activity) == 8)
                {
                    if(TimeFormatter.toMillis(itemRef.getDatetime()) > homescreenTimestamps.getLastEditRefresh())
                        homescreenTimestamps.setLastEditRefresh(TimeFormatter.toMillis(itemRef.getDatetime()));

                    String[] param = itemRef.getExtra().split("<;>");
                    String path = param[1];
                    int start = path.lastIndexOf("?id=");
                    String id = path.substring(start + "?id=".length());

                    intent = homescreenIntents.createNotificationIntent(id, "", true);
                }
                //Apro l'intent postactivity con la tab commenti per il commento fatto su un post.
                else if(itemRef.getExtraType(activity) == 9)
                {
                    if(TimeFormatter.toMillis(itemRef.getDatetime()) > communityTimestamps.getLastEditRefresh())
                        communityTimestamps.setLastEditRefresh(TimeFormatter.toMillis(itemRef.getDatetime()));

                    String[] param = itemRef.getExtra().split("<;>");
                    String path = param[1];
                    int start = path.lastIndexOf("?id=");
                    String id = path.substring(start + "?id=".length());

                    intent = communityIntents.createPostIntent(id, "", true, activity.userSession);
                }
                //Apro mockup activity con tab commenti per il commento fatto su un Mockup.
                else if(itemRef.getExtraType(activity) == 10)
                {
                    if(TimeFormatter.toMillis(itemRef.getDatetime()) > mockupTimestamps.getLastEditRefresh())
                        mockupTimestamps.setLastEditRefresh(TimeFormatter.toMillis(itemRef.getDatetime()));

                    String[] param = itemRef.getExtra().split("<;>");
                    String path = param[1];
                    int start = path.lastIndexOf("?id=");
                    String id = path.substring(start + "?id=".length());

                    intent = mockupIntents.createNotificationMockupIntent(id, "", true);
                }
            }
            //Apro l'wallpaper, suoneria, homescreen nel quale l'utente è stato menzione in una conversazione.
            else if(itemRef.getType() == activity.getResources().getInteger(R.integer.notificationtype_mention))
            {
                // Split once for all mention kinds. Types 1 to 5 read the first part, and
                // comment-reply types 6 to 10 read the second.
                String[] param = itemRef.getExtra().split("<;>");

                //Apro l'intent wallpaper perchè mi hanno menzionato in un wallpaper conversazione.
                if(itemRef.getExtraType(activity) == 1)
                {
                    if(TimeFormatter.toMillis(itemRef.getDatetime()) > wallpaperTimestamps.getLastEditRefresh())
                        wallpaperTimestamps.setLastEditRefresh(TimeFormatter.toMillis(itemRef.getDatetime()));

                    String path = param[0];
                    int start = path.lastIndexOf("?id=");
                    String id = path.substring(start + "?id=".length());

                    // Mention and quote branches pass the sender's id, while like, approved and
                    // best-content branches pass the recipient's id.
                    intent = wallpaperIntents.notificationWallpaperIntent(id, itemRef.getIdSenderUser(), false);
                }
                //Apro l'intent suoneria perchè mi hanno menzionato in una suoneria conversazione.
                else if(itemRef.getExtraType(activity) == 2)
                {
                    if(TimeFormatter.toMillis(itemRef.getDatetime()) > ringtoneTimestamps.getLastEditRefresh())
                        ringtoneTimestamps.setLastEditRefresh(TimeFormatter.toMillis(itemRef.getDatetime()));

                    String path = param[0];
                    int start = path.lastIndexOf("?id=");
                    String id = path.substring(start + "?id=".length());

                    intent = ringtoneIntents.buildNotificationIntent(id, itemRef.getIdSenderUser(), false);
                }
                //Apro l'intent homescreen perchè mi hanno menzionato in un homescreen conversazione.
                else if(itemRef.getExtraType(activity) == 3)
                {
                    if(TimeFormatter.toMillis(itemRef.getDatetime()) > homescreenTimestamps.getLastEditRefresh())
                        homescreenTimestamps.setLastEditRefresh(TimeFormatter.toMillis(itemRef.getDatetime()));

                    String path = param[0];
                    int start = path.lastIndexOf("?id=");
                    String id = path.substring(start + "?id=".length());

                    intent = homescreenIntents.createNotificationIntent(id, itemRef.getIdSenderUser(), false);
                }
                //Apro l'intent post perchè mi hanno menzionato in un post conversazione.
                else if(itemRef.getExtraType(activity) == 4)
                {
                    if(TimeFormatter.toMillis(itemRef.getDatetime()) > communityTimestamps.getLastEditRefresh())
                        communityTimestamps.setLastEditRefresh(TimeFormatter.toMillis(itemRef.getDatetime()));

                    String path = param[0];
                    int start = path.lastIndexOf("?id=");
                    String id = path.substring(start + "?id=".length());

                    intent = communityIntents.createPostIntent(id, itemRef.getIdSenderUser(), false, activity.userSession);
                }
                //Apro l'intent mockup perchè mi hanno menzionato in un mockup conversazione.
                else if(itemRef.getExtraType(activity) == 5)
                {
                    if(TimeFormatter.toMillis(itemRef.getDatetime()) > mockupTimestamps.getLastEditRefresh())
                        mockupTimestamps.setLastEditRefresh(TimeFormatter.toMillis(itemRef.getDatetime()));

                    String path = param[0];
                    int start = path.lastIndexOf("?id=");
                    String id = path.substring(start + "?id=".length());

                    intent = mockupIntents.createNotificationMockupIntent(id, itemRef.getIdSenderUser(), false);
                }
                //Apro l'intent a seconda della tipologia di commento da dove mi hanno menzionato.
                else if(itemRef.isCommentReply(activity))
                {
                    // Reached only when the extra type is outside 1 to 5 and isCommentReply is
                    // true. Both commentTimestamps and the store of the content kind are advanced.
                    if(TimeFormatter.toMillis(itemRef.getDatetime()) > commentTimestamps.getLastEditRefresh())
                        commentTimestamps.setLastEditRefresh(TimeFormatter.toMillis(itemRef.getDatetime()));

                    //Apro il wallpaper con tab commenti perchè mi hanno menzionato in un wallpaper commento di conversazione.
                    if(itemRef.getExtraType(activity) == 6)
                    {
                        if(TimeFormatter.toMillis(itemRef.getDatetime()) > wallpaperTimestamps.getLastEditRefresh())
                            wallpaperTimestamps.setLastEditRefresh(TimeFormatter.toMillis(itemRef.getDatetime()));

                        String path = param[1];
                        int start = path.lastIndexOf("?id=");
                        String id = path.substring(start + "?id=".length());

                        intent = wallpaperIntents.notificationWallpaperIntent(id, "", true);
                    }
                    //Apro la suoneria con tab commenti perchè mi hanno menzionato in un ringtones commento di conversazione.
                    else if(itemRef.getExtraType(activity) == 7)
                    {
                        if(TimeFormatter.toMillis(itemRef.getDatetime()) > ringtoneTimestamps.getLastEditRefresh())
                            ringtoneTimestamps.setLastEditRefresh(TimeFormatter.toMillis(itemRef.getDatetime()));

                        String path = param[1];
                        int start = path.lastIndexOf("?id=");
                        String id = path.substring(start + "?id=".length());

                        intent = ringtoneIntents.buildNotificationIntent(id, "", true);
                    }
                    //Apro lo homescreen con tab commenti per un homescreen commento di conversazione.
                    else if(itemRef.getExtraType(activity) == 8)
                    {
                        if(TimeFormatter.toMillis(itemRef.getDatetime()) > homescreenTimestamps.getLastEditRefresh())
                            homescreenTimestamps.setLastEditRefresh(TimeFormatter.toMillis(itemRef.getDatetime()));

                        String path = param[1];
                        int start = path.lastIndexOf("?id=");
                        String id = path.substring(start + "?id=".length());

                        intent = homescreenIntents.createNotificationIntent(id, "", true);
                    }
                    //Apro il post con tab commenti perchè mi hanno menzionato in un post commento di conversazione.
                    else if(itemRef.getExtraType(activity) == 9)
                    {
                        if(TimeFormatter.toMillis(itemRef.getDatetime()) > communityTimestamps.getLastEditRefresh())
                            communityTimestamps.setLastEditRefresh(TimeFormatter.toMillis(itemRef.getDatetime()));

                        String path = param[1];
                        int start = path.lastIndexOf("?id=");
                        String id = path.substring(start + "?id=".length());

                        intent = communityIntents.createPostIntent(id, "", true, activity.userSession);
                    }
                    //Apro mockup con tab commenti perchè mi hanno menzionato in un Mockup commento di conversazione.
                    else if(itemRef.getExtraType(activity) == 10)
                    {
                        if(TimeFormatter.toMillis(itemRef.getDatetime()) > mockupTimestamps.getLastEditRefresh())
                            mockupTimestamps.setLastEditRefresh(TimeFormatter.toMillis(itemRef.getDatetime()));

                        String path = param[1];
                        int start = path.lastIndexOf("?id=");
                        String id = path.substring(start + "?id=".length());

                        intent = mockupIntents.createNotificationMockupIntent(id, "", true);
                    }
                }
            }
            //Apro il post nel quale sono stato citato.
            else if(itemRef.getType() == activity.getResources().getInteger(R.integer.notificationtype_quote))
            {
                // Only post quotes (extra type 4) open anything. Other quote extras just mark the
                // bundle read.
                if(itemRef.getExtraType(activity) == 4)
                {
                    if(TimeFormatter.toMillis(itemRef.getDatetime()) > communityTimestamps.getLastEditRefresh())
                        communityTimestamps.setLastEditRefresh(TimeFormatter.toMillis(itemRef.getDatetime()));

                    //Preparo l'id del Post.
                    String[] param = itemRef.getExtra().split("<;>");
                    String path = param[0];
                    int start = path.lastIndexOf("?id=");
                    String id = path.substring(start + "?id=".length());

                    //Creo l'intent per recuperare il Post.
                    intent = communityIntents.createPostIntent(id, itemRef.getIdSenderUser(), false, activity.userSession);
                }
            }
            //Apro il wallpaper, suoneria, homescreen tra i migliori contenuti.
            else if(itemRef.getType() == activity.getResources().getInteger(R.integer.notificationtype_bestcontent))
            {
                // Unlike binding, which takes the thumbnail from the third part, the click takes
                // the content path from the second part.
                String[] param = itemRef.getExtra().split("<;>");

                if(itemRef.getExtraType(activity) == 1)
                {
                    if(TimeFormatter.toMillis(itemRef.getDatetime()) > wallpaperTimestamps.getLastEditRefresh())
                        wallpaperTimestamps.setLastEditRefresh(TimeFormatter.toMillis(itemRef.getDatetime()));

                    String path = param[1];
                    int start = path.lastIndexOf("?id=");
                    String id = path.substring(start + "?id=".length());

                    //Creo l'intent per passare alla Wallpaper Activity.
                    intent = wallpaperIntents.notificationWallpaperIntent(id, itemRef.getIdRecipientUser(), false);

                    //Transizione wallpaper.
                    options = ActivityOptions.makeSceneTransitionAnimation(
                            activity, holder.thumbnail, id);
                }
                else if(itemRef.getExtraType(activity) == 2)
                {
                    if(TimeFormatter.toMillis(itemRef.getDatetime()) > ringtoneTimestamps.getLastEditRefresh())
                        ringtoneTimestamps.setLastEditRefresh(TimeFormatter.toMillis(itemRef.getDatetime()));

                    //Preparo l'id della suoneria.
                    String path = param[1];
                    int start = path.lastIndexOf("?id=");
                    String id = path.substring(start + "?id=".length());

                    intent = ringtoneIntents.buildNotificationIntent(id, itemRef.getIdRecipientUser(), false);
                }
                else if(itemRef.getExtraType(activity) == 3)
                {
                    if(TimeFormatter.toMillis(itemRef.getDatetime()) > homescreenTimestamps.getLastEditRefresh())
                        homescreenTimestamps.setLastEditRefresh(TimeFormatter.toMillis(itemRef.getDatetime()));

                    //Preparo l'id dell'homescreen.
                    String path = param[1];
                    int start = path.lastIndexOf("?id=");
                    String id = path.substring(start + "?id=".length());

                    intent = homescreenIntents.createNotificationIntent(id, itemRef.getIdRecipientUser(), false);

                    //Transizione homescreen.
                    options = ActivityOptions.makeSceneTransitionAnimation(
                            activity, holder.thumbnail, id);
                }
            }
            //Apro l'wallpaper, suoneria , homescreen, that not is approved.
            else if(itemRef.getType() == activity.getResources().getInteger(R.integer.notificationtype_notapproved))
            {
                //Apro l'activity del wallpaper se è una notifica del tipo Wallpaper.
                if(itemRef.getExtraType(activity) == 1)
                {
                    // Rejected content opens its section's main screen with no extras and moves no
                    // timestamp forward.
                    intent = new Intent(activity, WallpaperActivity.class);
                }
                //Apro l'activity del ringtones se è una notifica del tipo Ringtones.
                else if(itemRef.getExtraType(activity) == 2)
                    intent = new Intent(activity, RingtonesActivity.class);
                    //Apro l'activity dell'homescreen se è una notifica del tipo Homescreen.
                else if(itemRef.getExtraType(activity) == 3)
                    intent = new Intent(activity, HomescreenActivity.class);
                    //Apro l'activity del post se è una notifica del tipo Post.
                else if(itemRef.getExtraType(activity) == 4)
                    intent = new Intent(activity, CommunityHomeActivity.class);
                //Apro l'activity del Mockup se è una notifica del tipo Mockup.
                else if(itemRef.getExtraType(activity) == 5)
                    intent = new Intent(activity, MockupHomeActivity.class);
            }
            //Apro l'homescreen che citato il wallpaper.
            else if(itemRef.getType() == activity.getResources().getInteger(R.integer.notificationtype_quotehomescreenwallpaper))
            {
                //Apro l'activity dell'homescreen se è una notifica del tipo Homescreen.
                if(itemRef.getExtraType(activity) == 3)
                {
                    // Only the homescreen extra type (3) opens a target. The id comes from the
                    // first "<;>" part, and the sender's id is passed.
                    if(TimeFormatter.toMillis(itemRef.getDatetime()) > homescreenTimestamps.getLastEditRefresh())
                        homescreenTimestamps.setLastEditRefresh(TimeFormatter.toMillis(itemRef.getDatetime()));

                    //Preparo l'id dell'homescreen.
                    String[] param = itemRef.getExtra().split("<;>");
                    String path = param[0];
                    int start = path.lastIndexOf("?id=");
                    String id = path.substring(start + "?id=".length());

                    intent = homescreenIntents.createNotificationIntent(id, itemRef.getIdSenderUser(), false);
                }
            }

            // The options bundle carries the shared-element transition when one was prepared.
            // Otherwise the activity starts with no transition.
            if(intent != null) {
                if(options != null)
                    activity.startActivity(intent, options.toBundle());
                else
                    activity.startActivity(intent);
            }
        }
        catch(Exception e)
        {
            // Failures in parsing or launching are logged. The read update, if already started,
            // continues regardless.
            new ErrorLogger().logError(activity, "NotificationActivityAdapter", "onClick", e.getMessage(), 2, true, activity.activityState);
        }
    }

    /**
     * Carico un wallpaper o homescreen thumb nella notifica.
     */
    private void loadThumbnail(NotificationViewHolder holder, String url) {
        try
        {
            // Listener for the Glide request. On failure it swaps in a preview image, and on
            // success it lets Glide display the result.
            RequestListener loadListener = new RequestListener() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                    try
                    {
                        // Replaces the placeholder with a local preview image when the remote
                        // thumbnail cannot be loaded.
                        holder.thumbnail.setImageResource(R.drawable.preview_wallpaper);
                    }
                    catch(Exception ex)
                    {
                        new ErrorLogger().logError(activity, "NotificationActivityAdapter", "onLoadFailed", ex.getMessage(), 0, false, activity.activityState);
                    }
                    // Returning false leaves the failure unhandled by the listener, so Glide
                    // continues its normal error handling.
                    return false;
                }

                public boolean onImageReady(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {

                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                    // Delegates to onImageReady, which returns false, so Glide itself places the
                    // loaded drawable into the thumbnail.
                    return onImageReady((Drawable) resource, model, target, dataSource, isFirstResource);
                }
            };

            // The loaded image is center-cropped and cached on disk in both original and
            // transformed form. The placeholder shows while loading, and dontAnimate skips the
            // crossfade. The earlier Glide clear in onBindViewHolder keeps a stale request from
            // replacing this one.
            Glide.with(activity)
                    .load(url)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .placeholder(R.drawable.ic_no_wallpaper)
                    .listener(loadListener)
                    .into(holder.thumbnail);

        }
        catch(Exception exception) {
            // Errors while building the request are logged, and the thumbnail keeps the icon set
            // before the call.
            new ErrorLogger().logError(activity, "NotificationActivityAdapter", "initialize_glide", exception.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Mostro un dialog con la richiesta se si vuole cancellare l'item premuto.
     */
    private void showCancelDialog(NotificationViewHolder holder, NotificationBundle notificationBundle)
    {
        // Does nothing when the holder or the bundle is null, so no dialog appears.
        if(holder != null && notificationBundle != null)
        {
            try
            {
                AlertDialog.Builder alert;
                // Chooses the dialog style that matches the activity's current dark or light theme
                // setting.
                if(activity.themeSettings.isDarkTheme()) //Operazione output Theme Dark.
                    alert = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog_Dark);
                else
                    alert = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);

                alert.setTitle(activity.getResources().getString(R.string.cancel));
                alert.setMessage(activity.getResources().getString(R.string.notification_cancel));
                // Confirming stops any running worker and starts one that sends the canceled
                // status for every item in the bundle. The card is hidden at once, and the handler
                // later rebuilds the layout from the updated lists.
                alert.setPositiveButton(activity.getResources().getString(R.string.ok), (dialog, which) -> {
                    try
                    {
                        //Elimino la notifica tramite il suo id.
                        // Stop thread
                        ThreadHelper.stopThread(activity, workerThread, handler, null);

                        workerThread = new Thread(createStatusRunnable(notificationBundle.getItems(), activity.getResources().getInteger(R.integer.notificationstatus_canceled)));
                        workerThread.start();
                        dialog.dismiss();
                        holder.cardView.setVisibility(View.GONE);
                    }
                    catch(Exception e)
                    {
                        new ErrorLogger().logError(activity, "NotificationActivityAdapter", "onClick", e.getMessage(), 2, true, activity.activityState);
                    }
                } );
                // The negative button only closes the dialog and sends nothing to the server.
                alert.setNegativeButton(activity.getResources().getString(R.string.cancel), (dialog, which) -> {
                    try
                    {
                        dialog.dismiss();
                    }
                    catch(Exception e)
                    {
                        new ErrorLogger().logError(activity, "NotificationActivityAdapter", "onClick", e.getMessage(), 2, true, activity.activityState);
                    }
                } );
                alert.show();
            }
            catch(Exception e)
            {
                new ErrorLogger().logError(activity, "NotificationActivityAdapter", "execute_longclick", e.getMessage(), 2, true, activity.activityState);
            }
        }
    }

    /**
     * Aggiorno lo status sul server.
     */
    private boolean updateStatusOnServer(List list, int status) {
        // Runs on workerThread. For each item, it sends the status unless the item already has it,
        // clears the matching local notification and updates or removes the entry in the in-memory
        // lists. It then rewrites the cache and returns true. A null list, a failed request or any
        // exception returns false.
        if (list != null) {
            try {
                for (int i = 0; i < list.size(); i++) {
                    NotificationItem itemRef = (NotificationItem) list.get(i);

                    // Items that already have the target status skip the request but still go
                    // through the local clear and list update.
                    if (itemRef.getStatus() != status) {
                        RequestBuilder requestBuilder = new RequestBuilder(activity);
                        requestBuilder.addParam(new RequestParam(activity.getResources().getString(R.string.httpbody_request), "notification/update_statusnotification"));
                        requestBuilder.addParam(new RequestParam("id", String.valueOf(itemRef.getId())));
                        requestBuilder.addParam(new RequestParam("status", String.valueOf(status)));

                        //Invio il comando al server.
                        String responseBody = activity.httpSender.executeRequest(requestBuilder.build(), true);

                        // The first failed request returns false at once. Items handled earlier
                        // keep their local changes, the rest are untouched, and the cache is not
                        // rewritten.
                        if (responseBody == null || responseBody.isEmpty() || !activity.httpSender.isSuccessResponse(responseBody)) {
                            return false;
                        }
                    }
                    //Cancello la notifica locale.
                    notificationUtility.cancelNotification(itemRef.getId(), false);
                    //Aggiorno la lista delle notifiche anche sul sistema.
                    for (int y = 0; y < notifications.size(); y++) {
                        // Matches by id. The loop stops at the first match, so duplicate ids in
                        // notifications are updated one at a time.
                        if (((NotificationItem) notifications.get(y)).getId() == itemRef.getId()) {
                            if (status == activity.getResources().getInteger(R.integer.notificationstatus_canceled)) {
                                // Removing the same index from both lists keeps authors aligned
                                // with notifications for the cache rebuild below.
                                notifications.remove(y);
                                authors.remove(y);
                            } else
                                ((NotificationItem) notifications.get(y)).setStatus(status);

                            break;
                        }
                    }
                }
                // Rebuilds the full cached list from the current in-memory state, pairing each
                // item with its author by index.
                JSONArray notificationArray = new JSONArray();
                for (int i = 0; i < notifications.size(); i++) {
                    NotificationItem itemRef = (NotificationItem) notifications.get(i);
                    notificationArray.put(activity.notificationHelper.createNotificationJson(itemRef, (User) authors.get(i)));
                }

                //Salvo le impostazioni.
                TimestampedPreferences preferences = new TimestampedPreferences(activity, activity.notificationRequest.getCacheFile());
                preferences.putString(activity.notificationRequest.getCacheKey(), notificationArray.toString());
                // Reads back the timestamp that TimestampedPreferences recorded for the cache key
                // and stores it as the notification sync's last edit time.
                long timestamp = preferences.getTimestamp(activity.notificationRequest.getCacheKey());
                //Ottengo il timestamp.
                activity.notificationSync.setLastEditRefresh(timestamp);

                // Asks the activity to recompute its unread state after the lists change.
                activity.checkNotificationNewToRead();

                return true;
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "NotificationActivityAdapter", "run_updatestatusnotifications", e.getMessage(), 2, false, activity.activityState);
            }
        }
        return false;
    }
    /**
     * Makes at most two attempts. After a failed attempt it sleeps for serverurl_sleep
     * milliseconds and tries once more. The handler receives action 0 for success or 1 for
     * failure, sent through it from this background thread.
     */
    private Runnable createStatusRunnable(List list, int status) {
        return () -> {
            Bundle bundle = new Bundle();
            // Message.obtain takes a message from the platform pool. The bundle is attached just
            // before sending.
            Message message = Message.obtain();
            try {
                if(updateStatusOnServer(list, status)) {
                    bundle.putInt("action", 0);
                } else {
                    // A retry after the sleep reruns the whole list. Items that already have the
                    // target status skip the server call.
                    Thread.sleep(activity.getResources().getInteger(R.integer.serverurl_sleep));
                    if(updateStatusOnServer(list, status))
                        bundle.putInt("action", 0);
                    else
                        bundle.putInt("action", 1);
                }
                message.setData(bundle);
                handler.sendMessage(message);
            } catch (Exception ie) {
                // An exception, including an interrupted sleep, is reported as action 1, so the
                // handler still rebuilds the layout.
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler.sendMessage(message);
                new ErrorLogger().logError(activity, "NotificationActivityAdapter", "runnable_updatestatusnotifications", ie.getMessage(), 2, false, activity.activityState);
            }
        };
    }

    /**
     * Interfaccia del thread di aggiornamento dello status sul server.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        // The handler is created on the main Looper, so this method runs on the UI thread even
        // though workerThread sends the message. That is why it can call initializeLayout
        // directly.
        @Override
        public void handleMessage(Message message) {
            try
            {
                // Bundle.getInt returns 0 for a missing key, so a message without the key is
                // treated as success.
                int result = message.getData().getInt("action");

                //Se il thread è andato a buon fine.
                if(result == 0) {
                    // Only success records the update time in the activity's thread state. Failure
                    // is logged instead.
                    activity.threadState.setLastUpdate(System.currentTimeMillis());
                }
                else if(result == 1) {
                    new ErrorLogger().logError(activity, "NotificationActivityAdapter", "handler_updatestatusnotifications", activity.getResources().getString(R.string.handler_error), 2, true, activity.activityState);
                }

                //Inizializzo il layout.
                activity.initializeLayout();
            }
            catch(Exception e)
            {
                new ErrorLogger().logError(activity, "NotificationActivityAdapter", "handler_updatestatusnotifications", e.getMessage(), 2, true, activity.activityState);
            }
            // Runs after both the success and the failure paths. The layout is rebuilt whatever
            // the result.
            super.handleMessage(message);
        }
    };

    /**
     * Distruttore classe.
     */
    public void destroy()
    {
        // Call when the adapter is no longer used. The worker is stopped before
        // notificationUtility is destroyed, because updateStatusOnServer still calls
        // notificationUtility.cancelNotification.
        try
        {
            // Stop thread
            ThreadHelper.stopThread(activity, workerThread, handler, null);

            //Distruggo l'oggetto originale.
            notificationUtility.destroy();
        }
        catch(Exception e)
        {
            // Failures while stopping the worker or destroying the utility are logged. The adapter
            // keeps no flag recording whether destroy ran.
            new ErrorLogger().logError(activity, "NotificationActivityAdapter", "destroy", e.getMessage(), 0, true, activity.activityState);
        }
    }
}
