/*
 * Plain data holder for one post: public fields, no methods, set directly by whoever builds it.
 */
package com.garmera.creative.cls;

public class ClsPost {

    public String id;
    public String datetime;
    public String editdatetime;
    public String user;
    public int type;
    public String text;
    public String extra;
    public int shared;
    public int comments;
    public int likes;
    public String tags;
    public int likeuser;

}
