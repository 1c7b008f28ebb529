/*
 * Reports errors and warnings from the generator either to the console and an append-mode log
 * file, or through Swing dialogs when UI mode is enabled. Each report is built in a StringBuffer.
 * The log gets an 80-column report with a report header, generator info and stack trace, while the
 * console gets a short line or a 50-column asterisk block. Log state (header written, entry count,
 * first write error) is shared by all reporting methods. Once a log write fails, later reports go
 * to the console. The formatting helpers at the end are used by both the log and dialog paths.
 */
package xyz.sellevia.util;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Locale;

import javax.swing.JOptionPane;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.MessageHandler;
import xyz.sellevia.api.dsm.DSM;
import xyz.sellevia.api.generator.Generator;
import xyz.sellevia.api.template.Template;
import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.element.DocTemplate;

/**
 * This class implements method used to report error messages/exceptions. 
 * Error logging to file and GUI user interface framework is supported.
 *   
 */
public final class ErrorReporter implements MessageHandler {
	
	/**
	 * Reset object to initial state.
	 */
	@Override
	public final void reset() {
		// Log path, log file, main class name and arguments are kept. Because headerWritten
		// becomes false, the next log write starts a new report section with a fresh header in the
		// same file.
		headerWritten = false;
		entryCount = 0;
		writeError = null;
		warningCount = 0;
		useDialogs = false;
		title = null;
		parentComponent = null;
	}
	
	// Subcomponent: UI dialogs
	
	DocumentEngine dialogStyle;
	
	// Subcomponent: Console/Logging
	
	private static final String OUT_OF_MEMORY_NAME = OutOfMemoryError.class.getName();
	
	/**
	 * Each key is printed in the report header as key=value. An unset property prints as "null"
	 * because StringBuffer.append of a null String appends that word.
	 */
	private static final String[] SYSTEM_PROPERTY_KEYS = {
		"java.version",
		"java.vendor",
		"sun.arch.data.model",
		"os.name",
		"os.arch",
		"os.version"
	};
	
	// Properties
	
	private String mainClassName = null;
	/**
	 * These are echoed in the report header. An element containing a space is quoted there.
	 */
	private String[] arguments = null;
	
	// Methods
	
	public final void setMainClassName(String name) {
		mainClassName = name;
	}
	
	public final void setArguments(String[] args) {
		arguments = args;
	}
	
	/**
	 * Fills buf in place and returns it, so calls can be chained as in formatException. For
	 * example, arguments {"-o", "my dir"} print as: Arguments: -o "my dir". The header ends with a
	 * dash line, so what follows starts a new section.
	 */
	private StringBuffer buildReportHeader(StringBuffer buf) {
		appendEqualsLine(buf, 80, '=');
		buf.append("SELLEVIA.XYZ ERROR REPORT, ").append(MathUtil.formatDate("yyyy-MM-dd HH:mm:ss")).append('\n');
		appendEqualsLine(buf, 80, '=');
		StringUtil.appendFormat(buf, "%1%, Version %2%", MathUtil.getProductName(), MathUtil.getVersion());
		buf.append('\n');
		if (mainClassName != null)
			buf.append("Main class: " + mainClassName).append('\n');
		if (arguments != null && arguments.length > 0) {
			buf.append("Arguments:");
			for (int i = 0; i < arguments.length; i++) {
				buf.append(' ');
				String p;
				if ((p = arguments[i]).indexOf(' ') >= 0)
					buf.append('"').append(p).append('"');
				else
					buf.append(p);
			}
			buf.append('\n');
		}
		for (int i = 0; i < SYSTEM_PROPERTY_KEYS.length; i++) {
			String key = SYSTEM_PROPERTY_KEYS[i];
			buf.append(key).append('=').append(System.getProperty(key)).append('\n');
		}
		buf.append("locale=").append(Locale.getDefault().toString()).append('\n');
		appendDashLine(buf, 80);
		return buf;
	}
	
