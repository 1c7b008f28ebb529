/*
 * Base for objects that turn one schema component into a diagram node, holding the shared kit, its
 * settings and the component's label. Two layouts are built lazily and cached separately:
 * getLayout uses createLayout, and getAltLayout uses createAltLayout, which by default returns
 * createLayout. create hands out the alternate one.
 */
package xyz.sellevia.xml.xsd;

import javafx.geometry.VPos;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextBoundsType;

import xyz.sellevia.util.StringUtil;

abstract class XSDComponentRenderer implements DiagramItem {

	DiagramKit kit;
	XSDDiagramSettings settings;
	XSDComponent component = null;
	boolean selfOnly = false;
	DiagramNode cachedLayout = null;
	private DiagramNode layoutCache = null;
	private String label;

	XSDComponentRenderer(DiagramKit kit) {
		this.kit = kit;
		settings = kit.settings;
	}

	XSDComponentRenderer(XSDComponent component) {
		this(component.kit);
		this.component = component;
		label = component.getLabel();
	}

	XSDComponentRenderer(XSDComponent component, boolean selfOnly) {
		this(component);
		this.selfOnly = selfOnly;
	}

	/**
	 * Builds only on the first call; a factory that returns null is called again each time,
	 * because null means not built yet.
	 */
	final DiagramNode getLayout() {
		if (cachedLayout == null) //--cached
			cachedLayout = createLayout();
		return cachedLayout;
	}

	final DiagramNode getAltLayout() {
		if (layoutCache == null) //--cached
			layoutCache = createAltLayout();
		return layoutCache;
	}

	public DiagramNode create() {
		return getAltLayout();
	}

	DiagramNode createLayout() {
		return null;
	}

	DiagramNode createAltLayout() {
		return createLayout();
	}

	/**
	 * True only when labels are switched on and the label has text.
	 */
	final boolean isLabelVisible() {
		if (settings.showLabels && StringUtil.hasText(label)) {
			return true;
		}
		return false;
	}

	/**
	 * Whitespace is collapsed unless keepLabelFormat is set. The wrapping width lets long labels
	 * run over several lines. Visual bounds with a top origin let callers measure the glyphs from
	 * y 0.
	 */
	final Text createLabelText(int width) {
		String labelText = label;
		if (!settings.keepLabelFormat)
			labelText = StringUtil.normalizeWhitespace(labelText);
		labelText = StringUtil.toDisplayText(labelText);
		Text txtCaption = new Text(labelText);
		txtCaption.setFont(Font.font("Tahoma", 9));
		txtCaption.setFill(settings.labelColor);
		txtCaption.setFontSmoothingType(DiagramStyles.FONT_SMOOTHING);
		txtCaption.setBoundsType(TextBoundsType.VISUAL);
		txtCaption.setTextOrigin(VPos.TOP);
		txtCaption.setWrappingWidth(width);
		return txtCaption;
	}

}
