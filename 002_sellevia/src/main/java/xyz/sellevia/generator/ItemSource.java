/*
 * A Resolver that also supplies iteration items: IterationElement opens and pushes the iterator
 * first, then loads it with listItems.
 */
package xyz.sellevia.generator;

import java.util.List;

import xyz.sellevia.api.generator.GeneratorException;

public interface ItemSource extends Resolver {

    public GeneratorIterator openIterator(GeneratorContext s)
            throws GeneratorException;

    public List listItems(GeneratorContext s)
            throws GeneratorException;

}
