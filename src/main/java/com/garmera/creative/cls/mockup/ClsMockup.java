/*
 * Models one mockup record: identity and text fields, counters, a screen resolution kept as a
 * single "WIDTHxHEIGHT" string, and four corner points of a screenshot area.
 * initialize_screenshotsize derives the screenshot width and height from those corners, and
 * get_screenshotcornermax works from that derived size. The corners must therefore be set and
 * initialize_screenshotsize called before the corner limit is read. Boolean flags are converted to
 * and from integers through the resources booleantype_true and booleantype_false. The approved,
 * to-be-approved and deleted states are read from a prefix of the id.
 */
package com.garmera.creative.cls.mockup;

import android.content.Context;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsRoundMultiple;

public class ClsMockup {

    /**
     * Defaults the constructor assigns; every one of them is zero.
     */
    public static final int HEIGHT_DEFAULT = 0;
    public static final int COLORPALETTE_DEFAULT = 0;
    public static final int DATETIME_DEFAULT = 0;
    public static final int LEFTBOTTOMX_DEFAULT = 0;
    public static final int LEFTBOTTOMY_DEFAULT = 0;
    public static final int LEFTTOPX_DEFAULT = 0;
    public static final int LEFTTOPY_DEFAULT = 0;
    public static final int RIGHTBOTTOMX_DEFAULT = 0;
    public static final int RIGHTBOTTOMY_DEFAULT = 0;
    public static final int RIGHTTOPX_DEFAULT = 0;
    public static final int RIGHTTOPY_DEFAULT = 0;
    /**
     * Used both to join and to split the resolution string. split treats it as a regular
     * expression, which for a plain letter matches only that letter.
     */
    private static final String RESOLUTION_SEPARATOR = "x";
    public static final int SCREENSHOTCORNERX_DEFAULT = 0;
    public static final int SCREENSHOTCORNERY_DEFAULT = 0;
    private static final int SCREENSHOTCORNER_DEFAULT = 0;
    private static final int SCREENSHOTCORNER_MIN = 0;
    /**
     * Divisor and rounding multiple used by get_screenshotcornermax. The min and step constants
     * are exposed unchanged through their own getters.
     */
    private static final int SCREENSHOTCORNER_ROUND = 5;
    private static final int SCREENSHOTCORNER_STEP = 1;
    public static final int SCREENSHOTHEIGHT_DEFAULT = 0;
    public static final int SCREENSHOTWIDTH_DEFAULT = 0;
    public static final int VIEWS_DEFAULT = 0;
    public static final int WIDTH_DEFAULT = 0;

    /**
     * Used for resource lookups in the boolean conversions and id prefix checks, and for error
     * reports, so those methods need it non-null.
     */
    private final Context context;

    private String id;
    private String user;
    private long datetime;
    private String url;
    private String thumb;
    private String title;
    private String text;
    private String tags;
    private int colorpalette;
    private int width;
    private int height;
    /**
     * Either empty or "width" + "x" + "height" as built by set_screenresolution(String, String).
     * get_screenwidth and get_screenheight parse it back.
     */
    private String screenresolution;
    /**
     * Corner points read by initialize_screenshotsize. Setting a corner does not recompute the
     * screenshot size; that only happens when initialize_screenshotsize is called again.
     */
    private int lefttopx;
    private int lefttopy;
    private int righttopx;
    private int righttopy;
    private int leftbottomx;
    private int leftbottomy;
    private int rightbottomx;
    private int rightbottomy;
    private boolean transparentbackground;
    /**
     * Derived by initialize_screenshotsize but also settable directly. clone copies the stored
     * values without recomputing them.
     */
    private int screenshotwidth;
    private int screenshotheight;
    private int screenshotcornerx;
    private int screenshotcornery;
    private int views;
    private boolean userview;
    private boolean userfavorite;
    private boolean userlike;
    private int likes;
    private int comments;
    private int insertremoveuserfavorite;
    private int insertremoveuserlike;

