package xyz.sellevia.tree;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import xyz.sellevia.dsm.Element2;
import xyz.sellevia.dsm.SchemaElementType;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.ResourceCache;

/**
 * Panel that shows an ElementTree of the element types around a context element, in one of the
 * view modes below, and keeps the map of the types the user has marked (when it has one).
 * The mode numbers are the ones ElementTree and TypeTreeNode switch on.
 */
public final class ContextDialogModes extends JPanel
{
  //=====  View Modes  ====================================================

  /** All element types: the members of the scope's dependencies. */
  public static final int ANY                  = 0;
  /** The standard element types of the scope. */
  public static final int STANDARD             = 1;
  /** The child element types of the context element. */
  public static final int CHILDREN             = 2;
  /** The children, under the context element drawn flat. */
  public static final int CHILDREN_AND_SELF    = 4;
  /** The nested (descendant) element types of the context element. */
  public static final int DESCENDANTS          = 5;
  public static final int DESCENDANTS_AND_SELF = 5;
  public static final int DEFAULT              = CHILDREN;

  /** Indexed by mode number (3 lists subtypes, 6 the suggested link types). */
  public static final String[] MODE_LABELS = {
    "All Element Types",
    "Standard Element Types",
    "Child Element Types",
    "Subtypes",
    "Child Element Types (Flat)",
    "Descendant Element Types",
    "Link Types"
  };

  //=====  Mode Sets (the first one is the initial mode)  ==================

  public static final int[] DEFAULT_MODES    = { CHILDREN, DESCENDANTS, ANY, STANDARD };
  public static final int[] EXPLORE          = { CHILDREN, 3, DESCENDANTS, ANY, STANDARD };
  public static final int[] ELEMENT_TYPES    = { ANY, STANDARD };
  public static final int[] TYPE_SELECTION   = { ANY, STANDARD, CHILDREN, DESCENDANTS };
  public static final int[] CONTEXT_MODES    = { ANY, STANDARD, DESCENDANTS };
  public static final int[] EXPRESSION_MODES = { ANY, STANDARD };
  public static final int[] LINK_MODES       = { 6, ANY };
  public static final int[] MODES_FOR_AXIS_1 = { CHILDREN, DESCENDANTS, ANY };
  public static final int[] MODES_FOR_AXIS_2 = { CHILDREN, ANY };
  public static final int[] MODES_FOR_AXIS_3 = { CHILDREN, ANY };
  public static final int[] MODES_FOR_AXIS_4 = { 3, ANY };
  public static final int[] MODES_FOR_AXIS_5 = { 3, ANY };

  //=====  Member Variables  ==============================================

  private TemplateFrame        app;
  private IntHashMap           helper;          // marked types by index, or null
  private Element2             contextElement;
  private SchemaElementType[]  attributeTypes;
  private int[]                modes;
  private int                  mode;
  private boolean              showDerived;
  private boolean              showAttributes;
  private boolean              showDerivedChildren = false;

  private ElementTree          tree;
  private JScrollPane          scroll;
  private JLabel               statusLabel = new JLabel(" ");
  private ActionListener       listener = null;   // fires when the marks change

  //=====  Construction  ==================================================

  public ContextDialogModes(
    TemplateFrame        app,
    IntHashMap           helper,
    Element2             contextElement,
    SchemaElementType[]  attributeTypes,
    int[]                modes,
    boolean              showAttributes,
    boolean              showDerived)
  {
    this.app = app;
    this.helper = helper;
    // Without a context the tree starts from the schema's any-element.
    this.contextElement = contextElement != null
      ? contextElement : app.getDsm().getAnyElement();
    this.attributeTypes = attributeTypes;
    this.modes = modes;
    this.mode = modes[0];
    this.showAttributes = showAttributes;
    this.showDerived = showDerived;

    setLayout(new BorderLayout(0, 3));
    tree = new ElementTree(this, mode, showDerived);
    scroll = new JScrollPane(tree);
    add(scroll, BorderLayout.CENTER);
    add(statusLabel, BorderLayout.SOUTH);
  }

  //=====  Access  ========================================================

  final Element2 getContextElement()
  {
    return contextElement;
  }

  final SchemaElementType[] getAttributeTypes()
  {
    return attributeTypes;
  }

  final IntHashMap getHelper()
  {
    return helper;
  }

  final ResourceCache getResourceCache()
  {
    return app.getMessages();
  }

  final int[] getModes()
  {
    return modes;
  }

  final boolean isShowingAttributes()
  {
    return showAttributes;
  }

  final boolean isShowingDerivedChildren()
  {
    return showDerivedChildren;
  }

  public final void setActionListener(ActionListener listener)
  {
    this.listener = listener;
  }

  //=====  Changes  =======================================================

  /**
   * Switches the view mode; the tree is built anew, so its expansion state is lost.
   */
  public final void setMode(int newMode)
  {
    if (newMode == mode)
      return;
    mode = newMode;
    tree = new ElementTree(this, mode, showDerived);
    scroll.setViewportView(tree);
    tree.refreshIfDirty();
    tree.reselectRoot();
  }

  final void setShowAttributes(boolean show)
  {
    showAttributes = show;
    tree.rebuildModel();
  }

  final void setShowDerivedChildren(boolean show)
  {
    showDerivedChildren = show;
    tree.rebuildModel();
  }

  /**
   * Called with the marked element of the lead node, or null.
   */
  final void setSelectedElement(Element2 element)
  {
    statusLabel.setText(element != null ? element.getGlobalName() : " ");
  }

  /**
   * Called by the tree after the marks in the helper map changed.
   */
  final void notifyChanged()
  {
    if (listener != null)
      listener.actionPerformed(new ActionEvent(
        this, ActionEvent.ACTION_PERFORMED, "changed"));
  }
}
