/*
 * Lists the accounts that match the client id, email and code held by SignInActivity, then lets
 * the user pick one to start a session or complete a profile. When the view is created, it builds
 * a template RequestBuilder with a per-code cache file and shows any cached list that is newer
 * than the last load. onResume and swipe-to-refresh start a background thread when the data is
 * stale. That thread fetches the list through the activity's httpClient, parses it into users,
 * writes the cache and, unless the activity reports a code error, retries once after a pause. It
 * then posts action 0 or 1 to a main-looper Handler, which stamps the refresh time and rebuilds
 * the adapter on the UI thread. refreshState is read and written by both threads and is shared
 * with clones; onDestroy stops the load thread.
 */
package app.signin;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;
import app.request.RequestBuilder;
import app.http.RequestParam;
import app.session.User;
import app.session.UserRefresh;
import threads.RefreshState;
import threads.ThreadHelper;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garmera.creative.R;
import com.garmera.creative.signin.SignInActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignInSelectUserFragment extends Fragment
{
    private RecyclerView userList;
    private SignInActivity activity;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Raw list of User objects. parseUsers replaces the whole list rather than editing it, and
     * updateUserList reads it on the UI thread.
     */
    private ArrayList users;
    /**
     * False until the first non-empty fill. The first fill scrolls to the top, and later fills
     * restore the saved scroll position.
     */
    private boolean listPositioned;
    private UserRefresh userRefresh;
    /**
     * When true and the list holds exactly one user, that user is selected without a tap.
     */
    private boolean autoSelect;
    private Thread loadThread;
    /**
     * Holds the running flag and the time of the last successful load. Both threads use it to
     * decide whether a new load is due.
     */
    private RefreshState refreshState;
    /**
     * Template request, cloned for every fetch. It is null when the sign-in data is incomplete,
     * which makes the cache and fetch steps do nothing.
     */
    private RequestBuilder serverRequest;

    /**
     * Framework re-creation path: no users, no thread and a new refresh state.
     */
    public SignInSelectUserFragment()
    {
        try
        {
            users = null;
            autoSelect = false;
            loadThread = null;
            refreshState = new RefreshState();
            serverRequest = null;
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "SignInSelectUser","SignInSelectUser", e.getMessage(),0,true,activity.lifecycleState);
        }
    }

    /**
     * Used by clone to carry over the list, the thread, the shared refresh state and the request.
     */
    public SignInSelectUserFragment(ArrayList arrayusers, boolean isselect, Thread loadthread, RefreshState refreshstate, RequestBuilder serverrequest)
    {
        try
        {
            users = arrayusers;
            autoSelect = isselect;
            loadThread = loadthread;
            refreshState = refreshstate;
            serverRequest = serverrequest;
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "SignInSelectUser","SignInSelectUser", e.getMessage(),0,true,activity.lifecycleState);
        }
    }

    public SignInSelectUserFragment(boolean isselect)
    {
        try
        {
            autoSelect = isselect;
            users = null;
            loadThread = null;
            refreshState = new RefreshState();
            serverRequest = null;
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "SignInSelectUser","SignInSelectUser", e.getMessage(),0,true,activity.lifecycleState);
        }
    }

    /**
     * Uses the cache only if its timestamp is newer than the last load. Example: with a cache
     * stamp of 5000 and a refresh time of 3000, the list is shown and the refresh time becomes
     * 5000; with a stamp of 2000, the cache is ignored.
     */
    private void loadCachedUsers()
    {
        try
        {
            if (serverRequest != null)
            {
                TimestampedPreferences clientPrefs = new TimestampedPreferences(activity, serverRequest.getCacheFile());
                String jsonUser = clientPrefs.getString(serverRequest.getCacheKey());
                long timestampUser = clientPrefs.getTimestamp(serverRequest.getCacheKey());
                // only use the cache when it is newer than the last loaded data
                if (jsonUser != null && !jsonUser.isEmpty() && timestampUser > refreshState.getRefreshTime())
                {
                    // The refresh time moves forward only when parsing succeeds, but the list is
                    // redrawn either way.
                    if (parseUsers(jsonUser)) refreshState.setRefreshTime(timestampUser);
                    updateUserList();
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "SignInSelectUser", "initialize_cacheuser", e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    /**
     * A swipe forces a check with the shorter force-refresh threshold instead of the normal one.
     */
    private void initializeRefreshListener()
    {
        try
        {
            SignInSelectUserFragment fragment = this;

            refreshLayout.setOnRefreshListener(() ->
            {
                try
                {
                    fragment.loadUsersIfStale(true);
                }
                catch (Exception e)
                {
                    new ErrorLogger().logError(fragment.activity, "SignInSelectUser", "onRefresh", e.getMessage(), 2, true, fragment.activity.lifecycleState);
                }
            });
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "SignInSelectUser", "initialize_click", e.getMessage(),0,true,activity.lifecycleState);
        }
    }

    /**
     * Must run on the UI thread; the handler and initializeViews are its callers here. It always
     * stops the refresh spinner first, so both success and failure end the loading indicator.
     */
    private void updateUserList()
    {
        try
        {
            refreshLayout.setRefreshing(false);

            if (users != null && !users.isEmpty())
            {
                Parcelable listState = null;

                // The scroll state is saved only after the first positioning, because a new
                // adapter resets the position and it has to be restored below.
                if(userList.getLayoutManager() != null && listPositioned) listState = userList.getLayoutManager().onSaveInstanceState();

                SignInSelectUserAdapter adapter = new SignInSelectUserAdapter(users, activity,this);
                userList.setAdapter(adapter);

                if(!listPositioned)
                {
                    listPositioned = true;
                    SignInSelectUserFragment fragment = this;
                    // Posted 100 ms later so the scroll happens after the new adapter has laid out
                    // its rows.
                    userList.postDelayed(() -> fragment.userList.scrollToPosition(0),100);
                }
                else
                {
                    if(listState != null) userList.getLayoutManager().onRestoreInstanceState(listState);
                }

                // a single matching account is selected automatically
                if (users.size() == 1 && autoSelect) selectUser((User)users.get(0));
            }
            else
            {
                // An empty adapter clears any rows left from a previous list when there are no
                // users.
                SignInSelectUserAdapter adapter = new SignInSelectUserAdapter(new ArrayList(), activity,this);
                userList.setAdapter(adapter);
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "SignInSelectUser", "initialize_layout", e.getMessage(),0,true,activity.lifecycleState);
        }
    }

    /**
     * Returns true for any valid JSON array, including "[]", which leaves users empty. A null or
     * empty string returns false and leaves users unchanged. A parse error is logged and returns
     * false.
     */
    private boolean parseUsers(String stringjson)
    {
        boolean is_parsed = false;

        try
        {
            if (stringjson != null && !stringjson.isEmpty())
            {
                JSONArray jsonarray = new JSONArray(stringjson);

                ArrayList parsedUsers = new ArrayList();
                users = parsedUsers;

                for (int i = 0; i < jsonarray.length(); i++)
                {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);

                    User user = activity.userUtility.getUserFromJson(jsonobject);

                    parsedUsers.add(user);
                }

                is_parsed = true;
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "SignInSelectUser", "initialize_userjsonarray", e.getMessage(), 1, false, activity.lifecycleState);
        }

        return is_parsed;
    }

    /**
     * Builds the request only when the client id, email and code are all non-empty and userInfo is
     * set. Otherwise serverRequest becomes null, which disables loadCachedUsers, fetchUsers and
     * saveCache.
     */
    private void initializeRequest()
    {
        try
        {
            if (activity.clientId != null && !activity.clientId.isEmpty() && activity.email != null && !activity.email.isEmpty() && activity.code != null && !activity.code.isEmpty() && activity.userInfo != null)
            {
                serverRequest = new RequestBuilder(activity);
                serverRequest.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "signin/get_idemailuser"));
                serverRequest.addParam(new RequestParam("client", activity.clientId));
                serverRequest.addParam(new RequestParam("email", activity.email));
                serverRequest.addParam(new RequestParam("code", activity.code));
                serverRequest.addParam(new RequestParam("id", activity.userInfo.getUserId()));

                // cache file is keyed by user id when available, otherwise by email
                if (activity.userUtility.hasUserId(activity.userInfo))
                    serverRequest.setCacheFile(getResources().getString(R.string.sharedpreferences_signinidemailuser_file) + activity.userInfo.getUserId() + "_" + activity.code);
                else
                    serverRequest.setCacheFile(getResources().getString(R.string.sharedpreferences_signinidemailuser_file) + activity.email + "_" + activity.code);

                // Example: with prefix P, user id 42 and code 1234, the cache file is P42_1234, so
                // each new code gets its own cache. The key inside the file is fixed.
                serverRequest.setCacheKey(getResources().getString(R.string.sharedpreferences_signinidemailuser_key));
            }
            else
            {
                serverRequest = null;
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "SignInSelectUser", "initialize_uservars", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Turns the spinner on until the first updateUserList call. If the client id, email or code is
     * missing, it sends the user back to the send-code step instead of loading.
     */
    private void initializeViews(View view)
    {
        try
        {
            refreshLayout = view.findViewById(R.id.swiperefreshlayout_signin);
            refreshLayout.setRefreshing(true);
            userList = view.findViewById(R.id.recyclerview_signin);
            userList.setHasFixedSize(true);
            userList.setItemAnimator(null);
            userList.setLayoutManager(activity.userUtility.createLayoutManager());
            listPositioned = false;
            userRefresh = new UserRefresh(activity);

            // If userInfo is null, initializeRequest leaves serverRequest null and loadCachedUsers
            // then does nothing.
            if (activity.clientId != null && !activity.clientId.isEmpty() && activity.email != null && !activity.email.isEmpty() && activity.code != null && !activity.code.isEmpty())
            {
                initializeRequest();

                loadCachedUsers();
            }
            else
            {
                activity.showSendCodeFragment(null,false);
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "SignInSelectUser", "initialize_var", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Starts a load when none is running and the data is stale. Data is stale when the time since
     * the last load exceeds the threshold, or when userRefresh reports an edit or block refresh
     * newer than the last load. Example: last load at 10000 ms, now 70000 ms, threshold 30000 ms:
     * 60000 is greater than 30000, so a new thread starts.
     */
    private void loadUsersIfStale(boolean force)
    {
        try
        {
            if (activity.clientId != null && !activity.clientId.isEmpty() && activity.email != null && !activity.email.isEmpty() && activity.code != null && !activity.code.isEmpty() && activity.userInfo != null)
            {
                int refresh_time = force ? getResources().getInteger(R.integer.serverurl_force_refresh) : getResources().getInteger(R.integer.serverurl_refresh);

                if (!refreshState.isRunning() && ((System.currentTimeMillis() - refreshState.getRefreshTime()) > refresh_time || userRefresh.getLastEditRefresh() > refreshState.getRefreshTime() || userRefresh.getLastBlockedRefresh() > refreshState.getRefreshTime()))
                {
                    ThreadHelper.stopThread(activity, loadThread, messageHandler, refreshState);

                    loadThread = new Thread(loadUsersRunnable);
                    loadThread.start();
                }
                else if (force)
                {
                    // A forced refresh that is not needed still has to stop the swipe spinner,
                    // because no handler message will arrive to stop it.
                    refreshLayout.setRefreshing(false);
                }
            }
            else
            {
                activity.showSendCodeFragment(null, false);
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "SignInSelectUser", "resume_threads", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Runs on the load thread. lastResponse is cleared first so that a request that throws leaves
     * it empty rather than holding an older reply. A clone of the template is sent, and the
     * response is parsed before it is cached.
     */
    private boolean fetchUsers()
    {
        boolean is_fetched = false;

        try
        {
            activity.lastResponse = "";

            if(serverRequest != null)
            {
                RequestBuilder request = serverRequest.clone();

                activity.lastResponse = activity.httpClient.executeRequest(request.getParams(),true);

                if(activity.lastResponse != null && !activity.lastResponse.isEmpty())
                {
                    if(parseUsers(activity.lastResponse))
                    {
                        // The cache is written only after the response parses, so an unparsable
                        // reply never replaces the cached list.
                        saveCache(activity.lastResponse);

                        is_fetched = true;
                    }
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "SignInSelectUser", "run_initializeuser", e.getMessage(), 1, false, activity.lifecycleState);
        }

        return is_fetched;
    }

    private void saveCache(String stringjson)
    {
        try
        {
            if (serverRequest != null && stringjson != null && !stringjson.isEmpty())
            {
                TimestampedPreferences clientPrefs = new TimestampedPreferences(activity, serverRequest.getCacheFile());
                clientPrefs.putString(serverRequest.getCacheKey(), stringjson);
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "SignInSelectUser", "update_cacheuser", e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    @Override
    public void onResume()
    {
        try
        {
            // Each return to the fragment runs the non-forced staleness check.
            loadUsersIfStale(false);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "SignInSelectUser","onResume", e.getMessage(),0,true,activity.lifecycleState);
        }

        super.onResume();
    }

    /**
     * The user list is copied shallowly: a new list holding the same User objects. Refresh state
     * is shared and the request cloned, and a missing refresh state becomes a fresh one. If anything throws,
     * a default fragment is returned.
     */
    @Override
    public SignInSelectUserFragment clone()
    {
        SignInSelectUserFragment new_signinselectuser;

        try
        {
            ArrayList new_arraylist = null;

            if (users != null) new_arraylist = new ArrayList(users);

            RefreshState new_refreshState = refreshState != null ? refreshState : new RefreshState();

            RequestBuilder new_serverRequest = serverRequest != null ? serverRequest.clone() : null;

            // The same thread reference is passed on, so the clone's later loads and its onDestroy
            // stop that thread as well.
            new_signinselectuser = new SignInSelectUserFragment(new_arraylist,autoSelect,loadThread,new_refreshState,new_serverRequest);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "SignInSelectUser","SignInSelectUser", e.getMessage(),0,true,activity.lifecycleState);
            new_signinselectuser = new SignInSelectUserFragment();
        }

        return new_signinselectuser;
    }

    /**
     * Bound to the main looper so that list updates from the load thread run on the UI thread.
     * Action 0 stamps the refresh time with the current time. Action 1 logs an error only when
     * activity.isSignInCodeError(true) returns false. Both actions then rebuild the list.
     */
    final private Handler messageHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                Bundle bundle = msg.getData();

                // action 0: users loaded, action 1: loading failed
                switch (bundle.getInt("action"))
                {
                    case 0:
                        refreshState.setRefreshTime(System.currentTimeMillis());
                        break;
                    case 1:
                        if(!activity.isSignInCodeError(true)) new ErrorLogger().logError(activity, "SignInSelectUser","handler_initializeuser", getResources().getString(R.string.handler_error),1,true,activity.lifecycleState);
                        break;
                }

                updateUserList();
            }
            catch (Exception e)
            {
                new ErrorLogger().logError(activity, "SignInSelectUser","handler_initializeuser", e.getMessage(),1,true,activity.lifecycleState);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Load-thread body. It marks refreshState as running, so loadUsersIfStale starts no second
     * load, then fetches and posts exactly one message to messageHandler.
     */
    final private Runnable loadUsersRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try
            {
                refreshState.setRunning(true);

                if(fetchUsers())
                {
                    bundle.putInt("action", 0);
                }
                else
                {
                    // There is no retry when the activity reports a sign-in code error; the
                    // failure is posted at once.
                    if(activity.isSignInCodeError(false))
                    {
                        bundle.putInt("action", 1);
                    }
                    else
                    {
                        // retry once after a pause
                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                        if(fetchUsers())
                        {
                            bundle.putInt("action", 0);
                        }
                        else
                        {
                            bundle.putInt("action", 1);
                        }
                    }
                }

                message.setData(bundle);
                messageHandler.sendMessage(message);
            }
            catch (Exception e)
            {
                // On an exception, the failure is still posted so the UI leaves its loading state.
                bundle.putInt("action", 1);
                message.setData(bundle);
                messageHandler.sendMessage(message);

                new ErrorLogger().logError(activity, "SignInSelectUser","runnable_initializeuser", e.getMessage(),1,false,activity.lifecycleState);
            }

            // Cleared on every path, after the message has been sent.
            refreshState.setRunning(false);
        }
    };

    /**
     * A null user is ignored. Otherwise a clone of the user becomes activity.userInfo. A session
     * starts when the creative name and nickname are both non-empty; otherwise the edit-info step
     * is shown.
     */
    public void selectUser(User user)
    {
        try
        {
            if (user != null)
            {
                activity.userInfo = user.clone();

                // users without name and nickname must complete their profile first
                if(activity.userInfo.getCreativeName() != null && !activity.userInfo.getCreativeName().isEmpty() && activity.userInfo.getCreativeNickname() != null && !activity.userInfo.getCreativeNickname().isEmpty())
                {
                    activity.startSession();
                }
                else
                {
                    activity.showEditInfoFragment(null);
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "SignInSelectUser", "select_user", e.getMessage(),2,true,activity.lifecycleState);
        }
    }

    @Override
    public void onAttach(Context context)
    {
        try
        {
            // If the host is not a SignInActivity, the cast throws and activity stays null.
            activity = (SignInActivity) context;
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "SignInSelectUser","onAttach", e.getMessage(),0,true,activity.lifecycleState);
        }

        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View fragmentView = null;

        try
        {
            fragmentView = inflater.inflate(R.layout.signin_frameselectuser, container, false);

            initializeViews(fragmentView);

            // Must follow initializeViews, which sets refreshLayout.
            initializeRefreshListener();
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "SignInSelectUser", "onCreateView", e.getMessage(),0,true,activity.lifecycleState);
        }

        return fragmentView;
    }

    /**
     * Hands the load thread, handler and refresh state to ThreadHelper.stopThread when the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy()
    {
        try
        {
            ThreadHelper.stopThread(activity, loadThread, messageHandler,refreshState);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "SignInSelectUser","onDestroy", e.getMessage(),0,true,activity.lifecycleState);
        }

        super.onDestroy();
    }
}
