/*
 * Reads the text template format so that a DocTemplate can rebuild its element tree, using a
 * StreamTokenizer. readHeader must run first: it checks the opening tag and stores the parsed
 * version, which nextName later consults. readElement looks up a factory entry by the code of an
 * opening name and creates the element. The element then consumes its attributes and its named
 * properties, calling back into the typed read methods here for each value. Every read echoes its
 * tokens to the context's debug entries, and created objects are stamped with start and end lines.
 */
package xyz.sellevia.element;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateOwner;
import xyz.sellevia.api.template.TemplateQuery;
import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.generator.SortKey;
import xyz.sellevia.generator.AbstractSortKey;
import xyz.sellevia.generator.SortKeyList;
import xyz.sellevia.lpath.ElementTypeException;
import xyz.sellevia.lpath.LocationPath;
import xyz.sellevia.lpath.LocationPathException;
import xyz.sellevia.lpath.LocationRule;
import xyz.sellevia.lpath.LocationRuleException;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.StringUtil;

final class TemplateParser extends StreamTokenizer {

  /**
   * Maps an element's opening code (getFirstIndex) to its factory entry, built once when the class
   * loads; null core entries are skipped.
   */
  static private IntHashMap elementTypes;
  static {
    IntHashMap m = new IntHashMap();
    for (ElementFactoryEntry e : DocTemplate.coreTypes) {
      if (e != null) {
        m.put(e.getFirstIndex(), e);
      }
    }
    for (ElementFactoryEntry e : DocTemplate.extraTypes) {
      m.put(e.getFirstIndex(), e);
    }
    elementTypes = m;    
  }
  
  TemplateParser(DocTemplate context, Reader r) {
    super(r);
    
    this.context = context;
    this.elementFactory = context.getOwner();
    
    // === Syntax definition ===
    resetSyntax();
    
    // Letters, digits and the listed symbols form words, so an opener such as <X or a closer such
    // as </X arrives as one word token.
    wordChars('a','z');
    wordChars('A','Z');
    wordChars('0','9');
    wordChars('_','_');
    wordChars('-','-');
    wordChars('.','.');
    wordChars('$','$');
    wordChars('%','%');
    wordChars('<','<');
    wordChars('/','/');
    
    // Control characters and space separate tokens; single quotes delimit strings, whose text
    // lands in sval with ttype set to the quote.
    whitespaceChars(0,32);
    quoteChar(39); //single-quoted strings
    
    // Called after wordChars so that digits, '.' and '-' start number tokens; inside a word they
    // still continue the word.
    parseNumbers();
  }
  
  /**
   * Packed by parseVersion as (major << 8) | minor, so 1.20 becomes 0x114 (276); it stays 0 until
   * readHeader has run.
   */
  int version;
  
  final int readHeader() throws IOException, TemplateException {
    String versionString;
    // Any syntax failure in the opening tag is replaced by one message naming the file. An
    // unsupported version is reported by parseVersion, outside this try.
    try {
      if (nextType() != TT_WORD) {
        fail("Syntax error");
      }
      if (!(sval.equals("<FLEXDOCXYZ_TEMPLATE") ||
            sval.equals("<DOCFLEX_TEMPLATE"))) {
        fail("Syntax error");
      }
      if (nextType() != TT_WORD || !sval.equals("VER")) {
        fail("Syntax error");
      }
      versionString = readString();
    }
    catch (TemplateException x) {  
      String filePath = this.context.getFileName();
      throw new TemplateException(
        StringUtil.format("This file is not a SelleVia.XYZ template:\n%1%", filePath)
      );
    }
    this.version = parseVersion(versionString);
    // The version string is followed by the '>' that closes the header.
    expect('>');      
    return this.version;
  }
  
  static private int parseVersion(String versionString) throws TemplateException {
    // Requires a dot after at least one character: '1.7' gives 0x107 (263), while '2.0', '1.24',
    // '1', '.5' and '1.x' all throw.
    int dotPos = versionString.indexOf('.');
    if (dotPos > 0) {
      try {
        int majorVersion = Integer.parseInt(versionString.substring(0, dotPos));
        int minorVersion = Integer.parseInt(versionString.substring(dotPos + 1));
        if (majorVersion == 1 &&
            minorVersion >= 0 &&
            minorVersion <= 23) {
          return (majorVersion << 8) | minorVersion;
        }
      }
      catch (NumberFormatException ignore) {;}
    }
    throw new TemplateException(
      StringUtil.format("Unsupported template format version %1%.\nPlease use a later version of this product !", versionString)
    );
  }
  
