/*
 * Keeps three fields showing the same 16-bit character: its decimal code, its hexadecimal code and
 * the character itself. The copy button puts that character on the system clipboard. Every edit to
 * a field's document reaches undoableEditHappened, which parses the edited field and rewrites the
 * other two. The updating flag stops those rewrites from re-entering. Field texts outlive the
 * dialog in static fields that saveSettings writes and the constructor reads back.
 */
package xyz.sellevia.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

import xyz.sellevia.renderer.BaseDialog;
import xyz.sellevia.util.HexDocument;
import xyz.sellevia.util.IntegerDocument;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;

/**
	A dialog with three text fields for specifying a unicode character.
*/
public final class UnicodeCharDialog extends BaseDialog implements UndoableEditListener
{
	/**
		Constructor. Creates the decimal, hex and character fields
		and the button panel.
	*/
	public UnicodeCharDialog( TemplateFrame editor )
	{
		super( editor, true, true );

		setTitle( "Unicode Character" );

		// set initial dialog field values
		decimalField = new JTextField( new IntegerDocument( true,5), savedDecimal, 6 );
			// Initial texts come from the static saved values, which are null until saveSettings
			// first runs.
			hexField = new JTextField( new HexDocument(4), savedHex, 6 );
			// SingleCharDocument keeps this field to one character, so typing or pasting replaces
			// the current character.
			charField = new JTextField( new SingleCharDocument(this), savedChar, 2 );
			Font f = charField.getFont();
			charField.setFont( f.deriveFont(Font.PLAIN,f.getSize()+1) );
			charField.setForeground( new Color(0xCC0000) );
			charField.setMargin( new Insets(0,1,0,1) );

		// Listeners are added after the initial texts are set, so restoring them causes no
		// cross-updates.
		decimalField.getDocument().addUndoableEditListener( this );
			hexField.getDocument().addUndoableEditListener( this );
			charField.getDocument().addUndoableEditListener( this );

		// create dialog panel
		JPanel formPanel = new JPanel();
			formPanel.setBorder( SwingUtils.createTripleBorder(
				BorderFactory.createEmptyBorder(4,5,4,5),
				BorderFactory.createEtchedBorder(),
				BorderFactory.createEmptyBorder(3,5,3,4) ));
			GridBagLayout gridbag = new GridBagLayout();
			  formPanel.setLayout( gridbag );
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.HORIZONTAL;

			Insets labelInsets = new Insets(3,0,2,8);
			Insets fieldInsets = new Insets(3,0,2,0);
			// add labels and fields

			gbc.weightx = 0;
			gbc.gridwidth = 1;
			gbc.insets = labelInsets;
				JLabel tempLabel = new JLabel("Unicode Dec:");
				gridbag.setConstraints( tempLabel, gbc );
				formPanel.add( tempLabel );
			gbc.weightx = 1;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			gbc.insets = fieldInsets;
				gridbag.setConstraints( decimalField, gbc );
				formPanel.add( decimalField );
			gbc.weightx = 0;
			gbc.gridwidth = 1;
			gbc.insets = labelInsets;
				tempLabel = new JLabel("Unicode Hex:");
				gridbag.setConstraints( tempLabel, gbc );
				formPanel.add( tempLabel );
			gbc.weightx = 1;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			gbc.insets = fieldInsets;
				gridbag.setConstraints( hexField, gbc );
				formPanel.add( hexField );
			gbc.weightx = 0;
			gbc.gridwidth = 1;
			gbc.insets = labelInsets;
				tempLabel = new JLabel("Character:");
				gridbag.setConstraints( tempLabel, gbc );
				formPanel.add( tempLabel );
			// The character field keeps gridwidth 1 and weightx 0 from its label, so it stays
			// narrow and the glue after it takes the rest of the row.
			gbc.insets = fieldInsets;
				gridbag.setConstraints( charField, gbc );
				formPanel.add( charField );
			gbc.weightx = 1;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
				Component filler = Box.createHorizontalGlue();
				gridbag.setConstraints( filler, gbc );
				formPanel.add( filler );

		// create button panel
		JPanel buttonPanel = createButtonPanel( new int[]{ 5, 3 } );
			buttonPanel.setBorder( BorderFactory.createEmptyBorder(0,2,3,2) );

		Insets buttonInsets = new Insets( 1,6,1,6 );
		closeButton.setMargin( buttonInsets );
		copyButton.setMargin( buttonInsets );
		copyButton.setToolTipText( "Copy character to clipboard" );
		// Copy starts enabled only when a restored character exists.
		copyButton.setEnabled( charField.getText().length() > 0 );

		// add to dialog content pane
		Container content = getContentPane();
			content.setLayout(new BorderLayout());
			content.add( formPanel, BorderLayout.CENTER );
			content.add( buttonPanel, BorderLayout.SOUTH );

		setResizable(false);
		pack();
		SwingUtils.centerWindow( this );
	}

