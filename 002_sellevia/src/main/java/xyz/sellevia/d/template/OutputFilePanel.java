/*
 * Edits the shared OutputDirective's output directory and file name expressions, plus two flags:
 * skipping a file for empty output and generating plain text. OutputSettingsPanel creates it with
 * its own directive and enables it only in output mode 0. Inside hasChanged, the editors'
 * updatePattern commits the expressions and the flags are written straight into the directive.
 * Copy, paste and reset cover all four values under fixed integer keys.
 */
package xyz.sellevia.d.template;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import xyz.sellevia.d.assistant.ExprEditor;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.element.OutputDirective;
import xyz.sellevia.renderer.SettingsPanel;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.SwingUtils;

/**
 * Output File settings panel.
 */
public final class OutputFilePanel extends SettingsPanel
{
  /**
   * Constructs the Output File panel.
   */
  public OutputFilePanel(OutputSettingsPanel owner)
  {
    super(owner.getApp());
    // Reads the owner's package-private directive, so writes in hasChanged reach the object the
    // output settings page holds.
    options = owner.options;
    setLayout(new BorderLayout());
    setGroup("Output File");
    setBorder(BorderFactory.createEmptyBorder(1, 0, 0, 0));
    Element2 model = options.getModel();
    firstFileField = new ExprEditor(app, options.getOutputDirExpr());
    firstFileField.refreshTemplateCaption();
    firstFileField.setTextRows(2);
    firstFileField.setExpressionContext(model);
    secondFileField = new ExprEditor(app, options.getFileNameExpr());
    secondFileField.refreshTemplateCaption();
    secondFileField.setTextRows(2);
    secondFileField.setExpressionContext(model);
    add(SwingUtils.createHalfSplitPane((Component) firstFileField, (Component) secondFileField), BorderLayout.CENTER);
    // Check boxes start from the directive's flags, the same values hasChanged compares against.
    emptyOutputBox = new JCheckBox("Do not create file with empty output", options.isSuppressEmptyFile());
    plainTextBox = new JCheckBox("Generate plain text file", options.isPlainTextFile());
    Box box = Box.createHorizontalBox();
    box.add(emptyOutputBox);
    box.add(Box.createHorizontalStrut(4));
    box.add(plainTextBox);
    JPanel boxPanel;
    boxPanel = new JPanel(new BorderLayout());
    boxPanel.setBorder(BorderFactory.createEmptyBorder(5, 3, 5, 2));
    boxPanel.add(box, BorderLayout.WEST);
    add(boxPanel, BorderLayout.SOUTH);
  }

  @Override
  public final String getTabName()
  {
    return "06032601";
  }

  // Overrides

  @Override
  protected final void onContextSet()
  {
    firstFileField.setExpressionContext(context);
    secondFileField.setExpressionContext(context);
  }

  // Pages Support Methods

  @Override
  public final boolean validatePage()
  {
    // Stops at the first failing editor, so the file name is not validated while the directory is
    // invalid.
    if (!firstFileField.validateForSave())
      return false;
    if (!secondFileField.validateForSave())
      return false;
    return true;
  }

  @Override
  public final boolean hasChanged()
  {
    // No early return: every updatePattern and flag comparison runs on each call, so all pending
    // edits are applied even after a change is found.
    boolean changed = false;
    if (firstFileField.updatePattern() == true)
      changed = true;
    if (secondFileField.updatePattern() == true)
      changed = true;
    // A differing check box overwrites the directive flag immediately, so a second call finds no
    // change for it.
    if (emptyOutputBox.isSelected() != options.isSuppressEmptyFile())
    {
      options.setSuppressEmptyFile(emptyOutputBox.isSelected());
      changed = true;
    }
    if (plainTextBox.isSelected() != options.isPlainTextFile())
    {
      options.setPlainTextFile(plainTextBox.isSelected());
      changed = true;
    }
    return changed;
  }

  // Settings

  @Override
  protected final void writeSettings(IntHashMap settings)
  {
    settings.put(OUTPUT_FOLDER_KEY, firstFileField.getExpression());
    settings.put(FILE_NAME_KEY, secondFileField.getExpression());
    // Flags use putBoolean here and getBoolean in readSettings under the same keys, so paste
    // restores both boxes.
    settings.putBoolean(SUPPRESS_EMPTY_KEY, emptyOutputBox.isSelected());
    settings.putBoolean(PLAIN_TEXT_KEY, plainTextBox.isSelected());
  }

  @Override
  protected final void readSettings(IntHashMap settings)
  {
    firstFileField.setExpression(settings.getString(OUTPUT_FOLDER_KEY));
    secondFileField.setExpression(settings.getString(FILE_NAME_KEY));
    emptyOutputBox.setSelected(settings.getBoolean(SUPPRESS_EMPTY_KEY));
    plainTextBox.setSelected(settings.getBoolean(PLAIN_TEXT_KEY));
  }

  // Default Settings

  /**
   * Resets all settings to the default value.
   */
  @Override
  public final void resetSettings()
  {
    firstFileField.setExpression(null);
    secondFileField.setExpression(null);
    // Both flags cleared and both expressions empty, matching what hasSettings treats as no
    // settings.
    emptyOutputBox.setSelected(false);
    plainTextBox.setSelected(false);
  }

  @Override
  public final boolean hasSettings()
  {
    // True as soon as either expression has content or either box is checked.
    if (!firstFileField.hasContent() && !secondFileField.hasContent()
        && !emptyOutputBox.isSelected() && !plainTextBox.isSelected())
    {
      return false;
    }
    return true;
  }

  private OutputDirective options;
  private ExprEditor firstFileField;
  private ExprEditor secondFileField;
  private JCheckBox emptyOutputBox;
  private JCheckBox plainTextBox;

  // Settings keys

  private static final int OUTPUT_FOLDER_KEY = 0;
  private static final int FILE_NAME_KEY = 1;
  private static final int SUPPRESS_EMPTY_KEY = 2;
  private static final int PLAIN_TEXT_KEY = 3;
}
