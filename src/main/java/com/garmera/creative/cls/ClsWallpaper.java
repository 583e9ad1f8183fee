/*
 * Plain data holder for one wallpaper record, with public mutable fields and no logic.
 * colorpalette and downloads are ints; the rest are strings.
 */
package com.garmera.creative.cls;

public class ClsWallpaper {
    
    public String id;
    public String user;
    public String date;
    public String url;
    public String thumb;
    public String title;
    public String tags;
    public String text;
    public String size;
    public String resolution;
    public String credit;
    public int colorpalette;
    public int downloads;

}
