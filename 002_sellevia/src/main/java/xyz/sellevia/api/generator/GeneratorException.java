package xyz.sellevia.api.generator;

import xyz.sellevia.api.ErrorDetail;
import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.template.TemplateNode;

/**
 * This exception indicates a generator error.
 */
public class GeneratorException extends SelleViaException{
	/**
	 * Create a new generator exception.
	 * @param message the text message
	 */
	public GeneratorException(String message){
		super(message);
	}
	/**
	 * Create a new generator exception.
	 * @param message the text message
	 * @param location the template node
	 */
	public GeneratorException(String message, TemplateNode location){
		super(message, location);
	}
	/**
	 * Create a new exception as a wrapper for exception
	 * raised in implementation.
	 * @param cause Nested exception
	 * @param location the template node
	 * @param message Exception message
	 */
	public GeneratorException(Throwable cause, Throwable root, TemplateNode location, String message){
		// The message is wrapped through ErrorDetail.create. Constructors without a message pass
		// no detail.
		super(cause, root, location, ErrorDetail.create(message));
	}
	/**
	 * Create a new exception as a wrapper for exception
	 * raised in implementation.
	 * @param cause Nested exception
	 * @param location the template node
	 */
	public GeneratorException(Throwable cause, Throwable root, TemplateNode location){
		// No message is given, so no error detail is built.
		super(cause, root, location);
	}
	/**
	 * Create a new exception as a wrapper for exception
	 * raised in implementation.
	 * @param cause Nested exception
	 */
	public GeneratorException(Throwable cause, Throwable root){
		super(cause, root);
	}
	/**
	 * Create a new generator exception wrapping another one.
	 * @param cause Nested exception
	 * @param location the template node
	 * @param message Exception message
	 */
	public GeneratorException(SelleViaException cause, TemplateNode location, String message){
		// The boolean passed to the superclass is true only when the wrapped cause is itself a
		// GeneratorException.
		super(cause, cause instanceof GeneratorException, location, ErrorDetail.create(message));
	}
	/**
	 * Create a new generator exception wrapping another one.
	 * @param cause Nested exception
	 * @param location the template node
	 */
	public GeneratorException(SelleViaException cause, TemplateNode location){
		// No message here, so null is passed as the detail.
		super(cause, cause instanceof GeneratorException, location, null);
	}
	/**
	 * Create a new generator exception wrapping another one.
	 * @param cause Nested exception
	 * @param message Exception message
	 */
	public GeneratorException(SelleViaException cause, String message){
		// No template location, so null is passed in its place.
		super(cause, cause instanceof GeneratorException, null, ErrorDetail.create(message));
	}
	/**
	 * Create a new generator exception wrapping another one.
	 * @param cause Nested exception
	 */
	public GeneratorException(SelleViaException cause){
		// Both location and detail are null; only the cause and the GeneratorException flag are
		// kept.
		super(cause, cause instanceof GeneratorException, null, null);
	}

	/**
	 * Obtains the exception title.
	 */
	@Override
	public final String getTitle(){
		// Final, so every subclass reports this same title.
		return "Generator Exception";
	}
}
