package xyz.sellevia.util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import lombok.SneakyThrows;

/**
 * A PNG encoder (compressor), writing an indexed image when the
 * source has few enough colors.
 */
public final class PngEncoder extends AbstractPngEncoder {
    /**
     * Records whether the raster hands out byte[] or int[] elements, which decides how
     * writeImageData reads pixels.
     */
    private int transferType;

    /**
     * Returns the contents of a PNG file, produced by
     * encoding the specified image. 
     */
    public final byte[] toPngBytes(Image img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
        try {
            // On IOException the bytes written so far are returned; a null image gives an empty
            // array.
            encode(img, out);
            out.close();
        } catch(IOException ex) {
            // Oh, well... suppress it...
        }
        return out.toByteArray();
    }

    /**
     * Writes to the specified output stream a PNG image,
     * using the given AWT image as the source of pixels.
     *
     * @param img the image to encode
     * @param out the stream to write to
     */
    public final void encode(Image img, OutputStream out) {
        // A null image or one with unusable dimensions writes nothing at all, not even the header.
        if(img == null) return;
        BufferedImage buffer = toIndexedImage(img);
        if(buffer == null) {
            return;
        }

        // Use the given output stream for this session:
        //
        this.out = out;

        // Write the PNG file header data:
        //
        writeHeader();

        // Write image pixel values, compressed in an IDAT chunk:
        //
        writeImageData(buffer);

        // Write the PNG file end marker:
        //
        writeTrailer();

        // Release object references:
        //
        this.out = null;
        this.previousRow = null;
        this.pixels = null;
    }

    private BufferedImage toIndexedImage(Image img) {
        /* 
         * Determine the image's actual dimensions:
         */
        if((width = img.getWidth(null)) < 0) {
            // getWidth returns -1 while the image is still loading, so wait and read it again.
            ImageUtil.awaitImage(img);
            width = img.getWidth(null);
        }

        // When interlaced is set, width and height are swapped and the image is drawn a quarter
        // turn rotated below.
        if(interlaced) { // Transpose the loaded image coordinates:
            this.height = width;
            this.width = img.getHeight(null);
        } else {
            this.height = img.getHeight(null);
        }
        if(width <= 0 || height <= 0) {
            return null;
        }

        /* 
         * Load the source image into memory, as a BufferedImage:
         */
        BufferedImage temp = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        WritableRaster raster = temp.getRaster();
        transferType = raster.getTransferType(); // Immutable for given image buffer type.
        colorType = alpha ? 4 : 3; // Bytes per pixel, with or without alpha.

        Graphics2D g = temp.createGraphics();
        // Zero alpha means any area the image leaves uncovered counts as a transparent pixel in
        // the scan below.
        g.setBackground(new Color(0xffffff, true));
        g.clearRect(0, 0, width, height);

        if(interlaced) {
            g.rotate(-Math.PI/2);
            g.drawImage(img, -height, 0, null);
        } else {
            g.drawImage(img, 0, 0, null);
        }

        /* Create a list of all the non-transparent pixel
         * color values contained in the consolidated image.
         */
        final int MAX_PALETTE_SIZE = 256;

        // A sorted list of distinct RGB values. Padding with Integer.MAX_VALUE keeps unused slots
        // above every 24-bit color (at most 0xffffff), so binarySearch over the whole array stays
        // valid.
        int[] opaque_values = new int[MAX_PALETTE_SIZE];
        int color, x, pos, n_opaque = 0;
        boolean found_tranparency = false;

        Arrays.fill(opaque_values, Integer.MAX_VALUE);
        int[] pixels = new int[width];
        for(int i = height; --i >= 0;) {
            pixels = (int[]) raster.getDataElements(0, i, width, 1, pixels);
            for(x = width; --x >= 0;) {
                color = pixels[x];

                // Check for transparency; we save one color-slot for it:
                if(color == (color & 0xffffff)) {
                    if(!found_tranparency) {
                        // Transparency needs its own slot, so 256 opaque colors already leave no
                        // room for it.
                        if(n_opaque == MAX_PALETTE_SIZE) {
                            // The ARGB buffer is written in full color; colorType stays 3 or 4.
                            return temp; // Too many colors to benefit from indexing.
                        } else {
                            found_tranparency = true;
                        }
                    }
                } else if(alpha && (color >>> 24) != 0xff) {
                    return temp; // Partial alpha needs the full-color ARGB buffer.
                } else {
                    // Add opaque values to sorted list:
                    if((pos = Arrays.binarySearch(opaque_values, color & 0xffffff)) < 0) {
                        // The transparent slot, once found, counts toward the 256 entries.
                        if((n_opaque + (found_tranparency?1:0)) < MAX_PALETTE_SIZE) {
                            pos = -(pos + 1); // "Insertion point"
                            if(pos < n_opaque) {
                                // Shifts the tail up one place to keep the list sorted.
                                System.arraycopy(opaque_values, pos, opaque_values, pos+1, n_opaque-pos);
                            }
                            opaque_values[pos] = (color & 0xffffff);
                            n_opaque++;
                        } else {
                            return temp; // Too many colors to benefit from indexing.
                        }
                    }
                }
            }
        }

        /* 
         * Create an indexed (palette) image...
         */

        // Set the palette size, allowing for a transparent index...
        //
        n_opaque = n_opaque + (found_tranparency ? 1 : 0);

        // Allocate RGB channels for the color palette:
        byte[] reds = new byte[n_opaque],
               grns = new byte[n_opaque],
               blus = new byte[n_opaque];

        // Populate color palette:
        x = n_opaque;
        if(found_tranparency) {
            while(--x >= 1) {
                color = opaque_values[x-1];
                // Entry x holds opaque_values[x-1] because index 0 is reserved for transparency.
                // Example: two colors plus transparency give a palette of 3, with the sorted
                // colors at 1 and 2.
                blus[x] = (byte) (color);
                grns[x] = (byte) (color >> 8);
                reds[x] = (byte) (color >> 16);
            }

            // Set the transparent color index:
            //
            // It's white, but could be anything, since alpha=0.
            //
            blus[0] = (byte)0xff;
            grns[0] = (byte)0xff;
            reds[0] = (byte)0xff;
        } else {
            while(--x >= 0) {
                color = opaque_values[x];
                blus[x] = (byte) (color);
                grns[x] = (byte) (color >> 8);
                reds[x] = (byte) (color >> 16);
            }
        }

        IndexColorModel idxColorMap
            = found_tranparency
                ? new IndexColorModel(8, n_opaque, reds, grns, blus, 0) // Transparent index color
                : new IndexColorModel(8, n_opaque, reds, grns, blus);   // Opaque...

        // Create the indexed image buffer...
        //
        BufferedImage indexedImage;
        indexedImage = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED, idxColorMap);
        raster = indexedImage.getRaster(); // Re-use this variable for the indexed image...

