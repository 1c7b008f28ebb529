package xyz.sellevia.api.flexquery;

public class PropertyDef  {

  /** Name of the Property. */
  public String name;

  /** Type of the Property. */
  public Class type;

  /** Flag bits of the Property: 0x01 write-only, 0x02 read-only, 0x10 assignable. */
  public int flags;

  /** PropertyHandler used to evaluate Property Values. */
  public PropertyHandler handler;

  public PropertyDef(String name, Class type, PropertyHandler handler) {
    this.name = name;
    this.type = type;
    this.flags = 0;
    this.handler = handler;
  }

  public PropertyDef(String name, Class type, int flags, PropertyHandler handler) {
    this.name = name;
    this.type = type;
	this.flags = flags;
    this.handler = handler;
  }

  /**
   * Leaves name null and flags 0; MultiPropertyDef uses this and builds the named defs in
   * expand().
   */
  protected PropertyDef( Class type, PropertyHandler handler) {
    this.type = type;
    this.handler = handler;
  }

}
