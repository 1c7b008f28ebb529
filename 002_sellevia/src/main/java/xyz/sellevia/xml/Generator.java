/*
 * Parses command-line arguments, including ones read from '@' argument files, into the inherited
 * settings fields, then either opens the interactive XmlGenerator window or runs a headless
 * generation. main calls start, which parses the given arguments and any additional ones, then
 * runs runInteractive when noDialog is true and runGeneration otherwise. Both of these first build
 * a DocumentEngine through createSettings. The fields below hold parsed values until
 * createSettings and runGeneration use them, so parsing must finish before either runs. Each
 * outcome ends as a boolean that main turns into the process exit code.
 */
package xyz.sellevia.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import xyz.sellevia.api.dsm.DSM;
import xyz.sellevia.api.dsm.DSMType;
import xyz.sellevia.api.generator.OutputFormat;
import xyz.sellevia.api.util.DocumentSink;
import xyz.sellevia.util.ArgumentCursor;
import xyz.sellevia.util.DocumentEngine;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.StringUtil;

/**
 * This class handles all arguments of command-line SelleVia Designer
 * and launches the generation or presents the interactive settings panel.<p>
 * This class is also used as a settings container from {@link XmlGenerator}.
 */
public class Generator extends XmlSettings {

	private String selleviaConfigFile = null;
	/**
	 * License file paths in the order given, created on the first -license option; stays null when
	 * none is given and is passed as is to addDocumentFiles.
	 */
	private Vector licenseFiles = null;
	/**
	 * Values of the config switches, created on first use like licenseFiles and handed to
	 * addExtraDsmFiles.
	 */
	private Vector inputFileArgs = null;
	/**
	 * Set by the default catalog switch; while it is null, createSettings leaves the catalog path
	 * of the settings untouched.
	 */
	private String dataFile = null;			// default=null

	boolean showProgress = true;
	/**
	 * Starts true, so without a -nodialog option start opens the interactive window; a true value
	 * also enables the error reporter.
	 */
	private boolean noDialog = true;
	/**
	 * Macro definitions from the macro switches, created on first use; the DocumentEngine
	 * constructor receives null when no macro option appears.
	 */
	private DocumentSink macros = null;

