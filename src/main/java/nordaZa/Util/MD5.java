/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as 32 lower-case hex digits,
 * the form UserCommand stores for the system and moderator passwords.
 */
package nordaZa.Util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a string, as the lower-case hex form kept for passwords in the settings file.
 */
public class MD5 {

  public String doDigest(String s) {
    try {
      byte[] digest=MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
      StringBuffer hex=new StringBuffer();
      for (int i=0;i<digest.length;i++) {
        // Each byte gives two digits, high nibble first; masking with 0xF drops the sign, so the
        // byte -1 gives ff.
        hex.append(Character.forDigit((digest[i]>>4)&0xF,16)).append(Character.forDigit(digest[i]&0xF,16));
      }
      return hex.toString();
    }
    catch (NoSuchAlgorithmException ex) {
      // Java platforms are required to provide MD5, so this is not expected; it is rethrown
      // unchecked so that callers need no checked exception.
      throw new IllegalStateException(ex);
    }
  }

}
