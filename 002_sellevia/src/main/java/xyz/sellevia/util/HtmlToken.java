/*
 * Holds one HTML parser event for HtmlSummarizer: text, an opening or standalone tag, or a closing
 * tag. text holds the raw characters or the tag re-serialized.
 */
package xyz.sellevia.util;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

final class HtmlToken
{
  int kind;
  String text;
  HTML.Tag tag;
  
  HtmlToken (String text)
  {
    kind = tTagText;
    this.text = text;
  }
  
  HtmlToken (int kind, HTML.Tag tag, MutableAttributeSet attr)
  {
    this.kind = kind;
    this.tag = tag;
    this.text = HtmlSummarizer.toOpenTag (tag, attr);
  }
  
  HtmlToken (HTML.Tag tag)
  {
    this.kind = tClose;
    this.tag = tag;
    this.text = HtmlSummarizer.toCloseTag (tag);
  }

  final static int tTagText = 0;
  final static int tOpen = 1;
  final static int tClose = 2;
  final static int tTag = 3;
}
