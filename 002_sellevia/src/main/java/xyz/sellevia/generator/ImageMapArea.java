package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.PropertyDef;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.api.generator.GOMImageMapArea;
import xyz.sellevia.api.generator.ImageAreaBase;
import xyz.sellevia.api.generator.ImageAreaRect;

/**
 *  Implementation of the {@link GOMImageMapArea} object.
 */
public final class ImageMapArea implements GOMImageMapArea {

  private ImageAreaBase area;
  private GOMElement element;
  private Object[] params;
  

  /** Constructor. */
  ImageMapArea(ImageAreaBase ctx, GOMElement elem, Object[] prm) {
    area = ctx;
    element = elem;
    params = prm;
  }

  /** Constructor. */
  private ImageMapArea() {}

  /** Returns an instance from the pool (or new instance). */
  static ImageMapArea obtain() {
    // The pool may be empty and return null; the new instance then has all fields null until
    // init() is called.
    ImageMapArea res = (ImageMapArea) RenderContext.argPool.pop();
    return res != null ? res : new ImageMapArea();
  }

  /** Releases references, then returns this instance to the pool. */
  final void recycle() {
    // References are cleared before pooling so a pooled instance keeps nothing alive. The instance
    // must not be used after recycle().
    area = null;
    element = null;
    params = null;

    RenderContext.argPool.push(this);
  }

  /** Re-initializes existing instance. */
  final void init(ImageAreaBase ctx, GOMElement elem, Object[] prm) {
    // Sets the same three fields as the constructor; call it after obtain().
    area = ctx;
    element = elem;
    params = prm;
  }

  /** Returns image map area definition. */
  @Override
  public final ImageAreaRect getArea() {
    // An instance without an area reports none.
    return area != null
        ? area.getArea() : null;
  }

  /** returns the element associated with this image map area. */
  @Override
  public final GOMElement getElement() {
    return element;
  }

  /**
   *  Returns the parameters associated with this image map area.
   */
  @Override
  public final Object[] getAreaValues() {
    return params;
  }

  /** Registers GOMImageMapArea properties. */
  static void registerProperties(FunctionRegistry reg) {
    // Each property name is bound to a handler that reads the area passed as base. param yields
    // only the first value, params the whole array.
    reg.declareProperties(GeneratorConstants.PROPERTY_SCOPE, GOMImageMapArea.CLASS, new PropertyDef[] {
      // GOMImageMapArea
      new PropertyDef("bounds", ImageAreaRect.CLASS, new ImageMapBoundsHandler()),
      new PropertyDef("referencedElement", GOMElement.CLASS, new ImageMapElementHandler()),
      new PropertyDef("param", ValueTypes.OBJECT, new ImageMapParamHandler()),
      new PropertyDef("params", ValueTypes.OBJECT_ARRAY, new ImageMapParamsHandler())
    });
  }

} // ImageMapArea
