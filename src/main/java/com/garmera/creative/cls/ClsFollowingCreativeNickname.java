/*
 * Keeps, for the signed-in account, a list of users whose creative nicknames can be offered for
 * mentions, and turns detected nicknames into a comma-separated string of user ids. The list is
 * first filled from a per-account shared-preferences cache, then reloaded from the server on a
 * background thread that resume starts when the data is stale. The content user and comment
 * authors are also added to it. Background results reach the fields only through the main-looper
 * handler, either as a posted runnable or as a message. resume first calls check_lastsigninid,
 * which rebuilds all state when the signed-in account has changed.
 */
package com.garmera.creative.cls;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Toast;

import com.garmera.creative.R;
import com.garmera.creative.cls.comment.ClsComment;
import com.garmera.creative.cls.initialize_content_vars.ClsInitializeContentVars;
import com.garmera.creative.cls.server.ClsHttpBody;
import com.garmera.creative.cls.server.ClsHttpUtility;
import com.garmera.creative.cls.thread.ClsThreadStatus;
import com.garmera.creative.cls.thread.ClsThreadUtility;
import com.garmera.creative.cls.user.ClsSignIn;
import com.garmera.creative.cls.user.ClsUser;
import com.garmera.creative.cls.user.ClsUserCache;
import com.garmera.creative.cls.user.ClsUserRefresh;
import com.garmera.creative.cls.user.ClsUserUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds two parallel lists: one with the user objects and one with only their nicknames. Every
 * path that adds or replaces entries does so in both lists at once, in the same order.
 */
public class ClsFollowingCreativeNickname {

    private final Context context;
    private ClsSignIn signin;
    private ClsHttpUtility httputility;
    private ClsUserRefresh userrefresh;
    private ClsUserUtility userutility;
    /**
     * Account id the current state was built for, or "" when signed out; check_lastsigninid
     * compares it with the live sign-in.
     */
    private String lastsigninid;
    /**
     * File name is a resource prefix plus the signin id, so each account has its own cache; null
     * when signed out, which turns off both cache reads and writes.
     */
    private ClsSharedPreferences sharedpreferences;

    /**
     * Null until the cache, the server or the first add_user fills it.
     */
    private ArrayList<ClsUser> list_followingcreativenickname;
    private ArrayList<String> list_arrayadaptercreativenickname;
    private ClsUser contentuser;
    private ArrayList<ClsComment> list_comments;
    private Thread threadinitializefollowingcreativenickname;
    /**
     * Its refresh time is the timestamp of the data now held: the cache write time, or the time
     * the handler received a successful load.
     */
    private ClsThreadStatus threadstatusinitializefollowingcreativenickname;
    /**
     * Nickname for which the server returned no user in get_mentions; null means there is no
     * pending error.
     */
    private String creativenicknameerror;

    /**
     * Appended after every id, so a result such as "12,34," always ends with a separator.
     */
    private static final String MENTION_SEPARATOR = ",";

