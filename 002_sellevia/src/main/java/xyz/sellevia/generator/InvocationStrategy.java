package xyz.sellevia.generator;

import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.api.template.TemplateException;

/**
 * What a text condition runs in place of its own content: a stock section call (SectionSelector)
 * or a template call (TemplateInvoker). prepare compiles it with the template; a deferred
 * strategy is known only at generation time.
 */
interface InvocationStrategy {

    void prepare() throws TemplateException;

    boolean isDeferred();

    /**
     * Runs the strategy in the context; true when it produced output.
     */
    boolean accepts(GeneratorContext query) throws GeneratorException;

    boolean accepts(GeneratorContext query, boolean flag) throws GeneratorException;

    /**
     * Runs the strategy in the counting pass and returns the output count.
     */
    int countMatches(GeneratorContext query) throws GeneratorException;
}
