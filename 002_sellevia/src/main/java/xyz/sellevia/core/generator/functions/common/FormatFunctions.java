/*
 * Hands the registry to the two file name function classes, which declare their own functions; the
 * class keeps no state.
 */
package xyz.sellevia.core.generator.functions.common;

import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.file.MakeFileName;
import xyz.sellevia.file.MakeRelativePath;

/**
 * Registers the generator's file name formatting functions.
 */
public abstract class FormatFunctions
{
	public static void register(FunctionRegistry r)
	{
		MakeFileName.register(r);
		MakeRelativePath.register(r);
	}
}
