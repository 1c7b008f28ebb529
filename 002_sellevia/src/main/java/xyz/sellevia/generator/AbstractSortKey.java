package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.api.template.BaseTemplateNode;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.api.template.TemplateOwner;
import xyz.sellevia.dsm.Element2;

/**
 * Base of the sorting keys. A subclass evaluates a key value for the current element and compares
 * two such values.
 */
public abstract class AbstractSortKey extends BaseTemplateNode
    implements Cloneable
{
  protected TemplateOwner template;

  private boolean unique = false;


  public AbstractSortKey()
  {
  }


  /**
   * Copy constructor for clone(). It copies only the unique flag, so a copy starts with no
   * template until setTemplate is called.
   */
  protected AbstractSortKey(AbstractSortKey original)
  {
    unique = original.unique;
  }


  @Override
  public abstract Object clone();


  /**
   * Compares only the unique flag. Subclasses test the type first and add their own fields.
   */
  @Override
  public boolean equals(Object obj)
  {
    if(unique != ((AbstractSortKey)obj).unique)
      return false;

    return true;
  }



  public final void setTemplate(TemplateOwner template) {
    this.template = template;
  }



  public final boolean isUnique() {
    return unique;
  }

  public final void setUnique(boolean unique)
  {
    this.unique = unique;
  }




  public abstract void prepare(QueryState qs, Element2 et,
      boolean anyElement)
    throws TemplateException;


  abstract Object evaluate(GeneratorContext gctx)
    throws GeneratorException;


  abstract int compare(Object o1, Object o2);


  @Override
  public String getKey()
  {
    return "Sorting Key";
  }


  @Override
  public final TemplateNode getParentNode()
  {
    // Null until setTemplate has been given an owner.
    return template != null ? template.getTemplate() : null;
  }
}
