/*
 * Resolves a ';'-separated list of template names to the file of the first template the generator
 * engine can find, and returns that file's path with '/' separators, or an empty string when no
 * name matches.
 */
package xyz.sellevia.hypertarget.query;

import java.io.File;
import java.util.List;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.StringFunction;
import xyz.sellevia.core.generator.FunctionCategory;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.generator.ResourceTable;
import xyz.sellevia.util.StringUtil;

/**
 * Implements a query that returns a path to the file of the first template
 * found by one of the given names (separated with ';').
 *
 * Signature: documentByTemplate(templateNames)
 */
public final class DocumentByTemplate extends StringFunction
{
    public static void register(FunctionRegistry fregistry)
    {
        fregistry.declareFunction
        (
            "documentByTemplate",
            new ArgDef[] {
                new ArgDef("templateNames",STRING)
            },
            FunctionCategory.GENERATOR,
            new DocumentByTemplate()
        );
    }
    
    @Override
    public final Object evaluate(QueryState qs)
        throws SelleViaException
    {
        GeneratorContext ctx = (GeneratorContext)qs.currentContext();
        String          arg = (String)this.args[0].evaluate(qs);
        String         path = null;
        ResourceTable   res;

        // Names are tried in the order given, and the loop stops at the first match. For "a;b"
        // where only b is found, the result is b's file path.
        for (String nam : (List<String>)StringUtil.split(arg, ';'))
        {
            if ((res = ctx.getEngine().findTemplate(nam)) != null)
            {
                path = res.file.getPath(); break;
            }
        }
        if (path != null)
        {
            return path.replace(File.separatorChar, '/');
        }
        return StringUtil.EMPTY;
    }
}
