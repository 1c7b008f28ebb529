/*
 * Lets the user pick an iteration scope for a SortSpec and edit its filter expression. Combo index
 * j stands for scopeValues[j], and a CardLayout shows the page registered under that value's
 * string. Changing the combo, reading settings and resetting each fire an iteration_scope event
 * and flip the card, but the spec itself is written only in hasChanged. Validation, applying and
 * writing settings use only the selected page, while reset and hasSettings visit every page.
 */
package xyz.sellevia.iteration;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import xyz.sellevia.dsm.Element2;
import xyz.sellevia.element.Constants;
import xyz.sellevia.element.SortSpec;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.d.assistant.ExprEditor;
import xyz.sellevia.renderer.SettingsPanel;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.SwingUtils;

public final class IterationScopePanel extends SettingsPanel implements ActionListener 
{
  public IterationScopePanel (TemplateFrame app, SortSpec settings)
  {
    super (app);
    this.spec      = settings;
    this.context   = settings.getContext();
    this.setGroup("Iteration Scope");
    this.setLayout (new BorderLayout ());
    
    final JPanel panel = this.buildPanel();
    this.iterationSettings = new ExprEditor(this.app, this.spec.getFilterExpr());
    // The change flag is cleared after the spec's expression is loaded, so hasSettings counts only
    // later edits.
    this.iterationSettings.clearChanged();
    this.iterationSettings.setTextRows (2);
    this.iterationSettings.setExpressionContext (this.context);
    this.iterationSettings.setPadding(0, 1, 0, 0);
    this.add (SwingUtils.createSplitPane (panel, this.iterationSettings, 0.75, null), "Center");
  }

  @Override
  public final String getTabName ()
  {
    return "03101527";
  }

  private JPanel buildPanel ()
  {
    final int scope = this.spec.getScope();
    this.scopeCombo = new JComboBox();
    // Stays -1 when the spec's scope is not among scopeValues, which leaves the combo with no
    // selection.
    int cindex = -1;
    for (int i = 0; i < this.scopeValues.length; ++i)
    {
      final int v = this.scopeValues[i];
      this.scopeCombo.addItem(" " + Constants.attrSelectionLabels[v] + " ");
      if (v == scope)
        cindex = i;
    }
    this.scopeCombo.setSelectedIndex(cindex);
    this.scopeCombo.addActionListener (this);
    this.cardLayout = new CardLayout();
    this.cardPanel  = new JPanel (this.cardLayout);
    this.pages = new BasePanel [this.scopeValues.length];
    for (int j = 0; j < this.scopeValues.length; ++j)
    {
      final int v = this.scopeValues[j];
      BasePanel panel = null;
      // Scopes 1 and 2 get separate AttributeSelectionPanel instances. Scope 4 gets a plain
      // BasePanel, whose applyChanges returns true, so hasChanged reports a change whenever scope
      // 4 is selected.
      switch (v)
      {
        case 0: panel = new IterationOptionsPanel (this); break;
        case 1: case 2: panel = new AttributeSelectionPanel (this); break;
        case 3: panel = new AttributeSelectPanel (this); break;
        case 4: panel = new BasePanel (this);
      }
      this.pages[j] = panel;
      this.cardPanel.add(panel, String.valueOf(v));
    }
    this.cardLayout.show(this.cardPanel, String.valueOf(scope));
    final JPanel scopePanel = new JPanel (new BorderLayout ());
    scopePanel.setBorder (BorderFactory.createEmptyBorder (6, 3, 0, 2));
    final JPanel header = new JPanel (new BorderLayout (8, 0));
    header.setBorder (BorderFactory.createEmptyBorder (0, 1, 6, 1));
    header.add (new JLabel ("Scope:"), "West");
    header.add (this.scopeCombo, "Center");
    scopePanel.add (header, "North");
    scopePanel.add (this.cardPanel, "Center");
    return scopePanel;
  }

  @Override
  public final Element2 getContext ()
  {
    // Falls back to the template's root entity type when no context is set.
    return (this.context != null) ? this.context : this.app.getTemplate().getRootEntityType();
  }