  DocTemplate context;
  
  private void fail(String message) throws TemplateException {
    // Adds the template's path and currentLine, which includes the newline characters found in
    // quoted strings read so far.
    message = StringUtil.format("Invalid template file:\n%1%\n%2% (Line %3%)", context.getFilePath(), message, String.valueOf(currentLine()));
    throw new TemplateException(message);
  }
  
  final void syntaxError() throws TemplateException {
    fail("Syntax error");
  }
  
  private ElementFactory elementFactory;

  final ElementFactory getElementFactory() {
    return elementFactory;
  }
  
  final TemplateElement readElement(Section parentSection, int itemCode) throws IOException, TemplateException {
    // itemCode is the code nextName computed for the opening word; a code with no entry is a
    // syntax error.
    ElementFactoryEntry payload = (ElementFactoryEntry) elementTypes.get(itemCode);
    if (payload == null) {
      fail("Syntax error");
    }
    TemplateElement doc = payload.createElement(elementFactory);
    // The element reads its own attributes up to '>' through this cast, so an element the factory
    // creates that is not a ValueWriter throws ClassCastException.
    readAttributes((ValueWriter) doc);
    doc.minIndex = currentLine();
    // The parent is set before any property is read, so readProperty handlers can already rely on
    // it.
    doc.setParentSection(parentSection);
    
    int endCode = payload.getLastIndex();
    int code;
    // Stops at the entry's last index, the code of the closing word; every other name must be
    // accepted by readProperty, or the read fails.
    while ((code = nextName()) != endCode) {
      if (!doc.readProperty(code, this)) {
        fail("Syntax error");
      }
    }
    expectEnd();
    doc.maxIndex = currentLine();    
    return doc;
  }
  
  final String readFilePath() throws IOException, TemplateException {
    expect('=');
    String v = readQuoted();
    context.addDebugEntry2(v);
    // Forward slashes become the platform separator. Unless the template came from a URL, the path
    // is then resolved against the template's directory.
    v = v.replace('/', File.separatorChar); //convert to platform specific slashes.
    if (!context.fromUrl) {
      v = PathUrlUtil.resolvePath(context.directory, v);
    }
    return v;
  }
  
  final String readString() throws IOException, TemplateException {
    expect('=');
    String val = readQuoted();
    context.addDebugEntry(val);
    return val;
  }
  
  /**
   * Same as readString, except that the value is echoed through addDebugEntry2 instead of
   * addDebugEntry.
   */
  final String readText() throws IOException, TemplateException {
    expect('=');
    String val = readQuoted();
    context.addDebugEntry2(val);
    return val;
  }
  
  final boolean readBoolean() throws IOException, TemplateException {
    // A bare name with no '=' means true, and the token read ahead is pushed back for the caller.
    // After '=', only the words true and false are accepted.
    if (nextType() == '=') {
      if (nextType() == TT_WORD) {
        context.addDebugEntry(sval);
        if (sval.equals("true")) {
          return true;
        }
        if (sval.equals("false")) {
          return false;
        }
      }
      fail("Syntax error");
    }
    pushBack();
    return true;
  }
  
  final int readEnum(String[] values) throws IOException, TemplateException {
    expect('=');
    int index = -1;
    // Interning lets the loop compare by reference, which matches only when the entries of values
    // are interned strings, such as literals.
    String sval = readQuoted().intern();
    context.addDebugEntry(sval);
    for (int x=values.length; --x>=0; ) {
      if (sval == values[x]) {
        index = x;
        break;
      }
    }
    if (index < 0) {
      fail("Invalid enum value");
    }
    return index;
  }
  
  final void readTextBinding(TemplateQuery pattern) throws IOException, TemplateException {
    expect('=');
    // Records the lines before and after the quoted string, so a pattern containing newlines keeps
    // its full span.
    pattern.setMinIndex(currentLine());
    String val = this.readQuoted();
    context.addDebugEntry2(val);
    pattern.setPattern(val);
    pattern.setMaxIndex(currentLine());
  }

