/*
 * Small string helpers: URL decoding as UTF-8, a null-or-empty check, and an MD5 hex digest.
 */
package jp.co.a.adview;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class StringUtils {
  static final String decodeUrl(String value)
  {
    // Returns an empty string instead of throwing if the UTF-8 charset is reported unsupported.
    String decoded = "";
    try {
      decoded = URLDecoder.decode(value, "utf-8");
    } catch (UnsupportedEncodingException e1) {
    }
    return decoded;
  }

  static final boolean isNotEmpty(CharSequence str) {
    return (str != null) && (str.length() > 0);
  }

  static final String md5(String value) {
    String uid = "";
    try {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      // Bytes come from the platform default charset, so the same text can hash differently where
      // that charset differs.
      digest.update(value.getBytes());
      byte[] messageDigest = digest.digest();
      StringBuffer sb = new StringBuffer(messageDigest.length * 2);
      for (int i = 0; i < messageDigest.length; i++) {
        int unsignedByte = messageDigest[i] & 0xFF;
        // Pads values below 16 to two digits, e.g. 10 becomes 0a, so the 16-byte digest always
        // gives 32 lowercase hex characters.
        if (unsignedByte < 16) {
          sb.append("0");
        }
        sb.append(Integer.toHexString(unsignedByte));
      }
      uid = sb.toString();
    } catch (NoSuchAlgorithmException e) {
    }
    return uid;
  }
}
