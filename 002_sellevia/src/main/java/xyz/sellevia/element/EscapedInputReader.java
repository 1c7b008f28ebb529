/*
 * readRawChar sits under every read and collects the raw bytes of each line for the owner's
 * digest. read can turn one input char into several output chars. It queues the extras in charBuf,
 * and later calls drain that queue before taking new input. inString carries the single-quote
 * state from call to call.
 */
package xyz.sellevia.element;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.SignatureFilterStream;

/**
* UTF-8 reader that decodes unicode escapes, escapes line breaks
* inside quoted strings and passes each raw line to the owner's
* digest buffer.
**/
final class EscapedInputReader extends InputStreamReader
{
  private DocTemplate owner;
  private byte buf[] = new byte[2048];
  private int bufLen = 0;

  /**
   * Holds at most six queued chars: a backslash, the letter u and four hex digits.
   */
  private char[] charBuf = new char[8];
  private int charCount = 0;
  private int charPos = 0;

  private boolean inString = false;

  public EscapedInputReader(
    DocTemplate owner, InputStream input)
    throws UnsupportedEncodingException
  {
    // Create with filtering input stream
    super(new SignatureFilterStream(input), "utf-8");
    this.owner = owner;
  }

  private int readRawChar() throws IOException {
    int c;
    switch (c = super.read()) {
    case '\r':
      break;
    case '\n':
      if (owner.digestEnabled) {
        owner.digestBuffer.update(buf, bufLen);
      }
      bufLen = 0;
      break;
    default:
      if (buf.length == bufLen) {
        buf = MathUtil.copyOf(buf, bufLen << 1);
      }
      // Only the low eight bits of each char are kept, and buf doubles in size when full.
      buf[bufLen++] = (byte)c;
    }
    return c;
  }

  private int nextBufferedChar() {
    final char c = charBuf[charPos++];
    if (charPos == charCount) {
      charCount = 0; charPos = 0;
    }
    return c;
  }

  @Override
  public final int read() throws IOException {
    int c, c2, cv;
    if (charCount > 0) {
      return nextBufferedChar();
    }
    switch (c = readRawChar()) {
    case '\n':
      if (inString) {
        charBuf[charCount++] = (char)c;
        c = '\\';
      }
      break;
    case '\r':
      if (inString) {
        charBuf[charCount++] = '\n';
        c = '\\';
        // Looks one char ahead so that a carriage return followed by a line feed yields a single
        // backslash and newline. Any other following char is queued after the newline.
        if ((c2 = readRawChar()) >= 0) {
          if (c2 != '\n') {
            charBuf[charCount++] = (char)c2;
          }
        }
      }
      break;
    case '\'':
      this.inString = !inString;
      break;
    case '\\':
      charBuf[charCount++] = (char)c;
      if ((c2 = readRawChar()) >= 0) {
        charBuf[charCount++] = (char)c2;
        switch (c2) {
        case '\'':
          this.inString = true;
          break;
        case 'u':
          cv = 0;
          for (int i = 0; i < 4; i++) {
            int nextDigit;
            if ((nextDigit = readRawChar()) < 0) {
              // End of input or a non-hex digit abandons the escape. The queued backslash, u and
              // the digits read so far are then returned one by one, unchanged.
              return nextBufferedChar();
            }
            charBuf[charCount++] = (char)nextDigit;
            if ((c = Character.digit((char)nextDigit, 16)) < 0) {
              return nextBufferedChar();
            }
            else {
              // Example: the digits 0, 0, 4 and 1 build cv 0x41, which is returned as 'A'.
              cv = (cv << 4) | c;
            }
          }
          charCount = 0;
          return cv;
        }
      }
      c = nextBufferedChar();
      break;
    }
    return c;
  }
}
