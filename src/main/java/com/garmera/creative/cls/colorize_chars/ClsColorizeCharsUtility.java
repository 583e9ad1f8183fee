/*
 * Pulls hashtag and mention tokens out of a ClsColorizeChars object's list of valid characters,
 * checks such lists for repeats that differ only by letter case, and turns a tapped token into
 * navigation. The constructor builds a sign-in object and a user utility, which the mention branch
 * and the account-link branch of the click handler both reuse. Every public method catches any
 * exception, reports it through ClsError under its own method name, and then returns or stops with
 * whatever it had built so far. The click handler picks a target activity from the token's prefix
 * or URL pattern, fills a Bundle for it, and starts an activity only when it actually built an
 * intent.
 */
package com.garmera.creative.cls.colorize_chars;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.garmera.creative.R;
import com.garmera.creative.author.AuthorActivity;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.homescreen.ClsHomescreen;
import com.garmera.creative.cls.homescreen.ClsHomescreenUtility;
import com.garmera.creative.cls.initialize_content_vars.ClsInitializeContentVarsUtility;
import app.mockup2.Mockup;
import app.mockup2.MockupUtility;
import app.post.Post;
import app.post.PostUtility;
import com.garmera.creative.cls.ringtones.ClsRingtones;
import com.garmera.creative.cls.ringtones.ClsRingtonesUtility;
import com.garmera.creative.cls.user.ClsSignIn;
import com.garmera.creative.cls.user.ClsUser;
import com.garmera.creative.cls.user.ClsUserUtility;
import app.item.Wallpaper;
import app.item.WallpaperUtility;
import com.garmera.creative.community.CommunityPost;
import com.garmera.creative.homescreen.HomescreenCard;
import com.garmera.creative.mockup.MockupCard;
import com.garmera.creative.ringtones.RingtonesCard;
import com.garmera.creative.search.SearchActivity;
import com.garmera.creative.wallpaper.WallpaperCard;

import java.util.ArrayList;

/**
 * Holds one Context for its whole life and uses it for string resources, for every helper it
 * creates and for starting activities.
 */
public class ClsColorizeCharsUtility {

    /**
     * Supplied by the caller and never replaced, so every helper and intent created later is bound
     * to this same Context.
     */
    private final Context context;
    /**
     * Left null if the constructor's try block fails; it is passed to every ClsUser the click
     * handler creates.
     */
    private ClsSignIn signin;
    /**
     * Built from the same signin object; the mention branch and the account branch of the click
     * handler call it to validate and bundle users.
     */
    private ClsUserUtility userutility;

    /**
     * Appended after every tag in get_tags, including the last one, so the tags "a" and "b"
     * produce "a,b," with a trailing separator.
     */
    public static final String TAG_SEPARATOR = ",";

    /**
     * If building either helper throws, the error is reported and the object is still returned,
     * with signin and/or userutility left null.
     */
    public ClsColorizeCharsUtility(Context context) {
        this.context = context;

        try {
            this.signin = new ClsSignIn(context);
            this.userutility = new ClsUserUtility(context, this.signin);
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsColorizeCharsUtility", "ClsColorizeCharsUtility", e.getMessage(), 0, false, 3);
        }
    }

