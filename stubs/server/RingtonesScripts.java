// Stand-in for the app's servers (stubs/server): the plain scripts the ringtones browser posts to
// (serverurl_phpringtones): get_typeringtones.php (control, type "R" ringtones or "T" tones, order,
// limit), the published ones of that kind; and get_userringtones.php (control, user, limit), that
// user's own. Rows as RingtonesActions keeps and answers them.
package server;

public final class RingtonesScripts {

    private RingtonesScripts() {}

    public static String get_typeringtones(Call call) throws Exception {
        String kind = call.param("type");
        int type = "R".equals(kind) ? 1 : "T".equals(kind) ? 2 : 0;
        return RingtonesActions.page(call, call.table(RingtonesActions.TABLE).where(row -> RingtonesActions.published(row)
                && (type == 0 || row.optInt("type") == type)));
    }

    public static String get_userringtones(Call call) throws Exception {
        return AccountRingtonesActions.get_userringtones(call);
    }
}
