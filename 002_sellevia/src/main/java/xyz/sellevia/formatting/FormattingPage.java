/*
 * Builds the formatting tabs for a template node's body. A GeneralPage comes first, then editors
 * chosen by the node's type. FlexContainer nodes also get one extra panel, picked by the general
 * page's mode row. GeneralPage calls updateSections back whenever that mode is edited, read from
 * settings or reset to defaults, so the extra tab and the editable state of row 1912602624 follow
 * the mode.
 */
package xyz.sellevia.formatting;

import xyz.sellevia.element.FlexContainer;
import xyz.sellevia.element.HorizontalRule;
import xyz.sellevia.element.PropertyNode;
import xyz.sellevia.element.TemplateNode;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.contextmenu.HorizontalRuleEditor;
import xyz.sellevia.contextmenu.ListItemEditor;
import xyz.sellevia.contextmenu.ParagraphElement;
import xyz.sellevia.contextmenu.StyleEditor;
import xyz.sellevia.contextmenu.TableRowElement;
import xyz.sellevia.contextmenu.TextFlowElement;
import xyz.sellevia.renderer.SettingsPanel;
import xyz.sellevia.renderer.TabPanel;
import xyz.sellevia.util.inspector.PropertyItem;

public final class FormattingPage extends TabPanel 
{
	TemplateNode       source;
	PropertyNode format;

  public FormattingPage (TemplateFrame app, TemplateNode source, boolean formatGroup)
  {
    super (app, "Formatting");
    
    this.source = source;
    this.format = source.getBody ();
   
    // format has to be set before this line because GeneralPage's constructor reads owner.format,
    // and general has to exist before updateSections runs at the end.
    this.general = new GeneralPage(this);
    addTab(this.general, formatGroup);
    if (source instanceof FlexContainer)
    {
      switch (source.getCategory())
      {
        // The default case adds the paragraph tab and falls through to the break, so only
        // categories 8 and 18 go without it.
        default: addTab(new ParagraphElement(app, this.format));
        case 8: case 18:
          break;
      }
      
      addTab(new TextFlowElement(app, this.format));
      addTab(new StyleEditor(app, this.format));
      
      FlexContainer container = (FlexContainer) source;
      // extra panel per container type, shown according to the selected type
      this.sections = new SettingsPanel[23];
      // Only modes 13 and 17 get a panel. The array is indexed by the raw mode value, so all other
      // entries stay null and show no extra tab.
      this.sections[13] = new TableRowElement (this.app, container.getState(), container);
      this.sections[17] = new ListItemEditor (this.app, this.format);
    }
    else if (source instanceof HorizontalRule)
      addTab(new HorizontalRuleEditor (app, this.format));

    updateSections ();
  }

  @Override
  public final String getTabName()
  {
    return "03101528";
  }

  private SettingsPanel[] sections = null;
  private SettingsPanel current    = null;

  final void updateSections ()
  {
    final int mode = this.general.getContentView().getRowAt(1946157056).getInt();
    final PropertyItem flag = this.general.getContentView().getRowAt(1912602624);
    final int contentStyle = flag.getInt();
    // Row 1912602624 becomes editable when its value differs from the mode and is locked again
    // when they agree. The view is refreshed only when the editable state flips; otherwise
    // fireUpdate just pushes the value.
    if (contentStyle != mode)
    {
      if (!flag.isEditable())
      {
        flag.setEditable(true);
        this.general.getContentView().refresh();
      }
      else
        flag.fireUpdate();
    }
    else if (flag.isEditable())
    {
      flag.setEditable(false);
      this.general.getContentView().refresh();
    }

    if (this.sections != null)
    {
      // Example: mode 13 inserts the TableRowElement, switching to 17 removes it and inserts the
      // ListItemEditor, and switching to 5 removes that one and leaves current null. Index 1
      // places the panel right after the general tab, which was added first.
      final SettingsPanel panel = this.sections[mode];

      if (current != panel)
      {
        if (current != null)
          removeTab(current);
        if (panel != null)
          insertTab(panel, 1);
        current = panel;
      }
    }
  }

  private GeneralPage general;
}
