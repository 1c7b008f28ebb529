/*
 * Base tree node for the assistant tree. It keeps the owning ReferenceTreePanel and that panel's
 * objectModel, plus either documentation resource names or a source panel, depending on the
 * constructor used. Subclasses set kind and loaded and override loadChildren to fill children
 * lazily. getDescription joins the documentation resources into HTML. collectSourceNames climbs
 * toward the root until it reaches a node that has a source panel. Two static helpers render a
 * FunctionSignature as a one-line text or as an indented HTML block.
 */
package xyz.sellevia.d.assistant;

import javax.swing.tree.DefaultMutableTreeNode;

import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.expr.FunctionSignature;
import xyz.sellevia.renderer.ToolTipProvider;

class AssistantNode extends DefaultMutableTreeNode implements ToolTipProvider {
  
  protected xyz.sellevia.d.assistant.ReferenceTreePanel assistant;
  protected xyz.sellevia.expr.FlexQueryLibrary model;
  
  //
  //    Fields accessed by subclasses:
  //
  
  protected int kind = 0;
  /**
   * Subclasses set this after loadChildren has added children, so a second call does not add them
   * twice.
   */
  protected boolean loaded = false;
  
  
  //
  //    Private fields and attributes:
  //
  
  private String[] args = null;
  /**
   * Set only by the constructor taking an AssistantPanel; hasSource and collectSourceNames read
   * it.
   */
  private AssistantPanel source = null;
  
  
  AssistantNode (ReferenceTreePanel assistant)
  {
    super();
    this.assistant = assistant;
    this.model = assistant.objectModel;
  }
  
  AssistantNode(ReferenceTreePanel assistant, String label)
  {
    super(label);
    this.assistant = assistant;
    this.model = assistant.objectModel;
  }
  
  AssistantNode (ReferenceTreePanel assistant, String label,
                 AssistantPanel source)
  {
    super(label);
    this.assistant = assistant;
    this.model = assistant.objectModel;
    this.source = source;
  }
  
  AssistantNode(ReferenceTreePanel assistant, String label, String docResName)
  {
    super(label);
    this.assistant = assistant;
    this.model = assistant.objectModel;
    // A single resource name is wrapped in a one-element array, so getDescription treats both
    // resource constructors alike.
    args = new String[] { docResName };
  }
  
  AssistantNode(ReferenceTreePanel assistant, String label, String[] docResNames) {
    super(label);
    this.assistant = assistant;
    this.model = assistant.objectModel;
    this.args = docResNames;
  }
  
  final int getKind() {
    return kind;
  }
  
  final AssistantPanel getSource() {
    return source;
  }
  
  @Override
  public boolean getAllowsChildren() {
    // Without an override, a node allows children only once it already has some.
    if (isLeaf() == false) {
      return true;
    }
    return false;
  }
  
  /**
   * Does nothing here; subclasses that build children on demand override it.
   */
  void loadChildren() { }
  
  /**
   * Builds the HTML description from the node's documentation resources;
   * the "dsm_type_info" entry inserts the DSM type info instead.
   */
  String getDescription() {
    if (args != null) {
      xyz.sellevia.d.assistant.ReferenceTreePanel panel = this.assistant;
      String[] argList = this.args;
      int N = argList.length;
      StringBuffer hint = new StringBuffer();
      
      for (int i = 0; i < N; i++) {
        String ref;
        // Entries other than the "dsm_type_info" marker are appended as resource documentation,
        // with "<p>" as the separator.
        if ((ref = argList[i]) != "dsm_type_info") {
          xyz.sellevia.util.PathUrlUtil.appendResourceDoc(hint, panel.getClass(), ref, "<p>");
        }
        else {
          // The paragraph break is added only when something precedes it, so the text never starts
          // with an empty paragraph.
          if (hint.length() > 0) {
            hint.append("<p>");
          }
          hint.append(
            "<u><i>DSM Type Info</i></u><p style=\"margin:0\">" +
            panel.context.getDsm().getDefinition().getDescriptionHtml());
        }
      }
      return hint.toString();
    }
    // A node built without resource names describes itself as the empty string.
    return xyz.sellevia.util.StringUtil.EMPTY;
  }
  