  final Element2 readValue() throws IOException, TemplateException {
    String name = this.readString();
    DsmSchema dsm = this.context.getDsm();
    // A name the schema does not know is not an error; it maps to the element returned by
    // getOrCreateUnknown.
    Element2 elem = dsm.findByGlobalName(name);
    if (elem == null) {
      elem = dsm.getOrCreateUnknown(name);
    }
    return elem;
  }
  
  final Element2 readValueList() throws IOException, TemplateException {
    DsmSchema dsm = this.context.getDsm();
    List<Element2> elements = new ArrayList<Element2>();
    for (String name : this.readConcatenatedStrings()) {
      Element2 elem = dsm.findByGlobalName(name);
      if (elem == null) {
        elem = dsm.getOrCreateUnknown(name);
      }
      elements.add(elem);
    }
    // The schema merges the looked-up elements into a single Element2.
    return dsm.combineList(elements);
  }

  final int nextType() throws IOException, TemplateException {
    // End of input always fails here, so callers of nextType never get TT_EOF back.
    if (nextToken() == TT_EOF) {
      fail("Unexpected end of template file");
    }
    return this.ttype;
  }
  
  final void expect(char c) throws IOException, TemplateException {
    if (nextType() != c) {
      fail("Syntax error");
    }
  }
  
  final int nextName() throws IOException, TemplateException {
    nextType();
    String sval;
    // A word gives its text and any ordinary character becomes a one-character name; a number or
    // quoted string fails, and since fail throws, those cases never fall through.
    switch (ttype) {
      case TT_WORD:
        sval = this.sval;
        break;
      case TT_EOF:
      case TT_NUMBER:
      case '\'':
        fail("Syntax error");
      default:
        sval = String.valueOf((char)ttype);
        break;
    }
    // For templates older than 0x114 (1.20), an opening word is echoed with '>' appended.
    if (sval.charAt(0) == '<' && this.version < 0x114) { //backward compatibility
      context.addDebugEntry(sval + '>');
    }
    else {
      context.addDebugEntry(sval);
    }
    // The name is reduced to the int code that readElement and the readProperty switches match
    // against.
    return MathUtil.codeOf(sval);
  }
  
  final void readAttributes(ValueWriter node) throws IOException, TemplateException {
    // With a node, reads name='value' pairs up to '>' and passes each to setStringProperty under
    // the name's code; a pair the node rejects, or any non-word token, is an error. Without a
    // node, '>' must follow at once.
    if (node != null) {
      while (nextType() != '>') {
        if (this.ttype == StreamTokenizer.TT_WORD) {
          String notion = sval;
          context.addDebugEntry(notion);
          expect('=');
          String value = readQuoted();
          context.addDebugEntry2(value);
          if (node.setStringProperty(MathUtil.codeOf(notion), value)) {
            continue;
          }
        }
        fail("Syntax error");
      }
    }
    else if (nextType() != '>') {
      fail("Syntax error");
    }
  }

  /**
   * Skips the item whose name nextName has just read: its value after '=', or, for a name opening
   * an element, its attributes and everything up to its closing tag. A bare name is a flag and
   * has nothing to skip.
   */
  final void skipElement() throws IOException, TemplateException {
    // Captured before reading ahead, because nextType overwrites sval.
    String name = (ttype == TT_WORD ? sval : null);
    if (nextType() == '=') {
      skipValue();
      return;
    }
    pushBack();
    if (name == null || name.charAt(0) != '<') {
      return;
    }
    // The skipped element's attributes are name = value pairs up to its '>'.
    while (nextType() != '>') {
      if (ttype != TT_WORD) {
        fail("Syntax error");
      }
      expect('=');
      skipValue();
    }
    // nested elements of the same name are counted so that only the matching close tag ends it
    String closeTag = "</" + name.substring(1);
    int depth = 0;
    // nextType fails at end of input, so a missing close tag ends in an error rather than an
    // endless loop.
    while (true) {
      if (nextType() == TT_WORD) {
        // With <A <A ... </A </A, the inner <A raises depth to 1. The first </A finds 1, not 0,
        // and drops it to 0. The second finds 0 and stops.
        if (sval.equals(name)) {
          depth++;
        }
        else if (sval.equals(closeTag) && depth-- == 0) {
          break;
        }
      }
    }
    expectEnd();
  }

