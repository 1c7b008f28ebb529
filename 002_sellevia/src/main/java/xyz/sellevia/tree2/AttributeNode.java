/*
 * Represents one attribute of a schema type in the selection tree. Its children are TypeInfoNode
 * entries for the types the attribute references: the direct references are built in the
 * constructor, and expanding the node adds further members gathered through mapList. Any child
 * that is static or a container gets an empty placeholder child, so it shows as expandable before
 * its own members load. fillPaths adds an attribute step to a location path, and the tooltip and
 * info dialog describe the attribute's value type.
 */
package xyz.sellevia.tree2;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import xyz.sellevia.api.dsm.SchemaTypes;
import xyz.sellevia.dsm.AttributeDef;
import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.dsm.SchemaElementType;
import xyz.sellevia.lpath.AttributeStep;
import xyz.sellevia.tree.TypeExplorerDialog;
import xyz.sellevia.util.IntHashMap;

public final class AttributeNode extends ItemNode {

  AttributeNode(SelectionTree tree, AttributeDef attr) {
    super(tree);
    attribute = attr;
    SchemaElementType [] members = attr.getReferences();
    // With no references there is nothing to load, so the node is marked loaded at once.
    // loadChildren then returns early and never walks a null reference array.
    if (members != null) {
      for (SchemaElementType child : members) {
        TypeInfoNode member = new TypeInfoNode(this.tree, child);
        add(member);
        // check for lazy load feature
        if (child.isStatic() || child.isContainer()) member.add(new TypeInfoNode());
      }
    }
    else {
      loaded = true;
    }
  }

  public final String toString() {
    return attribute.getDisplayName();
  }

  /* public interface */

  final AttributeDef getAttribute() {
    return attribute;
  }

  final String getAttributeName() {
    return attribute.getName();
  }

  /* Tree API */

  @Override
  final void fillPaths(Vector vec) {
    DsmSchema schema = tree.getDocument();
    // The step is appended rather than inserted at the front. Ancestor TypeInfoNodes insert their
    // steps at index 0, so the attribute step still ends up last in the finished path.
    vec.add(new AttributeStep(schema, attribute.getName()));
    ((ItemNode) getParent()).fillPaths(vec);
  }

  @Override
  final void loadChildren() {
    if (loaded) return;

    Vector missing = new Vector();

    // Maps a type index to the referenced type it belongs to. A direct reference maps to itself,
    // and a filled-in member maps to the referenced type whose mapList produced it.
    IntHashMap memberMap = new IntHashMap();
    // Scratch list handed to mapList and emptied after each referenced type, so no referenced type
    // sees another's entries.
    Vector scanned = new Vector();

    // attribute could map to more than one supertype

    SchemaElementType [] members = attribute.getReferences();
    for (SchemaElementType fdmt : members) {
      memberMap.put(fdmt.getIndex(), fdmt);
    }

    // fill in missing members

    for (SchemaElementType parentMember : members) {
      List jcl = parentMember.mapList(scanned);
      for (SchemaElementType cmember : (List<SchemaElementType>)jcl) {
        // Indexes already in the map are skipped, so each index yields at most one node. If
        // references A and B both map to C, C is credited to A, the first one reached.
        if (!memberMap.containsKey(cmember.getIndex())) {
          memberMap.put(cmember.getIndex(), parentMember);
          missing.add(cmember);
        }
      }
      scanned.clear();
    }

    if (missing.size() > 0) {
      // Only the filled-in members are sorted; they follow the direct references that the
      // constructor already added.
      Collections.sort(missing, Element2.DISPLAY_ORDER);

      for (Element2 child : (Vector<Element2>)missing) {
        TypeInfoNode member = new TypeInfoNode(tree, child);
        // save overriden member
        member.inheritedMember = (Element2)memberMap.get(child.getIndex());
        add(member);

        // check for lazy load feature
        if (child.isStatic() || child.isContainer()) member.add(new TypeInfoNode());
      }
    }

    // One structure event is fired after every node has been added, not one per child.
    tree.fireStructureChanged(this);
    loaded = true;
  }

  /* ExplorerNode interface */

  @Override
  public final String getToolTip(Object value, boolean depiction) {
    if (!depiction) return null;

    StringBuffer buffer = new StringBuffer();
    buffer.append(attribute.getDisplayName());

    int atype;

    atype = attribute.getValueType();
    // The value type is used as an index into TYPE_NAMES. A multi-valued attribute gets "[]" after
    // its type name, and type 11 can be followed by its references.
    buffer.append(": ").append(SchemaTypes.TYPE_NAMES[atype]);

    if (attribute.isMultiValued()) buffer.append("[]");
    if (atype == 11 && attribute.hasReferences()) {
      attribute.appendReferences(buffer);
    }

    return buffer.toString();
  }

  @Override
  final String getLabel() {
    return "Attribute Info";
  }

  @Override
  final void showInfo() {
    // Assumes the parent is a TypeInfoNode; its member is the context that the attribute
    // documentation is written against.
    Element2 parentFdmt = ((TypeInfoNode)getParent()).getMember();
    String typeDepiction = attribute.toDocumentation(parentFdmt);

    TypeExplorerDialog dlg = new TypeExplorerDialog(tree, typeDepiction);
    dlg.setTitle("Attribute Info");
    dlg.show();
  }

  private AttributeDef attribute;
  private boolean loaded = false;
}
