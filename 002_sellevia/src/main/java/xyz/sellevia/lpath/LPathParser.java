/*
 * Splits LPath specification text into tokens for subclasses, which parse by calling nextToken and
 * readBracketed and build errors through the error factories. One cursor, position, holds the
 * offset of the last character consumed along with its line and column, and advance and peekChar
 * both read relative to it. advance signals the end of input with EndOfInput, which nextToken
 * turns into token type -1. normalize reuses the same cursor through setInput, so it must not run
 * while a specification is being parsed.
 */
package xyz.sellevia.lpath;

import java.util.ArrayList;
import java.util.List;

import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.template.TemplateQuery;
import xyz.sellevia.api.util.Namespace;
import xyz.sellevia.util.StringUtil;

/**
Abstract LPath parser.
*/
public abstract class LPathParser
{
  protected DsmSchema context;
  private String input;
  private int length;

  protected String specName;
  protected boolean lenient = false;

  private Namespace basePosition;
  /**
   * Cursor of the scan: the offset of the last character consumed, plus its line and column. reset
   * and setInput each replace it.
   */
  private Namespace position;

  /**
  Token type: -1 end of input, -2 text, -3 "->", else the character itself.
  */
  protected int tokenType;
  protected String tokenText;
  private boolean allowComments = false;
  /**
   * True only while readBracketed runs; during that time nextToken skips comments and quoted
   * strings, so brackets inside them are not counted.
   */
  private boolean inPredicate = false;

  protected List items
   = new ArrayList ();
  
  public LPathParser (DsmSchema context)
  {
    this.context = context;
  }

  /**
   * Clearing both flags here matters because readBracketed leaves them set when it exits by
   * exception.
   */
  protected final void reset (
    String str,
    String spec,
    boolean lenient,
    Namespace ns
  )
  {
    input = str;
    length = input.length ();

    specName = spec;
    this.lenient = lenient;
    allowComments = false;
    inPredicate = false;

    basePosition = ns;
    position = new Namespace (basePosition);
  }
  
  /**
   * Used only by the whitespace normalizers. It leaves basePosition null and overwrites any parse
   * in progress.
   */
  private void setInput (String str)
  {
    input = str;
    length = input.length ();

    basePosition = null;
    position = new Namespace ();
  }
  
  protected final int nextToken ()
    throws LevelledException
  {
    char ch;
    
    try
    {
      while (true)
      {
        ch = advance ();
        if (Character.isWhitespace (ch))
          continue;
    
        // When the '/' does not start a comment, skipComment returns 0 and consumes nothing, so
        // the '/' becomes a single-character token.
        if (ch == '/' && allowComments)
        {
          if (skipComment () != 0)
            continue;
        }
    
        if (ch == '"' || ch == '\'')
        {
          if (inPredicate)
          {
            skipQuoted (ch);
            continue;
          }
        }
    
        if (isNameChar (ch))
        {
          if (ch == '-' && peekChar () == '>')
          {
            tokenType = -3;
            advance ();
          }
          else
          {
            // Each step peeks first and advances only if the next character belongs to the name,
            // so the character after the name stays unread for the next call. peekChar gives a
            // space past the end, so a name never runs into EndOfInput.
            StringBuffer text = new StringBuffer ();
          
            while (isNameChar (ch))
            {
              text.append (ch);
              ch = peekChar ();
              // A '-' followed by '>' ends the name, so 'a->b' gives the name 'a' and then '->',
              // while 'x-y' stays one name. The check looks two ahead because the '-' has only
              // been peeked, not consumed.
              if (ch == '-')
              {
                // stop before a "->" token
                char next = ' ';
                int p = position.offset;
                p += 2;
                if (p < length)
                  next = input.charAt (p);
            
                if (next == '>')
                  break;
              }
              // the character after the name is left for the next token
              if (!isNameChar (ch))
                break;
          
              advance ();
            }
          
            tokenText = text.toString ();
            tokenType = -2;
          }
        }
        else
          tokenType = ch;
    
        break;
      }
    }
    catch (EndOfInput e)
    {
      tokenType = -1;
    }
    
    return tokenType;
  }

  private static boolean isNameChar (char ch)
  {
    boolean match = false;
    if (Character.isLetterOrDigit (ch))
      match = true;
    else if ("!#$%-.:^_~".indexOf (ch) >= 0)
      match = true;

    return match;
  }

