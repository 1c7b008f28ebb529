package xyz.sellevia.dsm;

import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.dsm.DSMInfo;
import xyz.sellevia.api.dsm.SchemaTypes;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.generator.AttributeCalculator;
import xyz.sellevia.generator.FormulaValue;
import xyz.sellevia.generator.core.ValueFactory;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;

/**
 * Structural element of DSM Schema.
 */
public class ValueSpec
{
  /** Default schema for non-value elements. */
  static final ValueSpec UNTYPED = new ValueSpec (1);

  /**
   * Null for specs built from a bare value type, including UNTYPED.
   */
  private DSMInfo source = null;

  /**
   * An index into SchemaTypes.TYPE_NAMES; appendDetails relies on it being in range.
   */
  protected int valueType;
  private String physicalType = null;
  private int flags = 0;
  protected boolean multiValued = false;
  protected String formulaExpr = null;
  protected FlexQuery query = null;
  private SchemaElementType[] references = null;

  /**
   * Constructs a value spec from the given schema info.
   */
  protected ValueSpec (DSMInfo source)
  {
    this.source = source;
    this.valueType = source.getLevel ();
    this.physicalType = StringUtil.normalize (source.getLabel ());
    this.flags = source.getSize ();
    // Bit 0x1 of the flags marks multi-valued. appendDetails reads bit 0x2 as a fixed default.
    this.multiValued = (this.flags & 1) != 0;
    this.formulaExpr = null;
  }

  /** Implicit schema with the value type specified. */
  protected ValueSpec (int schemaType)
  {
    this.valueType = schemaType;
  }

  /**
   * The references array and compiled query are shared with the original, not copied.
   */
  protected ValueSpec (ValueSpec other)
  {
    this.source = other.source;
    this.valueType = other.valueType;
    this.physicalType = other.physicalType;
    this.flags = other.flags;
    this.multiValued = other.multiValued;
    this.formulaExpr = other.formulaExpr;
    this.query = other.query;
    this.references = other.references;
  }

  /**
   * Returns the schema for the given schema info.
   */
  static ValueSpec of (DSMInfo schemaInfo)
  {
    if (schemaInfo.getLevel () != 1)
      return new ValueSpec (schemaInfo);

    // return global implicit schema:
    return ValueSpec.UNTYPED;
  }

  /**
   * Returns the value type (an index into SchemaTypes.TYPE_NAMES).
   */
  public final int getValueType ()
  {
    return this.valueType;
  }

  /** Returns the physical data type. */
  public final String getPhysicalType ()
  {
    return this.physicalType;
  }

  /**
   * Returns schema flags.
   */
  public final int getFlags ()
  {
    return this.flags;
  }

  /**
   * True if the value is multi-valued.
   */
  public final boolean isMultiValued ()
  {
    return this.multiValued;
  }

  /** Is this value calculated by formula? */
  public final boolean hasFormula ()
  {
    return (this.query != null || this.formulaExpr != null);
  }

  /** Is this value an object reference? */
  public final boolean hasReferences ()
  {
    return (this.references != null);
  }

  /** Returns referenced elements or "null" if none. */
  public final SchemaElementType[] getReferences ()
  {
    return this.references;
  }

  /**
   * Appends reference annotation of this ValueSpec
   * to the given buffer.
   * @param buf buffer to append the result to
   * @return same buffer for chaining
   */
  public final StringBuffer appendReferences (StringBuffer buf)
  {
    // Produces " ^Name" for one reference or " ^(A|B)" for several.
    if (this.references != null)
    {
      buf.append (" ^");
      if (this.references.length == 1)
      {
        // a single reference:
        buf.append (this.references[0].getName ());
      }
      else
      {
        // multiple references:
        buf.append ('(');

        boolean first = true;
        for (Element2 ref : this.references)
        {
          if (first)
            first = false;
          else
            buf.append ('|');
          buf.append (ref.getName ());
        }

        buf.append (')');
      }
    }
    return buf;
  }

  final void compileFormula (DsmSchema scope)
      throws FlexQueryException
  {
    // A null or empty expression is rejected before compiling.
    if (StringUtil.isEmpty (this.formulaExpr))
      throw new FlexQueryException ("Expression is empty!");

    FlexQuery q = scope.getFlexQuery (this.formulaExpr);
    this.query = q;

    // Value type 11 keeps its declared type. Any other type is replaced by the query's type
    // whenever a query is returned.
    switch (this.valueType)
    {
      case 11:
        // reference values keep their value type:
        break;
      default:
        if (q != null)
        {
          // redefine explicit value type from query:
          this.valueType = scope.dsmType.getTypeCode (
                                   q.getType ());
        }
    }
  }

  /**
   * Gets the FlexQuery associated with this schema
   * for computing formula-based values.
   */
  public final FlexQuery getQuery ()
  {
    return this.query;
  }

