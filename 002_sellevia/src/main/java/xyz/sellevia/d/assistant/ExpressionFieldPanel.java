/*
 * Settings panel that edits one TemplateQuery's pattern in a two-row ExprEditor, grouped under the
 * query's name. Validation goes through the editor's validateForSave. hasChanged writes the
 * editor's text into the query through updatePattern, so calling it is not free of side effects.
 * Saved settings keep the raw text under key 0, and readSettings puts it back into the editor.
 */
package xyz.sellevia.d.assistant;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

import xyz.sellevia.api.template.TemplateQuery;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.renderer.SettingsPanel;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.util.IntHashMap;

public class ExpressionFieldPanel extends SettingsPanel
{
  protected ExprEditor editor;
  protected TemplateQuery query;

  public ExpressionFieldPanel(TemplateFrame context, TemplateQuery query)
  { super(context);
    this.setLayout(new BorderLayout());
    this.setBorder(BorderFactory.createEmptyBorder(3, 3, 2, 2));
    this.setGroup(query.getTemplateName());
    
    this.query = query;
    // The query constructor fills the editor with the query's pattern and message texts.
    this.editor = new ExprEditor(context, query);
    editor.setTextRows(2);
    this.add(editor, BorderLayout.CENTER);
  }
  
  /**
   * The suffix that tells this panel's tab key apart from the other query panels of a page: the
   * query's name.
   */
  public final String getIdSuffix()
  { return query.getTemplateName();
  }
  
  /**
   * Shows an error of the query's expression.
   */
  protected final void reportError(TemplateQuery query, Throwable e)
  { showError(editor, e);
  }
  
  /**
   * Shows a warning about the query's expression and asks whether to keep it anyway.
   */
  protected final boolean reportMessage(TemplateQuery query, String message)
  { return confirm(editor, message);
  }
  
  public final ExprEditor getEditor()
  { return editor;
  }
  
  /**
   * Updates the inherited context field as well as the editor's, so both see the same element.
   */
  public final void setExpressionContext(final Element2 expressionContext)
  { this.context=expressionContext;
    editor.setExpressionContext(expressionContext);
  }
  
  @Override
  protected final void onContextSet()
  { editor.setExpressionContext(context);
  }
  
  @Override
  public boolean validatePage()
  { return editor.validateForSave();
  }
  
  /**
   * Writes the editor's text into the query and returns the query's own verdict on whether it
   * changed.
   */
  @Override
  public boolean hasChanged()
  { return editor.updatePattern();
  }
  
  public final String getTrimmedText()
  { return editor.getExpression().trim();
  }
  
  /**
   * Only key 0 is used; readSettings reads the same key back.
   */
  @Override
  protected final void writeSettings(IntHashMap settings)
  { settings.put(0, editor.getExpression());
  }
  
  @Override
  protected final void readSettings(IntHashMap settings)
  { editor.setExpression(settings.getString(0));
  }
  
  @Override
  public final void resetSettings()
  { editor.setExpression(null);
  }
  
  @Override
  public final boolean hasSettings()
  { return editor.hasContent();
  }
  
}