    /**
     * Strings start as "" and numbers at zero, so the string getters return non-null values until
     * a setter stores null.
     */
    public ClsMockup(Context context){

        this.context = context; //context

        this.id = ""; //id
        this.user = ""; //user
        this.datetime = DATETIME_DEFAULT; //datetime
        this.url = ""; //url
        this.thumb = ""; //thumb
        this.title = ""; //title
        this.text = ""; //text
        this.tags = ""; //tags
        this.colorpalette = COLORPALETTE_DEFAULT; //colorpalette
        this.width = WIDTH_DEFAULT; //width
        this.height = HEIGHT_DEFAULT; //height
        this.screenresolution = ""; //screenresolution
        this.lefttopx = LEFTTOPX_DEFAULT; //lefttopx
        this.lefttopy = LEFTTOPY_DEFAULT; //lefttopy
        this.righttopx = RIGHTTOPX_DEFAULT; //righttopx
        this.righttopy = RIGHTTOPY_DEFAULT; //righttopy
        this.leftbottomx = LEFTBOTTOMX_DEFAULT; //leftbottomx
        this.leftbottomy = LEFTBOTTOMY_DEFAULT; //leftbottomy
        this.rightbottomx = RIGHTBOTTOMX_DEFAULT; //rightbottomx
        this.rightbottomy = RIGHTBOTTOMY_DEFAULT; //rightbottomy
        this.transparentbackground = false; //transparentbackground
        this.screenshotwidth = SCREENSHOTWIDTH_DEFAULT; //screenshotwidth
        this.screenshotheight = SCREENSHOTHEIGHT_DEFAULT; //screenshotheight
        this.screenshotcornerx = SCREENSHOTCORNERX_DEFAULT; //screenshotcornerx
        this.screenshotcornery = SCREENSHOTCORNERY_DEFAULT; //screenshotcornery
        this.views = VIEWS_DEFAULT; //views
        this.userview = false; //userview
        this.userfavorite = false; //userfavorite
        this.userlike = false; //userlike
        this.likes = 0; //likes
        this.comments = 0; //comments
        this.insertremoveuserfavorite = 0; //insertremoveuserfavorite
        this.insertremoveuserlike = 0; //insertremoveuserlike

    }//ClsMockup

    @Override
    public ClsMockup clone() {

        // Copies every field through the setters, so negative counters are clamped again. views is
        // copied from the field rather than via get_views, so the copy keeps the raw value; the
        // likes floor is applied on its first get_views call.
        ClsMockup cls_mockup = new ClsMockup(this.context);

        cls_mockup.set_id(this.get_id());
        cls_mockup.set_user(this.get_user());
        cls_mockup.set_datetime(this.get_datetime());
        cls_mockup.set_url(this.get_url());
        cls_mockup.set_thumb(this.get_thumb());
        cls_mockup.set_title(this.get_title());
        cls_mockup.set_text(this.get_text());
        cls_mockup.set_tags(this.get_tags());
        cls_mockup.set_colorpalette(this.get_colorpalette());
        cls_mockup.set_width(this.get_width());
        cls_mockup.set_height(this.get_height());
        cls_mockup.set_screenresolution(this.get_screenresolution());
        cls_mockup.set_lefttopx(this.get_lefttopx());
        cls_mockup.set_lefttopy(this.get_lefttopy());
        cls_mockup.set_righttopx(this.get_righttopx());
        cls_mockup.set_righttopy(this.get_righttopy());
        cls_mockup.set_leftbottomx(this.get_leftbottomx());
        cls_mockup.set_leftbottomy(this.get_leftbottomy());
        cls_mockup.set_rightbottomx(this.get_rightbottomx());
        cls_mockup.set_rightbottomy(this.get_rightbottomy());
        cls_mockup.set_transparentbackground(this.get_transparentbackground());
        cls_mockup.set_screenshotwidth(this.get_screenshotwidth());
        cls_mockup.set_screenshotheight(this.get_screenshotheight());
        cls_mockup.set_screenshotcornerx(this.get_screenshotcornerx());
        cls_mockup.set_screenshotcornery(this.get_screenshotcornery());
        cls_mockup.set_views(this.views);
        cls_mockup.set_userview(this.get_userview());
        cls_mockup.set_userfavorite(this.get_userfavorite());
        cls_mockup.set_userlike(this.get_userlike());
        cls_mockup.set_likes(this.get_likes());
        cls_mockup.set_comments(this.get_comments());
        cls_mockup.set_insertremoveuserfavorite(this.get_insertremoveuserfavorite());
        cls_mockup.set_insertremoveuserlike(this.get_insertremoveuserlike());

        return cls_mockup;

    }//clone

