/*
 * Checks user-entered text against up to four rules chosen by flags and reports whether it passes.
 * The rules are: no separator tokens, no "#", no "@", and no web-address prefixes. check_validtext
 * runs the enabled checks in order and returns false at the first one that fails. Exceptions are
 * logged through ClsError.
 */
package com.garmera.creative.cls;

import android.content.Context;

public class ClsTextUtility {

    public static boolean check_validtext (Context context, String text, boolean checkseparator, boolean checktag, boolean checkmention, boolean checkurl) {

        boolean validtext = true;

        try {

            // Null or empty text skips every check and is reported as valid.
            if (text != null && !text.isEmpty()) {

                if (checkseparator) {

                    validtext = check_separator(context, text);

                    if (!validtext) { return false; }

                }

                if (checktag) {

                    validtext = check_tag(context, text);

                    if (!validtext) { return false; }

                }

                if (checkmention) {

                    validtext = check_mention(context, text);

                    if (!validtext) { return false; }

                }

                if (checkurl) {

                    validtext = check_url(context, text);

                    if (!validtext) { return false; }

                }

            }

        } catch (Exception e) {

            // After an exception the result of the last completed check stands, or true if none
            // ran.
            new ClsError().add_error(context, "ClsTextUtility", "check_validtext", e.getMessage(), 0, false, 3);

        }

        return validtext;

    }

    private static boolean check_separator(Context context, String text) {

        // Each private check starts at false, so one that throws reports the text as invalid.
        boolean validseparator = false;

        try {

             // Any of the three tokens rejects the text; "a<;>b" fails while "a;b" passes.
             if (!text.contains("<;>") && !text.contains("<;;>") && !text.contains("<;;;>")) {

                 validseparator = true;

             }

        } catch (Exception e) {

            new ClsError().add_error(context, "ClsTextUtility", "check_separator", e.getMessage(), 0, false, 3);

        }

        return validseparator;

    }

    private static boolean check_tag(Context context, String text) {

        boolean validtag = false;

        try {

            // Any "#" anywhere fails, including one not followed by a word.
            validtag = !text.contains("#");

        } catch (Exception e) {

            new ClsError().add_error(context, "ClsTextUtility", "check_tag", e.getMessage(), 0, false, 3);

        }

        return validtag;

    }

    private static boolean check_mention(Context context, String text) {

        boolean validmention = false;

        try {

            // Any "@" fails, so an email address is rejected as well.
            validmention = !text.contains("@");

        } catch (Exception e) {

            new ClsError().add_error(context, "ClsTextUtility", "check_mention", e.getMessage(), 0, false, 3);

        }

        return validmention;

    }

    private static boolean check_url(Context context, String text) {

        boolean validurl = false;

        try {

            if (!text.toLowerCase().contains("http://") && !text.toLowerCase().contains("https://") && !text.toLowerCase().contains("www.")) {

                validurl = true;

            }

        } catch (Exception e) {

            new ClsError().add_error(context, "ClsTextUtility", "check_url", e.getMessage(), 0, false, 3);

        }

        return validurl;

    }

}
