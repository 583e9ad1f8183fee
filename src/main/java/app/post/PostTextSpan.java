/*
 * Parses one serialized text span, a string of fields joined by "<;;>", into start, end, flags, an
 * object type and an optional value. Each field is read as the text after the last occurrence of
 * its resource-defined marker. The object type decides whether a fifth value field is read.
 * isParsed tells callers whether the whole string was accepted, and the isObject checks compare
 * the object type against resource strings.
 */
package app.post;

import android.content.Context;

import com.garmera.creative.R;

import app.core.ErrorLogger;

public class PostTextSpan {

    private final Context context;
    private int start;
    private int end;
    private int flags;
    private String object;
    private String value;
    /**
     * True only after every required field has parsed; getPostImages drops spans where it stays
     * false.
     */
    private boolean parsed;

    public PostTextSpan(Context context, String extra) {

        this.context = context;
        this.start = 0;
        this.end = 0;
        this.flags = 0;
        // These defaults remain for null or empty input and for too few parts. After an exception
        // partway through, fields set before it keep their parsed values.
        this.object = "";
        this.value = "";
        this.parsed = false;

        try {

            if(extra != null && !extra.isEmpty()) {

                String[] spancomponents = extra.split("<;;>");
                // Fewer parts than the resource-defined minimum leave the span unparsed, with its
                // defaults.
                if(spancomponents.length >= context.getResources().getInteger(R.integer.posttextspan_validsplit)) {

                    String span_start = context.getResources().getString(R.string.posttextspan_start);
                    String span_end = context.getResources().getString(R.string.posttextspan_end);
                    String span_flags = context.getResources().getString(R.string.posttextspan_flags);
                    String span_object = context.getResources().getString(R.string.posttextspan_object);
                    String span_value = context.getResources().getString(R.string.posttextspan_value);

                    String start = spancomponents[0];
                    int index_start = start.lastIndexOf(span_start);
                    // Takes everything after the last marker occurrence, so a component ending in
                    // the marker followed by 12 gives start 12. A non-number throws and leaves
                    // parsed false.
                    this.start = Integer.parseInt(start.substring((index_start + span_start.length())));

                    String end = spancomponents[1];
                    int index_end = end.lastIndexOf(span_end);
                    this.end = Integer.parseInt(end.substring((index_end + span_end.length())));

                    String flags = spancomponents[2];
                    int index_flags = flags.lastIndexOf(span_flags);
                    this.flags = Integer.parseInt(flags.substring((index_flags + span_flags.length())));

                    String object = spancomponents[3];
                    int index_object = object.lastIndexOf(span_object);
                    // The object text is kept raw; the isObject methods compare it with resource
                    // strings.
                    this.object = object.substring((index_object + span_object.length()));

                    // Only image, color and size spans carry a value, read from the fifth part. If
                    // there is no fifth part, the access throws and parsed stays false.
                    if(this.isObjectImage() || this.isObjectColor() || this.isObjectSize()) {

                        String val = spancomponents[4];
                        int index_value = val.lastIndexOf(span_value);
                        this.value = val.substring((index_value + span_value.length()));

                    }

                    // Set last so that any exception above leaves it false.
                    this.parsed = true;
                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(context, "ClsPostTextSpan", "ClsPostTextSpan", e.getMessage(), 0, false, 3);
        }

    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getFlags() {
        return flags;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns false after logging on any exception, like the other isObject checks.
     */
    public boolean isObjectColor() {

        try {
            return object.equals(context.getResources().getString(R.string.posttextspan_object_color));
        }
        catch (Exception e) {
            new ErrorLogger().logError(context, "ClsPostTextSpan", "is_spanobjectcolor", e.getMessage(), 0, false, 3);
        }

        return false;
    }

    public boolean isObjectImage() {

        try {
            return object.equals(context.getResources().getString(R.string.posttextspan_object_image));
        }
        catch (Exception e) {
            new ErrorLogger().logError(context, "ClsPostTextSpan", "is_spanobjectimage", e.getMessage(), 0, false, 3);
        }

        return false;
    }

    public boolean isObjectSize() {

        try {
            return object.equals(context.getResources().getString(R.string.posttextspan_object_size));
        }
        catch (Exception e) {
            new ErrorLogger().logError(context, "ClsPostTextSpan", "is_spanobjectsize", e.getMessage(), 0, false, 3);
        }

        return false;
    }

    public boolean isObjectBold() {

        try {
            return object.equals(context.getResources().getString(R.string.posttextspan_object_bold));
        }
        catch (Exception e) {
            new ErrorLogger().logError(context, "ClsPostTextSpan", "is_spanobjectbold", e.getMessage(), 0, false, 3);
        }

        return false;

    }

    public boolean isParsed() {
        return parsed;
    }

}
