package xyz.sellevia.xml.xsd;

import javafx.geometry.Bounds;
import javafx.geometry.Rectangle2D;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.Image;
import javafx.scene.image.PixelReader;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.text.Font;
import javafx.scene.text.FontSmoothingType;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextBoundsType;

/**
 * Takes the snapshot of a diagram on the JavaFX application thread
 * and wakes up the waiting {@code DiagramExporter}.
 */
final class SnapshotTask implements Runnable {
	
	// owning exporter
	private DiagramExporter exporter;
	
	SnapshotTask(DiagramExporter owningTask) {
		this.exporter = owningTask;
	}
	
	@Override
	public final void run() {
			try {
				DiagramNode diagram = exporter.owner.getAltLayout();
				// add trial watermark
				if (exporter.owner.settings.trial) {
					DiagramShapes shapes = diagram;
					String content = "Trial";
					// The watermark font fits one character per width share, capped by the height.
					// Integer division applies, e.g. width 500 / 5 = 100, and height 60 gives 60.
					double fontSize = Math.min((double) (shapes.baseWidth / content.length()), (double) shapes.baseHeight);
					Text text = new Text(content);
					text.setFont(Font.font("Tahoma", FontWeight.BOLD, fontSize));
					text.setBoundsType(TextBoundsType.VISUAL);
					text.setFontSmoothingType(FontSmoothingType.GRAY);
					text.setTextOrigin(VPos.TOP);
					text.setStroke(DiagramStyles.TRIAL_STROKE);
					text.setFill(DiagramStyles.TRIAL_FILL);
					Bounds bounds = shapes.root.getLayoutBounds();
					text.relocate(bounds.getMinX(), bounds.getMinY());
					shapes.root.getChildren().add(text);
				}
				// ensure ZERO initial offset
				diagram.moveTo(0, 0);
				// make snapshot
				Node node = diagram.root;
				Bounds bounds = node.getBoundsInLocal();
				int width = (int) (bounds.getWidth() + 0.5D),
					height = (int) (bounds.getHeight() + 0.5D);
				SnapshotParameters params = new SnapshotParameters();
				// Large diagrams are taken in tiles of at most 4000 px, e.g. width 9000 gives
				// columns 4000, 4000, 1000.
				if ((width > 4000) || (height > 4000)) {
					// snapshot in tiles of at most 4000x4000 pixels
					exporter.image = new WritableImage(width, height);
					PixelWriter writer = exporter.image.getPixelWriter();
					int xpos = 0, ypos = 0;
					for (;;) {
						int pageWidth = width - xpos;
						if (pageWidth > 4000) {
							pageWidth = 4000;
						}
						int pageHeight = height - ypos;
						if (pageHeight > 4000) {
							pageHeight = 4000;
						}
						// snapshot the tile ..
						params.setViewport(
							new Rectangle2D(xpos, ypos, pageWidth, pageHeight));
						Image snapshot = node.snapshot(params, null);
						// ..and copy pixels from there
						PixelReader reader = snapshot.getPixelReader();
						// Each tile snapshot starts at its own 0,0 and is copied to xpos,ypos in
						// the full image.
						writer.setPixels(xpos, ypos, pageWidth, pageHeight, reader, 0, 0);
						// move to next column
						xpos += pageWidth;
						if (xpos >= width) { // done with this ypos level
							// move to next line, reset 'x'
							xpos = 0;
							ypos += pageHeight;
							// The loop ends only after the row that reaches the full height.
							if (ypos >= height) { // last line included, done
								break;
							}
						}
					}
				}
				// capacity for a single image
				else {
					exporter.image = node.snapshot(params, null);
				}
			} catch (Throwable x) {
				exporter.failure = x;
			}
		synchronized(exporter) {
			// wake up the waiting exporter
			exporter.done = true;
			exporter.notify();
		}
	}
}
