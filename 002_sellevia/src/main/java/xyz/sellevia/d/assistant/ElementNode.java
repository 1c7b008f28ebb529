/*
 * Tree node for one DSM element. It loads its children lazily: sorted attribute nodes first, then
 * element nodes for the element's filtered members in the order the element returns them.
 * refreshChildren rebuilds loaded generic containers while reusing existing element nodes by
 * element index, and only recurses into other containers. collectLPath builds location-path steps
 * by walking up through enclosing value nodes. collectSourceNames fills a list with expression
 * snippets, placing null entries between the groups. compareTo puts primary elements first and
 * orders the rest by display name, ignoring case.
 */
package xyz.sellevia.d.assistant;

import xyz.sellevia.dsm.AttributeDef;

final class ElementNode
  extends ValueNode
  implements Comparable {
  
  private xyz.sellevia.dsm.Element2 element;
  private boolean qualified;
  private boolean expanded = false;
  
  /**
   * Parent element and reference group, set only by the five-argument constructor; both stay null
   * otherwise and feed isConstrained, isRequired and getDescription.
   */
  private xyz.sellevia.dsm.Element2 primary = null;
  private xyz.sellevia.dsm.Element2 secondary = null;
  
  ElementNode(ReferenceTreePanel assistant,
              xyz.sellevia.dsm.Element2 childElement,
              boolean isQualified,
              xyz.sellevia.dsm.Element2 parentElement,
              xyz.sellevia.dsm.Element2 refGroup)
  {
    // The element's visibility is passed up as the value spec that addCodeLines later reads.
    super(assistant, childElement.getVisibility());
    kind = 8;
    element = childElement;
    primary = parentElement;
    secondary = refGroup;
    qualified = isQualified;
  }
  
  ElementNode(ReferenceTreePanel assistant, xyz.sellevia.dsm.Element2 element,
              boolean qualified, boolean expanded)
  {
    super(assistant, element.getVisibility());
    kind = 8;
    this.element = element;
    this.qualified = qualified;
    this.expanded = expanded;
  }
  
  /**
   * Show the DSM object "name" according to the choice for fully
   * qualified names.
   */
  @Override
  public final String toString() {
    return element.buildDisplayName(qualified);
  }
  
  @Override
  public final boolean getAllowsChildren() {
    // Static and container elements report that they allow children even before loadChildren has
    // run, so the tree can show them as expandable.
    if (element.isStatic() || element.isContainer()) {
      return true;
    }
    return false;
  }
  
  /**
   * Get the DSM Element that the node represents.
   */
  final xyz.sellevia.dsm.Element2 getElement() {
    return element;
  }
  
  final boolean isConstrained() {
    // Constrained when the parent element can inline this element, or whenever a reference group
    // was given.
    if ((primary != null && primary.canInline(element)) ||
        (secondary != null)) {
      return true;
    }
    return false;
  }
  
  final boolean isRequired() {
    if (primary != null && primary.isSupertypeOf(element)) {
      return true;
    }
    return false;
  }
  
  final boolean isExpanded() {
    return expanded;
  }
  
  final void setExpanded(boolean flag) {
    // The tree model is notified only on a real change, which avoids redundant change events.
    if (expanded != flag) {
      expanded = flag;
      assistant.treeModel.nodeChanged(this);
    }
  }
  
  final void refreshChildren() {
    // Unloaded nodes are skipped because their first load reads the current members anyway;
    // non-containers have no element children to refresh.
    if (loaded == false || element.isContainer() == false) {
      return;
    }
    if (element.isGeneric() == true) {
      
      java.util.Vector priorAtts = new java.util.Vector();
      java.util.Vector elementNodes = new java.util.Vector();
      xyz.sellevia.util.IntHashMap mappedElems = new xyz.sellevia.util.IntHashMap();
      
      java.util.Enumeration children = children();
      while (children.hasMoreElements()) {
        xyz.sellevia.d.assistant.ValueNode n =
          (xyz.sellevia.d.assistant.ValueNode) children.nextElement();
        if (n instanceof ElementNode) {
          ElementNode elemNode = (ElementNode) n;
          // Existing element nodes are keyed by element index so that surviving members keep their
          // node and loaded subtree; if two children share an index, the later one is kept.
          mappedElems.put(elemNode.element.getIndex(), elemNode);
        }
        else {
          // Every non-element child is cast to AttributeNode and later re-added unchanged.
          priorAtts.add((xyz.sellevia.d.assistant.AttributeNode) n);
        }
      }
      // Children are re-added with attributes first and then elements, the same order loadChildren
      // produces.
      removeAllChildren();
      
      java.util.Iterator iter = priorAtts.iterator();
      while (iter.hasNext()) {
        add( (AttributeNode) iter.next() );
      }
      iter = element.getMembersFiltered(false, false).iterator();
      while (iter.hasNext()) {
        xyz.sellevia.dsm.Element2 elem =
          (xyz.sellevia.dsm.Element2) iter.next();
        ElementNode elemNode = null;
        if ((elemNode = (ElementNode)
                        mappedElems.get(elem.getIndex())) != null) {
          // A member that already had a node is refreshed recursively. A new member gets a fresh,
          // unloaded node, and members that are gone are dropped.
          elemNode.refreshChildren();
        }
        else {
          elemNode = new ElementNode(assistant, elem, qualified, element, null);
        }
        elementNodes.add(elemNode);
      }
      iter = elementNodes.iterator();
      while (iter.hasNext()) {
        add( (ElementNode) iter.next() );
      }
      // One structure event is fired after the whole rebuild instead of one per child.
      assistant.treeModel.nodeStructureChanged(this);
    }
    else {
      java.util.Enumeration children = children();
      while (children.hasMoreElements()) {
        xyz.sellevia.d.assistant.ValueNode n =
          (xyz.sellevia.d.assistant.ValueNode) children.nextElement();
        if (n instanceof ElementNode) {
          ((ElementNode) n).refreshChildren();
        }
      }
    }
  }
  
  @Override
  void loadChildren() {
    if (loaded == false) {
      java.util.Vector children = new java.util.Vector();
      java.util.Iterator iter =
        element.getChildren().iterator();
      while (iter.hasNext()) {
        children.add(new AttributeNode(assistant, (AttributeDef) iter.next(), element));
      }
      // Only the attribute nodes are sorted; element nodes keep the member order from
      // getMembersFiltered.
      java.util.Collections.sort(children);
      
      iter = children.iterator();
      while (iter.hasNext()) {
        add( (AttributeNode) iter.next() );
      }
      // The vector is cleared and reused for the element nodes.
      children.clear();
      
      iter = element.getMembersFiltered(false, false).iterator();
      while (iter.hasNext()) {
        children.add(new ElementNode(
          assistant, (xyz.sellevia.dsm.Element2) iter.next(),
          qualified, element, null));
      }
      iter = children.iterator();
      while (iter.hasNext()) {
        add( (ElementNode) iter.next() );
      }
      
      loaded = true;
      assistant.treeModel.nodeStructureChanged(this);
    }
  }
  
  /**
   * Prepends this element's step (with an attribute step when the parent is an
   * attribute node) and continues with the enclosing value node.
   */
  @Override
  void collectLPath(java.util.Vector steps, boolean addStep) {
    xyz.sellevia.dsm.DsmSchema context = assistant.context.getDsm();
    // Example: for root R, element A, attribute node X and element B, B prepends a step named X
    // with context B, then A prepends its own step and recurses into R. R has no value-node
    // parent, so it adds a step only when addStep is set. The result is [A, X] or, with addStep,
    // [R, A, X].
    xyz.sellevia.d.assistant.ValueNode node = this;
    xyz.sellevia.lpath.AxisStep step = null;
    javax.swing.tree.TreeNode n = this.getParent();
    if (n instanceof xyz.sellevia.d.assistant.ValueNode) {
      node = (xyz.sellevia.d.assistant.ValueNode) n;
      if (node instanceof xyz.sellevia.d.assistant.AttributeNode) {
        step = new xyz.sellevia.lpath.AxisStep(context, 8);
        step.setName(((xyz.sellevia.d.assistant.AttributeNode) node).getAttributeName());
        // For an attribute parent, the recursion continues from the grandparent, because the
        // attribute itself became this step.
        n = n.getParent();
      }
      else {
        step = new xyz.sellevia.lpath.AxisStep(context, 2);
      }
      
      // The step's context type is always this element, even for the attribute-named step.
      step.setContextType(element);
      steps.add(0, step);
      ((xyz.sellevia.d.assistant.ValueNode) n).collectLPath(steps, addStep);
    }
    else if (addStep) {
      step = new xyz.sellevia.lpath.AxisStep(context, 2);
      step.setContextType(element);
      steps.add(0, step);
    }
  }
  
  @Override
  final String getDescription() {
    return element.describeRelation(primary, secondary);
  }
  
  @Override
  public final String getToolTip(Object view, boolean isSelected) {
    if (! isSelected) {
      return null;
    }
    int arity;
    StringBuffer hint = new StringBuffer();
    hint.append(toString());
    
    // An arity of 1 shows only the name. Any other arity indexes TYPE_NAMES for the type text, and
    // "[]" is added for varargs elements.
    if ((arity = element.getArity()) != 1) {
      hint.append(" : ").
        append(xyz.sellevia.api.dsm.SchemaTypes.TYPE_NAMES[arity]);
      if (element.isVarargs() == true) {
        hint.append("[]");
      }
    }
    return hint.toString();
  }
  
  @Override
  void collectSourceNames(java.util.List nameList) {
    // Primary elements are named "*" in the snippets; qName is the quoted form.
    String elementName,
        qName = xyz.sellevia.util.StringUtil.quote(elementName =
                        (element.isPrimary()) ? "*" : element.getName());
    
    nameList.add(elementName);
    
    String templ = "instanceOf(%1%)";
    nameList.add(
      xyz.sellevia.util.StringUtil.formatTemplate(templ, qName));
    
    // Local elements also get the same two snippets built from their global name.
    if (element.isLocal()) {
      nameList.add(element.getGlobalName());
      nameList.add(
        xyz.sellevia.util.StringUtil.formatTemplate(
          templ, xyz.sellevia.util.StringUtil.quote(element.getGlobalName())));
    }
    
    // A null entry is added between groups of snippets.
    nameList.add(null);
    nameList.add(xyz.sellevia.util.StringUtil.formatTemplate("hasChild(%1%)", qName));
    nameList.add(xyz.sellevia.util.StringUtil.formatTemplate("findChild(%1%)", qName));
    nameList.add(xyz.sellevia.util.StringUtil.formatTemplate("findChildren(%1%)", qName));
    nameList.add(xyz.sellevia.util.StringUtil.formatTemplate("countChildren(%1%)", qName));
    
    javax.swing.tree.TreeNode pNode;
    // LPath snippets need a value-node parent. The find and count LPath group needs a value-node
    // grandparent as well, while the plain path with a leading step is added whenever the parent
    // is a value node.
    if ((pNode = this.getParent()) instanceof ValueNode) {
      if ((pNode = pNode.getParent()) instanceof ValueNode) {
        nameList.add(null);
        String lpath = xyz.sellevia.util.StringUtil.quote(getLPath(false));
        nameList.add(xyz.sellevia.util.StringUtil.formatTemplate("findElementByLPath(%1%)", lpath));
        nameList.add(xyz.sellevia.util.StringUtil.formatTemplate("findElementsByLPath(%1%)", lpath));
        nameList.add(xyz.sellevia.util.StringUtil.formatTemplate("checkElementsByLPath(%1%)", lpath));
        nameList.add(xyz.sellevia.util.StringUtil.formatTemplate("countElementsByLPath(%1%)", lpath));
      }
      nameList.add(null);
      
      nameList.add(getLPath(true));
    }
    
    // Value-access lines from addCodeLines are added only when the arity differs from 1.
    if (element.getArity() != 1) {
      nameList.add(null);
      addCodeLines(nameList);
    }
  }
  
  @Override
  public final int compareTo(Object y) {
    ElementNode node = (ElementNode) y, x = this;
    // Equal only for the very same element. Otherwise a primary element sorts first, and the rest
    // compare by display name ignoring case.
    if (node.element == x.element) {
      return 0;
    }
    else if (x.element.isPrimary()) {
      return -1;
    }
    else if (node.element.isPrimary()) {
      return 1;
    }
    return x.toString().compareToIgnoreCase(node.toString());
  }
}
