/*
 * Base exception that keeps its own cause chain, a template node reference and an ErrorDetail
 * chain, and renders them as text. Constructors that wrap a foreign throwable record it as
 * rootCause; the inherit constructor copies a wrapped exception's fields and merges its details.
 * The lookup methods walk down through nested SelleViaExceptions until they reach a foreign cause
 * or a set field. formatMessage builds a short message starting from the deepest exception, while
 * appendTrace and toString build a longer trace with separator lines, detail text and the template
 * node path.
 */
package xyz.sellevia.api;

import xyz.sellevia.api.template.Template;
import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.api.util.Namespace;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.util.StringUtil;

/**
 * base class for exceptions of the system
 */
public class SelleViaException extends Exception {
  /**
   * Every chain walk below follows this field, not the cause kept by Throwable.
   */
  private Throwable cause = null;
  /**
   * The first non-SelleViaException cause. It stays null when wrapping another SelleViaException;
   * getOriginalCause walks down to find it.
   */
  private Throwable rootCause = null;

  private TemplateNode templateRef = null;
  private ErrorDetail detail = null;

  protected SelleViaException() {
    super();
  }

  public SelleViaException(String msg) {
    super(msg);
  }

  protected SelleViaException(String msg, TemplateNode node) {
    super(msg);
    this.templateRef = node;
  }

  public SelleViaException(Throwable cause) {
    this.cause = cause;
    // Only a foreign cause becomes rootCause; a wrapped SelleViaException leaves it null, so the
    // lookups descend into that exception instead.
    if (!(cause instanceof SelleViaException)) rootCause = cause;
  }

  public SelleViaException(Throwable cause, String detail) {
    this.cause = cause;
    if (!(cause instanceof SelleViaException)) rootCause = cause;
    // A blank detail string gives a null ErrorDetail, so no detail is printed.
    this.detail = ErrorDetail.create(detail);
  }

  protected SelleViaException(Throwable cause, Throwable rootCause) {
    this.cause = cause;
    this.rootCause = rootCause;
  }

  protected SelleViaException(Throwable cause, Throwable rootCause,
                             ErrorDetail detail) {
    this.cause = cause;
    this.rootCause = rootCause;
    this.detail = detail;
  }

  protected SelleViaException(Throwable cause, Throwable rootCause,
                             TemplateNode node) {
    this.cause = cause;
    this.rootCause = rootCause;
    this.templateRef = node;
  }

  protected SelleViaException(Throwable cause, Throwable rootCause,
                             TemplateNode node, ErrorDetail detail) {
    this.cause = cause;
    this.rootCause = rootCause;
    this.templateRef = node;
    this.detail = detail;
  }

  protected SelleViaException(SelleViaException cause, boolean inherit,
                             TemplateNode node, ErrorDetail detail) {
    // With inherit, the wrapped exception's message, cause, rootCause and detail are copied, so
    // the new exception replaces it in the chain rather than sitting on top of it.
    super(inherit ? cause.getMessage() : null);
    if (inherit) {
      this.cause = cause.cause;
      this.rootCause = cause.rootCause;
      this.detail = cause.detail;
      // The new node and detail apply only when the wrapped exception had no template node. The
      // new detail is chained after the old one, so old detail "A" plus new detail "B" gives the
      // full text "A\nB".
      if ((this.templateRef = cause.templateRef) == null) {
        this.templateRef = node;
        if (detail != null) {
          if (this.detail != null) detail.parent = this.detail;
          this.detail = detail;
        }
      }
    } else {
      // use the cause as is
      this.cause = cause;
      this.templateRef = node;
      this.detail = detail;
    }
  }

  public String getTitle() {
    return "SelleVia.XYZ Exception";
  }

