/*
 * Stores one int under the key postdownloadcount in the private SharedPreferences file
 * "PostCounter". The getter returns 0 until a value is set or when the read fails, and the setter
 * saves the value with apply.
 */
package com.garmera.creative.cls;

import android.content.Context;
import android.content.SharedPreferences;

public class ClsPostCounter {

    private Context context;
    private SharedPreferences postcounter;

    public ClsPostCounter(Context context) {

        try {

            this.context = context;
            postcounter = context.getSharedPreferences("PostCounter", Context.MODE_PRIVATE);

        }catch(Exception e) {
            // if this fails, postcounter stays null, so each later call throws inside its own try:
            // get returns 0 and set writes nothing.
            new ClsError().add_error(context, "ClsPostCounter", "ClsPostCounter", e.getMessage(), 0, false, 3);
        }

    }

    //downloadcount
    public int get_downloadcount() {

        int downloadcount = 0;

        try{
            downloadcount = postcounter.getInt("postdownloadcount", 0);
        }catch(Exception e) {
            new ClsError().add_error(context, "ClsPostCounter", "get_downloadcount", e.getMessage(), 0, false, 3);
        }

        return downloadcount;

    }

    public void set_downloadcount(int downloadcount) {

        try{
            SharedPreferences.Editor noteditor = postcounter.edit();
            noteditor.putInt("postdownloadcount", downloadcount);
            noteditor.apply();
        }catch(Exception e) {
            new ClsError().add_error(context, "ClsPostCounter", "set_downloadcount", e.getMessage(), 0, false, 3);
        }

    }

}