  final void appendDetails (StringBuffer ubuf,
                            String detailRowFormat, String warnRowFormat,
                            String enumRowFormat, ElementEntry overrides)
  {
    // append formula expression, if any
    if (this.formulaExpr != null)
    {
      StringUtil.appendRow (ubuf, detailRowFormat, "Formula Expr:",
                         StringUtil.formatExpression (
                                 this.formulaExpr));
    }

    StringUtil.appendRow (ubuf, enumRowFormat, "Value Type:",
                       SchemaTypes.TYPE_NAMES[this.valueType]);

    // Type 1 shows only the value type row.
    if (this.valueType == 1)
      return;

    if (this.physicalType != null)
    {
      StringUtil.appendRow (ubuf, detailRowFormat,
                         "Physical Type:", this.physicalType);
    }

    if (this.multiValued)
    {
      StringUtil.appendRow (ubuf, warnRowFormat, "Multi-Valued",
                         "(see description below)");
    }

    // append enumerated values, if any
    Object[] enumValues = this.source.getItems ();
    if (enumValues != null && enumValues.length > 0)
    {
      StringBuffer ebuf = new StringBuffer ();
      ebuf.append ("<i>");
      for (int i = 0; i < enumValues.length; i++)
      {
        if (i > 0)
          ebuf.append (",<br>");
        String eval = enumValues[i].toString();
        eval = StringUtil.escapeHtml (eval);
        // Type 2 values are quoted after HTML escaping; spaces then become &nbsp;.
        if (this.valueType == 2)
          // quote the string:
          eval = StringUtil.quote (eval);
        ebuf.append (StringUtil.replaceChar (eval, ' ', "&nbsp;"));
      }
      ebuf.append ("</i>");
      StringUtil.appendRow (ubuf, detailRowFormat, "Enum Values:",
                         ebuf.toString ());
    }

    // get option override or schema default:
    Object overrideValue = overrides == null ? null
                : overrides.getDefinitionValue ();
    Object defaultValue;
    int flags;
    // A non-null override supplies both the value and the flags, taken from its definition order,
    // in place of the schema default.
    if (overrideValue != null)
    {
      flags = overrides.getDefinitionOrder ();
      defaultValue = overrideValue;
    }
    else
    {
      // schema default:
      defaultValue = this.source.getDefault ();
      flags = this.flags;
    }

    // append default value, if any
    if (defaultValue != null)
    {
      String text = defaultValue.toString();
      text = StringUtil.escapeHtml (text);
        if (this.valueType == 2)
          // quote the string:
          text = StringUtil.quote (text);

      StringUtil.appendRow (ubuf, detailRowFormat,
                         (flags & 2) != 0
                          ? "Fixed Value:" : "Default Value:",
                         text);
    }

    // append reference, if any
    if (this.valueType == 11 && this.references != null)
    {
      String refNames;
      if (this.references.length == 1)
        // single reference:
        refNames = this.references[0].getName ();
      else
      {
        // compose compound reference list:
        StringBuffer fbuf = new StringBuffer ();
        for (Element2 ref : this.references)
        {
          if (fbuf.length () > 0)
            fbuf.append (", ");
          fbuf.append (ref.getName ());
        }
        refNames = fbuf.toString ();
      }
      StringUtil.appendRow (ubuf, detailRowFormat,
                         this.multiValued
                          ? "References To:" : "Reference To:",
                         refNames);
    }
  }

  /**
   * Resolve reference names and set reference properties.
   */
  final void resolveReferences (DsmSchema scope)
  {
    if (this.valueType != 11)
      return;

    String[] reflist = this.source.getNames ();
    if (reflist != null)
    {
      // convert refnames to scope items:
      SchemaElementType[] targets = new SchemaElementType[reflist.length];
      // i counts resolved names. Unresolved ones are dropped, e.g. 3 names with 2 found give a
      // 2-element array. If none resolve, references stays null.
      int i = 0;
      for (String refname : reflist)
      {
        SchemaElementType ref = scope.findByGlobalName (refname);
        if (ref != null)
        {
          targets[i++] = ref;
          ref.showReferences = true;
        }
      }

      if (i == targets.length)
        // all refs resolved:
        this.references = targets;
      else 
      if (i > 0)
        // only some names got resolved:
        this.references = MathUtil.truncate (targets, i);
    }
  }

  final AttributeCalculator createCalcValue (SchemaElementType et) throws DSMException
  {
    if (this.formulaExpr != null)
    {
      // calculated value
      try
      {
        // Compiles on every call. A compile error becomes a DSMException carrying the type name,
        // expression and message; a null query falls through to a plain value.
        this.compileFormula (et.scope);
        if (this.query != null)
          return new FormulaValue (this.query, et);
      }
      catch (FlexQueryException ex)
      {
        throw new DSMException (StringUtil.format (
                                                "Invalid formula expression for calculated value of ElementType '%1%':\n'%2%'\n%3%",
                                                            new String[]
                                                {
                                                    et.getName (), this.formulaExpr,
                                                    ex.getMessage ()
                                                }));
      }
    }

    // no dynamic values:
    return ValueFactory.create (et.type);
  }
}
