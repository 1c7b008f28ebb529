/*
 * Table cell editor for one column of style overrides in the owner panel, built around a single
 * combo box. Mode 0 edits the name of the overridden style as text, with the called template's
 * styles as suggestions. Mode 1 picks the overriding style from the frame's style sheet, with a
 * NamedStyle placeholder standing for a row whose override holds an expression instead of a style.
 * getTableCellEditorComponent loads a row's StyleOverride into the combo and keeps it as setting,
 * which validate later reads. Enter, permanent focus loss and non-key combo selections queue a
 * ValidateTask, whose validate call asks for confirmation on an unknown name or a type mismatch
 * before it stops editing.
 */
package xyz.sellevia.d.template;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

import xyz.sellevia.element.DocTemplate;
import xyz.sellevia.element.NamedStyle;
import xyz.sellevia.element.PageConstants;
import xyz.sellevia.element.Style;
import xyz.sellevia.element.StyleOverride;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.renderer.IconListCellRenderer;
import xyz.sellevia.util.StringUtil;

/**
 * Listens to its own combo for actions, and to keys and focus on the text field in mode 0 or on
 * the combo in mode 1.
 */
final class StyleCellEditor
  extends AbstractCellEditor
  implements ActionListener, FocusListener, KeyListener, TableCellEditor
{
  private StyleOverridesPanel owner;

  /**
   * Any value other than 0 or 1 leaves the combo empty, and getCellEditorValue then returns null.
   */
  private int mode;
  private JComboBox combo;
  /**
   * Set only in mode 0; focusGained uses a non-null value as its test for mode 0.
   */
  private JTextField textField = null;

  /**
   * The row override loaded by the last getTableCellEditorComponent call; in mode 1 it also tells
   * which placeholder to drop when another row is loaded.
   */
  private StyleOverride setting;
  /**
   * Mode 1 only: maps each expression override to its NamedStyle, so returning to that row reuses
   * the same object instead of adding another.
   */
  private HashMap placeholders = null;

  /**
   * suppressAction true means the next comboBoxChanged action did not follow a key press;
   * keyPressed clears it and actionPerformed sets it again.
   */
  private boolean
    editing = false,
    suppressAction = true;


  public StyleCellEditor(StyleOverridesPanel owner, int mode)
  {
    this.owner = owner;
    this.mode = mode;

    TemplateFrame frame = owner.getApp();

    combo = new JComboBox();
    combo.setFont(owner.table.getFont());
    combo.setRenderer(new IconListCellRenderer(frame, combo));
    combo.setActionCommand("comboBoxChanged");

    switch (mode)
    {
      case 0: // overridden style name, typed in
        combo.setEditable(true);
        // Listeners go on the editor's text field because it, not the combo, receives key and
        // focus events while typing.
        textField = (JTextField)combo.getEditor().getEditorComponent();

        textField.addKeyListener(this);
        textField.addFocusListener(this);
      break;

      case 1: // overriding style, chosen from the list
        // The list is filled once here from the frame's style sheet, whereas mode 0 reloads the
        // template's styles for every row.
        Iterator styles = frame.getStyleSheet().getSortedStyles(true).iterator();
        while (styles.hasNext())
          combo.addItem(styles.next());

        combo.addKeyListener(this);
        combo.addFocusListener(this);

        placeholders = new HashMap();
      break;
    }
  }

  public final Component getTableCellEditorComponent(
    JTable table, Object value, boolean isSelected, int row, int col)
  {
    // For a negative row nothing is loaded and the combo is returned as it is.
    if (row >= 0)
    {
      //-- disable action when updating combo
      combo.removeActionListener(this);

      // Removing the listener first keeps removeAllItems, insertItemAt and setSelectedItem from
      // firing comboBoxChanged and scheduling validation of a half-loaded row.
      StyleOverride override = (StyleOverride)owner.overrides.get(row);

      Object selection = null;
      switch (mode)
      {
        case 0:
          combo.removeAllItems();

          String text = override.getLabel();
          // If no template style has this name, the plain label stays selected, so a name outside
          // the list still shows.
          selection = text;

          DocTemplate template = owner.getDocument();
          if (template != null)
          {
            Iterator iter = template.getStyleSheet().getSortedStyles(true).iterator();
            while (iter.hasNext())
            {
              Style style = (Style)iter.next();
              combo.addItem(style);
              if (style.getName().equals(text))
                selection = style;
            }
          }

          ComponentUtil.requestFocusLater(textField);
        break;

        case 1:
          //--- remove the placeholder of the previously edited row
          if (placeholders.containsKey(setting))
            combo.removeItem(placeholders.get(setting));

          //--- reuse the row's placeholder, or create one for its expression
          NamedStyle ns = null;
          if (placeholders.containsKey(override))
          {
            ns = (NamedStyle)placeholders.get(override);
            combo.insertItemAt(ns, 0);
          }

          // A real style wins; for example an override with no style and expression "x" gets a
          // NamedStyle("x") at index 0, and that is selected.
          selection = override.getStyle();
          if (selection == null)
          {
            String expression = override.getExpression();
            if (expression != null)
            {
              if (ns == null)
              {
                ns = new NamedStyle(expression);
                combo.insertItemAt(ns, 0);
                placeholders.put(override, ns);
              }
              selection = ns;
            }
          }

          ComponentUtil.requestFocusLater(combo);
        break;
      }

      combo.setSelectedItem(selection);
      combo.addActionListener(this);

      // Assigned only after loading, so the placeholder removal at the top of case 1 still refers
      // to the previously edited row.
      setting = override;
      editing = true;
    }

    return combo;
  }

  /**
   * A double click returns true and a single click false; a key event starts editing only for key
   * code 32, the space key; a null event returns true.
   */
  public final boolean isCellEditable(EventObject event)
  {
    if (event instanceof MouseEvent)
    {
      if ( ((MouseEvent)event).getClickCount() > 1 )
        return true;
      else
        return false;
    }

    if (event instanceof KeyEvent)
    {
      if (((KeyEvent)event).getKeyCode() == 32)
        return true;
      else
        return false;
    }

    // editing started without an event
    if (event == null)
      return true;

    return false;
  }

  /**
   * Mode 1 validates at once and returns the result; mode 0 returns false, leaving its commit to
   * the key, focus and action paths.
   */
  public final boolean stopCellEditing()
  {
    if (mode == 1)
      return validate();
    else
      return false;
  }

  /**
   * Returns true only after super.stopCellEditing has run; a false return leaves the editor open
   * and editing still set.
   */
  final boolean validate()
  {
    switch (mode)
    {
      case 0:
        String style;
        if ( (style = textField.getText().trim()).length() == 0 )
        {
          owner.showInfo(textField, "No style to override specified !");
          return false;
        }

        // check, if stylename exists and match type
        DocTemplate template = owner.getDocument();
        // Without a template nothing is checked, and any non-empty name is accepted.
        if (template != null)
        {
          Style targetStyle = template.getStyleSheet().findStyle(style);
          if (targetStyle == null)
          {
            String msg = "Style '%1%' is not defined in the called template:\n%2%\n"
              + "Such a setting will cause an error during processing of this "
              + "Call Template!\n\nWould you like to save it anyway?";

            if ( !owner.confirm(textField,
              StringUtil.format(msg, style, template.getName()) ) )
              return false;
          }
          else
          {
            // Compares the target's type with the style the row already stores as its overriding
            // style, not with anything chosen in this edit.
            Style overriding = setting.getStyle();
            if ( (overriding != null) &&
              (overriding.getType() != targetStyle.getType()) )
            {
              String msg = "Style type missmatch:\n%1% '%2%' cannot be overridden "
                + "with %3% '%4%'.\nSuch a setting will cause an error during "
                + "processing of this Call Template!\n\n"
                + "Would you like to save it anyway?";
              // Style types are used as indexes into PageConstants.styleTypeLabels to get readable
              // labels.
              msg = StringUtil.formatMessage(msg, new String[]{
                PageConstants.styleTypeLabels[targetStyle.getType()],
                targetStyle.getName(),
                PageConstants.styleTypeLabels[overriding.getType()],
                overriding.getName()});

              if ( !owner.confirm(textField, msg) )
                return false;
            }
          }
        }
      break;


      case 1:
        Style selection = (Style)combo.getSelectedItem();
        // A NamedStyle placeholder is accepted without a type check; a null selection also passes,
        // via the null test below.
        if (!(selection instanceof NamedStyle))
        {
          //-- only show confirmation when style overriden
          String overridenStyle = setting.getLabel();

          if (selection != null && StringUtil.isNotEmpty(overridenStyle))
          {
            Style overriding = selection;

            template = owner.getDocument();
            if (template != null)
            {
              // An overridden name that the template does not define passes here; only a type
              // difference asks for confirmation.
              Style overridenStyleObject = template.getStyleSheet().findStyle(overridenStyle);
              if (overridenStyleObject != null)
                if (overridenStyleObject.getType() != overriding.getType())
                {
                  //-- missmatch
                  String msg = "Style type missmatch:\n" +
                    "%1% '%2%' cannot override %3% '%4%'.\n" +
                    "Such a setting will cause an error during processing of this " +
                    "Call Template!\n\nWould you like to save it anyway?";
                  msg = StringUtil.formatMessage(msg, new String[]{
                    PageConstants.styleTypeLabels[overriding.getType()],
                    overriding.getName(), PageConstants.styleTypeLabels[overridenStyleObject.getType()],
                    overridenStyleObject.getName()});

                  if (!owner.confirm(combo, msg))
                    return false;
                }
            }
          }
        }
      break;
    }

    //-- submit if no error occured
    editing = false;
    super.stopCellEditing();

    return true;
  }

  private void scheduleValidation()
  {
    // Deferred so validation, and any dialog it opens, runs after the current key, focus or action
    // event has finished.
    EventQueue.invokeLater( new ValidateTask(this) );
  }

  public final void cancelCellEditing()
  {
    // Cleared first so the focus loss from removing the editor does not validate a cancelled edit.
    editing = false;
    super.cancelCellEditing();

    owner.removeEmptyRow();
  }

  public final Object getCellEditorValue()
  {
    Object value = null;
    switch (mode)
    {
      case 0:
        // Mode 0 yields a trimmed String; mode 1 yields the selected item, which may be a
        // NamedStyle placeholder.
        value = textField.getText().trim();
      break;

      case 1:
        value = combo.getSelectedItem();
      break;
    }

    return value;
  }

  public final void focusGained(FocusEvent e)
  {
    // open popup when combo gains focus
    //
    if ( e.isTemporary() || (textField != null) )
      return;

    combo.setPopupVisible(true);
  }

  public final void focusLost(FocusEvent e)
  {
    if (e.isTemporary())
      return;

    // Only a permanent loss to another component during an active edit validates; a loss with no
    // opposite component is ignored.
    if (e.getOppositeComponent() != null)
      if (editing)
        scheduleValidation();
  }

  public final void keyPressed(KeyEvent e)
  {
    // intercept KeyStrokes of Popup Combobox
    //
    suppressAction = false;

    switch (e.getKeyCode())
    {
      case KeyEvent.VK_ENTER:
        // Consumed so the combo and table do not process the key further.
        e.consume();
        scheduleValidation();
        return;

      case KeyEvent.VK_ESCAPE:
        e.consume();
        cancelCellEditing();
        return;

      case KeyEvent.VK_SPACE:
        // Space validates only while the popup is open, committing the highlighted item.
        if (combo.isPopupVisible())
          scheduleValidation();
      break;
    }
  }

  public final void keyTyped(KeyEvent e){}

  public final void keyReleased(KeyEvent e){}

  public final void actionPerformed(ActionEvent e)
  {
    if (e.getActionCommand() == "comboBoxChanged")
    {
      // commit a selection not made by a key press
      //
      if (suppressAction)
        scheduleValidation();
      suppressAction = true;
    }
  }

}
