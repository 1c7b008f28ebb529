package xyz.sellevia.generator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import xyz.sellevia.api.util.Binary;
import xyz.sellevia.util.MeasureUnit;

/**
 *  Information about an image read from a stream, from a file, an URL
 *  or binary data.
 */
public final class StreamImageInfo extends ImageInfo {

  /**
   * Set by openStream(); closeStream() closes and clears it.
   */
  private InputStream stream;

  /** Image source file, or null (not from file) */
  private File file = null;

  /** whether the source file is deleted by deleteFile() */
  private boolean deleteOnClose;

  /** Image source URL, or null (not from URL) */
  private URL url = null;

  /** Image source binary data, or null */
  private Binary binary = null;


  /** Constructor */
  public StreamImageInfo() {}

  /**
   *  Constructor. The stream will be opened when you call
   *  {@link #openStream() openStream}().
   */
  public StreamImageInfo(File aFile, boolean deleteAfterClosingStream,
      int imageType) {
    // openStream() tries the sources in the order file, URL, binary.
    file = aFile;
    deleteOnClose = deleteAfterClosingStream;
    format = imageType;
  }

  /**
   *  Constructor. The stream will be opened when you call
   *  {@link #openStream() openStream}().
   */
  public StreamImageInfo(URL srcUrl, int imageType) {
    url = srcUrl;
    format = imageType;
  }

  /**
   *  Constructor. The stream will be opened when you call
   *  {@link #openStream() openStream}().
   */
  public StreamImageInfo(Binary blob, int imageType) {
    binary = blob;
    format = imageType;
  }
  
  /** Loads the image size from the source file or URL. */
  final void loadSource(MeasureUnit mu) {
    // Binary data is not measured here, so its size stays zero, meaning unknown.
    if (file != null)
      loadFile(mu, file.getPath());
    else if (url != null)
      loadUrl(mu, url);
  }

  /** Opens an input stream for the image. */
  public final InputStream openStream() {
    // An IOException while opening yields null.
    try {
      if (file != null)
        stream = new FileInputStream(file);
      else if (url != null)
        stream = url.openStream();
      else if (binary != null)
        stream = new ByteArrayInputStream(binary.getBytes());
    }
    catch (IOException e) {
      stream = null;
    }

    return stream;
  }

  /** Closes the stream. */
  public final void closeStream() {
    if (stream != null) {
      try {
        // Close errors are ignored. The field is cleared either way, so a second call does
        // nothing.
        stream.close();
      }
      catch (IOException e) {}
      stream = null;
    }
  }

  /**
   *  If the {@link #deleteOnClose deleteOnClose} flag is set, closes the
   *  stream and deletes the source file.
   */
  public final void deleteFile() {
    // The stream is closed before deleting so the file is not held open. file is cleared so later
    // calls do nothing.
    if (file != null && deleteOnClose) {
      closeStream();
      file.delete();
      file = null;
    }
  }

} // StreamImageInfo
