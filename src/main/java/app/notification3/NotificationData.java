/*
 * Mutable carrier for everything NotificationUtility needs to post one notification: text, icon,
 * time, channel, click intent, whether to add action buttons, and the ids of the notification and
 * its group summary. Strings default to empty, objects to null and numbers to 0.
 */
package app.notification3;

import android.content.Intent;
import android.graphics.Bitmap;

public class NotificationData {

    private String title = "";
    private String text = "";
    private Bitmap largeIcon = null;
    private long when = 0;
    private String channelId = "";
    private String channelName = "";
    /**
     * showNotificationNow uses this only as the group key, for both the notification and its
     * summary.
     */
    private String subText = "";
    /**
     * Must be set before posting, because showNotificationNow adds a flag to this intent and wraps
     * it; a null here ends that call in its logged catch.
     */
    private Intent contentIntent = null;
    private boolean showActions = false;
    /**
     * Cast to int when posted, so only the low 32 bits count: 4294967297 and 1 address the same
     * notification.
     */
    private long notificationId = 0;
    private int summaryId = 0;

    public NotificationData() {

    }

    public String getChannelName() {
        return this.channelName;
    }

    public String getChannelId() {
        return this.channelId;
    }

    public long getWhen() {
        return this.when;
    }

    public String getSubText() {
        return this.subText;
    }

    public long getNotificationId() {
        return this.notificationId;
    }

    public Intent getContentIntent() {
        return this.contentIntent;
    }

    public Bitmap getLargeIcon() {
        return this.largeIcon;
    }

    public boolean isShowActions() {
        return this.showActions;
    }

    public int getSummaryId() {
        return this.summaryId;
    }

    public String getText() {
        return this.text;
    }

    public String getTitle() {
        return this.title;
    }

    public void setChannelName(String val) {
        this.channelName = val;
    }

    public void setChannelId(String val) {
        this.channelId = val;
    }

    public void setWhen(long val) {
        this.when = val;
    }

    public void setSubText(String val) {
        this.subText = val;
    }

    public void setNotificationId(long val) {
        this.notificationId = val;
    }

    public void setContentIntent(Intent val) {
        this.contentIntent = val;
    }

    public void setLargeIcon(Bitmap val) {
        this.largeIcon = val;
    }

    public void setShowActions(boolean val) {
        this.showActions = val;
    }

    public void setSummaryId(int val) {
        this.summaryId = val;
    }

    public void setText(String val) {
        this.text = val;
    }

    public void setTitle(String val) {
        this.title = val;
    }

}
