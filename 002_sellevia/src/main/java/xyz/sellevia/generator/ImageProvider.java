package xyz.sellevia.generator;

import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.element.Size;
import xyz.sellevia.util.property.ValueStore;

/**
 *  Interface that any object must implement to provide an image for
 *  rendering.
 */
public interface ImageProvider extends ValueStore {

  /** Returns the image kind. */
  int getKind();

  /** Prepares to render the image. */
  void beginNode(GeneratorContext ctx);

  /** Finishes rendering the image. */
  void endNode(GeneratorContext ctx);

  /**
   *  Creates the image that needs to be rendered.
   *
   *  @param  creator  generator context
   *  @param  hint  the display size for the image
   */
  FileImageInfo createImage(GeneratorContext creator, Size hint)
      throws GeneratorException;

  /**
   *  Creates an input stream for the image that needs to be rendered
   *  (not saved as file).
   *
   *  @param  creator  generator context
   *  @param  hint  the display size for the image
   */
  StreamImageInfo createStream(GeneratorContext creator, Size hint)
      throws GeneratorException;

  /** returns [alt] image description */
  String getAltText(GeneratorContext creator)
      throws GeneratorException;

  /** returns [title] image title */
  String getTitle(GeneratorContext creator)
      throws GeneratorException;

  /** Checks whether image map is defined for the image. */
  boolean hasImageMap();

  /**
   *  Returns the image map areas, or null if no image map is defined.
   */
  LinkTarget[] getImageMapAreas(GeneratorContext creator)
      throws GeneratorException;

} // ImageProvider
