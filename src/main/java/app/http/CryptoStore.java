package app.http;

import android.content.Context;

import com.garmera.creative.cls.server.ClsBaseSecurity;

/**
 * The app.* name of ClsBaseSecurity, under the names its callers (SecureRequestHelper,
 * EncryptedPreferences) use: load/encryptKey encode a name or token for the request body and the
 * preferences, store/encryptValue/decryptValue are the AES pair keyed on the device token.
 */
public class CryptoStore extends ClsBaseSecurity {

    public CryptoStore(Context context) {
        super(context);
    }

    public String load(String value) { return encode(value); }
    public String store(String value) { return encrypt(value); }
    public String encryptKey(String value) { return encode(value); }
    public String encryptValue(String value) { return encrypt(value); }
    public String decryptValue(String value) { return decrypt(value); }
    public String readToken() { return get_token(); }
    public String readSecurityKey() { return get_key(); }
    public String readCipherKey() { return get_iv(); }
    public String readControlKey() { return get_control(); }

}
