package com.garmera.creative.cls.user;

import android.content.Context;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsBaseSharedPreferences;

/**
 * Stores a sign-in email, an id and a session value in its own shared-preferences file. Every
 * failure is swallowed without logging.
 */
public class ClsBaseSignIn {

    /**
     * A missing or empty stored session reads as this value. A stored one is read as it is
     * stored: the e-mail sign-in stores the server's session, which is not a number.
     */
    private static final int SESSION_DEFAULT = 0;

    private final Context context;
    private ClsBaseSharedPreferences basesharedpreferences;

    public ClsBaseSignIn(Context context){

        this.context = context;

        try {
            this.basesharedpreferences = new ClsBaseSharedPreferences(context, context.getResources().getString(R.string.sharedpreferences_basesignin_file));
            // The first use creates a session. An existing one is kept across instances, also one
            // that is not a number (the sign-in stores the server's session in this same key).
            String stored = basesharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_basesigninsession_key));
            if (stored == null || stored.isEmpty()) set_session();
        }catch (Exception e){
        }
    }

    public String get_session(){

        String session = String.valueOf(SESSION_DEFAULT);

        try {
            String strsession = basesharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_basesigninsession_key));
            if (strsession != null && !strsession.isEmpty()){
                session = strsession;
            }
        }catch (Exception e){
        }

        return session;
    }

    private void set_session(){

        try {
            // Current wall-clock milliseconds, so a written session is always nonzero and
            // different from SESSION_DEFAULT.
            String strsession = String.valueOf(System.currentTimeMillis());
            basesharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_basesigninsession_key), strsession);
        }catch (Exception e){
        }
    }

    public String get_email(){

        // Whatever get_value returns, including null, is passed through. The empty default
        // survives only if reading throws.
        String email = "";

        try {
            email = basesharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_basesigninemail_key));
        }catch (Exception e){
        }

        return email;
    }

    public void set_email(String email) {
        // Null is ignored. Writing the same value again rewrites it but keeps the session.
        if (email != null){
            try {
                // a new session starts whenever the stored email changes
                boolean changed = !email.equals(get_email());
                // The comparison must stay before this write. Afterwards the stored value would
                // always equal the argument, and no new session would ever start.
                basesharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_basesigninemail_key), email);
                if (changed) set_session();
            }catch (Exception e){
            }
        }
    }

    public String get_id(){

        String id = "";

        try {
            id = basesharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_basesigninid_key));
        }catch (Exception e){
        }

        return id;
    }

    public void set_id(String id) {
        if (id != null){
            try {
                // a new session starts whenever the stored id changes
                boolean changed = !id.equals(get_id());
                basesharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_basesigninid_key), id);
                if (changed) set_session();
            }catch (Exception e){
            }
        }
    }
}
