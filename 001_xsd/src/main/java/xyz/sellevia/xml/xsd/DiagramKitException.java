package xyz.sellevia.xml.xsd;

/**
 * Exception raised by the diagram kit.
 */
public final class DiagramKitException extends xyz.sellevia.api.ApiException {

	/**
	 * @param msg - error description
	 */
	public DiagramKitException(String msg) {
		super(msg);
	}

	/**
	 * @return the title of this exception
	 */
	public final String getTitle() {
		// Every message shares this fixed title.
		return "DiagramKit Exception";
	}
}