  @Override
  public final void actionPerformed (final ActionEvent event)
  {
    final Object source;
    // Only the combo is handled here, and the event carries the new scope value, not the index.
    // Events from other sources go to the base class.
    if ((source = event.getSource()) == this.scopeCombo)
    {
      final int index = this.scopeCombo.getSelectedIndex();
      final int scope = this.scopeValues[index];
      this.fireEvent("iteration_scope", MathUtil.toObject(scope));
      this.cardLayout.show(this.cardPanel, String.valueOf(scope));
    }
    else
      super.actionPerformed (event);
  }

  @Override
  protected final void onContextSet ()
  {
    BasePanel[] pages;
    // Every page, not just the visible one, is told about the new context; the expression editor
    // is updated after them.
    for (int length = (pages = this.pages).length, i = 0; i < length; ++i)
    {
      final BasePanel page;
      (page = pages[i]).setContext();
    }
    this.iterationSettings.setExpressionContext (this.context);
  }

  @Override
  public final boolean validatePage ()
  {
    final int selectedIndex = this.scopeCombo.getSelectedIndex();
    // Only the selected page is verified; the pages for other scopes are not checked.
    if (!this.pages[selectedIndex].verify())
      return false;
    if (!this.iterationSettings.validateForSave())
      return false;
    return true;
  }

  @Override
  public final boolean hasChanged ()
  {
    // Writes the panel's state into the spec and reports whether anything changed. All three steps
    // run even after an earlier one found a change, because each writes its own part. Example: the
    // same scope and an unchanged page with an edited expression return true through
    // updatePattern.
    boolean update = false;
    final int selectedIndex = this.scopeCombo.getSelectedIndex();
    int scope;
    if ((scope = this.scopeValues[selectedIndex]) != this.spec.getScope())
    {
      this.spec.setScope (scope);
      update = true;
    }
    if (this.pages[selectedIndex].applyChanges())
      update = true;
    if (this.iterationSettings.updatePattern())
      update = true;
    return update;
  }

  @Override
  protected final void writeSettings (final IntHashMap n)
  {
    final int selectedIndex = this.scopeCombo.getSelectedIndex();
    // Key 0 holds the scope value, not the combo index; readSettings maps it back through indexOf.
    n.putInt(0, this.scopeValues[selectedIndex]);
    this.pages[selectedIndex].writeSettings(n);
    n.put(1, this.iterationSettings.getExpression());
  }

  @Override
  protected final void readSettings (final IntHashMap n)
  {
    final int scope;
    // An unknown stored scope leaves the whole panel untouched, including the expression.
    final int index = MathUtil.indexOf (this.scopeValues, scope = n.getInt (0));
    if (index < 0)
      return;
    this.scopeCombo.setSelectedIndex (index);
    this.cardLayout.show (this.cardPanel, String.valueOf (scope));
    // These are the same steps as a combo change; after them the page and the expression are
    // filled from the map.
    this.fireEvent ("iteration_scope", MathUtil.toObject (scope));
    this.pages[index].readSettings (n);
    this.iterationSettings.setExpression (n.getString (1));
  }

  @Override
  public final void resetSettings ()
  {
    // Resets to the first listed scope, then clears every page and the expression.
    final int scope = this.scopeValues[0];
    this.scopeCombo.setSelectedIndex (0);
    this.cardLayout.show (this.cardPanel, String.valueOf (scope));
    this.fireEvent ("iteration_scope", MathUtil.toObject (scope));
    BasePanel[] pages;
    for (int length = (pages = this.pages).length, i = 0; i < length; ++i)
    {
      final BasePanel page;
      (page = pages[i]).reset();
    }
    this.iterationSettings.setExpression(null);
  }

  @Override
  public final boolean hasSettings ()
  {
    // A scope other than the first, any page that reports isModified, or an edited expression
    // counts as a setting.
    if (this.scopeCombo.getSelectedIndex() != 0)
      return true;
    BasePanel[] pages;
    for (int length = (pages = this.pages).length, i = 0; i < length; ++i)
    {
      final BasePanel page;
      if((page = pages[i]).isModified())
        return true;
    }
    return this.iterationSettings.isChanged();
  }

  SortSpec spec;
  private int[]            scopeValues = { 0, 1, 2, 3, 4 };
  private BasePanel[]      pages;
  private JComboBox        scopeCombo;
  private CardLayout       cardLayout;
  private JPanel           cardPanel;
  private ExprEditor       iterationSettings = null;
}
