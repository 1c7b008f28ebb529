package xyz.sellevia.api.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Base64;

/**
 * Binary data (an image, the value of a base64Binary or hexBinary item), compared by content.
 */
public final class Binary {
  private final byte[] bytes;

  public Binary(byte[] bytes) {
    this.bytes = bytes;
  }

  public final byte[] getBytes() {
    return bytes;
  }

  public final int size() {
    return bytes.length;
  }

  /**
   * Writes the data into the file of the given pathname, replacing its content.
   */
  public final void store(String path) throws IOException {
    try (FileOutputStream out = new FileOutputStream(path)) {
      out.write(bytes);
    }
  }

  /**
   * Parses base64 text; white space is ignored.
   */
  public static Binary parseBase64(String text) throws ParseException {
    try {
      return new Binary(Base64.getMimeDecoder().decode(text.trim()));
    } catch (IllegalArgumentException ex) {
      throw new ParseException(ex.getMessage(), 0);
    }
  }

  /**
   * Parses hex text, two digits a byte; white space around it is ignored.
   */
  public static Binary parseHex(String text) throws ParseException {
    String s = text.trim();
    if ((s.length() & 1) != 0)
      throw new ParseException("Odd number of hex digits", s.length());
    byte[] data = new byte[s.length() / 2];
    for (int i = 0; i < data.length; i++) {
      int hi = Character.digit(s.charAt(2 * i), 16), lo = Character.digit(s.charAt(2 * i + 1), 16);
      if (hi < 0 || lo < 0)
        throw new ParseException("Invalid hex digit", 2 * i);
      data[i] = (byte) ((hi << 4) | lo);
    }
    return new Binary(data);
  }

  public final boolean equals(Object other) {
    return other instanceof Binary && Arrays.equals(bytes, ((Binary) other).bytes);
  }

  public final int hashCode() {
    return Arrays.hashCode(bytes);
  }
}
