/*
 * Builds the JavaFX vector pieces of a schema diagram and nests diagram nodes into a tree of
 * Groups. Each instance wraps one Group, which is placed with moveTo or setPosition. addChild
 * attaches the child's Group to the scene graph and also records the child, so positionChildren
 * can walk the tree depth first and translate coordinates through each Group's layout bounds. The
 * static factories union or subtract Rectangles, Lines and Polygons into single Shapes for frames,
 * boxes, shadows, connectors and small icons. The text helpers shear a Text to look italic or cut
 * it down with an ellipsis until it fits a width.
 */
package xyz.sellevia.xml.xsd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javafx.geometry.Bounds;
import javafx.scene.Group;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Line;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.shape.StrokeType;
import javafx.scene.text.Text;
import javafx.scene.transform.Shear;

import xyz.sellevia.api.dsm.DSM;
import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.api.generator.ImageMapHandler;

class DiagramShapes {

	XSDDiagramSettings settings;

	/**
	 * Carries this node's position; the Groups of child nodes sit beneath it, so moving it moves
	 * the whole subtree.
	 */
	Group root;

	int baseWidth, baseHeight, margin;

	/**
	 * Child wrappers in insertion order, created on the first addChild; it stays null for leaves,
	 * which positionChildren treats as having nothing to place.
	 */
	private List children = null;

	DiagramShapes(XSDDiagramSettings settings) {
		this.settings = settings;
		root = new Group();
	}

	/**
	 * Wraps an existing Group, so shapes already in it become part of this node.
	 */
	DiagramShapes(XSDDiagramSettings settings, Group root) {
		this.settings = settings;
		this.root = root;
	}

	/**
	 * Horizontal space this node claims, for example base width 80 plus margin 10 gives 90.
	 */
	final int getExtent() {
		return baseWidth + margin;
	}

	/**
	 * Top of the visible content in the parent's coordinates; minY is negative when content
	 * reaches above the origin, so layoutY 20 and minY -3 give 17.
	 */
	final int getVisualTop() {
		return (int) (root.getLayoutY() + root.getLayoutBounds().getMinY());
	}

	final int getLeft() {
		return (int) root.getLayoutX();
	}

	final int getTop() {
		return (int) root.getLayoutY();
	}

	/**
	 * Node.relocate subtracts the layout-bounds minimum, so the visible top-left lands at (x, y);
	 * setPosition instead sets the layout origin directly.
	 */
	void moveTo(int x, int y) {
		root.relocate(x, y);
	}

	final void setPosition(int x, int y) {
		root.setLayoutX(x);
		root.setLayoutY(y);
	}

	/**
	 * The Group is updated before the list, so if JavaFX rejects the node the list is left
	 * unchanged.
	 */
	final void addChild(DiagramShapes t) {
		root.getChildren().add(t.root);
		if (children == null)
			children = new ArrayList();
		children.add(t);
	}

	/**
	 * Passes each child a position shifted by this node's offset, and recurses through the child's
	 * own children. In this version nothing is moved and dsm and re are only forwarded, so an
	 * override can use them. With right 100 and minX 0, a child at layoutX 30 and minX 0 receives
	 * 130.
	 */
	void positionChildren(int right, int top, final DSM dsm, final ImageMapHandler re) throws GeneratorException {
		if (children != null) {
			//-- razmjesti ove decu od right
			Bounds bb = root.getLayoutBounds();
			int offsetx = right - (int) bb.getMinX();
			int offsety = top - (int) bb.getMinY();
			for (Iterator i = children.iterator(); i.hasNext(); ) {
				DiagramShapes kid = (DiagramShapes) i.next();
				Bounds b = kid.root.getLayoutBounds();
				int kid_right = (int) (kid.root.getLayoutX() + b.getMinX());
				kid.positionChildren(offsetx + kid_right, offsety + kid.getVisualTop(), dsm, re);
			}
		}
	}

