/*
 * Constant tables for styled HTML tags. TAG_IDS and TAG_STYLES run in the same order, and each
 * StyleAttribute carries the same id as the TAG_IDS entry at its index.
 */
package xyz.sellevia.element;

public interface HtmlStyleTable {
  int[] LEVELS = {2,3,4,5,6,7};
  int[] TAG_IDS = {
    /*code*/  0x20110001,
    /*pre*/   0x20120001,
    /*h1*/    0x20130001,
    /*h2*/    0x20140001,
    /*h3*/    0x20150001,
    /*h4*/    0x20160001,
    /*h5*/    0x20170001,
    /*h6*/    0x20180001
  };

  /**
   * Adding a tag means adding an entry at the same index here and in TAG_IDS.
   */
  Property[] TAG_STYLES = {
    /*code*/
      new StyleAttribute(0x20110001, "ehtml.tag.code.style",100),
    /*pre*/
      new StyleAttribute(0x20120001, "ehtml.tag.pre.style",100),
    /*h1*/
      new StyleAttribute(0x20130001, "ehtml.tag.h1.style",101),
    /*h2*/
      new StyleAttribute(0x20140001, "ehtml.tag.h2.style",101),
    /*h3*/
      new StyleAttribute(0x20150001, "ehtml.tag.h3.style",101),
    /*h4*/
      new StyleAttribute(0x20160001, "ehtml.tag.h4.style",101),
    /*h5*/
      new StyleAttribute(0x20170001, "ehtml.tag.h5.style",101),
    /*h6*/
      new StyleAttribute(0x20180001, "ehtml.tag.h6.style",101)
  };
}
