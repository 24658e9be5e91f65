package com.ibm.piri.tool.xml;

import com.ibm.piri.util.GenericUtils;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Simple SAX XML tag counter.
 */
public class ReadXML extends DefaultHandler {

	/** Current version of ReadXML: <b>1.5.0.0</b>. */
	protected static final String VERSION = "1.5.0.0";

	/**
	 * Suppress instantiation.
	 */
	private ReadXML() {
		// Does nothing since private
	}

	/**
	 * <p>
	 * Parse input XML data from file or standard in without validation unless
	 * other behaviour is indicated using command line flags.
	 * </p>
	 * <p>
	 * Invocation examples:<br>
	 * <code>java com.ibm.piri.tool.xml.ReadXML [-d] [-l] [-s] [-k] [-n] [-c] [-e] [-x DRIVER] [-f FILE | STDIN]</code>
	 * <br>
	 * <code>cat test.xml | java com.ibm.piri.tool.xml.ReadXML [-d] [-l] [-s] [-k] [-n] [-c] [-e] [-x DRIVER] [-f FILE | STDIN]</code>
	 * </p>
	 * <p>
	 * Command line flags:<br>
	 * -h | ? - help (i.e. this output)<br>
	 * -d - debug information<br>
	 * -v - verbose output<br>
	 * -l - validation features enabled (default is false)<br>
	 * -n - namespace features enabled (default is false)<br>
	 * -s - schema validation features enabled (default is false)<br>
	 * -k - schema fully-check features enabled (default is false)<br>
	 * -c - continue processing after fatal errors (default is false)<br>
	 * -e - dump hex values of data (use with -v flag) <br>
	 * -x DRIVER - SAX driver to use (default is
	 * org.apache.xerces.parsers.SAXParser)<br>
	 * -f FILE - XML file to parse (default is 'cat' to STDIN)<br>
	 * </p>
	 * <p>
	 * Return codes:<br>
	 * 0 - success<br>
	 * 1 - incorrect command line flag usage<br>
	 * 2 - XML source file not found<br>
	 * 3 - Parser error<br>
	 * 4 - XML error<br>
	 * 5 - I/O error<br>
	 * </p>
	 * 
	 * @param args
	 *            command line arguments
	 */
	public static void main(String args[]) {

		// Used as the prefix of every diagnostic line so messages from this tool can be told apart
		// on stderr.
		String prgName = "ReadXML: ";
		InputSource xmlInput = null;
		String xmlFileName = null;
		String saxDriver = "org.apache.xerces.parsers.SAXParser";
		boolean debug = false;
		boolean validation = false;
		boolean schemaValidation = false;
		boolean schemaFullCheck = false;
		boolean nameSpaces = false;
		boolean fatalErrorContinue = false;

		// Extract any command line flags
		for (int i = 0; i < args.length; i++) {

			// Check for help
			if (args[i].equals("-h") | args[i].equals("?")) {
				System.err.print("Usage: java com.ibm.piri.tool.xml.ReadXML ");
				System.err.print("[-h|?] [-d] [-v] [-l] [-s] [-k] [-n] [-c] ");
				System.err.println("[-e] [-f FILE | STDIN] [-x DRIVER]");
				System.exit(1);
			}

			// Check for XML source (file name)
			if (args[i].equals("-f")) {
				if (++i < args.length) {
					xmlFileName = args[i];
				}
			}

			// Check for SAX driver
			else if (args[i].equals("-x")) {
				if (++i < args.length) {
					saxDriver = args[i];
				}
			}

			// Check for debugging
			else if (args[i].equals("-d")) {
				debug = true;
			}

			// Check for verbose output
			else if (args[i].equals("-v")) {
				// verbose is static so that main can set it before the handler instance is
				// created.
				verbose = true;
			}

			// Check for validation flag
			else if (args[i].equals("-l")) {
				validation = true;
			}

			// Check for namespace flag
			else if (args[i].equals("-n")) {
				nameSpaces = true;
			}

			// Check for schema validation flag
			else if (args[i].equals("-s")) {
				schemaValidation = true;
			}

			// Check for schema fully-check validation flag
			else if (args[i].equals("-k")) {
				schemaFullCheck = true;
			}

			// Check for continue-after-fatal-error behaviour
			else if (args[i].equals("-c")) {
				fatalErrorContinue = true;
			}

			// Check for hex dump flag
			else if (args[i].equals("-e")) {
				// -e prints hex only inside the verbose branch of endElement, so it has no effect
				// unless -v is also given.
				dumpHex = true;
			}
		}

		// Process command line flags
		if (xmlFileName == null) {

			// Use standard in
			StringBuffer sb = new StringBuffer();
			boolean gotStdIn = true;
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(
						System.in));
				String str;
				while ((str = in.readLine()) != null) {
					// readLine drops the line terminators, so each line gets a newline back;
					// otherwise a tag and an attribute on the next line would run together.
					sb.append(str).append('\n');
				}
			} catch (IOException ioe) {
				gotStdIn = false;
			}
			if (sb.length() > 0 && gotStdIn) {
				xmlInput = new InputSource(new StringReader(sb.toString()));
			} else {
				System.err.print("Usage: java com.ibm.piri.tool.xml.ReadXML ");
				System.err.print("[-h|?] [-d] [-v] [-l] [-s] [-k] [-n] [-c] ");
				System.err.println("[-e] [-f FILE | STDIN] [-x DRIVER]");
				System.exit(1);
			}
		} else {

			// Try to use a file, read as bytes so the parser decodes it by its encoding
			// declaration
			try {
				xmlInput = new InputSource(new FileInputStream(new File(xmlFileName)));
			} catch (FileNotFoundException fnf) {
				System.err.println(prgName + "File '" + xmlFileName
						+ "' not found.");
				System.exit(2);
			}
		}

		// Now use SAX to iterate through XML data
		try {

			// Register the desired XMLReader to XMLReaderFactory
			System.setProperty("org.xml.sax.driver", saxDriver);

			// Construct a reusable parser
			XMLReader parser = XMLReaderFactory.createXMLReader();
			if (debug) {
				System.err
						.println(prgName
								+ "Obtained an XMLReader instance from XMLReaderFactory..");
			}

			// Set the ReadXML class as the ContentHandler
			parser.setContentHandler(new ReadXML());
			if (debug) {
				System.err.println(prgName
						+ "Set content handler to ReadXML..");
			}

			// Establish SAX properties
			parser.setFeature("http://xml.org/sax/features/validation",
					validation);
			parser.setFeature("http://xml.org/sax/features/namespaces",
					nameSpaces);
			parser.setFeature(
					"http://apache.org/xml/features/validation/schema",
					schemaValidation);
			parser
					.setFeature(
							"http://apache.org/xml/features/validation/schema-full-checking",
							schemaFullCheck);
			parser
					.setFeature(
							"http://apache.org/xml/features/continue-after-fatal-error",
							fatalErrorContinue);
			if (debug) {
				System.err.println(prgName + "Validation: " + validation);
				System.err.println(prgName + "Namespaces: " + nameSpaces);
				System.err.println(prgName + "Schema validation: "
						+ schemaValidation);
				System.err.println(prgName + "Schema full check: "
						+ schemaFullCheck);
				System.err.println(prgName + "Continue-after-fatal-error: "
						+ fatalErrorContinue);
				System.err.println(prgName + "Started parsing..");
			}

			// Begin parsing using XML source
			startTime = System.currentTimeMillis();
			parser.parse(xmlInput);
			if (debug) {
				System.err.println(prgName + "Finished parsing.. "
						+ "[" + (System.currentTimeMillis()-startTime) + "ms]");
			}
			// Every element is counted regardless of its name, because startElement increments
			// unconditionally.
			System.out.println(prgName + elementCount + " tag(s) counted.");
			System.exit(0);
		} catch (SAXParseException spe) {
			System.err.println(prgName + spe.getMessage() + " "
					+ getXmlLocation(spe));
			if (debug) {
				spe.printStackTrace(System.err);
			}
			retCode = 3;
		} catch (SAXException se) {
			System.err.println(prgName + se.getMessage());
			if (debug) {
				se.printStackTrace(System.err);
			}
			retCode = 4;
		} catch (Exception e) {
			System.err.println(prgName + e.getMessage());
			if (debug) {
				e.printStackTrace(System.err);
			}
			retCode = 5;
		} finally {
			if (debug) {
				System.err.println(prgName + "So far, " + elementCount
						+ " tag(s) counted.");
			}
		}
		// This line is reached only after a catch block, because success exits with 0 inside the
		// try.
		System.exit(retCode);
	}

	/**
	 * The startElement event.
	 * 
	 * @param uri
	 *            The namespace uri, or empty string
	 * @param localName
	 *            The local name, or empty string
	 * @param qualifiedName
	 *            The qualified name
	 * @param attributes
	 *            The attributes - never null
	 */
	@Override
	public void startElement(String uri, String localName,
			String qualifiedName, Attributes attributes) {
		// Elements are counted whether or not verbose output is on.
		elementCount++;
		if (verbose) {
			System.out.print("<" + qualifiedName);
			// Attributes are printed with no separator between them, e.g. a="1"b="2".
			if (attributes.getLength() > 0) {
				System.out.print(" ");
				int n = attributes.getLength();
				for (int i = 0; i < n; i++) {
					System.out.print(attributes.getQName(i) + "=\"" + attributes.getValue(i) + "\"");
				}
			}
			System.out.println(">");
		}
	 }

	/**
	 * The endElement event.
	 * 
	 * @param uri
	 *            The namespace uri, or empty string
	 * @param localName
	 *            The local name, or empty string
	 * @param qualifiedName
	 *            The qualified name
	 */
	@Override
	public void endElement(String uri, String localName, String qualifiedName) {
		if (verbose) {
			// The buffer collects every character event since the last end tag, so for mixed
			// content a parent's text that follows a child is printed at the parent's end tag.
			// Text that comes before a child is printed when that child ends.
			if (buffer.size() > 0) {
				System.out.print(buffer.toString());
				if (dumpHex) {
					System.out.print("\n");
					// getBytes uses the platform default charset, so the hex shown depends on the
					// JVM encoding rather than on the document's encoding.
					System.out.print(GenericUtils.getHexString(buffer.toString().getBytes(), "-"));
				}
				buffer.reset();
			}
			System.out.println("\n</" + qualifiedName + ">\n");
		}
	 }

	/**
	 * The characters event.
	 * 
	 * @param text
	 *            The characters
	 * @param start
	 *            The start position in the character array
	 * @param length
	 *            The number of characters to use from the character array
	 */
	@Override
	public void characters(char text[], int start, int length) {
		if (verbose) {
			// A single text node may arrive as several characters calls, so the pieces are
			// accumulated here and printed once per end tag.
			buffer.write(text, start, length);
		 }
	 }

	/**
	 * <p>
	 * Returns a string representation of where in the XML an error occurred.
	 * </p>
	 * <p>
	 * <br>
	 * For example: In booklets.xml - Location [14, 25]
	 * </p>
	 * 
	 * @param spe
	 *            SAXParseException thrown
	 * @return the String version of the location where the parsing exception
	 *         occurred in the read XML data.
	 */
	private static String getXmlLocation(SAXParseException spe) {
		StringBuffer sb = new StringBuffer();
		String systemId = spe.getSystemId();
		if (systemId != null) {
			// Only the last path segment is kept, e.g. "file:/data/booklets.xml" becomes
			// "booklets.xml". A null system id omits the "In ... -" part.
			int index = systemId.lastIndexOf('/');
			if (index != -1) {
				systemId = systemId.substring(index + 1);
			}
			sb.append("In ").append(systemId).append(" - ");
		}
		sb.append("Location [");
		sb.append(spe.getLineNumber());
		sb.append(", ");
		sb.append(spe.getColumnNumber());
		sb.append(']');
		return sb.toString();
	}

	/** Buffer for XML data. */
	private CharArrayWriter buffer = new CharArrayWriter();

	/** Verbose output flag. */
	private static boolean verbose = false;

	/** Start time for debugging flag. */
	private static long startTime = 0L;

	/** Element counter. */
	private static long elementCount = 0L;

	/** Return code (default is 5=I/O error). */
	private static int retCode = 5;
	
	/** Dump hex flag. */
	private static boolean dumpHex = false;

}