	/**
	 * Starts from a 5x5 square 5 pixels above top and cuts four smaller rectangles out of it,
	 * giving one black, unsmoothed icon at x 2.
	 */
	static Shape createMarkerShape(int left, int top) {
		top -= 5;
		Shape solid = null;
		Rectangle[] markers = new Rectangle[]{
		new Rectangle(2, top, 5, 5),
		new Rectangle(2, top, 1, 3),
		new Rectangle(2, top + 1, 2, 1),
		new Rectangle(4, top + 4, 3, 1),
		new Rectangle(5, top + 3, 1, 2)
		};
		for (int i = 0; i < markers.length; i++) {
			Rectangle r = markers[i];
			// With zero stroke width, only each rectangle's own area takes part in the boolean
			// operation.
			r.setStrokeWidth(0);
			r.setStrokeType(StrokeType.INSIDE);
			// The first rectangle seeds the result and each later one is subtracted from it, so
			// the outer square must come first.
			solid = solid != null ? Shape.subtract(solid, r) : r;
		}
		solid.setFill(Color.BLACK);
		solid.setSmooth(false);
		return solid;
	}

	/**
	 * Three bars at local y 2, 4 and 6 are joined into one black shape.
	 */
	static Shape createLinesIcon(int left, int top) {
		Shape solid = null;
		Rectangle[] lines = new Rectangle[]{
			new Rectangle(2, 2, 6, 1),
			new Rectangle(2, 4, 5, 1),
			new Rectangle(2, 6, 5, 1),
		};
		for (int i = 0; i < lines.length; i++) {
			Rectangle r = lines[i];
			r.setStrokeWidth(0);
			r.setStrokeType(StrokeType.INSIDE);
			solid = solid != null ? Shape.union(solid, r) : r;
		}
		solid.setFill(Color.BLACK);
		solid.setSmooth(false);
		return solid;
	}

	//--------------------------------------------------------------------
	//
	//	STRUCTURE
	//
	//--------------------------------------------------------------------

	private static Shape createConnector(
		Shape destination,
		int x1,
		int y1,
		int x2,
		int y2,
		boolean asDotted,
		int maxSegment,
		int gapBefore,
		int gapAfter) {
		// Draws a 1-pixel line from (x1,y1) to (x2,y2) and unions it into destination when one is
		// given.
		Line l;
		if (asDotted) {
			double dx = x2 - x1;
			double dy = y2 - y1;
			double dist = Math.sqrt(dx * dx + dy * dy);
			double available = dist - gapBefore - gapAfter;
			if (available < 0)
				available = 0;
			// Each dash plus its gap takes 6 pixels, and the run starts and ends on a dash; with
			// 20 pixels available this gives (6 + 1) / 2 = 3 dashes, and with 0 available it gives
			// none.
			int numSegments = (((int) available) / 3 + 1) / 2; // 3+3 per segment
			// Covers n dashes and the n-1 gaps between them, 2n-1 runs of 3, so 3 dashes give 15;
			// zero dashes give length 0.
			double renderLen = Math.max(0, Math.min(((numSegments << 1) - 1) * 3, available));
			// Centres the run in the free span after gapBefore, so 20 available and 15 drawn
			// leaves 2.5 on each side.
			double coord = gapBefore + (available - renderLen) / 2;
			// Both endpoints are found by walking coord and coord + renderLen along the unit
			// direction dx/dist, dy/dist.
			l = new Line(x1 + coord * dx / dist, y1 + coord * dy / dist, x1 + (coord + renderLen) * dx / dist, y1 + (coord + renderLen) * dy / dist);
			l.getStrokeDashArray().addAll(new Double[] { new Double(3), new Double(3) });
		} else {
			l = new Line(x1, y1, x2, y2);
		}
		l.setStrokeWidth(1.0);
		// Butt caps end the stroke at the endpoints instead of extending past them.
		l.setStrokeLineCap(StrokeLineCap.BUTT);
		return destination != null ? Shape.union(destination, l) : l;
	}

