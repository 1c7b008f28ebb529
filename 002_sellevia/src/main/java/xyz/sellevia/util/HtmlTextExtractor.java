/*
 * Turns HTML into text through the Swing HTML parser. Inline tags are kept as re-serialized
 * markup, and each block or flow-breaking tag becomes at most one space. extractText creates the
 * output buffer, the parser callbacks append to it, and it is dropped when parsing ends, so the
 * callbacks work only during extractText.
 */
package xyz.sellevia.util;

import java.io.IOException;
import java.io.StringReader;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
HTML text extractor.
*/
public final class HtmlTextExtractor
  extends HTMLEditorKit.ParserCallback
{
  private static HtmlTextExtractor instance = null;
  
  private ParserDelegator parser = new ParserDelegator ();
  private StringBuffer output;
  private boolean pendingSpace;
  
  private HtmlTextExtractor ()
  { }
  
  public static HtmlTextExtractor getInstance ()
  {
    if (instance == null)
      instance = new HtmlTextExtractor ();
    
    return instance;
  }

  public final String extractText (String html)
  {
    output = new StringBuffer ();
    pendingSpace = false;

    // An IOException is ignored, and the text collected so far is returned.
    try {
      parser.parse (new StringReader (html),  this, true);
    }
    catch (IOException e) { }

    String result = output.toString ();
    output = null;

    return result;
  }

  public final void handleText (char data[], int pos)
  {
    if (data.length > 0)
    {
      /** TODO: squish all whitespace into one. Not entirely sure
          how to treat <PRE> section.
      */
      if (pendingSpace)
      {
        // The owed space is written only before text that does not already start with whitespace.
        // A block tag before any text still produces a leading space.
        if (! Character.isWhitespace (data[0]))
          output.append (' ');
          
        pendingSpace = false;
      }
      
      output.append (data);
    }
  }
  
  public final void handleStartTag (HTML.Tag t, MutableAttributeSet a, int pos)
  {
    if (t.isBlock () || t.breaksFlow ())
      pendingSpace = true;
    else
      output.append (HtmlSummarizer.toOpenTag (t, a));
  }
  
  public final void handleEndTag (HTML.Tag t, int pos)
  {
    if (t.isBlock () || t.breaksFlow ())
      pendingSpace = true;
    else
      output.append (HtmlSummarizer.toCloseTag (t));
  }
  
  public final void handleSimpleTag (HTML.Tag t, MutableAttributeSet a, int pos)
  {
    if (t.isBlock () || t.breaksFlow ())
      pendingSpace = true;
    else
      output.append (HtmlSummarizer.toOpenTag (t, a));
  }
}