	/**
		Called when any of three text fields change values.
	*/
	@Override
	public final void undoableEditHappened( UndoableEditEvent e )
	{
		// setText calls below fire this method again for the other documents; the flag makes those
		// calls return at once.
		if( updating )		return;
		updating = true;

		// -1 means no valid code; empty or unparsable text leaves it there and the last branch
		// clears all three fields.
		int code = -1;
		Object source = e.getSource();
		if( source == decimalField.getDocument() )
		{
			String text = decimalField.getText();
			if( text.length() > 0 ) {
				try { code = Integer.parseInt( text ); } catch( NumberFormatException err ) { }
				// Decimal values above Character.MAX_VALUE are rejected; e.g. "65" gives hex "41"
				// and character "A".
				if( code > Character.MAX_VALUE )		code = -1;
			}
			if( code >= 0 )
			{
				hexField.setText( Integer.toString(code,16).toUpperCase() );
				charField.setText( String.valueOf((char)code) );
			}
		}
		else if( source == hexField.getDocument() )
		{
			String text = hexField.getText();
			if( text.length() > 0 ) {
				// e.g. hex "41" gives decimal "65" and character "A".
				try { code = Integer.parseInt( text, 16 ); } catch( NumberFormatException err ) { }
			}
			if( code >= 0 )
			{
				decimalField.setText( Integer.toString(code) );
				charField.setText( String.valueOf((char)code) );
			}
		}
		else if( source == charField.getDocument() )
		{
			String text = charField.getText();
			if( text.length() > 0 ) {
				// The code is the first UTF-16 unit of the text.
				code = text.charAt(0);
			}
			if( code >= 0 )
			{
				decimalField.setText( Integer.toString(code) );
				hexField.setText( Integer.toString(code,16).toUpperCase() );
			}
		}

		// Any valid code enables copy; otherwise every field is emptied and copy is disabled.
		if( code >= 0 )
		{
			copyButton.setEnabled( true );
		}
		else
		{
			decimalField.setText( StringUtil.EMPTY );
			hexField.setText( StringUtil.EMPTY );
			charField.setText( StringUtil.EMPTY );
			copyButton.setEnabled( false );
		}

		updating = false;
	}

	/**
	 * Static, so the last saved values are shared by every dialog created afterwards.
	 */
	private static String savedDecimal;
	private static String savedHex;
	private static String savedChar;

	private JTextField decimalField;
	private JTextField hexField;
	private JTextField charField;

	private boolean updating = false;

    /**
		Action received when the user presses any of the dialog buttons.
	*/
	@Override
	public final void actionPerformed( ActionEvent e )
	{
		// Only the first character is copied, and only when the field is not empty; other buttons
		// go to BaseDialog.
		if( e.getSource() == copyButton )
		{
				String text = charField.getText();
				if( text.length() > 0 )
				{
					Toolkit toolkit = Toolkit.getDefaultToolkit();
					Clipboard clipboard = toolkit.getSystemClipboard();
					StringSelection contents = new StringSelection( text.substring(0,1) );
					clipboard.setContents( contents, null );
				}
		}
		else {
			super.actionPerformed( e );
		}
	}

	@Override
	public final void saveSettings()
	{
			// Stores the raw field texts, including empty ones, for the next dialog.
			savedDecimal = decimalField.getText();
			savedHex = hexField.getText();
			savedChar = charField.getText();
	}
}
