/*
 * Holds the profile fields of one user as the caller loads them. When that user is the one signed
 * in, every profile getter except get_id answers from the ClsSignIn object instead of from its own
 * fields. is_signinuser makes that choice by matching the id, or else the creative nickname,
 * against the sign-in data. Role and ban checks compare the authorization and banned integers with
 * constants from resources. clone copies the local fields into a new instance that shares the same
 * context and sign-in.
 */
package com.garmera.creative.cls.user;

import android.content.Context;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;

public class ClsUser {

    private final Context context;
    /**
     * Shared rather than copied: clone passes this same reference. When it is null, is_signinuser
     * is false and every getter returns the local fields.
     */
    private final ClsSignIn signin;

    private String id;
    private String displayname;
    private String familyname;
    private String givenname;
    private String photo;
    private String country;
    private String bio;
    private String playstore;
    private String instagram;
    private String twitter;
    private String facebook;
    private String web;
    private String youtube;
    private String tiktok;
    private String telegram;
    /**
     * Values above the normal level count as VIP; the exact moderator and admin constants drive
     * is_moderator and is_admin.
     */
    private int authorization;
    /**
     * Any value greater than the not-banned constant makes is_banned true.
     */
    private int banned;
    private String creativename;
    private String creativephoto;
    private String creativenickname;

    /**
     * No try block here, so a null context throws from the getResources calls below instead of
     * being logged.
     */
    public ClsUser(Context context, ClsSignIn signin){

        this.context = context;
        this.signin = signin;

        // Strings start empty, not null, so the equals call in is_garmera and the emptiness checks
        // in is_signinuser work until a setter stores null.
        this.id = "";
        this.displayname = "";
        this.familyname = "";
        this.givenname = "";
        this.photo = "";
        this.country = "";
        this.bio = "";
        this.playstore = "";
        this.instagram = "";
        this.twitter = "";
        this.facebook = "";
        this.web = "";
        this.youtube = "";
        this.tiktok = "";
        this.telegram = "";
        this.authorization = context.getResources().getInteger(R.integer.userauthorization_normal);
        this.banned = context.getResources().getInteger(R.integer.user_notbanned);
        this.creativename = "";
        this.creativephoto = "";
        this.creativenickname = "";

    }

    /**
     * Copies through the setters from the local fields, not the getters, so a clone of the
     * signed-in user keeps the loaded values rather than the sign-in ones. super.clone is not
     * called. If a setter throws partway, the error is logged and a partly filled copy is
     * returned, with the remaining fields at their constructor defaults.
     */
    @Override
    public ClsUser clone() {

        ClsUser user = new ClsUser(context, signin);

        try {
            user.set_id(this.id);
            user.set_displayname(this.displayname);
            user.set_familyname(this.familyname);
            user.set_givenname(this.givenname);
            user.set_photo(this.photo);
            user.set_country(this.country);
            user.set_bio(this.bio);
            user.set_playstore(this.playstore);
            user.set_instagram(this.instagram);
            user.set_twitter(this.twitter);
            user.set_facebook(this.facebook);
            user.set_web(this.web);
            user.set_youtube(this.youtube);
            user.set_tiktok(this.tiktok);
            user.set_telegram(this.telegram);
            user.set_authorization(this.authorization);
            user.set_banned(this.banned);
            user.set_creativename(this.creativename);
            user.set_creativephoto(this.creativephoto);
            user.set_creativenickname(this.creativenickname);
        }catch (Exception e){
            new ClsError().add_error(context, "ClsPost", "clone", e.getMessage(), 0, false, 3);
        }

        return user;
    }

