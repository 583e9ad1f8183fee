package app.homescreen;

import analytics.AnalyticsHelper;
import app.core.ErrorLogger;
import app.core.SettingsPreferences;
import app.session.SignInManager;
import app.session.User;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.garmera.creative.homescreen.HomescreenCard;

import org.json.JSONObject;

/**
 * Converts cards between Bundle, Intent extras and JSON using one shared set of key names, and
 * builds related intents and layout managers. Every method logs and swallows its own exceptions,
 * so callers get a default or partly filled result instead of an exception.
 */
public class HomescreenUtility {

    private final Context context;

    public HomescreenUtility(Context context) {
        this.context = context;
    }

    /**
     * A card counts as valid only with a non-null, non-empty status that is not deleted. The to*
     * methods write no card fields for an invalid card.
     */
    public boolean isValid(HomescreenCard2 homescreencard) {
        return (homescreencard != null && homescreencard.getStatus() != null && !homescreencard.getStatus().isEmpty() && !homescreencard.isDeleted());
    }

    /**
     * The owner is taken from the title, which is the field the "user" key carries.
     */
    public boolean hasUser(HomescreenCard2 homescreencard) {
        return (homescreencard != null && homescreencard.getTitle() != null && !homescreencard.getTitle().isEmpty());
    }

    /**
     * Key names don't follow the setter names: "id" fills status, "user" fills title, and so on
     * down the list. Every conversion here uses the same pairing, so renaming one key means
     * changing it in all six methods. A null bundle yields a fresh, unfilled card.
     */
    public HomescreenCard2 fromBundle(final Bundle bundle) {
        HomescreenCard2 homescreencard = new HomescreenCard2(context);

        if (bundle != null) {
            try {
                homescreencard.setStatus(bundle.getString("id"));
                homescreencard.setTitle(bundle.getString("user"));
                homescreencard.setSubtitle(bundle.getString("url"));
                homescreencard.setUrl(bundle.getString("date"));
                homescreencard.setType(bundle.getString("launchername"));
                homescreencard.setImageUrl(bundle.getString("launcherurl"));
                homescreencard.setBodyText1(bundle.getString("widgetname"));
                homescreencard.setBodyText2(bundle.getString("widgetprovider"));
                homescreencard.setBodyText3(bundle.getString("widgeturl"));
                homescreencard.setUserName(bundle.getString("iconname"));
                homescreencard.setUserImage(bundle.getString("iconurl"));
                homescreencard.setUpdateTime(bundle.getString("wallpaperid"));
                homescreencard.setCommentLink(bundle.getString("wallpaperurl"));
                homescreencard.setFooterText(bundle.getString("launcherbackup"));
                // getInt gives 0 when the key is absent.
                homescreencard.setPosition(bundle.getInt("colorpalette"));
                homescreencard.setExtraText(bundle.getString("tags"));
                homescreencard.setExtraLink(bundle.getString("text"));
                homescreencard.setVisibleCount(bundle.getInt("views"));

            } catch (Exception e) {
                // An exception stops the fill part way. Fields already set stay set, and the
                // partly filled card is still returned.
                new ErrorLogger().logError(context, "ClsHomescreenUtility", "get_homescreenbundle", e.getMessage(), 0, false, 3);
            }
        }
        return homescreencard;
    }

