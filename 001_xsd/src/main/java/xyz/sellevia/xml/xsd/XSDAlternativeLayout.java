/*
 * Draws an XSD alternative component as a JavaFX figure: a tab holding the word "alternative" and
 * the optional test condition, an optional description label, and the alternative's type drawn as
 * nested content below. The constructor copies the type, display name and condition from the
 * component. createAltLayout then measures the text, sizes the box against the settings' spacing,
 * width and height, and records the outline corners in an ImageAreaCollector overlay. Finally it
 * sets the node's base size and offsets.
 */
package xyz.sellevia.xml.xsd;

import javafx.geometry.Bounds;
import javafx.geometry.VPos;
import javafx.scene.Group;
import javafx.scene.paint.Color;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.StrokeType;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextBoundsType;

import xyz.sellevia.util.StringUtil;

public final class XSDAlternativeLayout extends XSDComponentRenderer {

    private XSDType type;
    private String label;
    private String condition;

    /**
     * Copies what the layout needs from the component up front, so createAltLayout reads only
     * these fields and the shared settings.
     */
    XSDAlternativeLayout(XSDAlternative component) {
        super(component);

        this.type = component.type;
        this.label = component.getDisplayName();
        this.condition = component.test;

        // The test text is passed through normalize and collapseWhitespace before display; a
        // missing test stays null and later suppresses the bold condition label.
        if (condition != null) {
            condition = StringUtil.normalize(condition);
            condition = StringUtil.collapseWhitespace(condition);
        }

    }

    private static final Color borderColor = Color.GRAY;
    private static final Color fillColor = Color.rgb(255, 243, 232);

