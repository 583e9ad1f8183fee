/*
 * Decides whether a signed-in user may post a comment text against one reference by counting how
 * often that text already appears among the comments kept for that user and reference. The list
 * comes from a per-user, per-reference shared-preferences cache, reloaded from the server when it
 * is stale or when comment or user edits are newer, and grows as add_duplicatecomment records new
 * posts. Public calls first compare the current sign-in with the one the state was built for and
 * rebuild everything on a change. The refresh time in the thread status ties cache, download and
 * local additions together.
 */
package com.garmera.creative.cls.comment;

import android.content.Context;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSharedPreferences;
import com.garmera.creative.cls.initialize_content_vars.ClsInitializeContentVars;
import com.garmera.creative.cls.server.ClsHttpBody;
import com.garmera.creative.cls.server.ClsHttpUtility;
import com.garmera.creative.cls.thread.ClsThreadStatus;
import com.garmera.creative.cls.user.ClsSignIn;
import com.garmera.creative.cls.user.ClsUserRefresh;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClsDuplicateComment {
    private final Context context;
    private final String reference;
    private ClsSignIn signin;
    private ClsHttpUtility httputility;
    private ClsCommentUtility commentutility;
    /**
     * Id the current state was built for, or empty when nobody was signed in; compared on each
     * public call to detect a sign-in change.
     */
    private String lastsigninid;
    /**
     * Null while signed out, which turns every cache read and write into a no-op.
     */
    private ClsSharedPreferences sharedpreferences;
    /**
     * Its refresh value is the time the list was last loaded or changed, and is the mark every
     * staleness check compares against.
     */
    private ClsThreadStatus threadstatusinitializeduplicatecomment;
    private ClsCommentRefresh commentrefresh;
    private ClsUserRefresh userrefresh;
    private ArrayList<ClsComment> list_duplicatecomment;
    private boolean duplicatecommenterror;

    public ClsDuplicateComment(Context context, String reference){
        this.context = context;
        this.reference = reference;
        try {
            this.signin = new ClsSignIn(this.context);
            this.httputility = new ClsHttpUtility(context);
            this.commentutility = new ClsCommentUtility(context);

            this.initialize_signinvar();

            this.commentrefresh = new ClsCommentRefresh(this.context);
            this.userrefresh = new ClsUserRefresh(context);
        }catch (Exception e){
            new ClsError().add_error(this.context,"ClsDuplicateComment","ClsDuplicateComment",e.getMessage(),0, false, 3);
        }

    }

    public void destroy(){
        try {
            this.signin.destroy();
        }catch(Exception e){
            new ClsError().add_error(this.context,"ClsDuplicateComment","destroy",e.getMessage(),0, false, 3);
        }
    }

    private void initialize_signinvar(){
        try{
            if(this.signin.is_signedin()){
                this.lastsigninid = this.signin.get_id();
                // Appending the user id and reference to the file name gives each user and
                // reference a separate cache.
                this.sharedpreferences = new ClsSharedPreferences(this.context, this.context.getResources().getString(R.string.sharedpreferences_tracecomment_file) + this.signin.get_id() + "_" + this.reference);
            }else{
                this.lastsigninid = "";
                this.sharedpreferences = null;
            }

            // Resetting list, thread status and error before loading means a new sign-in never
            // sees the previous user's comments.
            this.list_duplicatecomment = null;
            this.threadstatusinitializeduplicatecomment = new ClsThreadStatus();
            this.duplicatecommenterror = false;

            this.initialize_cacheduplicatecomment();

        }catch(Exception e){
            new ClsError().add_error(this.context,"ClsDuplicateComment","initialize_signinvar",e.getMessage(),0, false, 3);
        }
    }

    private void check_lastsigninid(){
        try{

            String signin_id = "";
            if(this.signin.is_signedin()){
                signin_id = this.signin.get_id();
            }

            // Signing in, out or switching accounts changes the id and triggers a full rebuild;
            // while still signed out both sides are empty, so nothing is redone.
            if(!this.lastsigninid.equals(signin_id)){
                this.initialize_signinvar();
            }

        }catch(Exception e){
            new ClsError().add_error(this.context,"ClsDuplicateComment","check_lastsigninid",e.getMessage(),0, false, 3);
        }
    }

    private void initialize_cacheduplicatecomment(){
        try{

            if(this.sharedpreferences != null){

                String value = this.sharedpreferences.get_value(this.context.getResources().getString(R.string.sharedpreferences_duplicatecomment_key));
                long datetime = this.sharedpreferences.get_valuedatetime(this.context.getResources().getString(R.string.sharedpreferences_duplicatecomment_key));

                if(value != null && !value.isEmpty()){

                    // The cached list is taken only if it was stored after the last refresh, and
                    // the refresh time advances to the stored datetime only when the JSON parses.
                    if(datetime > this.threadstatusinitializeduplicatecomment.get_refresh()) {
                        if (this.initialize_duplicatecommentjsonarray(value)) {
                            this.threadstatusinitializeduplicatecomment.set_refresh(datetime);
                        }
                    }

                }

            }

        }catch(Exception e){
            new ClsError().add_error(this.context,"ClsDuplicateComment","initialize_cacheduplicatecomment",e.getMessage(),1, false, 3);
        }
    }

    private void update_cacheduplicatecomment(String value){
        try{

            if(this.sharedpreferences != null && value != null && !value.isEmpty()){

                this.sharedpreferences.set_value(this.context.getResources().getString(R.string.sharedpreferences_duplicatecomment_key), value);

            }

        }catch(Exception e){
            new ClsError().add_error(this.context,"ClsDuplicateComment","update_cacheduplicatecomment",e.getMessage(),1, false, 3);
        }
    }

    /**
     * Rewrites the whole cache from the in-memory list; a comment failing check_commentid becomes
     * an empty object in the array.
     */
    private void update_cacheduplicatecomment(){
        try{

            if(this.list_duplicatecomment != null && this.reference != null && !this.reference.isEmpty() && this.sharedpreferences != null){

                JSONArray json_array_cachevalue = new JSONArray();

                for(int i = 0; i < this.list_duplicatecomment.size(); i++){
                    json_array_cachevalue.put(this.commentutility.set_commentjson(this.list_duplicatecomment.get(i), this.reference));
                }

                this.sharedpreferences.set_value(this.context.getResources().getString(R.string.sharedpreferences_duplicatecomment_key), json_array_cachevalue.toString());

            }

        }catch(Exception e){
            new ClsError().add_error(this.context,"ClsDuplicateComment","update_cacheduplicatecomment",e.getMessage(),1, false, 3);
        }
    }

    /**
     * Returns true when the text may be posted: false if signed out, if a needed download failed
     * or did not parse, or if the text exceeds the duplicate limit, and error_duplicatecomment
     * tells that last case apart. Admins skip the download but still run the count against
     * whatever list is loaded.
     */
    public boolean initialize_duplicatecomment(String text){
        boolean result = false;

        try{

            this.check_lastsigninid();

            if(this.signin.is_signedin()){

                if(this.signin.is_admin()){
                    result = true;
                }else{
                    // reload from the server only when the cached list is stale or comments/users were edited since
                    if(this.reference != null && !this.reference.isEmpty() &&
                            (System.currentTimeMillis() - this.threadstatusinitializeduplicatecomment.get_refresh() > this.context.getResources().getInteger(R.integer.serverurl_refresh) ||
                            this.commentrefresh.get_lasteditrefresh() > this.threadstatusinitializeduplicatecomment.get_refresh() ||
                            this.userrefresh.get_lasteditrefresh() > this.threadstatusinitializeduplicatecomment.get_refresh())){

                        ClsInitializeContentVars InitializeContentVars = new ClsInitializeContentVars(this.context);
                        // The endpoint is the fixed path with the reference appended directly,
                        // with no separator.
                        InitializeContentVars.add_httpbody(new ClsHttpBody(this.context.getResources().getString(R.string.httpbody_request),"comment/get_duplicatecomments" + this.reference));

                        String downloadstring = this.httputility.execute_request(InitializeContentVars.get_httpbody(), true);

                        if(downloadstring != null && !downloadstring.isEmpty()){

                            // Only a response that parses is cached and moves the refresh time to
                            // now; otherwise the result stays false and the refresh time is left
                            // as it was, so the next call still sees the list as stale.
                            if(this.initialize_duplicatecommentjsonarray(downloadstring)){

                                this.update_cacheduplicatecomment(downloadstring);
                                this.threadstatusinitializeduplicatecomment.set_refresh(System.currentTimeMillis());
                                result = true;
                            }
                        }

                    }else{
                        result = true;
                    }
                }

                // The duplicate count runs only once the list is confirmed usable.
                if(result){
                    this.check_duplicatecommenterror(text);
                    result = !this.duplicatecommenterror;
                }

            }

        }catch(Exception e){
            new ClsError().add_error(this.context,"ClsDuplicateComment","initialize_duplicatecomment",e.getMessage(),1, false, 3);
        }

        return result;
    }

    /**
     * Builds a new list with one ClsComment per array element via get_commentjson; returns false
     * for empty input, a missing reference or unparsable text, and in that last case the list may
     * already be emptied or partly rebuilt.
     */
    private boolean initialize_duplicatecommentjsonarray(String value){
        boolean result = false;

        try{

            if(value != null && !value.isEmpty() && this.reference != null && !this.reference.isEmpty()){

                JSONArray json_array_value = new JSONArray(value);
                this.list_duplicatecomment = new ArrayList<>();

                for(int i = 0; i < json_array_value.length(); i++) {
                    JSONObject json_object = json_array_value.getJSONObject(i);
                    ClsComment comment = this.commentutility.get_commentjson(json_object, this.signin, this.reference);
                    this.list_duplicatecomment.add(comment);
                }

                result = true;
            }

        }catch(Exception e){
            new ClsError().add_error(this.context,"ClsDuplicateComment","initialize_duplicatecommentjsonarray",e.getMessage(),1, false, 3);
        }

        return result;
    }

    /**
     * Records a comment just posted so later checks count it without a download; signed-out users,
     * admins and null are ignored. Setting the refresh time to now also marks the list fresh for
     * the next staleness check.
     */
    public void add_duplicatecomment(ClsComment comment){
        try{

            this.check_lastsigninid();

            if(this.signin.is_signedin() && !this.signin.is_admin() && comment != null){

                if(this.list_duplicatecomment == null){
                    this.list_duplicatecomment = new ArrayList<>();
                }

                this.list_duplicatecomment.add(comment);
                this.update_cacheduplicatecomment();
                this.threadstatusinitializeduplicatecomment.set_refresh(System.currentTimeMillis());
            }

        }catch(Exception e){
            new ClsError().add_error(this.context,"ClsDuplicateComment","add_duplicatecomment",e.getMessage(),0, false, 3);
        }
    }

    /**
     * Counts list entries whose text equals the new text ignoring case; for example, with a limit
     * of 2, two earlier matches pass and three set the error. Null or empty text and a missing
     * list leave the error false.
     */
    private void check_duplicatecommenterror(String text){

        try{

            this.duplicatecommenterror = false;

            if(text != null && !text.isEmpty() && this.list_duplicatecomment != null){

                int count = 0;

                for(int i = 0; i < this.list_duplicatecomment.size(); i++){
                    ClsComment comment = this.list_duplicatecomment.get(i);

                    if(comment.get_text() != null && comment.get_text().equalsIgnoreCase(text)){
                        count++;
                    }

                }

                if(count > this.context.getResources().getInteger(R.integer.comment_duplicateslimit)){
                    this.duplicatecommenterror = true;
                }

            }

        }catch(Exception e){
            new ClsError().add_error(this.context,"ClsDuplicateComment","check_duplicatecommenterror",e.getMessage(),0, false, 3);
        }

    }

    public boolean error_duplicatecomment(){return this.duplicatecommenterror;}

}
