/*
 * Gives document models a base that acts as its own sole FlexQueryContext. getName, getId and
 * lookup answer null, and close does nothing. createElement throws DSMException unless a subclass
 * overrides it, and the type, root and selection are left to subclasses.
 */
package xyz.sellevia.api.dsm;

import xyz.sellevia.api.flexquery.FlexQueryContext;
import xyz.sellevia.api.generator.GOMElementType;

public abstract class AbstractDSM
    implements DSM, FlexQueryContext {

  public final String getName() {
    return null;
  }

  public final String getId() {
    return null;
  }

  public final FlexQueryContext[] getContexts() {
    return new FlexQueryContext[]{this};
  }

  public TreeElement createElement(GOMElementType gomElementType)
      throws DSMException {
    throw new DSMException("#CUSTOM elements are not supported!");
  }

  public final void close() {
  }

  public final String lookup(int key) {
    return null;
  }
}
