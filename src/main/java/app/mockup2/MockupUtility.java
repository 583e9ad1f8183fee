/*
 * Converts mockups to and from the three carriers the app passes them in: Bundle, Intent extras
 * and JSONObject. All three use one fixed set of string keys, and the class also builds the
 * intents that open MockupCard from a notification. The readers either build a fresh Mockup or
 * check the target with isValidMockup, and the writers check with isValidMockup, so a null or
 * invalid source gives a default Mockup or an empty carrier rather than an exception. The class
 * also compares a mockup's user id with the signed-in account, scales a mockup's pixel values to
 * fit the screen, and picks the grid column count for the mockup list. The conversion, ownership,
 * resize and layout methods catch their own exceptions, hand them to ErrorLogger with the shared
 * context, and return whatever they had built so far.
 */
package app.mockup2;

import app.core.DisplaySize;
import app.core.ErrorLogger;
import app.core.SettingsPreferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.garmera.creative.mockup.MockupCard;

import analytics.AnalyticsHelper;

import org.json.JSONObject;

import app.session.SignInManager;
import app.session.User;

/**
 * Holds no state besides the context, so any two instances built on the same context behave alike.
 */
public class MockupUtility {

    /**
     * Used to build every new Mockup, to read the layout setting and to log errors, and kept for
     * the object's whole lifetime.
     */
    private final Context context;

    public MockupUtility(Context c) {
        context = c;
    }

    /**
     * Returns a new utility on the same context rather than a field copy; since context is the
     * only field, the result behaves the same as the original.
     */
    @NonNull
    @Override
    public MockupUtility clone() {
        return new MockupUtility(context);
    }

    /**
     * Works in percent, not a fraction, and the cast truncates toward zero: 1001 at 48 percent is
     * 1001 * 48 / 100 = 480.48, stored as 480. The arithmetic is done in double, so the
     * multiplication cannot overflow int before the division.
     */
    private int scaleByPercent(int value, double percent) {
        return (int) ((double) value * percent / 100);
    }

    /**
     * A mockup counts as valid only with a non-empty id and not marked deleted. Every to* method
     * and mockupFromJson rely on this check.
     */
    public boolean isValidMockup(@Nullable Mockup m) {
        if (m == null) return false;
        if (m.getMockupId() == null || m.getMockupId().isEmpty() || m.isStatusDeleted()) return false;
        return true;
    }

    /**
     * Checks that the user id, serialized under the "user" key, is non-empty. The ownership checks
     * compare this user id with the signed-in id.
     */
    public boolean hasUserId(@Nullable Mockup m) {
        if (m == null) return false;
        if (m.getUserId() == null || m.getUserId().isEmpty()) return false;
        return true;
    }

    public StaggeredGridLayoutManager getStaggeredLayoutManager() {
        try {
            SettingsPreferences settingsPreferences = new SettingsPreferences(context);
            int layout = settingsPreferences.getMockupLayout();
            // Saved layout setting mapped to the number of grid columns
            int columnCount;
            // Any saved value other than 1 or 2, including negatives, reaches the default branch
            // and gives one column.
            switch (layout) {
                case 0:
                default:
                    columnCount = 1;
                    break;
                case 1:
                    columnCount = 2;
                    break;
                case 2:
                    columnCount = 3;
                    break;
            }
            // VERTICAL stacks items down each column, so the list scrolls vertically.
            return new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsMockupUtility", "get_layoutmanager", e.getMessage(), 0, false, 3);
        }
        // Reached only after an exception, so the caller receives null instead of a layout manager
        // and must handle that case.
        return null;
    }

