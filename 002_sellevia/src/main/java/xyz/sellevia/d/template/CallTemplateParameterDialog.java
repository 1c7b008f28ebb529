/*
 * Modal dialog that edits one parameter passed by a Call Template component: the receiving
 * parameter's name and the value expression. The name is chosen from or typed into an editable
 * combo. The combo lists the called template's non-fixed parameters, and each edit of the name
 * text refreshes an HTML pane with the matching parameter's documentation. On OK, isInputValid
 * rejects an empty or duplicate name and then runs the value check. That check warns on a fixed
 * receiving parameter or an unassignable return type and lets the user save anyway. isApplicable
 * then writes the name back and notifies the owning panel.
 */
package xyz.sellevia.d.template;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.plaf.metal.MetalLookAndFeel;

import xyz.sellevia.d.assistant.ExprEditor;
import xyz.sellevia.element.DocTemplate;
import xyz.sellevia.element.PassedParameter;
import xyz.sellevia.element.TemplateParam;
import xyz.sellevia.expr.TypeUtil;
import xyz.sellevia.renderer.BaseDialog;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;

/**
 * The dialog used to edit parameter of the Call Template component.
 */
final class CallTemplateParameterDialog extends BaseDialog implements UndoableEditListener
{
  /**
   * Creates the dialog for the given passed parameter.
   */
  CallTemplateParameterDialog(PassedParamsPanel owner, PassedParameter param, String initName)
  {
    super(owner.getDialog(), true, false);
    setTitle("Call Template Parameter");
    this.owner = owner;
    // May be null; every lookup of receiving parameters is then skipped, leaving the combo list
    // empty and the info pane blank.
    template = owner.getParamCollection();
    parameter = param;
    JPanel cp = new JPanel(new BorderLayout());
    cp.setBorder(BorderFactory.createCompoundBorder(SwingUtils.createBlankBorder(), BorderFactory.createEmptyBorder(0, 4, 4, 4)));
    JPanel infoPanel = new JPanel(new BorderLayout());
    infoPanel.setBorder(BorderFactory.createEmptyBorder(0, -2, 0, -2));
    infoPanel.setPreferredSize(new Dimension(450, 250));
    infoPanel.add(buildNamePanel(initName), BorderLayout.NORTH);
    valueField = new ExprEditor(app, param.getExpression());
    valueField.setTextRows(2);
    valueField.refreshTemplateCaption();
    valueField.setExpressionContext(owner.getContext());
    valueField.setActionListener(this);
    infoPanel.add(valueField, BorderLayout.CENTER);
    infoPane = new JEditorPane();
    infoPane.setContentType("text/html");
    infoPane.setEditable(false);
    Color background = cp.getBackground();
    infoPane.setBackground(background);
    infoPane.setMargin(new Insets(3, 3, 3, 3));
    Color col1 = MetalLookAndFeel.getControlDarkShadow();
    Color col2 = MetalLookAndFeel.getControlHighlight();
    JLabel paramLabel = new JLabel("Receiving Parameter Info", SwingConstants.CENTER);
    paramLabel.setBorder(SwingUtils.createFourColorBorder(col2, col2, col1, null));
    JScrollPane infoScroll = new JScrollPane(infoPane);
    infoScroll.setColumnHeaderView(paramLabel);
    JPanel cornerPane = new JPanel();
    cornerPane.setBorder(SwingUtils.createFourColorBorder(null, col1, null, null));
    infoScroll.setCorner(JScrollPane.UPPER_RIGHT_CORNER, cornerPane);
    infoScroll.setPreferredSize(new Dimension(0, 120));
    JSplitPane splitPane = SwingUtils.createSplitPane(infoPanel, infoScroll,
        -1.0, SwingUtils.createFourColorBorder((Color) null, null, MetalLookAndFeel.getControlDarkShadow(), null));
    SwingUtils.trimDividerBorder(splitPane);
    cp.add(splitPane, BorderLayout.CENTER);
    JPanel buttonPanel = createButtonPanel(BUTTONS_OK_CANCEL);
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 2, 2, 2));
    Container contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());
    contentPane.add(cp, BorderLayout.CENTER);
    contentPane.add(buttonPanel, BorderLayout.SOUTH);
    pack();
    // Needed after the panel is built, because edits fired while the name panel was being filled
    // ran before infoPane existed and were ignored.
    updateParamInfo();
    SwingUtils.centerWindow((Window) this);
  }

  // Name Blocks

  private JPanel buildNamePanel(String initName)
  {
    nameCombo = new JComboBox();
    SwingUtils.setPlainFont((JComponent) nameCombo);
    nameCombo.setEditable(true);
    nameCombo.setPreferredSize(new Dimension(0, 22));
    // An existing name on the parameter takes precedence over the suggested initName.
    String name = parameter.getName();
    if (name != null)
      initName = name;
    TemplateParam param, preselected = null;
    int selectedLength = 0;
    if (template != null)
    {
      Iterator iter = template.getParameters().getEntries();
      while (iter.hasNext())
      {
        // Fixed parameters are left out of the list, matching the warning below that a fixed
        // parameter cannot receive a value from outside.
        if (!(param = (TemplateParam) iter.next()).isFixed())
        {
          nameCombo.addItem(param);
          if (initName != null)
          {
            String current = param.getName();
            // Picks the longest listed name that is a prefix of initName. With parameters "size"
            // and "sizeMax" and initName "sizeMaxWidth", "size" is taken at length 4, then
            // replaced by "sizeMax" at length 7.
            if (initName.startsWith(current) && selectedLength < current.length())
            {
              preselected = param;
              selectedLength = current.length();
            }
          }
        }
      }
    }
    nameCombo.setSelectedItem(preselected);
    JTextField field = (JTextField) nameCombo.getEditor().getEditorComponent();
    nameField = field;
    field.getDocument().addUndoableEditListener(this);
    // The editor text is replaced only when no listed name covers all of initName. In the example
    // above 7 < 12, so "sizeMaxWidth" is typed into the editor.
    if (initName != null && selectedLength < initName.length())
    {
      field.setText(initName);
    }
    JPanel panel = new JPanel(new BorderLayout());
    panel.setBorder(SwingUtils.createTitledBorder("Name of Receiving Parameter", 0, 2, 3, 2));
    panel.add(nameCombo, BorderLayout.CENTER);
    return panel;
  }

  /**
   * Stays null until the constructor builds it after the name panel, which is why updateParamInfo
   * checks it.
   */
  private JEditorPane infoPane = null;
  private ExprEditor valueField;

  /**
   * Shows the documentation of the receiving parameter with the entered name.
   */
  private void updateParamInfo()
  {
    if (template != null && infoPane != null)
    {
      // Uses the trimmed text; when no parameter matches, the previous documentation stays in the
      // pane.
      String name = nameField.getText().trim();
      TemplateParam templParam;
      if ((templParam = template.getParameters().find(name)) != null)
      {
        infoPane.setText(templParam.getDocumentation());
        infoPane.setCaretPosition(0);
      }
    }
  }

  private boolean completeClose(boolean confirm)
  {
    // Confirm mode runs the editor's save validation, otherwise only its expression check. The
    // template checks below run only when that call returns true.
    boolean hasError = (confirm ? valueField.validateForSave() : valueField.checkExpression());
    if (hasError)
    {
      String alertMessage = null;
      if (template != null)
      {
        String name = nameField.getText().trim();
        TemplateParam templParam;
        // Two warnings are possible. One is a fixed receiving parameter. The other applies only
        // when the editor knows its return type: one not assignable to the parameter's value
        // class, such as String for a parameter expecting Integer.
        if ((templParam = template.getParameters().find(name)) != null)
        {
          if (templParam.isFixed())
          {
            String msg = "The parameter '%1%' of the called template is fixed, so its value cannot be passed from the outside.\n" +
              "Such a setting will cause an error when processing the Call Template component!";
            alertMessage = StringUtil.replaceParam(msg, templParam.getName());
          }
          else
          {
            Class hostClass;
            if ((hostClass = valueField.getReturnType()) != null)
            {
              Class targetClass = templParam.getValueClass();
              if (!targetClass.isAssignableFrom(hostClass))
              {
                String msg = "The Expression for Passed Value returns '%1%' type that does not match\n" +
                  "to '%2%' type expected by the receiving parameter in the called template.\n" +
                  "This will cause an error when processing the Call Template component!";
                alertMessage = StringUtil.replaceParams(msg, TypeUtil.shortTypeName(hostClass), TypeUtil.shortTypeName(targetClass));
              }
            }
          }
        }
      }
      // In confirm mode a warning becomes a Yes/No question, and any answer but Yes turns the
      // result false, so isInputValid fails. Outside confirm mode the warning, or else the
      // editor's own check result, is only shown.
      if (confirm)
      {
        if (alertMessage != null)
        {
          if (JOptionPane.showConfirmDialog(this, alertMessage + "\n\n" +
            "Would you like to save it anyway?", MathUtil.getAppTitle(), JOptionPane.YES_NO_OPTION,
            JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
          {
            hasError = false;
          }
        }
      }
      else
      {
        if (alertMessage != null)
          JOptionPane.showMessageDialog(this, alertMessage, MathUtil.getAppTitle(), JOptionPane.WARNING_MESSAGE);
        else
          valueField.showCheckResult();
      }
    }
    // When the result is false, focus goes back to the value editor.
    if (!hasError)
      valueField.requestFocus();
    return hasError;
  }

  /**
   * Checks the passed value when the expression editor fires an action.
   */
  @Override
  public final void actionPerformed(ActionEvent event)
  {
    // The editor's action runs the non-confirming check, which only reports problems and never
    // asks to save.
    if (event.getSource() == valueField)
      completeClose(false);
    else
      super.actionPerformed(event);
  }

  /**
   * Updates the parameter info after the name combo is edited.
   */
  @Override
  public final void undoableEditHappened(UndoableEditEvent event)
  {
    // Hands the combo to SwingUtils.configureComboBoxLater, then refreshes the documentation for
    // the new name text.
    SwingUtils.configureComboBoxLater(nameCombo);
    updateParamInfo();
  }

  /**
   * Re-implemented to verify the name.
   */
  @Override
  public final boolean isInputValid()
  {
    String newName = nameField.getText().trim();
    if (newName.length() == 0)
    {
      reportMessage(nameCombo, "No Name of Receiving Parameter specified !");
      return false;
    }
    // Finding this same object is allowed, so a parameter can keep its own name; any other holder
    // of the name is a duplicate.
    PassedParameter oldParam = owner.findParam(newName);
    if (oldParam != null && oldParam != parameter)
    {
      String msg = "Passed parameter with name '%1%' already exists.\n" +
                   "Please, use a different name !";
      reportMessage(nameCombo, StringUtil.replaceParam(msg, newName));
      return false;
    }
    // Check the passed value expression:
    if (!completeClose(true))
      return false;
    return true;
  }

  @Override
  public final boolean isApplicable()
  {
    PassedParameter param = parameter;
    boolean changed = false;
    String newName = nameField.getText().trim();
    // Compared with the trimmed text, so a name differing only by surrounding spaces counts as
    // unchanged.
    if (!newName.equals(parameter.getName()))
    {
      parameter.setName(newName);
      changed = true;
    }
    // The value editor's updatePattern is called whether or not the name changed.
    if (valueField.updatePattern())
      changed = true;
    if (changed)
      owner.onRowEdited();
    return changed;
  }

  private PassedParamsPanel owner;
  private DocTemplate template;
  private PassedParameter parameter;

  private JComboBox nameCombo;
  /**
   * Editor component of the combo; its trimmed text, not the combo's selected item, is the name
   * used by every check and by isApplicable.
   */
  private JTextField nameField;

}