  /**
   * Returns the node text as tooltip for the selection only.
   */
  @Override
  public String getToolTip(Object view, boolean isSelected) {
    if (isSelected) {
      return toString();
    }
    return null;
  }
  
  boolean hasSource() {
    // A source panel counts only while it reports itself available.
    if (source != null && source.isAvailable() == true) {
      return true;
    }
    return false;
  }
  
  void collectSourceNames(java.util.List names) {
    if (source != null) {
      names.add(source.getTitle());
    }
    else {
      xyz.sellevia.d.assistant.AssistantNode parent;
      // Nodes without their own source inherit the nearest ancestor's source title; the root
      // without a source adds nothing.
      if ((parent = (xyz.sellevia.d.assistant.AssistantNode) this.getParent()) != null) {
        parent.collectSourceNames(names);
      }
    }
  }
  
  
  //
  //    Static Utilities:
  //
  
  static String formatSignature(
    FunctionSignature signature, boolean omitFirst, boolean showSpaces)
  {
    // Example: a name f with two parameters whose short type names are T and U and whose names are
    // a and b gives "f (T a, U b)" with showSpaces, or "f(T a,U b)" without it; omitFirst drops
    // the first parameter, giving "f (U b)".
    StringBuffer source;
    (source = new StringBuffer()).append(signature.getName());
    
    if (showSpaces) {
      source.append(' ');
    }
    source.append('(');
    
    ArgDef[] argList;
    int N = (argList = signature.getParams()).length,
        i = (omitFirst) ? 1 : 0;
    // Tracks whether a parameter has been emitted yet, not the index, so no leading comma appears
    // when omitFirst starts at 1.
    boolean firstRef = true;
    for ( ; i < N; ) {
      // i is incremented before the tests below, so i == N means the parameter just taken is the
      // last one.
      ArgDef arg = argList[i++];
      if (! firstRef) {
        source.append(',');
        if (showSpaces) {
          source.append(' ');
        }
      }
      source.append(xyz.sellevia.expr.TypeUtil.shortTypeName(arg.type));
      // Only the last parameter can show "...", and only when bit 4 of its flags is set.
      if (i == N &&
          (arg.flags & 4) != 0) {
        source.append("...");
      }
      String name;
      // An empty parameter name leaves only the type.
      if ((name = arg.name).length() > 0) {
        source.append(' ').append(name);
      }
      firstRef = false;
    }
    source.append(')');
    return source.toString();
  }
  
  static void appendHtmlSignature(StringBuffer buffer, FunctionSignature signature)
  {
    buffer.append("<pre><font size=-1>");
    String returnType =
            xyz.sellevia.expr.TypeUtil.shortTypeName(signature.getQueryClass());
    xyz.sellevia.util.StringUtil.appendTemplate(buffer, "<font color=\"blue\">%1%</font> ", returnType);
    String functionName = signature.getName();
    xyz.sellevia.util.StringUtil.appendTemplate(buffer, "<b>%1%</b>(", functionName);
    // Counts only visible text: the return type, the name, and 2 for the space and "(". For return
    // type "int" and name "max" this is 8, so each later parameter starts on a new line after 8
    // spaces, under the first parameter.
    int baseLen = returnType.length() + functionName.length() + 2;
    
    ArgDef[] argList;
    int N = (argList = signature.getParams()).length;
    boolean firstRef = true;
    for (int i = 0; i < N; ) {
      ArgDef arg = argList[i++];
      if (! firstRef) buffer.append(",\n")
              .append(xyz.sellevia.util.StringUtil.repeat(" ", baseLen));
      xyz.sellevia.util.StringUtil.appendTemplate(
        buffer, "<font color=\"blue\">%1%</font>",
        xyz.sellevia.expr.TypeUtil.shortTypeName(arg.type));
      if (i == N && (arg.flags & 4) != 0) {
        buffer.append("...");
      }
      String name;
      // Here only a null name is skipped, so an empty name still adds a trailing space.
      if ((name = arg.name) != null) buffer.append(' ').append(name);
      firstRef = false;
    }
    buffer.append(")</font></pre>");
  }
}