    /**
     * Every key is read even when it is absent. Bundle returns null for a missing string, 0 for a
     * missing int or long and false for a missing boolean, so a Bundle without mockup data gives a
     * Mockup with null strings and zero sizes. A null Bundle returns the fresh default Mockup
     * untouched.
     */
    @NonNull
    public Mockup mockupFromBundle(@Nullable Bundle b) {
        Mockup m = new Mockup(context);
        if (b != null) {
            try {
                m.setMockupId(b.getString("id"));
                m.setUserId(b.getString("user"));
                m.setTimestamp(b.getLong("datetime"));
                m.setUrl(b.getString("url"));
                m.setThumbnail(b.getString("thumb"));
                m.setTitle(b.getString("title"));
                m.setText(b.getString("text"));
                m.setTags(b.getString("tags"));
                m.setColorPalette(b.getInt("colorpalette"));
                m.setWidth(b.getInt("width"));
                m.setHeight(b.getInt("height"));
                m.setScreenResolution(b.getString("screenresolution"));
                m.setCorner1X(b.getInt("lefttopx"));
                m.setCorner1Y(b.getInt("lefttopy"));
                m.setCorner2X(b.getInt("righttopx"));
                m.setCorner2Y(b.getInt("righttopy"));
                m.setCorner3X(b.getInt("leftbottomx"));
                m.setCorner3Y(b.getInt("leftbottomy"));
                m.setCorner4X(b.getInt("rightbottomx"));
                m.setCorner4Y(b.getInt("rightbottomy"));
                // Read as a boolean to match mockupToBundle, which writes this key with
                // putBoolean.
                m.setTransparentBackground(b.getBoolean("transparentbackground"));
                m.setScreenshotWidth(b.getInt("screenshotwidth"));
                m.setScreenshotHeight(b.getInt("screenshotheight"));
                m.setScreenshotCornerX(b.getInt("screenshotcornerx"));
                m.setScreenshotCornerY(b.getInt("screenshotcornery"));
                m.setViews(b.getInt("views"));
            } catch (Exception e) {
                // If a setter throws, the fields set before it are kept, the rest keep the fresh
                // Mockup's defaults, and the partly filled object is still returned.
                new ErrorLogger().logError(context, "ClsMockupUtility", "get_mockupbundle", e.getMessage(), 0, false, 3);
            }
        }
        return m;
    }

    /**
     * Mirrors mockupFromBundle key for key, with the same 0 and false defaults spelled out, and
     * reads the same keys that mockupToIntent writes.
     */
    @NonNull
    public Mockup mockupFromIntent(@Nullable Intent i) {
        Mockup m = new Mockup(context);
        if (i != null) {
            try {
                m.setMockupId(i.getStringExtra("id"));
                m.setUserId(i.getStringExtra("user"));
                // getLongExtra returns the stored value only when the extra was put as a long; if
                // datetime was stored with another type, the default 0 is used.
                m.setTimestamp(i.getLongExtra("datetime", 0));
                m.setUrl(i.getStringExtra("url"));
                m.setThumbnail(i.getStringExtra("thumb"));
                m.setTitle(i.getStringExtra("title"));
                m.setText(i.getStringExtra("text"));
                m.setTags(i.getStringExtra("tags"));
                m.setColorPalette(i.getIntExtra("colorpalette", 0));
                m.setWidth(i.getIntExtra("width", 0));
                m.setHeight(i.getIntExtra("height", 0));
                m.setScreenResolution(i.getStringExtra("screenresolution"));
                m.setCorner1X(i.getIntExtra("lefttopx", 0));
                m.setCorner1Y(i.getIntExtra("lefttopy", 0));
                m.setCorner2X(i.getIntExtra("righttopx", 0));
                m.setCorner2Y(i.getIntExtra("righttopy", 0));
                m.setCorner3X(i.getIntExtra("leftbottomx", 0));
                m.setCorner3Y(i.getIntExtra("leftbottomy", 0));
                m.setCorner4X(i.getIntExtra("rightbottomx", 0));
                m.setCorner4Y(i.getIntExtra("rightbottomy", 0));
                m.setTransparentBackground(i.getBooleanExtra("transparentbackground", false));
                m.setScreenshotWidth(i.getIntExtra("screenshotwidth", 0));
                m.setScreenshotHeight(i.getIntExtra("screenshotheight", 0));
                m.setScreenshotCornerX(i.getIntExtra("screenshotcornerx", 0));
                m.setScreenshotCornerY(i.getIntExtra("screenshotcornery", 0));
                m.setViews(i.getIntExtra("views", 0));
            } catch (Exception e) {
                new ErrorLogger().logError(context, "ClsMockupUtility", "get_mockupintent", e.getMessage(), 0, false, 3);
            }
        }
        return m;
    }