    public HomescreenCard2 fromIntent(final Intent intent) {
        HomescreenCard2 homescreencard = new HomescreenCard2(context);

        if (intent != null) {
            try {
                homescreencard.setStatus(intent.getStringExtra("id"));
                homescreencard.setTitle(intent.getStringExtra("user"));
                homescreencard.setSubtitle(intent.getStringExtra("url"));
                homescreencard.setUrl(intent.getStringExtra("date"));
                homescreencard.setType(intent.getStringExtra("launchername"));
                homescreencard.setImageUrl(intent.getStringExtra("launcherurl"));
                homescreencard.setBodyText1(intent.getStringExtra("widgetname"));
                homescreencard.setBodyText2(intent.getStringExtra("widgetprovider"));
                homescreencard.setBodyText3(intent.getStringExtra("widgeturl"));
                homescreencard.setUserName(intent.getStringExtra("iconname"));
                homescreencard.setUserImage(intent.getStringExtra("iconurl"));
                homescreencard.setUpdateTime(intent.getStringExtra("wallpaperid"));
                homescreencard.setCommentLink(intent.getStringExtra("wallpaperurl"));
                homescreencard.setFooterText(intent.getStringExtra("launcherbackup"));
                // A default of 0 matches what getInt gives for a missing key in fromBundle.
                homescreencard.setPosition(intent.getIntExtra("colorpalette", 0));
                homescreencard.setExtraText(intent.getStringExtra("tags"));
                homescreencard.setExtraLink(intent.getStringExtra("text"));
                homescreencard.setVisibleCount(intent.getIntExtra("views",0));

            } catch (Exception e) {
                new ErrorLogger().logError(context, "ClsHomescreenUtility", "get_homescreenintent", e.getMessage(), 0, false, 3);
            }
        }
        return homescreencard;
    }

    /**
     * Fills the given card in place when it is valid, otherwise a fresh one. Unlike the bundle and
     * intent reads, getString and getInt throw on a missing key. A JSON object lacking any key
     * therefore leaves the card filled only up to that key, with later fields keeping their
     * earlier values.
     */
    public HomescreenCard2 fromJson(final JSONObject jsonobject, HomescreenCard2 homescreencard) {
        if (!isValid(homescreencard)) {
            homescreencard = new HomescreenCard2(context);
        }

        if (jsonobject != null) {
            try {
                homescreencard.setStatus(jsonobject.getString("id"));
                homescreencard.setTitle(jsonobject.getString("user"));
                homescreencard.setSubtitle(jsonobject.getString("url"));
                homescreencard.setUrl(jsonobject.getString("date"));
                homescreencard.setType(jsonobject.getString("launchername"));
                homescreencard.setImageUrl(jsonobject.getString("launcherurl"));
                homescreencard.setBodyText1(jsonobject.getString("widgetname"));
                homescreencard.setBodyText2(jsonobject.getString("widgetprovider"));
                homescreencard.setBodyText3(jsonobject.getString("widgeturl"));
                homescreencard.setUserName(jsonobject.getString("iconname"));
                homescreencard.setUserImage(jsonobject.getString("iconurl"));
                homescreencard.setUpdateTime(jsonobject.getString("wallpaperid"));
                homescreencard.setCommentLink(jsonobject.getString("wallpaperurl"));
                homescreencard.setFooterText(jsonobject.getString("launcherbackup"));
                homescreencard.setPosition(jsonobject.getInt("colorpalette"));
                homescreencard.setExtraText(jsonobject.getString("tags"));
                homescreencard.setExtraLink(jsonobject.getString("text"));
                homescreencard.setVisibleCount(jsonobject.getInt("views"));

            } catch (Exception e) {
                new ErrorLogger().logError(context, "ClsHomescreenUtility", "get_homescreenjson", e.getMessage(), 0, false, 3);
            }
        }
        return homescreencard;
    }

    public StaggeredGridLayoutManager createLayoutManager() {
        // Stays null if reading the setting fails, so callers must handle a null manager.
        StaggeredGridLayoutManager layoutmanager = null;
        try {
            SettingsPreferences SettingsPreferences = new SettingsPreferences(context);
            // Span count follows the home screen layout setting
            int span = switch (SettingsPreferences.getHomeScreenLayout()) {
                // Setting 2 gives three columns and 1 gives two. Any other value falls back to a
                // single column.
                case 2 -> 3;
                case 1 -> 2;
                default -> {
                    yield 1;
                }
            };
            layoutmanager = new StaggeredGridLayoutManager(span, StaggeredGridLayoutManager.VERTICAL);
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsHomescreenUtility", "get_layoutmanager", e.getMessage(), 0, false, 3);
        }
        return layoutmanager;
    }