    /**
     * Example: signed-in id "42" and user id "42" gives true. If either id is empty or they
     * differ, the nickname test still runs, so a user loaded with only a nickname can match. Empty
     * strings never match each other, so a blank profile is not taken for the signed-in user.
     */
    public boolean is_signinuser(){

        try {
            if (signin != null && signin.is_signedin()){

                if (signin.get_id() != null && !signin.get_id().isEmpty() && id != null && !id.isEmpty()) {

                    if (signin.get_id().equals(id)) {
                        return true;
                    }
                }

                // Reached when the ids are missing or differ; a nickname match alone is enough for
                // true.
                if (signin.get_creativenickname() != null && !signin.get_creativenickname().isEmpty() &&
                        creativenickname != null && !creativenickname.isEmpty()) {

                    if (signin.get_creativenickname().equals(creativenickname)) {
                        return true;
                    }
                }
            }
        }catch (Exception e){
            new ClsError().add_error(context, "ClsUser", "is_signinuser", e.getMessage(), 0, false, 3);
        }

        // No sign-in object, not signed in, no match, or an exception all give false.
        return false;
    }

    /**
     * Compares only the local id, never the sign-in id, with a fixed id string from resources.
     */
    public boolean is_garmera(){

        return get_id().equals(context.getResources().getString(R.string.userid_garmera));
    }

    /**
     * Every profile getter from here on follows this pattern: the sign-in value for the signed-in
     * user, otherwise the local field. If the sign-in getter throws, the error is logged and the
     * local field is returned.
     */
    public String get_displayname(){

        try {
            if (is_signinuser()){
                return signin.get_displayname();
            }
        }catch (Exception e){
            new ClsError().add_error(context, "ClsUser", "get_displayname", e.getMessage(), 0, false, 3);
        }

        return displayname;
    }

    public String get_familyname(){

        try {
            if (is_signinuser()){
                return signin.get_familyname();
            }
        }catch (Exception e){
            new ClsError().add_error(context, "ClsUser", "get_familyname", e.getMessage(), 0, false, 3);
        }

        return familyname;
    }

    public String get_givenname(){

        try {
            if (is_signinuser()){
                return signin.get_givenname();
            }
        }catch (Exception e){
            new ClsError().add_error(context, "ClsUser", "get_givenname", e.getMessage(), 0, false, 3);
        }

        return givenname;
    }

    public String get_photo(){

        try {
            if (is_signinuser()){
                return signin.get_photo();
            }
        }catch (Exception e){
            new ClsError().add_error(context, "ClsUser", "get_photo", e.getMessage(), 0, false, 3);
        }

        return photo;
    }

    public String get_country(){

        try {
            if (is_signinuser()){
                return signin.get_country();
            }
        }catch (Exception e){
            new ClsError().add_error(context, "ClsUser", "get_country", e.getMessage(), 0, false, 3);
        }

        return country;
    }

    public String get_bio(){

        try {
            if (is_signinuser()){
                return signin.get_bio();
            }
        }catch (Exception e){
            new ClsError().add_error(context, "ClsUser", "get_bio", e.getMessage(), 0, false, 3);
        }

        return bio;
    }

    public String get_playstore(){

        try {
            if (is_signinuser()){
                return signin.get_playstore();
            }
        }catch (Exception e){
            new ClsError().add_error(context, "ClsUser", "get_playstore", e.getMessage(), 0, false, 3);
        }

        return playstore;
    }

    public String get_instagram(){

        try {
            if (is_signinuser()){
                return signin.get_instagram();
            }
        }catch (Exception e){
            new ClsError().add_error(context, "ClsUser", "get_instagram", e.getMessage(), 0, false, 3);
        }

        return instagram;
    }

    public String get_twitter(){

        try {
            if (is_signinuser()){
                return signin.get_twitter();
            }
        }catch (Exception e){
            new ClsError().add_error(context, "ClsUser", "get_twitter", e.getMessage(), 0, false, 3);
        }

        return twitter;
    }

    public String get_facebook(){

        try {
            if (is_signinuser()){
                return signin.get_facebook();
            }
        }catch (Exception e){
            new ClsError().add_error(context, "ClsUser", "get_facebook", e.getMessage(), 0, false, 3);
        }

        return facebook;
    }