	/**
	 * Appends nothing unless the node has a containing template whose generator is non-null. The
	 * cast assumes that template is a DocTemplate and would throw ClassCastException otherwise.
	 */
	private static void appendGeneratorInfo(StringBuffer buf, TemplateNode node) {
		if (node == null || node.getContainingTemplate() == null)
			return;
		DocTemplate dt = (DocTemplate)node.getContainingTemplate();
		Generator gen;
		if ((gen = dt.getGenerator()) == null)
			return;
		buf.append("GENERATOR INFO\n");
		appendDashLine(buf, 80);
		String qname;
		if ((qname = dt.getGeneratorName()) != null)
			buf.append("Template Application: ").append(qname).append('\n');
		buf.append("Main Template: ").append(dt.getDisplayName()).append('\n');
		DSM dsm;
		String id;
		// The DSM id is appended alone on its line, with no label, and only when it is non-empty.
		if ((dsm = gen.getDSM()) != null && StringUtil.isNonEmpty(id = dsm.getId()))
			buf.append(id).append('\n');
		buf.append("Output Format: ").append(gen.getOutputFormat().getName()).append('\n');
		String outDir;
		if ((outDir = gen.getOutputDirectory()) != null)
			buf.append("Output Folder: ").append(outDir).append('\n');
		appendDashLine(buf, 80);
	}
	
	// Subcomponent: Error Logging

	private String logFilePath = null;
	/**
	 * Created lazily by the first writeToLogFile call. It stays null until then, which
	 * reportLogFileStatus uses as "nothing was logged yet".
	 */
	private File logFile = null;
	/**
	 * Makes the report header go out once per reporter until reset.
	 */
	private boolean headerWritten = false;
	/**
	 * Counts log entries since the header was written. Callers check it for zero to add generator
	 * info before the first entry and a dash separator before later ones.
	 */
	private int entryCount = 0;
	/**
	 * The first write failure is kept. While it is non-null, writeToLogFile refuses all writes, so
	 * output falls back to the console.
	 */
	private IOException writeError = null;
	private int warningCount = 0;

	/**
	 * A directory path gets "SelleViaXYZ.log" appended; any other path is taken as the log file
	 * itself. Only the path is stored here; the file is created on the first write.
	 */
	public final void setLogDirectory(String path) {
		// Separators are normalized before the directory test so the endsWith check below compares
		// against File.separator.
		path = PathUrlUtil.normalizeSeparators(path);
		File f = new File(path);
		if (f.isDirectory()) {
			StringBuffer fp = new StringBuffer();
			fp.append(path);
			if (!path.endsWith(File.separator))
				fp.append(File.separatorChar);
			fp.append("SelleViaXYZ.log");
			f = new File(fp.toString());
		}
		logFilePath = PathUrlUtil.canonicalPathOf(f);
	}
	
	/**
	 * Prints nothing unless a log write has been attempted, since logFile is only created then.
	 */
	public final void reportLogFileStatus() {
		if (logFile == null)
			return;
		if (writeError == null)
			printLine("See error log file: "+logFile.getAbsolutePath());
		else {
			printLine("Cannot write error log file:");
			printLine(writeError.toString());
		}
	}
	
	public final int getWarningCount() {
		return warningCount;
	}
	
	/**
	 * Also reports the log file status, but only when at least one warning was counted.
	 */
	public final void reportWarningCount() {
		if (warningCount > 0) {
			String msg = StringUtil.format("%1% warning(s)", String.valueOf(warningCount));
			printLine(msg);
			reportLogFileStatus();
		}
	}
	
