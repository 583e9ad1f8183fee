package com.garmera.creative.cls;

import java.security.MessageDigest;

/**
 * Lower-case hex SHA-256 of a string's UTF-8 bytes, as ClsServerControl computes it for the
 * server's control value. A failure gives "".
 */
public class ClsSha256 {

    public String get_sha256(String value) {
        StringBuilder hexString = new StringBuilder();

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            byte[] hash = messageDigest.digest(value.getBytes("UTF-8"));

            for (byte b : hash) {
                String hex = Integer.toHexString(0xff & b);
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }
        } catch (Exception ex) {
            hexString.setLength(0);
        }

        return hexString.toString();
    }
}