  /**
   * Skips one value: a quoted string, a word, a number or a braced list, which may nest.
   */
  private void skipValue() throws IOException, TemplateException {
    // A token that is not a brace is the whole value and has already been consumed.
    if (nextType() != '{') {
      return;
    }
    // Counts braces so that nested lists are skipped up to their matching '}'.
    for (int depth = 1; depth > 0; ) {
      switch (nextType()) {
        case '{': depth++; break;
        case '}': depth--; break;
      }
    }
  }

  final void expectEnd() throws IOException, TemplateException {
    if (nextType() != '>') {
      fail("Syntax error");
    }
  }
  
  private String readQuoted() throws IOException, TemplateException {
    if (nextType() != '\'') {
      fail("Syntax error");
    }
    // Adds the newline characters in the string's text to lineOffset, which currentLine adds to
    // the tokenizer's own line count.
    lineOffset += StringUtil.countLines(sval, '\n');
    return sval;
  }
  
  final List<String> readStringList() throws IOException, TemplateException {
    // Expects ={ word ; word ... }; semicolons are optional separators, and a quoted string or a
    // number is an error.
    expect('=');
    expect('{');
    List<String> names = new ArrayList<String>();
    loop: while (true) {
      switch (nextType()) {
        case TT_WORD:
          names.add(sval);
          context.addDebugEntry(sval);
          break;
        case ';':
          continue;
        case '}':
          break loop;
        default:
          fail("Syntax error");
          break;
      }
    }     
    return names;
  }
  
  private List<String> readConcatenatedStrings() throws IOException, TemplateException {
    expect('=');
    expect('{');
    List<String> strings = new ArrayList<String>();
    loop: while (true) {
      switch (nextType()) {
        case '\'':
        case '"':
          String str = sval;
          // Adjacent quoted strings are joined, so 'ab' 'cd' yields one entry, abcd. The token
          // after the last piece is pushed back for the outer loop.
          while (true) {
            nextType();
            if (ttype != '\'' && ttype != '"') {
              pushBack();
              context.addDebugEntry2(str);
              strings.add(str);
              break;
            }
            str = String.valueOf(str) + String.valueOf(sval);
          }
        // After a string is stored, control falls into this case and goes on to the next token.
        case ';':
          continue;
        case '}':
          break loop;
        default: fail("Syntax error"); break;
      }
    }     
    return strings;
  }
  
  final void readItems(List topics, OutputDirective owner) throws IOException, TemplateException {
    // Holds the last parameter so that a following ';' can stamp its end line.
    PassedParameter param = null;
    expect('=');
    expect('{');
    nextType();
    // Each entry is 'name', optionally followed by , 'expression', then ';'. The current token is
    // already read on entry, so every branch must leave the next one in ttype.
    while (ttype != '}') {
      switch (ttype) {
        case TT_EOF:
          fail("Syntax error");
          break;
        case '\'':
        case '"':
          pushBack();
          param = elementFactory.createPassedParameter();
          param.setOwner(owner);
          param.setMinIndex(currentLine());
          String name = readQuoted();
          param.setName(name);
          context.addDebugEntry(name);
          // Without a comma, the token just read stays in ttype and is handled by the next pass of
          // the loop.
          if (nextType() == ',') {
            String expr = readQuoted();
            param.expression.setPattern(expr);
            context.addDebugEntry("EXPR");
            context.addDebugEntry2(expr);
            nextType();
          }
          topics.add(param);
          break;
        case ';':
          if (param != null) {
            param.setMaxIndex(currentLine());
          }
          nextType();
          break;
        default:
          fail("Syntax error");
          break;
      }
    }
  }
  
