/*
 * Persists one integer, the ringtones download-set count, in the private "RingtonesCounter"
 * preferences. The ClsPremium purchase confirmations set it to 0.
 */
package com.garmera.creative.cls;

import android.content.Context;
import android.content.SharedPreferences;

public class ClsRingtonesCounter {

    private SharedPreferences ringtonescounter;

    public ClsRingtonesCounter(Context mContext){

        // Failures are swallowed without logging. If this throws, the field stays null: the getter
        // then returns 0 and the setter writes nothing.
        try{
            ringtonescounter= mContext.getSharedPreferences("RingtonesCounter", Context.MODE_PRIVATE);
        }catch (Exception ex){

        }

    }

    public int get_downloadsetcount(){
        int returnvalue = 0;
        try{
            returnvalue = ringtonescounter.getInt("ringtonesdownloadsetcount", 0);
        }catch (Exception ex){

        }

        return returnvalue;
    }

    public void set_downloadsetcount(int value){
        try{
            SharedPreferences.Editor editor = ringtonescounter.edit();
            editor.putInt("ringtonesdownloadsetcount", value);
            editor.apply();
        }catch(Exception ex){

        }
    }

}
