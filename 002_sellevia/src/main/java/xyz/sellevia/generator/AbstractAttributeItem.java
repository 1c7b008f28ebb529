package xyz.sellevia.generator;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.dsm.Element2;

/**
 * Base class for queries that refer to an attribute
 * by a name expression.
 *
 */
public abstract class AbstractAttributeItem extends BaseQuery {
  protected String name = null;
  protected FlexQuery nameQuery;
  protected boolean negated;
  protected Element2[] flagTargets = null;
  protected FlexQuery flagQuery;

  public AbstractAttributeItem(Class ftClass) {
    super(ftClass);
  }

  public AbstractAttributeItem() {
    super();
  }

  @Override
  public FlexQuery resolve(QueryState query, GOMElementType elementType) throws FlexQueryException {
    FlexQuery target = null;
    FlexQuery operand = null;
    // A string first argument (the attribute name) means the target is implicit; otherwise
    // args[0] is the target and args[1] the name expression.
    if (args[0].getType() == xyz.sellevia.api.flexquery.ValueTypes.STRING) {
      target = null; // operand is omitted
      operand = args[0];
    }
    else {
      target = args[0];
      operand = args[1];
      // The given element type describes the implicit target, so it no longer applies once a
      // target is explicit.
      elementType = null;
    }
    // When the operand is not constant, this item is returned unresolved.
    if (!operand.isConstant(query)) return this;
    String name;
    try {
      name = ((String) operand.evaluate(query)).trim();
    }
    catch (SelleViaException ex) {
      throw new FlexQueryException(ex, operand);
    }
    if (query.isLenient()) {
      this.name = name;
      this.nameQuery = operand;
      // The name is negated when the element type is unknown or does not define this attribute.
      this.negated = elementType == null || !elementType.hasAttrDef(name);
      return this;
    }
    return setName(name, target);
  }

  /**
   * The base version stores only the name and ignores the second argument.
   */
  protected FlexQuery setName(String name, FlexQuery nameQuery) {
    this.name = name;
    return this;
  }

  @Override
  public final void prepare(TemplateTraversal tt) {
    switch (tt.kind) {
      case 1:
       if (flagTargets != null) {
         for (Element2 target : flagTargets) {
           target.emitQuery(tt, flagQuery);
         }
       }
       break;
      case 2:
       // Nothing is indexed until a name has been resolved.
       if (name != null) {
         // Negated names are indexed with 1, others with 0.
         tt.addQueryIndexed(nameQuery, name, negated ? 1 : 0);
       }
       break;
    }
  }
}
