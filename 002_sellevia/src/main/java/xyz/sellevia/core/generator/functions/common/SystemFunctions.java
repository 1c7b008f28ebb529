/*
 * Passes one registry to five file and URL function classes in turn, and each of them declares its
 * own functions; the class keeps no state and has one static method.
 */
package xyz.sellevia.core.generator.functions.common;

import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.file.FileExists;
import xyz.sellevia.file.IsLocalFile;
import xyz.sellevia.file.IsUrl;
import xyz.sellevia.file.ResolveUrl;
import xyz.sellevia.file.ToUrl;

/**
 * Registers the generator's system functions: files and URLs.
 */
public abstract class SystemFunctions
{
	public static void register(FunctionRegistry r)
	{
		FileExists.register(r);
		IsLocalFile.register(r);
		IsUrl.register(r);
		ToUrl.register(r);
		ResolveUrl.register(r);
	}
}
