/*
 * Provides a panel for typing and checking one FlexQuery expression: a monospaced text area, with
 * a check button and an assistant button stacked to its right. Every constructor runs
 * buildComponents first. The query constructor also takes the query's name for its messages, its
 * element class as the expected type and its pattern as the starting text. validateForSave,
 * checkExpression and verifyExpression each resolve the text through the TemplateFrame against
 * expressionClass and differ only in how they report: a confirmation dialog, a message, or thrown
 * exceptions. A document listener sets changed on every edit, and setEnabled stashes and restores
 * the text through savedExpression.
 */
package xyz.sellevia.d.assistant;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditListener;

import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateQuery;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.expr.TypeUtil;
import xyz.sellevia.renderer.BaseDialog;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;
import xyz.sellevia.util.VerticalStackLayout;

/**  
 *  <p> Task-specific wrapper for JTextArea component.
 *  Used for entering and editing the FlexQuery expressions.
 */
public final class ExprEditor extends JPanel implements ActionListener {
  
  /**
   * Supplies the mono font and the message buttons, and resolves and parses the expression's type.
   */
  private TemplateFrame context;
  
  private JTextArea textArea=null;

  /**
   * Package-visible so ExpressionDialog can append its navigation buttons below the check and
   * assistant buttons.
   */
  JPanel buttonPanel;

  private JButton checkButton=null;
  private JButton assistantButton=null;
  
  private Border titledBorder=null;
  private Border emptyBorder=null;
  
  /**
   * When set, the check button forwards its click here instead of running checkExpression.
   */
  private ActionListener actionListener=null;
  /**
   * Type the text is resolved against; the query constructor replaces it with the query's element
   * class when that is non-null.
   */
  private Class expressionClass=ValueTypes.OBJECT;
  /**
   * Null makes the error reports fall back to the prefix "Invalid Expression".
   */
  private String invalidMessage=null;
  /**
   * Null means an expression that resolves to no type is accepted silently; the query constructor
   * sets it only for required queries.
   */
  private String noResultWarning=null;
  private Element2 expressionContext=null;
  /**
   * Left by a successful checkExpression for showCheckResult, which clears it once shown.
   */
  private String checkResult=null;

  /**
   * Null unless built from a query; isChanged, refreshTemplateCaption, addTemplateLabel and
   * updatePattern all dereference it.
   */
  private TemplateQuery template=null;
  /**
   * Holds the text while the editor is disabled; null when nothing is stashed.
   */
  private String savedExpression=null;
  /**
   * Set when the text is edited after setExpression or clearChanged.
   */
  private boolean changed=false;

  private JScrollPane scrollPane=null;

  
  public ExprEditor(final TemplateFrame context)
  { buildComponents(context);
  }

  public ExprEditor(final TemplateFrame context, final TemplateQuery query)
  { buildComponents(context);
    template=query;
    invalidMessage = StringUtil.format("Invalid %1%", query.getTemplateName());
    Class elementClass;
    if ((elementClass = query.getElementClass()) != null)
    { expressionClass = elementClass;
    }
    if (query.isRequired())
    { noResultWarning = StringUtil.format("No %1% !", query.getTemplateName());
    }
    // Loading the pattern comes last so the editor starts with changed false.
    setExpression(query.getPattern());
  }

  public ExprEditor(final TemplateFrame context, final String expression)
  { buildComponents(context);
    setExpression(expression);
  }

  private void buildComponents(final TemplateFrame context)
  { this.context=context;
    textArea=new JTextArea();
    // The frame's config must already be set before an editor is built.
    textArea.setFont(context.config.monoFont);
    textArea.setMargin(new Insets(0, 1, 0, 1));

    checkButton=context.getMessages().createOkButton();
    checkButton.setToolTipText("Check Expression");
    checkButton.addActionListener(this);
  
    assistantButton=context.getMessages().createHelpButton();
    assistantButton.setToolTipText("Expression Assistant");
    assistantButton.addActionListener(this);
  
    buttonPanel=new JPanel(new VerticalStackLayout());
    buttonPanel.add(checkButton);
    buttonPanel.add(Box.createVerticalStrut(4));
    buttonPanel.add(assistantButton);
    
    this.setLayout(new BorderLayout(4, 1));
    // Each insert, removal or attribute change marks the text edited, including programmatic
    // setText, which is why setExpression resets the flag afterwards.
    textArea.getDocument().addDocumentListener(new DocumentListener()
    { public void insertUpdate(DocumentEvent e) { changed=true; }
      public void removeUpdate(DocumentEvent e) { changed=true; }
      public void changedUpdate(DocumentEvent e) { changed=true; }
    });
    this.add(scrollPane=new JScrollPane(textArea), BorderLayout.CENTER);
    this.add(buttonPanel, BorderLayout.EAST);
  }
  
  
  /**
   * With asBorder the title becomes a titled border that is combined with any padding; otherwise a
   * plain label is added above the text area.
   */
  public final void setCaption(final String title, final boolean asBorder)
  { if (asBorder)
    { this.titledBorder=SwingUtils.createTitledBorder(title, 0, 2, 3, 2);
      // The empty border goes outside and the titled border inside, so the padding surrounds the
      // titled frame.
      this.setBorder(this.emptyBorder!=null ? 
        BorderFactory.createCompoundBorder(this.emptyBorder, this.titledBorder)
        : this.titledBorder
        );
    }  
    else this.add(new JLabel(title), BorderLayout.NORTH);
  }
  
