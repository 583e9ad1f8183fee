// Stand-in for the app's servers (stubs/server): like/insert_like*.php and like/remove_like*.php,
// the plain scripts the tag screen's posts tab posts to (form post: control, user, the content's
// id as post/wallpaper/ringtones/homescreen, ...). They do what the like/* actions do on the same
// tables, for the user of "user", and answer "Ok" or "Error".
package server;

public final class LikeScripts {

    private LikeScripts() {}

    private static String ok(String answer) {
        return Protocol.SUCCESS.equals(answer) ? Protocol.SCRIPT_OK : Protocol.SCRIPT_ERROR;
    }

    public static String insert_likepost(Call call) throws Exception {
        return ok(CommunityLikeActions.insert_likepost(call));
    }

    public static String remove_likepost(Call call) throws Exception {
        return ok(CommunityLikeActions.remove_likepost(call));
    }

    public static String insert_likewallpaper(Call call) throws Exception {
        return ok(WallpaperLikeActions.insert_likewallpaper(call));
    }

    public static String remove_likewallpaper(Call call) throws Exception {
        return ok(WallpaperLikeActions.remove_likewallpaper(call));
    }

    public static String insert_likeringtones(Call call) throws Exception {
        return ok(RingtonesLikeActions.insert_likeringtones(call));
    }

    public static String remove_likeringtones(Call call) throws Exception {
        return ok(RingtonesLikeActions.remove_likeringtones(call));
    }

    public static String insert_likehomescreen(Call call) throws Exception {
        return ok(HomescreenLikeActions.insert_likehomescreen(call));
    }

    public static String remove_likehomescreen(Call call) throws Exception {
        return ok(HomescreenLikeActions.remove_likehomescreen(call));
    }
}
