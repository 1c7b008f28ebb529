/*
 * Lays out an optional TypeContentBox head and a vertical list of item renderers as one branch
 * node, stacking items 12 px apart at the head's indent. The constructor positions nodes, collects
 * the parts that get connectors and adds them as children. resizeText repeats the same geometry
 * under a new width limit and then draws the connector lines, so both must stay in step. With
 * several parts, the connect point is on a column 14 px left of the indent, at a row midway
 * between the first and last relevant nodes.
 */
package xyz.sellevia.xml.xsd;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Bounds;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;
import javafx.scene.shape.StrokeType;

import xyz.sellevia.util.CollectionUtil;

final class BranchLayout extends DiagramNode {
	
	private TypeContentBox head;
	private List items;
	
	/**
	 * Holds the head's children when it has any, otherwise the head itself, followed by every
	 * item; these are the nodes that receive connectors.
	 */
	private List parts = new ArrayList();
	/**
	 * Horizontal shift added in moveTo; it is set to 15 for a headless multi-part branch, and
	 * resizeText subtracts it from the child width limit before clearing it.
	 */
	private int offset = 0;

	BranchLayout(XSDDiagramSettings settings, TypeContentBox head, List items) {
		super(settings);
		this.head = head;
		this.items = items;
		
		List children = null;
		
		// Y is the top of the next item, W the content width right of the indent, H the stacked
		// height and MX1 the largest extent.
		int indent=0, Y=0, W=0, H=0, MX1 = 0;
		if (head != null) {
			DiagramNode headNode = head.getAltLayout();
			headNode.moveTo(0, 0);
			indent =  head.getIndent();
			// The first item starts 12 px below the head box.
			Y = headNode.baseHeight+12;
			W = headNode.baseWidth - indent;
			H = headNode.baseHeight;
			MX1 = W;
			// If the head has children, those children become the parts and the head node is added
			// directly; otherwise the head itself is a part and is added in the loop below.
			if ((children = head.getChildren()).size() > 0) {
				parts.addAll(children);
				addChild(headNode);
			}
			else {
				parts.add(head);
				if (!CollectionUtil.isEmpty(items)) {
					// shift the head box to the left
					int ix = Math.min(17, headNode.baseWidth / 2) + 14 + 1 - indent;
					headNode.moveTo(-ix, 0);
					W -= ix;
					if (W < 0) W = 0;
				}
			}
		}
		
		if (items != null)
		for (Object i : items) {
			parts.add(i);
			DiagramNode node = ((XSDComponentRenderer) i).create();
			node.moveTo(indent, Y);
			W  = Math.max(W, node.baseWidth);
			MX1 = Math.max(MX1, node.getExtent());
			// The 12 px gap is added only between items, never before the first one.
			if (H > 0) H += 12;
			H  += node.baseHeight;
			Y  += node.baseHeight + 12;
		}
		
		if (parts.size() != 1) {
			kind = 1;
			int col1 = indent - 14, row;
			if (head != null) {
				// The row is the midpoint of the items' Y positions when the head has no children,
				// of the parts' Y positions rounded up when it has one, and of the children's Y
				// positions otherwise; items at 40 and 121 give 80 in the first case.
				switch (children.size()) {
				case 0:
					row = (((XSDComponentRenderer) items.get(0))
							.create().getAbsoluteY() + ((XSDComponentRenderer) items.get(items.size()-1))
									.create().getAbsoluteY()) / 2;
					break;
				case 1:
					row = (((XSDComponentRenderer) parts.get(0))
							.create().getAbsoluteY() + ((XSDComponentRenderer) parts.get(parts.size()-1))
									.create().getAbsoluteY() + 1) / 2;
					break;
				default:
					row = (((XSDComponentRenderer) children.get(0))
							.create().getAbsoluteY() + ((XSDComponentRenderer) children.get(children.size()-1))
									.create().getAbsoluteY()) / 2;
					break;
				}
			}
			else {
				row = (((XSDComponentRenderer) parts.get(0))
						.create().getAbsoluteY() + ((XSDComponentRenderer) parts.get(parts.size()-1))
								.create().getAbsoluteY() + 1) / 2;
				offset = 15;
			}
			
			// The connect point is one pixel left of the connector column.
			offsetX = col1 - 1;
			offsetY = row;
			for (Object i : parts) {
				DiagramNode me = ((XSDComponentRenderer) i).create();
				addChild(me);
				// With only the head and one other part, the connect point and kind come from that
				// second part and the loop stops.
				if (i instanceof TypeContentBox) {
					if (parts.size() == 2) {
						me = ((XSDComponentRenderer) parts.get(1)).create();
						addChild(me);
						offsetX = me.getAbsoluteX();
						kind = me.kind;
						break;
					}
				}
				else {
					// kind stays 1 only while every non-head part visited also has kind 1.
					if (me.kind != 1) kind = 0;
				}
			}
		}
		else {
			DiagramNode me = ((XSDComponentRenderer) parts.get(0)).create();
			addChild(me);
			offsetX = me.getAbsoluteX();
			offsetY = me.getAbsoluteY();
			kind = me.kind;
		} //parts>1
		
		Bounds bounds = root.getLayoutBounds();
		// A head shifted left makes getMinX negative, so subtracting it widens the node; a head at
		// x = -18 adds 18 px.
		baseWidth  = indent + W - (int) bounds.getMinX();
		baseHeight = H - (int) bounds.getMinY();
		// margin is how far the widest extent reaches past the content width.
		margin = MX1 - W;
	}

