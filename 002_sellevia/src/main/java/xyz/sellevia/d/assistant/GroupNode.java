/*
 * Tree node for a set of function signatures, named after the first one. Children load lazily as
 * one MethodNode for each signature, carrying this node's branchKind and scope. The description
 * lists every signature, adds the shared documentation only when all their doc URL arrays match,
 * and ends with a footer naming each category that appears.
 */
package xyz.sellevia.d.assistant;

import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import xyz.sellevia.expr.CategoryNode;
import xyz.sellevia.expr.FunctionSignature;
import xyz.sellevia.expr.ItemBase;
import xyz.sellevia.util.StringUtil;

final class GroupNode extends AssistantNode
{
  private String name;
  private FunctionSignature[] signatures;
  private int branchKind;
  private int scope;
  private boolean uniform;
  
  GroupNode(final ReferenceTreePanel assistant, final FunctionSignature[] signatures,
      final int branchKind, final int scope)
  { super(assistant);
    this.kind=2;
    // The signatures array must be non-empty, since the name comes from its first element.
    this.name=signatures[0].getName();
    this.signatures=signatures;
    this.branchKind=branchKind;
    this.scope=scope;
    
    this.uniform=true;
    // Scans from last to first and stops at the first signature without modifiers (2, 0); uniform
    // stays true only if all of them have them.
    for(int i=this.signatures.length; --i>=0;)
    { if (!signatures[i].hasModifiers(2, 0))
      { this.uniform=false;
        break;
      }
    }
  }
  
  final boolean isUniform()
  { return uniform;
  }

  @Override
  public final String toString()
  { return name;
  }

  @Override
  public final boolean getAllowsChildren()
  { return true;
  }
  
  @Override
  final void loadChildren()
  { if (!this.loaded)
    { for(int i=0; i<this.signatures.length; i++)
      { MethodNode node=new MethodNode(assistant, signatures[i], branchKind, scope);
        this.add(node);
      }
      this.loaded=true;
      assistant.treeModel.nodeStructureChanged(this);
    }
  }
  
  @Override
  final String getDescription()
  { StringBuffer sb=new StringBuffer();
    Class[] classes=this.assistant.classes;
  
    // Are all urls identical?
    URL[] urls=signatures[0].getDocUrls(classes);
    // A null URL array on the first signature counts as not identical from the start.
    boolean identicalUrls=(urls != null);
    
    StringBuffer footer=new StringBuffer();
    HashMap categories=new HashMap();
    
    for (int i=0; i<this.signatures.length; i++)
    { FunctionSignature item=signatures[i];
      appendHtmlSignature(sb, item);

      // Each later signature is compared with the first; once a mismatch is found the flag stays
      // false.
      if (i>0 && identicalUrls)
      { if (!Arrays.equals(urls, item.getDocUrls(classes))) identicalUrls=false;
      }

      Iterator j=item.iterateCategories(classes);
      while (j.hasNext())
      { String categoryId=(String) j.next();
        // The map serves as a set, so a category shared by several signatures is named once; ids
        // the function registry does not know are marked seen but not shown.
        if (!categories.containsKey(categoryId))
        { categories.put(categoryId, null);
          CategoryNode category=assistant.functions.getCategory(categoryId);
          if (category!=null)
          { if (footer.length()>0) footer.append("<code>,</code> ");
            footer.append("<i>").append(category.getFullTitle()).append("</i>");
          }
        }
      }
    }

    if (identicalUrls)
    { String documentation=((ItemBase) signatures[0]).getDoc(classes);
      if (documentation.length()>0) sb.append("<p>").append(documentation);
    }
    else
    { sb.append("<p>")
       .append("<i>(Description varies by different parameter signatures.)</i>");
    }
    
    if (footer.length()>0)
    { sb.append("<hr style=\"margin-top:18\"")
       .append(footer);
    }
    
    return sb.toString();
  }
  
  /**
   * A group named substring with three signatures gives "substring (3 parameter signatures)".
   */
  @Override
  public final String getToolTip(final Object prefs, final boolean isDescription)
  { return StringUtil.format("%1% (%2% parameter signatures)", name, String.valueOf(signatures.length));
  }
  
  @Override
  final boolean hasSource()
  { return true;
  }
    
  /**
   * Adds one source name per signature, formatted with both flags false.
   */
  @Override
  final void collectSourceNames(List list)
  { for (int i=0; i<signatures.length; i++)
    { final String signature=formatSignature(signatures[i], false, false);
      list.add(signature);
    }
  }

  /**
   * Grayed when none of the group's functions applies to the assistant's context classes.
   */
  final boolean isDisabled()
  { for (int i=0; i<signatures.length; i++)
    { if (signatures[i].acceptsArgs(assistant.classes)) return false;
    }
    return true;
  }
}
