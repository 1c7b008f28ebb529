package xyz.sellevia.api.generator;

/**
 * Interface for the Java extension mechanism to access <i>FlexGOM</i>.
 * Calls receive the generator context and may access the contents
 * of the document using the FlexGOM API.
 */
public interface FlexCallHandler{
	/**
	 * Receives the generator context and call parameters, and returns the call result as a plain
	 * Object.
	 */
	void initCallHandler(GOMContext context);
	void disposeCallHandler();
	Object execCall(GOMContext context, Object[] params);
}
