/*
 * Shows an output format's properties in an editable table, with a description pane per row. The
 * pane starts with a summary of the row's label, type and possible values, with the default
 * underlined, followed by the help text. initialize sets the owner and host, builds the panel,
 * selects the requested row, sets the title and sizes the window. onInit links the table model to
 * the format as its listener and source. Links in descriptions either scroll to an anchor or are
 * opened through the host. All fixed texts come by position from decodedStrings.
 */
package xyz.sellevia.generator;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.event.HyperlinkEvent;

import xyz.sellevia.util.ButtonFactory;
import xyz.sellevia.util.DocumentEngine;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;
import xyz.sellevia.util.inspector.PropertyDialog;
import xyz.sellevia.util.inspector.PropertyItem;
import xyz.sellevia.util.property.Property;

/**
 * Dialog listing the properties of an output format
 * together with their description texts.
 */
final class FormatOptionsDialog extends PropertyDialog {
	
	// Pointer to model object:
	private AbstractOutputFormat owner;
	
	// For convenience:
	private DocumentEngine      host;
	/**
	 * Returned by getBaseUrl, so that relative links in the description pane resolve against this
	 * resource.
	 */
	private URL                 helpUrl;
	/**
	 * Set in createDescriptionPane and passed to every summary entry that getDocText appends.
	 */
	private String        colorHex;
	
	// Constructor
	FormatOptionsDialog(AbstractOutputFormat format, String key) {
		initialize(format, key);
	}
	FormatOptionsDialog(AbstractOutputFormat format, Dialog dialog, String key) {
		super(dialog);
		initialize(format, key);
	}
	FormatOptionsDialog(AbstractOutputFormat format, Frame frame, String key) {
		super(frame);
		initialize(format, key);
	}
	private void initialize(AbstractOutputFormat format, String key) {
		
		this.owner = format;
		// The host is the format's settings object; it supplies generator properties, opens URLs,
		// formats stamps and reports errors.
		this.host  = owner.settings;
		ButtonFactory bf = host.getGeneratorProperties();
		this.helpUrl = PathUrlUtil.findResource(getClass(), "/xyz/sellevia/resources/generator.properties");
		
		// Initialize panel
		initialize(owner.printer, bf, new String[]{decodedStrings[0], "*."}, owner.getName().toLowerCase());
		// Selecting the key only takes effect once the panel has been initialized by the call
		// above. A key that names no row selects nothing.
		PropertyItem item;
		if ((item = model.findRowByName(key)) != null)
			model.selectRow(item, true);
		
		// The format's name is substituted into a looked-up title text, with a fallback when the
		// lookup finds nothing.
		setTitle(StringUtil.format(bf.lookupTextOrDefault(decodedStrings[1], decodedStrings[2]), owner.getName()));
		
		// Dynamically size dialog; height depends on the number of rows shown:
		pack();
		// Java evaluates the multiplication before the division, so with a row height of 20, 12
		// items and 4 togglable rows this gives 4*3/4 = 3 and 250 + 20*9 = 430. With 2 togglable
		// rows it gives 6/4 = 1.
		int height = 250 + model.getRowHeight() * (model.getItemCount() - model.countTogglable() * 3/4);
		// Short tables are raised to a minimum height of 360, while the width stays fixed at 490.
		if(height < 360)
			height = 360;
		SwingUtils.fitWindowSize(this, 490, height, 490, height);
		SwingUtils.centerWindow((Window)this);
	}
	
	@Override
	protected final void onInit() {
		
		// Adjust column widths:
		model.setColumnWidths(new int[]{380, 400, 75});
		
		model.setEditable(true);
		model.setHintText(decodedStrings[6]);
		
		// Link model object and table:
		model.addListener(owner);
		// The format receives the model's change events and also serves as the source of the
		// values the model shows.
		model.setSource(owner);
	}
	
	/* Computes a text color contrasting with the
	 * given background color.
	 */
	@Override
	protected final JComponent createDescriptionPane(Color toolTipBg) {
		// The contrast against the tooltip background becomes a hex color for the summary entries.
		this.colorHex = SwingUtils.toHexString(SwingUtils.getContrastColor(toolTipBg));
		return super.createDescriptionPane(toolTipBg);
	}
	