  public final void setTitle(final String title)
  { setCaption(title, true);
  }
  
  public final void refreshTemplateCaption()
  { setCaption(template.getTemplateName(), true);
  }
  
  /**
   * For example, a query named Filter with trailingColon true gets the label "Filter:".
   */
  public final void addTemplateLabel(final boolean trailingColon)
  { StringBuffer sb=new StringBuffer();
    sb.append(template.getTemplateName());
    if (trailingColon) sb.append(':');
    setCaption(sb.toString(), false);
  }
  
  /**
   * Mirrors setCaption, so padding and caption can be set in either order and still end up with
   * the padding outside the title.
   */
  public final void setPadding(final int top, final int left, final int bottom, final int right)
  { this.emptyBorder=BorderFactory.createEmptyBorder(top, left, bottom, right);
    this.setBorder(this.titledBorder!=null ? 
      BorderFactory.createCompoundBorder(this.emptyBorder, this.titledBorder)
      : this.emptyBorder
      );
  }

  public final void setTextColumns(final int columns)
  { textArea.setColumns(columns);
  }
  
  public final void setTextRows(final int rows)
  { textArea.setRows(rows);
  }
  
  public final void setExpressionClass(final Class clazz)
  { this.expressionClass=clazz;
  }
  
  public final void setInvalidMessage(final String message)
  { this.invalidMessage=message;
  }
  
  public final void setNoResultWarning(final String message)
  { this.noResultWarning=message;
  }
  
  public final void setExpressionContext(final Element2 context)
  { this.expressionContext=context;
  }

  /**
   * The caret goes to 0 so long text shows from its start. Dropping savedExpression stops a later
   * setEnabled(true) from overwriting the new text, and changed is reset last because setText has
   * already fired the listener.
   */
  public final void setExpression(final String expression)
  { textArea.setText(expression);
    textArea.setCaretPosition(0);
    savedExpression=null;
    changed=false;
  } 
  
  public final String getExpression()
  { return textArea.getText();
  } 
  
  /**
   * An editor bound to a query writes its text to the query here, as the settings panels expect
   * when they apply their page, and tells whether the query changed. Otherwise it tells whether
   * the text was edited.
   */
  public final boolean isChanged()
  { return template!=null ? updatePattern() : changed;
  }

  /**
   * Tells whether the text was edited after setExpression or clearChanged, and writes nothing.
   */
  public final boolean isEdited()
  { return changed;
  }

  public final void clearChanged()
  { changed=false;
  }

  public final void hideTitle()
  { this.titledBorder=null;
    this.setBorder(this.emptyBorder);
  }

  /**
   * false puts the text area in place of its scroll pane.
   */
  public final void setScrollable(final boolean scrollable)
  { this.remove(scrollable ? textArea : scrollPane);
    // Adding the text area directly to this panel takes it out of the viewport, so going back to
    // scrolling must put it back in the viewport first.
    if (scrollable) scrollPane.setViewportView(textArea);
    this.add(scrollable ? scrollPane : textArea, BorderLayout.CENTER);
    if (!scrollable) textArea.setBorder(BorderFactory.createEtchedBorder());
  }

  /**
   * false (an editor in an auxiliary context) hides the assistant button, so no second assistant
   * opens from within one.
   */
  public final void setExclusive(final boolean exclusive)
  { assistantButton.setVisible(exclusive);
  }

  public final boolean hasContent()
  { return SwingUtils.hasText(textArea);
  }
  
  public final String getSavedExpression()
  { return savedExpression;
  } 

  @Override
  public final void requestFocus()
  { textArea.requestFocus();
  }
  
  @Override
  public final void setEnabled(final boolean enabled)
  { final boolean wasChanged=changed;
    if (enabled)
    { if (this.savedExpression!=null) setExpression(this.savedExpression);
    }
    else
    { this.savedExpression=textArea.getText();
      textArea.setText(null);
    }
    changed=wasChanged;
    textArea.setEnabled(enabled);
    checkButton.setEnabled(enabled);
    assistantButton.setEnabled(enabled);
  }
  
  public final void setEditable(final boolean used)
  { textArea.setEditable(used);
  }
  
  public final void highlightError(final ComponentUtil location)
  { textArea.setSelectionStart(location.start.offset);
    textArea.setSelectionEnd(location.end.offset+1);
    try
    { final Rectangle2D r=textArea.modelToView2D(location.start.offset);
      textArea.scrollRectToVisible(r.getBounds());
    } catch(Exception ex) {}; // does not matter
    textArea.requestFocus();
  }
  
