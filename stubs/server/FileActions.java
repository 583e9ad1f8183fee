// Stand-in for the app's servers (stubs/server): file/* actions. upload_file keeps the file at its
// path (e.g. "wallpaper/2024/05/x.jpg"), served back at /files/<path>, the serverurl_http* folders;
// move_file moves one ("/mockup/..." paths are the same as "mockup/...").
package server;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class FileActions {

    private FileActions() {}

    public static String upload_file(Call call) throws Exception {
        File file = file(call, call.param("path"));
        if (!call.signedIn() || file == null || call.file() == null) return Protocol.ERROR;
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), call.file());
        call.table("files").insert(new JSONObject().put("path", relative(call.param("path"))).put("user", call.userId()).put("datetime", Call.now()));
        return Protocol.SUCCESS;
    }

    public static String move_file(Call call) throws Exception {
        File from = file(call, call.param("oldfile"));
        File to = file(call, call.param("newfile"));
        if (!call.signedIn() || from == null || to == null || !from.isFile()) return Protocol.ERROR;
        to.getParentFile().mkdirs();
        Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        for (JSONObject row : call.table("files").find("path", relative(call.param("oldfile")))) row.put("path", relative(call.param("newfile")));
        return Protocol.SUCCESS;
    }

    /** The stored file of an upload path, or null for a path outside the files folder. */
    static File file(Call call, String path) {
        try {
            String relative = relative(path);
            if (relative.isEmpty()) return null;
            File root = call.store().files().getCanonicalFile();
            File file = new File(root, relative).getCanonicalFile();
            return file.toPath().startsWith(root.toPath()) && !file.equals(root) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static String relative(String path) {
        String relative = path == null ? "" : path.trim();
        while (relative.startsWith("/")) relative = relative.substring(1);
        return relative;
    }
}
