/*
 * Holds the values handed to a content screen: an ordered list of ClsHttpBody entries, a file
 * string and a key string, all starting empty rather than null. Instances are copied with clone
 * and carried through a Bundle or Intent by ClsInitializeContentVarsUtility, which clones before
 * writing.
 */
package com.garmera.creative.cls.initialize_content_vars;

import android.content.Context;

import com.garmera.creative.cls.server.ClsHttpBody;

import java.util.ArrayList;

public class ClsInitializeContentVars {

    private final Context context;
    private String file;
    private String key;
    /**
     * Can become null through set_httpbody, for example when it is read back from a Bundle that
     * lacks the entry. Both add_httpbody and clone handle that case.
     */
    private ArrayList<ClsHttpBody> list_httpbody;

    //costruttore
    public ClsInitializeContentVars(Context context){

        this.context = context; //context

        list_httpbody = new ArrayList<>(); //list of httpbody
        file = ""; //file
        key = ""; //key

    }//ClsInitializeContentVars

    @Override
    public ClsInitializeContentVars clone() {

        ClsInitializeContentVars cls_initializecontentvars = new ClsInitializeContentVars(this.context);

        try{

            // The new list is a shallow copy. The clone can gain or lose entries without touching
            // this one, but the ClsHttpBody elements themselves are shared.
            if(this.get_httpbody() != null) cls_initializecontentvars.set_httpbody(new ArrayList<>(this.get_httpbody()));
            else cls_initializecontentvars.set_httpbody(new ArrayList<ClsHttpBody>());

            cls_initializecontentvars.set_file(this.get_file());
            cls_initializecontentvars.set_key(this.get_key());

        }catch (Exception e){
        }

        return cls_initializecontentvars;

    }//clone

    public void add_httpbody (ClsHttpBody cls_httpbody){

        try{

            // Re-creates the list lazily so an add after set_httpbody(null) still works.
            // Duplicates and null entries are appended as given.
            if (list_httpbody == null) list_httpbody = new ArrayList<>();
            list_httpbody.add(cls_httpbody);

        }catch (Exception e){
        }

    }//add_httpbody

    public String get_file(){
        return file;
    }

    public ArrayList<ClsHttpBody> get_httpbody() {
        return list_httpbody;
    }

    public String get_key() {
        return key;
    }

    public void set_file(String file) {
        this.file = file;
    }

    public void set_httpbody(ArrayList<ClsHttpBody> list_httpbody) {
        this.list_httpbody = list_httpbody;
    }

    public void set_key(String key) {
        this.key = key;
    }

}//ClsInitializeContentVars
