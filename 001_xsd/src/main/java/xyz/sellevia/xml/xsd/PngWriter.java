package xyz.sellevia.xml.xsd;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javafx.scene.image.Image;
import javafx.scene.image.PixelReader;

import xyz.sellevia.util.AbstractPngEncoder;

/**
 * PNG image writer for JavaFX images.
 */
final class PngWriter extends AbstractPngEncoder
{
   /** Sorted distinct colors of the image. */
   private int[] palette = new int[256];
   /** Size of the current color palette (excluding transparent background). */
   private int paletteSize;
   /** Number of transparent background colors added to the color palette. */
   private int transparentCount;

   public PngWriter() {}

   /**
    * Create a PNG file with the specified image and save it into the given stream.
    *
    * @param image the image to save
    * @param os the output stream to keep the image
    */
   public final void writePng(Image image, OutputStream os)
   {
      try
      {
         //---Discard 'null' images immediately
         if(image == null)
            return;

         //---Store reference to output stream
         this.out = os;
         //---Set output image parameters
         this.width = (int)image.getWidth();
         this.height = (int)image.getHeight();
         //---Decide on pixels with or without alpha
         this.colorType = alpha ? 4 : 3;

         //---Count image colors and build the palette
         PixelReader pr = image.getPixelReader();
         // Unused slots hold MAX_VALUE, which sorts after every 24-bit RGB value. This lets
         // binarySearch run over the whole array while entries stay ascending.
         Arrays.fill(palette, Integer.MAX_VALUE);
         paletteSize = 0;
         transparentCount = 0;
         // Leaving via break bx means more than 256 entries are needed, and the true-color setting
         // stays.
         bx:
         {
            for(int y = height; --y>=0; /**/)
            {
               for(int x = width; --x>=0;)
               {
                  int color = pr.getArgb(x, y);
                  int rgb = color & 0xFFFFFF;
                  // The top byte is zero, so the pixel is fully transparent. All such pixels share
                  // one slot whatever their RGB.
                  if(color == rgb)
                  {
                     if(transparentCount == 0)
                     {
                        // The transparent slot is reserved once, and only if the palette still has
                        // room.
                        if(paletteSize < 256)
                           transparentCount++;
                        else
                           break bx;
                     }
                     continue;
                  }

                  // Pixels with any nonzero alpha are indexed by RGB alone, so partial alpha is
                  // not kept in indexed mode.
                  int pos = Arrays.binarySearch(palette, rgb);
                  if(pos >= 0)
                     continue;

                  if(paletteSize + transparentCount < 256)
                  {
                     // The insertion point is decoded from binarySearch, and the tail is shifted
                     // right to keep the array sorted.
                     pos = -(pos + 1);
                     if(pos < paletteSize)
                        System.arraycopy(palette, pos, palette, pos + 1, paletteSize - pos);
                     palette[pos] = rgb;
                     paletteSize++;
                  }
                  else
                     break bx;
               }
            }

            //---All colors fit into the palette
            colorType = 1;
         }

         //---Dump image
         writeHeader();
         writeImageData(image);
         writeTrailer();

         //---Free resources
         out = null;
         previousRow = null;
         pixels = null;
      }
      catch(Throwable ex)
      {
         throw rethrow(ex);
      }
   }

   /**
    * Output the compressed pixel data.
    */
   private void writeImageData(Image image) throws IOException
   {
      int rows = height;
      int y0 = 0;
      PixelReader pr = image.getPixelReader();
      Deflater deflater = new Deflater(compression);
      ByteArrayOutputStream bout = new ByteArrayOutputStream(1024);
      DeflaterOutputStream dout = new DeflaterOutputStream(bout, deflater);
      boolean withAlpha = alpha;
      if(colorType == 1)
      {
         writePalette();
         withAlpha = false;
      }
      int count;
      for(; rows > 0; rows -= count)
      {
         //---Rows per chunk, at least one
         count = Math.min(Math.max(1, 32767 / (width * (colorType + 1))), rows);
         // Each row is one filter byte plus width × colorType.
         byte[] bs = new byte[width * count * colorType + count];
         int pos = 0;
         for(int y = y0; y < y0 + count; y++)
         {
            //---Filter type of the row
            bs[pos++] = 0;
            for(int x = 0; x < width; x++)
            {
               int color = pr.getArgb(x, y);
               if(colorType == 1)
               {
                  int rgb = color & 0xFFFFFF;
                  // Transparent pixels use index 0. Other indexes are shifted up by the reserved
                  // transparent slot.
                  bs[pos++] = color == rgb ? (byte)0 : (byte)(Arrays.binarySearch(palette, rgb) + transparentCount);
               }
               else
               {
                  bs[pos++] = (byte)(color >> 16);
                  bs[pos++] = (byte)(color >> 8);
                  bs[pos++] = (byte)color;
                  if(withAlpha)
                     bs[pos++] = (byte)(color >>> 24);
               }
            }
         }
         dout.write(bs, 0, pos);
         y0 += count;
      }
      // Closing finishes the deflate stream before its bytes are read. All data goes into one IDAT
      // chunk.
      dout.close();
      byte[] packed = bout.toByteArray();
      int length = packed.length;
      writeInt(length, false);
      // The CRC covers the chunk type and data but not the length, so the length is written before
      // the reset.
      crc.reset();
      writeChunkType("IDAT", true);
      writeBytes(packed, length, true);
      writeInt((int)crc.getValue(), false);
      deflater.end();
   }

   /**
    * Output the color map.
    */
   private void writePalette()
   {
      //---Convert color palette
      byte[] plte = new byte[(paletteSize + transparentCount) * 3];
      // The reserved transparent entry is index 0 and is written as white.
      if(transparentCount == 1)
         plte[0] = plte[1] = plte[2] = (byte)255;
      for(int ip = paletteSize; --ip >= 0; /**/)
      {
         int color = palette[ip];
         int pos = 3 * (ip + transparentCount);
         plte[pos] = (byte)(color >> 16);
         plte[pos+1] = (byte)(color >> 8);
         plte[pos+2] = (byte)color;
      }

      //---Output the color map
      writeInt(plte.length, false);
      crc.reset();
      writeChunkType("PLTE", true);
      writeBytes(plte, true);
      writeInt((int)crc.getValue(), false);

      //---Output transparency map
      if(alpha && transparentCount == 1)
      {
         writeInt(1, false);
         crc.reset();
         writeChunkType("tRNS", true);
         writeByte(0, true);
         writeInt((int)crc.getValue(), false);
      }
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
   {
      throw (T)thrown;
   }
}
