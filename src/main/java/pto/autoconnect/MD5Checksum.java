package pto.autoconnect;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * MD5 of a stream in lower-case hex, as md5sum prints it on the drone.
 */
public class MD5Checksum
{
  /**
   * Consumes input and always closes it, even when a read throws.
   */
  public static String getMD5Checksum(InputStream input) throws Exception
  {
    MessageDigest md5 = MessageDigest.getInstance("MD5");
    byte[] buffer = new byte[4096];
    int read;
    try
    {
      while ((read = input.read(buffer)) != -1)
      {
        md5.update(buffer, 0, read);
      }
    }
    finally
    {
      input.close();
    }
    // Zero-padded to 32 hex digits when the digest starts with zero bytes.
    return String.format("%032x", new BigInteger(1, md5.digest()));
  }
}
