/*
 * Describes the output being produced: the generator and format, where files are written, and
 * which phase generation is in.
 */
package xyz.sellevia.api.generator;

public interface GOMOutputInfo{
	public static final Class CLASS = xyz.sellevia.api.generator.GOMOutputInfo.class;

	Generator getGenerator();
	OutputFormat getOutputFormat();
	/**
	 * Output type codes for the int that getOutputType returns.
	 */
	public static final int OUTPUT_DOCUMENT = 0;
	public static final int OUTPUT_INCLUDED = 1;
	public static final int OUTPUT_FRAMESET = 2;
	public static final int OUTPUT_NONE = 3;
	int getOutputType();
	String getOutputDirectory();
	String getOutputFile();
	String getFileName();
	String getDocumentName();
	String getAssociatedFilesDirectory();

	String getInputFilesPath();
	void setInputFilesPath(String path);

	/**
	 * Phase codes for the int that getOutputStatus returns.
	 */
	public static final int STATUS_CHECKING = 0;
	public static final int STATUS_ESTIMATING = 1;
	public static final int STATUS_GENERATING = 2;
	int getOutputStatus();

	boolean isEstimationPhase();
}
