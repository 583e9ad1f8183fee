package io.github.ponnamkarthik.richlinkpreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class RichPreviewTest {

    private HttpServer server;
    private String base;

    private void page(String path, int status, String html) {
        server.createContext(path, exchange -> {
            byte[] body = html.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        page("/og", 200, "<html><head><title>Plain title</title>"
                + "<meta content=\"Caf&eacute; &amp; &quot;Bar&quot;\" property=\"og:title\">"
                + "<meta property='og:description' content='Open graph description'>"
                + "<meta name=\"twitter:description\" content=\"Twitter description\">"
                + "<meta property=\"og:image\" content=\"/img/cover.png\"/>"
                + "</head><body></body></html>");
        page("/plain", 200, "<html><head><TITLE>\n  Only &#39;title&#39;  </TITLE>"
                + "<meta name=\"twitter:description\" content=\"Tweet text\">"
                + "<meta name=\"twitter:image\" content=\"http://example.com/t.jpg\"></head></html>");
        page("/missing", 404, "gone");
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private Object fetch(String path) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        new RichPreview(new ResponseListener() {
            @Override
            public void onData(MetaData metaData) {
                result.set(metaData);
            }

            @Override
            public void onError(Exception e) {
                result.set(e);
            }
        }).getPreview(base + path);
        for (int i = 0; i < 1000 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(result.get());
        return result.get();
    }

    @Test
    public void readsOpenGraphFirstThenTwitterThenTheTitleTag() throws Exception {
        MetaData og = (MetaData) fetch("/og");
        assertEquals("Caf&eacute; & \"Bar\"", og.getTitle());
        assertEquals("Open graph description", og.getDescription());
        assertEquals(base + "/img/cover.png", og.getImageurl());

        MetaData plain = (MetaData) fetch("/plain");
        assertEquals("Only 'title'", plain.getTitle());
        assertEquals("Tweet text", plain.getDescription());
        assertEquals("http://example.com/t.jpg", plain.getImageurl());
    }

    @Test
    public void anHttpErrorGoesToOnError() throws Exception {
        assertTrue(fetch("/missing") instanceof java.io.IOException);
    }
}
