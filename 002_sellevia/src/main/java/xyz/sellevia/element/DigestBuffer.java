/*
 * Hashes a series of byte chunks and strings through a MessageDigest, staging them in a 2048-byte
 * buffer. After each chunk, update and updateString append four check bytes. These are chosen by a
 * running counter that also absorbs one element of the chunk, so chunk order and boundaries change
 * the hash as well as content. finish flushes what is still staged and returns the hash.
 */
package xyz.sellevia.element;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class DigestBuffer
{
  private MessageDigest digest;

  private byte[] buffer = new byte[2048];
  private int bufferPos = 0;
  private int counter;

  // salt mixed into the digest after each chunk
  private static final int[] CHECK_VALUES = {
    0, 0, 0, 0,
    0, 0, 0, 0,
    0, 0, 0
  };

  DigestBuffer() throws NoSuchAlgorithmException {
    digest = MessageDigest.getInstance(ObfStrings.strings[15]);
  }

  final void update(byte[] b, int length) {
    // Four bytes are always kept free for the check value. Example: at bufferPos 2000, a 100-byte
    // chunk gives 2104 > 2048. The 2000 staged bytes are digested, the chunk moves to the start,
    // and bufferPos ends at 104.
    if ((bufferPos + length + 4) > buffer.length) {
      digest.update(buffer, 0, bufferPos);
      if ((length + 4) > buffer.length) {
        digest.update(b, 0, length); bufferPos = 0;
      }
      else {
        System.arraycopy(b, 0, buffer, 0, bufferPos = length);
      }
    }
    else {
      System.arraycopy(b, 0, buffer, bufferPos, length);
      bufferPos += length;
    }
    counter++;
    if (length > 0) {
      // Masking keeps the index non-negative even after signed bytes drive the counter negative.
      // Empty chunks skip this step, which avoids dividing by zero.
      counter += b[(counter & Integer.MAX_VALUE) % length];
    }
    final int checkValue = CHECK_VALUES[
      (counter & Integer.MAX_VALUE) % 11
    ];
    buffer[bufferPos++] = (byte)(checkValue >>> 24);
    buffer[bufferPos++] = (byte)(checkValue >> 16);
    buffer[bufferPos++] = (byte)(checkValue >> 8);
    buffer[bufferPos++] = (byte)(checkValue);
  }

  final void updateString(String s) {
    final int chars = s.length();
    int bytes = (chars << 1);
    // Fill buffer with bytes converted from string chars,
    // flush when buffer full
    for (int i=0;;) {
      // Chars are written high byte first. Example: at bufferPos 2040, a 10-char string does not
      // fit, so 4 chars fill the buffer and are flushed; the other 6 then take this path and end
      // at bufferPos 16.
      if ((bufferPos + bytes + 4) < buffer.length) {
        for (int c; i < chars;) {
          c = s.charAt(i++);
          buffer[bufferPos++] = (byte)(c >> 8);
          buffer[bufferPos++] = (byte)(c);
        }
        counter++;
        if (chars > 0) {
          counter += s.charAt((counter & Integer.MAX_VALUE) % chars);
        }
        final int checkValue = CHECK_VALUES[
          (counter & Integer.MAX_VALUE) % 11
        ];
        buffer[bufferPos++] = (byte)(checkValue >>> 24);
        buffer[bufferPos++] = (byte)(checkValue >> 16);
        buffer[bufferPos++] = (byte)(checkValue >> 8);
        buffer[bufferPos++] = (byte)(checkValue);
        return;
      }
      for (int length = Math.min(
        buffer.length - bufferPos, bytes) / 2;
        --length >= 0;)
      {
        final int c = s.charAt(i++);
        buffer[bufferPos++] = (byte)(c >> 8);
        buffer[bufferPos++] = (byte)(c);
        bytes -= 2;
      }
      digest.update(buffer, 0, bufferPos); bufferPos = 0;
    }
  }

  final byte[] finish() {
    if (bufferPos > 0)  {
      digest.update(buffer, 0, bufferPos);
    }
    return digest.digest();
  }
}
