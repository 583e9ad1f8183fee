/*
 * Stand-in for richlinkpreview (not served by the registry). getPreview fetches the page off the
 * main thread and reads, from its head: the title (og:title, else twitter:title, else <title>),
 * the description (og:description, else twitter:description, else the description meta tag) and
 * the image (og:image, else twitter:image), made absolute against the page's address. The result,
 * or the error, goes to the listener on the main thread.
 */
package io.github.ponnamkarthik.richlinkpreview;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichPreview {

    private static final int TIMEOUT_MS = 15000;
    private static final int MAX_BYTES = 1 << 20;
    private static final Pattern META = Pattern.compile("<meta\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w:.-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern CHARSET = Pattern.compile("charset=([\\w-]+)", Pattern.CASE_INSENSITIVE);

    private final ResponseListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    public RichPreview(ResponseListener listener) {
        this.listener = listener;
    }

    public void getPreview(String url) {
        new Thread(() -> {
            try {
                MetaData metaData = read(url);
                main.post(() -> listener.onData(metaData));
            } catch (Exception e) {
                main.post(() -> listener.onError(e));
            }
        }, "RichPreview").start();
    }

    private static MetaData read(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + address);
            }
            Charset charset = StandardCharsets.UTF_8;
            String type = connection.getContentType();
            Matcher m = type == null ? null : CHARSET.matcher(type);
            if (m != null && m.find() && Charset.isSupported(m.group(1))) {
                charset = Charset.forName(m.group(1));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while (out.size() < MAX_BYTES && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return parse(new String(out.toByteArray(), charset), connection.getURL());
        } finally {
            connection.disconnect();
        }
    }

    static MetaData parse(String html, URL page) {
        Map<String, String> meta = new HashMap<>();
        Matcher tag = META.matcher(html);
        while (tag.find()) {
            String key = null;
            String content = null;
            Matcher a = ATTRIBUTE.matcher(tag.group(1));
            while (a.find()) {
                String name = a.group(1).toLowerCase(Locale.ROOT);
                String value = a.group(3) != null ? a.group(3) : a.group(4) != null ? a.group(4) : a.group(5);
                if (name.equals("property") || name.equals("name")) {
                    key = value.toLowerCase(Locale.ROOT);
                } else if (name.equals("content")) {
                    content = unescape(value).trim();
                }
            }
            if (key != null && content != null && !meta.containsKey(key)) {
                meta.put(key, content);
            }
        }
        MetaData data = new MetaData();
        data.title = first(meta, "og:title", "twitter:title");
        if (data.title == null) {
            Matcher t = TITLE.matcher(html);
            if (t.find()) {
                data.title = unescape(t.group(1)).trim();
            }
        }
        data.description = first(meta, "og:description", "twitter:description", "description");
        String image = first(meta, "og:image", "twitter:image", "twitter:image:src");
        if (image != null) {
            try {
                image = new URL(page, image).toString();
            } catch (IOException ignored) {
                // Kept as the page gives it.
            }
        }
        data.imageurl = image;
        return data;
    }

    private static String first(Map<String, String> meta, String... keys) {
        for (String key : keys) {
            if (meta.containsKey(key)) {
                return meta.get(key);
            }
        }
        return null;
    }

    /** The HTML character references a title or description commonly holds. */
    private static String unescape(String text) {
        Matcher m = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|amp|lt|gt|quot|apos);").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String e = m.group(1);
            String r;
            if (e.startsWith("#x")) {
                r = new String(Character.toChars(Integer.parseInt(e.substring(2), 16)));
            } else if (e.startsWith("#")) {
                r = new String(Character.toChars(Integer.parseInt(e.substring(1))));
            } else {
                r = e.equals("amp") ? "&" : e.equals("lt") ? "<" : e.equals("gt") ? ">" : e.equals("quot") ? "\"" : "'";
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(r));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
