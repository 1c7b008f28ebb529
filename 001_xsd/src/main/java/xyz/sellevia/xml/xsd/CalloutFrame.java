package xyz.sellevia.xml.xsd;

import java.util.List;

import javafx.geometry.Bounds;
import javafx.geometry.VPos;
import javafx.scene.paint.Color;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;
import javafx.scene.shape.StrokeType;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextBoundsType;

import xyz.sellevia.api.generator.ImageAreaRect;

/**
 * A box graphic with a title and an optional section below it holding
 * a label and nested parts, drawn as a {@code Polygon}.
 */
final class CalloutFrame extends DiagramNode {
	private Shape frame;
	private DiagramShapes body = null;
	private Shape marker = null;
	private int width;
	private int height;
	/** Widest body content */
	private int bodyWidth = 0;
	/** Widest extent of the nested parts, used when re-wrapping */
	private int contentWidth = 0;
	/** Constraint item */
	private ConstraintItem item;

	/**
	 * A title-only item gets a Rectangle. A label or nested parts give a Polygon: the title tab on
	 * top and a section below it. resizeText relies on this split.
	 */
	CalloutFrame(ConstraintItem item) {
		super(item);
		this.item = item;
		TruncatedText header = new TruncatedText(4D);
		Text text;
		// keyword
		(text = new Text(item.tagName))
			.setFont(Font.font("SansSerif", FontPosture.REGULAR, 11D));
		text.setFill(DiagramStyles.LABEL_FILL);
		text.setFontSmoothingType(DiagramStyles.FONT_SMOOTHING);
		text.setBoundsType(TextBoundsType.LOGICAL);
		text.setTextOrigin(VPos.TOP);
		header.addText(text);
		// reference name - bold, tahoma
		(text = new Text(item.refName))
			.setFont(Font.font("Tahoma", FontWeight.BOLD, 11D));
		text.setFill(DiagramStyles.BOLD_LABEL_FILL);
		text.setFontSmoothingType(DiagramStyles.FONT_SMOOTHING);
		text.setBoundsType(TextBoundsType.LOGICAL);
		text.setTextOrigin(VPos.TOP);
		// add name as label
		header.setLabel(text);
		header.relocate(5D, 4D);
		// extent of all contained nested items
		int itemsHeight = 0;
		// optional box with nested parts
		if (!item.parts.isEmpty()) {
			// Each part is stacked at x=0, with 7 px between parts. The body group itself is
			// placed later, once the label height is known.
			body = new DiagramShapes(settings);
			for (ConstraintNode part : (List<ConstraintNode>) item.parts) {
				DiagramNode partNode = part.create();
				body.addChild(partNode);
				// vertical separation
				if (itemsHeight > 0) {
					itemsHeight += 7;
				}
				partNode.moveTo(0, itemsHeight);
				bodyWidth = Math.max(bodyWidth, partNode.baseWidth);
				contentWidth = Math.max(contentWidth, partNode.getExtent());
				itemsHeight += partNode.baseHeight;
			}
		}
		int polyHeight;
		// single, title only box
		if (!item.isLabelVisible()
		&& (body == null)) {
			// wrap text to some max available width
			header.truncateTo(settings.availableWidth - 4 - 6 - 2);
			// discover width/height
			Bounds bounds = header.getBoundsInLocal();
			// Adding 0.5 before the int cast rounds the width. The 4 + 6 + 2 are the box margins,
			// e.g. bounds 100.4 give 100 + 12 = 112.
			width = (int) (bounds.getWidth() + 0.5D) + 4 + 6 + 2;
			height = (int) (bounds.getHeight() + 0.5D) + 8
				// leave some room for link indicator
				+ ((item.usesRef) ? 6 : 1);
			polyHeight = height;
			// render as rect
			frame = new Rectangle(width, height);
		}
		// with label and/or components
		else {
			// wrap text to some max available width
			header.truncateTo(Math.max(settings.availableWidth - 2, bodyWidth + 20)
				- 4 - 6);
			// discover width/height
			Bounds bounds = header.getBoundsInLocal();
			width = (int) (bounds.getWidth() + 0.5D)
				+ 4 + 6;
			// The section below is kept at least as wide as the title minus 20. The 2 px added
			// next is not part of bodyWidth.
			bodyWidth = Math.max(bodyWidth, width - 20);
			width += 2;
			height = (int) (bounds.getHeight() + 0.5D)
				+ 8;
			polyHeight = height;

			// further contents (label, body)
			if (item.isLabelVisible()) {
				this.text = item.createLabelText(Math.max(settings.maxLabelWidth, bodyWidth));
				this.text.relocate(10D, height + 6);
				// discover dimensions for next section
				bounds = this.text.getLayoutBounds();
				int labelWidth = (int) (bounds.getWidth() + 0.5D);
				int labelHeight = (int) (bounds.getHeight() + 0.5D) + 6;
				// rectangular area where the label resides
				textArea = new ImageAreaRect(10, height + 6,
					labelWidth, labelHeight);
				bodyWidth = Math.max(bodyWidth, labelWidth);
				contentWidth = Math.max(contentWidth, labelWidth);
				polyHeight += labelHeight;
			}
			// optional box with nested parts
			if (body != null) {
				if (this.text != null) { // separate from the label
					// One extra pixel separates the label from the body.
					++polyHeight;
				}
				polyHeight += 8;
				body.moveTo(10, polyHeight);
				polyHeight += itemsHeight;
			}
			// The body sits at x=10, so 22 covers the left and right insets, e.g. bodyWidth 150
			// gives 172.
			int polyWidth = Math.max(width, bodyWidth + 22);
			// bottom margin
			polyHeight += 9;
			if (settings.compact) {
				// Compact mode sets only two points here. resizeText, which only acts in compact
				// mode, replaces them with the full outline.
				frame = new Polygon(0D, 0D, polyWidth, polyHeight);
			}
			else {
				// Points trace the title tab and then the wider section below it, closing at the
				// left edge.
				frame = new Polygon(
					0D, 0D,         // box
					width, 0D,      // top
					width, height,  // body
					polyWidth, height, // section (1)
					polyWidth, polyHeight, // section (2)
					0D, polyHeight);
			}
		}
		frame.setFill(Color.WHITE);
		frame.setStroke(DiagramStyles.FRAME_STROKE);
		frame.setStrokeWidth(1D);
		// An inside stroke keeps the outline within the shape, so the layout bounds match width
		// and height.
		frame.setStrokeType(StrokeType.INSIDE);
		frame.setSmooth(false);
		root.getChildren().addAll(frame, header);
		// render label, if any
		if (this.text != null) {
			root.getChildren().add(this.text);
		}
		// add 'mark' symbol
		if (item.usesRef) {
			marker = DiagramShapes.createMarkerShape(2, height - 1 - 1);
			root.getChildren().add(marker);
			// position at very bottom
			marker.relocate(2D,
				polyHeight - marker.getLayoutBounds().getHeight() - 1D - 1D);
		}
		// area of the title box
		setOverlay(new ImageAreaRect(width, height));
		// render box
		if (body != null) {
			addChild(body);
		}
		// discover dimensions
		Bounds bounds = root.getLayoutBounds();
		this.baseWidth = (int) (bounds.getWidth() + 0.5D);
		this.baseHeight = (int) (bounds.getHeight() + 0.5D);
	}

