/*
 * Reads and writes a generator's input files path as a query property. On read, the platform
 * separator is turned into '/', so on Windows "in\\data" is returned as "in/data".
 */
package xyz.sellevia.generator;

import java.io.File;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class InputFilesPathHandler extends PropertyHandler
{
	@Override
	public final Object compute(QueryState s, Object target) 
	{
		return ((AbstractGenerator) target)
			.getInputFilesPath().replace(File.separatorChar, '/');
	}		

	/**
	 * The value is cast to String and passed to setInputFilesPath with no separator conversion; a
	 * non-String value throws ClassCastException.
	 */
	@Override
	public final void assign(Object target, Object value)
	{
		((AbstractGenerator) target).setInputFilesPath((String) value);
	}
}
