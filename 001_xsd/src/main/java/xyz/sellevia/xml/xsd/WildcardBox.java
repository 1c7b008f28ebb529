/*
 * Draws an attribute wildcard as a rounded frame holding "any", followed by the allowed namespaces
 * in bold and the excluded namespaces and names struck through. Each name is passed to the
 * TruncatedText and checked against wmax, and once truncation happens the remaining names and
 * lists are skipped. The node size is measured before the bottom shadow is added, and the in and
 * out connect points sit at the vertical middle of the left and right edges.
 */
package xyz.sellevia.xml.xsd;

import javafx.geometry.Bounds;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

final class WildcardBox extends XSDComponentRenderer implements DiagramItem {

	private String[] namespaces;
	private String[] excludedNamespaces;
	private String[] excludedNames;
	
	WildcardBox(XSDAttributeWildcard w) {
		super(w);
		this.namespaces = w.namespaces;
		this.excludedNamespaces = w.excluded;
		this.excludedNames = w.disallowed;
	}

	@Override
	protected final DiagramNode createLayout() {
		Group diagram = new Group();
		// The content limit is never below 37 px; a maxWidth of 30 still gives 47 - 10 = 37.
		int   wmax    = Math.max(settings.maxWidth, 47) - 10;
		
		TruncatedText content_tt = new TruncatedText(4.4);
		
		Text any_t;
		(any_t = new Text("any")).setFont(Font.font("Tahoma", 11));
		any_t.setFill(DiagramStyles.LABEL_FILL);
		any_t.setFontSmoothingType(DiagramStyles.FONT_SMOOTHING);
		content_tt.addText(any_t);
		
		Text content_t;
		if (namespaces != null)
			for (String ns : namespaces) {
				content_t = new Text(ns);
				content_t.setFont(Font.font("Tahoma", FontWeight.BOLD, 11));
				content_t.setFill(DiagramStyles.BOLD_LABEL_FILL);
				content_t.setFontSmoothingType(DiagramStyles.FONT_SMOOTHING);
				content_tt.setLabel(content_t);
				// Stops at the first name that causes truncation.
				if (content_tt.truncateTo(wmax))
					break;
			}
		// Each later list is shown only while nothing has been truncated yet.
		if (this.excludedNamespaces != null && !content_tt.isTruncated())
			for (String ens : this.excludedNamespaces) {
				content_t = new Text(ens);
				content_t.setFont(Font.font("Tahoma", FontWeight.BOLD, 11));
				content_t.setFill(DiagramStyles.BOLD_LABEL_FILL);
				content_t.setFontSmoothingType(DiagramStyles.FONT_SMOOTHING);
				content_t.setStrikethrough(true);
				content_tt.setLabel(content_t);
				if (content_tt.truncateTo(wmax))
					break;
			}
		if (this.excludedNames != null && !content_tt.isTruncated())
			for (String ens : this.excludedNames) {
				content_t = new Text(ens);
				content_t.setFont(Font.font("Tahoma", FontWeight.BOLD, 11));
				content_t.setFill(DiagramStyles.BOLD_LABEL_FILL);
				content_t.setFontSmoothingType(DiagramStyles.FONT_SMOOTHING);
				content_t.setStrikethrough(true);
				content_tt.setLabel(content_t);
				if (content_tt.truncateTo(wmax))
					break;
			}
		
		content_tt.relocate(4, 2);
		// 10 px of horizontal padding is added, and the frame is never narrower than 47 px.
		int wc = (int) (content_tt.getBoundsInLocal().getWidth() + 0.5) + 3 + 5 + 2;
		int ww = Math.max(wc, 47);
		
		int hc = (int) (content_tt.getBoundsInLocal().getHeight() + 0.5) + 1 + 5 + 2;
		int hf = hc;
		
		Node frame;
		frame = DiagramShapes.createRoundedFrame(0, 0, ww, hf, false);
		diagram.getChildren().addAll(frame, content_tt);
		
		DiagramNode node = new DiagramNode(this, diagram);
		
		Bounds b = diagram.getLayoutBounds();
		node.baseWidth   = (int)(b.getWidth()  + 0.5);
		node.baseHeight  = (int)(b.getHeight() + 0.5);
		node.offsetX = (int) b.getMinX();
		// The vertical middle rounds down, so a frame 21 px high connects at 11.
		node.offsetY = (int) b.getMinY()+(hf+1)/2;
		// The outgoing connection starts one pixel past the frame's right edge.
		node.connectX = (int) b.getMinX()+ww+1;
		node.connectY = (int) b.getMinY()+(hf+1)/2;
		// The shadow is added after measuring, so it does not enlarge the node size.
		diagram.getChildren().add(DiagramShapes.createBottomShadow(0, 0, ww, hf));
		
		node.margin = 4;
		node.createRect();
		node.layoutTextIfSupported(4);
		
		return node;
	}

}
