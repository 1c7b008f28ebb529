/*
 * Tree node for one schema element type. It can also be an empty placeholder child, which marks a
 * static or container type as expandable until its members load. On first expansion the
 * placeholder is replaced by attribute nodes and then by nodes for the type's non-abstract
 * members. fillPaths builds a location path by inserting one axis step per ancestor up to a
 * parentless node. findNode walks such a path back down the loaded nodes.
 */
package xyz.sellevia.tree2;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import xyz.sellevia.dsm.AttributeDef;
import xyz.sellevia.dsm.DsmTypeElement;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.dsm.ValueSpec;
import xyz.sellevia.api.dsm.SchemaTypes;
import xyz.sellevia.lpath.AttributeStep;
import xyz.sellevia.lpath.AxisStep;
import xyz.sellevia.lpath.LocationStep;
import xyz.sellevia.tree.TypeExplorerDialog;

public final class TypeInfoNode extends ItemNode {

  TypeInfoNode(SelectionTree tree, Element2 member) {
    super(tree);
    this.member = member;
  }

  /**
   * Placeholder constructor with no tree and no member. It exists only to be removed by
   * loadChildren.
   */
  TypeInfoNode() {
    super(null);
  }

  public final String toString() {
    return member.buildDisplayName(false);
  }

  /* public interface */

  final Element2 getMember() {
    return member;
  }

  /* Tree API */

  @Override
  final void fillPaths(Vector vec) {
    ItemNode parent = (ItemNode)getParent();
    // A node without a parent adds no step, which ends the recursion.
    if (parent == null) return;

    AxisStep step;

    // A type under an attribute is merged with that attribute into a single step of kind 8. The
    // attribute node is then skipped, so it adds no step of its own.
    if (parent instanceof AttributeNode) {
      step = new AxisStep(tree.getDocument(), 8);
      step.setName(((AttributeNode)parent).getAttributeName());
      step.setContextType(member);
      // skip this node and reach attribute's parent
      parent = (ItemNode)parent.getParent();
    }
    else {
      step = new AxisStep(tree.getDocument(), 2);
      step.setContextType(member);
    }

    // Inserting at index 0 puts the steps in order from the root down, because each node adds its
    // step before asking its parent.
    vec.add(0, step);
    parent.fillPaths(vec);
  }

  final void loadMembers() {

    Vector displayv;
    List children = member.getChildren();
    // Attribute nodes are added before member type nodes, so every attribute appears ahead of the
    // types.
    for (AttributeDef attribute: (List<AttributeDef>)children) {
      AttributeNode adn = new AttributeNode(tree, attribute);
      add(adn);
    }

    displayv = new Vector();
    List fdmtl = member.getMembersFiltered(false, false);
    for (Element2 child : (List<Element2>)fdmtl) {
      // Abstract members get no node of their own.
      if (!child.isAbstract()) displayv.add(child);
    }

    for (Element2 child : (Vector<Element2>)displayv) {
      TypeInfoNode member = new TypeInfoNode(tree, child);
      add(member);

      // check for lazy load feature
      if (child.isStatic() || child.isContainer()) member.add(new TypeInfoNode());
    }

    // The flag is set here, and loadChildren depends on it to run only once.
    loaded = true;
  }

  @Override
  final void loadChildren() {
    if (loaded) return;

    // Assumes the placeholder added at construction is the first child. Removing it before loading
    // leaves only real nodes.
    remove(0);
    loadMembers();

    tree.fireStructureChanged(this);
  }

  final ItemNode findNode(Enumeration it) {

    // Once the steps run out, the current node is the result.
    if (!it.hasMoreElements()) return this;

    ItemNode match = null;

    LocationStep step = (LocationStep)it.nextElement();

    // Steps of kind 8 match those fillPaths builds for a type under an attribute. Steps of kind 2
    // from fillPaths fall to the default branch.
    switch(step.getOptions()) {

      default:
        // The search descends into the first TypeInfoNode child that the axis step matches,
        // consuming the remaining steps through recursion.
        AxisStep pnst = (AxisStep)step;
        Enumeration ce = children();
        while(ce.hasMoreElements()) {
          ItemNode cnode = (ItemNode)ce.nextElement();
          if (cnode instanceof TypeInfoNode) {
            TypeInfoNode member = (TypeInfoNode)cnode;
            if (pnst.matches(member.member)) {
              match = member.findNode(it);
              break;
            }
          }
        }
        break;
      case 32:
        // Case 32 expects an AttributeStep and returns the attribute node with that name. Any
        // steps after it are not consumed.
        String attrName = ((AttributeStep)step).getAttributeName();
        ce = children();
        while(ce.hasMoreElements()) {
          ItemNode cnode = (ItemNode)ce.nextElement();
          if (cnode instanceof AttributeNode) {
            if (((AttributeNode)cnode).getAttributeName().equals(attrName)) {
              match = cnode;
              break;
            }
          }
        }
        break;
      case 1:
        // Case 1 consumes the step but stays on this node.
        match = findNode(it);
        break;
      case 8:

        pnst = (AxisStep)step;
        ce = children();
        while(ce.hasMoreElements()) {
          ItemNode cnode = (ItemNode)ce.nextElement();
          // Leaf attribute nodes have no types beneath them and are skipped. The search stops
          // after the first attribute with the wanted name, even if none of its types match.
          if (cnode instanceof AttributeNode && !cnode.isLeaf()) {
            if (((AttributeNode)cnode).getAttributeName().equals(pnst.getName())) {
              Enumeration ee = cnode.children();
              while(ee.hasMoreElements()) {
                TypeInfoNode member = (TypeInfoNode)ee.nextElement();
                if (pnst.matches(member.member)) {
                  match = member.findNode(it);
                  break;
                }
              }
              break;
            }
          }
        }
      }

    // Null when no child matches a step.
    return match;
  }

  /* ExplorerNode interface */

  @Override
  public final String getToolTip(Object value, boolean depiction) {
    if (!depiction) return null;

    StringBuffer buffer = new StringBuffer();
    buffer.append(toString());

    int atype;
    ValueSpec valueDef;

    valueDef = member.getVisibility();
    // The tooltip shows the display name, then the type name taken from TYPE_NAMES by index. "[]"
    // is added for multi-valued types, and references follow for type 11.
    atype = valueDef.getValueType();
    // omit element value types
    if (atype != 1) {
      buffer.append(": ").append(SchemaTypes.TYPE_NAMES[atype]);

      if (valueDef.isMultiValued()) buffer.append("[]");
      if (atype == 11) valueDef.appendReferences(buffer);
    }

    return buffer.toString();
  }

  @Override
  final String getLabel() {
    return (member instanceof DsmTypeElement) ? "DSM Type Info" : "Element Type Info";
  }

  @Override
  final void showInfo() {
    TypeInfoNode parent = null;

    // The parent type is passed as context only when the parent is a TypeInfoNode. Under an
    // AttributeNode, null is passed instead.
    if (getParent() instanceof TypeInfoNode) {
      parent = (TypeInfoNode)getParent();
    }

    String typeDepiction = member.describeRelation(parent != null ? parent.member : null, inheritedMember);

    TypeExplorerDialog dlg = new TypeExplorerDialog(tree, typeDepiction);
    dlg.setTitle(getLabel());
    dlg.show();
  }

  private Element2 member = null;
  private boolean loaded = false;

  /**
   * Set by AttributeNode for members it fills in, pointing to the referenced type they came from.
   * It stays null for other nodes.
   */
  Element2 inheritedMember = null;
}
