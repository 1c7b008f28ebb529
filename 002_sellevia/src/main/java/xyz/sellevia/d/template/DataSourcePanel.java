/*
 * Lets the user choose where a template's data comes from. Mode 0 passes the current model, with
 * either the context element or an element given by an expression. Mode 1 initializes a new model
 * from a files-path expression and a root id expression. Two radio buttons set the mode and flip a
 * CardLayout whose card names are the mode numbers as strings. Validation, change commits and
 * settings copy act only on the current mode's fields, and hasChanged also stores the mode into
 * the shared OutputDirective.
 */
package xyz.sellevia.d.template;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

import xyz.sellevia.d.assistant.ExprEditor;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.element.OutputDirective;
import xyz.sellevia.renderer.SettingsPanel;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.SwingUtils;

/**
 * Settings panel that also listens to its own radio buttons and check box.
 */
public final class DataSourcePanel extends SettingsPanel implements ActionListener
{
  /**
   * Creates data source panel.
   * @param owner the template settings page involved.
   */
  public DataSourcePanel(TemplateSettingsPage owner)
  {
    super(owner.getApp());
    options = owner.settings;
    setGroup("Data Source");
    cardLayout = new CardLayout();
    cardPanel = new JPanel();
    cardPanel.setLayout(cardLayout);
    JPanel cards = cardPanel;
    // Pass Current Model card
    sourceField = new ExprEditor(app, options.getPassedRootExpr());
    sourceField.refreshTemplateCaption();
    sourceField.setTextRows(5);
    // The source editor starts enabled only when an expression is already stored; otherwise the
    // check box below starts selected.
    sourceField.setEnabled(sourceField.hasContent());
    sourceField.setExpressionContext(options.getModel());
    passContextBox = new JCheckBox("Pass current context element", !sourceField.hasContent());
    passContextBox.addActionListener(this);
    JPanel sourcePanel, subpanel;
    sourcePanel = new JPanel(new BorderLayout());
    sourcePanel.add(sourceField, BorderLayout.CENTER);
    subpanel = SwingUtils.createPanelWithGlue(passContextBox, BorderLayout.WEST);
    subpanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 2));
    sourcePanel.add(subpanel, BorderLayout.SOUTH);
    // Card names "0" and "1" must equal String.valueOf of the mode values, since later switches
    // pass the mode rather than a card constant.
    cards.add(sourcePanel, SOURCE_CARD);
    // Init New Model card
    Element2 model = options.getModel();
    modelField = new ExprEditor(app, options.getModelInitParamsExpr());
    modelField.refreshTemplateCaption();
    modelField.setExpressionContext(model);
    initField = new ExprEditor(app, options.getRootElementIdExpr());
    initField.refreshTemplateCaption();
    initField.setExpressionContext(model);
    cards.add(SwingUtils.createHalfSplitPane((Component) modelField, (Component) initField), INIT_CARD);
    // Data Mode buttons (0 - pass current model, 1 - init new model)
    setLayout(new BorderLayout(0, 3));
    // A value of 0 selects Pass Current Model and 1 selects Init New Model; any other value
    // selects neither button.
    mode = options.getDsmMode();
    JPanel modeButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 0));
    ButtonGroup group = new ButtonGroup();
    currentModelButton = new JRadioButton("Pass Current Model", (mode == 0));
    currentModelButton.addActionListener(this);
    group.add(currentModelButton);
    modeButtonPanel.add(currentModelButton);
    initModelButton = new JRadioButton("Init New Model", (mode == 1));
    initModelButton.addActionListener(this);
    group.add(initModelButton);
    modeButtonPanel.add(initModelButton);
    JPanel topPanel = new JPanel(new BorderLayout(6, 0));
    topPanel.setBorder(new EmptyBorder(8, 3, 2, 2));
    topPanel.add(new JLabel("Data Source:"), BorderLayout.WEST);
    topPanel.add(modeButtonPanel, BorderLayout.CENTER);
    add(topPanel, BorderLayout.NORTH);
    add(cardPanel, BorderLayout.CENTER);
    cardLayout.show(cardPanel, String.valueOf(mode));
  }

  @Override
  public final String getTabName()
  {
    return "03101508";
  }

  // Events

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    Object target = event.getSource();
    if (target == currentModelButton)
    {
      mode = 0;
      cardLayout.show(cardPanel, String.valueOf(mode));
      return;
    }
    if (target == initModelButton)
    {
      mode = 1;
      cardLayout.show(cardPanel, String.valueOf(mode));
      return;
    }
    if (target == passContextBox)
    {
      // A selected box disables the source expression because the context element is passed
      // instead; the typed text is kept.
      sourceField.setEnabled(!passContextBox.isSelected());
      return;
    }
    super.actionPerformed(event);
  }

  // Overrides

  @Override
  protected final void onContextSet()
  {
    sourceField.setExpressionContext(context);
    modelField.setExpressionContext(context);
    initField.setExpressionContext(context);
  }

  // Pages Support Methods

  @Override
  public final boolean validatePage()
  {
    // In mode 0 the source expression is validated only when it is used, that is when the box is
    // cleared. Mode 1 validates both init editors, stopping at the first failure.
    switch (mode)
    {
    case 0:
      if (!passContextBox.isSelected())
      {
        if (!sourceField.validateForSave())
          return false;
      }
      break;
    case 1:
      if (!modelField.validateForSave())
        return false;
      if (!initField.validateForSave())
        return false;
    }
    return true;
  }

  @Override
  public final boolean hasChanged()
  {
    boolean changed = false;
    // The mode is written into the directive here, so hasChanged applies as well as detects; the
    // other card's editors are not committed.
    if (mode != options.getDsmMode())
    {
      options.setDsmMode(mode);
      changed = true;
    }
    switch (mode)
    {
    case 0:
      if (sourceField.updatePattern() == true)
        changed = true;
      break;
    case 1:
      if (modelField.updatePattern() == true)
        changed = true;
      if (initField.updatePattern() == true)
        changed = true;
      break;
    }
    return changed;
  }

  // Settings

  @Override
  protected final void writeSettings(IntHashMap settings)
  {
    // Mode 0 writes the pass-context flag and source element. Mode 1 writes the files path and
    // root id. readSettings reads the same pairs.
    settings.putInt(DSM_MODE_KEY, mode);
    switch (mode)
    {
    case 0:
      if (passContextBox.isSelected())
      {
        settings.putBoolean(PASS_CONTEXT_KEY, true);
        // With the box checked, the editor's saved expression is copied rather than its current
        // text.
        settings.put(SOURCE_ELEMENT_KEY, sourceField.getSavedExpression());
      }
      else
      {
        settings.putBoolean(PASS_CONTEXT_KEY, false);
        settings.put(SOURCE_ELEMENT_KEY, sourceField.getExpression());
      }
      break;
    case 1:
      settings.put(MODEL_FILES_PATH_KEY, modelField.getExpression());
      settings.put(ROOT_ID_KEY, initField.getExpression());
    }
  }

  @Override
  protected final void readSettings(IntHashMap settings)
  {
    mode = settings.getInt(DSM_MODE_KEY);
    // Card, radio button and check box are all set explicitly because setSelected does not fire
    // the action events that otherwise keep them in step.
    cardLayout.show(cardPanel, String.valueOf(mode));
    switch (mode)
    {
    case 0:
      currentModelButton.setSelected(true);
      sourceField.setExpression(settings.getString(SOURCE_ELEMENT_KEY));
      if (settings.getBoolean(PASS_CONTEXT_KEY))
      {
        passContextBox.setSelected(true);
        sourceField.setEnabled(false);
      }
      else
      {
        passContextBox.setSelected(false);
        sourceField.setEnabled(true);
      }
      break;
    case 1:
      initModelButton.setSelected(true);
      modelField.setExpression(settings.getString(MODEL_FILES_PATH_KEY));
      initField.setExpression(settings.getString(ROOT_ID_KEY));
    }
  }

  // Default Settings

  /**
   * Resets all settings to the default value.
   */
  @Override
  public final void resetSettings()
  {
    // The default is mode 0 with the context element passed; card and button switch only when mode
    // 1 was active. The source text is disabled but not cleared, while both init editors are
    // emptied.
    if (!currentModelButton.isSelected())
    {
      mode = 0;
      cardLayout.show(cardPanel, SOURCE_CARD);
      currentModelButton.setSelected(true);
    }
    passContextBox.setSelected(true);
    sourceField.setEnabled(false);
    modelField.setExpression(null);
    initField.setExpression(null);
  }

  @Override
  public final boolean hasSettings()
  {
    // Mode 1 always counts as having settings; in mode 0 a cleared box or any source text does
    // too. Otherwise the answer falls to the init editors' content.
    if (!currentModelButton.isSelected())
      return true;
    if (!passContextBox.isSelected() || sourceField.hasContent())
      return true;
    if (!modelField.hasContent() && !initField.hasContent())
      return false;
    return true;
  }

  private OutputDirective options;

  private CardLayout cardLayout;
  private JPanel cardPanel;

  /**
   * Current mode, 0 or 1; the directive receives it only in hasChanged.
   */
  private int mode;

  private JRadioButton currentModelButton;
  private JRadioButton initModelButton;

  private ExprEditor sourceField;
  private JCheckBox passContextBox;

  private ExprEditor modelField;
  private ExprEditor initField;

  private static final String SOURCE_CARD = "0";
  private static final String INIT_CARD = "1";

  /**
   * Keys into the clipboard IntHashMap; the key sets of both cards share one map.
   */
  private static final int DSM_MODE_KEY = 0;
  // Settings keys for Pass Current Model card
  private static final int PASS_CONTEXT_KEY = 1;
  private static final int SOURCE_ELEMENT_KEY = 2;
  // Settings keys for Init New Model card
  private static final int MODEL_FILES_PATH_KEY = 3;
  private static final int ROOT_ID_KEY = 4;
}