	@Override
	protected final String getHeading(PropertyItem item) {
		// Index 3 is used when no row is selected, 4 for typed rows and 5 for untyped rows.
		return decodedStrings[item == null ? 3 : item.isTyped() ? 4 : 5];
	}
	@Override
	protected final String getDocText(PropertyItem item) {
		
		// Property summary first, then the description text:
		StringBuffer buffer = new StringBuffer();
		// attr stays null for untyped rows and when no row is selected, and that also turns off
		// variable expansion below.
		Property attr = null;
		if(item != null) {
			if(item.isTyped()) {
				
				StringBuffer aux = new StringBuffer();
				attr = item.getAttribute();
				buffer.append(decodedStrings[7]);
				StringUtil.appendEntry(buffer, decodedStrings[8], decodedStrings[11], attr.getLabel(), colorHex);
				
				// Type:
				aux.setLength(0);
				// The type id indexes typeNames directly.
				aux.append(Property.typeNames[attr.getType()]);
				// A subtype of 0 adds no suffix. Any other subtype indexes typeConstraints.
				if(attr.getSubtype() != 0)
					aux.append(' ').append('(').append(Property.typeConstraints[attr.getSubtype()]).append(')');
				StringUtil.appendEntry(buffer, decodedStrings[8], decodedStrings[12], aux.toString(), colorHex);
				
				// Possible values, the default one underlined:
				Object[] values = null;
				int     defaultIndex = 0;
				switch(attr.getType()) {
					case 5 :
						values = new Object[]{Boolean.TRUE, Boolean.FALSE};
						// Only the Boolean.TRUE instance maps to index 0; any other default value
						// underlines false.
						defaultIndex = attr.getDefaultValue() == Boolean.TRUE ? 0 : 1;
						break;
					case 6 :
						values = attr.getEnumNames();
						// If indexOfEnumValue returns a value that no loop index reaches, such as
						// a negative one, nothing is underlined.
						defaultIndex = attr.indexOfEnumValue(((Number)attr.getDefaultValue()).intValue());
						break;
					case 7 :
						values = attr.getStringValues();
						defaultIndex = attr.indexOfStringValue(attr.getDefaultValue());
						break;
				}
				if(values != null) {
					aux.setLength(0);
					// For TRUE and FALSE with a default of FALSE, this produces "true, false" with
					// false underlined; string values get quotes outside the underline tags.
					for(int i = 0; i < values.length; i++) {
						if(i > 0)
							aux.append(", ");
						Object v = values[i];
						boolean isText = v instanceof String;
						if(isText) 
							aux.append('"');
						if(i == defaultIndex)
							aux.append("<u>");
						aux.append(v.toString());
						if(i == defaultIndex)
							aux.append("</u>");
						if(isText) 
							aux.append('"');
					}
					StringUtil.appendEntry(buffer, decodedStrings[8], decodedStrings[13], aux.toString(), colorHex);
				}
				buffer.append(decodedStrings[9]);	
			}
			else {
				buffer.append(decodedStrings[7]);
				// Untyped rows show only their key between the opening and closing summary texts.
				StringUtil.appendEntry(buffer, decodedStrings[8], decodedStrings[10], item.getKey(), colorHex);
				buffer.append(decodedStrings[9]);	
			}
		}
		
		// Description text; variables are expanded for properties of kind 1:
		String helpText = super.getDocText(item);
		// Expansion applies only to typed rows whose attribute, viewed as a StatefulValue, reports
		// 1 from applyPending.
		if(attr != null && ((StatefulValue)attr).applyPending() == 1)
			expandVariables(buffer, helpText);
		else
			buffer.append(helpText);
		
		return buffer.toString();
	}
	/**
	 * Appends to the caller's buffer and returns the whole buffer's text; getDocText ignores the
	 * return value.
	 */
	private String expandVariables(StringBuffer buffer, String value) {
		
		// Locate beginning:
		int i = 0, i1, i2 = 0;
		// A match needs both "${" and a later "}". An unclosed "${" is copied literally by the
		// final append, and unknown ids such as "${x}" are copied unchanged.
		while((i1 = value.indexOf("${", i)) >= 0 && (i2 = value.indexOf('}', i1)) >= 0) {
			
			// Transfer unparsed leading char(s):
			buffer.append(value.substring(i, i1));
			
			// Parse variable:
			String id = value.substring(i1 + 2, i2).trim();
			// Two ids are recognized: the first gives a formatted date and time, the second a
			// stamp formatted by the host.
			if(id.equals(decodedStrings[15])) { 
				StringUtil.appendFormat(buffer, decodedStrings[14], MathUtil.stampDate(), MathUtil.stampTime());
			}
			else if(id.equals(decodedStrings[16])) { 
				buffer.append(host.formatStamp(MathUtil.stampValue(), true));
			}
			else
				// Leave tag as-is:
				buffer.append(value.substring(i1, i2 + 1));
			// Scanning resumes just after the closing brace, so text between variables is copied
			// on the next pass.
			i = i2 + 1;
		}
		
		// Transfer remaining chars (possibly none):
		buffer.append(value.substring(i));

		return buffer.toString();
	}
	
