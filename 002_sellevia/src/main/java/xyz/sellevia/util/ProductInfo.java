/*
 * Descriptor for a named product whose priority is the given version. Its description and
 * extension come from MathUtil, and getOrder returns the same constant that getExtension passes to
 * MathUtil.
 */
package xyz.sellevia.util;

final class ProductInfo
  implements Descriptor
{
  private String name;
  private int version;
  
  ProductInfo (String name, int version)
  {
    this.name = name;
    this.version = version;
  }
  
  public final String getName ()
  {
    return name;
  }
  
  public final String getDescription ()
  {
    return MathUtil.description ();
  }

  public final int getOrder ()
  {
    return 18022400;
  }
  
  public final String getExtension ()
  {
    return MathUtil.extension (name, 18022400);
  }
  
  public final int getPriority ()
  {
    return version;
  }
}
