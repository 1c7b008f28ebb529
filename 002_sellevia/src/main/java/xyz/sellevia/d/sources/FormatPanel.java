package xyz.sellevia.d.sources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import xyz.sellevia.api.dsm.SchemaTypes;
import xyz.sellevia.renderer.SettingsPanel;
import xyz.sellevia.util.BooleanPatternFormat;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;

/**
 * This panel enables editing pattern for a number, date, or other data type.
 */
public final class FormatPanel extends JPanel
{
	/** The context panel. */
	private SettingsPanel context;

	/** The data type, one of {@link SchemaTypes} constants. */
	private int type;
	
	/** The read-only data type field. */
	private JTextField dataTypeField = null;

	/** The pattern/style combo box. */
	private JComboBox patternCombo;
	
	/*
	 * Preset patterns/styles for different data types.
	 */
	private static final String[] 
		numberPatterns = { "0", "0.00", "#.##", "#,##0.00", "0%", "0.###E0" },
		messagePatterns = { "000", "#,###", "{0} item(s)", "{0} {0,choice,0#items|1#item|2#items}", 
			"{0,number,#} {0,choice,0#items|1#item|2#items}",
			"There {0,choice,0#are no items|1#is one item|2#are {0,number,integer} items}." },
		datePatterns = { "SHORT", "MEDIUM", "LONG", "FULL", "MM/dd/yy", "dd.MM.yyyy", "EE MMM d", 
			"EEEE, MMMM d, yyyy G", "'one''s birth date is' dd.MM.yyyy" },
		timePatterns = { "SHORT", "MEDIUM", "LONG", "FULL", "HH:mm:ss", "HH:mm:ss zzzz", "h:mm a", 
			"hh 'o''clock' a, zzzz" },
		dateTimePatterns = { "SHORT", "MEDIUM", "LONG", "FULL", "LONG;SHORT", "SHORT;LONG", "MM/dd/yy", "dd.MM.yyyy",
			"HH:mm:ss", "h:mm a", "hh 'o''clock' a, zzzz", "EE MMM d 'at' HH:mm:ss", "EEEE, MMMM d, HH:mm:ss zzzz, yyyy G" },
		booleanPatterns = { "{true|false}", "{yes|no}", "{on|off}", "this is{| not} true", "this is{ not|} false", "this is {true|false}; this isn''t {false|true}" },
		textPatterns = { "{0}", "text1 {0} text2" };

	/*
	 * Current preset styles.
	 */
	private String 
		numberStyle = null,
		messageStyle = null,
		dateStyle = null,
		timeStyle = null,
		dateTimeStyle = null,
		booleanStyle = null,
		textStyle = null;
	
	/**
	 * Public constructor. Creates panel for formatting/styling the output of
	 * an arbitrary data value (XPath expression).
	 * 
	 * @param context the panel that owns this one
	 * @param type one of {@link SchemaTypes} constants (or 0 for undefined expression)
	 * @param pattern optional format pattern
	 */
	public FormatPanel(SettingsPanel context, int type, String pattern)
	{
		this.context = context;
		this.type = type;

		setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Result Value"));
		GridBagLayout layout = new GridBagLayout();
		setLayout(layout);
		GridBagConstraints c;

		// create and add data type read-only field
		(c = new GridBagConstraints()).fill = GridBagConstraints.HORIZONTAL;
		dataTypeField = new JTextField();
		dataTypeField.setEditable(false);
		dataTypeField.setFont(context.getApp().config.plainFont);
		dataTypeField.setForeground(Color.blue);
		dataTypeField.setMargin(new Insets(0, 2, 0, 2));
		JLabel label = new JLabel("Data Type:", SwingConstants.LEFT);
		c.weightx = 0;
		c.gridwidth = 1;
		c.insets = new Insets(1, 3, 2, 6);
		layout.setConstraints(label, c);
		add(label);
		c.weightx = 1;
		// REMAINDER ends the row, so the next label starts a new line.
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = new Insets(1, 2, 2, 3);
		layout.setConstraints(dataTypeField, c);
		add(dataTypeField);

		// create and add combo box for entering and selecting pattern/style
		patternCombo = new JComboBox();
		SwingUtils.makeEditableCombo(patternCombo, pattern);
		SwingUtils.bindEnterEscape(patternCombo);
		SwingUtils.setComponentHeight(patternCombo, 22); 
		
		label = new JLabel("Pattern/Style:", SwingConstants.LEFT);
		c.weightx = 0;
		c.gridwidth = 1;
		c.insets = new Insets(4, 3, 3, 6);
		layout.setConstraints(label, c);
		add(label);
		c.weightx = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = new Insets(4, 2, 3, 2);
		layout.setConstraints(patternCombo, c);
		add(patternCombo);
		
		// this.type already equals type, so the initial combo text is saved as the style of that
		// type and then selected again from the preset list.
		setDataType(type);
	}
	
	/**
	 * Public constructor. Creates panel for formatting/styling the output of
	 * an attribute placeholder.
	 * 
	 * @param context the panel that owns this one
	 * @param pattern optional format pattern
	 * @param type one of {@link SchemaTypes} constants
	 */
	public FormatPanel(SettingsPanel context, String pattern, int type)
	{
		this.context = context;
		this.type = type;
		
		setLayout(new BorderLayout());
		setBorder(SwingUtils.createTitledBorder("Pattern/Style", 0, 2, 3, 2));

		patternCombo = new JComboBox();
		SwingUtils.makeEditableCombo(patternCombo, pattern);
		SwingUtils.bindEnterEscape(patternCombo);
		SwingUtils.setComponentHeight(patternCombo, 22); 
		add(patternCombo, BorderLayout.CENTER);

		// Same as in the other constructor: the given pattern becomes the remembered style of the
		// initial type.
		setDataType(type);
	}
	
