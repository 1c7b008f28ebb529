package xyz.sellevia.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;

/**
 *  Parent class for encoders of PNG image bytes.
 */
public abstract class AbstractPngEncoder {

  /**
   * Holds value of property filter.
   */
  protected int filter;

  /**
   * Holds value of property interlacing.
   */
  protected boolean interlaced;
  
  /**
   * Holds value of property compressionLevel.
   */
  protected int compression;
  
  /**
   * Image width.
   */
  protected int width;

  /**
   * Image height.
   */
  protected int height;

  /**
   * Holds value of property alpha.
   */
  protected boolean alpha;

  /**
   * Value 1 is written as a palette image (PNG color type 3). Any other value is written as
   * truecolor.
   */
  protected int colorType;

  protected CRC32 crc;
  protected OutputStream out;

  protected byte[] pixels;
  protected byte[] previousRow;
  
  /**
   * PNG signature bytes.
   */
  
  private static final byte[] PNG_SIGNATURE = {
    (byte) 137, (byte)  80, (byte)  78, (byte)  71,
    (byte)  13, (byte)  10, (byte)  26, (byte)  10 };
  
  protected AbstractPngEncoder() {
    super();
    alpha = false;
    filter = 0;
    compression = 9;
    interlaced = false;
    
    // One CRC object is shared by all chunks, so it must be reset before each chunk type.
    crc = new CRC32();
  }
  
  public final void setAlpha(boolean alpha) {
    this.alpha = alpha;
  }

  /**
   * Option bits of an output format: 1 keeps the alpha channel, 2 interlaces.
   */
  public final void setOptions(int options) {
    this.alpha = (options & 1) != 0;
    this.interlaced = (options & 2) != 0;
  }

  /**
   * Without compression the image data is stored deflated at level 0, else at the default
   * level 9.
   */
  public final void setCompress(boolean compress) {
    this.compression = compress ? 9 : 0;
  }

  public final void setInterlaced(boolean interlace) {
    this.interlaced = interlace;
  }

  /**
   * Writes the 8-byte signature and the IHDR chunk. IHDR data is 13 bytes: width 4, height 4, then
   * one byte each for depth, color type, compression, filter and interlace.
   */
  protected final void writeHeader() {
    final byte bytes[] = PNG_SIGNATURE;
    
      // signature
      
      writeBytes(bytes, false);
      
      // header chunk length
      
      writeInt(13, false);
      
      // Chunk Type
      
      crc.reset();
      // Reset just before the type because a chunk CRC covers the type and data, not the length
      // field.
      writeChunkType("IHDR", true);

      // Width & height
      
      writeInt(width, true);
      // Width and height are big-endian unsigned values, as PNG requires.
      writeInt(height, true);

      // Bit Depth
      
      writeByte(8, true);

      // ColorType

      if (colorType != 1) {
        // 6 is truecolor with alpha and 2 is truecolor without it.
        writeByte(alpha ? 6 : 2, true);
      } else {
        // Color Map
        writeByte(3, true);
      }

      // compression, filter and interlace methods

      writeByte(0, true);

      writeByte(0, true);

      writeByte(0, true);
      
      // CRC
      
      writeInt((int) crc.getValue(), false);
  }
  
  protected final void writeTrailer() {
    // IEND has no data: length 0, with a CRC over the type bytes alone.
    writeInt(0, false);
    
    crc.reset();
    writeChunkType("IEND", true);
    
    writeInt((int) crc.getValue(), false);
  }

  protected final void writeBytes(byte[] bytes, int size, boolean updateCRC)
      throws IOException
  {
    out.write(bytes, 0, size);
    crc.update(bytes, 0, size);
  }
  
  protected final void writeBytes(final byte[] bytes, boolean updateCRC) {
    try {
      out.write(bytes);
      if (updateCRC) {
        crc.update(bytes);
      }
    }
    catch (Throwable e) {
      // The original exception, such as IOException, reaches callers unwrapped even though this
      // method declares none.
      throw sneakyThrow(e);
    }
  }

  protected final void writeInt(int e, boolean updateCRC) {
    try {
      // Big-endian order. For example, 13 is written as 00 00 00 0D.
      final byte bytes[] = {
        (byte) (e >>> 24), (byte) (e >> 16), (byte) (e >>  8), (byte) e
      };
      out.write(bytes);
      if (updateCRC) {
        crc.update(bytes);
      }
    }
    catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }
  
  protected final void writeByte(int e, boolean updateCRC) {
    try {
      out.write(e);
      crc.update(e);
    }
    catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }
  
  protected final void writeChunkType(String value, boolean updateCRC) {
    try {
      final byte[] bytes = value.getBytes();
      out.write(bytes);
      crc.update(bytes);
    }
    catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Rethrows the given throwable without declaring it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is unchecked, so any throwable leaves as is. The return type only lets callers
    // write "throw".
    throw (T) thrown;
  }

}
