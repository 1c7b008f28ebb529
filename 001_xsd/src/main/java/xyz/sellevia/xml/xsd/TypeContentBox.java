/*
 * Renders an XSD type's content as a dashed box whose header shows the title, the base type name
 * and "(detail)", with child renderers stacked inside it. The children are an attributes block,
 * the group reference or compositor of the type and of its base types reached through extension,
 * and an assertion list, added in that order. createAltLayout first measures the children to size
 * the frame, then lays them out at getIndent and sets the connect point. getChildren and getIndent
 * let the enclosing layout place related items beside this box.
 */
package xyz.sellevia.xml.xsd;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Bounds;
import javafx.scene.Group;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.shape.StrokeType;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextBoundsType;

import xyz.sellevia.api.generator.ImageAreaRect;
import xyz.sellevia.util.CollectionUtil;

final class TypeContentBox extends XSDComponentRenderer {
	
	private String title;
	private String baseName;
	private String detail;
	private boolean abstractFlag;
	private List children = new ArrayList();
	private boolean multiple = false;
	
	TypeContentBox(XSDType type, String title, String detail, List attributes, List assertions) {
		super(type);
		
		this.title = title;
		this.baseName = type.typeName();
		this.detail = detail;
		this.abstractFlag = type.abstractFlag;
		
		if (!CollectionUtil.isEmpty(attributes))
			children.add(new AttributesBlock(kit, attributes)); 
		
		// detail is compared by reference, so content is skipped only when detail is the same
		// String instance as the literal "restriction"; the same holds for derivation at the
		// extension check.
		if (detail != "restriction")
			addContent(type);

		if (!CollectionUtil.isEmpty(assertions)) 
			children.add(new AssertionList(kit, "assertions", assertions)); 
	}
	
	final void setMultiple(boolean multiple) {
		this.multiple = multiple;
	}
	
	/**
	 * The base type's content is added first, so for C extending B extending A the children run A,
	 * B, C.
	 */
	private void addContent(XSDType type) {
		
		if (type.baseType != null && type.derivation == "extension")
			addContent(type.baseType);
		
		// A group reference takes precedence, so at most one of the two is added per type.
		if (type.groupRef != null)
			children.add(new GroupDiagram(type.groupRef));
		else
		if (type.compositor != null)
			children.add(new CompositorGlyph(type.compositor));
		
	}
	
	final List getChildren() {
		return children;
	}

