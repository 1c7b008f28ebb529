/*
 * Callback that receives an image area, its DSM element and an array of preset values.
 */
package xyz.sellevia.api.generator;

import xyz.sellevia.api.dsm.DSMElement;

public interface ImageMapHandler{
	void handle(ImageAreaBase entry, DSMElement el, Object[] preset) throws GeneratorException;
}
