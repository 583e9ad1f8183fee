/*
 * Parses one serialized image description into a source or a url with thumbnail, plus dimensions,
 * byte size and a color value, which callers then read through getters. The string is split on
 * "<;;;>" and each segment holds a resource-defined label followed by its value. The layout is
 * chosen by the label the whole string starts with: the source layout reads five segments, the url
 * layout six with the thumbnail second. A parse failure is logged and leaves is_valid false.
 */
package com.garmera.creative.cls.post;

import android.content.Context;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;

public class ClsPostImage {

    private String imagesource;
    private String imageurl;
    private String imagethumb;
    private int imagewidth;
    private int imageheight;
    private int imagesize;
    private int imagecolorpalette;
    private boolean valid;

    public ClsPostImage(Context context, String postimage_string) {

        imagesource = "";
        imageurl = "";
        imagethumb = "";
        imagewidth = 0;
        imageheight = 0;
        imagesize = 0;
        // Default is opaque black in ARGB, kept when no color segment is parsed.
        imagecolorpalette = 0xFF000000;
        valid = false;

        if (postimage_string != null && !postimage_string.isEmpty()) {

            try {

                // split takes a regular expression, but this delimiter holds no special
                // characters, so it matches literally.
                String[] postimage_splitted = postimage_string.split("<;;;>");

                String postimage_width = context.getResources().getString(R.string.postimage_width);
                String postimage_height = context.getResources().getString(R.string.postimage_height);
                String postimage_size = context.getResources().getString(R.string.postimage_size);
                String postimage_colorpalette = context.getResources().getString(R.string.postimage_colorpalette);

                if (postimage_string.startsWith(context.getResources().getString(R.string.postimage_source))) {

                    //immagine con sorgente
                    String postimage_source = context.getResources().getString(R.string.postimage_source);

                    // The value is whatever follows the last occurrence of the label, so a segment
                    // made of the label then "640" yields "640".
                    imagesource = postimage_splitted[0].substring(postimage_splitted[0].lastIndexOf(postimage_source) + postimage_source.length());
                    // Integer.parseInt throws NumberFormatException on stray text or an out-of-int
                    // value, jumping to the catch with valid still false; fields assigned before
                    // the failing line keep their parsed values.
                    imagewidth = Integer.parseInt(postimage_splitted[1].substring(postimage_splitted[1].lastIndexOf(postimage_width) + postimage_width.length()));
                    imageheight = Integer.parseInt(postimage_splitted[2].substring(postimage_splitted[2].lastIndexOf(postimage_height) + postimage_height.length()));
                    imagesize = Integer.parseInt(postimage_splitted[3].substring(postimage_splitted[3].lastIndexOf(postimage_size) + postimage_size.length()));
                    imagecolorpalette = Integer.parseInt(postimage_splitted[4].substring(postimage_splitted[4].lastIndexOf(postimage_colorpalette) + postimage_colorpalette.length()));

                } else if (postimage_string.startsWith(context.getResources().getString(R.string.postimage_url))) {

                    //immagine con url e thumbnail
                    String postimage_url = context.getResources().getString(R.string.postimage_url);
                    String postimage_thumb = context.getResources().getString(R.string.postimage_thumb);

                    // Same label-stripping as the source branch, but width and later fields shift
                    // up one index because the thumbnail occupies segment 1.
                    imageurl = postimage_splitted[0].substring(postimage_splitted[0].lastIndexOf(postimage_url) + postimage_url.length());
                    imagethumb = postimage_splitted[1].substring(postimage_splitted[1].lastIndexOf(postimage_thumb) + postimage_thumb.length());
                    imagewidth = Integer.parseInt(postimage_splitted[2].substring(postimage_splitted[2].lastIndexOf(postimage_width) + postimage_width.length()));
                    imageheight = Integer.parseInt(postimage_splitted[3].substring(postimage_splitted[3].lastIndexOf(postimage_height) + postimage_height.length()));
                    imagesize = Integer.parseInt(postimage_splitted[4].substring(postimage_splitted[4].lastIndexOf(postimage_size) + postimage_size.length()));
                    imagecolorpalette = Integer.parseInt(postimage_splitted[5].substring(postimage_splitted[5].lastIndexOf(postimage_colorpalette) + postimage_colorpalette.length()));

                }

                // Set once the chosen branch finishes without an exception.
                valid = true;

            } catch (Exception e) {

                new ClsError().add_error(context, "ClsPostImage", "ClsPostImage", e.getMessage(), 0,false,3);

            }

        }

    }

    /**
     * True only when the url layout supplied a non-empty url; a source-layout image leaves it
     * empty.
     */
    public boolean check_imageurl() {

        boolean check = false;

        if (imageurl != null && !imageurl.isEmpty()) {

            check = true;

        }

        return check;

    }

    public boolean check_imagethumb() {

        boolean check = false;

        if (imagethumb != null && !imagethumb.isEmpty()) {

            check = true;

        }

        return check;

    }

    public int get_imagecolorpalette() {
        return imagecolorpalette;
    }

    public int get_imageheight() {
        return imageheight;
    }

    public int get_imagesize() {
        return imagesize;
    }

    public String get_imagesource() {
        return imagesource;
    }

    public String get_imagethumb() {
        return imagethumb;
    }

    public String get_imageurl() {
        return imageurl;
    }

    public int get_imagewidth() {
        return imagewidth;
    }

    public boolean is_valid() {

        return valid;

    }

}