	@Override
	final void resizeText(int maxWidth) {
		
		List children = null;
		
		int indent=0, Y=0, W=0, H=0, MX1 = 0;
		if (head != null) {
			DiagramNode headNode = head.getAltLayout();
			indent =  head.getIndent();
			Y = headNode.baseHeight+12;
			W = headNode.baseWidth - indent;
			H = headNode.baseHeight;
			MX1 = W;
			if ((children = head.getChildren()).size() == 0 && !CollectionUtil.isEmpty(items)) {
				// shift the head box to the left
				int ix = Math.min(17, headNode.baseWidth / 2) + 14 + 1 - indent;
				headNode.moveTo(-ix, 0);
				W -= ix;
				if (W < 0) W = 0;
			}
		}
		
		if (items != null) {
			// Example: maxWidth 300, indent 29, minX -18 and offset 0 leave 253 px for each item.
			int maxWidth2 = maxWidth - indent + (int)root.getLayoutBounds().getMinX()-offset;
			for (Object i : items) {
				DiagramNode node = ((XSDComponentRenderer) i).create();
				node.moveTo(indent, Y);
				node.resizeText(maxWidth2);
				W  = Math.max(W, node.baseWidth);
				MX1 = Math.max(MX1, node.getExtent());
				if (H > 0) H += 12;
				H  += node.baseHeight;
				Y  += node.baseHeight + 12;
			}
		}
		
		if (parts.size() == 1) {
			DiagramNode me = ((XSDComponentRenderer) parts.get(0)).create();
			offsetX = me.getAbsoluteX();
			offsetY = me.getAbsoluteY();
			kind = me.kind;
		}
		else {
			kind = 1;
			Shape line1 = null, line2 = null;
			int col1 = indent - 14, row;
			if (head != null) {
				switch (children.size()) {
				case 0:
					row = (((XSDComponentRenderer) items.get(0))
							.create().getAbsoluteY() + ((XSDComponentRenderer) items.get(items.size()-1))
									.create().getAbsoluteY()) / 2;
					break;
				case 1:
					row = (((XSDComponentRenderer) parts.get(0))
							.create().getAbsoluteY() + ((XSDComponentRenderer) parts.get(parts.size()-1))
									.create().getAbsoluteY() + 1) / 2;
					break;
				default:
					row = (((XSDComponentRenderer) children.get(0))
							.create().getAbsoluteY() + ((XSDComponentRenderer) children.get(children.size()-1))
									.create().getAbsoluteY()) / 2;
					break;
				}
			}
			else {
				row = (((XSDComponentRenderer) parts.get(0))
						.create().getAbsoluteY() + ((XSDComponentRenderer) parts.get(parts.size()-1))
								.create().getAbsoluteY() + 1) / 2;
				offset = 0;
			}
			
			offsetX = col1 - 1;
			offsetY = row;
			for (Object i : parts) {
				DiagramNode me = ((XSDComponentRenderer) i).create();
				int row2 = me.getAbsoluteY();
				if (i instanceof TypeContentBox) {
					// draw dashed line from the head
					Line line0 = new Line(col1, row, col1, row2);
					line0.setStrokeWidth(1);
					line0.getStrokeDashArray().addAll(17d, 7d);
					line0.setStrokeDashOffset(9);
					// Taking the union of the line with itself turns the dashed stroke into a
					// shape whose fill, boxStroke, paints the dashes.
					line1 = Shape.union(line0, line0);
					line1.setFill(settings.boxStroke);
					line1.setSmooth(false);
					if (parts.size() == 2) {
						me = ((XSDComponentRenderer) parts.get(1)).create();
						offsetX = me.getAbsoluteX();
						kind = me.kind;
						break;
					}
				}
				else {
					// draw vertical and horizontal connector lines
					Line[] line = new Line[] {
						new Line(col1, row, col1, row2),
						new Line(col1, row2, me.getAbsoluteX(), row2)
					};
					// Parts of kind 1 are joined with 2-on/4-off dotted lines, other parts with
					// solid lines, and those solid lines also set the branch kind to 0.
					if (me.kind == 1) {
						for (Line line_i : line) {
							line_i.setStrokeWidth(1);
							line_i.getStrokeDashArray().addAll(2d, 4d);
							line2 = line2 == null? line_i : Shape.union(line2, line_i);
						}
					}
					else {
						for (Line line_i : line) {
							line_i.setStrokeWidth(1);
							line2 = line2 == null? line_i : Shape.union(line2, line_i);
						}
						kind = 0;
					}
				}
			}
			if (line1 != null)
				root.getChildren().add(line1);
			
			if (line2 != null) {
				// A 1x1 square marks the junction at (col1 - 1, row), which is the branch's own
				// connect point.
				Rectangle zd = new Rectangle(col1-1, row, 1, 1);
				zd.setStroke(DiagramStyles.DEFAULT_TEXT_FILL);
				zd.setStrokeWidth(1f);
				zd.setStrokeType(StrokeType.INSIDE);
				zd.setSmooth(false);
				root.getChildren().add(zd);
				line2.setFill(DiagramStyles.DEFAULT_TEXT_FILL);
				line2.setSmooth(false);
				root.getChildren().add(line2);
			}
			
		} //parts>1
		
		Bounds bounds = root.getLayoutBounds();
		baseWidth  = indent + W - (int) bounds.getMinX();
		baseHeight = H - (int) bounds.getMinY();
		margin = MX1 - W;
	}
	
	@Override
	final void moveTo(int X, int Y) {
		// offset is applied here, so callers pass the unshifted position.
		root.relocate(X+offset, Y);
	}
	
}