	private void parseArguments(final ArgumentCursor cursor, final boolean allowMeta)
			throws Exception {
		while (cursor.hasMore()) {
			String arg = cursor.next();
			String prefix;
			if (arg.equalsIgnoreCase("-errlog")) {
				errorReporter.setLogDirectory(cursor.nextRequiredValue());
			} else if (arg.equalsIgnoreCase("-flexdocconfig")) {
				selleviaConfigFile = cursor.nextRequiredValue();
			} else if (arg.equalsIgnoreCase("-license")) {
				if (licenseFiles == null) {
					licenseFiles = new Vector();
				}
				licenseFiles.add(cursor.nextRequiredValue());
			} else if (containsOption(arg, configSwitches)) {
				if (inputFileArgs == null) {
					inputFileArgs = new Vector();
				}
				inputFileArgs.add(cursor.nextRequiredValue());
			} else if (containsOption(arg, defaultCatalogSwitch)) {
				dataFile = cursor.nextRequiredValue();
			} else if (containsOption(arg, catalogSwitches)) {
				catalogs.add(cursor.nextRequiredValue());
			} else if (arg.equalsIgnoreCase("-config")) {
				// Stored as an absolute path; when no -config is given, createSettings falls back
				// to the generator config path.
				baseDir = PathUrlUtil.absolutePathOf(cursor.nextRequiredValue());
			} else if (arg.equalsIgnoreCase("-format")) {
				// Upper-cased here, so '-format html' and '-format HTML' give the same name to
				// createOutputFormat.
				outputFormat = cursor.nextRequiredValue().toUpperCase();
			} else if (arg.equalsIgnoreCase("-template")) {
				template = cursor.nextRequiredValue();
				// Only values that PathUrlUtil treats as file paths are made absolute; other
				// template locations are kept as typed.
				if (PathUrlUtil.isFilePath(template)) {
					template = PathUrlUtil.absolutePathOf(template);
				}
			} else if (arg.equalsIgnoreCase("-d")) {
				outputDir = PathUrlUtil.absolutePathOf(cursor.nextRequiredValue());
			} else if (arg.equalsIgnoreCase("-f")) {
				outputFile = cursor.nextRequiredValue();
			} else if (matchesOption(arg, "-launchviewer")) {
				// No value is taken from the cursor here; the flag comes from the argument text
				// alone.
				launchViewer = hasValidValue(arg, "-launchviewer");
				markSeen("-launchviewer");
			} else if (matchesOption(arg, "-quiet")) {
				showProgress = ! hasValidValue(arg, "-quiet");
			} else if (matchesOption(arg, "-nodialog")) {
				// The value starts one character after the option name, so for '-nodialog=x' the
				// lookup uses the text from index 10 on. An argument equal to the bare name
				// selects case 0.
				int length = "-nodialog".length();
				// a missing value counts as index 0
				switch (arg.length() > length
						? MathUtil.indexOf(noDialogValues, arg.substring(length + 1))
						: 0) {
					case 0:
						noDialog = false;
						break;
					case 1:
						noDialog = true;
						break;
					case 2:
						noDialog = false;
						showProgress = false;
						break;
					default:
						break;
				}
				// Runs after the switch, so the reporter follows the resulting noDialog value,
				// including an unchanged one when the value was not found in noDialogValues.
				errorReporter.setEnabled(noDialog);
			} else if ((prefix = StringUtil.findOption(arg, paramSwitches)) != null) {
				// When the argument has no '=', its value is the next argument and is taken from
				// the cursor; otherwise null is passed and putOption works from the argument text
				// alone. A false result aborts parsing.
				if (! putOption(arg, prefix,
						(arg.indexOf('=') < 0)
						? cursor.nextRequiredValue() : null, 
						params, "param.", ".value")) {
					throw new Exception("Invalid parameter option: " + arg);
				}
			} else if ((prefix = StringUtil.findOption(arg, outputOptionSwitches)) != null) {
				if (! putOption(arg, prefix,
						(arg.indexOf('=') < 0)
						? cursor.nextRequiredValue() : null, options)) {
					throw new Exception("Invalid output option: " + arg);
				}
			} else if ((prefix = StringUtil.findOption(arg, macroSwitches)) != null) {
				if (macros == null) {
					macros = new DocumentSink();
				}
				if (! putOption(arg, prefix,
						(arg.indexOf('=') < 0)
						? cursor.nextRequiredValue() : null, macros)) {
					throw new Exception("Invalid macro option: " + arg);
				}
			} else if (arg.equalsIgnoreCase("-time")) {
				// Takes the next two arguments and passes them to setTimeOption in reverse order;
				// any failure is rethrown with the option name prefixed.
				String[] values = cursor.nextPair(2);
				try {
					MathUtil.setTimeOption(values[1], values[0]);
				} catch (Exception e) {
					throw new Exception(StringUtil.format(
							"Invalid '%1%' option: ", arg) + e.getMessage());
				}
			} else if (arg.startsWith("@")) {
				if (allowMeta) {
					arg = arg.substring(1);
					// A bare '@' becomes the name '???', which is then opened like any other
					// argument file name.
					if (arg.length() == 0) {
						arg = "???";
					}
					try {
						// Nested call with allowMeta false, so an argument file cannot pull in
						// further argument files and its unknown options are errors.
						parseArguments(new ArgumentCursor(arg), false);
					} catch (FileNotFoundException e) {
						throw new Exception(StringUtil.format(
								"Can't find argument file \"%1%\".", arg));
					} catch (IOException e) {
						throw new Exception(StringUtil.format(
								"Can't read argument file \"%1%\": %2%",
								arg, e.getMessage()));
					}
				}
			} else if (arg.startsWith("-")) {
				arg = StringUtil.format("Unknown option name '%1%'", arg);
				if (allowMeta) {
					printWarning(arg);
				} else {
					throw new Exception(arg);
				}
			} else {
				// Anything not starting with '-' or '@' is taken as an XML input file, in the
				// order given.
				xmlFiles.add(arg);
			}
		}
	}

	private static void printMessage(final String s) {
		// An empty message prints a blank line with no prefix.
		if (s.length() == 0) {
			System.out.println();
		} else {
			System.out.println(StringUtil.format("[SelleVia] %1%", s));
		}
	}

	private static void printInfo(final String s) {
		PathUrlUtil.printLinesPrefixed(System.out, s, "[SelleVia] ", false);
	}

