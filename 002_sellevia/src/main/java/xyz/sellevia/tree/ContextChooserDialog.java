package xyz.sellevia.tree;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.util.Vector;

import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import xyz.sellevia.dsm.Element2;
import xyz.sellevia.dsm.SchemaElementType;
import xyz.sellevia.dsm.UnionType;
import xyz.sellevia.renderer.BaseDialog;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.SwingUtils;

/**
 * Modal dialog in which the user marks element types in a ContextDialogModes tree.
 * The marks start from the given elements; after OK, getSelectedElements returns the marked ones.
 */
public final class ContextChooserDialog extends BaseDialog
{
  private IntHashMap          helper = new IntHashMap();
  private boolean             allowHidden;

  public ContextChooserDialog(
    BaseDialog           parent,
    Element2             contextElement,
    SchemaElementType[]  subtypes,
    Vector               elements,
    int[]                types,
    int                  typeIndex,
    boolean              allowHidden)
  {
    super(parent, true, true);
    this.allowHidden = allowHidden;

    setTitle("Select Element Types");

    Element2 elem;
    for (int i = 0; i < elements.size(); i++)
    {
      elem = (Element2) elements.get(i);
      helper.put(elem.getIndex(), elem);
    }

    ContextDialogModes tree = new ContextDialogModes(
      app, helper, contextElement, subtypes, types, true, true);
    // The pre-selected mode is used only when it is one of the offered modes.
    for (int i = 0; i < types.length; i++)
      if (types[i] == typeIndex)
        tree.setMode(typeIndex);
    tree.setBorder(new CompoundBorder(SwingUtils.createBlankBorder(), new EmptyBorder(2, 2, 4, 2)));

    Container c = getContentPane();
    c.setLayout(new BorderLayout(3, 3));
    c.add(tree, BorderLayout.CENTER);
    c.add(createButtonPanel(BUTTONS_OK_CANCEL), BorderLayout.SOUTH);
    enableEscapeKey();

    pack();
    resetSettingsKey();
    applyDefaultLayout();
    SwingUtils.centerWindow((Window) this);
  }

  /**
   * The marked element types, in index order. Without allowHidden a hidden (union) type is
   * replaced by its members.
   */
  public final Vector getSelectedElements()
  {
    Vector result = new Vector();
    int[] keys = helper.keys();
    java.util.Arrays.sort(keys);
    Element2 elem;
    for (int i = 0; i < keys.length; i++)
    {
      elem = (Element2) helper.get(keys[i]);
      if (!allowHidden  &&  elem.isHidden())
        MathUtil.addAll(result, ((UnionType) elem).enumerateMembers());
      else
        result.add(elem);
    }
    return result;
  }

  public final Vector getSelectedTypes()
  {
    return getSelectedElements();
  }
}
