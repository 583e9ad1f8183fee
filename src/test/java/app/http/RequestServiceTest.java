/*
 * Exercises RequestService's requests, file upload and version handling against the test server,
 * which is started before and stopped after each test, with a new service on the Robolectric
 * application. The request helper builds a body whose request-name parameter is the action, adds
 * the remaining arguments as name/value pairs, and executes it with true as the second argument.
 * Sign-in state set through SignInSession is picked up by later requests. For that reason some
 * tests insert a user row directly into the server's store and set the matching session, email and
 * id. The last test sends the same kind of request through the older ClsHttpUtility.
 */
package app.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.core.TimestampedPreferences;
import app.request.RequestBuilder;
import app.session.SignInSession;

import com.garmera.creative.R;
import com.garmera.creative.cls.server.ClsHttpBody;
import com.garmera.creative.cls.server.ClsHttpUtility;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.nio.file.Files;

import server.TestServer;

/** The app's own RequestService against the running server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RequestServiceTest {

    private Context context;
    private RequestService service;

    @Before
    public void start() {
        TestServer.start();
        context = RuntimeEnvironment.getApplication();
        service = new RequestService(context);
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    private String request(String action, String... params) {
        RequestBuilder builder = new RequestBuilder(context);
        builder.addParam(new RequestParam(context.getString(R.string.httpbody_request), action));
        // Arguments come in name/value pairs: ("client", "client1", "email", x) adds two
        // parameters. An odd count makes params[i + 1] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) builder.addParam(new RequestParam(params[i], params[i + 1]));
        return service.executeRequest(builder.build(), true);
    }

    @Test
    public void emailSignInGivesASessionTheServerKnows() throws Exception {
        String client = "client1", email = "ada@example.org";
        assertTrue(service.isSuccessResponse(request("signin/send_code", "client", client, "email", email)));
        // The server keeps each code it sends, so the test reads the code back from the server
        // directly.
        String code = TestServer.lastCode(email);
        // Putting "x" in front yields a code that cannot match, which must give the sign-in-code
        // error. The correct code then gives the new-user success code.
        assertEquals(context.getString(R.string.responsecode_errorsignincode),
                request("signin/validate_code", "client", client, "email", email, "code", "x" + code, "id", ""));
        assertEquals(context.getString(R.string.responsecode_successsigninnewuser),
                request("signin/validate_code", "client", client, "email", email, "code", code, "id", ""));

        // The user id is the creative sign-in prefix followed by the id the server returns.
        String id = context.getString(R.string.signinservice_creative) + request("insertid/get_insertid");
        assertTrue(service.isSuccessResponse(request("signin/insert_creativenamenickname", "client", client, "email", email,
                "code", code, "id", id, "creativename", "Ada", "creativenickname", "ada")));
        // The session comes back as a JSON array whose first object holds it.
        String session = new JSONArray(request("signin/get_session", "client", client, "email", email, "code", code, "id", id))
                .getJSONObject(0).getString("session");

        SignInSession signIn = new SignInSession(context);
        // Once session, email and id are stored, later requests go out as this user.
        signIn.setSession(session);
        signIn.setEmail(email);
        signIn.setId(id);
        assertEquals("ada", new JSONArray(request("signin/get_sessionuser")).getJSONObject(0).getString("creativenickname"));

        // A session the server does not know must return the session error instead of user data.
        signIn.setSession("stale");
        assertEquals(context.getString(R.string.responsecode_errorsigninsession), request("signin/get_sessionuser"));
    }

    @Test
    public void anUploadedFileIsServedBackAtItsFolder() throws Exception {
        // The user row goes straight into the server's store, so this test needs no sign-in
        // exchange.
        TestServer.store().table("users").insert(new org.json.JSONObject().put("id", "creative7").put("email", "bo@example.org")
                .put("session", "s7").put("banned", 0).put("authorization", 0));
        SignInSession signIn = new SignInSession(context);
        signIn.setSession("s7");
        signIn.setEmail("bo@example.org");
        signIn.setId("creative7");
        byte[] content = new byte[3000];
        // Byte i holds i*7 cut down to a byte, so the content varies along its 3000 bytes and a
        // partial or reordered copy would fail the comparison.
        for (int i = 0; i < content.length; i++) content[i] = (byte) (i * 7);
        File source = File.createTempFile("upload", ".jpg");
        Files.write(source.toPath(), content);

        String path = "2024/05/photo.jpg";
        // The upload path starts with "wallpaper/", and the file is read back from the wallpaper
        // URL with only the dated path appended.
        assertTrue(service.uploadFile("wallpaper/" + path, source.getPath()));
        try (InputStream in = new URL(context.getString(R.string.serverurl_httpwallpaper) + path).openStream()) {
            assertArrayEquals(content, in.readAllBytes());
        }
    }

    @Test
    public void anOlderBuildIsToldToUpdate() throws Exception {
        // A minimum of 267, one above the build these tests run as (266), makes the server reject
        // the request.
        TestServer.setMinimumVersion(267);
        assertEquals(context.getString(R.string.responsecode_errorversion), request("server/get_version"));
        TimestampedPreferences errors = new TimestampedPreferences(context, context.getString(R.string.sharedpreferences_httpresponsecodeerror_file));
        // The version error is also saved in its own preferences file, where it can be read after
        // the request.
        assertEquals(context.getString(R.string.responsecode_errorversion), errors.getString(context.getString(R.string.sharedpreferences_httpresponsecodeerror_key)));

        TestServer.setMinimumVersion(266);
        assertEquals("266", request("server/get_version"));
        // After a successful request the saved error reads back as the empty string.
        assertEquals("", errors.getString(context.getString(R.string.sharedpreferences_httpresponsecodeerror_key)));
    }

    @Test
    public void theOlderRequestHelperSendsTheSessionTheEmailSignInStored() throws Exception {
        // the server's session is not a number
        TestServer.store().table("users").insert(new org.json.JSONObject().put("id", "creative8").put("email", "cy@example.org")
                .put("session", "k2x9q").put("banned", 0).put("authorization", 0).put("creativenickname", "cy"));
        // The stored session has to match the inserted row's non-numeric session exactly.
        SignInSession signIn = new SignInSession(context);
        signIn.setSession("k2x9q");
        signIn.setEmail("cy@example.org");
        signIn.setId("creative8");

        // an installed app is signed: the older helper sends its signatures
        org.robolectric.Shadows.shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new android.content.pm.Signature[]{new android.content.pm.Signature("0a1b2c3d")};
        // The body holds only the request name; the answer must still be this user's data, the
        // same JSON the newer service returns.
        ArrayList<ClsHttpBody> body = new ArrayList<>();
        body.add(new ClsHttpBody(context.getString(R.string.httpbody_request), "signin/get_sessionuser"));
        String answer = new ClsHttpUtility(context).execute_request(body, true);
        assertEquals("cy", new JSONArray(answer).getJSONObject(0).getString("creativenickname"));
    }
}