    public String get_tags(ClsColorizeChars colorizechars) {
        StringBuilder result = new StringBuilder();
        try {
            // A null list gives an empty string. A null colorizechars throws here, and the catch
            // also leads to an empty string.
            if (colorizechars.get_validchars() != null) {
                for (int i = 0; i < colorizechars.get_validchars().size(); i++) {
                    if (colorizechars.get_validchars().get(i) != null && !colorizechars.get_validchars().get(i).isEmpty() && colorizechars.get_validchars().get(i).startsWith("#")) {
                        // replace removes every '#', not just the leading one, so "#a#b" becomes
                        // the tag "ab".
                        String newtag = colorizechars.get_validchars().get(i).replace("#", "");
                        if (!newtag.isEmpty()) {
                            result.append(newtag).append(ClsColorizeCharsUtility.TAG_SEPARATOR);
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsColorizeCharsUtility", "get_tags", e.getMessage(), 0, false, 3);
        }
        // On an exception partway through, the tags appended before it are still returned.
        return result.toString();
    }

    /**
     * Uses the same filter as get_tags but returns the tags as list items with no separator, so
     * ["#sky", "#sea"] gives ["sky", "sea"].
     */
    public ArrayList<String> get_listtags(ClsColorizeChars colorizechars) {
        ArrayList<String> result = new ArrayList<>();
        try {
            if (colorizechars.get_validchars() != null) {
                for (int i = 0; i < colorizechars.get_validchars().size(); i++) {
                    if (colorizechars.get_validchars().get(i) != null && !colorizechars.get_validchars().get(i).isEmpty() && colorizechars.get_validchars().get(i).startsWith("#")) {
                        String newtag = colorizechars.get_validchars().get(i).replace("#", "");
                        if (!newtag.isEmpty()) {
                            result.add(newtag);
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsColorizeCharsUtility", "get_listtags", e.getMessage(), 0, false, 3);
        }
        return result;
    }

    public ArrayList<String> get_listmentions(ClsColorizeChars colorizechars) {
        ArrayList<String> result = new ArrayList<>();
        try {
            if (colorizechars.get_validchars() != null) {
                for (int i = 0; i < colorizechars.get_validchars().size(); i++) {
                    if (colorizechars.get_validchars().get(i) != null && !colorizechars.get_validchars().get(i).isEmpty() && colorizechars.get_validchars().get(i).startsWith("@")) {
                        String newmention = colorizechars.get_validchars().get(i).replace("@", "");
                        if (!newmention.isEmpty()) {
                            result.add(newmention);
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsColorizeCharsUtility", "get_listmentions", e.getMessage(), 0, false, 3);
        }
        return result;
    }

    /**
     * Compares each pair once (y starts at i + 1), without regard to letter case, so ["Art",
     * "sky", "art"] returns true. An empty list, a one-item list or a null list returns false.
     */
    public boolean check_duplicatetags(ArrayList<String> tags) {
        boolean result = false;
        try {
            for (int i = 0; i < tags.size(); i++) {
                for (int y = i + 1; y < tags.size(); y++) {
                    // A null element throws here. Because the loops stop at the first match, an
                    // exception can only happen before any match is found, so the catch always
                    // leaves false.
                    if (tags.get(i).equalsIgnoreCase(tags.get(y))) {
                        result = true;
                        break;
                    }
                }
                // The inner break only leaves the y loop, so this second break is what stops the
                // outer scan once a pair is found.
                if (result) {
                    break;
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsColorizeCharsUtility", "check_duplicatetags", e.getMessage(), 0, false, 3);
        }
        return result;
    }

    /**
     * Same pairwise, case-insensitive scan as check_duplicatetags: ["Ann", "ann"] returns true,
     * and a null list returns false after the error is reported.
     */
    public boolean check_duplicatementions(ArrayList<String> mentions) {
        boolean result = false;
        try {
            for (int i = 0; i < mentions.size(); i++) {
                for (int y = i + 1; y < mentions.size(); y++) {
                    if (mentions.get(i).equalsIgnoreCase(mentions.get(y))) {
                        result = true;
                        break;
                    }
                }
                if (result) {
                    break;
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsColorizeCharsUtility", "check_duplicatementions", e.getMessage(), 0, false, 3);
        }
        return result;
    }

    /**
     * Routes a tapped token to a screen. '#' tokens open SearchActivity on tab tabcontent, '@'
     * tokens open a validated author, and http(s) links open a matching in-app card or an external
     * viewer. Any other text does nothing.
     */
    public void execute_colorizecharsclick(String chars, int tabcontent) {
        try {
            String search;
            Bundle extras;
            // Stays null unless a branch validates its target; the final check depends on that to
            // skip startActivity.
            Intent intent = null;

            if (chars.startsWith("#")) {
                // "#sky" becomes the search text "sky". A bare "#" leaves it empty, so no intent
                // is built and nothing opens.
                search = chars.replace("#", "");

                if (!search.isEmpty()) {
                    extras = new Bundle();
                    extras.putInt("tab", tabcontent);
                    extras.putString("search", search);

                    intent = new Intent(this.context, SearchActivity.class);
                    intent.putExtras(extras);
                }
            } else if (chars.startsWith("@")) {
                search = chars.replace("@", "");

                // The nickname is taken from the token without any lookup. If
                // check_usercreativenickname rejects it, intent stays null and the tap is ignored.
                ClsUser user = new ClsUser(context, this.signin);
                user.set_creativenickname(search);
                if (userutility.check_usercreativenickname(user)) {
                    extras = userutility.set_userbundle(user, null, false);
                    // Every in-app branch sets refresh to 0 and passes the bundle to
                    // set_initializecontentvarsbundle before the intent is built.
                    extras.putLong("refresh", 0);

                    (new ClsInitializeContentVarsUtility(this.context)).set_initializecontentvarsbundle(null, extras);

                    intent = new Intent(this.context, AuthorActivity.class);
                    intent.putExtras(extras);
                }
            } else {
                if (chars.toLowerCase().startsWith("http://") || chars.toLowerCase().startsWith("https://")) {
                    // The branches are checked in order and the first matching pattern wins, so a
                    // URL containing several server patterns is routed by the earliest one.
                    if (chars.contains(this.context.getResources().getString(R.string.serverurl_cardwallpaper)) || chars.contains(this.context.getResources().getString(R.string.serverurl_cardwallpaper_alternative))) {
                        // Rewrites the alternative host form into the primary one, so both
                        // spellings of the link are handled the same way afterwards.
                        String fixchars = chars.replace(this.context.getResources().getString(R.string.serverurl_cardwallpaper_alternative), this.context.getResources().getString(R.string.serverurl_cardwallpaper));

                        WallpaperUtility wallpaperutility = new WallpaperUtility(this.context);
                        Wallpaper wallpaper = new Wallpaper(this.context);
                        // The id is everything after the last "?id=" (4 characters), so
                        // ".../card?id=42" gives "42". Any parameters after the id stay in it. If
                        // "?id=" is missing, lastIndexOf returns -1 and substring(3) keeps the
                        // whole URL minus its first three characters.
                        wallpaper.setId(fixchars.substring(fixchars.lastIndexOf("?id=") + 4));

                        if (wallpaperutility.isValidWallpaper(wallpaper)) {
                            extras = wallpaperutility.wallpaperToBundle(wallpaper);
                            extras.putLong("refresh", 0);
                            // scrollcomment is false in every content-card branch, so the card
                            // opens at its top rather than at its comments.
                            extras.putBoolean("scrollcomment", false);

                            (new ClsInitializeContentVarsUtility(this.context)).set_initializecontentvarsbundle(null, extras);

                            intent = new Intent(this.context, WallpaperCard.class);
                            intent.putExtras(extras);
                        }

                    } else if (chars.contains(this.context.getResources().getString(R.string.serverurl_cardringtones)) || chars.contains(this.context.getResources().getString(R.string.serverurl_cardringtones_alternative))) {
                        // Same alternative-to-primary rewrite and same id extraction as the
                        // wallpaper branch, applied to the ringtone patterns.
                        String fixchars = chars.replace(this.context.getResources().getString(R.string.serverurl_cardringtones_alternative), this.context.getResources().getString(R.string.serverurl_cardringtones));

                        ClsRingtonesUtility ringtonesutility = new ClsRingtonesUtility(this.context);
                        ClsRingtones ringtones = new ClsRingtones(this.context);
                        ringtones.set_id(fixchars.substring(fixchars.lastIndexOf("?id=") + 4));

                        if (ringtonesutility.check_ringtonesid(ringtones)) {
                            extras = ringtonesutility.set_ringtonesbundle(ringtones);
                            extras.putLong("refresh", 0);
                            extras.putBoolean("scrollcomment", false);

                            (new ClsInitializeContentVarsUtility(this.context)).set_initializecontentvarsbundle(null, extras);

                            intent = new Intent(this.context, RingtonesCard.class);
                            intent.putExtras(extras);
                        }

                    } else if (chars.contains(this.context.getResources().getString(R.string.serverurl_cardhomescreen)) || chars.contains(this.context.getResources().getString(R.string.serverurl_cardhomescreen_alternative))) {
                        // Homescreen links follow the same rewrite, "?id=" extraction and
                        // validation order as the branches above.
                        String fixchars = chars.replace(this.context.getResources().getString(R.string.serverurl_cardhomescreen_alternative), this.context.getResources().getString(R.string.serverurl_cardhomescreen));

                        ClsHomescreenUtility homescreenutility = new ClsHomescreenUtility(this.context);
                        ClsHomescreen homescreen = new ClsHomescreen(this.context);
                        homescreen.set_id(fixchars.substring(fixchars.lastIndexOf("?id=") + 4));

                        if (homescreenutility.check_homescreenid(homescreen)) {
                            extras = homescreenutility.set_homescreenbundle(homescreen);
                            extras.putLong("refresh", 0);
                            extras.putBoolean("scrollcomment", false);

                            (new ClsInitializeContentVarsUtility(this.context)).set_initializecontentvarsbundle(null, extras);

                            intent = new Intent(this.context, HomescreenCard.class);
                            intent.putExtras(extras);
                        }

                    } else if (chars.contains(this.context.getResources().getString(R.string.serverurl_cardpost)) || chars.contains(this.context.getResources().getString(R.string.serverurl_cardpost_alternative))) {
                        // Post links are parsed the same way. The Post is built with a null second
                        // argument and only its id set before validation.
                        String fixchars = chars.replace(this.context.getResources().getString(R.string.serverurl_cardpost_alternative), this.context.getResources().getString(R.string.serverurl_cardpost));

                        PostUtility postutility = new PostUtility(this.context);
                        Post post = new Post(this.context, null);
                        post.setId(fixchars.substring(fixchars.lastIndexOf("?id=") + 4));

                        if (postutility.isPostValid(post)) {
                            extras = postutility.toBundle(post);
                            extras.putLong("refresh", 0);
                            extras.putBoolean("scrollcomment", false);

                            (new ClsInitializeContentVarsUtility(this.context)).set_initializecontentvarsbundle(null, extras);

                            intent = new Intent(this.context, CommunityPost.class);
                            intent.putExtras(extras);
                        }

                    } else if (chars.contains(this.context.getResources().getString(R.string.serverurl_cardmockup)) || chars.contains(this.context.getResources().getString(R.string.serverurl_cardmockup_alternative))) {
                        // Mockup links use the same rewrite and id extraction, with the id set
                        // through setMockupId.
                        String fixchars = chars.replace(this.context.getResources().getString(R.string.serverurl_cardmockup_alternative), this.context.getResources().getString(R.string.serverurl_cardmockup));

                        MockupUtility mockuputility = new MockupUtility(this.context);
                        Mockup mockup = new Mockup(this.context);
                        mockup.setMockupId(fixchars.substring(fixchars.lastIndexOf("?id=") + 4));

                        if (mockuputility.isValidMockup(mockup)) {
                            extras = mockuputility.mockupToBundle(mockup);
                            extras.putLong("refresh", 0);
                            extras.putBoolean("scrollcomment", false);

                            (new ClsInitializeContentVarsUtility(this.context)).set_initializecontentvarsbundle(null, extras);

                            intent = new Intent(this.context, MockupCard.class);
                            intent.putExtras(extras);
                        }

                    } else if (chars.contains(this.context.getResources().getString(R.string.serverurl_cardaccount)) || chars.contains(this.context.getResources().getString(R.string.serverurl_cardaccount_alternative)) || chars.contains(this.context.getResources().getString(R.string.serverurl_cardaccountnickname)) || chars.contains(this.context.getResources().getString(R.string.serverurl_cardaccountnickname_alternative))) {
                        // Both alternative forms are rewritten in one chain, so a link in either
                        // the account form or the nickname form ends up in its primary form.
                        String fixchars = chars.replace(this.context.getResources().getString(R.string.serverurl_cardaccount_alternative), this.context.getResources().getString(R.string.serverurl_cardaccount))
                                .replace(this.context.getResources().getString(R.string.serverurl_cardaccountnickname_alternative), this.context.getResources().getString(R.string.serverurl_cardaccountnickname));

                        ClsUser user = null;

                        // The id form is checked before the nickname form, so a URL containing
                        // both is treated as an id link.
                        if (fixchars.contains(this.context.getResources().getString(R.string.serverurl_cardaccount))) {
                            user = new ClsUser(this.context, this.signin);
                            user.set_id(fixchars.substring(fixchars.lastIndexOf("?id=") + 4));
                        } else if (fixchars.contains(this.context.getResources().getString(R.string.serverurl_cardaccountnickname))) {
                            user = new ClsUser(this.context, this.signin);
                            // The nickname is everything after the last "?nickname=" (10
                            // characters), so ".../user?nickname=ann" gives "ann".
                            user.set_creativenickname(fixchars.substring(fixchars.lastIndexOf("?nickname=") + 10));
                        }

                        // The user is accepted if either its id or its nickname checks out;
                        // whichever field was not set is simply left unset on the ClsUser.
                        if (userutility.check_userid(user) || userutility.check_usercreativenickname(user)) {
                            extras = userutility.set_userbundle(user, null, false);
                            extras.putLong("refresh", 0);

                            (new ClsInitializeContentVarsUtility(this.context)).set_initializecontentvarsbundle(null, extras);

                            intent = new Intent(this.context, AuthorActivity.class);
                            intent.putExtras(extras);
                        }
                    }

                    // links not handled in the app are opened externally
                    if (intent == null) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(chars).normalizeScheme());
                    }
                }
            }

            // Covers every case where no branch built an intent: a bare '#', an unknown mention,
            // or plain text.
            if (intent != null) {
                this.context.startActivity(intent);
            }

        } catch (Exception e) {
            // Any failure while parsing, validating or starting the activity ends up here, and the
            // tap then has no visible effect apart from the reported error.
            new ClsError().add_error(context, "ClsColorizeCharsUtility", "execute_colorizecharsclick", e.getMessage(), 0, false, 3);
        }
    }

}
