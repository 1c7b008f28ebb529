/*
 * Edits two expressions of the shared OutputDirective, the associated-files directory and the
 * input-files path, in a half-split pair of expression editors. The directory editor is enabled
 * only in output mode 0. That state comes first from the directive's output type and later from
 * setEnabledByMode, which OutputSettingsPanel calls when the output mode changes. Validation and
 * change commits skip the directory editor while it is disabled. Copy, paste, reset and
 * hasSettings always handle both editors.
 */
package xyz.sellevia.d.template;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;

import xyz.sellevia.d.assistant.ExprEditor;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.element.OutputDirective;
import xyz.sellevia.renderer.SettingsPanel;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.SwingUtils;

/**
 * Associated Files settings panel.
 */
public final class AssociatedFilesPanel extends SettingsPanel
{
  /**
   * Creates the associated files panel.
   * @param owner output settings panel involved.
   */
  public AssociatedFilesPanel(OutputSettingsPanel owner)
  {
    super(owner.getApp());
    // Shares the owner's directive, so the editors start from the same object as the sibling
    // output panels.
    options = owner.options;
    setLayout(new BorderLayout());
    setGroup("Associated Files");
    setBorder(BorderFactory.createEmptyBorder(1, 0, 0, 0));
    Element2 model = options.getModel();
    firstFileField = new ExprEditor(app, options.getAssociatedFilesDirExpr());
    firstFileField.refreshTemplateCaption();
    firstFileField.setTextRows(2);
    firstFileField.setExpressionContext(model);
    // enabled only when the output goes into a separate document
    firstFileField.setEnabled(options.getOutputType() == 0);
    secondFileField = new ExprEditor(app, options.getInputFilesPathExpr());
    secondFileField.refreshTemplateCaption();
    secondFileField.setTextRows(2);
    secondFileField.setExpressionContext(model);
    add(SwingUtils.createHalfSplitPane((Component) firstFileField, (Component) secondFileField), BorderLayout.CENTER);
  }

  @Override
  public final String getTabName()
  {
    return "06032602";
  }

  @Override
  protected final void onContextSet()
  {
    firstFileField.setExpressionContext(context);
    secondFileField.setExpressionContext(context);
  }

  /**
   * Called by OutputSettingsPanel on mode changes; only mode 0 enables the directory editor, and
   * the path editor stays enabled in every mode.
   */
  final void setEnabledByMode(int mode)
  {
    firstFileField.setEnabled(mode == 0);
  }

  @Override
  public final boolean validatePage()
  {
    if (firstFileField.isEnabled() && !firstFileField.validateForSave())
      return false;
    if (!secondFileField.validateForSave())
      return false;
    return true;
  }

  @Override
  public final boolean hasChanged()
  {
    // Flags accumulate instead of returning early, so each enabled editor gets its updatePattern
    // call in one pass.
    boolean changed = false;
    if (firstFileField.isEnabled() && firstFileField.updatePattern() == true)
      changed = true;
    if (secondFileField.updatePattern() == true)
      changed = true;
    return changed;
  }

  // Settings

  @Override
  protected final void writeSettings(IntHashMap settings)
  {
    // Keys 0 and 1 index the clipboard map; readSettings must read back the same keys.
    settings.put(ASSOCIATED_DIR_KEY, firstFileField.getExpression());
    settings.put(INPUT_FILES_PATH_KEY, secondFileField.getExpression());
  }

  @Override
  protected final void readSettings(IntHashMap settings)
  {
    firstFileField.setExpression(settings.getString(ASSOCIATED_DIR_KEY));
    secondFileField.setExpression(settings.getString(INPUT_FILES_PATH_KEY));
  }

  @Override
  public final void resetSettings()
  {
    firstFileField.setExpression(null);
    secondFileField.setExpression(null);
  }

  @Override
  public final boolean hasSettings()
  {
    // Content in either editor counts, even when the directory editor is disabled.
    if (!firstFileField.hasContent() && !secondFileField.hasContent())
      return false;
    return true;
  }

  private OutputDirective options;

  private ExprEditor firstFileField;
  private ExprEditor secondFileField;

  private static final int ASSOCIATED_DIR_KEY = 0;
  private static final int INPUT_FILES_PATH_KEY = 1;
}
