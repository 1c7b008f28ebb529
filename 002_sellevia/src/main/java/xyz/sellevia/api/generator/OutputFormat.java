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
	 * Loading and saving the options both take the properties, a key prefix and a base directory.
	 */
	void loadOptions(DocumentSink sink, String keyPrefix, String baseDir);

	void saveOptions(DocumentSink sink, String keyPrefix, String baseDir);

	/**
	 * Shows the options dialog over the window; returns true when it was accepted.
	 */
	boolean editOptions(Window wnd, String action);

	/**
	 * Creating a generator may fail with IOException.
	 */
	public Generator createGenerator()  throws IOException;
}
