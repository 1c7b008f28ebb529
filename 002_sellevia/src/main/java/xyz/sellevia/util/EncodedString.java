package xyz.sellevia.util;

import java.io.UnsupportedEncodingException;

/**
 *  Encoded string.
 */
final class EncodedString {
  private String value;
  
  /**
   *  Constructor for <code>EncodedString</code> class.
   *
   *  @param  value  the wrapped string value
   */
  EncodedString(String value) {
    this.value = value;
  }
  
  /**
   *  Returns the wrapped string value "as is".
   */
  public final String toString() {
    return value;
  }
  
  /**
   *  Hashes the string value.
   */
  final int hash() {
    return MathUtil.hash(value);
  }
  
  /**
   *  Returns the ISO-8859-1 bytes of this string.
   */
  final byte[] toBytes()
      throws UnsupportedEncodingException {
    // Each char becomes one byte. Chars outside ISO-8859-1 are replaced by '?'.
    return value.getBytes("iso-8859-1");
  }
  
}
