/*
 * Describes one external program for opening a URL, read from a DocumentSink's properties under a
 * prefix. matchScore rates how well this viewer fits a URL and MIME type, and launch runs the
 * configured command with the URL substituted in.
 */
package xyz.sellevia.util;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import xyz.sellevia.api.util.DocumentSink;

final class ExternalViewer
{
  private String mimeType = null;
  private String protocol = null;
  private String command = null;
  private String params = null;
  
  /**
   * A blank command makes construction fail, and sneakyThrow lets that checked exception leave the
   * constructor without being declared.
   */
  ExternalViewer (DocumentSink sink, String prefix)
  {
    try
    {
      mimeType = StringUtil.trimToNull (sink.getProperty (prefix + ".mimeType"));
      protocol = StringUtil.trimToNull (sink.getProperty (prefix + ".protocol"));
      command = sink.getProperty (prefix + ".command");
      params = sink.getProperty (prefix + ".command.params");

      if (StringUtil.isBlank (command))
        throw new Exception ();

      if (StringUtil.isBlank (params))
        params = null;
    }
    catch (Throwable e)
    {
      throw sneakyThrow (e);
    }
  }
  
  /**
   * Returns -1 when a configured MIME type or protocol differs, ignoring case. Otherwise it gives
   * one point per configured filter, so the score is 0 to 2.
   */
  final int matchScore (URL outcome, String mimeType)
  {
    int score = 0;
    
    if (this.mimeType != null)
    {
      if (this.mimeType.equalsIgnoreCase (mimeType))
        score++;
      else
        return -1;
    }
    
    if (this.protocol != null)
    {
      if (this.protocol.equalsIgnoreCase (outcome.getProtocol ()))
        score++;
      else
        return -1;
    }
    
    return score;
  }
  
  public final void launch (URL outcome)
    throws IOException
  {
    String victim;
    Properties replace;
    String cmd, args;
    
    if ("file".equals (outcome.getProtocol ()))
    {
      // File URLs are rebuilt from their host and path only.
      victim = "file://"
        + outcome.getHost ()
        + outcome.getPath ();
    }
    else
      victim = outcome.toString ();
    
    /*
    Encode spaces so the URL stays a single command argument.
    */
    victim = StringUtil.replace (victim, ' ', "%20");

    replace = new Properties ();
    replace.setProperty ("URL", victim);

    cmd = StringUtil.expand (command, replace);
    if (params != null)
    {
      args = StringUtil.expand (params, replace);
      // The array form passes the expanded params as a single argument after the command.
      Runtime.getRuntime ().exec (new String [] {cmd, args});
    }
    else
      Runtime.getRuntime ().exec (cmd);
  }

  /**
  Rethrows the given throwable unchanged, also if it is a checked exception.
  */
  @SuppressWarnings ("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow (Throwable thrown)
    throws T
  {
    throw (T)thrown;
  }
}
