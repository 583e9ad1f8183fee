package com.garmera.creative.cls;

/**
 * Data holder for one homescreen entry. Every field but colorpalette is a String, and none is
 * validated or parsed here.
 */
public class ClsHomescreen {

    public String info;

    //informazioni della impostazione

    public String id;

    public String date;

    //data inserimento

    public String user;

    //utente della impostazione

    public String text;

    public String url;

    //url della immagine

    public String tags;

    public String widgeturl;

    public String widgetprovider;

    public String widgetname;

    public String launcherurl;

    public String launcherbackup;

    public String launchername;

    //dati launcher

    public String wallpaperurl;

    //url wallpaper

    public String iconurl;

    public String iconname;

    //dati icone

    public String wallpaperid;

    public int colorpalette;

    //colore della impostazione
}