	@Override
	protected final boolean hasDescriptionPane() {
		return true;
	}
	@Override
	protected final URL getBaseUrl() {
		return helpUrl;
	}
	
	/* Scrolls to anchors within the description; other
	 * links are opened through the host.
	 */
	@Override
	public final void hyperlinkUpdate(HyperlinkEvent e) {
		
		if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			
			String ref;
			// The description is trimmed first; a leading '#' scrolls to the named anchor, and
			// other links are opened only when they resolve to a URL.
			if((ref = e.getDescription().trim()).startsWith("#")) 
				editor.scrollToReference(ref.substring(1));
			else if(e.getURL() != null) {
				try {
					host.openUrl(e.getURL(), null);
				}
				catch(Exception ex) {
					// A failure to open a link is shown as an error dialog instead of being thrown
					// from the listener.
					host.getHandler().showError(this, ex, null);
				}
			}
		}
	}
	
	private static final byte[] encryptedStrings = new byte[]{0,12,-56,-69,-68,53,93,21,28,120,-105,57,-41,97,67,-112,-107,25,23,-96,109,87,-1,-65,62,-106,16,-54,60,35,-122,96,-14,98,63,91,-113,-80,113,-52,-109,106,37,119,-1,94,99,37,-41,-120,-32,58,52,73,11,-94,-25,-83,-33,-38,95,17,78,34,-4,102,-108,-13,53,-58,-46,91,-50,-54,2,-71,-123,109,75,-69,12,-62,-45,-14,-27,94,97,-25,-87,-69,19,89,114,-120,121,-86,53,-89,11,-1,-2,-7,23,7,-82,-63,76,-95,-79,5,-87,-100,-14,-67,-74,117,-5,-103,-70,-51,32,105,-106,-126,106,78,73,126,72,-37,-47,24,-108,49,-111,-110,-12,-37,13,-77,-79,-74,-112,46,-6,-94,-2,-118,9,125,47,-27,105,41,-65,96,-60,60,86,37,-17,-37,68,-54,-95,98,43,-65,114,-40,24,-113,-33,-61,70,-17,-40,31,71,100,25,-113,73,58,76,104,97,12,55,-10,-41,102,38,-40,15,72,-82,-110,-58,-115,-5,48,-19,114,-26,-75,101,43,2,-71,-117,18,-117,-36,-88,-82,4,90,-12,61,117,81,-105,98,89,-19,124,-122,-93,51,-39,39,-125,-50,-107,35,-55,18,65,96,-3,-48,33,47,20,-113,86,8,29,50,-47,-9,-75,10,120,-83,-88,76,98,115,-23,74,-46,96,-66,-120,-61,-81,-64,122,77,0,-104,-108,48,30,-112,-32,12,80,74,-104,28,-87,9,113,-79,-69,46,-53,-106,63,-121,-42};
	/**
	 * Field initializers run after the superclass constructor and before initialize, so the
	 * '$'-separated entries already exist when initialize and the later overrides index them.
	 */
	private final String[] decodedStrings = StringUtil.splitOnDollar(MathUtil.decode(encryptedStrings, 316025972), '$', true);
}