    /**
     * The order matters: userutility needs signin, and initialize_signinvar parses the cache and
     * calls add_user, which both use userutility. If any step throws, the later helpers stay null
     * and the error is only logged.
     */
    public ClsFollowingCreativeNickname(Context context, ClsUser contentuser, ArrayList<ClsComment> list_comments) {
        this.context = context;
        this.contentuser = contentuser;
        this.list_comments = list_comments;

        try {
            signin = new ClsSignIn(context);
            httputility = new ClsHttpUtility(context);
            userutility = new ClsUserUtility(context, signin);

            initialize_signinvar();

            // Created after the initial load because it is only read by resume's staleness check.
            userrefresh = new ClsUserRefresh(context);
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsFollowingCreativeNickname", "ClsFollowingCreativeNickname", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Stops the background load before releasing signin, because the load's request and parsing
     * still use the sign-in helpers.
     */
    public void destroy() {
        try {
            destroy_threads();

            signin.destroy();
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsFollowingCreativeNickname", "destroy", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * The thread reference is null until resume starts the first load, so the utility receives
     * null in that case.
     */
    private void destroy_threads() {
        try {
            ClsThreadUtility.interrupt(context, threadinitializefollowingcreativenickname, handler_initializefollowingcreativenickname, threadstatusinitializefollowingcreativenickname);
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsFollowingCreativeNickname", "destroy_threads", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Stores the new content user and comments first, so that a rebuild triggered by
     * check_lastsigninid works from these values.
     */
    public void resume(ClsUser contentuser, ArrayList<ClsComment> list_comments) {
        this.contentuser = contentuser;
        this.list_comments = list_comments;
        try {
            // False means the account changed, and check_lastsigninid has already rebuilt the
            // state and re-entered resume, so nothing more is done here.
            if (check_lastsigninid()) {
                add_user(contentuser);
                add_commentsusers(list_comments);

                if (signin.is_signedin()) {
                    // Keeps at most one load running, because the runnable sets this flag before
                    // its request.
                    if (!threadstatusinitializefollowingcreativenickname.is_running()) {
                        // A load starts when the data is older than serverurl_refresh
                        // milliseconds, or when userrefresh reports an edit, follower or blocked
                        // change newer than the data. With refresh still 0 (nothing cached), the
                        // difference is the whole current epoch time in milliseconds, which is far
                        // beyond a normal interval.
                        if (System.currentTimeMillis() - threadstatusinitializefollowingcreativenickname.get_refresh() > (context.getResources().getInteger(R.integer.serverurl_refresh)) || userrefresh.get_lasteditrefresh() > threadstatusinitializefollowingcreativenickname.get_refresh() || userrefresh.get_lastfollowerrefresh() > threadstatusinitializefollowingcreativenickname.get_refresh() || userrefresh.get_lastblockedrefresh() > threadstatusinitializefollowingcreativenickname.get_refresh()) {
                            // Clears any previous finished thread and its handler state before the
                            // reference is replaced.
                            ClsThreadUtility.interrupt(context, threadinitializefollowingcreativenickname, handler_initializefollowingcreativenickname, threadstatusinitializefollowingcreativenickname);
                            threadinitializefollowingcreativenickname = new Thread(runnable_initializefollowingcreativenickname);
                            threadinitializefollowingcreativenickname.start();
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsFollowingCreativeNickname", "resume", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Resets every per-account field. The lists are nulled and a fresh ClsThreadStatus zeroes the
     * refresh time, so any non-empty cached value passes the newer-than check in
     * initialize_cachefollowingcreativenickname.
     */
    private void initialize_signinvar() {
        try {
            if (signin.is_signedin()) {
                lastsigninid = signin.get_id();
                sharedpreferences = new ClsSharedPreferences(context, context.getResources().getString(R.string.sharedpreferences_followingcreativenickname_file) + signin.get_id());
            } else {
                lastsigninid = "";
                sharedpreferences = null;
            }

            list_followingcreativenickname = null;
            list_arrayadaptercreativenickname = null;

            threadinitializefollowingcreativenickname = null;
            threadstatusinitializefollowingcreativenickname = new ClsThreadStatus();

            creativenicknameerror = null;

            // Runs before the adds below so that cached users come first and the content user and
            // comment authors are merged in without duplicates.
            initialize_cachefollowingcreativenickname();

            add_user(contentuser);
            add_commentsusers(list_comments);
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsFollowingCreativeNickname", "initialize_signinvar", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Returns true when the account is unchanged. Otherwise it stops the load, rebuilds the state
     * and re-runs resume, then returns false.
     */
    private boolean check_lastsigninid() {
        boolean result = true;
        try {
            // A signed-out session maps to "", the same value initialize_signinvar stores, so
            // staying signed out does not count as a change.
            String tempsigninid = signin.is_signedin() ? signin.get_id() : "";
            if (!lastsigninid.equals(tempsigninid)) {
                destroy_threads();

                initialize_signinvar();

                // The nested check now matches the stored id, so the recursion goes only one level
                // deep.
                resume(contentuser, list_comments);

                result = false;
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsFollowingCreativeNickname", "check_lastsigninid", e.getMessage(), 0, false, 3);
        }
        return result;
    }

    /**
     * True only when the nickname list exists and holds at least one entry.
     */
    public boolean check_listarrayadaptercreativenickname() {
        return list_arrayadaptercreativenickname != null && list_arrayadaptercreativenickname.size() > 0;
    }

    public boolean error_creativenickname() {
        return creativenicknameerror != null && !creativenicknameerror.isEmpty();
    }

    /**
     * Accepts the stored JSON only when its write time is newer than the current refresh time, and
     * then adopts that write time as the refresh time. Example: with a 5-minute interval, a cache
     * written 10 minutes ago makes resume reload, while one written 1 minute ago does not, unless
     * userrefresh reports a change.
     */
    private void initialize_cachefollowingcreativenickname() {
        try {
            if (sharedpreferences != null) {
                String value = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_followingcreativenickname_key));
                long valuedatetime = sharedpreferences.get_valuedatetime(context.getResources().getString(R.string.sharedpreferences_followingcreativenickname_key));

                if (value != null) {
                    if (!value.isEmpty()) {
                        // The lists are not replaced for an older value, but a newer value that
                        // fails to parse still replaces them with empty or partial lists.
                        if (valuedatetime > threadstatusinitializefollowingcreativenickname.get_refresh()) {
                            if (initialize_followingcreativenicknamejsonarray(value)) {
                                threadstatusinitializefollowingcreativenickname.set_refresh(valuedatetime);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsFollowingCreativeNickname", "initialize_cachefollowingcreativenickname", e.getMessage(), 1, false, 3);
        }
    }

    /**
     * Stores the raw server response unchanged. A null or empty response is skipped, so a failed
     * load never wipes the cache.
     */
    private void update_cachefollowingcreativenickname(String value) {
        try {
            if (sharedpreferences != null) {
                if (value != null) {
                    if (!value.isEmpty()) {
                        sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_followingcreativenickname_key), value);
                    }
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsFollowingCreativeNickname", "update_cachefollowingcreativenickname", e.getMessage(), 1, false, 3);
        }
    }

    /**
     * Rebuilds the cache from the in-memory list through set_userjson, so it also stores the
     * content user, comment authors and server lookups that were added locally.
     */
    private void update_cachefollowingcreativenickname() {
        try {
            if (list_followingcreativenickname != null) {
                if (sharedpreferences != null) {
                    JSONArray jsonarray = new JSONArray();

                    for (int i = 0; i < list_followingcreativenickname.size(); i++) {
                        jsonarray.put(userutility.set_userjson(list_followingcreativenickname.get(i)));
                    }

                    sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_followingcreativenickname_key), jsonarray.toString());
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsFollowingCreativeNickname", "update_cachefollowingcreativenickname", e.getMessage(), 1, false, 3);
        }
    }

    /**
     * Makes one request to follower/get_followingcreativenickname on the background thread. The
     * raw response is cached only after it parses, and true is returned only then. A null or empty
     * response, a parse failure or an exception all return false.
     */
    private boolean run_initializefollowingcreativenickname() {
        try {
            ClsInitializeContentVars initializecontentvars = new ClsInitializeContentVars(context);

            initializecontentvars.add_httpbody(new ClsHttpBody(context.getResources().getString(R.string.httpbody_request),"follower/get_followingcreativenickname"));

            String httpentityresult = httputility.execute_request(initializecontentvars.get_httpbody(), true);
            if (httpentityresult != null) {
                if (!httpentityresult.isEmpty()) {
                    if (initialize_followingcreativenicknamejsonarray(httpentityresult)) {
                        update_cachefollowingcreativenickname(httpentityresult);

                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsFollowingCreativeNickname", "run_initializefollowingcreativenickname", e.getMessage(), 1, false, 3);
        }
        return false;
    }

    /**
     * Skips rows whose creative nickname is empty. A parsed array with no rows, such as "[]",
     * still returns true and yields two empty lists.
     */
    private boolean initialize_followingcreativenicknamejsonarray(String jsonarrayvalue) {
        ArrayList<ClsUser> templistuser = new ArrayList<>();
        ArrayList<String> templistnickname = new ArrayList<>();
        try {
            // Both lists are replaced once parsing ends, on the main thread. An empty, null or
            // malformed value therefore leaves them empty or half filled, and the method returns false.

            if (jsonarrayvalue != null) {
                if (!jsonarrayvalue.isEmpty()) {
                    JSONArray temparray = new JSONArray(jsonarrayvalue);

                    for (int i = 0; i < temparray.length(); i++) {
                        JSONObject jsonobjectrow = temparray.getJSONObject(i);

                        ClsUser user = userutility.get_userjson(jsonobjectrow);
                        if (!user.get_creativenickname().isEmpty()) {
                            templistuser.add(user);
                            templistnickname.add(user.get_creativenickname());
                        }
                    }
                    // The finally block still runs before this value is returned, so the lists are
                    // handed over first.
                    return true;
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsFollowingCreativeNickname", "initialize_followingcreativenicknamejsonarray", e.getMessage(), 1, false, 3);
        } finally {
            set_followingcreativenicknamelists(templistuser, templistnickname);
        }
        return false;
    }

    /**
     * Both fields are only ever written on the main thread. Off the main thread the swap is posted
     * to the handler, so both are replaced in a single main-thread step.
     */
    private void set_followingcreativenicknamelists(final ArrayList<ClsUser> listuser, final ArrayList<String> listnickname) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            list_followingcreativenickname = listuser;
            list_arrayadaptercreativenickname = listnickname;
        } else {
            handler_initializefollowingcreativenickname.post(new Runnable() {
                public void run() {
                    list_followingcreativenickname = listuser;
                    list_arrayadaptercreativenickname = listnickname;
                }
            });
        }
    }

    /**
     * Does nothing when the user lacks a valid id or nickname, when no one is signed in, when the
     * nickname is the signed-in user's own, or when it is already listed. Comparisons ignore case,
     * so adding "alex" while "Alex" is listed does nothing.
     */
    public void add_user(ClsUser user) {
        try {
            if (userutility.check_userid(user) && userutility.check_usercreativenickname(user)) {
                if (signin.is_signedin()) {
                    if (!signin.get_creativenickname().equalsIgnoreCase(user.get_creativenickname())) {
                        boolean found = false;

                        if (list_followingcreativenickname != null) {
                            for (int i = 0; i < list_followingcreativenickname.size(); i++) {
                                if (list_followingcreativenickname.get(i).get_creativenickname().equalsIgnoreCase(user.get_creativenickname())) {
                                    found = true;
                                    break;
                                }
                            }
                        } else {
                            // Created lazily so the first add works before any load.
                            list_followingcreativenickname = new ArrayList<>();
                        }

                        if (list_arrayadaptercreativenickname == null) {
                            list_arrayadaptercreativenickname = new ArrayList<>();
                        }

                        if (!found) {
                            list_followingcreativenickname.add(user);
                            list_arrayadaptercreativenickname.add(user.get_creativenickname());
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsFollowingCreativeNickname", "add_user", e.getMessage(), 1, false, 3);
        }
    }

    /**
     * Checks each author before calling add_user, which repeats the check. Because a single try
     * covers the loop, an exception on one comment ends the loop for all later ones.
     */
    public void add_commentsusers(List<ClsComment> listcomments) {
        if (listcomments != null) {
            try {
                for (ClsComment comment : listcomments) {
                    ClsUser user = comment.get_user();
                    if (userutility.check_userid(user) && userutility.check_usercreativenickname(user)) {
                        add_user(user);
                    }
                }
            } catch (Exception e) {
                new ClsError().add_error(context, "ClsFollowingCreativeNickname", "add_commentsusers", e.getMessage(), 1, false, 3);
            }
        }
    }

    /**
     * For each nickname, resolves an id in this order: the signed-in user, the in-memory list, the
     * per-user nickname cache, then the server. Example: with signin id 3, input ["me","bob"]
     * where "me" is the own nickname and bob is listed with id 7 gives "3,7,". The loop stops at
     * the first nickname the server has no user for, and returns the ids gathered so far.
     */
    public String get_mentions(ArrayList<String> detect_creativenickname) {
        StringBuilder result = new StringBuilder();
        try {
            for (int i = 0; i < detect_creativenickname.size(); i++) {

                //check myself
                if (signin.get_creativenickname().equalsIgnoreCase(detect_creativenickname.get(i))) {
                    // A self mention uses the own id with no lookup.
                    result.append(signin.get_id());
                    result.append(MENTION_SEPARATOR);
                    continue;
                }

                boolean userfound = false;
                if (list_followingcreativenickname != null) {
                    for (int j = 0; j < list_followingcreativenickname.size(); j++) {
                        if (list_followingcreativenickname.get(j).get_creativenickname().equalsIgnoreCase(detect_creativenickname.get(i))) {
                            result.append(list_followingcreativenickname.get(j).get_id());
                            result.append(MENTION_SEPARATOR);

                            userfound = true;
                            break;
                        }
                    }
                } else {
                    // Created here so that the server branch below can append to both lists.
                    list_followingcreativenickname = new ArrayList<>();
                }

                if (list_arrayadaptercreativenickname == null) {
                    list_arrayadaptercreativenickname = new ArrayList<>();
                }

                //check cache
                if (!userfound) {
                    // The nickname is set on a temporary user and read back to build the per-user
                    // cache lookup.
                    ClsUser tempuser = new ClsUser(context, signin);
                    tempuser.set_creativename(detect_creativenickname.get(i));

                    ClsSharedPreferences sp = new ClsUserCache(context, signin, null, tempuser.get_creativename()).get_sharedpreferencesusercreativenickname();
                    if (sp != null) {
                        String jsonarrayvalue = sp.get_value(context.getResources().getString(R.string.sharedpreferences_usercreativenickname_key));
                        if (jsonarrayvalue != null) {
                            if (!jsonarrayvalue.isEmpty()) {
                                JSONArray temparray = new JSONArray(jsonarrayvalue);
                                // Only the first row is read. A hit with a valid id is appended
                                // and skips the server, but it is not added to the lists.
                                JSONObject jsonobjectrow = temparray.getJSONObject(0);

                                ClsUser user = userutility.get_usercreativenicknamejson(jsonobjectrow);
                                if (userutility.check_userid(user)) {
                                    result.append(user.get_id());
                                    result.append(MENTION_SEPARATOR);
                                    continue;
                                }
                            }
                        }
                    }
                }

                //contact server
                if (!userfound) {
                    ClsInitializeContentVars initializecontentvars = new ClsInitializeContentVars(context);

                    initializecontentvars.add_httpbody(new ClsHttpBody(context.getResources().getString(R.string.httpbody_request), "user/get_user"));
                    // Looks the user up by nickname, with the id left empty.
                    initializecontentvars.add_httpbody(new ClsHttpBody("id", ""));
                    initializecontentvars.add_httpbody(new ClsHttpBody("creativenickname", detect_creativenickname.get(i)));

                    String httpentityresult = httputility.execute_request(initializecontentvars.get_httpbody(), true);
                    if (httpentityresult != null) {
                        if (!httpentityresult.isEmpty()) {
                            JSONArray temparray = new JSONArray(httpentityresult);
                            // An empty array means no such user. A null or empty response reaches
                            // neither branch, so the nickname is skipped with no id and no error.
                            if (temparray.length() > 0) {
                                JSONObject jsonobjectrow = temparray.getJSONObject(0);
                                ClsUser user = userutility.get_userjson(jsonobjectrow);

                                // The id is appended before the validity check below.
                                result.append(user.get_id());
                                result.append(MENTION_SEPARATOR);

                                // Caches the full response for the user. The nickname cache is
                                // written only for a valid id and nickname, which lets the cache
                                // step find this user next time.
                                ClsUserCache usercache = new ClsUserCache(context, signin, user.get_id(), user.get_creativename());
                                usercache.update_cacheuser(httpentityresult);
                                if (userutility.check_userid(user) && userutility.check_usercreativenickname(user)) {
                                    usercache.update_cachecreativenickname(user, System.currentTimeMillis());
                                }

                                // Added without a duplicate check, since the list lookup above
                                // already missed. The whole list is then saved back to the account
                                // cache.
                                list_followingcreativenickname.add(user);
                                list_arrayadaptercreativenickname.add(user.get_creativenickname());

                                update_cachefollowingcreativenickname();
                            } else {
                                // Records the unresolved nickname for error_creativenickname and
                                // toast_errorcreativenickname, and ends the loop.
                                creativenicknameerror = detect_creativenickname.get(i);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(context,"ClsFollowingCreativeNickname", "get_mentions", e.getMessage(), 1, false, 3);
        }
        // After an exception, returns whatever ids were appended before it.
        return result.toString();
    }

    /**
     * Puts focus back on the input so the user can correct the mention. The toast is shown only
     * while the activity status counts as running, but the error is cleared either way, so it is
     * reported at most once.
     */
    public void toast_errorcreativenickname(MultiAutoCompleteTextView multiautocomplete, int activitystatus) {
        try {
            if (multiautocomplete != null) {
                multiautocomplete.requestFocus();
            }

            if (ClsActivityStatus.is_running(activitystatus)) {
                String message = context.getResources().getString(R.string.user) + " @" + get_creativenicknameerror() + " " + context.getResources().getString(R.string.notfound).toLowerCase();

                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }

            reset_creativenicknameerror();
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsFollowingCreativeNickname", "toast_errorcreativenickname", e.getMessage(), 0, false, 3);
        }
    }

    public String get_creativenicknameerror() {
        return creativenicknameerror;
    }

    public ArrayList<String> get_listarrayadaptercreativenickname() {
        return list_arrayadaptercreativenickname;
    }

    public void reset_creativenicknameerror() {
        creativenicknameerror = null;
    }

    /******************** HANDLERS  **********************/

    private final Handler handler_initializefollowingcreativenickname = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper. Action 0 means a load succeeded and action 1 means both
        // attempts failed; any other value only re-adds the users.
        @Override
        public void handleMessage(Message msg) {
            try {
                int action = msg.getData().getInt("action");
                switch (action) {
                    case 0:
                        // Sets the refresh time when the message is delivered rather than when the
                        // response arrived. resume measures staleness from this time.
                        threadstatusinitializefollowingcreativenickname.set_refresh(System.currentTimeMillis());
                        break;
                    case 1:
                        // Logs only; the lists keep whatever the last parse left, and the refresh
                        // time is unchanged, so the next resume tries again.
                        new ClsError().add_error(context, "ClsFollowingCreativeNickname", "handler_initializefollowingcreativenickname", context.getResources().getString(R.string.handler_error),1, false, 3);
                        break;
                    default:
                }

                // A successful load replaced both lists just before this message, so the content
                // user and comment authors are added back on the main thread.
                add_user(contentuser);
                add_commentsusers(list_comments);
            } catch (Exception e) {
                new ClsError().add_error(context,"ClsFollowingCreativeNickname", "handler_initializefollowingcreativenickname", e.getMessage(), 1, false, 3);
            }
            super.handleMessage(msg);
        }
    };

    /******************** RUNNABLE  **********************/

    private final Runnable runnable_initializefollowingcreativenickname = new Runnable() {
        // Tries the load, waits serverurl_sleep milliseconds, and tries once more. It sends action
        // 0 on either success and action 1 when both fail or an exception is thrown.
        public void run() {
            final Bundle bundle = new Bundle();
            final Message msg = Message.obtain();
            try {
                // Set before the request, so resume will not start a second thread while this one
                // runs.
                threadstatusinitializefollowingcreativenickname.set_running(true);

                if (run_initializefollowingcreativenickname()) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(context.getResources().getInteger(R.integer.serverurl_sleep));
                    if (run_initializefollowingcreativenickname()) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                msg.setData(bundle);
                handler_initializefollowingcreativenickname.sendMessage(msg);
            } catch (Exception e) {
                // An interrupt during the sleep raises InterruptedException and ends up here,
                // which still sends action 1.
                bundle.putInt("action", 1);
                msg.setData(bundle);
                handler_initializefollowingcreativenickname.sendMessage(msg);

                new ClsError().add_error(context, "ClsFollowingCreativeNickname", "runnable_initializefollowingcreativenickname", e.getMessage(), 1, false, 3);
            }

            // Cleared only after the message is sent, so the handler may run while the flag still
            // reads true.
            threadstatusinitializefollowingcreativenickname.set_running(false);
        }
    };

}