        byte[] opaqueRow = new byte[width];
        for(int i = height; --i >= 0;) {
            pixels = (int[]) temp.getRaster().getDataElements(0, i, width, 1, pixels);
            for(x = width; --x >= 0;) {
                if((color = pixels[x]) == (color & 0xffffff)) { // Transparent index...
                    opaqueRow[x] = 0;
                } else { // Opaque pixel...
                    // The palette index is the color's position in the sorted list, plus one when
                    // index 0 is transparent.
                    opaqueRow[x] = (byte) (Arrays.binarySearch(opaque_values, color & 0xffffff) + (found_tranparency?1:0));
                }
            }
    
            // Set the data elements in one fell swoop...
            raster.setDataElements(0, i, width, 1, opaqueRow);
        }
        
        transferType = raster.getTransferType(); // Immutable for given image buffer type.
        colorType = 1; // One palette index per pixel; requires palette...

        return indexedImage;
    }


    /**
     * Writes the palette data (PLTE chunk) so we can save an
     * indexed PNG file.  
     *
     * Also writes transparency (tRNS) data if index zero
     * is the transparent color.
     *
     * This method is called internally, if the image type is
     * an indexed color model.
     */
    private void writePalette(IndexColorModel idxColorMap) {
        // Get the palette data into 8-bit buffers:
        //
        final int MAPSIZE = idxColorMap.getMapSize();
        byte[] reds = new byte[MAPSIZE],
               grns = new byte[MAPSIZE],
               blus = new byte[MAPSIZE],
               pltData = new byte[MAPSIZE * 3];

        // Acquire R,G,B values from the color model's internal table:
        //
        idxColorMap.getReds(reds);
        idxColorMap.getGreens(grns);
        idxColorMap.getBlues(blus);

        // Organize colors as (red,green,blue) component sequence:
        for(int i = MAPSIZE, j; --i >= 0;) {
            // Palette entries are packed as RGB triples, e.g. 3 entries give 9 bytes.
            j = i + i + i; // 3*i
            pltData[j]   = reds[i];
            pltData[j+1] = grns[i];
            pltData[j+2] = blus[i];
        }

        // Write the PLTE chunk:
        writeInt(pltData.length, false);
        crc.reset();
        writeChunkType("PLTE", true);
        writeBytes(pltData, true);
        writeInt((int)crc.getValue(), false);

        /* 
         * Also write the 8-bit transparency array, if the image is transparent
         * and index zero is the transparent pixel:
         */
        if(alpha && idxColorMap.getTransparentPixel() == 0) {
            writeInt(1, false);
            crc.reset();
            writeChunkType("tRNS", true);
            writeByte(0, true); // Index color zero has zero opacity.       
            writeInt((int)crc.getValue(), false);
        }
    }

    /**
     * Uses the PNG compressor (java.util.zip.Deflater) to write pixel values
     * (a block of rows at a time) to the output stream, in one IDAT chunk.
     * This method is called internally.
     *
     * @see    java.util.zip.Deflater
     */
    @SneakyThrows
    private void writeImageData(BufferedImage img) {
        // Blocks are sized to keep each uncompressed block near 32767 bytes. Example: width 100
        // and colorType 3 give 32767/400 = 81 rows; a very wide image still gets at least one row.
        final int MAX_CHUNK_LENGTH = 32767;
        int startRow = 0,
            n_rows   = height,
            chunkLength,
            y, pos, dataPos;
        WritableRaster raster = img.getRaster();

        Deflater compressor = new Deflater(compression);
        ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
        // All blocks feed one deflate stream, so the whole image ends up in a single IDAT chunk
        // written after compression.
        DeflaterOutputStream zos = new DeflaterOutputStream(baos, compressor);

        boolean writeAlpha = alpha;
        // PLTE must come before IDAT. Per-pixel alpha is off because transparency goes through
        // tRNS.
        if(colorType == 1) {
		    // Include its palette, since we have an indexed image:
		    writePalette((IndexColorModel)img.getColorModel());
            writeAlpha = false;
        }

        /* Each pass through this loop:
         *  1. Gets raster data for a block of rows from the image.
         *  2. Prefixes each scan line with filter type 0 (none).
         *  3. Consolidates the scan lines to a single byte array.
         *  4. Compresses the byte array, writing the compressed data
         *     to the existing compressor / output stream.
         */
        for(; n_rows > 0; n_rows -= chunkLength) {
            // Measure the block of rows to compress (at least one row):
            chunkLength = Math.max(1, Math.min(MAX_CHUNK_LENGTH / (width * (colorType + 1)), n_rows));
            // Each row is one filter byte plus width*colorType sample bytes. Example: width 10,
            // colorType 3 and 2 rows give 62 bytes.
            byte[] filtered = new byte[width * chunkLength * colorType + chunkLength];

            // Get the physical raster data:
            byte[] byteData;
            int[] intData;
            if(transferType == DataBuffer.TYPE_BYTE) {
                byteData = (byte[]) raster.getDataElements(0, startRow, width, chunkLength, null);
                intData = null;
            } else {
                intData = (int[]) raster.getDataElements(0, startRow, width, chunkLength, null);
                byteData = null;
            }

            pos = 0;
            dataPos = 0;
            // y counts pixels, not rows; a filter byte goes in whenever a new row starts.
            for(y = 0; y < (width * chunkLength); y++) {
                // Each scan line starts with its filter type:
                if((y % width) == 0) {
                    filtered[pos++] = 0;
                }

                if(colorType == 1) {
                    filtered[pos++] = byteData[dataPos++];                          // Palette index
                } else if(transferType == DataBuffer.TYPE_BYTE) {
                    filtered[pos++] = byteData[dataPos++];
                    filtered[pos++] = byteData[dataPos++];
                    filtered[pos++] = byteData[dataPos++];
                    if(writeAlpha) {
                        filtered[pos++] = byteData[dataPos++];
                    } else {
                        dataPos++;
                    }
                } else {
                    // Red, green, blue, then alpha if needed:
                    filtered[pos++] = (byte) (intData[dataPos] >> 16);
                    filtered[pos++] = (byte) (intData[dataPos] >> 8);
                    filtered[pos++] = (byte) intData[dataPos];
                    if(writeAlpha) {
                        filtered[pos++] = (byte) (intData[dataPos] >>> 24);
                    }
                    dataPos++;
                }
            }

            // Compress the entire block of rows:
            zos.write(filtered, 0, pos);

            // Update the image scan line offset:
            startRow += chunkLength;
        }

        // Closing finishes the deflate stream; it must come before toByteArray, or the compressed
        // data is incomplete.
        zos.close();
        byte[] imgData = baos.toByteArray();
        int   dataLen  = imgData.length;

        writeInt(dataLen, false);
        crc.reset();
        writeChunkType("IDAT", true);
        writeBytes(imgData, dataLen, true);
        writeInt((int) crc.getValue(), false);

        compressor.end();
    }
}
