/*
 * Declares what a sortable resolver provides: whether it sorts, whether it is the default, a
 * context check, a data layout and its keys as strings.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.element.Layout;

public interface SortSpec
  extends Resolver
{

  public boolean isSortable();

  public boolean isDefault();


  public boolean matchesContext(GeneratorContext gctx);


  public Layout getDataType();


  public String keyAsString(GeneratorContext gctx)
    throws GeneratorException;


  public String[] keysAsStrings(GeneratorContext gctx)
    throws GeneratorException;

}
