/*
 * Draws the diagram glyph for an XSD compositor: a 35 by 21 bevelled white box whose outline
 * carries a choice, sequence or all icon, chosen from the compositor's kind string. The
 * constructor turns each child into a renderer kept in items, createLayout builds the glyph node,
 * and createAltLayout hands the glyph to CompositorLayout to arrange those items. Outlines are
 * JavaFX lines and rectangles unioned into one Shape, so stroke widths set the drawn area and
 * setFill sets its colour.
 */
package xyz.sellevia.xml.xsd;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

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

final class CompositorGlyph extends Occurrence
{
	/**
	 * Icon selector: 0 draws choiceIcon, 1 sequenceIcon and 2 allIcon; any kind other than choice
	 * or all falls back to 1.
	 */
	private int kind;
    /**
     * Child renderers in child order; CompositorLayout stacks them top-down in this order.
     */
    List items = new ArrayList();
	
	CompositorGlyph(XSDCompositor child)
	{
		super(child,false);

		switch(child.kind)
		{
			case "sequence":
			default: kind = 1; break;
			case "choice": kind = 0; break;
			case "all": kind = 2; break;
		}

		for(OccurrenceComponent oc : (Vector<OccurrenceComponent>) child.children)
			items.add(oc.createElement(false));
	}
	
	@Override
	protected final DiagramNode createLayout() {
		Group g = new Group();
		Shape loopArrow;
		// With maxOccurs above one, a back box and frame go in first at (3,3), so the front box
		// added later covers all but their lower-right edge, and the band follows that back copy.
		if(maxOccurs > 1) {
			g.getChildren().addAll(drawBox(3,3,35,21,Color.WHITE),drawFrame(3,3,35,21,minOccurs == 0));
			loopArrow = drawArrow(3,3,35,21);
		} else {
			loopArrow = drawArrow(0,0,35,21);
		}
		Shape frame = drawFrame(0,0,35,21,minOccurs == 0);
		switch(kind) {
			case 0: frame = choiceIcon(frame,5,11,25); break;
			case 1: frame = sequenceIcon(frame,5,11,25); break;
			case 2: frame = allIcon(frame,5,11,25); break;
		}
		g.getChildren().addAll(drawBox(0,0,35,21,Color.WHITE),frame);
		DiagramNode layout = new DiagramNode(this,g);
		// Bounds are read before loopArrow is added, so the band does not count toward baseWidth
		// or baseHeight. offsetY and connectY sit 11 below the top, about half the 21-pixel
		// height, and connectX sits 35 to the right, on the box's right edge.
		Bounds b = g.getLayoutBounds();
		layout.baseWidth = (int) (b.getWidth() + 0.5);
		layout.baseHeight = (int) (b.getHeight() + 0.5);
		layout.offsetX = (int) b.getMinX();
		layout.offsetY = (int) b.getMinY() + 11;
		layout.connectX = (int) b.getMinX() + 35;
		layout.connectY = (int) b.getMinY() + 11;
		g.getChildren().add(loopArrow);
		layout.margin = 4;
		addOccurrenceLabel(layout);
		layout.createRect();
		layout.layoutTextIfSupported(4);
		return layout;
	}
	
	/**
	 * Adds a bar and three 3 by 3 squares to the frame; with (5, 11, 25) the bar spans x 5 to 30
	 * on row 10, and the squares start at x 11, 16 and 21 on rows 9 to 11.
	 */
	private static Shape sequenceIcon(Shape frame,int ax,int ay,int aw) {
		Shape arrows = null;
		Rectangle r[] = {
			new Rectangle(ax   , ay-1  , aw, 1),
			new Rectangle(ax+6 , ay-2  , 3 , 3),
			new Rectangle(ax+11, ay-2  , 3 , 3),
			new Rectangle(ax+16, ay-2  , 3 , 3),
		};
		for(int i = 0; i < r.length; i++) {
			r[i].setStrokeWidth(0);
			// The first pass unions with frame, so the result holds the frame too, and
			// OUTLINE_FILL recolours its outline along with the icon.
			arrows = Shape.union(arrows != null ? arrows : frame,r[i]);
		}
		arrows.setFill(DiagramStyles.OUTLINE_FILL);
		arrows.setSmooth(false);
		return arrows;
	}
	