	/**
	 * A white rectangle at the local origin; the inside stroke keeps the frame within width by
	 * height.
	 */
	static Shape createBox(int left, int top, int width, int height, boolean asDotted) {
		Rectangle r = new Rectangle(0, 0, width, height);
		r.setFill(Color.WHITE);
		r.setStroke(DiagramStyles.FRAME_STROKE);
		r.setStrokeWidth(1.0);
		r.setStrokeLineCap(StrokeLineCap.BUTT);
		r.setStrokeType(StrokeType.INSIDE);
		r.setSmooth(false);
		if (asDotted)
			r.getStrokeDashArray().addAll(new Double[] { new Double(3), new Double(3) });
		return r;
	}

	/**
	 * Four bottom lines and four right-edge lines, each 1 to 4 pixels out, are unioned into one
	 * silver band; with width 50 and height 20 the bottom lines run from x 4 to 54 at y 21 to 24.
	 */
	static Shape createDropShadow(int left, int top, int width, int height) {
		Shape sh = null;
		for (int i = 1; i <= 4; i++) {
			Line l1 = new Line(4, height + i, width + 4, height + i);
			Line l2 = new Line(width + i, 4, width + i, height);
			l1.setStrokeWidth(1.0);
			l2.setStrokeWidth(1.0);
			// sh is null only on the first pass, where the line itself seeds the union.
			Shape sh1 = sh != null ? Shape.union(sh, l1) : l1;
			sh = Shape.union(sh1, l2);
		}
		sh.setFill(DiagramStyles.SILVER_FILL);
		sh.setSmooth(false);
		return sh;
	}

	/**
	 * Outlines an octagon with 5-pixel diagonal corners, joined with the four straight edges from
	 * createConnector. The dotted variant moves the diagonals inward by 1 or 2 pixels.
	 */
	static Shape createRoundedFrame(int left, int top, int width, int height, boolean asDotted) {
		// Shrinking by one puts the right and bottom edges at left + width - 1 and top + height -
		// 1, inside the requested size.
		width--;
		height--;
		Shape solid = null;
		Line[] lines;
		if (asDotted) {
			lines = new Line[] {
				new Line(left + 1, top + 5 - 1, left + 5 - 1, top + 1),
				new Line(left + width - 5 + 2, top + 2, left + width, top + 5),
				new Line(left + width - 5 + 2, top + height - 2, left + width, top + height - 5),
				new Line(left + 1, top + height - 5 + 1, left + 5 - 1, top + height - 1)
			};
		} else {
			lines = new Line[] {
				new Line(left, top + 5, left + 5, top),
				new Line(left + width, top + 5, left + width - 5, top),
				new Line(left + width, top + height - 5, left + width - 5, top + height),
				new Line(left + 5, top + height, left, top + height - 5)
			};
		}
		for (int i = 0; i < lines.length; i++) {
			Line l = lines[i];
			l.setStrokeWidth(1.0);
			l.setStrokeLineCap(StrokeLineCap.BUTT);
			solid = solid != null ? Shape.union(solid, l) : l;
		}
		solid = createConnector(solid, left + 5, top, left + width - 5 + 1, top, asDotted, 3, 0, 0); // top
		solid = createConnector(solid, left + 5, top + height, left + width - 5 + 1, top + height, asDotted, 3, 0, 0); // bottom
		// The vertical edges keep 1 pixel clear at each end; gaps are only read in the dotted
		// case, where they narrow the span the dashes are centred in.
		solid = createConnector(solid, left, top + 5, left, top + height - 5 + 1, asDotted, 3, 1, 1); // left
		solid = createConnector(solid, left + width, top + 5, left + width, top + height - 5 + 1, asDotted, 3, 1, 1); // right
		// The union is the area covered by the strokes, so its fill is what shows as the frame
		// colour.
		solid.setFill(DiagramStyles.FRAME_STROKE);
		solid.setSmooth(false);
		return solid;
	}

