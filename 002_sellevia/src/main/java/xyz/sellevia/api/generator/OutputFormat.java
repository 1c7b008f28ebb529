package xyz.sellevia.api.generator;

import java.awt.Window;
import java.io.IOException;

import xyz.sellevia.api.util.DocumentSink;

/**
 * Interface that represents an output format.
 */
public interface OutputFormat{
	public static final Class CLASS = xyz.sellevia.api.generator.OutputFormat.class;

	/**
	 * Get the format name.
	 * @return the output format name
	 */
	String getName();

	/**
	 * Get the format description.
	 * @return the output format description
	 */
	String getDescription();

	/**
	 * Obtains pagination flag.
	 * @return true if and only if the output format of this object supports pagination
	 */	
	boolean supportsPagination();

	/**
	 * The document and the preview both take a sink, a document name and a file name.
	 */
	void writeDocument(DocumentSink sink, String docName, String fileName);

	void writePreview(DocumentSink sink, String docName, String fileName);

	/**
	 * Takes a window and an action string and returns a boolean result.
	 */
	boolean confirm(Window wnd, String action);

	/**
	 * Creating a generator may fail with IOException.
	 */
	public Generator createGenerator()  throws IOException;
}