    /**
     * Unlike the Bundle reader, org.json getString, getInt and getLong throw when a key is missing
     * or cannot be converted. The first such key therefore ends the fill: the fields before it
     * hold the JSON values, and the rest keep the values m already had or the defaults of a fresh
     * Mockup.
     */
    @NonNull
    public Mockup mockupFromJson(@Nullable JSONObject j, @Nullable Mockup m) {
        // m is filled in place only if it already passes isValidMockup. A null, idless or
        // deleted mockup is replaced by a new one, so callers must use the returned object.
        if (!isValidMockup(m)) m = new Mockup(context);
        // A null JSONObject returns m unchanged when it was valid, or a fresh default Mockup
        // otherwise.
        if (j != null) {
            try {
                m.setMockupId(j.getString("id"));
                m.setUserId(j.getString("user"));
                m.setTimestamp(j.getLong("datetime"));
                m.setUrl(j.getString("url"));
                m.setThumbnail(j.getString("thumb"));
                m.setTitle(j.getString("title"));
                m.setText(j.getString("text"));
                m.setTags(j.getString("tags"));
                m.setColorPalette(j.getInt("colorpalette"));
                m.setWidth(j.getInt("width"));
                m.setHeight(j.getInt("height"));
                m.setScreenResolution(j.getString("screenresolution"));
                m.setCorner1X(j.getInt("lefttopx"));
                m.setCorner1Y(j.getInt("lefttopy"));
                m.setCorner2X(j.getInt("righttopx"));
                m.setCorner2Y(j.getInt("righttopy"));
                m.setCorner3X(j.getInt("leftbottomx"));
                m.setCorner3Y(j.getInt("leftbottomy"));
                m.setCorner4X(j.getInt("rightbottomx"));
                m.setCorner4Y(j.getInt("rightbottomy"));
                // In JSON this key holds an int and goes through setTransparentBackgroundFlag,
                // while the Bundle form stores a boolean through setTransparentBackground.
                m.setTransparentBackgroundFlag(j.getInt("transparentbackground"));
                m.setScreenshotWidth(j.getInt("screenshotwidth"));
                m.setScreenshotHeight(j.getInt("screenshotheight"));
                m.setScreenshotCornerX(j.getInt("screenshotcornerx"));
                m.setScreenshotCornerY(j.getInt("screenshotcornery"));
                m.setViews(j.getInt("views"));
            } catch (Exception e) {
                new ErrorLogger().logError(context, "ClsMockupUtility", "get_mockupjson", e.getMessage(), 0, false, 3);
            }
        }
        // When m was valid, this is the same object the caller passed in, now updated, not a copy.
        return m;
    }

    /**
     * True only when the mockup has a user id, the session is signed in, and the session id equals
     * that user id exactly, case included, since equals is used. A null id from getId throws
     * inside the try and also ends in false.
     */
    public boolean isSignedInUser(@Nullable Mockup m, @Nullable SignInManager signIn) {
        try {
            // hasUserId runs first, so a null m never reaches getUserId. A null signIn throws
            // inside the try, and the method logs it and returns false.
            if (hasUserId(m) && signIn.isSignedIn() && signIn.getId().equals(m.getUserId())) return true;
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsMockupUtility", "is_signinuser", e.getMessage(), 0, false, 3);
        }
        return false;
    }

