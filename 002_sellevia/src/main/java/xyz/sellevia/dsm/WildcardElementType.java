package xyz.sellevia.dsm;

import xyz.sellevia.api.dsm.AbstractElementType;
import xyz.sellevia.api.dsm.DSMElement;
import xyz.sellevia.util.PathUrlUtil;

/**
 * The wildcard element type "&lt;ANY&gt;" that accepts every element.
 */
public final class WildcardElementType extends AbstractElementType
{
  /**
   * Returns the element local name.
   */
  @Override
  public final String getElementName ()
  {
    // A fixed local name shared by all instances.
    return "<ANY>";
  }

  /**
   * Returns the description text loaded from the wildcard resource.
   */
  @Override
  public final String getName ()
  {
    // Returns the resource text rather than the "<ANY>" local name.
    return
        PathUrlUtil.readResourceText (getClass (),
                          "/xyz/sellevia/resources/doc/refs/wildcard_et.htm");
  }

  /**
   * Always return 'true' for WildcardElementType.
   */
  @Override
  public final boolean acceptsElement (DSMElement attr)
  {
    return true;
  }
}
