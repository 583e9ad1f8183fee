/*
 * Converts home screen cards between Bundle, Intent extras and JSONObject forms, using one fixed
 * set of keys for reading and writing. The from* methods read those keys into a new card, or, for
 * JSON, into a passed-in card when it is valid. The to* methods write only when isValid passes, so
 * an invalid card yields an empty container. The notification builders send a card holding only id
 * and user through toBundle, add extras, log the bundle to analytics and target HomescreenCard.
 * The conversion and builder methods catch any exception, report it to ErrorLogger under their own
 * label, and return whatever they had built by then.
 */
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

public class HomescreenUtility {

    /**
     * The only state the class keeps; it is used to create cards, read settings, build the
     * analytics helper and log errors.
     */
    private final Context context;

    public HomescreenUtility(Context context) {
        this.context = context;
    }

    /**
     * A card counts as valid only with a non-null, non-empty id that is not deleted. The to*
     * methods write no card fields for an invalid card.
     */
    public boolean isValid(HomescreenCard2 homescreencard) {
        // The && chain short-circuits, so getId and isDeleted are called only on a non-null card,
        // and isEmpty only on a non-null id.
        return (homescreencard != null && homescreencard.getId() != null && !homescreencard.getId().isEmpty() && !homescreencard.isDeleted());
    }

    /**
     * The owner is the card's user, the field the "user" key carries.
     */
    public boolean hasUser(HomescreenCard2 homescreencard) {
        return (homescreencard != null && homescreencard.getUser() != null && !homescreencard.getUser().isEmpty());
    }

    /**
     * Each key fills the setter of the same name: "id" fills id, "user" fills user, and so on
     * down the list. Every conversion here uses the same pairing, so renaming one key means
     * changing it in all six methods. A null bundle yields a fresh, unfilled card.
     */
    public HomescreenCard2 fromBundle(final Bundle bundle) {
        // The card is created before the null check, so callers always get a non-null card, even
        // from a null bundle or one that throws partway.
        HomescreenCard2 homescreencard = new HomescreenCard2(context);

        if (bundle != null) {
            try {
                // Bundle.getString returns null for a missing key and getInt returns 0, so a
                // bundle without some keys fills those fields with null or 0 instead of failing.
                homescreencard.setId(bundle.getString("id"));
                homescreencard.setUser(bundle.getString("user"));
                homescreencard.setUrl(bundle.getString("url"));
                homescreencard.setDate(bundle.getString("date"));
                homescreencard.setLauncherName(bundle.getString("launchername"));
                homescreencard.setLauncherUrl(bundle.getString("launcherurl"));
                homescreencard.setWidgetName(bundle.getString("widgetname"));
                homescreencard.setWidgetProvider(bundle.getString("widgetprovider"));
                homescreencard.setWidgetUrl(bundle.getString("widgeturl"));
                homescreencard.setIconName(bundle.getString("iconname"));
                homescreencard.setIconUrl(bundle.getString("iconurl"));
                homescreencard.setWallpaperId(bundle.getString("wallpaperid"));
                homescreencard.setWallpaperUrl(bundle.getString("wallpaperurl"));
                homescreencard.setLauncherBackup(bundle.getString("launcherbackup"));
                homescreencard.setColorPalette(bundle.getInt("colorpalette"));
                homescreencard.setTags(bundle.getString("tags"));
                homescreencard.setText(bundle.getString("text"));
                homescreencard.setViewCount(bundle.getInt("views"));

            } catch (Exception e) {
                // Fields set before the exception keep their values; fields after it keep whatever
                // the new card started with.
                new ErrorLogger().logError(context, "ClsHomescreenUtility", "get_homescreenbundle", e.getMessage(), 0, false, 3);
            }
        }
        return homescreencard;
    }

