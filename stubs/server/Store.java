// Stand-in for the app's servers (stubs/server): what the stand-in has stored. Tables of JSON rows
// in memory, saved as <table>.json in the data folder when one is set (-Dgarmera.server.data), and
// the uploaded files (served back under /files/).
//
// Tables the stand-in's actions share (an area's actions add their own):
//   users      {id, email, session, displayname, ..., authorization, banned, bannedend, creativename,
//               creativephoto, creativenickname, datetime}
//   codes      {email, client, code, datetime, attempts, validated}   sign-in codes sent by e-mail
//   mails      {to, subject, body, code, datetime}                    the stand-in's mail outbox
//   settings   one row {version, minversion, maintenancestart, maintenanceend}
//   counters   {name, value}
//   files      {path, user, datetime}                                 every upload
//   signature, error                                                   what the app reported
//   follower   {user, follower, datetime}                             follower follows user
//   notification {user, ...}                                          a user's notifications
// Content (wallpaper, ringtones, homescreen, mockup, post, ...) lives in a table named after its
// area, each row with "user" (the uploader's id) and "datetime" (seconds); "tags" and "text" feed
// trace/get_tracetags. Date-times are seconds since the epoch, as the app reads them.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class Store {

    private final File dataFolder; // null: memory only
    private final File filesFolder;
    private final Map<String, Table> tables = new LinkedHashMap<>();

    Store(File dataFolder) throws IOException, JSONException {
        this.dataFolder = dataFolder;
        if (dataFolder != null) {
            this.filesFolder = new File(dataFolder, "files");
            load();
        } else {
            this.filesFolder = Files.createTempDirectory("garmera-server-files").toFile();
        }
        this.filesFolder.mkdirs();
    }

    /** The table of that name, made empty on first use. */
    public synchronized Table table(String name) {
        return tables.computeIfAbsent(name, Table::new);
    }

    /** The folder the uploaded files are kept in (their upload path below it). */
    public File files() {
        return filesFolder;
    }

    /** The next value of a counter (1, 2, ...). */
    public synchronized long next(String counter) throws JSONException {
        JSONObject row = table("counters").first("name", counter);
        if (row == null) row = table("counters").insert(new JSONObject().put("name", counter).put("value", 0L));
        long value = row.optLong("value") + 1;
        row.put("value", value);
        return value;
    }

    /** The single settings row. */
    public synchronized JSONObject settings() {
        Table settings = table("settings");
        if (settings.all().isEmpty()) {
            try {
                settings.insert(new JSONObject().put("version", 266).put("minversion", 0).put("maintenancestart", 0L).put("maintenanceend", 0L));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return settings.all().get(0);
    }

    /** Writes every table to the data folder (when one is set). */
    synchronized void save() throws IOException, JSONException {
        if (dataFolder == null) return;
        dataFolder.mkdirs();
        for (Table table : tables.values()) {
            JSONArray rows = new JSONArray();
            for (JSONObject row : table.all()) rows.put(row);
            JSONObject saved = new JSONObject().put("next", table.nextId).put("rows", rows);
            Files.write(new File(dataFolder, table.name + ".json").toPath(), saved.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void load() throws IOException, JSONException {
        File[] saved = dataFolder.listFiles((dir, name) -> name.endsWith(".json"));
        if (saved == null) return;
        for (File file : saved) {
            JSONObject content = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            Table table = table(file.getName().substring(0, file.getName().length() - 5));
            JSONArray rows = content.getJSONArray("rows");
            for (int i = 0; i < rows.length(); i++) table.rows.add(rows.getJSONObject(i));
            table.nextId = content.optLong("next", 1);
        }
    }

    /** Rows of one kind. A row without "id" gets the next number of its table as "id". */
    public static final class Table {

        final String name;
        final List<JSONObject> rows = new ArrayList<>();
        long nextId = 1;

        Table(String name) {
            this.name = name;
        }

        public synchronized JSONObject insert(JSONObject row) throws JSONException {
            if (!row.has("id")) row.put("id", String.valueOf(nextId++));
            rows.add(row);
            return row;
        }

        /** A copy of the list (the rows themselves are the stored ones). */
        public synchronized List<JSONObject> all() {
            return new ArrayList<>(rows);
        }

        public synchronized List<JSONObject> where(Predicate<JSONObject> test) {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject row : rows) if (test.test(row)) found.add(row);
            return found;
        }

        /** Rows whose field, read as text, equals value. */
        public List<JSONObject> find(String field, Object value) {
            String text = String.valueOf(value);
            return where(row -> text.equals(row.optString(field, null)));
        }

        public JSONObject first(String field, Object value) {
            List<JSONObject> found = find(field, value);
            return found.isEmpty() ? null : found.get(0);
        }

        public synchronized int remove(Predicate<JSONObject> test) {
            int before = rows.size();
            rows.removeIf(test);
            return before - rows.size();
        }

        public synchronized void clear() {
            rows.clear();
            nextId = 1;
        }
    }
}
