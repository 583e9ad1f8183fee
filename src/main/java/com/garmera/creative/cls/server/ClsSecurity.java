/*
 * Combines ClsBaseSecurity with the signed-in user's details to encode, encrypt and decrypt
 * strings. encrypt and decrypt use a javax.crypto Cipher whose algorithm and charset come from
 * string resources. Its key comes from get_key, which joins the session, email, id and base key,
 * cuts a range and then overwrites stepped positions with characters from a resource string.
 * Exceptions are caught inside each method rather than thrown; encrypt and decrypt then return an
 * empty string.
 */
package com.garmera.creative.cls.server;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.garmera.creative.R;
import com.garmera.creative.cls.user.ClsBaseSignIn;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ClsSecurity {

    private final Context context;
    private ClsBaseSecurity basesecurity;
    private ClsBaseSignIn basesignin;

    /**
     * If either helper fails to build, the exception is dropped and the field stays null. Later
     * calls then raise a NullPointerException inside their own try and return their empty
     * defaults.
     */
    public ClsSecurity(Context context) {
        this.context = context;
        try {
            this.basesecurity = new ClsBaseSecurity(context);
            this.basesignin = new ClsBaseSignIn(context);
        }catch(Exception e){
        }
    }

    public String encode(String datavalue){
        String decodedvalue = "";
        if(datavalue != null) {
            try {
                decodedvalue = this.basesecurity.encode(datavalue);
            } catch (Exception e) {
            }
        }
        return decodedvalue;
    }

    public String baseencrypt(String datavalue){
        String encryptedvalue = "";
        if(datavalue != null) {
            try {
                encryptedvalue = this.basesecurity.encrypt(datavalue);
            } catch (Exception e) {
            }
        }
        return encryptedvalue;
    }

    /**
     * get_iv, get_token and get_control pass through the ClsBaseSecurity values, with "" when the
     * call throws.
     */
    public String get_iv(){
        String result = "";
        try{
            result = this.basesecurity.get_iv();
        }catch(Exception e){
        }
        return result;
    }

    public String get_token(){
        String result = "";
        try{
            result = this.basesecurity.get_token();
        }catch(Exception e){
        }
        return result;
    }

    public String get_control(){
        String result = "";
        try{
            result = this.basesecurity.get_control();
        }catch(Exception e){
        }
        return result;
    }

    /**
     * Needs a non-empty IV and a cipher from get_cipher, otherwise it returns "". The IV travels
     * with the data as Base64(iv) + "<;>" + Base64(ciphertext), which is the layout decrypt splits
     * on.
     */
    public String encrypt(String datavalue){
        String result = "";
        if(datavalue != null) {
            try {
                String iv = this.get_iv();
                if(!iv.isEmpty()) {
                    byte[] ivbytes = iv.getBytes(this.context.getResources().getString(R.string.security_charset));
                    Cipher cipher = this.get_cipher(ivbytes, Cipher.ENCRYPT_MODE);
                    if (cipher != null) {
                        byte[] encryptedbytes = cipher.doFinal(datavalue.getBytes(this.context.getResources().getString(R.string.security_charset)));
                        // Base64.DEFAULT output can contain line breaks. Uri.encode escapes those
                        // and the "<;>" separator, so the whole result is one URI-encoded string.
                        result = Uri.encode(Base64.encodeToString(ivbytes, Base64.DEFAULT) + "<;>" + Base64.encodeToString(encryptedbytes, Base64.DEFAULT));
                    }
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Reverses encrypt: it URI-decodes the input, needs exactly two parts around "<;>", and
     * Base64-decodes the IV and the ciphertext. Any other shape, or a doFinal that throws, gives
     * "".
     */
    public String decrypt(String datavalue){
        String result = "";
        if(datavalue != null) {
            try {
                if (!datavalue.isEmpty()) {
                    String[] splitdatavalue = Uri.decode(datavalue).split("<;>");
                    if (splitdatavalue.length == 2) {
                        byte[] ivbytes = Base64.decode(Uri.decode(splitdatavalue[0]), Base64.DEFAULT);
                        byte[] encryptedbytes = Base64.decode(Uri.decode(splitdatavalue[1]), Base64.DEFAULT);
                        Cipher cipher = this.get_cipher(ivbytes, Cipher.DECRYPT_MODE);
                        if (cipher != null) {
                            byte[] decryptedbytes = cipher.doFinal(encryptedbytes);
                            result = new String(decryptedbytes, this.context.getResources().getString(R.string.security_charset));
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Returns null when get_key is empty, and encrypt and decrypt then produce "". The key bytes
     * are the key string in the resource charset, so their length must suit the algorithm or init
     * throws and null is returned.
     */
    private Cipher get_cipher(byte[] iv, int mode){
        Cipher cipher = null;
        try{
            String key = this.get_key();
            if(key != null && !key.isEmpty()) {
                cipher = Cipher.getInstance(this.context.getResources().getString(R.string.security_algorithm));
                cipher.init(mode, new SecretKeySpec(key.getBytes(this.context.getResources().getString(R.string.security_charset)), this.context.getResources().getString(R.string.security_algorithm)), new IvParameterSpec(iv));
            }
        }catch(Exception e){
        }
        return cipher;
    }

    /**
     * The base key character at index securitykey_char picks the first position. A digit whose
     * code modulo securitykey_divider equals securitykey_result gives offset1, any other digit
     * gives offset2, an uppercase letter gives offset3, and anything else gives offset4.
     */
    public String get_key(){
        String result = "";
        try{
            String basekey = this.basesecurity.get_key();
            if(basekey != null && !basekey.isEmpty()) {
                char char0 = basekey.charAt(this.context.getResources().getInteger(R.integer.securitykey_char));
                int position = 0;
                if (Character.isDigit(char0)) if ((int) char0 % this.context.getResources().getInteger(R.integer.securitykey_divider) == this.context.getResources().getInteger(R.integer.securitykey_result))
                    position = this.context.getResources().getInteger(R.integer.securitykey_offset1);
                else position = this.context.getResources().getInteger(R.integer.securitykey_offset2);
                else if (Character.isUpperCase(char0)) position = this.context.getResources().getInteger(R.integer.securitykey_offset3);
                else position = this.context.getResources().getInteger(R.integer.securitykey_offset4);
                result = this.basesignin.get_session() + this.basesignin.get_email() + this.basesignin.get_id() + basekey;
                // The joined session, email, id and base key must reach securitykey_end
                // characters, or substring throws.
                result = result.substring(this.context.getResources().getInteger(R.integer.securitykey_start), this.context.getResources().getInteger(R.integer.securitykey_end));
                // replaces the character at each stepped position with the one from the same position in security_sks
                while (position < result.length()) {
                    result = result.substring(0, position) + this.context.getResources().getString(R.string.security_sks).substring(position, position + 1) + result.substring(position + 1);
                    // For example, with a first position of 2, a step of 5 and a 16-character key,
                    // indexes 2, 7 and 12 are replaced. security_sks must be at least as long as
                    // the key, and the step must be positive for the loop to end.
                    position = position + this.context.getResources().getInteger(R.integer.securitykey_offsetstep);
                }
            }
        }catch(Exception e){
        }
        return result;
    }
}
