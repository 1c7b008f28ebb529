package xyz.sellevia.generator;

/**
 * The image file the image writer saved for a generator element, kept in the render context's
 * caches so that an element's image is written once per directory and copied to other ones.
 */
final class CachedImageEntry extends FileImageInfo {

  /** A copy of a cached image under a new path (the file is copied). */
  CachedImageEntry(CachedImageEntry src, String targetFile) {
    super(src, targetFile);
  }

  /** The image just saved for the element at the path, of the given image type. */
  CachedImageEntry(GenElement element, String path, int imageType) {
    super(path);
    format = imageType;
  }

  /** An element whose image could not be saved: no file. */
  CachedImageEntry(GenElement element) {
    super();
  }
}