	/**
	 * Unions the outline with a solid octagon on the same corners and then fills everything with
	 * one paint, so the outline takes the fill colour too.
	 */
	static Shape createFilledFrame(int left, int top, int width, int height, Paint fill) {
		Shape frame = createRoundedFrame(left, top, width, height, false);
		// Repeats the shrink done in createRoundedFrame, so the polygon's corners match the
		// outline.
		width--;
		height--;
		Polygon p = new Polygon();
		p.getPoints().addAll(new Double[] {
			new Double(left),
			new Double(top + 5),
			new Double(left + 5),
			new Double(top),
			new Double(left + width - 5),
			new Double(top),
			new Double(left + width),
			new Double(top + 5),
			new Double(left + width),
			new Double(top + height - 5),
			new Double(left + width - 5),
			new Double(top + height),
			new Double(left + 5),
			new Double(top + height),
			new Double(left),
			new Double(top + height - 5)
		});
		p.setStrokeWidth(0);
		p.setStrokeType(StrokeType.INSIDE);
		frame = Shape.union(p, frame);
		frame.setFill(fill);
		frame.setSmooth(false);
		return frame;
	}

	/**
	 * Shadow for the rounded frame: four copies, each shifted 1 to 4 pixels, of the bottom edge,
	 * the right edge and two lower-right diagonals at 0.7 width, unioned into one silver shape.
	 */
	static Shape createBottomShadow(int left, int top, int width, int height) {
		width--;
		height--;
		Shape sh = null;
		Line l1, l2, l3, l4;
		for (int i = 1; i <= 4; i++) {
			l1 = new Line(left + 5 + i, top + height + i, left + width - 5 + i, top + height + i);
			l2 = new Line(left + width + i, top + 5 + i, left + width + i, top + height - 5 + i);
			l3 = new Line(left + width - 5 + i, top + height - 1 + i, left + width - 1 + i, top + height - 5 + i);
			l4 = new Line(left + width - 5 + 1 + i, top + height - 1 + i, left + width + i, top + height - 5 + i);

			l1.setStrokeWidth(1.0);
			l2.setStrokeWidth(1.0);
			l3.setStrokeWidth(0.7);
			l4.setStrokeWidth(0.7);

			Shape sh1 = sh != null ? Shape.union(sh, l1) : l1;
			Shape sh2 = Shape.union(sh1, l2);
			Shape sh3 = Shape.union(sh2, l3);
			sh = Shape.union(sh3, l4);
		}
		sh.setFill(DiagramStyles.SILVER_FILL);
		sh.setSmooth(false);
		return sh;
	}

	/**
	 * A shear of -0.35 on x moves lower points left, and since y grows downward the glyph tops
	 * lean right. It changes the bounds in the parent but not the local bounds.
	 */
	static void applyItalic(Text txt) {
		txt.getTransforms().add(new Shear(-0.35, 0));
	}

	//-- shortens the text with "..." until it fits into maxWidth (keeping at least minSymbols
	//-- characters) and returns the resulting width
	static int fitTextToWidth(Text txt, int maxWidth, int minSymbols) {
		// Rounds the local width to the nearest pixel.
		int txtWidth = (int) (txt.getBoundsInLocal().getWidth() + 0.5);
		if (txtWidth > maxWidth) {
			String org = txt.getText();
			int offs = org.length();
			// Starts from a proportional guess plus 4 spare characters, kept between minSymbols
			// and the full length; 40 characters measuring 200 against maxWidth 100 start at 24.
			int len = Math.min(offs, Math.max(offs * maxWidth / txtWidth + 4, minSymbols));
			StringBuffer s = new StringBuffer(org.substring(0, len));
			while (true) {
				s.append("...");
				txt.setText(s.toString());
				txtWidth = (int) (txt.getBoundsInLocal().getWidth() + 0.5);
				// Also stops once one more character would go below minSymbols, and then the
				// returned width can still exceed maxWidth.
				if (txtWidth <= maxWidth || --len < minSymbols)
					return txtWidth;
				// Drops the ellipsis and one more character before the next try.
				s.setLength(len);
			}
		}
		return txtWidth;
	}

	/**
	 * There is no lower limit, so the text can shrink to just the ellipsis.
	 */
	static int fitText(Text txt, int maxWidth) {
		return fitTextToWidth(txt, maxWidth, 0);
	}

}
