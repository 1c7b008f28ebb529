/*
 * Error type for location path parsing, binding and compilation. The wrapping constructor also
 * passes whether the wrapped error is already a LocationPathException, plus the template node it
 * came from.
 */
package xyz.sellevia.lpath;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.template.TemplateNode;

public final class LocationPathException extends LevelledException {
	public LocationPathException(String message) {
		super(message);
	}

	public LocationPathException(String message, int level) {
		super(message, level);
	}

	public LocationPathException(SelleViaException err, TemplateNode source) {
		super(err, err instanceof LocationPathException, source);
	}

	@Override
	public final String getTitle() {
		return "Location Path Exception";
	}
}
