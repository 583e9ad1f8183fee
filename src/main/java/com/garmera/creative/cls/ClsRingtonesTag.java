/*
 * Plain record of one ringtone tag: its id, display name and image URL.
 */
package com.garmera.creative.cls;

public class ClsRingtonesTag {

    public String id;

    public String name;

    public String url;

}