    public String get_web(){

        try {
            if (is_signinuser()){
                return signin.get_web();
            }
        }catch (Exception e){
            new ClsError().add_error(context, "ClsUser", "get_web", e.getMessage(), 0, false, 3);
        }

        return web;
    }

    public String get_youtube(){

        try {
            if (is_signinuser()){
                return signin.get_youtube();
            }
        }catch (Exception e){
            new ClsError().add_error(context, "ClsUser", "get_youtube", e.getMessage(), 0, false, 3);
        }

        return youtube;
    }

    public String get_tiktok(){

        try {
            if (is_signinuser()){
                return signin.get_tiktok();
            }
        }catch (Exception e){
            new ClsError().add_error(context, "ClsUser", "get_tiktok", e.getMessage(), 0, false, 3);
        }

        return tiktok;
    }

    public String get_telegram(){

        try {
            if (is_signinuser()){
                return signin.get_telegram();
            }
        }catch (Exception e){
            new ClsError().add_error(context, "ClsUser", "get_telegram", e.getMessage(), 0, false, 3);
        }

        return telegram;
    }

    /**
     * For the signed-in user this is the sign-in authorization, which can differ from any value
     * set locally.
     */
    public int get_authorization(){

        try {
            if (is_signinuser()){
                return signin.get_authorization();
            }
        }catch (Exception e){
            new ClsError().add_error(context, "ClsUser", "get_authorization", e.getMessage(), 0, false, 3);
        }

        return authorization;
    }

    /**
     * True only when the effective authorization equals the normal constant exactly. An exception
     * leaves the default of true. Not the opposite of is_vip: with normal as N, a value below N is
     * neither normal nor VIP.
     */
    public boolean is_normal(){

        boolean normal = true;

        try {

            if (is_signinuser()){

                if (get_authorization() != context.getResources().getInteger(R.integer.userauthorization_normal))  normal = false;

            }else{

                if (authorization != context.getResources().getInteger(R.integer.userauthorization_normal))  normal = false;
            }

        }catch (Exception e){
            new ClsError().add_error(context, "ClsUser", "get_authorization", e.getMessage(), 0, false, 3);
        }

        return normal;
    }

    /**
     * Any authorization strictly greater than normal counts, so moderator and admin levels also
     * read as VIP whenever their constants exceed normal. An exception leaves false.
     */
    public boolean is_vip(){

        boolean vip = false;

        try {

            if (is_signinuser()){

                if (get_authorization() > context.getResources().getInteger(R.integer.userauthorization_normal))  vip = true;

            }else{

                if (authorization > context.getResources().getInteger(R.integer.userauthorization_normal))  vip = true;
            }

        }catch (Exception e){
            new ClsError().add_error(context, "ClsUser", "get_authorization", e.getMessage(), 0, false, 3);
        }

        return vip;
    }

    /**
     * An exact match with the moderator constant only, so an admin value does not count as
     * moderator.
     */
    public boolean is_moderator(){

        boolean moderator = false;

        try {

            if (is_signinuser()){

                if (get_authorization() == context.getResources().getInteger(R.integer.userauthorization_moderator))  moderator = true;

            }else{

                if (authorization == context.getResources().getInteger(R.integer.userauthorization_moderator))  moderator = true;
            }

        }catch (Exception e){
            new ClsError().add_error(context, "ClsUser", "get_authorization", e.getMessage(), 0, false, 3);
        }

        return moderator;
    }

    /**
     * An exact match with the admin constant, read from the sign-in data for the signed-in user
     * and from the local field otherwise.
     */
    public boolean is_admin(){

        boolean administrator = false;

        try {

            if (is_signinuser()){

                if (get_authorization() == context.getResources().getInteger(R.integer.userauthorization_admin))  administrator = true;

            }else{

                if (authorization == context.getResources().getInteger(R.integer.userauthorization_admin))  administrator = true;
            }

        }catch (Exception e){
            new ClsError().add_error(context, "ClsUser", "get_authorization", e.getMessage(), 0, false, 3);
        }

        return administrator;
    }
    
