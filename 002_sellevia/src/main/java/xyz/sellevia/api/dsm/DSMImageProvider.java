/*
 * Declares a source of images for elements: whether it can serve an element, preparing and
 * releasing an image, its MIME type, title and size, and writing or rendering it.
 */
package xyz.sellevia.api.dsm;

import java.io.OutputStream;

import xyz.sellevia.api.generator.ImageMapHandler;

public interface DSMImageProvider {

  Class selfClass = DSMImageProvider.class;

  boolean canProvide(DSMElement element);

  void provide(DSMElement element);

  void release();

  String getMimeType();

  String getTitle();

  void writeTo(OutputStream stream);

  void render(DSMElement element, ImageMapHandler imageMapper) throws DSMException;

  int getWidth();

  int getHeight();
}