  public final boolean validateForSave()
  { String fault=null;
    try
    { if (context.resolveType(textArea.getText(), expressionClass)==null)
      { if (noResultWarning!=null)  // null -- do not have to warn
        { fault=StringUtil.format("%1%\n\nThe template with such a setting "
          + "may not work properly!\n"
          + "Would you like to save it anyway?", 
          noResultWarning
          );
        }
      }
    }
    catch(FlexQueryException exc)
    { final ComponentUtil location=exc.getSourceLocation();
      if (location != null) highlightError(location);
      if (exc.hasForeignRoot())
      { if (template!=null) ComponentUtil.reportError(this, new TemplateException(exc, template));
        else ComponentUtil.reportError(this, exc);
        return false;
      }
      fault=StringUtil.format(
        "%1%\n\nThe template with this expression may not work!\n"+
        "Would you like to save it anyway?", 
        exc.formatMessage(this.invalidMessage!=null ? this.invalidMessage : "Invalid Expression")
        );
    }
    if (fault!=null)
    { if (!ComponentUtil.requestConfirmation(this, fault)) return false;
    }
    return true;
  }  
  
  /**
   * Requires a bound query and returns whatever the query reports after taking the text.
   */
  public final boolean updatePattern()
  { return template.updatePattern(textArea.getText());
  }
  
  public final boolean checkExpression()
  { try
    { if (context.resolveType(textArea.getText(), expressionClass)==null)
      { if (this.noResultWarning!=null)  // null -- do not have to warn
        { ComponentUtil.reportMessage(this, noResultWarning); 
          return false;
        }
        // A null type with no warning set still counts as a pass, noted as empty.
        checkResult="Expression is empty";
        return true;
      }
      // The return type comes from a second pass, parseType, over the same text.
      checkResult=StringUtil.format("Expression is correct.\nReturned type: %1%", 
        TypeUtil.shortTypeName(this.getReturnType())
        );
      return true;
    }
    catch(FlexQueryException exc)
    { final ComponentUtil location=exc.getSourceLocation();
      if (location != null) 
      { highlightError(location);
      }
      if (exc.hasForeignRoot())
      { if (template!=null) ComponentUtil.reportError(this, new TemplateException(exc, template));
        else ComponentUtil.reportError(this, exc);
        return false;
      }
      ComponentUtil.reportMessage(this, exc.formatMessage(
        this.invalidMessage!=null ? this.invalidMessage : "Invalid Expression")
        );
      return false;
    }
  }
  
  public final void showCheckResult()
  { if (checkResult!=null)
    { SwingUtils.showInfoDialog(SwingUtils.getParentDialog((Component) this), checkResult, MathUtil.getDialogTitle());
      checkResult=null;
    }
  }

  /** Does not show any messages.
  * @throws FlexQueryException
  * @throws TemplateException
  */
  public final void verifyExpression()
    throws FlexQueryException, TemplateException
  { String fault=null;
    try
    { if (context.resolveType(textArea.getText(), expressionClass)==null)
      { if (this.noResultWarning!=null)  // null -- do not have to warn
        { fault=noResultWarning;
        }
      }
    }
    catch(FlexQueryException exc)
    { final ComponentUtil location=exc.getSourceLocation();
      if (location != null) 
      { highlightError(location);
      }
      if (exc.hasForeignRoot())
      { if (template!=null) throw new TemplateException(exc, template);
        else throw exc;
      }
      fault=exc.formatMessage(this.invalidMessage != null ? invalidMessage : "Invalid Expression");
    }
    // Both a missing required result and a local error surface as a plain FlexQueryException
    // carrying the message; foreign-root errors were already rethrown as they are, or wrapped.
    if (fault!=null) throw new FlexQueryException(fault);
  }
  
  public final Class getReturnType()
  { return context.parseType(textArea.getText());
  }

  public final void setActionListener(ActionListener listener)
  { this.actionListener=listener;
  }
  
  public final void addUndoableEditListener(final UndoableEditListener listener)
  { textArea.getDocument().addUndoableEditListener(listener);
  }
  
  @Override
  public final void actionPerformed(final ActionEvent actionEvent)
  { Object obj=actionEvent.getSource();
    if (obj==checkButton)
    { if (this.actionListener!=null) this.actionListener.actionPerformed(new ActionEvent(this, 0, null));
      else if (checkExpression()) showCheckResult();
    }
    else if (obj==assistantButton)
    { AssistantDialog dlg=new AssistantDialog((BaseDialog) SwingUtils.getParentDialog((Component) this),
        this.expressionContext);
      dlg.show();
      if (dlg.isConfirmed() && textArea.isEditable())
      { int pos1=textArea.getSelectionStart();
        textArea.replaceSelection(dlg.assistantPanel.getSelectedLabel());
        int pos2=textArea.getCaretPosition();
        textArea.setCaretPosition(pos1);
        textArea.moveCaretPosition(pos2);
      }
      textArea.requestFocus();
    }
  }

}
