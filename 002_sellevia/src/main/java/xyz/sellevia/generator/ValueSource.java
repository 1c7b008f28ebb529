package xyz.sellevia.generator;

import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.api.template.TemplateException;

/**
 * A hyperlink of a section as the generator runs it (QueryBinding's leading filters): compiled
 * once against the generator, then rendered to a link target for the current element.
 */
public interface ValueSource {

    /**
     * Compiles the link's expressions for the given generator.
     */
    void bind(AbstractGenerator generator) throws TemplateException;

    /**
     * The link's target frame name, or null.
     */
    String getTitle();

    /**
     * Returns the link target for the current element, or null when the link yields none.
     */
    LinkTarget render(GeneratorContext state, boolean pendingOnly) throws GeneratorException;
}
