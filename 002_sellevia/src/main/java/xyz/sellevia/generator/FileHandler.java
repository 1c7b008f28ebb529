/*
 * Computes the "file" query property of a hypertarget node: the path of its source table's file,
 * with the platform separator replaced by forward slashes.
 */
package xyz.sellevia.generator;

import java.io.File;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class FileHandler extends PropertyHandler {

        @Override
        public final Object compute(QueryState s, Object o) {
            String url;
            url = ((HyperTargetNode)o).source.file.getPath();
            return url.replace(File.separatorChar, '/');
        }

}
