/*
 * Shows a modal dialog holding a monospaced, scrollable text area with OK and Cancel buttons. A
 * caller fills it with setTextAndCaret and may set wrapping. The caller then calls show, which
 * blocks until the dialog is disposed, and afterwards reads isConfirmed, getText and
 * getCaretPosition. Static fields keep the size the dialog had when disposed, and the next dialog
 * shown reuses it, so every instance shares one remembered size.
 */
package xyz.sellevia.util;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class TextEditDialog extends JDialog implements ActionListener 
{
    private JTextArea textArea;
    private JButton okButton, cancelButton;

    /**
     * Only the OK button sets this; Cancel and closing the window leave it false.
     */
    private boolean confirmed = false;
    /**
     * Both are zero until the first dispose and are shared by every instance.
     */
    private static int savedWidth = 0, savedHeight = 0;

    public TextEditDialog(Dialog parent) 
    {
        super(parent, true);

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(3, 2, 2, 2));

        textArea = new JTextArea();

        textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
        textArea.setMargin(new Insets(0, 1, 0, 1));

        JScrollPane textScrollPane = new JScrollPane(textArea);
        mainPanel.add(textScrollPane, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        
        okButton = new JButton("OK");
        okButton.addActionListener(this);
        buttonPanel.add(okButton);

        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        SwingUtils.equalizePairWidths(okButton, cancelButton);

        Container c = getContentPane();
        c.setLayout(new BorderLayout());
        c.add(mainPanel, BorderLayout.CENTER);
        c.add(buttonPanel, BorderLayout.SOUTH);

        // Closing the window runs the overridden dispose, so the size is still remembered.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        
        getRootPane().setDefaultButton(okButton);
    }

    public final void setWordWrap(boolean isWrapping) 
    { 
        if (isWrapping) 
        {
            textArea.setWrapStyleWord(true);
            textArea.setLineWrap(true);
        }
        else {
            textArea.setLineWrap(false);
        }
    }

    public final void setTextAndCaret(String text, int caret) 
    {
        textArea.setText(text);
        // A requested caret beyond the area's caret position right after setText is replaced by 0
        // instead of being passed on.
        int caretPos = (caret > textArea.getCaretPosition()) ? 0 : caret;
        textArea.setCaretPosition(caretPos);
    }

    public final String getText() 
    {
        return textArea.getText();
    }

    public final int getCaretPosition() 
    {
        return textArea.getCaretPosition();
    }

    public final void show() 
    {
        pack();
        // The first dialog uses fixed default sizing arguments; later ones reuse the size saved by
        // dispose.
        if (savedWidth <= 0)
            SwingUtils.fitWindowSize(this, 450, 450, 600, 700);
        else 
            SwingUtils.fitWindowSize(this, savedWidth, savedHeight, 0, 0);
        SwingUtils.centerWindow((Window) this);
        Window owner = getOwner();
        // A null cursor makes the owner inherit its parent's cursor again.
        if (owner != null)
            owner.setCursor(null);
        // The dialog is modal, so this call returns only after dispose.
        super.show();
    }

    public final void dispose() 
    {
        Dimension size = getSize();
        savedWidth = size.width;
        savedHeight = size.height;
        super.dispose();
    }

    public final boolean isConfirmed() 
    {
        return confirmed;
    }

    public final void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        if (src == okButton) 
        {
            confirmed = true;
            dispose();
        }
        else if (src == cancelButton)
        {
            dispose();
        }
    }
}