    @Override
    protected final DiagramNode createAltLayout() {
        Group root = new Group();
        DiagramNode node = new DiagramNode(this, root);

        // upper box
        Polygon upper_box = new Polygon();

        root.getChildren().add(upper_box);

        TruncatedText upper_text = new TruncatedText(3.3);

        Text alt = new Text("alternative");
        alt.setFont(Font.font("SansSerif", FontPosture.REGULAR, 11.0));
        alt.setFill(DiagramStyles.LABEL_FILL);
        alt.setFontSmoothingType(DiagramStyles.FONT_SMOOTHING);
        alt.setBoundsType(TextBoundsType.LOGICAL);
        alt.setTextOrigin(VPos.TOP);

        upper_text.addText(alt);

        // The bold condition label is attached only when a test exists; otherwise the tab shows
        // just the word "alternative".
        if (condition != null) {
            Text cond = new Text(condition);
            cond.setFont(Font.font("SansSerif", FontWeight.BOLD, 11.0));
            cond.setFill(DiagramStyles.BOLD_LABEL_FILL);
            cond.setFontSmoothingType(DiagramStyles.FONT_SMOOTHING);
            cond.setTextOrigin(VPos.TOP);

            upper_text.setLabel(cond);
        }

        root.getChildren().add(upper_text);

        upper_text.relocate(+5, 4);

        Bounds tb = upper_text.getBoundsInLocal();
        tb.getWidth();
        // The tab height is the rounded text height plus 7; text 13.6 high gives 14 + 7 = 21.
        double text_height = tb.getHeight();
        int width = 0;
        int height = (int)(text_height + 0.5);
        height += 6 + 1;

        // w starts at settings.spacing and only grows, to keep the tab in step with the nested
        // type content.
        int w = settings.spacing;
        int base_height = 0;
        int base_width = 0;

        DiagramNode main_content = null;
        // With a type, content sits at x=15 below the tab. With tab height 21 and content 100x40,
        // base_width is 132 and base_height is 89, and w becomes max(spacing, 132 - 31) = 101
        // because 21*3/2 truncates to 31.
        if (type != null) {
            main_content = DiagramNode.createContent(kit, type, label);
            main_content.resizeText(main_content.baseWidth);
            node.addChild(main_content);

            main_content.moveTo(15, height+6*2);
            base_width = 14 + main_content.baseWidth + 16 + 2;
            base_height = height + main_content.baseHeight + 12 + 3*5 + 1;

            w = Math.max(w, base_width-height*3/2);
        } else {
            base_height = height;
        }
        width = base_width;

        // Truncating to w minus 12 bounds the tab text; arrow_width then adds the same 12 back to
        // the measured width, so 80.4 gives 92.
        upper_text.truncateTo(w-4-6-2);
        tb = upper_text.getBoundsInLocal();
        double min_w = tb.getWidth();
        int arrow_width = (int)(min_w + 0.5) + 4 + 6 + 2;
        width = Math.max(width, arrow_width);

        // The overlay starts with the three tab corners; the remaining corners depend on whether a
        // description is drawn below.
        xyz.sellevia.api.generator.ImageAreaCollector overlay = new xyz.sellevia.api.generator.ImageAreaCollector();
        overlay.addArea(0, 0);
        overlay.addArea(arrow_width-1, 0);
        overlay.addArea(arrow_width-1, height-1);

        if (isLabelVisible()) {
            // The label width is min(settings.height, 3/2 of width with a condition or 2x
            // without), at least width, minus 12, then at least settings.width. Width 132 with a
            // condition, settings.height 300 and settings.width 150 gives 198, then 186.
            int max_width = Math.min(settings.height, (condition != null)? width*3/2 : width*2);
            max_width = Math.max(width, max_width);

            max_width -= 6 + 6;
            max_width = Math.max(settings.width, max_width);

            Text description = createLabelText(max_width);

            root.getChildren().add(description);
            description.relocate(+5, height+6);

            tb = description.getLayoutBounds();
            double desc_height = tb.getHeight();
            // The rounded description height plus 6 becomes the band added below the tab.
            int desc_height_i = (int)(desc_height + 0.5) + 6;

            double desc_width = tb.getWidth();
            int up_width = width;
            up_width = Math.max(up_width, (int)(desc_width + 0.5) + 4 + 6 + 2);
            width = up_width;

            base_height += desc_height_i;

            // Nested content is pushed below the description with one extra pixel; without content
            // the box gets 6 pixels of bottom padding instead.
            if (main_content != null) {
                main_content.moveTo(15, height+desc_height_i+1+6*2);
                base_height += 1;
            } else {
                base_height += 6;
            }

            overlay.addArea(up_width-1, height-1);
            overlay.addArea(up_width-1, height+desc_height_i-1);
            overlay.addArea(0, height+desc_height_i-1);

        } else {
            overlay.addArea(0, height-1);
        }

        node.setOverlay(overlay);

        // The six points trace the tab across the top, step out to the full width at the tab's
        // bottom, then run down to base_height; when width equals arrow_width the step collapses
        // to a straight edge.
        upper_box.getPoints().addAll(new Double[]{
                0.0, 0.0,
                (double)arrow_width, 0.0,
                (double)arrow_width, (double)height,
                (double)width, (double)height,
                (double)width, (double)base_height,
                0.0, (double)base_height
        });
        upper_box.setFill(fillColor);
        upper_box.setStroke(borderColor);
        upper_box.setStrokeWidth(1.0);
        upper_box.setStrokeType(StrokeType.INSIDE);
        upper_box.setSmooth(false);

        // The base size comes from the rounded layout bounds of the whole root group, not from the
        // computed width and base_height.
        tb = root.getLayoutBounds();

        node.baseWidth = (int)(tb.getWidth() + 0.5);
        node.baseHeight = (int)(tb.getHeight() + 0.5);

        // With content, the offsets point at the content's absolute position; otherwise they mark
        // the left edge at mid-height, so base_height 21 gives minY + 11.
        if (main_content != null) {
            node.offsetX = main_content.getAbsoluteX();
            node.offsetY = main_content.getAbsoluteY();
        } else {
            node.offsetX = (int)tb.getMinX();
            node.offsetY = (int)tb.getMinY() + (base_height+1)/2;
        }

        node.kind = 1;
        return node;
    }

}
