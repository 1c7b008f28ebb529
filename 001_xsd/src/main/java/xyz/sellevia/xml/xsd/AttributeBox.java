/*
 * Builds the diagram box for one XSD attribute. The constructor copies the attribute's name, fixed
 * flag, use and properties into fields, and createLayout turns them into a JavaFX group. The bold
 * name, with the namespace prefix in front when there is one, is fitted to the configured maximum
 * width. If properties exist, a PropertyTableLayout sits under the label and sets the frame width.
 * A prohibited attribute gets a diagonal cross and a fixed one gets a marker, and the drop shadow
 * is added only after the node size is measured.
 */
package xyz.sellevia.xml.xsd;

import java.util.Collection;

import javafx.geometry.Bounds;
import javafx.geometry.VPos;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.shape.Line;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextBoundsType;

import xyz.sellevia.api.generator.ImageAreaRect;
import xyz.sellevia.xml.QName;

final class AttributeBox extends XSDComponentRenderer implements DiagramItem {
	
	private String label;
	
	private String namespace;
	private boolean fixed;
    /**
     * 0 for optional and for any unlisted use value, 1 for required, 2 for prohibited; only 0
     * passes true as the last argument of createBox.
     */
    private int    useKind;
	
    private Collection values;
	
	AttributeBox(XSDAttribute v) {
		super(v);
		// With a fixed value the label comes from getDisplayName and namespace stays null, so the
		// prefix branch in createLayout is skipped.
		if (v.fixedValue != null) {
			label = v.getDisplayName();
			fixed  = true;
		}
		else {
			QName name;
			if ((name = v.getQName()) != null) {
				label = name.getLocalName();
				namespace = name.getPrefix();
			}
			else
				label = "???";
		}
        // v.use must not be null, since a switch on a null String throws NullPointerException.
        switch (v.use) {
        default:
        case "optional":
            useKind = 0;
            break;
        case "required":
            useKind = 1;
            break;
        case "prohibited":
            useKind = 2;
            break;
        }
		values = v.getProperties();
	}
	
	@Override
    protected final DiagramNode createLayout() {
		Group diagram = new Group();
		// Two pixels are kept for the frame border, and ww then drops 8 px margins on each side;
		// for example, maxWidth 200 gives wmax 198 and ww 182.
		int   wmax    = settings.maxWidth - 2;
		
		Text name_t = new Text(label);
		name_t.setFont(Font.font("Tahoma", FontWeight.BOLD, 11));
		name_t.setFill(DiagramStyles.BOLD_LABEL_FILL);
		name_t.setFontSmoothingType(DiagramStyles.FONT_SMOOTHING);
		name_t.setBoundsType(TextBoundsType.LOGICAL);
		name_t.setTextOrigin(VPos.TOP);
		int ww = wmax - 8 * 2;  // reserve for left/right margins
		
		Node label_ns;
		if (namespace != null) {
			Text ns_t = new Text(namespace+":");
			ns_t.setFont(Font.font("Tahoma", FontPosture.REGULAR, 11));
			ns_t.setFill(DiagramStyles.LABEL_FILL);
			ns_t.setFontSmoothingType(DiagramStyles.FONT_SMOOTHING);
			
			TruncatedText qn = new TruncatedText();
			qn.addText(ns_t);
			qn.setLabel(name_t);
			qn.truncateTo(ww);
			label_ns = qn;
		}
		else {
			DiagramShapes.fitText(name_t, ww);
			label_ns = name_t;
		}
		label_ns.relocate(9, 3);
		// The measured width is rounded to the nearest pixel and padded by 8 px per side, so a
		// 60.4 px label gives 76; ww2 is never below minWidth - 2.
		int label_width = (int) (label_ns.getBoundsInLocal().getWidth() + 0.5) + 2 * 8;
		int ww2 = Math.max(label_width, settings.minWidth - 2);
		
		int label_height = (int) (label_ns.getBoundsInLocal().getHeight() + 0.5) + 2 * 2 + 1;
		int frameWidth = 1+ww2+1;  // frame width
		int frameHeight = 1+label_height+1;  // frame height
		
		PropertyTableLayout ptl = null;
		if (values != null) {
			// When a table is present, its baseWidth replaces the label-based frame width, and the
			// table starts one pixel inside the frame just below the label strip.
			ptl = new PropertyTableLayout(settings, values, ww2, wmax);
			ptl.moveTo(1, label_height + 1);
			frameWidth = 1+ptl.baseWidth+1;
			frameHeight += ptl.baseHeight;
		}
		Node frame = DiagramShapes.createBox(0, 0, frameWidth, frameHeight, useKind == 0);
		diagram.getChildren().addAll(frame, label_ns);
		
		// A prohibited attribute gets only the cross, even when it is also fixed.
		if (useKind == 2)
			drawCross(diagram, 0, 0, frameWidth, frameHeight);
		else
		if (fixed)
			diagram.getChildren().add(DiagramShapes.createMarkerShape(2, label_height));
		
		DiagramNode node = new DiagramNode(this, diagram);
		if (ptl != null)
			node.addChild(ptl);

		// keep shadow as last
		Bounds b = diagram.getLayoutBounds();
		// These sizes are taken before the shadow is added, so the shadow never enlarges baseWidth
		// or baseHeight.
		node.baseWidth  = (int)(b.getWidth()  + 0.5);
		node.baseHeight = (int)(b.getHeight() + 0.5);
		diagram.getChildren().add(DiagramShapes.createDropShadow(0, 0, frameWidth, frameHeight));
		
		node.margin = 4;
		// With a table, the overlay covers only the label strip; without one, it covers the whole
		// node.
		node.setOverlay(new ImageAreaRect(node.baseWidth, ptl != null? label_height + 1 : node.baseHeight));
		node.layoutTextIfSupported(4);
		
		return node;
	}
	
	/**
	 * The two diagonals run from (1,1) to (w-1,h-1) and from (1,h-1) to (w-1,1), so they stay
	 * inside the one-pixel frame border.
	 */
	private static void drawCross(Group diagram, int X, int Y, int frameWidth, int frameHeight) {
		int x = frameWidth - 1, y = frameHeight - 1;
		Line[] lines = new Line[] {
			new Line(1, 1, x, y),
			new Line(1, y, x, 1)
		};
		for (Line line : lines) {
			line.setStroke(DiagramStyles.FRAME_STROKE);
			line.setStrokeWidth(0.9);
			line.setStrokeLineCap(StrokeLineCap.BUTT);
			diagram.getChildren().add(line);
		}
	}
	
}