	/**
	 * Sets the data type, changing combo box to preset list for the new type.
	 * 
	 * @param type one of {@link SchemaTypes} constants
	 */
	public final void setDataType(int type)
	{
		// dataTypeField exists only in the result-value constructor. Type 0 shows an empty field.
		if (dataTypeField != null)
			dataTypeField.setText(type != 0 ? SchemaTypes.TYPE_NAMES[type] : StringUtil.EMPTY);
		String text = SwingUtils.getComboText(patternCombo);
		
		// if the user has changed the current preset style, remember new style
		switch (this.type)
		{
			case 0:
				numberStyle = 
				messageStyle = 
				dateStyle =
				timeStyle =
				dateTimeStyle =
				booleanStyle = text;
			default:
				textStyle = text;
				break;
			case 1:
				break;
			case 3:
				numberStyle = text;
				break;
			case 4:
				messageStyle = text;
				break;
			case 5:
				booleanStyle = text;
				break;
			case 6:
				dateStyle = text;
				break;
			case 7:
				timeStyle = text;
				break;
			case 8:
				dateTimeStyle = text;
				break;
		}
		
		// reset combo box to list for specified data type
		patternCombo.setEnabled(true);
		switch (type)
		{
			case 0:
				// Type 0 also clears the selected item, so the combo ends up empty.
				patternCombo.setModel(new DefaultComboBoxModel());
				patternCombo.setEnabled(false);
				patternCombo.setSelectedItem(null);
				break;
			case 1:
				patternCombo.setModel(new DefaultComboBoxModel());
				patternCombo.setEnabled(false);
				break;
			case 3:
				patternCombo.setModel(new DefaultComboBoxModel(numberPatterns));
				// This restores the style last remembered for the type. It is null until something
				// has been stored.
				patternCombo.setSelectedItem(numberStyle);
				break;
			case 4:
				patternCombo.setModel(new DefaultComboBoxModel(messagePatterns));
				patternCombo.setSelectedItem(messageStyle);
				break;
			case 5:
				patternCombo.setModel(new DefaultComboBoxModel(booleanPatterns));
				patternCombo.setSelectedItem(booleanStyle);
				break;
			case 6:
				patternCombo.setModel(new DefaultComboBoxModel(datePatterns));
				patternCombo.setSelectedItem(dateStyle);
				break;
			case 7:
				patternCombo.setModel(new DefaultComboBoxModel(timePatterns));
				patternCombo.setSelectedItem(timeStyle);
				break;
			case 8:
				patternCombo.setModel(new DefaultComboBoxModel(dateTimePatterns));
				patternCombo.setSelectedItem(dateTimeStyle);
				break;
			default:
				patternCombo.setModel(new DefaultComboBoxModel(textPatterns));
				patternCombo.setSelectedItem(textStyle);
				break;
		}
		// The type is stored last because the first switch must see the previous type.
		this.type = type;
	}
	
	/**
	 * Validates format pattern for compatibility with the specified data type.
	 * 
	 * @param type holds pattern data type
	 * @return true if pattern is valid
	 */
	public final boolean validatePattern(int type)
	{
		// An empty pattern passes, as does any pattern for types 0 and 1.
		String pattern = SwingUtils.getComboText(patternCombo);
		
		// validate pattern for use with specified data type
		if (StringUtil.hasText(pattern) && type != 0 && type != 1)
		{
			try
			{
				// The unescaped form is what gets parsed and what is shown in the error message.
				pattern = StringUtil.unescape(pattern, true);
				switch (type)
				{
	 				case 3:
	 				case 4:
	 					// For types 3 and 4, an unquoted '{' means a MessageFormat pattern such as
	 					// "{0} item(s)". Otherwise the pattern is a DecimalFormat pattern such as
	 					// "#,##0.00". The constructors only parse the pattern, and the objects are
	 					// discarded.
	 					if (SwingUtils.containsUnquotedBrace(pattern, '{'))
	 						new MessageFormat(pattern);
	 					else
	 						new DecimalFormat(pattern);
	 					break;
	 				case 5:
	 					new BooleanPatternFormat(pattern);
	 					break;
					case 6:
					case 7:
					case 8:
						MathUtil.createDateFormat(type, pattern);
	 					break;
 					default:
 						new MessageFormat(pattern);
	 					break;
				}
			}
			catch (IllegalArgumentException ex)
			{
				// Only IllegalArgumentException is caught, which is what the format constructors
				// throw on bad patterns. Anything else propagates.
				context.showInfo(patternCombo, StringUtil.format("Invalid pattern/style \"%1%\"\n%2%", pattern, ex.getMessage()));
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Checks if user has specified a value for this format's pattern.
	 * 
	 * @return true if pattern not empty
	 */
	public final boolean hasPattern()
	{
		return StringUtil.hasText(SwingUtils.getComboText(patternCombo));
	}
	
	/**
	 * Gets format pattern.
	 * 
	 * @return pattern or empty if not specified
	 */
	public final String getPattern()
	{
		String pattern;
		// A pattern without text is returned as the empty string rather than as typed.
		if (StringUtil.hasText(pattern = SwingUtils.getComboText(patternCombo)))
			return pattern;
		else
			return StringUtil.EMPTY;
	}

	/**
	 * Resets format panel to initial UI state.
	 */
	public final void reset()
	{
		// The current text is first remembered for the current type. Then the combo is emptied and
		// disabled.
		setDataType(0);
	}
	
	/**
	 * Sets format pattern.
	 * 
	 * @param pattern the new format pattern
	 */
	public final void setPattern(String pattern)
	{
		// Only the selected item changes. The value need not be in the preset list, since the
		// combo is editable.
		patternCombo.setSelectedItem(pattern);
	}
}