  final List<StyleOverride> readFields(OutputDirective owner) throws IOException, TemplateException {
    int argIndex;
    List<StyleOverride> topics = new ArrayList<StyleOverride>();
    expect('=');
    expect('{');
    nextType();
    while (ttype != '}') {
      switch (ttype) {
        case TT_EOF:
          fail("Syntax error");
          break;
        case '\'':
        case '"':
          pushBack();
          StyleOverride styleOverride = elementFactory.createStyleOverride();
          styleOverride.setMinIndex(currentLine());
          String label = readQuoted();
          styleOverride.setLabel(label);
          context.addDebugEntry(label);
          // Tracks which positional string comes next: the first after the label is the selector
          // and the second is the expression; any further strings are ignored.
          argIndex = 1;
          loop: while (true) {
            switch (nextType()) {
              case TT_WORD:
                // Interned so that the keyword checks below can compare by reference.
                sval = sval.intern();
                if (sval == "cond") {
                  context.addDebugEntry(sval);
                  this.readTextBinding(styleOverride.getEnablingCondition());
                  continue loop;
                }
                if (sval == "disabled") {
                  styleOverride.setDisabled(true);
                  context.addDebugEntry(sval);
                  continue loop;
                }
                // Any other word leaves the switch and reaches the syntax error below.
                break;
              case '\'':
              case '"':
                switch (argIndex) {
                  case 1:
                    pushBack();
                    label = readQuoted();
                    styleOverride.setSelector(label);
                    context.addDebugEntry(label);
                    argIndex = 2;
                    continue loop;
                    
                  case 2:
                    pushBack();
                    label = readQuoted();
                    styleOverride.setExpression(label);
                    context.addDebugEntry(label);
                    argIndex = 3;
                    continue loop;
                }
                continue loop;
                
              case ',':
                continue loop;
              // ';' ends the entry, and only then are its end line and owner set.
              case ';':
                break loop;
            }
            fail("Syntax error");
          }
          styleOverride.setMaxIndex(currentLine());
          styleOverride.setOwner(owner);
          topics.add(styleOverride);
          // Reads the token that the outer loop examines next.
          nextType();
          break;
        default:
          fail("Syntax error");
          break;
      }
    }
    return topics;
  }

  final HyperKey[] readKeys(xyz.sellevia.api.template.TemplateNode owner) throws IOException, TemplateException {
    List<HyperKey> nodes = new ArrayList<HyperKey>();
    HyperKey keyNode = null;
    // Counts the keys read so far. A key's index is set when the next key starts, so with keys A
    // and B, A gets 1 when B starts and B gets 2 after the loop. A lone key never gets setIndex.
    int index = 0;
    expect('=');     
    expect('{');
    nextType();
    while (ttype != '}') {
      switch (ttype) {
        case '\'':
        case '"':
          pushBack();
          if (keyNode != null) {
            //set last key node's index:
            keyNode.setIndex(index);
          }
          keyNode = elementFactory.createHyperKey();
          keyNode.setOwner(owner);
          keyNode.setMinIndex(currentLine());
          String pattern = readQuoted();
          keyNode.keyExpression.setPattern(pattern);
          context.addDebugEntry("HKEY");
          context.addDebugEntry2(pattern);
          // Options follow after commas: required sets bit 1, global sets bit 2, and array is
          // accepted without setting a flag.
          while (nextType() == ',') {
            if (nextType() != TT_WORD) {
              fail("Syntax error");
            }
            if (sval.equals("required")) {
              keyNode.flags |= 1;
              context.addDebugEntry("required");
            }
            else if (sval.equals("global")) {
              keyNode.flags |= 2;
              context.addDebugEntry("global");
            }
            else if (sval.equals("array")) {
              context.addDebugEntry("array");
            }
            else {
              fail("Syntax error");
            }
          }
          keyNode.setMaxIndex(currentLine());
          nodes.add(keyNode);
          index++;
          break;
          
        case ';':
          nextType();
          break;
        default:
          fail("Syntax error");
          break;
      }
    }
    HyperKey[] array = null;
    if (keyNode != null) {
      if (index > 1) {
        //set last key node's index, if more than one in this set:
        keyNode.setIndex(index);      
      }
      // The array takes the runtime class of the last key, so every key must be of that class or
      // toArray throws ArrayStoreException.
      array = (HyperKey[]) Array.newInstance(keyNode.getClass(), nodes.size());
      nodes.toArray(array);
    }
    // Null, not an empty array, when no key was read.
    return array;
  }
  