	/**
	 * Three stacked squares at ax+11, a lead-in from ax to ax+6 joined to a 0.7-wide diagonal
	 * rising toward the top square, and a three-pronged fork on the right whose vertical is at
	 * ax+19.
	 */
	private static Shape choiceIcon(Shape frame,int ax,int ay,int aw) {
		Shape arrows = null;
		Rectangle r[] = {
			new Rectangle(ax + 11, ay-6, 3, 3),
			new Rectangle(ax + 11, ay-2, 3, 3),
			new Rectangle(ax + 11, ay+2, 3, 3),
			
			new Rectangle(ax + 15, ay-1, 9, 1),
			new Rectangle(ax + 15, ay-5, 5, 1),
			new Rectangle(ax + 15, ay+3, 5, 1),
			new Rectangle(ax + 19, ay-4, 1, 7),
			
			new Rectangle(ax, ay-1, 6, 1),
		};
		for(int i = 0; i < r.length; i++) {
			r[i].setStrokeWidth(0);
			arrows = Shape.union(arrows != null ? arrows : frame,r[i]);
		}
		
		Line l = new Line(ax+6,ay-1,ax+9,ay-4);
		l.setStrokeWidth(0.7);
		arrows = Shape.union(arrows != null ? arrows : frame,l);
		arrows.setFill(DiagramStyles.OUTLINE_FILL);
		arrows.setSmooth(false);
		return arrows;
	}
	
	/**
	 * Same squares and right-hand fork as choiceIcon, with the lead-in replaced by a mirrored fork
	 * whose vertical is at ax+5.
	 */
	private static Shape allIcon(Shape frame,int ax,int ay,int aw) {
		Shape arrows = null;
		Rectangle r[] = {
			new Rectangle(ax + 11, ay-6, 3, 3),
			new Rectangle(ax + 11, ay-2, 3, 3),
			new Rectangle(ax + 11, ay+2, 3, 3),
			
			new Rectangle(ax + 15, ay-1, 9, 1),
			new Rectangle(ax + 15, ay-5, 5, 1),
			new Rectangle(ax + 15, ay+3, 5, 1),
			new Rectangle(ax + 19, ay-4, 1, 7),
			
			new Rectangle(ax + 1, ay-1, 9, 1),
			new Rectangle(ax + 5, ay-5, 5, 1),
			new Rectangle(ax + 5, ay+3, 5, 1),
			new Rectangle(ax + 5, ay-4, 1, 7),
		};
		for(int i = 0; i < r.length; i++) {
			r[i].setStrokeWidth(0);
			arrows = Shape.union(arrows != null ? arrows : frame,r[i]);
		}
		arrows.setFill(DiagramStyles.OUTLINE_FILL);
		arrows.setSmooth(false);
		return arrows;
	}
	