	private static void printWarning(final String s) {
		System.out.println(StringUtil.format("[SelleVia] %1%", "[WARNING] "+ s));
	}

	/**
	 * Builds the engine from the config file and macros, adds the license, catalog and extra type
	 * files, and registers the default XML types before loadSettings, so loadSettings sees every
	 * earlier addition. With progress output on, baseDir is made absolute, printed and checked for
	 * existence; a missing file only warns.
	 */
	private DocumentEngine createSettings() throws IOException {
		DocumentEngine settings = new DocumentEngine(
				errorReporter, selleviaConfigFile, macros);
		settings.putInt(1113490527, 258);
		settings.putInt(226215024, 258);
		settings.putInt(428587915, 514);
		settings.addDocumentFiles(licenseFiles);
		if (dataFile != null) {
			settings.setXmlCatalogPath(dataFile);
		}
		settings.addExtraDsmFiles(inputFileArgs);

		XMLTypeProvider.registerDefaults(settings);

		if (baseDir == null) {
			baseDir = settings.getGeneratorConfigPath();
		}
		if (showProgress) {
			baseDir = new File(baseDir).getAbsolutePath();
			printMessage("Loading defaults from: "+ baseDir);
			if (! PathUrlUtil.fileExists(baseDir)) {
				printWarning("File does not exist: "+ baseDir);
			}
		}
		loadSettings(settings);
		return settings;
	}

	/**
	 * Enables error reporting, shows the window and blocks the calling thread in wait() until
	 * something notifies on the frame object. An IOException from createSettings is printed, any
	 * other throwable goes to the reporter, and both return false.
	 */
	private boolean runInteractive() {
		errorReporter.setEnabled(true);
		try {
			XmlGenerator frame = new XmlGenerator(createSettings(), this);
			frame.show();
			synchronized (frame) {
				frame.wait();
			}
			return true;
		} catch (IOException e) {
			printInfo(e.toString());
			return false;
		} catch (Throwable e) {
			errorReporter.showThrowable(e);
			return false;
		}
	}