  final LocationRule[] readRules(Element2 field, TemplateOwner owner) throws IOException, TemplateException {
    List<LocationRule> rules = new ArrayList<LocationRule>();
    DsmSchema dsm = this.context.getDsm();
    
    expect('=');
    expect('{');
    LocationRule rule = null;
    int index = 0;
    while (nextType() != '}') {
      switch (ttype) {
        // First form: 'contextType' followed by optional words and commas up to ';'.
        case '\'':
        case '"':
          pushBack();
          if (rule != null) {
            //set last rule's index:
            rule.setIndex(index);
          }
          
          int l1 = currentLine();
          String contextType = this.readQuoted();
          try {
            // A context type that fails to parse still yields a rule, one built from the schema
            // alone, so reading continues.
            rule = dsm.locationRule(contextType, true);
          }
          catch (LocationRuleException x) {
            rule = new LocationRule(dsm);
          }
          context.addDebugEntry("RULE");
          context.addDebugEntry2(contextType);
          // disabled and recursive are the only words accepted; recursive sets the rule's required
          // flag.
          while (nextType() != ';') {
            switch (ttype) {
              case TT_WORD:
                sval = sval.intern();
                if (sval == "disabled") {
                  rule.setDisabled(true);
                  context.addDebugEntry(sval);
                  continue;
                }
                if (sval == "recursive") {
                  rule.setRequired(true);
                  context.addDebugEntry(sval);
                  continue;
                }
                break;
              case ',': continue;
            }
            fail("Syntax error");
          }
          rule.setMinIndex(l1);
          rule.setMaxIndex(currentLine());
          rule.resolveContextTypes(field);

          rules.add(rule);
          index++;
          break;
          
        // Second form: { 'types' , 'path' , then words, commas and a quoted condition up to '}' }.
        // A non-empty type list replaces field for this rule and for every later rule in the set.
        case '{':
          if (rule != null) {
            //set last rule's index:
            rule.setIndex(index);
          }
          
          l1 = currentLine();
          
          Element2[] contextTypes;
          String types = this.readQuoted();
          try {
            contextTypes = dsm.selectTypesUnchecked(types, false, true);
            if (contextTypes.length > 0) {
              field = DsmSchema.combine(contextTypes);
            }
          }
          catch (ElementTypeException x) {
            contextTypes = Element2.EMPTY_ELEMENTS;
          }
          
          expect(',');
          LocationPath ps;
          String path = readQuoted();
          try {
            // Only the first located path is kept; a path that fails to parse leaves the rule with
            // null.
            ps = dsm.locateItemsAll(field, path, true)[0];
          }
          catch (LocationPathException x) {
            ps = null;
          }
          
          rule = new LocationRule(dsm, contextTypes, ps);
          
          while (nextType() != '}') {
            switch (ttype) {
              case TT_WORD:
                sval = sval.intern();
                // This form also accepts DISABLED written in capitals.
                if (sval == "disabled" || sval == "DISABLED") {
                  rule.setDisabled(true);
                  continue;
                }
                if (sval == "recursive") {
                  rule.setRequired(true);
                  continue;
                }
                break;
              case ',': continue;
              case '\'':
              case '"':
                // A quoted string here becomes the rule's matching condition; a later one replaces
                // it.
                rule.getMatchingCondition().setPattern(sval);
                continue;
            }
            fail("Syntax error");
          }
          rule.setMinIndex(l1);
          rule.setMaxIndex(currentLine());
          rule.resolveContextTypes(field);
          
          rules.add(rule);
          index++;
          break;
          
        case ';':
          continue;
          
        default:
          fail("Syntax error");
          break;
      }
    }
    // Numbered as in readKeys: each rule gets its index when the next one starts, and the last
    // gets one only when there are two or more.
    if (index > 1) {
      //set last rule's index, if more than one in this set:
      rule.setIndex(index);
    }
    
    LocationRule[] array = new LocationRule[ rules.size() ];
    rules.toArray(array);
    return array;
  }

  private SortKey readIndex(Element2 rootElement) throws IOException, TemplateException {
    SortKey topic = null;
    
    int l1 = currentLine();
    // The keyword must already be in ttype: lpath takes a location path resolved against
    // rootElement, and expr takes an expression.
    if (ttype != TT_WORD) {
      fail("Syntax error");
    }
    context.addDebugEntry(sval);
    if (sval.equals("lpath")) {        
      LocationPath[] lps;
      try {
        lps = context.getDsm().locateItemsAll(rootElement, this.readText(), true);
      }
      catch (LocationPathException x) {
        // A path that fails to parse yields a sort key with null paths instead of an error.
        lps = null;
      }
      topic = new SortKey(lps);
    }
    else if (sval.equals("expr")) {
      String expression = this.readText();
      topic = new SortKey(expression);
    }
    else {
      fail("Syntax error");
    }
    
    // Modifiers separated by commas run up to the key's closing '}'; the first two entries of
    // sortDirections set direction 0 and 1.
    loop: while (true ) {
      switch (nextType()) {
        case TT_WORD:
          context.addDebugEntry(sval);
          if (sval.equals(Constants.sortDirections[0])) {
            topic.setDirection(0);
          }
          else if (sval.equals(Constants.sortDirections[1])) {
            topic.setDirection(1);
          }
          else if (sval.equals("unique")) {
            topic.setUnique(true);
          }
          else if (sval.equals("case_sensitive")) {
            topic.setCaseSensitive(true);
          }
          else {
            fail("Syntax error");
          }
          break;
        case '}':
          break loop;
        case ',':
          break;
        default:
          fail("Syntax error");
          break;
      }
    }
    topic.setMinIndex(l1);
    topic.setMaxIndex(currentLine());
    return topic;
  }
  
