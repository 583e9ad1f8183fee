/*
 * Stores the signed-in email, id and a session value in EncryptedPreferences, with the file name
 * and keys read from string resources. The constructor seeds the session with the current time in
 * milliseconds when none is stored, so a session value exists before any sign-in. Getters return
 * an empty string on failure and setters swallow failures, so callers never see exceptions from
 * this class.
 */
package app.session;

import app.core.EncryptedPreferences;

import android.content.Context;

import com.garmera.creative.R;

public class SignInSession {

    private EncryptedPreferences preferences;
    private final Context context;

    public SignInSession(Context context) {
        this.context = context;

        try {
            this.preferences = new EncryptedPreferences(this.context, context.getResources().getString(R.string.sharedpreferences_basesignin_file));

            String session = getSession();

            // A missing or empty stored session is replaced with the current epoch milliseconds as
            // decimal text.
            if (session == null || session.isEmpty()) {
                setSession(String.valueOf(System.currentTimeMillis()));
            }
        } catch (Exception e) {
            //Ignore
        }
    }

    public String getEmail() {
        try {
            return this.preferences.getString(context.getResources().getString(R.string.sharedpreferences_basesigninemail_key));
        } catch (Exception ignore) {
            return "";
        }
    }

    public String getId() {
        try {
            return this.preferences.getString(context.getResources().getString(R.string.sharedpreferences_basesigninid_key));
        } catch (Exception ignore) {
            return "";
        }
    }

    public String getSession() {
        try {
            return this.preferences.getString(context.getResources().getString(R.string.sharedpreferences_basesigninsession_key));
        } catch (Exception ignore) {
            return "";
        }
    }

    public boolean isSignedIn() {
        try {
            // Signed in only when session, email and id are all non-null and non-empty. Once the
            // constructor has seeded the session, email and id decide the result.
            return (this.getSession() != null && !this.getSession().isEmpty()) && (this.getEmail() != null && !this.getEmail().isEmpty()) && (this.getId() != null && !this.getId().isEmpty());
        } catch (Exception ignore) {
            return false;
        }
    }


    public void setEmail(final String email) {
        try {
            // A null email is ignored and the stored value is left unchanged; an empty string is
            // still written.
            if (email != null) {
                this.preferences.putString(context.getResources().getString(R.string.sharedpreferences_basesigninemail_key), email);
            }
        } catch (Exception ignore) {
            //Ignore
        }
    }

    public void setId(final String id) {
        try {
            // Same rule as setEmail: null leaves the stored id untouched, and an empty string is
            // written.
            if (id != null) {
                this.preferences.putString(context.getResources().getString(R.string.sharedpreferences_basesigninid_key), id);
            }
        } catch (Exception ignore) {
            //Ignore
        }
    }

    public void setSession(final String session) {
        try {
            // A null or empty session is never stored; the current time in milliseconds is written
            // instead, so the key stays non-empty after any successful call.
            if (session != null && !session.isEmpty()) {
                this.preferences.putString(context.getResources().getString(R.string.sharedpreferences_basesigninsession_key), session);
            } else {
                this.preferences.putString(context.getResources().getString(R.string.sharedpreferences_basesigninsession_key), String.valueOf(System.currentTimeMillis()));
            }
        } catch (Exception ignore) {
            //Ignore
        }
    }

}
