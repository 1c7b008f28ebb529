/*
 * Shows one ExprEditor in a modal dialog, built by setupDialog from either constructor. In plain
 * mode the text is editable, the dialog offers OK and Cancel, and isInputValid runs the editor's
 * validateForSave. In navigable mode the text is read-only, only Close is offered, and previous
 * and next buttons step through a list of ComponentUtil locations, highlighting each one in the
 * editor. setResults installs that list, showResult moves through it, and currentIndex keeps the
 * position between clicks.
 */
package xyz.sellevia.d.assistant;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;

import xyz.sellevia.api.template.TemplateQuery;
import xyz.sellevia.renderer.BaseDialog;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.util.SwingUtils;

public final class ExpressionDialog extends BaseDialog
{  
  
  private ExprEditor expressionPanel;
  private boolean navigable;
  
  private JButton previousButton=null;
  private JButton nextButton=null;
  /**
   * Elements are cast to ComponentUtil when shown; null whenever there is nothing to navigate.
   */
  private Vector results=null;
  private int currentIndex=0;
  
  public ExpressionDialog(BaseDialog parent, String expression)
  { super(parent, true, true);
    this.setTitle("Expression Editor");
    setupDialog(parent, expression, false);
  }

  public ExpressionDialog(BaseDialog parent, TemplateQuery query, boolean navigable)
  { super(parent, true, true);
    // This constructor sets no title of its own.
    setupDialog(parent, query.getPattern(), navigable);
  }

  private void setupDialog(BaseDialog parent, String expression, boolean navigable)
  { this.navigable=navigable;
    expressionPanel=new ExprEditor(this.app, expression);
    // The parent's document becomes the context the assistant browses.
    expressionPanel.setExpressionContext(parent.getDocument());
    expressionPanel.setEditable(!navigable);
  
    if (navigable)
    { previousButton=app.getMessages().createUpButton();
      previousButton.setToolTipText("Previous Location");
      previousButton.addActionListener(this);
      nextButton=app.getMessages().createDownButton();
      nextButton.setToolTipText("Next Location");
      nextButton.addActionListener(this);

      // Navigation buttons go under the editor's check and assistant buttons, after a 24-pixel
      // gap.
      JPanel buttonPanel=expressionPanel.buttonPanel;
      buttonPanel.add(Box.createVerticalStrut(24));
      buttonPanel.add(previousButton);
      buttonPanel.add(Box.createVerticalStrut(4));
      buttonPanel.add(nextButton);
    }

    expressionPanel.setBorder(BorderFactory.createEmptyBorder(7, 6, 2, 6));
    Container pane=this.getContentPane();
    pane.setLayout(new BorderLayout());
    pane.add(this.expressionPanel, BorderLayout.CENTER);

    JPanel buttonActionPanel=createButtonPanel(navigable ? BUTTONS_CLOSE_ONLY : BUTTONS_OK_CANCEL);
    buttonActionPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
    pane.add(buttonActionPanel, BorderLayout.SOUTH);

    this.pack();
    this.resetSettingsKey();
    this.applySize(550, 450);
    SwingUtils.centerWindow((Window) this);
    
    // In navigable mode this starts both navigation buttons disabled until results arrive.
    this.setResults(null);
  }
  
  
  public final ExprEditor getExpressionPanel()
  { return expressionPanel;
  }

  public final String getExpression()
  { return expressionPanel.getExpression();
  }
  
  public final void setResults(final Vector results)
  { if (results==null || results.isEmpty())
    { this.results=null;
      if (navigable)
      { previousButton.setEnabled(false);
        nextButton.setEnabled(false);
        return;
      }
    }
    else
    { this.results=results;
      showResult(0);
    }
  }
  
  private void showResult(int position)
  { if (results != null)
    { if (position<=0)
      { position=0;
        previousButton.setEnabled(false);
      }
      else previousButton.setEnabled(true);
      if (position>=results.size()-1)
      { position=results.size()-1;
        nextButton.setEnabled(false);
      }
      else nextButton.setEnabled(true);
      
      this.expressionPanel.highlightError((ComponentUtil) results.get(position));
      this.currentIndex=position;
    }
  } 

  @Override
  public final void actionPerformed(final ActionEvent actionEvent)
  { Object obj=actionEvent.getSource();
    // Previous and next are handled here, and every other button goes to the base dialog.
    if (obj==previousButton)
    { showResult(this.currentIndex-1);
    }
    else if (obj==nextButton)
    { showResult(this.currentIndex+1);
    }
    else super.actionPerformed(actionEvent);
  }
  
  @Override
  public final boolean isInputValid()
  { if (!navigable)
    { if (!expressionPanel.validateForSave()) return false;
    }
    return true;
  }
  
}