  /**
   * Consumes one character. Column is set to -1 on a line break so the next character lands on
   * column 0. A '\n' right after '\r' is not counted again, so CRLF, CR and LF each count as one
   * line. At the end it throws and leaves the cursor on the last character.
   */
  private char advance ()
    throws EndOfInput
  {
    char ch;
    int p = position.offset;

    p++;
    if (p < length)
    {
      ch = input.charAt (p);
      switch (ch)
      {
        case '\n':
          if (position.offset < 0 || input.charAt (position.offset) != '\r')
          {
            position.line++;
            position.column = -1;
          }
          break;
        
        case '\r':
          position.line++;
          position.column = -1;
          break;
        
        default:
          position.column++;
      }
    }
    else
      throw new EndOfInput ();
    
    position.offset = p;
    return ch;
  }

  private char peekChar ()
  {
    char next = ' ';
    int p = position.offset;
    p++;
    if (p < length)
      next = input.charAt (p);

    return next;
  }
  
  /**
   * Called with the cursor on a '/'. Returns '*' or '/' after skipping a block or line comment, or
   * 0 when neither follows.
   */
  private int skipComment ()
    throws LevelledException
  {
    char ch, next;
    int p;
    
    next = peekChar ();
    switch (next)
    {
      case '*':
        try
        {
          advance ();
          
          for (ch = advance (); ;)
          {
            if (ch != '*')
            {
              ch = advance ();
              continue;
            }
    
            if ((ch = advance ()) == '/')
              break;
          }
        }
        catch (EndOfInput e)
        {
          throw incompleteError ();
        }
      break;
      
      case '/':
        // Moves the offset directly instead of calling advance. It stops before the line break or
        // at the end, so the break is still read by advance and counted as a new line.
        while (true)
        {
          p = position.offset;
          p++;
          if (p < length)
          {
            ch = input.charAt (p);
            if (ch != '\r')
            {
              if (ch == '\n')
              {
                if (! (position.offset >= 0 && input.charAt (position.offset)
                  == '\r'))
                {
                  break;
                }
              }
              else
                position.column++;
            }
            else
              break;
          }
          else
            break;
                
          position.offset = p;
        }
      break;
      
      default:
        next = 0;
    }
    
    return next;
  }

  /**
   * Called after the opening quote has been consumed. It reads up to the next unescaped term, and
   * a backslash protects the character after it. An unclosed string is reported as an incomplete
   * specification.
   */
  private void skipQuoted (char term)
    throws LevelledException
  {
    char ch;
    boolean skip = false;
    
    try
    {
      while (true)
      {
        ch = advance ();
        if (ch != term || skip)
        {
          if (skip)
            skip = false;
          else if (ch == '\\')
            skip = true;
        }
        else
          break;
      }
    }
    catch (EndOfInput e)
    {
      throw incompleteError ();
    }
  }
  
  /**
  Scans forward in the input string until token matching terminator is found.
  Both nested brackets and quoted strings are skipped.
  
  @param pq the <code>TemplateQuery</code> receiving the scanned expression
  */
  protected final void readBracketed (
    TemplateQuery pq,
    char initiator,
    char terminator,
    FlexQuery query
  )
    throws LevelledException
  {
    // The opening initiator must already be consumed, because depth counts only nested pairs. For
    // '[a[b]]' after the first '[', the inner '[' makes depth 1, the first ']' brings it back to
    // 0, and the second ']' ends the loop.
    int depth = 0;
    Namespace start = position.next ();
    
    allowComments = true;
    inPredicate = true;
    
    while (nextToken () != terminator || depth > 0)
    {
      if (tokenType == -1)
        throw unexpectedTokenError ();
      
      if (tokenType == initiator)
      {
        depth++;
      }
      else if (tokenType == terminator && depth > 0)
      {
        depth--;
      }
    }
    
    allowComments = false;
    inPredicate = false;

    // The cursor now sits on the terminator, so the pattern ends just before it.
    pq.setPattern (input.substring (start.offset, position.offset));
    if (basePosition != null)
      pq.setOptions (start);
    
    if (query != null)
      pq.setParentQuery (query);
  }

