/*
 * Keeps, for each signed-in account, a list of users whose nicknames can be offered as mentions,
 * and turns typed nicknames into user IDs. The list starts from a per-account timestamped
 * preferences cache and is seeded with the current user and the comment authors. resume refreshes
 * it with a background thread that fetches the following list, stores it and posts a result
 * message to a main-looper handler. Each parse replaces both lists, so the handler records the
 * refresh time and then re-adds the seeded users. getMentions resolves nicknames through the list,
 * a per-nickname cache and a server lookup, and records the first nickname the server cannot find.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Toast;

import com.garmera.creative.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import comment.Comment;
import app.request.RequestBuilder;
import app.http.RequestParam;
import app.http.RequestService;
import threads.RefreshState;
import threads.ThreadHelper;
import app.session.SignInManager;
import app.session.User;
import app.session.UserCache;
import app.session.UserRefresh;
import app.session.UserUtility;

public class FollowingNicknameManager {

    private Context context;
    private User currentUser;
    /**
     * Comment objects whose authors are re-added after each initialization and each fetch result;
     * kept so resume and the handler can reuse it.
     */
    private ArrayList commentUsers;
    private SignInManager session;
    private RequestService httpClient;
    private UserUtility userParser;
    /**
     * Parallel lists kept in step: the nickname at index i of followingNicknames belongs to the
     * user at index i of followingUsers. getFollowingNicknames hands out the list object itself.
     */
    private ArrayList followingUsers, followingNicknames;
    /**
     * lastSigninId is the account ID the state was built for, empty when signed out;
     * checkSigninChanged compares it to detect an account switch. notFoundNickname is the nickname
     * getMentions could not resolve, or null.
     */
    private String lastSigninId, notFoundNickname;
    /**
     * Per-account preferences file whose name ends with the account ID; null while signed out,
     * which turns off cache reads and writes.
     */
    private TimestampedPreferences prefsCache;
    /**
     * Holds the time of the last successful load and whether a fetch thread is running; replaced
     * on every sign-in change.
     */
    private RefreshState syncState;
    private Thread syncThread;
    private UserRefresh userRefresh;

    /**
     * Builds the session, the HTTP client and the parser, then loads the cached list and seeds it
     * with the current user and comment authors. Any failure is only logged, so later fields such
     * as userRefresh may stay null.
     */
    public FollowingNicknameManager(Context context0, User currentUser0, ArrayList commentUsers0) {
        context = context0;
        currentUser = currentUser0;
        commentUsers = commentUsers0;

        try {
            session = new SignInManager(context0);
            httpClient = new RequestService(context);
            userParser = new UserUtility(context, session);

            initializeSignin();

            userRefresh = new UserRefresh(context);
        } catch (Exception ex) {
            new ErrorLogger().logError(context, "ClsFollowingCreativeNickname", "ClsFollowingCreativeNickname", ex.getMessage(), 0,false,3);
        }
    }

    /**
     * Returns true when the sign-in state matches the one the lists were built for. On a change it
     * stops the fetch, rebuilds all state for the new account and calls resume itself. That nested
     * call may start a fresh fetch, and returning false makes the outer resume skip the work the
     * nested call has already done.
     */
    private boolean checkSigninChanged() {

        boolean signedIn = true;

        try {
            String id = "";

            if(session.isSignedIn()) {
                id = session.getId();
            }

            if(!lastSigninId.equals(id)) {
                destroyThreads();
                initializeSignin();
                resume(currentUser, commentUsers);
                signedIn = false;
            }
        } catch (Exception ex) {
            new ErrorLogger().logError(context, "ClsFollowingCreativeNickname", "check_lastsigninid", ex.getMessage(), 0,false,3);
        }

        return signedIn;
    }

    private void destroyThreads() {
        try {
            ThreadHelper.stopThread(context, syncThread, handler, syncState);
        } catch (Exception ex) {
            new ErrorLogger().logError(context, "ClsFollowingCreativeNickname", "destroy_threads", ex.getMessage(), 0,false,3);
        }
    }

    /**
     * Loads the cached list only when its timestamp is newer than the last recorded refresh. The
     * timestamp is recorded only when the JSON parses, so a broken cache does not advance the
     * refresh time.
     */
    private void initializeCache() {
        try {
            if(prefsCache != null) {
                String cache = prefsCache.getString3(context.getResources().getString(R.string.sharedpreferences_followingcreativenickname_key));
                long timestamp = prefsCache.getTimestamp(context.getResources().getString(R.string.sharedpreferences_followingcreativenickname_key));

                if (cache != null && !cache.isEmpty() && timestamp > syncState.getRefreshTime()) {
                    if(parseFollowingJson(cache)) {
                        syncState.setRefreshTime(timestamp);
                    }
                }
            }
        } catch (Exception ex) {
            new ErrorLogger().logError(context, "ClsFollowingCreativeNickname", "initialize_cachefollowingcreativenickname", ex.getMessage(), 1,false,3);
        }
    }

    /**
     * Builds fresh lists from a JSON array of users, skipping entries with an empty nickname, and
     * returns true when the whole array parsed. On a parse error the lists are still replaced,
     * holding the entries read before the error, and false is returned.
     */
    private boolean parseFollowingJson(String value) {

        boolean followingLoaded = false;
        ArrayList<User> users = new ArrayList<User>();
        ArrayList<String> nicknames = new ArrayList<String>();

        try {
            // Both lists are replaced once parsing ends, on the main thread, so users added earlier
            // through addUser are dropped here; the handler re-adds them after a fetch. A null or
            // empty value leaves both lists empty and returns false. "[]" also gives empty lists
            // but returns true.

            if (value != null && !value.isEmpty()) {
                JSONArray jSONArray = new JSONArray(value);
                for (int i = 0; i < jSONArray.length(); i++) {
                    JSONObject jSONObject = jSONArray.getJSONObject(i);
                    User user = userParser.getUserFromJson(jSONObject);
                    if (!user.getCreativeNickname().isEmpty()) {
                        users.add(user);
                        nicknames.add(user.getCreativeNickname());
                    }
                }
                followingLoaded = true;
            }
        } catch (Exception ex) {
            new ErrorLogger().logError(context, "ClsFollowingCreativeNickname", "initialize_followingcreativenicknamejsonarray", ex.getMessage(), 1,false,3);
        } finally {
            setFollowingLists(users, nicknames);
        }

        return followingLoaded;
    }

    /**
     * Assigns both lists only on the main thread. When called from the fetch thread it posts the
     * assignment to the handler, so main-thread readers never see one list replaced without the
     * other. The post is queued before the fetch thread's result message, so the swap happens
     * before the handler re-adds the seeded users.
     */
    private void setFollowingLists(final ArrayList<User> users, final ArrayList<String> nicknames) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            followingUsers = users;
            followingNicknames = nicknames;
        } else {
            handler.post(() -> {
                followingUsers = users;
                followingNicknames = nicknames;
            });
        }
    }

    /**
     * Resets all per-account state for whoever is signed in now, then reloads the cache and
     * re-adds the seeded users. It does not stop a running thread; checkSigninChanged calls
     * destroyThreads before calling it.
     */
    private void initializeSignin() {
        try {
            if(session.isSignedIn()) {
                lastSigninId = session.getId();
                // The file name is the resource prefix followed by the account ID, so each account
                // keeps its own cached list.
                prefsCache = new TimestampedPreferences(context,  context.getResources().getString(R.string.sharedpreferences_followingcreativenickname_file) +  session.getId());
            } else {
                lastSigninId = "";
                prefsCache = null;
            }

            followingUsers = null;
            followingNicknames = null;
            syncThread = null;
            syncState = new RefreshState();
            notFoundNickname = null;

            initializeCache();
            addUser(currentUser);
            addCommentUsers(commentUsers);
        } catch (Exception ex) {
            new ErrorLogger().logError(context, "ClsFollowingCreativeNickname", "initialize_signinvar", ex.getMessage(), 0,false,3);
        }
    }

    public boolean hasFollowing() {
        if (followingNicknames != null && !followingNicknames.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasNotFoundNickname() {
        if (notFoundNickname != null && !notFoundNickname.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    public void clearNotFoundNickname() {
        notFoundNickname = null;
    }

    public String getNotFoundNickname() {
        return notFoundNickname;
    }

    public ArrayList getFollowingNicknames() {
        return followingNicknames;
    }

    /**
     * Adds the author of each comment that has an ID and a nickname, and ignores a null list. An
     * element that is not a Comment throws inside the loop, and that exception is logged, so the
     * remaining elements are skipped.
     */
    public void addCommentUsers(List list) {
        try {
            if (list != null) {
                for (Comment comment : (List<Comment>) list) {
                    User user = comment.getAuthor();
                    if (userParser.hasId(user) && userParser.hasNickname(user)) {
                        addUser(user);
                    }
                }
            }
        } catch (Exception ex) {
            new ErrorLogger().logError(context, "ClsFollowingCreativeNickname", "add_commentsusers", ex.getMessage(), 1,false,3);
        }
    }

    /**
     * Appends a user only when signed in, when the user has an ID and a nickname, when the
     * nickname is not the signed-in user's own, and when it is not already listed. Both
     * comparisons ignore case, so "Anna" is skipped when "anna" is present. Creates the lists on
     * first use.
     */
    public void addUser(User user) {
        try {
            if (userParser.hasId(user) && userParser.hasNickname(user)) {
                if (session.isSignedIn() && !session.getCreativeNickname().equalsIgnoreCase(user.getCreativeNickname())) {
                    boolean found = false;

                    if (followingUsers != null) {
                        for (int i = 0; i < followingUsers.size(); i++) {
                            if (((User) followingUsers.get(i)).getCreativeNickname().equalsIgnoreCase(user.getCreativeNickname())) {
                                found = true;
                                break;
                            }
                        }
                    } else {
                        followingUsers = new ArrayList<User>();
                    }

                    if (followingNicknames == null) {
                        followingNicknames = new ArrayList<String>();
                    }

                    if (!found) {
                        followingUsers.add(user);
                        followingNicknames.add(user.getCreativeNickname());
                    }
                }
            }
        } catch (Exception ex) {
            new ErrorLogger().logError(context, "ClsFollowingCreativeNickname", "add_user", ex.getMessage(), 1,false,3);
        }
    }

    /**
     * Runs on the fetch thread. It requests the following list synchronously, parses it into the
     * lists, and stores the raw response in the account cache only when parsing succeeds. Returns
     * false on an empty response, a parse failure or any exception.
     */
    private boolean fetchFollowing() {

        try {
            RequestBuilder requestBuilder = new RequestBuilder(context);

            requestBuilder.addParam(new RequestParam(context.getResources().getString(R.string.httpbody_request), "follower/get_followingcreativenickname"));

            String output = httpClient.executeRequest(requestBuilder.build(),true);

            if (output != null && !output.isEmpty()) {
                if (parseFollowingJson(output)) {
                    saveCache(output);
                    return true;
                }
            }
        } catch (Exception ex) {
            new ErrorLogger().logError(context, "ClsFollowingCreativeNickname", "run_initializefollowingcreativenickname", ex.getMessage(), 1,false,3);
        }

        return false;
    }

    /**
     * Rewrites the account cache from the in-memory user list, so users added by getMentions are
     * included in the stored list. Does nothing while signed out or before the list exists.
     */
    private void updateCache() {
        try {
            if(followingUsers != null && prefsCache != null) {
                JSONArray array = new JSONArray();

                for (int i = 0; i < followingUsers.size(); i++) {
                    JSONObject object = userParser.toUserJson((User) followingUsers.get(i));
                    array.put(object);
                }

                prefsCache.putString(context.getResources().getString(R.string.sharedpreferences_followingcreativenickname_key),array.toString());
            }
        } catch (Exception ex) {
            new ErrorLogger().logError(context, "ClsFollowingCreativeNickname", "update_cachefollowingcreativenickname", ex.getMessage(), 1,false,3);
        }
    }

    /**
     * Turns a list of nickname strings into user IDs in list order, each followed by a comma. For
     * example, if "me" is the signed-in nickname with ID 7 and "bob" is listed with ID 12, then
     * ["me","bob"] gives "7,12,". Each nickname is tried against the signed-in nickname, the
     * in-memory list, the per-nickname cache and finally a server request, all on the calling
     * thread.
     */
    public String getMentions(ArrayList list) {

        StringBuilder mentions = new StringBuilder();

        try {
            for (int i = 0 ; i < list.size() ; i++) {
                if(session.getCreativeNickname().equalsIgnoreCase((String) list.get(i))) {
                    mentions.append(session.getId());
                    mentions.append(",");
                } else {
                    boolean found = false;

                    if (followingUsers != null) {
                        for (int j = 0; j < followingUsers.size(); j++) {
                            if (((User) followingUsers.get(j)).getCreativeNickname().equalsIgnoreCase((String) list.get(i))) {
                                mentions.append(((User) followingUsers.get(j)).getUserId());
                                mentions.append(",");
                                found = true;
                                break;
                            }
                        }
                    } else {
                        // Creating the lists here lets a server result be appended below even
                        // before any fetch has filled them.
                        followingUsers = new ArrayList<User>();
                    }

                    if (followingNicknames == null) {
                        followingNicknames = new ArrayList<String>();
                    }

                    if (!found) {

                        User queryUser = new User(context, session);
                        queryUser.setCreativeName((String) list.get(i));

                        /*find user from cache*/
                        TimestampedPreferences cachePrefs = new UserCache(context, session, null, queryUser.getCreativeName()).getNicknameCache();

                        if(cachePrefs != null) {

                            String cache = cachePrefs.getString3(context.getResources().getString(R.string.sharedpreferences_usercreativenickname_key));

                            if (cache != null && !cache.isEmpty()) {
                                JSONArray array = new JSONArray(cache);

                                JSONObject object = array.getJSONObject(0);

                                User user = userParser.getCreativeNicknameFromJson(object);

                                // Only the first entry of the cached array is read, and it is used
                                // only if it carries an ID; otherwise the server is asked.
                                if(userParser.hasId(user)) {
                                    mentions.append(user.getUserId());
                                    mentions.append(",");
                                    found = true;
                                }
                            }
                        }


                        // Server lookup by nickname; a null or empty response appends nothing and
                        // moves on to the next nickname.
                        if(!found) {
                            RequestBuilder requestBuilder = new RequestBuilder(context);

                            requestBuilder.addParam(new RequestParam(context.getResources().getString(R.string.httpbody_request), "user/get_user"));
                            requestBuilder.addParam(new RequestParam("id" , ""));
                            requestBuilder.addParam(new RequestParam("creativenickname", (String) list.get(i)));

                            String output = httpClient.executeRequest(requestBuilder.build(), true);

                            if (output != null && !output.isEmpty()) {
                                JSONArray firstJsonArray = new JSONArray(output);

                                if (firstJsonArray.length() > 0) {
                                    JSONObject jsonObject = firstJsonArray.getJSONObject(0);

                                    User user = userParser.getUserFromJson(jsonObject);

                                    mentions.append(user.getUserId());
                                    mentions.append(",");

                                    //update user cache
                                    UserCache cache = new UserCache(context, session, user.getUserId(), user.getCreativeName());
                                    cache.updateUserCache(output);

                                    if(userParser.hasId(user) && userParser.hasNickname(user)) {
                                        cache.updateCreativeNicknameCache(user, System.currentTimeMillis());
                                    }

                                    // The resolved user is added to both lists and the account
                                    // cache is rewritten, so later calls find it without a
                                    // request.
                                    followingUsers.add(user);
                                    followingNicknames.add(user.getCreativeNickname());

                                    updateCache();
                                } else {
                                    // An empty array means no such user. The nickname is recorded
                                    // for showNotFoundToast and the loop stops, so later nicknames
                                    // go unresolved and only the IDs gathered so far are returned.
                                    notFoundNickname = (String) list.get(i);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            new ErrorLogger().logError(context, "ClsFollowingCreativeNickname", "get_mentions", ex.getMessage(), 1,false,3);
        }

        return mentions.toString();
    }

    /**
     * Stores the raw server response rather than a re-serialized list; skipped when signed out or
     * when the value is empty.
     */
    private void saveCache(String cache) {
        try {
            if(prefsCache != null && cache != null && !cache.isEmpty()) {
                prefsCache.putString(context.getResources().getString(R.string.sharedpreferences_followingcreativenickname_key),cache);
            }
        } catch (Exception ex) {
            new ErrorLogger().logError(context, "ClsFollowingCreativeNickname", "update_cachefollowingcreativenickname", ex.getMessage(), 1,false,3);
        }
    }

    /**
     * Stores the current user and the comment list, rebuilds state if the account changed, and
     * re-adds the seeded users. When signed in and no fetch is running, it starts a new fetch
     * thread if the refresh interval has passed or if the edit, follower or blocked refresh times
     * are newer than the last load. For example, with a last load at 1000 and a follower refresh
     * at 1500, a fetch starts however little time has passed.
     */
    public void resume(User currentuser, ArrayList commentUser) {

        currentUser = currentuser;
        commentUsers = commentUser;

        try {
            if(checkSigninChanged()) {
                addUser(currentuser);
                addCommentUsers(commentUser);

                if (session.isSignedIn()) {
                    long current = System.currentTimeMillis();
                    long lastRefresh = syncState.getRefreshTime();

                    if (!syncState.isRunning()) {
                        if(((current - lastRefresh) > context.getResources().getInteger(R.integer.serverurl_refresh)) || userRefresh.getLastEditRefresh() > lastRefresh || userRefresh.getLastFollowerRefresh() > lastRefresh || userRefresh.getLastBlockedRefresh() > lastRefresh ) {

                            ThreadHelper.stopThread(context, syncThread, handler, syncState);

                            syncThread = new Thread(loadRunnable);
                            syncThread.start();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            new ErrorLogger().logError(context, "ClsFollowingCreativeNickname", "resume", ex.getMessage(), 0,false,3);
        }
    }

    public void destroy() {
        try {
            destroyThreads();

            session.destroy();
        } catch (Exception ex) {
            new ErrorLogger().logError(context, "ClsFollowingCreativeNickname", "destroy", ex.getMessage(), 0,false,3);
        }
    }

    /**
     * Moves focus back to the text field and shows a short toast naming the unresolved nickname,
     * but only for a type accepted by BinaryUtility.isZeroOrOne. It clears the nickname for every
     * type, so hasNotFoundNickname is false afterwards unless an exception occurs first.
     */
    public void showNotFoundToast(MultiAutoCompleteTextView editText, int type) {
        try {
            if(editText != null) {
                editText.requestFocus();
            }

            if(BinaryUtility.isZeroOrOne(type)) {
                String text = context.getResources().getString(R.string.user) + " @" + getNotFoundNickname() + " " + context.getResources().getString(R.string.notfound).toLowerCase();
                Toast.makeText(context,text,Toast.LENGTH_SHORT).show();
            }

            clearNotFoundNickname();
        } catch (Exception ex) {
            new ErrorLogger().logError(context, "ClsFollowingCreativeNickname", "toast_errorcreativenickname", ex.getMessage(), 0,false,3);
        }
    }

    /**
     * Runs on the main looper and receives the fetch thread's result. Action 0 records the current
     * time as the last refresh, and action 1 only logs. In both cases it re-adds the current user
     * and comment authors, which the fetch's list replacement removed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            try {
                Bundle bundle = msg.getData();

                switch (bundle.getInt("action")) {
                    case 0:

                        syncState.setRefreshTime(System.currentTimeMillis());

                        break;
                    case 1:
                        new ErrorLogger().logError(context, "ClsFollowingCreativeNickname", "handler_initializefollowingcreativenickname", context.getResources().getString(R.string.handler_error), 1,false,3);
                        break;
                }

                addUser(currentUser);
                addCommentUsers(commentUsers);
            } catch (Exception ex) {
                new ErrorLogger().logError(context, "ClsFollowingCreativeNickname", "handler_initializefollowingcreativenickname", ex.getMessage(), 1,false,3);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Marks the state as running, tries the fetch, waits the configured pause and tries once more,
     * then reports action 0 or 1 to the handler. Any exception, including one thrown during the
     * sleep, reports action 1. The running flag is cleared at the end so resume may start another
     * fetch.
     */
    private final Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                syncState.setRunning(true);

                if (fetchFollowing()) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(context.getResources().getInteger(R.integer.serverurl_sleep));

                    if (fetchFollowing()) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                handler.sendMessage(message);
            } catch (Exception ex) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler.sendMessage(message);
                new ErrorLogger().logError(context, "ClsFollowingCreativeNickname", "runnable_initializefollowingcreativenickname", ex.getMessage(), 1,false,3);
            }

            syncState.setRunning(false);
        }
    };

    // The same calls under the other names the screens use.
    public boolean hasMentionError() { return hasNotFoundNickname(); }
    public void resetMentionError() { clearNotFoundNickname(); }
    public void reset() { clearNotFoundNickname(); }
    public void showMentionError(MultiAutoCompleteTextView editText, int type) { showNotFoundToast(editText, type); }
    public void showNotFoundNicknameError(MultiAutoCompleteTextView editText, int type) { showNotFoundToast(editText, type); }
    public String formatMentions(ArrayList list) { return getMentions(list); }
    public String getMentionsString(ArrayList list) { return getMentions(list); }
    public ArrayList getNicknames() { return getFollowingNicknames(); }
}