    /**
     * The || short-circuits, so the SignInManager is never touched when u reports a signed-in
     * user, and a null s is harmless in that case.
     */
    public boolean isSignedInOwner(@Nullable Mockup m, @Nullable User u, @Nullable SignInManager s) {
        try {
            // A signed-in User is enough on its own, without looking at m. Otherwise the signed-in
            // id must equal the mockup's user id, the value kept under the "user" key.
            if ((u != null && u.isSignedInUser()) || (hasUserId(m) && s.isSignedIn() && s.getId().equals(m.getUserId()))) return true;
        } catch (Exception e) {
            // Logs under the same method label as isSignedInUser, so entries from the two checks
            // share one label.
            new ErrorLogger().logError(context, "ClsMockupUtility", "is_signinuser", e.getMessage(), 0, false, 3);
        }
        return false;
    }

    /**
     * Reads every source value from m, not from the copy, so scaled values never feed into one
     * another. A null m gives a fresh default Mockup.
     */
    @NonNull
    public Mockup resizeMockup(@NonNull Activity activity, @Nullable Mockup m) {
        // Stays the returned value if m is null or if m.clone throws, since the assignment below
        // then never happens.
        Mockup mockup = new Mockup(context);
        if (m != null) {
            try {
                // Cloning first carries over the fields this method never touches, such as the id,
                // strings and timestamp.
                mockup = m.clone();
                // Stays 0 when the larger side already fits the screen, which sends the code to
                // the copy-through branch below; only a side larger than screenSize makes it
                // positive.
                double ratio = 0;
                DisplaySize display = new DisplaySize(activity);
                int screenSize = display.getLargerSize();
                if (screenSize < 1080) screenSize = 1080; //Never scale below 1080.
                // Shrink the larger side down to the screen size and scale the other values by the same percentage
                if (m.getHeight() >= m.getWidth()) {
                    // Ties land in this branch, so a mockup whose height equals its width is
                    // limited by the height, the value kept under the "height" key.
                    if (m.getHeight() > screenSize) {
                        // ratio is a percentage, not a fraction. With a height of 2160 and a screen
                        // size of 1080 it is 1080 * 100 / 2160 = 50, so every value scaled below
                        // is halved.
                        ratio = (double) screenSize * 100 / (double) m.getHeight();
                        mockup.setHeight(screenSize);
                        mockup.setWidth(scaleByPercent(m.getWidth(), ratio));
                    }
                } else {
                    // Only a strictly wider mockup gets here. Example: width 3000 and height 1500
                    // on a 1440 screen give a ratio of 1440 * 100 / 3000 = 48, so the width
                    // becomes 1440 and the height 1500 * 48 / 100 = 720.
                    if (m.getWidth() > screenSize) {
                        ratio = (double) screenSize * 100 / (double) m.getWidth();
                        mockup.setWidth(screenSize);
                        mockup.setHeight(scaleByPercent(m.getHeight(), ratio));
                    }
                }
                // Corners and screenshot geometry use the same ratio as the outer size, so the
                // points keep their proportion to the width and height. Each value is truncated on
                // its own, so rounding can move an edge by one pixel.
                if (ratio > 0) {
                    mockup.setCorner1X(scaleByPercent(m.getCorner1X(), ratio));
                    mockup.setCorner1Y(scaleByPercent(m.getCorner1Y(), ratio));
                    mockup.setCorner2X(scaleByPercent(m.getCorner2X(), ratio));
                    mockup.setCorner2Y(scaleByPercent(m.getCorner2Y(), ratio));
                    mockup.setCorner3X(scaleByPercent(m.getCorner3X(), ratio));
                    mockup.setCorner3Y(scaleByPercent(m.getCorner3Y(), ratio));
                    mockup.setCorner4X(scaleByPercent(m.getCorner4X(), ratio));
                    mockup.setCorner4Y(scaleByPercent(m.getCorner4Y(), ratio));
                    mockup.setScreenshotWidth(scaleByPercent(m.getScreenshotWidth(), ratio));
                    mockup.setScreenshotHeight(scaleByPercent(m.getScreenshotHeight(), ratio));
                    mockup.setScreenshotCornerX(scaleByPercent(m.getScreenshotCornerX(), ratio));
                    mockup.setScreenshotCornerY(scaleByPercent(m.getScreenshotCornerY(), ratio));

                } else {
                    // Mockups that already fit are never enlarged; the original geometry is
                    // written back onto the copy explicitly.
                    mockup.setHeight(m.getHeight());
                    mockup.setWidth(m.getWidth());
                    mockup.setCorner1X(m.getCorner1X());
                    mockup.setCorner1Y(m.getCorner1Y());
                    mockup.setCorner2X(m.getCorner2X());
                    mockup.setCorner2Y(m.getCorner2Y());
                    mockup.setCorner3X(m.getCorner3X());
                    mockup.setCorner3Y(m.getCorner3Y());
                    mockup.setCorner4X(m.getCorner4X());
                    mockup.setCorner4Y(m.getCorner4Y());
                    mockup.setScreenshotWidth(m.getScreenshotWidth());
                    mockup.setScreenshotHeight(m.getScreenshotHeight());
                    mockup.setScreenshotCornerX(m.getScreenshotCornerX());
                    mockup.setScreenshotCornerY(m.getScreenshotCornerY());
                }
            } catch (Exception e) {
                // An exception after the clone returns the copy with whatever values were set
                // before the failure.
                new ErrorLogger().logError(context, "ClsMockupUtility", "resize_mockup", e.getMessage(), 0, false, 3);
            }
        }
        return mockup;
    }

