package xyz.sellevia.api.flexquery;

public class PropertyDef  {

  /** Name of the Property. */
  public String name;

  /** Type of the Property. */
  public Class type;

  /** Index of the Property. */
  public int index;

  /** PropertyHandler used to evaluate Property Values. */
  public PropertyHandler handler;

  public PropertyDef(String name, Class type, PropertyHandler handler) {
    this.name = name;
    this.type = type;
    this.index = 0;
    this.handler = handler;
  }

  public PropertyDef(String name, Class type, int index, PropertyHandler handler) {
    this.name = name;
    this.type = type;
	this.index = index;
    this.handler = handler;
  }

  /**
   * Leaves name null and index 0; MultiPropertyDef uses this and builds the named defs in
   * expand().
   */
  protected PropertyDef( Class type, PropertyHandler handler) {
    this.type = type;
    this.handler = handler;
  }

}
