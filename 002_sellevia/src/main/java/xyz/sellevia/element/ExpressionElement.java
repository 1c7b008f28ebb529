/*
 * A template element that holds one expression query on top of what its stock-section base holds.
 * The parser fills the query when the element's property code for it comes up. The query is tried
 * after the base class when a traversal event arrives. It is written back as an EXPR attribute
 * only when it is non-empty. A copy gets its own query object, bound to the copy.
 */
package xyz.sellevia.element;

import java.io.IOException;

import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateQuery;
import xyz.sellevia.api.template.TemplateTraversal;

public class ExpressionElement extends AbstractStockSection {
  
  private TemplateQuery expression = new TemplateQuery(this, "Expression");
  
  public ExpressionElement() {}

  private ExpressionElement(ExpressionElement base) {
    super(base);
    // Replaces the query made by the field initializer with one built from the base's query and
    // owned by this copy.
    this.expression = new TemplateQuery(this, base.expression);
  }
  
  public final TemplateQuery getExpression() { return expression; }
  
  // === TemplateElement implementation ===
  @Override
  public final int getKind() { return 12; }
  @Override
  public final int getType() { return 7; }
  @Override
  public final TemplateElement copy() { return new ExpressionElement(this); }
  
  /**
   * Indexed by kind: kind 0 maps to noneTypes and kinds 1 through 21 to procTypes. getSubtypeIds
   * does no range check, so any other kind throws ArrayIndexOutOfBoundsException.
   */
  private static final int[][] kindTable = {
    ElementTypes.noneTypes,
    ElementTypes.procTypes,
    ElementTypes.procTypes,
    ElementTypes.procTypes,
    ElementTypes.procTypes,
    ElementTypes.procTypes,
    ElementTypes.procTypes,
    ElementTypes.procTypes,
    ElementTypes.procTypes,
    ElementTypes.procTypes,
    ElementTypes.procTypes,
    ElementTypes.procTypes,
    ElementTypes.procTypes,
    ElementTypes.procTypes,
    ElementTypes.procTypes,
    ElementTypes.procTypes,
    ElementTypes.procTypes,
    ElementTypes.procTypes,
    ElementTypes.procTypes,
    ElementTypes.procTypes,
    ElementTypes.procTypes,
    ElementTypes.procTypes,
  };
  
  @Override public final int[] getSubtypeIds(int kind) { return kindTable[kind]; }
  
  // === Node implementation ===
  @Override
  protected final boolean handleEvent(TemplateTraversal ev) {
    // The base class sees the event first; the expression is tried only when the base does not
    // consume it.
    if (super.handleEvent(ev)) {
      return true;
    }
    return expression.matchEvent(ev, getContext());
  }

  @Override
  public final boolean readProperty(int code, TemplateParser p) throws IOException, TemplateException { 
    switch (code) {
      
      case 2142709:
        // Binds the quoted value after '=' to the query and records the lines it spans.
        p.readTextBinding(expression);
        return true;

      default:
        // Unknown codes go to the base class; if it also returns false, readElement reports a
        // syntax error.
        return super.readProperty(code, p);
    }
  }
  
  @Override
  protected final void writeAttributes(IndentWriter tw) {
    super.writeAttributes(tw);
    
    // An empty expression produces no attribute in the output.
    if (expression.isNotEmpty()) {
      tw.writeTemplateAttribute(expression, "EXPR");
    }
  }
}
