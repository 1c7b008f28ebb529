package xyz.sellevia.ui;

import xyz.sellevia.element.ElementBase;
import xyz.sellevia.element.HyperKey;
import xyz.sellevia.element.HyperTarget;
import xyz.sellevia.element.Hyperlink;

/**
 * Icon resource paths and per-type tables of the designer.
 */
public final class IconPaths {

	/**
	 * Parallel to TemplateElement.ITEM_TYPE_IDS (stock-section types).
	 */
	public static final String[] ITEM_ICONS = {
		"xyz/sellevia/icons/sections/template.gif",
		"xyz/sellevia/icons/sections/area.gif",
		"xyz/sellevia/icons/sections/folder.gif",
		"xyz/sellevia/icons/sections/element_iterator.gif",
		"xyz/sellevia/icons/sections/attribute_iterator.gif",
		"xyz/sellevia/icons/sections/call_template.gif",
		"xyz/sellevia/icons/sections/query.gif"
	};
	public static final String[] ITEM_ICON_PATHS = ITEM_ICONS;
	public static final String[] TYPE_ICON_PATHS = ITEM_ICONS;
	public static final String[] elementIcons = ITEM_ICONS;

	/**
	 * Indexed by template kind (Constants.templateLabels) and by DocTemplate.getMode().
	 */
	public static final String[] ICON_KEYS = {
		"xyz/sellevia/icons/templates/document.gif",
		"xyz/sellevia/icons/templates/frameset.gif",
		"xyz/sellevia/icons/templates/procedure.gif"
	};
	public static final String[] templateIcons = ICON_KEYS;

	/**
	 * Indexed by style type + 1; entry 0 stands for no style.
	 */
	public static final String[] STYLE_ICONS = {
		"xyz/sellevia/icons/styles/none.gif",
		"xyz/sellevia/icons/styles/character.gif",
		"xyz/sellevia/icons/styles/paragraph.gif",
		"xyz/sellevia/icons/styles/table.gif",
		"xyz/sellevia/icons/styles/table_row.gif",
		"xyz/sellevia/icons/styles/table_cell.gif",
		"xyz/sellevia/icons/styles/horizontal_rule.gif"
	};
	public static final String[] PATHS = STYLE_ICONS;

	/**
	 * Indexed by section kind (SectionElement.getKind()), one per ThemeStyle.
	 */
	public static final String[] ICON_FILES = {
		"xyz/sellevia/icons/kinds/kind0.gif",
		"xyz/sellevia/icons/kinds/kind1.gif",
		"xyz/sellevia/icons/kinds/kind2.gif",
		"xyz/sellevia/icons/kinds/kind3.gif",
		"xyz/sellevia/icons/kinds/kind4.gif",
		"xyz/sellevia/icons/kinds/kind5.gif",
		"xyz/sellevia/icons/kinds/kind6.gif",
		"xyz/sellevia/icons/kinds/kind7.gif",
		"xyz/sellevia/icons/kinds/kind8.gif",
		"xyz/sellevia/icons/kinds/kind9.gif",
		"xyz/sellevia/icons/kinds/kind10.gif",
		"xyz/sellevia/icons/kinds/kind11.gif",
		"xyz/sellevia/icons/kinds/kind12.gif"
	};

	/**
	 * Indexed by element type id (TemplateElement.TYPE_NAMES).
	 */
	public static final String[] smallIcons = {
		"xyz/sellevia/icons/types/type0.gif",
		"xyz/sellevia/icons/types/area_section.gif",
		"xyz/sellevia/icons/types/folder_section.gif",
		"xyz/sellevia/icons/types/element_iterator.gif",
		"xyz/sellevia/icons/types/attribute_iterator.gif",
		"xyz/sellevia/icons/types/call_stock_section.gif",
		"xyz/sellevia/icons/types/call_template.gif",
		"xyz/sellevia/icons/types/query_section.gif",
		"xyz/sellevia/icons/types/control_group.gif",
		"xyz/sellevia/icons/types/horizontal_rule.gif",
		"xyz/sellevia/icons/types/vertical_spacer.gif",
		"xyz/sellevia/icons/types/page_break.gif",
		"xyz/sellevia/icons/types/text_control.gif",
		"xyz/sellevia/icons/types/data_control.gif",
		"xyz/sellevia/icons/types/separator_control.gif",
		"xyz/sellevia/icons/types/image_control.gif",
		"xyz/sellevia/icons/types/panel_control.gif",
		"xyz/sellevia/icons/types/call_stock_section_control.gif",
		"xyz/sellevia/icons/types/call_template_control.gif"
	};

	/**
	 * Indexed by element type id: a new element of these types opens its properties dialog at
	 * once (the types that need settings before they can work).
	 */
	public static final boolean[] OPENS_PROPERTIES = {
		false, false, false, true, true, true, true, true,
		false, false, false, false,
		false, true, false, true, false, true, true
	};
	public static final boolean[] opensDialog = OPENS_PROPERTIES;
	public static final boolean[] showPropertiesOnAdd = OPENS_PROPERTIES;

	/**
	 * Indexed by element type id: a new element of these types stays new while its dialog is
	 * open, so that cancelling the dialog removes it again.
	 */
	public static final boolean[] STAYS_NEW = OPENS_PROPERTIES;
	public static final boolean[] keepsNew = STAYS_NEW;
	public static final boolean[] keepNewOnAdd = STAYS_NEW;

	/**
	 * Clipboard content classes.
	 */
	public static final Class CONTROL_DATA = ElementBase.class;
	public static final Class HYPER_TARGET = HyperTarget.class;
	public static final Class HYPERLINK = Hyperlink.class;
	public static final Class HYPER_KEY = HyperKey.class;

	private IconPaths() {
	}
}