  /**
  Strips whitespace and comments out of query expression.
  @return input string with whitespace stripped out
  */
  private String trimWhitespace (String str)
  {
    // Skips whitespace, comments and quoted strings, then returns str unchanged unless its last
    // comment is a line comment that reaches the end. In that case a '\n' is appended, so 'a // x'
    // gets a newline. Any exception, such as an unclosed string, simply stops the scan.
    char ch;
    char last = 0;
    
    setInput (str);
    try
    {
      while (true)
      {
        ch = advance ();
        if (Character.isWhitespace (ch))
          continue;
          
        if (ch == '/')
        {
          last = (char)skipComment ();
          if (last != 0)
          {
            if (position.offset + 1 < length)
            {
              last = 0;
              continue;
            }
          
            break;
          }
        }
        
        if (ch == '"' || ch == '\'')
          skipQuoted (ch);
      }
    }
    catch (Exception e) { }
    
    if (last == '/')
      return str + '\n';

    return str;
  }

  /**
  Reduces whitespace and strips comments out of query expression.
  @return input string with whitespace reduced and comments stripped out
  */
  private String compressWhitespace (String str)
  {
    // p marks the first character not yet copied. Each run of whitespace and each comment is left
    // out, with at most one space written in its place and none at the start or end. For 'a  b',
    // reading 'b' copies 'a', moves p to 'b' and owes one space; the end handler then copies 'b',
    // giving 'a b'.
    char ch;
    int spaces = 0;
    boolean pending = false;
    
    int p = 0;
    
    setInput (str);
    StringBuffer buffer = new StringBuffer ();
    
    try
    {
      while (true)
      {
        ch = advance ();
        if (Character.isWhitespace (ch))
        {
          spaces++;
          continue;
        }

        if (spaces > 0)
        {
          buffer.append (str.substring (p, position.offset - spaces));
          p = position.offset;
          pending = (buffer.length () > 0);
          spaces = 0;
        }

        if (ch == '/')
        {
          int start = position.offset;
          ch = (char)skipComment ();
          if (ch != 0)
          {
            // Copies up to the '/' and moves p past the comment. pending is kept, so whitespace
            // around the comment still gives one space.
            buffer.append (str.substring (p, start));
            p = position.offset + 1;
            continue;
          }
        }
        
        if (pending)
        {
          buffer.append (' ');
          pending = false;
        }
        
        if (ch == '"' || ch == '\'')
          skipQuoted (ch);
      }
    }
    catch (Exception e)
    {
      // Subtracting the count of trailing whitespace drops it: for 'a  ' the offset is 2 and
      // spaces is 2, so only 'a' is copied.
      int after = position.offset - spaces + 1;
      if (p < after)
        buffer.append (str.substring (p, after));
    }
    
    return buffer.toString ();
  }

  /**
   * Flag bit 8 selects compressWhitespace; otherwise trimWhitespace runs. Both replace the
   * scanner's input and cursor.
   */
  public final String normalize (String value, int flags)
  {
    if ((flags & 8) != 0)
      value = compressWhitespace (value);
    else
      value = trimWhitespace (value);
    
    return value;
  }
  
  protected final LevelledException unexpectedTokenError ()
  {
    String token;
    
    switch (tokenType)
    {
      case -1:
        return incompleteError ();
      
      case -2:
        token = tokenText;
        break;
      
      case -3:
        token = "->";
        break;
      
      default:
        token = String.valueOf ((char)tokenType);
    }

    return createError (
      StringUtil.replaceArgs ("Unexpected '%1%'\nat %2% specification", token, specName), 1);
  }

  protected final LevelledException missingError (String wanted)
  {
    return createError (
      StringUtil.replaceArgs ("Missing '%1%'\nat %2% specification", wanted, specName), 1);
  }

  private LevelledException incompleteError ()
  {
    return createError (
      StringUtil.replaceArg ("Incomplete %1% specification", specName), 1);
  }
  
  protected final LevelledException unknownElementError (String name)
  {
    return createError (
      StringUtil.replaceArgs ("Unknown Element Type '%1%'\nat %2% specification",
      name, specName), 2);
  }

  protected final LevelledException ambiguousElementError (String name)
  {
    return createError (
      StringUtil.replaceArgs ("Ambiguous Element Type '%1%'\nat %2% specification",
      name, specName), 3);
  }
  
  /**
   * The level follows LevelledException: 1 syntax, 2 unknown element type, 3 ambiguous element type.
   */
  protected abstract LevelledException createError (String message, int level);
}
