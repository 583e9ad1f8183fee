/*
 * Moves a ClsInitializeContentVars in and out of a Bundle or an Intent under the three keys
 * "httpbody", "file" and "key". Each set method writes a clone of the given object, or of a fresh
 * empty one when it is null. Each get method builds a new object from those same keys, so whatever
 * a set method writes, the matching get method reads back. Exceptions are caught and reported to
 * ClsError with this class and method name instead of being thrown.
 */
package com.garmera.creative.cls.initialize_content_vars;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garmera.creative.cls.ClsError;

public class ClsInitializeContentVarsUtility {

    private final Context context;

    public ClsInitializeContentVarsUtility(Context context){
        this.context = context;
    }//ClsInitializeContentVarsUtility

    public void set_initializecontentvarsbundle (ClsInitializeContentVars cls_initializecontentvars, Bundle bundle){

        // A null bundle is a no-op: nothing is written and no error is logged.
        if(bundle != null) {

            try {

                // Cloning first means the bundle holds a copy of the list, so later add_httpbody
                // calls on the caller's object do not change what was stored. A null argument
                // writes an empty list and two empty strings.
                if(cls_initializecontentvars == null) cls_initializecontentvars = new ClsInitializeContentVars(context);
                else cls_initializecontentvars = cls_initializecontentvars.clone();

                bundle.putParcelableArrayList("httpbody", cls_initializecontentvars.get_httpbody());
                bundle.putString("file",cls_initializecontentvars.get_file());
                bundle.putString("key",cls_initializecontentvars.get_key());

            } catch (Exception e) {
                new ClsError().add_error(context, "ClsInitializeContentVarsUtility", "set_initializecontentvarsbundle", e.getMessage(), 0,false, 3);
            }

        }

    }//set_initializecontentvarsbundle

    public ClsInitializeContentVars get_initializecontentvarsbundle (Bundle bundle){

        // Always returns a non-null object. With a null bundle, or a read that fails partway, it
        // keeps the constructor's empty defaults for whatever was not yet set.
        ClsInitializeContentVars cls_initializecontentvars = new ClsInitializeContentVars(context);

        if(bundle != null) {

            try {

                // Bundle returns null for a missing key, so an absent entry replaces the empty
                // default with null, here and in the two lines below.
                cls_initializecontentvars.set_httpbody(bundle.getParcelableArrayList("httpbody"));
                cls_initializecontentvars.set_file(bundle.getString("file"));
                cls_initializecontentvars.set_key(bundle.getString("key"));

            } catch (Exception e) {
                new ClsError().add_error(context, "ClsInitializeContentVarsUtility", "get_initializecontentvarsbundle", e.getMessage(), 0,false, 3);
            }

        }

        return cls_initializecontentvars;

    }//get_initializecontentvarsbundle

    public void set_initializecontentvarsintent (ClsInitializeContentVars cls_initializecontentvars, Intent intent){

        if(intent != null) {

            try {

                // Same rule as the Bundle version: clone the input, or start from empty values
                // when it is null.
                if(cls_initializecontentvars == null) cls_initializecontentvars = new ClsInitializeContentVars(context);
                else cls_initializecontentvars = cls_initializecontentvars.clone();

                intent.putExtra("httpbody", cls_initializecontentvars.get_httpbody());
                intent.putExtra("file",cls_initializecontentvars.get_file());
                intent.putExtra("key",cls_initializecontentvars.get_key());

            } catch (Exception e) {
                new ClsError().add_error(context, "ClsInitializeContentVarsUtility", "set_initializecontentvarsintent", e.getMessage(), 0,false, 3);
            }

        }

    }//set_initializecontentvarsintent

    public ClsInitializeContentVars get_initializecontentvarsintent (Intent intent){

        ClsInitializeContentVars cls_initializecontentvars = new ClsInitializeContentVars(context);

        if(intent != null) {

            try {

                // Keys must match those written in set_initializecontentvarsintent. A missing
                // extra yields null for that field instead of the empty default.
                cls_initializecontentvars.set_httpbody(intent.getParcelableArrayListExtra("httpbody"));
                cls_initializecontentvars.set_file(intent.getStringExtra("file"));
                cls_initializecontentvars.set_key(intent.getStringExtra("key"));

            } catch (Exception e) {
                new ClsError().add_error(context, "ClsInitializeContentVarsUtility", "get_initializecontentvarsintent", e.getMessage(), 0,false, 3);
            }

        }

        return cls_initializecontentvars;

    }//get_initializecontentvarsintent

}//ClsInitializeContentVarsUtility