	/**
	 * Opens the file in append mode on every call and closes it again, so each entry is on disk
	 * before the method returns. It returns false when no path is set or a previous write failed.
	 * Callers then print the full report on the console instead.
	 */
	private boolean writeToLogFile(String message) {
		if (logFilePath == null || writeError != null)
			return false;
		if (logFile == null) {
			logFile = new File(logFilePath);
			if (!logFile.exists())
				PathUrlUtil.ensureParentDir(logFile);
		}
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(logFile.getAbsolutePath(), true);
			PrintStream ps = new PrintStream(os);
			if (!headerWritten) {
				// separate this report from earlier content of the log file
				if (logFile.length() > 0)
					ps.println();
				PathUrlUtil.printLines(ps, buildReportHeader(new StringBuffer()).toString());
				headerWritten = true;
				// The entry written below becomes entry 1, so the callers' entryCount == 0 test
				// picks generator info only for the first entry after a header.
				entryCount = 0;
			}
			PathUrlUtil.printLines(ps, message);
			if (!message.endsWith("\n"))
				ps.println();
			entryCount++;
			os.close();
			return true;
		}
		catch (IOException ex) {
			writeError = ex;
			if (os != null)
				try {os.close();} catch (IOException ioex) {}
			return false;
		}
	}
	
	@Override
	public final boolean confirm(List messages) {
		StringBuffer msb = new StringBuffer();
		for (int i = 0; i < messages.size(); i++) {
			if (i > 0 || entryCount > 0)
				appendDashLine(msb, 80);
			msb.append((String)messages.get(i));
			msb.append('\n');
		}
		return writeToLogFile(msb.toString());
	}
	
	// Methods: message reporting
	
	public final void reportMessage(String message) {
		// In UI mode the message only goes to a dialog and is not logged. Otherwise it is logged
		// when possible and always printed line by line.
		if (useDialogs)
			showMessageDialog(parentComponent, message, getTitle());
		else {
			writeToLogFile(message);
			printWrappedLines(message);
		}
	}
	
	/**
	 * When the log write succeeds, the console gets only the short formatted message. When there
	 * is no log path or the write fails, the 50-column trace and stack trace are printed in an
	 * asterisk block instead.
	 */
	private void reportException(SelleViaException ex) {
		StringBuffer cmsg;
		if (logFilePath != null) {
			StringBuffer rb = new StringBuffer();
			// The first entry follows the header's own closing dash line, so it gets generator
			// info, which ends with a dash line, instead of another separator.
			if (entryCount == 0)
				appendGeneratorInfo(rb, ex.getTemplateRef());
			else
				appendDashLine(rb, 80);
			rb.append("ERROR DETAIL\n");
			appendDashLine(rb, 80);
			ex.appendTrace(rb, 80);
			appendStackTrace(rb, ex.getOriginalCause(), 80);
			if (writeToLogFile(rb.toString())) {
				cmsg = new StringBuffer();
				cmsg.append(ex.formatMessage(null));
				printWrappedLines(cmsg.toString());
				// The out-of-memory check looks at the short message here, but at the printed
				// stack trace in the fallback path below.
				if (cmsg.indexOf(OUT_OF_MEMORY_NAME) >= 0) {
					String note = "NOTE: When processing heavy template applications, "
						+ "SelleVia.XYZ may require lots of memory!\n"
						+ "Please, use '-Xmx' option on Java command line to specify more "
						+ "memory available for JVM.\n"
						+ "For example, setting '-Xmx512m' will allow 512 MB that may be "
						+ "just enough.";
					// Newlines are turned into spaces so printBlock emits the note as a single
					// line.
					printBlock(note.replace('\n', ' '));
				}
				return;
			}
		}
		printWrappedLines("ERROR OCCURED! See details below:");
		cmsg = new StringBuffer();
		ex.appendTrace(cmsg, 50);
		Throwable orig;
		if ((orig = ex.getOriginalCause()) != null) {
			if (cmsg.length() > 0)
				appendDashLine(cmsg, 50);
			cmsg.append("Exception Stack Trace:\n");
			appendDashLine(cmsg, 50);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw, true);
			orig.printStackTrace(pw);
			String ost = sw.toString().trim();
			cmsg.append(StringUtil.removeChar(ost, '\r'));
			if (ost.indexOf(OUT_OF_MEMORY_NAME) >= 0) {
				appendDashLine(cmsg, 50);
				String note = "NOTE: When processing heavy template applications, "
					+ "SelleVia.XYZ may require lots of memory!\n"
					+ "Please, use '-Xmx' option on Java command line to specify more "
					+ "memory available for JVM.\n"
					+ "For example, setting '-Xmx512m' will allow 512 MB that may be "
					+ "just enough.";
				cmsg.append(note.replace('\n', ' '));
			}
		}
		printBlock(cmsg.toString());
	}
	
	/**
	 * In UI mode the throwable is shown in a dialog and not logged. Otherwise it is wrapped in a
	 * SelleViaException when it is not already one.
	 */
	public final void reportThrowable(Throwable ex) {
		// Plain throwables are wrapped so that every console and log report goes through
		// reportException.
		if (useDialogs)
			showThrowable(ex);
		else if (ex instanceof SelleViaException)
			reportException((SelleViaException)ex);
		else
			reportException(new SelleViaException(ex));
	}
	
	/**
	 * I/O failures give a short "cannot open" message rather than a trace. A message that starts
	 * with the template name and a space has that prefix removed: for template "main.tpl" and
	 * message "main.tpl (missing)", only "(missing)" is added.
	 */
	public final void reportTemplateOpenError(Throwable ex, String templateName) {
		if (ex instanceof IOException) {
			StringBuffer mb = new StringBuffer();
			mb.append("Cannot open template: ").append(templateName);
			String msg;
			if ((msg = ex.getMessage()) == null)
				msg = "";
			if (msg.startsWith(templateName+" "))
				msg = msg.substring(templateName.length() + 1).trim();
			if (msg.length() > 0)
				mb.append('\n').append(msg);
			reportMessage(mb.toString());
		}
		else {
			String msg = StringUtil.format("When opening template: %1%", templateName);
			reportException(new SelleViaException(ex, msg));
		}
	}
	
	@Override
	public final boolean ask(String warning, boolean canContinue) {
		// The warning is counted even when shown in a dialog. A dialog is used only when both
		// canContinue and UI mode hold. Otherwise the method returns true without asking.
		boolean ret = true;
		warningCount++;
		StringBuffer outBuff;
		if (canContinue && useDialogs) {
			outBuff = new StringBuffer();
			outBuff.append(warning);
			outBuff.append("\n\nWould you like to continue?");
			int opt = JOptionPane.showConfirmDialog(parentComponent,
				StringUtil.wrap(outBuff.toString(), 120), getTitle(),
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			ret = opt == JOptionPane.YES_OPTION;
		}
		else {
			// ref is never assigned, so the generator info and template trace calls below receive
			// or see null.
			TemplateNode ref = null;
			if (logFilePath != null) {
				StringBuffer rb = new StringBuffer();
				if (entryCount == 0)
					appendGeneratorInfo(rb, ref);
				else
					appendDashLine(rb, 80);
				rb.append("WARNING ").append(String.valueOf(warningCount)).append('\n');
				appendDashLine(rb, 80);
				rb.append(warning).append('\n');
				if (ref != null)
					appendTemplateTrace(rb, ref, null, 80);
				
				// When the entry reaches the log, the console gets just one "WARNING!" line.
				// Otherwise the warning is printed in an asterisk block.
				if (writeToLogFile(rb.toString())) {
					logWarning(warning);
					return ret;
				}
			}
			outBuff = new StringBuffer();
			outBuff.append(warning);
			printBlock(outBuff.toString());
		}
		return ret;
	}
	
	@Override
	public final boolean ask(SelleViaException ex, boolean canContinue) {
		// Unlike ask(String, boolean), this asks in a dialog whenever UI mode is on, regardless of
		// canContinue. The answer is true only for YES.
		boolean ret = true;
		warningCount++;
		StringBuffer outBuff;
		if (useDialogs) {
			outBuff = new StringBuffer();
			outBuff.append(formatException(ex, false));
			outBuff.append("\n\nWould you like to continue?");
			int opt = JOptionPane.showConfirmDialog(parentComponent,
				StringUtil.wrap(outBuff.toString(), 120), getTitle(),
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			ret = opt == JOptionPane.YES_OPTION;
		}
		else {
			if (logFilePath != null) {
				StringBuffer rb = new StringBuffer();
				if (entryCount == 0)
					appendGeneratorInfo(rb, ex.getTemplateRef());
				else
					appendDashLine(rb, 80);
				rb.append("WARNING ").append(String.valueOf(warningCount)).append('\n');
				appendDashLine(rb, 80);
				ex.appendTrace(rb, 80);
				appendStackTrace(rb, ex.getOriginalCause(), 80);

				if (writeToLogFile(rb.toString())) {
					logWarning(ex.formatMessage(null));
					return ret;
				}
			}
			outBuff = new StringBuffer();
			ex.appendTrace(outBuff, 50);
			appendStackTrace(outBuff, ex.getOriginalCause(), 50);
			printBlock(outBuff.toString());
		}
		return ret;
	}
	
	private void logWarning(String warning) {
		printWrappedLines("WARNING! "+warning);
	}
	
	/**
	 * Splits on '\n' and prints each non-empty line with the "[SelleVia] " prefix; blank lines are
	 * dropped. For example, "a\n\nb" prints two lines.
	 */
	private void printWrappedLines(String buff) {
		int pos = 0;
		for (;;) {
			int lfPos = buff.indexOf('\n', pos);
			if (lfPos < 0)
				break;
			String s;
			if (StringUtil.isNonEmpty(s = buff.substring(pos, lfPos)))
				printLine(s);
			pos = lfPos + 1;
		}
		String s;
		// Handles text after the last newline, or the whole string when it has none.
		if (pos < buff.length() && StringUtil.isNonEmpty(s = buff.substring(pos)))
			printLine(s);
	}
	
	private static void printLine(String message) {
		System.out.println("[SelleVia] " + message);
	}
	
	/**
	 * Unlike printWrappedLines, blank lines are kept and no prefix is added. The text is framed by
	 * two lines of 50 asterisks.
	 */
	private void printBlock(String buff) {
		String asterisks = StringUtil.repeat('*', 50);
		System.out.println(asterisks);
		int pos = 0;
		for (;;) {
			int lfPos = buff.indexOf('\n', pos);
			if (lfPos < 0)
				break;
			String s = buff.substring(pos, lfPos);
			System.out.println(s);
			pos = lfPos + 1;
		}
		if (pos < buff.length()) {
			String s = buff.substring(pos);
			System.out.println(s);
		}
		System.out.println(asterisks);
	}
	
	@Override
	public final void showList(List messages) {
		String asterisks = StringUtil.repeat('*', 50);
		System.out.println(asterisks);
		for (int i = 0; i < messages.size(); i++) {
			String buff = (String)messages.get(i);
			int pos = 0;
			for (;;) {
				int lfPos = buff.indexOf('\n', pos);
				if (lfPos < 0)
					break;
				String s = buff.substring(pos, lfPos);
				System.out.println(s);
				pos = lfPos + 1;
			}
			if (pos < buff.length()) {
				String s = buff.substring(pos);
				System.out.println(s);
			}
			System.out.println(asterisks);
		}
	}
	
	// Subcomponent: Dialog Message Box
	
	private boolean useDialogs = false;
	
	private String title = null;
	
	private Component parentComponent = null;

	@Override
	public final void setEnabled(boolean uiMode) {
		useDialogs = uiMode;
	}
	
	@Override
	public final boolean isEnabled() {
		return useDialogs;
	}
	
	@Override
	public final void showMessage(String message) {
		// The string given here becomes the dialog title used by getTitle for later dialogs and
		// prompts.
		title = message;
	}
	
	private String getTitle() {
		// Falls back to the default title until a title has been set.
		return title != null ? title : MathUtil.getDefaultTitle();
	}
	
	@Override
	public final void setParent(Component c) {
		parentComponent = c;
	}
	
	@Override
	public final Component getParent() {
		return parentComponent;
	}

	/**
	 * Nested text is shown as HTML in a TextDialog: newlines become <br>, and it uses dialogStyle.
	 * Other text goes to a plain error dialog.
	 */
	private void showDialog(Component parentComponent, String message, String title, boolean nested) {
		if (nested) {
			message = StringUtil.replace(message, '\n', "<br>");
			TextDialog.display(parentComponent != null ? parentComponent : JOptionPane.getRootFrame(),
				1, message,
				title != null ? title : getTitle(),
				1, dialogStyle);
		}
		else
			showMessageDialog(parentComponent, message, title);
	}
	
	private void showDefaultMessage(Component c, String message) {
		showMessageDialog(c, message, getTitle());
	}
	
	/**
	 * Show error message dialog.
	 * @param parent Parent component or <code>null</code>
	 * @param ex error
	 * @param title not used; the default title is shown
	 */
	@Override
	public final void showError(Component parent, Exception ex, String title) {
		String message;
		boolean nested = false;
		message = ex instanceof SelleViaException ? ex.getMessage() : ex.toString();
		title = StringUtil.isNonEmpty(null) ? null : getTitle();
		showDialog(parent, message, title, nested);
	}

	@Override
	public final void showThrowable(Throwable ex) {
		showThrowable(parentComponent, ex);
	}
	
	@Override
	public final void showThrowable(Component parentComponent, Throwable ex) {
		// Non-SelleVia throwables are wrapped and always shown non-nested in a plain dialog.
		if (ex instanceof SelleViaException)
			showSelleViaException(parentComponent, (SelleViaException)ex, getTitle());
		else {
			SelleViaException x = new SelleViaException(ex);
			showDefaultMessage(parentComponent, formatException(x, false));
		}
	}

	private void showSelleViaException(Component parentComponent, SelleViaException ex, String title) {
		// The same flag chooses both HTML formatting and the TextDialog path, so the message
		// format and dialog type stay consistent.
		boolean nested = ex.isNested();
		showDialog(parentComponent, formatException(ex, nested), title, nested);
	}
	
	@Override
	public final void showException(Component parentComponent, SelleViaException ex) {
		showSelleViaException(parentComponent, ex, getTitle());
	}
	
	@Override
	public final int showOptions(Component parentComponent, SelleViaException ex, String title) {
		// Captions map by index to opts: "Ignore" gives NO_OPTION, "Ignore All" gives
		// CANCEL_OPTION and "Cancel" gives YES_OPTION. Closing the dialog returns -1, which leaves
		// ret at 0, the same value as JOptionPane.YES_OPTION.
		int ret = 0;
		String message = formatException(ex, false);
		if (parentComponent == null)
			parentComponent = JOptionPane.getRootFrame();
		if (title == null)
			title = MathUtil.getDefaultTitle();
		message = StringUtil.wrap(message, 120);
		int[] opts = {
				JOptionPane.NO_OPTION,
				JOptionPane.CANCEL_OPTION,
				JOptionPane.YES_OPTION
			};
		String[] captions = {"Ignore", "Ignore All", "Cancel"};
		int selection = JOptionPane.showOptionDialog(parentComponent, message, title,
			JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
			null, captions, captions[0]);
		if (selection >= 0)
			ret = opts[selection];
		return ret;
	}
	
	/**
	 * Has a side effect: when the exception has a template ref or an original cause, a full
	 * log-style report is built and copied to the system clipboard. A pointer to the clipboard is
	 * then added to the message. In HTML mode the added texts go through StringUtil.localize.
	 */
	private String formatException(SelleViaException ex, boolean formatHtmlNested) {
		StringBuffer msg = new StringBuffer();
		msg.append(ex.formatMessage(null, formatHtmlNested));
		TemplateNode ref = ex.getTemplateRef();
		Throwable cause = ex.getOriginalCause();
		if (ref != null || cause != null) {
			// the full report goes to the clipboard
			StringBuffer hb = new StringBuffer();
			appendGeneratorInfo(buildReportHeader(hb), ref);
			hb.append("ERROR DETAIL\n");
			appendDashLine(hb, 80);
			ex.appendTrace(hb, 80);
			appendStackTrace(hb, cause, 80);
			String detail = hb.toString();
			SwingUtils.copyToClipboard(detail);
			msg.append("\n\n");
			msg.append(formatHtmlNested ? StringUtil.localize("(Paste clipboard contents to see more details...)") :
				"(Paste clipboard contents to see more details...)");
		}
		// Checked on the message text only, not on the clipboard report.
		if (msg.indexOf(OUT_OF_MEMORY_NAME) >= 0) {
			msg.append("\n\n");
			String note = "NOTE: When processing heavy template applications, "
				+ "SelleVia.XYZ may require lots of memory!\n"
				+ "Please, use '-Xmx' option on Java command line to specify more "
				+ "memory available for JVM.\n"
				+ "For example, setting '-Xmx512m' will allow 512 MB that may be "
				+ "just enough.";
			msg.append(formatHtmlNested ? StringUtil.localize(note) : note);
		}
		return msg.toString();
	}
	
	/**
	 * Show error dialog.
	 * @param parent Parent component or <code>null</code>
	 * @param ex exception
	 * @param templateName template name
	 * @param title title
	 */
	@Override
	public final void showErrorDialog(Component parent, Throwable ex, String templateName, String title) {
		// Mirrors reportTemplateOpenError but shows dialogs, and it puts the template name on its
		// own line.
		if (ex instanceof IOException) {
			StringBuffer mb = new StringBuffer();
			mb.append("Cannot open template:\n").append(templateName);
			String msg;
			if ((msg = ex.getMessage()) == null)
				msg = "";
			if (msg.startsWith(templateName+" "))
				msg = msg.substring(templateName.length() + 1).trim();
			if (msg.length() > 0)
				mb.append('\n').append(msg);
			String message = mb.toString();
			showMessageDialog(parent, message, title);
		}
		else {
			String msg = StringUtil.format("When opening template: %1%", templateName);
			SelleViaException x = new SelleViaException(ex, msg);
			showSelleViaException(parent, x, title);
		}
	}

	@Override
	public final void showThrowableWithTitle(Throwable ex, String title) {
		// The title argument is passed on as the template name, while the dialog title always
		// comes from getTitle.
		String templateName = title;
		showErrorDialog(parentComponent, ex, templateName, getTitle());
	}
	
	/**
	 * Show error message dialog.
	 * @param parent component
	 * @param message to display
	 * @param title dialog title
	 */
	public static void showMessageDialog(Component parent, String message, String title) {
		// Long messages are wrapped at 120 columns before being shown as an error-type dialog.
		if (parent == null)
			parent = JOptionPane.getRootFrame();
		if (title == null)
			title = MathUtil.getDefaultTitle();
		message = StringUtil.wrap(message, 120);
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Show error message dialog with the default title.
	 * @param parent component
	 * @param message to display
	 */
	public static void showInfoDialog(Component parent, String message) {
		showMessageDialog(parent, message, null);
	}
	
	/**
	 * Append template trace to error report output buffer.
	 * @param buf output buffer
	 * @param curr current template or template node
	 * @param name heading line or <code>null</code>
	 * @param width separator line width
	 */
	private static void appendTemplateTrace(StringBuffer buf, TemplateNode curr, String name, int width) {
		// A heading that starts with "at " gets only a leading separator so it reads as the first
		// trace line. Other headings are framed by separators. Without a heading, only one
		// separator is written. curr must be non-null, since the loop uses it before testing.
		if (name != null) {
			if (name.startsWith("at ")) {
				appendDashLine(buf, width);
				buf.append(name).append('\n');
			}
			else {
				appendDashLine(buf, width);
				buf.append(name).append('\n');
				appendDashLine(buf, width);
			}
		}
		else
			appendDashLine(buf, width);
		do {
			buf.append("at ");
			if (curr instanceof Template) {
				buf.append("Template: ");
				buf.append(((Template)curr).getLabel());
			}
			else {
				buf.append(curr.getKey());
				int pos;
				// A position is added only when getMinIndex is positive, for example " (main:12)".
				if ((pos = curr.getMinIndex()) > 0)
					StringUtil.appendFormat(buf, " (%1%:%2%)",
						curr.getContainingTemplate().getName(), String.valueOf(pos));
			}
			buf.append('\n');
			TemplateNode node;
			// From a node the walk goes to its parent node, or to its containing template when it
			// has no parent. From a Template it follows getParentNode, so the trace ends once that
			// is null.
			if ((node = curr.getParentNode()) == null && !(curr instanceof Template))
				curr = curr.getContainingTemplate();
			else
				curr = node;
		} while (curr != null);
	}
	
	/**
	 * Append section with exception stack trace to report.
	 * @param buf output buffer
	 * @param ex exception
	 * @param width separator line width
	 */
	private static void appendStackTrace(StringBuffer buf, Throwable ex, int width) {
		// A separator is written only when the buffer already has content. Carriage returns are
		// removed so the trace uses '\n' line ends like the rest of the report.
		if (ex == null)
			return;
		if (buf.length() > 0)
			appendDashLine(buf, width);
		buf.append("Exception Stack Trace:\n");
		appendDashLine(buf, width);
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw, true);
		ex.printStackTrace(pw);
		buf.append(StringUtil.removeChar(sw.toString().trim(), '\r'));
	}
	
	private static void appendDashLine(StringBuffer buf, int width) {
		StringUtil.appendRepeated(buf, '-', width).append('\n');
	}
	
	private static void appendEqualsLine(StringBuffer buf, int width, char q) {
		StringUtil.appendRepeated(buf, '=', 80).append('\n');
	}
}
