/*
 * A plain data holder for one comment's fields, all kept as strings.
 */
package com.garmera.creative.cls;

public class ClsComment {

    public String id;
    public String user;
    public String datetime;
    public String text;
    public String reference;

}