    public HomescreenCard2 fromIntent(final Intent intent) {
        HomescreenCard2 homescreencard = new HomescreenCard2(context);

        if (intent != null) {
            try {
                // A missing extra reads as null here, just as Bundle.getString does in fromBundle.
                homescreencard.setId(intent.getStringExtra("id"));
                homescreencard.setUser(intent.getStringExtra("user"));
                homescreencard.setUrl(intent.getStringExtra("url"));
                homescreencard.setDate(intent.getStringExtra("date"));
                homescreencard.setLauncherName(intent.getStringExtra("launchername"));
                homescreencard.setLauncherUrl(intent.getStringExtra("launcherurl"));
                homescreencard.setWidgetName(intent.getStringExtra("widgetname"));
                homescreencard.setWidgetProvider(intent.getStringExtra("widgetprovider"));
                homescreencard.setWidgetUrl(intent.getStringExtra("widgeturl"));
                homescreencard.setIconName(intent.getStringExtra("iconname"));
                homescreencard.setIconUrl(intent.getStringExtra("iconurl"));
                homescreencard.setWallpaperId(intent.getStringExtra("wallpaperid"));
                homescreencard.setWallpaperUrl(intent.getStringExtra("wallpaperurl"));
                homescreencard.setLauncherBackup(intent.getStringExtra("launcherbackup"));
                // The explicit default of 0 matches what Bundle.getInt gives in fromBundle, so a
                // missing palette or view count reads the same from either source.
                homescreencard.setColorPalette(intent.getIntExtra("colorpalette", 0));
                homescreencard.setTags(intent.getStringExtra("tags"));
                homescreencard.setText(intent.getStringExtra("text"));
                homescreencard.setViewCount(intent.getIntExtra("views",0));

            } catch (Exception e) {
                new ErrorLogger().logError(context, "ClsHomescreenUtility", "get_homescreenintent", e.getMessage(), 0, false, 3);
            }
        }
        return homescreencard;
    }

    public HomescreenCard2 fromJson(final JSONObject jsonobject, HomescreenCard2 homescreencard) {
        // A valid card passed in is filled in place, so the caller's object is changed and
        // returned. A null, deleted or id-less card is replaced by a fresh one.
        if (!isValid(homescreencard)) {
            homescreencard = new HomescreenCard2(context);
        }

        if (jsonobject != null) {
            try {
                // JSONObject.getString throws when a key is missing, so filling stops at the first
                // absent key. Example: JSON with id and user but no url sets id and user, throws
                // at url, and leaves every later field as it was.
                homescreencard.setId(jsonobject.getString("id"));
                homescreencard.setUser(jsonobject.getString("user"));
                homescreencard.setUrl(jsonobject.getString("url"));
                homescreencard.setDate(jsonobject.getString("date"));
                homescreencard.setLauncherName(jsonobject.getString("launchername"));
                homescreencard.setLauncherUrl(jsonobject.getString("launcherurl"));
                homescreencard.setWidgetName(jsonobject.getString("widgetname"));
                homescreencard.setWidgetProvider(jsonobject.getString("widgetprovider"));
                homescreencard.setWidgetUrl(jsonobject.getString("widgeturl"));
                homescreencard.setIconName(jsonobject.getString("iconname"));
                homescreencard.setIconUrl(jsonobject.getString("iconurl"));
                homescreencard.setWallpaperId(jsonobject.getString("wallpaperid"));
                homescreencard.setWallpaperUrl(jsonobject.getString("wallpaperurl"));
                homescreencard.setLauncherBackup(jsonobject.getString("launcherbackup"));
                // getInt also accepts a numeric string such as "3", but throws if the value cannot
                // be read as a number, which again stops the remaining fields.
                homescreencard.setColorPalette(jsonobject.getInt("colorpalette"));
                homescreencard.setTags(jsonobject.getString("tags"));
                homescreencard.setText(jsonobject.getString("text"));
                homescreencard.setViewCount(jsonobject.getInt("views"));

            } catch (Exception e) {
                new ErrorLogger().logError(context, "ClsHomescreenUtility", "get_homescreenjson", e.getMessage(), 0, false, 3);
            }
        }
        return homescreencard;
    }

    public StaggeredGridLayoutManager createLayoutManager() {
        // Stays null if reading the setting or building the manager throws, so callers must handle
        // a null manager.
        StaggeredGridLayoutManager layoutmanager = null;
        try {
            SettingsPreferences SettingsPreferences = new SettingsPreferences(context);
            // Span count follows the home screen layout setting
            int span = switch (SettingsPreferences.getHomeScreenLayout()) {
                case 2 -> 3;
                case 1 -> 2;
                default -> {
                    yield 1;
                }
            };
            // Columns are laid out vertically, so the span count is the number of columns.
            layoutmanager = new StaggeredGridLayoutManager(span, StaggeredGridLayoutManager.VERTICAL);
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsHomescreenUtility", "get_layoutmanager", e.getMessage(), 0, false, 3);
        }
        return layoutmanager;
    }

