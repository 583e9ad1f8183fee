/*
 * Checks user text against up to four banned patterns, each enabled by its own flag: separator
 * tokens, '#', '@' and web-address prefixes. Each private check returns true when the text passes,
 * meaning it lacks the pattern. A check returns false when the pattern is found or when it throws.
 */
package app.core;

import android.content.Context;

public abstract class TextUtility {

    private static boolean checkMention(Context context, String text) {
        boolean return_boolean;

        try {
            if (text.contains("@")) {
                return_boolean = false;
            } else {
                return_boolean = true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsTextUtility", "check_mention", e.getMessage(), 0, false, 3);
            return_boolean = false;
        }
        return return_boolean;
    }

    /**
     * Rejects any of the three bracketed separator tokens, so "a<;;>b" fails while "a;b" passes.
     */
    private static boolean checkSeparator(Context context, String text) {
        boolean return_boolean;

        try {
            if (text.contains("<;>") || text.contains("<;;>") || text.contains("<;;;>")) {
                return_boolean = false;
            } else {
                return_boolean = true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsTextUtility", "check_separator", e.getMessage(), 0, false, 3);
            return_boolean = false;
        }
        return return_boolean;
    }

    private static boolean checkTag(Context context, String text) {
        boolean return_boolean;

        try {
            if (text.contains("#")) {
                return_boolean = false;
            } else {
                return_boolean = true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsTextUtility", "check_tag", e.getMessage(), 0, false, 3);
            return_boolean = false;
        }
        return return_boolean;
    }

    private static boolean checkUrl(Context context, String text) {
        boolean return_boolean;

        try {
            if (text.toLowerCase().contains("http://") || text.toLowerCase().contains("https://") || text.toLowerCase().contains("www.")) {
                return_boolean = false;
            } else {
                return_boolean = true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsTextUtility", "check_url", e.getMessage(), 0, false, 3);
            return_boolean = false;
        }
        return return_boolean;
    }

    public static boolean checkValidText(Context context, String text, boolean separator, boolean tag, boolean mention, boolean url) {
        boolean return_boolean = true;

        try {
            if (text != null && !text.isEmpty()) {
                if (separator && !checkSeparator(context, text)) return_boolean = false;
                if (return_boolean) {
                    if (tag && !checkTag(context, text)) return_boolean = false;
                }
                if (return_boolean) {
                    if (mention && !checkMention(context, text)) return_boolean = false;
                }
                if (return_boolean) {
                    if (url && !checkUrl(context, text)) return_boolean = false;
                }
            }
        } catch (Exception e) {new ErrorLogger().logError(context, "ClsTextUtility", "check_validtext", e.getMessage(), 0, false, 3);}

        return return_boolean;
    }
}
