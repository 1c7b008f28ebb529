/*
 * Converts "HH:mm:ss" text to java.util.Date values through one shared static SimpleDateFormat,
 * returning null instead of throwing when the text does not parse. It also builds Date arrays for
 * the results.
 */
package xyz.sellevia.xml;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Node;

final class TimeConverter extends ValueConverter {
	private static final SimpleDateFormat timeFormat 
			= new SimpleDateFormat("HH:mm:ss");
	
	/*
	 * @see xyz.sellevia.xml.ValueConverter#parse(java.lang.String, xyz.sellevia.xml.ParseContext)
	 */
	@Override
	final Object parse(String val, ParseContext ctx) {
		Date date;
		try {
			date = timeFormat.parse(val);
		} catch (ParseException e) {
			date = null;
		}
		return date;
	}
	
	@Override
	final Object parseForNode(String val, ParseContext ctx, Node node) {
		// Re-parses only when the node differs from the previous call, using the lastNode and
		// cachedValue fields inherited from ValueConverter. For the same node the cached Date is
		// returned even if val differs.
		if (node != lastNode) {
			lastNode = node;
			try {
				cachedValue = timeFormat.parse(val);
			} catch (ParseException e) {
				cachedValue = null;
			}
		}
		return cachedValue;
	}
	
	@Override
	final Object[] newArray(int size) {
		return (new Date[size]);
	}
	
	@Override
	final Object[] newArray(Object cached) {
		return (new Date[] {(Date) cached});
	}
	
}
