/*
 * Chooses and runs the stock-section a template element invokes. prepare resolves the name,
 * parameter and context expressions from the selector source, and it must come before the accept
 * and count calls. Each of those calls resolves a context element and a stock-section, runs the
 * match, and then resets the section if it is the cached current one or releases it otherwise.
 * Mode 0 uses the fixed section; mode 1 looks the section up in the generator's style map by an
 * evaluated name.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.element.AbstractStockSection;
import xyz.sellevia.element.StockSectionSelector;
import xyz.sellevia.element.TemplateElement;
import xyz.sellevia.util.StringUtil;

public final class SectionSelector implements InvocationStrategy {
  private StockSectionSelector source;
  private TemplateElement selectorOwner;
  private AbstractGenerator owner;
  // 0: fixed stock-section, 1: stock-section named by an expression
  private int mode;
  private FlexQuery sectionQuery = null;
  private FlexQuery paramsQuery = null;
  private FlexQuery contextQuery = null;
  /**
   * The first section obtained is cached here and reused while still available. Sections obtained
   * in its place are released after each use.
   */
  StockSection current = null;

  SectionSelector(StockSectionSelector source, AbstractGenerator owner) {
    this.source = source;
    this.selectorOwner = source.getOwner();
    this.owner = owner;
  }

  @Override
  public final void prepare() throws TemplateException {
    QueryState query = owner.getQueryContext();
    // This local shadows the generator field; it is the element the expressions are resolved
    // against.
    Element2 owner = source.getOwnerElement();
    mode = source.getMode();
    // The name expression is resolved only in mode 1, so sectionQuery stays null in mode 0.
    if (mode == 1) sectionQuery = source.getNameExpr().resolveQueryChecked(query, owner);
    paramsQuery = source.getParamsExpr().resolveQueryChecked(query, owner);
    contextQuery = source.getContextExpr().resolveQueryChecked(query, owner);
  }

  @Override
  public final boolean isDeferred() {
    // Name-driven selection is always deferred, because the section is known only when the name is
    // evaluated.
    if (mode == 1) return true;
    AbstractStockSection section = source.getSection();
    // A fixed section is deferred when its state is 1 or when its own condition is already
    // expanded.
    if (section != null
        && (section.getState() == 1 || ((Resolver) section).getCondition().expanded)) {
       return true;
    }
    return false;
  }

  private StockSection resolveSection(GeneratorContext query) throws GeneratorException {
    StockSection state = null;
    switch (mode) {
      case 0:
        if (current != null && current.available) {
          state = current;
        }
        else {
          // When the cached section is busy, a new one is obtained; it becomes current only if
          // nothing was cached yet.
          state = StockSection.obtain(source.getSection());
          if (current == null) current = state;
        }
        break;
      case 1:
        // evaluate section name as an expression
        AbstractStockSection section = null;
        String name;
        // A blank or whitespace-only name leaves section null, so the method returns null and
        // callers report no match.
        if (sectionQuery != null
            && (name = query.evaluateToString(sectionQuery).trim()).length() > 0) {
          if ((section = (AbstractStockSection) owner.styleMap.get(name)) == null) {
            String message = "Unknown stock-section '%1%'";
            message = StringUtil.substituteOne(message, name);
            throw new GeneratorException(message, source.getNameExpr());
          }
        }
        if (section != null) {
          if (current != null && current.available) {
            state = current;
            // The reused cached section is rebound to the newly named section before use.
            state.bindScope(section);
          }
          else {
            state = StockSection.obtain(section);
            if (current == null) current = state;
          }
        }
        break;
    }
    return state;
  }

  private GenElement resolveContext(GeneratorContext query) throws GeneratorException {
    GenElement contextElement;
    if (contextQuery != null) {
      contextElement = query.evaluateElement(contextQuery, source.getContextElement());
    }
    else {
      contextElement = query.currentElement();
    }
    return contextElement;
  }

  private Object[] evalParams(GeneratorContext query) throws GeneratorException {
    Object[] params = null;
    if (paramsQuery != null) {
      // The parameter expression's value is cast to Object[]; without a parameter expression,
      // params stay null.
      params = (Object[]) query.evaluateObject(paramsQuery);
    }
    return params;
  }

  @Override
  public final boolean accepts(GeneratorContext query) throws GeneratorException {
    GenElement context = resolveContext(query);
    if (context == null) return false;
    StockSection section = resolveSection(query);
    if (section == null) return false;
    boolean accepted = section.matchesWithContext(query, selectorOwner, context, evalParams(query));
    if (section == current) {
      section.reset();
    }
    else {
      section.release();
    }
    return accepted;
  }

  @Override
  public final boolean accepts(GeneratorContext query, boolean flag) throws GeneratorException {
    GenElement context = resolveContext(query);
    if (context == null) return false;
    StockSection section = resolveSection(query);
    if (section == null) return false;
    boolean accepted = section.matchesWithFlag(query, selectorOwner, context, evalParams(query), flag);
    if (section == current) {
      section.reset();
    }
    else {
      section.release();
    }
    return accepted;
  }

  @Override
  public final int countMatches(GeneratorContext query) throws GeneratorException {
    GenElement context = resolveContext(query);
    if (context == null) return 0;
    StockSection section = resolveSection(query);
    if (section == null) return 0;
    int matchCount = section.countWithContext(query, selectorOwner, context, evalParams(query));
    if (section == current) {
      section.reset();
    }
    else {
      section.release();
    }
    return matchCount;
  }
}