  /**
   * True when the chain ends in a foreign throwable rather than in a SelleViaException.
   */
  public final boolean hasForeignRoot() {
    // findRootCause returns a SelleViaException only when no foreign throwable is on the chain.
    if (findRootCause() instanceof SelleViaException) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Returns the first cause that is not a SelleViaException, or the deepest SelleViaException when
   * there is none.
   */
  private Throwable findRootCause() {
    SelleViaException e = this;
    while (e.cause != null) {
      if (e.cause instanceof SelleViaException) {
        e = (SelleViaException)e.cause;
      } else {
        return e.cause;
      }
    }
    // With no foreign cause, the deepest exception in the chain counts as the root.
    return e;
  }

  /**
   * Returns the rootCause of the last SelleViaException, whose cause is foreign; null when the
   * chain ends without one.
   */
  public final Throwable getOriginalCause() {
    SelleViaException e = this;
    while (e.cause != null) {
      if (e.cause instanceof SelleViaException) {
        e = (SelleViaException)e.cause;
      } else {
        // Returns that exception's rootCause field rather than e.cause; the public constructors
        // set both to the same throwable.
        return e.rootCause;
      }
    }
    return null;
  }

  public final TemplateNode getTemplateRef() {
    SelleViaException e = this;
    // Finds the nearest templateRef, starting with this exception; a foreign or missing cause ends
    // the search with null.
    while (e.templateRef == null) {
      if (e.cause instanceof SelleViaException) {
        e = (SelleViaException)e.cause;
      } else {
        return null;
      }
    }
    return e.templateRef;
  }

  public ComponentUtil getSourceLocation() {return null;}

  public final ComponentUtil findSourceLocation() {
    ComponentUtil value = null;
    if (cause instanceof SelleViaException) {
      // The deepest location wins; this exception's own location is used only when no deeper one
      // exists.
      value = ((SelleViaException)cause).findSourceLocation();
    }
    return value != null ? value : getSourceLocation();
  }

  public String getMessageText(boolean formatHtml) {
    String msg = getMessage();
    return formatHtml && msg != null ? StringUtil.toHtml(msg) : msg;
  }

  public boolean isNested() {
    // Unless a subclass overrides isNested, this is false at every level, because the bottom of
    // the recursion is a cause that is not a SelleViaException.
    return cause instanceof SelleViaException &&
            ((SelleViaException)cause).isNested();
  }

  public final String formatMessage(String title) {
    return formatMessage(title, false);
  }

  public final String formatMessage(String title, boolean formatHtml) {
    StringBuffer buf = new StringBuffer();
    appendMessage(buf, title, formatHtml);
    return buf.toString();
  }

  /**
   * Returns true once a template line has been written, and each outer level then returns at once
   * without adding its own text.
   */
  private boolean appendMessage(StringBuffer buf, String title,
                                boolean formatHtml) {
    // Text starts at the deepest exception; each outer level then appends its own detail and
    // template path after it.
    if (cause != null) {
      if (cause instanceof SelleViaException) {
        //NOTE: drill down
        if (((SelleViaException)cause).appendMessage(buf, title, formatHtml)) {
          return true;
        }
      } else {
        // A foreign cause prints as class name and message, e.g. "java.io.IOException: disk full".
        buf.append(cause.getClass().getName());
        String msg = cause.getMessage();
        if (msg != null) {
          buf.append(": ")
              .append(formatHtml ? StringUtil.toHtml(msg) : msg);
        }
      }
    } else {
      // use the passed title, otherwise this exception's own title
      //
      if (title == null) title = getTitle();
      // E.g. "SelleVia.XYZ Exception:" followed by the message on the next line.
      if (title != null) buf.append(title).append(':');

      String msg = getMessageText(formatHtml);
      if (StringUtil.isNotBlank(msg)) {
        // The newline is added only after earlier text, so with no title and an empty buffer the
        // message starts the output.
        if (buf.length() > 0) buf.append('\n');
        buf.append(msg);
      }
    }
    if (detail != null) {
      if (buf.length() > 0) {
        if (formatHtml) {
          if (!StringUtil.endsWith(buf, "</ul>") &&
                  !StringUtil.endsWith(buf, "</ol>")) {
            // append new line if not appending to a list
            //
            buf.append('\n');
          }
          //NOTE: separate with a line
          if (!hasDetailInChain()) appendSeparator(buf, 100);
        } else {
          buf.append('\n');
        }
      }
      // The detail prints its whole parent chain, one entry per line.
      buf.append(formatHtml ? StringUtil.toHtml(detail.getFullText()) : detail.getFullText());
    }
    if (templateRef != null) {
      // A node inside a template writes one "at Template: label (line n)" line and ends the
      // message; otherwise each node up the parent chain gets its own "at key" line.
      if (templateRef.getContainingTemplate() != null) {
        if (buf.length() > 0) buf.append('\n');
        String msg = StringUtil.format("at Template: %1%", templateRef.getContainingTemplate().getLabel());
        buf.append(formatHtml ? StringUtil.toHtml(msg) : msg);
        int minIdx = templateRef.getMinIndex();
        if (minIdx > 0) {
          StringUtil.appendFormat(buf, " (line %1%)", String.valueOf(minIdx));
        }
        return true;
      } else {
        TemplateNode node = templateRef;
        do {
          if (buf.length() > 0) buf.append('\n');
          buf.append("at ").append(node.getKey());
        } while ((node = node.getParentNode()) != null);
      }
    }
    return false;
  }

  /**
   * Uses the same drill-down as appendMessage, but no level stops the outer ones: each appends its
   * template path or detail. maxWidth sets how many dashes each separator line has.
   */
  public final StringBuffer appendTrace(StringBuffer sb, int maxWidth) {
    if (cause != null) {
      if (cause instanceof SelleViaException) {
        //NOTE: drill down
        ((SelleViaException)cause).appendTrace(sb, maxWidth);
      } else {
        sb.append(cause.getClass().getName());
        String msg = cause.getMessage();
        if (msg != null) sb.append(':').append(' ').append(msg);
        sb.append('\n');
      }
    } else {
      String title = getTitle();
      String msg = getMessage();
      if (msg != null) {
        sb.append(title).append(':').append('\n');
        // getSourceLocation returns null in this class, so the expression position appears only
        // when a subclass supplies one.
        appendLocation(sb, msg, getSourceLocation());
      } else {
        sb.append(title).append('\n');
      }
    }
    if (templateRef != null) {
      String text;
      if (detail != null) {
        // Detail text that already starts with "at " follows a single separator. Other detail text
        // sits between two separators, and the upper one is dropped when a deeper exception
        // without a template node already holds a detail.
        if ((text = detail.getDisplayText()).startsWith("at ")) {
          appendSeparator(sb, maxWidth);
          sb.append(text);
        } else {
          if (!hasDetailInChain()) appendSeparator(sb, maxWidth);
          sb.append(text);
          appendSeparator(sb, maxWidth);
        }
      } else {
        appendSeparator(sb, maxWidth);
      }

      TemplateNode node = templateRef;
      do {
        sb.append("at ");
        // Template nodes print their label. Other nodes print their key, followed by the
        // containing template's location and line when the index is positive.
        if (node instanceof Template) {
          sb.append("Template: ").append(((Template)node).getLabel());
        } else {
          sb.append(node.getKey());
          int lineNumber = node.getMinIndex();
          if (lineNumber > 0) {
            StringUtil.appendFormat(sb, " (%1%:%2%)", node.getContainingTemplate().getLocation(), 
                String.valueOf(lineNumber));
          }
        }
        // A node suffix goes on its own line, indented by three spaces.
        if ((text = node.getSuffix()) != null) sb.append("\n   ").append(text);
        sb.append('\n');
      } while ((node = node.getParentNode()) != null);
    } else if (detail != null) {
      if (!hasDetailInChain()) appendSeparator(sb, maxWidth);
      sb.append(detail.getDisplayText());
    }
    return sb;
  }

  private boolean hasDetailInChain() {
    SelleViaException e = this;
    // Stops at the first cause that has a template node or is not a SelleViaException, so only
    // details in that stretch count; this exception's own detail is not checked.
    while (e.cause instanceof SelleViaException &&
           ((SelleViaException)e.cause).templateRef == null) {
      e = (SelleViaException)e.cause;
      if (e.detail != null) return true;
    }
    return false;
  }

  static void appendLocation(StringBuffer sb, String text, ComponentUtil location) {
    sb.append(text);
    if (location != null) {
      sb.append(text.indexOf('\n') >= 0 ? '\n' : ' ');
      Namespace s = location.start;
      StringUtil.appendFormat(sb, "(expr: Ln %1%, Col %2%)",
              String.valueOf(s.line + 1), String.valueOf(s.column + 1));
    }
    sb.append('\n');
  }

  private static void appendSeparator(StringBuffer sb, int rows) {
    // Writes that many dashes on one line: appendTrace passes its maxWidth and appendMessage
    // passes 100.
    StringUtil.appendRepeated(sb, '-', rows).append('\n');
  }

  @Override
  public String toString() {
    int maxWidth = 80;
    SelleViaException e = this;
    // The trace uses a fixed width of 80 dashes per separator line.
    return appendTrace(new StringBuffer(), 80).toString();
  }
}
