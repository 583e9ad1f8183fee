/*
 * Caches one wallpaper card on disk in two shared-preferences files whose names end with the
 * wallpaper id: one holds the wallpaper JSON, homescreen data and counters, and the other holds
 * the comment list. The files are bound to the last wallpaper id and signed-in user id. resume and
 * create_cache rebind them when either id changes, and an empty id leaves both files unbound, so
 * writes are skipped. create_cache seeds a fresh card, while update_cache rewrites only the
 * wallpaper JSON when the stored copy is missing, invalid or older than a given datetime.
 * create_cache, and update_cache when asked, pass the stored datetime to ClsWallpaperRefresh.
 */
package com.garmera.creative.cls.wallpaper;

import android.content.Context;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSharedPreferences;
import com.garmera.creative.cls.homescreen.ClsHomescreen;
import com.garmera.creative.cls.homescreen.ClsHomescreenUtility;
import com.garmera.creative.cls.user.ClsSignIn;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClsWallpaperCardCache {

    private final Context context;
    private final ClsSignIn signin;
    /**
     * Records the signed-in id (empty when signed out) and the wallpaper id that the preference
     * files were opened for; check_initializedcache compares against these.
     */
    private String lastsigninid;
    private String lastwallpaperid;
    private ClsWallpaperUtility wallpaperutility;
    private ClsHomescreenUtility homescreenutility;
    private ClsSharedPreferences sharedpreferenceswallpaper;
    private ClsSharedPreferences sharedpreferencescomment;
    /**
     * Receives the stored datetime of the card key after each write that records it.
     */
    private ClsWallpaperRefresh wallpaperrefresh;

    public  ClsWallpaperCardCache(Context context, String wallpaperid, ClsSignIn signin) {

        this.context = context;
        this.signin = signin;
        
        try {

            this.wallpaperutility = new ClsWallpaperUtility(context);
            this.homescreenutility = new ClsHomescreenUtility(context);
            // If an earlier step throws, the remaining fields stay null and the instance is left
            // partly built; later calls then fail inside their own catch blocks.
            this.initialize_cache(wallpaperid);
            this.wallpaperrefresh = new ClsWallpaperRefresh(this.context);

        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsWallpaperCardCache", "ClsWallpaperCardCache",
                    e.getMessage(), 0, false, 3);
        }
    }

    public void resume(String wallpaperid) {
        try {
            check_initializedcache(wallpaperid);
        }  catch (Exception e) {
            new ClsError().add_error(context, "ClsWallpaperCardCache", "resume",
                    e.getMessage(), 0, false, 3);
        }
    }

    private void initialize_cache (String wallpaperid) {

        try {
            // A signed-out user is recorded as an empty id, so check_initializedcache can compare
            // the ids with equals.
            if (this.signin.is_signedin()) {
                this.lastsigninid = signin.get_id();
            } else {
                this.lastsigninid = "";
            }

            if (wallpaperid != null && !wallpaperid.isEmpty()) {
                this.lastwallpaperid = wallpaperid;
                
                // The id is appended to each file name, so every wallpaper gets its own pair of
                // preference files.
                this.sharedpreferenceswallpaper = new ClsSharedPreferences(this.context, this.context.getResources().getString(R.string.sharedpreferences_wallpapercard_file) + wallpaperid);
                this.sharedpreferencescomment = new ClsSharedPreferences(this.context, this.context.getResources().getString(R.string.sharedpreferences_commentwallpaper_file) + wallpaperid);
            } else {
                this.lastwallpaperid = "";

                // Null files make create_cache and update_cache skip all writes until a non-empty
                // id arrives.
                this.sharedpreferenceswallpaper = null;
                this.sharedpreferencescomment = null;
            }
        }  catch (Exception e) {
            new ClsError().add_error(this.context, "ClsWallpaperCardCache", "initialize_cache",
                    e.getMessage(), 0, false, 3);
        }
    }

    private void check_initializedcache(String wallpaperid) {
        try {

            String signinid = "";

            if (signin.is_signedin())
                signinid = signin.get_id();

            // Rebinds the files when the wallpaper id or the signed-in user changes. For example,
            // with last ids "w1" and "u1", a call with "w2" while u1 is signed in runs
            // initialize_cache("w2"), while a repeated "w1" call does nothing. A null id never
            // equals the stored one, so it triggers a rebind that unbinds the files.
            if (!this.lastwallpaperid.equals(wallpaperid) || !this.lastsigninid.equals(signinid))
                this.initialize_cache(wallpaperid);

        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsWallpaperCardCache", "check_initializedcache",
                    e.getMessage(), 0, false, 3);
        }
    }

    public void create_cache(ClsWallpaper wallpaper, ClsHomescreen homescreen) {

        try {

            // The null checks test the files bound so far, and check_initializedcache then rebinds
            // them to this wallpaper's id if that id or the user changed. A cache opened with no
            // id therefore never gets seeded here.
            if (this.wallpaperutility.check_wallpaperid(wallpaper) && this.get_sharedpreferenceswallpaper() != null && this.get_sharedpreferencescomment() != null) {

                //initialize the cache if necessary
                this.check_initializedcache(wallpaper.get_id());

                JSONArray jsonwallpaperarray = new JSONArray();
                JSONObject jsonwallpaper = this.wallpaperutility.set_wallpaperjson(wallpaper);

                if (jsonwallpaper != null) {

                    jsonwallpaperarray.put(jsonwallpaper);

                    // The card key holds a one-element JSON array, and check_wallpaperjsonarray
                    // reads element 0 back.
                    this.get_sharedpreferenceswallpaper().set_value(this.context.getResources().getString(R.string.sharedpreferences_wallpapercard_key), jsonwallpaperarray.toString());

                }

                // The homescreens key holds a 1 or 0 flag. The single-homescreen entry is written
                // only when the flag is 1 and the JSON builds, and it is not cleared when the flag
                // is 0.
                if (this.homescreenutility.check_homescreenid(homescreen)) { // there is an homescreen product

                    this.get_sharedpreferenceswallpaper().set_value(this.context.getResources().getString(R.string.sharedpreferences_wallpapercardhomescreens_key), String.valueOf(1));

                    JSONArray jsonhomescreenarray = new JSONArray();
                    JSONObject jsonhomescreen = this.homescreenutility.set_homescreenjson(homescreen);

                    if (jsonhomescreen != null) {

                        jsonhomescreenarray.put(jsonhomescreen);

                        this.get_sharedpreferenceswallpaper().set_value(this.context.getResources().getString(R.string.sharedpreferences_wallpapercardhomescreensingle_key), jsonhomescreenarray.toString());

                    }

                } else {
                    this.get_sharedpreferenceswallpaper().set_value(this.context.getResources().getString(R.string.sharedpreferences_wallpapercardhomescreens_key), String.valueOf(0));
                }

                // A newly created card starts with the favorite and like flags off and with zero
                // likes and comments, whatever values the wallpaper object carries.
                this.get_sharedpreferenceswallpaper().set_value(this.context.getResources().getString(R.string.sharedpreferences_wallpapercarduserfavorite_key), String.valueOf(0));
                this.get_sharedpreferenceswallpaper().set_value(this.context.getResources().getString(R.string.sharedpreferences_wallpapercarduserlike_key), String.valueOf(0));
                this.get_sharedpreferenceswallpaper().set_value(this.context.getResources().getString(R.string.sharedpreferences_wallpapercardlikes_key), String.valueOf(0));
                this.get_sharedpreferenceswallpaper().set_value(this.context.getResources().getString(R.string.sharedpreferences_wallpapercardcomments_key), String.valueOf(0));

                JSONArray jsoncoomentarray = new JSONArray();
                // The comment file is reset to an empty JSON array, which drops any comments
                // already cached for this wallpaper.
                this.get_sharedpreferencescomment().set_value(this.context.getResources().getString(R.string.sharedpreferences_commentwallpaper_key), jsoncoomentarray.toString());

                // The refresh time is taken from the stored datetime of the card key, the same
                // value update_cache compares against. If the wallpaper JSON failed to build, this
                // is the datetime of whatever was stored before.
                long datetime = this.get_sharedpreferenceswallpaper().get_valuedatetime(this.context.getResources().getString(R.string.sharedpreferences_wallpapercard_key));
                this.wallpaperrefresh.set_lasteditrefresh(datetime);
            }
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsWallpaperCardCache", "create_cache",
                    e.getMessage(), 0, false, 3);
        }
    }

    public void update_cache (ClsWallpaper wallpaper, long datetime, boolean refreshdate) {

        try {

            // Only the wallpaper file is needed here; homescreen data, counters and comments are
            // left as they are.
            if (this.wallpaperutility.check_wallpaperid(wallpaper) && this.get_sharedpreferenceswallpaper() != null) {

                JSONArray jsonwallpaperarray = new JSONArray();

                //get the value of the wallpaper json array
                String wallpaperjsonarraystring = this.get_sharedpreferenceswallpaper().get_value(this.context.getResources().getString(R.string.sharedpreferences_wallpapercard_key));
                long wallpapercardvaluedatekey = this.get_sharedpreferenceswallpaper().get_valuedatetime(this.context.getResources().getString(R.string.sharedpreferences_wallpapercard_key));

                //execute a data integrity check over the json array if it is not empty
                if (wallpaperjsonarraystring != null && !wallpaperjsonarraystring.isEmpty()) {
                    if (!this.check_wallpaperjsonarray(wallpaperjsonarraystring))
                        wallpaperjsonarraystring = "";
                }

                //execute if the json array is missing, invalid or older than the given datetime
                if (wallpaperjsonarraystring == null || wallpaperjsonarraystring.isEmpty() || datetime > wallpapercardvaluedatekey) {

                    JSONObject jsonwallpaper = this.wallpaperutility.set_wallpaperjson(wallpaper);

                    //if the json can be correctly parsed save it locally
                    if (jsonwallpaper != null) {
                        jsonwallpaperarray.put(jsonwallpaper);

                        this.get_sharedpreferenceswallpaper().set_value(this.context.getResources().getString(R.string.sharedpreferences_wallpapercard_key), jsonwallpaperarray.toString());

                        //set the datetime of the last edit refresh to the saved one
                        if(refreshdate) {
                            datetime = this.get_sharedpreferenceswallpaper().get_valuedatetime(this.context.getResources().getString(R.string.sharedpreferences_wallpapercard_key));
                            this.wallpaperrefresh.set_lasteditrefresh(datetime);
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsWallpaperCardCache", "update_cache",
                    e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Parses the stored string, rebuilds a wallpaper from element 0 with a null second argument,
     * and accepts the data only if check_wallpaperid passes. Bad JSON, an empty array or a first
     * element that is not an object makes org.json throw; the error is logged and the method
     * returns false.
     */
    private boolean check_wallpaperjsonarray(String wallpaperjsonarraystring) {

        boolean datavalid = false;

        try {

            if (wallpaperjsonarraystring != null && !wallpaperjsonarraystring.isEmpty()) {

                JSONArray jsonwallpaperarray = new JSONArray(wallpaperjsonarraystring);

                JSONObject jsonwallpaper = jsonwallpaperarray.getJSONObject(0);

                ClsWallpaper wallpaper = this.wallpaperutility.get_wallpaperjson(jsonwallpaper, null);

                datavalid =this.wallpaperutility.check_wallpaperid(wallpaper);

            }
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsWallpaperCardCache", "check_wallpaperjsonarray",
                    e.getMessage(), 0, false, 3);
        }

        return datavalid;
    }

    /**
     * Null until initialize_cache binds a non-empty wallpaper id, and null again after it runs
     * with an empty or null id.
     */
    public ClsSharedPreferences get_sharedpreferencescomment() {
        return this.sharedpreferencescomment;
    }

    public ClsSharedPreferences get_sharedpreferenceswallpaper() {
        return this.sharedpreferenceswallpaper;
    }
}
