/*
 * Encrypts and decrypts request values with a symmetric cipher whose algorithm and charset are
 * named by resources. On each createCipher call, buildSecurityKey rebuilds the key from sign-in
 * session values and stored key data. encrypt produces a URI-encoded "iv<;>data" string with both
 * halves in Base64 and a fresh random IV, and decrypt reverses that layout. storeEncrypted,
 * loadDecrypted and the key getters forward to CryptoStore. Every public method catches exceptions
 * and returns an empty string in their place.
 */
package app.http;

import app.session.SignInSession;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.garmera.creative.R;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// secure http request helper
public class SecureRequestHelper {

    private final Context context;
    private CryptoStore cryptoStore;
    private SignInSession session;

    // constructor
    public SecureRequestHelper(Context context) {
        this.context = context;
        try {
            this.cryptoStore = new CryptoStore(this.context);
            this.session = new SignInSession(this.context);
        } catch (Exception e) {
            //ignored
        }
    }

    // create cipher
    private Cipher createCipher(byte[] iv, int mode) {

        // Returns null when the rebuilt key is empty or initialization fails, and both callers
        // then skip encryption. The key bytes use the security_charset encoding and must suit the
        // algorithm's key size.
        Cipher cipher = null;
        String securitykey;

        try {
            securitykey = this.buildSecurityKey();
            if (securitykey != null && !securitykey.isEmpty()) {
                cipher = Cipher.getInstance(this.context.getResources().getString(R.string.security_algorithm));
                cipher.init(mode, new SecretKeySpec(securitykey.getBytes(this.context.getResources().getString(R.string.security_charset)), this.context.getResources().getString(R.string.security_algorithm)), new IvParameterSpec(iv));
            }
        } catch (Exception e) {
            //ignored
        }

        return cipher;
    }

    // store
    public String storeEncrypted(String value) {

        String stored = "";

        // A null value returns "" without calling the store.
        if (value != null) {
            try {
                stored = this.cryptoStore.store(value);
            } catch (Exception e) {
                //ignored
            }
        }

        return stored;
    }

    // decrypt
    public String decrypt(String value) {

        String plainvalue = "";
        String[] data_string;
        byte[] data_bytes;
        byte[] iv;
        byte[] decryptedData;
        Cipher cipher;

        try {
            if (value != null && !value.isEmpty()) {
                // The whole value is URI-decoded and split on "<;>". Anything other than exactly
                // two parts returns "". Each part is URI-decoded again and then Base64-decoded.
                data_string = Uri.decode(value).split("<;>");

                if (data_string.length == 2) { // value structure is composed of header<;>data
                    iv = Base64.decode(Uri.decode(data_string[0]), Base64.DEFAULT);
                    data_bytes = Base64.decode(Uri.decode(data_string[1]), Base64.DEFAULT);

                    cipher = this.createCipher(iv, Cipher.DECRYPT_MODE);
                    if (cipher != null) {
                        // A wrong key or damaged data makes doFinal throw, and the result stays
                        // "".
                        decryptedData = cipher.doFinal(data_bytes);
                        plainvalue = new String(decryptedData, this.context.getResources().getString(R.string.security_charset));
                    }

                }
            }
        } catch (Exception e) {
            //ignored
        }
        return plainvalue;
    }

    // load decrypted
    public String loadDecrypted(String value) {

        String loaded = "";

        if (value != null) {
            try {
                loaded = this.cryptoStore.load(value);
            } catch (Exception e) {
                //ignored
            }
        }

        return loaded;
    }

