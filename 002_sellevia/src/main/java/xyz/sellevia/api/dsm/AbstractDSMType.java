/*
 * Supplies default DSMType behaviour: no versioning, no image provider, and each custom element
 * class supported as itself. It also maps between schema type codes and the ValueTypes classes in
 * both directions. The two mappings are not inverses: code 7 (time) maps to DATE and DATE maps
 * back to 6, while codes 10 to 13 map to OBJECT, which maps back to 13.
 */
package xyz.sellevia.api.dsm;

import xyz.sellevia.api.flexquery.ValueTypes;

public abstract class AbstractDSMType
    implements DSMType {

  public boolean isVersioned() {
    return false;
  }

  public Class[] getSupportedClasses(Class customElementClass) {
    return new Class[]{customElementClass};
  }

  public DSMImageProvider getImageProvider() {
    return null;
  }

  /**
   * Compares the fully qualified class name of the current provider with the given name. With the
   * default null provider the answer is false for any name.
   */
  public final boolean isImageProvider(String name) {
    DSMImageProvider imageProvider;

    if ((imageProvider = getImageProvider()) != null) {
      if (imageProvider.getClass().getName().equals(name))
        return true;
    }

    return false;
  }

  // type codes are indexes into SchemaTypes.TYPE_NAMES
  public Class getJavaClass(int schemaTypeCode) {
    Class javaClass;

    switch (schemaTypeCode) {
      case 5: // boolean
        javaClass = ValueTypes.BOOLEAN;
        break;
      case 4: // integer
        javaClass = ValueTypes.INTEGER;
        break;
      case 3: // number
        javaClass = ValueTypes.NUMBER;
        break;
      case 6: // date
      case 7: // time
      case 8: // dateTime
        javaClass = ValueTypes.DATE;
        break;
      case 9: // Binary
        javaClass = ValueTypes.BINARY;
        break;
      case 2: // string
        javaClass = ValueTypes.STRING;
        break;
      case 0: // unknown
      case 1: // void
        javaClass = null;
        break;
      // Codes 10 to 13 all map to OBJECT.
      default: // all other codes
        javaClass = ValueTypes.OBJECT;
    }

    return javaClass;
  }

  /**
   * STRING, BOOLEAN and INTEGER must be the exact class, while NUMBER, DATE and BINARY also accept
   * subclasses. The exact INTEGER test runs before the NUMBER test, so INTEGER gets 4 even if
   * NUMBER is assignable from it, and any unmatched class falls to 13.
   */
  public int getTypeCode(Class javaClass) {
    int schemaType;

    if (javaClass == ValueTypes.STRING)
      schemaType = 2; // string
    else if (javaClass == ValueTypes.BOOLEAN)
      schemaType = 5; // boolean
    else if (javaClass == ValueTypes.INTEGER)
      schemaType = 4; // integer
    else if (ValueTypes.NUMBER.isAssignableFrom(javaClass))
      schemaType = 3; // number
    else if (ValueTypes.DATE.isAssignableFrom(javaClass))
      schemaType = 6; // date
    else if (ValueTypes.BINARY.isAssignableFrom(javaClass))
      schemaType = 9; // Binary
    else
      schemaType = 13; // Object

    return schemaType;
  }
}