	/**
	 * Unions 1-pixel lines into a bevelled outline with 5-pixel corner diagonals. Decrementing aw
	 * and ah puts the far edges on the last pixel, so a width of 35 gives a right edge at ax+34.
	 * With corners set, the diagonals move in one pixel, the top and bottom edges become 3-on,
	 * 3-off dashes, and each side keeps two short stubs.
	 */
	private static Shape drawFrame(int ax, int ay, int aw, int ah, boolean corners) {
		--aw; --ah;
		
		Shape rect = null;
		Line lines[] = {
			corners ? new Line(ax + 1, ay + (5-1), ax + (5-1), ay + 1)     : new Line(ax, ay + 5, ax + 5, ay),
			corners ? new Line(ax + (aw-5) + 1, ay + 1, ax + aw - 1, ay + (5-1)) : new Line(ax + aw - 5, ay, ax + aw, ay + 5),
			corners ? new Line(ax + (aw-5) + 1, ay + ah - 1, ax + aw - 1, ay + ah - (5-1)) : new Line(ax + aw, ay + ah - 5, ax + aw - 5, ay + ah),
			corners ? new Line(ax + 2, ay + ah - (5-2), ax + 5, ay + ah)   : new Line(ax + 5, ay + ah, ax, ay + ah - 5),
		};
		for(int i = 0; i < lines.length; i++) {
			lines[i].setStrokeWidth(1);
			lines[i].setStrokeLineCap(StrokeLineCap.BUTT);
			rect = rect != null ? Shape.union(rect,lines[i]) : lines[i];
		}
		
		Line rects[] = {
			new Line(ax + 5, ay, ax + aw - 5 + 1, ay),
			new Line(ax + 5, ay + ah, ax + aw - 5 + 1, ay + ah),
		};
		for(int i = 0; i < rects.length; i++) {
			rects[i].setStrokeWidth(1);
			rects[i].setStrokeLineCap(StrokeLineCap.BUTT);
			if(corners) {
				rects[i].getStrokeDashArray().addAll(new Double[]{3.0,3.0});
				rects[i].setStrokeDashOffset(4.5);
			}
			rect = Shape.union(rect,rects[i]);
		}
		
		Line sides[] = corners ? new Line[] {
			new Line(ax, ay + 5 + 2, ax, ay + 5 + 5),
			new Line(ax, ay + ah - 5, ax, ay + ah - 5 - 3),
			new Line(ax + aw, ay + 5 + 2, ax + aw, ay + 5 + 5),
			new Line(ax + aw, ay + ah - 5, ax + aw, ay + ah - 5 - 3),
		} : new Line[] {
			new Line(ax, ay + 5, ax, ay + ah - 5),
			new Line(ax + aw, ay + 5, ax + aw, ay + ah - 5 + 1),
		};
		for(int i = 0; i < sides.length; i++) {
			sides[i].setStrokeWidth(1);
			sides[i].setStrokeLineCap(StrokeLineCap.BUTT);
			rect = Shape.union(rect,sides[i]);
		}

		rect.setFill(DiagramStyles.FRAME_STROKE);
		rect.setSmooth(false);
		return rect;
	}
	
	/**
	 * Fills the octagon inside the solid frame with bg, and the union carries the fill out to the
	 * lines' outer edge. The polygon uses fixed offsets 34 and 20, which match a 35 by 21 frame
	 * once drawFrame decrements it.
	 */
	private Shape drawBox(int ax, int ay, int aw, int ah, Paint bg) {
		Shape dash = drawFrame(ax, ay, aw, ah, false);
		
		Polygon box = new Polygon();
		box.getPoints().addAll(new Double[] {
			(double) ax       , ay+5.0   
			, ax+5.0  , (double) ay      
			, ax+34.-5,(double) ay      
			, ax+34.  , ay+5.0   
			, ax+34.  , ay+20.-5 
			, ax+34.-5,ay+20.    
			, ax+5.0  , ay+20.   
			, (double)ax      , ay+20.-5 
		});
		box.setStrokeWidth(0);
		box.setStrokeType(StrokeType.INSIDE);
		
		Shape rect = Shape.union(box, dash);
		rect.setFill(bg);
		rect.setSmooth(false);
		return rect;
	}
	
	/**
	 * Each of four passes shifts the bottom edge, corner bevel and right edge one more pixel down
	 * and right, and their union forms a 4-pixel silver band beside the box at (ax, ay).
	 */
	private static Shape drawArrow(int ax, int ay, int aw, int ah) {
		Shape arrow = null;
		for(int i = 1; i <= 4; i++) {
			Line dashRight = new Line(ax + 5 + i, ay + 20 + i, ax + 34 - 5 + i, ay + 20 + i),
					dashTop = new Line(ax + 34 + i, ay + 5 + i, ax + 34 + i, ay + 20 - 5 + i),
					curve1 = new Line(ax + 34 - 5 + i, ay + 20 - 1 + i, ax + 34 - 1 + i, ay + 20 - 5 + i),
					curve2 = new Line(ax + 34 - 5 + 1 + i, ay + 20 - 1 + i, ax + 34 + i, ay + 20 - 5 + i);
			dashRight.setStrokeWidth(1);
			dashTop.setStrokeWidth(1);
			curve1.setStrokeWidth(1);
			curve2.setStrokeWidth(1);
			arrow = Shape.union(
				Shape.union(
					Shape.union(arrow != null ? Shape.union(arrow,dashRight) : dashRight,dashTop)
				,curve1)
			,curve2);
		}
		arrow.setFill(DiagramStyles.SILVER_FILL);
		arrow.setSmooth(false);
		return arrow;
	}
	
	@Override
	final DiagramNode createAltLayout() {
		return new CompositorLayout(this);
	}
	
}
