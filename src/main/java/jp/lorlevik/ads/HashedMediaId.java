/*
 * Stores the SHA-256 of a media id as lowercase hex: setHashedValue hashes its input, and
 * getHashedValue returns the stored result.
 */
package jp.lorlevik.ads;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A class for generate hashed media id.
 */
public class HashedMediaId {

    private String hashedValue;

    public void setHashedValue(final String value) {
        this.hashedValue = this.sha256Hex(value);
    }

    public String getHashedValue() {
        return this.hashedValue;
    }

    /**
     * Hashes the string's bytes in the platform default charset and writes each digest byte as two
     * hex digits, giving 64 characters; if SHA-256 is unavailable it returns an empty string.
     */
    private String sha256Hex(final String s) {
        final MessageDigest algorithm;
        final StringBuilder hex = new StringBuilder();
        try {
            // create sha256 digest
            algorithm = MessageDigest.getInstance("SHA-256");
            algorithm.update(s.getBytes());
            // convert byte digest to hex
            for (byte b : algorithm.digest()) {
                hex.append(String.format("%02x", b));
            }
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
        return hex.toString();
    }
}
