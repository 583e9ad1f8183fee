// Stand-in for the app's servers (stubs/server): favorite/get_favoriteringtones.php, the plain
// script the ringtones browser posts to (control, user, limit) for that user's favourite
// ringtones, as favorite/get_favoriteringtones answers them.
package server;

public final class RingtonesFavoriteScripts {

    private RingtonesFavoriteScripts() {}

    public static final String AREA = "favorite";

    public static String get_favoriteringtones(Call call) throws Exception {
        return RingtonesFavoriteActions.get_favoriteringtones(call);
    }
}