  final AbstractSortKey readIndexGroup(Element2 rootElement) throws IOException, TemplateException {
    AbstractSortKey payload;
    int l1 = currentLine();
    expect('=');
    expect('{');
    // Two shapes. ={ lpath='p', ... } is a single key, whose keyword is already in ttype when
    // readIndex runs. ={ {...} ; {...} ; unique } is a list of keys, where a trailing unique word
    // marks the whole list unique.
    if (nextType() == '{') {
      List<SortKey> indexes = new ArrayList<SortKey>();
      boolean indexUnique = false;
      while (true) {
        nextType();
        indexes.add(readIndex(rootElement));
        int nextType = nextType();
        // After each key's '}': a ';' may be followed by another '{', the unique word or '}', and
        // a '}' right after the key also ends the list.
        if (nextType == ';') {
          nextType = nextType();
          if (nextType == TT_WORD) {
            if (sval.equals("unique")) {
              context.addDebugEntry(sval);
              indexUnique = true;
              expect('}');
            }
            else {
              fail("Syntax error");
            }
            break;
          }
          if (nextType == '}') {
            break;
          }
          if (nextType == '{') {
            continue;
          }
          else {
            fail("Syntax error");
          }
          break;
        }
        if (nextType == '}') {
          break;
        }
        fail("Syntax error");
      }
      
      payload = new SortKeyList(indexes);
      payload.setUnique(indexUnique);
      payload.setMinIndex(l1);
      payload.setMaxIndex(currentLine());
    }
    else {
      payload = readIndex(rootElement);
    }
    return payload;
  }

  final void readOptions(PropertyNode option) throws IOException, TemplateException {
    expect('=');
    expect('{');
    // firstLine and lastLine record on the node the lines that the option block spans.
    option.firstLine = currentLine();
    loop: while (true) {
      switch (nextType()) {
        case TT_WORD: {
            // A name the node knows reads its own value through Property.read; an unknown name
            // must be followed by = and a quoted value, which is echoed and dropped.
            Property property = (Property)option.getEntry(sval); 
            context.addDebugEntry(sval);
            if (property != null) {
             property.read(this, sval);
            }
            else {
              expect('=');
              context.addDebugEntry(readQuoted());
              //skip unknown properties
            }
          } break;
        case ';': break;
        case '}': break loop;
        default: fail("Syntax error"); break;
      } 
    }
    option.lastLine = currentLine();
  }

  final List<Key> readPairs() throws IOException, TemplateException {
    List<Key> pairs = new ArrayList<Key>();
    expect('=');
    expect('{');
    nextType();
    // Entries are 'name', number, separated by ';'. nval is a double, so the cast truncates toward
    // zero: 3.9 becomes 3.
    loop: while (true) {
      switch (ttype) {
        case '\'':
        case '"':
          pushBack();
          Key pair = new Key();
          pair.name = readQuoted();
          context.addDebugEntry(pair.name);
          expect(',');
          if ((nextType()) != TT_NUMBER) {
            fail("Syntax error");
          }
          pair.index = (int)nval;
          context.addDebugEntry(String.valueOf(pair.index));
          pairs.add(pair);
          break;
        case ';':
          break;
        case '}':
          break loop;
        default:
          fail("Syntax error");
          break;
      }
      // Every branch that stays in the loop ends by reading the next token here.
      nextType();
    }
    return pairs;
  }
  
  /**
   * Newline characters found inside quoted strings, added by readQuoted; it is never reset, so it
   * only grows for the life of the parser.
   */
  private int lineOffset = 0;
  
  public final int currentLine() {
    return this.lineno() + this.lineOffset;
  }

}
