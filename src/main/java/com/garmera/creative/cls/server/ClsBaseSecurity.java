/*
 * Provides string helpers for server traffic: reversible Base64-plus-URI encoding, a hex digest,
 * and symmetric encryption whose key is derived from a per-install token kept in private
 * SharedPreferences. encrypt and decrypt both go through get_cipher, which calls get_key, which
 * calls get_token. The first get_token call generates and stores a random token, and later calls
 * read it back, so the key stays the same across runs while the preferences file survives.
 * Charset, digest name, cipher algorithm, lengths and offsets all come from app resources. Every
 * method catches all exceptions and returns its default or partly built value instead of throwing.
 */
package com.garmera.creative.cls.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;

import com.garmera.creative.R;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ClsBaseSecurity {

    private final Context context;
    private SharedPreferences sharedpreferences;
    /**
     * Joins the Base64 IV and the Base64 ciphertext in encrypt's output, and decrypt splits on it;
     * neither '<' nor ';' is in the Base64 alphabet, so the split finds only this joint.
     */
    public static final String IV_SEPARATOR = "<;>";
    /**
     * Positions in the array produced by splitting an encrypted string: index 0 holds the IV and
     * index 1 the ciphertext, and a well-formed string splits into exactly 2 parts.
     */
    public static final int TODECRYPT_SPLITIV = 0;
    public static final int TODECRYPT_SPLITENCRYPTED = 1;
    public static final int TODECRYPT_SPLITLENGHT = 2;

    public ClsBaseSecurity(Context Context) {
        context = Context;
        try {
            // The preferences file name itself goes through encode, so the file on disk is named
            // by the encoded form of the resource string. If this fails the field stays null, and
            // every later get_token call fails inside its catch and returns empty.
            sharedpreferences = context.getSharedPreferences(encode(context.getResources().getString(R.string.sharedpreferences_basesecurity_file)), Context.MODE_PRIVATE);
        } catch (Exception ignored) {};
    }

    /**
     * Turns the text into bytes in the resource charset, Base64-encodes them with DEFAULT flags
     * (which insert line breaks), then percent-encodes the result so it can sit in a form body.
     * Null input or any failure gives an empty string; decode reverses every step.
     */
    public String encode(String To_encode) {
        String To_return = "";
        try {
            if (To_encode != null) {
                To_return = Uri.encode(Base64.encodeToString(To_encode.getBytes(context.getResources().getString(R.string.basesecurity_charset)), Base64.DEFAULT));
            }
        } catch (Exception ignored) {}
        return To_return;
    }

    /**
     * Inverse of encode: it URI-decodes, Base64-decodes, and rebuilds the string in the same
     * charset. Null input gives empty, and malformed Base64 throws inside and also gives empty, so
     * callers cannot tell a missing value from a bad one.
     */
    public String decode(String To_decode) {
        String To_return = "";
        try {
            if (To_decode != null) {
                To_return = new String(Base64.decode(Uri.decode(To_decode), Base64.DEFAULT), context.getResources().getString(R.string.basesecurity_charset));
            }
        } catch (Exception ignored) {}
        return To_return;
    }

    /**
     * Digests the charset bytes with the algorithm named in resources and writes each digest byte
     * as two lowercase hex digits, so the length is twice the digest size.
     */
    public String hash(String To_hash) {
        StringBuilder To_return = new StringBuilder();
        try {
            if (To_hash != null) {
                MessageDigest Hash_message = MessageDigest.getInstance(context.getResources().getString(R.string.basesecurity_hash));
                byte[] Value = Hash_message.digest(To_hash.getBytes(context.getResources().getString(R.string.basesecurity_charset)));
                for (byte b : Value) {
                    // Masking with 0xFF maps a negative byte into 0..255. For example, byte -1
                    // becomes "ff", and byte 10 gives "a", which the next step pads to "0a".
                    String Hexstring = Integer.toHexString(0xFF & b);
                    if (Hexstring.length() == 1) {
                        To_return.append('0');
                    }
                    To_return.append(Hexstring);
                }
            }
        } catch (Exception ignored) {}
        return To_return.toString();
    }

    /**
     * Draws a fresh random IV on each call and returns the URI-encoded form of Base64(IV) +
     * separator + Base64(ciphertext). An empty IV, or a null cipher (no derived key), leaves the
     * result empty.
     */
    public String encrypt(String To_encrypt) {
        String To_return = "";
        try {
            if (To_encrypt != null) {
                String Iv = get_iv();
                if (!Iv.isEmpty()){
                    byte[] Iv_to_byte = Iv.getBytes(context.getResources().getString(R.string.basesecurity_charset));
                    Cipher Ci = get_cipher(Iv_to_byte, Cipher.ENCRYPT_MODE);
                    if (Ci != null){
                        byte[] Encrypted_bytes = Ci.doFinal(To_encrypt.getBytes(context.getResources().getString(R.string.basesecurity_charset)));
                        // The IV travels with the ciphertext, so decrypt can rebuild the same
                        // cipher from the message alone.
                        String Encrypted = Base64.encodeToString(Iv_to_byte, Base64.DEFAULT) + IV_SEPARATOR + Base64.encodeToString(Encrypted_bytes, Base64.DEFAULT);
                        To_return = Uri.encode(Encrypted);
                    }
                }
            }
        } catch (Exception ignored) {}
        return To_return;
    }

    /**
     * Reverses encrypt: it URI-decodes the whole string, splits at IV_SEPARATOR and needs exactly
     * two parts. No separator, or more than one, returns empty. Decryption only succeeds when
     * get_key derives the same key used for encrypting, which means the same stored token.
     */
    public String decrypt(String To_decrypt) {
        String To_return = "";
        try {
            if ((To_decrypt != null) && (!To_decrypt.isEmpty())) {
                String From_toencrypt = Uri.decode(To_decrypt);
                String[] Parts = From_toencrypt.split(IV_SEPARATOR);
                if (Parts.length == TODECRYPT_SPLITLENGHT) {
                    byte[] Iv_byte = Base64.decode(Uri.decode(Parts[TODECRYPT_SPLITIV]), Base64.DEFAULT);
                    byte[] Encrypted_byte = Base64.decode(Uri.decode(Parts[TODECRYPT_SPLITENCRYPTED]), Base64.DEFAULT);
                    Cipher Ci = get_cipher(Iv_byte, Cipher.DECRYPT_MODE);
                    if (Ci != null){
                        byte[] Decrypted_bytes = Ci.doFinal(Encrypted_byte);
                        To_return = new String(Decrypted_bytes, context.getResources().getString(R.string.basesecurity_charset));
                    }
                }
            }
        } catch (Exception ignored) {}
        return To_return;
    }

    /**
     * Builds a string of resource-defined length; each character is picked uniformly by
     * SecureRandom from the resource character pool. A failure mid-loop returns the characters
     * built so far.
     */
    public String get_iv() {
        StringBuilder To_return = new StringBuilder();
        try {
            SecureRandom Rn = new SecureRandom();
            for (int i = 0; i < context.getResources().getInteger(R.integer.basesecurityiv_lenght); i++){
                To_return.append(context.getResources().getString(R.string.basesecurity_chars).charAt(Rn.nextInt(context.getResources().getString(R.string.basesecurity_chars).length())));
            }
        } catch (Exception ignored) {}
        return To_return.toString();
    }

    /**
     * Uses the charset bytes of the derived key as key material and the given bytes as IV. The
     * same algorithm string names both the Cipher transformation and the key spec. Returns null
     * when no key is derived.
     */
    private Cipher get_cipher(byte[] Iv, int CipherWay) {
        Cipher To_return = null;
        try {
            String Key = get_key();
            if ((Key != null) && (!Key.isEmpty())){
                To_return = Cipher.getInstance(context.getResources().getString(R.string.basesecurity_algorithm));
                To_return.init(CipherWay, new SecretKeySpec(Key.getBytes(context.getResources().getString(R.string.basesecurity_charset)), context.getResources().getString(R.string.basesecurity_algorithm)), new IvParameterSpec(Iv));
            }
        } catch (Exception ignored) {}
        return To_return;
    }

    /**
     * Copies the token and overwrites the characters at positions start, start+step, start+2*step,
     * and so on with the seed characters at the same positions. One token character chooses the
     * start: a digit chooses between two offsets by a modulo test, an uppercase letter picks a
     * third, anything else a fourth. Every branch uses the same step.
     */
    public String get_key() {
        String To_return = "";
        try {
            String Token = get_token();
            if ((Token != null) && (!Token.isEmpty())){
                int Index_start, Index_inctement;
                char Token_char = Token.charAt(context.getResources().getInteger(R.integer.basesecuritytoken_char));
                if (Character.isDigit(Token_char)) {
                    // The modulo applies to the char code, not the digit value. '0' is 48 and '1'
                    // is 49, so with a divider of 2 they give 0 and 1.
                    if ((Token_char % context.getResources().getInteger(R.integer.basesecuritytoken_divider)) == context.getResources().getInteger(R.integer.basesecuritytoken_result)) {
                        Index_start = context.getResources().getInteger(R.integer.basesecuritytoken_offset1);
                        Index_inctement = context.getResources().getInteger(R.integer.basesecuritytoken_offsetstep);
                    } else {
                        Index_start = context.getResources().getInteger(R.integer.basesecuritytoken_offset2);
                        Index_inctement = context.getResources().getInteger(R.integer.basesecuritytoken_offsetstep);
                    }
                } else if (Character.isUpperCase(Token_char)) {
                    Index_start = context.getResources().getInteger(R.integer.basesecuritytoken_offset3);
                    Index_inctement = context.getResources().getInteger(R.integer.basesecuritytoken_offsetstep);
                } else {
                    Index_start = context.getResources().getInteger(R.integer.basesecuritytoken_offset4);
                    Index_inctement = context.getResources().getInteger(R.integer.basesecuritytoken_offsetstep);
                }
                To_return = Token;
                try {
                    int i = Index_start;
                    // Replace every selected token character with the matching character of the key seed
                    while (i < To_return.length()) {
                        // Example: token "abcdef" with start 1 and step 2 has positions 1, 3 and 5
                        // replaced by the seed's characters at those positions. If the seed is
                        // shorter than a chosen position, substring throws, the inner catch stops
                        // the loop, and the partly replaced string is returned.
                        To_return = To_return.substring(0, i) + context.getResources().getString(R.string.basesecurity_sks).substring(i, i + 1) + To_return.substring(i + 1);
                        i = i + Index_inctement;
                    }
                } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}
        return To_return;
    }

    /**
     * Reads the token stored under an encoded preference key and decodes it. When nothing is
     * stored, or the stored value fails to decode, it generates a new token of resource-defined
     * length from the same pool as get_iv and saves it in encoded form.
     */
    public String get_token() {
        String To_return = "";
        try {
            String Key = encode(context.getResources().getString(R.string.sharedpreferences_basesecuritytoken_key));
            if ((Key != null) && (!Key.isEmpty())){
                To_return = decode(sharedpreferences.getString(Key,""));
                if (To_return.isEmpty()){
                    StringBuilder Token = new StringBuilder();
                    SecureRandom Rn = new SecureRandom();
                    for (int i = 0; i < context.getResources().getInteger(R.integer.basesecuritytoken_lenght); i++){
                        Token.append(context.getResources().getString(R.string.basesecurity_chars).charAt(Rn.nextInt(context.getResources().getString(R.string.basesecurity_chars).length())));
                    }
                    To_return = Token.toString();
                    String To_save = encode(To_return);
                    if ((To_save != null) && (!To_save.isEmpty())) {
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putString(Key, To_save);
                        // apply updates the in-memory preferences at once and writes to disk
                        // later, so a following get_token in the same process already sees this
                        // token and derives the same key.
                        editor.apply();
                    }
                }
            }
        } catch (Exception ignored) {}
        return To_return;
    }

    /**
     * Hashes the current day of the month (1..31) in the device's default time zone, so the value
     * changes at local midnight and repeats every month; on the 5th, for example, it is hash("5").
     */
    public String get_control() {
        String To_return = "";
        try {
            Calendar calendar = Calendar.getInstance();
            To_return = hash(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        } catch (Exception ignored) {}
        return To_return;
    }

}
