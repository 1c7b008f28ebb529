package xyz.sellevia.xml.xsd;

import java.io.OutputStream;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.image.WritableImage;

import xyz.sellevia.api.dsm.DSM;
import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.api.generator.ImageMapHandler;

/**
 * Creates images of a diagram with JavaFX snapshots.<br>
 * The snapshot is taken on the JavaFX application thread by a
 * {@link SnapshotTask} started via {@link Platform#runLater};
 * the caller waits until it is done.
 */
final class DiagramExporter {
	/** Host {@link XSDComponentRenderer} */
	XSDComponentRenderer owner;
	/** Toolkit init. ready */
	private static boolean toolkitReady = false;
	/** Failure of the last snapshot task */
	Throwable failure;
	/** Image made by the last snapshot task */
	WritableImage image;
	/** Set by the last snapshot task when it is done */
	boolean done;

	DiagramExporter(XSDComponentRenderer owner) {
		this.owner = owner;
	}

	/**
	 * JavaFX toolkit initializer. Once called shall be re-used.
	 */
	static void initToolkit() {
		// Creating the JFXPanel starts the toolkit once per class, not once per exporter.
		if (!toolkitReady) {
			new JFXPanel(); // creating a JFXPanel starts the JavaFX toolkit
			toolkitReady = true;
		}
	}

	/**
	 * Takes a snapshot of the diagram and writes the image into the
	 * output stream. The caller waits until the snapshot is done.
	 * 
	 * @param out {@link OutputStream} to write the image into
	 */
	final void writeImage(OutputStream out) {
		try {
			if (!toolkitReady) {
				initToolkit();
			}
			// queue task and wait
			synchronized(this) {
				// reset, just in case it's not first job
				failure = null;
				image = null;
				done = false;
				Platform.runLater(new SnapshotTask(this));
				try {
					while (!done) {
						wait();
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw e;
				}
			}
			// job completion
			if (failure != null) {
				// A failure recorded on the JavaFX thread is rethrown on the caller's thread.
				throw failure;
			}
			if (image != null) {
				owner.kit.session.writePng(image, out);
				// cleanup
				image = null;
			}
		} catch (Throwable e) {
			// Checked throwables pass through unwrapped, even though this method declares none.
			throw sneakyThrow(e);
		}
	}

	/**
	 * Lays out the diagram.
	 * 
	 * @param dsm - {@link DSM} model instance
	 * @param layout - layout context
	 */
	final void renderDiagram(DSM dsm, ImageMapHandler layout) throws GeneratorException {
		owner.getAltLayout().positionChildren(0, 0, dsm, layout);
	}

	/** Rethrows any throwable without declaring it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
