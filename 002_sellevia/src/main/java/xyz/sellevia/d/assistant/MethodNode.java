/*
 * Tree leaf for a single function signature. An appended node omits the first parameter from its
 * signature text, tooltip and source name, and takes its parent's first source name as a dotted
 * prefix. The description lists the model's signatures that match this node's branchKind and scope
 * and share its doc URLs, then adds the signature's documentation and a footer of its categories.
 */
package xyz.sellevia.d.assistant;

import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.expr.CategoryNode;
import xyz.sellevia.expr.FunctionSignature;
import xyz.sellevia.expr.ItemBase;
import xyz.sellevia.expr.TypeUtil;

final class MethodNode extends AssistantNode
{
  private FunctionSignature signature;
  /**
   * Set by both shorter constructors, which leave branchKind and scope at 0.
   */
  private boolean appended=false;
  private int branchKind;
  private int scope;

  MethodNode(final ReferenceTreePanel assistant, final FunctionSignature signature, 
      final int branchKind, final int scope)
  { super(assistant);
    this.kind=1;
    this.signature=signature;
    this.branchKind=branchKind;
    this.scope=scope;
  }
  
  /**
   * Appended nodes leave branchKind and scope at 0 and omit the first parameter.
   */
  MethodNode(final ReferenceTreePanel assistant, final FunctionSignature signature)
  { super(assistant);
    this.kind=1;
    this.signature=signature;
    this.appended=true;
  }

  MethodNode(final ReferenceTreePanel assistant, final FunctionSignature signature, final byte dummy)
  { super(assistant);
    this.kind=1;
    this.signature=signature;
    this.appended=true;
  }
  
  /**
   * Same test GroupNode applies to each of its signatures to decide isUniform.
   */
  final boolean isSimple()
  { return this.signature.hasModifiers(2, 0);
  }
        
  @Override
  public final String toString()
  { return signature.getName();
  }

  /**
   * A function that does not apply to the assistant's context classes is shown grayed.
   */
  final boolean isDisabled()
  { return !signature.acceptsArgs(assistant.classes);
  }
  
  final String getSignatureText()
  { StringBuffer sb=new StringBuffer();
    sb.append('(');
    ArgDef[] params=signature.getParams();
    int count=params.length;
    int i=appended ? 1 : 0;
    boolean first=true;
    for ( ; i<count; i++)
    { ArgDef param=params[i];
      if (!first) sb.append(',');
      sb.append(TypeUtil.shortTypeName(param.type));
      if (i+1==count && (param.flags & 4)!=0) sb.append("...");
      first=false;
    }
    sb.append(')');
    return sb.toString();
  }
  
  @Override
  final String getDescription()
  { StringBuffer sb=new StringBuffer();
    Class[] classes=this.assistant.classes;
  
    // Check if any unique methods have the same javadoc page.
    URL[] urls=this.signature.getDocUrls(classes);
    // With doc URLs, the description lists every signature of the model that matches branchKind/scope
    // and has an equal URL array. Without them, it lists only this signature.
    if (urls != null)
    { List signatures=model.listFunctions(classes);
      Iterator i=signatures.iterator();
      while (i.hasNext())
      { final FunctionSignature item=(FunctionSignature) i.next();
        // Filters by this node's branchKind and scope, which are both 0 for appended nodes.
        if (!item.hasModifiers(this.branchKind, this.scope)) continue; // skip

        if (Arrays.equals(urls, item.getDocUrls(classes)))
        { appendHtmlSignature(sb, item);
        }
      }
    }
    else appendHtmlSignature(sb, this.signature);
    
    // Documentation follows the signature list; an empty string adds nothing.
    String documentation=((ItemBase) this.signature).getDoc(classes);
    if (documentation.length()>0) sb.append("<p>").append(documentation);
    
    StringBuffer footer=new StringBuffer();
    Iterator j=signature.iterateCategories(classes);
    while (j.hasNext())
    { String categoryId=(String) j.next();
      CategoryNode category=assistant.functions.getCategory(categoryId);
      if (category!=null)
      { if (footer.length()>0) footer.append("<code>,</code> ");
        footer.append("<i>").append(category.getFullTitle()).append("</i>");
      }
    }
    
    if (footer.length()>0)
    { sb.append("<hr style=\"margin-top:18\"")
       .append(footer);
    }
    
    return sb.toString();
  }
  
  @Override
  public final String getToolTip(final Object prefs, final boolean isDescription)
  { return formatSignature(signature, appended, true);
  }
  
  @Override
  final boolean hasSource()
  { return true;
  }
  
  @Override
  final void collectSourceNames(final List list)
  { StringBuffer sb=new StringBuffer();
    String signature;
    
    if (appended)
    { AssistantNode parent=(AssistantNode) this.getParent();
      parent.collectSourceNames(list);
      if (!list.isEmpty())
      { String prefix=(String) list.get(0);
        sb.append(prefix);
        if (!prefix.endsWith(".")) sb.append('.');
        list.clear();
      }
    }
    
    signature=formatSignature(this.signature, this.appended, false);
    sb.append(signature);

    list.add(sb.toString());
  }
    
}
