package xyz.sellevia.hypertarget.query;

import java.io.File;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.generator.HyperTargetNode;
import xyz.sellevia.util.StringUtil;

/**
 * Implements a query that returns a fully qualified path of the file containing
 * the hyper-target with one of the given keys or their alternatives.
 *
 * Signature: documentByHyperTarget(targetKeys [,keyMatching [,requiredKeyCount]])
 */
final class DocumentByHyperTargetQuery extends HyperTargetQuery
{
    DocumentByHyperTargetQuery(Class valueType)
    {
        super(valueType);
    }
    
    @Override
    public final Object evaluate(QueryState qs)
        throws SelleViaException
    {
        HyperTargetNode  hnode;
        // The path is that of the file holding the matched node's source.
        String    docPath = (hnode = (HyperTargetNode)super.evaluate(qs)) != null
                ? hnode.source.file.getPath() : null;

        // Separators are normalized to '/'; when no target matches, an empty string is returned
        // instead of null.
        if (docPath != null)
        {
            return docPath.replace(File.separatorChar, '/');
        }
        return StringUtil.EMPTY;
    }
}