    // encrypt
    public String encrypt(String plainvalue) {

        String encryptedvalue;
        String cipherkey;
        byte[] iv;
        Cipher cipher;

        encryptedvalue = "";

        try {
            if (plainvalue != null) {
                cipherkey = this.getCipherKey();
                if (!cipherkey.isEmpty()) {
                    // The IV is as long as the cipher key's byte length, so a 16-byte key gives a
                    // 16-byte IV. The cipher key only sets this length; the actual key comes from
                    // buildSecurityKey.
                    iv = new byte[cipherkey.getBytes(this.context.getResources().getString(R.string.security_charset)).length];
                    new SecureRandom().nextBytes(iv);

                    cipher = this.createCipher(iv, Cipher.ENCRYPT_MODE);
                    if (cipher != null) {
                        byte[] encryptedValue = cipher.doFinal(plainvalue.getBytes(this.context.getResources().getString(R.string.security_charset)));

                        // the string result is composed of header<;>data
                        encryptedvalue = Uri.encode(Base64.encodeToString(iv, Base64.DEFAULT) + "<;>" + Base64.encodeToString(encryptedValue, Base64.DEFAULT));
                    }
                }
            }
        } catch (Exception e) {
            //ignored
        }

        return encryptedvalue;
    }

    // get control key
    public String getControlKey() {

        String controlkey = "";

        try {
            controlkey = this.cryptoStore.readControlKey();
        } catch (Exception e) {
            //ignored
        }

        return controlkey;
    }

    // get cipher key
    public String getCipherKey() {

        String cipherkey = "";

        try {
            cipherkey = this.cryptoStore.readCipherKey();
        } catch (Exception e) {
            //ignored
        }

        return cipherkey;
    }

    // build security key
    public String buildSecurityKey() {

        String securitykey = "";
        String securitykeysource, securitykeydata;
        int securitykeyoffset;

        try {
            securitykeydata = this.cryptoStore.readSecurityKey();
            if (securitykeydata != null && !securitykeydata.isEmpty()) {

                // create the right offset
                char character;
                // The character at index securitykey_char picks the offset. The modulo uses its
                // character code, not its digit value. If the divider were 2 and the result 1, '7'
                // (code 55) gives offset1 and '8' (code 56) gives offset2.
                character = securitykeydata.charAt(this.context.getResources().getInteger(R.integer.securitykey_char));
                if (Character.isDigit(character)) { // character is a number
                    if (character % this.context.getResources().getInteger(R.integer.securitykey_divider) == this.context.getResources().getInteger(R.integer.securitykey_result)) {
                        securitykeyoffset = this.context.getResources().getInteger(R.integer.securitykey_offset1);
                    } else {
                        securitykeyoffset = this.context.getResources().getInteger(R.integer.securitykey_offset2);
                    }
                } else if (Character.isUpperCase(character)) { // character is not a number but a uppercase character
                    // Any character that is neither a digit nor uppercase, including lowercase
                    // letters and symbols, falls through to offset4.
                    securitykeyoffset = this.context.getResources().getInteger(R.integer.securitykey_offset3);
                } else { // character is not a number or an uppercase character
                    securitykeyoffset = this.context.getResources().getInteger(R.integer.securitykey_offset4);
                }

                // the partial key is kept if a later step fails
                securitykey = this.session.getSession() + this.session.getEmail() + this.session.getId() + securitykeydata;
                // The session, email, id and stored data are joined, then cut to the range
                // securitykey_start to securitykey_end.
                securitykey = securitykey.substring(this.context.getResources().getInteger(R.integer.securitykey_start), this.context.getResources().getInteger(R.integer.securitykey_end)); //limit total security key length

                // Starting at the offset, every securitykey_offsetstep-th character is replaced by
                // the character at the same index in security_sks. With offset 2 and step 3, an
                // eight-character key has indices 2 and 5 replaced. security_sks must be at least
                // as long as the key.
                for (int i = securitykeyoffset; i < securitykey.length(); i += this.context.getResources().getInteger(R.integer.securitykey_offsetstep)) {
                    securitykeysource = this.context.getResources().getString(R.string.security_sks);
                    securitykey = securitykey.substring(0, i) + securitykeysource.substring(i, i + 1) + securitykey.substring(i + 1);
                }
            }
        } catch (Exception e) {
            //ignored
        }

        return securitykey;
    }

    // get token
    public String getToken() {

        String token = "";

        try {
            token = this.cryptoStore.readToken();
        } catch (Exception e) {
            //ignored
        }

        return token;
    }

}