    /**
     * A user already flagged as signed in is enough. Otherwise the card's user must equal the
     * signed-in account id. A null signinmanager or id throws inside the try and ends as false.
     */
    public boolean isSignedInUser(HomescreenCard2 homescreencard, User user, SignInManager signinmanager) {
        boolean signedinuser = false;
        try {
            // A user already flagged as signed in ends the check here; the card and signinmanager
            // are never consulted.
            if ((user != null) && user.isSignedInUser()) {
                signedinuser = true;
            } else {
                // A card with no owner leaves the result false without touching signinmanager.
                if (hasUser(homescreencard)) {
                    if (signinmanager.isSignedIn()) {
                        // Example: signed in with id "u1" and a card owned by "u1" gives true; a
                        // card owned by "u2" gives false.
                        if (signinmanager.getId().equals(homescreencard.getUser())) {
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
        // Created outside the try, so the result is never null; an invalid card or a failure gives
        // an empty or partly filled bundle.
        final Bundle bundle = new Bundle();
        try {
            if (isValid(homescreencard)) {
                bundle.putString("id", homescreencard.getId());
                bundle.putString("user", homescreencard.getUser());
                bundle.putString("url", homescreencard.getUrl());
                bundle.putString("date", homescreencard.getDate());
                bundle.putString("launchername", homescreencard.getLauncherName());
                bundle.putString("launcherurl", homescreencard.getLauncherUrl());
                bundle.putString("widgetname", homescreencard.getWidgetName());
                bundle.putString("widgetprovider", homescreencard.getWidgetProvider());
                bundle.putString("widgeturl", homescreencard.getWidgetUrl());
                bundle.putString("iconname", homescreencard.getIconName());
                bundle.putString("iconurl", homescreencard.getIconUrl());
                bundle.putString("wallpaperid", homescreencard.getWallpaperId());
                bundle.putString("wallpaperurl", homescreencard.getWallpaperUrl());
                bundle.putString("launcherbackup", homescreencard.getLauncherBackup());
                // Stored with putInt so fromBundle's getInt reads it back; the view count below is
                // stored the same way.
                bundle.putInt("colorpalette", homescreencard.getColorPalette());
                bundle.putString("tags", homescreencard.getTags());
                bundle.putString("text", homescreencard.getText());
                bundle.putInt("views", homescreencard.getViewCount());
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsHomescreenUtility", "set_homescreenbundle", e.getMessage(), 0, false, 3);
        }
        return bundle;
    }

    public Intent toIntent(HomescreenCard2 homescreencard) {
          // No component or action is set, so this intent only carries the card's extras.
          Intent intent = new Intent();

        try {
            if (isValid(homescreencard)) {
                intent.putExtra("id", homescreencard.getId());
                intent.putExtra("user", homescreencard.getUser());
                intent.putExtra("url", homescreencard.getUrl());
                intent.putExtra("date", homescreencard.getDate());
                intent.putExtra("launchername", homescreencard.getLauncherName());
                intent.putExtra("launcherurl", homescreencard.getLauncherUrl());
                intent.putExtra("widgetname", homescreencard.getWidgetName());
                intent.putExtra("widgetprovider", homescreencard.getWidgetProvider());
                intent.putExtra("widgeturl", homescreencard.getWidgetUrl());
                intent.putExtra("iconname", homescreencard.getIconName());
                intent.putExtra("iconurl", homescreencard.getIconUrl());
                intent.putExtra("wallpaperid", homescreencard.getWallpaperId());
                intent.putExtra("wallpaperurl", homescreencard.getWallpaperUrl());
                intent.putExtra("launcherbackup", homescreencard.getLauncherBackup());
                // Written as an int extra so fromIntent's getIntExtra finds it; an extra of
                // another type would read back as the default 0.
                intent.putExtra("colorpalette", homescreencard.getColorPalette());
                intent.putExtra("tags", homescreencard.getTags());
                intent.putExtra("text", homescreencard.getText());
                intent.putExtra("views", homescreencard.getViewCount());
            }
        } catch (Exception e)  {
            new ErrorLogger().logError(context, "ClsHomescreenUtility", "set_homescreenintent", e.getMessage(), 0, false, 3);
        }
        return  intent;
    }

    public JSONObject toJson(HomescreenCard2 homescreencard) {
        // An invalid card leaves this object empty, and toJson returns it as "{}".
        JSONObject jsonobject = new JSONObject();

        try {
            if (isValid(homescreencard)) {
                // JSONObject.put with a null value removes the key instead of storing null.
                // Example: a card with a null url produces JSON without "url", and fromJson on it
                // sets id and user, then stops at "url".
                jsonobject.put("id", homescreencard.getId());
                jsonobject.put("user", homescreencard.getUser());
                jsonobject.put("url", homescreencard.getUrl());
                jsonobject.put("date", homescreencard.getDate());
                jsonobject.put("launchername", homescreencard.getLauncherName());
                jsonobject.put("launcherurl", homescreencard.getLauncherUrl());
                jsonobject.put("widgetname", homescreencard.getWidgetName());
                jsonobject.put("widgetprovider", homescreencard.getWidgetProvider());
                jsonobject.put("widgeturl", homescreencard.getWidgetUrl());
                jsonobject.put("iconname", homescreencard.getIconName());
                jsonobject.put("iconurl", homescreencard.getIconUrl());
                jsonobject.put("wallpaperid", homescreencard.getWallpaperId());
                jsonobject.put("wallpaperurl", homescreencard.getWallpaperUrl());
                jsonobject.put("launcherbackup", homescreencard.getLauncherBackup());
                jsonobject.put("colorpalette", homescreencard.getColorPalette());
                jsonobject.put("tags", homescreencard.getTags());
                jsonobject.put("text", homescreencard.getText());
                jsonobject.put("views", homescreencard.getViewCount());
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsHomescreenUtility", "set_homescreenjson", e.getMessage(), 0, false, 3);
        }
        return jsonobject;
    }

    /**
     * Only id and user are set, so the receiver reads every other card field as absent. If id
     * is null or empty the card is invalid, and only "refresh" and "scrollcomment" reach the
     * extras.
     */
    public Intent createNotificationIntent(String id, String user, boolean scrollcomment) {
        // An explicit intent aimed at the HomescreenCard class, so the card's extras reach that
        // component.
        Intent intent = new Intent(context, HomescreenCard.class);

        try {
            HomescreenCard2 homescreencard = new HomescreenCard2(context);
            homescreencard.setId(id);
            homescreencard.setUser(user);

            // Going through toBundle keeps the id and user keys the same as the ones fromBundle
            // and fromIntent read on the receiving side.
            Bundle bundle = toBundle(homescreencard);
            // Stored as a long, so a receiver reading it must use a long getter to see it.
            bundle.putLong("refresh", 0L);
            bundle.putBoolean("scrollcomment", scrollcomment);

            // The bundle is logged before it is copied into the intent, so analytics sees the same
            // keys the intent carries.
            new AnalyticsHelper(context).logBundle(null, bundle);

            intent.putExtras(bundle);
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsHomescreenUtility", "set_notificationhomescreenintent", e.getMessage(), 0, false, 3);
        }
        return intent;
    }

    public Intent createNotificationIntentWithId(String id, String user, boolean scrollcomment, long notificationid) {
        // Builds the same intent as createNotificationIntent, with the notification id added as an
        // extra.
        Intent intent = new Intent(context, HomescreenCard.class);

        try {
            HomescreenCard2 homescreencard = new HomescreenCard2(context);
            homescreencard.setId(id);
            homescreencard.setUser(user);

            // The card has only id and user set, so with a valid id only those two card fields
            // reach the bundle.
            Bundle bundle = toBundle(homescreencard);
            bundle.putLong("refresh", 0L);
            bundle.putBoolean("scrollcomment", scrollcomment);

            new AnalyticsHelper(context).logBundle(null, bundle);

            // Added after the analytics call, so the logged bundle lacks the notification id while
            // the intent still carries it.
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
