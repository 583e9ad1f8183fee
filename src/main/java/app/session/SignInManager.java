/*
 * Caches the signed-in user's profile on the device and refreshes it from the server.
 * initializeSession starts a worker thread running runnableInitializeSession, which calls
 * runInitializeSession up to twice. It waits serverurl_sleep milliseconds between the two tries,
 * unless the server flagged the session as invalid. The outcome is posted as an action code in a
 * Message to handlerInitializeSession on the main looper. There, action 0 stamps the refresh time
 * and calls onSuccess, while action 1 with sessionError set signs the user out and calls onError.
 * The sessionError flag is the state the worker thread and the handler share, and most public
 * methods catch their own exceptions and report them through ErrorHandler.
 */
package app.session;

import app.core.ErrorHandler;
import app.core.TimestampedPreferences;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garmera.creative.R;

import app.request.RequestBuilder;

import app.notification3.MessageServiceUtility;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.RequestParam;
import app.http.RequestService;

import threads.ThreadUtility;

/**
 * Keeps the signed-in user's profile in shared preferences and the id, session and email in
 * SignInSession. It refreshes the profile from the server on a background thread and reports the
 * result on the main thread through handlerInitializeSession.
 */
public class SignInManager {

    /**
     * Kept for the whole lifetime of the manager: every resource lookup, preference key and
     * request below goes through it.
     */
    private final Context context;
    /**
     * Store for the profile fields, all held as strings; the int fields and the refresh time are
     * written with String.valueOf and parsed back in their getters.
     */
    private TimestampedPreferences sharedPreferences;
    /**
     * Holds the id, session and email, and answers the first half of isSignedIn.
     */
    private SignInSession signInAccount;
    private RequestService httpRequester;
    /**
     * Optional: both callbacks are null-checked before use, so a manager with no listener still
     * refreshes and signs out, but tells no one.
     */
    private SignInListener signInCallback;
    /**
     * Null until the first initializeSession; each later call hands the previous thread to
     * ThreadUtility.stopThread before replacing it.
     */
    private Thread threadInitializeSession;
    /**
     * Written on the worker thread by runInitializeSession and checkSessionError, and read both
     * there and in the handler's action 1 branch on the main thread. True only when the last
     * response matched the invalid-session code.
     */
    private boolean sessionError;