    /**
     * A user already flagged as signed in is enough. Otherwise the card's title must equal the
     * signed-in account id. A null signinmanager or id throws inside the try and ends as false.
     */
    public boolean isSignedInUser(HomescreenCard2 homescreencard, User user, SignInManager signinmanager) {
        boolean signedinuser = false;
        try {
            if ((user != null) && user.isSignedInUser()) {
                signedinuser = true;
            } else {
                if (hasUser(homescreencard)) {
                    if (signinmanager.isSignedIn()) {
                        if (signinmanager.getId().equals(homescreencard.getTitle())) {
                            signedinuser = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsHomescreenUtility", "is_signinuser", e.getMessage(), 0, false, 3);
        }
        return signedinuser;
    }

    public Bundle toBundle(HomescreenCard2 homescreencard) {
        final Bundle bundle = new Bundle();
        try {
            // An invalid card yields an empty bundle rather than null.
            if (isValid(homescreencard)) {
                bundle.putString("id", homescreencard.getStatus());
                bundle.putString("user", homescreencard.getTitle());
                bundle.putString("url", homescreencard.getSubtitle());
                bundle.putString("date", homescreencard.getUrl());
                bundle.putString("launchername", homescreencard.getType());
                bundle.putString("launcherurl", homescreencard.getImageUrl());
                bundle.putString("widgetname", homescreencard.getBodyText1());
                bundle.putString("widgetprovider", homescreencard.getBodyText2());
                bundle.putString("widgeturl", homescreencard.getBodyText3());
                bundle.putString("iconname", homescreencard.getUserName());
                bundle.putString("iconurl", homescreencard.getUserImage());
                bundle.putString("wallpaperid", homescreencard.getUpdateTime());
                bundle.putString("wallpaperurl", homescreencard.getCommentLink());
                bundle.putString("launcherbackup", homescreencard.getFooterText());
                bundle.putInt("colorpalette", homescreencard.getPosition());
                bundle.putString("tags", homescreencard.getExtraText());
                bundle.putString("text", homescreencard.getExtraLink());
                bundle.putInt("views", homescreencard.getVisibleCount());
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsHomescreenUtility", "set_homescreenbundle", e.getMessage(), 0, false, 3);
        }
        return bundle;
    }

    public Intent toIntent(HomescreenCard2 homescreencard) {
          Intent intent = new Intent();

        try {
            // Int fields go in with putExtra(int), so fromIntent must read them with getIntExtra
            // to get the values back.
            if (isValid(homescreencard)) {
                intent.putExtra("id", homescreencard.getStatus());
                intent.putExtra("user", homescreencard.getTitle());
                intent.putExtra("url", homescreencard.getSubtitle());
                intent.putExtra("date", homescreencard.getUrl());
                intent.putExtra("launchername", homescreencard.getType());
                intent.putExtra("launcherurl", homescreencard.getImageUrl());
                intent.putExtra("widgetname", homescreencard.getBodyText1());
                intent.putExtra("widgetprovider", homescreencard.getBodyText2());
                intent.putExtra("widgeturl", homescreencard.getBodyText3());
                intent.putExtra("iconname", homescreencard.getUserName());
                intent.putExtra("iconurl", homescreencard.getUserImage());
                intent.putExtra("wallpaperid", homescreencard.getUpdateTime());
                intent.putExtra("wallpaperurl", homescreencard.getCommentLink());
                intent.putExtra("launcherbackup", homescreencard.getFooterText());
                intent.putExtra("colorpalette", homescreencard.getPosition());
                intent.putExtra("tags", homescreencard.getExtraText());
                intent.putExtra("text", homescreencard.getExtraLink());
                intent.putExtra("views", homescreencard.getVisibleCount());
            }
        } catch (Exception e)  {
            new ErrorLogger().logError(context, "ClsHomescreenUtility", "set_homescreenintent", e.getMessage(), 0, false, 3);
        }
        return  intent;
    }

    public JSONObject toJson(HomescreenCard2 homescreencard) {
        JSONObject jsonobject = new JSONObject();

        try {
            if (isValid(homescreencard)) {
                // put with a null value removes the key instead of storing it. A card with any
                // null field therefore produces JSON that fromJson stops reading at that key.
                jsonobject.put("id", homescreencard.getStatus());
                jsonobject.put("user", homescreencard.getTitle());
                jsonobject.put("url", homescreencard.getSubtitle());
                jsonobject.put("date", homescreencard.getUrl());
                jsonobject.put("launchername", homescreencard.getType());
                jsonobject.put("launcherurl", homescreencard.getImageUrl());
                jsonobject.put("widgetname", homescreencard.getBodyText1());
                jsonobject.put("widgetprovider", homescreencard.getBodyText2());
                jsonobject.put("widgeturl", homescreencard.getBodyText3());
                jsonobject.put("iconname", homescreencard.getUserName());
                jsonobject.put("iconurl", homescreencard.getUserImage());
                jsonobject.put("wallpaperid", homescreencard.getUpdateTime());
                jsonobject.put("wallpaperurl", homescreencard.getCommentLink());
                jsonobject.put("launcherbackup", homescreencard.getFooterText());
                jsonobject.put("colorpalette", homescreencard.getPosition());
                jsonobject.put("tags", homescreencard.getExtraText());
                jsonobject.put("text", homescreencard.getExtraLink());
                jsonobject.put("views", homescreencard.getVisibleCount());
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsHomescreenUtility", "set_homescreenjson", e.getMessage(), 0, false, 3);
        }
        return jsonobject;
    }

    /**
     * Only status and title are set, so the receiver reads every other card field as absent. If id
     * is null or empty the card is invalid, and only "refresh" and "scrollcomment" reach the
     * extras.
     */
    public Intent createNotificationIntent(String id, String user, boolean scrollcomment) {
        Intent intent = new Intent(context, HomescreenCard.class);

        try {
            HomescreenCard2 homescreencard = new HomescreenCard2(context);
            homescreencard.setStatus(id);
            homescreencard.setTitle(user);

            Bundle bundle = toBundle(homescreencard);
            bundle.putLong("refresh", 0L);
            bundle.putBoolean("scrollcomment", scrollcomment);

            // The extras are logged as they stand at this point, after the card fields and flags
            // are added.
            new AnalyticsHelper(context).logBundle(null, bundle);

            intent.putExtras(bundle);
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsHomescreenUtility", "set_notificationhomescreenintent", e.getMessage(), 0, false, 3);
        }
        return intent;
    }

    public Intent createNotificationIntentWithId(String id, String user, boolean scrollcomment, long notificationid) {
        Intent intent = new Intent(context, HomescreenCard.class);

        try {
            HomescreenCard2 homescreencard = new HomescreenCard2(context);
            homescreencard.setStatus(id);
            homescreencard.setTitle(user);

            Bundle bundle = toBundle(homescreencard);
            bundle.putLong("refresh", 0L);
            bundle.putBoolean("scrollcomment", scrollcomment);

            new AnalyticsHelper(context).logBundle(null, bundle);

            // The notification id is added after logging, so it never appears in the analytics
            // bundle. Moving this line above the logging call would include it.
            bundle.putLong("notificationid", notificationid);

            intent.putExtras(bundle);
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsHomescreenUtility", "set_notificationhomescreenintent", e.getMessage(), 0, false, 3);
        }
        return intent;
    }

    // the Bundle under the name the author tab's adapter asks for it
    public Bundle getBundle(HomescreenCard2 homescreencard) { return toBundle(homescreencard); }
}
