/*
 * Holds one comment's id, author, reference, datetime and text as strings, with the author kept as
 * a ClsUser built from the same context and sign-in. Every field starts empty rather than null, so
 * getters return "" until a setter or the bundle or JSON readers fill them.
 */
package com.garmera.creative.cls.comment;

import android.content.Context;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.user.ClsSignIn;
import com.garmera.creative.cls.user.ClsUser;

public class ClsComment {

    private final Context context;
    private final ClsSignIn signin;

    private String id;
    private ClsUser user;
    private String reference;
    private String datetime;
    private String text;

    public ClsComment(Context context, ClsSignIn signin){

        this.context = context;
        this.signin = signin;

        this.id = "";
        this.user = new ClsUser(context, this.signin);
        this.reference = "";
        this.datetime = "";
        this.text = "";

    }

    /**
     * Stores the epoch value as its decimal string, the same form the string setter and the
     * serializers carry.
     */
    public void set_datetime(long datetime){
        try {
            this.datetime = String.valueOf(datetime);
        }catch(Exception e){
            new ClsError().add_error(this.context,"ClsComment","set_datetime",e.getMessage(),0, false, 3);
        }
    }

    /**
     * Replaces the author with a fresh ClsUser holding only this id, so profile fields of the
     * previous author are dropped.
     */
    public void set_user(String id){
        this.user = new ClsUser(this.context, this.signin); this.user.set_id(id);
    }

    //public getters
    public boolean is_deleted(){return this.id.startsWith(this.context.getResources().getString(R.string.commenttype_deleted));}
    public String get_datetime(){return this.datetime;}
    public String get_id(){return this.id;}
    public String get_reference(){return this.reference;}
    public String get_text(){return this.text;}
    public ClsUser get_user(){return this.user;}

    //setters
    public void set_datetime(String value){this.datetime = value;}
    public void set_id(String value){this.id = value;}
    public void set_reference(String value){this.reference = value;}
    public void set_text(String value){this.text = value;}
    public void set_user(ClsUser value){this.user = value;}

}
