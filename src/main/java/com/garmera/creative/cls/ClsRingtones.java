/*
 * Plain data holder for one ringtone record, with public mutable fields and no logic.
 */
package com.garmera.creative.cls;

public class ClsRingtones {

    public String id;
    public String user;
    public String date;
    public String url;
    public String title;
    public String tags;
    public String text;
    public String size;
    public String duration;
    public int downloads;
    public String author;

}
