package xyz.sellevia.renderer;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;

import xyz.sellevia.element.NamedStyle;
import xyz.sellevia.element.Style;
import xyz.sellevia.ui.IconPaths;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.util.StyledLabelUI;

/**
 * A cell renderer that shows styles in a JComboBox or JList with appropriate icon
 * for each style type.
 */
public final class IconListCellRenderer extends DefaultListCellRenderer
{
	/** The holder of this renderer. */
	private JComponent component;
	
	/** Icons for each style type. */
	private Icon[] enabledIcons, disabledIcons;
	
	/** Renderer for label text. */
	private StyledLabelUI renderer = null;
	
	/**
	 * Public constructor. Creates a renderer that shows styles in the specified
	 * component.
	 * 
	 * @param app the main application 
	 * @param component the component that holds the styles
	 */
	public IconListCellRenderer(TemplateFrame app, JComponent component)
	{
		this.component = component;
		renderer = new StyledLabelUI();
		setUI(renderer);
		
		String[] iconIds = IconPaths.STYLE_ICONS;
		// Icons are indexed by style type + 1, so only types -1 through 5 are valid.
		enabledIcons = new Icon[7];
		disabledIcons = new Icon[7];
		Icon ico;
		for (int i=0; i<7; i++)
		{
			ico = app.getMessages().getIcon(IconPaths.STYLE_ICONS[i]);
			enabledIcons[i] = ico;
			// Disabled icons are converted once here rather than for every painted cell.
			disabledIcons[i] = ComponentUtil.toDisabledIcon(ico);
		}
	}
	
	/** 
	 * @see javax.swing.DefaultListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
	 */
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		// The super call sets the text, colors and icon first. The lines below override the icon
		// for styles.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (value instanceof Style)
		{
			Style style = (Style) value;
			// The icon follows the enabled state of the holding component, not of the list.
			setIcon(component.isEnabled() ? enabledIcons[style.getType()+1] : disabledIcons[style.getType()+1]);
			// Enabled styles are emphasized, and named styles are outlined.
			renderer.setEmphasized(style.isEnabled());
			renderer.setOutlined(style instanceof NamedStyle);
		}
		return this;
	}
}
