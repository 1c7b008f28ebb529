package xyz.sellevia.dsm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import xyz.sellevia.api.dsm.ChildDefinition;
import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.generator.AttributeCalculator;
import xyz.sellevia.generator.FieldQuery;
import xyz.sellevia.generator.FormulaValue;
import xyz.sellevia.generator.GomRegistrar;
import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.StringUtil;

/**
 * One attribute of an element type. equals compares name and value type, while compareTo orders by
 * display name ignoring case, so the two use different keys.
 */
public final class AttributeDef extends ValueSpec implements Comparable
{
  static final List EMPTY_CHILDREN = new ArrayList();
  
  private DsmSchema context;

  private Element2 elementType;
  private ChildDefinition definition;
  
  private String name;
  private List overriders = null;
  Element2 inheritedFrom = null;

  private AttributeCalculator calculator;
  
  /**
   * Builds the attribute from a schema definition. If the formula compiles to a query, the
   * calculator is a FormulaValue. Otherwise a GomRegistrar over the definition is used.
   */
  AttributeDef(Element2 elementType, ChildDefinition definition)
  throws DSMException {
    super(definition);
    this.context = elementType.scope;
    this.elementType = elementType;
    this.definition = definition;
    this.name = definition.getName();
    this.inheritedFrom = elementType;
    
    // formulaExpr and query are inherited. When compileFormula leaves query null, execution falls
    // through to the default calculator below.
    if (formulaExpr != null) {
      try {
        compileFormula(context);
        if (query != null) {
          calculator = new FormulaValue(query, this);
          // Returning here skips the default calculator assignment.
          return;
        }
      }
      
      catch (FlexQueryException fqexc) {
        // %1% to %4% are filled in order from args: attribute name, element type name, expression,
        // then the parser message.
        String errorDef =
          "Invalid formula expression for calculated attribute '%1%'"
          + " in ElementType '%2%':\n'%3%'\n%4%";
        
        String[] args = { name, elementType.getName(), formulaExpr, fqexc.getMessage() };
        throw new DSMException(StringUtil.format(errorDef,args));
      }
    }
    
    
    calculator = (definition != null) ?
      (new GomRegistrar(definition))
      : new FieldQuery(name);
  }
  
  /**
   * Inline attribute with no definition. isInline is true, the display name is the raw name, and
   * the element type and calculator stay null.
   */
  public AttributeDef(String attributeName)
  {
    super(0);
    name = attributeName;
  }
  
  // copy constructor
  AttributeDef(AttributeDef original) {
    // overriders is not copied, so the copy starts with none.
    super(original);
    context = original.context;
    elementType = original.elementType;
    definition = original.definition;
    name = original.name;
    calculator = original.calculator;
    inheritedFrom = original.inheritedFrom;
  }
  
  
  final void addOverrider(AttributeDef inherited) {
    if (overriders == null)
      { overriders = new ArrayList(); }
    
    overriders.add(inherited);
  }
  
  // --------------------------------------------------------------------------
  
  // Accessor methods ---------------------------------------------------------
  
  public final Element2 getElementType()
  { return elementType; }
  
  public final Element2 getInheritedFrom()
  { return inheritedFrom; }
  
  public final ChildDefinition getDefinition()
  { return definition; }
  
  public final String getName()
  { return name; }
  
  public final String getDisplayName() {
    return (definition != null) ? definition.getFullName() : name;
  }

  public final boolean isInline() {
    return (definition == null);
  }

  /**
   * Never returns null. With no focus, the definition's own description wins, then the schema's
   * generic text. With a focus, the focus-specific text wins, then the first non-empty text among
   * its filtered parents.
   */
  private String getFormulaText(Element2 focus) {
    String text;
    if (focus == null) {
      if ((text = definition.getDescription()) == null ||
          text.length() == 0)
        text = context.definition.getAttrDoc(name, null);
    }
    else if ((text = context.definition.getAttrDoc(name, focus)).length() == 0) {
      if (focus instanceof SchemaElementType)
        for (Iterator it = ((SchemaElementType)focus).filterList(new ArrayList()).iterator();
             it.hasNext();) {
          SchemaElementType parent = (SchemaElementType)it.next();
          if ((text = context.definition.getAttrDoc(name, parent)).length() > 0)
            break;
        }
    }
    
    // Null becomes the empty string so callers can test length() directly.
    if (text != null)
      return text;
    else
      return StringUtil.EMPTY_STRING;
  }
  
