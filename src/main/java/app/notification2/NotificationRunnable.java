/*
 * Applies one NotificationItem to the device. run() compares the item's type code with resource
 * integers. Each branch then checks posting permission, the user's setting for that category and
 * that the signed-in user is the recipient. Depending on the branch, it calls showNotification to
 * build a NotificationData for NotificationUtility, moves per-section refresh stamps forward, or
 * rewrites the stored role and ban state. Afterwards it cancels an explicit notification id or
 * starts retryTask, which asks the server through fetchNotificationId which ids to cancel, and it
 * always advances the notification refresh stamp. Every step uses the helpers built in the
 * constructor.
 */
package app.notification2;

import app.core.ActivityClassProvider;
import app.core.BitmapUtility;
import app.core.ErrorLogger;
import app.core.PermissionUtility;
import app.core.SettingsPreferences;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garmera.creative.R;
import com.garmera.creative.author.AuthorActivity;
import com.garmera.creative.community.CommunityHomeActivity;
import com.garmera.creative.homescreen.HomescreenActivity;
import com.garmera.creative.mockup.MockupHomeActivity;
import com.garmera.creative.ringtones.RingtonesActivity;
import com.garmera.creative.wallpaper.WallpaperActivity;

import app.http.RequestParam;
import app.http.RequestService;
import app.http.TimeFormatter;

import app.mockup2.MockupRefresh;
import app.mockup2.MockupUtility;

import app.notification3.NotificationData;
import app.notification3.NotificationItem;
import app.notification3.NotificationRefresh;
import app.notification3.NotificationUtility;

import app.homescreen.HomescreenRefresh;
import app.homescreen.HomescreenUtility;

import app.post.PostRefreshStore;
import app.post.PostUtility;

import app.session.SignInManager;
import app.session.User;
import app.session.UserCache;
import app.session.UserRefresh;
import app.session.UserUtility;

import app.item.WallpaperRefresh;
import app.item.WallpaperUtility;

import ringtones.RingtoneRefresh;
import ringtones.RingtonesUtility;

import comment.CommentRefreshStore;

import app.request.RequestBuilder;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance handles one item: the constructor builds the helpers and run() does the whole job
 * on the calling thread. loadBitmap waits on Glide's blocking get and opens URL streams, so run
 * must be called from a background thread, never the main thread. The server lookup in
 * fetchNotificationId runs on a further thread that run starts and does not wait for.
 */
public class NotificationRunnable implements Runnable {

    /**
     * Used for every resource lookup, helper construction and error log. The item's type, status,
     * extra type and period are all compared against integers read through its resources, never
     * against literals, except the extra type numbers 1 to 10 and the periods 0 to 2.
     */
    private final Context context;
    /**
     * The single item this runnable handles. run and showNotification both do nothing when it is
     * null, and the shown code only reads it through getters, so it is the same item from
     * construction to the end of run.
     */
    private final NotificationItem notificationData;
    /**
     * These helpers are assigned inside one try block in declaration order, so if one constructor
     * throws, that field and every later one stay null. A later use of a null helper throws inside
     * run, showNotification or fetchNotificationId and is logged by that method's catch, rather
     * than escaping to the caller.
     */
    private SettingsPreferences settings;
    private SignInManager signInManager;
    private RequestService requestService;
    private UserUtility userUtility;
    /**
     * The only route to the notification shade here: it shows notifications, turns drawables into
     * large icons and cancels single notifications or all of them. Every display and cancel call
     * in this class goes through it.
     */
    private NotificationUtility notifier;
    /**
     * These five helpers build the content intents that open an item in its section.
     * showNotification picks one by the item's extra type: 1 or 6 for wallpaper, 2 or 7 for
     * ringtones, 3 or 8 for homescreen, 4 or 9 for post, 5 or 10 for mockup.
     */
    private WallpaperUtility wallpaperIntents;
    private RingtonesUtility ringtoneIntents;
    private HomescreenUtility homescreenIntents;
    private PostUtility postIntents;
    private MockupUtility mockupIntents;

