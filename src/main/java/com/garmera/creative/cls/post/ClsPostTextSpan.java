/*
 * Parses one serialized text-span record from the post editor into start and end offsets, flags,
 * an object kind and an optional value. The record is split on "<;;>"; each segment holds a
 * resource-defined label followed by its value, and at least a resource-defined count of segments
 * must be present. The object kind decides whether a fifth value segment is read: image, color and
 * size spans carry one, others such as bold get an empty value. The is_spanobject methods compare
 * the kind to resource strings, and is_valid reports whether parsing finished.
 */
package com.garmera.creative.cls.post;

import android.content.Context;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;

public class ClsPostTextSpan {

    /**
     * Kept after construction because the is_spanobject methods read resource strings on every
     * call.
     */
    private final Context context;
    private int spanstart;
    private int spanend;
    private int spanflags;
    private String spanobject;
    private String spanvalue;
    private boolean valid;

    public ClsPostTextSpan(Context context, String posttextspan_string) {

        this.context = context;
        spanstart = 0;
        spanend = 0;
        spanflags = 0;
        spanobject = "";
        spanvalue = "";
        valid = false;

        if (posttextspan_string != null && !posttextspan_string.isEmpty()) {

            try {

                String[] posttextspan_splitted = posttextspan_string.split("<;;>");

                // Too few segments skip parsing entirely and leave valid false without logging
                // anything.
                if (posttextspan_splitted.length >= context.getResources().getInteger(R.integer.posttextspan_validsplit)) {

                    String posttextspan_start = context.getResources().getString(R.string.posttextspan_start);
                    String posttextspan_end = context.getResources().getString(R.string.posttextspan_end);
                    String posttextspan_flags = context.getResources().getString(R.string.posttextspan_flags);
                    String posttextspan_object = context.getResources().getString(R.string.posttextspan_object);
                    String posttextspan_value = context.getResources().getString(R.string.posttextspan_value);

                    // Text after the last occurrence of the label is parsed, e.g. the label
                    // followed by "12" gives 12; a non-numeric remainder throws and is logged with
                    // valid still false.
                    spanstart = Integer.parseInt(posttextspan_splitted[0].substring(posttextspan_splitted[0].lastIndexOf(posttextspan_start) + posttextspan_start.length()));
                    spanend = Integer.parseInt(posttextspan_splitted[1].substring(posttextspan_splitted[1].lastIndexOf(posttextspan_end) + posttextspan_end.length()));
                    spanflags = Integer.parseInt(posttextspan_splitted[2].substring(posttextspan_splitted[2].lastIndexOf(posttextspan_flags) + posttextspan_flags.length()));
                    // Must be set before the checks below, since they compare spanobject to the
                    // kind strings.
                    spanobject = posttextspan_splitted[3].substring(posttextspan_splitted[3].lastIndexOf(posttextspan_object) + posttextspan_object.length());

                    if (is_spanobjectimage() || is_spanobjectcolor() || is_spanobjectsize()) {

                        // Index 4 is read only for these kinds; if the segment is missing, the
                        // index error is caught and valid stays false.
                        spanvalue = posttextspan_splitted[4].substring(posttextspan_splitted[4].lastIndexOf(posttextspan_value) + posttextspan_value.length());

                    } else {

                        spanvalue = "";

                    }

                    valid = true;

                }

            } catch (Exception e) {

                new ClsError().add_error(context, "ClsPostTextSpan", "ClsPostTextSpan", e.getMessage(), 0,false,3);

            }

        }

    }

    /**
     * Exact, case-sensitive match against the resource string; false if reading the resource
     * throws.
     */
    public boolean is_spanobjectimage() {

        boolean isspanobjectimage = false;

        try {

            isspanobjectimage = spanobject.equals(context.getResources().getString(R.string.posttextspan_object_image));

        } catch (Exception e) {

            new ClsError().add_error(context, "ClsPostTextSpan", "is_spanobjectimage", e.getMessage(), 0,false,3);

        }

        return isspanobjectimage;

    }

    public boolean is_spanobjectcolor() {

        boolean isspanobjectcolor = false;

        try {

            isspanobjectcolor = spanobject.equals(context.getResources().getString(R.string.posttextspan_object_color));

        } catch (Exception e) {

            new ClsError().add_error(context, "ClsPostTextSpan", "is_spanobjectcolor", e.getMessage(), 0,false,3);

        }

        return isspanobjectcolor;

    }

    /**
     * Of the four kinds checked here, only bold carries no value segment.
     */
    public boolean is_spanobjectbold() {

        boolean isspanobjectbold = false;

        try {

            isspanobjectbold = spanobject.equals(context.getResources().getString(R.string.posttextspan_object_bold));

        } catch (Exception e) {

            new ClsError().add_error(context, "ClsPostTextSpan", "is_spanobjectbold", e.getMessage(), 0,false,3);

        }

        return isspanobjectbold;

    }

    public boolean is_spanobjectsize() {

        boolean isspanobjectsize = false;

        try {

            isspanobjectsize = spanobject.equals(context.getResources().getString(R.string.posttextspan_object_size));

        } catch (Exception e) {

            new ClsError().add_error(context, "ClsPostTextSpan", "is_spanobjectsize", e.getMessage(), 0,false,3);

        }

        return isspanobjectsize;

    }

    public int get_spanend() {
        return spanend;
    }

    public int get_spanflags() {
        return spanflags;
    }

    public int get_spanstart() {
        return spanstart;
    }

    public String get_spanvalue() {
        return spanvalue;
    }

    public boolean is_valid() {

        return valid;

    }

}
