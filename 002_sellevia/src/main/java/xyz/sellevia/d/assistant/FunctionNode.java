/*
 * Tree node for one function category in the assistant's reference tree, titled by the category's
 * title. Children load lazily on first request: one FunctionNode for each sub-category, passing on
 * the same index range, then the category's own items grouped by the ReferenceTreePanel. Its
 * description shows the category's full title and documentation.
 */
package xyz.sellevia.d.assistant;

import java.util.Iterator;
import java.util.List;

import xyz.sellevia.expr.CategoryNode;
import xyz.sellevia.expr.ItemBase;
import xyz.sellevia.util.StringUtil;

final class FunctionNode extends AssistantNode
{
  private CategoryNode category;
  private int startIndex;
  private int endIndex;
  
  FunctionNode(final ReferenceTreePanel assistant, final CategoryNode category,
      final int startIndex, final int endIndex)
  { super(assistant);
    this.kind=3;
    this.category=category;
    this.startIndex=startIndex;
    this.endIndex=endIndex;
  }

  @Override
  public final String toString()
  { return category.getTitle();
  }

  @Override
  public final boolean getAllowsChildren()
  { return true;
  }
  
  @Override
  final void loadChildren()
  { if (!this.loaded)
    { List subCategories=category.getSubCategories();
      Iterator i=subCategories.iterator();
      CategoryNode subCategory;
      while (i.hasNext())
      { subCategory=(CategoryNode) i.next();
        this.add(new FunctionNode(assistant, subCategory, startIndex, endIndex));
      }
      // Sub-categories are added before the grouped items, so they list first.
      assistant.groupChildren(this, category.getItems(), this.startIndex, this.endIndex);
      this.loaded=true;
      assistant.treeModel.nodeStructureChanged(this);
    }
  }
  
  @Override
  final String getDescription()
  { return StringUtil.format("<b>Category:</b>&nbsp;&nbsp;<i>%1%</i>"
        + "<p>%2%", 
        category.getFullTitle(), ((ItemBase) category).getDoc(assistant.classes));
  }

}
