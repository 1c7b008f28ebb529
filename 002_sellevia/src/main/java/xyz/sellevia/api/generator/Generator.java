/*
 * Contract for a generator bound to one output format that produces output from a DSM and a
 * stylesheet, either in a single generate run or per element into files, and reports progress
 * through the ProgressIndicator attached to it.
 */
package xyz.sellevia.api.generator;

import java.io.File;
import java.io.IOException;

import xyz.sellevia.api.dsm.DSM;
import xyz.sellevia.api.dsm.DSMElement;
import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.template.Template;
import xyz.sellevia.api.template.TemplateException;

/**
 * An object that implements a generator for a specific output format.
 */
public interface Generator{
	public static final Class CLASS = xyz.sellevia.api.generator.Generator.class;

	String getName();
	String getVersion();
	OutputFormat getOutputFormat();
	String getIdentifier();

	void generate(String stylesheet, Class impl) throws IOException, DSMException, TemplateException;

	Template getTemplate();
	/**
	 * This setter and getProgressIndicator work as a pair; a ConsoleProgressIndicator is one
	 * implementation that can be passed in.
	 */
	void setProgressIndicator(ProgressIndicator progress);
	ProgressIndicator getProgressIndicator();

	File[] generateFiles(String dir, String stylesheet, String uid, DSMElement el);

	File generateFile(DSM dsm, DSMElement el, String stylesheet, String dir) throws DSMException, GeneratorException;

	DSM getDSM();

	String getOutputDirectory();

	int getStatusCode();

	int getMaxDepth();
}