    public void set_screenresolution(String screenresolution_width, String screenresolution_height){
        // Example: ("1080", "1920") gives "1080x1920". A null part is concatenated as the text
        // "null".
        this.screenresolution = screenresolution_width + RESOLUTION_SEPARATOR + screenresolution_height;
    }//set_screenresolution

    public String get_screenwidth(){

        String screenresolution_width = "";

        try{

            // A null or empty string returns "" without splitting.
            if(this.screenresolution != null && !this.screenresolution.isEmpty()) {

                String[] screenresolution_array = this.screenresolution.split(RESOLUTION_SEPARATOR);

                // Only a value with exactly two parts is accepted: "1080x1920" gives "1080", while
                // "1080" or "1080x1920x2" give "". split drops trailing empty parts, so "1080x"
                // yields one part and also returns "".
                if(screenresolution_array.length == 2) screenresolution_width = screenresolution_array[0];

            }

        }catch (Exception e){
            new ClsError().add_error(context, "ClsMockup", "get_screenwidth", e.getMessage(), 0,false, 3);
        }

        return screenresolution_width;

    }//get_screenwidth

    public String get_screenheight(){

        String screenresolution_height = "";

        try{

            if(this.screenresolution != null && !this.screenresolution.isEmpty()) {

                String[] screenresolution_array = this.screenresolution.split(RESOLUTION_SEPARATOR);

                // Same two-part rule as get_screenwidth; "1080x1920" gives "1920".
                if(screenresolution_array.length == 2) screenresolution_height = screenresolution_array[1];
            }

        }catch (Exception e){
            new ClsError().add_error(context, "ClsMockup", "get_screenheight", e.getMessage(), 0,false, 3);
        }

        return screenresolution_height;

    }//get_screenheight

    public int get_transparentbackgroundint(){

        // Returns the resource integers rather than literal numbers, so the encoding follows
        // whatever those resources define.
        if(this.transparentbackground) return context.getResources().getInteger(R.integer.booleantype_true);
        else return context.getResources().getInteger(R.integer.booleantype_false);

    }//get_transparentbackgroundint

    public void set_transparentbackground(int transparentbackground){
        // Any value above booleantype_false counts as true, not only booleantype_true. Values
        // equal to or below it read as false.
        this.transparentbackground = transparentbackground > context.getResources().getInteger(R.integer.booleantype_false);
    }//set_transparentbackground

    public boolean is_approved(){
        // State is encoded as a prefix of id. An id matching none of the three prefixes is in none
        // of these states.
        return id.startsWith(context.getResources().getString(R.string.mockuptype_approved));
    }//is_approved

    public boolean is_tobeapproved(){
        return id.startsWith(context.getResources().getString(R.string.homescreentype_tobeapproved));
    }//is_tobeapproved

    public boolean is_deleted(){
        return id.startsWith(context.getResources().getString(R.string.mockuptype_deleted));
    }//is_deleted

    public int get_userfavoriteint(){

        if(this.userfavorite) return context.getResources().getInteger(R.integer.booleantype_true);
        else return context.getResources().getInteger(R.integer.booleantype_false);

    }//get_userfavoriteint

    public void set_userfavorite(int userfavorite){
        // Same threshold rule as set_transparentbackground(int).
        this.userfavorite = userfavorite > context.getResources().getInteger(R.integer.booleantype_false);
    }//set_userfavorite

    public int get_userlikeint(){

        if(this.userlike) return context.getResources().getInteger(R.integer.booleantype_true);
        else return context.getResources().getInteger(R.integer.booleantype_false);

    }//get_userlikeint

    public void set_userlike(int userlike){
        // Same threshold rule: only values above booleantype_false set the like flag.
        this.userlike = userlike > context.getResources().getInteger(R.integer.booleantype_false);
    }//set_userlike

