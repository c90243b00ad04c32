package com.garlevio.dsapi.v1.session;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Answers the server's log-in verifier: Base64 of the verifier's SHA-256 digest, which the server
 * computes the same way to check that the log-in request answers the verifier it handed out.
 */
public class TokenEncoder {

    public static String encode(String verifier) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
