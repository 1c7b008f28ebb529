/*
 * Dialog showing either a browsable type tree for a schema or read-only HTML text, each above a
 * panel holding only a Close button. The schema constructor places a ContextDialogModes tree in
 * EXPLORE mode, rooted at the schema's any-element, and also enables the Escape key. The two HTML
 * constructors differ only in how the parent dialog is found, and both hand the text to showHtml
 * for layout, sizing and centring. Every path packs the window before resetSettingsKey and the
 * layout or size call that follows.
 */
package xyz.sellevia.tree;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.renderer.BaseDialog;
import xyz.sellevia.util.SwingUtils;

public class TypeExplorerDialog extends BaseDialog
{
	public TypeExplorerDialog(final BaseDialog parent, final DsmSchema dsmschema)
	{
		super(parent, true, true);

		setTitle("DSM Type Explorer");
		
        final ContextDialogModes tree = new ContextDialogModes(app, null, dsmschema.getAnyElement(), null, ContextDialogModes.EXPLORE, true, true);
        tree.setBorder(new CompoundBorder(SwingUtils.createBlankBorder(), new EmptyBorder(2, 2, 4, 2)));

        Container c = getContentPane(); 
        c.setLayout(new BorderLayout(3, 3)); 
        getContentPane().add(tree, BorderLayout.CENTER); 
        c.add(createButtonPanel(BUTTONS_CLOSE_ONLY), BorderLayout.SOUTH); 
        enableEscapeKey(); 

        pack();
        resetSettingsKey(); 
        applyDefaultLayout(); 
        SwingUtils.centerWindow((Window) this); 
	}
	
	
    public TypeExplorerDialog(
    	final BaseDialog parent,			    	
	    String 				html)
	{
		super(parent, true, true);
	    showHtml(html);
    }

    public TypeExplorerDialog(final JComponent parent,
	                    String 				html)
    {
        // The component's enclosing dialog is cast to BaseDialog, so a parent inside another kind
        // of dialog raises ClassCastException here.
        super((BaseDialog)SwingUtils.getParentDialog((Component) parent), true, true);
        showHtml(html);
	}


    private void showHtml(String html)
    {
        Container c = getContentPane();
        c.setLayout(new BorderLayout());
        JPanel buttons = createButtonPanel(BaseDialog.BUTTONS_CLOSE_ONLY);
        c.add(buttons, BorderLayout.SOUTH);
        
        JEditorPane info = new JEditorPane("text/html", html);
        // Moving the caret to 0 makes the scroll pane open at the top of the text.
        info.setCaretPosition(0);
        info.setEditable(false);
        // Taking the button panel's background makes the text area blend into the dialog.
        info.setBackground(buttons.getBackground());
        info.setMargin(new Insets(2, 4, 2, 4));

        JScrollPane infoscroll = new JScrollPane(info);
        // Keeps the scroll pane's own border and pairs it with an outer empty margin of 5, 4, 3
        // and 3 pixels.
        infoscroll.setBorder(SwingUtils.
        		createPairBorder(BorderFactory.createEmptyBorder(5, 4, 3, 3),
        				infoscroll.getBorder()));
        c.add(infoscroll, BorderLayout.CENTER);
        pack();
        resetSettingsKey();
        applySize(460, 430);
        SwingUtils.centerWindow((Window) this);
    }
}