    public void initialize_screenshotsize (){

        try{

            int lefttopx = this.get_lefttopx();
            int lefttopy = this.get_lefttopy();
            int righttopx = this.get_righttopx();
            int righttopy = this.get_righttopy();
            int leftbottomx = this.get_leftbottomx();
            int leftbottomy = this.get_leftbottomy();
            int rightbottomx = this.get_rightbottomx();
            int rightbottomy = this.get_rightbottomy();

            // Midpoints of the left, right, top and bottom edges. Integer division truncates, so
            // (10 + 11) / 2 gives 10.
            int midleftx = (lefttopx + leftbottomx) / 2;
            int midlefty = (lefttopy + leftbottomy) / 2;

            int midrightx = (righttopx + rightbottomx) / 2;
            int midrighty = (righttopy + rightbottomy) / 2;

            int midtopx = (lefttopx + righttopx) / 2;
            int midtopy = (lefttopy + righttopy) / 2;

            int midbottomx = (leftbottomx + rightbottomx) / 2;
            int midbottomy = (leftbottomy + rightbottomy) / 2;

            // Width is the distance between the left and right edge midpoints, and height the
            // distance between the top and bottom ones, each cast down to int. Example: corners
            // (10,20), (110,20), (10,220), (110,220) give midpoints left (10,120), right
            // (110,120), top (60,20) and bottom (60,220). Width is then hypot(-100, 0) = 100 and
            // height is hypot(0, -200) = 200. The absolute value of each coordinate is taken
            // before subtracting.
            this.screenshotwidth = (int) Math.hypot(Math.abs(midleftx) - Math.abs(midrightx), Math.abs(midlefty) - Math.abs(midrighty));
            this.screenshotheight = (int) Math.hypot(Math.abs(midtopx) - Math.abs(midbottomx), Math.abs(midtopy) - Math.abs(midbottomy));

        }catch (Exception e){
            new ClsError().add_error(context, "ClsMockup", "initialize_screenshotsize", e.getMessage(), 0,false, 3);
        }

    }//initialize_screenshotsize

    public int get_screenshotcornermax (){

        // Stays 0 if the computation throws.
        int screenshotcornermax = 0;

        try{

            // The smaller screenshot side is divided by SCREENSHOTCORNER_ROUND using integer
            // division. The result is passed through ClsRoundMultiple.round with
            // SCREENSHOTCORNER_ROUND, then with SCREENSHOTCORNER_STEP. A 100 by 200 screenshot
            // enters rounding as 100 / 5 = 20. While the size is still at its zero defaults, the
            // input is 0.
            screenshotcornermax = ClsRoundMultiple.round(ClsRoundMultiple.round(Math.min(get_screenshotwidth(), get_screenshotheight()) / SCREENSHOTCORNER_ROUND, SCREENSHOTCORNER_ROUND), SCREENSHOTCORNER_STEP);

        }catch(Exception e) {
            new ClsError().add_error(context, "ClsMockup", "get_screenshotcornermax", e.getMessage(), 0,false, 3);
        }

        return screenshotcornermax;

    }//get_screenshotcornermax

    public int get_colorpalette() {
        return colorpalette;
    }

    public int get_comments() {
        return comments;
    }

    public long get_datetime() {
        return datetime;
    }

    public int get_height() {
        return height;
    }

    public String get_id() {
        return id;
    }

    public int get_insertremoveuserfavorite() {
        return insertremoveuserfavorite;
    }

    public int get_insertremoveuserlike() {
        return insertremoveuserlike;
    }

    public int get_leftbottomx() {
        return leftbottomx;
    }

    public int get_leftbottomy() {
        return leftbottomy;
    }

    public int get_lefttopx() {
        return lefttopx;
    }

    public int get_lefttopy() {
        return lefttopy;
    }

    public int get_likes() {
        return likes;
    }

    public int get_rightbottomx() {
        return rightbottomx;
    }

    public int get_rightbottomy() {
        return rightbottomy;
    }

    public int get_righttopx() {
        return righttopx;
    }

    public int get_righttopy() {
        return righttopy;
    }

    public String get_screenresolution() {
        return screenresolution;
    }

    /**
     * Constant lower limit, the counterpart of get_screenshotcornermax. Like
     * get_screenshotcornerstep, it does not depend on the instance.
     */
    public int get_screenshotcornermin () {
        return SCREENSHOTCORNER_MIN;
    }

    public int get_screenshotcornerstep () {
        return SCREENSHOTCORNER_STEP;
    }

    public int get_screenshotcornerx() {
        return screenshotcornerx;
    }

    public int get_screenshotcornery() {
        return screenshotcornery;
    }

