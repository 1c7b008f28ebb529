package xyz.sellevia.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Stack;
import java.util.Vector;

public final class PathUrlUtil
{
  private static String currentDirPrefix = "." + File.separator;
  private static String uncPrefix    = "" + File.separator + File.separator;
  
  /*
   * Character encoding utilities.
   */
  
  public static Charset charsetOf (String charsetName) throws UnsupportedEncodingException
  {
    Charset charset;
    // A charset that can only decode fails like an unsupported one. An illegal name throws
    // IllegalCharsetNameException from isSupported instead.
    if (!Charset.isSupported(charsetName) || 
        !(charset = Charset.forName(charsetName)).canEncode())
    {
      throw new UnsupportedEncodingException(charsetName);
    }
    return charset;
  }
  
  /**
   * Reads up to the first four bytes of the stream.
   */
  public static byte[] readHeaderBytes (InputStream in, int start, int len) throws IOException
  {
    byte[] header = new byte[4];
    // A single read call, so fewer than four bytes may come back even when more follow.
    int r = in.read(header, 0, 4);
    if (r != 4)  header = MathUtil.resize(header, Math.max(r, 0));
    return header;
  }
  
  /**
   * Appends the bytes of the stream as two lowercase hex digits each, a line break after every
   * 64 bytes. The first skip bytes are left out; a limit of -1 reads to the end of the stream.
   * Returns the number of bytes appended.
   */
  public static int appendHex (StringBuffer out, InputStream in, int skip, int limit) throws IOException
  {
    int count = 0;
    for (int b; (limit < 0 || count < limit) && (b = in.read()) >= 0; )
    {
      if (skip > 0) { skip--; continue; }
      if (count > 0 && count % 64 == 0) out.append('\n');
      StringUtil.appendHex(out, (byte) b);
      count++;
    }
    return count;
  }
  
  public static String readText (InputStream in) throws IOException
  {
    // Sizing by available() plus 2048 lets most streams fit without a resize. With 1000 available
    // the buffer holds 3048 bytes, doubling to 6096 once full.
    byte[] bb = new byte[2048 + in.available()];
    int olen = 0;  // offset and byte count read from input
    int clen;
    while ((clen = in.read(bb, olen, bb.length - olen)) >= 0)
    {
      // The buffer grows as soon as it is full, so read is never called with zero room, which
      // would return 0 without end.
      if ((olen += clen) == bb.length)
        bb = MathUtil.resize(bb, olen << 1);
    }
    // Decoded with the platform default charset; reading continues until end of stream.
    return new String(bb, 0, olen);
  }
  
  private static int appendAll (StringBuffer text, InputStream in) throws IOException
  {
    int total = 0;
    byte[] buf = new byte[2048];
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int len;
    while ((len = in.read(buf)) >= 0)
    {
      bytes.write(buf, 0, len);
      total += len;
    }
    text.append(bytes.toString());
    // Counts bytes, not appended characters.
    return total;
  }
  
  /**
   * Skips the specified number of bytes then appends the rest to the
   * output text buffer.
   * 
   * @return the total number of bytes appended.
   */
  public static int appendSkipping (StringBuffer text, InputStream in, int skip, int readLimit)
    throws IOException
  {
    int total = 0;
    // A short skip returns 0 with nothing appended.
    if (skip > 0 && in.skip(skip) != skip)
      return total;
    int c;
    while ((c = in.read()) >= 0)
    {
      StringUtil.appendByte(text, (byte) c);
      total++;
    }
    return total;
  }
  
