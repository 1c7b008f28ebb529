/*
 * Lets the user pick a list of schema element types for a TemplateFrame host. The list is kept in
 * a Vector, shown as wrapped read-only text, and replaced through a ContextChooserDialog opened
 * from the ellipsis button. setElement and setElements first save the current list, combined into
 * one element through the host's schema, so restorePrevious can bring it back. A right-click popup
 * copies the list to the host's shared clipboard selection and to the system clipboard, or pastes
 * the clipboard items that accepts lets through. Confirmed dialog choices and pastes notify the
 * one listener set with setActionListener.
 */
package xyz.sellevia.tree;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.dsm.SchemaElementType;
import xyz.sellevia.dsm.UnionType;
import xyz.sellevia.ui.ItemSelection;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.renderer.BaseDialog;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.ObjectFilter;
import xyz.sellevia.util.SwingUtils;

/**
 * Shows the chosen element types as wrapped text, with a button that opens a ContextChooserDialog.
 * As an ObjectFilter it tells the clipboard selection which items can be pasted here.
 */
public class ElementSelector extends JPanel implements
ActionListener, MouseListener, ObjectFilter
{
  //=====  Member Variables  ==============================================
  
  private TemplateFrame host;
  
  /**
   * types is passed to the chooser unchanged. A typeIndex below zero means no mode is
   * pre-selected, and in that case level picks the default mode in showDialog.
   */
  private int[]           types = null;         // context type modes
  private int             typeIndex = -1;       // pre-selected type mode
  private int             level = 0;            // default depth (2 children, 3 descendants)
  private boolean         allowHidden = true;
  private boolean         pasteAllowed = false;
  private Element2        contextElement;
  private Vector          elements = new Vector();
  /**
   * Undo state for restorePrevious; null means there is nothing to restore.
   */
  private Element2        previousElement = null;
  
  private JTextArea       textArea;
  private JButton         button;             // select button
  
  private ActionListener  actionListener = null;  // fires on selection change
  
  
  
  //=====  Construction  ==================================================
  
  public ElementSelector(
    TemplateFrame  host,
    boolean         allowHidden)
  {
    initialize(
      host,
      ContextDialogModes.DEFAULT_MODES,
      allowHidden);
  }
  
  public ElementSelector(
    TemplateFrame  host,
    int[]           types,
    boolean         allowHidden)
  {
    initialize(host, types, allowHidden);
  }
  
  
  private void initialize(
    TemplateFrame  host,
    int[]           types,
    boolean         allowHidden)
  {
    this.host        = host;
    this.types       = types;
    this.allowHidden = allowHidden;
    
    // create text area for displaying elements
    textArea = new JTextArea();
    textArea.setMargin(new Insets(0, 1, 0, 1));
    textArea.setRows(2);
    textArea.setLineWrap(true);
    textArea.setWrapStyleWord(true);
    textArea.setEditable(false);
    textArea.addMouseListener(this);
    
    // create select button
    button = host.getMessages().createEllipsisButton();
    button.setToolTipText("Select Element Type");
    button.addActionListener(this);
    
    // create panel
    setLayout(new BorderLayout(4,0));
    add(new JScrollPane(textArea), BorderLayout.CENTER);
    add(SwingUtils.createPanelWithGlue(button, BorderLayout.NORTH),
      BorderLayout.EAST);
  }
  
  /**
   * The tooltip text goes to the button instead of the panel.
   */
  @Override
  public void setToolTipText(String text)
  {
    button.setToolTipText(text);
  }
  
  /**
   * Replacing the mode list also drops any pre-selected mode, so the level default applies again
   * until setTypeIndex is called.
   */
  public final void setTypes(int[] types)
  {
    this.types = types;
    typeIndex = -1;
  }
  
  public final void setTypeIndex(int typeIndex)
  {
    this.typeIndex = typeIndex;
  }
  
  /**
   * The depth the chooser offers by default when no mode is pre-selected: 2 for children,
   * 3 for descendants.
   */
  public final void setLevel(int level)
  {
    this.level = level;
  }
  
  public final void allowPaste(boolean allow)
  {
    this.pasteAllowed = allow;
  }
  
  
  //=====  Menu Functions  ================================================
  
  public final void setElement(Element2 element)
  {
    // The current list is combined before it is cleared, so restorePrevious can return to it.
    previousElement = combineElements();
    elements.clear();
    if (element != null)
    {
      // A hidden element is cast to UnionType and stored as its enumerated members, so the text
      // lists the members instead of the union itself.
      if (element.isHidden())
        MathUtil.addAll(elements,
          ((UnionType) element).enumerateMembers());
      else elements.add(element);
    }
    updateText();
  }
  
  public final void setElements(Element2[] elems)
  {
    previousElement = combineElements();
    elements.clear();
    if (elems != null)
      MathUtil.addAll(elements, elems);
    updateText();
  }
  
  public final void clearPrevious()
  {
    previousElement = null;
  }
  
  /**
   * Goes through setElement, which first saves the current list as previousElement. With previous
   * A and current B, one call gives current A and previous B, and a second call swaps them back.
   */
  public final void restorePrevious()
  {
    if (previousElement != null)
      setElement(previousElement);
  }
  
  /**
   * Merges the whole list into one Element2 through the host schema's combineList.
   */
  public final Element2 combineElements()
  {
    return host.getDsm().combineList(elements);
  }
  
  public final Element2[] getElementArray()
  {
    return DsmSchema.resolveTypes(elements, false);
  }
  
  public final boolean isEmpty()
  {
    return elements.isEmpty();
  }
  
  
  /**
   * Joins the elements' toString values with "  |  ", so A and B show as "A  |  B". An empty list
   * clears the text.
   */
  private void updateText()
  {
    StringBuffer buf = new StringBuffer();
    if (!elements.isEmpty())
    {
      for (int i = 0; i < elements.size(); i++)
      {
        if (i > 0)
          buf.append("  |  ");
        buf.append(
          ((Element2) elements.get(i)).toString());
      }
    }
    textArea.setText(buf.toString());
    textArea.setCaretPosition(0);  // scroll back to the top
  }
  
  
  public final void setContextElement(Element2  contextElem)
  {
    contextElement = contextElem;
  }
  
  
  //=====  Overridable  ===================================================
  
  public Element2 getContextElement()
  {
    return contextElement;
  }
  
  /**
   * Returns null here; subclasses can override it to pass subtypes to the chooser dialog.
   */
  protected SchemaElementType[] getSubtypes()
  {
    return null;
  }
  
  
  //=====  Control Access  ================================================
  
  /**
   * Enables or disables the control.
   */
  @Override
  public void setEnabled(boolean enabled)
  {
    textArea.setEnabled(enabled);
    button.setEnabled(enabled);
  }
  
  @Override
  public void requestFocus()
  {
    button.requestFocus();
  }
  
  public final void setActionListener(ActionListener listener)
  {
    actionListener = listener;
  }
  
  /**
   * Fires only when a listener is set. The event has this selector as its source and a null
   * command.
   */
  private void fireAction()
  {
    if (actionListener != null)
      actionListener.actionPerformed(new ActionEvent(
        this, ActionEvent.ACTION_PERFORMED, null));
  }
  
  
  //=====  Action Handlers  ===============================================
  
  protected void showDialog()
  {
    // Mode handed to the dialog: typeIndex when it is 0 or more, or when level is 0; otherwise
    // DESCENDANTS for level 3 and CHILDREN for any other level. For example, typeIndex -1 with
    // level 2 gives CHILDREN, and typeIndex -1 with level 0 passes -1 on.
    ContextChooserDialog dialog =
      new ContextChooserDialog(
        (BaseDialog) SwingUtils.getParentDialog(this),
        getContextElement(),
        getSubtypes(),
        elements,
        types,
        typeIndex >= 0 || level == 0 ? typeIndex
          : level == 3 ? ContextDialogModes.DESCENDANTS : ContextDialogModes.CHILDREN,
        allowHidden
      );
    dialog.show();
    if (dialog.isConfirmed())
    {
      // The dialog's vector replaces the list object. previousElement is then set to the new
      // choice itself, so a later restorePrevious reproduces this choice, not the one made before
      // the dialog.
      elements = dialog.getSelectedElements();
      previousElement = combineElements();
      updateText();
      fireAction();
    }
  }
  
  @Override
  public void actionPerformed(ActionEvent event)
  {
    Object       source;
    String       command;
    
    // A button click opens the chooser. The popup items arrive here with the commands "Copy" and
    // "Paste".
    if ((source = event.getSource()) == button)
      showDialog();
    
    else if ((command = event.getActionCommand()) == "Copy")
    {
      // Copy fills the shared clipboard selection with the elements and puts their global names on
      // the system clipboard, joined by " | ". The display uses a wider separator.
      ItemSelection idlist = host.getClipboard();
      idlist.clear();
      idlist.setContext(host);
      StringBuffer buf = new StringBuffer();
      Element2 elem;
      for (int i = 0; i < elements.size(); i++)
      {
        elem = (Element2) elements.get(i);
        idlist.addItem(elem);
        if (i > 0)
          buf.append(" | ");
        buf.append(elem.getGlobalName());
      }
      SwingUtils.copyToClipboard(buf.toString());
    }
    else if (command == "Paste")
    {
      // Paste drops the undo state, replaces the list with the clipboard selection's matches for
      // this filter, and always fires, even when nothing changed.
      previousElement = null;
      elements.clear();
      // filterByMatch gets this selector as its ObjectFilter, so only items that accepts approves
      // are pasted.
      Vector matches = host.getClipboard()
        .filterByMatch(this);
      for (int i = 0; i < matches.size(); i++)
        elements.add((Element2) matches.get(i));
        
      updateText();
      fireAction();
    }
  }
  
  private void showPopup(MouseEvent event)
  {
    // Called from both mousePressed and mouseReleased, because the popup trigger comes with
    // different events on different platforms. The menu is built fresh on each trigger.
    if (event.isPopupTrigger())
    {
      JPopupMenu   popup;
      JMenuItem    item;
  
      // create popup menu
      popup = new JPopupMenu();
  
      // add "Copy"
      item = new JMenuItem("Copy");
      popup.add(item);
      item.setActionCommand("Copy");
      item.addActionListener(this);
      // Copy is enabled only when the list is not empty.
      item.setEnabled(!elements.isEmpty());
  
      // add "Paste"
      item = new JMenuItem("Paste");
      popup.add(item);
      item.setActionCommand("Paste");
      item.addActionListener(this);
      // Paste is allowed even on a disabled text area when allowPaste was called. It also needs a
      // match in the clipboard selection.
      item.setEnabled(
        (textArea.isEnabled()  ||  pasteAllowed)  &&
        host.getClipboard().containsMatch(this));
  
      // show popup menu
      SwingUtils.showPopupWithinScreen(popup,
        textArea, event.getX(), event.getY());
    }
  }
  
  
  
  //=====  Mouse Listeners  ===============================================
  
  @Override
  public void mousePressed(MouseEvent event)
  {
    showPopup(event);
  }
  
  @Override
  public void mouseReleased(MouseEvent event)
  {
    showPopup(event);
  }
  
  @Override
  public void mouseClicked(MouseEvent event)
  {
  }
  
  @Override
  public void mouseEntered(MouseEvent event)
  {
  }
  
  @Override
  public void mouseExited(MouseEvent event)
  {
  }
  
  
  
  //=====  ObjectFilter Interface  ========================================
  
  @Override
  public final boolean accepts(Object object)
  {
    // Accepts only Element2 objects whose scope is this host's schema, compared by identity.
    // Hidden elements are also rejected when allowHidden is false.
    if (!(object instanceof Element2))
      return false;
      
    Element2 elem = (Element2) object;
    if (elem.getScope() != host.getDsm())
      return false;
    if (!allowHidden)
    {
      if (elem.isHidden())
        return false;
    }
    return true;
  }
  
}
