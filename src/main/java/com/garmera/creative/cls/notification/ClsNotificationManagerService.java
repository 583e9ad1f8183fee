/*
 * Plain mutable holder for the values needed to post one system notification: title, text, large
 * icon, timestamp, channel id and description, group key, the Intent to launch, a flag for action
 * buttons, the notification id and the id of its group summary. It has no logic; each getter
 * returns the field as last set. Unset fields keep their defaults of empty strings, null, false or
 * 0.
 */
package com.garmera.creative.cls.notification;

import android.content.Intent;
import android.graphics.Bitmap;

public class ClsNotificationManagerService {

    private String title = "";
    private String text = "";
    private Bitmap largeicon = null;
    private long datetime = 0;
    private String channelid = "";
    private String channeldesc = "";
    private String group = "";
    /**
     * Kept by reference, so later changes to the Intent object show through get_intent.
     */
    private Intent intent = null;
    private boolean showbuttons = false;
    private long id = 0;
    /**
     * An int, unlike the long id, so any value stored here must fit in 32 bits.
     */
    private int summaryid = 0;


    public ClsNotificationManagerService () {

    }


    public String get_channeldesc() {
        return channeldesc;
    }

    public String get_channelid() {
        return channelid;
    }

    public long get_datetime() {
        return datetime;
    }

    public String get_group() {
        return group;
    }

    public long get_id () {
        return id;
    }

    public Intent get_intent() {
        return intent;
    }

    public Bitmap get_largeicon() {
        return largeicon;
    }

    public boolean get_showbuttons() {
        return showbuttons;
    }

    public int get_summaryid() {
        return summaryid;
    }

    public String get_text() {
        return text;
    }

    public String get_title() {
        return title;
    }

    public void set_channeldesc(String channeldesc) {
        this.channeldesc = channeldesc;
    }

    public void set_channelid(String channelid) {
        this.channelid = channelid;
    }

    public void set_datetime(long datetime) {
        this.datetime = datetime;
    }

    public void set_group(String group) {
        this.group = group;
    }

    public void set_id (long id) {
        this.id = id;
    }

    public void set_intent(Intent intent) {
        this.intent = intent;
    }

    public void set_largeicon(Bitmap largeicon) {
        this.largeicon = largeicon;
    }

    public void set_showbuttons(boolean showbuttons) {
        this.showbuttons = showbuttons;
    }

    public void set_summaryid(int summaryid) {
        this.summaryid = summaryid;
    }

    public void set_text(String text) {
        this.text = text;
    }

    public void set_title(String title) {
        this.title = title;
    }

}