  public static int readLittleEndian (InputStream in, int size)
  {
    try
    {
      int value = 0;
      int b;
      int shl = 0;
      while (--size >= 0 && (b = in.read()) >= 0)
      {
        // Least significant byte first: size 2 reading 0x34 then 0x12 gives 0x1234.
        value |= b << shl;
        shl += 8;
      }
      // size is still non-negative only if the stream ended early. That Exception, like any
      // IOException, escapes undeclared through sneakyThrow.
      if (size >= 0)  throw new Exception();
      return value;
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }
  
  public static void skipExactly (InputStream in, int size)
  {
    try
    {
      // Skipping fewer bytes than requested throws an undeclared Exception.
      if (in.skip(size) != size) throw new Exception();
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }
  
  public static void printLines (PrintStream stream, String data)
  {
    int k = 0;
    int len = data.length();
    int v;
    while ((v = data.indexOf('\n', k)) >= 0)
    {
      stream.println(data.substring(k, v));
      k = v + 1;
    }
    // A final fragment without '\n' is printed without a line terminator; empty lines are kept.
    if (k < len) stream.print(data.substring(k));
  }

  public static void printLinesPrefixed (PrintStream stream, String data, String ppfx, boolean reverse)
  {
    int k = 0;
    int len = data.length();
    int v;
    String line;
    while ((v = data.indexOf('\n', k)) >= 0)
    { 
      // Empty lines are dropped, and every printed line, the last included, gets a terminator.
      if (StringUtil.isNotEmpty(line = data.substring(k, v)))
        stream.println(StringUtil.prefixed(ppfx, line));
      k = v + 1;
    }
    if (k < len && StringUtil.isNotEmpty(line = data.substring(k)))
      stream.println(StringUtil.prefixed(ppfx, line));
  }
  
  /*
   * File-system utilities.
   */
  
  public static boolean copyFile (File src, File trg, boolean copyAttrs)
  {
    return copyFileWithBuffer(src, trg, null);
  }

  private static boolean copyFileWithBuffer (File src, File trg, byte[] buf)
  { 
    try
    {
      try (FileInputStream in = new FileInputStream(src);
           FileOutputStream out = new FileOutputStream(trg))
      {
        // 16 << 10 is 16384 bytes. copyTree passes one buffer down, so the whole tree shares it.
        if (buf == null)  buf = new byte[16 << 10];
        int len;
        while ((len = in.read(buf)) > 0)
          out.write(buf, 0, len);
      }
    }
    catch (Exception x)
    {
      // Any failure, including a missing source, yields false; a partly written target stays. An
      // existing target is truncated when opened.
      return false;
    }
    
    return true;
  }

  public static boolean writeStreamToFile
    (InputStream in, File trgFile, boolean overwrite)
  { 
    // With overwrite false, an existing target counts as success and the stream is left unread.
    if (!overwrite && trgFile.exists())  return true;
    
    try
    {
      try (FileOutputStream out = new FileOutputStream(trgFile))
      {
        byte[] buf = new byte[16 << 10];
        int len;
        while ((len = in.read(buf)) > 0)
          out.write(buf, 0, len);
      }
    }
    catch (Exception x)
    {
      return false;
    }
    
    return true;
  }
  
  public static File downloadTo (URL url, File dir, boolean reload)
  {
    if (url == null)  return null;
    
    File trg = new File(dir, fileNameOf(url));
    if (!reload && trg.exists())  return trg;
    FileOutputStream out = null;
    try
    { 
      try (InputStream in = url.openStream())
      { 
        // The URL is opened first, so an unreachable URL creates no directory.
        if (!dir.exists() && !dir.mkdirs()) return null;
        out = new FileOutputStream(trg);
        byte[] buf = new byte[16 << 10];
        int len;
        while ((len = in.read(buf)) > 0)  out.write(buf, 0, len);
        // Clearing out after a successful close keeps the handler below from deleting a complete
        // file if closing the input then fails.
        out.close();  out = null;
      }
      
      return trg;
    }
    catch (IOException iox)
    {
      // out is non-null only when the copy itself failed. The partial file is closed and deleted.
      if (out != null)
      {
        try
        {
          out.close();
        }
        catch (IOException ignoreIOX) { }
        trg.delete();
      }
      return null;
    }
  }
  
  /**
   * Copies the entire tree under the source dir to the target dir.
   * @param src source directory, must exist to copy
   * @param trg target directory, will be created if necessary
   * @param nested true to copy all subtrees
   * @param excluded list of directory paths to exclude (interpreted relative to <code>src</code>)
   * @param buf optional copy buffer
   * @return the count of files copied
   */
  public static int copyTree
    (File src, File trg, boolean nested, String[] excluded, byte[] buf)
  {
    File[] srcFiles;
    if ((srcFiles = src.listFiles()) == null)  return 0;
    int count = 0;
    boolean trgExists = trg.exists();
    File srcFile, trgFile;
    Next:
    for (int i=0; i < srcFiles.length; i++)
    {
      // Hidden files and directories are skipped.
      if ((srcFile = srcFiles[i]).isHidden())
        continue;
      
      trgFile = new File(trg, srcFile.getName());
      if (srcFile.isDirectory())
      {
        if (nested)
        {
          if (excluded != null)
          {
            // The same array is passed down unchanged, so exclusions resolve against the current
            // src at each level: "build" skips a subdirectory named build at any depth.
            int n = excluded.length;
            while (--n >= 0)
              if (srcFile.equals(new File(src, excluded[n])))
                continue Next;
          }
          
          if (buf == null)  buf = new byte[16 << 10];
          count += copyTree(srcFile, trgFile, nested, excluded, buf);
        }
      }
      else
      {
        // The target directory is created only when a file is about to be copied into it, so
        // directories holding no files leave nothing behind. If creation fails, copying stops and
        // the count so far is returned.
        if (!trgExists)
        {
          if (!trg.mkdirs())  return count;
          trgExists = true;
        }
        if (buf == null)  buf = new byte[16 << 10];
        if (copyFileWithBuffer(srcFile, trgFile, buf))
          count++;
      }
    }
    return count;
  }
  
  /**
   * Renames the file to "name~N", where N is one more than the highest
   * number of the existing backups.
   */
  public static boolean backupFile (File file)
  {
    if (!file.exists())  return false;
    File dir = file.getParentFile();
    if (dir == null)  return false;
    StringBuffer buf = new StringBuffer(file.getName());
    int ofs1 = buf.length();
    String bkfPfx = buf.append('~').toString().toUpperCase();
    int ofs2 = ofs1 + 1;
    int bkfNum = 0;
    String[] files = dir.list();
    for (int i = files.length; --i >= 0;)
    {
      String file2;
      if ((file2 = files[i]).toUpperCase().startsWith(bkfPfx))
      {
        try
        {
          // Suffixes that are not integers are skipped; a negative number never raises the
          // maximum.
          int num = Integer.parseInt(file2.substring(ofs2));
          if (bkfNum < num)
          {
            buf.setLength(ofs1);
            File bkFile;
            // The candidate is rebuilt with the exact case of the file's name and compared with
            // File.equals, which follows the file system's case rule. With "a.txt~1" and "A.TXT~3"
            // present, a case-insensitive system yields "a.txt~4" and a case-sensitive one
            // "a.txt~2".
            if ((bkFile = new File(dir, buf.append(file2.substring(ofs1)).toString())).equals(new File(dir, file2)))
              bkfNum = num;
          }
        }
        catch (NumberFormatException ignored) { }
      }
    }
    buf.setLength(ofs1);
    String bkfName = buf.append('~').append(String.valueOf(bkfNum + 1)).toString();
    // The original is moved away, not copied. Returns false if the rename fails.
    return file.renameTo(new File(dir, bkfName));
  }
  
  /*
   * Property handling utilities.
   */

  public static Properties loadPropertiesFromFile (Properties defaults,
    File propFile) throws IOException
  {
    Properties p = new Properties(defaults);
    if (propFile != null)
    {
      try (FileInputStream in = new FileInputStream(propFile))
      {  p.load(in);  }
    }
    return p;
  }

  public static Properties loadPropertiesFromUrl (Properties defaults,
    URL propUrl) throws IOException
  {
    Properties p = new Properties(defaults);
    if (propUrl != null)
    {
      try (InputStream in = propUrl.openStream())
      {  p.load(in);  }
    }
    return p;
  }
  
  /*
   * Document utilities.
   */
  
  public static String expandDocIncludes (String content, URL docUrl)
  {
    return expandIncludes(new StringBuffer(), 
      content, docUrl, null, null, null).toString();
  }
  
  /**
   * @param buf output buffer
   * @param content source document text
   * @param includePath stack of docs included in doc's include path
   * @param includeMap cache of loaded docs keyed by url
   * @param buf2 text read buffer for docs to be loaded (optional)
   * @return buf
   */
  private static StringBuffer expandIncludes
    (StringBuffer buf, String content, URL docUrl,
     Stack   includePath, HashMap   includeMap, StringBuffer buf2)
  { 
    String thisDir = null;
    
    int start, k0, k1;
    String key;
    // Each "${" pairs with the first '}' after it. An unclosed "${" ends the scan, and the rest of
    // the content is copied as is.
    for (start = 0; (k0 = content.indexOf("${", start)) >= 0 && 
           (k1 = content.indexOf('}', k0)) >= 0; start = k1 + 1)
    {
      buf.append(content.substring(start, k0));
      
      key = content.substring(k0 + 2, k1).trim();
      
      // The key is already trimmed, so "${include}" or "${ include }" alone does not match and is
      // copied through like an unknown key.
      if (key.startsWith("include "))
      {
        key = key.substring(8).trim();
        if (key.length() > 0)
        {
          try
          {
            URL referenced = new URL(docUrl, key);
            if (includePath != null)
            { 
              // includePath holds the chain of documents being expanded. Finding the URL on it
              // means the document would include itself again, so an error marker is written
              // instead of recursing forever.
              if (includePath.search(referenced) >= 0)
              {
                StringUtil.appendFormatted(buf, "${include error: Cycled doc URL: %1%}", referenced.toString());
                continue;
              }
            }
            else includePath = new Stack();
            
            // check cache for referenced doc
            String text;
            // The cache is keyed by URL, so a document included several times is read once.
            if (includeMap != null && null != (text = (String) includeMap.get(referenced)))
            {
              // use text in cache
            }
            else
            { 
              // read text from url
              if (buf2 != null)  buf2.setLength(0);
              else  buf2 = new StringBuffer();
              try (InputStream refStrm = referenced.openStream())
              { appendAll(buf2, refStrm);  }
              
              // set text and put to cache
              text = buf2.toString();

              if (includeMap == null)  includeMap = new HashMap();
              includeMap.put(referenced, text);
            }
            // recursively expand includes in referenced text
            includePath.push(referenced);
            expandIncludes(buf, text, referenced, includePath, includeMap, buf2);
            includePath.pop();
            continue;
          }
          catch (IOException iox)
          {
            // A read failure is written inline as an "${include error: ...}" marker with the
            // message HTML-escaped, and expansion continues.
            StringUtil.appendFormatted(buf, "${include error: %1%}", StringUtil.escapeHtml(iox.toString()));
            continue;
          }
        }
      }
      else if (key.equals("this_dir"))
      {
        if (thisDir == null)
        { 
          try
          {
            if ((thisDir = new URL(docUrl, ".").toString()).endsWith("/"))
              thisDir = thisDir.substring(0, thisDir.length()-1);
          }
          catch (IOException ioxThisDirURL) { }
        }
        buf.append(thisDir);
        continue;
      }
      
      // Unrecognized keys are copied back unchanged, braces included.
      buf.append(content.substring(k0, k1 + 1));
    }
    buf.append(content.substring(start));
    
    return buf;
  }

  private static StringBuffer appendDocs
    (StringBuffer buf, URL[] docURLs, String sep)
  {
    if (docURLs == null)  return buf;
    
    HashMap docMap = new HashMap();
    StringBuffer docText = new StringBuffer();

    String text;
    URL url;
    // Non-zero means the text before the next document is nonempty and needs a separator. Existing
    // buffer text makes the first document separated too.
    byte boundaryLock = (buf.length() > 0) ? (byte) 1 : (byte) 0;
    for (int i = 0; i < docURLs.length; i++)
    {
      if ((url = docURLs[i]) != null)
      {
        try
        {
          // fetch/cache content, making note whether last doc was nonempty
          if ((text = (String) docMap.get(url)) == null)
          {
            docText.setLength(0);
            try (InputStream in = url.openStream())
            {  appendAll(docText, in);  }
            text = docText.toString();
            // The same map is handed to expandIncludes, so documents fetched as includes and as
            // entries are each read once per call. docText doubles as its read buffer only after
            // its content is copied into text.
            docMap.put(url, text);
          }
          
          // An empty document adds nothing and clears the flag, so the document after it gets no
          // separator.
          if (text.length() > 0)
          {
            // visual delimiter
            if (boundaryLock != 0)
            {
              // A document starting with a heading tag ("<h") gets no separator.
              if (sep != null && !text.startsWith("<h"))
                buf.append(sep);
            }
            // expand includes
            expandIncludes(buf, text, url, null, docMap, docText);
            boundaryLock = 1;
          }
          else boundaryLock = 0;
        }
        catch (IOException iox)
        {
          // A failed fetch is shown as text, preceded by the separator or "<p>" when something
          // came before, and counts as content for the next separator.
          if (boundaryLock != 0)
          {
            // visual delimiter
            buf.append(StringUtil.isNotEmpty(sep) ? sep : "<p>");
          }
          StringUtil.appendText(buf, iox.toString(), false);            
          boundaryLock = 1;
        }
      }
    }
    return buf;
  }
  
  public static StringBuffer appendDocsParagraphs (StringBuffer buf, URL[] docURLs)
  {
    return appendDocs(buf, docURLs, "<p>");
  }
  
  public static StringBuffer appendResourceDoc
    (StringBuffer buf, Class loaderCap, String docRF, String sep)
  { 
    return appendDocs(buf, new URL[]{findResource(loaderCap, docRF)}, sep);
  }
  
  public static String joinDocs (URL[] docURLs)
  {
    return appendDocs(new StringBuffer(), docURLs, "<p>").toString();
  }
  
  public static String joinResourceDocs (Class loaderCap, String docRFn)
  {
    // Names are separated by ';'. A name that cannot be found becomes a null URL, which appendDocs
    // skips silently.
    List docRFns = StringUtil.split(docRFn, ';');
    URL[] docURLs = new URL[docRFns.size()];
    for (int i = 0; i < docURLs.length; i++)
      docURLs[i] = findResource(loaderCap, (String) docRFns.get(i));
    return joinDocs(docURLs);
  }  
  
  /*
   * URL utilities.
   */

  public static String urlDecode (String url)
  { 
    int k, ofs = 0;
    // Only percent escapes are decoded, and '+' stays as is. Input without '%' is returned
    // unchanged.
    if (url.indexOf('%') < 0)  return url;
    
    int tlen = url.length();
    // Each collected byte consumes at least one input character, so the byte buffer never
    // outgrows the input length.
    byte[] bb = new byte[tlen];
    int boff = 0;
    StringBuffer buf = new StringBuffer(tlen);
    // Runs of consecutive "%XX" escapes are collected as bytes and decoded together as UTF-8, so
    // multi-byte characters survive: "%C3%A9" becomes "é".
    while ((k = url.indexOf('%', ofs)) >= 0)
    {
      if (ofs < k)
      {
        if (boff > 0)
        {
          try
          {
            buf.append(new String(bb, 0, boff, "utf-8"));
          }
          catch (UnsupportedEncodingException ignored) { }
          boff = 0;
        }
        buf.append(url.substring(ofs, k));
      }
      ofs = k + 1;
      if ((k=k+3) <= tlen)
      {
        try
        {
          bb[boff] = (byte) Integer.parseInt(url.substring(ofs, k), 16);
          boff++;
          ofs = k;
          continue;
        }
        catch (NumberFormatException ignored) { }
      }
      // A '%' not followed by two hex digits is kept literally.
      bb[boff++] = (byte) '%';
    }
    
    if (boff > 0)
    {
      try
      {
        buf.append(new String(bb, 0, boff, "utf-8"));
      }
      catch (UnsupportedEncodingException ignored) { }
    }
    buf.append(url.substring(ofs));
    
    return buf.toString();
  }
  
  public static boolean isUrl (String url)
  { 
    URL u = null;
    try
    {
      // True only when java.net.URL accepts the decoded string, which needs a known protocol. A
      // Windows path such as "C:\x" fails because "c" has no protocol handler.
      u = new URL(urlDecode(url));
    }
    catch (MalformedURLException malfu) { }
    if (u != null)  return true;
    else            return false;
  }
  
  public static boolean isFilePath (String pathOrName)
  {
    if (StringUtil.hasPrefix(pathOrName, "res:") ||
        StringUtil.hasPrefix(pathOrName, "urn:") ||
        isUrl(pathOrName))  return false;
    try
    {
      File f = new File(pathOrName);
      // The result is unused; the call only throws for paths the file system cannot express. The
      // file need not exist.
      String canonicalPath = f.getCanonicalPath();
      return true;
    }
    catch (IOException iox)
    {
      return false;
    }
  }
  
  public static boolean isLocalFileUrl (String name)
  { 
    URL url = toUrlOrFile(name, true);
    if (url == null)  return false;
    String host;
    if (url.getProtocol().equals("file") && 
        ((host = url.getHost()) == null || host.length() == 0))
    {
      return true;
    }
    return false;
  }
  
  /**
   * Converts a URL to a file object.  If the URL is not a local file
   * URL, null is returned.
   */
  public static File fileFromUrl (URL fileUrl)
  {
    File f = null;
    String host;
    if (fileUrl.getProtocol().equals("file") && 
        ((host = fileUrl.getHost()) == null || host.length() == 0))
    {
      f = new File(fileUrl.getFile().replace('/', File.separatorChar));
    }
    return f;
  }
  
  /**
   * Converts a plain text path or a string containing a file URL reference
   * to a file object.  If the string does not represent a local file 
   * reference, null is returned.
   */
  public static File toFile (String pathOrUrl)
  { 
    File f = null;
    String v = pathOrUrl.trim();
    if (v.length() > 0)
    {
      // "file:" is matched case-insensitively. Such a URL yields a File only when its host is
      // empty, otherwise null.
      if (v.toLowerCase().startsWith("file:"))
      {
        URL fUrl;
        if ((fUrl = toUrlOrFile(v, true)) != null)
        {
          String host;
          if ((host = fUrl.getHost()) == null || host.length() == 0)
            f = new File(fUrl.getFile().replace('/', File.separatorChar));
        }
      }
      else
      {
        v = PathUrlUtil.normalizeSeparators(v);
        f = new File(v);
        // On Windows a path starting with a separator is rooted but not absolute. It is left as
        // is, so it stays on the current drive.
        if (!f.isAbsolute() && 
            !v.startsWith(File.separator) && 
            !v.startsWith("."))
        {
          // The "./" prefix keeps the path relative but gives a bare name a parent, so
          // getParentFile() of "a.txt" yields "." instead of null.
          f = new File(currentDirPrefix + v);
        }
      }
    }
    return f;
  }
  
  /**
   * Converts a path to a file URL.  If the path is an absolute path,
   * a complete URL is returned.  If it is a relative path, a relative
   * URL is returned instead.
   * <p>
   * The argument is not required to be "normalized," although 
   * <code>File.separatorChar</code> may matter.
   */
  public static String toFileUrl (String path)
  {
    File f = new File(path.replace('/', File.separatorChar));
    String url = f.toURI().toASCIIString();
    if (!f.isAbsolute())
    { 
      // strip absolute prefix determined by java File for relative path input
      File abspf = new File("");
      // new File("") is the current directory, whose URI ends in '/', e.g. "file:/home/u/".
      // Stripping it turns "file:/home/u/sub/a.txt" into "sub/a.txt". "../x" stays "../x" because
      // the absolute form is not normalized.
      String fprefix = abspf.toURI().toASCIIString();
      if (url.startsWith(fprefix))
        return url.substring(fprefix.length());
    }
    return "file://" + url.substring(5);
  }
  
  /**
   * Resolves a path or URL relative to the specified (absolute) base path/URL.
   * 
   * @param ctxUrl an absolute URL
   * @param urlOrFilePath a relative URL or file path
   * @param fb true to support fallback against java.io.File and return null
   * on error; otherwise, return null on error without fallback
   * 
   * @return null if arguments are invalid or fallback encountered an exception
   * derived from java.io.File
   */
  public static URL resolveUrl (URL ctxUrl, String urlOrFilePath, boolean fb)
  { 
    URL v = null;
    if (StringUtil.isNotEmpty(urlOrFilePath))
    {
      try
      {
        v = new URL(ctxUrl, urlDecode(urlOrFilePath.replace(File.separatorChar, '/')));
      }
      catch (MalformedURLException malfu)
      {
        if (fb)
        {
          try
          {
            // A relative path without a context, such as "docs/a.xml", is not a valid URL and
            // lands here, becoming a file URL under the current directory.
            File file = new File(PathUrlUtil.absolutePathOf(urlOrFilePath));
            // The result is unused; the call only filters out paths for which getCanonicalPath
            // throws.
            String s = file.getCanonicalPath();
            v = file.toURL();
          }
          catch (IOException iox) { }
        }
      }
    }
    return v;
  }
  
  /**
   * Converts a URL string or file path to a URL object.
   */
  public static URL toUrlOrFile (String urlOrFilePath, boolean fb)
  { 
    URL v = null;
    if (StringUtil.isNotEmpty(urlOrFilePath))
    {
      try
      {
        v = new URL(urlDecode(urlOrFilePath));
      }
      catch (MalformedURLException urlmfx)
      {
        try
        {
          File file = new File(PathUrlUtil.absolutePathOf(urlOrFilePath));
          String s = file.getCanonicalPath();
          v = file.toURL();
        }
        catch (IOException iox) { }
      }
    }
    return v;
  }
  
  public static URL toUrl (String url)
  { 
    return toUrlOrFile(url, true);
  }
  
  /**
   * Resolves a resource reference relative to the specified
   * base URL, to an absolute URL.
   * @param context a URL that provides content context for the reference
   * @param resRef a URL or file path, possibly relative to the context;
   * a reference starting with "res:" is resolved by
   * <code>Class.getResource</code> against <code>resContextCls</code>
   * @param resContextCls context class for resolution of "res:" references
   * @param fallback true to support fallback against java.io.File
   * 
   * @return null if the reference is empty, a "urn:" reference or not resolvable
   * @throws FileNotFoundException if a "res:" resource is not found
   */
  public static URL resolveResource
    (URL context, String resRef, Class resContextCls, boolean fallback)
      throws FileNotFoundException, MalformedURLException
  { 
    URL resUrl = null;
    if (StringUtil.isNotEmpty(resRef))
    {
      // special resource/object URN types
      if (StringUtil.hasPrefix(resRef, "urn:"))
        return null;
      
      // resolve ambient runtime resources
      if (StringUtil.hasPrefix(resRef, "res:"))
      { 
        resRef = resRef.substring(4).replace(File.separatorChar, '/');
        if ((resUrl = resContextCls.getResource(resRef)) == null)
        {
          final String message;
          {
            String rfn = resRef;
            if (!rfn.startsWith("/"))
            { 
              /* Prefix the package path of the top-level class for the
               * error message. */
              Class ownerCls = resContextCls;
              // Class.getResource resolves a name without a leading '/' against the package of the
              // class, array types unwrapped. The message rebuilds that path so it shows what was
              // searched: class a.b.Outer$Inner with "img/x.png" reports "/a/b/img/x.png".
              while (ownerCls.isArray())
                ownerCls = ownerCls.getComponentType();
              Class toplevelCls;
              while ((toplevelCls = ownerCls.getDeclaringClass()) != null)
                ownerCls = toplevelCls;
              StringBuffer pkgPath = new StringBuffer();
              pkgPath.append('/');
              String pkg = ownerCls.getName();
              int pdot;
              if ((pdot = pkg.lastIndexOf('.')) >= 0)
                pkg = pkg.substring(0, pdot);
              if (pkg.length() > 0)
                pkgPath.append(pkg.replace('.', '/')).append('/');
              pkgPath.append(rfn);
              rfn = pkgPath.toString();
            }
            message = "Resource not found:\n" + rfn;
          }
          
          throw new FileNotFoundException(message);
        }
      }
      
      // otherwise resolve ambient non-runtime resources
      else
      {
        try
        {
          // Separators are converted only when resolving against a context. Without one the
          // reference must be an absolute URL or use the fallback below.
          resUrl = (context != null) ?
            new URL(context, urlDecode(resRef.replace(File.separatorChar, '/'))) :
            new URL(urlDecode(resRef));
        }
        catch (MalformedURLException malfu)
        {
          if (fallback)  // java.io.File fallback
          {
            File file = new File(PathUrlUtil.absolutePathOf(resRef));
            resUrl = file.toURL();
          }
        }
      }
    }
    return resUrl;
  }
  
  private static URI toUri (String url)
  { 
    URI uri;
    try
    {
      // Parsed strictly first, so a valid URI is kept verbatim, escapes included.
      uri = new URI(url);
    }
    catch (URISyntaxException urisx)
    {
      String s = url.replace(File.separatorChar, '/');
      // '%' must be escaped before spaces. In the other order the '%' of each new "%20" would turn
      // into "%2520". Example: "my file%.txt" becomes "my%20file%25.txt".
      s = StringUtil.replaceChar(s, '%', "%25");
      s = StringUtil.replaceChar(s, ' ', "%20");
      try
      {
        uri = new URI(s);
      }
      catch (URISyntaxException uriesx)
      {
        // Last resort: an absolute file URI built from the platform path, so this method never
        // returns null.
        uri = new File(url.replace('/', File.separatorChar)).toURI();
      }
    }
    return uri;
  }
  
  /**
   * Resolves an object reference against a context.  A relative reference
   * is resolved against a hierarchical context URI, or as a URL against an
   * opaque "jar" context.
   * 
   * @param objectRef a URI string (universal object reference)
   * @param context a URI string that provides content context for the reference
   * 
   * @return the resolved URI
   */
  public static URI resolveUri (String objectRef, String context)
  { 
    URI uri = toUri(objectRef);
    if (!uri.isAbsolute() && StringUtil.isNotEmpty(context))
    {
      URI ctx = toUri(context);
      if (ctx.isOpaque())
      {
        // URI.resolve leaves a relative reference unchanged against an opaque base. A "jar:"
        // context therefore goes through java.net.URL, whose jar handler resolves against the
        // entry path. Other opaque schemes leave the reference unresolved.
        if (ctx.getScheme().equals("jar"))
        { 
          try
          {
            URL resUrl = resolveUrl(ctx.toURL(), objectRef, false);
            if (resUrl != null)
              uri = new URI(resUrl.toString());
          }
          catch (MalformedURLException | URISyntaxException ignored) { }
        }
      }
      else  uri = ctx.resolve(uri);
    }
    return uri;
  }
  
  public static String fileNameOf (URL url)
  {
    File file = new File(url.getFile().replace('/', File.separatorChar));
    return file.getName();
  }
  
  public static String packageDirOf (Class cls)
  { 
    /*
     * If the fully qualified name of the given class is the 
     * string
     *   "foo.bar.X"
     * then this method searches for the resource
     *   "/foo/bar/X.class"
     * . . . and returns the canonical path of the directory containing
     * that file (or the jar containing it), ending with a separator.
     */
    
    String fqn = cls.getName();
    // A nested class keeps its '$' name, which is also its class file name: "a.B$C" looks up
    // "/a/B$C.class".
    String cfn = fqn.replace('.', '/') + ".class";
    if (!cfn.startsWith("/"))  cfn = "/" + cfn;
    
    URL url = cls.getResource(cfn);
    String glue = File.separator;
    String urlPath = url.getPath();
    // Decoding turns "%20" back into spaces so the path matches the file system.
    urlPath = urlDecode(urlPath);
    
    urlPath = urlPath.replace('/', File.separatorChar);
    // For a class in a jar, getPath gives "file:/lib/x.jar!/a/B.class". The "file:" prefix is
    // dropped here and the path is cut at '!' below, leaving the jar file, whose directory is
    // returned.
    if (urlPath.toLowerCase().startsWith("file:"))
      urlPath = urlPath.substring(5);

    // for a jar URL, keep the path of the jar file itself
    if (url.getProtocol().equals("jar"))
      urlPath = urlPath.substring(0, urlPath.indexOf('!'));
    
    try
    {
      File file = new File(urlPath);
      file = file.getParentFile();
      String canonicalPath = file.getCanonicalPath();
      if (!canonicalPath.endsWith(glue))
        canonicalPath += glue;
      return canonicalPath;
    }
    catch (IOException iox)
    {
      // Failure gives an empty string rather than an exception.
      return  StringUtil.EMPTY;
    }
  }
  
  /**
   * Attempts to locate a resource relative to the jar or loader file system 
   * containing the specified loader given class.
   * 
   * @param loaderCap a class loaded using the container of the desired resource
   * @param rfn resource file name, taken as absolute ("/" is prepended if missing)
   * 
   * @return a URL that refers to the resource
   */
  public static URL findResource (Class loaderCap, String rfn)
  {
    rfn = rfn.replace(File.separatorChar, '/');
    // The leading '/' makes Class.getResource treat the name as absolute, not relative to the
    // package of loaderCap.
    if (!rfn.startsWith("/"))  rfn = "/" + rfn;
    
    return loaderCap.getResource(rfn);
  }
  
  /**
   * Attempts to open a resource relative to the specified loader cap class.
   * 
   * @param loaderCap a class loaded using the container of the desired resource
   * @param rfn resource-relative (not loaderCap-relative) file name
   * 
   * @return a stream for reading the resource data
   * @throws IOException if the resource cannot be found
   * @see #findResource(Class,String)
   */
  public static InputStream openResource (Class loaderCap, String rfn)
    throws IOException
  {
    URL url = findResource(loaderCap, rfn);
    if (url == null)
      throw new IOException("Resource file not found: " + rfn);
    return url.openStream();
  }
  
  /**
   * Attempts to load a resource relative to the loaderCap-carrying jar or loader
   * file system and copy it to the given file, unless that file already exists.
   * @param loaderCap a class loaded using the desired container
   * @param rfn resource-relative file name
   * @param destDir destination file
   * @param useDestName not used
   * 
   * @return true if the destination file already exists or the resource
   * was copied to it
   * 
   * @see #findResource(Class,String)
   */
  public static boolean extractResource
    (Class loaderCap, String rfn, File destDir, boolean useDestName)
  { 
    try
    {
      // The resource is opened before the existence check, so a missing resource returns false
      // even if destDir exists. Otherwise an existing destDir is left untouched and reported as
      // success.
      try (InputStream in = openResource(loaderCap, rfn))
      { return writeStreamToFile(in, destDir, false);  }
    }
    catch (IOException iox)
    { return false;  }
  }
  
  /**
   * Extracts the contents of a file-styled resource path relative to a
   * specified loader-cap class' context into a string by reading the
   * resource data stream.
   * 
   * @param loaderCap a class loaded using the desired resource container
   * @param rfn a standard relative resource file name 
   * @return text content or empty string
   */
  public static String readResourceText (Class loaderCap, String rfn)
  { 
    try
    {
      try (InputStream in = openResource(loaderCap, rfn))
      { return readText(in);  }
    }
    catch (IOException iox)
    {  return  StringUtil.EMPTY;  }
  }
  
  public static ExtensionFileFilter newPathSpec (String base, String pattern)
  {
    return new ExtensionFileFilter(base, pattern);
  }
  
  public static ExtensionFileFilter newPathSpecs (String[] basePaths, String pattern)
  {
    return new ExtensionFileFilter(basePaths, pattern);
  }
  
  /*
   * File-system convenience methods.
   */

  public static String findExistingDir (String dirPath, String defaultPath)
  {
    // Walks up to the nearest existing directory. defaultPath only has to exist; "." is the last
    // resort.
    for (String path = dirPath; path != null; 
         path = new File(path).getParent())
    {
      File dir = new File(path);
      if (dir.isDirectory() && dir.exists())
        return path;
    }
    if (defaultPath != null &&
        new File(defaultPath).exists())
    {
      return defaultPath;
    }
    return ".";
  }
  
  public static String parentDirOf (String path)
  {
    path = path.trim();
    // "/" strips to "" and yields null.
    while (path.endsWith(File.separator))
      path = path.substring(0, path.lastIndexOf(File.separator));
    return new File(path).getParent();
  }
  
  public static void ensureParentDir (File file)
  {
    File f;
    if ((f = file.getParentFile()) != null)
      f.mkdirs();
  }
  
  private static String[] splitPath (String path)
  {
    List split = new ArrayList();
    int end, ofs = 0;
    // A UNC path keeps "\\host" as its first segment. "/usr/lib" gives ["", "usr", "lib"]; the
    // empty first segment stands for the root. A trailing separator gives a trailing empty
    // segment.
    if (path.startsWith(uncPrefix))
      end = path.indexOf(File.separator, 2);
    else
      end = path.indexOf(File.separator);
    while (end >= 0)
    {
      split.add(path.substring(ofs, end).trim());
      end = path.indexOf(File.separator, (ofs = end+1));
    }
    split.add(path.substring(ofs).trim());
    return (String[]) split.toArray(new String[split.size()]);
  }
  
  private static String[] normalizedSegments (File f)
  {
    String[] segs = splitPath(f.getAbsolutePath());
    int k = 0;
    int t = 0;
    // The path was made absolute, so the first segment is the root. r counts kept segments after
    // it, and ".." pops one only when r > 0, so "/../a" becomes "/a".
    int r = -1;
    while (k < segs.length)
    {
      String part = segs[k++];
      if (part.equals("."))
        continue;
      if (part.equals(".."))
      {
        if (r >= 0)
        {
          if (r > 0)
          {  r--; t--;  }
          continue;
        }
      }
      else  r++;
      segs[t++] = part;
    }
    if (t < k)
    {
      String[] s = new String[t];
      System.arraycopy(segs, 0, s, 0, t);
      segs = s;
    }
    return segs;
  }
  
  /**
   * Collapses "." and ".." among the first last entries in place and joins them. Entries from last
   * on stay untouched, which globFiles relies on. ["", "a", "..", "b"] gives "/b"; ["", ""] gives
   * "/".
   */
  private static String joinSegments (String[] segs, int last)
  {
    int k = 0;
    int t = 0;
    int r = -1;
    while (k < last)
    {
      String part = segs[k++];
      if (part.equals("."))
        continue;
      if (part.equals(".."))
      {
        if (r >= 0)
        {
          if (r > 0)
          {  r--; t--;  }
          continue;
        }
      }
      else  r++;
      segs[t++] = part;
    }
    StringBuffer buf = new StringBuffer();
    for (int i=0; i < t; i++)
    {
      if (i > 0)  buf.append(File.separatorChar);
      buf.append(segs[i]);
    }
    return buf.toString();
  }
  
  public static String canonicalPathOf (File f)
  {
    // Purely lexical: symbolic links are not resolved and the file need not exist.
    String[] segs = splitPath(f.getAbsolutePath());
    return joinSegments(segs, segs.length);  // restore absolute path string
  }
  
  public static String absolutePathOf (String fpath)
  {
    File f;
    // Null or blank input stands for the current directory. With current directory "/w", "a/../b"
    // gives "/w/b".
    fpath = (fpath != null) ? fpath.trim() :  StringUtil.EMPTY;
    if (fpath.length() > 0)
    {
      fpath = normalizeSeparators(fpath);
      f = new File(fpath);
      if (!f.isAbsolute() && 
          !fpath.startsWith(File.separator) && 
          !fpath.startsWith("."))
      {
        f = new File(currentDirPrefix + fpath);
      }
    }
    else
    {
      f = new File(".");
    }
    String[] segs = splitPath(f.getAbsolutePath());
    return joinSegments(segs, segs.length);  // restore absolute path string
  }
  
  public static String dirPathOf (String fpath)
  {
    fpath = absolutePathOf(fpath);
    return fpath.endsWith(File.separator) ? fpath : fpath + File.separator;
  }
  
  public static String normalizeSeparators (String fpath)
  {
    // Both '/' and '\' become File.separatorChar, so a backslash cannot survive as a file-name
    // character on Unix.
    if (File.separatorChar != '\\')
      fpath = fpath.replace('\\', File.separatorChar);
    if (File.separatorChar != '/')
      fpath = fpath.replace('/', File.separatorChar);
    return fpath;
  }
  
  public static String relativizeStrings (String basePath, String filePath)
  { 
    File base, file;
    
    basePath = (basePath != null) ? basePath.trim() :  StringUtil.EMPTY;
    if (basePath.length() > 0)
    {
      base = new File(basePath);
      if (!base.isAbsolute() && !basePath.startsWith("."))
        base = new File(currentDirPrefix + basePath);
    }
    else
      base = new File(".");
    
    filePath = (filePath != null) ? filePath.trim() :  StringUtil.EMPTY;
    if (filePath.length() > 0)
    {
      file = new File(filePath);
      if (!file.isAbsolute() && 
          !filePath.startsWith(File.separator) && 
          !filePath.startsWith("."))
      {
        file = new File(currentDirPrefix + filePath);
      }
    }
    else
      file = new File(".");
    
    // convert to relative path
    return relativize(base, file);
  }
  
  public static String relativize (File base, File file)
  { 
    String[] baseSegs;
    baseSegs = normalizedSegments(base);
        
    String[] fileSegs;
    fileSegs = normalizedSegments(file);
    
    // find number of common leading path segments
    StringBuffer buf = new StringBuffer();
    StringBuffer bufAlt = new StringBuffer();
    // An existing file's own name is left out of the common-prefix search.
    int last = Math.min(
      baseSegs.length, file.isFile() ?
        fileSegs.length - 1 :
        fileSegs.length
    );
    int i;
    for (i=0; i < last; i++)
    {
      buf   .append(baseSegs[i]).append(File.separator);
      bufAlt.append(fileSegs[i]).append(File.separator);
      // Prefixes are compared as File objects, so the file system's case rule applies.
      if (!new File(buf.toString()).equals(new File(bufAlt.toString())))
        break;
    }
    
    // build relative path with ".." for each remaining base segment
    buf.setLength(0);
    int count = 0;
    int last_DD = 0;
    // With no common prefix, such as different drives, no ".." is added and file's full path is
    // returned.
    if (i > 0)
    {
      last_DD = baseSegs.length;
      while (last_DD > i)
      {
        // Empty segments from a trailing separator add no "..".
        if (baseSegs[--last_DD].length() > 0)
        { 
          if (count > 0)  buf.append(File.separatorChar);
          buf.append("..");
          count++;
        }
      }
    }
    // append additional segments
    while (last_DD < fileSegs.length)
    {
      if (count > 0)  buf.append(File.separatorChar);
      buf.append(fileSegs[last_DD++]);
      count++;
    }
    // Base "/a/b" and existing file "/a/c/d.txt" give "../c/d.txt"; equal paths give ".".
    return (buf.length() > 0) ? buf.toString() : ".";
  }
  
  /**
   * Interprets the specified pathname or relative path relative to the
   * directory given.
   * <p>
   * The current implementation does not handle the "~" notation on
   * Unix-like systems.
   * 
   * @return an absolute path if <code>pathOrRelPath</code> is
   * an absolute path, otherwise a "normalized" absolute path
   * representing the path segments relative to the base
   */
  public static String resolvePath (String basePath, String pathOrRelPath)
  { 
    File dir;
    String path = pathOrRelPath != null ?
      pathOrRelPath.trim() :  StringUtil.EMPTY;
    // An absolute path is returned as given, without normalization.
    if (new File(path).isAbsolute())
      return path;
    
    dir = new File(StringUtil.isNotEmpty(basePath) ? basePath : ".");
    if (path.equals("."))
      return dir.getAbsolutePath();

    String[] baseSegs = splitPath(dir.getAbsolutePath());
    if (path.startsWith(File.separator))
    { // treat this as an absolute path relative to root dir
      // On Windows base "C:\w" with "\x" gives "C:\x".
      return (baseSegs.length > 0 && baseSegs[0].length() > 0) ?
        baseSegs[0] + path : 
        path;
    }
    // "normalize" the path
    int k = 0;
    int t = 0;
    int r = -1;
    while (k < baseSegs.length)
    {
      String part = baseSegs[k++];
      if (part.equals("."))
        continue;
      if (part.equals(".."))
      {  if (r >= 0) 
         { if (r > 0) {  r--; t--;  }  continue;  } }
      else  r++;
      baseSegs[t++] = part;
    }
    if (t > 1 && baseSegs[t-1].length() == 0)  t--;
    
    k = path.startsWith(currentDirPrefix) ? 2 : 0;
    // Only leading "../" segments each remove one base segment; any later ".." stays. Base "/w/a"
    // with "../b" gives "/w/b".
    while (path.startsWith("..", k))
    {
      k += 3;
      t--;
    }
    // The root segment is always kept, and a bare root gets its separator back below.
    if (t <= 0)  t = 1;
    StringBuffer buf = new StringBuffer(StringUtil.join(baseSegs, File.separatorChar, 0, t));
    if (k < path.length())
    {
      buf.append(File.separator);
      buf.append(path.substring(k));
    }
    else if (t == 1)
      buf.append(File.separator);
    return buf.toString();
  }
  
  public static String shortPath (File file, boolean minimal)
  { 
    String[] fileSegs;
    fileSegs = normalizedSegments(file);
    int last = fileSegs.length;
    if (minimal && last > 4)
    {
      // Base "/home/u/p/q/r.txt" gives "/home/.../q/r.txt". In-place copying works because each
      // source index lies at or beyond its target.
      fileSegs[2] = "...";
      fileSegs[3] = fileSegs[last - 2];
      fileSegs[4] = fileSegs[last - 1];
      last = 5;
    }
    return StringUtil.join(fileSegs, File.separatorChar, 0, last);
  }
  
  public static String extensionOf (String filePathOrName)
  {
    int p = filePathOrName.lastIndexOf('.');
    return (p > Math.max(filePathOrName.lastIndexOf('/'), filePathOrName.lastIndexOf(File.separatorChar))) ? filePathOrName.substring(p+1) :  StringUtil.EMPTY;
  }
  
  public static String sanitizeFileName (String fileName)
  { 
    String v = StringUtil.removeChars(fileName, "<>");
    v = StringUtil.replaceChars(v, "*?,;", "-");
    return v;
  }

  public static Object toUrlOrFileObject (String urlOrFilePath)
  { 
    Object v = null;
    if (StringUtil.isNotEmpty(urlOrFilePath))
    {
      try
      {
        // Unlike toUrlOrFile, the string is not percent-decoded first.
        v = new URL(urlOrFilePath);
      }
      catch (MalformedURLException malfu)
      {
        v = new File(absolutePathOf(urlOrFilePath));
      }
    }
    return v;
  }
  
  /**
   * Splits a String containing a search path or path list into component paths.
   * 
   * @param pwd  will be used as base to qualify relative paths
   * @param pathList  contains search paths
   * @param path_Separator  character that separates paths
   * 
   * @return a  Vector  of individual paths, or null if there are none
   */
  public static Vector splitSearchPath
    (String pwd, String pathList, char path_Separator)
  { 
    Vector paths = new Vector();
    List srchPathStrings = StringUtil.split(pathList, path_Separator);
    for (Iterator i = srchPathStrings.iterator(); i.hasNext();)
    {
      String pth = (String) i.next();
      // URLs and "res:"/"urn:" entries are kept verbatim. File paths get both separator kinds
      // normalized and are resolved against pwd, or "." when pwd is null.
      if (isFilePath(pth))
      { 
        /* Normalize input relative to JVM file-separators. */
        String normalizedTk = StringUtil.replaceCharsByChar(pth, "/\\", File.separatorChar);
        normalizedTk = PathUrlUtil.resolvePath(pwd, normalizedTk);
        paths.add(normalizedTk);
      }
      else
        paths.add(pth);
    }
    // Null rather than an empty Vector.
    if (paths.isEmpty())  paths = null;
    return paths;
  }

  public static Vector splitPathList (String pathList)
  { 
    return splitSearchPath(null, pathList, File.pathSeparatorChar);
  }

  public static boolean fileExists (String path)
  {
    if (path != null && new File(path).exists())
      return true;
    return false;
  }
  
  private static long lastModifiedOf (File f)
  {
    long lmt = 0L;
    // 0 for a missing file, as File.lastModified reports, and for any exception.
    try{ lmt = f.lastModified(); } 
    catch (Exception x){} 
    return lmt;
  }
  
  public static long lastModifiedOfPath (String path)
  {
    return lastModifiedOf(new File(path));
  }
  
  /*
   * Glob pathname transforms.
   */
  
  /**
   * Determines if the argument is a glob expression: it contains a wildcard
   * and is a valid file path apart from the wildcards.
   * 
   * @param globArg a path that may contain wildcards
   * @return true if the argument is a glob expression
   */
  public static boolean isGlobPath (String globArg)
  { 
    /*
     * Replace the wildcards with a plain character to check that the rest
     * is a valid file path.
     */
    if (hasWildcard(globArg) && 
        isFilePath(StringUtil.replaceChars(globArg, "*?", "a")))
    {
      return true;
    }
    else return false;
  }
  
  /**
   * Expands a UNIX-style file glob expression to the matching files.
   * The ** syntax means "0 or more directory levels."
   * <p>
   * Relative paths are resolved against the current working directory.
   * 
   * @param globArg expr denoting 0 or more file-paths
   * @return glob result files in an array (any order)
   */
  public static File[] globFiles (String globArg)
  { 
    Vector v = new Vector();

    // parse stem path
    String[] pathSegs = 
      splitPath(new File(globArg).getAbsolutePath());
    int k = 0;
    int last = pathSegs.length;
    while (k < last && !hasWildcard(pathSegs[k]))
      k++;
    
    // The stem is the leading segments without wildcards; traversal starts there.
    File file = new File(joinSegments(pathSegs, k));
    
    if (k < last)
    { /* Recursively iterate over the directory tree.
       * File path components are matched against patterns while traversing the 
       * directory structure.
       */
      if (file.isDirectory())
        globWalk(file, false, pathSegs, k, v);
    }
    else
    { /* "Stem path" expression has no wildcards so we can just insert 0 or 1
       * file into the output list, as determined by the target file system.
       */
      if (file.isFile())
        v.add(file);
    }
    return (File[]) v.toArray(new File[v.size()]);
  }
  
  private static void globWalk
    (File parent, boolean anyDepth, String[] pathSegs, int start, Vector matches)
  { 
    String[] list = null;
    
    String pathSeg = pathSegs[start];
    
    if (start == pathSegs.length-1)
    { 
      /* Process the final string in the glob-expression
       * by pattern matching against remaining files in the directory.
       */
      if (pathSeg.equals("**"))
      {
        list = parent.list();
        for (int i=0; i < list.length; i++)
        {
          File child = new File(parent, list[i]);
          if (child.isFile())
            matches.add(child);
        }
        anyDepth = true;
      }
      else if (hasWildcard(pathSeg))
      {
        list = parent.list();
        for (int i=0; i < list.length; i++)
        {
          String childName = list[i];
          if (matchGlob(childName, 0, pathSeg, 0))
          {
            File child = new File(parent, childName);
            if (child.isFile())
              matches.add(child);
          }
        }
      }
      else
      {
        File child = new File(parent, pathSeg);
        if (child.isFile())
          matches.add(child);
      }
    }
    else
    { 
      /* A "**" segment matches 0 or more directory levels: continue with
       * the next segment in the same directory and also in every
       * subdirectory.
       */
      if (pathSeg.equals("**"))
      {
        // The callee already descends into every subdirectory for the next segment; returning
        // avoids a second walk.
        globWalk(parent, true, pathSegs, ++start, matches);
        return;
      }
      else if (pathSeg.equals("."))
      {
        globWalk(parent, false, pathSegs, start + 1, matches);
      }
      else if (pathSeg.equals(".."))
      {
        File grandParent = parent.getParentFile(); 
        // ".." at the root stays at the root.
        if (grandParent != null)  parent = grandParent;
        globWalk(parent, false, pathSegs, start + 1, matches);
      }
      else if (hasWildcard(pathSeg))
      {
        list = parent.list();
        for (int i=0; i < list.length; i++)
        {
          String childName = list[i];
          if (!matchGlob(childName, 0, pathSeg, 0))
            continue;
          else
          {
            File child = new File(parent, childName);
            if (child.isDirectory())
              globWalk(child, false, pathSegs, start + 1, matches);
          }
        }
      }
      else
      {
        File child = new File(parent, pathSeg);
        if (child.isDirectory())
          globWalk(child, false, pathSegs, start + 1, matches);
      }
    }
    
    // The same segment is re-applied in each subdirectory, which is how "**" reaches any depth.
    // The listing above is reused.
    if (anyDepth)
    { 
      // apply the same segment to every subdirectory
      if (list == null)  list = parent.list();
      for (int i=0; i < list.length; i++)
      {
        File child = new File(parent, list[i]);
        if (child.isDirectory())
          globWalk(child, true, pathSegs, start, matches);
      }
    }
  }
  
  /**
   * Analyzes a string to check if it contains wildcards.
   */
  private static boolean hasWildcard (String str)
  {
    if (str.indexOf('*') < 0 && str.indexOf('?') < 0)
      return false;
    return true;
  }
  
  /**
   * Matches the input text against a glob expression.
   * 
   * @param input a string to be evaluated
   * @param inputPos index to start matching from
   * @param glob a "glob expression" indicating the match parameters
   * @param globPos index to start the match
   * @return true if the input text matched the patterns specified in the glob
   */
  private static boolean matchGlob
    (final String input, int inputPos, final String glob, int globPos)
  { 
    final int inputLen = input.length();
    final int globLen  = glob.length();
    
    // glob must be nonempty; globWalk passes only segments holding a wildcard. Matching is
    // case-sensitive: '?' takes one character, '*' any run including none.
    char Tc = glob.charAt(globPos++);
    
    for (;;)
    {
      switch (Tc)
      {
      default:
        // an ordinary character must match the next input character
        if (inputPos == inputLen || input.charAt(inputPos++) != Tc)
          return false;
        if (globPos == globLen)  return  inputPos == inputLen;
        Tc = glob.charAt(globPos++);
        continue;
        
      case '*':
      case '?':
        boolean asterisk = false;
        do
        {
          if (Tc == '*')  asterisk = true;
          else  inputPos++;
          
          if (globPos == globLen)  return  asterisk || inputPos == inputLen;
        }
        while ((Tc = glob.charAt(globPos++)) == '*' || Tc == '?');
        
        if (inputPos >= inputLen)  return false;
        
        // Without '*' the run fixed the position, so character matching resumes.
        if (!asterisk)
        {
          // Tc is an ordinary character to match next
          continue;
        }
        
        // literal segment up to the next wildcard
        int Tbase = globPos - 1;
        char element;
        do
        {
          // A trailing literal is checked against the end of the input: "*.txt" matches "a.b.txt".
          if (globPos == globLen)  // at end of pattern
            return input.endsWith(glob.substring(Tbase));
        }
        while ((element = glob.charAt(globPos++)) != '*' && element != '?');

        globPos--;  // back up to the wildcard
        
        String segment = glob.substring(Tbase, globPos);
        int segLen = segment.length();
        // Every occurrence of the literal is tried, leftmost first, backtracking through the rest
        // of the pattern.
        for (; (inputPos = input.indexOf(segment, inputPos)) >= 0; inputPos++)
        {
          if (matchGlob(input, inputPos + segLen, glob, globPos))
            return true;
        }
        return false;
      }
    }
  }
  
  /*
   * Class loading.
   */
  
  public static ClassLoader createClassLoader (String classpath, ClassLoader parent)
  { 
    ClassLoader loader = parent;
    // Entries are split on File.pathSeparatorChar. An empty classpath, or failure to build the
    // loader, returns parent.
    if (StringUtil.isNotEmpty(classpath))
    {
      Vector vec = splitPathList(classpath);
      URL[] urls = new URL[vec.size()];
      int len = 0;
      for (int i = 0; i < urls.length; i++)
      {
        try
        {
          urls[len++] = new File((String) vec.get(i)).toURL();
        }
        catch (IOException ignore) { }
      }
      if (len > 0)
      {
        urls = MathUtil.resizeArray(urls, len);
        try
        {
          loader = URLClassLoader.newInstance(urls, loader);
        }
        catch (Exception x) { }
      }
    }
    return loader;
  }
  
  /**
   * Rethrows the given throwable without declaring it.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow (Throwable thrown) throws T
  {
    // The type parameter is erased, so the cast is unchecked and a checked exception reaches the
    // caller without a throws clause. The method never returns. Its RuntimeException return type
    // only lets callers write "throw sneakyThrow(t)" so the statement ends the path.
    throw (T) thrown;
  }
}