    /**
     * If any step throws, the fields after it stay null and the error is reported. For example, a
     * failing SignInSession leaves httpRequester null, and later calls then end in their own catch
     * blocks instead of crashing here.
     */
    public SignInManager(Context context) {
        this.context = context;
        try {
            sharedPreferences = new TimestampedPreferences(context, context.getResources().getString(R.string.sharedpreferences_signin_file));
            signInAccount = new SignInSession(context);
            httpRequester = new RequestService(context);

            threadInitializeSession = null;
            sessionError = false;
        } catch (Exception e) {
            new ErrorHandler().reportError(context,"ClsSignIn", "ClsSignIn",  e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Only one listener is kept: a second call replaces the first, and passing null silences both
     * callbacks.
     */
    public void setListener(SignInListener sig_signincallback) {
        signInCallback = sig_signincallback;
    }

    /**
     * Bound to the main looper, so the listener callbacks and the sign-out in action 1 run on the
     * UI thread even though the result was produced on the worker thread.
     */
    private final Handler handlerInitializeSession = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle handlerbundle = msg.getData();
                // Bundle.getInt gives 0 when the key is absent, but the runnable always puts
                // "action" before sending, so only the values 0 and 1 arrive here.
                int action = handlerbundle.getInt("action");

                switch (action) {
                    case 0: {
                        // Stamped only on success, so getLastSessionRefresh tells when the profile
                        // last came from the server, not when a refresh was last tried.
                        setLastSessionRefresh(System.currentTimeMillis());
                        if (signInCallback != null) signInCallback.onSuccess();
                    }
                    break;
                    case 1: {
                        // The flag still holds what the last attempt left. For example, if the
                        // first try saw the invalid-session code, the runnable skipped the retry
                        // and the flag is true here, so the user is signed out. A plain network
                        // failure after two tries leaves it false, and the user stays signed in
                        // with only an error reported.
                        if (sessionError) {
                            sendSignInCallbackError();
                        } else {
                            new ErrorHandler().reportError(context,"ClsSignIn", "handler_initializesession", context.getResources().getString(R.string.handler_error), 1, false, 3);
                        }
                    }
                    break;
                }

            } catch (Exception e) {
                new ErrorHandler().reportError(context,"ClsSignIn", "handler_initializesession", e.getMessage(), 1, false, 3);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Decides the action code on the worker thread. Success on the first try gives 0; an invalid
     * session on the first try gives 1 at once; any other failure sleeps, then tries once more,
     * giving 0 or 1.
     */
    private final Runnable runnableInitializeSession = new Runnable() {
        @Override
        public void run() {
            Bundle runnablebundle = new Bundle();
            Message runnablemessage = Message.obtain();
            try {
                if (runInitializeSession()) {
                    runnablebundle.putInt("action", 0);
                } else {
                    if (sessionError) {
                        runnablebundle.putInt("action", 1);
                    } else {
                        // The retry after the sleep also resets sessionError at its start, so an
                        // invalid-session answer on the second try is still seen by the handler.
                        Thread.sleep(context.getResources().getInteger(R.integer.serverurl_sleep)); //aspetto un po' di tempo e riprovo
                        if (runInitializeSession()) {
                            runnablebundle.putInt("action", 0);
                        } else {
                            runnablebundle.putInt("action", 1);
                        }
                    }
                }
                // Exactly one message is sent per run, either here or in the catch below, so the
                // handler always learns the outcome.
                runnablemessage.setData(runnablebundle);
                handlerInitializeSession.sendMessage(runnablemessage);
            } catch (Exception e) {
                // Reached for example when the sleep is interrupted or a resource lookup throws.
                // The code is then 1, and whether the user is signed out depends on the
                // sessionError value left by the last attempt.
                runnablebundle.putInt("action", 1);
                runnablemessage.setData(runnablebundle);
                handlerInitializeSession.sendMessage(runnablemessage);
                new ErrorHandler().reportError(context,"ClsSignIn", "runnable_initializesession", e.getMessage(), 1, false, 3);
            }
        }
    };

    /**
     * Returns true only when the server returned a non-empty body that is not the invalid-session
     * code and that parsed into the stored profile. Any exception gives false, with sessionError
     * left as set before the throw.
     */
    private boolean runInitializeSession() {
        try {
            // Cleared first so that a failure that never reaches checkSessionError, such as an
            // empty body, counts as a plain error rather than an invalid session.
            sessionError = false;
            boolean risposta = false;
            RequestBuilder azioneapi = new RequestBuilder(context);
            azioneapi.addParam(new RequestParam(context.getResources().getString(R.string.httpbody_request), "signin/get_sessionuser"));
            String risultato = httpRequester.executeRequest(azioneapi.getBody(), true);
            // The order matters: checkSessionError is only reached for a non-empty body, and it
            // sets sessionError as a side effect before parsing is tried.
            if (risultato != null && !risultato.isEmpty() && !checkSessionError(risultato)) {
                if (initializeSessionJsonArray(risultato)) {
                    // Runs after initializeSessionJsonArray has stored the new values, so
                    // getCreativeNickname already returns the nickname from this response. The raw
                    // response string is handed on unchanged.
                    new UserCache(context, this, getId(), getCreativeNickname()).updateUserCache(risultato);
                    risposta = true;
                }
            }
            return risposta;
        } catch (Exception e) {
            new ErrorHandler().reportError(context,"ClsSignIn", "run_initializesession", e.getMessage(), 1, false, 3);
            return false;
        }
    }

    /**
     * Called only from the handler, so it runs on the main thread.
     */
    private void sendSignInCallbackError() {
        try {
            // Clears the stored session before onError, so a listener that checks isSignedIn
            // inside onError already sees false.
            signOut();

            if (signInCallback != null) {
                signInCallback.onError();
            }
        } catch (Exception e) {
            new ErrorHandler().reportError(context,"ClsSignIn", "send_signincallbackerror", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Does nothing unless isSignedIn is true, so it needs both a stored account and a non-empty
     * creative name and nickname. A fresh install or a signed-out user starts no request.
     */
    public void initializeSession() {
        try {
            if (isSignedIn()) {
                // The user is subscribed to the topic of the current id before the download, without
                // waiting for the server to confirm the session.
                MessageServiceUtility.subscribeTopic(context, getId()); //metto l'id prima
                // Replacing the field without handing over the old thread would leave two workers
                // able to post to the same handler.
                ThreadUtility.stopThread(context, threadInitializeSession, handlerInitializeSession, null);
                threadInitializeSession = new Thread(runnableInitializeSession);
                threadInitializeSession.start(); //scarico le informazioni
            }
        } catch (Exception e) {
            new ErrorHandler().reportError(context,"ClsSignIn", "initialize_session", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Maps the body to a code: 2 for null or empty, 1 for an exact match with the
     * responsecode_errorsigninsession string, 0 otherwise. The code is then turned into the flag,
     * so only code 1 makes the result true. If the resource lookup throws, the flag keeps its
     * previous value.
     */
    private boolean checkSessionError(String stringajson) {
        // 0: nessun errore nel risultato
        // 1: sessione di connessione non valida
        try {
            int errore_sessione = (stringajson == null || stringajson.isEmpty()) ? 2 : (stringajson.equals(context.getResources().getString(R.string.responsecode_errorsigninsession)) ? 1 : 0);
            switch (errore_sessione) {
                case 0: { //nessun errore nel risultato
                    sessionError = false;
                }
                break;
                case 1: { //sessione di connessione non valida
                    sessionError = true;
                }
                break;
                case 2: { //errore nel risultato
                    sessionError = false;
                }
                break;
            }
        } catch (Exception e) {
        }
        return sessionError;
    }

    /**
     * Reads only the first element of a JSON array and stores each field through its setter.
     * org.json's getString and getInt throw when a key is missing, so one absent key makes the
     * method report and return false. The fields written before that key stay stored.
     */
    private boolean initializeSessionJsonArray(String risultatoimpostato) {
        try {
            boolean risposta = false;
            if (risultatoimpostato != null && !risultatoimpostato.isEmpty()) { //se c'è qualcosa ritornato
                JSONArray jArray = new JSONArray(risultatoimpostato); //lo memorizzo in un oggetto json array
                // Throws, and so returns false through the catch, when the array is empty or its
                // first element is not an object.
                JSONObject jobject = jArray.getJSONObject(0);
                if (jobject != null) {
                    setDisplayName(jobject.getString("displayname"));

                    setFamilyName(jobject.getString("familyname"));
                    setGivenName(jobject.getString("givenname"));
                    setPhoto(jobject.getString("photo"));
                    setCountry(jobject.getString("country"));
                    setBio(jobject.getString("bio"));

                    setPlayStore(jobject.getString("playstore"));
                    setInstagram(jobject.getString("instagram"));
                    setThreads(jobject.getString("threads"));
                    setTwitter(jobject.getString("twitter"));
                    setFacebook(jobject.getString("facebook"));
                    setWeb(jobject.getString("web"));
                    setYoutube(jobject.getString("youtube"));
                    setTiktok(jobject.getString("tiktok"));
                    setTelegram(jobject.getString("telegram"));

                    // The numeric fields are stored as text by their setters and parsed back by
                    // getAuthorization and getBanned.
                    setAuthorization(jobject.getInt("authorization"));
                    setBanned(jobject.getInt("banned"));

                    setCreativeName(jobject.getString("creativename"));
                    setCreativePhoto(jobject.getString("creativephoto"));
                    setCreativeNickname(jobject.getString("creativenickname"));

                    // The creative name and nickname are written here, so a successful parse is
                    // what keeps isSignedIn true on the next start.
                    risposta = true;
                }
            }
            return risposta;
        } catch (Exception e) {
            new ErrorHandler().reportError(context,"ClsSignIn", "initialize_sessionjsonarray", e.getMessage(), 1, false, 3);
            return false;
        }
    }

    /**
     * Puts every field back to its signed-out value; after this isSignedIn is false because the
     * creative name and nickname are empty.
     */
    private void reset() {
        try {
            // Must run before setId(""), because getId has to still return the old id for the
            // topic to be left.
            if (isSignedIn()) MessageServiceUtility.unsubscribeTopic(context, getId()); //prima di cancellare l'id elimino la mappa sessione
            setSession("");
            setEmail("");
            setId("");
            setDisplayName("");
            setFamilyName("");
            setGivenName("");
            setPhoto("");
            setCountry("");
            setBio("");
            setPlayStore("");
            setInstagram("");
            setThreads("");
            setTwitter("");
            setFacebook("");
            setWeb("");
            setYoutube("");
            setTiktok("");
            setTelegram("");
            // The level and ban flag go back to the resource defaults rather than to 0, so
            // getAuthorization and getBanned read the same values as when nothing was stored.
            setAuthorization(context.getResources().getInteger(R.integer.userauthorization_normal));
            setBanned(context.getResources().getInteger(R.integer.user_notbanned));
            setCreativeName("");
            // Unlike the other text fields, this one is set to the literal "photo" instead of an
            // empty string.
            setCreativePhoto("photo");
            setCreativeNickname("");
            // A value of 0 is also what getLastSessionRefresh returns when nothing is stored, so a
            // reset manager looks as if it was never refreshed.
            setLastSessionRefresh(0);
        } catch (Exception e) {
            new ErrorHandler().reportError(context,"ClsSignIn", "reset", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * A stored account alone is not enough: both creative fields must be non-null and non-empty.
     * getCreativeName and getCreativeNickname are each read twice, once for the null test and once
     * for the empty test.
     */
    public boolean isSignedIn() {
        try {
            return signInAccount.isSignedIn() && getCreativeName() != null && !getCreativeName().isEmpty() && getCreativeNickname() != null && !getCreativeNickname().isEmpty();
        } catch (Exception e) {
            new ErrorHandler().reportError(context,"ClsSignIn", "is_signedin", e.getMessage(), 0, false, 3);
            return false;
        }
    }

    /**
     * Returns true even when reset hit an error, because reset catches and reports its own
     * exceptions.
     */
    public boolean signOut() {
        try {
            reset();
            return true;
        } catch (Exception e) {
            new ErrorHandler().reportError(context,"ClsSignIn", "sign_out", e.getMessage(), 0, false, 3);
            return false;
        }
    }

    /**
     * Strict comparison against the normal level. A stored level one above normal gives true,
     * while normal itself, or a missing or unreadable value (which getAuthorization turns into
     * normal), gives false.
     */
    public boolean hasAuthorization() {
        int authorization = getAuthorization();
        int useradmin = context.getResources().getInteger(R.integer.userauthorization_normal);
        return authorization > useradmin;
    }

    // The same test under the other names the screens use.
    public boolean isElevated() { return hasAuthorization(); }
    public boolean isPrivileged() { return hasAuthorization(); }
    public boolean isTrustedUser() { return hasAuthorization(); }

    /**
     * Exact match, unlike hasAuthorization, so any level other than the admin resource value gives
     * false.
     */
    public boolean isAdmin() {
        int authorization = getAuthorization();
        int useradmin = context.getResources().getInteger(R.integer.userauthorization_admin);
        return authorization == useradmin;
    }

    public boolean isModerator() {
        int authorization = getAuthorization();
        int usermoderator = context.getResources().getInteger(R.integer.userauthorization_moderator);
        return authorization == usermoderator;
    }

    /**
     * Also true when no level is stored or the stored text does not parse, because
     * getAuthorization falls back to the normal value.
     */
    public boolean isNormal() {
        int authorization = getAuthorization();
        int usernormal = context.getResources().getInteger(R.integer.userauthorization_normal);
        return authorization == usernormal;
    }

    /**
     * Returns "" when SignInSession throws, so callers such as reset's topic removal get an empty
     * id rather than an exception.
     */
    public String getId() {
        try {
            return signInAccount.getId();
        } catch (Exception e) {
            new ErrorHandler().reportError(context,"ClsSignIn", "get_id", e.getMessage(), 0, false, 3);
            return "";
        }
    }

    public void setId(String id) {
        try {
            signInAccount.setId(id);
        } catch (Exception e) {
            new ErrorHandler().reportError(context,"ClsSignIn", "set_id", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Meant to be called by the owner when it goes away, so a running refresh does not post to the
     * handler afterwards.
     */
    public void destroy() {
        try {
            ThreadUtility.stopThread(context, threadInitializeSession, handlerInitializeSession, null);
        } catch (Exception e) {
            new ErrorHandler().reportError(context,"ClsSignIn", "destroy", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Each text getter reads one preference key and returns "" when the lookup throws. What the
     * store returns for a key that was never written depends on TimestampedPreferences.
     */
    public String getCreativeName() {
        try {
            return sharedPreferences.get(context.getResources().getString(R.string.sharedpreferences_signincreativename_key));
        } catch (Exception e) {
            new ErrorHandler().reportError(context,"ClsSignIn", "get_creativename", e.getMessage(), 0, false, 3);
            return "";
        }
    }

    public String getCreativeNickname() {
        try {
            return sharedPreferences.get(context.getResources().getString(R.string.sharedpreferences_signincreativenickname_key));
        } catch (Exception e) {
            new ErrorHandler().reportError(context,"ClsSignIn", "get_creativenickname", e.getMessage(), 0, false, 3);
            return "";
        }
    }

    public String getCreativePhoto() {
        try {
            return sharedPreferences.get(context.getResources().getString(R.string.sharedpreferences_signincreativephoto_key));
        } catch (Exception e) {
            new ErrorHandler().reportError(context,"ClsSignIn", "get_creativephoto", e.getMessage(), 0, false, 3);
            return "";
        }
    }

    public String getDisplayName() {
        try {
            return sharedPreferences.get(context.getResources().getString(R.string.sharedpreferences_signindisplayname_key));
        } catch (Exception e) {
            new ErrorHandler().reportError(context,"ClsSignIn", "get_displayname", e.getMessage(), 0, false, 3);
            return "";
        }
    }

    /**
     * Returns 0 for an empty value and for text that Long.parseLong rejects; a successful refresh
     * stores System.currentTimeMillis.
     */
    public long getLastSessionRefresh() {
        try {
            String returnstring = sharedPreferences.get(context.getResources().getString(R.string.sharedpreferences_signinlastsessionrefresh_key));
            if (returnstring != null && !returnstring.isEmpty()) {
                return Long.parseLong(returnstring);
            } else {
                return 0;
            }
        } catch (Exception e) {
            new ErrorHandler().reportError(context,"ClsSignIn", "get_lastsessionrefresh", e.getMessage(), 0, false, 3);
            return 0;
        }
    }

    public String getFacebook() {
        try {
            return sharedPreferences.get(context.getResources().getString(R.string.sharedpreferences_signinfacebook_key));
        } catch (Exception e) {
            new ErrorHandler().reportError(context,"ClsSignIn", "get_facebook", e.getMessage(), 0, false, 3);
            return "";
        }
    }

    public String getFamilyName() {
        try {
            return sharedPreferences.get(context.getResources().getString(R.string.sharedpreferences_signinfamilyname_key));
        } catch (Exception e) {
            new ErrorHandler().reportError(context,"ClsSignIn", "get_familyname", e.getMessage(), 0, false, 3);
            return "";
        }
    }

    public String getGivenName() {
        try {
            return sharedPreferences.get(context.getResources().getString(R.string.sharedpreferences_signingivenname_key));
        } catch (Exception e) {
            new ErrorHandler().reportError(context,"ClsSignIn", "get_givenname", e.getMessage(), 0, false, 3);
            return "";
        }
    }

    public String getTelegram() {
        try {
            return sharedPreferences.get(context.getResources().getString(R.string.sharedpreferences_signintelegram_key));
        } catch (Exception e) {
            new ErrorHandler().reportError(context,"ClsSignIn", "get_telegram", e.getMessage(), 0, false, 3);
            return "";
        }
    }

    public String getThreads() {
        try {
            return sharedPreferences.get(context.getResources().getString(R.string.sharedpreferences_signinthreads_key));
        } catch (Exception e) {
            new ErrorHandler().reportError(context,"ClsSignIn", "get_threads", e.getMessage(), 0, false, 3);
            return "";
        }
    }

    public String getPlayStore() {
        try {
            return sharedPreferences.get(context.getResources().getString(R.string.sharedpreferences_signinplaystore_key));
        } catch (Exception e) {
            new ErrorHandler().reportError(context,"ClsSignIn", "get_playstore", e.getMessage(), 0, false, 3);
            return "";
        }
    }

    public String getInstagram() {
        try {
            return sharedPreferences.get(context.getResources().getString(R.string.sharedpreferences_signininstagram_key));
        } catch (Exception e) {
            new ErrorHandler().reportError(context,"ClsSignIn", "get_instagram", e.getMessage(), 0, false, 3);
            return "";
        }
    }

    public String getTwitter() {
        try {
            return sharedPreferences.get(context.getResources().getString(R.string.sharedpreferences_signintwitter_key));
        } catch (Exception e) {
            new ErrorHandler().reportError(context,"ClsSignIn", "get_twitter", e.getMessage(), 0, false, 3);
            return "";
        }
    }

    public String getYoutube() {
        try {
            return sharedPreferences.get(context.getResources().getString(R.string.sharedpreferences_signinyoutube_key));
        } catch (Exception e) {
            new ErrorHandler().reportError(context,"ClsSignIn", "get_youtube", e.getMessage(), 0, false, 3);
            return "";
        }
    }

    public String getTiktok() {
        try {
            return sharedPreferences.get(context.getResources().getString(R.string.sharedpreferences_signintiktok_key));
        } catch (Exception e) {
            new ErrorHandler().reportError(context,"ClsSignIn", "get_tiktok", e.getMessage(), 0, false, 3);
            return "";
        }
    }

    public String getWeb() {
        try {
            return sharedPreferences.get(context.getResources().getString(R.string.sharedpreferences_signinweb_key));
        } catch (Exception e) {
            new ErrorHandler().reportError(context,"ClsSignIn", "get_web", e.getMessage(), 0, false, 3);
            return "";
        }
    }

    public String getPhoto() {
        try {
            return sharedPreferences.get(context.getResources().getString(R.string.sharedpreferences_signinphoto_key));
        } catch (Exception e) {
            new ErrorHandler().reportError(context,"ClsSignIn", "get_photo", e.getMessage(), 0, false, 3);
            return "";
        }
    }

    public String getBio() {
        try {
            return sharedPreferences.get(context.getResources().getString(R.string.sharedpreferences_signinbio_key));
        } catch (Exception e) {
            new ErrorHandler().reportError(context,"ClsSignIn", "get_bio", e.getMessage(), 0, false, 3);
            return "";
        }
    }

    public String getCountry() {
        try {
            return sharedPreferences.get(context.getResources().getString(R.string.sharedpreferences_signincountry_key));
        } catch (Exception e) {
            new ErrorHandler().reportError(context,"ClsSignIn", "get_country", e.getMessage(), 0, false, 3);
            return "";
        }
    }

    /**
     * The default is read before the try, so a parse failure still returns it. For example, a
     * stored "abc" makes Integer.parseInt throw, the error is reported, and the normal level comes
     * back.
     */
    public int getAuthorization() {
        int returnvalue = context.getResources().getInteger(R.integer.userauthorization_normal);
        try {
            String returnstring = sharedPreferences.get(context.getResources().getString(R.string.sharedpreferences_signinauthorization_key));
            if (returnstring != null && !returnstring.isEmpty()) {
                returnvalue = Integer.parseInt(returnstring);
            }
            return returnvalue;
        } catch (Exception e) {
            new ErrorHandler().reportError(context,"ClsSignIn", "get_authorization", e.getMessage(), 0, false, 3);
            return returnvalue;
        }
    }

    /**
     * Same fallback as getAuthorization, using the not-banned resource value for empty or
     * unparsable text.
     */
    public int getBanned() {
        int returnvalue = context.getResources().getInteger(R.integer.user_notbanned);
        try {
            String returnstring = sharedPreferences.get(context.getResources().getString(R.string.sharedpreferences_signinbanned_key));
            if (returnstring != null && !returnstring.isEmpty()) {
                returnvalue = Integer.parseInt(returnstring);
            }
            return returnvalue;
        } catch (Exception e) {
            new ErrorHandler().reportError(context,"ClsSignIn", "get_banned", e.getMessage(), 0, false, 3);
            return returnvalue;
        }
    }

    /**
     * Passes straight to SignInSession; reset calls it with "" when the user signs out.
     */
    public void setSession(String session) {
        try {
            signInAccount.setSession(session);
        } catch (Exception e) {
            new ErrorHandler().reportError(context,"ClsSignIn", "set_session", e.getMessage(), 0, false, 3);
        }
    }

    public void setEmail(String email) {
        try {
            signInAccount.setEmail(email);
        } catch (Exception e) {
            new ErrorHandler().reportError(context,"ClsSignIn", "set_email", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * A null argument writes nothing, so the earlier stored value stays. The other text setters
     * below follow the same rule.
     */
    public void setCreativeName(String creativename) {
        if (creativename != null) {
            try {
                sharedPreferences.set(context.getResources().getString(R.string.sharedpreferences_signincreativename_key), creativename);
            } catch (Exception e) {
                new ErrorHandler().reportError(context,"ClsSignIn", "set_creativename", e.getMessage(), 0, false, 3);
            }
        }
    }

    public void setCreativeNickname(String creativenickname) {
        if (creativenickname != null) {
            try {
                sharedPreferences.set(context.getResources().getString(R.string.sharedpreferences_signincreativenickname_key), creativenickname);
            } catch (Exception e) {
                new ErrorHandler().reportError(context,"ClsSignIn", "set_creativenickname", e.getMessage(), 0, false, 3);
            }
        }
    }

    /**
     * Has no null check because a long cannot be null; the value is stored as its decimal text.
     */
    public void setLastSessionRefresh(long lastsessionrefresh) {
        try {
            sharedPreferences.set(context.getResources().getString(R.string.sharedpreferences_signinlastsessionrefresh_key), String.valueOf(lastsessionrefresh));
        } catch (Exception e) {
            new ErrorHandler().reportError(context,"ClsSignIn", "set_lastsessionrefresh", e.getMessage(), 0, false, 3);
        }
    }

    public void setFacebook(String facebook) {
        if (facebook != null) {
            try {
                sharedPreferences.set(context.getResources().getString(R.string.sharedpreferences_signinfacebook_key), facebook);
            } catch (Exception e) {
                new ErrorHandler().reportError(context,"ClsSignIn", "set_facebook", e.getMessage(), 0, false, 3);
            }
        }
    }

    public void setFamilyName(String familyname) {
        if (familyname != null) {
            try {
                sharedPreferences.set(context.getResources().getString(R.string.sharedpreferences_signinfamilyname_key), familyname);
            } catch (Exception e) {
                new ErrorHandler().reportError(context,"ClsSignIn", "set_familyname", e.getMessage(), 0, false, 3);
            }
        }
    }

    public void setGivenName(String givenname) {
        if (givenname != null) {
            try {
                sharedPreferences.set(context.getResources().getString(R.string.sharedpreferences_signingivenname_key), givenname);
            } catch (Exception e) {
                new ErrorHandler().reportError(context,"ClsSignIn", "set_givenname", e.getMessage(), 0, false, 3);
            }
        }
    }

    public void setBio(String bio) {
        if (bio != null) {
            try {
                sharedPreferences.set(context.getResources().getString(R.string.sharedpreferences_signinbio_key), bio);
            } catch (Exception e) {
                new ErrorHandler().reportError(context,"ClsSignIn", "set_bio", e.getMessage(), 0, false, 3);
            }
        }
    }

    public void setCountry(String country) {
        if (country != null) {
            try {
                sharedPreferences.set(context.getResources().getString(R.string.sharedpreferences_signincountry_key), country);
            } catch (Exception e) {
                new ErrorHandler().reportError(context,"ClsSignIn", "set_country", e.getMessage(), 0, false, 3);
            }
        }
    }

    public void setTelegram(String telegram) {
        if (telegram != null) {
            try {
                sharedPreferences.set(context.getResources().getString(R.string.sharedpreferences_signintelegram_key), telegram);
            } catch (Exception e) {
                new ErrorHandler().reportError(context,"ClsSignIn", "set_telegram", e.getMessage(), 0, false, 3);
            }
        }
    }

    public void setThreads(String threads) {
        if (threads != null) {
            try {
                sharedPreferences.set(context.getResources().getString(R.string.sharedpreferences_signinthreads_key), threads);
            } catch (Exception e) {
                new ErrorHandler().reportError(context,"ClsSignIn", "set_threads", e.getMessage(), 0, false, 3);
            }
        }
    }

    public void setPlayStore(String playstore) {
        if (playstore != null) {
            try {
                sharedPreferences.set(context.getResources().getString(R.string.sharedpreferences_signinplaystore_key), playstore);
            } catch (Exception e) {
                new ErrorHandler().reportError(context,"ClsSignIn", "set_playstore", e.getMessage(), 0, false, 3);
            }
        }
    }

    public void setInstagram(String instagram) {
        if (instagram != null) {
            try {
                sharedPreferences.set(context.getResources().getString(R.string.sharedpreferences_signininstagram_key), instagram);
            } catch (Exception e) {
                new ErrorHandler().reportError(context,"ClsSignIn", "set_instagram", e.getMessage(), 0, false, 3);
            }
        }
    }

    public void setTwitter(String twitter) {
        if (twitter != null) {
            try {
                sharedPreferences.set(context.getResources().getString(R.string.sharedpreferences_signintwitter_key), twitter);
            } catch (Exception e) {
                new ErrorHandler().reportError(context,"ClsSignIn", "set_twitter", e.getMessage(), 0, false, 3);
            }
        }
    }

    public void setYoutube(String youtube) {
        if (youtube != null) {
            try {
                sharedPreferences.set(context.getResources().getString(R.string.sharedpreferences_signinyoutube_key), youtube);
            } catch (Exception e) {
                new ErrorHandler().reportError(context,"ClsSignIn", "set_youtube", e.getMessage(), 0, false, 3);
            }
        }
    }

    public void setTiktok(String tiktok) {
        if (tiktok != null) {
            try {
                sharedPreferences.set(context.getResources().getString(R.string.sharedpreferences_signintiktok_key), tiktok);
            } catch (Exception e) {
                new ErrorHandler().reportError(context,"ClsSignIn", "set_tiktok", e.getMessage(), 0, false, 3);
            }
        }
    }

    public void setWeb(String web) {
        if (web != null) {
            try {
                sharedPreferences.set(context.getResources().getString(R.string.sharedpreferences_signinweb_key), web);
            } catch (Exception e) {
                new ErrorHandler().reportError(context,"ClsSignIn", "set_web", e.getMessage(), 0, false, 3);
            }
        }
    }

    public void setPhoto(String photo) {
        if (photo != null) {
            try {
                sharedPreferences.set(context.getResources().getString(R.string.sharedpreferences_signinphoto_key), photo);
            } catch (Exception e) {
                new ErrorHandler().reportError(context,"ClsSignIn", "set_photo", e.getMessage(), 0, false, 3);
            }
        }
    }

    public void setCreativePhoto(String creativephoto) {
        if (creativephoto != null) {
            try {
                sharedPreferences.set(context.getResources().getString(R.string.sharedpreferences_signincreativephoto_key), creativephoto);
            } catch (Exception e) {
                new ErrorHandler().reportError(context,"ClsSignIn", "set_creativephoto", e.getMessage(), 0, false, 3);
            }
        }
    }

    public void setDisplayName(String displayname) {
        if (displayname != null) {
            try {
                sharedPreferences.set(context.getResources().getString(R.string.sharedpreferences_signindisplayname_key), displayname);
            } catch (Exception e) {
                new ErrorHandler().reportError(context,"ClsSignIn", "set_displayname", e.getMessage(), 0, false, 3);
            }
        }
    }

    /**
     * Stored as decimal text, which getAuthorization parses back with Integer.parseInt.
     */
    public void setAuthorization(int authorization) {
        try {
            sharedPreferences.set(context.getResources().getString(R.string.sharedpreferences_signinauthorization_key), String.valueOf(authorization));
        } catch (Exception e) {
            new ErrorHandler().reportError(context,"ClsSignIn", "set_authorization", e.getMessage(), 0, false, 3);
        }
    }

    public void setBanned(int banned) {
        try {
            sharedPreferences.set(context.getResources().getString(R.string.sharedpreferences_signinbanned_key), String.valueOf(banned));
        } catch (Exception e) {
            new ErrorHandler().reportError(context,"ClsSignIn", "set_banned", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Both methods are called on the main thread from handlerInitializeSession, and onError only
     * after the stored session has been cleared.
     */
    public interface SignInListener {
        void onSuccess();

        void onError();
    }

    // The same calls under the other names the screens use.
    public String getUserId() { return getId(); }
    public String getSignInId() { return getId(); }
    public String getSigninId() { return getId(); }
    public String getSigninToken() { return getId(); }
    public String getNickname() { return getCreativeNickname(); }
    public int getRoleLevel() { return getAuthorization(); }
    public int getRole() { return getAuthorization(); }
    public int getRank() { return getAuthorization(); }
    public int getAuthorizationLevel() { return getAuthorization(); }
    /**
     * Uses the strict greater-than test, so it is true for every level above normal, not only for
     * admin.
     */
    public boolean isAuthorized() { return hasAuthorization(); }
    /**
     * Exact admin match only, through isAdmin.
     */
    public boolean isApprover() { return isAdmin(); }
    public boolean isReviewer() { return isModerator(); }
}
