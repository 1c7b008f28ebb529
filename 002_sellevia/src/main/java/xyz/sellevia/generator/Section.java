package xyz.sellevia.generator;

import xyz.sellevia.api.generator.GeneratorException;

/**
* Section stub that belongs to a container.
*/
public interface Section
{
	/**
	* Get sort order.
	*/
	int getOrder();

	/**
	* Show or hide subsection per context state.
	* @return True if enabled.
	*/
	boolean isEnabled();

	/**
	* Determine output status and evaluate section path.
	*/
	void update(GeneratorContext context) 
		throws GeneratorException;
	
	/**
	 * Like update, but also receives an int progress value from the caller.
	 */
	void updateAt(GeneratorContext context, int progress);
}
