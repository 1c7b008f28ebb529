/*
 * Colours and font smoothing shared by the diagram nodes for labels and frames, and by the
 * snapshot task for its trial watermark.
 */
package xyz.sellevia.xml.xsd;

import javafx.scene.paint.Color;
import javafx.scene.text.FontSmoothingType;

interface DiagramStyles {
	Color DEFAULT_TEXT_FILL = Color.BLACK;
	Color BOLD_LABEL_FILL = Color.BLACK;
	Color LABEL_FILL = Color.GREY;
	Color FRAME_STROKE = Color.BLACK;
	Color SILVER_FILL = Color.SILVER;
	Color OUTLINE_FILL = Color.BLACK;
	FontSmoothingType FONT_SMOOTHING = FontSmoothingType.LCD;
	/**
	 * Red at alpha 0.2 for the outline and 0.1 for the fill keeps the watermark faint over the
	 * diagram.
	 */
	Color TRIAL_STROKE = Color.rgb(255, 0, 0, 0.2D);
	Color TRIAL_FILL = Color.rgb(255, 0, 0, 0.1D);
}
