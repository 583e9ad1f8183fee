// Stand-in for the app's servers (stubs/server): the server's copy of the protocol values that
// the app holds in src/main/res/values/server.xml, and the server's half of the request crypto
// (the app's half is app.http.SecureRequestHelper and app.http.CryptoStore).
package server;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Protocol {

    private Protocol() {}

    /** The port the app's serverurl_* strings name. */
    public static final int DEFAULT_PORT = 47265;

    // request body field names (httpbody_*) and the answer's key (httpresponse_jsonobject)
    public static final String FIELD_TOKEN = "token";
    public static final String FIELD_SESSION = "signinsession";
    public static final String FIELD_EMAIL = "signinemail";
    public static final String FIELD_ID = "signinid";
    public static final String FIELD_CONTROL = "control";
    public static final String FIELD_VERSION = "appversion";
    public static final String FIELD_SIGNATURE = "signature";
    public static final String FIELD_REQUEST = "request";
    public static final String FIELD_FILE = "file";
    public static final String RESPONSE_KEY = "response";

    // response codes (responsecode_*): below INT_SUCCESS is an error
    public static final int INT_SUCCESS = 0;
    public static final String SUCCESS = "1";
    public static final String SUCCESS_SIGNIN_NEWUSER = "2";
    public static final String SUCCESS_SIGNIN_SINGLEUSER = "3";
    public static final String SUCCESS_SIGNIN_MULTIPLEUSER = "4";
    /** Any other failure (no such action, bad parameters, not allowed). */
    public static final String ERROR = "-1";
    public static final String ERROR_VERSION = "-2";
    public static final String ERROR_SIGNATURE = "-3";
    public static final String ERROR_BAN = "-4";
    public static final String ERROR_SIGNIN_SESSION = "-5";
    public static final String ERROR_SIGNIN_CODE = "-6";
    public static final String ERROR_SIGNIN_LIMIT = "-7";
    public static final String ERROR_SIGNIN_CREATIVENAME = "-8";
    public static final String ERROR_SIGNIN_CREATIVENICKNAME = "-9";

    /** The plain scripts (serverurl_php*) answer this on success. */
    public static final String SCRIPT_OK = "Ok";
    public static final String SCRIPT_ERROR = "Error";

    /** The value the app sends with its signing certificates (string "signature"). */
    public static final String SIGNATURE = "6qY4VT6I2N4fyFui6CcSQim2ghFTjM0R7xfqGheV";

    // the user row's authorization and banned values (integers userauthorization_*, user_*banned)
    public static final int AUTHORIZATION_NORMAL = 0;
    public static final int AUTHORIZATION_VIP = 1;
    public static final int AUTHORIZATION_MODERATOR = 2;
    public static final int AUTHORIZATION_ADMIN = 3;
    public static final int NOT_BANNED = 0;
    public static final int BANNED = 1;

    // key of the device token (basesecurity*)
    static final String BASE_SKS = "F026AcL88pndvtSyW00dmPWq4oabXsKJIpBULQOnifcN6uay";
    static final int BASE_CHAR = 3, BASE_DIVIDER = 2, BASE_RESULT = 1;
    static final int BASE_OFFSET1 = 1, BASE_OFFSET2 = 2, BASE_OFFSET3 = 3, BASE_OFFSET4 = 0, BASE_STEP = 5;

    // key of a request (security*, securitykey_*)
    static final String SKS = "cBYG5tUmXxW0rubA1TIOoxiRcHOK48qtrXkGE9lZkbbxBibr";
    static final int KEY_START = 0, KEY_END = 32, KEY_CHAR = 7, KEY_DIVIDER = 2, KEY_RESULT = 0;
    static final int KEY_OFFSET1 = 2, KEY_OFFSET2 = 3, KEY_OFFSET3 = 1, KEY_OFFSET4 = 4, KEY_STEP = 6;

    static final String SEPARATOR = "<;>";

    /** The key of the device token: the token with every stepped character taken from BASE_SKS. */
    static String baseKey(String token) {
        char c = token.charAt(BASE_CHAR);
        int i;
        if (Character.isDigit(c)) i = (c % BASE_DIVIDER == BASE_RESULT) ? BASE_OFFSET1 : BASE_OFFSET2;
        else if (Character.isUpperCase(c)) i = BASE_OFFSET3;
        else i = BASE_OFFSET4;
        StringBuilder key = new StringBuilder(token);
        for (; i < key.length(); i += BASE_STEP) key.setCharAt(i, BASE_SKS.charAt(i));
        return key.toString();
    }

    /** The key of a request: session, e-mail, id and the token's key, cut and stepped over SKS. */
    static String requestKey(String session, String email, String id, String baseKey) {
        char c = baseKey.charAt(KEY_CHAR);
        int i;
        if (Character.isDigit(c)) i = (c % KEY_DIVIDER == KEY_RESULT) ? KEY_OFFSET1 : KEY_OFFSET2;
        else if (Character.isUpperCase(c)) i = KEY_OFFSET3;
        else i = KEY_OFFSET4;
        StringBuilder key = new StringBuilder((session + email + id + baseKey).substring(KEY_START, KEY_END));
        for (; i < key.length(); i += KEY_STEP) key.setCharAt(i, SKS.charAt(i));
        return key.toString();
    }

    /** The day's control value: SHA-256 (hex) of the day of the month. */
    static String control(Calendar day) {
        return sha256(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
    }

    static boolean isControl(String value) {
        if (value == null || value.isEmpty()) return false;
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1); // a request sent just before midnight
        return value.equals(control(today)) || value.equals(control(yesterday));
    }

    static String sha256(String value) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A name or token as the app's load()/encode() writes it: percent-encoded Base64. */
    static String decodeName(String raw) {
        return new String(decodeBytes(raw), StandardCharsets.UTF_8);
    }

    static byte[] decodeBytes(String raw) {
        return Base64.getMimeDecoder().decode(percentDecode(raw));
    }

    /** AES/CBC with the IV in front: percent-encoded "Base64(iv)<;>Base64(data)"; null if it fails. */
    static String decrypt(String raw, String key) {
        try {
            String[] parts = percentDecode(raw).split(SEPARATOR);
            if (parts.length != 2) return null;
            byte[] iv = Base64.getMimeDecoder().decode(percentDecode(parts[0]));
            byte[] data = Base64.getMimeDecoder().decode(percentDecode(parts[1]));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static String encrypt(String plain, String key) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
            byte[] data = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return percentEncode(Base64.getEncoder().encodeToString(iv) + SEPARATOR + Base64.getEncoder().encodeToString(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A form value ("+" is a space). */
    static String urlDecode(String value) {
        return value == null ? "" : URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    /** Undoes the app's Uri.encode: %XX only ("+" stays, as Base64 needs it). */
    static String percentDecode(String value) {
        if (value == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '%' && i + 2 < value.length()) {
                out.write(Integer.parseInt(value.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] bytes = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(bytes, 0, bytes.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Percent-encodes all but letters, digits and "-_.~" (no "+" for a space). */
    static String percentEncode(String value) {
        StringBuilder out = new StringBuilder();
        for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.' || c == '~') {
                out.append((char) c);
            } else {
                out.append('%').append(String.format("%02X", c));
            }
        }
        return out.toString();
    }

    static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
