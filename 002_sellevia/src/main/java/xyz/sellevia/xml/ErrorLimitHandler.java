/*
 * SAX error handler that prints recoverable errors to standard error with URI, line and message.
 * Each instance stops printing after maxErrors (10) errors. Warnings and fatal errors keep
 * DefaultHandler behavior.
 */
package xyz.sellevia.xml;

import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import xyz.sellevia.util.StringUtil;

final class ErrorLimitHandler extends DefaultHandler
{
   private static int maxErrors = 10;
   private int errorCount = 0;

   private ErrorLimitHandler()
   {
   }

   @Override
   public final void error(SAXParseException e)
   {
      if (errorCount >= maxErrors)
         return;
      // A null system ID prints as the word null, as in Error: URI=null Line=12: message.
      String sysid = (sysid = e.getSystemId()) != null ? sysid : "null";
      String msg = StringUtil.format("Error: URI=%1% Line=%2%: %3%", sysid, String.valueOf(e.getLineNumber()), e.getMessage());
      System.err.println(msg);
      ++errorCount;
   }

   ErrorLimitHandler(byte unused)
   {
      this();
   }
}
