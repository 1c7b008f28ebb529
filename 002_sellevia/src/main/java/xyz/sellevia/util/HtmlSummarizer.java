package xyz.sellevia.util;

import java.io.IOException;
import java.io.StringReader;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
HTML summarizer.
*/
public final class HtmlSummarizer
  extends HTMLEditorKit.ParserCallback
{
  /**
   * One shared instance; tokens is a reused field, so calls must not overlap.
   */
  private static HtmlSummarizer instance = null;
  
  private ParserDelegator parser;
  
  /**
  List of <code>HtmlToken</code> objects.
  */
  private List tokens = new ArrayList ();
  private BreakIterator breakIterator = null;

  private HtmlSummarizer ()
  {
    parser = new ParserDelegator ();
    breakIterator = BreakIterator.getSentenceInstance ();
  }
  
  public static HtmlSummarizer getInstance ()
  {
    if (instance == null)
      instance = new HtmlSummarizer ();
    
    return instance;
  }
  
  /**
  Summarizes HTML text.
  The procedure ends up generating a summary of the HTML markup.
  
  @param html input HTML string with markup
  @param preserve <code>true</code> if markup should be preserved
  @return summarized HTML string with markup
  */
  public final String summarize (String html, boolean preserve)
  {
    String toCheck;
    StringBuffer buffer;
    int i, size, pos;
    boolean textBeforeEOL;
    HtmlToken token;
    char lastChar;
    int textSize, cut;

    // First pass collects plain text up to the first flow break, other than BR or a heading, that
    // comes after some text. Breaks before any text are ignored.
    tokens.clear ();
    
    try {
      parser.parse (new StringReader (html), this, true);
    }
    catch (IOException e) { }

    size = tokens.size ();
    buffer = new StringBuffer ();
    textBeforeEOL = false;

    for (i = 0; i < size; i++)
    {
      token = (HtmlToken)tokens.get (i);
      if (token.kind == HtmlToken.tTagText)
      {
        buffer.append (token.text);
        if (! textBeforeEOL)
          textBeforeEOL = StringUtil.hasContent (token.text);
      }
      else if (token.tag.breaksFlow () &&  textBeforeEOL)
      {
        if (token.tag == HTML.Tag.BR)
        {
          // BR keeps the text running on a new line.
          buffer.append ('\n');
        }
        else
        {
          boolean isHeading = false;
          if (token.tag == HTML.Tag.H1
            || token.tag == HTML.Tag.H2
            || token.tag == HTML.Tag.H3
            || token.tag == HTML.Tag.H4
            || token.tag == HTML.Tag.H5
            || token.tag == HTML.Tag.H6)
          {
            isHeading = true;
          }
          
          if (isHeading)
          {
            // The buffer is not empty here, since textBeforeEOL is set only after text with
            // content was added.
            if (! Character.isWhitespace (buffer.charAt (buffer.length () - 1)))
              buffer.append (' ');
            
            // After a heading, the next block is joined to the summary.
            textBeforeEOL = false;
          }
          else
            break;
        }
      }
    }
    
    /*
    Find the reasonable length of the text headline.
    */
    toCheck = buffer.toString ();
    breakIterator.setText (toCheck);

    textSize = breakIterator.next ();
    // The sentence iterator gives the end of the first sentence; empty text yields DONE, leaving
    // 0.
    if (textSize == BreakIterator.DONE)
      textSize = buffer.length ();

    /*
    Strip off trailing whitespace and punctuation so summary ends
    on a clean note.
    */
    for (pos = textSize - 1; pos >= 0; pos--)
    {
      lastChar = toCheck.charAt (pos);
      if (! Character.isWhitespace (lastChar)
        && lastChar != ','
        && lastChar != ';'
        && lastChar != ':')
      {
        break;
      }
    }

    // 0 when nothing is left, which yields an empty summary.
    cut = pos + 1;

    /*
    If markup is preserved it is necessary to workout which tags
    apply to the block of text extracted.
    */
    if (preserve)
    {
      buffer.setLength (0);
      if (cut > 0)
      {
        int s;
        // Second pass: docLength counts the plain characters written, to find where the cut falls
        // within a text token.
        int balance = 0, docLength = 0;
        boolean spaceBeforeEOL = false;

        scan:
        for (i = 0; i < size; i++)
        {
          token = (HtmlToken)tokens.get (i);

          switch (token.kind)
          {
            case HtmlToken.tTagText:
              s = token.text.length ();
              if (docLength + s >= cut)
              {
                // The token that reaches the cut is truncated there; i moves past it so the
                // closing scan starts after it.
                StringUtil.appendEscaped (buffer, token.text.substring (0, cut - docLength), false);
                i++;
                break scan;
              }

              if (s > 0)
                spaceBeforeEOL = ! Character.isWhitespace (token.text.charAt (s - 1));

              StringUtil.appendEscaped (buffer, token.text, false);
              docLength += s;
            break;

            case HtmlToken.tOpen:
              if (token.tag.breaksFlow ())
              {
                if (spaceBeforeEOL)
                {
                  buffer.append (' ');
                  docLength++;
                  spaceBeforeEOL = false;
                }
              }
              else
              {
                buffer.append (token.text);
                // balance counts inline tags opened and not yet closed in the output.
                balance++;
              }
            break;

            case HtmlToken.tClose:
              if (! token.tag.breaksFlow ())
              {
                buffer.append (token.text);
                balance--;
              }
            break;

            case HtmlToken.tTag:
              if (token.tag.breaksFlow ())
              {
                if (token.tag == HTML.Tag.BR)
                {
                  buffer.append (token.text);
                  docLength++;
                  spaceBeforeEOL = false;
                }
                else if (spaceBeforeEOL)
                {
                  /*
                  Breaks flow and space is pending.
                  */
                  buffer.append (' ');
                  docLength++;
                  spaceBeforeEOL = false;
                }
              }
              else
                buffer.append (token.text);
          }
        }

        s = 0;

        // Closes still-open inline tags using their later close tokens. s counts inline tags
        // opened after the cut so that their own closes are skipped; block tags are ignored.
        for (; balance > 0 && i < size; i++)
        {
          token = (HtmlToken)tokens.get (i);

          switch (token.kind)
          {
            case HtmlToken.tOpen:
              if (! token.tag.isBlock ())
                s++;
            break;

            case HtmlToken.tClose:
              if (! token.tag.isBlock ())
              {
                if (s > 0)
                  s--;
                else
                {
                  buffer.append (token.text);
                  balance--;
                }
              }
              break;
          }
        }
      }
    }
    else
      buffer.setLength (cut);

    // Cleared so the tokens are not kept until the next call.
    tokens.clear ();

    return buffer.toString ();
  }
  
  /**
  Appends HTML tag attributes to string buffer.
  @param buffer string buffer
  @param attrs tag attributes
  */
  private static void appendAttributes (StringBuffer buffer,
    MutableAttributeSet attrs)
  {
    Enumeration loop;
    Object att, value;
    
    loop = attrs.getAttributeNames ();
    while (loop.hasMoreElements ())
    {
      att = loop.nextElement ();

      // Attributes the parser marks as IMPLIED are not written out. A null value gives empty
      // quotes.
      if (att != HTMLEditorKit.ParserCallback.IMPLIED)
      {
        buffer.append (' ');
        buffer.append (att.toString ()).append ("=\"");

        value = attrs.getAttribute (att);
        if (value != null)
          StringUtil.appendEscaped (buffer, value.toString (), true);

        buffer.append ('"');
      }
    }
  }
  
  /**
  Translates tag elements into set of characters corresponding to opening tag,
  including attributes.
  
  @param tag the HTML tag
  @param atts tag attributes
  @return corresponding opening tag with attributes
  */
  public static String toOpenTag (HTML.Tag tag, MutableAttributeSet atts)
  {
    StringBuffer tagText = new StringBuffer ();
    
    tagText.append ('<').append (tag.toString ());
    appendAttributes (tagText, atts);
    tagText.append ('>');
    
    return tagText.toString ();
  }
  
  /**
  Translates tag elements into set of characters corresponding to closing tag.
  
  @param tag the HTML tag
  @return corresponding closing tag
  */
  public static String toCloseTag (HTML.Tag tag)
  {
    StringBuffer tagText = new StringBuffer ();

    tagText.append ('<').append ('/').append (tag.toString ());
    tagText.append ('>');

    return tagText.toString ();
  }

  /**
  Converts HTML tag into string.
  @param tag the HTML tag
  @param attrs attribute set
  @param close balance tag, if set <code>true</code> a balancing tag will generated
  @return HTML tag string
  */
  public static String toTagString (HTML.Tag tag, MutableAttributeSet attrs, boolean close)
  {
    StringBuffer buffer = new StringBuffer ();

    buffer.append ('<').append (tag.toString ());
    appendAttributes (buffer, attrs);

    // With close set the tag is written self-closed, as in "<br/>".
    if (close)
      buffer.append ('/');

    buffer.append ('>');

    return buffer.toString ();
  }
  
  public final void handleText (char[] data, int pos)
  {
    tokens.add (new HtmlToken (new String (data)));
  }

  public final void handleStartTag (HTML.Tag tag, MutableAttributeSet attr, int pos)
  {
    // HTML, HEAD and BODY are dropped so they never count as breaks or in the tag balance.
    if (tag != HTML.Tag.HTML && tag != HTML.Tag.HEAD && tag != HTML.Tag.BODY)
      tokens.add (new HtmlToken (HtmlToken.tOpen, tag, attr));
  }

  public final void handleEndTag (HTML.Tag tag, int pos)
  {
    if (tag != HTML.Tag.HTML && tag != HTML.Tag.HEAD && tag != HTML.Tag.BODY)
      tokens.add (new HtmlToken (tag));
  }

  public final void handleSimpleTag (HTML.Tag tag, MutableAttributeSet attr, int pos)
  {
    // Unknown simple tags are dropped.
    if (! (tag instanceof HTML.UnknownTag))
      tokens.add (new HtmlToken (HtmlToken.tTag, tag, attr));
  }
}
