/*
 * Lays out a compositor glyph beside its child items: the items are stacked from y 0 with 12-pixel
 * gaps, and the glyph moves to negative x so it sits to their left, level with a single item or
 * midway between the first and last. The constructor places everything, and resizeText repeats the
 * placement after resizing each item's text, then draws connectors. Both derive baseWidth,
 * baseHeight and margin from the root group's bounds.
 */
package xyz.sellevia.xml.xsd;

import java.util.List;

import javafx.geometry.Bounds;
import javafx.scene.shape.Line;
import javafx.scene.shape.Shape;
import javafx.scene.shape.StrokeLineCap;

final class CompositorLayout extends DiagramNode
{
	private CompositorGlyph compositor;
	
	CompositorLayout(CompositorGlyph glyph) {
		super(glyph);
		compositor = glyph;
		
		final DiagramNode innerFix = glyph.getLayout();
		addChild(innerFix);
		int maxX = 0;
		int y = 0;
		int reqHeight = 0;
		int reqMargin = 0;
		int itemCount = glyph.items != null ? glyph.items.size() : 0;
		if(itemCount > 0) {
			for(XSDComponentRenderer ch : (List<XSDComponentRenderer>) glyph.items) {
				DiagramNode item = ch.create();
				addChild(item);
				item.moveTo(0, y);
				maxX = Math.max(maxX, item.baseWidth);
				reqMargin = Math.max(reqMargin, item.getExtent());
				
				if(reqHeight > 0) reqHeight += 12;
				reqHeight += item.baseHeight;
				y += item.baseHeight + 12;
			}
			
			int x;
			// Room needed right of the glyph's connect point: the part of its group beyond
			// connectX, plus 9 pixels.
			int parentMaxX = (int) innerFix.root.getLayoutBounds().getMaxX() - innerFix.connectX + 8 + 1;
			int minY;
			// One item puts the glyph at least 17 pixels left, and several put it at least 32
			// left. The midpoint rounds up: items at y 0 and 32 give (0 + 32 + 1) / 2 = 16.
			if(itemCount == 1) {
				Occurrence item = (Occurrence) glyph.items.get(0);
				int h = item.create().getAbsoluteY();
				x = -Math.max(parentMaxX, 17);
				minY = h;
			} else {
				x = -Math.max(32,parentMaxX + 1 + 14);
				minY = ((Occurrence) glyph.items.get(0)).create().getAbsoluteY()
					+  ((Occurrence) glyph.items.get(glyph.items.size() - 1)).create().getAbsoluteY()
					+ 1;
				minY /= 2;
			}
			// Moving by the local anchor puts the glyph's anchor, not its corner, at (x, minY).
			innerFix.moveTo(x - innerFix.getLocalAnchorX(),minY - innerFix.getLocalAnchorY());
		} else {
			innerFix.moveTo(0,0);
		}
		
		Bounds b = root.getLayoutBounds();
		if(maxX > 0) {
			// The glyph's negative x makes the bounds' minimum x negative, so the width runs from
			// the glyph's left edge to the widest item's right edge.
			baseWidth = maxX + 0          - (int) b.getMinX();
			margin    = reqMargin - maxX;
		} else {
			baseWidth = innerFix.baseWidth;
			margin    = innerFix.margin;
		}
		baseHeight = Math.max(innerFix.getTop() + innerFix.baseHeight,reqHeight) - (int) b.getMinY();
		offsetX = innerFix.getAbsoluteX();
		offsetY = innerFix.getAbsoluteY();
	}
	
	@Override
	void resizeText(int doc_p) {
		DiagramNode innerFix = compositor.getLayout();
		int maxX = 0;
		int y = 0;
		int reqHeight = 0;
		int reqMargin = 0;
		int itemCount = compositor.items != null ? compositor.items.size() : 0;
		if(itemCount > 0) {
			// Items get the document position shifted by the glyph's left edge.
			int childP = doc_p + innerFix.getLeft();
			for(XSDComponentRenderer ch : (List<XSDComponentRenderer>) compositor.items) {
				DiagramNode item = ch.create();
				item.moveTo(0, y);
				item.resizeText(childP);
				maxX = Math.max(maxX, item.baseWidth);
				reqMargin = Math.max(reqMargin, item.getExtent());
				
				if(reqHeight > 0) reqHeight += 12;
				reqHeight += item.baseHeight;
				y += item.baseHeight + 12;
			}
			
			int x,h;
			Shape connLine = null, line;
			int parentMaxX = (int) innerFix.root.getLayoutBounds().getMaxX() - innerFix.connectX + 8 + 1;
			int minY;
			// One horizontal joins the glyph to the item, dashed 3-on, 3-off for an item of kind
			// 1; unioning the line with itself turns its stroke into a fillable shape.
			if(itemCount == 1) {
				DiagramNode item = ((XSDComponentRenderer) compositor.items.get(0)).create();
				h = item.getAbsoluteY();
				x = -Math.max(parentMaxX, 17);
				minY = h;
				line = new Line(x, h, item.getAbsoluteX(), h);
				line.setStrokeWidth(1);
				line.setStrokeLineCap(StrokeLineCap.BUTT);
				if(item.kind == 1) line.getStrokeDashArray().addAll(new Double[] {3.0,3.0});
				connLine = Shape.union(line,line);
			} else {
				x = -Math.max(32,parentMaxX + 1 + 14);
				minY = (((Occurrence) compositor.items.get(0)).create().getAbsoluteY()
					+  ((Occurrence) compositor.items.get(compositor.items.size() - 1)).create().getAbsoluteY()
					+ 1);
				minY /= 2;
				
				// connector from the compositor glyph to each item
				Line lines[] = new Line[3];
				for(XSDComponentRenderer ch : (List<XSDComponentRenderer>) compositor.items) {
					DiagramNode item = ch.create();
					y = item.getAbsoluteY();
					// Per item: a line from the glyph to x -14, a vertical at -14 from the
					// midpoint to the item's row, and a line to the item, dashed 2-on, 4-off for
					// kind 1.
					lines[0] = new Line(-14, minY, x + 1, minY);
					lines[1] = new Line(-14, minY, -14, y);
					lines[2] = new Line(-14, y, item.getAbsoluteX(), y);
					boolean dash = item.kind == 1;
					for(Line chi : lines) {
						chi.setStrokeWidth(1);
						if(dash) chi.getStrokeDashArray().addAll(new Double[] {2.0,4.0});
						connLine = connLine != null ? Shape.union(connLine,chi) : chi;
					}
				}
			}
			if(connLine != null) {
				connLine.setFill(DiagramStyles.DEFAULT_TEXT_FILL);
				connLine.setSmooth(false);
				// The connectors go in the root group, so they count in the bounds read below.
				root.getChildren().add(connLine);
			}
			innerFix.moveTo(x - innerFix.getLocalAnchorX(),minY - innerFix.getLocalAnchorY());
		} else {
			innerFix.resizeText(doc_p);
		}
		
		Bounds b = root.getLayoutBounds();
		if(maxX > 0) {
			baseWidth = maxX + 0          - (int) b.getMinX();
			margin    = reqMargin - maxX;
		} else {
			baseWidth = innerFix.baseWidth;
			margin    = innerFix.margin;
		}
		baseHeight = Math.max(innerFix.getTop() + innerFix.baseHeight,reqHeight) - (int) b.getMinY();
		offsetX = innerFix.getAbsoluteX();
		offsetY = innerFix.getAbsoluteY();
	}
	
}
