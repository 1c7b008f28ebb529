package xyz.sellevia.xml.xsd;

import javafx.geometry.Bounds;
import javafx.geometry.VPos;
import javafx.scene.Group;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextBoundsType;

import xyz.sellevia.util.StringUtil;
import xyz.sellevia.xml.QName;

/**
 * Diagram item for a part of an identity constraint:
 * a reference, a selector or a field.
 */
public final class ConstraintNode extends XSDComponentRenderer {
	private String keyword;
	private String value;

	/**
	 * @param kit - parent {@link DiagramKit}
	 * @param refQName qname of the referenced declaration
	 * @param keyconstraint {@link XSDConstraint}
	 */
	ConstraintNode(DiagramKit kit, QName refQName, XSDConstraint keyconstraint) {
		super(kit);
		keyword = "refer";
		// A reference shows the qualified name of the referenced declaration as its value, or "???"
		// when it has none.
		this.value = refQName != null ? refQName.getFullName() : "???";
		component = keyconstraint;
	}

	ConstraintNode(XSDConstraintSelector selector) {
		this(selector, selector.path);
		// The keyword is set after the delegating constructor, which leaves it unset.
		keyword = "selector";
	}

	ConstraintNode(XSDConstraintField constraintField) {
		this(constraintField, constraintField.fieldName);
		keyword = "field";
	}

	/**
	 * @param component client logical object
	 * @param value XPath expression, may be null
	 */
	private ConstraintNode(XSDComponent component, String value) {
		super(component);
		// The XPath is cleaned up and normalized. A null value, before or after cleanup, becomes
		// "???", so the Text always has content.
		if (value != null) {
			this.value = StringUtil.cleanText(value);
			this.value = StringUtil.normalize(this.value);
		}
		if (this.value == null) {
			this.value = "???";
		}
	}

	/** Creates the graphic layout of this item */
	@Override
	protected final DiagramNode createLayout() {
		Group group = new Group();
		TruncatedText header = new TruncatedText(4D);
		Text text;
		// keyword
		(text = new Text(keyword))
			.setFont(Font.font("Tahoma", FontPosture.REGULAR, 11D));
		text.setFill(DiagramStyles.LABEL_FILL);
		text.setFontSmoothingType(DiagramStyles.FONT_SMOOTHING);
		text.setBoundsType(TextBoundsType.LOGICAL);
		text.setTextOrigin(VPos.TOP);
		header.addText(text);
		// value - bold, tahoma
		(text = new Text(value))
			.setFont(Font.font("Tahoma", FontWeight.BOLD, 11D));
		text.setFill(DiagramStyles.BOLD_LABEL_FILL);
		text.setFontSmoothingType(DiagramStyles.FONT_SMOOTHING);
		text.setTextOrigin(VPos.TOP);
		// add value as label
		header.setLabel(text);
		// wrap text to some max available width
		header.truncateTo(settings.availableWidth - 12);
		header.relocate(6D, 4D);
		// discover box dimensions
		int width, height;
		width = (int) (header.getBoundsInLocal().getWidth() + 0.5D) + 12;
		// Short items are widened to settings.minWidth.
		width = Math.max(width, settings.minWidth);
		height = (int) (header.getBoundsInLocal().getHeight() + 0.5D) + 8;
		group.getChildren().addAll(DiagramShapes.createBox(0, 0, width, height, false), header);
		// layout node
		DiagramNode altLayout = new DiagramNode(this, group);
		// Bounds are taken before the shadow is added, so the shadow does not count toward the
		// base size.
		Bounds bounds = group.getLayoutBounds();
		altLayout.baseWidth = (int) (bounds.getWidth() + 0.5D);
		altLayout.baseHeight = (int) (bounds.getHeight() + 0.5D);
		// add shadow at the end
		group.getChildren().add(DiagramShapes.createDropShadow(0, 0, width, height));
		altLayout.margin = 4;
		altLayout.createRect();
		altLayout.layoutTextIfSupported(4);
		return altLayout;
	}
}
