package xyz.sellevia.generator;

import java.awt.Image;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import xyz.sellevia.element.Size;
import xyz.sellevia.util.ImageUtil;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.MeasureUnit;
import xyz.sellevia.util.PathUrlUtil;

/**
 *  Information about an image.
 */
public class ImageInfo {

  /** Image type; 0 until it is determined from the file name. */
  public int format = 0;

  /** header state: 2 if the header carried the bounds signature, 1 if not */
  public int state = 0;

  /** width in current measure unit. Zero is unknown. */
  private float unitWidth;

  /** height in current measure unit. Zero is unknown. */
  private float unitHeight;

  /** image width in pixels. Zero is unknown. */
  public int pixelWidth;

  /** image height in pixels. Zero is unknown. */
  public int pixelHeight;

  public float scale;

  /** width of the image as last rendered, in current measure unit; 0 when rendering failed */
  public float renderedWidth;

  /** Path to the image. */
  public String path = null;

  /** Constructor */
  public ImageInfo() {}

  /** Copy constructor */
  public ImageInfo(ImageInfo src) {
    format = src.format;
    state = src.state;
    unitWidth = src.unitWidth;
    unitHeight = src.unitHeight;
    pixelWidth = src.pixelWidth;
    pixelHeight = src.pixelHeight;
    path = src.path;
  }

  /** Returns image size in current measure units. */
  public final Size getSize() {
    return new Size(unitWidth, unitHeight);
  }

  /** Sets image size, given in pixels. */
  final void setSize(MeasureUnit mu, int width, int height) {
    pixelWidth = width;
    pixelHeight = height;
    unitWidth = mu.fromPixels(width);
    unitHeight = mu.fromPixels(height);
  }

  /** Takes the image size from a loaded image. */
  private void readFromImage(MeasureUnit mu, Image img) {
    if (img != null) {
      pixelWidth = img.getWidth(null);
      pixelHeight = img.getHeight(null);
    }
    else
      pixelWidth = pixelHeight = 0;
    unitWidth = mu.fromPixels(pixelWidth);
    unitHeight = mu.fromPixels(pixelHeight);
  }

  /** Reads the image size from the image header. */
  private void readHeader(MeasureUnit mu, InputStream in) throws IOException {
    byte[] bytes;
    // Reads little-endian header fields from the current stream position, so the stream must start
    // at the file's first byte. Formats other than 1 and 2 leave the size untouched.
    switch (format) {
      case 1:
        // Only the first 4 bytes are compared with the WMF signature, and state records whether
        // they matched.
        bytes = PathUrlUtil.readHeaderBytes(in, 0, 4);
        if (MathUtil.matches(bytes, GeneratorConstants.WMF_SIGNATURE)) {
          state = 2;
          // After the signature, 2 bytes are skipped. Then come four 16-bit bounds, made signed by
          // the short casts, and a fifth 16-bit value that divides their span.
          PathUrlUtil.skipExactly(in, 2);
          short x1 = (short) PathUrlUtil.readLittleEndian(in, 2);
          short y1 = (short) PathUrlUtil.readLittleEndian(in, 2);
          short x2 = (short) PathUrlUtil.readLittleEndian(in, 2);
          short y2 = (short) PathUrlUtil.readLittleEndian(in, 2);
          short gdi = (short) PathUrlUtil.readLittleEndian(in, 2);

          // Example: x1=0, x2=2880, gdi=1440 gives 2 inches, which is converted to points and then
          // to the current unit and rounded.
          unitWidth = mu.roundToUnit(mu.fromPoints(
              MeasureUnit.inchesToPoints((float) (x2 - x1) / gdi)));
          // Pixels are derived from the rounded unit width, so the two sizes agree.
          pixelWidth = mu.toPixels(unitWidth);
          unitHeight = mu.roundToUnit(mu.fromPoints(
              MeasureUnit.inchesToPoints((float) (y2 - y1) / gdi)));
          pixelHeight = mu.toPixels(unitHeight);
        }
        else
          state = 1;
        break;

      case 2:
        // Skips 8 bytes, reads four 32-bit little-endian bounds and skips 16 more. The EMF
        // signature is then checked at that position, and the bounds are used only if it matches.
        PathUrlUtil.skipExactly(in, 8);
        int x1 = PathUrlUtil.readLittleEndian(in, 4);
        int y1 = PathUrlUtil.readLittleEndian(in, 4);
        int x2 = PathUrlUtil.readLittleEndian(in, 4);
        int y2 = PathUrlUtil.readLittleEndian(in, 4);
        PathUrlUtil.skipExactly(in, 16);

        bytes = PathUrlUtil.readHeaderBytes(in, 0, 4);
        if (MathUtil.matches(bytes, GeneratorConstants.EMF_SIGNATURE)) {
          // The bounds count as pixels directly; x1=0, x2=640 gives width 640.
          pixelWidth = x2 - x1;
          pixelHeight = y2 - y1;
          unitWidth = mu.fromPixels(pixelWidth);
          unitHeight = mu.fromPixels(pixelHeight);
        }
        break;
    }
  }


  /** Loads the image from a file and extracts its width and height. */
  final void loadFile(MeasureUnit mu, String fileName) {
    // A format set beforehand is kept; only 0 is replaced by the type inferred from the extension.
    if (format == 0)
      format = GomRegistrar.imageTypeByExtension(fileName);

    switch (format) {
      case 1:
      case 2:
        // Any read failure, including a short file, is swallowed, and the sizes keep their
        // previous values.
        try (FileInputStream fis = new FileInputStream(fileName)) {
          readHeader(mu, fis);
        }
        catch (Exception e) {
          // NOP: leave image size undefined
        }
        break;

      default:
        // All other formats are decoded in full to learn the size.
        readFromImage(mu, ImageUtil.loadImage(fileName));
        break;
    }
  }


  /** Loads the image from an URL and extracts its width and height. */
  final void loadUrl(MeasureUnit mu, URL url) {
    // A null URL leaves the format at 0, which selects the default branch.
    if (format == 0)
      format = url != null
        ? GomRegistrar.imageTypeByExtension(url.getFile()) : 0;

    switch (format) {
      case 1:
      case 2:
        try {
          // The stream is closed even when header parsing throws.
          InputStream in = url.openStream();
          try {
            readHeader(mu, in);
          }
          finally {
            if (in != null) in.close();
          }
        }
        catch (Exception e) {
          // NOP: leave image size undefined
        }
        break;

      default:
        readFromImage(mu, ImageUtil.loadImage(url));
        break;
    }
  }

} // ImageInfo