    public NotificationRunnable(Context context, NotificationItem notificationData) {
        this.context = context;
        this.notificationData = notificationData;
        // Each helper is created in turn. If one constructor throws, only the message text is
        // logged and the object is still handed back to the caller, with the remaining fields
        // null.
        try {
            this.settings = new SettingsPreferences(this.context);
            this.signInManager = new SignInManager(this.context);
            this.requestService = new RequestService(this.context);
            this.userUtility = new UserUtility(this.context, this.signInManager);
            this.notifier = new NotificationUtility(this.context);
            this.wallpaperIntents = new WallpaperUtility(this.context);
            this.ringtoneIntents = new RingtonesUtility(this.context);
            this.homescreenIntents = new HomescreenUtility(this.context);
            this.postIntents = new PostUtility(this.context);
            this.mockupIntents = new MockupUtility(this.context);
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "RunnableMessageService", "RunnableMessageService", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Returns a circular bitmap for a large icon, trying two sources before the bundled drawable.
     * Glide is tried first with full disk caching, so a photo fetched for an earlier notification
     * can come from cache. If that throws or yields nothing, the URL is decoded directly at
     * reduced size. If both fail, or resourcelocation is null or empty,
     * notifier.createLargeIcon(defaulticon) supplies the icon. The result can still be null when
     * that last step throws, because the outer catch then only logs.
     */
    private Bitmap loadBitmap(final String resourcelocation, int defaulticon) {
        Bitmap bitmap = null;
        try {
            // A null or empty location skips both network attempts and goes straight to the
            // default icon below.
            if (resourcelocation != null) {
                if (!resourcelocation.isEmpty()) {
                    try {
                        // submit().get() blocks until Glide has the image, and Glide rejects this
                        // blocking call on the main thread. Any failure, whether a load error or
                        // the refusal, is logged and leaves bitmap null for the second attempt.
                        bitmap = BitmapUtility.getCircleBitmap(this.context, Glide.with(this.context).asBitmap().load(resourcelocation).diskCacheStrategy(DiskCacheStrategy.ALL).submit().get());
                    } catch (Exception e) {
                        new ErrorLogger().logError(this.context, "RunnableMessageService", "get_bitmap", e.getMessage(), 1, false, 3);
                    }
                    // The direct decode runs only when Glide produced nothing, so a cached Glide
                    // result never triggers a second download.
                    if (bitmap == null) {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // A sample size of 4 keeps every fourth pixel in each direction, so a
                            // 400 by 400 image decodes to 100 by 100, one sixteenth of the pixels,
                            // before it is cropped to a circle.
                            options.inSampleSize = 4;
                            // try-with-resources closes the URL stream whether decoding succeeds
                            // or throws. A failure here is logged under the same tag as the Glide
                            // failure, and bitmap stays null.
                            try (InputStream in = new URL(resourcelocation).openStream()) {
                                bitmap = BitmapUtility.getCircleBitmap(this.context, BitmapFactory.decodeStream(in, null, options));
                            }
                        } catch (Exception e) {
                            new ErrorLogger().logError(this.context, "RunnableMessageService", "get_bitmap", e.getMessage(), 1, false, 3);
                        }
                    }
                }
            }
            // Reached after both attempts, or directly when no location was given. The default
            // drawable means a failed photo still yields an icon instead of leaving the
            // notification without one.
            if (bitmap == null) {
                bitmap = this.notifier.createLargeIcon(defaulticon);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "RunnableMessageService", "get_bitmap", e.getMessage(), 1, false, 3);
        }
        return bitmap;
    }

    // Cancels every notification whose id is listed in the server's JSON array
    private boolean cancelListedNotifications(final String data) {
        // Expects a JSON array of objects that each carry an integer "id". For example,
        // [{"id":7},{"id":9}] cancels 7 and then 9 and returns true. An empty array "[]" cancels
        // nothing and still returns true. Null or empty text returns false without an exception,
        // and so does any parse failure. A failure partway through leaves the ids before it
        // already cancelled.
        try {
            if (data != null) {
                if (!data.isEmpty()) {
                    JSONArray notificationArray = new JSONArray(data);
                    for (int i = 0; i < notificationArray.length(); i++ ) {
                        JSONObject jsonObject = notificationArray.getJSONObject(i);
                        // getInt throws when an element has no "id" or its value cannot be read as
                        // an int. That ends the loop at that element, so the method returns false
                        // even though earlier ids were cancelled.
                        int id = jsonObject.getInt("id");
                        this.notifier.cancelNotification(id, true);
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "RunnableMessageService", "initialize_mockupjsonarray", e.getMessage(), 1, false, 3);
        }
        return false;
    }

    /**
     * Builds and shows the notification for the current item. run calls it only after its own
     * checks, and each branch here repeats a permission, setting and recipient check of its own. A
     * type with no branch here shows nothing. Within a branch, an extra type that matches no case
     * leaves intent null and the notification is dropped. Any exception, such as an extra with too
     * few "<;>" parts, is logged and shows nothing.
     */
    private void showNotification() {
        try {
            // An item whose status is anything but the to-read value is skipped entirely, whatever
            // its type.
            if (this.notificationData != null && this.notificationData.getStatus() == this.context.getResources().getInteger(R.integer.notificationstatus_toread)) {
                NotificationData notification = new NotificationData();

                // These two lines set defaults that later steps may override: the sender's display
                // name as title and the generic notification drawable as icon. The follower, like,
                // comment, mention and both quote branches never call setTitle, so they keep the
                // sender's name.
                notification.setTitle(this.notificationData.getDisplayNameSenderUser());
                notification.setLargeIcon(this.notifier.createLargeIcon(R.drawable.notification));

                // Each else-if below tests the type once, so exactly one branch runs for a known
                // type. The type tests mirror the display branches in run.
                if (this.notificationData.getType() == this.context.getResources().getInteger(R.integer.notificationtype_follower)) {
                    // The same gate run applies: posting permission, the follower setting, a
                    // signed-in user, and a signed-in id equal to the recipient id. isSignedIn is
                    // tested before getId, so the id comparison is only reached for a signed-in
                    // user.
                    if (PermissionUtility.canPostNotifications(this.context) && this.settings.getNotificationFollower() &&
                            this.signInManager.isSignedIn() && this.signInManager.getId().equals(this.notificationData.getIdRecipientUser())) {

                        notification.setText(this.context.getResources().getString(R.string.notification_newfollower));
                        // The sender's photo replaces the generic icon set above. The login
                        // drawable covers a sender without a photo or a failed download.
                        notification.setLargeIcon(this.loadBitmap(this.notificationData.getPhotoSenderUser(), R.drawable.img_login_notification));
                        // The server's datetime string becomes the time shown on the notification.
                        // run converts it the same way, through TimeFormatter.parseDatetime, for
                        // its refresh stamps.
                        notification.setWhen(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                        // Each category uses its own channel id, channel name and subtext
                        // resources, so the user can manage follower notifications apart from the
                        // other categories.
                        notification.setChannelId(this.context.getResources().getString(R.string.messageservice_channelid_follower));
                        notification.setChannelName(this.context.getResources().getString(R.string.notification_channeldescfollower));
                        notification.setSubText(this.context.getResources().getString(R.string.messageservice_groupid_follower));

                        Intent intent = new Intent(this.context, AuthorActivity.class);
                        // The author screen receives the sender's id under "id" and this item's id
                        // under "notificationid". The screen opened from the notification
                        // therefore knows both whose page to show and which notification led
                        // there.
                        intent.putExtra("id", this.notificationData.getIdSenderUser());
                        intent.putExtra("notificationid", this.notificationData.getId());

                        notification.setContentIntent(intent);
                        notification.setShowActions(true);
                        // The item's own id becomes the notification id. A later cancel-type item
                        // carrying the same id, an idCancel equal to it, or a server list naming
                        // it removes this notification.
                        notification.setNotificationId(this.notificationData.getId());
                        // Each category passes its own summary id resource, here the follower one.
                        notification.setSummaryId(this.context.getResources().getInteger(R.integer.messageservice_summaryid_follower));
                        this.notifier.showNotificationNow(notification, true);
                    }
                } else if (this.notificationData.getType() == this.context.getResources().getInteger(R.integer.notificationtype_like)) {
                    // Likes use the like setting; otherwise the gate is identical to the follower
                    // branch.
                    if (PermissionUtility.canPostNotifications(this.context) && this.settings.getNotificationLike() &&
                            this.signInManager.isSignedIn() && this.signInManager.getId().equals(this.notificationData.getIdRecipientUser())) {

                        // Like notifications keep the sender's name as title. Only the text,
                        // chosen below by extra type, names which kind of item was liked.
                        notification.setLargeIcon(this.loadBitmap(this.notificationData.getPhotoSenderUser(), R.drawable.img_login_notification));
                        notification.setWhen(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                        notification.setChannelId(this.context.getResources().getString(R.string.messageservice_channelid_like));
                        notification.setChannelName(this.context.getResources().getString(R.string.notification_channeldesclike));
                        notification.setSubText(this.context.getResources().getString(R.string.messageservice_groupid_like));
                        // These locals are declared up front because every extra type case below
                        // fills them in the same order: the extra, the marker position, the parsed
                        // id and the intent.
                        String extra;
                        int splitIndex;
                        String id;
                        Intent intent = null;

                        // Extra types 1 to 5 choose the section. Each case takes the item id from
                        // the text after the last "?id=" marker. For example, extra "a/b?id=42"
                        // has the marker at index 3; adding 4, the marker's length, gives
                        // substring(7), which is "42".
                        if (this.notificationData.getExtraType(this.context) == 1) {
                            notification.setText(this.context.getResources().getString(R.string.notification_newlikewallpaper));
                            extra = this.notificationData.getExtra();
                            // lastIndexOf returns -1 when "?id=" is absent, which would make the
                            // substring start at index 3. The id is then simply the extra from its
                            // fourth character on, and no exception is raised.
                            splitIndex = extra.lastIndexOf("?id=") + 4;
                            id = extra.substring(splitIndex);
                            // The wallpaper helper receives the recipient id, false and the item
                            // id. The comment branches pass an empty id and true instead.
                            intent = this.wallpaperIntents.notificationWallpaperIntentWithId(id, this.notificationData.getIdRecipientUser(), false, this.notificationData.getId());
                        } else if (this.notificationData.getExtraType(this.context) == 2) {
                            notification.setText(this.context.getResources().getString(R.string.notification_newlikeringtones));
                            extra = this.notificationData.getExtra();
                            splitIndex = extra.lastIndexOf("?id=") + 4;
                            id = extra.substring(splitIndex);
                            intent = this.ringtoneIntents.buildNotificationIntentWithId(id, this.notificationData.getIdRecipientUser(), false, this.notificationData.getId());
                        } else if (this.notificationData.getExtraType(this.context) == 3) {
                            notification.setText(this.context.getResources().getString(R.string.notification_newlikehomescreen));
                            extra = this.notificationData.getExtra();
                            splitIndex = extra.lastIndexOf("?id=") + 4;
                            id = extra.substring(splitIndex);
                            intent = this.homescreenIntents.createNotificationIntentWithId(id, this.notificationData.getIdRecipientUser(), false, this.notificationData.getId());
                        } else if (this.notificationData.getExtraType(this.context) == 4) {
                            notification.setText(this.context.getResources().getString(R.string.notification_newlikepost));
                            extra = this.notificationData.getExtra();
                            // Post and mockup extras can hold several parts joined by "<;>", and
                            // only the first holds the "?id=" link. String.split treats "<;>" as a
                            // regular expression, but none of its characters is special, so it
                            // splits on the literal text. An extra without it yields a one-element
                            // array, and [0] is the whole string.
                            extra = extra.split("<;>")[0];
                            splitIndex = extra.lastIndexOf("?id=") + 4;
                            id = extra.substring(splitIndex);
                            // The post helper is the only one that also takes signInManager. All
                            // the post cases in this method pass it.
                            intent = this.postIntents.createPostIntent(id, this.notificationData.getIdRecipientUser(), false, this.notificationData.getId(), this.signInManager);
                        } else if (this.notificationData.getExtraType(this.context) == 5) {
                            notification.setText(this.context.getResources().getString(R.string.notification_newlikemockup));
                            extra = this.notificationData.getExtra();
                            extra = extra.split("<;>")[0];
                            splitIndex = extra.lastIndexOf("?id=") + 4;
                            id = extra.substring(splitIndex);
                            intent = this.mockupIntents.createNotificationMockupIntentWithId(id, this.notificationData.getIdRecipientUser(), false, this.notificationData.getId());
                        }

                        // An extra type outside 1 to 5 leaves intent null, so the notification is
                        // dropped after its icon and text were already prepared.
                        if (intent != null) {
                            notification.setContentIntent(intent);
                            notification.setShowActions(true);
                            notification.setNotificationId(this.notificationData.getId());
                            // Likes are grouped under the like summary id whatever section the
                            // liked item belongs to.
                            notification.setSummaryId(this.context.getResources().getInteger(R.integer.messageservice_summaryid_like));
                            this.notifier.showNotificationNow(notification, true);
                        }
                    }
                } else if (this.notificationData.getType() == this.context.getResources().getInteger(R.integer.notificationtype_approved)) {
                    // Approval notifications are gated on the approve setting, which the
                    // not-approved branch also uses, so one switch governs both.
                    if (PermissionUtility.canPostNotifications(this.context) && this.settings.getNotificationApprove() &&
                            this.signInManager.isSignedIn() && this.signInManager.getId().equals(this.notificationData.getIdRecipientUser())) {

                        // The text is fixed for every section. The title set in each case below
                        // names which of the user's items was approved, replacing the sender's
                        // name.
                        notification.setText(this.context.getResources().getString(R.string.notification_newapprove));
                        notification.setWhen(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                        notification.setChannelId(this.context.getResources().getString(R.string.messageservice_channelid_approved));
                        notification.setChannelName(this.context.getResources().getString(R.string.notification_channeldescapprove));
                        notification.setSubText(this.context.getResources().getString(R.string.messageservice_groupid_approved));
                        String extra;
                        int splitIndex;
                        String[] split;
                        String id;
                        Intent intent = null;

                        // Wallpaper approvals hold two "<;>" parts: the item link with "?id=" and
                        // a second link whose tail is the preview image. The preview follows
                        // "?thumb=", which is seven characters long. For example, in
                        // "t?thumb=p.jpg" the marker sits at 1, so substring(8) gives "p.jpg". An
                        // extra with a single part throws at split[1], and the catch at the end
                        // drops the notification.
                        if (this.notificationData.getExtraType(this.context) == 1) {
                            notification.setTitle(this.context.getResources().getString(R.string.notification_yourwallpaper));
                            extra = this.notificationData.getExtra();
                            split = extra.split("<;>");
                            extra = split[0];
                            splitIndex = extra.lastIndexOf("?id=") + 4;
                            id = extra.substring(splitIndex);
                            // extra is reused: after the id is taken from the first part, the
                            // variable is overwritten with the second part and then cut down to
                            // the image location.
                            extra = split[1];
                            splitIndex = extra.lastIndexOf("?thumb=") + 7;
                            extra = extra.substring(splitIndex);
                            // The wallpaper drawable is the fallback when the preview cannot be
                            // loaded.
                            notification.setLargeIcon(this.loadBitmap(extra, R.drawable.wallpaper));
                            intent = this.wallpaperIntents.notificationWallpaperIntentWithId(id, this.notificationData.getIdRecipientUser(), false, this.notificationData.getId());
                        } else if (this.notificationData.getExtraType(this.context) == 2) {
                            notification.setTitle(this.context.getResources().getString(R.string.notification_yourringtones));
                            // Ringtones have no preview image, so the icon is a bundled drawable
                            // and the extra is read whole, without splitting, for the "?id=" link.
                            notification.setLargeIcon(this.notifier.createLargeIcon(R.drawable.ringtones));
                            extra = this.notificationData.getExtra();
                            splitIndex = extra.lastIndexOf("?id=") + 4;
                            id = extra.substring(splitIndex);
                            intent = this.ringtoneIntents.buildNotificationIntentWithId(id, this.notificationData.getIdRecipientUser(), false, this.notificationData.getId());
                        } else if (this.notificationData.getExtraType(this.context) == 3) {
                            notification.setTitle(this.context.getResources().getString(R.string.notification_yourhomescreen));
                            extra = this.notificationData.getExtra();
                            split = extra.split("<;>");
                            extra = split[0];
                            splitIndex = extra.lastIndexOf("?id=") + 4;
                            id = extra.substring(splitIndex);
                            extra = split[1];
                            // Homescreen previews follow "?url=" rather than "?thumb=". Because
                            // the marker is five characters long, the offset is 5 here instead of
                            // 7.
                            splitIndex = extra.lastIndexOf("?url=") + 5;
                            extra = extra.substring(splitIndex);
                            notification.setLargeIcon(this.loadBitmap(extra, R.drawable.homescreen));
                            intent = this.homescreenIntents.createNotificationIntentWithId(id, this.notificationData.getIdRecipientUser(), false, this.notificationData.getId());
                        } else if (this.notificationData.getExtraType(this.context) == 4) {
                            notification.setTitle(this.context.getResources().getString(R.string.notification_yourpost));
                            // Posts also use a fixed drawable. Only the first "<;>" part is read,
                            // for the id, so a post extra without a second part is still accepted.
                            notification.setLargeIcon(this.notifier.createLargeIcon(R.drawable.people));
                            extra = this.notificationData.getExtra();
                            extra = extra.split("<;>")[0];
                            splitIndex = extra.lastIndexOf("?id=") + 4;
                            id = extra.substring(splitIndex);
                            intent = this.postIntents.createPostIntent(id, this.notificationData.getIdRecipientUser(), false, this.notificationData.getId(), this.signInManager);
                        } else if (this.notificationData.getExtraType(this.context) == 5) {
                            // Mockups follow the wallpaper layout, with the id in the first part
                            // and a "?thumb=" preview in the second, and use the mockup drawable
                            // as fallback.
                            notification.setTitle(this.context.getResources().getString(R.string.notification_yourmockup));
                            extra = this.notificationData.getExtra();
                            split = extra.split("<;>");
                            extra = split[0];
                            splitIndex = extra.lastIndexOf("?id=") + 4;
                            id = extra.substring(splitIndex);
                            extra = split[1];
                            splitIndex = extra.lastIndexOf("?thumb=") + 7;
                            extra = extra.substring(splitIndex);
                            notification.setLargeIcon(this.loadBitmap(extra, R.drawable.mockup));
                            intent = this.mockupIntents.createNotificationMockupIntentWithId(id, this.notificationData.getIdRecipientUser(), false, this.notificationData.getId());
                        }

                        // As with likes, an extra type outside 1 to 5 leaves intent null and
                        // nothing is shown.
                        if (intent != null) {
                            notification.setContentIntent(intent);
                            notification.setShowActions(true);
                            notification.setNotificationId(this.notificationData.getId());
                            notification.setSummaryId(this.context.getResources().getInteger(R.integer.messageservice_summaryid_approved));
                            this.notifier.showNotificationNow(notification, true);
                        }
                    }
                } else if (this.notificationData.getType() == this.context.getResources().getInteger(R.integer.notificationtype_vip) ||
                            this.notificationData.getType() == this.context.getResources().getInteger(R.integer.notificationtype_moderator)) {
                    // VIP and moderator notices are gated on the news setting, not on a category
                    // setting of their own.
                    if (PermissionUtility.canPostNotifications(this.context) && this.settings.getNotificationNews() &&
                            this.signInManager.isSignedIn() && this.signInManager.getId().equals(this.notificationData.getIdRecipientUser())) {

                        // These notices describe the signed-in user, so the title and photo come
                        // from that user rather than from the sender fields of the item.
                        User user = this.userUtility.getSignInUser();
                        notification.setTitle(this.userUtility.getPublicName(user));
                        String typeString;
                        // The moderator type takes the moderator text. The only other type that
                        // reaches this branch is VIP, which takes the VIP text in the else case.
                        if (this.notificationData.getType() == this.context.getResources().getInteger(R.integer.notificationtype_moderator)) {
                            typeString = this.context.getResources().getString(R.string.notification_newmoderator);
                        } else {
                            typeString = this.context.getResources().getString(R.string.notification_newvip);
                        }
                        notification.setText(typeString);
                        // getPublicPhoto(user) is the location loaded. The login drawable covers a
                        // user without a photo.
                        notification.setLargeIcon(this.loadBitmap(this.userUtility.getPublicPhoto(user), R.drawable.img_login_notification));
                        notification.setWhen(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                        // These notices share the news channel, news subtext and news summary id
                        // with the general news items that run shows.
                        notification.setChannelId(this.context.getResources().getString(R.string.messageservice_channelid_news));
                        notification.setChannelName(this.context.getResources().getString(R.string.news));
                        notification.setSubText(this.context.getResources().getString(R.string.messageservice_groupid_news));

                        // The author screen is filled from the user's own bundle rather than from
                        // an id. "refresh" is added with the current time in milliseconds, so
                        // every notice's intent carries a distinct value.
                        Bundle bundle = this.userUtility.putUserBundle(user, null, false);
                        bundle.putLong("refresh", System.currentTimeMillis());
                        Intent intent = new Intent(this.context, AuthorActivity.class);
                        intent.putExtras(bundle);

                        notification.setContentIntent(intent);
                        notification.setShowActions(true);
                        notification.setNotificationId(this.notificationData.getId());
                        notification.setSummaryId(this.context.getResources().getInteger(R.integer.messageservice_summaryid_news));
                        this.notifier.showNotificationNow(notification, true);
                    }
                } else if (this.notificationData.getType() == this.context.getResources().getInteger(R.integer.notificationtype_comment) ||
                            this.notificationData.getType() == this.context.getResources().getInteger(R.integer.notificationtype_commentotheruser)) {
                    // Both comment types share one branch, gated on the comment setting; the two
                    // types differ only in their type code.
                    if (PermissionUtility.canPostNotifications(this.context) && this.settings.getNotificationComments() &&
                            this.signInManager.isSignedIn() && this.signInManager.getId().equals(this.notificationData.getIdRecipientUser())) {

                        // Comments show the commenter's photo, with the login drawable as
                        // fallback, and keep the commenter's name as title.
                        notification.setLargeIcon(this.loadBitmap(this.notificationData.getPhotoSenderUser(), R.drawable.img_login_notification));
                        notification.setWhen(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                        notification.setChannelId(this.context.getResources().getString(R.string.messageservice_channelid_comment));
                        notification.setChannelName(this.context.getResources().getString(R.string.notification_channeldesccomments));
                        notification.setSubText(this.context.getResources().getString(R.string.messageservice_groupid_comment));
                        String extra;
                        int splitIndex;
                        String id;
                        Intent intent = null;

                        // The extra is split before its type is checked. For comments the
                        // commented item's link is the second part, split[1], not the first part
                        // that likes read. An extra without "<;>" therefore throws at split[1] and
                        // shows nothing.
                        extra = this.notificationData.getExtra();
                        String[] split = extra.split("<;>");
                        // Comment extras use types 6 to 10, in the same section order as 1 to 5:
                        // wallpaper, ringtones, homescreen, post, mockup.
                        if (this.notificationData.getExtraType(this.context) == 6) {
                            notification.setText(this.context.getResources().getString(R.string.notification_newcommentwallpaper));
                            extra = split[1];
                            splitIndex = extra.lastIndexOf("?id=") + 4;
                            id = extra.substring(splitIndex);
                            // Every comment intent gets an empty user id and true, not the
                            // recipient id and false used for likes.
                            intent = this.wallpaperIntents.notificationWallpaperIntentWithId(id, "", true, this.notificationData.getId());
                        } else if (this.notificationData.getExtraType(this.context) == 7) {
                            notification.setText(this.context.getResources().getString(R.string.notification_newcommentringtones));
                            extra = split[1];
                            splitIndex = extra.lastIndexOf("?id=") + 4;
                            id = extra.substring(splitIndex);
                            intent = this.ringtoneIntents.buildNotificationIntentWithId(id, "", true, this.notificationData.getId());
                        } else if (this.notificationData.getExtraType(this.context) == 8) {
                            notification.setText(this.context.getResources().getString(R.string.notification_newcommenthomescreen));
                            extra = split[1];
                            splitIndex = extra.lastIndexOf("?id=") + 4;
                            id = extra.substring(splitIndex);
                            intent = this.homescreenIntents.createNotificationIntentWithId(id, "", true, this.notificationData.getId());
                        } else if (this.notificationData.getExtraType(this.context) == 9) {
                            notification.setText(this.context.getResources().getString(R.string.notification_newcommentpost));
                            extra = split[1];
                            splitIndex = extra.lastIndexOf("?id=") + 4;
                            id = extra.substring(splitIndex);
                            intent = this.postIntents.createPostIntent(id, "", true, this.notificationData.getId(), this.signInManager);
                        } else if (this.notificationData.getExtraType(this.context) == 10) {
                            notification.setText(this.context.getResources().getString(R.string.notification_newcommentmockup));
                            extra = split[1];
                            splitIndex = extra.lastIndexOf("?id=") + 4;
                            id = extra.substring(splitIndex);
                            intent = this.mockupIntents.createNotificationMockupIntentWithId(id, "", true, this.notificationData.getId());
                        }

                        // An extra type outside 6 to 10 leaves intent null, and the comment is
                        // dropped.
                        if (intent != null) {
                            notification.setContentIntent(intent);
                            notification.setShowActions(true);
                            notification.setNotificationId(this.notificationData.getId());
                            notification.setSummaryId(this.context.getResources().getInteger(R.integer.messageservice_summaryid_comment));
                            this.notifier.showNotificationNow(notification, true);
                        }
                    }
                } else if (this.notificationData.getType() == this.context.getResources().getInteger(R.integer.notificationtype_mention)) {
                    // Mentions use the mentions setting. They set only the text, so the title
                    // stays the sender's name and the text is the same for every section.
                    if (PermissionUtility.canPostNotifications(this.context) && this.settings.getNotificationMentions() &&
                            this.signInManager.isSignedIn() && this.signInManager.getId().equals(this.notificationData.getIdRecipientUser())) {

                        notification.setText(this.context.getResources().getString(R.string.notification_newmention));
                        notification.setLargeIcon(this.loadBitmap(this.notificationData.getPhotoSenderUser(), R.drawable.img_login_notification));
                        notification.setWhen(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                        notification.setChannelId(this.context.getResources().getString(R.string.messageservice_channelid_mention));
                        notification.setChannelName(this.context.getResources().getString(R.string.notification_channeldescmentions));
                        notification.setSubText(this.context.getResources().getString(R.string.messageservice_groupid_mention));
                        String extra;
                        int splitIndex;
                        String[] split;
                        String id;
                        Intent intent = null;

                        // Mentions come in two layouts. Types 1 to 5 read the "?id=" link from
                        // split[0] and pass the sender's id with false. Types 6 to 10 read
                        // split[1] and pass an empty id with true, as the comment branch does.
                        extra = this.notificationData.getExtra();
                        split = extra.split("<;>");
                        if (this.notificationData.getExtraType(this.context) == 1) {
                            extra = split[0];
                            splitIndex = extra.lastIndexOf("?id=") + 4;
                            id = extra.substring(splitIndex);
                            // The sender's id is passed here, not the recipient's id that the like
                            // and approved branches pass.
                            intent = this.wallpaperIntents.notificationWallpaperIntentWithId(id, this.notificationData.getIdSenderUser(), false, this.notificationData.getId());
                        } else if (this.notificationData.getExtraType(this.context) == 2) {
                            extra = split[0];
                            splitIndex = extra.lastIndexOf("?id=") + 4;
                            id = extra.substring(splitIndex);
                            intent = this.ringtoneIntents.buildNotificationIntentWithId(id, this.notificationData.getIdSenderUser(), false, this.notificationData.getId());
                        } else if (this.notificationData.getExtraType(this.context) == 3) {
                            extra = split[0];
                            splitIndex = extra.lastIndexOf("?id=") + 4;
                            id = extra.substring(splitIndex);
                            intent = this.homescreenIntents.createNotificationIntentWithId(id, this.notificationData.getIdSenderUser(), false, this.notificationData.getId());
                        } else if (this.notificationData.getExtraType(this.context) == 4) {
                            extra = split[0];
                            splitIndex = extra.lastIndexOf("?id=") + 4;
                            id = extra.substring(splitIndex);
                            intent = this.postIntents.createPostIntent(id, this.notificationData.getIdSenderUser(), false, this.notificationData.getId(), this.signInManager);
                        } else if (this.notificationData.getExtraType(this.context) == 5) {
                            extra = split[0];
                            splitIndex = extra.lastIndexOf("?id=") + 4;
                            id = extra.substring(splitIndex);
                            intent = this.mockupIntents.createNotificationMockupIntentWithId(id, this.notificationData.getIdSenderUser(), false, this.notificationData.getId());
                        } else if (this.notificationData.getExtraType(this.context) == 6) {
                            // From here on the mention is handled like a comment: split[1] holds
                            // the link. An extra with a single part throws here but not in cases 1
                            // to 5.
                            extra = split[1];
                            splitIndex = extra.lastIndexOf("?id=") + 4;
                            id = extra.substring(splitIndex);
                            intent = this.wallpaperIntents.notificationWallpaperIntentWithId(id, "", true, this.notificationData.getId());
                        } else if (this.notificationData.getExtraType(this.context) == 7) {
                            extra = split[1];
                            splitIndex = extra.lastIndexOf("?id=") + 4;
                            id = extra.substring(splitIndex);
                            intent = this.ringtoneIntents.buildNotificationIntentWithId(id, "", true, this.notificationData.getId());
                        } else if (this.notificationData.getExtraType(this.context) == 8) {
                            extra = split[1];
                            splitIndex = extra.lastIndexOf("?id=") + 4;
                            id = extra.substring(splitIndex);
                            intent = this.homescreenIntents.createNotificationIntentWithId(id, "", true, this.notificationData.getId());
                        } else if (this.notificationData.getExtraType(this.context) == 9) {
                            extra = split[1];
                            splitIndex = extra.lastIndexOf("?id=") + 4;
                            id = extra.substring(splitIndex);
                            intent = this.postIntents.createPostIntent(id, "", true, this.notificationData.getId(), this.signInManager);
                        } else if (this.notificationData.getExtraType(this.context) == 10) {
                            extra = split[1];
                            splitIndex = extra.lastIndexOf("?id=") + 4;
                            id = extra.substring(splitIndex);
                            intent = this.mockupIntents.createNotificationMockupIntentWithId(id, "", true, this.notificationData.getId());
                        }

                        // Any extra type outside 1 to 10 leaves intent null, and the mention is
                        // dropped.
                        if (intent != null) {
                            notification.setContentIntent(intent);
                            notification.setShowActions(true);
                            notification.setNotificationId(this.notificationData.getId());
                            notification.setSummaryId(this.context.getResources().getInteger(R.integer.messageservice_summaryid_mention));
                            this.notifier.showNotificationNow(notification, true);
                        }
                    }
                } else if (this.notificationData.getType() == this.context.getResources().getInteger(R.integer.notificationtype_quote)) {
                    // Quotes use the quotes setting. It is checked only here, since run's quote
                    // branch does not test it.
                    if (PermissionUtility.canPostNotifications(this.context) && this.settings.getNotificationQuotes() &&
                            this.signInManager.isSignedIn() && this.signInManager.getId().equals(this.notificationData.getIdRecipientUser())) {

                        // Quotes produce a notification only for extra type 4, the post section.
                        // Any other extra type skips the whole branch, text and icon included.
                        if (this.notificationData.getExtraType(this.context) == 4) {
                            notification.setText(this.context.getResources().getString(R.string.notification_newquote));
                            notification.setLargeIcon(this.loadBitmap(this.notificationData.getPhotoSenderUser(), R.drawable.img_login_notification));
                            notification.setWhen(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            notification.setChannelId(this.context.getResources().getString(R.string.messageservice_channelid_quote));
                            notification.setChannelName(this.context.getResources().getString(R.string.notification_channeldescquotes));
                            notification.setSubText(this.context.getResources().getString(R.string.messageservice_groupid_quote));

                            String extra = this.notificationData.getExtra();
                            // Only the first "<;>" part is used, so a single-part extra is
                            // accepted.
                            extra = extra.split("<;>")[0];
                            int splitIndex = extra.lastIndexOf("?id=") + 4;
                            String id = extra.substring(splitIndex);
                            // Unlike the like branch, this post intent gets an empty user id, with
                            // false. It is never null here, so no null check precedes showing it.
                            Intent intent = this.postIntents.createPostIntent(id, "", false, this.notificationData.getId(), this.signInManager);

                            notification.setContentIntent(intent);
                            notification.setShowActions(true);
                            notification.setNotificationId(this.notificationData.getId());
                            notification.setSummaryId(this.context.getResources().getInteger(R.integer.messageservice_summaryid_quote));
                            this.notifier.showNotificationNow(notification, true);
                        }
                    }
                } else if (this.notificationData.getType() == this.context.getResources().getInteger(R.integer.notificationtype_bestcontent)) {
                    // Best-content items use the best-contents setting and have no sender photo.
                    // The title and icon come from the case chosen below.
                    if (PermissionUtility.canPostNotifications(this.context) && this.settings.getNotificationBestContents() &&
                            this.signInManager.isSignedIn() && this.signInManager.getId().equals(this.notificationData.getIdRecipientUser())) {

                        notification.setWhen(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                        notification.setChannelId(this.context.getResources().getString(R.string.messageservice_channelid_bestcontent));
                        notification.setChannelName(this.context.getResources().getString(R.string.notification_channeldescbestcontents));
                        notification.setSubText(this.context.getResources().getString(R.string.messageservice_groupid_bestcontent));
                        String extra;
                        String[] split;
                        String id;
                        int splitIndex;
                        // text starts empty so that a period outside 0 to 2 still has a value to
                        // pass to setText.
                        String text = "";
                        Intent intent = null;

                        // Best-content extras are shifted one part compared with approvals:
                        // split[1] holds the "?id=" link and split[2] the preview. An extra with
                        // fewer than three parts throws at the first read and shows nothing.
                        String notificationExtra = this.notificationData.getExtra();
                        split = notificationExtra.split("<;>");
                        // getPeriod values 0, 1 and 2 select the three report strings. Any other
                        // period leaves the text empty, but the notification is still shown.
                        if (this.notificationData.getPeriod(this.context) == 0) {
                            text = this.context.getResources().getString(R.string.notification_newreportbestday);
                        } else if (this.notificationData.getPeriod(this.context) == 1) {
                            text = this.context.getResources().getString(R.string.notification_newreportbestweek);
                        } else if (this.notificationData.getPeriod(this.context) == 2) {
                            text = this.context.getResources().getString(R.string.notification_newreportbestmonth);
                        }
                        notification.setText(text);

                        // Only extra types 1 to 3 are handled here. A best-content item for a post
                        // or mockup leaves intent null and is not shown.
                        if (this.notificationData.getExtraType(this.context) == 1) {
                            notification.setTitle(this.context.getResources().getString(R.string.notification_yourwallpaper));
                            extra = split[1];
                            splitIndex = extra.lastIndexOf("?id=") + 4;
                            id = extra.substring(splitIndex);
                            // As in the approved branch, the wallpaper preview follows "?thumb="
                            // (offset 7) and the homescreen preview follows "?url=" (offset 5).
                            extra = split[2];
                            splitIndex = extra.lastIndexOf("?thumb=") + 7;
                            extra = extra.substring(splitIndex);
                            notification.setLargeIcon(this.loadBitmap(extra, R.drawable.wallpaper));
                            // These intents are built without the item id, unlike the WithId
                            // variants the other branches use.
                            intent = this.wallpaperIntents.notificationWallpaperIntent(id, this.notificationData.getIdRecipientUser(), false);
                        } else if (this.notificationData.getExtraType(this.context) == 2) {
                            notification.setTitle(this.context.getResources().getString(R.string.notification_yourringtones));
                            // Ringtones again use the fixed drawable, and only split[1] is read,
                            // so a two-part extra is enough for this case.
                            notification.setLargeIcon(this.notifier.createLargeIcon(R.drawable.ringtones));
                            extra = split[1];
                            splitIndex = extra.lastIndexOf("?id=") + 4;
                            id = extra.substring(splitIndex);
                            intent = this.ringtoneIntents.buildNotificationIntent(id, this.notificationData.getIdRecipientUser(), false);
                        } else if (this.notificationData.getExtraType(this.context) == 3) {
                            notification.setTitle(this.context.getResources().getString(R.string.notification_yourhomescreen));
                            extra = split[1];
                            splitIndex = extra.lastIndexOf("?id=") + 4;
                            id = extra.substring(splitIndex);
                            extra = split[2];
                            splitIndex = extra.lastIndexOf("?url=") + 5;
                            extra = extra.substring(splitIndex);
                            notification.setLargeIcon(this.loadBitmap(extra, R.drawable.homescreen));
                            intent = this.homescreenIntents.createNotificationIntent(id, this.notificationData.getIdRecipientUser(), false);
                        }

                        if (intent != null) {
                            notification.setContentIntent(intent);
                            notification.setShowActions(true);
                            notification.setNotificationId(this.notificationData.getId());
                            notification.setSummaryId(this.context.getResources().getInteger(R.integer.messageservice_id_bestcontent));
                            this.notifier.showNotificationNow(notification, true);
                        }
                    }
                } else if (this.notificationData.getType() == this.context.getResources().getInteger(R.integer.notificationtype_notapproved)) {
                    // Rejections share the approve setting, channel, subtext and summary id with
                    // approvals, so both kinds group together.
                    if (PermissionUtility.canPostNotifications(this.context) && this.settings.getNotificationApprove() &&
                            this.signInManager.isSignedIn() && this.signInManager.getId().equals(this.notificationData.getIdRecipientUser())) {

                        notification.setText(this.context.getResources().getString(R.string.notification_notapproved));
                        notification.setWhen(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                        notification.setChannelId(this.context.getResources().getString(R.string.messageservice_channelid_approved));
                        notification.setChannelName(this.context.getResources().getString(R.string.notification_channeldescapprove));
                        notification.setSubText(this.context.getResources().getString(R.string.messageservice_groupid_approved));
                        // Nothing is read from the extra in this branch. Each case opens its
                        // section's activity directly and uses a bundled icon, so a malformed
                        // extra cannot stop the notification.
                        Intent intent = null;

                        if (this.notificationData.getExtraType(this.context) == 1) {
                            notification.setTitle(this.context.getResources().getString(R.string.notification_yourwallpaper));
                            notification.setLargeIcon(this.notifier.createLargeIcon(R.drawable.wallpaper));
                            intent = new Intent(this.context, WallpaperActivity.class);
                        } else if (this.notificationData.getExtraType(this.context) == 2) {
                            notification.setTitle(this.context.getResources().getString(R.string.notification_yourringtones));
                            notification.setLargeIcon(this.notifier.createLargeIcon(R.drawable.ringtones));
                            intent = new Intent(this.context, RingtonesActivity.class);
                        } else if (this.notificationData.getExtraType(this.context) == 3) {
                            notification.setTitle(this.context.getResources().getString(R.string.notification_yourhomescreen));
                            notification.setLargeIcon(this.notifier.createLargeIcon(R.drawable.homescreen));
                            intent = new Intent(this.context, HomescreenActivity.class);
                        } else if (this.notificationData.getExtraType(this.context) == 4) {
                            notification.setTitle(this.context.getResources().getString(R.string.notification_yourpost));
                            notification.setLargeIcon(this.notifier.createLargeIcon(R.drawable.people));
                            // Posts open the community home rather than a post screen; the other
                            // sections each open their own activity.
                            intent = new Intent(this.context, CommunityHomeActivity.class);
                        } else if (this.notificationData.getExtraType(this.context) == 5) {
                            notification.setTitle(this.context.getResources().getString(R.string.notification_yourmockup));
                            notification.setLargeIcon(this.notifier.createLargeIcon(R.drawable.mockup));
                            intent = new Intent(this.context, MockupHomeActivity.class);
                        }

                        // An extra type outside 1 to 5 leaves intent null, and the rejection is
                        // dropped.
                        if (intent != null) {
                            notification.setContentIntent(intent);
                            notification.setShowActions(true);
                            notification.setNotificationId(this.notificationData.getId());
                            notification.setSummaryId(this.context.getResources().getInteger(R.integer.messageservice_summaryid_approved));
                            this.notifier.showNotificationNow(notification, true);
                        }
                    }
                } else if (this.notificationData.getType() == this.context.getResources().getInteger(R.integer.notificationtype_quotehomescreenwallpaper)) {
                    // Quotes of this kind share the quotes setting, channel, subtext and summary
                    // id with post quotes.
                    if (PermissionUtility.canPostNotifications(this.context) && this.settings.getNotificationQuotes() &&
                            this.signInManager.isSignedIn() && this.signInManager.getId().equals(this.notificationData.getIdRecipientUser())) {

                        // Only extra type 3, the homescreen section, produces a notification here.
                        if (this.notificationData.getExtraType(this.context) == 3) {
                            notification.setText(this.context.getResources().getString(R.string.notification_newquotehomescreenwallpaper));
                            notification.setLargeIcon(this.loadBitmap(this.notificationData.getPhotoSenderUser(), R.drawable.img_login_notification));
                            notification.setWhen(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            notification.setChannelId(this.context.getResources().getString(R.string.messageservice_channelid_quote));
                            notification.setChannelName(this.context.getResources().getString(R.string.notification_channeldescquotes));
                            notification.setSubText(this.context.getResources().getString(R.string.messageservice_groupid_quote));

                            String extra = this.notificationData.getExtra();
                            // The "?id=" link is in the first part, so a single-part extra is
                            // accepted.
                            extra = extra.split("<;>")[0];
                            int splitIndex = extra.lastIndexOf("?id=") + 4;
                            String id = extra.substring(splitIndex);
                            // The sender's id is passed, as in the mention cases 1 to 5.
                            Intent intent = this.homescreenIntents.createNotificationIntentWithId(id, this.notificationData.getIdSenderUser(), false, this.notificationData.getId());

                            notification.setContentIntent(intent);
                            notification.setShowActions(true);
                            notification.setNotificationId(this.notificationData.getId());
                            notification.setSummaryId(this.context.getResources().getInteger(R.integer.messageservice_summaryid_quote));
                            this.notifier.showNotificationNow(notification, true);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while building ends the method here, and the notification is not
            // shown. run, the only caller, still goes on to its refresh stamps because this catch
            // keeps the exception from reaching it.
            new ErrorLogger().logError(this.context, "RunnableMessageService", "initialize_notification", e.getMessage(), 1, false, 3);
        }
    }

    /**
     * Asks the server which notifications this message replaces, then cancels them. Returns true
     * only when a non-empty response parses (see cancelListedNotifications). retryTask uses this result to
     * decide whether to retry.
     */
    private boolean fetchNotificationId() {
        try {
            // The request is built fresh on each call, so the second attempt in retryTask sends
            // exactly the same parameters as the first. The operation name goes under the key read
            // from httpbody_request, followed by the item's adjusted type, datetime, message,
            // extra and sender id.
            RequestBuilder requestBuilder = new RequestBuilder(this.context);
            requestBuilder.addParam(new RequestParam(this.context.getResources().getString(R.string.httpbody_request), "notification/get_idnotification"));
            requestBuilder.addParam(new RequestParam("type", String.valueOf(this.notificationData.getType() - 1)));
            requestBuilder.addParam(new RequestParam("datetime", this.notificationData.getDatetime()));
            requestBuilder.addParam(new RequestParam("message", this.notificationData.getMessage()));
            requestBuilder.addParam(new RequestParam("extra", this.notificationData.getExtra()));
            requestBuilder.addParam(new RequestParam("senderiduser", this.notificationData.getIdSenderUser()));
            // The response text goes straight to cancelListedNotifications. A null or empty
            // response returns false without an exception, and that false is what makes retryTask
            // try a second time.
            String response = this.requestService.executeRequest(requestBuilder.getParams(), true);
            return this.cancelListedNotifications(response);
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "RunnableMessageService", "run_getidnotification", e.getMessage(), 1, false, 3);
        }
        return false;
    }

    // Looks up the ids of the notifications to cancel, retrying once after a pause
    private final Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            // Makes two attempts at most. A second call follows a pause of serverurl_sleep
            // milliseconds only when the first returns false, and the second call's result is
            // ignored. The sleep blocks the thread run starts for this task, not the thread
            // running run.
            try {
                if (!fetchNotificationId()) {
                    Thread.sleep(context.getResources().getInteger(R.integer.serverurl_sleep));
                    fetchNotificationId();
                }
            } catch (Exception e) {
                // An interruption during the sleep lands here and skips the second attempt.
                new ErrorLogger().logError(context, "RunnableMessageService", "runnable_getidnotification", e.getMessage(), 1, false, 3);
            }
        }
    };

    /**
     * The entry point for the item. The if-else chain matches the type against resource integers,
     * so one branch runs, or none for an unknown type. Every branch except news compares the
     * signed-in id with the recipient id. After the chain, the cancel step and the global refresh
     * stamp run for every non-null item, whatever branch matched and even when its gate failed.
     */
    @Override
    public void run() {
        try {
            if (this.notificationData != null) {
                // Every refresh store is created before dispatch, whether or not the matching
                // branch uses it. Most branches touch one or two of them.
                NotificationRefresh refresh = new NotificationRefresh(this.context);
                UserRefresh userrefresh = new UserRefresh(this.context);
                WallpaperRefresh wallpaperrefresh = new WallpaperRefresh(this.context);
                RingtoneRefresh ringtonesrefresh = new RingtoneRefresh(this.context);
                HomescreenRefresh homescreenrefresh = new HomescreenRefresh(this.context);
                PostRefreshStore postrefresh = new PostRefreshStore(this.context);
                MockupRefresh mockuprefresh = new MockupRefresh(this.context);
                // The comment store is moved by the comment branches and by mentions that are
                // comment replies.
                CommentRefreshStore commentrefresh = new CommentRefreshStore(this.context);

                // Cancel-all and single cancel need no permission or setting, only the recipient
                // match. A signed-out user or another recipient's item changes nothing.
                if (this.notificationData.getType() == this.context.getResources().getInteger(R.integer.notificationtype_cancelall)) {
                    if (this.signInManager.isSignedIn() && this.signInManager.getId().equals(this.notificationData.getIdRecipientUser())) {
                        this.notifier.cancelAllNotifications();
                    }
                } else if (this.notificationData.getType() == this.context.getResources().getInteger(R.integer.notificationtype_cancel)) {
                    if (this.signInManager.isSignedIn() && this.signInManager.getId().equals(this.notificationData.getIdRecipientUser())) {
                        // The single cancel uses the item's own id. The same id is what
                        // showNotification set as the notification id for display items.
                        this.notifier.cancelNotification(this.notificationData.getId(), true);
                    }
                } else if (this.notificationData.getType() == this.context.getResources().getInteger(R.integer.notificationtype_news)) {
                    // News needs only posting permission: no setting, no sign-in and no recipient
                    // check, so it reaches every device that receives it.
                    if (PermissionUtility.canPostNotifications(this.context)) {
                        NotificationData notification = new NotificationData();

                        // News reuses the item's fields differently from other types: the title
                        // comes from the extra, the text from the message, and the time is now
                        // rather than the item's datetime.
                        notification.setTitle(this.notificationData.getExtra());
                        notification.setText(this.notificationData.getMessage());
                        // There is no large icon for news, and news is not built through
                        // showNotification, so the status check there does not apply.
                        notification.setLargeIcon(null);
                        notification.setWhen(System.currentTimeMillis());
                        notification.setChannelId(this.context.getResources().getString(R.string.messageservice_channelid_news));
                        notification.setChannelName(this.context.getResources().getString(R.string.news));
                        notification.setSubText(this.context.getResources().getString(R.string.messageservice_groupid_news));

                        // Tapping opens whatever class ActivityClassProvider reports as the main
                        // activity, with no extras.
                        Intent intent = new Intent(this.context, ActivityClassProvider.getMainActivityClass(this.context));
                        notification.setContentIntent(intent);
                        notification.setShowActions(false);
                        // The cast keeps the low 32 bits of the current time in milliseconds,
                        // giving each news item an id that differs from one millisecond to the
                        // next.
                        notification.setNotificationId((int) System.currentTimeMillis());
                        notification.setSummaryId(this.context.getResources().getInteger(R.integer.messageservice_summaryid_news));
                        // News is the only caller here that passes false, alongside
                        // setShowActions(false); every call from showNotification passes true for
                        // both.
                        this.notifier.showNotificationNow(notification, false);
                    }
                } else if (this.notificationData.getType() == this.context.getResources().getInteger(R.integer.notificationtype_follower)) {
                    // Each display branch follows the same order: the gate, then showNotification,
                    // then the section's refresh stamp moves forward.
                    if (PermissionUtility.canPostNotifications(this.context) && this.settings.getNotificationFollower() &&
                            this.signInManager.isSignedIn() && this.signInManager.getId().equals(this.notificationData.getIdRecipientUser())) {

                        this.showNotification();
                        // Stamps only move forward. With the stored value at 1000 and this item
                        // parsing to 1100, the stamp becomes 1100; an item parsing to 900 leaves
                        // 1000. Items arriving out of order therefore never roll a stamp back.
                        if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > userrefresh.getFollowerRefresh()) {
                            userrefresh.setFollowerRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                        }
                    }
                } else if (this.notificationData.getType() == this.context.getResources().getInteger(R.integer.notificationtype_cancelfollower)) {
                    // Cancel counterparts show nothing and check no permission or setting. They
                    // only move the same stamp the display branch would.
                    if (this.signInManager.isSignedIn() && this.signInManager.getId().equals(this.notificationData.getIdRecipientUser())) {
                        if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > userrefresh.getFollowerRefresh()) {
                            userrefresh.setFollowerRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                        }
                    }
                } else if (this.notificationData.getType() == this.context.getResources().getInteger(R.integer.notificationtype_like)) {
                    // A like moves the last-like stamp of the section its extra type names. Extra
                    // types outside 1 to 5 move no stamp and, in showNotification, show nothing.
                    if (PermissionUtility.canPostNotifications(this.context) && this.settings.getNotificationLike() &&
                            this.signInManager.isSignedIn() && this.signInManager.getId().equals(this.notificationData.getIdRecipientUser())) {

                        this.showNotification();
                        if (this.notificationData.getExtraType(this.context) == 1) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > wallpaperrefresh.getLastLikeRefresh()) {
                                wallpaperrefresh.setLastLikeRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        } else if (this.notificationData.getExtraType(this.context) == 2) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > ringtonesrefresh.getLastLikeRefresh()) {
                                ringtonesrefresh.setLastLikeRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        } else if (this.notificationData.getExtraType(this.context) == 3) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > homescreenrefresh.getLastLikeRefresh()) {
                                homescreenrefresh.setLastLikeRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        } else if (this.notificationData.getExtraType(this.context) == 4) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > postrefresh.getLastLikeRefresh()) {
                                postrefresh.setLastLikeRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        } else if (this.notificationData.getExtraType(this.context) == 5) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > mockuprefresh.getLastLikeRefresh()) {
                                mockuprefresh.setLastLikeRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        }
                    }
                } else if (this.notificationData.getType() == this.context.getResources().getInteger(R.integer.notificationtype_cancellike)) {
                    // Cancelling a like moves the same last-like stamp a like would, so screens
                    // using it see a change in both directions.
                    if (this.signInManager.isSignedIn() && this.signInManager.getId().equals(this.notificationData.getIdRecipientUser())) {
                        if (this.notificationData.getExtraType(this.context) == 1) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > wallpaperrefresh.getLastLikeRefresh()) {
                                wallpaperrefresh.setLastLikeRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        } else if (this.notificationData.getExtraType(this.context) == 2) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > ringtonesrefresh.getLastLikeRefresh()) {
                                ringtonesrefresh.setLastLikeRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        } else if (this.notificationData.getExtraType(this.context) == 3) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > homescreenrefresh.getLastLikeRefresh()) {
                                homescreenrefresh.setLastLikeRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        } else if (this.notificationData.getExtraType(this.context) == 4) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > postrefresh.getLastLikeRefresh()) {
                                postrefresh.setLastLikeRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        } else if (this.notificationData.getExtraType(this.context) == 5) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > mockuprefresh.getLastLikeRefresh()) {
                                mockuprefresh.setLastLikeRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        }
                    }
                } else if (this.notificationData.getType() == this.context.getResources().getInteger(R.integer.notificationtype_approved)) {
                    // Approvals move the section's last-edit stamp, not its last-like stamp. The
                    // sections follow the same 1 to 5 order as likes.
                    if (PermissionUtility.canPostNotifications(this.context) && this.settings.getNotificationApprove() &&
                            this.signInManager.isSignedIn() && this.signInManager.getId().equals(this.notificationData.getIdRecipientUser())) {

                        this.showNotification();
                        if (this.notificationData.getExtraType(this.context) == 1) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > wallpaperrefresh.getLastEditRefresh()) {
                                wallpaperrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        } else if (this.notificationData.getExtraType(this.context) == 2) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > ringtonesrefresh.getLastEditRefresh()) {
                                ringtonesrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        } else if (this.notificationData.getExtraType(this.context) == 3) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > homescreenrefresh.getLastEditRefresh()) {
                                homescreenrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        } else if (this.notificationData.getExtraType(this.context) == 4) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > postrefresh.getLastEditRefresh()) {
                                postrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        } else if (this.notificationData.getExtraType(this.context) == 5) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > mockuprefresh.getLastEditRefresh()) {
                                mockuprefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        }
                    }
                } else if (this.notificationData.getType() == this.context.getResources().getInteger(R.integer.notificationtype_cancelapproved)) {
                    // Cancelled approvals move the same last-edit stamps as approvals, again with
                    // no permission or setting check.
                    if (this.signInManager.isSignedIn() && this.signInManager.getId().equals(this.notificationData.getIdRecipientUser())) {
                        if (this.notificationData.getExtraType(this.context) == 1) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > wallpaperrefresh.getLastEditRefresh()) {
                                wallpaperrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        } else if (this.notificationData.getExtraType(this.context) == 2) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > ringtonesrefresh.getLastEditRefresh()) {
                                ringtonesrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        } else if (this.notificationData.getExtraType(this.context) == 3) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > homescreenrefresh.getLastEditRefresh()) {
                                homescreenrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        } else if (this.notificationData.getExtraType(this.context) == 4) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > postrefresh.getLastEditRefresh()) {
                                postrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        } else if (this.notificationData.getExtraType(this.context) == 5) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > mockuprefresh.getLastEditRefresh()) {
                                mockuprefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        }
                    }
                } else if (this.notificationData.getType() == this.context.getResources().getInteger(R.integer.notificationtype_vip) ||
                            this.notificationData.getType() == this.context.getResources().getInteger(R.integer.notificationtype_moderator)) {
                    // The role change applies whenever the signed-in user is the recipient, even
                    // without posting permission. Only the notification and the user stamp depend
                    // on permission.
                    if (this.signInManager.isSignedIn() && this.signInManager.getId().equals(this.notificationData.getIdRecipientUser())) {
                        int authorization;
                        // The moderator type sets the moderator level. The only other type
                        // reaching this branch, VIP, sets the VIP level.
                        if (this.notificationData.getType() == this.context.getResources().getInteger(R.integer.notificationtype_moderator)) {
                            authorization = this.context.getResources().getInteger(R.integer.userauthorization_moderator);
                        } else {
                            authorization = this.context.getResources().getInteger(R.integer.userauthorization_vip);
                        }
                        // The authorization is stored before the signed-in user is read and
                        // written to UserCache with the current time, so the cached copy is taken
                        // after the change.
                        this.signInManager.setAuthorization(authorization);
                        User signInUser = this.userUtility.getSignInUser();
                        UserCache cache = new UserCache(this.context, this.signInManager, signInUser.getUserId(), signInUser.getCreativeNickname());
                        cache.updateCache(signInUser, System.currentTimeMillis(), false);

                        // showNotification additionally requires the news setting and the to-read
                        // status. With the setting off, nothing is shown, but the user stamp below
                        // still moves.
                        if (PermissionUtility.canPostNotifications(this.context)) {
                            this.showNotification();
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > userrefresh.getRefresh()) {
                                userrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        }
                    }
                } else if (this.notificationData.getType() == this.context.getResources().getInteger(R.integer.notificationtype_cancelvip) ||
                            this.notificationData.getType() == this.context.getResources().getInteger(R.integer.notificationtype_cancelmoderator)) {
                    if (this.signInManager.isSignedIn() && this.signInManager.getId().equals(this.notificationData.getIdRecipientUser())) {
                        int authorization;
                        // Withdrawing moderator drops the user to the VIP level, and withdrawing
                        // VIP drops them to normal. The same store-then-cache order follows.
                        if (this.notificationData.getType() == this.context.getResources().getInteger(R.integer.notificationtype_cancelmoderator)) {
                            authorization = this.context.getResources().getInteger(R.integer.userauthorization_vip);
                        } else {
                            authorization = this.context.getResources().getInteger(R.integer.userauthorization_normal);
                        }
                        this.signInManager.setAuthorization(authorization);
                        User signInUser = this.userUtility.getSignInUser();
                        UserCache cache = new UserCache(this.context, this.signInManager, signInUser.getUserId(), signInUser.getCreativeNickname());
                        cache.updateCache(signInUser, System.currentTimeMillis(), false);

                        // No permission is needed here, since nothing is shown: only the user
                        // stamp moves.
                        if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > userrefresh.getRefresh()) {
                            userrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                        }
                    }
                } else if (this.notificationData.getType() == this.context.getResources().getInteger(R.integer.notificationtype_comment) ||
                            this.notificationData.getType() == this.context.getResources().getInteger(R.integer.notificationtype_commentotheruser)) {
                    // Both comment types share this branch. The comment store's stamp always
                    // moves, followed by the stamp of the section named by extra types 6 to 10.
                    if (PermissionUtility.canPostNotifications(this.context) && this.settings.getNotificationComments() &&
                            this.signInManager.getId().equals(this.notificationData.getIdRecipientUser())) {

                        this.showNotification();
                        if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > commentrefresh.getLastEditRefresh()) {
                            commentrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                        }
                        // Comment sections use extra types 6 to 10, in the same order as 1 to 5,
                        // and move last-edit stamps.
                        if (this.notificationData.getExtraType(this.context) == 6) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > wallpaperrefresh.getLastEditRefresh()) {
                                wallpaperrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        } else if (this.notificationData.getExtraType(this.context) == 7) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > ringtonesrefresh.getLastEditRefresh()) {
                                ringtonesrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        } else if (this.notificationData.getExtraType(this.context) == 8) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > homescreenrefresh.getLastEditRefresh()) {
                                homescreenrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        } else if (this.notificationData.getExtraType(this.context) == 9) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > postrefresh.getLastEditRefresh()) {
                                postrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        } else if (this.notificationData.getExtraType(this.context) == 10) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > mockuprefresh.getLastEditRefresh()) {
                                mockuprefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        }
                    }
                } else if (this.notificationData.getType() == this.context.getResources().getInteger(R.integer.notificationtype_cancelcomment) ||
                            this.notificationData.getType() == this.context.getResources().getInteger(R.integer.notificationtype_cancelcommentotheruser)) {
                    // Cancelled comments move the same comment and section stamps as new comments
                    // do.
                    if (this.signInManager.isSignedIn() && this.signInManager.getId().equals(this.notificationData.getIdRecipientUser())) {
                        if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > commentrefresh.getLastEditRefresh()) {
                            commentrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                        }

                        if (this.notificationData.getExtraType(this.context) == 6) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > wallpaperrefresh.getLastEditRefresh()) {
                                wallpaperrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        } else if (this.notificationData.getExtraType(this.context) == 7) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > ringtonesrefresh.getLastEditRefresh()) {
                                ringtonesrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        } else if (this.notificationData.getExtraType(this.context) == 8) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > homescreenrefresh.getLastEditRefresh()) {
                                homescreenrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        } else if (this.notificationData.getExtraType(this.context) == 9) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > postrefresh.getLastEditRefresh()) {
                                postrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        } else if (this.notificationData.getExtraType(this.context) == 10) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > mockuprefresh.getLastEditRefresh()) {
                                mockuprefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        }
                    }
                } else if (this.notificationData.getType() == this.context.getResources().getInteger(R.integer.notificationtype_mention)) {
                    // Extra types 1 to 5 move a section stamp directly. Only when none of them
                    // matched is isCommentReply consulted.
                    if (PermissionUtility.canPostNotifications(this.context) && this.settings.getNotificationMentions() &&
                            this.signInManager.isSignedIn() && this.signInManager.getId().equals(this.notificationData.getIdRecipientUser())) {

                        this.showNotification();
                        if (this.notificationData.getExtraType(this.context) == 1) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > wallpaperrefresh.getLastEditRefresh()) {
                                wallpaperrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        } else if (this.notificationData.getExtraType(this.context) == 2) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > ringtonesrefresh.getLastEditRefresh()) {
                                ringtonesrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        } else if (this.notificationData.getExtraType(this.context) == 3) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > homescreenrefresh.getLastEditRefresh()) {
                                homescreenrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        } else if (this.notificationData.getExtraType(this.context) == 4) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > postrefresh.getLastEditRefresh()) {
                                postrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        } else if (this.notificationData.getExtraType(this.context) == 5) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > mockuprefresh.getLastEditRefresh()) {
                                mockuprefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        } else if (this.notificationData.isCommentReply(this.context)) {
                            // For a comment reply, the comment stamp moves first and then the
                            // section stamp for types 6 to 10, mirroring the comment branch.
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > commentrefresh.getLastEditRefresh()) {
                                commentrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                            if (this.notificationData.getExtraType(this.context) == 6) {
                                if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > wallpaperrefresh.getLastEditRefresh()) {
                                    wallpaperrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                                }
                            } else if (this.notificationData.getExtraType(this.context) == 7) {
                                if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > ringtonesrefresh.getLastEditRefresh()) {
                                    ringtonesrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                                }
                            } else if (this.notificationData.getExtraType(this.context) == 8) {
                                if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > homescreenrefresh.getLastEditRefresh()) {
                                    homescreenrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                                }
                            } else if (this.notificationData.getExtraType(this.context) == 9) {
                                if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > postrefresh.getLastEditRefresh()) {
                                    postrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                                }
                            } else if (this.notificationData.getExtraType(this.context) == 10) {
                                if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > mockuprefresh.getLastEditRefresh()) {
                                    mockuprefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                                }
                            }
                        }
                    }
                } else if (this.notificationData.getType() == this.context.getResources().getInteger(R.integer.notificationtype_cancelmention)) {
                    // Cancelled mentions repeat the mention branch's stamp logic without showing
                    // anything.
                    if (this.signInManager.isSignedIn() && this.signInManager.getId().equals(this.notificationData.getIdRecipientUser())) {
                        if (this.notificationData.getExtraType(this.context) == 1) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > wallpaperrefresh.getLastEditRefresh()) {
                                wallpaperrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        } else if (this.notificationData.getExtraType(this.context) == 2) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > ringtonesrefresh.getLastEditRefresh()) {
                                ringtonesrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        } else if (this.notificationData.getExtraType(this.context) == 3) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > homescreenrefresh.getLastEditRefresh()) {
                                homescreenrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        } else if (this.notificationData.getExtraType(this.context) == 4) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > postrefresh.getLastEditRefresh()) {
                                postrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        } else if (this.notificationData.getExtraType(this.context) == 5) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > mockuprefresh.getLastEditRefresh()) {
                                mockuprefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        } else if (this.notificationData.isCommentReply(this.context)) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > commentrefresh.getLastEditRefresh()) {
                                commentrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                            if (this.notificationData.getExtraType(this.context) == 6) {
                                if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > wallpaperrefresh.getLastEditRefresh()) {
                                    wallpaperrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                                }
                            } else if (this.notificationData.getExtraType(this.context) == 7) {
                                if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > ringtonesrefresh.getLastEditRefresh()) {
                                    ringtonesrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                                }
                            } else if (this.notificationData.getExtraType(this.context) == 8) {
                                if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > homescreenrefresh.getLastEditRefresh()) {
                                    homescreenrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                                }
                            } else if (this.notificationData.getExtraType(this.context) == 9) {
                                if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > postrefresh.getLastEditRefresh()) {
                                    postrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                                }
                            } else if (this.notificationData.getExtraType(this.context) == 10) {
                                if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > mockuprefresh.getLastEditRefresh()) {
                                    mockuprefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                                }
                            }
                        }
                    }
                } else if (this.notificationData.getType() == this.context.getResources().getInteger(R.integer.notificationtype_quote)) {
                    // This gate has no setting check. showNotification applies the quotes setting
                    // itself, so with quotes turned off the post stamp still moves but nothing is
                    // shown.
                    if (PermissionUtility.canPostNotifications(this.context) && this.signInManager.isSignedIn() &&
                            this.signInManager.getId().equals(this.notificationData.getIdRecipientUser())) {

                        // Only extra type 4 counts. Other extra types neither show anything nor
                        // move a stamp.
                        if (this.notificationData.getExtraType(this.context) == 4) {
                            this.showNotification();
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > postrefresh.getLastEditRefresh()) {
                                postrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        }
                    }
                } else if (this.notificationData.getType() == this.context.getResources().getInteger(R.integer.notificationtype_cancelquote)) {
                    if (this.signInManager.isSignedIn() && this.signInManager.getId().equals(this.notificationData.getIdRecipientUser())) {
                        // Cancelling a quote moves the post stamp under the same extra type 4
                        // condition.
                        if (this.notificationData.getExtraType(this.context) == 4) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > postrefresh.getLastEditRefresh()) {
                                postrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        }
                    }
                } else if (this.notificationData.getType() == this.context.getResources().getInteger(R.integer.notificationtype_notapproved)) {
                    // Rejections only show a notification and move no stamp.
                    if (PermissionUtility.canPostNotifications(this.context) && this.settings.getNotificationApprove() &&
                            this.signInManager.isSignedIn() && this.signInManager.getId().equals(this.notificationData.getIdRecipientUser())) {

                        this.showNotification();
                    }
                } else if (this.notificationData.getType() == this.context.getResources().getInteger(R.integer.notificationtype_bestcontent)) {
                    if (PermissionUtility.canPostNotifications(this.context) && this.settings.getNotificationBestContents() &&
                            this.signInManager.isSignedIn() && this.signInManager.getId().equals(this.notificationData.getIdRecipientUser())) {

                        // Stamps move only for extra types 1 to 3, the same range showNotification
                        // handles for best content.
                        this.showNotification();
                        if (this.notificationData.getExtraType(this.context) == 1) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > wallpaperrefresh.getLastEditRefresh()) {
                                wallpaperrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        } else if (this.notificationData.getExtraType(this.context) == 2) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > ringtonesrefresh.getLastEditRefresh()) {
                                ringtonesrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        } else if (this.notificationData.getExtraType(this.context) == 3) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > homescreenrefresh.getLastEditRefresh()) {
                                homescreenrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        }
                    }
                } else if (this.notificationData.getType() == this.context.getResources().getInteger(R.integer.notificationtype_cancelbestcontent)) {
                    // This gate also requires a non-null recipient id before the equals
                    // comparison.
                    if (this.signInManager.isSignedIn() && this.notificationData.getIdRecipientUser() != null &&
                            this.signInManager.getId().equals(this.notificationData.getIdRecipientUser())) {

                        if (this.notificationData.getExtraType(this.context) == 1) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > wallpaperrefresh.getLastEditRefresh()) {
                                wallpaperrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        } else if (this.notificationData.getExtraType(this.context) == 2) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > ringtonesrefresh.getLastEditRefresh()) {
                                ringtonesrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        } else if (this.notificationData.getExtraType(this.context) == 3) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > homescreenrefresh.getLastEditRefresh()) {
                                homescreenrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        }
                    }
                } else if (this.notificationData.getType() == this.context.getResources().getInteger(R.integer.notificationtype_ban)) {
                    // A ban resets the authorization to normal and sets the banned flag. The user
                    // is then reread and cached, as in the role branches.
                    if (this.signInManager.isSignedIn() && this.signInManager.getId().equals(this.notificationData.getIdRecipientUser())) {
                        this.signInManager.setAuthorization(this.context.getResources().getInteger(R.integer.userauthorization_normal));
                        this.signInManager.setBanned(this.context.getResources().getInteger(R.integer.user_banned));
                        User signInUser = this.userUtility.getSignInUser();
                        UserCache cache = new UserCache(this.context, this.signInManager, signInUser.getUserId(), signInUser.getCreativeNickname());
                        cache.updateCache(signInUser, System.currentTimeMillis(), false);
                        if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > userrefresh.getRefresh()) {
                            userrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                        }
                    }
                } else if (this.notificationData.getType() == this.context.getResources().getInteger(R.integer.notificationtype_cancelban)) {
                    if (this.signInManager.isSignedIn() && this.signInManager.getId().equals(this.notificationData.getIdRecipientUser())) {
                        // Lifting a ban clears only the banned flag. The authorization the ban set
                        // stays at normal until a later role item changes it.
                        this.signInManager.setBanned(this.context.getResources().getInteger(R.integer.user_notbanned));
                        User signInUser = this.userUtility.getSignInUser();
                        UserCache cache = new UserCache(this.context, this.signInManager, signInUser.getUserId(), signInUser.getCreativeNickname());
                        cache.updateCache(signInUser, System.currentTimeMillis(), false);
                        if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > userrefresh.getRefresh()) {
                            userrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                        }
                    }
                } else if (this.notificationData.getType() == this.context.getResources().getInteger(R.integer.notificationtype_quotehomescreenwallpaper)) {
                    // As with post quotes, no setting is checked here. showNotification checks the
                    // quotes setting, and the homescreen stamp moves either way.
                    if (PermissionUtility.canPostNotifications(this.context) && this.signInManager.isSignedIn() &&
                            this.signInManager.getId().equals(this.notificationData.getIdRecipientUser())) {

                        if (this.notificationData.getExtraType(this.context) == 3) {
                            this.showNotification();
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > homescreenrefresh.getLastEditRefresh()) {
                                homescreenrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        }
                    }
                } else if (this.notificationData.getType() == this.context.getResources().getInteger(R.integer.notificationtype_cancelquotehomescreenwallpaper)) {
                    if (this.signInManager.isSignedIn() && this.signInManager.getId().equals(this.notificationData.getIdRecipientUser())) {
                        // Only extra type 3 moves the homescreen stamp, matching the display
                        // branch.
                        if (this.notificationData.getExtraType(this.context) == 3) {
                            if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > homescreenrefresh.getLastEditRefresh()) {
                                homescreenrefresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                            }
                        }
                    }
                }

                // An explicit idCancel on the item takes precedence: that notification is
                // cancelled and the server is not asked. Zero means the item gave none.
                if (this.notificationData.getIdCancel() != 0L) {
                    this.notifier.cancelNotification(this.notificationData.getIdCancel(), true);
                } else {
                    // Otherwise, only even type codes greater than the follower code start
                    // retryTask. It runs on a new thread, so run returns without waiting for the
                    // server, and the thread is neither kept nor joined.
                    if (this.notificationData.getType() > this.context.getResources().getInteger(R.integer.notificationtype_follower) && this.notificationData.getType() % 2 == 0) {
                        new Thread(this.retryTask).start();
                    }
                }

                // The notification store's stamp moves forward for every non-null item, by the
                // same rule as the section stamps. This happens after any server lookup has been
                // started.
                if (TimeFormatter.parseDatetime(this.notificationData.getDatetime()) > refresh.getLastEditRefresh()) {
                    refresh.setLastEditRefresh(TimeFormatter.parseDatetime(this.notificationData.getDatetime()));
                }
            }
        } catch (Exception e) {
            // An exception anywhere in run, such as a call on a helper the constructor left null,
            // skips everything after it, including the cancel step and the notification stamp.
            new ErrorLogger().logError(this.context, "RunnableMessageService", "run", e.getMessage(), 0, false, 3);
        }
    }
}
