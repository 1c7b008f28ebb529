/*
 * Interface for tests run against a GeneratorContext, which either accept it or count matches, and
 * may throw a GeneratorException.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.generator.GeneratorException;

/**
 * Tests against a generator context.
 */
public interface NodeFilter {
	
	public boolean accepts(GeneratorContext context) throws GeneratorException;
	
	public boolean accepts(GeneratorContext context, boolean accept) throws GeneratorException;
	
	public int countMatches(GeneratorContext context) throws GeneratorException;
}