	@Override
    final DiagramNode createAltLayout() {
		Group joint = new Group();
		
		Rectangle frame = new Rectangle();
		joint.getChildren().add(frame);
		frame.setFill(settings.boxFill);
		frame.setStroke(settings.boxStroke);
		frame.setStrokeWidth(1);
		frame.setStrokeType(StrokeType.INSIDE);  // keep inside
		frame.getStrokeDashArray().addAll(18d, 6d);  // dashed border
		frame.setStrokeLineCap(StrokeLineCap.BUTT);
		frame.setSmooth(false);
		
		TruncatedText typeref = new TruncatedText(4.4);
		Text label;
		(label = new Text(title)).setFont(Font.font("Tahoma", FontWeight.BOLD, 11));
		label.setFill(settings.headerTextFill);
		label.setFontSmoothingType(DiagramStyles.FONT_SMOOTHING);
		label.setBoundsType(TextBoundsType.LOGICAL);
		
		if (abstractFlag)
			DiagramShapes.applyItalic(label);
		
		typeref.setLabel(label);
		
		if (baseName != null) {
			Text base = new Text(baseName);
			base.setFont(Font.font("Tahoma", 10));
			base.setFill(settings.headerTextFill);
			base.setFontSmoothingType(DiagramStyles.FONT_SMOOTHING);
			typeref.addText(base);
		}
		
		if (detail != null) {
			Text xd;
			(xd = new Text("("+detail+")")).setFont(Font.font("Tahoma", 11));
			xd.setFill(settings.headerTextFill);
			xd.setFontSmoothingType(DiagramStyles.FONT_SMOOTHING);
			typeref.addText(xd);
		}
		
		typeref.relocate(7, 7);
		Bounds b = typeref.getBoundsInLocal();
		int titleWidth  = (int)(b.getWidth()+0.5);
		int titleHeight = (int)(b.getHeight()+0.5);
		joint.getChildren().add(typeref);
		
		// The title width plus 7 px per side is clamped to maxWidth and then raised to minWidth,
		// so minWidth wins if it exceeds maxWidth; a 250 px title with max 200 and min 80 gives
		// 200.
		int ww = Math.max(settings.minWidth, Math.min(settings.maxWidth, titleWidth+7*2));
		int hh = titleHeight+12+1;
		
		int indent =  getIndent();
		
		// This first pass only measures the children, so the box is at least indent + widest child
		// + 17 wide.
		int cw = 0;
		if (children.size() > 0) {
			for (XSDComponentRenderer r : (List<XSDComponentRenderer>) children) {
				DiagramNode node = r.create();
				cw = Math.max(cw, node.baseWidth);
			}
			int jwidth =  indent+cw+16+1;
			ww = Math.max(ww, jwidth);
		}
		
		// resize group according to label/namespace text
		if (isLabelVisible()) {
			Text namespaceText = createLabelText(Math.max(settings.textMinWidth, ww-14));
			joint.getChildren().add(namespaceText);
			namespaceText.relocate(7, titleHeight+7+4);
			int ns_width = (int)(namespaceText.getLayoutBounds().getWidth()+0.5);
			ww =  Math.max(ww, ns_width+14);
			hh += (int)(namespaceText.getLayoutBounds().getHeight()+0.5)+4;
		}
		
		// The header height is kept for the overlay, and it gains one pixel when there are no
		// children.
		int imageHeight = hh;
		
		int hj = 0;
		if (children.size() > 0) {
			int iy = hh+7;
			// Children may grow to fill the box width, minus the indent and 17 px on the right.
			int cmax = Math.max(cw, ww-indent-16-1);
			int cw2 = 0;
			for (XSDComponentRenderer r : (List<XSDComponentRenderer>) children) {
				DiagramNode node = r.create();
				node.moveTo(indent, iy);
				node.resizeText(cmax);
				cw2 = Math.max(cw2, node.baseWidth);
				if (hj > 0) hj += 12;
				hj += node.baseHeight;
				iy += node.baseHeight + 12;
			}
			ww = Math.max(ww, indent+cw2+16+1);
			// Children add their stacked height, 7 px above and 16 px below.
			hh += hj+7+16;
		}
		else
			++imageHeight;
		
		hh += 1;
		frame.setWidth(ww);
		frame.setHeight(hh);
		// Truncation waits until the final width is known, so the header fits inside the 7 px side
		// margins.
		typeref.truncateTo(ww-14);
		
		DiagramNode me = new DiagramNode(this, joint);
		me.baseWidth  = ww;
		me.baseHeight = hh;
		me.setOverlay(new ImageAreaRect(ww, imageHeight));
		
		// determine initial connect point
		Bounds joint1 = joint.getLayoutBounds();
		// A childless box that is not marked multiple connects at the middle of its left edge;
		// otherwise it connects at the bottom at the indent, where the branch column starts.
		if (children.isEmpty() && multiple == false) {
			// connect at the middle of the left side
			me.offsetX = (int) joint1.getMinX();
			me.offsetY = (int) joint1.getMinY() + (hh+1)/2;
		}
		else {
			// connect at the bottom, shifted by the indent
			me.offsetX = (int) joint1.getMinX() + indent;
			me.offsetY = (int) joint1.getMinY() + hh;
		}
		
		return me;
	}
	
	/**
	 * Gives 14, or 29 when there is more than one child or the box is marked multiple.
	 */
	final int getIndent() {
		int indent = 14;
		if (children.size() > 1 || multiple == true)
			indent += 15;
		return indent;
	}
	
}
