/*
 * Checks, on Robolectric's application context, that CryptoStore and SecureRequestHelper read
 * values back across fresh instances, and that altered, truncated or differently keyed ciphertext
 * does not. Both helpers URL-decode an encrypted string, split it on "<;>", change only the data
 * half, and URL-encode it again, so the rest of the format stays valid.
 */
package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.net.Uri;

import app.session.SignInSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device-token store and the request cipher: what reads back, and what fails to. */
@RunWith(RobolectricTestRunner.class)
public class CryptoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Flips one character of the data half of "iv<;>data". */
    private static String tamper(String encrypted) {
        String[] parts = Uri.decode(encrypted).split("<;>");
        // The third character is changed, and the ternary makes sure the new one differs from the
        // old: an 'A' becomes 'B', anything else becomes 'A'.
        char c = parts[1].charAt(2);
        return Uri.encode(parts[0] + "<;>" + parts[1].substring(0, 2) + (c == 'A' ? 'B' : 'A') + parts[1].substring(3));
    }

    /** Drops the data's last block but a few bytes, so it is no whole number of blocks. */
    private static String cut(String encrypted) {
        String[] parts = Uri.decode(encrypted).split("<;>");
        byte[] data = android.util.Base64.decode(parts[1], android.util.Base64.DEFAULT);
        // The shortened data is re-encoded with Base64.DEFAULT, the same flag it was decoded with.
        return Uri.encode(parts[0] + "<;>" + android.util.Base64.encodeToString(java.util.Arrays.copyOf(data, data.length - 5), android.util.Base64.DEFAULT));
    }

    @Test
    public void valuesReadBackUnderTheSameKeysAndNamesEncodeAlike() {
        CryptoStore store = new CryptoStore(context);
        String stored = store.encryptValue("héllo wörld");
        assertNotEquals("héllo wörld", stored);
        // A second CryptoStore must decrypt what the first one wrote, so the key cannot belong to
        // a single instance.
        assertEquals("héllo wörld", new CryptoStore(context).decryptValue(stored));
        // Key names must encrypt the same way every time, or an entry could not be found again by
        // its name.
        assertEquals(store.encryptKey("settings"), new CryptoStore(context).encryptKey("settings"));

        SecureRequestHelper helper = new SecureRequestHelper(context);
        assertEquals("266", new SecureRequestHelper(context).decrypt(helper.encrypt("266")));
    }

    @Test
    public void aTamperedCutOrOtherwiseKeyedValueDoesNotReadBack() {
        CryptoStore store = new CryptoStore(context);
        String stored = store.encryptValue("a value long enough to span blocks");
        // For tampered data the test only requires that the result is not the plaintext; it fixes
        // no exact return value.
        assertNotEquals("a value long enough to span blocks", store.decryptValue(tamper(stored)));
        // Data that is cut short, by contrast, must come back as the empty string.
        assertEquals("", store.decryptValue(cut(stored)));

        SecureRequestHelper helper = new SecureRequestHelper(context);
        String encrypted = helper.encrypt("266");
        assertEquals("", helper.decrypt(cut(encrypted)));
        new SignInSession(context).setSession("another session"); // the request key follows the session
        // Only a helper created after the session change is checked against the older ciphertext.
        assertNotEquals("266", new SecureRequestHelper(context).decrypt(encrypted));
    }
}
