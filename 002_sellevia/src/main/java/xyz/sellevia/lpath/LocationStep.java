package xyz.sellevia.lpath;

import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.template.Template;
import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.api.template.TemplateOwner;
import xyz.sellevia.api.template.TemplateQuery;
import xyz.sellevia.api.template.TemplateTraversal;

/**
Abstract base class implementing a SelleVia location-step model.
A location step constitutes a single step in a location path.
*/
public abstract class LocationStep implements Cloneable, TemplateNode {
  /**
  Axis codes, in the order of <code>axisNames</code>.
  */
  final static int axisValues[] = new int [] {
    2,
    3,
    4,
    5,
    1,
    8,
    16,
    32
  };

  /**
   * Parallel to axisValues: the name at index i belongs to the code at the same index, so reorder
   * both arrays together or axisName returns wrong names.
   */
  final static String axisNames[] = new String []
  {
    "child",
    "child-or-self",
    "descendant",
    "descendant-or-self",
    "self",
    "link",
    "formula",
    "attribute"
  };

  TemplateOwner owner;
  FlexQuery query;
  
  protected int index;
  protected DsmSchema source;
  protected int options;
  
  /**
  Location step predicate (optional).
  */
  protected TemplateQuery filter = null;
  private FlexQuery filterQuery = null;
  
  /**
  Constructor.
  
  @param source the <code>DsmSchema</code> instance governing the context of the location step
  */
  public LocationStep (DsmSchema source)
  {
    this.source = source;
  }

  /**
  Clones the location step.
  
  @param step the location step to clone
  */
  protected LocationStep (LocationStep step)
  {
    index = step.index;
    source = step.source;
    options = step.options;

    // The filter is rebuilt with this step as owner. filterQuery is not carried over, so a clone
    // has no compiled filter until compileFilter runs again.
    if (step.filter != null)
      filter = new TemplateQuery (this, step.filter);
  }
  
  public abstract Object clone ();
  
  /**
  Sets the location step index.
  
  @param index the location step index
  */
  public final void setIndex (int index)
  {
    this.index = index;
  }
  
  /**
  Retrieves the location step index.

  @return the location step index
  */
  public final int getIndex ()
  {
    return index;
  }
  
  /**
  Sets the location step options value.
  
  @param options options value
  */
  public final void setOptions (int options)
  {
    this.options = options;
  }
  
  /**
  Retrieves the location step options value.
  
  @return options value
  */
  public final int getOptions ()
  {
    return options;
  }

  /**
  Retrieves the location step filter expression.
  If the filter expression does not exist it is created.

  @return the filter expression
  */
  public final TemplateQuery getFilter ()
  {
    // Created on first call, so just reading the filter gives the step a predicate that
    // compileFilter will then try to compile.
    if (filter == null)
      filter = new TemplateQuery (this, "Filter Expression", ValueTypes.BOOLEAN);

    return filter;
  }

  /**
  Retrieves the location step's <code>FlexQuery</code> handler if compiled.

  @return <code>FlexQuery</code> instance, <code>null</code> if not available
  */
  public final FlexQuery getFilterQuery ()
  {
    return filterQuery;
  }
  
  /**
   * Does nothing without a filter, leaving any earlier filterQuery in place. Query errors are
   * rethrown with the filter as their source.
   */
  protected void compileFilter (QueryState state, GOMElementType type)
    throws LocationPathException
  {
    if (filter != null)
    {
      try
      {
        filterQuery = filter.resolveQuery (state, type);
      }
      catch (FlexQueryException e)
      {
        throw new LocationPathException (e, filter);
      }
    }
  }

  void applyTo (TemplateTraversal o)
  {
    // Steps without a predicate add nothing to a traversal.
    if (filter != null)
      filter.matchEvent (o, null);
  }
  
  public abstract String format (Element2 context, int filter);
  public abstract void bind (Element2 filter)
    throws LocationPathException;
  public String toString ()
  {
    // Formats with no context element.
    return format (null, 13);
  }

  /**
   * Linear search. Codes not listed in axisValues, including combinations of them, give "???".
   */
  public static String axisName (int axis)
  {
    for (int i = 0; i < axisValues.length; i++)
    {
      if (axisValues[i] == axis)
        return axisNames[i];
    }
    return "???";
  }

  public final int getMinIndex ()
  {
    return 0;
  }

  public final String getKey ()
  {
    StringBuffer key = new StringBuffer ();
    key.append ("Location Step");

    // Index 0 or below gives plain "Location Step"; index 3 gives "Location Step 3".
    if (index > 0)
      key.append (' ').append (String.valueOf (index));

    return key.toString ();
  }

  public final String getPrefix ()
  {
    return null;
  }

  public final String getSuffix ()
  {
    return null;
  }

  public final TemplateNode getTemplate ()
  {
    TemplateNode template = null;
    
    if (owner != null)
      template = owner.getTemplate ();
    
    // The owner's template is used only when it is a LocationPathSet. Otherwise, or with no owner,
    // the step is its own template.
    if (! (template instanceof LocationPathSet))
      template = this;
    
    return template;
  }

  public final TemplateNode getParentNode ()
  {
    // Null when the step has no owner, which also makes getContainingTemplate return null.
    return (owner != null) ? owner.getTemplate () : null;
  }
  
  public final Template getContainingTemplate ()
  {
    TemplateNode parent = getParentNode ();
    return (parent != null) ? parent.getContainingTemplate () : null;
  }
}
