/*
 * Command-line entry point that starts the template designer. main prints a banner and parses the
 * arguments into local settings: engine config, license files, extra DSM files, catalog path,
 * designer config, template update directory and macro definitions, with the remaining arguments
 * taken as input files. It then builds and configures a DocumentEngine. With -updatetemplates it
 * only processes that directory, recursively when -r is given, prints the count and exits;
 * otherwise it opens each input file in a designer window, or an empty designer when none opens.
 * Any failure during engine setup ends the process with status 1.
 */
package xyz.sellevia.xml;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import xyz.sellevia.api.util.DocumentSink;
import xyz.sellevia.util.ArgumentCursor;
import xyz.sellevia.util.CliSupport;
import xyz.sellevia.util.DocumentEngine;
import xyz.sellevia.util.ErrorReporter;
import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.StringUtil;

public class Designer extends CliSupport {
	public static void main(String[] args) {
		System.out.println(CliSupport.getVersionText());
		System.out.println("(C) Copyright 2002-2021 Sample Vendor,\nSample Software Company. All rights reserved.");
		System.out.println();
		System.out.println("Starting Template Designer...");

		// set up error reporting
		ErrorReporter reporter = new ErrorReporter();
		// The reporter records the main class name and the raw arguments, so error reports include
		// how the program was started.
		reporter.setMainClassName(new Designer().getClass().getName());
		reporter.setArguments(args);
		reporter.setEnabled(true);
		String configPath = null;
		String catalogPath = null;
		String arg, designerConfigPath = null;
		String templateUpdateDir = null;
		boolean recurseTree = false;
		String s;
		Vector licenseFiles = null;
		Vector extraDsmFiles = null;
		Vector files = new Vector();
		DocumentSink iniProperties = null;

		// Process program arguments
		ArgumentCursor cursor = new ArgumentCursor(args);
		// Options may come in any order; a repeated single-value option keeps its last value,
		// while license and DSM options accumulate.
		for (; cursor.hasMore(); ) {
			arg = cursor.next();
			if (arg.equalsIgnoreCase("-flexdocconfig"))
				configPath = cursor.nextValueOrExit();
			else if (arg.equalsIgnoreCase("-license")) {
				if (licenseFiles == null)
					licenseFiles = new Vector();
				licenseFiles.add(cursor.nextValueOrExit());
			} else if (containsOption(arg, XmlOptions.configSwitches)) {
				if (extraDsmFiles == null)
					extraDsmFiles = new Vector();
				extraDsmFiles.add(cursor.nextValueOrExit());
			} else if (containsOption(arg, XmlOptions.defaultCatalogSwitch))
				catalogPath = cursor.nextValueOrExit();
			else if (arg.equalsIgnoreCase("-config"))
				designerConfigPath = PathUrlUtil.absolutePathOf(cursor.nextValueOrExit());
			else if (arg.equalsIgnoreCase("-updatetemplates"))
				templateUpdateDir = PathUrlUtil.absolutePathOf(cursor.nextValueOrExit());
			else if (arg.equalsIgnoreCase("-r")) {
				recurseTree = true;
			} else if ((s = StringUtil.findOption(arg,
					Designer.macroSwitches)) != null) {
				if (iniProperties == null)
					iniProperties = new DocumentSink();
				// A macro option may carry its value after '=' in the same argument; otherwise the
				// next argument is taken as its value.
				if (!putOption(arg, s, (arg.indexOf('=') < 0 ? cursor
						.nextValueOrExit() : null),
						iniProperties))
					exitWithError("Invalid macro option: ", arg);
			} else {
				// Help is checked only for arguments no earlier branch matched; it prints the help
				// text and exits with status 0.
				if (containsOption(arg, helpFlags)) {
					printFile("/xyz/sellevia/resources/designer_help.txt");
					System.exit(0);
				}

				// Any other argument starting with '-' aborts the run; everything else is treated
				// as an input file.
				if (arg.startsWith("-"))
					exitWithError("Unknown option name '%1%'", arg);
				files.add(arg);
			}
		}

		// Create processor engine
		try {
			DocumentEngine engine = new DocumentEngine(reporter, configPath, iniProperties);
			engine.putInt(1113490527, 258);
			engine.putInt(226215024, 258);
			engine.putInt(428587915, 514);

			engine.addDocumentFiles(licenseFiles);
			// The engine's catalog path is replaced only when the option was given.
			if (catalogPath != null)
				engine.setXmlCatalogPath(catalogPath);
			engine.addExtraDsmFiles(extraDsmFiles);
			XMLTypeProvider.registerDefaults(engine);

			// update the templates in the given directory and exit
			if (templateUpdateDir != null) {
				System.out.println("Updating templates:");
				int cnt = engine.processDirectory(new File(templateUpdateDir),
						recurseTree);
				System.out.println(StringUtil.format("%1% template(s) updated", String
						.valueOf(cnt)));
				System.exit(0);
			}

			engine.setDesignerConfigPath(designerConfigPath);
			engine.markDirty(true);

			engine.registerGenerator(null, new TemplateWindowGenerator(engine));

			// open input files if any
			int fileCount = 0;
			// A file that fails to open is reported and skipped; fileCount counts only successes,
			// so if every file fails an empty designer still opens.
			for (String file : (Vector<String>) files)
				try {
					engine.openDesigner(file);
					fileCount++;
				} catch (Throwable ex) {
					reporter.showThrowableWithTitle(ex, file);
				}
			// or open empty designer window if no files
			if (fileCount == 0)
				engine.showDesigner();
		} catch (Throwable ex) {
			// IOExceptions are printed as a single line to standard output, while other throwables
			// go through the reporter's display.
			if (ex instanceof IOException)
				System.out.println(ex.toString());
			else
				reporter.showThrowable(ex);

			System.exit(1);
		}
	}
}
