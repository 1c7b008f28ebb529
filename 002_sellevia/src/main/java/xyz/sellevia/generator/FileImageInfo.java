package xyz.sellevia.generator;

import java.io.File;

import xyz.sellevia.util.MeasureUnit;
import xyz.sellevia.util.PathUrlUtil;

/**
 *  Information about an image saved as a filesystem file.
 */
public class FileImageInfo extends ImageInfo {

  /** Path to the image file. */
  public String filePath = null;

  /** Constructor */
  public FileImageInfo() {}

  /** Constructor */
  public FileImageInfo(String clientFilePath) {
    // A null or empty path leaves filePath null, so loadFromFilePath() does nothing.
    if (clientFilePath != null && clientFilePath.length() > 0)
      filePath = clientFilePath;
  }

  /** Constructor */
  public FileImageInfo(FileImageInfo src, String targetFile) {
    super(src);
    if (src.filePath != null) {
      // The source file is copied to targetFile, and the copy becomes this image's path. Without a
      // source path nothing is copied and filePath stays null.
      PathUrlUtil.copyFile(
          new File(src.filePath),
          new File(targetFile),
          true);
      filePath = targetFile;
    }
  }

  /** Loads the image size from the image file. */
  final void loadFromFilePath(MeasureUnit mu) {
    if (filePath != null)
      loadFile(mu, filePath);
  }

} // FileImageInfo
