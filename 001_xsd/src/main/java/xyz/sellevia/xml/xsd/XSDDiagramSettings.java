package xyz.sellevia.xml.xsd;

import javafx.scene.paint.Color;

import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.PropertyDef;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.xml.XMLDomain;

/**
 * The settings the diagrams are drawn with. A template reads and changes them through the
 * XSDDiagramSettings() function; the kit and its renderers read them directly.
 */
final class XSDDiagramSettings
{
	static final Class typeClass = XSDDiagramSettings.class;

	/** Whether substitution group members are drawn with their head element. */
	enum ShowSubstGroup { NONE, ALWAYS }

	// settings of the template (see the DiagramSettings*Property handlers)
	boolean enabled = true;
	boolean mainFlag = true;
	boolean auxFlag = false;
	boolean extraFlag = false;
	int color = 0xFFFFFFFF;
	int secondColor = 0xFFFFFFFF;
	int thirdColor = 0xFFFFFFFF;
	int fourthColor = 0xFFFFFFFF;
	int count = 0;
	int width = 0;
	int height = 0;
	int spacing = 10;
	ShowSubstGroup showSubstGroup = ShowSubstGroup.ALWAYS;

	/** Trial watermark on every diagram (see SnapshotTask); DiagramKit.start sets it from the kit's entry. */
	boolean trial = true;
	/** Set by the kit in its mode 4. */
	boolean replaceMode = false;

	// layout
	int minWidth = 20;
	int maxWidth = 300;
	int minBoxWidth = 40;
	int maxBoxWidth = 300;
	int minTextWidth = 40;
	int maxTextWidth = 0;
	int textMinWidth = 40;
	int textWidth = 200;
	int minHeaderWidth = 300;
	int containerWidth = 300;
	int availableWidth = 600;
	int maxLabelWidth = 300;
	int minSize = 0;
	int minRootWidth = 0;
	boolean useMinSize = false;
	boolean useMinRootWidth = false;
	boolean wrapText = true;
	boolean equalNestedWidths = false;
	boolean adaptiveWidth = true;
	boolean compact = false;
	boolean showLabels = true;
	boolean keepLabelFormat = false;

	// paints
	Color labelColor = Color.rgb(0x33, 0x33, 0x33);
	Color headerTextFill = Color.BLACK;
	Color boxStroke = Color.rgb(0x66, 0x66, 0x66);
	Color boxFill = Color.rgb(0xFF, 0xFF, 0xE6);

	/** The stored ARGB value as a colour. */
	static java.awt.Color getColor(int argb)
	{
		return new java.awt.Color(argb, true);
	}

	/** A colour as the stored ARGB value; null gives opaque white. */
	static int setColor(java.awt.Color c)
	{
		return (c != null) ? c.getRGB() : 0xFFFFFFFF;
	}

	static void registerProperties(FunctionRegistry registry)
	{
		registry.declareProperties(XMLDomain.DOMAIN, typeClass, new PropertyDef[] {
			new PropertyDef("enabled", ValueTypes.BOOLEAN, 16, new DiagramSettingsEnabledProperty()),
			new PropertyDef("mainFlag", ValueTypes.BOOLEAN, 16, new DiagramSettingsMainFlagProperty()),
			new PropertyDef("auxFlag", ValueTypes.BOOLEAN, 16, new DiagramSettingsAuxFlagProperty()),
			new PropertyDef("extraFlag", ValueTypes.BOOLEAN, 16, new DiagramSettingsExtraFlagProperty()),
			new PropertyDef("color", java.awt.Color.class, 16, new DiagramSettingsColorProperty()),
			new PropertyDef("secondColor", java.awt.Color.class, 16, new DiagramSettingsSecondColorProperty()),
			new PropertyDef("thirdColor", java.awt.Color.class, 16, new DiagramSettingsThirdColorProperty()),
			new PropertyDef("fourthColor", java.awt.Color.class, 16, new DiagramSettingsFourthColorProperty()),
			new PropertyDef("count", ValueTypes.INTEGER, 16, new DiagramSettingsCountProperty()),
			new PropertyDef("width", ValueTypes.INTEGER, 16, new DiagramSettingsWidthProperty()),
			new PropertyDef("height", ValueTypes.INTEGER, 16, new DiagramSettingsHeightProperty()),
			new PropertyDef("spacing", ValueTypes.INTEGER, 16, new DiagramSettingsSpacingProperty()),
			new PropertyDef("showSubstGroup", ValueTypes.BOOLEAN, 16, new DiagramSettingsShowSubstGroupFlagProperty()),
			new PropertyDef("substGroupMode", ValueTypes.STRING, 16, new DiagramSettingsShowSubstGroupNameProperty()) });
	}
}
