package xyz.sellevia.generator;

import java.util.List;

import xyz.sellevia.api.dsm.DSMElement;
import xyz.sellevia.api.generator.ImageAreaBase;
import xyz.sellevia.api.generator.ImageMapHandler;

/**
 * Collects the areas an image provider renders for the image of an element: each handled area
 * becomes an ImageMapArea over the area's element, wrapped in the document of the owner element.
 */
final class ItemCollector implements ImageMapHandler {

  private final GenElement owner;
  private final List areas;

  ItemCollector(GenElement owner, List areas) {
    this.owner = owner;
    this.areas = areas;
  }

  @Override
  public final void handle(ImageAreaBase entry, DSMElement el, Object[] preset) {
    areas.add(new ImageMapArea(entry, GenElement.create(owner.docContext, el), preset));
  }
}