  /**
   * Builds an HTML fragment: a detail table, then description text, then the list help page for
   * multi-valued attributes. The parameter shadows the field context, so every use below refers to
   * the owner passed in.
   */
  public final String toDocumentation(Element2 context) {
    StringBuffer content = new StringBuffer();
    content.append("<table border=0 cellpadding=0 cellspacing=0 valign=top>");
    
    String tpl = "<tr><td style=\"white-space:nowrap;padding-right:8px\"><font size=\"-1\"><b>%1%</b></font></td><td>%2%</td></tr>";
    String codeL = StringUtil.replace(tpl, "%2%", "<code>%2%</code>");
    String tipL = StringUtil.replace(tpl, "%2%", "<i>%2%</i>");
    String linkL = StringUtil.replace(tpl, "%2%", "<font color=\"blue\">%2%</font>");
    
    // Escaped once here and reused when building the Overrides entries.
    String typeName = StringUtil.escapeHtml(name);
    StringUtil.appendFormat(content, codeL, "Attribute:", typeName);
    
    if (!getDisplayName().equals(name))
      { StringUtil.appendFormat(content, codeL,
        "Display Name:", StringUtil.escapeHtml(getDisplayName())); }
    
    StringUtil.appendFormat(content, codeL, "Owner:", context.getName());
    
    // Union owners get no inheritance row. Per-member descriptions follow further down instead.
    if (!(context instanceof UnionType))
      if (context != inheritedFrom) {
        StringBuffer overrides = new StringBuffer();
        
        StringUtil.appendFormat(overrides, "<font color=\"%1%\">%2%</font>",
          "#006666", inheritedFrom.getName());
        
        if (overriders != null)
          for (Iterator it= overriders.iterator(); it.hasNext();) {
            overrides.append(", ");
            StringUtil.appendFormat(overrides, "<font color=\"%1%\">%2%</font>",
              "#006666", ((AttributeDef)it.next()).inheritedFrom.getName());
        }
        StringUtil.appendFormat(content, codeL,"Inherited from:", overrides.toString());
      }
      else if (overriders != null) {
        StringBuffer overrides = new StringBuffer();
        boolean first = true;
        
        for (Iterator it = overriders.iterator(); it.hasNext();) {
          if (first) {
            first = false;
          }
          else
            { overrides.append(", "); }
          
          AttributeDef overrider = (AttributeDef)it.next();
          // This local shadows the field name. typeName is already HTML-escaped.
          String name = overrider.elementType.getName() + "/@" + typeName;
          
          StringUtil.appendFormat(overrides, "<font color=\"%1%\">%2%</font>",
            "#006666", name);
        }
        
        StringUtil.appendFormat(content, codeL,"Overrides:", overrides.toString());
      }
    
    super.appendDetails(content, codeL, tipL, linkL, null);
    content.append("</table>");
    String descrip;
    
    // Adds one captioned block per union member that has its own text. The generic text goes first
    // only when at least one member had none.
    if (context instanceof UnionType) {
      StringBuffer attributes = new StringBuffer();
      String tip = "<p><u>As attribute of <code>%1%</code></u>:<p>";
      int nTexts = 0;
      Element2[] conVT = ((UnionType)context).getMembers();
      
      for (int i = 0, count = conVT.length; i < count; ++i) {
        if ((descrip = getFormulaText(conVT[i])).length() > 0) {
          StringUtil.appendFormat(attributes, tip, conVT[i].getName());
          attributes.append(descrip);
          ++nTexts;
        }
      }
      
      if (nTexts < conVT.length &&
          (descrip = getFormulaText((Element2)null)).length() > 0)
        content.append("<p>").append(descrip);
      
      content.append(attributes.toString());
    }
    else
    {
      // Owner-specific text comes first, with the generic text as fallback.
      if ((descrip = getFormulaText(context)).length() == 0)
        descrip = getFormulaText((Element2)null);
      
      if (descrip.length() > 0)
        content.append("<p>").append(descrip);
    }
    
    // get information about list info if multi-valued
    if (multiValued)
      content.append(PathUrlUtil.readResourceText(getClass(),
          "/xyz/sellevia/resources/doc/refs/list_data_types.htm"));
                    
    return content.toString();
  }
  // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
  
  @Override
  public final String toString()
  { return getDisplayName(); }
  
  @Override
  public final boolean equals(Object another) {
    if (another instanceof AttributeDef) {
      AttributeDef that = (AttributeDef)another;
      // A null name makes equals false, even when comparing with itself.
      return (name != null &&
              name.equals(that.name) &&
              valueType == that.valueType);
    }
    return false;
  }
  
  /**
   * True only when both carry the same non-null definition, so inline attributes never share.
   */
  final boolean sharesDefinition(AttributeDef another) {
    return (definition != null &&
            definition.equals(another.definition));
  }

  public final AttributeCalculator getCalculator() { return calculator; }

  @Override
  public final int compareTo(Object another) {
    // Any argument that is not an AttributeDef throws ClassCastException.
    AttributeDef that = (AttributeDef)another;
    return this.getDisplayName().compareToIgnoreCase(that.getDisplayName());
  }
}