    /**
     * An invalid mockup, whether null, idless or deleted, gives a Bundle with no keys rather than
     * null.
     */
    @NonNull
    public Bundle mockupToBundle(@Nullable Mockup m) {
        Bundle results = new Bundle();
        try {
            if (isValidMockup(m)) {
                results.putString("id", m.getMockupId());
                results.putString("user", m.getUserId());
                results.putLong("datetime", m.getTimestamp());
                results.putString("url", m.getUrl());
                results.putString("thumb", m.getThumbnail());
                results.putString("title", m.getTitle());
                results.putString("text", m.getText());
                results.putString("tags", m.getTags());
                results.putInt("colorpalette", m.getColorPalette());
                results.putInt("width", m.getWidth());
                results.putInt("height", m.getHeight());
                results.putString("screenresolution", m.getScreenResolution());
                results.putInt("lefttopx", m.getCorner1X());
                results.putInt("lefttopy", m.getCorner1Y());
                results.putInt("righttopx", m.getCorner2X());
                results.putInt("righttopy", m.getCorner2Y());
                results.putInt("leftbottomx", m.getCorner3X());
                results.putInt("leftbottomy", m.getCorner3Y());
                results.putInt("rightbottomx", m.getCorner4X());
                results.putInt("rightbottomy", m.getCorner4Y());
                // mockupFromBundle reads this key with getBoolean, so changing its type here would
                // make the reader fall back to false.
                results.putBoolean("transparentbackground", m.isTransparentBackground());
                results.putInt("screenshotwidth", m.getScreenshotWidth());
                results.putInt("screenshotheight", m.getScreenshotHeight());
                results.putInt("screenshotcornerx", m.getScreenshotCornerX());
                results.putInt("screenshotcornery", m.getScreenshotCornerY());
                // The value written here comes from getClampedViews, while the from* methods
                // read it back through setViews.
                results.putInt("views", m.getClampedViews());
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsMockupUtility", "set_mockupbundle", e.getMessage(), 0, false, 3);
        }
        return results;
    }

    /**
     * Writes the same keys and values as mockupToBundle. putExtra picks its overload from each
     * getter's return type, and mockupFromIntent reads datetime as a long, the geometry as ints
     * and the background as a boolean, so those getter types have to stay matched.
     */
    @NonNull
    public Intent mockupToIntent(@Nullable Mockup m) {
        Intent results = new Intent();
        try {
            if (isValidMockup(m)) {
                results.putExtra("id", m.getMockupId());
                results.putExtra("user", m.getUserId());
                results.putExtra("datetime", m.getTimestamp());
                results.putExtra("url", m.getUrl());
                results.putExtra("thumb", m.getThumbnail());
                results.putExtra("title", m.getTitle());
                results.putExtra("text", m.getText());
                results.putExtra("tags", m.getTags());
                results.putExtra("colorpalette", m.getColorPalette());
                results.putExtra("width", m.getWidth());
                results.putExtra("height", m.getHeight());
                results.putExtra("screenresolution", m.getScreenResolution());
                results.putExtra("lefttopx", m.getCorner1X());
                results.putExtra("lefttopy", m.getCorner1Y());
                results.putExtra("righttopx", m.getCorner2X());
                results.putExtra("righttopy", m.getCorner2Y());
                results.putExtra("leftbottomx", m.getCorner3X());
                results.putExtra("leftbottomy", m.getCorner3Y());
                results.putExtra("rightbottomx", m.getCorner4X());
                results.putExtra("rightbottomy", m.getCorner4Y());
                results.putExtra("transparentbackground", m.isTransparentBackground());
                results.putExtra("screenshotwidth", m.getScreenshotWidth());
                results.putExtra("screenshotheight", m.getScreenshotHeight());
                results.putExtra("screenshotcornerx", m.getScreenshotCornerX());
                results.putExtra("screenshotcornery", m.getScreenshotCornerY());
                results.putExtra("views", m.getClampedViews());
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsMockupUtility", "set_mockupintent", e.getMessage(), 0, false, 3);
        }
        return results;
    }

    /**
     * Unlike the Bundle and Intent writers, JSONObject.put with a null value removes the key. A
     * null string field such as title is therefore left out, and mockupFromJson stops at that key
     * when it reads the object back.
     */
    @NonNull
    public JSONObject mockupToJson(@Nullable Mockup m) {
        JSONObject results = new JSONObject();
        try {
            if (isValidMockup(m)) {
                results.put("id", m.getMockupId());
                results.put("user", m.getUserId());
                results.put("datetime", m.getTimestamp());
                results.put("url", m.getUrl());
                results.put("thumb", m.getThumbnail());
                results.put("title", m.getTitle());
                results.put("text", m.getText());
                results.put("tags", m.getTags());
                results.put("colorpalette", m.getColorPalette());
                results.put("width", m.getWidth());
                results.put("height", m.getHeight());
                results.put("screenresolution", m.getScreenResolution());
                results.put("lefttopx", m.getCorner1X());
                results.put("lefttopy", m.getCorner1Y());
                results.put("righttopx", m.getCorner2X());
                results.put("righttopy", m.getCorner2Y());
                results.put("leftbottomx", m.getCorner3X());
                results.put("leftbottomy", m.getCorner3Y());
                results.put("rightbottomx", m.getCorner4X());
                results.put("rightbottomy", m.getCorner4Y());
                results.put("transparentbackground", m.getTransparentBackgroundFlag());
                results.put("screenshotwidth", m.getScreenshotWidth());
                results.put("screenshotheight", m.getScreenshotHeight());
                results.put("screenshotcornerx", m.getScreenshotCornerX());
                results.put("screenshotcornery", m.getScreenshotCornerY());
                results.put("views", m.getClampedViews());
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsMockupUtility", "set_mockupjson", e.getMessage(), 0, false, 3);
        }
        return results;
    }

    /**
     * The Intent is explicit, addressed to MockupCard, and its extras use the mockupToBundle keys,
     * which the mockupFromIntent and mockupFromBundle readers in this class understand.
     */
    @NonNull
    public Intent createNotificationMockupIntent(@Nullable String mockupId, @Nullable String user, boolean viewComments) {
        Intent results = new Intent(context, MockupCard.class);
        try {
            // Only id and user are set; every other field keeps the fresh Mockup's defaults, and
            // those defaults are written when the id is present.
            Mockup m = new Mockup(context);
            m.setMockupId(mockupId);
            m.setUserId(user);
            // With a null or empty mockupId, mockupToBundle returns an empty Bundle, so the intent
            // then carries only the extras added below.
            Bundle b = mockupToBundle(m);
            // refresh is set to 0 and scrollcomment carries viewComments. fillBundle receives b
            // after these keys are set and before putExtras copies the Bundle, so whatever it adds
            // goes into the intent too.
            b.putLong("refresh", 0);
            b.putBoolean("scrollcomment", viewComments);
            new AnalyticsHelper(context).fillBundle(null, b);
            results.putExtras(b);
        } catch (Exception e) {
            // Because putExtras is the last step, an exception before it returns the intent
            // addressed to MockupCard with none of the Bundle's entries.
            new ErrorLogger().logError(context, "ClsMockupUtility", "set_notificationmockupintent", e.getMessage(), 0, false, 3);
        }
        return results;
    }

    /**
     * Takes the same steps as createNotificationMockupIntent, plus a notificationid entry.
     */
    @NonNull
    public Intent createNotificationMockupIntentWithId(@Nullable String mockupId, @Nullable String user, boolean viewComments, long notificationId) {
        Intent results = new Intent(context, MockupCard.class);
        try {
            Mockup m = new Mockup(context);
            m.setMockupId(mockupId);
            m.setUserId(user);
            Bundle b = mockupToBundle(m);
            b.putLong("refresh", 0);
            b.putBoolean("scrollcomment", viewComments);
            new AnalyticsHelper(context).fillBundle(null, b);
            // Put after fillBundle, so this value replaces any notificationid entry fillBundle may
            // have written.
            b.putLong("notificationid", notificationId);
            results.putExtras(b);
        } catch (Exception e) {
            // Logs under the same label as the variant without an id.
            new ErrorLogger().logError(context, "ClsMockupUtility", "set_notificationmockupintent", e.getMessage(), 0, false, 3);
        }
        return results;
    }

    // The names the screens call these by.
    public boolean isValid(@Nullable Mockup m) { return isValidMockup(m); }
    /**
     * May return null, since getStaggeredLayoutManager returns null after an exception.
     */
    public StaggeredGridLayoutManager createLayoutManager() { return getStaggeredLayoutManager(); }
    public Mockup parseMockup(@Nullable JSONObject j, @Nullable Mockup m) { return mockupFromJson(j, m); }
    public JSONObject toJson(@Nullable Mockup m) { return mockupToJson(m); }
    public Bundle getBundle(@Nullable Mockup m) { return mockupToBundle(m); }
    /**
     * Two aliases share this line: toBundle is the same as getBundle, and fromJson the same as
     * parseMockup, both passing straight through.
     */
    public Bundle toBundle(@Nullable Mockup m) { return mockupToBundle(m); }    public Mockup fromJson(@Nullable JSONObject j, @Nullable Mockup m) { return mockupFromJson(j, m); }
    public Mockup fromBundle(@Nullable Bundle b) { return mockupFromBundle(b); }
    public Intent toIntent(@Nullable Mockup m) { return mockupToIntent(m); }
    public boolean hasUser(@Nullable Mockup m) { return hasUserId(m); }
    /**
     * Delegates to isSignedInUser, not isSignedInOwner, so only the SignInManager id is compared
     * and no User is consulted.
     */
    public boolean isOwner(@Nullable Mockup m, @Nullable SignInManager signIn) { return isSignedInUser(m, signIn); }
}
