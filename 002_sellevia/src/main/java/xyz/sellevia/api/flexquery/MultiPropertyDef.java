package xyz.sellevia.api.flexquery;

import java.util.ArrayList;
import java.util.List;

/**
 * Several Properties sharing one type and handler.
 */

public final class MultiPropertyDef extends PropertyDef {

  private String [] names;
  private int  [] flags;

  public MultiPropertyDef(String [] names, int [] flags, Class type,
    PropertyHandler handler) {

    super(type, handler);
    this.names = names;
    this.flags = flags;
  }

  /** Return a single PropertyDef for each name. */
  public final List expand() {
    // Builds a new list on each call; flags needs an entry per name, and every def shares type
    // and handler.
    List list = new ArrayList();
    for (int i = 0; i<names.length; i++)
      list.add(new PropertyDef(names[i], type, flags[i], handler));
    return list;
  }

}