	/**
	 * Forces headless AWT, then checks the template and the format before generating; a missing
	 * template or unknown format returns false without the failure banner. ready becomes true once
	 * g.generate returns, so the catch block reports earlier failures as template open errors and
	 * later ones as I/O messages or throwables.
	 */
	private boolean runGeneration() {
		boolean ready = false;
		System.setProperty("java.awt.headless", "true");
		try {
			DocumentEngine settings = createSettings();
			if (StringUtil.isEmpty(template)) {
				printInfo("No template file specified");
				return false;
			}
			OutputFormat format;
			if ((format = settings.createOutputFormat(outputFormat)) == null) {
				printInfo(StringUtil.format("Unknown format name '%1%'", outputFormat));
				return false;
			}
			applyOutputFormat(format);
			xyz.sellevia.api.generator.Generator g = format.createGenerator();
			long timeStarted = System.currentTimeMillis();
			g.setProgressIndicator(new ConsoleLogger(this));
			g.generate(template, getClass());
			ready = true;
			applyTemplateParams(g.getTemplate().getVisitor());
			if (showProgress) {
				printMessage("Template file: "
						+ g.getTemplate().getLocation());
				// The DSM registry locations are sorted and joined with ';' into one line; nothing
				// is printed when the list is empty.
				List url = settings.getDsmRegistry().listAll();
				if (! url.isEmpty()) {
					MathUtil.sort(url, true);
					printMessage("Using XML type(s) from: " +
							StringUtil.join(url, ';'));
				}
				printMessage("Output format: "
						+ format.getName());
				// resultFiles[0] may be null and is then not printed, while resultFiles[1] is
				// always printed as the associated files directory.
				File[] resultFiles = g.generateFiles(outputDir, outputFile, null, null);
				if (resultFiles[0] != null) {
					printMessage("Output file: "
							+ resultFiles[0].getAbsoluteFile());
				}
				printMessage("Associated files directory: "
						+ resultFiles[1].getAbsoluteFile());
			}

			DSM dsm = null;
			DSMType dt = g.getTemplate().getDsmType();
			// XML templates need input files from the command line and receive the -catalog values
			// before loading; any other type creates its document with no input. A null document
			// ends with false and no banner.
			if (dt instanceof XmlDocumentType) {
				if (xmlFiles.isEmpty()) {
					printInfo("No XML file(s) specified");
				} else {
					XmlDocumentType xmlType = (XmlDocumentType) dt;
					// assign cmd line "-catalog" arg to current dst instance
					xmlType.getContext().setCatalogs(catalogs);
					dsm = xmlType.createDocument(
							xmlFiles.toArray(), g.getProgressIndicator());
				}
			} else {
				dsm = dt.createDocument(null, g.getProgressIndicator());
			}
			if (dsm == null) {
				return false;
			}
			File resultFile = g.generateFile(dsm,
					null, outputDir, outputFile);
			// Warnings change the banner from SUCCESSFUL to COMPLETE and print their count.
			if (errorReporter.getWarningCount() > 0) {
				printMessage("GENERATION COMPLETE");
				errorReporter.reportWarningCount();
			} else {
				printMessage("GENERATION SUCCESSFUL");
			}
			int maxDepth = g.getMaxDepth();
			// A maxDepth of zero or below gives the document-only summary; for example, maxDepth 3
			// with status code 1 prints '1 document(s) / 3 diagram(s) generated'.
			boolean isDocument = (maxDepth <= 0);
			String s = isDocument
					? StringUtil.format("%1% document(s) generated",
							String.valueOf(g.getStatusCode()))
					: StringUtil.format("%1% document(s) / %2% diagram(s) generated",
							String.valueOf(g.getStatusCode()),
							String.valueOf(maxDepth));
			printMessage(s);
			// Milliseconds are divided by 1000.0, so 2345 ms becomes 2.345 before MathUtil.round
			// to one decimal place.
			printMessage(StringUtil.format("Elapsed time: %1% seconds",
					StringUtil.formatNumber(MathUtil.round(
							(System.currentTimeMillis() - timeStarted)/1000.0, 1))));
			if (resultFile != null) {
				// The result path is printed here only when progress output is off, because the
				// progress block above already printed the output locations.
				if (! showProgress) {
					printMessage("Result file: "+ resultFile.getAbsolutePath());
				}
				// A failure to open the viewer is printed but does not change the true result.
				if (launchViewer) {
					try {
						settings.openUrl(resultFile.toURL(),
								format.getDescription());
					} catch (Exception e) {
						printInfo("Cannot launch document viewer:\n"
								+ e.getMessage());
					}
				}
			}
			return true;
		} catch (Throwable e) {
			if (! ready) {
				errorReporter.reportTemplateOpenError(e, String.valueOf(template));
			} else if (e instanceof IOException) {
				errorReporter.reportMessage(e.getMessage());
			} else {
				errorReporter.reportThrowable(e);
			}
			printMessage("GENERATION FAILED");
			errorReporter.reportLogFileStatus();
			return false;
		}
	}

	/**
	 * Parses command-line arguments and launches
	 * either interactive generator or file generation.
	 * @param args command-line arguments.
	 * @param additionalArgs additional arguments,
	 *            usually from debugger configuration, e.g: "@file.args".
	 * @return true, if operation completed successfully; false, in case of an error.
	 * @see #main(String[])
	 */
	public boolean start(final String[] args, final String[] additionalArgs) {
		System.out.println(getVersionText());
		System.out.println("(C) Copyright 2002-2021 Acme Corp.,\nAcme Labs. All rights reserved.");
		errorReporter.setMainClassName(this.getClass().getName());
		// Recorded before parsing, so the reporter holds the arguments even when parsing fails.
		errorReporter.setArguments(args);
		try {
			parseArguments(new ArgumentCursor(args), true);
			if (additionalArgs != null) {
				// Parsed after the command line with the same rules, so a single-valued option
				// such as -format given in both keeps the later value.
				parseArguments(new ArgumentCursor(additionalArgs), true);
			}
		} catch (Exception e) {
			printInfo(e.toString());
			return false;
		}
		// noDialog true selects the interactive window; false runs generation directly.
		if (noDialog) {
			return runInteractive();
		}
		return runGeneration();
	}

	/**
	 * Command-line entry point; exits with 0 on success and 1 on failure.
	 * @param args command-line arguments.
	 */
	public static void main(final String[] args) {
		boolean success = new Generator().start(args, null);
		// Exit status 0 on success, 1 on any failure.
		System.exit(success ? 0 : 1);
	}

}
