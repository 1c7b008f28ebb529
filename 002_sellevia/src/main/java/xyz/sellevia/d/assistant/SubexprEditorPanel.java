/*
 * Holds an expression editor for writing a sub-expression inside the assistant. Every undoable
 * edit in the editor tells the owner to update its window. The panel counts as available only
 * while the editor holds non-blank text. Its title is that text, trimmed and with stripQuotes
 * applied for single quotes.
 */
package xyz.sellevia.d.assistant;

import java.awt.BorderLayout;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

import xyz.sellevia.util.StringUtil;

//===========================================================================
/**
 * Assistant panel with an editor for a sub-expression.
 */
public final class SubexprEditorPanel extends AssistantPanel
    implements UndoableEditListener
{
    private ExprEditor
        editor;

    //-----------------------------------------------------------------------
    public SubexprEditorPanel (ReferenceTreePanel parent)
    {
        //
        // Base class fields...
        //
        super (parent, 6, 6, 5, 5);

        icon = model.getMessages().
            getIcon ("xyz/sellevia/icons/ExprAssistant/subexpr-editor-node.gif");

        //
        // Expression editor pane
        //
        editor = new ExprEditor (model);
        // Registering for undoable edits routes each edit in the editor to undoableEditHappened
        // below.
        editor.addUndoableEditListener (this);
        add (editor, BorderLayout.CENTER);

    } // Constructor

    //-----------------------------------------------------------------------
    @Override
    public final void undoableEditHappened (UndoableEditEvent e)
    {
        owner.updateOwnerWindow ();
    }

    //-----------------------------------------------------------------------
    @Override
    protected final boolean isAvailable ()
    {
        // Blank or whitespace-only text makes the panel unavailable.
        return (StringUtil.isNotBlank (editor.getExpression ()));
    }

    //-----------------------------------------------------------------------
    @Override
    protected final String getTitle ()
    {
        // The text is trimmed first, then stripQuotes is applied with the single-quote character.
        return (StringUtil.stripQuotes (editor.getExpression ().trim (), '\''));
    }

} // End of class