	/**
	 * @param wrapWidth - preferred width
	 */
	@Override
	final void resizeText(int wrapWidth) {
		// works just for 'text' or 'parts'
		if ((text == null)&&(body == null)) {
			return;
		}
		// only the compact layout is re-wrapped
		if (!settings.compact) {
			return;
		}
		// This undoes the 22 px of insets that polyWidth adds back.
		wrapWidth -= 22;
		// The label and body start below the title box, whose height is unchanged.
		int polyHeight = height;
		int polyWidth;
		// further contents (label, body)
		if (text != null) {
			text.setWrappingWidth(wrapWidth);
			// discover dimensions for next section
			Bounds bounds = text.getLayoutBounds();
			int labelWidth = (int) (bounds.getWidth() + 0.5D);
			int labelHeight = (int) (bounds.getHeight() + 0.5D) + 6;
			textArea.setWidth(labelWidth);
			textArea.setHeight(labelHeight);
			bodyWidth = Math.max(bodyWidth, labelWidth);
			contentWidth = Math.max(contentWidth, labelWidth);
			polyHeight += labelHeight;
		}
		// optional box with nested parts
		if (body != null) {
			if (text != null) { // separate from the label
				++polyHeight;
			}
			polyHeight += 8;
			body.moveTo(10, polyHeight);
			int itemsHeight = 0;
			// width available to the nested parts
			int partMaxWidth = Math.max(wrapWidth, contentWidth);
			for (ConstraintNode part : (List<ConstraintNode>) item.parts) {
				DiagramNode partNode = part.create();
				partNode.resizeText(partMaxWidth);
				// vertical separation
				if (itemsHeight > 0) {
					itemsHeight += 7;
				}
				partNode.moveTo(0, itemsHeight);
				bodyWidth = Math.max(bodyWidth, partNode.baseWidth);
				contentWidth = Math.max(contentWidth, partNode.getExtent());
				itemsHeight += partNode.baseHeight;
			}
			// add to extent
			polyHeight += itemsHeight;
		}
		polyWidth = Math.max(width, bodyWidth + 22);
		// bottom margin
		polyHeight += 9;
		// remove current content from polygon instance
		Polygon polygon = (Polygon) frame;
		polygon.getPoints().clear();
		// then define once again
		polygon.getPoints().addAll(
			0.0 ,0.0,     // box
			(double)width, 0D,      // top
			(double)width, (double)height,  // body
			(double)polyWidth, (double)height, // section (1)
			(double)polyWidth, (double)polyHeight, // section (2)
			0D, (double)polyHeight);
		// re-position 'marker' at very bottom
		if (item.usesRef) {
			// marker exists whenever usesRef is set, because the constructor created it.
			marker.relocate(2D,
				polyHeight - marker.getLayoutBounds().getHeight() - 1D - 1D);
		}
		// re-discover dimensions (width particularly)
		Bounds bounds = root.getLayoutBounds();
		this.baseWidth = (int) (bounds.getWidth() + 0.5D);
		this.baseHeight = (int) (bounds.getHeight() + 0.5D);
	}
}
