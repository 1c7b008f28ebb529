/*
 * Builds a location path as an ordered list of element (axis) steps optionally ended by one
 * attribute step, evaluated from a chosen set of context element types or from any element. The
 * Context panel's checkbox and chooser dialog set the starting type, the step list and its buttons
 * or popup menu insert, edit, delete and reorder steps through step dialogs, and each change
 * reformats the path into the result text. Each step dialog is given the element type in force
 * before its step, taken from the nearest earlier step declaring context types or else from the
 * panel's context. Before the path is accepted it is validated, and the user may still keep a path
 * that fails validation.
 */
package xyz.sellevia.d.assistant;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import xyz.sellevia.renderer.BaseDialog;
import xyz.sellevia.renderer.PlaceholderNode;
import xyz.sellevia.util.FormLayout;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.lpath.AttributeStep;
import xyz.sellevia.lpath.AxisStep;
import xyz.sellevia.lpath.LocationPath;
import xyz.sellevia.lpath.LocationPathException;
import xyz.sellevia.lpath.LocationStep;
import xyz.sellevia.d.step.ElementStepDialog;
import xyz.sellevia.tree.ContextChooserDialog;
import xyz.sellevia.tree.ContextDialogModes;

public final class LocationPathPanel extends AssistantPanel
  implements ActionListener, ListSelectionListener
{
  /**
   * Chosen context element types, used only when "Any" is unchecked; the chooser dialog replaces
   * the whole vector rather than editing it.
   */
  private Vector     contextTypes                  = new Vector();
  private JCheckBox  anyTypeCheck;
  private JTextArea  contextTypesText;
  private JButton    contextTypeButton;

  /**
   * Package-private, together with stepList, so the popup handler below can read the steps and the
   * selection directly.
   */
  DefaultListModel   stepModel;
  /**
   * Single shared placeholder put into the list at the insertion point while an add-step dialog is
   * open, then replaced by the confirmed step or removed on cancel.
   */
  private LocationStep newStep                     = new PlaceholderNode();
  JList              stepList;
  private JButton    addElementButton;
  private JButton    addAttributeButton;
  private JButton    editButton;
  private JButton    deleteButton;
  private JButton    moveUpButton;
  private JButton    moveDownButton;
  private JTextArea  resultText;

  public LocationPathPanel(ReferenceTreePanel referenceTree)
  {
    super(referenceTree, 2, 3, 4, 3);
    icon = model.getMessages().getIcon("xyz/sellevia/icons/ExprAssistant/lpath-builder-node.gif");

    // Create Context panel
    anyTypeCheck = new JCheckBox("Any", true);
    // The panel handles its own checkbox events, so toggling "Any" refreshes both the context text
    // and the result path.
    anyTypeCheck.addActionListener(this);

    contextTypesText = new JTextArea();
    contextTypesText.setRows(2);
    contextTypesText.setLineWrap(true);
    contextTypesText.setWrapStyleWord(true);
    contextTypesText.setEditable(false);

    contextTypeButton = model.getMessages().createEllipsisButton();
    contextTypeButton.setToolTipText("Select Element Type");
    contextTypeButton.addActionListener(this);

    JPanel contextPanel = new JPanel(new BorderLayout(4, 0));
    contextPanel.setBorder(SwingUtils.createTitledBorder("Context Element Type(s)",
                                                               0, 2, 3, 2));
    contextPanel.add(SwingUtils.createPanelWithGlue(anyTypeCheck, "North"), "West");
    contextPanel.add(new JScrollPane(contextTypesText), "Center");
    contextPanel.add(SwingUtils.createPanelWithGlue(contextTypeButton, "North"), "East");
    // Called once here so the chooser button starts disabled, because "Any" is initially checked.
    updateContextText();

    add(contextPanel, "North");

    // Create steps panel
    JPanel stepsPanel = createStepsPanel();

    // Create result panel
    resultText = new JTextArea(StringUtil.EMPTY, 4, 60);
    resultText.setLineWrap(true);
    resultText.setWrapStyleWord(true);
    resultText.setEditable(false);
    // Result and step list share the monospace font, so formatted steps line up the same way in
    // both.
    resultText.setFont(model.config.monoFont);

    JPanel resultPanel = new JPanel(new BorderLayout(4, 4));
    resultPanel.setBorder(SwingUtils.createTitledBorder("Result Location Path",
                                                               0, 2, 3, 2));
    resultPanel.add(new JScrollPane(resultText), "Center");

    add(SwingUtils.createSplitPane(stepsPanel, resultPanel,
                                                 0., null), "Center");
  }

  /**
   * Shows the chosen types joined by "  |  ", so ["a", "b"] becomes "a  |  b"; with "Any" checked
   * the text is cleared and the chooser is disabled.
   */
  private void updateContextText()
  {
    if (anyTypeCheck.isSelected())
    {
      contextTypeButton.setEnabled(false);
      contextTypesText.setText(StringUtil.EMPTY);
    }
    else
    {
      contextTypeButton.setEnabled(true);
      StringBuffer text = new StringBuffer();

      if (!contextTypes.isEmpty())
      {
        int i = 0;
        Enumeration e = contextTypes.elements();

        while (e.hasMoreElements())
        {
          if (i > 0) text.append("  |  ");
          text.append(e.nextElement().toString());
          ++i;
        }
      }
      contextTypesText.setText(text.toString());
      // Moves the caret back to the start so the two-row area shows the beginning of a long list.
      contextTypesText.setCaretPosition(0);
    }
  }

  /**
   * Blocks any step dialog while "Any" is unchecked and no type has been chosen, because then
   * there is no context type to hand the dialog; the message points at the chooser button.
   */
  private boolean checkContextTypes()
  {
    if (!anyTypeCheck.isSelected() && contextTypes.isEmpty())
    {
      BaseDialog dialog = (BaseDialog)SwingUtils.getParentDialog(this);
      dialog.reportMessage(contextTypeButton,
                          "No Context Element Type(s) specified !");
      return false;
    }
    return true;
  }

  /**
   * Creates and returns steps panel and related controls.
   */
  private JPanel createStepsPanel()
  {
    stepModel = new DefaultListModel();
    stepList = new JList(stepModel);
    stepList.setFont(model.config.monoFont);
    stepList.setVisibleRowCount(6);
    stepList.addListSelectionListener(this);
    // Right-clicks bring up the step popup and double-clicks edit the step; both go through
    // PathListMouseHandler.
    stepList.addMouseListener(new PathListMouseHandler(this));

    addElementButton = new JButton("Element Step");
    addElementButton.setToolTipText("Insert Element Location step");

    addAttributeButton = new JButton("Attribute Step");
    addAttributeButton.setToolTipText("Add Attribute Location step");

    editButton = new JButton("Edit");
    editButton.setToolTipText("Change step");

    deleteButton = new JButton("Del");
    deleteButton.setToolTipText("Delete step(s)");

    moveUpButton = new JButton("Up");
    moveUpButton.setToolTipText("Swap with previous step");

    moveDownButton = new JButton("Down");
    moveDownButton.setToolTipText("Swap with next step");

    JButton[] buttons = new JButton[] {
      addElementButton, addAttributeButton,
      editButton, deleteButton, moveUpButton, moveDownButton
    };

    Insets insets = new Insets(0, 7, 0, 7);
    Box buttonBox = Box.createHorizontalBox();
    JButton button;

    for (int i = 0; i < buttons.length; ++i)
    {
      (button = buttons[i]).setMargin(insets);
      button.addActionListener(this);

      if (i > 0) buttonBox.add(Box.createHorizontalStrut(5));
      buttonBox.add(button);
    }
    // Sets the enable state for an empty list with no selection, so only the add buttons start
    // enabled.
    updateButtons();

    JPanel buttonPanel = new JPanel(new FormLayout(1, 4));
    buttonPanel.add(buttonBox);

    JPanel stepsPanel = new JPanel(new BorderLayout(0, 5));
    stepsPanel.setBorder(SwingUtils.createTitledBorder("Location Steps", 0, 2, 3, 2));
    stepsPanel.add(new JScrollPane(stepList), "Center");
    stepsPanel.add(buttonPanel, "South");

    if (!stepModel.isEmpty()) stepList.setSelectedIndex(0);
    stepsPanel.setPreferredSize(stepsPanel.getPreferredSize());
    return stepsPanel;
  }

  private void updateButtons()
  {
    int[] indices;

    if ((indices = stepList.getSelectedIndices()).length == 0)
    {
      addAttributeButton.setEnabled(stepModel.isEmpty());
      editButton.setEnabled(false);
      deleteButton.setEnabled(false);
      moveUpButton.setEnabled(false);
      moveDownButton.setEnabled(false);
    }
    else
    {
      // Move and Edit act on one step only, so they need exactly one selected row, while Delete
      // works on any selection.
      boolean isSelected = (indices.length == 1);
      int position = indices[0];
      boolean isAttribute = (stepModel.get(position) instanceof AttributeStep);
      moveUpButton.setEnabled(isSelected && !isAttribute && position > 0);

      // Attribute steps may only be added after the last step
      addAttributeButton.setEnabled(!isAttribute &&
                 position == stepModel.size() - 1);

      moveDownButton.setEnabled(isSelected && !isAttribute &&
                 position < stepModel.size() - 1 &&
                 stepModel.get(position + 1) instanceof AxisStep);

      editButton.setEnabled(isSelected);
      deleteButton.setEnabled(true);
    }
  }

  /**
   * Resolves and returns context element type before step at specified
   * position.
   *
   * @param  position  position of the step.
   * @return  resolved context element type of the step.
   */
  private Element2 contextBefore(int position)
  {
    // Walks backward from the step just before position and stops at the first step declaring
    // context types. For position 3, step 2 is checked first and, if it declares none, step 1's
    // types are combined. Each earlier entry is cast to AxisStep.
    Element2 type = null;
    int index = position;
    AxisStep step;

    while (--index >= 0)
    {
      if ((step = (AxisStep)stepModel.get(index)).getContextTypes().length > 0)
      {
        type = DsmSchema.combine(step.getContextTypes());
        break;
      }
    }

    // Also reached for position 0, where the loop body never runs.
    if (type == null)
    {
      // No previous step specifies context types: use the panel's context
      type = anyTypeCheck.isSelected() ? context.getAnyElement()
                                      : context.combineList(contextTypes);
    }
    return type;
  }

  /**
   * Edits selected step via corresponding step dialog.
   */
  final void editStep()
  {
    if (!checkContextTypes()) return;

    int position;

    if ((position = stepList.getSelectedIndex()) < 0) return;

    LocationStep step;

    if ((step = (LocationStep)stepModel.get(position)) instanceof AxisStep)
    {
      AxisStep axisStep = (AxisStep)step;
      // Gives the dialog the step's one-based position in the path.
      axisStep.setIndex(position + 1);

      ElementStepDialog dialog = new ElementStepDialog(getOwnerDialog(),
                                                    axisStep, contextBefore(position));
      dialog.show();

      if (dialog.isConfirmed())
      {
        // Only a confirmed dialog changes the model; the step it returns replaces the old entry at
        // the same index.
        stepModel.set(position, dialog.fireDoneEvent());
        updateResult();
      }
    }
    else
    {
      AttributeLocationDialog dialog = new AttributeLocationDialog(
                            getOwnerDialog(), (AttributeStep)step, contextBefore(position));
      dialog.show();

      if (dialog.isConfirmed())
      {
        stepModel.set(position, dialog.fireDoneEvent());
        updateResult();
      }
    }
  }

  /**
   * Swaps steps at specified positions in the steps list model. Caller
   * is responsible for ensuring 'from' and 'to' index are within range.
   */
  private void swapSteps(int from, int to)
  {
    // DefaultListModel.set returns the element it replaces, so this three-step sequence swaps
    // without a second temporary: the from step is written at to, and the displaced step is
    // written back at from.
    LocationStep temp = (LocationStep)stepModel.get(from);
    temp = (LocationStep)stepModel.set(to, temp);
    stepModel.set(from, temp);

    // Selection follows the moved step, so repeated Up or Down keeps moving the same step.
    stepList.setSelectedIndex(to);
    stepList.ensureIndexIsVisible(to);
    updateResult();

    stepList.requestFocus();
  }

  /**
   * Validates the whole path against the same context type that updateResult uses. A
   * LocationPathException does not reject the path outright: the user sees the formatted path and
   * the error and can choose Yes to keep it.
   */
  private boolean confirmPath()
  {
    Element2 owner = anyTypeCheck.isSelected() ? context.getAnyElement()
                                      : context.combineList(contextTypes);
    LocationPath path = new LocationPath(stepModel.elements());

    try
    {
      path.validate(owner);
    }
    catch (LocationPathException e)
    {
      String message = StringUtil.replaceParams(
                                      "The generator may be unable to correctly evaluate the specified Location Path:\n\n%1%\n\n%2%\n\nWould you like to use it anyway ?",
                                      path.format(owner), e.getMessage());
      BaseDialog dialog = (BaseDialog)SwingUtils.getParentDialog(this);
      int option = JOptionPane.showConfirmDialog(dialog, message,
                                                MathUtil.getDialogTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
      if (option != JOptionPane.YES_OPTION)
      {
        stepList.requestFocus();
        return false;
      }
    }
    return true;
  }

  /**
   * Updates and positions result text following any changes to context
   * or steps.
   */
  private void updateResult()
  {
    Element2 owner = anyTypeCheck.isSelected() ? context.getAnyElement()
                                      : context.combineList(contextTypes);

    if (stepModel.isEmpty())
    {
      resultText.setText(StringUtil.EMPTY);
    }
    else
    {
      resultText.setText(LocationPath.formatSteps(owner,
                                                            stepModel.elements(), 2));
    }
    resultText.setCaretPosition(0);
    // The local variable owner hides the inherited field here, so this.owner is needed to reach
    // the owning component and refresh its window after the text changes.
    this.owner.updateOwnerWindow();
  }

  @Override
  protected final boolean isAvailable()
  {
    // The panel offers a result only once at least one step exists.
    return !stepModel.isEmpty();
  }

  @Override
  protected final String getTitle()
  {
    return StringUtil.quote(resultText.getText(), '\'');
  }

  @Override
  protected final boolean isSelectable()
  {
    // Selecting the result runs validation and may open the confirmation prompt, so this call can
    // block on user input.
    return confirmPath();
  }

  // ================  START ActionListener Implementation  ================

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    Object source = event.getSource();

    // Both checkbox states change the starting type, so the path text is reformatted as well.
    if (source == anyTypeCheck)
    {
      updateContextText();
      updateResult();
      return;
    }

    if (source == contextTypeButton)
    {
      ContextChooserDialog dialog = new ContextChooserDialog(
                getOwnerDialog(), null, null, contextTypes,
                ContextDialogModes.ELEMENT_TYPES, -1, false);
      dialog.show();

      if (dialog.isConfirmed())
      {
        // The chooser's selection replaces the vector, so an empty confirmed selection leaves no
        // types and checkContextTypes will then block the step dialogs.
        contextTypes = dialog.getSelectedTypes();
        updateContextText();
        updateResult();
      }
      return;
    }

    // Local variable(s) required for inserted (placeholder) step recovery
    // and possible focused list index update.
    int position, currentIndex;
    String command = event.getActionCommand();

    // Button clicks are matched by source, and popup menu items by the action command they set in
    // PathListMouseHandler.
    if (source == addElementButton || command == "New Element Step...")
    {
      // The new element step goes after a selected axis step but before a selected attribute step,
      // so the attribute stays last; with no selection it goes first. For [a0, @x] with @x
      // selected, currentIndex is 1 and the new step lands before @x.
      currentIndex = (position = stepList.getSelectedIndex()) >= 0
               ? (stepModel.get(position) instanceof AxisStep ? position + 1 : position) : 0;

      if (checkContextTypes())
      {
        if (currentIndex < stepModel.size())
        {
          // Insert placeholder step while the dialog is open
          stepModel.add(currentIndex, newStep);
        }
        else stepModel.addElement(newStep);
        // Selecting the placeholder shows the user where the step will go while the modal dialog
        // is open.
        stepList.setSelectedIndex(currentIndex);

        AxisStep newStep = new AxisStep(
                                                                         model.getDsm(), 2);
        newStep.setIndex(currentIndex + 1);

        ElementStepDialog dialog = new ElementStepDialog(getOwnerDialog(),
                                                                         newStep, contextBefore(currentIndex));
        dialog.show();

        if (dialog.isConfirmed())
        {
          stepModel.set(currentIndex, dialog.fireDoneEvent());

          updateButtons();
          updateResult();
        }
        else
        {
          // On cancel the placeholder is removed and the earlier selection is restored from
          // position.
          stepModel.remove(currentIndex);
          stepList.setSelectedIndex(position);
        }
      }
      return;
    }
    if (source == addAttributeButton || command == "New Attribute Step...")
    {
      // An attribute step is placed right after the selected step, or first when nothing is
      // selected; the button and menu rules only enable this when the selected step is the last
      // one or the list is empty.
      currentIndex = (position = stepList.getSelectedIndex()) >= 0 ? position + 1 : 0;

      if (checkContextTypes())
      {
        if (currentIndex < stepModel.size())
        {
          // Insert placeholder step while the dialog is open
          stepModel.add(currentIndex, newStep);
        }
        else stepModel.addElement(newStep);
        stepList.setSelectedIndex(currentIndex);

        // A null step tells the dialog to create a new attribute step rather than edit one.
        AttributeLocationDialog dialog = new AttributeLocationDialog(getOwnerDialog(),
                                                             null, contextBefore(currentIndex));
        dialog.show();

        if (dialog.isConfirmed())
        {
          stepModel.set(currentIndex, dialog.fireDoneEvent());

          updateButtons();
          updateResult();
        }
        else
        {
          stepModel.remove(currentIndex);
          stepList.setSelectedIndex(position);
        }
      }
      return;
    }

    if (source == editButton || command == "Edit...")
    {
      editStep();

      return;
    }
    if (source == deleteButton || command == "Delete")
    {
      int[] indices;
      String message;

      if ((indices = stepList.getSelectedIndices()).length == 1)
      {
        message = "Delete Step?";
      }
      else
      {
        message = StringUtil.replaceParam(
                                      "%1% Steps will be deleted !\n\nWould you like to continue?", String.valueOf(indices.length));
      }
      if (JOptionPane.showConfirmDialog(this, message,
                                                 "Confirmation", JOptionPane.YES_NO_OPTION,
                                                 JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
      {
        // Removes from the highest selected index down, so earlier indices still point at the
        // right steps while removing.
        for (int i = indices.length; --i >= 0; )
        {
          stepModel.remove(indices[i]);
        }

        // Normalize chosen index and validate against list size
        int index = (indices[indices.length - 1] - indices.length + 1);
        if (index == stepModel.size()) --index;

        if (index >= 0) stepList.setSelectedIndex(index);
        updateResult();

        stepList.requestFocus();
      }
      return;
    }
    if (source == moveUpButton || command == "Move Up")
    {
      position = stepList.getSelectedIndex();

      // Reached only when the Up button or menu item was enabled, which requires a single axis
      // step that is not first, so position - 1 is in range.
      swapSteps(position, position - 1);

      return;
    }
    if (source == moveDownButton || command == "Move Down")
    {
      position = stepList.getSelectedIndex();

      // Enabled only when the next step is an axis step, so moving down never pushes an attribute
      // step off the end.
      swapSteps(position, position + 1);

      return;
    }
  }

  // ================  END ActionListener Implementation  ================

  // ================  START ListSelectionListener Implementation  ================

  @Override
  public final void valueChanged(ListSelectionEvent event)
  {
    Object source = event.getSource();

    if (source == stepList)
    {
      // Only the step list registers this listener; each selection change recomputes which buttons
      // are enabled.
      updateButtons();
      return;
    }
  }

  // ================  END ListSelectionListener Implementation  ================
}

/**
 * Processes Mouse events of the {@link LocationPathPanel#stepList}.
 */
/* package-private */ final class PathListMouseHandler extends MouseAdapter
{
  /**
   * The panel whose step list this handler reads and whose actionPerformed receives the popup
   * commands.
   */
  private LocationPathPanel owner;

  PathListMouseHandler(LocationPathPanel pathPanel)
  {
    super();
    owner = pathPanel;
  }

  @Override
  public final void mousePressed(MouseEvent event)
  {
    int position;

    // A right press on an unselected row selects that row first, so the popup acts on the row
    // under the pointer. A press on a row that is already part of a multi-selection keeps that
    // selection, so Delete can act on several steps.
    if ((SwingUtilities.isRightMouseButton(event) || event.isPopupTrigger()) &&
         (position = owner.stepList.locationToIndex(event.getPoint())) >= 0 &&
         !owner.stepList.isSelectedIndex(position))
    {
      owner.stepList.setSelectedIndex(position);
    }
    // The popup is checked on both press and release because platforms differ on which of the two
    // events is the popup trigger.
    showPopupIfTriggered(event);
  }

  @Override
  public final void mouseReleased(MouseEvent event)
  {
    showPopupIfTriggered(event);
  }

  /**
   * Builds a new menu each time. Its enable rules mirror updateButtons, so each item matches the
   * state of its button, and each item sends its label as the action command. Delete is always
   * enabled, since some row is selected whenever the menu appears.
   */
  private void showPopupIfTriggered(MouseEvent event)
  {
    int position;

    if (event.isPopupTrigger() && (position = owner.stepList.getSelectedIndex()) >= 0)
    {
      owner.stepList.requestFocus();

      int[] indices = owner.stepList.getSelectedIndices();
      position = indices[0];

      boolean isSelected = (indices.length == 1);
      boolean isFirstPosition = (position == 0);
      boolean isLastPosition = (position == owner.stepModel.size() - 1);
      boolean isAttribute = (owner.stepModel.get(position) instanceof AttributeStep);

      JPopupMenu popup = new JPopupMenu();
      JMenuItem item;

      item = new JMenuItem("New Element Step...");
      item.setActionCommand("New Element Step...");
      item.addActionListener(owner);
      item.setEnabled(isSelected);
      popup.add(item);

      item = new JMenuItem("New Attribute Step...");
      item.setActionCommand("New Attribute Step...");
      item.addActionListener(owner);

      // Attribute steps may only be added after the last step
      item.setEnabled(isSelected && isLastPosition && !isAttribute);
      popup.add(item);
      popup.addSeparator();

      item = new JMenuItem("Edit...");
      item.setActionCommand("Edit...");
      item.addActionListener(owner);
      item.setEnabled(isSelected);
      popup.add(item);
      popup.addSeparator();

      item = new JMenuItem("Move Up", owner.model.config.moveUpIcon);
      item.setActionCommand("Move Up");
      item.addActionListener(owner);
      item.setEnabled(isSelected && !isFirstPosition && !isAttribute);
      popup.add(item);

      item = new JMenuItem("Move Down", owner.model.config.moveDownIcon);
      item.setActionCommand("Move Down");
      item.addActionListener(owner);
      item.setEnabled(isSelected &&
                                     !isLastPosition && !isAttribute &&
                                     owner.stepModel.get(position + 1) instanceof AxisStep);
      popup.add(item);
      popup.addSeparator();

      item = new JMenuItem("Delete");
      item.setActionCommand("Delete");
      item.addActionListener(owner);
      popup.add(item);

      // Uses the press coordinates relative to the list so the popup opens at the pointer and is
      // kept on screen.
      SwingUtils.showPopupWithinScreen(popup, event.getComponent(),
                                                       event.getX(), event.getY());
    }
  }

  @Override
  public final void mouseClicked(MouseEvent event)
  {
    // A double left click edits the step under the selection, the same as the Edit button;
    // editStep returns early if nothing is selected or no context type is set.
    if (SwingUtilities.isLeftMouseButton(event) && event.getClickCount() > 1)
    {
      owner.editStep();
      return;
    }
  }
}