    public int get_screenshotheight() {
        return screenshotheight;
    }

    public int get_screenshotwidth() {
        return screenshotwidth;
    }

    public String get_tags() {
        return tags;
    }

    public String get_text() {
        return text;
    }

    public String get_thumb() {
        return thumb;
    }

    public String get_title() {
        return title;
    }

    public boolean get_transparentbackground() {
        return transparentbackground;
    }

    public String get_url() {
        return url;
    }

    public String get_user() {
        return user;
    }

    public boolean get_userfavorite() {
        return userfavorite;
    }

    public boolean get_userlike() {
        return userlike;
    }

    public boolean get_userview() {
        return userview;
    }

    public int get_views() {

        // Reading views raises the stored field to at least likes, so views is never reported
        // below likes. This getter writes the field as a side effect.
        if (views < likes) views = likes;
        return views;

    }//get_views

    public int get_width() {
        return width;
    }

    public void set_colorpalette(int colorpalette) {
        this.colorpalette = colorpalette;
    }

    public void set_comments(int comments) {
        // Negative values are clamped to 0, here and in set_likes and set_views.
        this.comments = comments < 0 ? 0 : comments;
    }

    public void set_datetime(long datetime) {
        this.datetime = datetime;
    }

    public void set_height(int height) {
        this.height = height;
    }

    public void set_id(String id) {
        this.id = id;
    }

    public void set_insertremoveuserfavorite(int insertremoveuserfavorite) {
        this.insertremoveuserfavorite = insertremoveuserfavorite;
    }

    public void set_insertremoveuserlike(int insertremoveuserlike) {
        this.insertremoveuserlike = insertremoveuserlike;
    }

    public void set_leftbottomx(int leftbottomx) {
        this.leftbottomx = leftbottomx;
    }

    public void set_leftbottomy(int leftbottomy) {
        this.leftbottomy = leftbottomy;
    }

    public void set_lefttopx(int lefttopx) {
        this.lefttopx = lefttopx;
    }

    public void set_lefttopy(int lefttopy) {
        this.lefttopy = lefttopy;
    }

    public void set_likes(int likes) {
        this.likes = likes < 0 ? 0 : likes;
    }

    public void set_rightbottomx(int rightbottomx) {
        this.rightbottomx = rightbottomx;
    }

    public void set_rightbottomy(int rightbottomy) {
        this.rightbottomy = rightbottomy;
    }

    public void set_righttopx(int righttopx) {
        this.righttopx = righttopx;
    }

    public void set_righttopy(int righttopy) {
        this.righttopy = righttopy;
    }

    /**
     * Stored as given with no format check. get_screenwidth and get_screenheight return "" unless
     * it splits into exactly two parts.
     */
    public void set_screenresolution(String screenresolution) {
        this.screenresolution = screenresolution;
    }

    public void set_screenshotcornerx(int screenshotcornerx) {
        this.screenshotcornerx = screenshotcornerx;
    }

    public void set_screenshotcornery(int screenshotcornery) {
        this.screenshotcornery = screenshotcornery;
    }

    public void set_screenshotheight(int screenshotheight) {
        this.screenshotheight = screenshotheight;
    }

    public void set_screenshotwidth(int screenshotwidth) {
        this.screenshotwidth = screenshotwidth;
    }

    public void set_tags(String tags) {
        this.tags = tags;
    }

    public void set_text(String text) {
        this.text = text;
    }

    public void set_thumb(String thumb) {
        this.thumb = thumb;
    }

    public void set_title(String title) {
        this.title = title;
    }

    /**
     * The boolean overloads store the value as given, while the int overloads apply the
     * booleantype_false threshold.
     */
    public void set_transparentbackground(boolean transparentbackground) {
        this.transparentbackground = transparentbackground;
    }

    public void set_url(String url) {
        this.url = url;
    }

    public void set_user(String user) {
        this.user = user;
    }

    public void set_userfavorite(boolean userfavorite) {
        this.userfavorite = userfavorite;
    }

    public void set_userlike(boolean userlike) {
        this.userlike = userlike;
    }

    public void set_userview(boolean userview) {
        this.userview = userview;
    }

    public void set_views(int views) {
        this.views = views < 0 ? 0 : views;
    }

    public void set_width(int width) {
        this.width = width;
    }

}
