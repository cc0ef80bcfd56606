/*
 * Produces a salt and signature pair on construction, exposed to Gson as the salt and sign fields.
 * Also offers static MD5-hex and Base64 helpers.
 */
package com.alvinex.utils;

import android.util.Base64;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class RequestSigner {
    @Expose
    @SerializedName("salt")
    private String salt;

    @Expose
    @SerializedName("sign")
    private String sign;

    public RequestSigner() {
        // nextInt(900) yields a value from 0 to 899, stored as its decimal text, for example
        // "417".
        salt = "" + randomSalt();
        // signature is the MD5 of the shared key followed by the salt
        sign = md5("YOUR_SIGN_KEY" + salt);
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private int randomSalt() {
        return RANDOM.nextInt(900);
    }

    /**
     * Hashes the bytes of s in the platform default charset and writes each of the 16 digest bytes
     * as two lowercase hex digits, giving 32 characters. Returns null if MD5 is unavailable.
     */
    public static String md5(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < messageDigest.length; i++) {
                hexString.append(String.format("%02x", messageDigest[i]));
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String base64Encode(String input) {
        // Base64.DEFAULT wraps long output and ends it with a newline.
        byte[] data = Base64.encode(input.getBytes(), Base64.DEFAULT);
        return new String(data);
    }
}