    /**
     * For the signed-in user this is the sign-in value, so a banned value set locally is not seen
     * here.
     */
    public int get_banned(){

        try {
            if (is_signinuser()){
                return signin.get_banned();
            }
        }catch (Exception e){
            new ClsError().add_error(context, "ClsUser", "get_banned", e.getMessage(), 0, false, 3);
        }

        return banned;
    }

    /**
     * True for any banned value greater than the not-banned constant; an equal or lower value
     * reads as not banned. An exception leaves false.
     */
    public boolean is_banned(){

        boolean isbanned = false;

        try {

            if (is_signinuser()){

                if (get_banned() > context.getResources().getInteger(R.integer.user_notbanned))  isbanned = true;

            }else{

                if (banned > context.getResources().getInteger(R.integer.user_notbanned))  isbanned = true;
            }

        }catch (Exception e){
            new ClsError().add_error(context, "ClsUser", "is_banned", e.getMessage(), 0, false, 3);
        }

        return isbanned;
    }

    public String get_creativename(){

        try {
            if (is_signinuser()){
                return signin.get_creativename();
            }
        }catch (Exception e){
            new ClsError().add_error(context, "ClsUser", "get_creativename", e.getMessage(), 0, false, 3);
        }

        return creativename;
    }

    public String get_creativephoto(){

        try {
            if (is_signinuser()){
                return signin.get_creativephoto();
            }
        }catch (Exception e){
            new ClsError().add_error(context, "ClsUser", "get_creativephoto", e.getMessage(), 0, false, 3);
        }

        return creativephoto;
    }

    public String get_creativenickname(){

        try {
            if (is_signinuser()){
                return signin.get_creativenickname();
            }
        }catch (Exception e){
            new ClsError().add_error(context, "ClsUser", "get_creativenickname", e.getMessage(), 0, false, 3);
        }

        return creativenickname;
    }

    /**
     * Always the local id, even for the signed-in user, because is_signinuser needs it to compare
     * with the sign-in id.
     */
    public String get_id() {
        return id;
    }

    /**
     * Setters write only the local fields. For the signed-in user the matching getters keep
     * returning the sign-in values, so a value set here is not seen through them.
     */
    public void set_authorization(int authorization) {
        this.authorization = authorization;
    }

    public void set_banned(int banned) {
        this.banned = banned;
    }

    public void set_bio(String bio) {
        this.bio = bio;
    }

    public void set_country(String country) {
        this.country = country;
    }

    public void set_creativename(String creativename) {
        this.creativename = creativename;
    }

    /**
     * Changing the nickname can change whether is_signinuser matches, and so which source every
     * getter reads.
     */
    public void set_creativenickname(String creativenickname) {
        this.creativenickname = creativenickname;
    }

    public void set_creativephoto(String creativephoto) {
        this.creativephoto = creativephoto;
    }

    public void set_displayname(String displayname) {
        this.displayname = displayname;
    }

    public void set_facebook(String facebook) {
        this.facebook = facebook;
    }

    public void set_familyname(String familyname) {
        this.familyname = familyname;
    }

    public void set_givenname(String givenname) {
        this.givenname = givenname;
    }

    /**
     * An id set to null makes is_garmera throw. The other checks treat a null id as no match.
     */
    public void set_id(String id) {
        this.id = id;
    }

    public void set_instagram(String instagram) {
        this.instagram = instagram;
    }

    public void set_photo(String photo) {
        this.photo = photo;
    }

    public void set_playstore(String playstore) {
        this.playstore = playstore;
    }

    public void set_telegram(String telegram) {
        this.telegram = telegram;
    }

    public void set_tiktok(String tiktok) {
        this.tiktok = tiktok;
    }

    public void set_twitter(String twitter) {
        this.twitter = twitter;
    }

    public void set_web(String web) {
        this.web = web;
    }

    public void set_youtube(String youtube) {
        this.youtube = youtube;
    }
}
