/*
 * Abstract base for tree nodes that carry a ValueSpec. Such nodes always report a source.
 * Subclasses add location-path steps through collectLPath, and getLPath turns the collected steps
 * into a LocationPath string. addCodeLines adds value-access snippets chosen by whether the spec
 * is multi-valued and by its value type.
 */
package xyz.sellevia.d.assistant;

abstract class ValueNode
  extends AssistantNode {
  
  private xyz.sellevia.dsm.ValueSpec valueSpec;

  ValueNode(ReferenceTreePanel assistant, xyz.sellevia.dsm.ValueSpec valueSpec)
  {
    super(assistant);
    this.valueSpec = valueSpec;
  }
  
  
  @Override
  final boolean hasSource() {
    // Always reports a source, whatever source panel was or was not set in AssistantNode.
    return true;
  }
  
  abstract void collectLPath(java.util.Vector steps, boolean addStep);
  
  final String getLPath(boolean addStep) {
    java.util.Vector steps = new java.util.Vector();
    collectLPath(steps, addStep);
    return new xyz.sellevia.lpath.LocationPath(steps).toString();
  }
  
  final void addCodeLines(java.util.List names) {
    String path = null;
    // Multi-valued specs read all values: by LPath when nested under another value node, otherwise
    // from contextElement.values.
    if (valueSpec.isMultiValued()) {
      if (getParent() instanceof xyz.sellevia.d.assistant.ValueNode) {
        xyz.sellevia.d.assistant.ValueNode node = this;
        path = node.getLPath(false);
        names.add(xyz.sellevia.util.StringUtil.formatTemplate(
          "getValuesByLPath(\"%1%\")", path));
      }
      else {
        names.add("contextElement.values");
      }
    }
    else {
      String s;
      // The value type picks a conversion suffix, and unlisted types get none. For example, a
      // top-level single-valued spec of type 4 yields "contextElement.value.toInt()".
      switch (valueSpec.getValueType()) {
        case 2:  s = ".toString()";  break;
        case 3:  s = ".toNumber()";  break;
        case 4:  s = ".toInt()";     break;
        case 5:  s = ".toBoolean()"; break;
        case 6:
        case 7:
        case 8:  s = ".toDate()";    break;
        case 9:  s = ".toBinary()";  break;
        case 12: s = ".toQName()";   break;
        default: s = xyz.sellevia.util.StringUtil.EMPTY; break;
      }
      StringBuffer source = new StringBuffer();
      if (getParent() instanceof xyz.sellevia.d.assistant.ValueNode) {
        xyz.sellevia.d.assistant.ValueNode node = this;
        path = node.getLPath(false);
        xyz.sellevia.util.StringUtil.appendTemplate(
          source, "getValueByLPath(\"%1%\")",
          new String[] { path } );
      }
      else {
        source.append("contextElement.value");
      }
      source.append(s);
      names.add(source.toString());
    }
    // path is set only for nested nodes, so top-level nodes get no hasValueByLPath line.
    if (path != null) {
      names.add(xyz.sellevia.util.StringUtil.formatTemplate(
        "hasValueByLPath(\"%1%\", value)", path));
    }
  }
}
